/*
 * Login dialog that checks that the account and password are not empty, then posts the account and
 * the MD5 of the trimmed password to the login service. On success it stores the returned user in
 * AppData, opens the main screen and finishes the hosting activity. Other buttons toggle password
 * masking, close the dialog, or open the forgotten-password screen. isHidden is the only state
 * kept between clicks.
 */
package com.yy.vip.app.photo.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.yy.androidlib.util.apache.MD5FileUtil;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.androidlib.widget.dialog.CustomDialog;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.activity.ForgetPasswordActivity;
import com.yy.vip.app.photo.activity.MainActivity;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;

import java.util.ArrayList;
import java.util.List;

public class LoginDialog extends CustomDialog {

	/**
	 * True while the password is masked, so the first tap on show_password reveals it.
	 */
	private boolean isHidden = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragementContainer = inflater.inflate(R.layout.dialog_login,
				container, false);
		final EditText account = (EditText) fragementContainer
				.findViewById(R.id.mobile_value);
		final EditText password = (EditText) fragementContainer
				.findViewById(R.id.login_password);
		Button loginBtn = (Button) fragementContainer
				.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed first, so a field holding only spaces counts as empty,
				// and outer spaces never become part of the hashed password.
				String accountId = account.getText().toString().trim();
				String pwdValue = password.getText().toString().trim();
				// The hash is taken before validation, but it is used only after both checks pass.
				String pwd = MD5FileUtil.getMD5String(pwdValue);
				if (accountId == null || accountId.length() == 0) {
					Toast.makeText(getActivity(), "帐号不能为空",
							3).show();
					return;
				}

				if (pwdValue == null || pwdValue.length() == 0) {
					Toast.makeText(getActivity(), "密码不能为空",
							3).show();
					return;
				}

				List<FormEntry> entries = new ArrayList<FormEntry>();
				entries.add(new FormEntry(FormEntry.Type.String, "accountId",
						accountId));
				entries.add(new FormEntry(FormEntry.Type.String, "password", pwd));
				// The post runs asynchronously, so onResult may arrive after the dialog or its
				// activity has gone away.
				AsyncHttp.post("https://m.vip.example/service/photo/auth/login", entries,
						new AsyncHttp.Callback() {

							@Override
							public void onResult(String url, boolean success,
									int mStatusCode, String result) {
								// getActivity is null once the fragment is detached; returning
								// here avoids building a Toast or Intent without a context.
								if (getActivity() == null) {
									return;
								}
								// Transport success and HTTP status 200 are both required; any
								// other outcome shows the network-error message.
								if (success && mStatusCode == 200) {
									JsonNode rsp = JsonUtil
											.nativeJsonObjectFromString(result);

									// The reply must hold a boolean "result" field, with "data"
									// holding the user on success and "desc" holding the message
									// on failure. A missing field makes get return null, and the
									// next call then throws.
									if (rsp.get("result").asBoolean()) {
										JsonNode data = rsp.get("data");
										AppUser appUser = JsonUtil
												.jsonNode2Object(data,
														AppUser.class);
										// The user is stored before MainActivity starts.
										AppData.getInstance().setLoginUser(
												appUser);
										Intent intent = new Intent(
												getActivity(),
												MainActivity.class);
										startActivity(intent);
										// Finishing the host removes the login screen, so Back
										// from the main screen does not return to it.
										getActivity().finish();
									} else {
										Toast.makeText(getActivity(),
												rsp.get("desc").asText(),
												2).show();
									}
								} else {
									Toast.makeText(getActivity(), "网络错误，请稍后重试",
											3).show();
								}
							}
						});
			}
		});

		final TextView showPassword = (TextView) fragementContainer
				.findViewById(R.id.show_password);
		showPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips isHidden. For example, the first tap turns true into false, shows
				// the plain text and relabels the button 隐藏密码; the next tap masks the password
				// again.
				if (isHidden) {
					isHidden = isHidden ? false : true;
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPassword.setText("隐藏密码");
				} else {
					isHidden = isHidden ? false : true;
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPassword.setText("显示密码");
				}
			}
		});

		Button closeBtn = (Button) fragementContainer
				.findViewById(R.id.close_login);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button forgetBtn = (Button) fragementContainer
				.findViewById(R.id.forget_password);
		forgetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays open behind the forgotten-password screen.
				Intent intent = new Intent(getActivity(),
						ForgetPasswordActivity.class);
				getActivity().startActivity(intent);
			}
		});

		return fragementContainer;
	}
}
