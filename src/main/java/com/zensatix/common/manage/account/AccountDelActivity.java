/*
 * Runs a two-step account deletion screen. On the first panel the user sees the masked account,
 * requests an SMS code, which starts a 60-second countdown, and submits a 4-digit code for
 * checking. A passing check switches to the second panel, whose button opens a confirmation dialog
 * that sends the delete request. Each presenter call carries a request id that updataView matches
 * against, turning the result into a numbered message for mHandler, which changes the UI on the
 * main looper. The timer, the handler and nextBt's clickable flag are shared by the click, watcher
 * and result paths.
 */
package com.zensatix.common.manage.account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.common.manage.login.LoginActivity;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.NetWorkUtils;
import com.zensatix.utilslibrary.tools.RunActivityManager;

import java.util.Collection;

public class AccountDelActivity extends BaseActivity {

    /**
     * nextBt submits the code on the first panel and nexttBt opens the confirmation dialog on the
     * second, while backBt returns to the first panel and cancelBt closes the screen.
     */
    private Button nextBt, nexttBt, backBt, cancelBt;
    private ImageView backIv;
    private EditText codeEt;
    private LoginPresenter loginPresenter;
    private TextView codeTv, numTv, delNumTv;
    private LinearLayout contentlly_1, contentlly_2;

    /**
     * Request ids handed to each presenter call and compared in updataView, so each result is tied
     * to the call that produced it.
     */
    private final int SMS_CODE_IV = 1001, CHECK_CODE_IV = 1002, DEL_ACCOUNT_IV = 1003;
    /**
     * Counts down 60000 ms in 1000 ms ticks. It is a field so the click handler, updataView,
     * mHandler and onDestroy all act on the same timer.
     */
    final MyCountTimer myCountDownTimer = new MyCountTimer(1000 * 60, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载当前页面布局
        setContentView(R.layout.activity_account_del);
        loginPresenter = new LoginPresenter(this, this);
        //初始化view
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to codeTv after the screen is torn down.
        myCountDownTimer.cancel();
        super.onDestroy();
    }

