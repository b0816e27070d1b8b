/*
 * Starts a blood-pressure measurement on a connected watch and waits for the device's answers
 * before moving on to ZY017MeasureBloodWaitActivity. A button tap starts a 90-second countdown and
 * sends the start command with the stored user status. BLE callbacks store the measure status or
 * the measure flag and post a message to a handler, where the decisions are made. The handler
 * opens the wait screen with a code from 1001 to 1004 and finishes this screen. If no decisive
 * answer comes before the countdown ends, the timer opens the wait screen with 1003.
 */
package com.zensatix.fd170.ZY017BloodPressure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.google.zxing.client.android.CommonUtils;

public class ZY017MeasureBloodPressureActivity extends BaseActivity implements BleEvent {
    private final static String TAG = ZY017MeasureBloodPressureActivity.class.getSimpleName();

    /**
     * Handler message codes, one for each BLE event type this screen listens to.
     */
    private static final int SEND_START_MAESURE = 1000001;
    private static final int SEND_MEASURE_FLAG = 1000002;

    private Context context;
    private ImageView leftIv;

    private TextView head_title_tv;
    private TextView textTimer;
    private Button btStartMeasure;
    /**
     * A 90 s limit with 1 s ticks. The start button starts it, and it is cancelled whenever a
     * result screen opens or the activity is destroyed.
     */
    private final MyCountTimer myCountTimer = new MyCountTimer(90 * 1000, 1000);

