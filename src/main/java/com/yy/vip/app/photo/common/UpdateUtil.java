/*
 * Posts the installed version name and code to the server and, when the reply says a newer build
 * exists, shows a dialog whose confirm button starts UpdateService with the download URL.
 * isChecked limits automatic checks to one per process. userCheckUpdate clears it and sets
 * showNoUpdate, so a manual check also reports when the app is already current. Any exception
 * while building the request is swallowed.
 */
package com.yy.vip.app.photo.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.vip.app.photo.commons.bean.AppVersionInfo;
import com.yy.vip.app.photo.service.UpdateService;

import java.util.ArrayList;
import java.util.List;

public class UpdateUtil {
	/**
	 * Set before the request is sent, so a failed request still counts as the one check.
	 */
	private static boolean isChecked = false;
	/**
	 * Consumed by the first "no update" reply, so the up-to-date notice appears once per manual
	 * check.
	 */
	private static boolean showNoUpdate = false;

	public static void checkUpdate(final Context context) {

		if (!isChecked) {
			isChecked = true;

			try {
				PackageInfo pInfo;
				pInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				List<FormEntry> params;
				params = new ArrayList<FormEntry>();
				params.add(new FormEntry(FormEntry.Type.String, "version", pInfo.versionName));
				params.add(new FormEntry(FormEntry.Type.String, "code", "" + pInfo.versionCode));

				AsyncHttp.post("https://api.photoapp.example/service/photo/message/checkversion", params, new AsyncHttp.Callback() {
					@Override
					public void onResult(String url, boolean success, int mStatusCode, String result) {
						// Failed or non-200 replies end here without a message, and showNoUpdate
						// stays set.
						if (!(success && mStatusCode == 200)) {
							return;
						}
						// Expects a JSON object with a boolean "result" and, when true, a "data"
						// object describing the new version.
						JsonNode node = JsonUtil.nativeJsonObjectFromString(result);

						if (node.get("result").asBoolean(false)) {
							JsonNode data_node = node.get("data");
							final AppVersionInfo versionInfo = JsonUtil.jsonNode2Object(data_node, AppVersionInfo.class);

							if (versionInfo != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setTitle("提示");
								builder.setMessage("有新版本，是否下载更新？");
								// The download action sits on the negative button slot; the
								// neutral slot dismisses with no listener.
								builder.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog, int which) {

												Intent intent = new Intent(context,
														UpdateService.class);
												intent.putExtra("url",
														versionInfo.getUrl());
												// Passes the download URL to UpdateService under the
												// "url" extra.
												context.startService(intent);

											}
										});
								builder.setNeutralButton("取消", null);
								AlertDialog alert = builder.create();
								// Touching outside does not close the dialog, so the user must
								// choose a button.
								alert.setCanceledOnTouchOutside(false);
								alert.show();
							}
						} else {
							if (showNoUpdate) {
								showNoUpdate = false;
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setTitle("提示");
								builder.setMessage("当前已是最新版本");
								builder.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});
								AlertDialog alert = builder.create();
								alert.setCanceledOnTouchOutside(false);
								alert.show();
							}
						}
					}
				});
				
			} catch (Exception e) {
				
			}
		}

	}

	/**
	 * Clearing isChecked lets checkUpdate run again, and showNoUpdate makes an up-to-date result
	 * visible.
	 */
	public static void userCheckUpdate(Context context) {
		isChecked = false;
		showNoUpdate = true;
		checkUpdate(context);
	}
}
