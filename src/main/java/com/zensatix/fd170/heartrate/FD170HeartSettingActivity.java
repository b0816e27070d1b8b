/*
 * Shows the user's heart-rate zones, maximum, upper limit and warning switch, all stored through
 * SharedPreferencesUser. Most changes here call FD170HrSettingUtil.sendCommand with the presenter.
 * initItem wires seven rows, each opening its own editor activity, and keeps each row's value
 * TextView in hrData. onResume then fills in the upper limit and the switch, and changeHrData
 * fills in the zone ranges and the ring percentages drawn by the setting view. initItem must run
 * before onResume, because onResume writes into the TextViews that initItem collects. The reset
 * dialog recomputes every zone from an age-based maximum and redisplays the result.
 */
package com.zensatix.fd170.heartrate;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.fd170.R;
import com.zensatix.fd170.heartrate.util.FD170HrSettingUtil;
import com.zensatix.fd170.heartrate.view.FD170HrSettingView;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FD170HeartSettingActivity extends BaseActivity {
    private static final String TAG = FD170HeartSettingActivity.class.getSimpleName();
    ToggleButton mSwitch;
    FD170HrSettingView settingView;
    private UserPresenter userPresenter;
    /**
     * Holds one value TextView per row, in the order of initItem's itemId array: 0 is the upper
     * limit, 1 the max heart rate, 2 the limit zone, then the anaerobic, aerobic, fat-burning and
     * warm-up zones.
     */
    TextView[] hrData = new TextView[7];
    /**
     * Holds five zone percentages for the setting view, indexed from 0 (warm-up) to 4 (limit),
     * which is the reverse of the row order.
     */
    private int[] circlePercent = new int[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_heart_setting);
        userPresenter = new UserPresenter(this, this);
        initView();
        initItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Integer.parseInt throws NumberFormatException unless the stored string is a whole
        // number, so this key must already hold one when the screen resumes.
        int mHrUpperValue = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.HR_UPPER_LIMIT));
        hrData[0].setText(mHrUpperValue + AppConfig.mContext.getResources().getString(R.string.text_unit2));
        // The switch state is stored as a string, and any nonzero number counts as on. setChecked
        // fires the change listener only when the state actually flips, and that listener saves
        // the flag and sends the settings again.
        int mChecked = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.SWITCH_FLAG));
        mSwitch.setChecked(mChecked != 0);
        changeHrData();

    }

    private void changeHrData() {
        // These percentages are read as ints, unlike the zone bounds, which are stored as strings.
        // After a reset they hold 50, 60, 70, 80 and 90.
        circlePercent[0] = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.WARM_UP_PRECENT);
        circlePercent[1] = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.FAT_BURNING_PRECENT);
        circlePercent[2] = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.HAVE_OXYGEN_PRECENT);
        circlePercent[3] = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.NO_OXYGEN_PRECENT);
        circlePercent[4] = SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.LIMIT_PRECENT);
        settingView.setCirclePercent(circlePercent);
        settingView.invalidate();

        // The maximum is parsed before it is shown, so a non-numeric stored value fails here
        // instead of being displayed.
        hrData[1].setText(Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.MAX_HR)) + AppConfig.mContext.getResources().getString(R.string.text_unit2));
        // Each range row shows the stored lower bound, a tilde, the upper bound and the unit. For
        // example, after a reset with a maximum of 190 the limit row shows 171~190.
        hrData[2].setText(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.HR_LIMIT_DOWN)
                + "~" + SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.HR_LIMIT_UP)
                + AppConfig.mContext.getResources().getString(R.string.text_unit2));
        hrData[3].setText(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.NO_OXYGEN_DOWN)
                + "~" + SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.NO_OXYGEN_UP)
                + AppConfig.mContext.getResources().getString(R.string.text_unit2));
        hrData[4].setText(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.HAVE_OXYGEN_DOWN)
                + "~" + SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.HAVE_OXYGEN_UP)
                + AppConfig.mContext.getResources().getString(R.string.text_unit2));
        hrData[5].setText(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.FAT_BURNING_DOWN)
                + "~" + SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.FAT_BURNING_UP)
                + AppConfig.mContext.getResources().getString(R.string.text_unit2));
        hrData[6].setText(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.WARM_UP_DOWN)
                + "~" + SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.WARM_UP_UP)
                + AppConfig.mContext.getResources().getString(R.string.text_unit2));
        // This refresh also runs from onResume, so simply returning to this screen sends the
        // settings command again.
        if (userPresenter != null) {
            FD170HrSettingUtil.sendCommand(this, userPresenter);
        }
    }

    private void initView() {
        settingView = (FD170HrSettingView) findViewById(R.id.hr_setting_view);
        // A click on the reset row reaches this activity's onClick, which opens the confirmation
        // dialog.
        findViewById(R.id.reset).setOnClickListener(this);
        initTitleBar(R.string.activity_heart_setting_title, true);
        mSwitch = (ToggleButton) findViewById(R.id.switch_upper_limit_warning);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                // The flag is saved as "1" or "0", the format onResume parses back, and the
                // command is sent only after the write.
                SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.SWITCH_FLAG, state ? "1" : "0");
                if (userPresenter != null) {
                    FD170HrSettingUtil.sendCommand(FD170HeartSettingActivity.this, userPresenter);
                }
            }
        });
    }

    private void initItem() {
        // These seven arrays are parallel: index i picks the row view, its title, its editor
        // activity, its dot visibility and colour, and its divider visibility. All seven must keep
        // the same length and order.
        int[] itemId = {R.id.hs_item_upper_limit, R.id.hs_item_max_hr, R.id.hs_item_limit, R.id.hs_item_anaerobic_endurance, R.id.hs_item_aerobic_endurance, R.id.hs_item_fat_burning, R.id.hs_item_warm_up};
        int[] title = {R.string.hs_hr_upper_limit, R.string.hs_max_hr, R.string.hs_limit, R.string.hs_anaerobic_endurance, R.string.hs_aerobic_endurance, R.string.hs_fat_burning, R.string.hs_warm_up};
        final Class[] activitys = new Class[]{FD170HrUpperLimitActivity.class, FD170MaxHrActivity.class, FD170HrLimitActivity.class, FD170HsAnaerobicEnduranceActivity.class, FD170HsAerobicEnduranceActivity.class, FD170HsFatBurningActivity.class, FD170HsWarmUpActivity.class};
        // Only the five zone rows show a coloured dot; the upper-limit and max rows hide it.
        int[] dotV = new int[]{View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE};
        int[] dotRes = new int[]{R.drawable.dot_red, R.drawable.dot_red, R.drawable.dot_setting_red, R.drawable.dot_setting_orange, R.drawable.dot_setting_yellow, R.drawable.dot_setting_green, R.drawable.dot_setting_blue};
        // The divider is hidden on the first and last rows only.
        int[] lineV = new int[]{View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < itemId.length; i++) {
            // The final copy lets each click listener capture its own row index rather than the
            // loop variable.
            final int tempI = i;
            View view = findViewById(itemId[i]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FD170HeartSettingActivity.this, activitys[tempI]);
                    FD170HeartSettingActivity.this.startActivity(intent);
                }
            });
            View dot = view.findViewById(R.id.hr_item_dot);
            TextView name = (TextView) view.findViewById(R.id.hr_item_name);
            View line = view.findViewById(R.id.hs_item_line);
            // Filling hrData here is what onResume and changeHrData rely on, since both index it
            // by this same row order.
            hrData[i] = (TextView) view.findViewById(R.id.hs_item_data);
            dot.setVisibility(dotV[i]);
            dot.setBackgroundResource(dotRes[i]);
            name.setText(title[i]);
            line.setVisibility(lineV[i]);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        }
        if (id == R.id.reset) {
            showResetDialog();
        }
    }

    private void showResetDialog() {
        final View view = LayoutInflater.from(FD170HeartSettingActivity.this).inflate(R.layout.fd170_reset_dialog, null);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView recovery = (TextView) view.findViewById(R.id.tv_recovery);
        AlertDialog.Builder dialog = new AlertDialog.Builder(FD170HeartSettingActivity.this);
        // The window's background and content are set only after show(), which replaces the
        // builder's empty dialog with the inflated custom layout.
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        alertDialog.getWindow().setContentView(view);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        recovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // The dialog is dismissed first, so the recomputed values are written and
                // redisplayed after it closes.
                reset();
            }
        });
    }

    private void reset() {
        UserInfo userInfo = userPresenter.getUserInfo();
        // The maximum heart rate is 220 minus the age. When there is no user, a null birth is
        // passed to ToolUtils.birthToAge, and whatever it returns decides the maximum.
        int intMaxHr = 220 - ToolUtils.birthToAge(userInfo != null ? userInfo.getBirth() : null);

        float floatMaxHr = (float) intMaxHr;
        String maxHr = String.valueOf(intMaxHr);

        // Each zone's lower bound is the maximum times a fixed fraction, rounded half-up. Each
        // zone's upper bound is one less than the lower bound of the zone above, so the ranges
        // touch without overlapping. With a maximum of 190 this gives: limit 171–190, anaerobic
        // 152–170, aerobic 133–151, fat burning 114–132, warm-up 95–113.
        int limitDown = new BigDecimal(floatMaxHr * 0.9f).setScale(0, RoundingMode.HALF_UP).intValue();
        String noOxygenUp = String.valueOf(limitDown - 1);

        int noOxygenDown = new BigDecimal(floatMaxHr * 0.8f).setScale(0, RoundingMode.HALF_UP).intValue();
        String haveOxygenUp = String.valueOf(noOxygenDown - 1);

        int haveOxygenDown = new BigDecimal(floatMaxHr * 0.7f).setScale(0, RoundingMode.HALF_UP).intValue();
        String fatBurningUp = String.valueOf(haveOxygenDown - 1);

        int fatBurningDown = new BigDecimal(floatMaxHr * 0.6f).setScale(0, RoundingMode.HALF_UP).intValue();
        String warmUpUp = String.valueOf(fatBurningDown - 1);

        int warmUpDown = new BigDecimal(floatMaxHr * 0.5f).setScale(0, RoundingMode.HALF_UP).intValue();

        // The minimum is 30% of the maximum (57 for 190). No row here displays it, but it is
        // stored with the rest.
        String minHr = String.valueOf(new BigDecimal(floatMaxHr * 0.3f).setScale(0, RoundingMode.HALF_UP).intValue());
        // The setting distance is 5% of the maximum: 190 × 0.05 gives 9.5, which rounds half-up to
        // 10. FD170HrLimitActivity uses it to narrow the range its lower-bound picker offers.
        int settingDistance = new BigDecimal(floatMaxHr * 0.05f).setScale(0, RoundingMode.HALF_UP).intValue();

        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.MAX_HR, maxHr);

        // The limit zone's upper bound is set equal to the maximum itself.
        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.HR_LIMIT_UP, maxHr);
        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.HR_LIMIT_DOWN, String.valueOf(limitDown));

        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.NO_OXYGEN_UP, noOxygenUp);
        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.NO_OXYGEN_DOWN, String.valueOf(noOxygenDown));

        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.HAVE_OXYGEN_UP, haveOxygenUp);
        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.HAVE_OXYGEN_DOWN, String.valueOf(haveOxygenDown));

        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.FAT_BURNING_UP, fatBurningUp);
        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.FAT_BURNING_DOWN, String.valueOf(fatBurningDown));

        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.WARM_UP_UP, warmUpUp);
        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.WARM_UP_DOWN, String.valueOf(warmUpDown));

        SharedPreferencesUser.setSharedStringData(FD170HeartSettingActivity.this, SharedPreferencesUser.MIN_HR, minHr);
        SharedPreferencesUser.setSharedIntData(FD170HeartSettingActivity.this, SharedPreferencesUser.SETTING_DISTANCE, settingDistance);

        // The ring percentages go back to the same fixed fractions. They are not derived from the
        // rounded bounds above.
        SharedPreferencesUser.setSharedIntData(FD170HeartSettingActivity.this, SharedPreferencesUser.LIMIT_PRECENT, 90);
        SharedPreferencesUser.setSharedIntData(FD170HeartSettingActivity.this, SharedPreferencesUser.NO_OXYGEN_PRECENT, 80);
        SharedPreferencesUser.setSharedIntData(FD170HeartSettingActivity.this, SharedPreferencesUser.HAVE_OXYGEN_PRECENT, 70);
        SharedPreferencesUser.setSharedIntData(FD170HeartSettingActivity.this, SharedPreferencesUser.FAT_BURNING_PRECENT, 60);
        SharedPreferencesUser.setSharedIntData(FD170HeartSettingActivity.this, SharedPreferencesUser.WARM_UP_PRECENT, 50);

        // The upper-limit row is not refreshed here, because reset writes no HR_UPPER_LIMIT and
        // changeHrData does not touch hrData[0].
        changeHrData();
    }

}
