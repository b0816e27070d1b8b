/*
 * Lets the user start or stop a find signal on the paired BLE device, and shows that state with
 * the button text, a status line and a looping animation. On create it picks band or device
 * wording from the stored BLE name and registers for BLE events. It then sends a start command and
 * draws the running state. The button flips the shared isFindDevice flag, sends the matching
 * command and redraws, while BLE_FIND_DEVICE or disconnect events clear the flag. On destroy it
 * unregisters and sends a stop if the flag is still set and the link is up.
 */
package com.zensatix.fd170.devices.findDevcie;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.utilslibrary.tools.CommonUtils;

public class FD170FindDeviceActivity extends BaseActivity {

    /**
     * Starts true because initData sends a start command as soon as the screen opens; showUI,
     * onClick, updateView and onDestroy all read or write it.
     */
    private boolean isFindDevice=true;
    private Button btn_find_device;
    private TextView tv_find_device;
    private ImageView img_find_device;
    /**
     * Stays 1 when no name is stored or the name matches none of the checks below.
     */
    private int type=1;  //1、设备  2、手环设备

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_find_device);
        // Must run before initView, which reads type to choose the title and button text.
        String bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);  //手环名称
        if (!TextUtils.isEmpty(bleName)){
            // Only a ZY008 match changes type; every other recognised name sets the default value
            // 1 again.
            if (BaseUtils.checkISZY008BleName(bleName)){
                type = 2;
            }else if (BaseUtils.checkISFD170BleName(bleName)){
                type = 1;
            }else if (BaseUtils.checkISFD178BleName(bleName)){
                type = 1;
            }else if (BaseUtils.checkIsZY025BleName(bleName)){
                type = 1;
            }else if (BaseUtils.checkISZY023BleName(bleName)){
                type = 1;
            }else if (BaseUtils.checkISZY017BleName(bleName)){
                type = 1;
            }
        }
        // Views must exist before initData calls showUI, and listeners are registered before the
        // start command goes out.
        initView();
        initAction();
        initData();
    }
    private void initAction(){
        BleEventImp[] aBleEvent = new BleEventImp[]{
                FD170BleEvent.BLUETOOTH_ON,
                FD170BleEvent.BLUETOOTH_OFF,
                ErrorID.Error_ble,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.BLE_FIND_DEVICE
        };
        // Events in this list are delivered to updateView until onDestroy removes the
        // registration.
        BlePropertyObservable.getInstance().addListener(this,aBleEvent);

    }
    private void initData(){
        // Sends the start command on open without the connection check that onClick performs.
        FD170DataSendUtil.getInstance().findDevice(true);
        showUI();
    }
    private void showUI() {
        // Installs a fresh animation drawable on every call, so the cast below holds even after
        // the stopped branch swapped in the static circle_02 image.
        img_find_device.setBackground(getResources().getDrawable(R.drawable.circle_animation,null));
        AnimationDrawable animationDrawable = (AnimationDrawable) img_find_device.getBackground();
        // Running: the button offers stop, the status says shock started and the animation plays.
        // Stopped: the button offers find again, the animation halts and the static image replaces
        // it.
        if (isFindDevice){
            if (type==2){
                btn_find_device.setText(R.string.device_detail_stop_find_band);
            }else {
                btn_find_device.setText(R.string.device_detail_stop_find_device);
            }
            tv_find_device.setText(R.string.device_detail_start_shock);
            animationDrawable.start();
        }else {
            if (type==2){
                btn_find_device.setText(R.string.device_detail_find_band);
            }else {
                btn_find_device.setText(R.string.device_detail_find_device);
            }
            tv_find_device.setText(R.string.device_detail_stop_shock);
            animationDrawable.stop();
            img_find_device.setBackground(getResources().getDrawable(R.drawable.circle_02,null));
        }
    }

    private void initView(){
        findViewById(R.id.find_device_back_iv).setOnClickListener(this);
        btn_find_device = (Button) findViewById(R.id.btn_find_device);
        btn_find_device.setOnClickListener(this);
        tv_find_device = (TextView) findViewById(R.id.tv_find_device);
        img_find_device = (ImageView) findViewById(R.id.img_find_device);

        // Only the band variant sets the title here; the device variant sets the button's initial
        // text, which showUI then overwrites.
        TextView tv_find_device_title = findViewById(R.id.tv_find_device_title);
        if (type==2){
            tv_find_device_title.setText(R.string.device_detail_find_band);
        }else if (type==1){
            btn_find_device.setText(R.string.device_detail_find_device);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.find_device_back_iv:
                finish();
                break;
            case R.id.btn_find_device:
                // Ignores a tap that follows the previous one too quickly, so one press sends one
                // command.
                if (CommonUtils.isFastDoubleClick()){
                    return;
                }
                // When disconnected the flag is left unchanged and only a toast is shown.
                if (FD170BleManager.getInstance().isConnection()){
                    // Example: while searching (true), a tap makes it false, sends
                    // findDevice(false) and shows the stopped state; the next tap sends true
                    // again.
                    isFindDevice = !isFindDevice;
                    FD170DataSendUtil.getInstance().findDevice(isFindDevice);
                    showUI();
                }else {
                    Toast.makeText(FD170FindDeviceActivity.this,getString(R.string.text_ble_no_con),Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void updateView(BleEventImp type, String message, Object... param) {
        super.updateView(type, message, param);
        // Here type is the event parameter, not the band/device field; both events reset the flag
        // to false and redraw the stopped state.
        if (type == FD170BleEvent.BLE_FIND_DEVICE){
            isFindDevice=false;
            showUI();
        }else if (type == FD170BleEvent.STATE_DISCONNECTED){
            isFindDevice = false;
            showUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlePropertyObservable.getInstance().removeListener(this);
        // Sends a stop only when a search is still marked active and the link is up, so leaving
        // the screen ends the device's signal.
        if (isFindDevice && FD170BleManager.getInstance().isConnection()){
            FD170DataSendUtil.getInstance().findDevice(false);
        }
    }
}
