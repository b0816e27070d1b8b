/*
 * Binds a third-party login to the account number already stored in preferences, after SMS
 * verification. The stored number is shown masked. The code button requests a code for that number
 * and runs a 60-second countdown, and the finish button checks the typed code. A passing check
 * starts the bind, and updataView turns each presenter result into a message code for mHandler.
 * The handler shows toasts and stores the bind flag, and on success it returns result 1 with
 * bind_code 1 before finishing.
 */
package com.zensatix.common.manage.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.common.business.presenter.LoginThreePresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.NetWorkUtils;

import java.util.Collection;

public class AccountThreeBindNumberActivity extends BaseActivity {

    private final String TAG = "BindNumberActivity";
    private TextView phoneTv;
    private Button finishBt;
    private EditText codeEt;
    private LoginPresenter loginPresenter;
    private TextView codeTv;

    /**
     * 倒计时定时器
     */
    private MyCountTimer myCountDownTimer = new MyCountTimer(60 * 1000, 1000);
    /**
     * Login type from the intent, default 1. The values 1, 2 and 3 choose which bind flag is set
     * on success.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_three_bind_number);
        loginPresenter = new LoginPresenter(this, this);
        Intent intent = getIntent();
        type = intent.getIntExtra("login_type", 1);
        initView();
        initdata();
    }

    /**
     * android:id="@+id/three_bind_number_tv"
     * android:id="@+id/three_bind_number_code_et"
     * android:id="@+id/three_bind_number_finish_bt"
     * android:id="@+id/three_bind_number_code_tv"
     */
    private void initView() {
        codeEt = (EditText) findViewById(R.id.three_bind_number_code_et);
        phoneTv = (TextView) findViewById(R.id.three_bind_number_tv);
        codeTv = (TextView) findViewById(R.id.three_bind_number_code_tv);
        codeTv.setOnClickListener(this);
        finishBt = (Button) findViewById(R.id.three_bind_number_finish_bt);
        finishBt.setOnClickListener(this);
    }

    private void initdata() {
        String number = SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT);
        // Keeps the first three and the last two characters, so 12345678901 becomes 123******01. A
        // value that passes the check but is shorter than three characters makes substring throw.
        if (!CommonUtils.isEmtype(number)) {
            number = number.substring(0, 3) + "******" + number.substring(number.length() - 2, number.length());
        }
        phoneTv.setText(number);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.three_bind_number_finish_bt) {
            if ("".equals(codeEt.getText().toString())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_code_empty), Toast.LENGTH_LONG).show();
            } else {
                // The code is checked against the stored account rather than anything typed, since
                // this screen has no number field.
                loginPresenter.checkCode(R.id.three_bind_number_finish_bt, SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT),
                        codeEt.getText().toString());
            }
        } else if (id == R.id.three_bind_number_code_tv) {
            try {
                // Requests a code only when mobile data or Wi-Fi is enabled. The countdown starts
                // right after sending, and the failure messages 0 and 4 stop it.
                if (NetWorkUtils.isMobileDataEnable(this) || NetWorkUtils.isWifiDataEnable(this)) {
                    loginPresenter.getSmsCode(R.id.three_bind_number_code_tv, SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT), "authentication");
                    myCountDownTimer.start();
                } else {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    //倒计时定时器
    private class MyCountTimer extends CountDownTimer {
        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs on the main thread, where the timer was created, so it updates the button
            // directly without going through mHandler.
            codeTv.setClickable(false);
            codeTv.setText(millisUntilFinished / 1000 + "s");

        }

        @Override
        public void onFinish() {
            // Also called directly by failure messages 0 and 4 to unlock the button before the 60
            // seconds are up.
            codeTv.setText(AppConfig.mContext.getResources().getString(R.string.get_code_again));
            codeTv.setClickable(true);
        }
    }

    @Override
    public void updataView(int id, long status, BaseInfo info, Collection<? extends BaseInfo> infos, Object... object) {
        if (id == R.id.three_bind_number_code_tv) {
            // Status 1 means the code was sent, and the countdown keeps running. Status 2 and
            // other failures reset the button, with different toasts.
            if (status == 1) {
            } else if (status == 2) {
                mHandler.sendEmptyMessage(4);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        } else if (id == R.id.three_bind_number_finish_bt) {
            if (status == 1) {
                // The phone text view's id is reused as the request id, so the bind result lands
                // in the next branch.
                new LoginThreePresenter(this, this).threeAccountBind(R.id.three_bind_number_tv,
                        SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT),
                        type,AppConfig.PID);

            } else {
                mHandler.sendEmptyMessage(1);
            }
        } else if (id == R.id.three_bind_number_tv) {
            if (status == 1) {
                mHandler.sendEmptyMessage(2);
            } else if (status == 401131){
                mHandler.sendEmptyMessage(10006);
            } else {
                mHandler.sendEmptyMessage(3);
            }
        }
        super.updataView(id, status, info, infos, object);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that no tick touches the views after the activity is destroyed.
        myCountDownTimer.cancel();
        super.onDestroy();
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    Toast.makeText(AccountThreeBindNumberActivity.this, AppConfig.mContext.getResources().getString(R.string.bind_success), Toast.LENGTH_LONG).show();

                    if (type == 1) {
                        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WX, true);
                    }
                    if (type == 2) {
                        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_QQ, true);
                    }
                    if (type == 3) {
                        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WB, true);
                    }

                    // Result code 1 with bind_code 1 is what
                    // AccountThreeBindActivity.onActivityResult checks for before going on to the
                    // third-party login.
                    Intent intent = new Intent();
                    intent.putExtra("bind_code", 1);
                    setResult(1, intent);
                    finish();
                    break;
                case 3:
                    Toast.makeText(AccountThreeBindNumberActivity.this, AppConfig.mContext.getResources().getString(R.string.bind_failure), Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 1:
                    // A failed code check keeps the screen open so the user can enter the code
                    // again.
                    Toast.makeText(AccountThreeBindNumberActivity.this, AppConfig.mContext.getResources().getString(R.string.code_invalid), Toast.LENGTH_LONG).show();
                    break;
                case 0:  //获取验证码失败
                    Toast.makeText(AccountThreeBindNumberActivity.this, AppConfig.mContext.getResources().getString(R.string.text_get_code_fail), Toast.LENGTH_LONG).show();
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                    break;
                case 4:
                    Toast.makeText(AccountThreeBindNumberActivity.this, AppConfig.mContext.getResources().getString(R.string.get_code_net_error), Toast.LENGTH_LONG).show();
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                    break;

                case 10006:
                    Toast.makeText(AccountThreeBindNumberActivity.this, AppConfig.mContext.getResources().getString(R.string.bind_failure_1), Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }

    };
}
