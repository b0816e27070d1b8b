/*
 * Runs the pairing screen for a band chosen on the scan screen. onCreate reads the MAC and name
 * from the intent, starts the background sync service, asks FD170BleManager to connect, and starts
 * a dot animation driven by a Handler message that reposts itself. Connection results arrive
 * through updateView from BlePropertyObservable and switch the screen between its pairing, success
 * and failure layouts. A disconnect is retried up to three times unless IS_CONNECT_PARAMETERS is
 * set. The retry button repeats the connect path only while Bluetooth is on, and the complete
 * button records the app choice and opens the main screen.
 */
package com.zensatix.fd170.connect.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.enums.IsAppEnum;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.entity.db.DeviceInfo;
import com.zensatix.fd170.main.activity.FD170MainActivity;
import com.zensatix.fd170.service.FD170BleDataSyncService;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.RunActivityManager;

/**
 * 蓝牙配对的界面
 */
@Route(path = "/fd170/FD170DevicePairGuideActivity")
public class FD170DevicePairGuideActivity extends BaseActivity implements BleEvent {
    private static final String TAG = "FD170DevicePairGuideActivity";

    private String bleName, mac;
    private ImageView display_iv;
    private TextView text1_tv, text2_tv;
    private Button complete_bt, cancel_bt, retry_bt;
    private LinearLayout device_pair_loading_llay;
    private ConstraintLayout retry_llay;
    private DeviceInfo deviceInfo;

    private int connectTime = 0;
    private boolean isPairSuccess = false;

    private ImageView img_band_connect;

