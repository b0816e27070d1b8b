/*
 * Shows a weather on/off switch and keeps the FD170 device supplied with forecast data. The AMap
 * location client finds the device position and saves it to shared preferences as
 * "longitude,latitude". sendBleData then asks WeatherFromNetPresenter for a 7-day forecast, and
 * the result comes back through updataView, which forwards the switch state and forecast through
 * FD170DataSendUtil. onCreate must build the views before initData reads the checkbox. It must
 * also create the location client in setUpMap before startLocation uses it.
 */
package com.zensatix.fd170.devices.weather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.entity.WeatherInfo;
import com.zensatix.common.business.presenter.WeatherFromNetPresenter;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.Collection;

public class WeatherActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        AMapLocationListener {
    private final static String TAG = "WeatherActivity";
    private final String district_id = "440306";
    private CheckBox weather_master_cb;
    private WeatherFromNetPresenter weatherFromNetPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_weather);
        mContext = this;
        initView();
        initData();
        setUpMap();
        startLocation();
    }

    private void initView() {
        initTitleBar(R.string.weather_title);
        findViewById(R.id.back_iv).setOnClickListener(this);

        weather_master_cb = findViewById(R.id.device_weather_master_cb);
        weather_master_cb.setOnCheckedChangeListener(this);
    }

    /**
     * Restores the saved switch state, defaulting to the R.integer.weather_switch resource, and
     * requests weather at once only when the switch is on and a location was saved earlier.
     */
    private void initData() {
        weatherFromNetPresenter = new WeatherFromNetPresenter(this, this);

        int switch_status = SharedPreferencesSet.getSharedIntData(this, "weather_switch",
                getResources().getInteger(R.integer.weather_switch));
        // setChecked fires onCheckedChanged, but isPressed is false for this programmatic change,
        // so nothing is sent or saved here.
        weather_master_cb.setChecked(switch_status == 1);
        String location = SharedPreferencesSet.getSharedStringData(this, "location");
        if (switch_status == 1 && location != null) {
            sendBleData();
        }
    }

    /**
     * Starts location when GPS is on; otherwise it shows a dialog that cannot be dismissed by
     * tapping outside, and its settings button opens the location settings with request code 10.
     */
    private void startLocation() {
        boolean flag = BaseUtils.checkGPSIsOpen(this);
        if (flag) {
            if (this.mLocationClient != null) {
                mLocationClient.startLocation();//开始定位
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.text_tip))
                    .setMessage(getString(R.string.text_request_gps))
                    .setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton(getString(R.string.text_settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 10);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    //定位
    public AMapLocationClient mLocationClient = null;//声明AMapLocationClient类对象
    /**
     * Configures sensor-only positioning with the cache off and a 5 second interval, then starts
     * location immediately, so startLocation may start an already running client again.
     */
    private void setUpMap() {
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        mLocationOption.setSensorEnable(true);
        if(mLocationClient!=null) {
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            //5秒定位一次
            mLocationOption.setInterval(5 * 1000);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();//开始定位
        }
    }

    /**
     * The request id R.id.device_weather_f_cb is returned unchanged to updataView, which uses it
     * to recognise this reply.
     */
    private void sendBleData() {
        String tempLocation = SharedPreferencesSet.getSharedStringData(this, "location");
        LoggerUtil.e(TAG, "sendBleData: location--->" + tempLocation);
        // With no stored location, or an empty one, a fixed coordinate pair in the same
        // "longitude,latitude" form is used instead.
        if(tempLocation == null || "".equals(tempLocation)) {
            tempLocation = "113.904911,22.676469";
        }
        weatherFromNetPresenter.getWeather7d(R.id.device_weather_f_cb, tempLocation);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_iv) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed limits this to user touches. The request is sent before the new state is
        // saved, and updataView reads the checkbox itself, so it sees the new value.
        if (buttonView.isPressed()) {
            sendBleData();
            SharedPreferencesSet.setSharedIntData(mContext, "weather_switch", isChecked ? 1 : 0);
        }
    }

    private final static int request_fail = 10001;
    /**
     * Bound to the main looper, so the failure toast is always shown on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == request_fail) {
                Toast.makeText(mContext, WeatherActivity.this.getText(R.string.request_data_occurred),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reacts only to the weather request id. The switch state and the stored "weather_c_or_f" unit
     * are sent before any check, so turning the switch off still reaches the device. The forecast
     * is forwarded only while the switch is on. A success with no bean, or any failure code,
     * reports no network; only the failure code also shows a toast.
     */
    @Override
    public void updataView(int id, long code, BaseInfo bean, Collection<? extends BaseInfo> collection, Object... objects) {
        super.updataView(id, code, bean, collection, objects);
        if (id == R.id.device_weather_f_cb) {
            FD170DataSendUtil.getInstance().setWeather_switch(weather_master_cb.isChecked() ? 1 : 0,
                    SharedPreferencesSet.getSharedIntData(this, "weather_c_or_f"));
            if(!weather_master_cb.isChecked()) {
                return;
            }
            if(code == StateCode.HTTP_REQUEST_SUCCESS) {
                WeatherInfo weatherInfo = (WeatherInfo) bean;
                if(weatherInfo != null) {
                    LoggerUtil.e(TAG, "updataView: weatherInfo--->" + weatherInfo);
                    FD170DataSendUtil.getInstance().setWeather(weatherInfo);
                }else {
                    LoggerUtil.i(TAG, "updataView: weatherInfo is null");
                    // 无网络
                    FD170DataSendUtil.getInstance().sendNetworkStatus(false);
                }
            } else {
                // 无网络
                FD170DataSendUtil.getInstance().sendNetworkStatus(false);
                mHandler.sendEmptyMessage(request_fail);
            }
        }
    }

    //声明定位回调监听器
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        LoggerUtil.i(TAG, "AMapLocation...");
        if (amapLocation != null) {
            // Error code 0 is success; any other code leaves the stored location unchanged and
            // nothing is sent.
            if (amapLocation.getErrorCode() == 0) {
                // 定位成功回调信息，设置相关消息
                LoggerUtil.e(TAG, "onLocationChanged: " + amapLocation.getLongitude() + "---" + amapLocation.getLatitude());
                SharedPreferencesSet.setSharedStringData(this, "location",
                        amapLocation.getLongitude() + "," + amapLocation.getLatitude());
                // Location stops after the first good fix, so each start gives one stored position
                // and one weather request.
                if(amapLocation != null && mLocationClient != null) {
                    mLocationClient.stopLocation();
                }
                sendBleData();
            } else {
                // 定位失败
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 matches the settings screen opened in startLocation. Location restarts whatever
        // the result, without checking GPS again.
        if (requestCode == 10) {
            LoggerUtil.i(TAG, "onActivityResult: 10");
            if(mLocationClient != null) {
                mLocationClient.startLocation();
            }
        }
    }
}
