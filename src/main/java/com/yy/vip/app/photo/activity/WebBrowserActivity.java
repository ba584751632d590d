package com.yy.vip.app.photo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;

/**
 * Shows the web page of the "url" extra under the "title" extra (HD photos, link messages).
 */
public class WebBrowserActivity extends CustomeTitleActionBarActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// The WebView is the whole content; no layout file is used.
		setContentView(webView);
		setTitle(getIntent().getStringExtra("title"));

		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, link taps are handed to another app; with one, they load in
		// this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
