/*
 * A Robolectric WebView shadow that appends every loadUrl argument to a public list before
 * ShadowWebView handles it, so tests can check each javascript: load in order.
 */
package com.normeza;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every URL and script a WebView was given, in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

	public final List<String> urls = new ArrayList<>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		urls.add(url);
		super.loadUrl(url);
	}

	public static List<String> urls(WebView webView) {
		return ((RecordingWebView) Shadow.extract(webView)).urls;
	}
}
