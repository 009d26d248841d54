/*
 * Stand-in for Cordova's CordovaChromeClient: the page reaches the plugins through a JavaScript
 * prompt whose default value is gap:["Service","action","callbackId"] and whose message is the
 * JSON array of arguments.
 */
package org.apache.cordova;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaChromeClient extends WebChromeClient {

	private Context ctx;

	public CordovaChromeClient(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Other prompts return false and get the default WebView handling, while Cordova shows its
		// own prompt dialog for them.
		if (defaultValue == null || !defaultValue.startsWith("gap:")) {
			return false;
		}
		try {
			JSONArray call = new JSONArray(defaultValue.substring(4));
			result.confirm(((DroidGap) ctx).exec(call.getString(0), call.getString(1), call.getString(2), message).getJSONString());
		} catch (JSONException e) {
			result.cancel();
		}
		return true;
	}
}
