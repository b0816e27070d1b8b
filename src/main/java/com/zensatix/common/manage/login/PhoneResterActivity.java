/*
 * Resets a forgotten password by SMS: the user enters a phone number, asks for a code, then
 * submits the code to reach the new-password screen. Requests go through LoginPresenter. Each
 * result comes back to updataView tagged with the id it was sent with, and updataView picks a
 * message number for mHandler, which makes the visible changes on the main looper. Submitting is a
 * chain: the account check runs first, then the code check, and only a passing code saves the
 * number and opens SettingPWActivity. A 60-second countdown blocks repeat code requests.
 */
package com.zensatix.common.manage.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.NetWorkUtils;

import java.util.Collection;

/**
 * Description：手机短信重置密码
 */
public class PhoneResterActivity extends BaseActivity {

    private ImageView backIv;
    private LoginPresenter loginPresenter;
    private EditText numberEt;
    private EditText codeEt;
    private TextView codeTv;
    private Button resterBt;
    /**
     * Request id passed to checkAccount and matched in updataView, so the account-check result can
     * be told apart from the requests tagged with view ids.
     */
    private int CHECK_ACCOUNT = 23004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_rester);
        loginPresenter = new LoginPresenter(this, this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish stop touching codeTv once the screen is gone;
        // cancel works whether or not the timer was ever started.
        myCountDownTimer.cancel();
        super.onDestroy();
    }

    private void initView() {
        backIv = findViewById(R.id.phone_rester_back_iv);
        backIv.setOnClickListener(this);
        numberEt = findViewById(R.id.phone_rester_phone_number_et);
        codeEt = findViewById(R.id.phone_rester_code_et);
        codeTv = findViewById(R.id.phone_rester_code_tv);
        codeTv.setOnClickListener(this);
        resterBt = findViewById(R.id.phone_rester_next_bt);
        resterBt.setOnClickListener(this);
        // Must come after setOnClickListener, because setting a listener makes the view clickable
        // again; the button stays inert until message 0 enables it once a code has been sent.
        resterBt.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        //下一步
        if (id == R.id.phone_rester_next_bt) {
            // Checks run in the order code, phone, length, and the first failure shows its toast
            // and ends the click; the account is checked only when all pass.
            if ("".equals(codeEt.getText().toString())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_code_empty),
                        Toast.LENGTH_LONG).show();
            } else if ("".equals(numberEt.getText().toString())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_input_phone),
                        Toast.LENGTH_LONG).show();
            } else if (numberEt.getText().toString().length() != 11) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.please_input_11_phone),
                        Toast.LENGTH_LONG).show();
            } else {
                //判断手机号是否注册
                loginPresenter.checkAccount(CHECK_ACCOUNT, numberEt.getText().toString());
            }
        //返回
        } else if (id == R.id.phone_rester_back_iv) {
            finish();
        //获取验证码
        } else if (id == R.id.phone_rester_code_tv) {
            // Same phone checks as the submit branch; any text whose length is not 11, such as a
            // 10-digit number, is refused.
            if ("".equals(numberEt.getText().toString())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_input_phone),
                        Toast.LENGTH_LONG).show();
            } else if (numberEt.getText().toString().length() != 11) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.please_input_11_phone),
                        Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Either mobile data or Wi-Fi being enabled is enough; with both off the
                    // request is skipped and the countdown never starts.
                    if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this)) {
                        Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error)
                                , Toast.LENGTH_LONG).show();
                        return;
                    }
                    //获取验证码
                    loginPresenter.getSmsCode(R.id.phone_rester_code_tv, numberEt.getText().toString(), "info_change");
                    //开始计时
                    myCountDownTimer.start();
                } catch (Exception e) {
                    // Any exception from the network checks or the request is reported the same
                    // way as having no network.
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void updataView(int update_id, long code, BaseInfo baseInfo, Collection<? extends BaseInfo> baseInfoList, Object... args) {
        super.updataView(update_id, code, baseInfo, baseInfoList, args);
        //验证码点击请求成功
        if (update_id == R.id.phone_rester_code_tv) {
            // Code 1 means the code was sent, 2 is a network error, and any other value is a
            // failure. Both failures reset the countdown.
            if (code == 1) {
                // Message 0 lets the submit button work only after a code has been sent.
                mHandler.sendEmptyMessage(0);
                //获取验证码网络错误
            } else if (code == 2) {
                mHandler.sendEmptyMessage(7);
            } else {
                mHandler.sendEmptyMessage(1);
            }
            //校验通过，进入设置密码页面
        } else if (update_id == R.id.phone_rester_next_bt) {
            // Result of the checkCode call made from the account-check branch below: 1 means the
            // code matched and message 3 moves on, and anything else shows the invalid-code toast.
            if (code == 1) {
                mHandler.sendEmptyMessage(3);
            } else {
                mHandler.sendEmptyMessage(2);
            }
            //判断手机是否注册
        } else if (update_id == CHECK_ACCOUNT) {
            // 1 means the number is registered, so the code check follows, reading both fields
            // again; 2 means no such account, and other values show a network error.
            if (code == 1) {
                //验证验证码和手机号
                loginPresenter.checkCode(R.id.phone_rester_next_bt, numberEt.getText().toString(), codeEt.getText().toString());
            } else if (code == 2) {
                mHandler.sendEmptyMessage(5);
            } else {
                mHandler.sendEmptyMessage(6);
            }
        }
    }

    /**
     * 监听定时器（获取验证码倒计时）
     */
    private class MyCountTimer extends CountDownTimer {
        /**
         * @param millisInFuture    计时总时长
         * @param countDownInterval 计时间隔（每个间隔执行1次onTick）
         */
        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            //设置不能点击
            codeTv.setClickable(false);
            // Integer division drops the fraction, so 59,400 ms remaining shows as 59s;
            // clickability is switched off again on every tick.
            codeTv.setText(l / 1000 + "s");
        }

        @Override
        public void onFinish() {
            //重新设置文字
            codeTv.setText(AppConfig.mContext.getResources().getString(R.string.text_get_code_again));
            //设置可点击
            codeTv.setClickable(true);
        }
    }

    //获取验证码 倒计时60秒
    final MyCountTimer myCountDownTimer = new MyCountTimer(1000 * 60, 1000);
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread delivers
     * updataView; each message number maps to one outcome.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    resterBt.setClickable(true);
                    resterBt.setBackground(getDrawable(R.drawable.wel_login_button_bg));
                    break;
                case 1:
                    // cancel alone would leave the last second count on screen, so onFinish is
                    // called by hand to restore the retry text and make the code view clickable.
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                    Toast.makeText(PhoneResterActivity.this, AppConfig.mContext.getResources().getString(R.string.text_get_code_fail), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(PhoneResterActivity.this,
                            AppConfig.mContext.getResources().getString(R.string.code_invalid), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(PhoneResterActivity.this,
                            AppConfig.mContext.getResources().getString(R.string.text_code_ok), Toast.LENGTH_LONG).show();
                    // Saves the verified number under USER_ACCOUNT before leaving; finishing this
                    // screen means back from the next screen does not return here.
                    SharedPreferencesUser.setSharedStringData(PhoneResterActivity.this, SharedPreferencesUser.USER_ACCOUNT,
                            numberEt.getText().toString());
                    startActivity(new Intent(PhoneResterActivity.this, SettingPWActivity.class));
                    finish();
                    break;
                case 5:
                    Toast.makeText(PhoneResterActivity.this, AppConfig.mContext.getResources().getString(R.string.text_user_not_exis), Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(PhoneResterActivity.this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    break;
                case 7:
                    Toast.makeText(PhoneResterActivity.this, AppConfig.mContext.getResources().getString(R.string.get_code_net_error), Toast.LENGTH_LONG).show();
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                    break;
            }
        }
    };
}
