/*
 * Plays a timed breathing session. A 50 ms handler loop grows a sweep angle from 0 to 360 degrees
 * over the stored number of minutes, passes it to the ring view and turns it into a percentage. A
 * second loop switches the exhale/inhale label every 3, 4 or 5 seconds, depending on the stored
 * rhythm. Both loops start one second after setup, run on the same main-thread handler and share
 * lineSweepAngle, which stops the label loop once it reaches 360. The percentage text appears one
 * second late; when it reads 100, the screen switches to the finished layout, and a tap there
 * closes it.
 */
package com.zensatix.fd170.pressure;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.fd170.pressure.view.FD170PressureBtPlayView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

/**
 * 压力 显示呼吸训练界面
 */
public class FD170PressureBTPlayActivity extends BaseActivity {
    private  final static String TAG = "PressureBTPlayActivity";

    private TextView tvRelaxTime,tvRelaxTimeData,tvPlayType,tvPlayTypeTip,tvPlayTypeData;
    private FD170PressureBtPlayView pressureBtPlayView;
    private RelativeLayout rl_btplay_view;
    /**
     * Degrees of the ring drawn so far, from 0 up to at least 360; both loops read it to tell when
     * the session is over.
     */
    private float lineSweepAngle = 0;
    /**
     * Degrees added on each 50 ms tick; initView sets it from the session length.
     */
    private float refreshAngle = 0;
    /**
     * Whole percent of the ring done, truncated from the angle; it is forced to 100 once the angle
     * passes 360.
     */
    private int breathProgess = 0;

    private int rhythmTime = 0;
    private Boolean isExhale = true;
    int time = 0;
    private String rhythm;


    int refreshTime = 0;
    /**
     * The handler is created on the main thread along with the activity, so every post runs there
     * and the runOnUiThread calls below execute at once.
     */
    Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Once progress hits 100 the angle is no longer pushed to the view, so the
                    // ring stays at its last drawn position.
                    if(breathProgess < 100){
                        pressureBtPlayView.setLineSweepAngle(lineSweepAngle);
                    }
                    if (lineSweepAngle > 0){

                        // Each tick queues its own text update one second later, so the percentage
                        // shown is the value at that later moment, and finishing waits until one
                        // of these updates sees 100.
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                tvPlayTypeData.setText(breathProgess+"%");
                                if (breathProgess >= 100){
                                    showFinish();
                                }
                            }
                        }, 1000);
                    }
                }

            });

            // The first tick past 360 only raises progress to 100 and ticks once more, so a
            // delayed text check can see 100; the next tick, with both at their limits, posts
            // nothing, and the loop ends.
            if ((lineSweepAngle >= 360) && (breathProgess < 100)){
                breathProgess = 100;
                mHandler.postDelayed(this, refreshTime);
            }else if((lineSweepAngle >= 360) && (breathProgess >= 100)){

            }else {
                // Progress is taken from the angle before this tick's step, so 180 degrees gives
                // 50 percent.
                breathProgess = (int)(lineSweepAngle*100/360);
                lineSweepAngle += refreshAngle;
                mHandler.postDelayed(this, refreshTime);
            }
        }
    };
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The label is set from isExhale before the flag is flipped, so the first run
                    // shows exhale and each later run alternates.
                    if (lineSweepAngle < 360){
                        if (isExhale){
                            tvPlayType.setText(R.string.activity_pressure_btplay_exhale);
                        }else {
                            tvPlayType.setText(R.string.activity_pressure_btplay_inhale);
                        }
                    }
                }
            });
            if (lineSweepAngle >= 360){

            }else {
                // The loop reschedules first and then flips the flag; the flip takes effect on the
                // next run, rhythmTime later.
                mHandler.postDelayed(this, rhythmTime);
                isExhale = !isExhale;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_pressure_btplay);
        initView();

    }

    private void initView(){
        initTitleBar(R.string.activity_pressure_guide_tv_b_t,true);

        pressureBtPlayView = (FD170PressureBtPlayView) findViewById(R.id.fd170_btplay_view);
        rl_btplay_view = (RelativeLayout) findViewById(R.id.fd170_rl_btplay_view);
        tvRelaxTime = (TextView) findViewById(R.id.fd170_tv_relax_time);
        tvRelaxTimeData = (TextView) findViewById(R.id.fd170_tv_relax_time_data);
        tvPlayType = (TextView) findViewById(R.id.fd170_tv_play_type);
        tvPlayTypeTip = (TextView) findViewById(R.id.fd170_tv_play_type_tip);
        tvPlayTypeData = (TextView) findViewById(R.id.fd170_tv_play_type_data);

        tvPlayType.setText(R.string.activity_pressure_btplay_exhale);
        tvPlayTypeTip.setText(R.string.activity_pressure_btplay_tip_stop);
        tvPlayTypeData.setText("0%");
        // Integer.parseInt throws NumberFormatException if the stored minutes text is empty or not
        // a whole number.
        time = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,
                SharedPreferencesUser.BREATH_TRAIN_TIME));//分钟
        rhythm = SharedPreferencesUser.getSharedStringData(this,
                SharedPreferencesUser.BREATH_TRAIN_RHYTHM);//频率
        // The rhythm is stored as its display text. A text that matches none of these, e.g. one
        // saved in another language, gets the slow rhythm, the app's default.
        if (rhythm.equals(AppConfig.mContext.getResources().getString(R.string.text_shaokuai))) {
            rhythmTime = 3000;
        } else if (rhythm.equals(AppConfig.mContext.getResources().getString(R.string.text_shuhuan))) {
            rhythmTime = 4000;
        } else {
            rhythmTime = 5000;
        }

        tvPlayTypeData.setText(breathProgess+"%");

        refreshTime = 50;
        // At 20 ticks a second, 300 / (minutes * 1000) degrees per tick gives 360 degrees over
        // minutes * 60 seconds; for 2 minutes that is 0.15 degrees per tick, 2400 ticks, 120
        // seconds.
        refreshAngle = (float) (50*6)/(time*1000);
        // Both loops start together after one second, and the label loop shows exhale first.
        mHandler.postDelayed(runnable, 1000);
        mHandler.postDelayed(runnable2, 1000);
    }

    private void showFinish(){
        rl_btplay_view.setBackgroundResource(R.drawable.inner_dashes2);
        pressureBtPlayView.setVisibility(View.GONE);
        tvRelaxTime.setVisibility(View.VISIBLE);
        tvRelaxTimeData.setVisibility(View.VISIBLE);
        tvPlayTypeData.setVisibility(View.GONE);
        tvPlayType.setText(R.string.activity_pressure_btplay_train_stop);
        tvPlayTypeTip.setText(R.string.activity_pressure_btplay_tip_device);

        tvRelaxTimeData.setText(time+AppConfig.mContext.getResources().getString(R.string.text_minute));

        rl_btplay_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops every queued tick and delayed text update, so none of them touch views after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.head_left_iv) {
            finish();
        }
    }

}
