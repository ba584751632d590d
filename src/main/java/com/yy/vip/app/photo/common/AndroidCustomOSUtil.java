/*
 * Small device probes: isFlyme returns true when Build exposes a public hasSmartBar method, or,
 * when that lookup throws, when Build.DEVICE contains "mx". The other two methods return the
 * display build string and the SDK level.
 */
package com.yy.vip.app.photo.common;

import android.os.Build;

import java.lang.reflect.Method;

public class AndroidCustomOSUtil {
	public static boolean isFlyme()
	{
		try
		{ 
			final Method method = Build.class.getMethod("hasSmartBar");
			if (method == null)
			{
				return false; 
			} 
		}
		catch (final Exception e)
		{
			if (Build.DEVICE.indexOf("mx") == -1) {
				return false;
			}
		}
		return true;
	}
	
	public static String getFlymeVersion() {
		return Build.DISPLAY;
	}
	public static int getSdkVersion() {
		int version = 0;
		try {
			version = Build.VERSION.SDK_INT;
		} catch (Exception e) {
		}
		return version;
	}

}
