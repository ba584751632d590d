/*
 * Runs an OAuth sign-in page inside a WebView and hands the result back to the caller. The calling
 * intent supplies the page to load, the title and a callback prefix. When the page navigates to a
 * URL starting with that prefix, the WebView does not load it; the URL is fetched with AsyncHttp
 * instead, and a 200 reply becomes the activity result before the activity finishes. A single
 * progress dialog shows while pages load and during the fetch, and it is dismissed on destroy.
 */
package com.yy.vip.app.photo.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.vip.app.photo.R;

/**
 * OAuth登录页面
 */
public class OAuthActivity extends ActionBarActivity {

	private ProgressDialog dialog = null;
	/**
	 * OAuth登录回调url
	 */
	private String callbackUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the WebView client is set, because shouldOverrideUrlLoading compares every
		// navigation against this prefix.
		callbackUrl = getIntent().getStringExtra("callbackUrl");
		setContentView(R.layout.activity_oauth);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getIntent().getStringExtra("activityTitle"));
		actionBar.setDisplayHomeAsUpEnabled(true);

		WebView webView = (WebView) findViewById(R.id.oauth_webview);
		webView.getSettings().setJavaScriptEnabled(true);

		String url = getIntent().getStringExtra("oauthUrl");
		webView.loadUrl(url);

		dialog = ProgressDialog.show(OAuthActivity.this, "", "页面加载中，请等待...");

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// hide keeps the dialog object alive so that onPageStarted and later navigations
				// can show it again. Only the fetch callback and onDestroy dismiss it.
				if (dialog.isShowing()) {
					dialog.hide();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				dialog.show();
				// Returning true tells the WebView not to load the callback URL itself. Any other
				// URL returns false and loads normally.
				if (url.startsWith(callbackUrl)) {
					result = true;
					dialog.show();
					
					AsyncHttp.get(url, new AsyncHttp.Callback() {
						@Override
						public void onResult(String url, boolean success, int mStatusCode, String result) {
							dialog.dismiss();
							// Any failure, including a reply that is not 200, leaves the activity
							// open on the web page and shows a toast.
							if (success && mStatusCode == 200) {
								// Returns the reply's account and code as UdbLoginSuccessListener does; LoginActivity goes on.
								Intent intent = UdbLoginSuccessListener.callbackResult(result, 2);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								Toast.makeText(OAuthActivity.this, getResources().getString(R.string.toast_auth_error), 3).show();
							}
						}
					});
					
				} else {
					super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		super.onDestroy();
	}
}
