/*
 * Runs an empty background service that binds to nothing and asks to be restarted after being
 * killed, with static helpers to start and stop it from any Context.
 */
package com.yy.androidlib.util.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.yy.androidlib.util.logging.Logger;

/**
 * 无界面后台服务
 *
 */
public class KeepAliveService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		Logger.info(this, "onBind");
		// Returning null means clients cannot bind; the service is only ever started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it kills it for memory, with
		// a null intent on restart.
		return START_STICKY;
	}
	
	public static void start(Context context) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, KeepAliveService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingService = PendingIntent.getBroadcast(context, 1, intent, 0);
		context.startService(intent);
	}
	
	public static void stop(Context context) {
		Intent intent = new Intent(context, KeepAliveService.class);
		context.stopService(intent);
	}
}
