/*
 * Shows the detail page for one paired FD170 band: today's steps, calories and distance, battery
 * level, connection state and a set of feature switches, with entries to the alarm,
 * do-not-disturb, notification, heart rate, pressure, blood oxygen, dial, firmware update and
 * find-device pages. onCreate binds the views, builds the two presenters and fills the page from
 * shared preferences. If the band is bound it asks the band for today's data; otherwise it reads
 * today's steps from the database. It then subscribes to BLE events. Step data comes back through
 * two routes: updateView receives BLE events and updataView receives presenter results, and both
 * fill the same labels. onResume re-reads every stored switch so changes made on sub-pages appear.
 * setEnabled locks or unlocks the switches as the band is bound or not.
 */
package com.zensatix.fd170.devices;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.zensatix.common.business.presenter.FDBandUpdatePresenter;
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
import com.zensatix.fd170.business.presenters.FD170NotificationPresenter;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.devices.alarm.Fd170AlarmActivity;
import com.zensatix.fd170.devices.bloodOxygen.FD170BloodOxygenActivity;
import com.zensatix.fd170.devices.dial.FD170ClockDialListActivity;
import com.zensatix.fd170.devices.disturb.FD170NoDisturbActivity;
import com.zensatix.fd170.devices.findDevcie.FD170FindDeviceActivity;
import com.zensatix.fd170.devices.hr.FD170HRActivity;
import com.zensatix.fd170.devices.notify.FD170NotificationActivity;
import com.zensatix.fd170.devices.pressure.FD170AutoCheckPressureActivity;
import com.zensatix.fd170.devices.update.DeviceUpdateActivity;
import com.zensatix.fd170.devices.utils.FD170DialogUtils;
import com.zensatix.phoneutil.music.MediaUtil;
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
 * 设备详情主页
 */
public class Fd170DetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, BleEvent {

    /**
     * Text labels filled from preferences, BLE events or database results; diatance_tv shows the
     * number and distance_unit_tv the unit picked by unit.
     */
    private TextView band_name_tv;
    private TextView step_tv;
    private TextView cal_tv;
    private TextView diatance_tv;
    private TextView distance_unit_tv;
    private TextView power_tv;
    private TextView pressure_tv;
    private TextView notf_tv;
    private TextView hr_tv;
    private TextView conn_tv;
    private TextView disturb_tv;
    private ImageView power_iv;
    private TextView new_band_tv;
    private TextView bloodOxygen_tv;
    private TextView mac_tv;

    private LinearLayout device_status_ll;
    private LinearLayout alarm_llay;

    /**
     * Each switch has a matching cover view; setEnabled swaps them together, so a new switch needs
     * a cover here and a line in setEnabled.
     */
    private CheckBox sedentary_cb;
    private CheckBox weather_cb;
    private CheckBox temp_cb;
    private View temp_view;
    private View weather_view;
    private CheckBox ble_discon_cb;
    private CheckBox rw_bright_cb;
    private CheckBox rw_cut_cb;
    private CheckBox music_control_cb;
    private View rw_cut_view;
    private View rw_bright_view;
    private View ble_discon_view;
    private View sedentary_view;
    private View music_control_view;
    private CheckBox sleep_cb;
    private View sleep_view;


    private static final String TAG = "Fd170DetailActivity";
    /**
     * 0 means kilometres; any other stored value means miles, for both the unit label and the
     * distance text.
     */
    private int unit = 0; //单位
    /**
     * Taken from the "device" intent extra. BLE_POWER events are applied only when their address
     * equals it. It is also passed to unpairing, the update page and the database step query.
     */
    private String mac = "";
    /**
     * Filled in initData and sent to the update page as the "ble_name" extra.
     */
    private String bleName = "";

    /**
     * Band log files found by syncLog; the background task replaces the list with a new one rather
     * than adding to it.
     */
    private List<BandFileUrlBean> mBandUrlList = new ArrayList<>();

    /**
     * Created in initSetting; used for unpairing, log upload and deleting the stored device after
     * a reset.
     */
    private FD170DevicePresenter devicePresenter;

