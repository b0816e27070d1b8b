/*
 * Sport settings screen with a sound toggle saved under SPORT_TB_SOUND, plus a summary of the
 * current goal. It also links to the goal-type picker and to the term explanations screen. The
 * goal summary is rebuilt in onResume from NEW_SPORT_GOAL_STATUS and NEW_SPORT_GOAL_VALUE, so a
 * goal saved or cleared in the picker shows when the user returns.
 */
package com.zensatix.fd170.sport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSport;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.constant.SportConst;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FD170SportSettingActivity extends BaseActivity {
    private ToggleButton tb_sound;
    private boolean isSound = false;
    private TextView tv_sport_goal_status;
    /**
     * A value of 1 shows distance goals in miles; any other value shows kilometres. It is read
     * only for distance goals.
     */
    private int unit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sport_setting);
        initView();

        // Sound defaults to on when no value has been saved yet.
        isSound = SharedPreferencesSport.getSharedBooleanData(this, SharedPreferencesSport.SPORT_TB_SOUND, true);
        tb_sound.setChecked(isSound);
    }

    private void initView() {
        tb_sound = findViewById(R.id.tb_sound);
        tb_sound.setOnClickListener(this);
        findViewById(R.id.sport_setting_back).setOnClickListener(this);
        findViewById(R.id.sport_goal_setting_ll).setOnClickListener(this);
        findViewById(R.id.sport_noun_expound).setOnClickListener(this);
        tv_sport_goal_status = findViewById(R.id.tv_sport_goal_status);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.tb_sound) {
            // A ToggleButton flips its checked state before the click listener runs, so
            // isChecked() here is already the new value.
            SharedPreferencesSport.setSharedBooleanData(this, SharedPreferencesSport.SPORT_TB_SOUND, tb_sound.isChecked());
        } else if (vId == R.id.sport_goal_setting_ll) {
            startActivity(new Intent(this, FD170SportGoalSettingActivity.class));
        } else if (vId == R.id.sport_setting_back) {
            finish();
        }else if(vId == R.id.sport_noun_expound){
            startActivity(new Intent(this,FD170SportNounExpoundActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume lets changes made on the goal screens appear without restarting
        // this activity.
        String goalStatus = SharedPreferencesSport.getSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS);
        if(!TextUtils.isEmpty(goalStatus)) {
            // Three cases show the "nothing" text: an empty status, the GOAL_NONE status, or a
            // goal with an empty value.
            if (!goalStatus.equals(SportConst.GOAL_NONE)) {
                String goalValue = SharedPreferencesSport.getSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE);
                if (!TextUtils.isEmpty(goalValue) && goalValue != null) {
                    // The "0.00" pattern with US symbols always prints two decimals with a dot,
                    // whatever the device locale. HALF_UP rounds 5.125 to "5.13", and 3 prints as
                    // "3.00".
                    DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                    if (goalStatus.equalsIgnoreCase(SportConst.DISTANCE_GOAL)) {
                        unit = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
                        if (goalValue != null && !TextUtils.isEmpty(goalValue)) {
                            // The stored distance is in kilometres and is converted through
                            // StepUtil.kmToMiDouble only for miles. The value must be numeric,
                            // because Double.parseDouble throws NumberFormatException otherwise.
                            if (unit == 1) {
                                tv_sport_goal_status.setText(decimalFormat.format(StepUtil.kmToMiDouble(Double.parseDouble(goalValue))) + getResources().getString(R.string.mile));
                            } else {
                                tv_sport_goal_status.setText(decimalFormat.format(Double.parseDouble(goalValue)) + getResources().getString(R.string.kilometre));
                            }
                        }
                    } else if (goalStatus.equalsIgnoreCase(SportConst.CALORIE_GOAL)) {
                        // Calorie and time values are shown exactly as stored, without number
                        // formatting, followed by their unit strings.
                        tv_sport_goal_status.setText(goalValue + getResources().getString(R.string.text_qianka));
                    } else if (goalStatus.equalsIgnoreCase(SportConst.TIME_GOAL)) {
                        tv_sport_goal_status.setText(goalValue + getResources().getString(R.string.text_minute));
                    } else {
                        // A status that matches no known kind shows the raw value with no unit.
                        tv_sport_goal_status.setText(goalValue);
                    }
                } else {
                    tv_sport_goal_status.setText(getResources().getString(R.string.nothing));
                }
            } else {
                tv_sport_goal_status.setText(getResources().getString(R.string.nothing));
            }
        } else {
            tv_sport_goal_status.setText(getResources().getString(R.string.nothing));
        }
    }
}
