/*
 * Keeps three small strings in the app-wide SharedPreferences that AppData supplies: the last
 * login phone and read markers for the latest system message and the latest photo message. Each
 * write or remove opens an editor and commits at once, so a getter called right after sees the new
 * value. Each getter falls back to an empty string when its key is absent.
 */
package com.yy.vip.app.photo.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.vip.app.photo.common.AppData;

public class CommonCache {

	public static void cacheLastLoginPhone(String phone, Context context) {
		SharedPreferences sp = AppData.getInstance().getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("last_login_phone", phone);
		// commit() writes to storage synchronously, so the value is saved by the time this method
		// returns.
		editor.commit();
	}
	
	public static void cacheLatestSysMsgReadTag(String tag_value, Context context) {
		SharedPreferences sp = AppData.getInstance().getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("latest_sysmsg", tag_value);
		editor.commit();
	}
	
	public static void removeLatestSysMsgReadTag(Context context) {
		SharedPreferences sp = AppData.getInstance().getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("latest_sysmsg");
		editor.commit();
	}
	
	/**
	 * Yields an empty string both before any cacheLatestSysMsgReadTag call and after
	 * removeLatestSysMsgReadTag.
	 */
	public static String getLatestSysMsg(Context context){
		SharedPreferences sp=AppData.getInstance().getPreferences();
		return sp.getString("latest_sysmsg", "");
	}
	
	public static void cacheLatestPhotoMsgReadTag(String tag_value, Context context) {
		SharedPreferences sp = AppData.getInstance().getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("latest_photomsg", tag_value);
		editor.commit();
	}
	
	public static void removeLatestPhotoMsgReadTag(Context context) {
		SharedPreferences sp = AppData.getInstance().getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("latest_photomsg");
		editor.commit();
	}
	
	public static String getLatestPhotoMsg(Context context){
		SharedPreferences sp=AppData.getInstance().getPreferences();
		return sp.getString("latest_photomsg", "");
	}
	
	/**
	 * Never returns null: a missing entry yields an empty string.
	 */
	public static String getLastLoginPhone(Context context) {
		SharedPreferences sp = AppData.getInstance().getPreferences();
		return sp.getString("last_login_phone", "");
	}
}
