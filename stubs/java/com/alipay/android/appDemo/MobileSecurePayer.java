/*
 * Stand-in for the Alipay secure-payment service (billing is not rebuilt): no payment is ever made.
 * It answers the handler with an unpaid result; only a test's own call to answerPaid makes the next
 * answer a paid one.
 */
package com.alipay.android.appDemo;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {

	private static boolean answerPaid = false;

	static void answerPaid(boolean paid) {
		answerPaid = paid;
	}

	public boolean pay(String info, Handler handler, int what, Activity activity) {
		String result = answerPaid
				? "resultStatus={9000};memo={};result={" + info + "&success=\"true\"}"
				: "resultStatus={6001};memo={payment canceled};result={}";
		answerPaid = false;
		Message msg = handler.obtainMessage(what, result);
		handler.sendMessage(msg);
		return true;
	}
}