    private ImageView connect_dot_1, connect_dot_2, connect_dot_3, connect_dot_4, connect_dot_5;
    private int index = 0;
    private final int msg_connecting = 10001;
    /**
     * Each msg_connecting message redraws the dots, advances index and posts itself again 500 ms
     * later, so the animation keeps cycling. In the shown code only onDestroy removes the message,
     * so neither pairSuccessShow nor pairFailShow stops it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msg_connecting) {
                // Dropping any queued copy first keeps a single timer chain. When pairShow posts
                // an immediate message while a delayed one is pending, handling the immediate one
                // removes the delayed one, so the dots do not speed up.
                FD170DevicePairGuideActivity.this.handler.removeMessages(msg_connecting);
                showUI();
                index++;
                FD170DevicePairGuideActivity.this.handler.sendEmptyMessageDelayed(msg_connecting, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_pair_guide);
        ARouter.getInstance().inject(FD170DevicePairGuideActivity.this);
        getIntent();
        // The MAC is upper-cased before it is stored in deviceInfo, and the reconnect in
        // updateView reuses that form.
        mac = getIntent().getStringExtra("ble_mac").toUpperCase();
        bleName = getIntent().getStringExtra("ble_name");
        // initView must run after bleName is read because it chooses the tip text and image from
        // the name. initAction subscribes only after the views exist, so updateView never meets
        // unset fields.
        initView();
        initData();
        initAction();
        //记录当前获取到的设备信息
        deviceInfo = new DeviceInfo();
        //保存设备名称
        deviceInfo.setDeviceName(bleName);
        //保存设备MAC值
        deviceInfo.setDeviceMac(mac);
        // From Android 8.0 the platform limits plain background service starts, so the foreground
        // variant is used there and startService covers older versions.
        Intent service = new Intent(getApplicationContext(), FD170BleDataSyncService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundService(service);
        }else{
            startService(service);
        }

        Log.i(TAG, "onCreate: mac--->" + mac);

        // Without a MAC no connect is issued and the animation is not started, so the screen stays
        // in its initial layout.
        if (mac != null && !TextUtils.isEmpty(mac)) {
            LoggerUtil.i(TAG, "搜索成功，开始连接设备:" + mac, "LogData/bleConnectLog.txt", false);
            SharedPreferencesBle.setSharedStringData(FD170DevicePairGuideActivity.this, SharedPreferencesBle.BLE_NAME, deviceInfo.getDeviceName());
            FD170BleManager.getInstance().connect(mac);

            index = 0;
            handler.sendEmptyMessage(msg_connecting);
            // Clearing IS_CONNECT_PARAMETERS here means that, unless other code sets it during the
            // attempt, a disconnect takes the automatic reconnect branch in updateView instead of
            // failing at once.
            SharedPreferencesBles.setSharedBooleanData(this, SharedPreferencesBles.IS_NEED_RECONNECT, false);
            SharedPreferencesBles.setSharedBooleanData(this, SharedPreferencesBles.IS_CONNECT_PARAMETERS, false);
        }

    }

    private void initAction() {
        // updateView dispatches on exactly these keys; the listener is removed again in onDestroy.
        BleEventImp[] events = new BleEventImp[]{
                ErrorID.Error_ble,
                FD170BleEvent.BLUETOOTH_ON,
                FD170BleEvent.BLUETOOTH_OFF,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED,
        };
        BlePropertyObservable.getInstance().addListener(this, events);
    }

    private void initView() {
        connect_dot_1 = (ImageView) findViewById(R.id.connect_dot_1);
        connect_dot_2 = (ImageView) findViewById(R.id.connect_dot_2);
        connect_dot_3 = (ImageView) findViewById(R.id.connect_dot_3);
        connect_dot_4 = (ImageView) findViewById(R.id.connect_dot_4);
        connect_dot_5 = (ImageView) findViewById(R.id.connect_dot_5);

        findViewById(R.id.back_iv).setOnClickListener(this);

        display_iv = (ImageView) findViewById(R.id.device_pair_guide_im_iv);
        text1_tv = (TextView) findViewById(R.id.device_pair_guide_text1_tv);
        text2_tv = (TextView) findViewById(R.id.device_pair_guide_text2_tv);

        complete_bt = (Button) findViewById(R.id.device_pair_guide_complete_bt);
        complete_bt.setOnClickListener(this);
        cancel_bt = (Button) findViewById(R.id.device_pair_guide_cancel_bt);
        cancel_bt.setOnClickListener(this);
        retry_bt = (Button) findViewById(R.id.device_pair_guide_retry_bt);
        retry_bt.setOnClickListener(this);
        retry_llay = (ConstraintLayout) findViewById(R.id.device_pair_guide_retry_llay);
        device_pair_loading_llay = (LinearLayout) findViewById(R.id.device_pair_loading_llay);

        img_band_connect = (ImageView)findViewById(R.id.img_band_connect);

        // The name checks run in order and the first match wins. Only the 016 and 008 names also
        // swap the band image, and a name that matches none keeps the layout's default text.
        if (BaseUtils.checkISZY016BleName(bleName)) {
            text2_tv.setText(R.string.text_pair_tip2);
            img_band_connect.setImageResource(R.drawable.shouhuan);
        }else if (BaseUtils.checkISZY008BleName(bleName)){
            text2_tv.setText(R.string.text_pair_008_tip);
            img_band_connect.setImageResource(R.drawable.shouhuan);
        }else if (BaseUtils.checkIsZY025BleName(bleName)){
            text2_tv.setText(R.string.text_pair_025_tip);
        }else if (BaseUtils.checkISZY017BleName(bleName)){
            text2_tv.setText(R.string.text_pair_017_tip);
        }else if (BaseUtils.checkISZY023BleName(bleName)){
            text2_tv.setText(R.string.text_pair_023_tip);
        }
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.back_iv) {
            finish();
        } else if (i == R.id.device_pair_guide_complete_bt) {
            // Other activities tracked by RunActivityManager are finished first (this class is
            // passed in), then the main screen starts and this activity finishes itself.
            RunActivityManager.getInstance().finishAllActivityExceptOne2(FD170DevicePairGuideActivity.class);
            // IS_APP stores the enum ordinal, so reordering IsAppEnum would change what stored
            // values mean.
            SharedPreferencesUser.setSharedIntData(FD170DevicePairGuideActivity.this, SharedPreferencesUser.IS_APP, IsAppEnum.FD170.ordinal());
            SharedPreferencesUser.setSharedBooleanData(FD170DevicePairGuideActivity.this, SharedPreferencesUser.IS_FIRST_BIND_DEVICE, true);
            Intent intent = new Intent(FD170DevicePairGuideActivity.this, FD170MainActivity.class);
            startActivity(intent);
            finish();
        } else if (i == R.id.device_pair_guide_retry_bt) {
            // A retry needs no reset of connectTime, because every path into pairFailShow sets it
            // to 0 first; each retry therefore gets the full three automatic reconnects.
            if (FD170BleManager.getInstance().isBluetoothEnable()) {

                if (mac != null && !TextUtils.isEmpty(mac)) {
                    LoggerUtil.i(TAG, "搜索成功，开始连接设备:" + mac, "LogData/bleConnectLog.txt", false);
                    SharedPreferencesBle.setSharedStringData(FD170DevicePairGuideActivity.this, SharedPreferencesBle.BLE_NAME, deviceInfo.getDeviceName());
                    FD170BleManager.getInstance().connect(mac);

                    SharedPreferencesBles.setSharedBooleanData(this, SharedPreferencesBles.IS_NEED_RECONNECT, false);
                    SharedPreferencesBles.setSharedBooleanData(this, SharedPreferencesBles.IS_CONNECT_PARAMETERS, false);
                    pairShow();
                }
            } else {
                showOpenSystemBleDialog();
            }

        } else if (i == R.id.device_pair_guide_cancel_bt) {
            finish();
        }
    }


    /**
     * Asks the user to turn Bluetooth on, using a custom layout. setContentView is called after
     * show() because the dialog builds its default layout on first show, which would otherwise
     * replace this view. The transparent background lets the inflated layout's own shape show.
     */
    public void showOpenSystemBleDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_base, null);

        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialog_title_tv = (TextView) view.findViewById(R.id.dialog_title_tv);
        dialog_title_tv.setText(R.string.text_remind);
        TextView dialog_content_tv = (TextView) view.findViewById(R.id.dialog_content_tv);
        dialog_content_tv.setText(R.string.dialog_open_ble_content);

        final TextView dialog_cancel_tv = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        dialog_cancel_tv.setText(R.string.common_cancel);
        final TextView dialog_again_tv = (TextView) view.findViewById(R.id.dialog_again_tv);
        dialog_again_tv.setText(R.string.common_ok);

        //取消按钮
        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定按钮，开启蓝牙
        dialog_again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Turning Bluetooth on does not restart pairing: the BLUETOOTH_ON branch in
                // updateView is empty, so the user has to tap retry again.
                FD170BleManager.getInstance().enableBluetooth();
            }
        });

    }

    /**
     * Puts the screen back in its pairing state. index is reset so the animation starts on the
     * first dot, and the result image and all buttons are hidden until updateView reports an
     * outcome.
     */
    private void pairShow() {
        index = 0;
        handler.sendEmptyMessage(msg_connecting);
        device_pair_loading_llay.setVisibility(View.VISIBLE);
        display_iv.setVisibility(View.GONE);

        text1_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_pairing));

        if (BaseUtils.checkISZY016BleName(bleName)){
            text2_tv.setText(R.string.text_pair_tip2);
        }else if (BaseUtils.checkISZY008BleName(bleName)){
            text2_tv.setText(R.string.text_pair_008_tip);
        }else if (BaseUtils.checkIsZY025BleName(bleName)){
            text2_tv.setText(R.string.text_pair_025_tip);
        }else if (BaseUtils.checkISFD170BleName(bleName)){
            text2_tv.setText(getResources().getString(R.string.text_pair_tip));
        }else if (BaseUtils.checkISZY017BleName(bleName)){
            text2_tv.setText(getResources().getString(R.string.text_pair_017_tip));
        }

        complete_bt.setVisibility(View.GONE);
        retry_llay.setVisibility(View.GONE);
        cancel_bt.setVisibility(View.GONE);
        retry_bt.setVisibility(View.GONE);
    }

    private void pairSuccessShow() {
        // Setting isPairSuccess makes a later BLUETOOTH_OFF event leave the success layout in
        // place.
        isPairSuccess = true;
        device_pair_loading_llay.setVisibility(View.GONE);
        display_iv.setVisibility(View.VISIBLE);
        display_iv.setImageResource(R.drawable.succeed);
        text1_tv.setText(AppConfig.mContext.getResources().getString(R.string.ble_pair_success));
        text2_tv.setText(AppConfig.mContext.getResources().getString(R.string.text_tongbu));
        complete_bt.setVisibility(View.VISIBLE);
    }

    private void pairFailShow() {
        isPairSuccess = false;
        device_pair_loading_llay.setVisibility(View.GONE);
        display_iv.setVisibility(View.VISIBLE);
        display_iv.setImageResource(R.drawable.defeated);
        text1_tv.setText(AppConfig.mContext.getResources().getString(R.string.ble_pair_fail));
        // text_retry is a format string, and bleName fills its placeholder.
        text2_tv.setText(String.format(getString(R.string.text_retry), bleName));
        complete_bt.setVisibility(View.GONE);
        retry_llay.setVisibility(View.VISIBLE);
        cancel_bt.setVisibility(View.VISIBLE);
        retry_bt.setVisibility(View.VISIBLE);
    }


    @Override
    public void updateView(BleEventImp key, String action, Object... objs) {
        if (ErrorID.Error_ble == key) {
            ErrorID error = (ErrorID) objs[0];
            if (objs.length >= 2) {
                String tip = (String) objs[1];
            }
        } else if (key == FD170BleEvent.STATE_CONNECTED) {
            pairSuccessShow();
        } else if (key == FD170BleEvent.BLUETOOTH_ON) {

        } else if (FD170BleEvent.BLUETOOTH_OFF == key) {
            // Turning Bluetooth off counts as a failure only before pairing has succeeded.
            if (!isPairSuccess) {
                connectTime = 0;
                pairFailShow();
            }
        } else if (FD170BleEvent.STATE_DISCONNECTED == key) {
            // When IS_CONNECT_PARAMETERS is set, a disconnect fails at once. Otherwise it is
            // retried: connectTime goes 0→1→2→3 over the first three disconnects, each issuing a
            // new connect, and the fourth shows the failure layout and resets the count to 0.
            if (SharedPreferencesBles.getSharedBooleanData(this, SharedPreferencesBles.IS_CONNECT_PARAMETERS)) {
                connectTime = 0;
                pairFailShow();
            } else {
                if (connectTime < 3) {
                    connectTime++;
                    String mac1 = deviceInfo.getDeviceMac();
                    // A reconnect is issued only when CommonUtils.isEmtype returns false for the
                    // stored MAC; otherwise the failure layout shows straight away.
                    if (!CommonUtils.isEmtype(mac1)) {
                        // 断开连接进行再次连接
                        LoggerUtil.i(TAG, "蓝牙断开，开始连接设备，次数" + connectTime, "LogData/bleConnectLog.txt", false);
                        FD170BleManager.getInstance().connect(mac1);
                    } else {//配对失败，需要重新配对连接
                        connectTime = 0;
                        pairFailShow();
                    }
                } else {//配对失败，需要重新配对连接
                    connectTime = 0;
                    pairFailShow();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing and removing the pending message stop events and the self-reposting
        // animation from reaching this activity after it is destroyed.
        BlePropertyObservable.getInstance().removeListener(this);
        handler.removeMessages(msg_connecting);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key is consumed, so the screen can only be left through back_iv,
            // cancel or complete.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新连接中的圆点动画
     */
    private void showUI() {
        // Every dot is reset before one is highlighted, so only one shows as selected; for example
        // index 7 gives position 2 and highlights the third dot.
        int position = index % 5;
        connect_dot_1.setImageResource(R.drawable.weixuanzhong);
        connect_dot_2.setImageResource(R.drawable.weixuanzhong);
        connect_dot_3.setImageResource(R.drawable.weixuanzhong);
        connect_dot_4.setImageResource(R.drawable.weixuanzhong);
        connect_dot_5.setImageResource(R.drawable.weixuanzhong);
        if (position == 0) {
            connect_dot_1.setImageResource(R.drawable.xuanzhong);
        } else if (position == 1) {
            connect_dot_2.setImageResource(R.drawable.xuanzhong);
        } else if (position == 2) {
            connect_dot_3.setImageResource(R.drawable.xuanzhong);
        } else if (position == 3) {
            connect_dot_4.setImageResource(R.drawable.xuanzhong);
        } else if (position == 4) {
            connect_dot_5.setImageResource(R.drawable.xuanzhong);
        }
    }
}
