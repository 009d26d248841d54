/*
 * Bridges the game page to the system contact picker. pickContact, callable from JavaScript,
 * records the requested type in params and starts the picker on GameActivity, whose result arrives
 * under CONTACT_ACTIVITY_REQUESTCODE.
 */
package com.valvoro.webgame;

import android.content.Intent;
import android.provider.ContactsContract;
import android.webkit.JavascriptInterface;

/**
 * The page reaches this object to pick a contact: "sms" asks for phone numbers, anything else for
 * e-mails. GameActivity.onActivityResult sends the picked values back to the page.
 */
public class NativeCall {
	
	public String params;
	
	private GameActivity mActivity;
	
	public NativeCall(GameActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * Without this annotation the method is not exposed to page scripts on current Android
	 * versions.
	 */
	@JavascriptInterface
	public void pickContact(String type) {
		// Overwritten on each call, so if two picks overlap only the latest type is kept.
		params = type;
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		mActivity.startActivityForResult(intent, GameActivity.CONTACT_ACTIVITY_REQUESTCODE);
	}
}
