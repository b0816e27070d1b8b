/*
 * Renders the detail screen for one paired wearable: its name, today's steps, calories and
 * distance, battery level, connection state and a set of feature switches. onCreate builds the
 * views, creates the presenters, fills in the data and then registers with BlePropertyObservable.
 * BLE events then arrive in updateView and presenter results arrive in updataView, and both redraw
 * the same text views. Each switch is saved in shared preferences and, when the band is connected,
 * sent to it through FD170DataSendUtil. onResume reloads every switch and label from preferences,
 * so changes made on other screens show up on return.
 */
package com.zensatix.fd170.devices;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import com.zensatix.fd170.devices.update.ZY017DeviceUpdateActivity;
import com.zensatix.fd170.devices.utils.FD170DialogUtils;
import com.zensatix.phoneutil.music.MediaUtil;
import com.zensatix.phoneutil.notification.NotifyPermission;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.util.Collection;

/**
 * @describe: 设备详情页
 */


public class ZY017DetailActivity extends BaseActivity implements  CompoundButton.OnCheckedChangeListener, BleEvent {

    /**
     * Created in initSetting. onClick, onCheckedChanged and the BLE_RESET branch of updateView all
     * call it, so it must exist before any click or event is handled.
     */
    private FD170DevicePresenter devicePresenter;
    private FD170StepSummaryPresenter stepSummaryPresenter;

    private static final String TAG = "Fd170DetailActivity";
    private TextView band_name_tv;
    private TextView step_tv;
    private TextView cal_tv;
    private TextView diatance_tv;
    private TextView distance_unit_tv;
    private TextView new_band_tv;
    private TextView conn_tv;
    private ImageView power_iv;
    private TextView power_tv;
    private View sedentary_view;
    private CheckBox sedentary_cb;
    private TextView hr_tv;
    private TextView disturb_tv;
    private TextView notf_tv;
    private View ble_discon_view;
    private CheckBox ble_discon_cb;
    private View rw_bright_view;
    private CheckBox rw_bright_cb;
    private View rw_cut_view;
    private CheckBox rw_cut_cb;
    private View sleep_view;
    private CheckBox sleep_cb;
    private View music_control_view;
    private CheckBox music_control_cb;
    private View temp_view;
    private CheckBox temp_cb;
    private View weather_view;
    private CheckBox weather_cb;

    private TextView pressure_tv;
    private TextView bloodOxygen_tv;

    /**
     * Distance unit read from METRIC_BRITISH_SYSTEM: 0 shows kilometres and any other value shows
     * miles. Both showData and the SPORT_TOTAL_DATA branch of updateView depend on it.
     */
    private int unit = 0;
    /**
     * Address of the device this screen shows, taken from the "device" intent extra. It is passed
     * to the unpair dialog, the firmware update screen and the step lookup, and BLE_POWER events
     * are only accepted for this address.
     */
    private String mac = "";
    /**
     * Stored band name, passed as the "ble_name" extra when the update screen is opened.
     */
    private String bleName = "";

    /**
     * When true, initView shows the first-binding dialog. The stored flag is cleared only when the
     * user taps that dialog's button.
     */
    private boolean is_first_bind = false;


    /**
     * Order matters: initView must find the views before initSetting and initData write to them,
     * and initSetting must create the presenters before initData uses stepSummaryPresenter. The
     * BLE listener is added last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy017_detail_activity);
        ARouter.getInstance().inject(this);
        mac = getIntent().getStringExtra("device");
        is_first_bind = SharedPreferencesUser.getSharedBooleanData(this, SharedPreferencesUser.IS_FIRST_BIND_DEVICE);
        initView();
        initSetting();
        initData();
        initAction();
    }

    /**
     * Registers this activity for the nine BLE event types that updateView handles. onDestroy
     * removes the registration, so events stop reaching a finished screen.
     */
    private void initAction() {
        BleEventImp[] types = new BleEventImp[]{FD170BleEvent.BLUETOOTH_ON, FD170BleEvent.BLUETOOTH_OFF,ErrorID.Error_ble,
                FD170BleEvent.STATE_CONNECTED, FD170BleEvent.STATE_DISCONNECTED, FD170BleEvent.BLE_RESET, BaseBleEvent.BLE_POWER, FD170BleEvent.SPORT_TOTAL_DATA, FD170BleEvent.SYNC_DISTURB
        };
        BlePropertyObservable.getInstance().addListener(this, types);
    }

