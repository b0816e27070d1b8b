/*
 * Runs as a foreground service that gets AMap location fixes about once a second, stores the
 * latest position, passes it to app observers and, when sending is on, streams converted
 * coordinates and the distance moved to the FD170 device. Sending is switched by the gps_code
 * extra of each start command or by a SEND_MAP_INFO event; both paths share isSendMapLatLng and
 * isFirst. latLngLast holds the last fix that passed the filter and is the base for each distance.
 */
package com.zensatix.fd170.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.sport.utils.PositionUtil;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.LoggerUtil;

public class LocationListenerService extends Service implements BleEvent {

    public static final String CHANNEL_ID_STRING = "service_02";
    private AMapLocationClient mLocationClient;
    private LatLng latLngLast;
    private final static String TAG = "LocationListenerService";
    /**
     * False means the next accepted fix is treated as the first one and sent with distance 0.
     */
    private boolean isFirst = false;
    private boolean isSendMapLatLng = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID_STRING, getString(R.string.main_app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(1, notification);
        }
        initMapSet();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registers for SEND_MAP_INFO on each start command.
        initPrapety();
        // A null intent counts as gps_code 0, which turns sending off.
        int gpsIsOpen = intent != null ? intent.getIntExtra("gps_code", 0) : 0;
        isSendMapLatLng = gpsIsOpen == 1;
        // Turning sending off also resets isFirst, so the next enabled session starts with a zero
        // distance.
        if (gpsIsOpen != 1) {
            isFirst = false;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initMapSet() {
        //声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(AppConfig.mContext);
        //设置定位回调监听
        mLocationClient.setLocationListener(aMapLocationListener);
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // With the cache off, high-accuracy mode and a 1000 ms interval, fixes arrive about once a
        // second.
        mLocationOption.setLocationCacheEnable(false);
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }


    public AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    // Stored as "longitude,latitude" for every successful fix, whether or not
                    // sending is on; MAP_INFO is also fired with the connected device's MAC.
                    SharedPreferencesSet.setSharedStringData(AppConfig.mContext, "location", amapLocation.getLongitude() + "," + amapLocation.getLatitude());
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.MAP_INFO, FD170BleManager.getInstance().getMac(), amapLocation);

                    double latitude = 0; /// 获取纬度
                    double longitude = 0;    /// 获取经度
                    float accuracy = 0;
                    amapLocation.getLocationType();
                    latitude = amapLocation.getLatitude(); /// 获取纬度
                    longitude = amapLocation.getLongitude();    /// 获取经度
                    accuracy = amapLocation.getAccuracy(); /// 获取精度信息

                    // The converted coordinates are what the device receives, while the distances
                    // below are measured between the unconverted AMap positions.
                    LatLng location = PositionUtil.gcj_To_Gps84(longitude, latitude);
                    LoggerUtil.i(TAG, TAG + "  accuracy--->" + accuracy + ";" + "speed--->" + amapLocation.getSpeed(), "LogData/gps1.txt", false);
                    // Only fixes with an accuracy of 20 or better, a non-negative speed and
                    // sending switched on are forwarded and become latLngLast.
                    if (accuracy <= 20 && amapLocation.getSpeed() >= 0 && isSendMapLatLng) {
                        LatLng latLngNow = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        if (!isFirst) {
                            isFirst = true;
                            FD170DataSendUtil.getInstance().GPSNotAvailable(1);
                            FD170DataSendUtil.getInstance().sendGPSInfo(location.longitude, location.latitude, 0);
                        } else {
                            if (latLngLast != null) {
                                //上次的经纬度
                                float lineDistance = AMapUtils.calculateLineDistance(latLngLast, latLngNow);
                                FD170DataSendUtil.getInstance().GPSNotAvailable(1);
                                // The distance in metres is scaled by 100 and truncated by the
                                // cast; e.g. 3.25 m becomes 325. Values of 65535 or more, i.e.
                                // 655.35 m or more between fixes, are sent as 0 instead.
                                lineDistance = lineDistance * 100;
                                if (lineDistance < 65535) {
                                    FD170DataSendUtil.getInstance().sendGPSInfo(location.longitude, location.latitude, (int) lineDistance);
                                } else {
                                    FD170DataSendUtil.getInstance().sendGPSInfo(location.longitude, location.latitude, 0);
                                }
                            } else {
                                // No previous accepted fix exists yet, so distance 0 is sent.
                                FD170DataSendUtil.getInstance().GPSNotAvailable(1);
                                FD170DataSendUtil.getInstance().sendGPSInfo(location.longitude, location.latitude, 0);
                            }
                        }
                        // Updated only for forwarded fixes, so a rejected fix does not split the
                        // next distance.
                        latLngLast = latLngNow;
                    }

                } else {
                    //定位失败:
                    String str = "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo();
                    Log.e(TAG, str);
                }
            }
        }
    };

    private void initPrapety() {
        BleEventImp[] bleEventImps = {FD170BleEvent.SEND_MAP_INFO};
        BlePropertyObservable.getInstance().addListener(this, bleEventImps);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from events, then stops and destroys the location client and detaches its
        // listener.
        BlePropertyObservable.getInstance().removeListener(this);
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(aMapLocationListener);
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void updateView(BleEventImp apiEventImp, String mac, Object... args) {
        if (FD170BleEvent.SEND_MAP_INFO == apiEventImp) {
            // Exactly one argument is expected and is cast to int; gpsCode 1 turns sending on, and
            // any other value turns it off and resets isFirst, as in onStartCommand.
            if (args != null && args.length == 1) {
                int gpsCode = (int) args[0];
                isSendMapLatLng = gpsCode == 1;
                if (gpsCode != 1) {
                    isFirst = false;
                }
            }
        }
    }
}
