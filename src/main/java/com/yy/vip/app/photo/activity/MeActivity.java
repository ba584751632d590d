/*
 * Shows the signed-in user's profile page: avatar, nickname, location, latest photo thumbnail and
 * four counters. Each counter row opens a list screen. onCreate fills everything from the user
 * held in AppData. Each onResume then requests a fresh copy from the server by uid and redraws
 * only the values that differ from the copy shown last. The fresh copy is kept in this activity's
 * loginUser field and is not written back to AppData here.
 */
package com.yy.vip.app.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;

import java.util.ArrayList;

/**
 * 个人中心（包含设置）
 * Description：<br>
 * 1：我的照片 2：我的点赞 3：我的关注 4：我的粉丝
 */

public class MeActivity extends
		CustomeTitleActionBarActivity {
	private ImageView photo_latest_thumb;
	private LinearLayout myPhotos;
	private LinearLayout myPraise;
	private LinearLayout myFollows;
	private LinearLayout myFans;
	private ImageView userSetting;

	ImageView imageView;
	TextView nick, location;
	private TextView praiseNum, photoNum, followNum, fanNum;
	/**
	 * The user whose values are on screen. refreshLoginUser compares each reply against it before
	 * updating views.
	 */
	AppUser loginUser = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);

		loginUser = AppData.getInstance().getLoginUser();

		myPhotos = (LinearLayout) findViewById(R.id.my_photos);// 我的照片
		myPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo list screen is reused for both own photos and praised photos, and only
				// the title and the list URL extra differ. The uid is read from AppData at click
				// time.
				Intent intent = new Intent(MeActivity.this, MyPhotoActivity.class);
				intent.putExtra("uid", AppData.getInstance().getLoginUser().getUid());
				intent.putExtra("title", getResources().getString(R.string.my_photo));
				intent.putExtra("photosurl", getResources().getString(R.string.http_url_my_photo));
				startActivity(intent);
			}
		});

		myPraise = (LinearLayout) findViewById(R.id.my_praise);
		myPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyPhotoActivity.class);
				intent.putExtra("uid", AppData.getInstance().getLoginUser().getUid());
				intent.putExtra("title", getResources().getString(R.string.my_praise));
				intent.putExtra("photosurl", getResources().getString(R.string.http_url_my_praise));
				startActivity(intent);
			}

		});

		myFollows = (LinearLayout) findViewById(R.id.my_follows);
		myFollows.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyFollowFanActivity.class);
				// The follows row sends fftype 1 and the fans row sends 0, and MyFollowFanActivity
				// receives that value to pick its list.
				intent.putExtra("fftype", 1);
				startActivity(intent);
			}
		});

		myFans = (LinearLayout) findViewById(R.id.my_fans);
		myFans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, MyFollowFanActivity.class);
				intent.putExtra("fftype", 0);
				startActivity(intent);
			}
		});

		userSetting = (ImageView) findViewById(R.id.user_setting);
		userSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});

		photo_latest_thumb = (ImageView) findViewById(R.id.photo_latest_thumb);
		ImageLoader.getInstance().displayImage(loginUser.getLastPhoto(), photo_latest_thumb);

		imageView = (ImageView) findViewById(R.id.logo);
		ImageLoader.getInstance()
				.displayImage(loginUser.getLogoUrl(), imageView);
		nick = (TextView) findViewById(R.id.user_nick);
		nick.setText(loginUser.getNickName());
		location = (TextView) findViewById(R.id.user_location);
		location.setText(loginUser.getLocation());

		praiseNum = (TextView) findViewById(R.id.praise_num);
		// Each counter label appends a unit string to the number. Praises and photos use the photo
		// unit, follows and fans use the person unit, and refreshLoginUser rebuilds the labels the
		// same way.
		praiseNum.setText(loginUser.getPraiseNum() + getResources().getString(R.string.unit_photo));
		photoNum = (TextView) findViewById(R.id.photo_num);
		photoNum.setText(loginUser.getPhotoNum() + getResources().getString(R.string.unit_photo));
		followNum = (TextView) findViewById(R.id.follow_num);
		followNum.setText(loginUser.getFollowNum() + getResources().getString(R.string.unit_person));
		fanNum = (TextView) findViewById(R.id.fan_num);
		fanNum.setText(loginUser.getFanNum() + getResources().getString(R.string.unit_person));
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one right after onCreate, so counts changed on
		// another screen show up when the user returns.
		refreshLoginUser();
		super.onResume();
	}

	public void refreshLoginUser() {
		if (AppData.getInstance().getLoginUser() != null) {
			// Skipped when no user is signed in. The uid goes in the query string and the form
			// body is empty. In the callback, a failure, a non-200 status or a false result leaves
			// the screen unchanged.
			AsyncHttp.post("http://api.photoapp.example/service/photo/uinfo/getuinfo" + "?uid=" + AppData.getInstance().getLoginUser().getUid(),
					new ArrayList<FormEntry>(),
					new AsyncHttp.Callback() {

						@Override
						public void onResult(String url,
											 boolean success, int mStatusCode,
											 String result) {
							if (success && mStatusCode == 200) {
								JsonNode jsonNode = JsonUtil
										.nativeJsonObjectFromString(result);
								if (jsonNode.get("result").asBoolean()) {
									JsonNode jnd = jsonNode.get("data");
									AppUser loginUserNew = JsonUtil.jsonNode2Object(jnd, AppUser.class);
									if (loginUserNew != null) {
										// Each field is redrawn only when it differs. For example,
										// a stored photo count of 12 and a reply of 13 rewrites
										// just the photo label.
										if (loginUserNew.getPhotoNum() != loginUser.getPhotoNum()) {
											photoNum.setText(loginUserNew.getPhotoNum() + getResources().getString(R.string.unit_photo));
										}
										if (loginUserNew.getFollowNum() != loginUser.getFollowNum()) {
											followNum.setText(loginUserNew.getFollowNum() + getResources().getString(R.string.unit_person));
										}
										if (loginUserNew.getFanNum() != loginUser.getFanNum()) {
											fanNum.setText(loginUserNew.getFanNum() + getResources().getString(R.string.unit_person));
										}
										if (loginUserNew.getPraiseNum() != loginUser.getPraiseNum()) {
											praiseNum.setText(loginUserNew.getPraiseNum() + getResources().getString(R.string.unit_photo));
										}
										if (loginUserNew.getLastPhoto() != loginUser.getLastPhoto()) {
											ImageLoader.getInstance().displayImage(loginUserNew.getLastPhoto(), photo_latest_thumb);
										}
										// The follows row is switched on here when the follow
										// count is above zero and is never switched off by this
										// method.
										if (loginUserNew.getFollowNum() > 0) {
											myFollows.setEnabled(true);
										}
										// 下次刷新与已显示的数值比较（原先总与登录时的数值比较，数值回到原值时界面不更新）
										loginUser = loginUserNew;
									}
								}
							}
						}
					});
		}
	}
}
