/*
 * Waiting screen for a blood pressure measurement that reacts to results pushed over BLE. onCreate
 * reads an int flag from the intent to choose the starting layout, then registers for BP_DATA,
 * BLUETOOTH_OFF and STATE_DISCONNECTED events. updateView stores each measureStatus and
 * ZY017BpInfo in fields and posts SEND_BP_RESULT to the handler. The handler then opens
 * ZY017MeasureBloodResultActivity for an accepted reading, shows a no-wear or failure layout, or
 * keeps waiting. The measuring layout starts a 95 second CountDownTimer whose expiry posts
 * SEND_BP_FAIL. isMeasuring blocks leaving while a measurement runs, and onDestroy tears down the
 * listener, timer, animation and pending messages.
 */
package com.zensatix.fd170.ZY017BloodPressure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.google.zxing.client.android.CommonUtils;

public class ZY017MeasureBloodWaitActivity extends BaseActivity implements BleEvent {
    // 血压上下文
    private Context context;
    // 顶部左边标识
    private ImageView leftIv;
    // 顶部标题
    private TextView head_title_tv;
    // 旋转图标
    private ImageView waitAnimImageView;
    private Animation operatingAnim;

    // flag_bp_measure 标识
    private int flag;

    // 无人穿戴
    public final static int FLAG_NO_WEAR = 1001;
    // 正在测量
    public final static int FLAG_MEASURING = 1002;
    // 测量失败
    public final static int FLAG_NO_MEASURE = 1003;
    // 启动错误
    public final static int FLAG_START_ERROR = 1004;

    private static final String TAG = "ZY017MeasureBloodWaitActivity";

    /**
     * Message codes for the handler below. Each one is removed from the queue before it is acted
     * on.
     */
    private static final int SEND_BP_RESULT = 100001;
    private static final int SEND_BP_FAIL = 100002;

    /**
     * Created by countTime each time the measuring layout starts its animation. The no-wear and
     * failure layouts cancel and null it, and so does onDestroy.
     */
    private CountDownTimer timer;
    // 测试状态
    private int measureStatus = -1;
    // 测试数据
    private ZY017BpInfo bpInfo;

