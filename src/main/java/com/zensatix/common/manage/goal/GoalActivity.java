/*
 * Lets the user pick a daily step goal and a target weight with two seek bars and save them.
 * initView wires the bars, and initData then loads the stored goals into them and shows calorie
 * and minute equivalents. The step bar's listener posts each new value to the handler, which
 * recomputes those equivalents. Saving writes both goals to shared preferences, sends them to the
 * server through UserPresenter when a user record exists, and fires a SET_GOAL BLE event.
 * goal_step and goal_weight are the shared state that the listeners update and onClick saves.
 */
package com.zensatix.common.manage.goal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * @descripe: 目标设定
 */
public class GoalActivity extends BaseActivity {
    private static final String TAG = "GoalActivity";
    /**
     * Request code handed to saveUserToNet to tag this save.
     */
    private static final int SAVE_USER_INFO = 10001;

    private ImageView backIv;
    private Button saveGoalBt;
    private TextView step_goal_tv,weight_goal_tv;
    private SeekBar step_bar,weight_bar;
    private TextView cal_tv,step_tv,run_tv,bycle_tv;
    /**
     * Locale.US symbols keep a dot as the decimal separator whatever the device locale, so a
     * weight of 60 shows as 60.0.
     */
    private DecimalFormat dfDecimalFormat = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.US));

    private UserInfo info;
    private UserPresenter userPresenter;
    /**
     * Working goals; these starting values are replaced in initData by the stored or default ones,
     * and afterwards by the bar listeners.
     */
    private int goal_step = 10000;
    private int goal_weight = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_goal_set);

        initView();
        initData();
    }

    private void initView() {
        initTitleBar(R.string.target);
        //保存按钮
        saveGoalBt = findViewById(R.id.save_goal_bt);
        saveGoalBt.setOnClickListener(this);

        step_goal_tv = findViewById(R.id.goal_num_tv);
        weight_goal_tv = findViewById(R.id.goal_weight_tv);

        step_bar = findViewById(R.id.step_seekBar);
        weight_bar = findViewById(R.id.weight_seekBar);

        cal_tv = findViewById(R.id.goal_cal_tv);
        step_tv = findViewById(R.id.goal_step_tv);
        run_tv = findViewById(R.id.goal_run_tv);
        bycle_tv = findViewById(R.id.goal_bycle_tv);


        // Each unit of the step bar stands for 1000 steps.
        final int steps = 1000;
        step_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LoggerUtil.i(TAG, "step_bar:progress--->"+progress);
                // For example, progress 8 gives 8000 steps, which are shown formatted and kept as
                // the goal to save.
                int step = progress*steps;
                step_goal_tv.setText(StepUtil.formatIntNumber(step+""));
                goal_step = step;
                // Equivalents are refreshed through the handler, using what 0 and the step count
                // in arg1; that is the only case the handler acts on.
                Message message = new Message();
                message.what = 0;
                message.arg1 = step;
                handler.sendMessage(message);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        weight_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LoggerUtil.i(TAG, "weight_bar:progress--->"+progress);
                // Weight bar progress is used unscaled as the weight goal.
                weight_goal_tv.setText(dfDecimalFormat.format(progress));
                goal_weight = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    private void initData() {
        userPresenter = new UserPresenter(this, this);
        if(userPresenter != null){
            info = userPresenter.getUserInfo();
        }

        // Reads the stored goals under goal_sport and goal_weight, falling back to resource
        // defaults when nothing is stored.
        goal_step = SharedPreferencesSet.getSharedIntData(this,
                "goal_sport", getResources().getInteger(R.integer.default_goal_step));
        goal_weight = SharedPreferencesSet.getSharedIntData(this,
                "goal_weight", getResources().getInteger(R.integer.default_goal_weight));
        LoggerUtil.i(TAG, "initData:goal_step--->"+goal_step);
        LoggerUtil.i(TAG, "initData:goal_weight--->"+goal_weight);
        // A stored zero is shown as the default instead. Integer division drops the remainder, so
        // 10500 steps sets the bar to 10. Because the listeners are already registered, a change
        // of bar position runs them and rewrites goal_step and goal_weight from the bar, turning
        // 10500 into 10000.
        step_bar.setProgress((goal_step==0?getResources().getInteger(R.integer.default_goal_step):goal_step)/1000);
        weight_bar.setProgress(goal_weight==0?getResources().getInteger(R.integer.default_goal_weight):goal_weight);
        step_goal_tv.setText(StepUtil.formatIntNumber((goal_step==0?getResources().getInteger(R.integer.default_goal_step):goal_step)+""));
        weight_goal_tv.setText(dfDecimalFormat.format((goal_weight==0?getResources().getInteger(R.integer.default_goal_weight):goal_weight)));

        // Uses the same factors as the handler, per 1000 steps: 24.9 for calories, and 7.1, 3.1
        // and 2.7 minutes for the step, run and bycle rows. For example, 10000 steps gives 249,
        // 71, 31 and 27, each truncated by the int cast.
        float step_int = (goal_step)/1000.0f;
        cal_tv.setText(String.format(getString(R.string.goal_cal), (int)(step_int*24.9)));
        step_tv.setText(String.format(getString(R.string.goal_munite_equal), (int)(step_int*7.1)));
        run_tv.setText(String.format(getString(R.string.goal_munite_equal), (int)(step_int*3.1)));
        bycle_tv.setText(String.format(getString(R.string.goal_munite_equal), (int)(step_int*2.7)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.save_goal_bt){
            //保存按钮
            if(CommonUtils.isFastDoubleClick()){
                return;
            }

            // The server save happens only when a user record was loaded; preferences are written
            // and the toast shown either way.
            if(info != null && userPresenter != null){
                info.setGoalStep(goal_step);
                info.setGoalWeight(goal_weight);
                userPresenter.saveUserToNet(SAVE_USER_INFO, info);
            }

            SharedPreferencesSet.setSharedIntData(this, "goal_sport", goal_step);
            SharedPreferencesSet.setSharedIntData(this, "goal_weight", goal_weight);
            Toast.makeText(this, getString(R.string.text_save_ok), Toast.LENGTH_SHORT).show();

            // Notifies BLE listeners that the goals changed; the event carries no payload.
            BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.SET_GOAL, null);
        }
    }

    /**
     * The handler is tied to the thread that builds the activity, so the step listener's posts
     * update the views there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    int steps = msg.arg1;
                    // Same factors as initData. For example, 8000 steps gives 199 calories and 56,
                    // 24 and 21 minutes after truncation.
                    float step_int = steps/1000.0f;
                    cal_tv.setText(String.format(getString(R.string.goal_cal), (int)(step_int*24.9)));
                    step_tv.setText(String.format(getString(R.string.goal_munite_equal), (int)(step_int*7.1)));
                    run_tv.setText(String.format(getString(R.string.goal_munite_equal), (int)(step_int*3.1)));
                    bycle_tv.setText(String.format(getString(R.string.goal_munite_equal), (int)(step_int*2.7)));
                    break;
                default:
                    break;
            }

        }
    };

}
