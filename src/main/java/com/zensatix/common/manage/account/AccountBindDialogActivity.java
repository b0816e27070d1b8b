/*
 * Confirms the current account by SMS code before the user moves on to rebinding it. The screen
 * shows the stored account with its middle masked. One button asks LoginPresenter to send a code
 * and starts a 60-second countdown on that button. The other button sends the typed code to be
 * checked. Presenter results come back through updataView under the view id that started the
 * request. They are turned into mHandler messages that show toasts, reset the countdown, or open
 * AccountChangBindActivity and close this screen.
 */
package com.zensatix.common.manage.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.NetWorkUtils;

import java.util.Collection;

public class AccountBindDialogActivity extends BaseActivity {

    private final String TAG = "AccountBindDialogActivity";

    private EditText codeEt;
    private TextView phoneTv,cancleTv,sureTv;
    private TextView codeTv;

    /**
     * Handler message codes chosen apart from 2, 3 and 4, which mHandler also uses for countdown
     * ticks, countdown reset and the network-error toast.
     */
    private final int GET_CODE_FAIL = 1001;
    private final int CODE_ERROR = 1002;

    /**
     * Built once and reused, so each start() restarts the same 60 000 ms countdown with one tick
     * per 1000 ms.
     */
    private MyCountTimer myCountDownTimer = new MyCountTimer(60000, 1000);//倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind_dialog);
        initView();
        initdata();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and removing every queued message keeps late ticks or results from
        // touching views of a destroyed activity.
        myCountDownTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView(){
        codeEt =(EditText)findViewById(R.id.bind_code_et);
        phoneTv =(TextView)findViewById(R.id.bind_phone_tv);
        cancleTv =(TextView)findViewById(R.id.account_bind_cancel_tv);
        sureTv =(TextView)findViewById(R.id.account_bind_sure_tv);
        codeTv =(TextView)findViewById(R.id.bind_code_tv);

        // The activity is the single listener for all three views, and onClick tells them apart by
        // view id.
        codeTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
        cancleTv.setOnClickListener(this);
    }

    private void initdata(){
        String mAccount = SharedPreferencesUser.getSharedStringData(this,SharedPreferencesUser.USER_ACCOUNT);
        // mask the middle of the account for display
        if (!CommonUtils.isEmtype(mAccount)){
            // Keeps the first three and last two characters, for example "13812345678" becomes
            // "138" + "******" + "78" = "138******78".
            mAccount = mAccount.substring(0,3) +"******"+mAccount.substring(mAccount.length() - 2,mAccount.length());
        }

        phoneTv.setText(mAccount);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.account_bind_cancel_tv){
            finish();
        }else if(id == R.id.account_bind_sure_tv){
            // Only a completely empty entry is rejected here; any other text, including spaces,
            // goes to the server check.
            if ("".equals(codeEt.getText().toString())){
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_code_empty),Toast.LENGTH_LONG).show();
                return ;
            }
            // The first argument is the id that updataView later branches on, which routes the
            // check result to the account_bind_sure_tv case.
            LoginPresenter loginPresenter = new LoginPresenter(this, this);
            loginPresenter.checkCode(R.id.account_bind_sure_tv, SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT), codeEt.getText().toString());
        }else if(id == R.id.bind_code_tv){
            try {
                // A code is requested only when mobile data or Wi-Fi is enabled, and an exception
                // from these checks gets the same network toast.
                if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this)){
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error),Toast.LENGTH_LONG).show();
                    return;
                }
                LoginPresenter loginPresenter = new LoginPresenter(this, this);
                loginPresenter.getSmsCode(R.id.bind_code_tv,SharedPreferencesUser.getSharedStringData(this,SharedPreferencesUser.USER_ACCOUNT),"authentication");
                // The countdown starts as soon as the request is sent, not when it succeeds. Its
                // first tick makes the button unclickable until message 3 restores it.
                myCountDownTimer.start();
            }catch (Exception e){
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error),Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void updataView(int nId, long nEvent, BaseInfo uiUpdateInfo, Collection<? extends BaseInfo> list, Object ... arg) {
        if (nId == R.id.bind_code_tv){
            // Event 1 leaves the countdown running. Event 2 shows a network toast and, like any
            // other failure, stops the countdown.
            if (nEvent != 1){
                if (nEvent == 2){
                    myCountDownTimer.cancel();
                    // cancel() does not call onFinish, so it is called by hand here to post
                    // message 3 and restore the "get again" label and clickability.
                    myCountDownTimer.onFinish();
                    mHandler.sendEmptyMessage(4);
                }else {
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                    mHandler.sendEmptyMessage(GET_CODE_FAIL);
                }
            }
        }else if (nId == R.id.account_bind_sure_tv){
            // Event 1 opens the rebind screen and closes this one. Any other event keeps the
            // dialog open with an invalid-code toast.
            if (nEvent == 1){
                startActivity(new Intent(AccountBindDialogActivity.this, AccountChangBindActivity.class));
                AccountBindDialogActivity.this.finish();
            }else {
                mHandler.sendEmptyMessage(CODE_ERROR);
            }
        }
        // The base class sees every result only after the local branches have queued their
        // messages.
        super.updataView(nId, nEvent, uiUpdateInfo, list, arg);
    }

    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case CODE_ERROR:
                    Toast.makeText(AccountBindDialogActivity.this, AppConfig.mContext.getResources().getString(R.string.invalid_code),Toast.LENGTH_LONG).show();
                    break;
                case GET_CODE_FAIL:
                    Toast.makeText(AccountBindDialogActivity.this, AppConfig.mContext.getResources().getString(R.string.text_get_code_fail),Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // Message 2 comes from each tick, with arg1 holding whole seconds left, and
                    // keeps the button disabled while showing that number.
                    codeTv.setClickable(false);
                    codeTv.setText(msg.arg1 + "s");
                    break;
                case 3:
                    codeTv.setText(AppConfig.mContext.getResources().getString(R.string.get_code_again));
                    codeTv.setClickable(true);
                    break;
                case 4:
                    Toast.makeText(AccountBindDialogActivity.this, AppConfig.mContext.getResources().getString(R.string.get_code_net_error),Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    //time count tool start
    private class MyCountTimer extends CountDownTimer {

        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Message msg = new Message();
            msg.what = 2;
            // Integer division truncates, so 42 500 ms left shows as "42s".
            msg.arg1 = (int) (millisUntilFinished / 1000);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFinish() {
            mHandler.sendEmptyMessage(3);
        }

    }
    //time count tool end
}
