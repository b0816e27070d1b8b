/*
 * Confirms removal of a third-party login, whose type comes from the "login_type" extra, using an
 * SMS code sent to the stored user account. Tapping the code label asks LoginPresenter for a code
 * and starts a 60-second countdown. Tapping confirm checks the entered code, and a passing check
 * chains into LoginThreePresenter's unbind call. Each network result comes back through
 * updataView, keyed by the view id that was used as the request id, which posts a numbered message
 * to mHandler for the toast and any countdown reset. On a successful unbind the local bind flag is
 * cleared, and result 2 with "unbind_code" 1 is set before the activity finishes.
 */
package com.zensatix.common.manage.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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

public class AccountThreeUnbindDialogActivity extends BaseActivity {

    private final String TAG = "AccountThreeUnbindDialogActivity";

    private EditText codeEt;
    private TextView cancleTv, sureTv, codeTv, phoneTv;
    private int type = 1;
    /**
     * A 60-second countdown that ticks once a second. It keeps the code label disabled while a
     * sent code is still pending.
     */
    private MyCountTimer myCountDownTimer = new MyCountTimer(60 * 1000, 1000);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_three_unbind_dialog);

        Intent intent = getIntent();
        if (intent != null){
            type = intent.getIntExtra("login_type", 1);
        }
        initView();
        initdata();
    }

    @Override
    protected void onDestroy() {
        // CountDownTimer keeps firing until it is cancelled, so this stops ticks from touching
        // codeTv after the activity is gone.
        myCountDownTimer.cancel();
        super.onDestroy();
    }

    private void initView() {
        codeEt = (EditText) findViewById(R.id.tree_unbind_code_et);
        phoneTv = (TextView) findViewById(R.id.three_unbind_phone_toast_tv);
        cancleTv = (TextView) findViewById(R.id.account_tree_unbind_cancel_tv);
        sureTv = (TextView) findViewById(R.id.account_tree_unbind_sure_tv);
        codeTv = (TextView) findViewById(R.id.tree_unbind_code_tv);
        codeTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
        cancleTv.setOnClickListener(this);
        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so spaces alone leave the confirm label in its inactive colour. This
                // only changes the colour; it does not block the tap.
                String accountString = s.toString().trim();
                if (!TextUtils.isEmpty(accountString)) {
                    sureTv.setTextColor(getResources().getColor(R.color.colorDialogSelect));

                } else {
                    sureTv.setTextColor(getResources().getColor(R.color.account_button_1));
                }
            }
        });
    }

    private void initdata() {
        String phone = SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT);
        if (!CommonUtils.isEmtype(phone)) {
            // Masks the account, for example "12345678901" becomes "123******01": the first three
            // characters, six asterisks, then the last two. It needs at least three characters, or
            // substring throws.
            phone = phone.substring(0, 3) + "******" + phone.substring(phone.length() - 2, phone.length());
        }

        if (type == 1){
            phoneTv.setText(String.format(getString(R.string.account_three_login_unbind_dialog_toast), phone,AppConfig.mContext.getResources().getString(R.string.account_accout_wechat)));
        }else if (type == 2){
            phoneTv.setText(String.format(getString(R.string.account_three_login_unbind_dialog_toast), phone,AppConfig.mContext.getResources().getString(R.string.account_accout_qq)));
        }else  if (type == 3){
            phoneTv.setText(String.format(getString(R.string.account_three_login_unbind_dialog_toast), phone,AppConfig.mContext.getResources().getString(R.string.account_accout_weibo)));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.account_tree_unbind_cancel_tv) {
            finish();
        } else if (i == R.id.account_tree_unbind_sure_tv) {
            // Only an exactly empty field is rejected. Whitespace-only input still goes to
            // checkCode.
            if ("".equals(codeEt.getText().toString())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_code_empty), Toast.LENGTH_LONG).show();
                return;
            }
            // The confirm view's id is passed as the request id, so the outcome returns to
            // updataView's second branch.
            new LoginPresenter(this, this).checkCode(R.id.account_tree_unbind_sure_tv, SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT), codeEt.getText().toString());
        } else if (i == R.id.tree_unbind_code_tv) {
            try {
                // Needs mobile data or Wi-Fi switched on. That check throwing is treated the same
                // as being offline.
                if (NetWorkUtils.isMobileDataEnable(this) || NetWorkUtils.isWifiDataEnable(this)) {
                    new LoginPresenter(this, this).getSmsCode(R.id.tree_unbind_code_tv, SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT), "authentication");
                    // The countdown starts as soon as the request is sent. Failure callbacks
                    // (messages 0 and 4) cancel it and restore the label early.
                    myCountDownTimer.start();
                } else {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * 网络事件回调
     *
     * @param id      标识id
     * @param isOk    网络结果
     * @param respond 当前bean实例
     * @param list    解析list集合
     * @param object  额外数据
     */
    @Override
    public void updataView(int id, long isOk, BaseInfo respond, Collection<? extends BaseInfo> list, Object... object) {
        // The request id picks the step: the code label for the SMS code, the confirm label for
        // the code check, and the phone-prompt view id for the unbind call made after a passing
        // check.
        if (id == R.id.tree_unbind_code_tv) {
            // On success nothing is done, and the countdown keeps running until the code can be
            // requested again.
            if (isOk == 1) {
            } else if (isOk == 2) {
                // isOk 2 shows the network-error text and any other failure the get-code
                // failure; both reset the countdown.
                mHandler.sendEmptyMessage(4);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        } else if (id == R.id.account_tree_unbind_sure_tv) {
            if (isOk == 1) {
                //解绑接口
                new LoginThreePresenter(this, this).threeAccountUnbandind(R.id.three_unbind_phone_toast_tv, type, AppConfig.PID);
            } else {
                // Any non-1 code check result shows the invalid-code message. The dialog stays
                // open for another try.
                mHandler.sendEmptyMessage(1);
            }
        } else if (id == R.id.three_unbind_phone_toast_tv) {
            if (isOk == 1) {
                // Clears only the local bind flag of the platform just unbound, so other screens
                // stop showing it as bound.
                if (type == 1) {
                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WX, false);
                }
                if (type == 2) {
                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_QQ, false);
                }
                if (type == 3) {
                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WB, false);
                }
                mHandler.sendEmptyMessage(3);
                Intent intent = new Intent();
                intent.putExtra("unbind_code",1);
                // Result 2 with "unbind_code" 1 is what makes AccountThreeUnbindActivity close
                // itself.
                setResult(2, intent);
            } else {
                mHandler.sendEmptyMessage(2);
            }
            // The dialog closes after the unbind call whether it succeeded or failed. On failure
            // no result is set.
            finish();

        }
        super.updataView(id, isOk, respond, list, object);
    }

    /**
     * Messages: 0 get-code failure, 1 invalid code, 2 unbind failure, 3 unbind success, 4 get-code
     * network error. Messages 0 and 4 also reset the countdown. Created during activity
     * construction, it runs on the main thread's looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(AccountThreeUnbindDialogActivity.this, AppConfig.mContext.getResources().getString(R.string.text_get_code_fail), Toast.LENGTH_LONG).show();
                    myCountDownTimer.cancel();
                    // cancel() does not call onFinish, so it is called directly to restore the
                    // "get again" text and make the label clickable.
                    myCountDownTimer.onFinish();
                    break;
                case 1:
                    Toast.makeText(AccountThreeUnbindDialogActivity.this, AppConfig.mContext.getResources().getString(R.string.code_invalid), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(AccountThreeUnbindDialogActivity.this, AppConfig.mContext.getResources().getString(R.string.unbind_failure), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(AccountThreeUnbindDialogActivity.this, AppConfig.mContext.getResources().getString(R.string.unbind_success), Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(AccountThreeUnbindDialogActivity.this, AppConfig.mContext.getResources().getString(R.string.get_code_net_error), Toast.LENGTH_LONG).show();
                    myCountDownTimer.cancel();
                    // Same reset as case 0: stop the timer and call onFinish by hand to re-enable
                    // the label.
                    myCountDownTimer.onFinish();
                    break;
            }
        }
    };

    private class MyCountTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future until the countdown is done.
         * @param countDownInterval The interval between onTick callbacks.
         */
        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on each tick so repeated taps send no further requests. Integer division
            // shows 59999 ms left as "59s".
            codeTv.setClickable(false);
            codeTv.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Runs when the countdown ends or on a manual reset from mHandler. It re-enables
            // requesting a new code.
            codeTv.setText(AppConfig.mContext.getResources().getString(R.string.get_code_again));
            codeTv.setClickable(true);
        }
    }
}
