/*
 * Startup screen that prepares the app and then picks the first real screen. onCreate sets up the
 * account SDK, the image loader (only if it is not already set up) and AppData's preferences, then
 * posts a LocationUpdateRunner to the main looper. If a saved token exists, it is posted to the
 * login service. A 200 reply whose "result" is true and whose "data" maps to a user stores that
 * user, reports the login and opens the guide or main screen. Every other outcome, and an empty
 * token, goes through gotoLoginActivity, which opens the guide or the login screen. Every branch
 * finishes the splash.
 */
package com.yy.vip.app.photo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.common.ReportUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		OpenUdbSdk.INSTANCE.init(this.getApplicationContext());
		UdbConfig.INSTANCE.setAppId("YOUR_UDB_APP_ID");
		// The ImageLoader singleton may be set up only once per process, so coming back to the
		// splash skips this block.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration.Builder configurationBuilder = new ImageLoaderConfiguration.Builder(this);
			configurationBuilder.diskCacheFileCount(500);
			// Memory cache is capped at half of the memory available to the app, and disk cache at
			// 500 files.
			configurationBuilder.memoryCacheSizePercentage(50);
			DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
			displayImageOptionsBuilder.cacheInMemory(true);
			displayImageOptionsBuilder.cacheOnDisk(true);
			configurationBuilder.defaultDisplayImageOptions(displayImageOptionsBuilder.build());
			Log.i("cachedir", StorageUtils.getCacheDirectory(getApplicationContext()).getAbsolutePath());
			ImageLoader.getInstance().init(configurationBuilder.build());
		}
		// AppData must have its preferences before the token read below and before
		// gotoLoginActivity reads "welcome_show".
		AppData.getInstance().init(this.getApplication().getSharedPreferences("com.yy.vip.app.photo",
				Context.MODE_PRIVATE));
		Handler handler = new Handler(Looper.getMainLooper());
		// Posting to the main looper from onCreate defers the runner until after onCreate returns.
		handler.post(new LocationUpdateRunner(getApplicationContext()));
		String token = AppData.getInstance().getPreferences().getString("token", "");
		// The empty-string default means "no stored token", which goes straight to the login path
		// without a network call.
		if (token.length() > 0) {
			List<FormEntry> entries = new ArrayList<FormEntry>();
			entries.add(new FormEntry(FormEntry.Type.String, "token", token));
			AsyncHttp.post("https://api.photoapp.example/service/photo/auth/login", entries, new AsyncHttp.Callback() {
				public void onResult(String url, boolean success, int mStatusCode, String result) {
					// Any transport failure or non-200 status falls through to gotoLoginActivity,
					// the same as a rejected token.
					if (success && mStatusCode == 200) {
						JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
						boolean isSuccess = jsonNode.get("result").asBoolean();
						if (isSuccess) {
							JsonNode data = jsonNode.get("data");
							AppUser user = JsonUtil.jsonNode2Object(data, AppUser.class);
							if (user != null) {
								AppData.getInstance().setLoginUser(user);
								ReportUtil.reportLoginInfo(user.getUid(), user.getMobile(), SplashActivity.this);
								// A missing "welcome_show" key counts as true, so the guide opens
								// instead of the main screen until that flag is stored as false.
								boolean welcome = AppData.getInstance().getPreferences().getBoolean("welcome_show", true);
								Intent intent = null;
								if (welcome) {
									intent = new Intent(SplashActivity.this, UserGuideActivity.class);
									startActivity(intent);
								} else {
									intent = new Intent(SplashActivity.this, MainActivity.class);
									startActivity(intent);
								}
								// Finishing removes the splash from the back stack, so Back from
								// the next screen does not return here.
								finish();
							} else {
								gotoLoginActivity();
							}
						} else {
							gotoLoginActivity();
						}
					} else {
						gotoLoginActivity();
					}
				}
			});
		} else {
			gotoLoginActivity();
		}
	}

	/**
	 * Fallback for no token or a failed auto-login: it opens the guide while "welcome_show" is
	 * true (default), else the login screen, then finishes the splash.
	 */
	private void gotoLoginActivity() {
		boolean welcome = AppData.getInstance().getPreferences().getBoolean("welcome_show", true);
		if (welcome) {
			Intent intent = new Intent(SplashActivity.this, UserGuideActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
