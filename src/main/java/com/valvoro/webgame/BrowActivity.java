/*
 * Shows a page in a WebView with scripts enabled and turns a js-call:close navigation into the
 * activity's result. shouldOverrideUrlLoading lets every other URL load in place; for a close link
 * it sets the code from the link's ending and finishes.
 */
package com.valvoro.webgame;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvivia.util.R;

/**
 * Shows the page given in the "PARAMS" extra. A js-call:close link ends it with 2 (paysuccess),
 * 1 (payfailed) or 3 (any other close), the codes GameActivity reads for its request 4.
 */
public class BrowActivity extends Activity {
	
	protected WebView browWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brow);
		browWebView = (WebView) findViewById(R.id.browWebView);
		browWebView.getSettings().setJavaScriptEnabled(true);
		browWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("js-call:close")) {
					// Returning false lets the WebView load the URL itself, so ordinary links stay
					// inside this screen.
					return false;
				}
				// Only the end of the URL is checked, so "js-call:close?paysuccess" gives 2 and a
				// bare "js-call:close" gives 3.
				if (url.endsWith("?paysuccess")) {
					setResult(2);
				} else if (url.endsWith("?payfailed")) {
					setResult(1);
				} else {
					setResult(3);
				}
				finish();
				return true;
			}
		});
		browWebView.loadUrl(getIntent().getStringExtra("PARAMS"));
	}
}
