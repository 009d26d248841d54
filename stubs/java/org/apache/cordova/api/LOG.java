/*
 * Stand-in for the Cordova LOG helper: it writes to android.util.Log.
 */
package org.apache.cordova.api;

import android.util.Log;

public class LOG {

	public static void e(String tag, String s) {
		Log.e(tag, String.valueOf(s));
	}

	/**
	 * Always logs; Cordova's default level hides info lines.
	 */
	public static void i(String tag, String s) {
		Log.i(tag, String.valueOf(s));
	}
}
