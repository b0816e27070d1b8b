/*
 * Lets the user pick the high-temperature alert threshold from a fixed list and save it. initView
 * reads the stored threshold, finds its index in maxValues1 and sets up the picker to show the
 * entry at that position in maxValues2. Each picker change updates selectedPosition and
 * selectValue together. On save, onClick stores selectValue in shared preferences, sends it to the
 * device only when the BLE manager reports a connection, and closes the screen.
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

public class FD170MaxTempActivity extends BaseActivity {

    private static final String TAG = "MaxHrActivity";

    private PickerView pickerView;

    private int startNum = 37;
    private int itemCount = 5;
    private int screenCount = 5;
    private float selectValue;

    /**
     * Threshold values in the form that is stored and sent. Position i here and in maxValues2 name
     * the same choice, so both arrays must keep the same order and length.
     */
    private float[] maxValues1 = {37.5f, 38f, 38.5f, 39f, 39.5f, 40f, 40.5f, 41f, 41.5f, 42f};
    /**
     * Display forms of maxValues1, built through TempDataTools once when the activity object is
     * created, so they follow the unit setting at that moment.
     */
    private float[] maxValues2 = {TempDataTools.getInstance().getTempFloatDate(maxValues1[0]), TempDataTools.getInstance().getTempFloatDate(maxValues1[1]),
            TempDataTools.getInstance().getTempFloatDate(maxValues1[2]), TempDataTools.getInstance().getTempFloatDate(maxValues1[3]),
            TempDataTools.getInstance().getTempFloatDate(maxValues1[4]), TempDataTools.getInstance().getTempFloatDate(maxValues1[5]),
            TempDataTools.getInstance().getTempFloatDate(maxValues1[6]), TempDataTools.getInstance().getTempFloatDate(maxValues1[7]),
            TempDataTools.getInstance().getTempFloatDate(maxValues1[8]), TempDataTools.getInstance().getTempFloatDate(maxValues1[9])};


    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_max_temp);
        initView();
    }

    private void initView() {
        initTitleBar(getString(R.string.activity_device_temp_h_tips), true, getString(R.string.save));
        selectValue = SharedPreferencesUser.getSharedFloatData(this, SharedPreferencesUser.MAX_TEMP);
        // A stored 0 counts as no saved choice. If the stored value matches no entry,
        // selectedPosition keeps its default of 0.
        if (selectValue != 0){
            for (int i = 0; i < maxValues1.length; i++){
                if (selectValue == maxValues1[i]){
                    selectedPosition = i;
                    break;
                }
            }
        }else{
            // The default 37.5 is maxValues1[0], so the value and the position agree.
            selectValue = 37.5f;
            selectedPosition = 0;
        }

        pickerView = findViewById(R.id.fd170_max_pickerView);
        pickerView.setAdapter(new PickerView.Adapter() {
            @Override
            public int getItemCount() {
                return itemCount;
            }

            @Override
            public String getText(int position) {
                return maxValues2[position] + TempDataTools.getInstance().getTempUnitCF();
            }

            @Override
            public PickerView.PickerItem getItem(int position) {
                return null;
            }
        });
        pickerView.setTextSize(PixelUtil.dp2px(this, 16));
        pickerView.setSelectedItemPosition(selectedPosition);
        // Splits the height the picker reports over screenCount rows, so a height of 500 gives
        // rows of 100.
        pickerView.setDialogCallBack(height -> pickerView.setItemHeight(height / screenCount));
        pickerView.setOnSelectedItemChangedListener((view, position, positionCallback) -> {
            selectedPosition = positionCallback;
            // Keeps the raw value rather than the display text, so the preference stays in the
            // form that maxValues1 uses.
            selectValue = maxValues1[positionCallback];
        });
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.head_left_iv) {
            finish();
        } else if (i == R.id.head_right_tv) {
            // Saved even when there is no connection; the device only receives the value if
            // isConnection is true at the moment of saving.
            SharedPreferencesUser.setSharedFloatData(FD170MaxTempActivity.this, SharedPreferencesUser.MAX_TEMP, selectValue);
            if (FD170BleManager.getInstance().isConnection())
                FD170DataSendUtil.getInstance().setTempHighRemind(selectValue);
            finish();
        }

    }
}
