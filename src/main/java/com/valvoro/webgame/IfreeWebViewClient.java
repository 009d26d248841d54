/*
 * A WebViewClient that keeps the GameActivity it serves for subclasses; it overrides nothing, so
 * the platform's default page handling applies.
 */
package com.valvoro.webgame;

import android.webkit.WebViewClient;

/**
 * The game's WebView client; pages load in the game's WebView.
 */
public class IfreeWebViewClient extends WebViewClient {
	
	protected GameActivity mActivity;
	
	public IfreeWebViewClient(GameActivity activity) {
		mActivity = activity;
	}
}