    /**
     * -1 means no value has arrived yet; each BLE event overwrites its own field, and the handler
     * reads both.
     */
    private int measureStatus = -1;
    private int flag_measure = -1;
    /**
     * Status mask saved in shared preferences and sent along with the start command.
     */
    private long userStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy017_activity_measure_blood_pressure);
        context = this;
        userStatus = SharedPreferencesUser.getSharedLongData(this, SharedPreferencesUser.ZY017_BP_USER_STATUS);
        initView();
        initAction();
    }

    private void initView() {
        btStartMeasure = findViewById(R.id.bt_start_measure);
        textTimer = findViewById(R.id.text_timer);
        head_title_tv = findViewById(R.id.head_title_tv);
        leftIv = findViewById(R.id.head_left_iv);
        head_title_tv.setText(getResources().getString(R.string.bp_measure));
        btStartMeasure.setOnClickListener(this);
        leftIv.setOnClickListener(this);

    }

    private void initAction() {
        BleEventImp[] bleEvent = {FD170BleEvent.BP_DATA, FD170BleEvent.BP_MEASURE_INFO};
        BlePropertyObservable.getInstance().addListener(this, bleEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the start button each time the screen resumes, since onTick disables it during
        // a countdown.
        btStartMeasure.setClickable(true);
        btStartMeasure.setBackground(getResources().getDrawable(R.drawable.bp_button_bigl_bg));
        btStartMeasure.setText(getResources().getString(R.string.bp_measure_start));//血压测量
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.head_left_iv) {
            finish();

        } else if (i == R.id.bt_start_measure) {
            // A double tap would otherwise start the timer and send the command twice.
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            String blc_name = SharedPreferencesBle.getSharedStringData(ZY017MeasureBloodPressureActivity.this, SharedPreferencesBle.BLE_NAME);
            // Nothing happens when the saved device name fails the check; the no-connection toast
            // appears only for a matching device that is not connected.
            if (BaseUtils.checkISZY017BleName(blc_name)) {
                if (FD170BleManager.getInstance().isConnection()) {
                    // The timer starts before the command, so a device that never answers still
                    // ends on the 1003 screen after 90 s.
                    myCountTimer.start();
                    FD170DataSendUtil.getInstance().startBPTest(1, 0, userStatus);//开始测量
                } else {
                    Toast.makeText(context, getString(R.string.toast_device_no_connect), Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    @Override
    public void updateView(BleEventImp event, String bluetoothAddress, Object... value) {
        // Only value[0] is read, cast to int. The handling is posted to the handler instead of
        // being done here, so the toasts and screen changes run on the handler's thread.
        if (event == FD170BleEvent.BP_DATA) {
            if (value != null) {
                measureStatus = (int) value[0];
                Log.i(TAG, "updateView: measureStatus-->" + measureStatus);
                handler.sendEmptyMessage(SEND_START_MAESURE);
            }
        } else if (event == FD170BleEvent.BP_MEASURE_INFO) {//血压测量异常提示
            if (value != null) {
                flag_measure = (int) value[0];
                Log.i(TAG, "updateView: flag_measure-->" + flag_measure);
                handler.sendEmptyMessage(SEND_MEASURE_FLAG);
            }
        }

    }

    /**
     * Created together with the activity, so it runs its messages on the main thread's looper,
     * which the toasts and startActivity calls need.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = null;
            switch (msg.what) {
                case SEND_START_MAESURE:
                    // Drops any duplicate still queued, so one stored status is handled once.
                    handler.removeMessages(SEND_START_MAESURE);
                    // flag_measure stays -1 until BP_MEASURE_INFO arrives. This branch cancels the
                    // timer and finishes only when a result screen was started. When flag_measure
                    // is -1, or when it is 0 and the status is neither 0xFF nor 0x11, it keeps waiting.
                    if (flag_measure == 0) {//返回0表示开始测量

                        if (measureStatus == 0xFF) {//测量完成
                            intent = new Intent(ZY017MeasureBloodPressureActivity.this, ZY017MeasureBloodWaitActivity.class);
                            intent.putExtra("flag_bp_measure", 1002);
                            startActivity(intent);

                        } else if (measureStatus == 0x11) {//0x11 正在测量
                            intent = new Intent(ZY017MeasureBloodPressureActivity.this, ZY017MeasureBloodWaitActivity.class);
                            intent.putExtra("flag_bp_measure", 1001);
                            startActivity(intent);
                        }
                    } else if (flag_measure != 0 && flag_measure != -1) {

                        intent = new Intent(ZY017MeasureBloodPressureActivity.this, ZY017MeasureBloodWaitActivity.class);
                        intent.putExtra("flag_bp_measure", 1003);
                        startActivity(intent);

                    }
                    // No screen was chosen, so the timer keeps running and the activity waits for
                    // the next event.
                    if (intent == null) {
                        break;
                    }
                    if (myCountTimer != null) {
                        myCountTimer.cancel();
                    }
                    finish();
                    break;

                case SEND_MEASURE_FLAG:
                    handler.removeMessages(SEND_MEASURE_FLAG);
                    // A flag of 0 means the watch accepted the start, so the tip is shown. A
                    // status that arrived before the flag was left waiting; it is posted again so
                    // it is handled now that the flag is known.
                    if (flag_measure == 0 || flag_measure == -1) {//确认手表开始测量后才能正常测
                        Toast.makeText(context, getString(R.string.bp_tip), Toast.LENGTH_LONG).show();
                        if (flag_measure == 0 && measureStatus != -1) {
                            handler.sendEmptyMessage(SEND_START_MAESURE);
                        }

                    } else {
                        // Any other flag is a measurement error: the countdown stops and the wait
                        // screen opens with 1004.
                        if (myCountTimer != null) {
                            myCountTimer.cancel();
                        }
                        intent = new Intent(ZY017MeasureBloodPressureActivity.this, ZY017MeasureBloodWaitActivity.class);
                        intent.putExtra("flag_bp_measure", 1004);//测量异常
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlePropertyObservable.getInstance().removeListener(this);
        // Cancelling keeps onFinish from starting a wait screen after this activity is gone.
        if (myCountTimer != null) {
            myCountTimer.cancel();
        }
    }

    private class MyCountTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Called every second, so the button stays disabled and labelled as measuring for the
            // whole countdown.
            btStartMeasure.setClickable(false);
            btStartMeasure.setBackground(getResources().getDrawable(R.drawable.bp_button_big_bg_01));
            btStartMeasure.setText(getResources().getString(R.string.bp_measure_content5));//测量中
        }

        @Override
        public void onFinish() {
            if (myCountTimer != null) {
                myCountTimer.cancel();
            }
            // Timeout path; it uses 1003, the same code the status branch uses for a nonzero
            // measure flag.
            Intent intent = new Intent(ZY017MeasureBloodPressureActivity.this, ZY017MeasureBloodWaitActivity.class);
            intent.putExtra("flag_bp_measure", 1003);
            startActivity(intent);
            finish();
        }
    }
}
