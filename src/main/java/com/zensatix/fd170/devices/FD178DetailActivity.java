/*
 * Shows the detail screen for a paired band: connection state, battery level, today's steps,
 * calories and distance, plus switches and entries for the band's settings. On creation it finds
 * the views, builds two presenters, fills the screen from saved preferences and the Bluetooth
 * manager, and then registers for Bluetooth events. Each onResume reads the stored switch values
 * again so the labels and checkboxes match them. Toggling a switch saves it to preferences and,
 * when the band is connected, also sends the matching command to the band. Bluetooth events arrive
 * through updateView, and presenter results through updataView; both redraw the same header views.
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
import com.zensatix.fd170.devices.disturb.FD170NoDisturbActivity;
import com.zensatix.fd170.devices.findDevcie.FD170FindDeviceActivity;
import com.zensatix.fd170.devices.hr.FD170HRActivity;
import com.zensatix.fd170.devices.notify.FD170NotificationActivity;
import com.zensatix.fd170.devices.pressure.FD170AutoCheckPressureActivity;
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
 * Description: <设备详情页面><br>
 */
public class FD178DetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, BleEvent {

    /**
     * Log tag shared by every Log.i call in this activity.
     */
    private static final String TAG = "fd178DetailActivity";
    private LinearLayout device_status_ll;
    private TextView band_name_tv;
    private TextView step_tv;
    private TextView cal_tv;
    private TextView distance_tv,distance_unit_tv;
    private TextView new_band_tv, mac_tv;
    private TextView power_tv;
    private ImageView power_iv;
    private TextView conn_tv;

    private View sedentary_view;
    private CheckBox sedentary_cb;

    private View ble_disconnect_view;
    private CheckBox ble_disconnect_cb;

    private View rw_bright_view;
    private CheckBox rw_bright_cb;
    private View rw_cut_view;
    private CheckBox rw_cut_cb;

    private View sleep_view;
    private CheckBox sleep_cb;

    private View calender_view;
    private CheckBox calender_cb;

    private View weather_view;
    private CheckBox weather_cb;

    private View temp_view;
    private CheckBox temp_cb;

    private View drink_view;
    private CheckBox drink_cb;

    private TextView hr_tv, disturb_tv, notf_tv,pressure_tv,bloodOxygen_tv;

