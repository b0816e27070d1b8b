/*
 * Lets the user pick the lower and upper heart-rate bounds of the warm-up zone on two linked
 * pickers and saves them. The lower range starts at MIN_HR and the upper one starts a gap of
 * SETTING_DISTANCE higher. Both end below FAT_BURNING_UP, and each shown value is the start number
 * plus the position. Touching a picker marks it as the driver, and its listener drags the other
 * picker along when the values come within the gap. Saving stores both bounds, starts the
 * fat-burning zone one above the new top, records percentages of MAX_HR with a 30% floor and sends
 * the settings through FD170HrSettingUtil.
 */
package com.zensatix.fd170.heartrate;

import android.os.Bundle;
import android.view.View;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.view.picker.DialogCallBack;
import com.zensatix.common.view.picker.DialogTouchCallBack;
import com.zensatix.common.view.picker.PickerView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.heartrate.util.FD170HrSettingUtil;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

public class FD170HsWarmUpActivity extends BaseActivity {
    private static final String TAG = "FD170HsWarmUpActivity";
    private PickerView pickerViewUp;
    private PickerView pickerViewDown;
    private UserPresenter userPresenter;
    private int startNumUp = 0;
    private int itemCountUp = 1;
    private int selectedItemPositionUp = 0;
    private int screenCountUp = 5;
    private int selectPUp = 0;

    private int startNumDown = 0;
    private int itemCountDown = 1;
    private int selectedItemPositionDown = 0;
    private final int screenCountDown = 5;
    private int selectPDown = 0;

