/*
 * Lets the user pick a sport goal type. Choosing no goal writes the none status and an empty value
 * into the sport preferences, then closes the screen. Choosing distance, calorie or time opens
 * FD170SportGoalActivity with that goal kind in the "goal_mold" extra. FD170SportSettingActivity
 * reads the same two preference keys each time it resumes.
 */
package com.zensatix.fd170.sport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.shared.SharedPreferencesSport;
import com.zensatix.fd170.R;
import com.zensatix.fd170.constant.SportConst;

public class FD170SportGoalSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sport_goal_setting);
        initView();

    }

    /**
     * Every option row sends its click to onClick below, with this activity as the listener.
     */
    private void initView() {
        findViewById(R.id.goal_back_iv).setOnClickListener(this);
        findViewById(R.id.no_sport_goal_ll).setOnClickListener(this);
        findViewById(R.id.sport_distance_goal_ll).setOnClickListener(this);
        findViewById(R.id.sport_cal_goal_ll).setOnClickListener(this);
        findViewById(R.id.sport_time_goal_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.goal_back_iv) {
            finish();
        } else if (vId == R.id.no_sport_goal_ll) {
            // The value is cleared along with setting the none status, so no old goal number is
            // left under NEW_SPORT_GOAL_VALUE.
            SharedPreferencesSport.setSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS, SportConst.GOAL_NONE);
            SharedPreferencesSport.setSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE, "");
            finish();
        } else if (vId == R.id.sport_distance_goal_ll) {
            // finish() is not called here, so backing out of the goal screen returns to this list.
            Intent intent = new Intent(this, FD170SportGoalActivity.class);
            intent.putExtra("goal_mold", SportConst.DISTANCE_GOAL);
            startActivity(intent);
        } else if (vId == R.id.sport_cal_goal_ll) {
            Intent intent = new Intent(this, FD170SportGoalActivity.class);
            intent.putExtra("goal_mold", SportConst.CALORIE_GOAL);
            startActivity(intent);
        } else if (vId == R.id.sport_time_goal_ll) {
            Intent intent = new Intent(this, FD170SportGoalActivity.class);
            intent.putExtra("goal_mold", SportConst.TIME_GOAL);
            startActivity(intent);
        }
    }
}
