/*
 * Stand-in for the Alipay secure-payment helper (billing is not rebuilt): it only tells whether the
 * secure-payment service package is installed.
 */
package com.alipay.android.appDemo;

import android.content.Context;
import android.content.pm.PackageManager;

public class MobileSecurePayHelper {

	static final String SERVICE_PACKAGE = "com.alipay.android.app";

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