    /**
     * Set by the touch callbacks; only the listener of the picker touched last moves the other
     * picker.
     */
    private Boolean upIsScroll = false;
    private Boolean downIsScroll = false;
    private Boolean upTouched = false;
    private Boolean downTouched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_hr_warm_up);
        userPresenter = new UserPresenter(this, this);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.hs_warm_up_title, true, getResources().getString(R.string.save));
        pickerViewUp = this.findViewById(R.id.pickerView_up);
        pickerViewDown = this.findViewById(R.id.pickerView_down);
        // Minimum gap between the two bounds, stored by FD170MaxHrActivity as 5% of the maximum,
        // truncated.
        final int setting_distance = SharedPreferencesUser.getSharedIntData(FD170HsWarmUpActivity.this, SharedPreferencesUser.SETTING_DISTANCE);
        // Upper values start one gap above MIN_HR: MIN_HR 60 and gap 10 give 70. The stored
        // strings must parse as ints or parseInt throws.
        startNumUp = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.MIN_HR)) + setting_distance;
        selectedItemPositionUp = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.WARM_UP_UP)) - startNumUp;
        selectPUp = selectedItemPositionUp;
        // With FAT_BURNING_UP 149 this gives 149 - 70 - 10 = 69 items, showing 70 to 138.
        itemCountUp = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.FAT_BURNING_UP)) - startNumUp - setting_distance;

        PickerView.Adapter adapterUp = new PickerView.Adapter() {
            @Override
            public int getItemCount() {
                return itemCountUp;
            }

            @Override
            public String getText(int position) {
                return String.valueOf(position + startNumUp) + " " + AppConfig.mContext.getResources().getString(R.string.text_unit2);
            }

            public PickerView.PickerItem getItem(int position) {
                return null;
            }
        };

        startNumDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.MIN_HR));
        selectedItemPositionDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.WARM_UP_DOWN)) - startNumDown;
        selectPDown = selectedItemPositionDown;
        // Taking the gap off twice gives the same count as the upper picker (149 - 60 - 20 = 69,
        // values 60 to 128), so one index pairs values exactly one gap apart.
        itemCountDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.FAT_BURNING_UP)) - startNumDown - setting_distance - setting_distance;
        PickerView.Adapter adapterDown = new PickerView.Adapter() {
            @Override
            public int getItemCount() {
                return itemCountDown;
            }

            @Override
            public String getText(int position) {
                return String.valueOf(position + startNumDown) + " " + AppConfig.mContext.getResources().getString(R.string.text_unit2);
            }

            public PickerView.PickerItem getItem(int position) {
                return null;
            }
        };

        pickerViewUp.setTextSize(50);
        pickerViewUp.setAdapter(adapterUp);
        pickerViewUp.setSelectedItemPosition(selectedItemPositionUp);
        pickerViewUp.setDialogCallBack(new DialogCallBack() {
            @Override
            public void itemHeight(int heightDialog) {
                // Divides the reported height into five rows, e.g. 500 gives rows of 100.
                pickerViewUp.setItemHeight(heightDialog / screenCountUp);
            }
        });

        pickerViewUp.setDialogTouchCallBack(new DialogTouchCallBack() {
            @Override
            public void isTouch(Boolean istouch) {
                upIsScroll = true;
                downIsScroll = false;
                upTouched = true;
            }
        });

        pickerViewUp.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int oldPos, int newPos) {
                selectPUp = newPos;
                if (upIsScroll) {
                    // Compares real values, not indexes. If the top comes within the gap of the
                    // bottom, the lower picker takes the same index, exactly one gap lower: top 75
                    // over bottom 68 with gap 10 moves the bottom to 65.
                    if ((selectPUp + startNumUp) - (selectPDown + startNumDown) <= setting_distance) {
                        pickerViewDown.setSelectedItemPosition(newPos);
                        adapterDown.notifyDataSetChanged();
                    }
                }
            }
        });

        pickerViewDown.setTextSize(50);
        pickerViewDown.setAdapter(adapterDown);
        pickerViewDown.setSelectedItemPosition(selectedItemPositionDown);
        pickerViewDown.setDialogCallBack(new DialogCallBack() {
            @Override
            public void itemHeight(int heightDialog) {
                pickerViewDown.setItemHeight(heightDialog / screenCountDown);
            }
        });

        pickerViewDown.setDialogTouchCallBack(new DialogTouchCallBack() {
            @Override
            public void isTouch(Boolean istouch) {
                upIsScroll = false;
                downIsScroll = true;
                downTouched = true;
            }
        });

        pickerViewDown.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int oldPos, int newPos) {
                selectPDown = newPos;
                if (downIsScroll) {
                    // Mirror case: raising the bottom to within the gap of the top lifts the upper
                    // picker to the same index, one gap above.
                    if ((selectPUp + startNumUp) - (selectPDown + startNumDown) <= setting_distance) {
                        pickerViewUp.setSelectedItemPosition(newPos);
                        adapterUp.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.head_right_tv) {
            // MAX_HR must parse and be non-zero, as the percentages divide by it.
            int hr_limit_up = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.MAX_HR));
            int up = selectPUp + startNumUp;
            int down = selectPDown + startNumDown;
            int precent_down = down * 100 / hr_limit_up;
            //warmUpPrecr不得低于30%
            int warmUpPrecr = (precent_down < 30 ? 30 : precent_down);
            // Percentage of the fat-burning bottom, up + 1: top 99 gives 100 * 100 / 200 = 50.
            int precent_up = (up + 1) * 100 / hr_limit_up;

            // The 30% floor applies only to the stored percentage; WARM_UP_DOWN keeps the picked
            // value, and FD170MaxHrActivity later rebuilds that bound from the percentage.
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.WARM_UP_DOWN, String.valueOf(down));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.WARM_UP_UP, String.valueOf(up));

            // The fat-burning zone starts one above the new top so the two zones touch.
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.FAT_BURNING_DOWN, String.valueOf(up + 1));
            SharedPreferencesUser.setSharedIntData(this, SharedPreferencesUser.WARM_UP_PRECENT, warmUpPrecr);
            SharedPreferencesUser.setSharedIntData(this, SharedPreferencesUser.FAT_BURNING_PRECENT, precent_up);
            if (null != userPresenter) {
                FD170HrSettingUtil.sendCommand(FD170HsWarmUpActivity.this, userPresenter);
            }
            finish();
        }
    }
}
