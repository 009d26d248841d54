package com.normeza;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "GCMBroadcastReceiver";
	/*
	 * Hands the intent to the service and reports RESULT_OK to the sender.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "onReceive");
		// The intent is passed on unchanged, so the service sees the broadcast's original action
		// and extras.
		GCMIntentService.runIntentInService(context, intent);
		setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
	}
}
