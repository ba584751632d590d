/*
 * Serves as the entry screen and offers five routes. A Weibo OAuth sign-in and the
 * UdbLoginActivity sign-in both start for result. A third route opens a registration form with a
 * default user filled in, a fourth opens a phone-and-password screen, and a fifth enters guest
 * mode. Results from the two sign-in routes meet in onActivityResult, which sends the returned
 * user to the main screen or to registration. Guest mode instead stores a uid-0 user in the shared
 * AppData singleton before opening the main screen.
 */
package com.yy.vip.app.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.androidlib.util.sdk.DimensionUtil;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.UpdateUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.udb.activity.UdbLoginActivity;

public class LoginActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		UpdateUtil.checkUpdate(this);

		setContentView(R.layout.activity_login);

		TextView sinaLogin = (TextView) findViewById(R.id.sina_weibo);
		sinaLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, OAuthActivity.class);
				intent.putExtra("activityTitle", getString(R.string.sina_oauth));
				// The same callback URL is passed as its own extra and again as redirect_uri
				// inside the authorize URL, so keep both copies identical when changing it.
				intent.putExtra("callbackUrl", "http://api.photoapp.example/service/photo/oauth/weibo/callback");
				intent.putExtra(
						"oauthUrl",
						String.format(
								"https://api.weibo.com/oauth2/authorize?client_id=%s&display=mobile&response_type=code&redirect_uri=%s&scope=email",
								"YOUR_WEIBO_CLIENT_ID", "http://api.photoapp.example/service/photo/oauth/weibo/callback"));
				startActivityForResult(intent, 1);
			}
		});

		Button registerBtn = (Button) findViewById(R.id.register_btn);
		ViewCompat.setTranslationZ(registerBtn, DimensionUtil.dipToPx(this, 4.0F));
		ViewCompat.setElevation(registerBtn, DimensionUtil.dipToPx(this, 4.0F));

		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration gets a starting user under the uinfo extra, with an empty nickname
				// and a default location and logo. onActivityResult uses the same extra name to
				// forward a user.
				AppUser user = new AppUser();
				user.setNickName("");
				user.setLocation("广东广州");
				user.setLogoUrl("http://logo.photoapp.example/default/logo.png");
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("uinfo", user);
				startActivity(intent);
			}
		});

		Button showLogin = (Button) findViewById(R.id.show_login);
		showLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, LoginDirectActivity.class);
				startActivity(intent);
			}
		});

		// the SDK account login answers on request 1, as the Weibo login does
		findViewById(R.id.udb_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, UdbLoginActivity.class);
				intent.putExtra(UdbLoginActivity.UDB_LOGIN_SUCCESS_LISTENER, new UdbLoginSuccessListener());
				startActivityForResult(intent, 1);
			}
		});

		TextView noLoginBtn = (TextView) findViewById(R.id.goto_no_login);
		noLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUser user = new AppUser();
				// Guest mode sets a user with uid 0 and a fixed name, location and logo as the
				// app-wide login user, so later screens read it from AppData like a real account.
				user.setUid(0L);
				user.setNickName("匿名用户");
				user.setLocation("广东广州");
				user.setLogoUrl("http://logo.photoapp.example/default/logo.png");

				AppData.getInstance().setLoginUser(user);

				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Both sign-in routes use request code 1, so this branch serves either one. A code extra
		// of 1 opens the main screen. Any other value opens registration, and a missing extra is
		// read as 0, so it also leads to RegisterActivity. Either way the user returned under
		// uinfo is passed on as is.
		if (requestCode == 1 && Activity.RESULT_OK == resultCode) {
			Intent intent;
			if (result.getIntExtra("code", 0) == 1) {
				intent = new Intent(this, MainActivity.class);
			} else {
				intent = new Intent(this, RegisterActivity.class);
			}
			intent.putExtra("uinfo", result.getSerializableExtra("uinfo"));
			startActivity(intent);
		}
	}

}
