/*
 * Runs one pressure test on the connected FD170 device and shows how it ended. onCreate reads the
 * intent extras: with fail_flag it goes straight to the failure panel, otherwise initData starts a
 * countdown and initAction subscribes to BLE events. Two handler runnables share time and
 * lineSweepAngle: runnable2 counts seconds down, while runnable shrinks the gauge arc, redraws the
 * clock and then arms a five-second wait for a result. updateView turns device events into the
 * success, failure or start-error panel, and each of these panels stops both runnables.
 * isTestSuccess marks that the test has ended by any route, which lets back and title-bar presses
 * close the screen without a prompt.
 */
package com.zensatix.fd170.pressure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.pressure.view.FD170PressureCheckView;
import com.zensatix.utilslibrary.config.AppConfig;

public class FD170PressureCheckActivity extends BaseActivity implements BleEvent {

    private static final String TAG = "PressureCheckActivity";
    private TextView tv_failure, tv_data, tv_data_detail;
    private TextView tv_p, tv_pv, tv_tip;
    private RelativeLayout rl_check_view;
    private TextView tv_finish_data;
    private int score;
    /**
     * 1 starts a fresh 60-second countdown and 2 resumes from the "time" extra; any other value
     * leaves time and the angle at 0 before the runnables start.
     */
    private int flag;
    /**
     * Gauge arc in degrees. It runs from 0 down to -360 as the countdown proceeds, and the
     * negative value is passed to FD170PressureCheckView as is.
     */
    private float lineSweepAngle;
    /**
     * Seconds shown on the clock. runnable2 decrements it once per second and forces it to 0 once
     * the arc reaches -360.
     */
    private int time;
    /**
     * Set by every ending, including failure, timeout and disconnection, not only by a good
     * reading.
     */
    private boolean isTestSuccess = false;
    private FD170PressureCheckView pressureCheckView;
    /**
     * True when the screen opens to show a failure. In that case no countdown runs and no BLE
     * listener is added.
     */
    private boolean fail_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake during the measurement; updateView clears this flag when a
        // reading arrives.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fd170_activity_pressure_check);
        score = getIntent().getIntExtra("score", 0);
        flag = getIntent().getIntExtra("flag", 0);
        fail_flag = getIntent().getBooleanExtra("fail_flag", false);
        initView();
        if (fail_flag) {
            initTitleBar(R.string.pressure_calibration_activity_title, true);
            tv_failure.setText(R.string.pressure_calibration_activity_failure);
            showFail();
        } else {
            initData();
            initAction();
        }
    }


    /**
     * Subscribes this activity to the listed device events, which arrive in updateView; onDestroy
     * unsubscribes.
     */
    private void initAction() {
        BleEventImp[] arr = {FD170BleEvent.PRESSURE_VALUE, FD170BleEvent.TIME_OUT_CODE,
                FD170BleEvent.BLUETOOTH_OFF, FD170BleEvent.STATE_DISCONNECTED, FD170BleEvent.PRESSURE_FAIL};
        BlePropertyObservable.getInstance().addListener(this, arr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends startPressureTest with a first argument of 0, the same call used on timeout and on
        // confirmed quit, so leaving the screen also ends the device test. The start screen sends
        // 1 instead.
        FD170DataSendUtil.getInstance().startPressureTest(0, 1);
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(runnable2);
        // The null token drops every pending callback. That includes the anonymous five-second
        // checks posted by runnable, which the two removeCallbacks calls above do not reach.
        mHandler.removeCallbacksAndMessages(null);
        BlePropertyObservable.getInstance().removeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTestSuccess) {
                finish();
            } else {
                showQuitPressDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        pressureCheckView = (FD170PressureCheckView) findViewById(R.id.fd170_pressure_check_view);
        rl_check_view = findViewById(R.id.fd170_rl_check_view);
        tv_failure = (TextView) findViewById(R.id.fd170_activity_pressure_check_tv_failure);
        tv_p = (TextView) findViewById(R.id.fd170_activity_pressure_check_tv_p);
        tv_pv = (TextView) findViewById(R.id.fd170_activity_pressure_check_tv_pv);
        tv_data = (TextView) findViewById(R.id.fd170_activity_pressure_check_tv_data);
        tv_data_detail = (TextView) findViewById(R.id.fd170_activity_pressure_check_tv_data_detail);
        tv_tip = (TextView) findViewById(R.id.fd170_activity_pressure_check_tv_tip);
        tv_finish_data = (TextView) findViewById(R.id.fd170_tv_finish_data);
    }

    /**
     * Sets the starting clock and arc for the chosen mode and draws the initial arc, then starts
     * both runnables after one second.
     */
    private void initData() {
        if (flag == 1) {
            initTitleBar(R.string.activity_pressure_checkg_title, true);
            tv_data.setText("00:01:00");
            tv_failure.setText(R.string.activity_pressure_check_tv_failure);
            // 60 seconds fits the full 360-degree arc at the 6 degrees per second used for
            // resuming below.
            time = 60;
            lineSweepAngle = 0;
        } else if (flag == 2) {
            initTitleBar(R.string.pressure_calibration_activity_title, true);
            Intent intent = getIntent();
            // The extra is a long, narrowed to int through its string form; a missing extra gives
            // 0.
            time = Integer.parseInt(String.valueOf(intent.getLongExtra("time", 0)));
            // A time of 0 or below sets no clock text here, so tv_data keeps its layout text.
            if (time > 9) {
                tv_data.setText("00:00:" + time);
            } else if (time > 0 && time <= 9) {
                tv_data.setText("00:00:0" + time);
            }
            tv_failure.setText(R.string.pressure_calibration_activity_failure);
            //初始进度
            lineSweepAngle = (time - 60) * 6;
        }


        pressureCheckView.setLineSweepAngle(lineSweepAngle);

        mHandler.postDelayed(runnable, 1000);
        mHandler.postDelayed(runnable2, 1000);
    }

    Handler mHandler = new Handler();

    /**
     * Clock tick once per second. It decrements time and reschedules itself until runnable has
     * pushed the arc to -360, then sets time to 0 and stops.
     */
    Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            if (lineSweepAngle <= -360) {
                time = 0;
            } else {
                time--;
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Animation tick every 48 ms. Each pass removes 0.3 degrees, so the arc moves about 6.25
     * degrees per second, and the full 360 degrees takes 1200 ticks, about 57.6 seconds. The UI
     * block redraws the arc and the clock from time.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // mHandler was created on the main thread, so this code already runs there and
            // runOnUiThread executes the block at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pressureCheckView.setLineSweepAngle(lineSweepAngle);
                    // The angle starts at 0 or below when time is at most 60, and it only
                    // decreases.
                    if (lineSweepAngle <= 0) {
                        //避免初始点的时间是 00：00：00
                        if (time > 9) {
                            tv_data.setText("00:00:" + time);
                        } else if (time > 0 && time <= 9) {
                            tv_data.setText("00:00:0" + time);
                        } else {
                            tv_data.setText("00:00:00");
                            //倒计时结束后显示等待提示
                            String result = AppConfig.mContext.getResources().getString(R.string.text_wait);
                            // Replaces the "00:00:00" set just above with the waiting message.
                            tv_data.setText(result);
                            //五秒后仍未测量完毕，则停止测量
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isTestSuccess) {
                                        FD170DataSendUtil.getInstance().startPressureTest(0, 1);
                                        Toast.makeText(FD170PressureCheckActivity.this, AppConfig.mContext.getResources().getString(R.string.text_measure_outtime), Toast.LENGTH_SHORT).show();
                                        showFail();
                                    }
                                }
                            }, 1000 * 5);
                        }
                    }
                }
            });
            //如果 小于-360 就停止
            if (!(lineSweepAngle <= -360)) {
                // Ticks while the arc is above -360. After that it keeps polling only until
                // runnable2 sets time to 0, so a final tick can show the waiting text and arm the
                // timeout.
                lineSweepAngle = (float) (lineSweepAngle - 0.3);
                mHandler.postDelayed(this, 48);
            } else if (time > 0) {
                mHandler.postDelayed(this, 48);
            }
        }
    };

    /**
     * Shows the failure panel: it hides the gauge and reading views and makes the whole panel a
     * tap target that closes the screen through onClick. It sets isTestSuccess itself, so back no
     * longer prompts.
     */
    private void showFail() {
        isTestSuccess = true;
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(runnable2);
        rl_check_view.setBackgroundResource(R.drawable.external_dashes_2);
        pressureCheckView.setVisibility(View.GONE);
        tv_failure.setVisibility(View.VISIBLE);
        tv_data_detail.setVisibility(View.INVISIBLE);
        tv_finish_data.setVisibility(View.GONE);
        tv_p.setVisibility(View.GONE);
        tv_pv.setVisibility(View.GONE);
        tv_tip.setVisibility(View.GONE);
        tv_data.setVisibility(View.VISIBLE);
        tv_data.setText(R.string.activity_pressure_checkg_tv_wear);
        rl_check_view.setOnClickListener(this);
    }

    /**
     * Same layout as showFail but with start-error texts. Unlike showFail, it leaves setting
     * isTestSuccess to the caller.
     */
    private void showStartError() {
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(runnable2);
        rl_check_view.setBackgroundResource(R.drawable.external_dashes_2);
        pressureCheckView.setVisibility(View.GONE);
        tv_failure.setVisibility(View.VISIBLE);
        tv_failure.setText(getString(R.string.measure_start_err));
        tv_data_detail.setVisibility(View.INVISIBLE);
        tv_finish_data.setVisibility(View.GONE);
        tv_p.setVisibility(View.GONE);
        tv_pv.setVisibility(View.GONE);
        tv_tip.setVisibility(View.GONE);
        tv_data.setVisibility(View.VISIBLE);
        tv_data.setText(R.string.measure_start_err_tip);
        rl_check_view.setOnClickListener(this);
    }

    /**
     * Shows the reading and its band: 1–29, 30–59, 60–79 and 80–99 each pick a level label and a
     * description. A score outside these bands, such as 100, leaves the label empty and the
     * description text unchanged.
     */
    private void showSuccess(int score) {
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(runnable2);
        rl_check_view.setBackgroundResource(R.drawable.external_dashes_2);
        pressureCheckView.setVisibility(View.GONE);
        tv_failure.setVisibility(View.GONE);
        tv_data_detail.setVisibility(View.VISIBLE);
        tv_p.setVisibility(View.VISIBLE);
        tv_pv.setVisibility(View.VISIBLE);
        tv_tip.setVisibility(View.VISIBLE);
        // Appending "" turns the int into a string; setText(int) would instead look the number up
        // as a resource id.
        tv_pv.setText(score + "");
        String text = "";
        if (score >= 1 && score <= 29) {
            text = AppConfig.mContext.getResources().getString(R.string.activity_device_press_relax);
            String result = AppConfig.mContext.getResources().getString(R.string.text_xinpin);
            tv_data_detail.setText(result);
        }
        if (score >= 30 && score <= 59) {
            text = AppConfig.mContext.getResources().getString(R.string.activity_device_press_normal);
            String result = AppConfig.mContext.getResources().getString(R.string.pressure_calibration_activity_level_describe1);
            tv_data_detail.setText(result);
        }
        if (score >= 60 && score <= 79) {
            text = AppConfig.mContext.getResources().getString(R.string.activity_device_press_mid);
            String result = AppConfig.mContext.getResources().getString(R.string.pressure_calibration_activity_level_describe2);
            tv_data_detail.setText(result);
        }
        if (score >= 80 && score <= 99) {
            text = AppConfig.mContext.getResources().getString(R.string.activity_device_press_high);
            String result = AppConfig.mContext.getResources().getString(R.string.pressure_calibration_activity_level_describe3);
            tv_data_detail.setText(result);
        }
        tv_data.setVisibility(View.GONE);
        tv_finish_data.setVisibility(View.VISIBLE);
        tv_finish_data.setText(AppConfig.mContext.getResources().getString(R.string.activity_device_press_level) + "：" + text);

        tv_data_detail.setGravity(Gravity.CENTER_VERTICAL);

        rl_check_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title-bar back icon follows the same rule as the back key, except that a screen
        // opened with fail_flag always closes. Panel taps are wired only after a result panel is
        // shown, so they close a finished screen.
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            /**fail_flag 意为：以测量失败状态进入该界面的flag*/
            if (fail_flag) {
                finish();
            } else {
                if (isTestSuccess) {
                    finish();
                } else {
                    showQuitPressDialog();
                }
            }
        } else if (id == R.id.fd170_rl_check_view) {
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacks(runnable2);
            finish();
        }
    }

    /**
     * Confirmation before leaving a running test. Cancel only closes the dialog; confirm sends the
     * stop command, then closes the dialog and the screen.
     */
    public void showQuitPressDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.fd170_quit_press_dialog, null);
        TextView tv_cancel = (TextView) inflate.findViewById(R.id.fd170_tv_cancel);
        TextView tv_ok = (TextView) inflate.findViewById(R.id.fd170_tv_ok);
        Dialog dialog = new AlertDialog.Builder(FD170PressureCheckActivity.this).create();
        // The custom layout is set on the window after show(). AlertDialog installs its own
        // content when first shown, and that would replace a layout set earlier.
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);//消除边角
        dialog.getWindow().setContentView(inflate);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FD170DataSendUtil.getInstance().startPressureTest(0, 1);
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void updateView(BleEventImp event, String deviceMac, Object... obj) {
        if (event == FD170BleEvent.PRESSURE_VALUE) {
            if (obj != null) {
                isTestSuccess = true;
                int score = (int) obj[0];
                // A score of 0 counts as a failed measurement, not as a reading.
                if (score == 0) {
                    showFail();
                } else {
                    showSuccess(score);
                }
                // The measurement is over, so the keep-on flag set in onCreate is dropped and the
                // screen may sleep again.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if (FD170BleEvent.TIME_OUT_CODE == event) {
            if (obj != null) {
                int errcode = (int) obj[0];
                // Only error code 103 ends the test here; other codes are ignored.
                if (103 == errcode) {
                    isTestSuccess = true;
                    String result = AppConfig.mContext.getResources().getString(R.string.text_start_press);
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    showFail();
                }
            }
        } else if (FD170BleEvent.STATE_DISCONNECTED == event) {
            //蓝牙断开连接
            if (!isTestSuccess) {
                // A disconnect after the test has ended is ignored, so it cannot overwrite a
                // result panel.
                isTestSuccess = true;
                String result = AppConfig.mContext.getResources().getString(R.string.text_ble_break);
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                showFail();
            }
        } else if (event == FD170BleEvent.PRESSURE_FAIL) {
            if (obj != null) {
                int code = (int) obj[0];
                // Code 0 means no start error; any other value shows the start-error panel.
                if (code != 0) {
                    isTestSuccess = true;
                    showStartError();
                }
            }
        }

    }
}
