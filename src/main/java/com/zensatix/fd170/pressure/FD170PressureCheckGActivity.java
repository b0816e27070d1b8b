/*
 * Entry screen for a fresh pressure test. When the start button is pressed and FD170BleManager
 * reports a connection, it sends the start command, arms a 5000 ms timeout in FD170DataParseUtil
 * keyed by START_PRESSURE_TEST, and opens FD170PressureCheckActivity. Without a connection it only
 * shows a toast.
 */
package com.zensatix.fd170.pressure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataParseUtil;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.constant.BleCodeConst;
import com.zensatix.utilslibrary.config.AppConfig;

public class FD170PressureCheckGActivity extends BaseActivity {
    private static final String TAG = "PressureCheckGActivity";

    /**
     * Passed as the "flag" extra. FD170PressureCheckActivity treats 1 as a new 60-second test
     * rather than a resumed one.
     */
    private final int flag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_pressure_checkg);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.activity_pressure_checkg_title, true);
        findViewById(R.id.fd170_activity_pressure_checkg_tv_bt).setOnClickListener(this);
    }



    /**
     * Both buttons only dismiss the dialog. The layout goes onto the window after show() so it
     * replaces the AlertDialog's own content.
     */
    public void showDeviceNotConnectDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.fd170_device_disconnect_dialog, null);
        TextView cancel = (TextView) inflate.findViewById(R.id.fd170_tv_cancel);
        TextView connect = (TextView) inflate.findViewById(R.id.fd170_tv_connect);
        Dialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.show();
        dialog.getWindow().setContentView(inflate);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.fd170_activity_pressure_checkg_tv_bt) {
            if (FD170BleManager.getInstance().isConnection()) {
                // The start command uses a first argument of 1, and the check screen later sends 0
                // to end the test. The command and its timeout are issued before the check screen
                // is started.
                FD170DataSendUtil.getInstance().startPressureTest(1, 1);
                FD170DataParseUtil.getInstance().startTimeOut(5000, BleCodeConst.START_PRESSURE_TEST);
                Intent intent = new Intent(FD170PressureCheckGActivity.this, FD170PressureCheckActivity.class);
                intent.putExtra("flag", flag);
                startActivity(intent);
            } else {
                String info = AppConfig.mContext.getResources().getString(R.string.text_con_device);
                Toast.makeText(this, info, Toast.LENGTH_LONG).show();
            }
        }
    }
}
