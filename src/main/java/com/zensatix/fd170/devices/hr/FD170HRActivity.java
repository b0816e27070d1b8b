/*
 * Heart-rate settings screen with a monitoring switch and two alert rows, high and low, whose
 * values are read from SharedPreferencesSet. Tapping a row opens FD170HRListActivity with that
 * row's displayed text and a type (0 high, 1 low), then shows the string it returns. The list
 * screen, not this one, saves the alert values and sends them to the device. Toggling the switch
 * saves it and, when a resource flag allows, sends it to the device as well.
 */
package com.zensatix.fd170.devices.hr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170DataSendUtil;

public class FD170HRActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    private TextView device_hr_low_tv,device_hr_high_tv;
    private CheckBox device_hr_cb;
    /**
     * These codes let onActivityResult tell which row's picker has returned.
     */
    private static final int request_code_high_hr = 1;
    private static final int request_code_low_hr = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_hr);
        initView();
        initData();
    }

    private void initData() {
        // The switch defaults to on when nothing has been stored.
        boolean isOpen = SharedPreferencesSet.getSharedBooleanData(this, "hr_switch", true);
        // The listener is already attached, so if this changes the box's state, onCheckedChanged
        // runs, rewrites the stored value and may send it to the device.
        device_hr_cb.setChecked(isOpen);

        // A value of 0 means the alert is off. Any other value is shown with the unit string, e.g.
        // stored 120 shows "120" plus text_unit2, which matches the list screen's option text so
        // it can preselect that row.
        int high_hr = SharedPreferencesSet.getSharedIntData(this, "hr_high_remind", 0);
        if (high_hr!=0){
            device_hr_high_tv.setText(high_hr+getResources().getString(R.string.text_unit2));
        }else {
            device_hr_high_tv.setText(getResources().getString(R.string.text_close));
        }

        int low_hr = SharedPreferencesSet.getSharedIntData(this, "hr_low_remind", 0);
        if (low_hr!=0){
            device_hr_low_tv.setText(low_hr+getResources().getString(R.string.text_unit2));
        }else {
            device_hr_low_tv.setText(getResources().getString(R.string.text_close));
        }
    }

    private void initView(){
        findViewById(R.id.fd170_device_hr_back_iv).setOnClickListener(this);
        findViewById(R.id.fd170_device_hr_high_llay).setOnClickListener(this);
        findViewById(R.id.fd170_device_hr_low_llay).setOnClickListener(this);
        device_hr_low_tv = (TextView) findViewById(R.id.fd170_device_hr_low_tv);
        device_hr_high_tv = (TextView) findViewById(R.id.fd170_device_hr_high_tv);
        device_hr_cb = (CheckBox) findViewById(R.id.fd170_device_hr_cb);
        device_hr_cb.setOnCheckedChangeListener(this);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.fd170_device_hr_back_iv:
                finish();
                break;
            case R.id.fd170_device_hr_high_llay:
                Intent intent_high = new Intent(FD170HRActivity.this,FD170HRListActivity.class);
                // Passes the displayed text so the picker can mark the matching option; type 0
                // asks for the high list.
                intent_high.putExtra(FD170HRListActivity.CHECKEDTEXT,device_hr_high_tv.getText().toString());
                intent_high.putExtra(FD170HRListActivity.TYPE, 0);
                startActivityForResult(intent_high,request_code_high_hr);
                break;
            case R.id.fd170_device_hr_low_llay:
                Intent intent_low = new Intent(FD170HRActivity.this,FD170HRListActivity.class);
                intent_low.putExtra(FD170HRListActivity.CHECKEDTEXT,device_hr_low_tv.getText().toString());
                intent_low.putExtra(FD170HRListActivity.TYPE, 1);
                startActivityForResult(intent_low,request_code_low_hr);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==request_code_high_hr){
            // data is null when the picker closes without setResult, as on its cancel button or
            // back, so the label is left unchanged.
            if (data!=null){
                String result_data = data.getStringExtra(FD170HRListActivity.RESULT_DATA);
                // Shows whatever label the picker returns; this is an empty string if no row was
                // marked there.
                device_hr_high_tv.setText(result_data);
            }

        }else if (requestCode == request_code_low_hr){
            if (data!=null) {
                String result_data = data.getStringExtra(FD170HRListActivity.RESULT_DATA);
                device_hr_low_tv.setText(result_data);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.fd170_device_hr_cb:
                SharedPreferencesSet.setSharedBooleanData(this,"hr_switch",isChecked);
                // Saves locally on every change, but the device receives the switch (1 on, 0 off)
                // only when is_syn_ble_master_switch is true, and no connection check is made
                // here.
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)){
                    FD170DataSendUtil.getInstance().setHRSwitch(isChecked?1:0);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
