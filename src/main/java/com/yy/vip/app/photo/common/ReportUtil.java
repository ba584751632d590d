/*
 * Sends fire-and-forget form posts to a reporting service. One carries the login uid, mobile
 * number and device model and OS. The other carries a multi-line crash report. Both callbacks
 * ignore the reply, so a failed send is silent and is not retried.
 */
package com.yy.vip.app.photo.common;

import android.content.Context;
import android.os.Build;

import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;

import java.util.ArrayList;
import java.util.List;

public class ReportUtil {
	public static void reportLoginInfo(long uid, long mobile, Context context) {
		String mPhoneModel = Build.MODEL;
		String mPlatForm = "android";
		String mOsVersion = Build.VERSION.RELEASE;

		List<FormEntry> params = new ArrayList<FormEntry>();
		// Every field is sent as a string; the concatenation turns the longs into text.
		params.add(new FormEntry(FormEntry.Type.String, "uid", "" + uid));
		params.add(new FormEntry(FormEntry.Type.String, "mobile", "" + mobile));
		params.add(new FormEntry(FormEntry.Type.String, "phoneModel", "" + mPhoneModel));
		params.add(new FormEntry(FormEntry.Type.String, "platForm", "" + mPlatForm));
		params.add(new FormEntry(FormEntry.Type.String, "osVersion", "" + mOsVersion));

		AsyncHttp.post("https://api.photoapp.example/service/photo/uinfo/reportlogin",
				params, new AsyncHttp.Callback() {
					@Override
					public void onResult(String url, boolean success, int mStatusCode,
							String result) {
					}
				});
	}

	public static void reportCrashInfo(long uid, String appPackage,
			String appVersionName, String appVersionCode, String crashInfo) {
		String modelInfo = "phone model:" + Build.MODEL;
		String osInfo = "os:" + "android-" + Build.VERSION.RELEASE;
		// Build.VERSION.SDK is the API level, as a string.
		String apiInfo = "platform api:" + "android-" + Build.VERSION.SDK;
		String uidInfo = "uid:" + uid;
		String packageinfo = "app package name:" + appPackage;
		String appVersionNameInfo = "app version:" + appVersionName;
		String appVersionCodeInfo = "app build code:" + appVersionCode;
		String crashinfo = "crash info:" + crashInfo;

		List<FormEntry> params = new ArrayList<FormEntry>();
		// Everything goes into one form field, one "label:value" pair per line.
		params.add(new FormEntry(FormEntry.Type.String, "crashInfo", modelInfo + "\n"
				+ osInfo + "\n" + apiInfo + "\n" + uidInfo + "\n" + packageinfo
				+ "\n" + appVersionNameInfo + "\n" + appVersionCodeInfo + "\n"
				+ crashinfo));

		AsyncHttp.post(
				"http://api.photoapp.example/service/photo/uinfo/reportcrash",
				params, new AsyncHttp.Callback() {
					@Override
					public void onResult(String url, boolean success, int mStatusCode,
							String result) {
					}
				});
	}
}
