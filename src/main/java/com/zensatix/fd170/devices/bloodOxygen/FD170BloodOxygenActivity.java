/*
 * Shows the blood-oxygen settings screen, which has a low-limit reminder row and an on/off switch.
 * initData loads the stored low limit (default 0) and the switch flag from SharedPreferences.
 * Tapping the limit row opens FD170BloodOxygenListActivity for a result, passing the current
 * limit, and the returned limit replaces the one on screen. Toggling the switch always stores the
 * flag. It also sends the flag through FD170DataSendUtil when the is_syn_ble_master_switch
 * resource is true.
 */
package com.zensatix.fd170.devices.bloodOxygen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.utilslibrary.config.AppConfig;

/**
 * 血氧首页
 */
public class FD170BloodOxygenActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView limit_tv;
    private CheckBox switch_cb;
    private int lowLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_bloodoxygen);
        initView();
        initData();
    }

    private void initView() {
        limit_tv = findViewById(R.id.fd170_device_bo_check_limit_tv);
        ImageView device_bloodOxygen_back_iv = findViewById(R.id.fd170_device_bloodOxygen_back_iv);
        switch_cb = findViewById(R.id.fd170_device_bo_check_hr_switch);
        LinearLayout linearLayout = findViewById(R.id.fd170_device_bo_check_llay);

        device_bloodOxygen_back_iv.setOnClickListener(this);
        switch_cb.setOnCheckedChangeListener(this);
        linearLayout.setOnClickListener(this);

    }

    private void initData() {
        lowLimit = SharedPreferencesSet.getSharedIntData(AppConfig.mContext,
                SharedPreferencesSet.BLOOD_OXYGEN_LOW_LIMIT_VAlUE, 0);
        showOSLowRemind(lowLimit);
        int blood_oxygen_switch = SharedPreferencesSet.getSharedIntData(this, "blood_oxygen_switch");
        // The listener was registered in initView, so if the stored flag is 1 this call changes
        // the state and fires onCheckedChanged. That runs save again with the same value.
        switch_cb.setChecked(blood_oxygen_switch == 1);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fd170_device_bloodOxygen_back_iv) {
            finish();
        } else if (id == R.id.fd170_device_bo_check_llay) {
            Intent intent = new Intent(this, FD170BloodOxygenListActivity.class);
            intent.putExtra(FD170BloodOxygenListActivity.CHECKEDTEXT, lowLimit);
            // The current limit is passed in so the list screen can mark the matching option.
            startActivityForResult(intent, request_code_low_bo);
        }
    }

    private void showOSLowRemind(int mValue) {
        // A value of 0 means the reminder is off and shows the "close" text. Any other value is
        // shown with the limit suffix, for example 85 followed by that suffix.
        if (mValue == 0) {
            limit_tv.setText(getResources().getString(R.string.text_close));
        } else {
            limit_tv.setText(mValue + getResources().getString(R.string.activity_bo_check_limit_data));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Cancelling the list screen gives null data and is
        // skipped here, while confirming always returns an int extra.
        if (requestCode == request_code_low_bo && data != null) {
            // A missing extra falls back to 0, which is shown as off.
            lowLimit = data.getIntExtra(FD170BloodOxygenListActivity.RESULT_DATA, 0);
            showOSLowRemind(lowLimit);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.fd170_device_bo_check_hr_switch) {
            save(isChecked);
        }
    }

    private void save(boolean isChecked) {
        // The resource flag controls only whether the device is told about the change; the
        // preference is written either way.
        if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
            FD170DataSendUtil.getInstance().setBloodSugarSwitch(isChecked ? 1 : 0);
        }
        SharedPreferencesSet.setSharedIntData(this, "blood_oxygen_switch",
                (isChecked ? 1 : 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request code used to match the list screen's result in onActivityResult.
     */
    private static final int request_code_low_bo = 1;
}
