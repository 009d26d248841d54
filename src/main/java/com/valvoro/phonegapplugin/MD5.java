/*
 * Hashes text to the 32-digit lower-case hex form of its MD5 digest, and rethrows any checked
 * failure as a RuntimeException.
 */
package com.valvoro.phonegapplugin;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * Returns the 32 lower-case hex digits of the MD5 of the UTF-8 bytes of text.
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff lifts the signed byte to 0..255, so a byte of -1 prints as "ff" rather
				// than "ffffffff", keeping every byte to exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
