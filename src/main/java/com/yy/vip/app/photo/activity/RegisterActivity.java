/*
 * First step of sign-up. The code button checks the phone number, requests a code for it and keeps
 * the code from the response together with the number it was sent to. The next button checks the
 * number, the code against that kept code and the password, then passes a user object (from the
 * incoming intent, or a new one with default fields), holding the kept number and the MD5FileUtil
 * result of the password, and the code to UserInfoActivity.
 */
package com.yy.vip.app.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.micromobs.android.floatlabel.FloatLabelEditText;
import com.yy.androidlib.util.apache.MD5FileUtil;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.common.WidgetUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;

/**
 * 注册第一步：手机号、验证码和密码，然后到 UserInfoActivity 完善资料
 */
public class RegisterActivity extends CustomeTitleActionBarActivity {

	private FloatLabelEditText mobileText;
	private FloatLabelEditText codeValue;
	private FloatLabelEditText passwordText;

	/**
	 * Both set together, only from a response whose result is true; currentCode is null before
	 * then.
	 */
	private String currentCode;
	private String validMobile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mobileText = (FloatLabelEditText) findViewById(R.id.mobile_value);
		WidgetUtil.changeHintFontSize(mobileText.getEditText());
		codeValue = (FloatLabelEditText) findViewById(R.id.code_value);
		WidgetUtil.changeHintFontSize(codeValue.getEditText());
		passwordText = (FloatLabelEditText) findViewById(R.id.password_value);
		WidgetUtil.changeHintFontSize(passwordText.getEditText());

		final TextView codeAction = (TextView) findViewById(R.id.get_code);
		codeAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String mobile = mobileText.getText().toString().trim();
				if (!phoneValid(mobile)) {
					return;
				}
				// Stays disabled until the response arrives, so only one code request is out at a
				// time.
				codeAction.setEnabled(false);
				String getCaptchaUrl = "https://api.photoapp.example/service/photo/auth/getCode?check=true&mobile=" + mobile;
				AsyncHttp.get(getCaptchaUrl, new AsyncHttp.Callback() {
					@Override
					public void onResult(String url, boolean success, int mStatusCode, String result) {
						codeAction.setEnabled(true);
						if (success && mStatusCode == 200) {
							// The response is read as JSON with a boolean result, the code in data
							// and an error text in desc.
							JsonNode rsp = JsonUtil.nativeJsonObjectFromString(result);
							if (rsp.get("result").asBoolean()) {
								currentCode = rsp.get("data").asText();
								validMobile = mobile;
							} else {
								Toast.makeText(RegisterActivity.this, rsp.get("desc").asText(), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_password_nocode), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

		Button nextBtn = (Button) findViewById(R.id.next_step);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks the number now in the field and shows the same toasts, though the number
				// sent on is validMobile.
				if (!phoneValid(mobileText.getText().toString().trim())) {
					return;
				}
				String inputCode = codeValue.getText().toString().trim();
				if (inputCode.length() == 0) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.captcha_empty), Toast.LENGTH_LONG).show();
					return;
				}
				// With no code received, currentCode is null and any non-empty input fails here,
				// so validMobile is set whenever this check passes.
				if (!inputCode.equals(currentCode)) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.captcha_incorrect), Toast.LENGTH_LONG).show();
					codeValue.setTempHint(getResources().getString(R.string.captcha_incorrect));
					return;
				}
				String password = passwordText.getText().toString().trim();
				if (password.length() == 0) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.validate_pswd_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				// The password rule comes from a string resource; String.matches needs the whole
				// password to match.
				if (!password.matches(getResources().getString(R.string.validate_pswd_regex))) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.validate_pswd_faild), Toast.LENGTH_SHORT).show();
					return;
				}

				// A user passed under the uinfo extra is kept; otherwise a new one gets an empty
				// nickname, a default location and a default logo.
				AppUser user = (AppUser) getIntent().getSerializableExtra("uinfo");
				if (user == null) {
					user = new AppUser();
					user.setNickName("");
					user.setLocation("广东广州");
					user.setLogoUrl("http://logo.photoapp.example/default/logo.png");
				}
				// the number that the code was sent to
				user.setMobile(Long.parseLong(validMobile));
				// The password is passed on only as the result of MD5FileUtil.getMD5String.
				user.setPassword(MD5FileUtil.getMD5String(password));
				Intent intent = new Intent(RegisterActivity.this, UserInfoActivity.class);
				intent.putExtra("uinfo", user);
				intent.putExtra("validCode", currentCode);
				startActivity(intent);
			}
		});
	}

	/**
	 * Takes trimmed text; an empty number or one that fails the resource regex shows a toast and a
	 * temporary hint on the field and returns false.
	 */
	private boolean phoneValid(String mobile) {
		if (mobile.length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.phone_num_empty), Toast.LENGTH_SHORT).show();
			mobileText.setTempHint(getResources().getString(R.string.phone_num_empty_hint));
			return false;
		}
		if (!mobile.matches(getResources().getString(R.string.validate_phone_regex))) {
			Toast.makeText(this, getResources().getString(R.string.validate_phone_faild), Toast.LENGTH_SHORT).show();
			mobileText.setTempHint(getResources().getString(R.string.validate_phone_faild));
			return false;
		}
		return true;
	}
}
