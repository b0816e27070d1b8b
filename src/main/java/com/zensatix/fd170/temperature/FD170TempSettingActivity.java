/*
 * Shows the saved high and low temperature thresholds as two rows and opens an editing screen for
 * each. Both rows reuse one item layout, so their child views are looked up inside each row by the
 * same ids. loadData reads both thresholds from shared preferences and fills each row's value and
 * formatted detail text. onResume calls loadData again, so a value saved on the max or min screen
 * shows up on return.
 */
package com.zensatix.fd170.temperature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.utils.TempDataTools;
import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

public class FD170TempSettingActivity extends BaseActivity {

    private View mViewHeight, mViewLow, mViewLine;
    private TextView mTvHeightTips, mTvHeightDetail, mTvHeightTemp;
    private TextView mTvLowTips, mTvLowDetail, mTvLowTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_temp_setting);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.activity_device_temp_check, true);
        mViewHeight = findViewById(R.id.fd170_temp_item_ah_h);
        mViewLow = findViewById(R.id.fd170_temp_item_ah_l);

        // Searching inside mViewHeight rather than the whole activity keeps the shared ids from
        // resolving to the other row.
        mTvHeightTips = mViewHeight.findViewById(R.id.fd170_temp_item_name);
        mTvHeightDetail = mViewHeight.findViewById(R.id.fd170_temp_item_detail);
        mTvHeightTemp = mViewHeight.findViewById(R.id.fd170_temp_item_data);

        mTvLowTips = mViewLow.findViewById(R.id.fd170_temp_item_name);
        mTvLowDetail = mViewLow.findViewById(R.id.fd170_temp_item_detail);
        mTvLowTemp = mViewLow.findViewById(R.id.fd170_temp_item_data);
        mViewLine = mViewLow.findViewById(R.id.fd170_temp_item_line);
        // Only the lower row's divider is hidden; INVISIBLE keeps the space it takes up.
        mViewLine.setVisibility(View.INVISIBLE);

        mTvHeightTips.setText(getResources().getString(R.string.activity_device_temp_h_tips));
        mTvLowTips.setText(getResources().getString(R.string.activity_device_temp_l_tips));

        loadData();

        mViewHeight.setOnClickListener(this);
        mViewLow.setOnClickListener(this);
    }


    private void loadData(){
        // Values are read in stored form and turned into display form here on each load, so a unit
        // change appears the next time this runs.
        float maxValue = SharedPreferencesUser.getSharedFloatData(this, SharedPreferencesUser.MAX_TEMP);
        float minValue = SharedPreferencesUser.getSharedFloatData(this, SharedPreferencesUser.MIN_TEMP);
        mTvHeightTemp.setText(TempDataTools.getInstance().getTempFloatDate(maxValue) + TempDataTools.getInstance().getTempUnitCF());
        mTvLowTemp.setText(TempDataTools.getInstance().getTempFloatDate(minValue) + TempDataTools.getInstance().getTempUnitCF());

        // The resource string acts as a format pattern with one argument: the display value with
        // its unit appended.
        String maxStr = String.format((getResources().getString(R.string.activity_device_temp_h_tips_d)), TempDataTools.getInstance().getTempFloatDate(maxValue) + TempDataTools.getInstance().getTempUnitCF());
        String minStr = String.format((getResources().getString(R.string.activity_device_temp_l_tips_d)), TempDataTools.getInstance().getTempFloatDate(minValue) + TempDataTools.getInstance().getTempUnitCF());
        mTvHeightDetail.setText(maxStr);
        mTvLowDetail.setText(minStr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes both rows after returning from FD170MaxTempActivity or FD170MinTempActivity,
        // which only write to shared preferences.
        loadData();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the ids below pick the back action or which
        // editor to start.
        super.onClick(v);
        if (v.getId() == R.id.head_left_iv) {
            finish();
        } else if (v.getId() == R.id.fd170_temp_item_ah_h) {
            startActivity(new Intent(this, FD170MaxTempActivity.class));
        } else if (v.getId() == R.id.fd170_temp_item_ah_l) {
            startActivity(new Intent(this, FD170MinTempActivity.class));
        }
    }
}
