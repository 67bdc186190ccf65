/*
 * Starts Baidu location updates when the service is created and stops them when it is destroyed.
 * The LocationClient lives only as long as the service: onCreate builds and configures it and then
 * starts it, and onDestroy stops that same instance. The service cannot be bound, so it runs only
 * through start and stop intents.
 */
package cn.melvotor.tianxiamendian.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 登录后在后台保持百度定位开启，退出登录时停止。没有上传定位结果的接口，所以不上传。
 */
public class LocationService extends Service {
    private LocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is used so the client does not keep a reference to the
        // short-lived service context.
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");// 返回的定位结果坐标系
        // The value is in milliseconds, so a fix is requested every 10 seconds.
        option.setScanSpan(10000);// 定位请求间隔
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.setNeedDeviceDirect(true);
        // The options must be set before start, so the first request already uses them.
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onDestroy() {
        // Stops the client before the service is torn down. Without this, updates would go on
        // after the service is gone.
        locationClient.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind request.
        return null;
    }
}
