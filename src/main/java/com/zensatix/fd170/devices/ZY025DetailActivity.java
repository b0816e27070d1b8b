/*
 * Shows a paired band's detail screen: a connection and battery header, today's step, calorie and
 * distance totals, and a set of feature switches and menu rows. onCreate binds the views, builds
 * the device and step presenters, fills the screen from shared preferences, and registers the
 * activity on BlePropertyObservable. Events from the observable then reach updateView and keep the
 * header and totals current until onDestroy unregisters the activity. onResume re-reads the stored
 * switches each time the screen returns. onCheckedChanged writes user toggles to preferences and,
 * when connected, to the band through FD170DataSendUtil. Apart from unpair and the back icon, menu
 * rows open sub-screens only while FD170BleManager reports a connection.
 */
package com.zensatix.fd170.devices;

import android.app.Dialog;
import android.content.Intent;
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
 * Acts as the OnCheckedChangeListener for every switch and as a BleEvent receiver. The inherited
 * onClick overridden below serves every clickable row registered in initView, dispatching on the
 * view id.
 */
public class ZY025DetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, BleEvent {
    private static final String TAG = "ZY025DetailActivity";
    private CheckBox temp_cb;
    private TextView power_tv, disturb_tv, notf_tv, band_name_tv, conn_tv, step_tv, cal_tv, diatance_tv,
            pressure_tv, bloodOxygen_tv, hr_tv, new_band_tv, mac_tv, distance_unit_tv;
    private ImageView     power_iv;
    private LinearLayout alarm_llay, device_status_ll;
    private View      ble_discon_view, sleep_view, sedentary_view, rw_bright_view, rw_cut_view
            , music_control_view, temp_view, weather_view;
    private CheckBox music_control_cb, sedentary_cb, sleep_cb, ble_discon_cb, rw_bright_cb, rw_cut_cb,
            weather_cb;
    /**
     * Device presenter used for unpairing, log collection and deleting stored device info after a
     * successful reset.
     */
    private FD170DevicePresenter       devicePresenter;
    /**
     * Step presenter used by initData to read today's step summary from the local database when no
     * band is bonded.
     */
    private FD170StepSummaryPresenter stepSummaryPresenter;
    /**
     * Distance unit read in initData: 0 shows kilometres, and any other value shows miles through
     * StepUtil.
     */
    private int     unit                 = 0;
    /**
     * Device address from the intent; updateView applies BLE_POWER events only when their address
     * equals it, and the database step lookup is keyed by it.
     */
    private String  mac          = "";
    private String  bleName         = "";
    /**
     * Band log files found by syncLog on a pool thread; only the first entry is uploaded.
     */
    private List<BandFileUrlBean> mBandUrlList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy025_detail_activity);
        ARouter.getInstance().inject(this);
        // Replaces the empty default with the address passed in the "device" extra before any view
        // or event code reads it.
        mac = getIntent().getStringExtra("device");
        // initView must run first because initSetting and initData write into the views it binds.
        // initSetting must come before initData, since the disconnected branch of initData queries
        // stepSummaryPresenter.
        initView();
        initSetting();
        initData();
        // Listener registration comes last, so no BLE event reaches updateView before the views
        // and presenters exist.
        initAction();
    }

    private void initAction() {
        // Only the listed events are delivered to updateView; the subscription lasts until
        // onDestroy removes it.
        BlePropertyObservable.getInstance().addListener(this,
                FD170BleEvent.BLUETOOTH_ON,
                FD170BleEvent.BLUETOOTH_OFF,
                ErrorID.Error_ble,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.BLE_RESET,
                BaseBleEvent.BLE_POWER,
                FD170BleEvent.SPORT_TOTAL_DATA
        );
    }

    private void initSetting() {
        String ble_name = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        band_name_tv.setText(ble_name);
        // Both presenters receive this activity as context and as callback, so their results come
        // back through updataView.
        devicePresenter = new FD170DevicePresenter(this, this);
        stepSummaryPresenter = new FD170StepSummaryPresenter(this, this);
    }

    private void initData() {
        // The stored unit sets both this label and how showData and the SPORT_TOTAL_DATA handler
        // format distance.
        unit = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        Log.i(TAG, "initData: unit--->" + unit);
        distance_unit_tv.setText(getString(unit == 0 ? R.string.kilometre : R.string.mile));
        bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        int power = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);
        // When bonded, the header shows the last cached battery level, and today's totals are
        // requested from the band; they arrive later as SPORT_TOTAL_DATA. Otherwise the totals
        // come from the local database.
        if (FD170BleManager.getInstance().isBond()) {//根据是否连接来设置蓝牙的顶部信息
            power_tv.setText(power + "%");
            showBattery(power, power_iv);
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            setEnabled(true);
            FD170DataSendUtil.getInstance().getTodayHealthData();
        } else {
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
            if (stepSummaryPresenter != null) {
                // The timestamp is in seconds, for example 12345678 ms becomes 12345. The step
                // view's id tags the request, so updataView can route the StepSummaryInfo result
                // to showData.
                stepSummaryPresenter.getStepDayFromDB(R.id.zy025_device_detail_step_tv, System.currentTimeMillis() / 1000, mac);
            }

        }
        // The temperature switch is restored only here, not in onResume like the other switches.
        boolean temp_sw = SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.TEMP_SWITCH, false);
        temp_cb.setChecked(temp_sw);

    }

    /**
     * @param enabled 设置单选框控件是否可用
     */
    private void setEnabled(boolean enabled) {
        // Each switch row has a companion view that is hidden while the switch is enabled and
        // shown while it is disabled; the view visibility and the checkbox state follow the same
        // flag.
        if (enabled == true) {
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
        sedentary_cb.setEnabled(enabled);
        sleep_cb.setEnabled(enabled);
        ble_discon_cb.setEnabled(enabled);
        rw_bright_cb.setEnabled(enabled);
        rw_cut_cb.setEnabled(enabled);
        music_control_cb.setEnabled(enabled);
        temp_cb.setEnabled(enabled);
        weather_cb.setEnabled(enabled);
    }

    private void initView() {
        // The title bar comes from BaseActivity; the back icon is also registered below with this
        // activity as its click listener.
        initTitleBar(getResources().getString(R.string.device_detail_title_025), true);
        device_status_ll = findViewById(R.id.device_status_ll);

        band_name_tv = findViewById(R.id.zy025_device_detail_band_name_tv);
        step_tv = findViewById(R.id.zy025_device_detail_step_tv);
        cal_tv = findViewById(R.id.zy025_device_detail_cal_tv);
        diatance_tv = findViewById(R.id.zy025_device_detail_distance_tv);
        distance_unit_tv = findViewById(R.id.zy025_device_detail_distance_unit_tv);
        new_band_tv = findViewById(R.id.zy025_device_detail_new_tv);
        mac_tv = findViewById(R.id.zy025_device_temp_detail_mac_tv);

        power_tv = findViewById(R.id.zy025_device_detail_power_tv);
        power_iv = findViewById(R.id.zy025_device_detail_power_iv);
        conn_tv = findViewById(R.id.zy025_device_detail_conn_tv);


        sedentary_view = findViewById(R.id.zy025_device_detail_sedentary_view);
        sedentary_cb = findViewById(R.id.zy025_device_detail_sedentary_cb);
        // Every switch shares this activity as its listener, so onCheckedChanged tells the
        // switches apart by view id.
        sedentary_cb.setOnCheckedChangeListener(this);

        hr_tv = findViewById(R.id.zy025_device_detail_hr_tv);

        disturb_tv = findViewById(R.id.zy025_device_detail_disturb_tv);
        notf_tv = findViewById(R.id.zy025_device_detail_notification_tv);
        ble_discon_view = findViewById(R.id.zy025_device_detail_discon_view);
        ble_discon_cb = findViewById(R.id.zy025_device_detail_discon_cb);
        ble_discon_cb.setOnCheckedChangeListener(this);

        rw_bright_view = findViewById(R.id.zy025_device_detail_rw_bright_view);
        rw_bright_cb = findViewById(R.id.zy025_device_detail_rw_bright_cb);
        rw_bright_cb.setOnCheckedChangeListener(this);

        rw_cut_view = findViewById(R.id.zy025_device_detail_rw_cut_view);
        rw_cut_cb = findViewById(R.id.zy025_device_detail_rw_cut_cb);
        rw_cut_cb.setOnCheckedChangeListener(this);

        sleep_view = findViewById(R.id.zy025_device_detail_sleep_view);
        sleep_cb = findViewById(R.id.zy025_device_detail_sleep_cb);
        sleep_cb.setOnCheckedChangeListener(this);

        music_control_view = findViewById(R.id.zy025_device_detail_music_control_view);
        music_control_cb = findViewById(R.id.zy025_device_detail_music_control_cb);
        music_control_cb.setOnCheckedChangeListener(this);

        temp_view = findViewById(R.id.zy025_device_detail_temp_view);
        temp_cb = findViewById(R.id.zy025_device_detail_temp_cb);
        temp_cb.setOnCheckedChangeListener(this);
        weather_view = findViewById(R.id.zy025_device_detail_weather_view);
        weather_cb = findViewById(R.id.zy025_device_detail_weather_cb);
        weather_cb.setOnCheckedChangeListener(this);

        pressure_tv = findViewById(R.id.zy025_device_detail_press_tv);
        bloodOxygen_tv = findViewById(R.id.zy025_device_detail_blood_oxygen_tv);


        // Every row below sends its clicks to onClick, which dispatches on the view id; most rows
        // act only while a connection exists.
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_alarm_llay).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_disturb_llay).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_notification_llay).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_custom_llay).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_reset_llay).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_update_llay).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_hr_llay).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_press_llay).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_log_upload).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_dial_llay).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_unpair_bt).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_blood_oxygen_llay).setOnClickListener(this);
        findViewById(R.id.zy025_device_detail_find_device_llay).setOnClickListener(this);
    }

    @Override
    public void updataView(int viewId, long time, BaseInfo baseInfo, Collection<? extends BaseInfo> baseInfos, Object... objs) {
        // Presenter results arrive here, and the view id identifies which request produced them.
        super.updataView(viewId, time, baseInfo, baseInfos, objs);
        // This branch answers the getStepDayFromDB request issued in initData; a null summary is
        // only logged.
        if (viewId == R.id.zy025_device_detail_step_tv) {

            if (baseInfo != null) {
                showData((StepSummaryInfo) baseInfo);
            } else {
                Log.i(TAG, "updataView: SportPeriodInfo null..." );
            }
        } else if (viewId == 1500) {
            if (objs != null) {
                final String log = (String) objs[0];
                runOnUiThread(() -> Toast.makeText(this, log, Toast.LENGTH_SHORT).show());
            }
        }
    }

    /**
     * Writes the totals to the three text views. Calories are integer-divided by 1000, so 123456
     * shows 123. Distance is divided by 1000.0 and formatted to two decimals, so 1500 shows 1.50
     * in kilometres; when unit is not 0, StepUtil's mile text is shown instead.
     */
    private void showData(StepSummaryInfo summaryInfo) {
        if (summaryInfo != null) {
            Log.i(TAG, "showData: StepSummaryInfo--->" + summaryInfo);
            step_tv.setText("" + summaryInfo.getSteps());
            cal_tv.setText("" + Long.valueOf(summaryInfo.getCalories()).longValue() / 1000);
            long distance = unit == 0 ? summaryInfo.getDistance() : (long) (summaryInfo.getDistance() * 0.62137);
            String format = String.format("%.2f", Double.valueOf(summaryInfo.getDistance()) / 1000.0);
            if (unit == 0) {
                diatance_tv.setText("" + format);
            } else {
                diatance_tv.setText("" + StepUtil.kmToMiString(summaryInfo.getDistance() / 1000.0));
            }
        }

    }


    @Override
    public void onClick(View vId) {
        super.onClick(vId);
        int i = vId.getId();
        if (i == R.id.zy025_device_detail_unpair_bt) {
            // Because this branch comes before the connection check, unpairing is offered even
            // while the band is disconnected.
            FD170DialogUtils.showUnpairDialog(this, mac, devicePresenter);
        } else if (i == R.id.head_left_iv) {
            finish();
        } else if (FD170BleManager.getInstance().isConnection()) {
            if (i == R.id.zy025_device_detail_alarm_llay) {
                Intent intent = new Intent(this, Fd170AlarmActivity.class);
                startActivity(intent);
            } else if (i == R.id.zy025_device_detail_disturb_llay) {
                Intent intent = new Intent(this, FD170NoDisturbActivity.class);
                startActivity(intent);
            } else if (i == R.id.zy025_device_detail_notification_llay) {
                Intent intent = new Intent(this, FD170NotificationActivity.class);
                startActivity(intent);
            } else if (i == R.id.zy025_device_detail_custom_llay) {
                // The custom row and the update row only show a not-open toast.
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.not_open), Toast.LENGTH_SHORT).show();
            } else if (i == R.id.zy025_device_detail_reset_llay) {
                FD170DialogUtils.showResetDialog(this);
            } else if (i == R.id.zy025_device_detail_update_llay) {
                // isFastDoubleClick drops rapid repeat taps, so a quick second tap does nothing.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Toast.makeText(this, getString(R.string.not_open), Toast.LENGTH_SHORT).show();

            } else if (i == R.id.zy025_device_detail_hr_llay) {
                Intent intent = new Intent(this, FD170HRActivity.class);
                startActivity(intent);
            } else if (i == R.id.zy025_device_detail_press_llay) {
                Intent intent = new Intent(this, FD170AutoCheckPressureActivity.class);
                startActivity(intent);
            } else if (i == R.id.zy025_device_detail_blood_oxygen_llay) {
                Intent intent = new Intent(this, FD170BloodOxygenActivity.class);
                startActivity(intent);
            } else if (i == R.id.zy025_device_detail_weather_llay) {
            } else if (i == R.id.zy025_device_detail_log_upload) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.toast_start_getLog), Toast.LENGTH_SHORT).show();
                // Log collection is delegated to the device presenter, with this activity as
                // context.
                devicePresenter.syncLog(this);
            } else if (i == R.id.zy025_device_detail_dial_llay) {
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(this, FD170ClockDialListActivity.class);
                startActivity(intent);
            } else if (i == R.id.zy025_device_detail_find_device_llay) {
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(this, FD170FindDeviceActivity.class);
                startActivity(intent);
            }

        } else {
            Toast.makeText(this
                    , getString(R.string.ble_not_connect)
                    , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects band log files on the shared HTTP pool thread. If any exist, the first one is
     * posted; otherwise the band is asked for its file info through getAllFileInfo(3). In both
     * cases the app's own log file is collected afterwards.
     */
    private void syncLog() {
        // The list is cleared on the calling thread; the background task then replaces it with
        // getBandLog's result.
        mBandUrlList.clear();
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            mBandUrlList = FDUploadLog.getInstance().getBandLog(
                    ZY025DetailActivity.this,
                    FDUploadLog.getInstance().bandfilePath_1,
                    FDUploadLog.getInstance().bandfilePath_2);
            LoggerUtil.e(TAG, "获取文件长度：" + mBandUrlList.size());
            // The size of the getBandLog result decides the path: with a non-empty list, only
            // entry 0 is uploaded.
            if (mBandUrlList.size() > 0) {
                FDUploadLog.getInstance().postBandLogFile(ZY025DetailActivity.this, mBandUrlList.get(0));
            } else {
                FD170DataSendUtil.getInstance().getAllFileInfo(3);
            }
            FDUploadLog.getInstance().getAPPLogFile(ZY025DetailActivity.this);
        });

    }


    @Override
    protected void onResume() {
        // Refreshes the status labels and switches from preferences each time the screen returns,
        // so values changed in sub-screens appear without extra callbacks.
        Log.i(TAG, "onResume: ...");

        boolean disturb = (boolean) SharedPreferencesSet.getSharedBooleanData(this, "disturb_switch", false);
        boolean disturb_auto = (boolean) SharedPreferencesSet.getSharedBooleanData(this, "wear_disturb_switch", false);
        boolean disturb_timing = (boolean) SharedPreferencesSet.getSharedBooleanData(this, "timing_disturb_switch", false);
        // Do-not-disturb shows open when either the plain or the timed switch is stored as on.
        if (disturb == true || disturb_timing == true) {
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
        } else {
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_close));
        }
        //判断消息推送是否打开
        boolean notifyPermission = NotifyPermission.isEnabled(getApplication());
        // If system notification access is off, the master switch is forced off in preferences and
        // on the band before it is read. The label below therefore cannot show open without that
        // permission.
        if (!notifyPermission) {
            SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
            FD170DataSendUtil.getInstance().setMessageSwitch(false);
        }
        boolean master_switch = (boolean) SharedPreferencesUser.getSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
        Log.i(TAG, "onResume: master_switch--->" + master_switch);
        if (master_switch) {
            notf_tv.setText(getResources().getText(R.string.device_detail_status_open));
        } else {
            notf_tv.setText(getResources().getText(R.string.device_detail_status_close));
        }
        // The weather switch is stored as an int (1 means on) with its default from an integer
        // resource, unlike the boolean switches.
        int weather_switch = SharedPreferencesSet.getSharedIntData(this, "weather_switch", getResources().getInteger(R.integer.weather_switch));
        weather_cb.setChecked(weather_switch == 1 ? true : false);
        // The badge shows only while FDBandUpdatePresenter reports a newer band version.
        if (FDBandUpdatePresenter.isHasNewBandVersion()) {
            new_band_tv.setVisibility(View.VISIBLE);
        } else {
            new_band_tv.setVisibility(View.GONE);
        }

        int power = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);
        // Repeats the header logic of initData, so a connect or disconnect that happened while
        // another screen was open is reflected here. Unlike initData, it does not request health
        // data.
        if (FD170BleManager.getInstance().isBond()) {//根据是否连接来设置蓝牙的顶部信息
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

        // The pressure and blood-oxygen switches are stored as ints, where 1 means open and any
        // other value means closed.
        pressure_tv.setText(SharedPreferencesSet.getSharedIntData(this, "pressure_switch") == 1 ? getResources().getText(R.string.device_detail_status_open).toString() : getResources().getText(R.string.device_detail_status_close).toString());
        bloodOxygen_tv.setText(SharedPreferencesSet.getSharedIntData(this, "blood_oxygen_switch") == 1 ? getResources().getText(R.string.device_detail_status_open).toString() : getResources().getText(R.string.device_detail_status_close).toString());
        // setChecked here triggers onCheckedChanged, but the isPressed check there ignores it, so
        // restoring state never resends settings to the band.
        boolean sedentary_switch = SharedPreferencesSet.getSharedBooleanData(this, "sedentary_switch", false);
        sedentary_cb.setChecked(sedentary_switch);//久坐提醒
        // Defaults differ per switch: heart rate and sleep default to on, raise-to-bright takes a
        // boolean resource, and the rest default to off.
        boolean hr_switch = (boolean) SharedPreferencesSet.getSharedBooleanData(this, "hr_switch", true);
        hr_tv.setText(hr_switch ? getResources().getText(R.string.device_detail_status_open) : getResources().getText(R.string.device_detail_status_close));
        boolean ble_discon = SharedPreferencesSet.getSharedBooleanData(this, "ble_disconnect_switch", false);
        ble_discon_cb.setChecked(ble_discon);
        boolean rw_bright_sw = SharedPreferencesSet.getSharedBooleanData(this, "rw_bright_switch", getResources().getBoolean(R.bool.rw_bright_switch));
        rw_bright_cb.setChecked(rw_bright_sw);
        boolean rw_cut = SharedPreferencesSet.getSharedBooleanData(this, "rw_cut_switch", false);
        rw_cut_cb.setChecked(rw_cut);
        boolean music_control = SharedPreferencesSet.getSharedBooleanData(this, "music_control_switch", false);
        music_control_cb.setChecked(music_control);
        boolean sleep_sw = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "sleep_switch", true);
        sleep_cb.setChecked(sleep_sw);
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
        // Fires POWER_REFRESH to the other observable listeners each time this screen stops.
        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.POWER_REFRESH, null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        // Unregistering stops the observable from calling updateView on a destroyed activity.
        BlePropertyObservable.getInstance().removeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        // isPressed is true only during a user touch, so setChecked calls from initData, onResume
        // and the dialog handlers are ignored here and write neither preferences nor commands.
        if (cb.isPressed()) {
            int vId = cb.getId();
            Log.i(TAG, "onCheckedChanged: vId--->" + vId);
            Log.i(TAG, "onCheckedChanged: isChecked--->" + isChecked);
            if (vId == R.id.zy025_device_detail_rw_bright_cb) {
                Log.i(TAG, "onCheckedChanged: device_detail_rw_bright_cb--->" + isChecked);
                // A command goes to the band only when the is_syn_ble_master_switch resource is
                // true and a connection exists. The preference is saved in every case, so the
                // choice persists while disconnected.
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        // Band commands take 1 for on and 0 for off; the same mapping is used for
                        // each switch below.
                        FD170DataSendUtil.getInstance().setRaiseWrist(isChecked == true ? 1 : 0);
                    }
                }
                SharedPreferencesSet.setSharedBooleanData(this, "rw_bright_switch", isChecked);
            } else if (vId == R.id.zy025_device_detail_rw_cut_cb) {
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        FD170DataSendUtil.getInstance().setTurnWrist(isChecked == true ? 1 : 0);
                    }
                }
                SharedPreferencesSet.setSharedBooleanData(this, "rw_cut_switch", isChecked);
            } else if (vId == R.id.zy025_device_detail_sedentary_cb) {
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        FD170DataSendUtil.getInstance().setSitRemind(isChecked == true ? 1 : 0);
                    }
                }
                SharedPreferencesSet.setSharedBooleanData(this, "sedentary_switch", isChecked);
            } else if (vId == R.id.zy025_device_detail_discon_cb) {
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        FD170DataSendUtil.getInstance().setBleDisconnectSwitch(isChecked == true ? 1 : 0);
                    }
                }
                SharedPreferencesSet.setSharedBooleanData(this, "ble_disconnect_switch", isChecked);
            } else if (vId == R.id.zy025_device_detail_music_control_cb) {
                // Music control needs notification access. Without it, the dialog asks the user to
                // grant access, and the switch is reverted there instead of saved.
                boolean notifyPermission = NotifyPermission.isEnabled(getApplication());
                if (notifyPermission) {
                    // Obtains the notification presenter instance and initializes media handling
                    // before the music switch is sent and saved.
                    FD170NotificationPresenter.getInstance();
                    MediaUtil.getInstance().initMedia();
                    if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                        if (FD170BleManager.getInstance().isConnection()) {
                            FD170DataSendUtil.getInstance().setMusicSwitch(isChecked ? 1 : 0);
                        }
                    }
                    SharedPreferencesSet.setSharedBooleanData(this, "music_control_switch", isChecked);
                } else {
                    //跳转到开启辅助功能页面
                    showHealthNoticeDailog();
                }

            }else if (vId == R.id.zy025_device_detail_temp_cb) {


            } else if (vId == R.id.zy025_device_detail_weather_cb) {
                // Weather is saved as 1 or 0 and sent whenever connected, without the resource
                // check the other switches use; the second argument is always 0.
                SharedPreferencesSet.setSharedIntData(this, "weather_switch", isChecked == true ? 1 : 0);
                if (FD170BleManager.getInstance().isConnection()) {
                FD170DataSendUtil.getInstance().setWeather_switch(isChecked == true ? 1 : 0,0);
            }
            }else if (vId == R.id.zy025_device_detail_sleep_cb) {
                // For sleep, only the preference is written; no band command is issued in this
                // branch.
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    FD170BleManager.getInstance().isConnection();
                }
                SharedPreferencesSet.setSharedBooleanData(this, "sleep_switch", isChecked);
            }

            Log.i(TAG, "onCheckedChanged: ");
        }

    }

    @Override
    public void updateView(BleEventImp bleEventImp, String address, Object... vars) {
        if (ErrorID.Error_ble == bleEventImp) {
            ErrorID errorID = (ErrorID) vars[0];
            if (vars.length >= 2) {
                String errorMsg = (String) vars[1];
            }
        } else if (bleEventImp == FD170BleEvent.STATE_CONNECTED) {
            Log.i(TAG, "updateView: STATE_CONNECTED");
        } else if (bleEventImp == FD170BleEvent.BLUETOOTH_ON) {


        } else if (FD170BleEvent.BLUETOOTH_OFF == bleEventImp) {
            // Bluetooth off and disconnect both clear the battery header and disable the switches,
            // matching the disconnected branch of initData.
            Log.i(TAG, "updateView: BLUETOOTH_OFF");
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        } else if (FD170BleEvent.STATE_DISCONNECTED == bleEventImp) {
            Log.i(TAG, "updateView: STATE_DISCONNECTED");
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        } else if (FD170BleEvent.BLE_RESET == bleEventImp) {//成功解绑后清除设备信息
            // Only a single-element payload with result 0 counts as a successful reset; any other
            // payload leaves the screen open.
            if (vars != null && vars.length == 1) {
                int result = ((Integer) vars[0]).intValue();
                if (result == 0) {
                    // Stored device info is deleted using the manager's current mac. Then the
                    // saved mac and name are cleared, and DEL_BAND_REFRESH notifies other
                    // listeners before the screen closes.
                    devicePresenter.deleteDeviceInfo(FD170BleManager.getInstance().getMac());
                    SharedPreferencesBle.setSharedStringData(this, SharedPreferencesBle.BLE_MAC, null);//清空蓝牙的mac
                    SharedPreferencesBle.setSharedStringData(this, SharedPreferencesBle.BLE_NAME, "");
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEL_BAND_REFRESH, null);
                    finish();
                }
            }
        }else if (BaseBleEvent.BLE_POWER == bleEventImp) {
            Log.i(TAG, "updateView: BLE_POWER,mac--->"+address);
            Log.i(TAG, "updateView: BLE_POWER,power--->"+vars[0]);
            // Battery events for other addresses are ignored. A matching event also marks the
            // header connected and re-enables the switches.
            if (mac.equals(address)) {
                    power_tv.setText(vars[0] + "%");
                    conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
                    setEnabled(true);
                    // vars[0] is converted to text and parsed, so any payload whose text is an
                    // integer works; 72 selects dianci_04.
                    showBattery(Integer.valueOf(vars[0] + ""), power_iv);
            }

        } else if (FD170BleEvent.SPORT_TOTAL_DATA == bleEventImp) {//同步计步数据后更新界面
            if (vars != null && vars.length == 1) {
                // Band-synced totals use the same formatting as showData: 4321 calories shows 4,
                // and a distance of 2500 shows 2.50 when unit is 0.
                StepSummaryInfo summaryInfo = (StepSummaryInfo) vars[0];
                step_tv.setText("" + summaryInfo.getSteps());
                cal_tv.setText("" + Long.valueOf(summaryInfo.getCalories()).longValue() / 1000);
                String format = String.format("%.2f", Double.valueOf(summaryInfo.getDistance()) / 1000.0);
                if (unit == 0) {
                    diatance_tv.setText("" + format);
                } else {
                    diatance_tv.setText(StepUtil.kmToMiString(summaryInfo.getDistance() / 1000.0));
                }

            }
        }
    }

    /**
     * 手动开启辅助方式dialog
     */
    private void showHealthNoticeDailog() {

        // The dialog is shown before its window content is set; ColorDrawable(0) gives the window
        // a fully transparent background.
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_zensatix_health_notice, null);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setContentView(view);
        // Outside taps do not dismiss the dialog, but back cancels it, and the cancel listener
        // reverts the music switch and its preference as both buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> {
            music_control_cb.setChecked(false);
            SharedPreferencesSet.setSharedBooleanData(ZY025DetailActivity.this, "music_control_switch", false);
        });

        TextView cancel1 = view.findViewById(R.id.private_dialog_cancel_1_tv);
        cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vId) {
                // The first button closes the dialog and reverts the switch without opening any
                // settings.
                dialog.dismiss();
                music_control_cb.setChecked(false);
                SharedPreferencesSet.setSharedBooleanData(ZY025DetailActivity.this, "music_control_switch", false);
            }
        });
        TextView cancel2 = view.findViewById(R.id.private_dialog_cancel_2_tv);
        cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vId) {
                music_control_cb.setChecked(false);
                SharedPreferencesSet.setSharedBooleanData(ZY025DetailActivity.this, "music_control_switch", false);
                // The second button reverts the switch, then opens accessibility settings; after
                // granting access, the user must turn music control on again.
                NotifyPermission.launchAccessibilitySettings(getApplication(), true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Picks one of ten icons in steps of about ten points. 95 and above gives dianci_01, and 15 or
     * below gives dianci_10. The lower bounds are exclusive, so 80 gives dianci_03, and exactly 85
     * also gives dianci_03.
     */
    private void showBattery(int battery, ImageView iv_power) {
        // Visibility is set on the field power_iv while the icon goes on the parameter; every
        // caller in this class passes power_iv.
        power_iv.setVisibility(View.VISIBLE);
        if (battery >= 95) {
            iv_power.setBackgroundResource(R.drawable.dianci_01);
        } else if (battery > 85) {
            iv_power.setBackgroundResource(R.drawable.dianci_02);
        } else if (battery > 75) {
            iv_power.setBackgroundResource(R.drawable.dianci_03);
        } else if (battery > 65) {
            iv_power.setBackgroundResource(R.drawable.dianci_04);
        } else if (battery > 55) {
            iv_power.setBackgroundResource(R.drawable.dianci_05);
        } else if (battery > 45) {
            iv_power.setBackgroundResource(R.drawable.dianci_06);
        } else if (battery > 35) {
            iv_power.setBackgroundResource(R.drawable.dianci_07);
        } else if (battery > 25) {
            iv_power.setBackgroundResource(R.drawable.dianci_08);
        } else if (battery > 15) {
            iv_power.setBackgroundResource(R.drawable.dianci_09);
        } else {
            iv_power.setBackgroundResource(R.drawable.dianci_10);
        }
    }
}
