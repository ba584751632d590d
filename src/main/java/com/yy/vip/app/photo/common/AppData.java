/*
 * Eager singleton holding the session: the logged-in user, a SharedPreferences handle, and the
 * last known location with Guangzhou defaults. When a user is set, the login token is written to
 * preferences and then cleared from the in-memory object, so it lives only on disk.
 * refreshLoginUser asks the server for the user's counters and merges them into whichever user is
 * logged in when the reply arrives. Preferences come from init, or lazily from the application
 * object, which needs PhotoApplication.onCreate to have run.
 */
package com.yy.vip.app.photo.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.vip.app.photo.app.PhotoApplication;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.commons.bean.PhotoComment;
import com.yy.vip.app.photo.commons.bean.PhotoData;

import java.util.ArrayList;
import java.util.List;

public class AppData {
	private static final AppData instance = new AppData();
	private AppUser loginUser;
	private SharedPreferences preferences;
	
	private double latitude = 0.0;// 纬度
	private double Longitude = 0.0;// 经度
	private String currentLocation = "广东广州";//当前位置
	private String province = "广东省";
	private String city = "广州市";

	private AppData() {
	}
	
	/**
	 * Turns a photo's label into a comment so it can be listed with the others. Both uid and toUid
	 * are the photo owner, the position is the label's x and y, and the timestamp is the photo's
	 * creation time.
	 */
	public static PhotoComment genCommentFromLabel(PhotoData data){
		PhotoComment comment = new PhotoComment();
		comment.setContent(data.getLabel());
		comment.setLastModify(data.getCreateTime());
		comment.setLogo(data.getLogoUrl());
		comment.setNickName(data.getNickName());
		comment.setPhotoId(data.getPhotoId());
		comment.setToUid(data.getUid());
		comment.setUid(data.getUid());
		comment.setX(data.getLabelX());
		comment.setY(data.getLabelY());
		return comment;
	}
	public void init(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static AppData getInstance() {
		return instance;
	}

	public AppUser getLoginUser() {
		return loginUser;
	}

	/**
	 * Does nothing when no one is logged in. The uid travels in the query string and the form body
	 * is empty. Only the follow, fan, photo and praise counts are copied back; every other field
	 * of the reply is ignored.
	 */
	public void refreshLoginUser() {

		if (loginUser != null) {

			List<FormEntry> param = new ArrayList<FormEntry>();

			AsyncHttp.post(AppConstants.HTTP_SERVER_HOST+"uinfo/getuinfo?uid="+loginUser.getUid(), param, new AsyncHttp.Callback() {

				@Override
				public void onResult(String url, boolean success, int mStatusCode, String result) {
					// A failed request or a non-200 status leaves the user unchanged.
					if (success&&mStatusCode==200) {
						JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
						if (jsonNode.get("result").asBoolean()) {
							
							JsonNode data = jsonNode.get("data");
							AppUser user = JsonUtil.jsonNode2Object(data, AppUser.class);
							
							if (user!=null && AppData.getInstance().loginUser != null) {// 请求期间可能已退出登录
								AppData.getInstance().loginUser.setFollowNum(user.getFollowNum());
								AppData.getInstance().loginUser.setFanNum(user.getFanNum());
								AppData.getInstance().loginUser.setPhotoNum(user.getPhotoNum());
								AppData.getInstance().loginUser.setPraiseNum(user.getPraiseNum());
							}
						}
					}
				}

			});

		}
	}

	public void setLoginUser(AppUser loginUser) {
		this.loginUser = loginUser;

		if (loginUser != null) {
			// A null token leaves the stored one untouched, so the token from an earlier login
			// stays on disk. commit writes synchronously before returning.
			if (loginUser.getToken() != null) {
				SharedPreferences mPreferences = getPreferences();
				SharedPreferences.Editor mEditor = mPreferences.edit();
				mEditor.putString(AppConstants.LOGIN_TOKEN_PREFERENCE, loginUser.getToken());
				mEditor.commit();
			}
			loginUser.setToken(null);// 不能持有
		}

	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public String getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(String currentLocation) {
		this.currentLocation = currentLocation;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public SharedPreferences getPreferences() {
		if (preferences == null) {
			preferences = PhotoApplication.getInstance().getSharedPreferences(AppConstants.PACKAGE_NAME,Context.MODE_PRIVATE);
		}
		return preferences;
	}
	
	
}