    /**
     * Created in initSetting; its database results return through updataView tagged with the step
     * label's id.
     */
    private FD170StepSummaryPresenter stepSummaryPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fd170_detail_activity);

        ARouter.getInstance().inject(this);


        // getStringExtra gives null when the extra is missing.
        mac = getIntent().getStringExtra("device");

        // Order matters: initSetting and initData write to views bound in initView, and initData
        // needs stepSummaryPresenter from initSetting.
        initView();
        initSetting();
        initData();
        // Subscribing last means updateView only runs once every view and presenter it touches
        // exists.
        initAction();


    }


    private void initAction() {
        // Only these eight actions reach updateView; handling a new action there also needs it
        // added here.
        BleEventImp[] actions = new BleEventImp[]{
                FD170BleEvent.BLUETOOTH_ON,
                FD170BleEvent.BLUETOOTH_OFF,
                ErrorID.Error_ble,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.BLE_RESET,
                BaseBleEvent.BLE_POWER,
                FD170BleEvent.SPORT_TOTAL_DATA,
        };
        // Paired with removeListener in onDestroy.
        BlePropertyObservable.getInstance().addListener(this, actions);
    }

    private void initSetting() {
        // This local copy only feeds the name label; the field of the same name is filled in
        // initData.
        String bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        band_name_tv.setText(bleName);
        // Both presenters get the activity twice.
        devicePresenter = new FD170DevicePresenter(this, this);
        stepSummaryPresenter = new FD170StepSummaryPresenter(this, this);

    }

    private void initData() {
        //公英制
        unit = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        Log.i(TAG, "initData: unit--->" + unit);

        // A stored 0 shows the kilometre label; 1 or any other value shows the mile label.
        if (unit == 0) {
            distance_unit_tv.setText(getString(R.string.kilometre));
        } else {
            distance_unit_tv.setText(getString(R.string.mile));
        }

        bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);

        int pwr = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);

        // Bound: show the stored battery level and the connected text, unlock the switches, and
        // ask the band for today's health data.
        if (FD170BleManager.getInstance().isBond()) {

            power_tv.setText(pwr + "%");

            // showBattery also makes the icon visible, which the unbound branch hides.
            showBattery(pwr, power_iv);

            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));

            setEnabled(true);

            // Live totals from the band arrive later as SPORT_TOTAL_DATA in updateView.
            FD170DataSendUtil.getInstance().getTodayHealthData();

        } else {
            // Unbound: hide the battery, show the not-connected text and lock the switches.
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
            //从数据库获取计步数据
            if (stepSummaryPresenter != null) {
                // The step label id is the request tag that updataView matches; the time is the
                // current Unix time in seconds.
                stepSummaryPresenter.getStepDayFromDB(R.id.fd170_device_detail_step_tv, System.currentTimeMillis() / 1000, mac);
            }
        }

        // Defaults to off; the isPressed guard in onCheckedChanged keeps this programmatic change
        // from being written back or sent.
        boolean status = SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.TEMP_SWITCH, false);
        temp_cb.setChecked(status);

    }

    /**
     * true hides the eight cover views and enables the eight switches; false shows the covers and
     * disables the switches. The enable calls below run in both cases.
     */
    private void setEnabled(boolean state) {
        if (state) {
            sedentary_view.setVisibility(View.GONE);
            sleep_view.setVisibility(View.GONE);
            ble_discon_view.setVisibility(View.GONE);
            rw_bright_view.setVisibility(View.GONE);
            rw_cut_view.setVisibility(View.GONE);
            music_control_view.setVisibility(View.GONE);
            weather_view.setVisibility(View.GONE);
            temp_view.setVisibility(View.GONE);

        } else {
            sedentary_view.setVisibility(View.VISIBLE);

            sleep_view.setVisibility(View.VISIBLE);

            ble_discon_view.setVisibility(View.VISIBLE);

            rw_bright_view.setVisibility(View.VISIBLE);

            rw_cut_view.setVisibility(View.VISIBLE);

            music_control_view.setVisibility(View.VISIBLE);

            weather_view.setVisibility(View.VISIBLE);

            temp_view.setVisibility(View.VISIBLE);

        }
        sedentary_cb.setEnabled(state);
        sleep_cb.setEnabled(state);
        ble_discon_cb.setEnabled(state);
        rw_bright_cb.setEnabled(state);
        rw_cut_cb.setEnabled(state);
        music_control_cb.setEnabled(state);
        temp_cb.setEnabled(state);
        weather_cb.setEnabled(state);
    }


    /**
     * Binds every view and routes all switches to onCheckedChanged and all rows to onClick through
     * this activity.
     */
    private void initView() {
        initTitleBar(R.string.device_detail_title_170);
        device_status_ll = findViewById(R.id.device_status_ll);
        band_name_tv = findViewById(R.id.fd170_device_detail_band_name_tv);
        step_tv = findViewById(R.id.fd170_device_detail_step_tv);
        cal_tv = findViewById(R.id.fd170_device_detail_cal_tv);
        diatance_tv = findViewById(R.id.fd170_device_detail_distance_tv);
        distance_unit_tv = findViewById(R.id.fd170_device_detail_distance_unit_tv);
        new_band_tv = findViewById(R.id.fd170_device_detail_new_tv);
        mac_tv = findViewById(R.id.fd170_device_temp_detail_mac_tv);
        power_tv = findViewById(R.id.fd170_device_detail_power_tv);
        power_iv = findViewById(R.id.fd170_device_detail_power_iv);
        conn_tv = findViewById(R.id.fd170_device_detail_conn_tv);
        sedentary_view = findViewById(R.id.fd170_device_detail_sedentary_view);
        sedentary_cb = findViewById(R.id.fd170_device_detail_sedentary_cb);
        // Each switch listener is attached before onResume calls setChecked; those calls still
        // reach onCheckedChanged, where isPressed filters them out.
        sedentary_cb.setOnCheckedChangeListener(this);

        hr_tv = findViewById(R.id.fd170_device_detail_hr_tv);
        disturb_tv = findViewById(R.id.fd170_device_detail_disturb_tv);
        notf_tv = findViewById(R.id.fd170_device_detail_notification_tv);
        ble_discon_view = findViewById(R.id.fd170_device_detail_discon_view);
        ble_discon_cb = findViewById(R.id.fd170_device_detail_discon_cb);
        ble_discon_cb.setOnCheckedChangeListener(this);

        rw_bright_view = findViewById(R.id.fd170_device_detail_rw_bright_view);
        rw_bright_cb = findViewById(R.id.fd170_device_detail_rw_bright_cb);
        rw_bright_cb.setOnCheckedChangeListener(this);
        rw_cut_view = findViewById(R.id.fd170_device_detail_rw_cut_view);
        rw_cut_cb = findViewById(R.id.fd170_device_detail_rw_cut_cb);
        rw_cut_cb.setOnCheckedChangeListener(this);
        sleep_view = findViewById(R.id.fd170_device_detail_sleep_view);
        sleep_cb = findViewById(R.id.fd170_device_detail_sleep_cb);
        sleep_cb.setOnCheckedChangeListener(this);

        music_control_view = findViewById(R.id.fd170_device_detail_music_control_view);
        music_control_cb = findViewById(R.id.fd170_device_detail_music_control_cb);
        music_control_cb.setOnCheckedChangeListener(this);

        temp_view = findViewById(R.id.fd170_device_detail_temp_view);
        temp_cb = findViewById(R.id.fd170_device_detail_temp_cb);
        temp_cb.setOnCheckedChangeListener(this);


        weather_view = findViewById(R.id.fd170_device_detail_weather_view);
        weather_cb = findViewById(R.id.fd170_device_detail_weather_cb);
        weather_cb.setOnCheckedChangeListener(this);


        pressure_tv = findViewById(R.id.fd170_device_detail_press_tv);
        bloodOxygen_tv = findViewById(R.id.fd170_device_detail_blood_oxygen_tv);


        findViewById(R.id.back_iv).setOnClickListener(this);

        alarm_llay = findViewById(R.id.fd170_device_detail_alarm_llay);
        alarm_llay.setOnClickListener(this);

        findViewById(R.id.fd170_device_detail_disturb_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_notification_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_custom_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_reset_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_update_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_hr_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_press_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_log_upload).setOnClickListener(this);

        findViewById(R.id.fd170_device_detail_dial_llay).setOnClickListener(this);

        // Unpairing is handled in onClick before the connection check, so it works while the band
        // is offline.
        findViewById(R.id.fd170_device_detail_unpair_bt).setOnClickListener(this);

        findViewById(R.id.fd170_device_detail_blood_oxygen_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_find_device_llay).setOnClickListener(this);
    }


    /**
     * Callback for presenter results: step data is matched by the step label id, and error text by
     * the id 1500.
     */
    @Override
    public void updataView(int vId, long typeId, BaseInfo info, Collection<? extends BaseInfo> collection, Object... objects) {
        super.updataView(vId, typeId, info, collection, objects);

        if (vId == R.id.fd170_device_detail_step_tv) {

            // A null result only logs, so the labels keep their previous text.
            if (info != null) {

                StepSummaryInfo stepSummaryInfo = (StepSummaryInfo) info;

                showData(stepSummaryInfo);

            } else {
                Log.i(TAG, "updataView: SportPeriodInfo null...");
            }
        } else if (vId == 1500 && objects != null) {
            // objects[0] is expected to be the error message String.
            String errorMsg = (String) objects[0];
            // runOnUiThread lets this branch be reached from a thread other than the main thread.
            runOnUiThread(() -> Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show());
        }

    }

    /**
     * Fills the step, calorie and distance labels from a database summary. updateView repeats the
     * same formatting for live band data.
     */
    private void showData(StepSummaryInfo stepSummaryInfo) {
        if (stepSummaryInfo != null) {

            Log.i(TAG, "showData: StepSummaryInfo--->" + stepSummaryInfo);
            step_tv.setText(stepSummaryInfo.getSteps() + "");
            // Calories are divided by 1000 with integer division, so 45999 shows as "45".
            cal_tv.setText(Long.valueOf(stepSummaryInfo.getCalories()) / 1000L + "");
            //换算后的距离未被使用
            if (unit == 0) {
                stepSummaryInfo.getDistance();
            } else {
                Double.valueOf(stepSummaryInfo.getDistance() * 0.62137).longValue();
            }


            // The distance is divided by 1000 and printed with two decimals, so 5230 gives "5.23".
            // The default locale picks the decimal separator.
            String s = String.format("%.2f", Double.valueOf(stepSummaryInfo.getDistance()) / (double) 1000f);

            if (unit == 0) { //公制单位
                diatance_tv.setText(s + "");
            } else {  //英制

                // For miles, the same kilometre value is passed to StepUtil.kmToMiString, which
                // produces the text.
                String miles = StepUtil.kmToMiString((double) stepSummaryInfo.getDistance() / (double) 1000);

                diatance_tv.setText(miles + "");
            }

        }

    }

    /**
     * Dispatches row clicks. Unpair and back are handled first; every other row needs a live
     * connection, or a long "not connected" toast is shown.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int vId = view.getId();

        if (vId == R.id.fd170_device_detail_unpair_bt) {
            // The dialog gets the page mac and devicePresenter to carry out the unpairing.
            FD170DialogUtils.showUnpairDialog(this, mac, devicePresenter);
            return;
        }
        //返回键
        if (vId == R.id.head_left_iv) {
            finish();
            return;
        }
        // isConnection is checked here, while initData and onResume use isBond to decide whether
        // the switches are unlocked.
        if (FD170BleManager.getInstance().isConnection()) {

            if (vId == R.id.fd170_device_detail_alarm_llay) {
                Intent intent = new Intent(this, Fd170AlarmActivity.class);
                startActivity(intent);

            } else if (vId == R.id.fd170_device_detail_disturb_llay) {

                Intent intent = new Intent(this, FD170NoDisturbActivity.class);

                startActivity(intent);

            } else if (vId == R.id.fd170_device_detail_notification_llay) {

                Intent intent = new Intent(this, FD170NotificationActivity.class);

                startActivity(intent);


            } else if (vId == R.id.fd170_device_detail_custom_llay) {
                // This row only shows a "not open" toast.
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.not_open), Toast.LENGTH_SHORT).show();
            } else if (vId == R.id.fd170_device_detail_reset_llay) {
                //重置
                FD170DialogUtils.showResetDialog(this);

            } else if (vId == R.id.fd170_device_detail_update_llay) {

                // isFastDoubleClick guards this entry and the dial and find-device entries against
                // opening the same page twice.
                if (!CommonUtils.isFastDoubleClick()) {

                    Intent intent = new Intent(this, DeviceUpdateActivity.class);
                    // The update page receives the band's mac and name as extras.
                    intent.putExtra("ble_mac", mac);
                    intent.putExtra("ble_name", bleName);
                    startActivity(intent);
                }

            } else if (vId == R.id.fd170_device_detail_hr_llay) {

                Intent intent = new Intent(this, FD170HRActivity.class);
                startActivity(intent);

            } else if (vId == R.id.fd170_device_detail_press_llay) {

                Intent intent = new Intent(this, FD170AutoCheckPressureActivity.class);
                startActivity(intent);

            } else if (vId == R.id.fd170_device_detail_blood_oxygen_llay) {

                Intent intent = new Intent(this, FD170BloodOxygenActivity.class);
                startActivity(intent);

            } else if (vId == R.id.fd170_device_detail_weather_llay) {
                //天气入口不做处理

            } else if (vId == R.id.fd170_device_detail_log_upload) {
                // The toast shows at once; devicePresenter.syncLog does the collection and upload.
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.toast_start_getLog), Toast.LENGTH_SHORT).show();

                devicePresenter.syncLog(this);

            } else if (vId == R.id.fd170_device_detail_dial_llay) {

                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this, FD170ClockDialListActivity.class);
                    startActivity(intent);
                }

            } else if (vId == R.id.fd170_device_detail_find_device_llay) {

                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this, FD170FindDeviceActivity.class);
                    startActivity(intent);
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Clears the list on the calling thread, then does the file work on the HTTP pool thread. If
     * band log files are found, it uploads only the first one; if not, it asks the band for its
     * file info. In both cases it then handles the app log.
     */
    private void syncLog() {
        mBandUrlList.clear();
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            // The list is replaced with whatever getBandLog returns from the two band file paths.
            mBandUrlList = FDUploadLog.getInstance().getBandLog(Fd170DetailActivity.this, FDUploadLog.getInstance().bandfilePath_1, FDUploadLog.getInstance().bandfilePath_2);
            LoggerUtil.e(TAG, "获取文件长度：" + mBandUrlList.size());
            if (mBandUrlList.size() > 0) {

                FDUploadLog.getInstance().postBandLogFile(Fd170DetailActivity.this, mBandUrlList.get(0));

            } else {
                // With no band file on hand, the request goes to the band instead.
                FD170DataSendUtil.getInstance().getAllFileInfo(3);
            }
            // Runs whether or not a band log was found.
            FDUploadLog.getInstance().getAPPLogFile(Fd170DetailActivity.this);

        });

    }


    /**
     * Re-reads every stored switch and status, so values changed on sub-pages or system settings
     * appear when the user returns.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ...");

        boolean onTimeCheckStatus = SharedPreferencesSet.getSharedBooleanData(this, "disturb_switch", false);

        boolean onVoiceTimeCheckStatus = SharedPreferencesSet.getSharedBooleanData(this, "wear_disturb_switch", false);


        boolean timingCheckStatus = SharedPreferencesSet.getSharedBooleanData(this, "timing_disturb_switch", false);


        // Do-not-disturb shows as open when disturb_switch or timing_disturb_switch is set, and
        // closed only when both are false.
        if (onTimeCheckStatus) {
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
        } else {
            if (timingCheckStatus) {
                disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
            } else {
                disturb_tv.setText(getResources().getText(R.string.device_detail_status_close));

            }
        }


        // If the system notification permission is off, the stored master switch is forced to
        // false and the band is told to stop message alerts. The label below therefore reads
        // closed.
        if (!NotifyPermission.isEnabled(getApplication())) {
            SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
            FD170DataSendUtil.getInstance().setMessageSwitch(false);

        }
        //消息提醒
        Boolean master_switch = SharedPreferencesUser.getSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
        Log.i(TAG, "onResume: master_switch--->" + master_switch);
        if (master_switch) {
            notf_tv.setText(getResources().getText(R.string.device_detail_status_open));
        } else {
            notf_tv.setText(getResources().getText(R.string.device_detail_status_close));
        }

        // The default comes from the weather_switch integer resource; only the value 1 checks the
        // box.
        int weather_switch = SharedPreferencesSet.getSharedIntData(this, "weather_switch", getResources().getInteger(R.integer.weather_switch));


        weather_cb.setChecked(weather_switch == 1);

        // The "new" badge follows FDBandUpdatePresenter.isHasNewBandVersion each time the page
        // resumes.
        if (FDBandUpdatePresenter.isHasNewBandVersion()) {
            new_band_tv.setVisibility(View.VISIBLE);
        } else {
            new_band_tv.setVisibility(View.GONE);
        }

        int pwr = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);


        // Same bound or unbound display as initData, but without requesting today's data again.
        if (FD170BleManager.getInstance().isBond()) {

            power_tv.setText(pwr + "%");

            showBattery(pwr, power_iv);

            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            //可操作
            setEnabled(true);

        } else {

            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            //不可操作
            setEnabled(false);
        }
        // Pressure and blood oxygen are stored as ints; only 1 reads as open.
        int pressure = SharedPreferencesSet.getSharedIntData(this, "pressure_switch");

        pressure_tv.setText(pressure == 1 ? getResources().getText(R.string.device_detail_status_open).toString() : getResources().getText(R.string.device_detail_status_close).toString());


        int blood_oxygen = SharedPreferencesSet.getSharedIntData(this, "blood_oxygen_switch");
        bloodOxygen_tv.setText(blood_oxygen == 1 ? getResources().getText(R.string.device_detail_status_open).toString() : getResources().getText(R.string.device_detail_status_close).toString());


        boolean sedentary_switch = SharedPreferencesSet.getSharedBooleanData(this, "sedentary_switch", false);
        sedentary_cb.setChecked(sedentary_switch);

        // Heart rate defaults to open when nothing is stored, unlike most switches here, which
        // default to off.
        boolean continuous_switch = SharedPreferencesSet.getSharedBooleanData(this, "hr_switch", true);
        hr_tv.setText(continuous_switch ? getResources().getText(R.string.device_detail_status_open) : getResources().getText(R.string.device_detail_status_close));

        boolean ble_disconnect_switch = SharedPreferencesSet.getSharedBooleanData(this, "ble_disconnect_switch", false);
        ble_discon_cb.setChecked(ble_disconnect_switch);
        //手腕亮屏
        boolean rw_bright_switch = SharedPreferencesSet.getSharedBooleanData(this, "rw_bright_switch", getResources().getBoolean(R.bool.rw_bright_switch));
        // Wrist-raise brightening takes its default from the rw_bright_switch boolean resource.
        rw_bright_cb.setChecked(rw_bright_switch);

        boolean rw_cut_switch = SharedPreferencesSet.getSharedBooleanData(this, "rw_cut_switch", false);
        rw_cut_cb.setChecked(rw_cut_switch);

        boolean music_cb = SharedPreferencesSet.getSharedBooleanData(this, "music_control_switch", false);
        music_control_cb.setChecked(music_cb);

        // Sleep defaults to on and is read through the application context.
        boolean sleepSwitch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "sleep_switch", true);

        sleep_cb.setChecked(sleepSwitch);


        // super.onResume runs after all labels and switches are refreshed.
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
        // Fires POWER_REFRESH with no values each time the page leaves the foreground.
        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.POWER_REFRESH, null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        // Stops the shared observable from delivering events to this finished activity.
        BlePropertyObservable.getInstance().removeListener(this);
    }


    /**
     * Saves a toggled switch and, for most switches, sends it to the band while connected.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // isPressed is true only for a user touch, so setChecked calls from initData, onResume and
        // the music dialog do nothing here.
        if (compoundButton.isPressed()) {

            int vId = compoundButton.getId();
            Log.i(TAG, "onCheckedChanged: vId--->" + vId);
            Log.i(TAG, "onCheckedChanged: isChecked--->" + isChecked);

            //手腕亮屏
            if (vId == R.id.fd170_device_detail_rw_bright_cb) {
                Log.i(TAG, "onCheckedChanged: device_detail_rw_bright_cb--->" + isChecked);
                //是否同步主开关
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    // The band is updated only when the is_syn_ble_master_switch resource is true
                    // and a connection exists. Either way, the preference is stored and shown
                    // again by onResume.
                    if (FD170BleManager.getInstance().isConnection()) {
                        FD170DataSendUtil.getInstance().setRaiseWrist(isChecked ? 1 : 0);
                    }
                }

                // Saved even while disconnected; the band is not resent this value in the shown
                // code.
                SharedPreferencesSet.setSharedBooleanData(this, "rw_bright_switch", isChecked);

            } else if (vId == R.id.fd170_device_detail_rw_cut_cb) {

                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        FD170DataSendUtil.getInstance().setTurnWrist(isChecked ? 1 : 0);
                    }
                }

                SharedPreferencesSet.setSharedBooleanData(this, "rw_cut_switch", isChecked);

            } else if (vId == R.id.fd170_device_detail_sedentary_cb) {

                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        FD170DataSendUtil.getInstance().setSitRemind(isChecked ? 1 : 0);
                    }

                }

                SharedPreferencesSet.setSharedBooleanData(this, "sedentary_switch", isChecked);

            } else if (vId == R.id.fd170_device_detail_discon_cb) {

                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        FD170DataSendUtil.getInstance().setBleDisconnectSwitch(isChecked ? 1 : 0);
                    }
                }

                SharedPreferencesSet.setSharedBooleanData(this, "ble_disconnect_switch", isChecked);

            } else if (vId == R.id.fd170_device_detail_music_control_cb) {//音乐

                // Music control needs notification listener permission. Without it, nothing is
                // saved here and the dialog resets the switch to off.
                if (NotifyPermission.isEnabled(getApplication())) {

                    //是否订阅音乐消息
                    FD170NotificationPresenter presenter = FD170NotificationPresenter.getInstance();
                    // Media handling is set up before the switch value is sent or stored.
                    MediaUtil.getInstance().initMedia();

                    if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                        if (FD170BleManager.getInstance().isConnection()) {
                            FD170DataSendUtil.getInstance().setMusicSwitch(isChecked ? 1 : 0);
                        }
                    }

                    SharedPreferencesSet.setSharedBooleanData(this, "music_control_switch", isChecked);

                } else {
                    //提示设置
                    showHealthNoticeDailog();
                }
            } else if (vId == R.id.fd170_device_detail_temp_cb) {//体温测量开关

                // Temperature is stored first and sent whenever connected, without the
                // is_syn_ble_master_switch check.
                SharedPreferencesSet.setSharedBooleanData(this, SharedPreferencesSet.TEMP_SWITCH, isChecked);
                if (FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setTempSwitch(isChecked);
                }

            } else if (vId == R.id.fd170_device_detail_weather_cb) {
                // Weather is stored as 1 or 0, matching the int read in onResume, and sent
                // whenever connected.
                SharedPreferencesSet.setSharedIntData(this, "weather_switch", isChecked ? 1 : 0);
                if (FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setWeather_switch(isChecked ? 1 : 0, 0);
                }

            } else if (vId == R.id.fd170_device_detail_sleep_cb) {
                //是否同步主开关
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        //睡眠开关不下发到设备
                    }
                }

                // Only the preference changes; the band gets nothing for the sleep switch.
                SharedPreferencesSet.setSharedBooleanData(this, "sleep_switch", isChecked);

            }
            Log.i(TAG, "onCheckedChanged: ");
        }

    }

    /**
     * Handles the eight BLE actions registered in initAction. The connection actions lock or
     * unlock the switches, BLE_RESET forgets the device, and SPORT_TOTAL_DATA refreshes the
     * activity labels.
     */
    @Override
    public void updateView(BleEventImp action, String macAddress, Object... values) {
        //蓝牙通信相关错误
        if (ErrorID.Error_ble == action) {
            ErrorID id = (ErrorID) values[0];
            if (values.length >= 2) {
                String errormsg = (String) values[1];
            }
        } else if (action == FD170BleEvent.STATE_CONNECTED) {
            // Connecting only logs; the switches unlock when a BLE_POWER event for this mac
            // arrives.
            Log.i(TAG, "updateView: STATE_CONNECTED");

        } else if (action == FD170BleEvent.BLUETOOTH_ON) {

        } else if (FD170BleEvent.BLUETOOTH_OFF == action) {
            Log.i(TAG, "updateView: BLUETOOTH_OFF");
            // Bluetooth off and disconnect both reset the page to the unbound state, as in
            // initData.
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);

        } else if (FD170BleEvent.STATE_DISCONNECTED == action) {
            Log.i(TAG, "updateView: STATE_DISCONNECTED");
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        } else if (FD170BleEvent.BLE_RESET == action) {
            // Only a single value of 0 is acted on; other values or counts are ignored.
            if (values != null && values.length == 1) {
                int is_ble_reset = (int) values[0];

                if (is_ble_reset == 0) {

                    // The device record is deleted by FD170BleManager's mac, not by the page mac
                    // field.
                    devicePresenter.deleteDeviceInfo(FD170BleManager.getMac());
                    // Clears the stored mac to null and the name to an empty string, so the device
                    // no longer counts as paired in preferences.
                    SharedPreferencesBle.setSharedStringData(this, SharedPreferencesBle.BLE_MAC, null);
                    SharedPreferencesBle.setSharedStringData(this, SharedPreferencesBle.BLE_NAME, "");
                    //通知主页
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEL_BAND_REFRESH, null);
                    finish();
                }
            }
        } else if (BaseBleEvent.BLE_POWER == action) {

            Log.i(TAG, "updateView: BLE_POWER,mac--->" + macAddress);
            Log.i(TAG, "updateView: BLE_POWER,power--->" + values[0]);
            // Power events for any other band are ignored, so a second device cannot overwrite
            // this page.
            if (mac.equals(macAddress)) {
                power_tv.setText(values[0] + "%");
                conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
                //可操作
                setEnabled(true);

                // The value goes through a String and Integer.valueOf, so an Integer or a numeric
                // String both work. For example, 72 shows "72%" and dianci_04.
                showBattery(Integer.valueOf(values[0] + ""), power_iv);
            }
        } else if (FD170BleEvent.SPORT_TOTAL_DATA == action) {

            // Uses the same formatting as showData; 5230 metres shows "5.23" in metric.
            if (values != null && values.length == 1) {
                StepSummaryInfo stepSummaryInfo = (StepSummaryInfo) values[0];
                step_tv.setText(stepSummaryInfo.getSteps() + "");
                cal_tv.setText(Long.valueOf(stepSummaryInfo.getCalories()) / 1000L + "");


                String s = String.format("%.2f", Double.valueOf(stepSummaryInfo.getDistance()) / (double) 1000f);

                if (unit == 0) { //公制单位
                    diatance_tv.setText(s + "");
                } else {  //英制
                    diatance_tv.setText(StepUtil.kmToMiString((double) stepSummaryInfo.getDistance() / (double) 1000));
                }

            }

        }


    }


    /**
     * Explains the missing notification permission after the music switch is tapped without it.
     * Every way out turns the switch off again.
     */
    private void showHealthNoticeDailog() {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_zensatix_health_notice, null);
        // The dialog is shown before its window gets the transparent background and the inflated
        // view.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(view);
        // Touches outside do not close the dialog. Either button, or back, resets the music
        // switch.
        dialog.setCanceledOnTouchOutside(false);
        // dismiss() does not call this listener, which is why each button below repeats the reset
        // itself.
        dialog.setOnCancelListener(d -> {
            music_control_cb.setChecked(false);
            SharedPreferencesSet.setSharedBooleanData(Fd170DetailActivity.this, "music_control_switch", false);
        });
        TextView cancel_1_tv = view.findViewById(R.id.private_dialog_cancel_1_tv);
        TextView cancel_2_tv = view.findViewById(R.id.private_dialog_cancel_2_tv);

        cancel_1_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                music_control_cb.setChecked(false);
                SharedPreferencesSet.setSharedBooleanData(Fd170DetailActivity.this, "music_control_switch", false);
            }
        });
        cancel_2_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button also opens the accessibility settings page through NotifyPermission.
                music_control_cb.setChecked(false);
                SharedPreferencesSet.setSharedBooleanData(Fd170DetailActivity.this, "music_control_switch", false);
                NotifyPermission.launchAccessibilitySettings(getApplication(), true);
                dialog.dismiss();

            }
        });
    }

    /**
     * Maps a battery percentage to one of ten icons in steps of ten. 95 and above is dianci_01 and
     * 15 or less is dianci_10. It always shows power_iv, and every caller passes power_iv as the
     * target.
     */
    private void showBattery(int powerRemain, ImageView batteryDrawable) {

        power_iv.setVisibility(View.VISIBLE);
        //根据电量显示图标
        if (powerRemain >= 95) {


            // Because the value is an int, the next range covers 86 to 94; for example, 90 gives
            // dianci_02.
            batteryDrawable.setBackgroundResource(R.drawable.dianci_01);
        } else if (powerRemain > 85 && powerRemain < 95) {


            batteryDrawable.setBackgroundResource(R.drawable.dianci_02);
        } else if (powerRemain > 75 && powerRemain <= 85) {

            batteryDrawable.setBackgroundResource(R.drawable.dianci_03);
        } else if (powerRemain > 65 && powerRemain <= 75) {

            batteryDrawable.setBackgroundResource(R.drawable.dianci_04);

        } else if (powerRemain > 55 && powerRemain <= 65) {

            batteryDrawable.setBackgroundResource(R.drawable.dianci_05);

        } else if (powerRemain > 45 && powerRemain <= 55) {


            batteryDrawable.setBackgroundResource(R.drawable.dianci_06);


        } else if (powerRemain > 35 && powerRemain <= 45) {

            batteryDrawable.setBackgroundResource(R.drawable.dianci_07);
        } else if (powerRemain > 25 && powerRemain <= 35) {


            batteryDrawable.setBackgroundResource(R.drawable.dianci_08);

        } else if (powerRemain > 15 && powerRemain <= 25) {

            batteryDrawable.setBackgroundResource(R.drawable.dianci_09);
        } else {


            // 15 and below, including 0 or a negative value, show the lowest icon.
            batteryDrawable.setBackgroundResource(R.drawable.dianci_10);

        }


    }
}
