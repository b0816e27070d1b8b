/*
 * Runs the screen that rebinds the account to a new 11-digit phone number. Each presenter request
 * carries a resId, and its result comes back to updataView under that resId. Requesting a code
 * sends the SMS request and starts a 60-second countdown on the code link. Confirming checks the
 * code, then sends the rebind request, then saves the user info and finishes. Results become
 * Handler messages, so toasts and label changes run in handleMessage, and a rebind result of 2
 * opens a dialog whose confirm button logs out and returns to LoginActivity.
 */
package com.zensatix.common.manage.account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.manage.login.LoginActivity;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.NetWorkUtils;
import com.zensatix.utilslibrary.tools.RunActivityManager;

import java.util.Collection;

/**
 * 账号改绑页面
 */
public class AccountChangBindActivity extends BaseActivity {

    private LoginPresenter loginPresenter;
    private ImageView backIv;
    private EditText numberEt;  //手机号码
    private EditText codeEt;    //验证码
    private TextView codeTv;   //获取验证码
    private Button changeBt;   //确认修改按钮

    /**
     * Handler message codes chosen in updataView from presenter results; they differ from the raw
     * codes 2, 3 and 4 used in handleMessage, so both sets share one switch.
     */
    private final int GET_CODE_FAIL = 1001;
    private final int CODE_ERROR = 1002;
    private final int BIND_SUCCESS = 1003;
    private final int BIND_FAIL = 1004;
    private UserInfo userInfo;
    private UserPresenter userPresenter;

    /**
     * Request id for saving the user info; its result comes back in updataView, which posts
     * BIND_SUCCESS and finishes.
     */
    private final int UPDATA_MOBLIE = 1005;