    // 提示文字
    private TextView tip_tv;
    // 开始测量/重新测量
    private Button bt_start_measure;
    // 背景
    private ImageView bp_bg_iv;
    // 失败原因图标
    private ImageView bp_fail_iv;
    // 失败原因文字1
    private TextView bp_fail_tv1;
    // 失败原因文字2
    private TextView bp_fail_tv2;
    // 正在测量文字
    private TextView bp_measure_tv;
    /**
     * True only while the measuring layout is shown. onClick and onKeyDown use it to refuse
     * leaving the screen.
     */
    private boolean isMeasuring = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy017_activity_measure_blood_wait);
        context = this;
        flag = getIntent().getIntExtra("flag_bp_measure", 0);
        initView();
        initAction();
    }

    private void initView() {
        waitAnimImageView = (ImageView) findViewById(R.id.bp_wait_anim);
        head_title_tv = findViewById(R.id.head_title_tv);
        leftIv = findViewById(R.id.head_left_iv);// 设置顶部左侧图片
        head_title_tv.setText(getResources().getString(R.string.bp_measure));

        tip_tv = findViewById(R.id.tip_tv);
        bt_start_measure = findViewById(R.id.bt_measure);

        bp_bg_iv = findViewById(R.id.bp_bg_iv);
        bp_fail_iv = findViewById(R.id.bp_fail_iv);
        bp_fail_tv1 = findViewById(R.id.bp_fail_tv1);
        bp_measure_tv = findViewById(R.id.bp_measure_tv);
        bp_fail_tv2 = findViewById(R.id.bp_fail_tv2);
        leftIv.setOnClickListener(this);
        bt_start_measure.setOnClickListener(this);
        // The button stays inert until one of the failure layouts makes it clickable.
        bt_start_measure.setClickable(false);
        showUI();
    }

    /**
     * 显示UI
     */
    private void showUI() {
        // showUI runs from initView while measureStatus still holds -1, so there only the four
        // FLAG_ values change the layout. Any other flag keeps the layout as inflated.
        if (flag == FLAG_NO_WEAR) {
            showNoWearFailUI();
        } else if (flag == FLAG_MEASURING) {
            showMeasuringUI();
        } else if (flag == FLAG_NO_MEASURE) {
            showMeasureFailUI();
        } else if (flag == FLAG_START_ERROR) {
            showStartErrorUI();
        }else if(measureStatus == 0){
            showMeasuringUI();
        }
    }

    /**
     * 无人穿戴失败UI
     */
    private void showNoWearFailUI() {
        isMeasuring = false;
        // The animation is cleared only if it exists and has started, so this does nothing when
        // the screen opened straight into a failure layout.
        if (operatingAnim != null && waitAnimImageView != null && operatingAnim.hasStarted()) {
            waitAnimImageView.clearAnimation();
            operatingAnim.cancel();
        }
        // Stopping the timer here keeps a later SEND_BP_FAIL from replacing the no-wear layout
        // with the generic failure layout.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        waitAnimImageView.setVisibility(View.GONE);
        bp_bg_iv.setVisibility(View.VISIBLE);
        bp_bg_iv.setImageResource(R.drawable.bp_measure_fail_01);
        tip_tv.setVisibility(View.INVISIBLE);
        bp_fail_iv.setVisibility(View.VISIBLE);
        bp_fail_tv1 .setVisibility(View.VISIBLE);
        bp_measure_tv.setVisibility(View.GONE);
        bp_fail_tv2.setVisibility(View.VISIBLE);
        bt_start_measure.setText(getString(R.string.bp_try_again));
        bt_start_measure.setBackground(getDrawable(R.drawable.bp_button_bigl_bg));
        bt_start_measure.setClickable(true);
    }
    private void showMeasureFailUI() {
        isMeasuring = false;
        if (operatingAnim != null && waitAnimImageView != null && operatingAnim.hasStarted()) {
            waitAnimImageView.clearAnimation();
            operatingAnim.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        waitAnimImageView.setVisibility(View.GONE);
        bp_bg_iv.setImageResource(R.drawable.bp_measure_fail);
        tip_tv.setVisibility(View.VISIBLE);
        tip_tv.setText(getString(R.string.bp_measure_fail));
        bp_fail_iv.setVisibility(View.GONE);
        bp_fail_tv2.setVisibility(View.GONE);
        bp_fail_tv1.setVisibility(View.GONE);
        bp_measure_tv.setVisibility(View.VISIBLE);
        bp_measure_tv.setText(getString(R.string.bp_measure_fail_content));
        bt_start_measure.setText(getString(R.string.bp_try_again));
        bt_start_measure.setBackground(getDrawable(R.drawable.bp_button_bigl_bg));
        bt_start_measure.setClickable(true);
    }

    private void showStartErrorUI() {
        isMeasuring = false;
        if (operatingAnim != null && waitAnimImageView != null && operatingAnim.hasStarted()) {
            waitAnimImageView.clearAnimation();
            operatingAnim.cancel();
        }
        waitAnimImageView.setVisibility(View.GONE);
        bp_bg_iv.setVisibility(View.VISIBLE);
        bp_bg_iv.setImageResource(R.drawable.bp_measure_fail_01);
        tip_tv.setVisibility(View.INVISIBLE);
        bp_fail_iv.setVisibility(View.VISIBLE);
        bp_fail_tv1.setVisibility(View.VISIBLE);
        bp_fail_tv1.setText(getString(R.string.measure_start_err));
        bp_measure_tv.setVisibility(View.GONE);
        bp_fail_tv2.setVisibility(View.VISIBLE);
        bp_fail_tv2.setText(getString(R.string.measure_start_err_tip));
        bt_start_measure.setText(getString(R.string.bp_try_again));
        bt_start_measure.setBackground(getDrawable(R.drawable.bp_button_bigl_bg));
        bt_start_measure.setClickable(true);
    }

    /**
     * 显示测量中的UI
     */
    private void showMeasuringUI() {
        // Also reached when the screen opens with FLAG_MEASURING. animationLoad starts both the
        // rotation and the 95 second timeout.
        isMeasuring = true;
        tip_tv.setVisibility(View.VISIBLE);
        tip_tv.setText(getString(R.string.bp_measuring));
        bp_bg_iv.setVisibility(View.VISIBLE);
        bp_bg_iv.setImageResource(R.drawable.bp_measure_gif_01);
        waitAnimImageView.setVisibility(View.VISIBLE);
        waitAnimImageView.setImageResource(R.drawable.bp_measure_gif);
        bp_measure_tv.setVisibility(View.VISIBLE);
        bt_start_measure.setClickable(false);
        bt_start_measure.setText(getString(R.string.bp_measure_content5));
        bt_start_measure.setBackground(getDrawable(R.drawable.bp_button_big_bg_01));
        bp_fail_iv.setVisibility(View.GONE);
        bp_fail_tv1.setVisibility(View.GONE);
        bp_fail_tv2.setVisibility(View.GONE);
        animationLoad();
    }

    private void countTime() {
        // Runs 95 seconds in total and ticks each second only to log the remaining time. If no
        // accepted result arrives first, expiry shows the failure layout via SEND_BP_FAIL.
        timer = new CountDownTimer(95 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "onTick: time" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                handler.sendEmptyMessage(SEND_BP_FAIL);
            }
        }.start();

    }

    private void initAction() {
        BleEventImp[] imps = {FD170BleEvent.BP_DATA, FD170BleEvent.BLUETOOTH_OFF, FD170BleEvent.STATE_DISCONNECTED};
        // Registers this activity for the three BLE events. onDestroy removes it, so events stop
        // reaching the screen once it is destroyed.
        BlePropertyObservable.getInstance().addListener(this, imps);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 左边标识
            case R.id.head_left_iv:
                // While measuring, the back icon shows a toast instead of closing, the same rule
                // onKeyDown applies to the hardware back key.
                if (!CommonUtils.isFastDoubleClick()) {
                    if (isMeasuring) {
                        Toast.makeText(this, getString(R.string.bp_measure_tip), Toast.LENGTH_LONG).show();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.bt_measure:
                // 判断双击，防暴力点击，屏蔽连续多次点击
                if (!CommonUtils.isFastDoubleClick()) {
                    // Retry opens the measurement start screen and closes this one, rather than
                    // restarting the measurement here.
                    Intent intent = new Intent(this, ZY017MeasureBloodPressureActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's Looper and handleMessage can touch views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_BP_RESULT:
                    // Dropping queued duplicates first means a burst of BP_DATA events is handled
                    // once, using whatever updateView stored last. Status 17 shows the no-wear
                    // layout. Statuses 0 and 255 leave the measuring layout untouched, so waiting
                    // goes on until another event or the timeout. Any other status not in the
                    // accepted set becomes SEND_BP_FAIL.
                    handler.removeMessages(SEND_BP_RESULT);
                    // 测量状态measureStatus 3,7,10,11,13则为正常结果，进入测量结果界面
                    if (measureStatus == 3 || measureStatus == 7 || measureStatus == 10 || measureStatus == 11 || measureStatus == 13) {
                        // bpInfo获取测量结果
                        if (bpInfo != null && bpInfo.getHighValue() != 0) {
                            // A reading is accepted only with status 3, 7, 10, 11 or 13 and a
                            // nonzero high value; status 3 with a high value of 0 goes to the
                            // failure layout instead. The timer is cancelled before leaving so
                            // that its expiry cannot post a failure afterwards.
                            isMeasuring = false;
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            Intent intent = new Intent(ZY017MeasureBloodWaitActivity.this, ZY017MeasureBloodResultActivity.class);
                            // The record travels as a Serializable extra under measureBpInfo, the
                            // key the result screen reads.
                            intent.putExtra("measureBpInfo", bpInfo);
                            startActivity(intent);
                            finish();
                        } else {
                            // 测量失败
                            handler.sendEmptyMessage(SEND_BP_FAIL);
                        }
                    } else if(measureStatus == 17 ){
                        //无人穿戴状态
                        showNoWearFailUI();
                    } else if (measureStatus != 0 && measureStatus != 255){
                        //测量失败
                        handler.sendEmptyMessage(SEND_BP_FAIL);
                    }
                    break;
                case SEND_BP_FAIL:
                    handler.removeMessages(SEND_BP_FAIL);
                    // 显示测量失败UI
                    showMeasureFailUI();
                    break;
                default:
                    break;
            }
        }
    };

    // 当测量过程中点击返回上一页时，显示测量仍在继续Toast
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key while measuring keeps the activity alive, so the BLE result still
        // arrives here.
        if (keyCode == KeyEvent.KEYCODE_BACK && isMeasuring) {
            Toast.makeText(this, getString(R.string.bp_measure_tip), Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void animationLoad() {
        // The timeout starts at the same moment as the rotation animation.
        countTime();
        //加载旋转动画
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_wait_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // Linear interpolation keeps the rotation speed constant instead of easing in and out.
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            waitAnimImageView.startAnimation(operatingAnim);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, a started animation is restarted from its beginning on the
        // same view.
        if (operatingAnim != null && waitAnimImageView != null && operatingAnim.hasStarted()) {
            waitAnimImageView.clearAnimation();
            //动画重置
            waitAnimImageView.startAnimation(operatingAnim);
        }
    }

    @Override
    public void updateView(BleEventImp imp, String msg, Object... args) {
        if (imp == FD170BleEvent.BP_DATA) {
            if (args != null) {
                // args[0] must be a boxed Integer and args[1] a ZY017BpInfo, or the casts throw
                // ClassCastException. The values are kept in fields because the handler reads them
                // later.
                measureStatus = (int) args[0];
                bpInfo = (ZY017BpInfo) args[1];
                Log.i(TAG, "updateView: measureStatus-->" + measureStatus + "bpInfo-->" + bpInfo);
                handler.sendEmptyMessage(SEND_BP_RESULT);
            }
        } else if (FD170BleEvent.STATE_DISCONNECTED == imp) {
            // Disconnection only shows a toast. The layout stays as it is, and any running timeout
            // still applies.
            Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_ble_break), Toast.LENGTH_LONG).show();
        }
    }

    // 退出测量确认对话框
    public void showQuitBPDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_base, null);
        Dialog  dialog = new AlertDialog.Builder(this).create();
        // setContentView comes after show() because AlertDialog installs its own layout when first
        // shown, which would otherwise replace the custom view.
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setContentView(view);
        TextView titleTv = view.findViewById(R.id.dialog_title_tv);
        titleTv.setText(getString(R.string.text_tip));
        TextView tipTv = view.findViewById(R.id.dialog_content_tv);
        tipTv.setText(getString(R.string.bp_quit_tip));
        TextView cancelTv = view.findViewById(R.id.dialog_cancel_tv);
        cancelTv.setText(R.string.common_cancel);
        TextView okTv = view.findViewById(R.id.dialog_again_tv);
        okTv.setText(R.string.common_ok);
        cancelTv.setOnClickListener(v -> dialog.dismiss());
        okTv.setOnClickListener(v -> {
            // Confirming sends startBPTest with zero arguments, then dismisses the dialog and
            // closes the screen.
            FD170DataSendUtil.getInstance().startBPTest(0, 0, 0L);
            dialog.dismiss();
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation and timer and removes pending messages, so no timeout or result
        // handling touches the destroyed activity. Together with removing the BLE listener, this
        // ends all activity from this screen.
        if (operatingAnim != null && waitAnimImageView != null && operatingAnim.hasStarted()) {
            waitAnimImageView.clearAnimation();
            operatingAnim.cancel();
        }
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        BlePropertyObservable.getInstance().removeListener(this);
        handler.removeMessages(SEND_BP_RESULT);
        handler.removeMessages(SEND_BP_FAIL);
    }
}