    private void initView() {
        numTv = findViewById(R.id.account_del_num_tv);
        delNumTv = findViewById(R.id.account_del_num_tv_1);
        //初始化别的view
        codeEt = findViewById(R.id.account_del_code_et);
        codeTv = findViewById(R.id.account_del_code_tv);
        codeTv.setOnClickListener(this);

        nextBt = findViewById(R.id.account_del_next_bt);
        nextBt.setOnClickListener(this);
        // The button stays clickable in the listener sense, so taps still reach onClick, which
        // reads isClickable as its gate and shows a validation toast while the code is incomplete.
        nextBt.setClickable(false);
        nexttBt = findViewById(R.id.account_del_nextt_bt);
        nexttBt.setOnClickListener(this);
        // The second panel's buttons stay hidden until a code check passes (handler case 2).
        nexttBt.setVisibility(View.INVISIBLE);
        cancelBt = findViewById(R.id.account_del_cancle_bt);
        cancelBt.setOnClickListener(this);
        backBt = findViewById(R.id.account_del_back_bt);
        backBt.setOnClickListener(this);
        backBt.setVisibility(View.INVISIBLE);

        contentlly_1 = findViewById(R.id.account_del_content_lly);
        contentlly_2 = findViewById(R.id.account_del_content_lly_1);
        contentlly_1.setVisibility(View.VISIBLE);
        contentlly_2.setVisibility(View.GONE);

        backIv = findViewById(R.id.account_del_back_iv);
        backIv.setOnClickListener(this);
        //设置监听
        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a trimmed length of exactly 4 unlocks the step, so " 1234 " counts while
                // "123" or "12345" does not. Both buttons' backgrounds follow the same state.
                if (s.toString().trim().length() == 4) {
                    nextBt.setClickable(true);
                    nextBt.setBackground(getResources().getDrawable(R.drawable.wel_login_button_bg));
                    nexttBt.setBackground(getResources().getDrawable(R.drawable.wel_login_button_bg));
                } else {
                    nextBt.setClickable(false);
                    nextBt.setBackground(getResources().getDrawable(R.drawable.bind_no_input_button_bg));
                    nexttBt.setBackground(getResources().getDrawable(R.drawable.bind_no_input_button_bg));
                }
            }
        });
    }

    private void initData() {
        String userAccount = SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT);
        // Keeps the first three and last two characters around six asterisks, so "13812345678"
        // becomes "138******78". An empty account is passed into the tips unchanged.
        if (!CommonUtils.isEmtype(userAccount)) {
            userAccount = userAccount.substring(0, 3) + "******" + userAccount.substring(userAccount.length() - 2, userAccount.length());
        }


        // Both tip strings take the same masked account as their single format argument.
        String t1 = String.format(getResources().getString(R.string.account_del_tip_1), userAccount);
        String t3 = String.format(getResources().getString(R.string.account_del_tip_3), userAccount);

        numTv.setText(t1);
        delNumTv.setText(t3);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.account_del_back_iv) {
            finish();
        } else if (id == R.id.account_del_cancle_bt) {
            finish();
        } else if (id == R.id.account_del_code_tv) {
            try {
                // The toast appears only when both mobile data and Wi-Fi are off. Any exception
                // thrown while sending the request shows the same toast.
                if (!NetWorkUtils.isMobileDataEnable(AccountDelActivity.this) && !NetWorkUtils.isWifiDataEnable(AccountDelActivity.this))
                    Toast.makeText(AccountDelActivity.this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                else {
                    // The stored full account is sent, not the masked one. The countdown starts at
                    // once, before any result, and the failure paths in updataView and mHandler
                    // reset it.
                    loginPresenter.getSmsCode(SMS_CODE_IV, SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT), "authentication");
                    myCountDownTimer.start();
                }
            } catch (Exception e) {
                Toast.makeText(AccountDelActivity.this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.account_del_next_bt) {
            // The clickable flag is set by the text watcher and by handler case 0, so it is the
            // single gate for sending the check.
            if (nextBt.isClickable()) {
                // The code text is sent untrimmed, exactly as typed.
                loginPresenter.checkCode(CHECK_CODE_IV, SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT), codeEt.getText().toString());
            } else {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.validation_failure), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.account_del_nextt_bt) {
            // Deletion is never sent from here directly; only the dialog's confirm button sends
            // it.
            showAccountDelDailog();
        } else if (id == R.id.account_del_back_bt) {
            // Undoes the panel switch that handler case 2 performs, restoring the first panel's
            // buttons.
            contentlly_1.setVisibility(View.VISIBLE);
            contentlly_2.setVisibility(View.GONE);
            nexttBt.setVisibility(View.INVISIBLE);
            backBt.setVisibility(View.INVISIBLE);
            cancelBt.setVisibility(View.VISIBLE);
            nextBt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updataView(int event, long code, BaseInfo info, Collection<? extends BaseInfo> list, Object... values) {
        super.updataView(event, code, info, list, values);
        // The loading dialog is dismissed for every result, whichever event it belongs to.
        LoadDialog.dismiss(this);
        // Code 1 means success and 2 means a network error. A network error or any other value
        // resets the countdown.
        if (event == SMS_CODE_IV) {
            // Results become messages 0–5 for mHandler, so the UI changes run on the main looper
            // whichever thread delivered the result.
            if (code == 1) {
                mHandler.sendEmptyMessage(0);
            } else if (code == 2) {
                myCountDownTimer.cancel();
                // The timer is cancelled first, and its reset is posted so that codeTv's text and
                // clickability change on the main looper. The toast text goes through
                // showToastText.
                mHandler.post(myCountDownTimer::onFinish);
                showToastText(AppConfig.mContext.getResources().getString(R.string.get_code_net_error));
            } else {
                mHandler.sendEmptyMessage(1);
            }

        } else if (event == CHECK_CODE_IV) {
            if (code == 1) {
                // A passed check is message 2, which switches panels. Any other code is message 3,
                // a validation toast.
                mHandler.sendEmptyMessage(2);
            } else {
                mHandler.sendEmptyMessage(3);
            }
        } else if (event == DEL_ACCOUNT_IV) {
            if (code == 1) {
                // Only code 1 counts as a successful deletion (message 4). Any other code shows
                // the failure toast (message 5).
                mHandler.sendEmptyMessage(4);
            } else {
                mHandler.sendEmptyMessage(5);
            }
        }
    }

    /**
     * While counting, the timer keeps codeTv unclickable and shows whole seconds left, so 59000 ms
     * shows "59s". When it finishes it restores the retry text and clickability. The failure paths
     * also call onFinish directly to reset early.
     */
    private class MyCountTimer extends CountDownTimer {
        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is set on every tick, so codeTv stays locked for the whole countdown
            // even if something else re-enabled it.
            codeTv.setClickable(false);
            codeTv.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            codeTv.setText(AppConfig.mContext.getResources().getString(R.string.get_code_again));
            codeTv.setClickable(true);
        }
    }

    /**
     * This id is far from the result messages 0–5, so toast messages cannot be mistaken for
     * results.
     */
    private final int msg_toast = 10019;
    /**
     * Bound to the main looper so every case may touch views safely.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:  //获取验证码成功
                    // The user may have typed four digits before the SMS result arrived, so the
                    // next button is re-enabled here in that case.
                    String code = codeEt.getText().toString();
                    if (!CommonUtils.isEmtype(code) && code.length() == 4) {
                        nextBt.setClickable(true);
                        nextBt.setBackground(getDrawable(R.drawable.wel_login_button_bg));
                    }

                    break;
                case 1: //获取验证码失败
                    // Cancelling before calling onFinish stops a later tick from overwriting the
                    // restored retry text.
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                    Toast.makeText(AccountDelActivity.this, AppConfig.mContext.getResources().getString(R.string.text_get_code_fail), Toast.LENGTH_LONG).show();
                    break;
                case 2: //验证成功
                    // Shows the confirmation panel and swaps the button sets so that only nexttBt
                    // and backBt are visible.
                    contentlly_1.setVisibility(View.GONE);
                    contentlly_2.setVisibility(View.VISIBLE);
                    nexttBt.setVisibility(View.VISIBLE);
                    backBt.setVisibility(View.VISIBLE);
                    cancelBt.setVisibility(View.INVISIBLE);
                    nextBt.setVisibility(View.INVISIBLE);

                    break;
                case 3: //验证失败
                    Toast.makeText(AccountDelActivity.this, AppConfig.mContext.getResources().getString(R.string.validation_failure), Toast.LENGTH_LONG).show();
                    break;
                case 4: //删除用户成功
                    // Clears the stored third-party names and image URLs, sets the three bind
                    // flags false, resets the goals to 10000 and 60, and sets the token and DB_MAC
                    // to null.
                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext , "wx_name" , "");
                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext , "qq_name" , "");
                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext , "weibo_name" , "");

                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext , "wx_img_url" , "");
                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext , "qq_img_url" , "");
                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext , "weibo_img_url" , "");

                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext,  SharedPreferencesUser.BIND_WX, false);
                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext,  SharedPreferencesUser.BIND_QQ, false);
                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext,  SharedPreferencesUser.BIND_WB, false);
                    //恢复设置初始值
                    SharedPreferencesSet.setSharedIntData(AppConfig.mContext, "goal_sport", 10000);
                    SharedPreferencesSet.setSharedIntData(AppConfig.mContext, "goal_weight", 60);

                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext,  SharedPreferencesUser.BIND_WX, false);
                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext,  SharedPreferencesUser.BIND_QQ, false);
                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext,  SharedPreferencesUser.BIND_WB, false);

                    SharedPreferencesUser.setSharedStringData(AccountDelActivity.this, SharedPreferencesUser.USER_TOKEN, null);
                    SharedPreferencesUser.setSharedStringData(AppConfig.mContext,SharedPreferencesUser.DB_MAC , null);
                    Toast.makeText(AccountDelActivity.this, AppConfig.mContext.getResources().getString(R.string.delete_user_success), Toast.LENGTH_LONG).show();
                    // Opens the login screen, finishes this screen, then calls
                    // finishAllActivityExceptOne2 with LoginActivity.class.
                    startActivity(new Intent(AccountDelActivity.this, LoginActivity.class));
                    AccountDelActivity.this.finish();
                    RunActivityManager.getInstance().finishAllActivityExceptOne2(LoginActivity.class);

                    break;
                case 5: //删除用户失败
                    Toast.makeText(AccountDelActivity.this, AppConfig.mContext.getResources().getString(R.string.delete_user_failure), Toast.LENGTH_LONG).show();
                    break;
                case msg_toast:
                    // Reads the text that showToastText stored under "toast_text".
                    String toast_text = msg.getData().getString("toast_text");
                    Toast.makeText(AccountDelActivity.this, toast_text, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wraps the text in a Bundle under "toast_text" and sends it as a msg_toast message, so
     * callers on any thread get the toast shown on the main looper.
     */
    private void showToastText(String text) {
        Message msg = new Message();
        msg.what = msg_toast;
        Bundle bundle = new Bundle();
        bundle.putString("toast_text", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 删除 dialog
     */
    private void showAccountDelDailog() {
        // The dialog is shown before its window's content is set. The background is made fully
        // transparent so only the inflated layout is visible.
        final Dialog dialog = new Dialog(this);

        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_account_del, null);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setContentView(layout);
        // Touching outside the dialog does not close it, so only the two text buttons can end it.
        dialog.setCanceledOnTouchOutside(false);
        TextView cacelTv = layout.findViewById(R.id.account_del_cancel_tv);
        cacelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView sureTv = layout.findViewById(R.id.account_del_sure_tv);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog shown here is dismissed in updataView once the delete result
                // arrives. The dialog closes right after the request is sent, without waiting for
                // the result.
                LoadDialog.show(AccountDelActivity.this);
                loginPresenter.delAccount(DEL_ACCOUNT_IV, "1");
                dialog.dismiss();
            }
        });
    }
}