    /**
     * Request id for logout, passed from the dialog's confirm button; updataView maps its result
     * to exit or exit_fail.
     */
    private int LOGIN_OUT = 1006;
    private static final int exit = 1007;
    private static final int exit_fail = 1008;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_change_bind);

        // userInfo is read once here and reused when the rebind succeeds, which is why that branch
        // null-checks it.
        loginPresenter = new LoginPresenter(this,this);
        userPresenter = new UserPresenter(this,this);
        userInfo = userPresenter.getUserInfo();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer and dropping queued messages keeps ticks and pending toasts from
        // reaching this activity's views after it is destroyed.
        myCountDownTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView(){

        backIv = findViewById(R.id.change_bind_back_iv);
        backIv.setOnClickListener(this);

        numberEt = findViewById(R.id.change_bind_phone_number_et);
        codeEt = findViewById(R.id.change_bind_code_et);
        codeTv = findViewById(R.id.change_bind_code_tv);
        codeTv.setOnClickListener(this);

        changeBt = findViewById(R.id.change_bind_sure_bt);
        changeBt.setOnClickListener(this);

        numberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trimmed length decides the styling: "12345678901" (11 characters) turns
                // the link and button active, while 10 characters or spaces alone keep them grey.
                if(TextUtils.isEmpty(s.toString().trim()) || s.toString().trim().length() != 11){
                    codeTv.setTextColor(getResources().getColor(R.color.color9AA8B6));
                    changeBt.setBackground(getResources().getDrawable(R.drawable.bind_no_input_button_bg));
                }else {
                    codeTv.setTextColor(getResources().getColor(R.color.colorwelLoginBt));
                    changeBt.setBackground(getResources().getDrawable(R.drawable.wel_login_button_bg));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.change_bind_sure_bt) {

            // The code is checked before the number, and nothing is trimmed here, so spaces count
            // toward the 11 characters.
            if ("".equals(codeEt.getText().toString())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_code_empty), Toast.LENGTH_LONG).show();
                return;
            }
            if ("".equals(numberEt.getText().toString())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_input_phone), Toast.LENGTH_LONG).show();
                return;
            }
            if (numberEt.getText().toString().length() != 11) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.please_input_11_phone), Toast.LENGTH_LONG).show();
                return;
            }
            SharedPreferencesUser.getSharedStringData(this,SharedPreferencesUser.USER_ACCOUNT);

            // The result returns to updataView under the confirm button's id, where data 1 means
            // the code was accepted.
            loginPresenter.checkCode(R.id.change_bind_sure_bt,numberEt.getText().toString(),codeEt.getText().toString());

        } else if (id == R.id.change_bind_back_iv) {
            finish();

        } else if (id == R.id.change_bind_code_tv) {

            // Same number checks as the confirm path, but no code is needed to request one.
            if ("".equals(numberEt.getText().toString())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_input_phone), Toast.LENGTH_LONG).show();
                return;
            }
            if (numberEt.getText().toString().length() != 11) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.please_input_11_phone), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // If either network check or the request throws, the same network-error toast is
                // shown and the countdown is never started.
                if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this)){
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    return;
                }
                loginPresenter.getSmsCode(R.id.change_bind_code_tv,numberEt.getText().toString(),"info_change");

                // The countdown starts as soon as the request is sent, before any result.
                // GET_CODE_FAIL later cancels it; a result of 2 shows a toast and also cancels it.
                myCountDownTimer.start();
            } catch (Exception e) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void updataView(int resId, long data, BaseInfo baseInfo, Collection<? extends BaseInfo> collections, Object... objects) {
        super.updataView(resId, data, baseInfo, collections, objects);

        // Data 1 leaves the countdown running. Data 2 shows a toast, stops the timer and posts 3
        // to restore the label. Any other value posts GET_CODE_FAIL, which also resets the label.
        if(resId == R.id.change_bind_code_tv){
            if(data != 1){
                if(data == 2){
                    String toast_text = AppConfig.mContext.getResources().getString(R.string.get_code_net_error);
                    showToastText(toast_text);
                    myCountDownTimer.cancel();
                    mHandler.sendEmptyMessage(3);
                }else
                    mHandler.sendEmptyMessage(GET_CODE_FAIL);
            }
        }else if(resId == R.id.change_bind_sure_bt){
            if(data == 1){

                // The rebind request reuses the back icon's id as its resId, so its result lands
                // in the back_iv branch below rather than being a click.
                loginPresenter.changeBandAccount(R.id.change_bind_back_iv,numberEt.getText().toString());

            }else{
                mHandler.sendEmptyMessage(CODE_ERROR);
            }
        }else if(resId == R.id.change_bind_back_iv){
            if(data == 1){
                if(userInfo != null && userPresenter != null){
                    // The number saved is read from the USER_ACCOUNT preference, not from the
                    // input field. If userInfo or userPresenter is null, a result of 1 posts
                    // nothing and the screen stays open.
                    String phone = SharedPreferencesUser.getSharedStringData(this,SharedPreferencesUser.USER_ACCOUNT);

                    userInfo.setNumber(phone);
                    userPresenter.saveUserToNet(UPDATA_MOBLIE, userInfo);
                }
            }else if(data == 2){
                mHandler.sendEmptyMessage(4);
            }else
                mHandler.sendEmptyMessage(BIND_FAIL);
        }else if(resId == UPDATA_MOBLIE){
            // The success message is queued before finish is called on the activity.
            mHandler.sendEmptyMessage(BIND_SUCCESS);
            finish();
        }else if(resId == LOGIN_OUT){
            if(data == 1){
                mHandler.sendEmptyMessage(exit);
            }else {
                mHandler.sendEmptyMessage(exit_fail);
            }
        }
    }

    /**
     * 60000 ms counted in 1000 ms steps gives about one tick a second for a minute; the same
     * instance is restarted on each request and cancelled on failure or destroy.
     */
    final MyCountTimer myCountDownTimer = new MyCountTimer(60000, 1000);

    private class MyCountTimer extends CountDownTimer {

        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            Message msg = new Message();
            msg.what = 2;
            // Remaining milliseconds are integer-divided, so 59980 ms shows as 59 and the label
            // reads "59s".
            msg.arg1 = (int) (l / 1000);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFinish() {
            // Posting 3 restores the "get again" text and makes the link clickable again.
            mHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Code for toasts whose text travels in the message bundle; see showToastText.
     */
    private final int msg_toast = 10019;

    /**
     * 2 and 3 come from the timer, 4 from a result of 2, and 1005 and 1006 are request ids, not
     * messages.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_CODE_FAIL:
                    // onFinish is called directly after cancel because cancel alone does not post
                    // it; this sends message 3 to restore the link.
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                    Toast.makeText(AccountChangBindActivity.this, AppConfig.mContext.getResources().getString(R.string.text_get_code_fail), Toast.LENGTH_LONG).show();
                    break;
                case CODE_ERROR:
                    Toast.makeText(AccountChangBindActivity.this, AppConfig.mContext.getResources().getString(R.string.code_invalid), Toast.LENGTH_LONG).show();
                    break;
                case BIND_SUCCESS:
                    Toast.makeText(AccountChangBindActivity.this, AppConfig.mContext.getResources().getString(R.string.bind_success), Toast.LENGTH_LONG).show();
                    break;
                case BIND_FAIL:
                    Toast.makeText(AccountChangBindActivity.this, AppConfig.mContext.getResources().getString(R.string.bind_failure), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    //获取验证码按钮变灰色和设置倒计时
                    codeTv.setClickable(false);
                    // The link stays unclickable while the seconds count down, which blocks repeat
                    // requests until message 3 arrives.
                    codeTv.setText(msg.arg1 + "s");
                    break;
                case 3:
                    codeTv.setText(AppConfig.mContext.getResources().getString(R.string.get_code_again));
                    codeTv.setClickable(true);
                    break;
                case 4:
                    // Posted when the rebind result is 2.
                    showAccountDelDailog();
                    break;
                case msg_toast:
                    String toast_text = msg.getData().getString("toast_text");
                    Toast.makeText(AccountChangBindActivity.this, toast_text, Toast.LENGTH_LONG).show();
                    break;
                case exit:  //退出登录成功
                    exitLocalAccount();
                    break;
                case exit_fail: //退出登录失败
                    Toast.makeText(AccountChangBindActivity.this,getString(R.string.loginout_failure),Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    private void showAccountDelDailog(){  //显示弹窗界面
        // The dialog is shown before its layout is set on the window. Its background is
        // transparent, and touches outside it do not close it.
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_account_phone_same, null);
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setContentView(view);

        dialog.setCanceledOnTouchOutside(false);

        TextView cancelTv = view.findViewById(R.id.account_del_cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog; no request is sent.
                dialog.dismiss();

            }
        });
        TextView sureTv = view.findViewById(R.id.account_phone_sure_tv);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出账户
                LoadDialog.show(AccountChangBindActivity.this);
                // The logout result comes back in updataView under LOGIN_OUT and becomes exit or
                // exit_fail.
                loginPresenter.loginOut(LOGIN_OUT);
                dialog.dismiss();
            }
        });
    }

    private void showToastText(String text){
        // The text travels under the key "toast_text", which the msg_toast case reads back, so
        // callers can queue toasts without touching the UI directly.
        Message msg = new Message();
        msg.what = msg_toast;
        Bundle bundle = new Bundle();
        bundle.putString("toast_text",text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void exitLocalAccount(){  //退出本地的账户
        // Order of the logout steps: the app-exit event is sent first, database helpers are closed
        // next, and then the sync flag, token and AI flag are cleared.
        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.EXIT_APP, null);
        BaseDaoFactory.getInstance().closeAllHelper();
        SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.IS_SYN_DATA, false);
        SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.USER_TOKEN, "");
        SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.IS_AI_LLM, false);

        // LoginActivity is started before the other activities are closed, and RunActivityManager
        // then finishes every activity except that class.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        RunActivityManager.getInstance().finishAllActivityExceptOne2(LoginActivity.class);
    }
}
