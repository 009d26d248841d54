/*
 * Stand-in for Cordova's Plugin base class: a plugin runs the page's actions and calls the page
 * back through its WebView.
 */
package org.apache.cordova.api;

import android.webkit.WebView;

import org.json.JSONArray;

public abstract class Plugin {

	public WebView webView;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public void success(PluginResult pluginResult, String callbackId) {
		webView.loadUrl("javascript:cordova.callbackSuccess('" + callbackId + "'," + pluginResult.getJSONString() + ");");
	}
}
