/*
 * Registers a new account from a phone number, SMS code and password. Each request goes through
 * LoginPresenter with one of three request ids, and updataView routes each reply by id: a code
 * check that passes starts the registration, and a successful registration opens LoginActivity.
 * When the HTTP configuration flag read at start is false, initHttpSetting first loads base
 * settings and then sends the pending request named by its argument. mHandler turns result numbers
 * into toasts, and a 60-second countdown blocks repeat code requests.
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
import com.zensatix.common.net.tool.HttpJsonCallBack;
import com.zensatix.common.net.tool.HttpSetting;
import com.zensatix.common.net.tool.NetWorkUtil;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesNet;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.Collection;

/**
 * Description：注册
 */
public class SignActivity extends BaseActivity {

    private static final String TAG = "SignActivity";

    private ImageView backIv;
    private EditText numberEt, pwEt, codeEt;
    private TextView codeTv, loginTv;
    private Button signBt;
    private LoginPresenter loginPresenter;

    private final int GET_CODE_ID = 1001; //获取短信
    private final int CHECK_CODE_ID = 1002; //校验短信
    private final int SIGN_ID = 1003; //注册
    /**
     * Read once in onCreate from the saved HTTP_CONFIG_API flag. initHttpSetting writes the saved
     * flag but not this field, so if it starts false, every request on this screen keeps going
     * through initHttpSetting while the screen lives.
     */
    private boolean isInitHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sign);
        isInitHttp = SharedPreferencesNet.getSharedBooleanData(this,
                SharedPreferencesNet.HTTP_CONFIG_API);
        loginPresenter = new LoginPresenter(this, this);
        initView();
    }

    private void initView() {
        backIv = findViewById(R.id.sign_back_iv);
        backIv.setOnClickListener(this);
        numberEt = findViewById(R.id.sign_phone_number_et);
        pwEt = findViewById(R.id.sign_password_et);
        codeEt = findViewById(R.id.sign_code_et);
        codeTv = findViewById(R.id.sign_code_tv);
        codeTv.setOnClickListener(this);
        signBt = findViewById(R.id.sign_bt);
        signBt.setOnClickListener(this);
        loginTv = findViewById(R.id.sign_login_tv);
        loginTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        //返回
        if (id == R.id.sign_back_iv) {
            finish();
        //获取验证码
        } else if (id == R.id.sign_code_tv) {
            // Without the flag, the phone checks and the countdown are skipped, and
            // initHttpSetting sends the code request once the settings load.
            if (isInitHttp) {
                if ("".equals(numberEt.getText().toString())) {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_input_phone),
                            Toast.LENGTH_LONG).show();
                } else if (numberEt.getText().toString().length() != 11) {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.please_input_11_phone),
                            Toast.LENGTH_LONG).show();
                } else {
                    //获取验证码
                    loginPresenter.getSmsCode(GET_CODE_ID, numberEt.getText().toString(),
                            "user_register");
                    //开始计时
                    myCountDownTimer.start();
                }
            } else {
                initHttpSetting(GET_CODE_ID);
            }
        //注册
        } else if (id == R.id.sign_bt) {
            // Checks run in the order phone, length, code, empty password, password length; the
            // first failure shows its toast and ends the click.
            if ("".equals(numberEt.getText().toString())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_input_phone),
                        Toast.LENGTH_LONG).show();
            } else if (numberEt.getText().toString().length() != 11) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.please_input_11_phone),
                        Toast.LENGTH_LONG).show();
            } else if ("".equals(codeEt.getText().toString())) {
                Toast.makeText(this, getString(R.string.text_code_empty),
                        Toast.LENGTH_LONG).show();
            } else if ("".equals(pwEt.getText().toString())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_pw_empty),
                        Toast.LENGTH_LONG).show();
            } else if (pwEt.getText().toString().length() < 6) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_pw_length6),
                        Toast.LENGTH_LONG).show();
            } else {
                // Two network tests guard the request, and each returns early with the same toast;
                // both must pass before the code is checked.
                if (!NetWorkUtil.isNetWorkAvailable(this)) {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (!NetWorkUtil.isMobileDataEnable(this) && !NetWorkUtil.isWifiDataEnable(this)) {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                //校验验证码
                if (isInitHttp) {
                    // Registration does not start here: it follows only when the CHECK_CODE_ID
                    // result in updataView is 1.
                    loginPresenter.checkCode(CHECK_CODE_ID, numberEt.getText().toString(), codeEt.getText().toString());
                } else {
                    initHttpSetting(CHECK_CODE_ID);
                }
            }
        //已有账号，直接登录
        } else if (id == R.id.sign_login_tv) {
            // Opens login without finishing, so back returns to this form.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void updataView(int update_id, long code, BaseInfo baseInfo, Collection<? extends BaseInfo> baseInfoList,
                           Object... args) {
        super.updataView(update_id, code, baseInfo, baseInfoList, args);
        //注册结果
        if (update_id == SIGN_ID) {
            if (code == 1) {
                // The success toast is queued through mHandler, while LoginActivity is started and
                // this screen finishes right away without waiting for it.
                mHandler.sendEmptyMessage(4);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                // The failure reason is read from args[0] as an Integer: an existing account gives
                // message 5, other reasons give message 2, and with no reason no toast is shown.
                if (args != null && args[0] != null) {
                    if ((Integer) args[0] == StateCode.ACCOUNT_HAS_BEEN_EXIST) {
                        mHandler.sendEmptyMessage(5);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }
            //获取验证码结果
        } else if (update_id == GET_CODE_ID) {
            // Code 1 leaves the running countdown alone. Code 2 is a network error (message 6), and
            // any other value fails through message 1; both reset the countdown.
            if (code != 1) {
                if (code == 2) {
                    mHandler.sendEmptyMessage(6);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        } else if (update_id == CHECK_CODE_ID) {
            //校验验证码成功
            if (code == 1) {
                // A passing code leads straight to registration with the password as it is typed
                // now; without the flag, the settings load first and initHttpSetting sends the
                // registration.
                if (isInitHttp) {
                    loginPresenter.registerAccount(SIGN_ID, numberEt.getText().toString(), pwEt.getText().toString());
                } else {
                    initHttpSetting(SIGN_ID);
                }
            } else {
                // Any code other than 1 is treated as an invalid code.
                mHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * 初始化HTTP数据
     */
    public void initHttpSetting(final int state) {
        // state names the request to send once the settings load: GET_CODE_ID, CHECK_CODE_ID or
        // SIGN_ID, each using the field values at that moment; any other value sends nothing.
        try {
            new HttpSetting(this).getBaseHttpSetting(new HttpJsonCallBack() {
                @Override
                public void onSuccess(String json) {
                    // Saving the flag lets a later launch of this screen skip the settings load,
                    // since onCreate reads it into isInitHttp.
                    SharedPreferencesNet.setSharedBooleanData(SignActivity.this, SharedPreferencesNet.HTTP_CONFIG_API,
                            true);
                    if (state == GET_CODE_ID) {
                        //获取验证码
                        loginPresenter.getSmsCode(GET_CODE_ID, numberEt.getText().toString(),
                                "user_register");
                    } else if (state == CHECK_CODE_ID) {
                        //校验验证码
                        loginPresenter.checkCode(CHECK_CODE_ID, numberEt.getText().toString(), codeEt.getText().toString());
                    } else if (state == SIGN_ID) {
                        loginPresenter.registerAccount(SIGN_ID, numberEt.getText().toString(), pwEt.getText().toString());
                    }
                }

                // An error leaves the flag unset and shows nothing, and the pending request is
                // never sent.
                @Override
                public void onError(int i, Throwable throwable) {
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the settings request are only logged, and the click
            // then does nothing visible.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates codeTv after the screen is destroyed.
        myCountDownTimer.cancel();
        super.onDestroy();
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
            // Integer division drops the fraction, so 59,400 ms remaining shows as 59s; the code
            // view is made unclickable on every tick.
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

    /**
     * 60 s in total at 1 s intervals, so the code view stays blocked for one minute after each
     * request unless a failure resets it.
     */
    final MyCountTimer myCountDownTimer = new MyCountTimer(1000 * 60, 1000);
    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * activity.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(SignActivity.this, AppConfig.mContext.getResources().getString(R.string.text_get_code_fail), Toast.LENGTH_LONG).show();
                    // cancel stops the ticks but leaves the last count on screen, so onFinish is
                    // called directly to restore the retry label and clickability.
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                    break;
                case 2:
                    Toast.makeText(SignActivity.this,
                            AppConfig.mContext.getResources().getString(R.string.text_reg_fail), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(SignActivity.this,
                            AppConfig.mContext.getResources().getString(R.string.invalid_code), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(SignActivity.this,
                            AppConfig.mContext.getResources().getString(R.string.text_reg_ok), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(SignActivity.this,
                            AppConfig.mContext.getResources().getString(R.string.text_reg_fail_user), Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(SignActivity.this,
                            AppConfig.mContext.getResources().getString(R.string.get_code_net_error), Toast.LENGTH_LONG).show();
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                    break;
            }
        }
    };
}
