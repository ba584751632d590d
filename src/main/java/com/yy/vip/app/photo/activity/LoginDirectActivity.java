/*
 * Signs a user in with a phone number and password. The inputs are checked against regexes from
 * string resources, the password is MD5-hashed, and both are posted as a form. A successful JSON
 * reply becomes the app-wide login user, and the main screen then opens in a fresh task. The
 * screen also prefills the last phone number used, toggles password masking, and links to password
 * recovery and registration. It records the soft keyboard height in the shared preferences the
 * first time the keyboard is seen. Keyboard hiding is tied to finish, so each exit through finish
 * clears the keyboard.
 */
package com.yy.vip.app.photo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.micromobs.android.floatlabel.FloatLabelEditText;
import com.yy.androidlib.util.apache.MD5FileUtil;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.AsyncRestfulHttpClient;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.common.InputUtil;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.common.ReportUtil;
import com.yy.vip.app.photo.common.WidgetUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.persistence.CommonCache;

import java.util.ArrayList;
import java.util.List;

public class LoginDirectActivity extends
		CustomeTitleActionBarActivity {
	private FloatLabelEditText login_phone;
	private FloatLabelEditText login_psw;
	private Button btn_login;
	private TextView txt_forgetpsw;
	private ImageButton txt_togglepsw;
	private LinearLayout txt_togglepsw_ll;
	/**
	 * Tracks the masking state for the toggle. It starts false, which matches the unmasked
	 * transformation set in onCreate.
	 */
	private boolean isHidden = false;

	private SharedPreferences preference;
	private SharedPreferences.Editor editor;
	private TextView login_direct_signup_btn;
	/**
	 * Measured soft keyboard height in pixels. It stays 0 until a layout pass sees a gap above 100
	 * px, and measuring stops after that.
	 */
	private int keyBoardHeight = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_direct);
		login_phone = (FloatLabelEditText) findViewById(R.id.login_phone);
		WidgetUtil.changeHintFontSize(login_phone.getEditText());

		login_psw = (FloatLabelEditText) findViewById(R.id.login_psw);
		WidgetUtil.changeHintFontSize(login_psw.getEditText());

		btn_login = (Button)findViewById(R.id.btn_gologin);

		txt_forgetpsw = (TextView) findViewById(R.id.txt_forgetpsw);
		login_direct_signup_btn = (TextView)findViewById(R.id.login_direct_signup_btn);
		login_direct_signup_btn.setClickable(true);
		
		login_phone.getEditText().setText(CommonCache.getLastLoginPhone(this));
		
		login_direct_signup_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginDirectActivity.this, RegisterActivity.class);
				startActivity(intent);
				// Going to registration replaces this screen instead of stacking on top of it. The
				// finish override hides the keyboard first.
				finish();
			}
		});
		
		Handler handler = new Handler();
		// Taps the phone field in code 300 ms after creation.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				login_phone.performClick();

			}
		}, 300);

		txt_togglepsw = (ImageButton) findViewById(R.id.txt_togglepsw);
		login_psw.getEditText().setTransformationMethod(
				HideReturnsTransformationMethod.getInstance());
		LoginOnClickListener loginOnClickListener = new LoginOnClickListener();
		btn_login.setOnClickListener(loginOnClickListener);
		txt_forgetpsw.setOnClickListener(loginOnClickListener);
		txt_togglepsw.setOnClickListener(loginOnClickListener);

		preference = AppData.getInstance().getPreferences();
		editor = preference.edit();

		// Measures the soft keyboard height once and stores it in the preferences
		login_phone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


			@Override
			public void onGlobalLayout() {

				// The keyboard height is the root view height minus the visible window frame,
				// minus the status bar. For example, root 1920, frame 75..1100 and a 75 px status
				// bar give 1920 - 1025 - 75 = 820, which is stored. With no keyboard the frame
				// reaches 1920 and the gap is 0, and any gap of 100 px or less counts as no
				// keyboard.
				if (keyBoardHeight <= 100) {
					final Rect r = new Rect();
					LoginDirectActivity.this.login_phone.getWindowVisibleDisplayFrame(r);

					final int screenHeight = LoginDirectActivity.this.login_phone.getRootView().getHeight();
					int heightDifference = screenHeight - (r.bottom - r.top);
					// Looks up the platform status_bar_height dimension by name. If it is not
					// found, the id is 0 and nothing is deducted.
					int resourceId = getResources().getIdentifier("status_bar_height",
							"dimen", "android");
					if (resourceId > 0) {
						heightDifference -= getResources().getDimensionPixelSize(resourceId);
					}
					if (heightDifference > 100) {
						keyBoardHeight = heightDifference;
						editor.putInt(getResources().getString(R.string.keryboard_height), keyBoardHeight);
						editor.commit();

					}
				}
				Log.d("Keyboard Size", "Size: " + keyBoardHeight);
			}
		});

	}


	private void ToastShow(String info) {
		Toast.makeText(LoginDirectActivity.this, info,
				2).show();
	}


	@Override
	public void finish() {
		InputUtil.SoftInputHideWithEText(this, login_phone);
		super.finish();
	}

	/**
	 * One listener serves the login button, the forgot-password link and the visibility toggle,
	 * dispatching on the clicked view's id. Other ids are ignored.
	 */
	private class LoginOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.btn_gologin:
					login();
					break;
				case R.id.txt_forgetpsw:
					Intent intent = new Intent(LoginDirectActivity.this, ForgetPasswordActivity.class);
					startActivity(intent);
					break;
				case R.id.txt_togglepsw:
					// The first tap masks the password and shows the visibility-off icon. The next
					// tap restores plain text, and isHidden flips on each tap.
					if (isHidden) {
						login_psw.getEditText().setTransformationMethod(
								HideReturnsTransformationMethod.getInstance());
						txt_togglepsw.setImageResource(R.drawable.ic_visibility_24dp);
					} else {
						login_psw
								.getEditText()
								.setTransformationMethod(
										PasswordTransformationMethod.getInstance());
						txt_togglepsw.setImageResource(R.drawable.ic_visibility_off_24dp);
					}
					isHidden = !isHidden;
					break;
			}
		}
	}

	/**
	 * Validates before any network work, so the progress dialog only appears when a request is
	 * sent. Each failed check shows one toast and returns. The account must be non-empty and match
	 * the phone regex, then the password must be non-empty and match its own regex.
	 */
	private void login() {
		String accountId = login_phone.getText().toString().trim();
		String pwdValue = login_psw.getText().toString().trim();
		// The hash is taken from the trimmed password, so leading or trailing spaces are not part
		// of what is sent.
		String pwd = MD5FileUtil.getMD5String(pwdValue);

		if (accountId == null || accountId.length() == 0) {
			ToastShow(getResources().getString(R.string.validate_account_empty));
			return;
		} else {
			String telRegex = getResources().getString(R.string.validate_phone_regex);
			if (!accountId.matches(telRegex)) {
				ToastShow(getResources().getString(R.string.validate_phone_faild));
				return;
			}
		}

		if (pwdValue == null || pwdValue.length() == 0) {
			ToastShow(getResources().getString(R.string.validate_pswd_empty));
			return;
		} else {
			String patter = getResources().getString(R.string.validate_pswd_regex);
			if (!pwdValue.matches(patter)) {
				ToastShow(getResources().getString(R.string.validate_pswd_faild));
				return;
			}
		}

		final ProgressDialog dialog = ProgressDialog.show(LoginDirectActivity.this, "", getResources().getString(R.string.process_tips));
		List<FormEntry> entries = new ArrayList<FormEntry>();
		entries.add(new FormEntry(FormEntry.Type.String, "accountId", accountId));
		entries.add(new FormEntry(FormEntry.Type.String, "password", pwd));
		String url = "https://api.photoapp.example/service/photo/auth/login";

		AsyncRestfulHttpClient.post(url, entries, new AsyncHttp.Callback() {
			@Override
			public void onResult(String url, boolean success, int mStatusCode, String result) {
				// Dismissed first, so the dialog closes on every outcome, including network
				// failure.
				dialog.dismiss();
				if (!success || mStatusCode != 200) {
					Toast.makeText(LoginDirectActivity.this, "网络错误，请稍后重试", 3).show();
					return;
				}
				JsonNode rsp = JsonUtil.nativeJsonObjectFromString(result);
				// A result of true carries the user under data. A result of false carries a
				// message under desc, which is shown as a toast.
				if (rsp.get("result").asBoolean()) {
					JsonNode data = rsp.get("data");
					AppUser appUser = JsonUtil.jsonNode2Object(data, AppUser.class);
					AppData.getInstance().setLoginUser(appUser);
					// report login info
					ReportUtil.reportLoginInfo(appUser.getUid(), appUser.getMobile(), LoginDirectActivity.this);
					Intent intent = new Intent(LoginDirectActivity.this, MainActivity.class);
					// NEW_TASK with CLEAR_TASK empties the back stack, so Back from the main
					// screen cannot return to either login screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					// Caches the mobile number from the server reply, not the typed text, for the
					// prefill in onCreate.
					CommonCache.cacheLastLoginPhone("" + appUser.getMobile(), LoginDirectActivity.this);
					LoginDirectActivity.this.finish();
				} else {
					Toast.makeText(LoginDirectActivity.this, rsp.get("desc").asText(), 2).show();
				}
			}
		});
	}
}
