/*
 * Shows the detail screen for one paired band: its name, battery text and icon, connection state,
 * today's steps and sleep hours, and a sleep switch. onCreate takes the device MAC from the
 * launching intent, binds the views, fills them from shared preferences, then either asks the band
 * for today's data (when bonded) or loads the stored day summary from the database, and finally
 * subscribes to BLE events. Step and sleep values reach the screen two ways: presenter results
 * through updataView and live SPORT_TOTAL_DATA events through updateView. onResume refreshes
 * battery, connection and new-version state whenever the screen returns, and onDestroy
 * unsubscribes from the event observable.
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
import com.zensatix.common.business.presenter.FDBandUpdatePresenter;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.fendalog.FDUploadLog;
import com.zensatix.common.fendalog.entity.BandFileUrlBean;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170DevicePresenter;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.devices.update.ZY016DeviceUpdateActivity;
import com.zensatix.fd170.devices.utils.FD170DialogUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.net.HttpThreadPoolUtil;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The activity is its own click, checkbox and BLE event listener, so all callbacks below share the
 * same view fields and the mac set in onCreate.
 */
public class ZY016DetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, BleEvent {
    private static final String TAG = "ZY016DetailActivity";
    /**
     * Replaced in onCreate by the "device" intent extra; it filters BLE_POWER events, keys the
     * database step lookup and is handed to the unpair dialog and update screen.
     */
    private String mac = "";
    /**
     * Filled in initData from the stored BLE_NAME and passed on to the update screen as
     * "ble_name".
     */
    private String bleName = "";
    private TextView band_name_tv;
    private TextView step_tv;
    private TextView mac_tv;
    private TextView power_tv;
    private ImageView power_iv;
    private TextView conn_tv;
    private TextView new_band_tv;
    private TextView sleep_tv;
    private View sleep_view;
    private CheckBox sleep_cb;
    private LinearLayout device_status_ll;
    private FD170DevicePresenter devicePresenter;
    private FD170StepSummaryPresenter stepSummaryPresenter;
    /**
     * syncLog assigns this field from its background task rather than adding to the existing list,
     * so the earlier clear() affects only the old list object.
     */
    private List<BandFileUrlBean> mBandUrlList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initSetting and initData because both write into the view
        // fields; initSetting must precede initData because initData uses stepSummaryPresenter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy016_detail_activity);
        ARouter.getInstance().inject(this);
        mac = getIntent().getStringExtra("device");
        initView();
        initSetting();
        initData();
        initAction();
    }


    private void initAction() {
        // Only these event types are delivered to updateView; a new event must be added here as
        // well as handled there.
        BleEventImp[] bleEvents = {FD170BleEvent.BLUETOOTH_ON,
                FD170BleEvent.BLUETOOTH_OFF,
                ErrorID.Error_ble,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.BLE_RESET,
                BaseBleEvent.BLE_POWER,
                FD170BleEvent.SPORT_TOTAL_DATA,
        };

        BlePropertyObservable.getInstance().addListener(this, bleEvents);
    }

    private void initSetting() {
        String deviceName = SharedPreferencesBle.getSharedStringData(ZY016DetailActivity.this, SharedPreferencesBle.BLE_NAME);
        band_name_tv.setText(deviceName);
        // The step request in initData passes the step TextView id, and updataView matches on that
        // same id to recognise the result.
        devicePresenter = new FD170DevicePresenter(this, this);
        stepSummaryPresenter = new FD170StepSummaryPresenter(this, this);
    }


    private void initData() {
        bleName = SharedPreferencesBle.getSharedStringData(ZY016DetailActivity.this, SharedPreferencesBle.BLE_NAME);
        int power = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);
        // When bonded the cached battery level is shown and the band is asked for today's data;
        // otherwise the day summary is read from the database for the current time in seconds,
        // e.g. 5,250 ms becomes 5.
        if (FD170BleManager.getInstance().isBond()) {
            power_tv.setText(power + "%");
            showBattery(power, power_iv);
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            setEnabled(true);
            FD170DataSendUtil.getInstance().getTodayHealthData();
        } else {
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
            if (null != stepSummaryPresenter) {
                stepSummaryPresenter.getStepDayFromDB(R.id.zy016_device_detail_step_tv, System.currentTimeMillis() / 1000, mac);
            }
        }
        // With no stored value the sleep switch defaults to on.
        boolean sleep_switch_flag = SharedPreferencesSet.getSharedBooleanData(ZY016DetailActivity.this, "sleep_switch", true);
        sleep_cb.setChecked(sleep_switch_flag);
    }

    /**
     * sleep_view is shown exactly while the checkbox is disabled and hidden while it is enabled.
     */
    private void setEnabled(boolean enabled) {
        if (enabled) {
            sleep_view.setVisibility(View.GONE);
        } else {
            sleep_view.setVisibility(View.VISIBLE);
        }
        sleep_cb.setEnabled(enabled);
    }

    private void initView() {
        initTitleBar(R.string.device_detail_title_016);
        device_status_ll = ((LinearLayout) findViewById(R.id.device_status_ll));
        band_name_tv = ((TextView) findViewById(R.id.zy016_device_detail_band_name_tv));
        step_tv = ((TextView) findViewById(R.id.zy016_device_detail_step_tv));
        mac_tv = ((TextView) findViewById(R.id.zy016_device_temp_detail_mac_tv));
        power_tv = ((TextView) findViewById(R.id.zy016_device_detail_power_tv));
        power_iv = ((ImageView) findViewById(R.id.zy016_device_detail_power_iv));
        conn_tv = ((TextView) findViewById(R.id.zy016_device_detail_conn_tv));
        new_band_tv = (TextView) findViewById(R.id.zy016_device_detail_new_tv);

        sleep_view = findViewById(R.id.zy016_device_detail_sleep_view);

        sleep_cb = ((CheckBox) findViewById(R.id.zy016_device_detail_sleep_cb));
        sleep_tv = ((TextView) findViewById(R.id.zy016_device_detail_sleep_tv));
        // Registered here, so the setChecked calls in initData and onResume also reach
        // onCheckedChanged.
        sleep_cb.setOnCheckedChangeListener(this);

        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.zy016_device_detail_update_llay).setOnClickListener(this);
        findViewById(R.id.zy016_device_detail_log_upload).setOnClickListener(this);
        findViewById(R.id.zy016_device_detail_unpair_bt).setOnClickListener(this);
        findViewById(R.id.zy016_device_detail_reset_llay).setOnClickListener(this);
    }

    /**
     * Results arrive keyed by id; id 1500 carries a message string in args[0], which is toasted
     * through runOnUiThread so it works when this is called off the main thread.
     */
    @Override
    public void updataView(int id, long deviceId, BaseInfo info, Collection<? extends BaseInfo> infolist, Object... args) {
        super.updataView(id, deviceId, info, infolist, args);
        //更新步数和睡眠信息
        if (id == R.id.zy016_device_detail_step_tv) {
            if (null != info) {
                showData((StepSummaryInfo) info);
                Log.i(TAG, "showData: StepSummaryInfo--->" + info);
            } else {
                Log.i(TAG, "updataView: SportPeriodInfo null...");
            }
        } else if (id == 1500 && null != args) {
            String str = (String) args[0];
            runOnUiThread(() ->
                    Toast.makeText(ZY016DetailActivity.this, str, Toast.LENGTH_SHORT).show()
            );
        }
    }

    /**
     * Steps are shown as a raw count and sleep as decimal hours rounded to two places.
     */
    private void showData(StepSummaryInfo info) {
        if (null != info) {
            Log.i(TAG, "showData: StepSummaryInfo--->" + info);
            //步数
            step_tv.setText("" + info.getSteps());
            //睡眠
            int sleepTime = info.getSleepTime();
            // sleepTime is treated as minutes: 135 gives 135/60 = 2 plus 15/60f = 0.25, so 2.25;
            // 100 gives 1.6667, and Math.round(166.67) / 100 prints 1.67.
            float hour = sleepTime / 60 + (sleepTime % 60 / (float) 60);
            //保留两位小数
            sleep_tv.setText("" + (Math.round(hour * 100.0F) / 100.0F));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        // Unpair and back are handled whatever the link state; every other action needs an active
        // connection (isConnection, not the isBond used for the display) or shows a long toast.
        if (vId == R.id.zy016_device_detail_unpair_bt) {
            //解除配对
            FD170DialogUtils.showUnpairDialog(ZY016DetailActivity.this, mac, devicePresenter);
        } else if (vId == R.id.head_left_iv) {
            //返回
            finish();
        } else if (FD170BleManager.getInstance().isConnection()) {
            if (vId == R.id.zy016_device_detail_reset_llay) {
                //恢复出厂设置
                FD170DialogUtils.showResetDialog(ZY016DetailActivity.this);
            } else if (vId == R.id.zy016_device_detail_update_llay) {
                //设备升级
                if (CommonUtils.isFastDoubleClick()) {
                    //重复点击
                } else {
                    Intent intent = new Intent(ZY016DetailActivity.this, ZY016DeviceUpdateActivity.class);
                    intent.putExtra("ble_mac", mac);
                    intent.putExtra("ble_name", bleName);
                    startActivity(intent);
                }

            } else if (vId == R.id.zy016_device_detail_log_upload) {
                //上传日志
                Toast.makeText(ZY016DetailActivity.this, AppConfig.mContext.getResources().getString(R.string.toast_start_getLog), Toast.LENGTH_SHORT).show();
                // Log upload is delegated to the presenter, which receives this activity as
                // context.
                devicePresenter.syncLog(ZY016DetailActivity.this);
            }
        } else {
            Toast.makeText(ZY016DetailActivity.this, getString(R.string.ble_not_connect), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the list on the calling thread, then on a pool thread fetches band log entries from
     * the two file paths; it posts just the first entry if any exist, otherwise asks the band for
     * file info with argument 3, and in both cases then collects the app log.
     */
    private void syncLog() {
        mBandUrlList.clear();   //清空
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            mBandUrlList = FDUploadLog.getInstance().getBandLog(ZY016DetailActivity.this, FDUploadLog.getInstance().bandfilePath_1, FDUploadLog.getInstance().bandfilePath_2);
            LoggerUtil.e(TAG, "获取文件长度：" + mBandUrlList.size());
            if (mBandUrlList.size() > 0) {
                FDUploadLog.getInstance().postBandLogFile(ZY016DetailActivity.this, mBandUrlList.get(0));
            } else {
                FD170DataSendUtil.getInstance().getAllFileInfo(3);
            }
            FDUploadLog.getInstance().getAPPLogFile(ZY016DetailActivity.this);
        });
    }

    /**
     * Repeats the battery and connection display from initData without requesting data, so it also
     * reflects changes made while another screen was on top.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ...");
        int power = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.BLE_POWER);
        if (FD170BleManager.getInstance().isBond()) {
            power_tv.setText(power + "%");
            showBattery(power, power_iv);
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
            setEnabled(true);
        } else {
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        }

        //新版本信息显示
        if (FDBandUpdatePresenter.isHasNewBandVersion()) {
            new_band_tv.setVisibility(View.VISIBLE);
        } else {
            new_band_tv.setVisibility(View.GONE);
        }
        // Reread so a switch change stored elsewhere is shown; the isPressed check in
        // onCheckedChanged keeps this call from writing it back.
        boolean sleep_switch_flag = SharedPreferencesSet.getSharedBooleanData(ZY016DetailActivity.this, "sleep_switch", true);
        sleep_cb.setChecked(sleep_switch_flag);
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
        // Leaving the screen fires POWER_REFRESH with no arguments to the other listeners.
        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.POWER_REFRESH, null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        // Unsubscribing stops the observable from calling into this destroyed activity and its
        // views.
        BlePropertyObservable.getInstance().removeListener(this);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed is true only for a user tap, so programmatic setChecked calls are ignored
        // here.
        if (buttonView.isPressed()) {
            int vId = buttonView.getId();
            Log.i(TAG, "onCheckedChanged: vId--->" + vId);
            Log.i(TAG, "onCheckedChanged: isChecked--->" + isChecked);
            if (vId == R.id.zy016_device_detail_sleep_cb) {
                //关闭睡眠---总开关
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        FD170DataSendUtil.getInstance().setSleepSwitch(isChecked ? 1 : 0);
                    }
                }
                SharedPreferencesSet.setSharedBooleanData(ZY016DetailActivity.this, "sleep_switch", isChecked);
            }
            Log.i(TAG, "onCheckedChanged: ");
        }
    }

    @Override
    public void updateView(BleEventImp eventType, String mac, Object... args) {
        if (ErrorID.Error_ble == eventType) {
            ErrorID iderror = (ErrorID) args[0];
            if (args.length >= 2) {
                String errorMsg = (String) args[1];
            }
        } else if (eventType == FD170BleEvent.STATE_CONNECTED) {
            Log.i(TAG, "updateView: STATE_CONNECTED");
        } else if (eventType == FD170BleEvent.BLUETOOTH_ON) {
        } else if (FD170BleEvent.BLUETOOTH_OFF == eventType) {
            Log.i(TAG, "updateView: BLUETOOTH_OFF");
            // Bluetooth off and disconnection produce the same display: no battery text,
            // not-connected label and a disabled sleep switch.
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        } else if (FD170BleEvent.STATE_DISCONNECTED == eventType) {
            Log.i(TAG, "updateView: STATE_DISCONNECTED");
            power_tv.setText("");
            conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_no_con));
            setEnabled(false);
        } else if (FD170BleEvent.BLE_RESET == eventType) {
            // Acts only on a single argument equal to 0: it deletes the device record for the
            // manager's current MAC, clears the stored MAC to null and name to "", tells other
            // listeners through DEL_BAND_REFRESH, then closes the screen.
            if (null != args && args.length == 1 && (int) args[0] == 0) {
                devicePresenter.deleteDeviceInfo(FD170BleManager.getInstance().getMac());
                SharedPreferencesBle.setSharedStringData(ZY016DetailActivity.this, SharedPreferencesBle.BLE_MAC, null);
                SharedPreferencesBle.setSharedStringData(ZY016DetailActivity.this, SharedPreferencesBle.BLE_NAME, "");
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEL_BAND_REFRESH, null);
                finish();
            }
        } else if (BaseBleEvent.BLE_POWER == eventType) {
            Log.i(TAG, "updateView: BLE_POWER,mac--->" + mac);
            Log.i(TAG, "updateView: BLE_POWER,power--->" + args[0]);
            // Only power reports for this screen's device update it; the level is converted
            // through a string so an Integer or numeric String both parse, e.g. 72 shows "72%" and
            // the dianci_04 icon.
            if (this.mac.equals(mac)) {
                power_tv.setText("" + args[0] + "%");
                conn_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_con));
                setEnabled(true);
                showBattery(Integer.valueOf("" + args[0]), power_iv);
            }
        } else if (FD170BleEvent.SPORT_TOTAL_DATA == eventType) {
            // Live totals use the same minutes-to-hours formula as showData, so both paths print
            // identical values.
            if (null != args && args.length == 1) {
                StepSummaryInfo stepSummaryInfo = (StepSummaryInfo) args[0];
                step_tv.setText("" + stepSummaryInfo.getSteps());
                int sleepTime = stepSummaryInfo.getSleepTime();
                float hour = sleepTime / 60 + (sleepTime % 60 / (float) 60);
                sleep_tv.setText("" + (Math.round(hour * 100.0F) / 100.0F));
            }
        }
    }

    /**
     * Ten icons in bands of ten with strict lower bounds: 95 and up is dianci_01, 85 falls to
     * dianci_03 because it is not above 85, and 15 or below, negatives included, is dianci_10.
     */
    private void showBattery(int power, ImageView power_iv) {
        if (power >= 95)
            power_iv.setBackgroundResource(R.drawable.dianci_01);
        else if (power > 85)
            power_iv.setBackgroundResource(R.drawable.dianci_02);
        else if (power > 75)
            power_iv.setBackgroundResource(R.drawable.dianci_03);
        else if (power > 65)
            power_iv.setBackgroundResource(R.drawable.dianci_04);
        else if (power > 55)
            power_iv.setBackgroundResource(R.drawable.dianci_05);
        else if (power > 45)
            power_iv.setBackgroundResource(R.drawable.dianci_06);
        else if (power > 35)
            power_iv.setBackgroundResource(R.drawable.dianci_07);
        else if (power > 25)
            power_iv.setBackgroundResource(R.drawable.dianci_08);
        else if (power > 15)
            power_iv.setBackgroundResource(R.drawable.dianci_09);
        else
            power_iv.setBackgroundResource(R.drawable.dianci_10);
    }
}
