/*
 * Runs a timed ten-question questionnaire during a pressure calibration. It records a score of 1
 * to 4 for each answer and hands the result to FD170PressureCheckActivity. onCreate starts a
 * 60-second countdown, wires the views, then registers for BLE events. Each answer click appends
 * to scoreList and advances mSelectPosition, and a delayed handler message then shows the next
 * question. Submit turns the answers into a score, writes it to the band when connected, and
 * forwards the score and remaining seconds. A timeout or quit ends the screen; a zero calibration
 * value, code 103 or a disconnect reopen the check screen with fail_flag set.
 */
package com.zensatix.fd170.pressure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.utils.PressureCalibrationUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FD170PressureQuestionActivity extends BaseActivity implements BleEvent {

    private static final String TAG = "PressureQuestionActivity";
    private TextView num_tv, subject_tv;
    private ImageView back_iv;
    private CountDownTimer timer;


    private PressureCalibrationUtils utils;
    private List<Integer> scoreList = new ArrayList<>();
    private Button btn;
    private Context context;
    private CheckBox mCheckBoxA, mCheckBoxB, mCheckBoxC, mCheckBoxD;
    private RelativeLayout rl_answer1, rl_answer2, rl_answer3, rl_answer4;

    /**
     * Ten-element placeholder; initView replaces it with the question resource array before any
     * question text is read.
     */
    private String[] stringArray = new String[10];
    /**
     * Index of the question on screen; after each click it also equals the number of answers
     * stored in scoreList.
     */
    private int mSelectPosition = 0;
    /**
     * Whole seconds left on the countdown, refreshed each tick and passed on as the "time" extra.
     */
    private long time;//剩余时间
    /**
     * Sent unchanged as the "flag" extra with a successful submit.
     */
    private final int flag = 2;
    /**
     * Set true only just before a failure path opens the check screen and finishes.
     */
    private boolean fail_flag = false;//是否测试失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_pressure_calibration_question);
        // The timer starts before context is assigned, which is harmless because onFinish reads
        // context only after 60 seconds.
        countTime();
        context = this;
        initView();
        initAction();
    }

    /**
     * 开启倒计时
     */
    private void countTime() {
        //60s倒计时
        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 42500 ms left becomes 42.
                time = millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                //停止测试
                FD170DataSendUtil.getInstance().startPressureTest(0,1);
                Toast.makeText(context, AppConfig.mContext.getString(R.string.pressure_calibration_activity_subject_outtime), Toast.LENGTH_LONG).show();
                finish();
            }
        }.start();
    }

    private void initView() {
        back_iv = (ImageView) findViewById(R.id.back_iv);
        btn = (Button) findViewById(R.id.submit_bt);
        back_iv.setOnClickListener(this);
        btn.setOnClickListener(this);
        num_tv = (TextView) findViewById(R.id.question_number);
        // Uses the placeholder's length of 10, because the real questions are loaded only a few
        // lines below.
        num_tv.setText(1 + "/" + stringArray.length);
        utils = new PressureCalibrationUtils();

        stringArray = getResources().getStringArray(R.array.suject);
        // The submit button shows only while the last question is on screen; with a single
        // question it would show at once.
        if (stringArray.length - 1 == mSelectPosition) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
        subject_tv = findViewById(R.id.fd170_pressure_subject_tv);
        subject_tv.setText(stringArray[mSelectPosition]);

        rl_answer1 = findViewById(R.id.fd170_pressure_rl_answer1);
        rl_answer1.setOnClickListener(this);
        rl_answer2 = findViewById(R.id.fd170_pressure_rl_answer2);
        rl_answer2.setOnClickListener(this);
        rl_answer3 = findViewById(R.id.fd170_pressure_rl_answer3);
        rl_answer3.setOnClickListener(this);
        rl_answer4 = findViewById(R.id.fd170_pressure_rl_answer4);
        rl_answer4.setOnClickListener(this);

        mCheckBoxA = findViewById(R.id.fd170_pressure_cb_Select_answer1);
        mCheckBoxB = findViewById(R.id.fd170_pressure_cb_Select_answer2);
        mCheckBoxC = findViewById(R.id.fd170_pressure_cb_Select_answer3);
        mCheckBoxD = findViewById(R.id.fd170_pressure_cb_Select_answer4);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.back_iv) {
            showQuitPressDialog();
        } else if (id == R.id.submit_bt) {
            // Cancelled first so onFinish cannot toast and finish after this screen has moved on.
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            // Submitting before all ten answers exist does nothing; the questionnaire simply stays
            // open.
            if (null != scoreList && scoreList.size() == 10) {
                // Copies the boxed answers into an int array, e.g. [1,3,2,4,1,1,2,3,4,2], for the
                // scoring routine.
                int[] mList = new int[scoreList.size()];
                for (int i = 0; i < scoreList.size(); i++) {
                    mList[i] = scoreList.get(i);
                }
                int score = utils.algo_hrv_get_questionnaire_scores(mList);
                //校准分值写入给手环
                if (FD170BleManager.getInstance().isConnection()) {
                    // The score is sent only while a band is connected, but the check screen opens
                    // either way.
                    FD170DataSendUtil.getInstance().setPressureCalibrationValue(score);
                }
                Intent intent = new Intent(FD170PressureQuestionActivity.this, FD170PressureCheckActivity.class);
                intent.putExtra("time", time);
                intent.putExtra("score", score);
                intent.putExtra("flag", flag);
                Log.i(TAG, "校准分值: " + score);
                Log.i(TAG, "剩余时间-->" + time);
                startActivity(intent);
                finish();
            } else {
                return;
            }
        } else if (id == R.id.fd170_pressure_rl_answer1) {//选项1
            // Each answer row follows the same steps: ignore rapid repeat taps, clear all boxes,
            // and disable every row so one question cannot record two scores. Then it ticks the
            // chosen box, stores its score and moves the index on.
            if (!CommonUtils.isFastDoubleClick()) {
                noClick();
                disEnable();
                mCheckBoxA.setChecked(true);
                scoreList.add(1);
                mSelectPosition++;
                // The 100 ms delay keeps the ticked box visible before the handler swaps in the
                // next question and re-enables the rows.
                mhHandler.sendEmptyMessageDelayed(MSG_NEXT, 100l);
            }
        } else if (id == R.id.fd170_pressure_rl_answer2) {//选项2
            if (!CommonUtils.isFastDoubleClick()) {
                noClick();
                disEnable();
                mCheckBoxB.setChecked(true);
                scoreList.add(2);
                mSelectPosition++;
                mhHandler.sendEmptyMessageDelayed(MSG_NEXT, 100l);
            }
        } else if (id == R.id.fd170_pressure_rl_answer3) {//选项3
            if (!CommonUtils.isFastDoubleClick()) {
                noClick();
                disEnable();
                mCheckBoxC.setChecked(true);
                scoreList.add(3);
                mSelectPosition++;
                mhHandler.sendEmptyMessageDelayed(MSG_NEXT, 100l);
            }
        } else if (id == R.id.fd170_pressure_rl_answer4) {//选项4
            if (!CommonUtils.isFastDoubleClick()) {
                noClick();
                disEnable();
                mCheckBoxD.setChecked(true);
                scoreList.add(4);
                mSelectPosition++;
                mhHandler.sendEmptyMessageDelayed(MSG_NEXT, 100l);
            }
        }
    }

    /**
     * Unticks all four answer boxes so only the newest choice is shown.
     */
    public void noClick() {
        mCheckBoxA.setChecked(false);
        mCheckBoxB.setChecked(false);
        mCheckBoxC.setChecked(false);
        mCheckBoxD.setChecked(false);
    }

    /**
     * Lets the four answer rows take clicks again; called by the handler once the next question is
     * displayed.
     */
    private void enable() {
        rl_answer1.setEnabled(true);
        rl_answer2.setEnabled(true);
        rl_answer3.setEnabled(true);
        rl_answer4.setEnabled(true);
    }

    /**
     * Blocks every answer row until the handler has shown the next question.
     */
    private void disEnable() {
        rl_answer1.setEnabled(false);
        rl_answer2.setEnabled(false);
        rl_answer3.setEnabled(false);
        rl_answer4.setEnabled(false);
    }

    /**
     * Cancel only closes the dialog and leaves the countdown running; OK sends the stop command
     * and closes the screen.
     */
    public void showQuitPressDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.fd170_quit_press_dialog, null);
        TextView cancelTv = (TextView) view.findViewById(R.id.fd170_tv_cancel);
        TextView okTv = (TextView) view.findViewById(R.id.fd170_tv_ok);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Requires the dialog to be shown first, because the window used to set the content is
        // touched only after show().
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setContentView(view);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FD170DataSendUtil.getInstance().startPressureTest(0,1);
                dialog.dismiss();
                FD170PressureQuestionActivity.this.finish();
            }
        });
    }

    /**
     * Message id for moving to the next question.
     */
    private final int MSG_NEXT = 1001;
    private final Handler mhHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEXT:
                    // After the tenth answer the index reaches 10, so the handler stops here. The
                    // rows stay disabled and the last question stays shown, which leaves submit as
                    // the only action.
                    if (mSelectPosition > 9) return;
                    noClick();
                    // For example, an index of 3 shows "4/10" and the fourth question.
                    num_tv.setText((mSelectPosition + 1) + "/" + stringArray.length);
                    subject_tv.setText(stringArray[mSelectPosition]);
                    enable();
                    // Index 9 is the tenth question, so submit shows while it is open; submitting
                    // before answering it still holds only nine scores and is ignored.
                    if (mSelectPosition == 9) {
                        btn.setVisibility(View.VISIBLE);
                    } else {
                        btn.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private void initAction() {
        // Events this screen reacts to. BLUETOOTH_OFF is registered, but updateView has no branch
        // for it.
        BleEventImp[] ble = {
                FD170BleEvent.PRESSURE_VALUE,//校准值
                FD170BleEvent.TIME_OUT_CODE,//超时
                FD170BleEvent.BLUETOOTH_OFF,//关闭蓝牙
                FD170BleEvent.STATE_DISCONNECTED,//连接断开
        };
        // Paired with removeListener in onDestroy so the observable stops calling this finished
        // activity.
        BlePropertyObservable.getInstance().addListener(this, ble);
    }

    @Override
    public void updateView(BleEventImp status, String identify, Object... extra) {
        if (status == FD170BleEvent.PRESSURE_VALUE) {//校准值
            // Casts the first extra to Integer; only a value of 0 counts as a failed calibration,
            // and any other value is ignored here.
            if (extra != null && (Integer) extra[0] == 0) {
                fail_flag = true;
                //校准失败
                Intent intent = new Intent(FD170PressureQuestionActivity.this, FD170PressureCheckActivity.class);
                intent.putExtra("fail_flag", fail_flag);
                startActivity(intent);
                finish();
            }
        } else if (FD170BleEvent.TIME_OUT_CODE == status) {
            // Other timeout codes are ignored and the questionnaire continues.
            if (extra != null && (Integer) extra[0] == 103) {
                //校准超时返回码
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_start_press), Toast.LENGTH_LONG).show();
                fail_flag = true;
                Intent intent = new Intent(FD170PressureQuestionActivity.this, FD170PressureCheckActivity.class);
                intent.putExtra("fail_flag", fail_flag);
                startActivity(intent);
                finish();
            }
        } else if (FD170BleEvent.STATE_DISCONNECTED == status) {
            //校准中手环端连接断开， 重新开启校准 页面
            Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_break), Toast.LENGTH_LONG).show();
            fail_flag = true;
            Intent intent = new Intent(FD170PressureQuestionActivity.this, FD170PressureCheckActivity.class);
            intent.putExtra("fail_flag", fail_flag);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onFinish cannot run against a destroyed activity.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        BlePropertyObservable.getInstance().removeListener(this);
    }
}
