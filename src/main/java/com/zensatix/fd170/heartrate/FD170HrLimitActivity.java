/*
 * Lets the user set the limit zone's bounds with two picker wheels, then saves them through
 * SharedPreferencesUser and calls FD170HrSettingUtil.sendCommand. The upper-bound picker holds a
 * single item, the stored upper bound. The lower-bound picker starts at the anaerobic lower bound
 * plus the setting distance plus one, and ends at the maximum minus that distance. Saving also
 * moves the anaerobic zone's upper bound to one below the new lower bound and recomputes the limit
 * percentage.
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

public class FD170HrLimitActivity extends BaseActivity {
    private static final String TAG = FD170HrLimitActivity.class.getSimpleName();
    private PickerView pickerViewUp;
    private PickerView pickerViewDown;

    private int startNumUp = 0;
    /**
     * This is fixed at 1, so the upper picker offers only startNumUp and its position stays 0.
     */
    private final int itemCountUp = 1;
    private int selectedItemPositionUp = 0;
    private final int screenCountUp = 5;
    private int selectPUp = 0;
    private int startNumDown = 0;
    private int itemCountDown = 1;
    private int selectedItemPositionDown = 0;
    private final int screenCountDown = 5;
    private int selectPDown = 0;

    private UserPresenter userPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_hr_limit);
        userPresenter = new UserPresenter(this, this);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.hs_limit_title, true, getResources().getString(R.string.save));
        pickerViewUp = (PickerView)findViewById(R.id.pickerView_up);
        pickerViewDown = (PickerView)findViewById(R.id.pickerView_down);
        startNumUp = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.HR_LIMIT_UP));
        // The start value and the selection both read HR_LIMIT_UP, so this difference is always 0.
        selectPUp = selectedItemPositionUp = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,SharedPreferencesUser.HR_LIMIT_UP)) - startNumUp;
        PickerView.Adapter adapterUp = new PickerView.Adapter() {
            @Override
            public PickerView.PickerItem getItem(int index) {
                return null;
            }

            @Override
            public String getText(int index) {
                return String.valueOf(index + startNumUp) + " " + AppConfig.mContext.getResources().getString(R.string.text_unit2);
            }

            @Override
            public int getItemCount() {
                return itemCountUp;
            }
        };
        pickerViewUp.setTextSize(50);
        pickerViewUp.setAdapter(adapterUp);
        pickerViewUp.setSelectedItemPosition(selectedItemPositionUp);
        pickerViewUp.setDialogCallBack(new DialogCallBack() {
            @Override
            public void itemHeight(int itemHeight) {
                // The callback reports the picker's full height, and dividing it by five sizes
                // each row so that five are visible at once.
                pickerViewUp.setItemHeight(itemHeight / screenCountUp);
            }
        });
        pickerViewUp.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int selectedItemPosition, int itemPosition) {
                // The itemPosition argument is what gets kept; on save it is added back to the
                // start value.
                selectPUp = itemPosition;
            }
        });

        int distance = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.SETTING_DISTANCE);
        // Worked example after a reset with a maximum of 190: the distance is 10 and the anaerobic
        // lower bound is 152, so the picker starts at 163. The top value is then 180, giving 18
        // items, and a stored lower bound of 171 sits at position 8.
        startNumDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.NO_OXYGEN_DOWN)) + distance + 1;
        selectPDown = selectedItemPositionDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,SharedPreferencesUser.HR_LIMIT_DOWN)) - startNumDown;
        int max = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,SharedPreferencesUser.MAX_HR)) - distance;
        itemCountDown = max - startNumDown + 1;
        PickerView.Adapter adapterDown = new PickerView.Adapter() {
            @Override
            public PickerView.PickerItem getItem(int index) {
                return null;
            }

            @Override
            public String getText(int index) {
                return index + startNumDown + " " + AppConfig.mContext.getResources().getString(R.string.text_unit2);
            }

            @Override
            public int getItemCount() {
                return itemCountDown;
            }
        };
        pickerViewDown.setTextSize(50);
        pickerViewDown.setAdapter(adapterDown);
        pickerViewDown.setSelectedItemPosition(selectedItemPositionDown);
        pickerViewDown.setDialogCallBack(new DialogCallBack() {
            @Override
            public void itemHeight(int itemHeight) {
                pickerViewDown.setItemHeight(itemHeight / screenCountDown);
            }
        });
        pickerViewDown.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int selectedItemPosition, int itemPosition) {
                // The itemPosition argument is kept here too, and it becomes a heart rate again
                // once startNumDown is added on save.
                selectPDown = itemPosition;

            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.head_left_iv){
            finish();
        }else if(id == R.id.head_right_tv){
            // Positions are turned back into heart rates by adding each picker's start value.
            int limitUp = selectPUp + startNumUp;
            int limitDown = selectPDown + startNumDown;
            int max = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,SharedPreferencesUser.MAX_HR));
            // Integer division truncates, so with a maximum of 190 a lower bound of 172 gives
            // 17200 / 190 = 90.
            int firstPercent = limitDown * 100 / max;
            SharedPreferencesUser.setSharedStringData(this,SharedPreferencesUser.HR_LIMIT_UP, String.valueOf(limitUp));
            SharedPreferencesUser.setSharedStringData(this,SharedPreferencesUser.HR_LIMIT_DOWN, String.valueOf(limitDown));
            // This keeps the anaerobic zone's upper bound adjacent to the new lower bound. The
            // other zones and their percentages are left unchanged.
            SharedPreferencesUser.setSharedStringData(this,SharedPreferencesUser.NO_OXYGEN_UP, String.valueOf(limitDown - 1));
            SharedPreferencesUser.setSharedIntData(this, SharedPreferencesUser.LIMIT_PRECENT, firstPercent);
            if(userPresenter != null){
                FD170HrSettingUtil.sendCommand(this, userPresenter);
            }

            // When this screen was opened from the settings screen, finishing returns there, and
            // its onResume rereads and redisplays these values.
            finish();
        }
    }
}
