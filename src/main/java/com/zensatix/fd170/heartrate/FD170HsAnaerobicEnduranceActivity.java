/*
 * Edits the lower and upper heart-rate bounds of the anaerobic zone with two wheels. Their ranges
 * come from the stored aerobic lower bound, the stored upper bound of the limit zone (HR_LIMIT_UP)
 * and a stored spacing d. Both wheels get the same number of rows, and at equal positions the
 * upper wheel shows exactly d more, so a drag that brings the bounds within d of each other is
 * corrected by copying the position to the other wheel. A touch on a wheel makes it the driver,
 * and this decides which listener may move the other. Saving writes both bounds, the neighbouring
 * zone edges and two percentages of maximum heart rate, then sends the settings and closes.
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

/**
 * 无氧耐力心率区间设置
 */

public class FD170HsAnaerobicEnduranceActivity extends BaseActivity {

    private static final String TAG = "FD170HsAnaerobicEnduranceActivity";

    private PickerView pickerViewUp;
    /**
     * The value a wheel shows is always its position plus this start value.
     */
    private int startNumUp = 0;
    private int itemCountUp = 1;
    private int selectedItemPositionUp = 0;
    private final int screenCountUp = 5;//屏幕上一共显示的行数】
    private int selectPUp = 0; //当前选中行

    private PickerView pickerViewDown;
    private int startNumDown = 0;
    private int itemCountDown = 1;
    private int selectedItemPositionDown = 0;
    private final int screenCountDown = 5;//屏幕上一共显示的行数】
    private int selectPDown = 0; //当前选中行

    private UserPresenter userPresenter;


