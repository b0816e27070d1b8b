/*
 * Lets the user pick a heart-rate warning value from 100 to 220 on a five-row wheel that opens at
 * the stored HR_UPPER_LIMIT. The wheel listener keeps selectP in step with the wheel. The save
 * button turns selectP back into a value, stores it, sends the settings through FD170HrSettingUtil
 * and closes, while the back button closes without storing anything.
 */
package com.zensatix.fd170.heartrate;

import android.os.Bundle;
import android.view.View;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.view.picker.DialogCallBack;
import com.zensatix.common.view.picker.PickerView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.heartrate.util.FD170HrSettingUtil;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

/**
 * 心率警示值选择
 */

public class FD170HrUpperLimitActivity extends BaseActivity {

    private PickerView pickerView;

    private UserPresenter userPresenter;
    /**
     * Position 0 shows startNum, so with itemCount 121 the wheel covers the values 100 through
     * 220.
     */
    private final int startNum = 100;
    private final int itemCount = 121;
    private final int screenCount = 5;//屏幕上一共显示的行数】
    private int selectP = 0; //当前选中行

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_hr_upper_limit);
        userPresenter = new UserPresenter(this, this);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.hs_hr_upper_limit, true, getResources().getString(R.string.save));
        // The stored value minus startNum gives the wheel position, e.g. "150" becomes position
        // 50; the stored string must parse as an integer or Integer.parseInt throws.
        selectP = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.HR_UPPER_LIMIT)) - startNum;
        pickerView = (PickerView) findViewById(R.id.pickerView);
        PickerView.Adapter adapter = new PickerView.Adapter() {

            @Override
            public int getItemCount() {
                return itemCount;
            }

            @Override
            public String getText(int position) {
                return position + startNum + " " + (AppConfig.mContext.getResources().getString(R.string.text_unit2));
            }

            @Override
            public PickerView.PickerItem getItem(int position) {
                return null;
            }
        };
        pickerView.setTextSize(50);
        pickerView.setAdapter(adapter);
        pickerView.setSelectedItemPosition(selectP);
        pickerView.setDialogCallBack(new DialogCallBack() {
            @Override
            public void itemHeight(int height) {
                // Splits the reported height into screenCount equal rows, e.g. a height of 500
                // gives rows of 100, so five rows fit on screen.
                pickerView.setItemHeight(height / screenCount);
            }
        });
        pickerView.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int oldPos, int newPos) {
                // Only remembered here; nothing is stored until the save button is pressed.
                selectP = newPos;
            }
        });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.head_right_tv) {
            // Adds back the same 100 used as startNum, so position 50 is saved as "150".
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.HR_UPPER_LIMIT, String.valueOf(selectP + 100));
            if (userPresenter != null) {
                // The send happens only after the new limit has been written.
                FD170HrSettingUtil.sendCommand(this, userPresenter);
            }
            finish();
        }
    }
}
