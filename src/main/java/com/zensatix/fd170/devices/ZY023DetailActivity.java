/*
 * Detail screen for one paired band, identified by the "device" intent extra. It shows connection
 * state, battery, today's steps, calories and distance, plus feature switches read from shared
 * preferences. onCreate runs initView, initSetting, initData and initAction in that order, because
 * later steps use the views and presenters that earlier steps create. Step totals arrive in one of
 * two ways: as a SPORT_TOTAL_DATA BLE event, or through updataView from the step presenter's
 * database query. Checkbox changes are saved to preferences and pushed to the band when it is
 * connected. The BLE listener added in initAction is removed in onDestroy.
 */
package com.zensatix.fd170.devices;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.fendalog.FDUploadLog;
import com.zensatix.common.fendalog.entity.BandFileUrlBean;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170DevicePresenter;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.devices.alarm.Fd170AlarmActivity;
import com.zensatix.fd170.devices.bloodOxygen.FD170BloodOxygenActivity;
import com.zensatix.fd170.devices.dial.FD170ClockDialListActivity;
import com.zensatix.fd170.devices.disturb.FD170NoDisturbActivity;
import com.zensatix.fd170.devices.drink.DrinkActivity;
import com.zensatix.fd170.devices.findDevcie.FD170FindDeviceActivity;
import com.zensatix.fd170.devices.hr.FD170HRActivity;
import com.zensatix.fd170.devices.maillist.MailListActivity;
import com.zensatix.fd170.devices.music.MusicControlActivity;
import com.zensatix.fd170.devices.notify.FD170NotificationActivity;
import com.zensatix.fd170.devices.pressure.FD170AutoCheckPressureActivity;
import com.zensatix.fd170.devices.update.ZY023DeviceUpdateActivity;
import com.zensatix.fd170.devices.utils.FD170DialogUtils;
import com.zensatix.phoneutil.notification.NotifyPermission;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.net.HttpThreadPoolUtil;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Handles both checkbox toggles and BLE events itself. Views also register it as a click listener,
 * so BaseActivity must supply View.OnClickListener, which is why onClick calls super first.
 */
public class ZY023DetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, BleEvent {

    private static final String TAG = "ZY023DetailActivity";
    private LinearLayout device_status_ll;
    private TextView band_name_tv, step_tv, cal_tv, distance_tv, distance_unit_tv, mac_tv, power_tv, conn_tv, new_band_tv, disturb_tv, notf_tv, hr_tv, pressure_tv, bloodOxygen_tv;
    private TextView drink_tv;
    private ImageView power_iv;
    /**
     * Distance unit from METRIC_BRITISH_SYSTEM: 0 selects kilometres, any other value selects
     * miles. Both showData and the SPORT_TOTAL_DATA handler branch on it.
     */
    private int unit = 0;
    /**
     * Replaced in onCreate by the "device" extra. It must be non-null by the time a BLE_POWER
     * event arrives, since updateView calls mac.equals(address).
     */
    private String mac = "";
    /**
     * Filled in initData from the stored BLE name and handed to the update screen as "ble_name".
     */
    private String bleName = "";

    /**
     * Switches whose checked state mirrors preference keys; setEnabled turns them on or off
     * together with the connection state.
     */
    private CheckBox weather_cb, ble_disconnect_cb, rw_bright_cb, rw_cut_cb, sleep_cb, sedentary_cb, calender_cb, temp_cb;

    /**
     * Row views shown or hidden by setEnabled; drink_view stays GONE in both branches.
     */
    private View drink_view, weather_view, sleep_view, sedentary_view, ble_disconnect_view, temp_view, rw_bright_view, calender_view, rw_cut_view;

