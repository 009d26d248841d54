/*
 * Drives a payment through the pay center with the secure-pay plugin installed. A paid answer must
 * make the page's payment call return PAID. A handler message that is not in the signed form must
 * add exactly the FAILED calls to the game page.
 */
package com.alipay.android.appDemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.normeza.GameRun;
import com.normeza.RecordingWebView;
import com.welteno.PayPluginManager;
import com.welteno.PaycenterActivity;
import com.welteno.PaycenterTest;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A paid answer of the secure-payment service (only this package may ask the stand-in for one). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AlipayPluginTest {

	@Test
	public void aPaidAnswerResyncsTheUserAndShowsSuccess() throws Exception {
		GameRun.clean();
		GameRun run = GameRun.start(new File("stubs/update"));
		try {
			PaycenterTest.installSecurePay(run);
			PaycenterActivity pay = PaycenterTest.openPayCenter(run);
			// Set before jsCall so that the payment made by that call gets a paid answer.
			MobileSecurePayer.answerPaid(true);
			assertEquals(PaycenterTest.PAID, PaycenterTest.jsCall(pay, PaycenterTest.PAYMENT));

			// An answer that is not in the service's signed form fails the payment.
			AlipayPlugin plugin = (AlipayPlugin) PayPluginManager.plugins.get(0);
			List<String> page = RecordingWebView.urls(run.webView());
			// The recorded URLs are counted first so that only those added by the bad answer are
			// compared.
			int before = page.size();
			// Message code 1 carries an answer text that lacks the signed form.
			plugin.mHandler.obtainMessage(1, "memo={};result={}").sendToTarget();
			// sendToTarget only queues the message; idling the main looper runs the handler so its
			// page calls are recorded before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(PaycenterTest.FAILED, page.subList(before, page.size()));
		} finally {
			run.stop();
		}
	}
}
