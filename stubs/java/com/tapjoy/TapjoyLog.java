/*
 * Stand-in for the Tapjoy ad SDK's log switch.
 */
package com.tapjoy;

public class TapjoyLog {

	static boolean enabled = false;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}
}
