/*
 * Lets the user pick the lower and upper heart-rate bounds of the fat-burning zone on two linked
 * pickers and saves them. Each picker shows its start number plus the position. The ranges come
 * from the stored warm-up floor, HAVE_OXYGEN_UP and the gap SETTING_DISTANCE. The touch callbacks
 * record which picker the user is driving, and that picker's listener drags the other one along
 * when the two values come within the gap. Saving stores the bounds, moves the adjoining zone
 * edges to touch them, records percentages of MAX_HR and sends the settings through
 * FD170HrSettingUtil.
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

public class FD170HsFatBurningActivity extends BaseActivity {
    private static final String TAG = "FD170HsFatBurningActivity";
    private PickerView pickerViewUp;
    private PickerView pickerViewDown;
    private UserPresenter userPresenter;
    private int startNumUp = 0;
    private int itemCountUp = 1;
    private int selectedItemPositionUp = 0;
    private final int screenCountUp = 5;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_hr_fat_burning);
        userPresenter = new UserPresenter(this, this);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.hs_fat_burning_title, true, getResources().getString(R.string.save));
        pickerViewUp = this.findViewById(R.id.pickerView_up);
        pickerViewDown = this.findViewById(R.id.pickerView_down);
        // Minimum gap between the two bounds; FD170MaxHrActivity stores it as 5% of the maximum,
        // truncated.
        final int setting_distance = SharedPreferencesUser.getSharedIntData(FD170HsFatBurningActivity.this, SharedPreferencesUser.SETTING_DISTANCE);
        // The upper range starts one gap above the lower range's start: WARM_UP_DOWN 60 and gap 10
        // give 81. Each stored string must parse as an int or parseInt throws.
        startNumUp = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.WARM_UP_DOWN)) + setting_distance + setting_distance + 1;
        selectedItemPositionUp = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.FAT_BURNING_UP)) - startNumUp;
        selectPUp = selectedItemPositionUp;
        // With HAVE_OXYGEN_UP 149 this gives 149 - 81 - 10 = 58 items, showing 81 to 138.
        itemCountUp = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.HAVE_OXYGEN_UP)) - startNumUp - setting_distance;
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

        // Starts one gap below startNumUp (71 with the numbers above). Taking the gap off twice in
        // the count below gives both pickers the same length, 149 - 71 - 20 = 58 (values 71 to
        // 128), so one index pairs values exactly one gap apart.
        startNumDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.WARM_UP_DOWN)) + 1 + setting_distance;
        selectedItemPositionDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.FAT_BURNING_DOWN)) - startNumDown;
        selectPDown = selectedItemPositionDown;
        itemCountDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.HAVE_OXYGEN_UP)) - startNumDown - setting_distance - setting_distance;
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
        // Index is the stored FAT_BURNING_UP minus the start; a stored 120 selects index 39.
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
            }
        });

        pickerViewUp.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int oldPos, int newPos) {
                selectPUp = newPos;
                if (upIsScroll) {
                    // Compares real values, not indexes. If the upper bound comes within the gap
                    // of the lower one, the lower picker takes the same index, which the equal
                    // ranges put exactly one gap lower: upper 90 over lower 85 with gap 10 moves
                    // the lower to 80.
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
            }
        });

        pickerViewDown.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int oldPos, int newPos) {
                selectPDown = newPos;
                if (downIsScroll) {
                    // Mirror of the upper case: raising the lower bound to within the gap of the
                    // upper one lifts the upper picker to the same index, one gap above.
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
            // MAX_HR must parse and be non-zero, as both percentages divide by it.
            int hr_limit_up = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.MAX_HR));
            int up = selectPUp + startNumUp;
            int down = selectPDown + startNumDown;
            // Integer division truncates: MAX_HR 200, lower 100 and upper 139 give 50 and (139 +
            // 1) * 100 / 200 = 70.
            int precent_down = down * 100 / hr_limit_up;
            int precent_up = (up + 1) * 100 / hr_limit_up;

            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.FAT_BURNING_DOWN, String.valueOf(down));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.FAT_BURNING_UP, String.valueOf(up));

            // Neighbouring zones are made to touch: the warm-up top ends one below the new lower
            // bound and the have-oxygen bottom starts one above the new upper bound.
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.WARM_UP_UP, String.valueOf(down - 1));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.HAVE_OXYGEN_DOWN, String.valueOf(up + 1));

            // FD170MaxHrActivity rebuilds every bound from these percentages when the maximum
            // changes; the upper one is the percentage of up + 1, the have-oxygen bottom.
            SharedPreferencesUser.setSharedIntData(this, SharedPreferencesUser.FAT_BURNING_PRECENT, precent_down);
            SharedPreferencesUser.setSharedIntData(this, SharedPreferencesUser.HAVE_OXYGEN_PRECENT, precent_up);
            if (null != userPresenter) {
                FD170HrSettingUtil.sendCommand(FD170HsFatBurningActivity.this, userPresenter);
            }
            finish();
        }
    }
}
