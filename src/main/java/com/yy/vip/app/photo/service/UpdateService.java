/*
 * Started service that downloads the file at the intent's url into the download folder through
 * AsyncRestfulHttpClient, then opens the package installer on it, or shows a toast on failure, and
 * stops itself.
 */
package com.yy.vip.app.photo.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.vip.app.photo.common.AppConstants;
import com.yy.vip.app.photo.common.AsyncRestfulHttpClient;
import com.yy.vip.app.photo.common.FileUtil;

import java.io.File;

/**
 * 下载新版本的安装包（extra "url"）到下载目录，下载完成后打开安装界面
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String url = intent.getStringExtra("url");
		// The last path segment names the file, e.g. a url ending in /app-2.apk gives app-2.apk; a
		// url with no path gives null and the name update.apk.
		String name = Uri.parse(url).getLastPathSegment();
		final File apk = FileUtil.createFile(AppConstants.DEFAULT_DOWNLOAD_PATH + (name == null ? "update.apk" : name));
		AsyncRestfulHttpClient.download(url, apk, new AsyncHttp.Callback() {
			@Override
			public void onResult(String url, boolean success, int mStatusCode, String result) {
				if (success) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					Toast.makeText(UpdateService.this, "下载更新失败", Toast.LENGTH_SHORT).show();
				}
				// stopSelf(startId) stops the service only if no later start has come in, so a
				// newer download keeps it alive.
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}
}
