/*
 * Turns a received push message into a notification. runIntentInService hands the broadcast's
 * intent on to this service. onHandleIntent runs it on the service's worker thread, ignores
 * anything but a RECEIVE action that carries a "message" extra, and posts that text under the
 * app's name with a tap that opens the app's launch activity.
 */
package com.normeza;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorvivia.util.R;

/**
 * Handles the push broadcasts that GCMBroadcastReceiver hands on: a message is shown as a
 * notification that opens the game.
 */
public class GCMIntentService extends IntentService {
	private static final String CHANNEL_ID = "push";

	public GCMIntentService() {
		super("GCMIntentService");
	}

	static void runIntentInService(Context context, Intent intent) {
		// Copies the intent so its action and extras reach onHandleIntent unchanged, only
		// retargeted at this class.
		context.startService(new Intent(intent).setClass(context, GCMIntentService.class));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String message = intent.getStringExtra("message");
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) || message == null) {
			return;
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification must name a channel that exists; creating an existing channel id again
		// updates it rather than adding a second one, so doing it on every message is harmless.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.app_notification_logo)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
		// A fixed id of 1 means a newer message replaces the shown one instead of stacking beside
		// it.
		nm.notify(1, notification);
	}
}
