/*
 * Stand-in for the olleh market copy-protection service (a licence check): it always refuses, with
 * -3 (market not installed).
 */
package com.kt.olleh.protection;

import android.content.Context;

public class ProtectionService {

	private static ProtectionService protection = new ProtectionService();

	public static ProtectionService getProtection() {
		return protection;
	}

	public int verifyApp(Context context) {
		return -3;
	}
}