    private FD170DevicePresenter devicePresenter;
    private FD170StepSummaryPresenter stepSummaryPresenter;
    /**
     * Distance unit read from preferences in initData; 0 selects the kilometre label and plain
     * distance text, and any other value selects the mile label and StepUtil's mile string.
     */
    private int unit=0;
    /**
     * MAC of the shown device, taken from the "device" intent extra; the BLE_POWER branch of
     * updateView calls mac.equals on it, so the extra must be present.
     */
    private String mac = "";
    private String bleName = "";
    /**
     * Band log files found by syncLog; the background task replaces the whole list rather than
     * adding to it.
     */
    private List<BandFileUrlBean> mBandUrlList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up every view by id from
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd178_detail_activity);

        ARouter.getInstance().inject(this);
        // Read after ARouter injection and before initData, which passes mac to the step query
        // when the band is not bonded.
        mac = getIntent().getStringExtra("device");

        // The order matters: initSetting fills band_name_tv and creates the presenters, initData
        // uses those presenters and the views, and initAction registers for events only after the
        // screen can handle them.
        initView();
        initSetting();
        initData();
        initAction();
    }

    private void initAction() {
        // The listener receives only these eight events; updateView branches on each of them, and
        // onDestroy removes the listener.
        BleEventImp[] imps = new BleEventImp[]{FD170BleEvent.BLUETOOTH_ON, FD170BleEvent.BLUETOOTH_OFF, ErrorID.Error_ble, FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED, FD170BleEvent.BLE_RESET, BaseBleEvent.BLE_POWER,
                FD170BleEvent.SPORT_TOTAL_DATA};
        BlePropertyObservable.getInstance().addListener(this, imps);
    }

    private void initSetting() {
        String ble_name = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        band_name_tv.setText(ble_name);
        // Both presenters receive this activity as the view, so their results come back through
        // updataView.
        devicePresenter = new FD170DevicePresenter(this, this);
        stepSummaryPresenter = new FD170StepSummaryPresenter(this, this);
    }

    private void initData() {
        // Must be read before any distance is shown, since showData and the SPORT_TOTAL_DATA
        // branch both choose the text by this value.
        unit = SharedPreferencesBles.getSharedIntData(this,SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        Log.i(TAG, "initData: unit--->"+unit);
        distance_unit_tv.setText(getString((unit==0?R.string.kilometre:R.string.mile)));
        bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        // Last battery level saved in preferences; it is shown as the current level until a
        // BLE_POWER event brings a newer value.
        int powerInteger = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);
        //是否已连接
        if (FD170BleManager.getInstance().isBond()) {
            power_tv.setText("" + powerInteger + "%");
            showBattery(powerInteger, power_iv);
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            setEnabled(true);

            // Only requests the data here; this method displays nothing from the reply.
            FD170DataSendUtil.getInstance().getTodayHealthData();
        } else {
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
            if (stepSummaryPresenter != null){
                // The step view id is used as a request tag; updataView shows the result when its
                // first argument equals this id. The time passes as seconds, e.g. 1700000000123 ms
                // becomes 1700000000.
                stepSummaryPresenter.getStepDayFromDB(R.id.fd178_device_detail_step_tv, System.currentTimeMillis() / 1000, mac);
            }
        }

        // Set here and not in onResume, so the temperature checkbox is restored only once per
        // creation.
        boolean temp_switch = SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.TEMP_SWITCH, false);
        // This setChecked call does not write back to preferences, because onCheckedChanged
        // ignores changes made while the button is not pressed.
        temp_cb.setChecked(temp_switch);

    }

    /**
     * 设置界面是否可触发
     * @param isEnabled
     */
    private void setEnabled(boolean isEnabled){
        // Each paired view is visible only while its checkbox is disabled (not connected) and gone
        // while it is enabled (connected); the enable flag is applied to all nine checkboxes the
        // same way.
        if (isEnabled){
            sedentary_view.setVisibility(View.GONE);
            sleep_view.setVisibility(View.GONE);
            temp_view.setVisibility(View.GONE);
            drink_view.setVisibility(View.GONE);
            ble_disconnect_view.setVisibility(View.GONE);
            calender_view.setVisibility(View.GONE);
            rw_bright_view.setVisibility(View.GONE);
            rw_cut_view.setVisibility(View.GONE);
            weather_view.setVisibility(View.GONE);
        }else {
            sedentary_view.setVisibility(View.VISIBLE);
            sleep_view.setVisibility(View.VISIBLE);
            temp_view.setVisibility(View.VISIBLE);
            drink_view.setVisibility(View.VISIBLE);
            ble_disconnect_view.setVisibility(View.VISIBLE);
            calender_view.setVisibility(View.VISIBLE);
            rw_bright_view.setVisibility(View.VISIBLE);
            rw_cut_view.setVisibility(View.VISIBLE);
            weather_view.setVisibility(View.VISIBLE);
        }
        sedentary_cb.setEnabled(isEnabled);
        sleep_cb.setEnabled(isEnabled);
        temp_cb.setEnabled(isEnabled);
        drink_cb.setEnabled(isEnabled);
        ble_disconnect_cb.setEnabled(isEnabled);
        calender_cb.setEnabled(isEnabled);
        rw_bright_cb.setEnabled(isEnabled);
        rw_cut_cb.setEnabled(isEnabled);
        weather_cb.setEnabled(isEnabled);
    }

    private void initView() {
        // Every checkbox below has this activity as its change listener, and every row has it as
        // its click listener; onCheckedChanged and onClick then branch on the view id.
        initTitleBar(R.string.device_detail_title_178);
        device_status_ll = findViewById(R.id.fd178_device_status_ll);
        band_name_tv = findViewById(R.id.fd178_device_detail_band_name_tv);
        step_tv = findViewById(R.id.fd178_device_detail_step_tv);
        cal_tv = findViewById(R.id.fd178_device_detail_cal_tv);
        distance_tv = findViewById(R.id.fd178_device_detail_distance_tv);
        distance_unit_tv = findViewById(R.id.fd178_device_detail_distance_unit_tv);
        new_band_tv = findViewById(R.id.fd178_device_detail_new_tv);
        mac_tv = findViewById(R.id.fd178_device_temp_detail_mac_tv);
        power_tv = findViewById(R.id.fd178_device_detail_power_tv);
        power_iv = findViewById(R.id.fd178_device_detail_power_iv);
        conn_tv = findViewById(R.id.fd178_device_detail_conn_tv);

        sedentary_view = findViewById(R.id.fd178_device_detail_sedentary_view);
        sedentary_cb = findViewById(R.id.fd178_device_detail_sedentary_cb);
        sedentary_cb.setOnCheckedChangeListener(this);

        ble_disconnect_view = findViewById(R.id.fd178_device_detail_ble_disconnect_view);
        ble_disconnect_cb = findViewById(R.id.fd178_device_detail_discon_cb);
        ble_disconnect_cb.setOnCheckedChangeListener(this);

        rw_bright_view = findViewById(R.id.fd178_device_detail_rw_bright_view);
        rw_bright_cb = findViewById(R.id.fd178_device_detail_rw_bright_cb);
        rw_bright_cb.setOnCheckedChangeListener(this);

        rw_cut_view = findViewById(R.id.fd178_device_detail_rw_cut_view);
        rw_cut_cb = findViewById(R.id.fd178_device_detail_rw_cut_cb);
        rw_cut_cb.setOnCheckedChangeListener(this);

        sleep_view = findViewById(R.id.fd178_device_detail_sleep_view);
        sleep_cb = findViewById(R.id.fd178_device_detail_sleep_cb);
        sleep_cb.setOnCheckedChangeListener(this);

        calender_view = findViewById(R.id.fd178_device_detail_calender_view);
        calender_cb = findViewById(R.id.fd178_device_detail_calender_cb);
        calender_cb.setOnCheckedChangeListener(this);

        weather_view = findViewById(R.id.fd178_device_detail_weather_view);
        weather_cb = findViewById(R.id.fd178_device_detail_weather_cb);
        weather_cb.setOnCheckedChangeListener(this);

        temp_view = findViewById(R.id.fd178_device_detail_temp_view);
        temp_cb = findViewById(R.id.fd178_device_detail_temp_cb);
        temp_cb.setOnCheckedChangeListener(this);

        drink_view = findViewById(R.id.fd178_device_detail_drink_view);
        drink_cb = findViewById(R.id.fd178_device_detail_drink_cb);
        drink_cb.setOnCheckedChangeListener(this);

        hr_tv = findViewById(R.id.fd178_device_detail_hr_tv);
        disturb_tv = findViewById(R.id.fd178_device_detail_disturb_tv);
        notf_tv = findViewById(R.id.fd178_device_detail_notification_tv);

        pressure_tv = findViewById(R.id.fd178_device_detail_press_tv);
        bloodOxygen_tv = findViewById(R.id.fd178_device_detail_blood_oxygen_tv);

        // Row clicks go to onClick; the rows with dedicated screens open them only while the band
        // is connected.
        findViewById(R.id.fd178_devicce_music_ll).setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_alarm_llay).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_disturb_llay).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_notification_llay).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_custom_llay).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_reset_llay).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_update_llay).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_hr_llay).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_press_llay).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_log_upload).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_dial_llay).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_unpair_bt).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_blood_oxygen_llay).setOnClickListener(this);
        findViewById(R.id.fd178_device_detail_find_device_llay).setOnClickListener(this);
    }

    @Override
    public void updataView(int delayedTime, long timestamp, BaseInfo baseInfo, Collection<? extends BaseInfo> data, Object... objs) {
        // The base class handles the call first, before either branch runs.
        super.updataView(delayedTime, timestamp, baseInfo, data, objs);
        if (delayedTime == R.id.fd178_device_detail_step_tv) {
            if (baseInfo != null) {
                showData((StepSummaryInfo) baseInfo);
            } else {
                Log.i(TAG, "updataView: SportPeriodInfo null...");
            }
        }else if (delayedTime == 1500){
            if (objs != null){
                String toast = (String) objs[0];
                // Posted to the UI thread because this callback may arrive on another thread.
                runOnUiThread(()->{
                    Toast.makeText(FD178DetailActivity.this,toast,Toast.LENGTH_SHORT).show();
                });
            }
        }
    }

    /**
     * Fills the step, calorie and distance views from one summary record; a null record leaves
     * them unchanged.
     */
    private void showData(StepSummaryInfo stepDay) {
        if (stepDay != null) {
            Log.i(TAG, "showData: StepSummaryInfo--->"+stepDay);
            step_tv.setText(stepDay.getSteps() + "");
            // Integer division by 1000, so 12345 shows as "12" and anything below 1000 shows as
            // "0".
            cal_tv.setText("" + Long.valueOf(stepDay.getCalories()) / 1000);
            long dis = 0;
            if(unit==0){
                dis = stepDay.getDistance();
            }else {
                dis = Double.valueOf((stepDay.getDistance()*0.62137)).longValue();
            }
            // Distance divided by 1000 and rounded to two decimals, e.g. 3456 gives "3.46"; the
            // text is used only when unit is 0.
            String dis_str = String.format("%.2f", Double.valueOf(stepDay.getDistance()) / 1000.0);
            if (unit==0){
                distance_tv.setText("" + dis_str);
            }else {
                // With the mile setting, the same value divided by 1000 goes to StepUtil for the
                // mile text.
                distance_tv.setText(StepUtil.kmToMiString(stepDay.getDistance()/1000.0));
            }

        }

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this method then branches on the view id.
        super.onClick(v);
        int id = v.getId();
        // Unpair and the header back button work without a connection; every other row first needs
        // an active connection.
        if (id == R.id.fd178_device_detail_unpair_bt) {
            FD170DialogUtils.showUnpairDialog(FD178DetailActivity.this, mac, devicePresenter);
        } else if (id == R.id.head_left_iv) {
            finish();
        } else {
            // Checks isConnection rather than isBond, which the header status uses, so a row can
            // show connected and still reject a click.
            if (FD170BleManager.getInstance().isConnection()) {
                if (id == R.id.fd178_device_detail_alarm_llay) {
                    startActivity(new Intent(FD178DetailActivity.this, Fd170AlarmActivity.class));
                } else if (id == R.id.fd178_device_detail_disturb_llay) {
                    startActivity(new Intent(FD178DetailActivity.this, FD170NoDisturbActivity.class));
                } else if (id == R.id.fd178_device_detail_notification_llay) {
                    startActivity(new Intent(FD178DetailActivity.this, FD170NotificationActivity.class));
                } else if (id == R.id.fd178_device_detail_custom_llay) {

                } else if (id == R.id.fd178_device_detail_reset_llay) {
                    // The reset dialog is shown here; the reset outcome comes back later as
                    // BLE_RESET in updateView.
                    FD170DialogUtils.showResetDialog(FD178DetailActivity.this);
                } else if (id == R.id.fd178_device_detail_update_llay) {
                    // A fast repeated tap returns early; nothing else runs for this row.
                    if (CommonUtils.isFastDoubleClick())
                        return;
                } else if (id == R.id.fd178_device_detail_hr_llay) {
                    startActivity(new Intent(FD178DetailActivity.this, FD170HRActivity.class));
                } else if (id == R.id.fd178_device_detail_press_llay) {
                    startActivity(new Intent(FD178DetailActivity.this, FD170AutoCheckPressureActivity.class));
                }else if (id == R.id.fd178_device_detail_blood_oxygen_llay) {
                    startActivity(new Intent(FD178DetailActivity.this, FD170BloodOxygenActivity.class));
                } else if (id == R.id.fd178_device_detail_log_upload) {
                    // The toast appears before the presenter starts its log sync, so the user sees
                    // feedback right away.
                    Toast.makeText(FD178DetailActivity.this, AppConfig.mContext.getResources().getString(R.string.toast_start_getLog), Toast.LENGTH_SHORT).show();
                    devicePresenter.syncLog(FD178DetailActivity.this);
                } else if (id == R.id.fd178_device_detail_dial_llay) {
                } else if (id == R.id.fd178_device_detail_find_device_llay) {
                    // The fast-double-click guard keeps a quick repeated tap from opening the
                    // find-device screen twice.
                    if (!CommonUtils.isFastDoubleClick())
                        startActivity(new Intent(FD178DetailActivity.this, FD170FindDeviceActivity.class));
                }else if (id == R.id.fd178_devicce_music_ll){
                }
            } else {
                // Shown for any row other than unpair and back while the band is not connected.
                Toast.makeText(this, getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Collects band logs and uploads the first one found, otherwise asks the band for file info;
     * then uploads the app log. All network and file work runs on the shared HTTP thread pool, not
     * the UI thread.
     */
    private void syncLog() {
        // Cleared on the calling thread before the task starts; the task then sets a new list.
        mBandUrlList.clear();
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            mBandUrlList = FDUploadLog.getInstance().getBandLog(FD178DetailActivity.this, FDUploadLog.getInstance().bandfilePath_1, FDUploadLog.getInstance().bandfilePath_2);
            LoggerUtil.e(TAG, "获取文件长度：" + mBandUrlList.size());
            // Only the first band log in the list is uploaded.
            if (mBandUrlList.size() > 0) {
                FDUploadLog.getInstance().postBandLogFile(FD178DetailActivity.this, mBandUrlList.get(0));
            } else {
                // With no band log on the phone, asks the band for its file list with argument 3
                // instead.
                FD170DataSendUtil.getInstance().getAllFileInfo(3);
            }
            //获取并上传APP日志
            FDUploadLog.getInstance().getAPPLogFile(FD178DetailActivity.this);
        });
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ...");
        // Do not disturb shows open when either disturb_switch or timing_disturb_switch is true,
        // and closed only when both are false.
        boolean disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "disturb_switch", false);
        boolean wear_disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "wear_disturb_switch", false);
        boolean timing_disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "timing_disturb_switch", false);
        if (disturb_switch) {
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
        } else if (timing_disturb_switch) {
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
        } else {
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_close));
        }

        // If the system notification permission is off, the master switch is forced off in
        // preferences and the band is told, so the label below then reads closed.
        if (!NotifyPermission.isEnabled(getApplication())) {
            SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
            FD170DataSendUtil.getInstance().setMessageSwitch(false);
        }
        // Defaults to false, so a missing value shows closed.
        Boolean master_switch = SharedPreferencesUser.getSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
        Log.i(TAG, "onResume: master_switch--->" + master_switch);
        if (master_switch) {
            notf_tv.setText(getResources().getText(R.string.device_detail_status_open));
        } else {
            notf_tv.setText(getResources().getText(R.string.device_detail_status_close));
        }

        // The default comes from an integer resource; only the value 1 checks the box.
        int weather_switch = SharedPreferencesSet.getSharedIntData(this, "weather_switch", getResources().getInteger(R.integer.weather_switch));
        weather_cb.setChecked(weather_switch == 1);


        // Repeats the connection part of initData so the header is correct again when returning
        // from another screen, but without requesting health data or reading the database.
        int powerInteger = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);

        if (FD170BleManager.getInstance().isBond()) {
            power_tv.setText("" + powerInteger + "%");
            showBattery(powerInteger, power_iv);
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            setEnabled(true);
        } else {
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        }

        // Only the value 1 means open; any other stored value, including a missing one, shows
        // closed.
        int pressure_switch = SharedPreferencesSet.getSharedIntData(this, "pressure_switch");
        pressure_tv.setText(pressure_switch == 1?getResources().getText(R.string.device_detail_status_open).toString():getResources().getText(R.string.device_detail_status_close).toString());

        int blood_oxygen_switch = SharedPreferencesSet.getSharedIntData(this, "blood_oxygen_switch");
        bloodOxygen_tv.setText(blood_oxygen_switch == 1 ? getResources().getText(R.string.device_detail_status_open).toString() : getResources().getText(R.string.device_detail_status_close).toString());

        // setChecked here restores the stored state; onCheckedChanged ignores it because the
        // button is not pressed, so nothing is sent or saved again.
        boolean sed_switch = SharedPreferencesSet.getSharedBooleanData(FD178DetailActivity.this, "sedentary_switch", false);
        sedentary_cb.setChecked(sed_switch);

        // Heart rate defaults to open, unlike most switches here, which default to false.
        boolean hr_switch = SharedPreferencesSet.getSharedBooleanData(FD178DetailActivity.this, "hr_switch", true);
        hr_tv.setText(hr_switch ? getResources().getText(R.string.device_detail_status_open) : getResources().getText(R.string.device_detail_status_close));

        boolean ble_dis_switch = SharedPreferencesSet.getSharedBooleanData(FD178DetailActivity.this, "ble_disconnect_switch", false);
        ble_disconnect_cb.setChecked(ble_dis_switch);

        // The default for raise-to-wake comes from a boolean resource.
        boolean rw_bright_switch = SharedPreferencesSet.getSharedBooleanData(FD178DetailActivity.this, "rw_bright_switch", getResources().getBoolean(R.bool.rw_bright_switch));
        rw_bright_cb.setChecked(rw_bright_switch);

        boolean rw_cut_switch = SharedPreferencesSet.getSharedBooleanData(FD178DetailActivity.this, "rw_cut_switch", false);
        rw_cut_cb.setChecked(rw_cut_switch);

        // Sleep also defaults to true when nothing is stored.
        boolean sleep_switch = SharedPreferencesSet.getSharedBooleanData(FD178DetailActivity.this, "sleep_switch", true);
        sleep_cb.setChecked(sleep_switch);

        // The base class runs only after every label and checkbox is refreshed.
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
        // Sent on every stop, so other listeners can refresh the battery level after leaving this
        // screen.
        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.POWER_REFRESH, null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        // Matches the addListener call in initAction; without it the observable would keep calling
        // this finished activity.
        BlePropertyObservable.getInstance().removeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isOpen) {
        // Ignores changes made by code, such as setChecked in onResume and initData, so only a
        // real tap saves a value or sends a command.
        if (!buttonView.isPressed())
            return;
        int vId = buttonView.getId();
        Log.i(TAG, "onCheckedChanged: vId--->"+vId);
        Log.i(TAG, "onCheckedChanged: isChecked--->"+isOpen);
        if (vId == R.id.fd178_device_detail_rw_bright_cb) {
            Log.i(TAG, "onCheckedChanged: device_detail_rw_bright_cb--->" + isOpen);
            // For this switch and the next four, the command is sent only when the
            // is_syn_ble_master_switch resource is true and the band is connected; the preference
            // is saved in every case.
            if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                if (FD170BleManager.getInstance().isConnection()) {
                    // The band receives 1 for on and 0 for off.
                    FD170DataSendUtil.getInstance().setRaiseWrist(isOpen?1:0);
                }
            }
            SharedPreferencesSet.setSharedBooleanData(FD178DetailActivity.this, "rw_bright_switch", isOpen);

        } else if (vId == R.id.fd178_device_detail_rw_cut_cb) {

            if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                if (FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setTurnWrist(isOpen?1:0);
                }
            }

            SharedPreferencesSet.setSharedBooleanData(FD178DetailActivity.this, "rw_cut_switch", isOpen);
        }  else if (vId == R.id.fd178_device_detail_sedentary_cb) {
            if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                if (FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setSitRemind(isOpen?1:0);
                }
            }
            SharedPreferencesSet.setSharedBooleanData(FD178DetailActivity.this, "sedentary_switch", isOpen);
        } else if (vId == R.id.fd178_device_detail_discon_cb) {
            if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                if (FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setBleDisconnectSwitch(isOpen?1:0);
                }
            }
            SharedPreferencesSet.setSharedBooleanData(FD178DetailActivity.this, "ble_disconnect_switch", isOpen);
        }else if (vId == R.id.fd178_device_detail_temp_cb) {

            // Temperature does not check the resource flag: the preference is saved first, then
            // the boolean goes to the band if it is connected.
            SharedPreferencesSet.setSharedBooleanData(FD178DetailActivity.this, SharedPreferencesSet.TEMP_SWITCH, isOpen);

            if (FD170BleManager.getInstance().isConnection()) {
                FD170DataSendUtil.getInstance().setTempSwitch(isOpen);
            }

        }else if (vId == R.id.fd178_device_detail_sleep_cb) {
            if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                if (FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setSleepSwitch(isOpen?1:0);
                }
            }
            SharedPreferencesSet.setSharedBooleanData(FD178DetailActivity.this, "sleep_switch", isOpen);
        }else if (vId == R.id.fd178_device_detail_weather_cb) {
            // Weather is stored as 1 or 0 and not as a boolean, matching the integer read in
            // onResume.
            SharedPreferencesSet.setSharedIntData(FD178DetailActivity.this, "weather_switch", isOpen ? 1 : 0);
            if (FD170BleManager.getInstance().isConnection()) {
                // The second argument is 0 when the stored weather_c_or_f value is 0 and 1 for any
                // other value.
                FD170DataSendUtil.getInstance().setWeather_switch(isOpen ? 1 : 0,
                        SharedPreferencesSet.getSharedIntData(FD178DetailActivity.this, "weather_c_or_f") == 0 ? 0 : 1);
            }
        }
        Log.i(TAG, "onCheckedChanged: ");
    }

    @Override
    public void updateView(BleEventImp target, String MAC, Object... value) {

        // Handles the eight events registered in initAction; only BLUETOOTH_OFF,
        // STATE_DISCONNECTED, BLE_RESET, BLE_POWER and SPORT_TOTAL_DATA change the screen.
        if (ErrorID.Error_ble == target) {
            ErrorID err = (ErrorID) value[0];
            if (value.length >= 2){
                String msg = (String) value[1];
            }
        }else if (target == FD170BleEvent.STATE_CONNECTED) {
            Log.i(TAG, "updateView: STATE_CONNECTED");


        } else if (target == FD170BleEvent.BLUETOOTH_ON) {
        } else if (FD170BleEvent.BLUETOOTH_OFF == target) {
            Log.i(TAG, "updateView: BLUETOOTH_OFF");
            // Bluetooth off and disconnection reset the header the same way as the not-bonded case
            // in initData.
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        } else if (FD170BleEvent.STATE_DISCONNECTED == target) {
            Log.i(TAG, "updateView: STATE_DISCONNECTED");
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        } else if (FD170BleEvent.BLE_RESET == target) {
            // Acts only when the event carries exactly one value equal to 0; any other reset
            // result leaves the screen open.
            if (value != null && value.length == 1 && (int) value[0] == 0) {
                // The record is deleted for the MAC the manager reports, not for the mac field of
                // this screen.
                devicePresenter.deleteDeviceInfo(FD170BleManager.getMac());
                // Clears the saved MAC (set to null) and the saved name (set to empty), so
                // initSetting shows no name next time.
                SharedPreferencesBle.setSharedStringData(this, SharedPreferencesBle.BLE_MAC, null);
                SharedPreferencesBle.setSharedStringData(this, SharedPreferencesBle.BLE_NAME, "");

                // Tells other listeners the band was removed before this screen closes.
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEL_BAND_REFRESH, null);
                finish();
            }
        } else if (BaseBleEvent.BLE_POWER == target) {
            Log.i(TAG, "updateView: BLE_POWER,mac--->" + MAC);
            Log.i(TAG, "updateView: BLE_POWER,power--->" + value[0]);
            // Power reports for other devices are ignored; a matching one also marks the band
            // connected and enables the switches.
            if (mac.equals(MAC)) {
                power_tv.setText("" + value[0] + "%");
                conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
                setEnabled(true);
                // The value is turned into text and parsed back, so any object whose text is an
                // integer works; e.g. 57 selects the dianci_05 image.
                showBattery(Integer.valueOf("" + value[0]), power_iv);
            }
        } else if (FD170BleEvent.SPORT_TOTAL_DATA == target) {
            // Expects exactly one StepSummaryInfo; the formatting below matches showData, e.g.
            // 8200 calories shows "8" and distance 1500 shows "1.50".
            if (value != null && value.length == 1) {
                StepSummaryInfo stepDay = (StepSummaryInfo) value[0];
                step_tv.setText(stepDay.getSteps() + "");
                cal_tv.setText("" + Long.valueOf(stepDay.getCalories()) / 1000);

                String dis_str = String.format("%.2f", Double.valueOf(stepDay.getDistance()) / 1000.0);

                if (unit==0){
                    distance_tv.setText("" + dis_str);
                }else {
                    distance_tv.setText(StepUtil.kmToMiString(stepDay.getDistance()/1000.0));
                }


            }
        }
    }

    /**
     * Description:根据电池电量值设置显示图片<br>
     */
    private void showBattery(int battery, ImageView power_iv) {
        // Makes the image visible again after a disconnect hid it, then chooses one of ten images
        // by level.
        power_iv.setVisibility(View.VISIBLE);
        // Only the top step uses >=; the rest use >, so 95 gives dianci_01, 90 gives dianci_02, 85
        // gives dianci_03, and 15 or less (including negatives) gives dianci_10.
        if (battery >= 95) {
            power_iv.setBackgroundResource(R.drawable.dianci_01);
        } else if (battery > 85) {
            power_iv.setBackgroundResource(R.drawable.dianci_02);
        } else if (battery > 75) {
            power_iv.setBackgroundResource(R.drawable.dianci_03);
        } else if (battery > 65) {
            power_iv.setBackgroundResource(R.drawable.dianci_04);
        } else if (battery > 55) {
            power_iv.setBackgroundResource(R.drawable.dianci_05);
        } else if (battery > 45) {
            power_iv.setBackgroundResource(R.drawable.dianci_06);
        } else if (battery > 35) {
            power_iv.setBackgroundResource(R.drawable.dianci_07);
        } else if (battery > 25) {
            power_iv.setBackgroundResource(R.drawable.dianci_08);
        } else if (battery > 15) {
            power_iv.setBackgroundResource(R.drawable.dianci_09);
        } else {
            power_iv.setBackgroundResource(R.drawable.dianci_10);
        }
    }
}