    /**
     * 初始化设备相关设置
     */
    private void initSetting() {
        // The band name shown in the header comes from the stored BLE name, not from the intent.
        String mBleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        band_name_tv.setText(mBleName);

        devicePresenter = new FD170DevicePresenter(this, this);
        stepSummaryPresenter = new FD170StepSummaryPresenter(this, this);
    }

    /**
     * 初始化数据
     **/
    private void initData() {
        // Reads the unit once, at creation, so a unit change made elsewhere is only picked up when
        // this screen is created again.
        unit = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        Log.i(TAG, "initData: unit--->" + unit);
        // For example, unit 0 shows the kilometre label and unit 1 shows the mile label.
        distance_unit_tv.setText(getString(unit == 0 ? R.string.kilometre : R.string.mile));
        bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        int bat = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);
        // When bonded, the screen shows the last stored battery level, marks the band as connected
        // and asks the band for today's totals. Otherwise it hides the battery, disables the
        // switches and reads today's step summary from the local database instead.
        if (FD170BleManager.getInstance().isBond()) {
            power_tv.setText(bat + "%");
            showBattery(bat, power_iv);
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            setEnabled(true);
            // Requests today's activity figures from the band, so the numbers on screen can be
            // updated after the first draw.
            FD170DataSendUtil.getInstance().getTodayHealthData();//同步今日运动数据
        }else {
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
            // Passes the step text view id, the current time in seconds and the device address.
            // updataView checks for this same id when the summary comes back.
            if (stepSummaryPresenter != null){
                stepSummaryPresenter.getStepDayFromDB(R.id.fd170_device_detail_step_tv
                        , System.currentTimeMillis()/1000, mac);
            }
        }
    }

    /**
     * Applies one enabled state to all eight switch rows. Each companion *_view is hidden while
     * the switches work and shown while they are disabled, so the two always change together.
     */
    private void setEnabled(boolean enabled) {
        if(enabled) {
            sedentary_view.setVisibility(View.GONE);
            sleep_view.setVisibility(View.GONE);
            ble_discon_view.setVisibility(View.GONE);
            rw_bright_view.setVisibility(View.GONE);
            rw_cut_view.setVisibility(View.GONE);
            music_control_view.setVisibility(View.GONE);
            weather_view.setVisibility(View.GONE);
            temp_view.setVisibility(View.GONE);
        }else{
            sedentary_view.setVisibility(View.VISIBLE);
            sleep_view.setVisibility(View.VISIBLE);
            ble_discon_view.setVisibility(View.VISIBLE);
            rw_bright_view.setVisibility(View.VISIBLE);
            rw_cut_view.setVisibility(View.VISIBLE);
            music_control_view.setVisibility(View.VISIBLE);
            weather_view.setVisibility(View.VISIBLE);
            temp_view.setVisibility(View.VISIBLE);
        }
        // The checkboxes follow the flag so the user cannot toggle a setting while no band is
        // bonded.
        sedentary_cb.setEnabled(enabled);
        sleep_cb.setEnabled(enabled);
        ble_discon_cb.setEnabled(enabled);
        rw_bright_cb.setEnabled(enabled);
        rw_cut_cb.setEnabled(enabled);
        music_control_cb.setEnabled(enabled);
        temp_cb.setEnabled(enabled);
        weather_cb.setEnabled(enabled);
    }

    /**
     * Finds the views, binds every switch to onCheckedChanged and every clickable row to onClick.
     * It also shows the first-binding dialog when is_first_bind is set.
     */
    private void initView() {
        initTitleBar(R.string.device_detail_title_017);

        LinearLayout device_status_ll = findViewById(R.id.device_status_ll);

        band_name_tv = findViewById(R.id.fd170_device_detail_band_name_tv);
        step_tv = findViewById(R.id.fd170_device_detail_step_tv);
        cal_tv = findViewById(R.id.fd170_device_detail_cal_tv);
        diatance_tv = findViewById(R.id.fd170_device_detail_distance_tv);
        distance_unit_tv = findViewById(R.id.fd170_device_detail_distance_unit_tv);
        new_band_tv = findViewById(R.id.fd170_device_detail_new_tv);

        TextView mac_tv = findViewById(R.id.fd170_device_temp_detail_mac_tv);

        power_tv = findViewById(R.id.fd170_device_detail_power_tv);
        power_iv = findViewById(R.id.fd170_device_detail_power_iv);
        conn_tv = findViewById(R.id.fd170_device_detail_conn_tv);

        sedentary_view = findViewById(R.id.fd170_device_detail_sedentary_view);
        sedentary_cb = findViewById(R.id.fd170_device_detail_sedentary_cb);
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
        // is_first_bind is read in onCreate before initView runs, so the flag is already set at
        // this point.
        if (is_first_bind) showFirstBindingDailog();

        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_alarm_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_disturb_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_notification_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_custom_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_reset_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_update_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_hr_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_press_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_log_upload).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_operation_guide).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_dial_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_unpair_bt).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_blood_oxygen_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_detail_find_device_llay).setOnClickListener(this);
    }

    /**
     * 更新界面
     *
     * @param vId   标识控件Id
     * @param cache 界面要显示的对象
     */
    @Override
    public void updataView(int vId, long flag, BaseInfo cache, Collection<? extends BaseInfo> value, Object... objects) {
        super.updataView(vId, flag, cache, value, objects);
        // Step summary results come back tagged with the step text view id, the id passed in
        // initData. A null cache is only logged, which leaves the figures already on screen
        // unchanged.
        if (vId == R.id.fd170_device_detail_step_tv) {
            if (cache != null) {
                showData((StepSummaryInfo) cache);
            } else {
                Log.i(TAG, "updataView: SportPeriodInfo null...");
            }
        } else if (vId == 1500) {
            if (objects != null) {
                String msg = (String) objects[0];
                runOnUiThread(() -> {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                });
            }
        }
    }


    /**
     * 显示数据
     **/
    private void showData(StepSummaryInfo info) {
        // Steps are shown as they are. Calories use integer division by 1000, for example 2500
        // becomes "2". Distance is divided by 1000 and printed with two decimals, for example 1234
        // becomes "1.23". In miles mode that kilometre value is handed to StepUtil.kmToMiString.
        if (info != null) {
            Log.i(TAG, "showData: StepSummaryInfo--->" + info);

            step_tv.setText("" + info.getSteps());
            cal_tv.setText("" + Long.valueOf(info.getCalories()) / 1000);
            long mi_distance = 0;
            if (unit == 0) {
                mi_distance = info.getDistance();
            } else {//mi
                mi_distance = Double.valueOf(info.getDistance() * 0.62137).longValue();
            }
            Double lastmi_distance_dou = Double.valueOf(info.getDistance()) / 1000;
            String lastmi_distance = String.format("%.2f", lastmi_distance_dou);
            if (unit == 0) {//km
                diatance_tv.setText("" + lastmi_distance);
            } else {//mi
                diatance_tv.setText("" + StepUtil.kmToMiString(info.getDistance() /1000.0) );
            }
        }
    }

    /**
     * 设置页面监听
     **/
    @Override
    public void onClick(View view) {
        // Unpair and the head_left_iv back button work whether or not a band is connected. Every
        // other row needs a live connection, and without one a long "not connected" toast is
        // shown.
        super.onClick(view);
        int vId = view.getId();
            if (vId == R.id.fd170_device_detail_unpair_bt) {
                FD170DialogUtils.showUnpairDialog(this, mac, devicePresenter);
            } else if (vId == R.id.head_left_iv) {
                finish();
            } else {
                if (FD170BleManager.getInstance().isConnection()) {
                    if (vId == R.id.fd170_device_detail_alarm_llay) {
                        // isFastDoubleClick drops a repeated tap, so a quick double tap does not
                        // open the same screen twice.
                        if (!CommonUtils.isFastDoubleClick()) {
                            startActivity(new Intent(this, Fd170AlarmActivity.class));
                        }
                    } else if (vId == R.id.fd170_device_detail_disturb_llay) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            startActivity(new Intent(this, FD170NoDisturbActivity.class));
                        }
                    } else if (vId == R.id.fd170_device_detail_notification_llay) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            startActivity(new Intent(this, FD170NotificationActivity.class));
                        }
                    } else if (vId == R.id.fd170_device_detail_custom_llay) {
                        Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.not_open), Toast.LENGTH_SHORT).show();
                    } else if (vId == R.id.fd170_device_detail_reset_llay) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            FD170DialogUtils.showResetDialog(this);
                        }
                    } else if (vId == R.id.fd170_device_detail_update_llay) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            // The update screen receives the device address and band name as the
                            // "ble_mac" and "ble_name" extras.
                            Intent intent = new Intent(this, ZY017DeviceUpdateActivity.class);
                            intent.putExtra("ble_mac", mac);
                            intent.putExtra("ble_name", bleName);
                            startActivity(intent);
                        }
                    } else if (vId == R.id.fd170_device_detail_hr_llay) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            startActivity(new Intent(this, FD170HRActivity.class));
                        }
                    } else if (vId == R.id.fd170_device_detail_press_llay) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            startActivity(new Intent(this, FD170AutoCheckPressureActivity.class));
                        }
                    }  else if (vId == R.id.fd170_device_detail_blood_oxygen_llay) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            startActivity(new Intent(this, FD170BloodOxygenActivity.class));
                        }
                    }  else if (vId == R.id.fd170_device_detail_weather_llay) {
                    } else if (vId == R.id.fd170_device_detail_log_upload) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            Toast.makeText(this,  AppConfig.mContext.getResources().getString(R.string.toast_start_getLog), Toast.LENGTH_SHORT).show();
                            // The toast appears first, and then the presenter is asked to pull
                            // logs from the band.
                            devicePresenter.syncLog(this);
                        }
                    } else if (vId == R.id.fd170_device_detail_operation_guide) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            startActivity(new Intent(this, BPOperationsGuideHtmlActivity.class));
                        }
                    } else if (vId == R.id.fd170_device_detail_dial_llay) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            startActivity(new Intent(this, FD170ClockDialListActivity.class));
                        }
                    } else if (vId ==  R.id.fd170_device_detail_find_device_llay){
                        if (!CommonUtils.isFastDoubleClick()) {
                            startActivity(new Intent(this, FD170FindDeviceActivity.class));
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
                }
            }

    }


    /**
     * Reloads every label and checkbox from preferences each time the screen returns to the
     * foreground. Setting a checkbox here does not send anything to the band, because
     * onCheckedChanged ignores changes that do not come from a press.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ...");

        boolean disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "disturb_switch", false);
        boolean wear_disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "wear_disturb_switch", false);
        boolean timing_disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "timing_disturb_switch", false);
        // Do-not-disturb shows as open when either the plain switch or the timed switch is on, and
        // as closed only when both are off.
        if (disturb_switch) {
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));

        } else if (timing_disturb_switch) {
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));

        } else {
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_close));
        }

        // Without notification access the master switch is forced off in preferences and on the
        // band before it is read just below, so the label then shows closed.
        if (!NotifyPermission.isEnabled(getApplication())) {
            SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
            FD170DataSendUtil.getInstance().setMessageSwitch(false);
        }
        Boolean master_switch = SharedPreferencesUser.getSharedBooleanData(this,
                SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
        Log.i(TAG, "onResume: master_switch--->" + master_switch);
        if (master_switch) {
            notf_tv.setText(getResources().getText(R.string.device_detail_status_open));
        } else {
            notf_tv.setText(getResources().getText(R.string.device_detail_status_close));
        }

        // The weather switch is stored as an int, with the default taken from a resource. Only the
        // value 1 counts as checked.
        int weather_switch = SharedPreferencesSet.getSharedIntData(this, "weather_switch", getResources().getInteger(R.integer.weather_switch));
        if (weather_switch == 1) {
            weather_cb.setChecked(true);
        } else {
            weather_cb.setChecked(false);
        }

        if (FDBandUpdatePresenter.isHasNewBandVersion()) {
            new_band_tv.setVisibility(View.VISIBLE);
        } else {
            new_band_tv.setVisibility(View.GONE);
        }

        // Same connection logic as initData, except that it does not request today's data again.
        int bat = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);
        if (FD170BleManager.getInstance().isBond()) {
            power_tv.setText(bat + "%");
            showBattery(bat, power_iv);
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            setEnabled(true);
        }else {
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        }

        // The pressure and blood oxygen switches are ints whose default comes from the preference
        // helper. Only 1 shows as open.
        int pStatus = SharedPreferencesSet.getSharedIntData(this, "pressure_switch");
        String ps;
        if (pStatus == 1) {
            ps = getResources().getText(R.string.device_detail_status_open).toString();
        } else {
            ps = getResources().getText(R.string.device_detail_status_close).toString();
        }
        pressure_tv.setText(ps);

        int bStatus = SharedPreferencesSet.getSharedIntData(this, "blood_oxygen_switch");
        String bs;
        if (bStatus == 1) {
            bs = getResources().getText(R.string.device_detail_status_open).toString();
        } else {
            bs = getResources().getText(R.string.device_detail_status_close).toString();
        }
        bloodOxygen_tv.setText(bs);

        // Defaults differ by switch: heart rate and sleep default to on, raise-to-wake comes from
        // a resource, and the others default to off.
        boolean isChecked = SharedPreferencesSet.getSharedBooleanData(this, "sedentary_switch", false);
        sedentary_cb.setChecked(isChecked);
        boolean hr_switch = SharedPreferencesSet.getSharedBooleanData(this, "hr_switch", true);
        if (hr_switch) {
            hr_tv.setText(getResources().getText(R.string.device_detail_status_open));
        } else {
            hr_tv.setText(getResources().getText(R.string.device_detail_status_close));
        }
        boolean ble_disconnect_switch = SharedPreferencesSet.getSharedBooleanData(this, "ble_disconnect_switch", false);
        ble_discon_cb.setChecked(ble_disconnect_switch);

        boolean rw_bright_switch = SharedPreferencesSet.getSharedBooleanData(this, "rw_bright_switch", getResources().getBoolean(R.bool.rw_bright_switch));
        rw_bright_cb.setChecked(rw_bright_switch);

        boolean rw_cut_switch = SharedPreferencesSet.getSharedBooleanData(this, "rw_cut_switch", false);
        rw_cut_cb.setChecked(rw_cut_switch);

        boolean music_control_switch = SharedPreferencesSet.getSharedBooleanData(this, "music_control_switch", false);
        music_control_cb.setChecked(music_control_switch);

        boolean sleep_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "sleep_switch", true);
        sleep_cb.setChecked(sleep_switch);


        // super.onResume is called last, after all views have been refreshed.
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
        // Fires POWER_REFRESH with no payload each time the screen stops.
        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.POWER_REFRESH, null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        BlePropertyObservable.getInstance().removeListener(this);
    }

    /**
     * Handles all eight switches the same way. If the is_syn_ble_master_switch resource is true
     * and the band is connected, it sends 1 or 0 to the band, then saves the boolean in
     * preferences. When the band is offline the value is saved but not sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // 只处理用户手动点击引起的变化
        if (compoundButton.isPressed()) {
            int vId = compoundButton.getId();
            Log.i("Fd170DetailActivity", "onCheckedChanged: vId--->" + vId);
            Log.i("Fd170DetailActivity", "onCheckedChanged: isChecked--->" + isChecked);
            if (vId == R.id.fd170_device_detail_rw_bright_cb) {
                Log.i("Fd170DetailActivity", "onCheckedChanged: device_detail_rw_bright_cb--->" + isChecked);
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        FD170DataSendUtil.getInstance().setRaiseWrist(isChecked ? 1 : 0);
                    }
                }
                // The preference is written even when nothing was sent, so the UI keeps the user's
                // choice while the band is offline.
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

            } else if (vId == R.id.fd170_device_detail_music_control_cb) {
                // Music control needs notification access. When access is granted, the
                // notification presenter and the media helper are set up before the setting is
                // sent and saved. When it is not, the dialog below takes over and nothing is saved
                // here.
                if (NotifyPermission.isEnabled(getApplication())) {
                    FD170NotificationPresenter.getInstance();
                    MediaUtil.getInstance().initMedia();
                    if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                        if (FD170BleManager.getInstance().isConnection()) {
                            FD170DataSendUtil.getInstance().setMusicSwitch(isChecked ? 1 : 0);
                        }
                    }
                    SharedPreferencesSet.setSharedBooleanData(this, "music_control_switch", isChecked);
                } else {
                    // The checkbox stays checked until one of the dialog's buttons, or cancelling
                    // the dialog, unchecks it and saves false.
                    showHealthNoticeDailog();
                }
            } else if (vId == R.id.fd170_device_detail_temp_cb) {
                //温度

            } else if (vId == R.id.fd170_device_detail_weather_cb) {
                // Unlike the other switches, weather is saved first and is sent whenever the band
                // is connected, without checking the resource flag. Its value is saved as an int,
                // which matches how onResume reads it.
                SharedPreferencesSet.setSharedIntData(this, "weather_switch", isChecked ? 1 : 0);
                if (FD170BleManager.getInstance().isConnection()) {
                    FD170DataSendUtil.getInstance().setWeather_switch(isChecked ? 1 : 0, 0);
                }

            } else if (vId == R.id.fd170_device_detail_sleep_cb) {
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        FD170DataSendUtil.getInstance().setSleepSwitch(isChecked ? 1 : 0);
                    }
                }
                SharedPreferencesSet.setSharedBooleanData(this, "sleep_switch", isChecked);
            }
            Log.i("Fd170DetailActivity", "onCheckedChanged: ");
        }
    }


    /**
     * Dispatches BLE events by type. Bluetooth off and disconnect put the screen in the unbonded
     * state, a confirmed reset removes the device and closes the screen, a battery event for this
     * device marks it connected, sport totals redraw the figures, and a disturb sync re-reads the
     * do-not-disturb preferences.
     */
    @Override
    public void updateView(BleEventImp fireType, String address, Object... arg1) {
        if (ErrorID.Error_ble == fireType){
            ErrorID errorID = (ErrorID)arg1[0];
            if (arg1.length >= 2){
                String errorDescription = (String)arg1[1];
            }
        }else if (fireType == FD170BleEvent.STATE_CONNECTED) {
            Log.i(TAG, "updateView: STATE_CONNECTED");
        } else if (fireType == FD170BleEvent.BLUETOOTH_ON) {
        } else if (FD170BleEvent.BLUETOOTH_OFF == fireType) {
            Log.i(TAG, "updateView: BLUETOOTH_OFF");
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        } else if (FD170BleEvent.STATE_DISCONNECTED == fireType) {
            Log.i(TAG, "updateView: STATE_DISCONNECTED");
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        }else if (FD170BleEvent.BLE_RESET == fireType) {
            // Runs only when exactly one Integer argument equal to 0 comes with the reset event.
            // Any other payload leaves the screen as it is.
            if (arg1!=null&&arg1.length == 1&& (Integer) arg1[0]==0) {
                devicePresenter.deleteDeviceInfo(FD170BleManager.getMac());
                // The stored address is read before the next lines clear it, because removeBond
                // and the DEL_BAND_REFRESH event both need the old value.
                final String bleMac = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_MAC);
                // Turns auto-reconnect off and clears the stored address and name before the bond
                // is removed.
                SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT, false);
                SharedPreferencesBle.setSharedStringData(this, SharedPreferencesBle.BLE_MAC, null);
                SharedPreferencesBle.setSharedStringData(this, SharedPreferencesBle.BLE_NAME, "");
                FD170BleManager.getInstance().removeBond(bleMac);
                // Sends the removed address to other listeners and then closes this screen.
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEL_BAND_REFRESH, bleMac);
                finish();
            }
        } else if (BaseBleEvent.BLE_POWER == fireType) {
            Log.i(TAG, "updateView: BLE_POWER,mac--->" + address);
            Log.i(TAG, "updateView: BLE_POWER,power--->" + arg1[0]);
            // Battery events for other addresses are ignored. A matching event also marks the band
            // as connected and turns the switches back on.
            if (mac.equals(address)) {
                power_tv.setText(arg1[0] + "%");
                conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
                setEnabled(true);
                // The payload is turned into an int through its string form, so it may arrive as
                // any object whose text is a number, for example "76" gives 76.
                showBattery(Integer.valueOf("" + arg1[0]), power_iv);
            }
        } else if (FD170BleEvent.SPORT_TOTAL_DATA == fireType) {
            // Uses the same formatting as showData. It only runs when the event carries exactly
            // one StepSummaryInfo.
            if (arg1 != null && arg1.length == 1) {
                StepSummaryInfo info = (StepSummaryInfo) arg1[0];
                step_tv.setText("" + info.getSteps());
                cal_tv.setText("" + Long.valueOf(info.getCalories()) / 1000);
                Double lastmi_distance_dou = Double.valueOf(info.getDistance()) / 1000;
                String lastmi_distance = String.format("%.2f", lastmi_distance_dou);
                if (unit == 0) {//km
                    diatance_tv.setText("" + lastmi_distance);
                } else {//mi
                    diatance_tv.setText(StepUtil.kmToMiString(info.getDistance() /1000.0) );
                }
            }
        } else if (FD170BleEvent.SYNC_DISTURB == fireType) {
            // Repeats the do-not-disturb label rule from onResume, so a sync from the band shows
            // up without leaving the screen.
            boolean disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "disturb_switch", false);
            boolean timing_disturb_switch = SharedPreferencesSet.getSharedBooleanData(this, "timing_disturb_switch", false);
            if (disturb_switch) {
                disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
            } else if (timing_disturb_switch) {
                disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
            } else {
                disturb_tv.setText(getResources().getText(R.string.device_detail_status_close));
            }
        }
    }


    /**
     * Explains that music control needs notification access. Every way out of the dialog unchecks
     * the switch and saves false. The second button also opens the accessibility settings.
     */
    private void showHealthNoticeDailog() {
        final Dialog dialog = new Dialog(this);
        View vi = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_zensatix_health_notice, null);
        // The window's background and content are set after show().
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setContentView(vi);
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog, for example with the back key, resets the switch the same way the
        // first button does. Touches outside the dialog do not close it.
        dialog.setOnCancelListener(d -> {
            music_control_cb.setChecked(false);
            SharedPreferencesSet.setSharedBooleanData(ZY017DetailActivity.this, "music_control_switch", false);
        });
        TextView cancel_1 = vi.findViewById(R.id.private_dialog_cancel_1_tv);
        cancel_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                music_control_cb.setChecked(false);
                SharedPreferencesSet.setSharedBooleanData(ZY017DetailActivity.this, "music_control_switch", false);
            }
        });
        TextView cancel_2 = vi.findViewById(R.id.private_dialog_cancel_2_tv);
        cancel_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks and saves before leaving for the system settings. On return, onResume
                // reloads the saved false.
                music_control_cb.setChecked(false);
                SharedPreferencesSet.setSharedBooleanData(ZY017DetailActivity.this, "music_control_switch", false);
                NotifyPermission.launchAccessibilitySettings(getApplication(),true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a one-time notice after the first pairing. Touches outside do not close it, and only
     * the bp_know button clears IS_FIRST_BIND_DEVICE.
     */
    private void showFirstBindingDailog() {
        final Dialog dialog = new Dialog(this);
        View vi = LayoutInflater.from(this).inflate(R.layout.zy017_first_bind_dialog, null);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setContentView(vi);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        TextView bp_know = vi.findViewById(R.id.bp_know);
        bp_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clearing the flag here means the dialog appears on every creation of this screen
                // until the user taps this button.
                SharedPreferencesUser.setSharedBooleanData(ZY017DetailActivity.this, SharedPreferencesUser.IS_FIRST_BIND_DEVICE, false);
            }
        });
    }

    /**
     * Makes the icon visible and picks one of ten images in steps of ten. For example, 95 or more
     * gives dianci_01, 80 gives dianci_03, 50 gives dianci_06, and 15 or less, including negative
     * values, gives dianci_10.
     */
    private void showBattery(int battery, ImageView power_iv) {
        power_iv.setVisibility(View.VISIBLE);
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
