/*
 * Installs a process-wide crash reporter when the application starts and keeps the Application
 * object in a static field. On a crash, the handler logs it, builds the stack text, and looks up
 * the logged-in user id and the package version. It sends these through ReportUtil, then hands the
 * crash to the default handler that was in place before.
 */
package com.yy.vip.app.photo.app;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.yy.androidlib.util.logging.Logger;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.ExceptionStackUtil;
import com.yy.vip.app.photo.common.ReportUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;

public class PhotoApplication extends Application
{

	private static Application instance;

	@Override
	public void onCreate()
	{
		// Read before it is replaced, so the new handler can chain to it as its last step.
		final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread th, Throwable ex)
			{
				Logger.error(this, "app crashed thread:%s", th.getName(), ex);
				String exceptionString = ExceptionStackUtil.stackToString(ex);

				AppUser user = AppData.getInstance().getLoginUser();
				// Zero is reported when no user is logged in.
				long uid = 0;
				if (user != null) {
					uid = user.getUid();
				}
				PackageInfo info = null;
				try {
					info = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (Exception e) {
				}
				
				String packageName =  info.packageName;
				String appVersion = "0";
				String versionCode = "0";
				if (info != null) {
					appVersion = info.versionName;
					versionCode = info.versionCode+"";
				}
				ReportUtil.reportCrashInfo(uid, packageName, appVersion,versionCode, exceptionString);
				// a plain JVM (the host here) has no previous handler; the crash is logged above
				if (handler != null) {
					handler.uncaughtException(th, ex);
				}
			}
		});
		super.onCreate();
		// Set only after super.onCreate, so getInstance returns null before then;
		// AppData.getPreferences depends on this field.
		instance = this;
	}

	public static Application getInstance()
	{
		return instance;
	}
}
