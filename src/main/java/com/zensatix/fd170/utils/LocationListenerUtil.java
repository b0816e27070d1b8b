/*
 * Requests the device's position through the AMap location client as soon as an instance is built,
 * and reports the outcome to a ViewListCallback. A successful fix is saved as "longitude,latitude"
 * to SharedPreferencesSet under the key "location" and passed to updataView with 1L. An error code
 * or a null location is reported with 0L and no coordinates. After any non-null result the client
 * is stopped, destroyed and cleared, so each instance delivers at most one non-null result.
 */
package com.zensatix.fd170.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.utilslibrary.tools.LoggerUtil;

public class LocationListenerUtil {
    private static final String TAG = "LocationListenerUtil";
    private Context context;
    private AMapLocationClient mLocationClient = null;
    private ViewListCallback callback;

    public LocationListenerUtil(Context context, ViewListCallback callback) {
        this.context = context;
        this.callback = callback;
        startWeatherLocation(context);

    }

    private void startWeatherLocation(Context context) {
        setUpMap(context);
    }

    private void setUpMap(Context context) {
        // The listener is set by a field initialiser, so it already exists when the constructor
        // reaches this line.
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(aMapLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // With caching off, the callback gets a fresh fix rather than a stored one.
        mLocationOption.setLocationCacheEnable(false);
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(1000L);// 定位间隔（毫秒）

        mLocationClient.setLocationOption(mLocationOption);
        // 按固定间隔发起定位请求，回调中收到结果后调用stopLocation()停止
        mLocationClient.startLocation();
    }

    public AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            LoggerUtil.e(TAG, "AMapLocation...");
            if (null != location) {
                if (location.getErrorCode() == 0) {
                    String coordinates = location.getLongitude() + "," + location.getLatitude();
                    if (coordinates != null) {
                        LoggerUtil.e(TAG, "onLocationChanged: location--->" + coordinates);
                        SharedPreferencesSet.setSharedStringData(context, "location", coordinates);
                        if (callback != null) {
                            callback.updataView(0, 1L, null, null, coordinates);
                        }
                    } else {
                        if (callback != null) {
                            callback.updataView(0, 0L, null, null);
                        }
                    }
                } else {
                    //定位失败
                    LoggerUtil.e(TAG, "AMapLocation getErrorCode--->" + location.getErrorCode());
                    if (callback != null) {
                        callback.updataView(0, 0L, null, null);
                    }
                }

                // This runs for both success and error codes, so an error is not retried at the
                // next interval.
                if (mLocationClient != null) {
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                    mLocationClient = null;
                }
            } else {
                // A null location leaves the client running, so the next interval can still report
                // a result.
                LoggerUtil.e(TAG, "AMapLocation null...");
                if (callback != null) {
                    callback.updataView(0, 0L, null, null);
                }
            }
        }
    };

}
