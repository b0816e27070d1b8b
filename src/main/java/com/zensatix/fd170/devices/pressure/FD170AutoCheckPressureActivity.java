/*
 * Shows a checkbox for the automatic pressure-check setting, restores its state from the stored
 * "pressure_switch" integer and saves each toggle back as 1 or 0. When the
 * is_syn_ble_master_switch resource flag is true, each toggle is also sent to the device through
 * FD170DataSendUtil before the preference is written.
 */
package com.zensatix.fd170.devices.pressure;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.DeviceDetailInfo;

public class FD170AutoCheckPressureActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CheckPressureActivity";
    private CheckBox checkBox;
    private DeviceDetailInfo deviceDetailInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_autocheckpressure);

        initView();
        // Runs after initView, so the checkbox exists and its listener is already attached.
        // Restoring a stored 1 therefore changes the state, fires onCheckedChanged and saves
        // again.
        initData();
    }

    private void initView() {
        initTitleBar(R.string.device_detail_measure_pressure, true);
        checkBox = findViewById(R.id.fd170_device_check_pressure_cb);
        checkBox.setOnCheckedChangeListener(this);
        findViewById(R.id.head_left_iv).setOnClickListener(this);
    }

    private void initData() {
        int isOn = SharedPreferencesSet.getSharedIntData(this, "pressure_switch");
        // Any stored value other than 1 leaves the box unchecked.
        checkBox.setChecked(isOn == 1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == R.id.fd170_device_check_pressure_cb) {
            save(isChecked);
        }
    }

    private void save(boolean isChecked) {
        if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
            FD170DataSendUtil.getInstance().setPressureSwitch(isChecked? 1:0);
        }
        SharedPreferencesSet.setSharedIntData(this, "pressure_switch", isChecked? 1:0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title bar's left icon closes the screen.
        if(v.getId()==R.id.head_left_iv){
            finish();
        }
    }
}