    //用户在上下滑动时不会在被value2的滚轮值改变
    private Boolean upIsScroll = false;
    /**
     * Both flags start false, so neither wheel can push the other until one of them has been
     * touched.
     */
    private Boolean downIsScroll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_hr_no_oxygen);
        userPresenter = new UserPresenter(this, this);
        initView();
    }


    private void initView() {
        initTitleBar(R.string.hs_no_oxygen_title, true, getResources().getString(R.string.save));
        pickerViewUp = (PickerView) findViewById(R.id.pickerView_up);
        pickerViewDown = (PickerView) findViewById(R.id.pickerView_down);


        //获取间距
        final int setting_distance = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser
                .SETTING_DISTANCE);
        //第一个滚轮startnum
        startNumUp = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser
                .HAVE_OXYGEN_DOWN)) + setting_distance + setting_distance + 1;
        // The previous line sets startNumUp to H + 2d + 1, with H the aerobic lower bound. With H
        // = 116 and d = 5 that is 127, so a stored anaerobic upper bound of 170 opens the wheel at
        // position 43.
        selectPUp = selectedItemPositionUp = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,
                SharedPreferencesUser.NO_OXYGEN_UP)) - startNumUp;
        // With HR_LIMIT_UP L = 200 this gives 200 - 5 - 127 = 68 rows, values 127 to 194, keeping
        // the top value d + 1 below L.
        itemCountUp = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,
                SharedPreferencesUser.HR_LIMIT_UP)) - setting_distance - startNumUp;

        final PickerView.Adapter adapterUp = new PickerView.Adapter() {

            @Override
            public int getItemCount() {
                return itemCountUp;
            }

            @Override
            public String getText(int position) {
                return String.valueOf(position + startNumUp) + " " + (AppConfig.mContext.getResources().getString
                        (R.string.text_unit2));
            }

            @Override
            public PickerView.PickerItem getItem(int position) {
                return null;
            }
        };


        //第二个滚轮startnum
        startNumDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,
                SharedPreferencesUser.HAVE_OXYGEN_DOWN)) + setting_distance + 1;
        // The previous line sets startNumDown to H + d + 1, which is 122 in the example and
        // exactly d below the upper wheel's first value. A stored lower bound of 150 opens at
        // position 28.
        selectPDown = selectedItemPositionDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,
                SharedPreferencesUser.NO_OXYGEN_DOWN)) - startNumDown;
        // L - 2d - startNumDown equals L - H - 3d - 1, the same 68 rows as the upper wheel, so a
        // position copied between the wheels is always in range.
        itemCountDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,
                SharedPreferencesUser.HR_LIMIT_UP)) - setting_distance - setting_distance - startNumDown;


        final PickerView.Adapter adapterDown = new PickerView.Adapter() {
            @Override
            public int getItemCount() {
                return itemCountDown;
            }

            @Override
            public String getText(int position) {
                return String.valueOf(position + startNumDown) + " " + (AppConfig.mContext.getResources().getString
                        (R.string.text_unit2));
            }

            @Override
            public PickerView.PickerItem getItem(int position) {
                return null;
            }
        };

        pickerViewUp.setTextSize(50);
        pickerViewUp.setAdapter(adapterUp);
        pickerViewUp.setSelectedItemPosition(selectedItemPositionUp);
        pickerViewUp.setDialogCallBack(new DialogCallBack() {
            @Override
            public void itemHeight(int height) {
                pickerViewUp.setItemHeight(height / screenCountUp);
            }
        });
        pickerViewUp.setDialogTouchCallBack(new DialogTouchCallBack() {
            @Override
            public void isTouch(Boolean isTouch) {
                // Any touch, whatever isTouch holds, makes this wheel the driver and keeps the
                // lower wheel's listener from pushing back when this one is moved for it.
                upIsScroll = true;
                downIsScroll = false;
            }
        });

        pickerViewUp.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int oldPos, int newPos) {
                selectPUp = newPos;
                // If lowering the upper bound leaves it d or less above the lower bound, the lower
                // wheel takes the same position and the gap becomes exactly d. Example with d = 5:
                // lower at 150, upper dragged to 151 (position 24), gap 1, so the lower wheel
                // moves to position 24, value 146.
                if (upIsScroll && (selectPUp + startNumUp) - selectPDown - startNumDown <=
                        setting_distance) {
                    pickerViewDown.setSelectedItemPosition(newPos);
                    adapterDown.notifyDataSetChanged();
                }
            }
        });

        pickerViewDown.setTextSize(50);
        pickerViewDown.setAdapter(adapterDown);
        pickerViewDown.setSelectedItemPosition(selectedItemPositionDown);
        pickerViewDown.setDialogCallBack(new DialogCallBack() {
            @Override
            public void itemHeight(int height) {
                pickerViewDown.setItemHeight(height / screenCountDown);
            }
        });
        pickerViewDown.setDialogTouchCallBack(new DialogTouchCallBack() {
            @Override
            public void isTouch(Boolean isTouch) {
                upIsScroll = false;
                downIsScroll = true;
            }
        });
        pickerViewDown.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int oldPos, int newPos) {
                selectPDown = newPos;
                // This mirrors the upper wheel's rule: raising the lower bound to within d of the
                // upper one moves the upper wheel to the same position. Example: upper at 160,
                // lower dragged to 157 (position 35), gap 3, so the upper wheel moves to position
                // 35, value 162.
                if (downIsScroll && (selectPUp + startNumUp) - selectPDown - startNumDown <=
                        setting_distance) {
                    pickerViewUp.setSelectedItemPosition(newPos);
                    adapterUp.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.head_right_tv) {
            // maxHr must parse to a nonzero integer, because it divides both percentages below.
            int maxHr = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,
                    SharedPreferencesUser.MAX_HR));

            // Both bounds are shown values, position plus start value; e.g. upper position 43
            // gives 170.
            int upPercent = selectPUp + startNumUp;
            // The aerobic upper bound is written one below the lower bound and the limit zone's
            // lower bound one above the upper bound, so the neighbouring zones meet with no gap or
            // overlap.
            int downPercent = selectPDown + startNumDown;

            //计算下限占最大心率的百分比
            int downPrecent = downPercent * 100 / maxHr;

            //无氧下限
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.NO_OXYGEN_DOWN,
                    String.valueOf(downPercent));
            //无氧上限
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser
                    .NO_OXYGEN_UP, String.valueOf(upPercent));
            //有氧上限
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.HAVE_OXYGEN_UP,
                    String.valueOf(downPercent - 1));
            //阈下极限下限
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser
                    .HR_LIMIT_DOWN, String.valueOf(upPercent + 1));

            //计算无氧运动下限占最大心率的百分比
            SharedPreferencesUser.setSharedIntData(this, SharedPreferencesUser.NO_OXYGEN_PRECENT,
                    downPrecent);
            //计算阈下极限下限占最大心率的百分比
            downPrecent = (upPercent + 1) * 100 / maxHr;
            // Integer division truncates: with maxHr 190, a lower bound of 150 was stored as 15000
            // / 190 = 78, and an upper bound of 170 gives 17100 / 190 = 90 here.
            SharedPreferencesUser.setSharedIntData(this, SharedPreferencesUser.LIMIT_PRECENT,
                    downPrecent);

            // Runs only after every value above has been stored.
            if (userPresenter != null) {
                FD170HrSettingUtil.sendCommand(this, userPresenter);
            }
            // Closes even when no presenter was there to send the settings.
            finish();
        }
    }
}
