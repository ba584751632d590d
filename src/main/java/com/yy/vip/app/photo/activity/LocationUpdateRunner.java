/*
 * Keeps the location fields in AppData current by taking one Baidu location fix, storing it,
 * stopping the client and scheduling itself to run again two minutes later. Running the instance
 * once starts the cycle, and each received fix schedules the next run on the main looper.
 */
package com.yy.vip.app.photo.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.yy.vip.app.photo.common.AppData;

public class LocationUpdateRunner implements Runnable, BDLocationListener {
    private LocationClient locationClient;
    private Handler handler;

    public LocationUpdateRunner(Context context) {
        handler = new Handler(Looper.getMainLooper());
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(this);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("gcj02");//设置返回的定位结果坐标系
        option.setScanSpan(1000);//设置发起连续定位请求的间隔
        option.setIsNeedAddress(true);//需要地址信息
        locationClient.setLocOption(option);
    }

    @Override
    public void run() {
        locationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        AppData.getInstance().setLatitude(bdLocation.getLatitude());
        AppData.getInstance().setLongitude(bdLocation.getLongitude());
        AppData.getInstance().setCurrentLocation(bdLocation.getAddrStr());
        AppData.getInstance().setProvince(bdLocation.getProvince());
        AppData.getInstance().setCity(bdLocation.getCity());
        // Stopped after the first fix despite the 1000 ms scan span, so each cycle takes a single
        // reading.
        locationClient.stop();
        // Posting this object again means run restarts the client on the main thread after the
        // delay.
        handler.postDelayed(this, 120000);  //wait 2分钟  再一次尝试定位
    }
}
