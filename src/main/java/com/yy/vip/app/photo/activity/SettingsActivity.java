/*
 * Settings screen: it lays out activity_settings and wires two rows to open other screens,
 * settings_uinfo to UpdateUinfoActivity and settings_notification to NotificationActivity.
 */
package com.yy.vip.app.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;

/**
 * 设置：编辑个人资料、通知设置
 */
public class SettingsActivity extends CustomeTitleActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before the findViewById calls below, which would otherwise
		// return null and throw on setOnClickListener.
		setContentView(R.layout.activity_settings);

		findViewById(R.id.settings_uinfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, UpdateUinfoActivity.class));
			}
		});

		findViewById(R.id.settings_notification).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, NotificationActivity.class));
			}
		});
	}
}
