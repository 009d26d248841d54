/*
 * Stand-in for Cordova's DroidGap activity (no served Cordova version has it): it hosts the game's
 * WebView and dispatches the page's plugin calls to the plugins named in res/xml/plugins.xml.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DroidGap extends Activity {

	protected WebView appView;
	protected LinearLayout root;
	private HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
	}

	public void init(WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
		appView = webView;
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		appView.getSettings().setJavaScriptEnabled(true);
		root.removeAllViews();
		root.addView(appView);
		setContentView(root);
	}

	/**
	 * Needs init first, because appView stays null until then; Cordova's DroidGap calls init
	 * itself when it has no view yet.
	 */
	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	public void loadUrlWithString(String url, String data) {
		appView.loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);
	}

	public Context getContext() {
		return this;
	}

	public PluginResult exec(String service, String action, String callbackId, String jsonArgs) {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			try {
				plugin = (Plugin) Class.forName(pluginClassName(service)).newInstance();
			} catch (Exception e) {
				return new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
			}
			plugins.put(service, plugin);
		}
		plugin.webView = appView;
		try {
			return plugin.execute(action, new JSONArray(jsonArgs), callbackId);
		} catch (JSONException e) {
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
	}

	private String pluginClassName(String service) throws Exception {
		int id = getResources().getIdentifier("plugins", "xml", getPackageName());
		XmlResourceParser xml = getResources().getXml(id);
		for (int eventType = xml.getEventType(); eventType != XmlResourceParser.END_DOCUMENT; eventType = xml.next()) {
			if (eventType == XmlResourceParser.START_TAG && xml.getName().equals("plugin")
					&& service.equals(xml.getAttributeValue(null, "name"))) {
				return xml.getAttributeValue(null, "value");
			}
		}
		return null;
	}
}
