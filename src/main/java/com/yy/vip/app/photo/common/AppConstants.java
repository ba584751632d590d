/*
 * Shared constants: storage paths built from the external storage root when the class loads, the
 * service base URL, preference keys, request codes and follow-state values with their display
 * labels.
 */
package com.yy.vip.app.photo.common;

import android.os.Environment;

public class AppConstants
{
	/**
	 * Both paths end with a slash, so callers append a bare file name.
	 */
	public static final String DEFAULT_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().toString()+ "/Download/";
	public static final String DEFAULT_IMAGE_PATH = Environment.getExternalStorageDirectory().toString()+ "/DCIM/Camera/";
	
	/**
	 * AppData also uses this as its SharedPreferences file name.
	 */
	public static final String PACKAGE_NAME="com.yy.vip.app.photo";
	public static final String HTTP_SERVER_HOST = "http://m.photoapp.example/service/photo/";
	public static final String DEFAULT_LOGO ="http://logo.photoapp.example/vipsys/43/49/77/4157774943/T1lg_yBXxv1RCvBVdK.png";
	/**
	 * AppData.setLoginUser stores the login token under this key.
	 */
	public static final String LOGIN_TOKEN_PREFERENCE = "token";
	public static final String WELCOME_PREFERENCE = "welcome_show";

	public static final boolean isDebug = true;
	public static final String SINA_WEIBO_APPID = "YOUR_SINA_WEIBO_APPID";
	public static final String SINA_OAUTH_CALLBACK = "http://m.photoapp.example/service/photo/oauth/weibo/callback";
	public static final String CALLBACK_URL = "callbackUrl";
	public static final String ACTIVITY_TITLE = "activityTitle";

	public static final String OAHTH_URL="oauthUrl";
	/**
	 * These two message codes share the values 10 and 11 with PICK_FROM_CAMERA and CROP_IMAGE, so
	 * codes from the two groups cannot be told apart within one handler.
	 */
	public static final int SEE_SYSMSG=10;
	public static final int SEE_PHOTOMSG=11;
	public static final int PICK_FROM_CAMERA=10;
	public static final int CROP_IMAGE=11;
	public static final int EDIT_PHOTO_LABEL=12;
	public static final int EDIT_PHOTO_COMMENT=13;
	/**
	 * FOLLOW_ADD is 1 and FOLLOW_CANCEL is 0, each paired with its display label; FOLLOW_SELF_DESC
	 * has no numeric code.
	 */
	public static final int FOLLOW_ADD=1;
	public static final String FOLLOW_ADD_DESC="关注";

	public static final int FOLLOW_CANCEL=0;
	public static final String FOLLOW_CANCEL_DESC="取消关注";
	public static final String FOLLOW_SELF_DESC="自己";
}
