/*
 * Lets the user pick the low-temperature alert threshold from five fixed values and save it. The
 * stored value is matched to a picker position, and picker changes keep selectedPosition and
 * selectValue in step. Save writes the value to shared preferences, pushes it to the device only
 * when connected, and closes the screen.
 */
package com.zensatix.fd170.temperature;

import android.os.Bundle;
import android.view.View;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.utils.TempDataTools;
import com.zensatix.common.view.picker.PickerView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.utils.PixelUtil;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

public class FD170MinTempActivity extends BaseActivity {

    private static final String TAG = "MaxHrActivity";

    private PickerView pickerView;

    private int itemCount = 5;
    private int screenCount = 5;
    private float selectValue;

    /**
     * Stored-form values; each index must line up with the same index in minValues2.
     */
    private float[] minValues1 = {32f, 32.5f, 33f, 33.5f, 34f};
    /**
     * Display forms through TempDataTools, computed once when the activity is created, so they use
     * the unit setting from that moment.
     */
    private float[] minValues2 = {TempDataTools.getInstance().getTempFloatDate(minValues1[0]), TempDataTools.getInstance().getTempFloatDate(minValues1[1]),
            TempDataTools.getInstance().getTempFloatDate(minValues1[2]), TempDataTools.getInstance().getTempFloatDate(minValues1[3]),
            TempDataTools.getInstance().getTempFloatDate(minValues1[4])};


    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_min_temp);
        initView();
    }

    private void initView() {
        initTitleBar(getString(R.string.activity_device_temp_l_tips), true, getString(R.string.save));

        selectValue = SharedPreferencesUser.getSharedFloatData(this, SharedPreferencesUser.MIN_TEMP);
        // Zero means nothing has been saved. A stored value outside this list leaves
        // selectedPosition at 0 while selectValue keeps the stored number.
        if (selectValue != 0){
            for (int i = 0; i < minValues1.length; i++){
                if (selectValue == minValues1[i]){
                    selectedPosition = i;
                    break;
                }
            }
        }else{
            // The default 34 is minValues1[4], the highest entry, and the position is set to
            // match.
            selectValue = 34f;
            selectedPosition = 4;
        }

        pickerView = findViewById(R.id.fd170_min_pickerView);
        pickerView.setAdapter(new PickerView.Adapter() {
            @Override
            public int getItemCount() {
                return itemCount;
            }

            @Override
            public String getText(int position) {
                return minValues2[position] + TempDataTools.getInstance().getTempUnitCF();
            }

            @Override
            public PickerView.PickerItem getItem(int position) {
                return null;
            }
        });
        pickerView.setTextSize(PixelUtil.dp2px(this, 16));
        pickerView.setSelectedItemPosition(selectedPosition);
        // Each row gets one fifth of the reported height, so a height of 400 gives rows of 80.
        pickerView.setDialogCallBack(height -> pickerView.setItemHeight(height / screenCount));
        pickerView.setOnSelectedItemChangedListener((view, position, positionCallback) -> {
            selectedPosition = positionCallback;
            // Uses the raw value, so what is saved matches the entries that the lookup in initView
            // compares against.
            selectValue = minValues1[positionCallback];
        });
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.head_left_iv) {
            finish();
        } else if (i == R.id.head_right_tv) {
            // The preference is written whether or not the device is connected; setTempLowRemind
            // only runs when isConnection reports true.
            SharedPreferencesUser.setSharedFloatData(FD170MinTempActivity.this, SharedPreferencesUser.MIN_TEMP, selectValue);
            if (FD170BleManager.getInstance().isConnection())
                FD170DataSendUtil.getInstance().setTempLowRemind(selectValue);
            finish();
        }

    }
}
