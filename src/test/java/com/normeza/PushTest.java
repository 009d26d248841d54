/*
 * Checks that a push sent as an ordered broadcast ends with RESULT_OK, is handed on to
 * GCMIntentService, and that the service posts a notification only when the push carries a
 * "message" extra. push builds the intent. send delivers it and then runs the started service by
 * hand. The test then reads the posted notifications from the shadow NotificationManager.
 * Notifications build up across both sends in the one test, so the expected counts are cumulative.
 */
package com.normeza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvivia.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A c2dm push as the system sends it: receiver, service, notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The receive action is addressed to the app's package category; a null message leaves the
	 * extra out entirely, which is the case expected to post nothing.
	 */
	private static Intent push(String message) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.normeza");
		return message == null ? push : push.putExtra("message", message);
	}

	/** Sends the push ordered, as the system does, and runs the service on the intent the receiver started; gives the result code. */
	private int send(Intent push) {
		// A one-element array lets the anonymous final receiver store the result that send
		// returns.
		int[] result = { 0 };
		// The final receiver runs after every ordered receiver and sees the code they left; it
		// starts as RESULT_CANCELED, so a receiver that never sets it reads as canceled.
		app.sendOrderedBroadcast(push, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultCode();
			}
		}, null, Activity.RESULT_CANCELED, null, null);
		// Idling the main looper delivers the broadcast and the final receiver before the started
		// service is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, GCMIntentService.class), started.getComponent());
		assertEquals(push.getAction(), started.getAction());
		// Robolectric does not run started services itself, so the service is built and
		// onHandleIntent is called directly on the exact intent the receiver started.
		Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
		return result[0];
	}

	@Test
	public void aPushWithAMessageIsNotifiedAndOneWithoutIsNot() {
		ShadowNotificationManager notifications =
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		assertEquals(Activity.RESULT_OK, send(push(null)));
		// Zero after the first send shows that the message-less push posts nothing.
		assertEquals(0, notifications.size());

		assertEquals(Activity.RESULT_OK, send(push("Your troops are ready")));
		assertEquals(1, notifications.size());
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals(R.drawable.app_notification_logo, n.getSmallIcon().getResId());
		assertEquals("Normeza", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your troops are ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The saved intent of the content PendingIntent shows where tapping the notification
		// leads.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(new ComponentName(app, GameActivity.class), opens.getComponent());
		assertEquals(Intent.ACTION_MAIN, opens.getAction());
	}
}
