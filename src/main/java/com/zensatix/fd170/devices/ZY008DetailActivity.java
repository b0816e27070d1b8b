/*
 * Shows the status and settings screen for one band, identified by the "device" intent extra:
 * battery level, connection state, today's steps, calories and distance, and a set of on/off
 * switches kept in shared preferences. onCreate builds the views, then the presenters, then the
 * initial data, and subscribes to BLE events last. updateView reacts to connection, battery, reset
 * and sport-total events, while updataView receives step summaries that the step presenter loads
 * from the database. A switch the user presses is saved to preferences and, when the
 * is_syn_ble_master_switch resource is true and the band is connected, also sent to the band.
 * onResume rereads every stored switch on each return, and onDestroy removes the listener that
 * initAction added.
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
import com.zensatix.fd170.devices.update.ZY008DeviceNewUpdateActivity;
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

public class ZY008DetailActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener, BleEvent {

    private static final String TAG = "ZY008DetailActivity";
    private ImageView power_iv;
    /**
     * Each checkbox pairs with the view of the same prefix on the next line; setEnabled toggles
     * both members of a pair together.
     */
    private CheckBox sedentary_cb, ble_discon_cb,rw_bright_cb,rw_cut_cb,sleep_cb,music_control_cb,weather_cb;
    /**
     * These views are made visible while no band is bound and hidden while one is, always opposite
     * to the enabled state of the matching checkbox.
     */
    private View sedentary_view, ble_discon_view,rw_bright_view,rw_cut_view,sleep_view,music_control_view,weather_view;
    private TextView power_tv,step_tv, cal_tv, diatance_tv, band_name_tv,hr_tv,disturb_tv, notf_tv,
            distance_unit_tv, new_band_tv,conn_tv,mac_tv,pressure_tv,bloodOxygen_tv;
    private LinearLayout device_status_ll,alarm_llay;
    /**
     * Distance unit read from preferences: 0 selects kilometres and any other value selects miles,
     * both for the unit label and for the distance text.
     */
    private int unit = 0;
    /**
     * mac is replaced in onCreate by the "device" extra and is compared with the address on each
     * BLE_POWER event; bleName is forwarded to the update screen.
     */
    private String mac = "", bleName = "";
    /*
     * 绑定设备的presenter
     * */
    private FD170DevicePresenter devicePresenter;
    /*---step---*/
    private FD170StepSummaryPresenter stepSummaryPresenter;

    /*---log---*/
    private List<BandFileUrlBean> mBandUrlList = new ArrayList<>();

    /**
     * The order of the init calls matters: initSetting writes into band_name_tv, so views must
     * exist first; initData uses stepSummaryPresenter, so presenters must exist first; listeners
     * are added last so no event reaches a half-built screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy008_detail_activity);
        ARouter.getInstance().inject(this);
        mac = getIntent().getStringExtra("device");
        initView();
        initSetting();
        initData();
        initAction();
    }

    /**
     * Subscribes this activity to eight BLE events, all of which are then delivered to updateView;
     * the subscription stays until onDestroy removes it.
     */
    private void initAction() {
        BleEventImp[] imps = {FD170BleEvent.BLUETOOTH_ON,
                FD170BleEvent.BLUETOOTH_OFF,
                ErrorID.Error_ble,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.BLE_RESET,
                BaseBleEvent.BLE_POWER,
                FD170BleEvent.SPORT_TOTAL_DATA};
        BlePropertyObservable.getInstance().addListener(this, imps);
    }

    /**
     * Both presenters receive this activity twice; the step presenter reports back through
     * updataView under the table id it is given in initData.
     */
    private void initSetting() {
        String bandName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        band_name_tv.setText(bandName);
        devicePresenter = new FD170DevicePresenter(this, this);
        stepSummaryPresenter = new FD170StepSummaryPresenter(this, this);
    }

    /**
     * Sets the unit label and the battery and connection display from stored values. When bound,
     * it asks the band for today's health data; otherwise it loads today's stored step summary
     * instead.
     */
    private void initData() {
        unit = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);

        Log.i(TAG, "initData: unit--->"+unit);
        // With unit 0 the label reads kilometres; with unit 1, or any other stored value, it reads
        // miles.
        distance_unit_tv.setText(getString(unit == 0 ? R.string.kilometre : R.string.mile));
        bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        int powerVal = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);

        // Bond state, not live connection, decides which branch runs, so a bound but currently
        // unreachable band still shows the last cached battery value as connected.
        if(FD170BleManager.getInstance().isBond()){
            power_tv.setText(powerVal+"%");
            showBattery(powerVal,power_iv);
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            setEnabled(true);

            FD170DataSendUtil.getInstance().getTodayHealthData();
        }else{
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
            if (stepSummaryPresenter!=null){
                // The time is passed in seconds, for example 1234567 ms becomes 1234 s. The result
                // comes back through updataView with the step_tv id as its table id.
                stepSummaryPresenter.getStepDayFromDB(R.id.zy008_device_detail_step_tv,System.currentTimeMillis()/1000,mac);
            }
        }
        boolean temp_switch = SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.TEMP_SWITCH, false);
    }

    /**
     * 设置UI点击 是否可以点击
     * @param enabled
     */
    private void setEnabled(boolean enabled) {
        if (enabled){
            sedentary_view.setVisibility(View.GONE);
            sleep_view.setVisibility(View.GONE);
            ble_discon_view.setVisibility(View.GONE);
            rw_bright_view.setVisibility(View.GONE);
            rw_cut_view.setVisibility(View.GONE);
            music_control_view.setVisibility(View.GONE);
            weather_view.setVisibility(View.GONE);
        }else {
            sedentary_view.setVisibility(View.VISIBLE);
            sleep_view.setVisibility(View.VISIBLE);
            ble_discon_view.setVisibility(View.VISIBLE);
            rw_bright_view.setVisibility(View.VISIBLE);
            rw_cut_view.setVisibility(View.VISIBLE);
            music_control_view.setVisibility(View.VISIBLE);
            weather_view.setVisibility(View.VISIBLE);
        }
        sedentary_cb.setEnabled(enabled);
        sleep_cb.setEnabled(enabled);
        ble_discon_cb.setEnabled(enabled);
        rw_bright_cb.setEnabled(enabled);
        rw_cut_cb.setEnabled(enabled);
        music_control_cb.setEnabled(enabled);
        weather_cb.setEnabled(enabled);
    }


    /**
     * Looks up every widget and routes every checkbox to onCheckedChanged and every clickable row
     * to onClick. It must run before any other init method, because those write into these fields.
     */
    private void initView() {
        initTitleBar(R.string.device_detail_title_008);
        device_status_ll = findViewById(R.id.device_status_ll);
        band_name_tv = findViewById(R.id.zy008_device_detail_band_name_tv);
        step_tv = findViewById(R.id.zy008_device_detail_step_tv);
        cal_tv = findViewById(R.id.zy008_device_detail_cal_tv);
        diatance_tv = findViewById(R.id.zy008_device_detail_distance_tv);
        distance_unit_tv = findViewById(R.id.zy008_device_detail_distance_unit_tv);
        new_band_tv = findViewById(R.id.zy008_device_detail_new_tv);
        mac_tv = findViewById(R.id.zy008_device_temp_detail_mac_tv);
        power_tv = findViewById(R.id.zy008_device_detail_power_tv);
        power_iv = findViewById(R.id.zy008_device_detail_power_iv);
        conn_tv = findViewById(R.id.zy008_device_detail_conn_tv);
        sedentary_view = findViewById(R.id.zy008_device_detail_sedentary_view);
        sedentary_cb = findViewById(R.id.zy008_device_detail_sedentary_cb);
        sedentary_cb.setOnCheckedChangeListener(this);
        hr_tv = findViewById(R.id.zy008_device_detail_hr_tv);
        disturb_tv = findViewById(R.id.zy008_device_detail_disturb_tv);
        notf_tv = findViewById(R.id.zy008_device_detail_notification_tv);
        ble_discon_view = findViewById(R.id.zy008_device_detail_discon_view);
        ble_discon_cb = findViewById(R.id.zy008_device_detail_discon_cb);
        ble_discon_cb.setOnCheckedChangeListener(this);
        rw_bright_view = findViewById(R.id.zy008_device_detail_rw_bright_view);
        rw_bright_cb = findViewById(R.id.zy008_device_detail_rw_bright_cb);
        rw_bright_cb.setOnCheckedChangeListener(this);
        rw_cut_view = findViewById(R.id.zy008_device_detail_rw_cut_view);
        rw_cut_cb = findViewById(R.id.zy008_device_detail_rw_cut_cb);
        rw_cut_cb.setOnCheckedChangeListener(this);
        sleep_view = findViewById(R.id.zy008_device_detail_sleep_view);
        sleep_cb = findViewById(R.id.zy008_device_detail_sleep_cb);
        sleep_cb.setOnCheckedChangeListener(this);
        music_control_view = findViewById(R.id.zy008_device_detail_music_control_view);
        music_control_cb = findViewById(R.id.zy008_device_detail_music_control_cb);
        music_control_cb.setOnCheckedChangeListener(this);
        weather_view = findViewById(R.id.zy008_device_detail_weather_view);
        weather_cb = findViewById(R.id.zy008_device_detail_weather_cb);
        weather_cb.setOnCheckedChangeListener(this);
        pressure_tv = findViewById(R.id.zy008_device_detail_press_tv);
        bloodOxygen_tv = findViewById(R.id.zy008_device_detail_blood_oxygen_tv);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_alarm_llay).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_disturb_llay).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_notification_llay).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_custom_llay).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_reset_llay).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_update_llay).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_hr_llay).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_press_llay).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_log_upload).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_dial_llay).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_unpair_bt).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_blood_oxygen_llay).setOnClickListener(this);
        findViewById(R.id.zy008_device_detail_find_device_llay).setOnClickListener(this);
    }

    /**
     * Two cases are handled: the step_tv id carries a StepSummaryInfo in obj, and table id 1500
     * carries a message string as the first extra argument.
     */
    @Override
    public void updataView(int tableId, long id, BaseInfo obj, Collection<? extends BaseInfo> list, Object... object) {
        super.updataView(tableId, id, obj, list, object);
        if (tableId == R.id.zy008_device_detail_step_tv) {
            if (obj!=null){
                showData((StepSummaryInfo) obj);
            }else {
                Log.i(TAG, "updataView: SportPeriodInfo null...");
            }
        } else if (tableId == 1500 && object != null) {
            String msg = (String) object[0];
            // runOnUiThread posts the toast to the main thread whichever thread delivered the
            // callback.
            runOnUiThread(() -> Toast.makeText(this,msg,Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Fills the step, calorie and distance texts from a stored summary. Calories are divided by
     * 1000 with integer division, so 12345 becomes "12". Distance is divided by 1000 and printed
     * with two decimals, so 1500 becomes "1.50".
     */
    private void showData(StepSummaryInfo summaryInfo) {
        if (summaryInfo!=null){
            Log.i(TAG, "showData: StepSummaryInfo--->"+summaryInfo);
            step_tv.setText(""+summaryInfo.getSteps());
            cal_tv.setText(""+Long.valueOf(summaryInfo.getCalories()) / 1000L);
            if(unit == 0){
                summaryInfo.getDistance();
            }else{
                Double.valueOf(summaryInfo.getDistance() * 0.62137).longValue();
            }
            // String.format uses the default locale, so the decimal separator can be a comma on
            // some devices.
            String km = String.format("%.2f",Double.valueOf(summaryInfo.getDistance()) / 1000) ;
            if(unit == 0){
                diatance_tv.setText(km + "");
            }else{
                // For any unit other than 0, the kilometre value is handed to
                // StepUtil.kmToMiString as a double, and its text is shown instead.
                diatance_tv.setText(StepUtil.kmToMiString(summaryInfo.getDistance() / 1000.0));
            }
        }
    }

    /**
     * Unpair and the head-left id are handled whatever the link state. Every other row acts only
     * while FD170BleManager reports a live connection, and otherwise shows a long "not connected"
     * toast.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id==R.id.zy008_device_detail_unpair_bt){
            FD170DialogUtils.showUnpairDialog(this,mac,devicePresenter);
            return;
        }
        if(id==R.id.head_left_iv){
            finish();
            return;
        }

        if (FD170BleManager.getInstance().isConnection()) {
            if(id==R.id.zy008_device_detail_alarm_llay){
                startActivity(new Intent(this, Fd170AlarmActivity.class));
            }else if(id==R.id.zy008_device_detail_disturb_llay){
                startActivity(new Intent(this, FD170NoDisturbActivity.class));
            }else if(id==R.id.zy008_device_detail_notification_llay){
                startActivity(new Intent(this, FD170NotificationActivity.class));
            }else if(id==R.id.zy008_device_detail_custom_llay){
                // nothing to open for the custom entry
            }else if(id==R.id.zy008_device_detail_reset_llay){
                FD170DialogUtils.showResetDialog(this);
            }else if(id==R.id.zy008_device_detail_update_llay){
                // isFastDoubleClick keeps a quick second tap from opening the update screen twice;
                // the band address and name go along as "ble_mac" and "ble_name".
                if (!CommonUtils.isFastDoubleClick()){
                    Intent intent = new Intent(this, ZY008DeviceNewUpdateActivity.class);
                    intent.putExtra("ble_mac",mac);
                    intent.putExtra("ble_name",bleName);
                    startActivity(intent);
                }
            }else if(id==R.id.zy008_device_detail_hr_llay){
                startActivity(new Intent(this, FD170HRActivity.class));
            }else if(id==R.id.zy008_device_detail_press_llay){
                startActivity(new Intent(this, FD170AutoCheckPressureActivity.class));
            }else if(id==R.id.zy008_device_detail_blood_oxygen_llay){
                startActivity(new Intent(this, FD170BloodOxygenActivity.class));
            }else if(id==R.id.zy008_device_detail_weather_llay){

            }else if(id==R.id.zy008_device_detail_log_upload){
                // The toast is shown before the presenter's syncLog call, so the user sees
                // feedback as soon as log collection begins.
                Toast.makeText(this,AppConfig.mContext.getResources().getString(R.string.toast_start_getLog),Toast.LENGTH_SHORT).show();
                devicePresenter.syncLog(this);

            }else if(id==R.id.zy008_device_detail_dial_llay){
                startActivity(new Intent(this, FD170ClockDialListActivity.class));
            }else if(id == R.id.zy008_device_detail_find_device_llay){
                if(!CommonUtils.isFastDoubleClick()){
                    startActivity(new Intent(this, FD170FindDeviceActivity.class));
                }
            }
        }else {
            Toast.makeText(this,getString(R.string.ble_not_connect),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Runs on the HTTP thread pool. It gathers the band log files from the two FDUploadLog paths
     * and uploads only the first one found. If none are found, it asks the band for all file info
     * with argument 3. The app log file is uploaded in either case.
     */
    private void syncLog() {
        mBandUrlList.clear();
        //上传错误日志
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            mBandUrlList = FDUploadLog.getInstance().getBandLog(this, FDUploadLog.getInstance().bandfilePath_1, FDUploadLog.getInstance().bandfilePath_2);
            LoggerUtil.e(TAG, "获取文件长度：" + mBandUrlList.size());
            if (mBandUrlList.size() > 0) {
                FDUploadLog.getInstance().postBandLogFile(this, mBandUrlList.get(0));
            } else {
                FD170DataSendUtil.getInstance().getAllFileInfo(3);
            }
            //上传APP日志文件
            FDUploadLog.getInstance().getAPPLogFile(this);
        });
    }

    /**
     * Rereads every switch and status from preferences on each resume, so values changed while
     * this screen was paused appear on return. super.onResume is called only at the end.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ...");

        boolean disturbManual_disturb_switch = SharedPreferencesSet.getSharedBooleanData(this,"disturb_switch",false);
        SharedPreferencesSet.getSharedBooleanData(this,"wear_disturb_switch",false);
        boolean disturbTime_disturb_switch = SharedPreferencesSet.getSharedBooleanData(this,"timing_disturb_switch",false);
        // Do-not-disturb is shown as open when either the manual or the timed switch is on.
        if(disturbManual_disturb_switch || disturbTime_disturb_switch){
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_open));
        }else {
            disturb_tv.setText(getResources().getText(R.string.device_detail_status_close));
        }
        // Without notification access, the master notification switch is forced off in preferences
        // and on the band before it is read below, so the label then always shows closed.
        if(!NotifyPermission.isEnabled(getApplication())){
            SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
            FD170DataSendUtil.getInstance().setMessageSwitch(false);
        }
        Boolean master_switch = SharedPreferencesUser.getSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
        Log.i(TAG, "onResume: master_switch--->"+master_switch);
        if(master_switch){
            notf_tv.setText(getResources().getText(R.string.device_detail_status_open));
        }else {
            notf_tv.setText(getResources().getText(R.string.device_detail_status_close));
        }
        // Weather is stored as an int with a default from resources, and only the value 1 counts
        // as on.
        int weather_switch = SharedPreferencesSet.getSharedIntData(this, "weather_switch",
                getResources().getInteger(R.integer.weather_switch));
        // This and the later setChecked calls fire onCheckedChanged, but isPressed is false for
        // them, so nothing is written back or sent to the band.
        weather_cb.setChecked(weather_switch == 1);
        int powerVal = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);
        // Same bond check and display as in initData, but without requesting health data again.
        if (FD170BleManager.getInstance().isBond()){
            power_tv.setText(powerVal+"%");
            showBattery(powerVal,power_iv);
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            setEnabled(true);
        }else {
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        }

        // Read without a default; only a stored 1 shows open, and any other value shows closed.
        int pressure_switch = SharedPreferencesSet.getSharedIntData(this, "pressure_switch");
        pressure_tv.setText(pressure_switch == 1 ? getResources().getText(R.string.device_detail_status_open).toString()
                : getResources().getText(R.string.device_detail_status_close).toString());
        int blood_oxygen_switch = SharedPreferencesSet.getSharedIntData(this, "blood_oxygen_switch");
        bloodOxygen_tv.setText(blood_oxygen_switch == 1 ? getResources().getText(R.string.device_detail_status_open).toString()
                : getResources().getText(R.string.device_detail_status_close).toString());

        boolean sedentary_switch = SharedPreferencesSet.getSharedBooleanData(this, "sedentary_switch", false);
        sedentary_cb.setChecked(sedentary_switch);
        // Heart rate defaults to open when never stored, unlike most other switches here, which
        // default to false.
        boolean hr_switch = SharedPreferencesSet.getSharedBooleanData(this, "hr_switch",true);
        hr_tv.setText(hr_switch ? getResources().getText(R.string.device_detail_status_open)
                : getResources().getText(R.string.device_detail_status_close));
        boolean ble_disconnect_switch = SharedPreferencesSet.getSharedBooleanData(this, "ble_disconnect_switch", false);
        ble_discon_cb.setChecked(ble_disconnect_switch);
        // The default for raise-to-wake comes from a boolean resource rather than a literal.
        boolean rw_bright_switch = SharedPreferencesSet.getSharedBooleanData(this, "rw_bright_switch", getResources().getBoolean(R.bool.rw_bright_switch));
        rw_bright_cb.setChecked(rw_bright_switch);
        boolean rw_cut_switch = SharedPreferencesSet.getSharedBooleanData(this, "rw_cut_switch", false);
        rw_cut_cb.setChecked(rw_cut_switch);
        boolean music_control_switch = SharedPreferencesSet.getSharedBooleanData(this, "music_control_switch", false);
        music_control_cb.setChecked(music_control_switch);

        // Sleep is read through the application context rather than this activity, and it defaults
        // to true.
        boolean sleep_switch = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "sleep_switch", true);
        sleep_cb.setChecked(sleep_switch);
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
        // Fires POWER_REFRESH with no payload each time the screen leaves the foreground, before
        // the superclass stops.
        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.POWER_REFRESH,null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        // Pairs with the addListener call in initAction; without it, events would keep reaching
        // this activity after it is destroyed.
        BlePropertyObservable.getInstance().removeListener(this);
    }

    /**
     * Only acts on presses from the user: isPressed filters out the programmatic setChecked calls
     * made in onResume and in the notice dialog. Most branches send 1 or 0 to the band when sync
     * is enabled and the band is connected, then save the boolean.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.isPressed()){
            int vId = compoundButton.getId();
            Log.i(TAG, "onCheckedChanged: vId--->" + vId);
            Log.i(TAG, "onCheckedChanged: isChecked--->" + b);
            if (vId == R.id.zy008_device_detail_rw_bright_cb) {
                Log.i(TAG, "onCheckedChanged: device_detail_rw_bright_cb--->"+b);
                if(getResources().getBoolean(R.bool.is_syn_ble_master_switch)){
                    if(FD170BleManager.getInstance().isConnection()){
                        FD170DataSendUtil.getInstance().setRaiseWrist(b == true ? 1 : 0);
                    }
                }
                 // The preference is saved even when nothing was sent, so while disconnected the
                 // stored value and the band's setting can differ.
                 SharedPreferencesSet.setSharedBooleanData(this, "rw_bright_switch", b);
            } else if (vId == R.id.zy008_device_detail_rw_cut_cb) {
                if(getResources().getBoolean(R.bool.is_syn_ble_master_switch)){
                    if(FD170BleManager.getInstance().isConnection()){
                        FD170DataSendUtil.getInstance().setTurnWrist(b == true ? 1 : 0);
                    }
                }
                SharedPreferencesSet.setSharedBooleanData(this, "rw_cut_switch", b);
            } else if (vId == R.id.zy008_device_detail_sedentary_cb) {
                if(getResources().getBoolean(R.bool.is_syn_ble_master_switch)){
                    if(FD170BleManager.getInstance().isConnection()){
                        FD170DataSendUtil.getInstance().setSitRemind(b == true ? 1 : 0);
                    }
                }
                SharedPreferencesSet.setSharedBooleanData(this, "sedentary_switch", b);
            } else if (vId == R.id.zy008_device_detail_discon_cb) {
                if(getResources().getBoolean(R.bool.is_syn_ble_master_switch)){
                    if(FD170BleManager.getInstance().isConnection()){
                        FD170DataSendUtil.getInstance().setBleDisconnectSwitch(b == true ? 1 : 0);
                    }
                }
                SharedPreferencesSet.setSharedBooleanData(this, "ble_disconnect_switch", b);
            }else if(vId == R.id.zy008_device_detail_music_control_cb){
                // The music switch needs notification access. Without it, nothing is saved and the
                // notice dialog opens; the box stays checked until a dialog action clears it.
                if(NotifyPermission.isEnabled(getApplication())){
                    FD170NotificationPresenter notificationPresenter = FD170NotificationPresenter.getInstance();
                    MediaUtil.getInstance().initMedia();
                    if(getResources().getBoolean(R.bool.is_syn_ble_master_switch)){
                        if(FD170BleManager.getInstance().isConnection()){
                            FD170DataSendUtil.getInstance().setMusicSwitch(b == true ? 1 : 0);
                        }
                    }
                    SharedPreferencesSet.setSharedBooleanData(this, "music_control_switch", b);
                }else {
                    showHealthNoticeDailog();
                }

            } else if (vId == R.id.zy008_device_detail_weather_cb) {
                // Weather is saved as an int, 1 or 0, before the send, unlike the boolean
                // switches, which are saved after it; the second argument sent is always 0.
                SharedPreferencesSet.setSharedIntData(this, "weather_switch", b==true ? 1 : 0);
                if(getResources().getBoolean(R.bool.is_syn_ble_master_switch)){
                    if(FD170BleManager.getInstance().isConnection()){
                        FD170DataSendUtil.getInstance().setWeather_switch(b == true ? 1 : 0,
                                0);
                    }
                }
            }else if(vId == R.id.zy008_device_detail_sleep_cb){
                if(getResources().getBoolean(R.bool.is_syn_ble_master_switch)){
                    if(FD170BleManager.getInstance().isConnection()){
                    }
                }
                // For the sleep switch, only the preference is saved; no command is sent to the
                // band.
                SharedPreferencesSet.setSharedBooleanData(this, "sleep_switch", b);
            }
            Log.i(TAG, "onCheckedChanged: ");
        }
    }

    /**
     * Handles the eight subscribed events. BLUETOOTH_OFF and STATE_DISCONNECTED reset the display
     * to not connected; BLE_POWER, BLE_RESET and SPORT_TOTAL_DATA read their payload from objects.
     */
    @Override
    public void updateView(BleEventImp event, String mac, Object... objects) {
        if(ErrorID.Error_ble == event){
            // The error payload is expected as the first object; an optional message may follow
            // it.
            ErrorID errorID = (ErrorID) objects[0];
            if(objects.length >= 2){
                String msg = (String) objects[1];
            }
        } else if (event == FD170BleEvent.STATE_CONNECTED) {
            Log.i(TAG, "updateView: STATE_CONNECTED");
        } else if (event == FD170BleEvent.BLUETOOTH_ON) {
        } else if (FD170BleEvent.BLUETOOTH_OFF == event) {
            Log.i(TAG, "updateView: BLUETOOTH_OFF");
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        }else if(FD170BleEvent.STATE_DISCONNECTED == event){
            Log.i(TAG, "updateView: STATE_DISCONNECTED");
            power_iv.setVisibility(View.GONE);
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        }else if(FD170BleEvent.BLE_RESET == event){
            // Acts only on a single payload equal to 0. It then deletes the stored device record
            // using the manager's current address, clears the saved address and name, tells other
            // listeners to refresh their band lists, and closes this screen.
            if(objects!=null&&objects.length==1&&(int)objects[0]==0){
                devicePresenter.deleteDeviceInfo(FD170BleManager.getInstance().getMac());
                SharedPreferencesBle.setSharedStringData(this,SharedPreferencesBle.BLE_MAC,null);
                SharedPreferencesBle.setSharedStringData(this,SharedPreferencesBle.BLE_NAME,"");
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEL_BAND_REFRESH,null);
                finish();
            }
        }else if(BaseBleEvent.BLE_POWER == event){
            Log.i(TAG, "updateView: BLE_POWER,mac--->"+mac);
            Log.i(TAG, "updateView: BLE_POWER,power--->"+objects[0]);
            // Ignores battery reports for any address other than the one this screen was opened
            // with. The value is converted through a string, so a payload of 80 becomes 80 and
            // selects the third battery image.
            if(this.mac.equals(mac)){
                power_tv.setText(objects[0] + "%");
                conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
                setEnabled(true);
                showBattery(Integer.valueOf(objects[0]+""),power_iv);
            }
        } else if (FD170BleEvent.SPORT_TOTAL_DATA == event) {
            // Handles a single StepSummaryInfo with the same formatting as showData, for example
            // 2000 distance becomes "2.00" kilometres.
            if(objects!=null&&objects.length==1){
                StepSummaryInfo summaryInfo = (StepSummaryInfo)objects[0];
                step_tv.setText(""+summaryInfo.getSteps());
                cal_tv.setText("" + summaryInfo.getCalories() / 1000L);
                String kmStr = String.format("%.2f",Double.valueOf(summaryInfo.getDistance()) / 1000) ;
                if(unit == 0){
                    diatance_tv.setText(kmStr + "");
                }else{
                    diatance_tv.setText(StepUtil.kmToMiString(summaryInfo.getDistance() / 1000.0));
                }
            }
        }
    }

    /**
     * Explains why music control needs notification access. The dialog is shown first and its
     * content set afterwards, on a transparent window background.
     */
    private void showHealthNoticeDailog() {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_zensatix_health_notice, null);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setContentView(view);
        // Tapping outside does not close the dialog. Back does, and resets the switch like the
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        // Back cancels the dialog; this listener then unchecks the box and stores false, so the
        // switch never stays on without permission.
        dialog.setOnCancelListener(d -> {
            music_control_cb.setChecked(false);
            SharedPreferencesSet.setSharedBooleanData(ZY008DetailActivity.this, "music_control_switch", false);
        });

        // The first button only closes the dialog and turns the music switch off.
        TextView cancel1 = view.findViewById(R.id.private_dialog_cancel_1_tv);
        cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                music_control_cb.setChecked(false);
                SharedPreferencesSet.setSharedBooleanData(ZY008DetailActivity.this, "music_control_switch", false);
            }
        });

        // The second button turns the switch off as well, then opens the accessibility settings.
        // The user must return and press the switch again once access is granted.
        TextView cancel2 = view.findViewById(R.id.private_dialog_cancel_2_tv);
        cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                music_control_cb.setChecked(false);
                SharedPreferencesSet.setSharedBooleanData(ZY008DetailActivity.this, "music_control_switch", false);
                NotifyPermission.launchAccessibilitySettings(getApplication(), true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Picks one of ten battery images by percentage: 95 or more gives the first, then each band of
     * ten down to above 15, and 15 or less gives the last. For example 90 gives the second and 10
     * gives the tenth.
     */
    private void showBattery(int value,ImageView power_iv) {
        // Visibility is set on the field while the image is set on the parameter; every caller
        // here passes the field itself, so both refer to the same view.
        this.power_iv.setVisibility(View.VISIBLE);
        if(value>=95){
            power_iv.setBackgroundResource(R.drawable.dianci_01);
        }else if(value>85){
            power_iv.setBackgroundResource(R.drawable.dianci_02);
        }else if(value>75){
            power_iv.setBackgroundResource(R.drawable.dianci_03);
        }else if(value>65){
            power_iv.setBackgroundResource(R.drawable.dianci_04);
        }else if(value>55){
            power_iv.setBackgroundResource(R.drawable.dianci_05);
        }else if(value>45){
            power_iv.setBackgroundResource(R.drawable.dianci_06);
        }else if(value>35){
            power_iv.setBackgroundResource(R.drawable.dianci_07);
        }else if(value>25){
            power_iv.setBackgroundResource(R.drawable.dianci_08);
        }else if(value>15){
            power_iv.setBackgroundResource(R.drawable.dianci_09);
        }else{
            power_iv.setBackgroundResource(R.drawable.dianci_10);
        }
    }
}
