/*
 * Stand-in for the Tapjoy ad SDK (ads are not rebuilt): it keeps what it is given and logs the
 * offers it would show.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {

	private static TapjoyConnect instance = null;

	private String userId;
	private TapjoyVideoNotifier videoNotifier;

	private TapjoyConnect(Context context, String appId, String secretKey) {
		Log.i("TapjoyConnect", "connect " + appId);
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context, appId, secretKey);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void showOffers() {
		Log.i("TapjoyConnect", "showOffers for " + userId);
	}

	/**
	 * Keeps the notifier but never calls it; Tapjoy's SDK reports video events to it.
	 */
	public void initVideoAd(TapjoyVideoNotifier notifier) {
		videoNotifier = notifier;
	}
}
