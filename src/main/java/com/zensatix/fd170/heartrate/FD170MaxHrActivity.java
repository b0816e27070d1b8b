/*
 * Lets the user choose the maximum heart rate on one picker and, on save, rebuilds every zone
 * bound from it. Each zone's lower bound is the new maximum times that zone's stored percentage,
 * and the zone below is made to end one under it, so the zones stay adjacent. It also stores
 * MIN_HR and the SETTING_DISTANCE gap that the warm-up and fat-burning pickers use for their
 * ranges, then sends the settings through FD170HrSettingUtil.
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

public class FD170MaxHrActivity extends BaseActivity {
    private static final String TAG = "FD170MaxHrActivity";
    private PickerView pickerView;
    /**
     * Shown values run from 100 to 220: value = position + startNum over 121 items.
     */
    private final int startNum = 100;
    private final int itemCount = 121;
    private final int screenCount = 5;
    private int selectP = 0;
    private UserPresenter userPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_max_hr);
        userPresenter = new UserPresenter(this, this);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.hs_max_hr, true, getResources().getString(R.string.save));
        // Opens on the stored MAX_HR, e.g. 180 selects index 80; the string must parse as an int.
        selectP = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.MAX_HR)) - startNum;
        pickerView = this.findViewById(R.id.pickerView);
        PickerView.Adapter adapter = new PickerView.Adapter() {
            @Override
            public String getText(int position) {
                return String.valueOf(position + startNum) + " " + AppConfig.mContext.getResources().getString(R.string.text_unit2);
            }

            @Override
            public PickerView.PickerItem getItem(int position) {
                return null;
            }

            @Override
            public int getItemCount() {
                return itemCount;
            }
        };
        pickerView.setAdapter(adapter);
        pickerView.setTextSize(50);
        pickerView.setSelectedItemPosition(selectP);
        pickerView.setDialogCallBack(new DialogCallBack() {
            @Override
            public void itemHeight(int heightDialog) {
                // Divides the reported height into five rows, e.g. 500 gives rows of 100.
                pickerView.setItemHeight(heightDialog / screenCount);
            }
        });
        pickerView.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int oldPos, int newPos) {
                selectP = newPos;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.head_right_tv) {
            // MAX_HR and HR_LIMIT_UP both take the picked value.
            int hr_limit_up = selectP + startNum;
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.MAX_HR, String.valueOf(hr_limit_up));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.HR_LIMIT_UP, String.valueOf(hr_limit_up));

            // These percentages, some written by the zone screens such as
            // FD170HsFatBurningActivity, keep the zones in proportion when the maximum changes.
            int limitPrecent = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.LIMIT_PRECENT);
            int noPrecent = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.NO_OXYGEN_PRECENT);
            int havePrecent = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.HAVE_OXYGEN_PRECENT);
            int createPrecent = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.FAT_BURNING_PRECENT);
            int warmUpPrecent = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.WARM_UP_PRECENT);
            // Float product truncated to int: maximum 200 and 50% give 100.
            int limitCount = (int) (hr_limit_up * ((float) limitPrecent / 100f));
            int noCount = (int) (hr_limit_up * ((float) noPrecent / 100f));
            int haveCount = (int) (hr_limit_up * ((float) havePrecent / 100f));
            int createCount = (int) (hr_limit_up * ((float) createPrecent / 100f));
            int warmUpCount = (int) (hr_limit_up * ((float) warmUpPrecent / 100f));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.HR_LIMIT_DOWN, String.valueOf(limitCount));
            // Each zone ends one below the lower bound of the zone above, so the chain from the
            // limit zone down to warm-up has no gaps or overlaps: a fat-burning bottom of 100
            // makes the warm-up top 99.
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.NO_OXYGEN_UP, String.valueOf(limitCount - 1));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.NO_OXYGEN_DOWN, String.valueOf(noCount));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.HAVE_OXYGEN_UP, String.valueOf(noCount - 1));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.HAVE_OXYGEN_DOWN, String.valueOf(haveCount));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.FAT_BURNING_UP, String.valueOf(haveCount - 1));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.FAT_BURNING_DOWN, String.valueOf(createCount));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.WARM_UP_UP, String.valueOf(createCount - 1));
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.WARM_UP_DOWN, String.valueOf(warmUpCount));
            // The truncated 30% floor, 54 for a maximum of 180, is where the warm-up screen's
            // lower picker begins.
            double min_hr = hr_limit_up * 0.3;
            SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.MIN_HR, String.valueOf((int) min_hr));
            // Gap kept between bounds by both zone pickers, truncated: 180 gives 9, 219 gives 10.
            int setting_distance = (int) ((hr_limit_up * 0.05));
            SharedPreferencesUser.setSharedIntData(this, SharedPreferencesUser.SETTING_DISTANCE, setting_distance);

            // A null presenter skips the send; the screen closes either way.
            if (null != userPresenter) {
                FD170HrSettingUtil.sendCommand(this, userPresenter);
            }
            finish();
        }
    }
}
