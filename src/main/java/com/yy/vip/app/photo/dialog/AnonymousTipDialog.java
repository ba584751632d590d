/*
 * Dialog that offers an anonymous user three buttons: log in, register or close. Login closes the
 * dialog and opens the direct-login activity. Register fills an AppUser with an empty nickname, a
 * fixed location and a default logo URL, then passes it to the registration activity. Close only
 * dismisses the dialog.
 */
package com.yy.vip.app.photo.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yy.androidlib.widget.dialog.CustomDialog;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.activity.LoginDirectActivity;
import com.yy.vip.app.photo.activity.RegisterActivity;
import com.yy.vip.app.photo.commons.bean.AppUser;

public class AnonymousTipDialog extends CustomDialog {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View fragementContainer = inflater.inflate(R.layout.dialog_anonymous, container, false);
        
        Button loginBtn = (Button) fragementContainer.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(v.getContext(), LoginDirectActivity.class);
				startActivity(intent);
			}
		});
        
        Button registerBtn = (Button) fragementContainer.findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These preset values reach the registration screen only through the intent extra
				// below.
				AppUser user = new AppUser();
				user.setNickName("");
				user.setLocation("广东广州");
				user.setLogoUrl("http://logo.example/default/logo.png");
				Intent intent = new Intent(v.getContext(), RegisterActivity.class);
				// The receiving activity must read this user under the key "uinfo". putExtra
				// accepts it only through its Serializable or Parcelable overload.
				intent.putExtra("uinfo", user); 
				startActivity(intent);
				dismiss();
			}
		});
        
        Button closeBtn = (Button) fragementContainer.findViewById(R.id.close_login);
        closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        return fragementContainer;
	}
}
