// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry). Instead
// of the device's fix it reports the place that the system properties location.latitude,
// location.longitude, location.address, location.province and location.city give (by default
// Guangzhou), on the main looper: once after start(), then every scanSpan ms (when it is at least
// 1000, as the SDK does) until stop(). Without setIsNeedAddress(true) the address parts are null.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			boolean address = option.isNeedAddress;
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("location.latitude", "23.129")),
					Double.parseDouble(System.getProperty("location.longitude", "113.264")),
					address ? System.getProperty("location.address", "广东省广州市") : null,
					address ? System.getProperty("location.province", "广东省") : null,
					address ? System.getProperty("location.city", "广州市") : null);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
