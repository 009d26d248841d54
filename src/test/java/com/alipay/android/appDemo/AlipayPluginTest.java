package com.alipay.android.appDemo;

import static org.junit.Assert.assertEquals;

import com.normeza.GameRun;
import com.normeza.RecordingWebView;
import com.welteno.PaycenterActivity;
import com.welteno.PaycenterTest;

import java.io.File;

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
			MobileSecurePayer.answerPaid(true);
			assertEquals(PaycenterTest.PAID, PaycenterTest.jsCall(pay, PaycenterTest.PAYMENT));
		} finally {
			run.stop();
		}
	}
}