    private FD170DevicePresenter devicePresenter;
    private FD170StepSummaryPresenter stepSummaryPresenter;
    /**
     * Replaced by syncLog from a pool thread with the band log files found on disk.
     */
    private List<BandFileUrlBean> mBandUrlList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy023_detail_activity);
        ARouter.getInstance().inject(this);
        // Overwrites the empty default; if the extra is absent the field becomes null.
        mac = getIntent().getStringExtra("device");
        // Must run first: every later init step and every lifecycle method dereferences the view
        // fields it assigns.
        initView();
        // Creates stepSummaryPresenter, which initData needs for its database query when the band
        // is not bound.
        initSetting();
        initData();
        initAction();
    }

    private void initAction() {
        // Only these events are delivered to updateView; handling any other event requires adding
        // it here.
        BleEventImp[] bleEventImps = {
                //系统事件
                FD170BleEvent.BLUETOOTH_ON,
                FD170BleEvent.BLUETOOTH_OFF,
                //连接事件
                ErrorID.Error_ble,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.BLE_RESET,
                BaseBleEvent.BLE_POWER,
                FD170BleEvent.SPORT_TOTAL_DATA,
                FD170BleEvent.SYNC_DISTURB,
        };
        BlePropertyObservable.getInstance().addListener(this, bleEventImps);
    }

    private void initSetting() {
        // This local shadows the bleName field and only fills the title text; the field is set
        // separately in initData.
        String bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        band_name_tv.setText(bleName);
        // Both presenters receive this activity as context and as callback. Step results come back
        // through updataView, keyed by the view id passed to getStepDayFromDB.
        devicePresenter = new FD170DevicePresenter(this, this);
        stepSummaryPresenter = new FD170StepSummaryPresenter(this, this);

    }

    private void initData() {
        unit = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        Log.i(TAG, "initData: unit--->" + unit);
        // With unit 0 the label reads kilometres; with 1, or any other value, it reads miles.
        distance_unit_tv.setText(getString(unit == 0 ? R.string.kilometre : R.string.mile));

        bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);


        int power = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);

        // Bound: show the stored battery level and mark the band connected. Unbound: blank the
        // battery, hide its icon, and load today's steps from the database instead of the band.
        if (FD170BleManager.getInstance().isBond()) {
            power_tv.setText(power + "%");
            showBattery(power, power_iv);
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            setEnabled(true);

            // Requests today's totals from the band; they are handled by the SPORT_TOTAL_DATA
            // branch of updateView.
            FD170DataSendUtil.getInstance().getTodayHealthData();

        } else {
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
            if (stepSummaryPresenter != null) {
                // Queries using the current time in seconds; for example, 1700000000123 ms becomes
                // 1700000000. The view id routes the result to the step branch of updataView.
                stepSummaryPresenter.getStepDayFromDB(
                        R.id.zy023_device_detail_step_tv,
                        System.currentTimeMillis() / 1000,
                        mac);
            }
        }

        // Temperature switch defaults to off when the key is missing.
        Boolean aBoolean = SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.TEMP_SWITCH, false);
        temp_cb.setChecked(aBoolean);

        // Uses the overload without an explicit default, unlike the other switch reads.
        Boolean sleep_switch = SharedPreferencesSet.getSharedBooleanData(this, "sleep_switch");
        sleep_cb.setChecked(sleep_switch);

    }

    /**
     * true hides every feature row and enables the checkboxes; false shows the rows and disables
     * the checkboxes. The drink row is hidden in both cases. It is called from initData, onResume
     * and the connection events, so the UI follows the latest state.
     */
    private void setEnabled(boolean enable) {
        if (enable) {
            sedentary_view.setVisibility(View.GONE);
            sleep_view.setVisibility(View.GONE);
            temp_view.setVisibility(View.GONE);

            drink_view.setVisibility(View.GONE);
            ble_disconnect_view.setVisibility(View.GONE);
            calender_view.setVisibility(View.GONE);
            rw_bright_view.setVisibility(View.GONE);
            rw_cut_view.setVisibility(View.GONE);
            weather_view.setVisibility(View.GONE);
        } else {
            sedentary_view.setVisibility(View.VISIBLE);
            sleep_view.setVisibility(View.VISIBLE);
            temp_view.setVisibility(View.VISIBLE);

            drink_view.setVisibility(View.GONE);
            ble_disconnect_view.setVisibility(View.VISIBLE);
            calender_view.setVisibility(View.VISIBLE);
            rw_bright_view.setVisibility(View.VISIBLE);
            rw_cut_view.setVisibility(View.VISIBLE);
            weather_view.setVisibility(View.VISIBLE);
        }

        // Enable flags follow the argument directly, independent of row visibility.
        sedentary_cb.setEnabled(enable);
        sleep_cb.setEnabled(enable);
        temp_cb.setEnabled(enable);

        ble_disconnect_cb.setEnabled(enable);
        calender_cb.setEnabled(enable);
        rw_bright_cb.setEnabled(enable);
        rw_cut_cb.setEnabled(enable);
        weather_cb.setEnabled(enable);
    }

    private void initView() {
        // Title comes from BaseActivity; it runs before any findViewById so the title bar is in
        // place.
        initTitleBar(R.string.device_detail_title_023);

        device_status_ll = findViewById(R.id.zy023_device_status_ll);

        band_name_tv = findViewById(R.id.zy023_device_detail_band_name_tv);
        step_tv = findViewById(R.id.zy023_device_detail_step_tv);
        cal_tv = findViewById(R.id.zy023_device_detail_cal_tv);
        distance_tv = findViewById(R.id.zy023_device_detail_distance_tv);
        distance_unit_tv = findViewById(R.id.zy023_device_detail_distance_unit_tv);
        new_band_tv = findViewById(R.id.zy023_device_detail_new_tv);

        mac_tv = findViewById(R.id.zy023_device_temp_detail_mac_tv);
        power_tv = findViewById(R.id.zy023_device_detail_power_tv);
        power_iv = findViewById(R.id.zy023_device_detail_power_iv);
        conn_tv = findViewById(R.id.zy023_device_detail_conn_tv);

        //久坐
        sedentary_view = findViewById(R.id.zy023_device_detail_sedentary_view);
        sedentary_cb = findViewById(R.id.zy023_device_detail_sedentary_cb);
        // This listener also fires when setChecked is called from code, such as in onResume.
        // onCheckedChanged therefore acts only when the button isPressed.
        sedentary_cb.setOnCheckedChangeListener(this);

        //蓝牙断开
        ble_disconnect_view = findViewById(R.id.zy023_device_detail_ble_disconnect_view);
        ble_disconnect_cb = findViewById(R.id.zy023_device_detail_discon_cb);
        ble_disconnect_cb.setOnCheckedChangeListener(this);

        //抬腕亮屏
        rw_bright_view = findViewById(R.id.zy023_device_detail_rw_bright_view);
        rw_bright_cb = findViewById(R.id.zy023_device_detail_rw_bright_cb);
        rw_bright_cb.setOnCheckedChangeListener(this);

        //翻腕切歌
        rw_cut_view = findViewById(R.id.zy023_device_detail_rw_cut_view);
        rw_cut_cb = findViewById(R.id.zy023_device_detail_rw_cut_cb);
        rw_cut_cb.setOnCheckedChangeListener(this);

        //睡眠
        sleep_view = findViewById(R.id.zy023_device_detail_sleep_view);
        sleep_cb = findViewById(R.id.zy023_device_detail_sleep_cb);
        sleep_cb.setOnCheckedChangeListener(this);

        //日历
        calender_view = findViewById(R.id.zy023_device_detail_calender_view);
        calender_cb = findViewById(R.id.zy023_device_detail_calender_cb);
        calender_cb.setOnCheckedChangeListener(this);

        //天气
        weather_view = findViewById(R.id.zy023_device_detail_weather_view);
        weather_cb = findViewById(R.id.zy023_device_detail_weather_cb);
        weather_cb.setOnCheckedChangeListener(this);

        //体温
        temp_view = findViewById(R.id.zy023_device_detail_temp_view);
        temp_cb = findViewById(R.id.zy023_device_detail_temp_cb);
        temp_cb.setOnCheckedChangeListener(this);

        //喝水
        findViewById(R.id.zy023_device_detail_drink_llay).setOnClickListener(this);
        drink_view = findViewById(R.id.zy023_device_detail_drink_view);
        drink_tv = findViewById(R.id.zy023_device_detail_drink_tv);

        hr_tv = findViewById(R.id.zy023_device_detail_hr_tv);
        disturb_tv = findViewById(R.id.zy023_device_detail_disturb_tv);
        notf_tv = findViewById(R.id.zy023_device_detail_notification_tv);

        pressure_tv = findViewById(R.id.zy023_device_detail_press_tv);
        bloodOxygen_tv = findViewById(R.id.zy023_device_detail_blood_oxygen_tv);
        //点击事件
        findViewById(R.id.zy023_devicce_music_ll).setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_alarm_llay).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_disturb_llay).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_notification_llay).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_custom_llay).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_reset_llay).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_update_llay).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_hr_llay).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_press_llay).setOnClickListener(this);
        // Starts log collection through devicePresenter; see the matching branch in onClick.
        findViewById(R.id.zy023_device_detail_log_upload).setOnClickListener(this);  //upLog 上传日志
        findViewById(R.id.zy023_device_detail_dial_llay).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_unpair_bt).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_blood_oxygen_llay).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_find_device_llay).setOnClickListener(this);
        findViewById(R.id.zy023_device_detail_mail_list_llay).setOnClickListener(this);
    }

    /**
     * Presenter callback. The step branch casts info to StepSummaryInfo, so a presenter reporting
     * on that view id must pass that type. A null info is only logged.
     */
    @Override
    public void updataView(int viewId, long time_s, BaseInfo info, Collection<? extends BaseInfo> infoList, Object... args) {
        super.updataView(viewId, time_s, info, infoList, args);
        if (viewId == R.id.zy023_device_detail_step_tv) {//总的步数数据
            if (null != info) {
                StepSummaryInfo stepSummaryInfo = (StepSummaryInfo) info;
                showData(stepSummaryInfo);

            } else
                Log.i(TAG, "updataView: SportPeriodInfo null...");

        } else if (viewId == 1500 && null != args) {//提示信息
            String msg = (String) args[0];
            runOnUiThread(() -> Toast.makeText(ZY023DetailActivity.this, msg, Toast.LENGTH_SHORT).show());

        }
    }

    /**
     * Fills the step, calorie and distance views from one summary. Calories use integer division
     * by 1000, e.g. 2500 shows "2".
     */
    private void showData(StepSummaryInfo stepSummaryInfo) {

        if (stepSummaryInfo != null) {
            Log.i(TAG, "showData: StepSummaryInfo--->" + stepSummaryInfo);
            step_tv.setText("" + stepSummaryInfo.getSteps());
            cal_tv.setText("" + Long.valueOf(stepSummaryInfo.getCalories()) / 1000);

            String distance = "";
            if (unit == 0) {
                distance = "" + stepSummaryInfo.getDistance();
            } else {
                double miles = stepSummaryInfo.getDistance() * 0.62137;
                distance = "" + Double.valueOf(miles).longValue();
            }

            // Distance is divided by 1000 and formatted to two places, e.g. 3456 gives "3.46".
            // String.format uses the default locale, so the decimal separator follows it.
            String disStr = String.format("%.2f", Double.valueOf(stepSummaryInfo.getDistance()) / 1000);
            if (unit == 0) {
                distance_tv.setText("" + disStr);
            } else {
                // In miles mode the same kilometre value, e.g. 3.456, goes to
                // StepUtil.kmToMiString instead of the formatted string.
                distance_tv.setText(StepUtil.kmToMiString(((double) stepSummaryInfo.getDistance()) / 1000));
            }
        }
    }

    /**
     * Unpair and close work in any state. Every other row requires an active BLE connection;
     * otherwise a long toast says the band is not connected.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.zy023_device_detail_unpair_bt) {
            FD170DialogUtils.showUnpairDialog(this, mac, devicePresenter);

        } else if (i == R.id.head_left_iv) {
            finish();
        } else if (FD170BleManager.getInstance().isConnection()) {
            if (i == R.id.zy023_device_detail_alarm_llay) {
                // isFastDoubleClick makes a rapid second tap return early, so the same screen is
                // not opened twice.
                if (CommonUtils.isFastDoubleClick())
                    return;
                Intent at = new Intent(this, Fd170AlarmActivity.class);
                startActivity(at);
            } else if (i == R.id.zy023_device_detail_disturb_llay) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                Intent dis = new Intent(this, FD170NoDisturbActivity.class);
                startActivity(dis);
            } else if (i == R.id.zy023_device_detail_notification_llay) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                Intent not = new Intent(this, FD170NotificationActivity.class);
                startActivity(not);
            } else if (i == R.id.zy023_device_detail_custom_llay) {
            } else if (i == R.id.zy023_device_detail_reset_llay) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                // Reset confirmation; if the band later reports BLE_RESET type 0, updateView
                // clears the stored device and finishes this screen.
                FD170DialogUtils.showResetDialog(this);
            } else if (i == R.id.zy023_device_detail_update_llay) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                Intent up = new Intent(this, ZY023DeviceUpdateActivity.class);
                // The update screen reads the target device from these two extras.
                up.putExtra("ble_mac", mac);
                up.putExtra("ble_name", bleName);
                startActivity(up);

            } else if (i == R.id.zy023_device_detail_hr_llay) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                Intent hr = new Intent(this, FD170HRActivity.class);
                startActivity(hr);
            } else if (i == R.id.zy023_device_detail_press_llay) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                Intent press = new Intent(this, FD170AutoCheckPressureActivity.class);
                startActivity(press);
            } else if (i == R.id.zy023_device_detail_blood_oxygen_llay) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                Intent blood = new Intent(this, FD170BloodOxygenActivity.class);
                startActivity(blood);

            } else if (i == R.id.zy023_device_detail_log_upload) {
                // No double-click guard here: every tap shows the toast and calls the presenter's
                // syncLog.
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.toast_start_getLog), Toast.LENGTH_SHORT).show();
                devicePresenter.syncLog(this);
            } else if (i == R.id.zy023_device_detail_dial_llay) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                Intent dial = new Intent(this, FD170ClockDialListActivity.class);
                startActivity(dial);
            } else if (i == R.id.zy023_device_detail_find_device_llay) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                startActivity(new Intent(this, FD170FindDeviceActivity.class));
            } else if (i == R.id.zy023_devicce_music_ll) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                startActivity(new Intent(this, MusicControlActivity.class));
            } else if (i == R.id.zy023_device_detail_mail_list_llay) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                startActivity(new Intent(this, MailListActivity.class));
            } else if (i == R.id.zy023_device_detail_drink_llay) {
                if (CommonUtils.isFastDoubleClick())
                    return;
                Intent drink = new Intent(this, DrinkActivity.class);
                startActivity(drink);
            }

        } else {
            Toast.makeText(this, getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the list, then on the HTTP pool thread replaces it with band log files found at the
     * two FDUploadLog paths. If any exist, only the first is posted; if none, getAllFileInfo(3) is
     * sent to the band instead. The app log is fetched in both cases.
     */
    private void syncLog() {
        mBandUrlList.clear();
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {

            mBandUrlList = FDUploadLog.getInstance().getBandLog(ZY023DetailActivity.this, FDUploadLog.getInstance().bandfilePath_1, FDUploadLog.getInstance().bandfilePath_2);
            LoggerUtil.e("ZY023DetailActivity", "获取文件长度：" + mBandUrlList.size());
            if (mBandUrlList.size() > 0) {
                FDUploadLog.getInstance().postBandLogFile(ZY023DetailActivity.this, mBandUrlList.get(0));
            } else {
                FD170DataSendUtil.getInstance().getAllFileInfo(3);
            }
            FDUploadLog.getInstance().getAPPLogFile(ZY023DetailActivity.this);
        });
    }


    /**
     * Re-reads every displayed setting on each return, so changes made in sub-screens show up
     * here. super.onResume runs last, after the views are updated.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ...");
        Boolean disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "disturb_switch", false);

        Boolean wear_disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "wear_disturb_switch", false);
        Boolean timing_disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "timing_disturb_switch", false);

        // Do-not-disturb reads as open when either disturb_switch or timing_disturb_switch is
        // true. For example, false and true shows open; false and false shows closed.
        if (disturb_switch) {
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
        } else {
            if (timing_disturb_switch) {
                disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
            } else {
                disturb_tv.setText(getResources().getText(R.string.device_detail_status_close));
            }
        }

        // If the app has lost notification access, the stored master switch is forced off and the
        // band is told to stop message alerts before the label is read.
        boolean isEnabled = NotifyPermission.isEnabled(getApplication());
        if (isEnabled == false) {
            SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
            FD170DataSendUtil.getInstance().setMessageSwitch(false);
        }
        Boolean master_switch = SharedPreferencesUser.getSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
        Log.i(TAG, "onResume: master_switch--->" + master_switch);
        if (master_switch) {
            notf_tv.setText(getResources().getText(R.string.device_detail_status_open));
        } else {
            notf_tv.setText(getResources().getText(R.string.device_detail_status_close));
        }
        //天气
        int weather_switch = SharedPreferencesSet.getSharedIntData(this, "weather_switch",
                getResources().getInteger(R.integer.weather_switch));
        weather_cb.setChecked(weather_switch == 1 ? true : false);

        //喝水
        int drink_switch = SharedPreferencesSet.getSharedIntData(this, "drink_switch",
                getResources().getInteger(R.integer.drink_switch));
        drink_tv.setText(drink_switch == 1 ? getResources().getText(R.string.device_detail_status_open)
                : getResources().getText(R.string.device_detail_status_close));

        int power = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);
        // Same connected/unconnected split as initData, but without requesting health data or
        // querying the database.
        if (FD170BleManager.getInstance().isBond()) {
            power_tv.setText(power + "%");
            showBattery(power, power_iv);
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            setEnabled(true);
        } else {
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        }

        //压力
        int pressure = SharedPreferencesSet.getSharedIntData(this, "pressure_switch");
        pressure_tv.setText(pressure == 1 ? getResources().getText(R.string.device_detail_status_open).toString()
                : getResources().getText(R.string.device_detail_status_close).toString());

        int ble_oxygen = SharedPreferencesSet.getSharedIntData(this, "blood_oxygen_switch");
        bloodOxygen_tv.setText(ble_oxygen == 1 ? getResources().getText(R.string.device_detail_status_open).toString()
                : getResources().getText(R.string.device_detail_status_close).toString());


        Boolean sedentary_switch = SharedPreferencesSet.getSharedBooleanData(this, "sedentary_switch", false);
        sedentary_cb.setChecked(sedentary_switch);

        // Heart-rate label defaults to open when the key is missing.
        Boolean hr_switch = SharedPreferencesSet.getSharedBooleanData(this, "hr_switch", true);
        hr_tv.setText(hr_switch ? getResources().getText(R.string.device_detail_status_open)
                : getResources().getText(R.string.device_detail_status_close));

        Boolean ble_discon_switch = SharedPreferencesSet.getSharedBooleanData(this, "ble_disconnect_switch", false);
        ble_disconnect_cb.setChecked(ble_discon_switch);

        // Raise-to-wake default comes from a resource boolean, so builds can differ.
        Boolean rw_bright_switch = SharedPreferencesSet.getSharedBooleanData(this, "rw_bright_switch"
                , getResources().getBoolean(R.bool.rw_bright_switch));
        rw_bright_cb.setChecked(rw_bright_switch);

        Boolean rw_cut_switch = SharedPreferencesSet.getSharedBooleanData(this, "rw_cut_switch", false);
        rw_cut_cb.setChecked(rw_cut_switch);

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: ...");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop: ...");
        // Fires POWER_REFRESH with no arguments each time the screen leaves the foreground.
        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.POWER_REFRESH, null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        // Pairs with addListener in initAction; without this call, events would keep reaching this
        // activity after it is destroyed.
        BlePropertyObservable.getInstance().removeListener(this);
    }

    /**
     * Acts only on user touches (isPressed), so the setChecked calls in onResume and initData
     * never write preferences or send commands. Most switches send 1 or 0 to the band only when
     * is_syn_ble_master_switch is true and a connection exists, and save the value in every case.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            int rId = buttonView.getId();
            Log.i(TAG, "onCheckedChanged: vId--->" + rId);
            Log.i(TAG, "onCheckedChanged: isChecked--->" + isChecked);
            if (rId == R.id.zy023_device_detail_rw_bright_cb) {
                Log.i(TAG, "onCheckedChanged: device_detail_rw_bright_cb--->" + isChecked);

                boolean is_syn_ble_master_switch = getResources().getBoolean(R.bool.is_syn_ble_master_switch);
                if (is_syn_ble_master_switch && FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setRaiseWrist(isChecked == true ? 1 : 0);
                }
                SharedPreferencesSet.setSharedBooleanData(ZY023DetailActivity.this, "rw_bright_switch", isChecked);
            } else if (rId == R.id.zy023_device_detail_rw_cut_cb) {
                boolean is_syn_ble_master_switch = getResources().getBoolean(R.bool.is_syn_ble_master_switch);
                if (is_syn_ble_master_switch && FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setTurnWrist(isChecked == true ? 1 : 0);
                }
                SharedPreferencesSet.setSharedBooleanData(ZY023DetailActivity.this, "rw_cut_switch", isChecked);
            } else if (rId == R.id.zy023_device_detail_sedentary_cb) {
                boolean is_syn_ble_master_switch = getResources().getBoolean(R.bool.is_syn_ble_master_switch);
                if (is_syn_ble_master_switch && FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setSitRemind(isChecked == true ? 1 : 0);
                }
                SharedPreferencesSet.setSharedBooleanData(ZY023DetailActivity.this, "sedentary_switch", isChecked);

            } else if (rId == R.id.zy023_device_detail_discon_cb) {
                boolean is_syn_ble_master_switch = getResources().getBoolean(R.bool.is_syn_ble_master_switch);
                if (is_syn_ble_master_switch && FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setBleDisconnectSwitch(isChecked == true ? 1 : 0);
                }
                SharedPreferencesSet.setSharedBooleanData(ZY023DetailActivity.this, "ble_disconnect_switch", isChecked);

            } else if (rId == R.id.zy023_device_detail_temp_cb) {
                // Temperature skips the resource flag: it saves first, then sends the boolean
                // whenever connected.
                SharedPreferencesSet.setSharedBooleanData(ZY023DetailActivity.this, SharedPreferencesSet.TEMP_SWITCH, isChecked);
                if (FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setTempSwitch(isChecked);
                }
            } else if (rId == R.id.zy023_device_detail_sleep_cb) {
                boolean is_syn_ble_master_switch = getResources().getBoolean(R.bool.is_syn_ble_master_switch);
                if (is_syn_ble_master_switch && FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setSleepSwitch(isChecked == true ? 1 : 0);
                }
                SharedPreferencesSet.setSharedBooleanData(ZY023DetailActivity.this, "sleep_switch", isChecked);

            } else if (rId == R.id.zy023_device_detail_calender_cb) {

            } else if (rId == R.id.zy023_device_detail_weather_cb) {
                // Weather is stored as an int (1 or 0), matching the int read in onResume, and is
                // sent whenever connected, regardless of the resource flag.
                SharedPreferencesSet.setSharedIntData(
                        ZY023DetailActivity.this, "weather_switch", isChecked == true ? 1 : 0);
                if (FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setWeather_switch(isChecked == true ? 1 : 0, 0);
                }
            }

            Log.i(TAG, "onCheckedChanged: ");
        }
    }

    /**
     * Dispatches on the event identity using ==, so it relies on the events being shared
     * constants.
     */
    @Override
    public void updateView(BleEventImp ble, String address, Object... args) {
        if (ErrorID.Error_ble == ble) {
            ErrorID ErrorID = (ErrorID) args[0];
            if (args.length >= 2) {
                String content = (String) args[1];
            }
        } else if (ble == FD170BleEvent.STATE_CONNECTED) {
            Log.i(TAG, "updateView: STATE_CONNECTED");

        } else if (ble == FD170BleEvent.BLUETOOTH_ON) {

        } else if (ble == FD170BleEvent.BLUETOOTH_OFF) {
            // Bluetooth off and disconnect both apply the same unconnected UI as initData: icon
            // hidden, battery text blank, not-connected label, switches disabled.
            Log.i(TAG, "updateView: BLUETOOTH_OFF");
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        } else if (ble == FD170BleEvent.STATE_DISCONNECTED) {
            Log.i(TAG, "updateView: STATE_DISCONNECTED");
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        } else if (ble == FD170BleEvent.BLE_RESET) {
            // Acts only on a single int argument equal to 0. It deletes the device record for the
            // manager's MAC, clears the stored MAC and name, and broadcasts DEL_BAND_REFRESH so
            // other screens update, then closes. Other types are ignored.
            if (null != args && args.length == 1) {
                int type = (int) args[0];
                if (type == 0) {
                    devicePresenter.deleteDeviceInfo(FD170BleManager.getInstance().getMac());

                    SharedPreferencesBle.setSharedStringData(this, SharedPreferencesBle.BLE_MAC, null);
                    SharedPreferencesBle.setSharedStringData(this, SharedPreferencesBle.BLE_NAME, "");

                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEL_BAND_REFRESH, null);
                    finish();
                }
            }

        } else if (BaseBleEvent.BLE_POWER == ble) {
            Log.i(TAG, "updateView: BLE_POWER,mac--->" + address);
            Log.i(TAG, "updateView: BLE_POWER,power--->" + args[0]);
            // Ignores battery reports for other addresses. The level is converted through a
            // string, e.g. Integer 80 becomes "80" and then 80. A report also marks the band
            // connected and enables the switches.
            if (mac.equals(address)) {
                power_tv.setText(args[0] + "%");
                conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
                setEnabled(true);
                showBattery(Integer.valueOf("" + args[0]), power_iv);
            }
        } else if (FD170BleEvent.SPORT_TOTAL_DATA == ble) {
            // Mirrors showData; getDistance()/1000.0 forces floating-point division, so 1500 gives
            // 1.5 km before the miles conversion.
            if (null != args && args.length == 1) {
                StepSummaryInfo sportTotalInfo = (StepSummaryInfo) args[0];

                step_tv.setText("" + sportTotalInfo.getSteps());
                cal_tv.setText("" + Long.valueOf(sportTotalInfo.getCalories()) / 1000);

                String disStr = String.format("%.2f", Double.valueOf(sportTotalInfo.getDistance()) / 1000);

                if (unit == 0) {
                    distance_tv.setText("" + disStr);
                } else {
                    distance_tv.setText(StepUtil.kmToMiString(sportTotalInfo.getDistance() / 1000.0));
                }
            }
        } else if (FD170BleEvent.SYNC_DISTURB == ble) {
            // Same rule as onResume: either stored switch being true makes the label read open.
            Boolean disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "disturb_switch", false);
            Boolean timing_disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "timing_disturb_switch", false);
            if (disturb_switch) {
                disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
            } else {
                if (timing_disturb_switch) {
                    disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
                } else {
                    disturb_tv.setText(getResources().getText(R.string.device_detail_status_close));
                }
            }
        }
    }

    /**
     * Picks one of ten icons in roughly 10% bands. 95 or more gives dianci_01; 90 gives dianci_02;
     * exactly 85 falls to dianci_03 because each check uses >. 15 or less, including negative
     * values, gives dianci_10. The visibility change always targets the field, not the parameter.
     */
    private void showBattery(int power, ImageView power_iv) {
        this.power_iv.setVisibility(View.VISIBLE);
        if (power >= 95) {
            power_iv.setBackgroundResource(R.drawable.dianci_01);
        } else if (power > 85) {
            power_iv.setBackgroundResource(R.drawable.dianci_02);
        } else if (power > 75) {
            power_iv.setBackgroundResource(R.drawable.dianci_03);
        } else if (power > 65) {
            power_iv.setBackgroundResource(R.drawable.dianci_04);
        } else if (power > 55) {
            power_iv.setBackgroundResource(R.drawable.dianci_05);
        } else if (power > 45) {
            power_iv.setBackgroundResource(R.drawable.dianci_06);
        } else if (power > 35) {
            power_iv.setBackgroundResource(R.drawable.dianci_07);
        } else if (power > 25) {
            power_iv.setBackgroundResource(R.drawable.dianci_08);
        } else if (power > 15) {
            power_iv.setBackgroundResource(R.drawable.dianci_09);
        } else {
            power_iv.setBackgroundResource(R.drawable.dianci_10);
        }
    }
}
