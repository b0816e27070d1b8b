/*
 * Shows the settings screen and keeps it in step with stored preferences. onCreate inflates the
 * layout and wires the listeners once. onResume reloads the stored values each time the screen
 * comes back, so a unit saved in UnitSettingActivity appears here on return. Each checkbox saves
 * its state at once as 1 or 0 under its own key in SharedPreferencesSet, while the unit label
 * reads the metric/imperial int kept in SharedPreferencesBles. Row clicks open the unit or private
 * screen, and the unit-choice dialog method writes that same metric/imperial key directly.
 */
package com.zensatix.common.manage.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    private ImageView backIv;
    private TextView unitTv;
    private RelativeLayout unitRlt;
    private RelativeLayout private_rly;
    private CheckBox downloadCb, pushCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // mContext is assigned before initView so the checkbox listeners and the onResume read
        // have a context to pass to the preference helpers.
        mContext = this;
        initView();
    }


    /**
     * 方法描述：初始化自定义控件
     */
    private void initView() {

        initTitleBar(R.string.text_settings);

        backIv = findViewById(R.id.setting_back_iv);
        backIv.setOnClickListener(this);
        unitTv = findViewById(R.id.setting_uint_tv);
        unitRlt = findViewById(R.id.setting_unit_rly);
        unitRlt.setOnClickListener(this);
        private_rly = findViewById(R.id.setting_private_rly);
        private_rly.setOnClickListener(this);
        downloadCb = findViewById(R.id.autoDownWlanCb);
        pushCb = findViewById(R.id.messagePushCb);

        // Listeners are attached here, before onResume sets the checkboxes, so the setChecked
        // calls there fire them only when the state actually changes, writing back the value just
        // read.
        downloadCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as an int, 1 for checked and 0 for unchecked, matching the 1 == test in
                // initData.
                SharedPreferencesSet.setSharedIntData(mContext, "set_wlan_auto_download", (isChecked ? 1 : 0));
            }
        });

        pushCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesSet.setSharedIntData(mContext, "set_info_push", (isChecked ? 1 : 0));
            }
        });
    }

    private void initData() {
        // A missing key reads as 0, so both switches start unchecked on first launch.
        int downloadVlue = SharedPreferencesSet.getSharedIntData(mContext, "set_wlan_auto_download", 0);
        int pushValue = SharedPreferencesSet.getSharedIntData(mContext, "set_info_push", 0);

        int unitValue = SharedPreferencesBles.getSharedIntData(mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM, 0);
        // Only the value 1 shows setting_unit_2; 0, the default, or any other number shows
        // setting_unit_1.
        unitTv.setText(getString(1 == unitValue ? R.string.setting_unit_2 : R.string.setting_unit_1));

        downloadCb.setChecked(1 == downloadVlue);
        pushCb.setChecked(1 == pushValue);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only in onCreate, so values changed on another screen are
        // shown again here.
        initData();
    }

    @Override
    public void onClick(View view) {
        // super handles its own clicks first; ids not matched below do nothing here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.setting_unit_rly) {
            this.startActivity(new Intent(this, UnitSettingActivity.class));
        } else if (id == R.id.setting_back_iv) {
            finish();
        } else if (id == R.id.setting_private_rly) {
            this.startActivity(new Intent(this, PrivateActivity.class));
        }

    }


    /**
     * 显示单位选择弹窗
     */
    private void showUintChooseDailog() {
        final Dialog dialog = new Dialog(mContext);
        View customlayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_setting_unit_choose, null);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(customlayout);// 自定义布局应该在这里添加，要在dialog.show()的后面
        dialog.setCanceledOnTouchOutside(false);

        final TextView unitTv1 = customlayout.findViewById(R.id.unit_choose_1_tv);
        final TextView unitTv2 = customlayout.findViewById(R.id.unit_choose_2_tv);
        // The current choice is found by comparing the main label's text with the first option's
        // text, not by reading the stored int, so both must use the same strings.
        if (unitTv.getText().toString().equals(unitTv1.getText().toString())) {
            unitTv1.setTextColor(getResources().getColor(R.color.colorDialogSelect));
            unitTv2.setTextColor(getResources().getColor(R.color.black));
        } else {
            unitTv1.setTextColor(getResources().getColor(R.color.black));
            unitTv2.setTextColor(getResources().getColor(R.color.colorDialogSelect));
        }

        unitTv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes 0 and copies the option's text straight into the main label, so the
                // screen updates without waiting for onResume.
                SharedPreferencesBles.setSharedIntData(mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM, 0);//0 米制，1英制
                unitTv1.setTextColor(getResources().getColor(R.color.colorDialogSelect));
                unitTv2.setTextColor(getResources().getColor(R.color.black));
                unitTv.setText(unitTv1.getText().toString());
                dialog.dismiss();
            }
        });


        unitTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesBles.setSharedIntData(mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM, 1);//0 米制，1英制
                unitTv1.setTextColor(getResources().getColor(R.color.black));
                unitTv2.setTextColor(getResources().getColor(R.color.colorDialogSelect));
                unitTv.setText(unitTv2.getText().toString());
                dialog.dismiss();
            }
        });


        TextView cancelTv = customlayout.findViewById(R.id.unit_cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without touching the stored unit; touches outside were
                // disabled above, so they do not dismiss it.
                dialog.dismiss();
            }
        });
    }


}
