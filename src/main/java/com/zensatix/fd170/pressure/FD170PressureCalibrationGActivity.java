/*
 * Shows the pressure calibration intro and, when the start button is pressed, begins a test on the
 * connected device. With a BLE connection it sends the start-pressure-test command, arms a
 * 5-second timeout keyed to that command's code and opens the question screen. Without a
 * connection it only shows a toast asking to connect a device.
 */
package com.zensatix.fd170.pressure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataParseUtil;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.constant.BleCodeConst;
import com.zensatix.utilslibrary.config.AppConfig;

/**
 * 压力校准介绍
 */
public class FD170PressureCalibrationGActivity extends BaseActivity {

    private ImageView back_iv;
    private Button start_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_pressure_calibrationg);
        initView();
    }

    private void initView(){
        back_iv = (ImageView) findViewById(R.id.back_iv);
        start_btn = (Button) findViewById(R.id.fd170_activity_pressure_calibrationg_tv_bt);
        back_iv.setOnClickListener(this);
        start_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.fd170_activity_pressure_calibrationg_tv_bt) {
            // Sending, arming the timeout and opening the next screen happen only while connected;
            // the timeout is armed right after the command is sent.
            if(FD170BleManager.getInstance().isConnection()) {
                FD170DataSendUtil.getInstance().startPressureTest(1, 1);
                FD170DataParseUtil.getInstance().startTimeOut(5000, BleCodeConst.START_PRESSURE_TEST);
                startActivity(new Intent(FD170PressureCalibrationGActivity.this,
                        FD170PressureQuestionActivity.class));
            }else{
                Toast.makeText(this, AppConfig.mContext.getResources()
                        .getString(R.string.text_con_device), Toast.LENGTH_LONG).show();
            }
        }

    }
}
