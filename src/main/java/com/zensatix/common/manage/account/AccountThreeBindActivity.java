/*
 * Binds a typed phone number to a third-party login, then logs in through that third-party
 * account. The user requests an SMS code for the number, which starts a 60-second countdown that
 * locks the code button. The finish button checks the code and, on success, binds the number for
 * the login type passed in the intent. Presenter results arrive in updataView keyed by request id.
 * Most branches only post message codes to mHandler, which shows toasts, updates the button,
 * stores the bind flag and starts the login. The login result then opens the main route or
 * SexActivity.
 */
package com.zensatix.common.manage.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.common.business.presenter.LoginThreePresenter;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.manage.personal.SexActivity;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.NetWorkUtils;
import com.zensatix.utilslibrary.tools.RunActivityManager;

import java.util.Collection;

public class AccountThreeBindActivity extends BaseActivity {

    private final String TAG = "AccountThreeBindActivity";
    private EditText numberTv;
    private Button finishBt;
    private LoginPresenter loginPresenter;
    private ImageView backIv;
    /**
     * Login type from the intent extra login_type, default 1. The values 1, 2 and 3 select the
     * wx_, qq_ and weibo_ preference keys and the BIND_WX, BIND_QQ and BIND_WB flags; other values
     * match none of them.
     */
    private int type = 1;
    /**
     * Last non-empty trimmed phone text, set by the watcher. It stays null until the user first
     * types something, and it is the number used for the code check and the bind.
     */
    private String mPhone;
    private UserPresenter userPresenter;

    /**
     * Request id passed to threeAccountBind, so that updataView can tell the bind result apart
     * from results keyed by view ids.
     */
    private static final int BIND_PHONE = 486479;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_three_bind);
        userPresenter = new UserPresenter(this, this);
        loginPresenter = new LoginPresenter(this, this);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("login_type", 1);
        }
        initView();
        initdata();
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer and dropping queued messages keeps ticks and pending handler messages
        // from touching the views after the activity is gone.
        myCountDownTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void initView() {
        numberTv = (EditText) findViewById(R.id.account_three_bind_phone_number_et);
        finishBt = (Button) findViewById(R.id.account_three_phone_finish_bt);
        backIv = (ImageView) findViewById(R.id.account_three_bind_back_iv);
        account_three_bind_code_tv = (TextView) findViewById(R.id.account_three_bind_code_tv);
        bind_phone_number_et_2 = (EditText) findViewById(R.id.account_three_bind_phone_number_et_2);

        account_three_bind_code_tv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        finishBt.setOnClickListener(this);

        numberTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString().trim();
                if (!TextUtils.isEmpty(number)) {
                    // mPhone follows the trimmed field, so the code check and the bind use the
                    // number the code was sent to.
                    mPhone = number;
                }
            }
        });
    }

    private void initdata() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.account_three_phone_finish_bt) {
            /**
             * 获取输入的手机号
             */
            if (TextUtils.isEmpty(numberTv.getText().toString().trim())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_input_phone), Toast.LENGTH_LONG).show();
            } else {
                /**
                 * 判断验证码是否为空
                 */
                if ("".equals(bind_phone_number_et_2.getText().toString())) {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_code_empty), Toast.LENGTH_LONG).show();
                } else {
                    // The code is checked against mPhone. The bind itself starts only when this
                    // check reports status 1 in updataView.
                    loginPresenter.checkCode(R.id.account_three_phone_finish_bt, mPhone, bind_phone_number_et_2.getText().toString());
                }
            }
        } else if (id == R.id.account_three_bind_back_iv) {
            finish();
        } else if (id == R.id.account_three_bind_code_tv) {
            /**
             * 获取输入的手机号
             */

            if (TextUtils.isEmpty(numberTv.getText().toString().trim())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_input_phone), Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Sends the request only when mobile data or Wi-Fi is enabled. An exception
                    // thrown by the check itself is also reported as a network error.
                    if (NetWorkUtils.isMobileDataEnable(this) || NetWorkUtils.isWifiDataEnable(this)) {
                        /**
                         * 获取验证码
                         */
                        loginPresenter.getSmsCode(R.id.account_three_bind_code_tv, numberTv.getText().toString().trim(), "authentication");
                        // The countdown starts as soon as the request is sent, before any result
                        // arrives. The failure messages 0 and 4 in mHandler cancel it and restore
                        // the button.
                        myCountDownTimer.start();
                    } else {
                        Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 倒计时定时器
     */
    final MyCountTimer myCountDownTimer = new MyCountTimer(60 * 1000, 1000);
    private final int GETINFO = 10013;
    private TextView account_three_bind_code_tv;
    private EditText bind_phone_number_et_2;

    //倒计时定时器
    private class MyCountTimer extends CountDownTimer {
        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Forwards the whole seconds left to mHandler as arg1. For example, 45,300 ms
            // remaining gives 45, and the button shows 45s.
            Message msg = new Message();
            msg.what = 10001;
            msg.arg1 = (int) (millisUntilFinished / 1000);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFinish() {
            // Posts 10002 so the handler restores the get-again text and makes the button
            // clickable again.
            mHandler.sendEmptyMessage(10002);
        }
    }


    @Override
    public void updataView(int id, long status, final BaseInfo info, Collection<? extends BaseInfo> infos, Object... object) {
        super.updataView(id, status, info, infos, object);
        // Result of the third-party login started by message 3. Status 1 is success; any other
        // status posts message 2.
        if (id == R.id.account_three_bind_phone_number_et) {
            if (status == 1) {
                // A stored USER_LOGIN_FIRST_TIME of 1 merges the profile and opens the main route.
                // Any other value opens SexActivity with first_login_set and the login type
                // instead.
                if (SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.USER_LOGIN_FIRST_TIME) == 1) {
                    LoggerUtil.e(TAG, "===================登录成功插入数据库==================");
                    String headimg = null;
                    String nickname = null;
                    UserInfo userInfo = (UserInfo) object[0];

                    // The third-party avatar and nickname are read only when the server user lacks
                    // them. A type outside 1 to 3 leaves them null.
                    if (userInfo.getIcon() == null) {
                        if (type == 1) {
                            headimg = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_img_url");
                        } else if (type == 2) {
                            headimg = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_img_url");
                        } else if (type == 3) {
                            headimg = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_img_url");
                        }
                    }
                    if (userInfo.getUserName() == null) {
                        if (type == 1) {
                            nickname = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_name");
                        } else if (type == 2) {
                            nickname = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_name");
                        } else if (type == 3) {
                            nickname = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_name");
                        }
                    }
                    // If a local user with this id exists, the server fields win and the
                    // third-party values fill the gaps. The sign is replaced only when the server
                    // sends one, so a local sign survives a null.
                    UserInfo user = userPresenter.getUserIDInfo(userInfo.getUserId());
                    if (user != null) {
                        if (userInfo.getIcon() != null) {
                            user.setIcon(userInfo.getIcon());
                        } else {
                            user.setIcon(headimg);
                        }
                        if (userInfo.getUserName() != null) {
                            user.setUserName(userInfo.getUserName());
                        } else {
                            user.setUserName(nickname);
                        }
                        if (userInfo.getSign() != null) {
                            user.setSign(userInfo.getSign());
                        }
                        userPresenter.setUserInfo(user);
                        userPresenter.saveUserToNet(6666, user);
                    } else {
                        // For a user with no local record, the third-party values are applied only
                        // when non-empty. A missing or blank stored value therefore leaves the
                        // server field null.
                        if (userInfo.getIcon() == null) {
                            if (!TextUtils.isEmpty(headimg)) {
                                userInfo.setIcon(headimg);
                            }
                        }
                        if (userInfo.getUserName() == null) {
                            if (!TextUtils.isEmpty(nickname)) {
                                userInfo.setUserName(nickname);
                            }
                        }
                        userPresenter.setUserInfo(userInfo);
                        userPresenter.saveUserToNet(6666, userInfo);
                    }

                    ARouter.getInstance().build("/fd170/FD170MainActivity")
                            .navigation();

                } else {
                    Intent intent = new Intent(this, SexActivity.class);
                    intent.putExtra("first_login_set", true);
                    intent.putExtra("login_type", type);
                    startActivity(intent);
                    finish();
                }
                // Runs after both branches. It asks RunActivityManager to finish its tracked
                // activities and closes this screen even on the SexActivity path.
                RunActivityManager.getInstance().finishAllActivity();
                finish();
            } else {
                mHandler.sendEmptyMessage(2);
            }
        } else if (id == R.id.account_three_bind_code_tv) {
            // Status 1 means the code was sent, and nothing more is needed because the countdown
            // is already running. Status 2 and any other value both stop the countdown, with
            // different toasts.
            if (status == 1) {
            } else if (status == 2) {
                mHandler.sendEmptyMessage(4);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        } else if (id == R.id.account_three_phone_finish_bt) {
            if (status == 1) {
                // A new LoginThreePresenter binds mPhone for the current type, and its result
                // comes back under BIND_PHONE.
                new LoginThreePresenter(this, this).threeAccountBind(BIND_PHONE, mPhone, type,AppConfig.PID);
            } else {
                mHandler.sendEmptyMessage(10003);
            }
        } else if (id == BIND_PHONE) {//第三方账户绑定
            if (status == 1) {
                mHandler.sendEmptyMessage(10004);
            } else if (status == 401131) {
                mHandler.sendEmptyMessage(10006);
            } else {
                mHandler.sendEmptyMessage(10005);
            }
        }
    }


    /**
     * Created while the activity is built on the main thread, so every message case can touch the
     * views. The timer and most updataView branches post codes here instead of changing views
     * themselves.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                    // Locks the button for the length of the countdown and shows the seconds left,
                    // for example 45s.
                    account_three_bind_code_tv.setClickable(false);
                    account_three_bind_code_tv.setText(msg.arg1 + "s");
                    break;
                case 10002:
                    account_three_bind_code_tv.setText(AppConfig.mContext.getResources().getString(R.string.get_code_again));
                    account_three_bind_code_tv.setClickable(true);
                    break;
                case 10003:
                    Toast.makeText(AccountThreeBindActivity.this, AppConfig.mContext.getResources().getString(R.string.code_invalid), Toast.LENGTH_LONG).show();
                    break;
                case 10004:
                    Toast.makeText(AccountThreeBindActivity.this, AppConfig.mContext.getResources().getString(R.string.bind_success), Toast.LENGTH_LONG).show();

                    // Records the bind flag for the login type. A type outside 1 to 3 stores no
                    // flag but still goes on to log in.
                    if (type == 1) {
                        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WX, true);
                    }
                    if (type == 2) {
                        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_QQ, true);
                    }
                    if (type == 3) {
                        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WB, true);
                    }
                    // Message 3 starts the third-party login, whose result comes back to
                    // updataView under the phone field's id.
                    mHandler.sendEmptyMessage(3);

                    break;
                case 10005:
                    Toast.makeText(AccountThreeBindActivity.this, AppConfig.mContext.getResources().getString(R.string.bind_failure), Toast.LENGTH_LONG).show();
                    break;

                case 10006:
                    Toast.makeText(AccountThreeBindActivity.this, AppConfig.mContext.getResources().getString(R.string.bind_failure_1), Toast.LENGTH_LONG).show();
                    break;
                case 0:  //获取验证码失败
                    Toast.makeText(AccountThreeBindActivity.this, AppConfig.mContext.getResources().getString(R.string.text_get_code_fail), Toast.LENGTH_LONG).show();
                    // Cancelling stops further ticks, and the direct onFinish call posts 10002 at
                    // once. The user can then ask for a new code without waiting out the 60
                    // seconds.
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                    break;
                case 1:
                    Toast.makeText(AccountThreeBindActivity.this, AppConfig.mContext.getResources().getString(R.string.bind_failure), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(AccountThreeBindActivity.this, AppConfig.mContext.getResources().getString(R.string.bind_login_failure), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    new LoginThreePresenter(AccountThreeBindActivity.this, AccountThreeBindActivity.this).onThreeLogin(R.id.account_three_bind_phone_number_et, type, AppConfig.PID);
                    break;
                case 4:
                    Toast.makeText(AccountThreeBindActivity.this, AppConfig.mContext.getResources().getString(R.string.get_code_net_error), Toast.LENGTH_LONG).show();
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with request code 1 is handled. A bind_code of 1, which is also the
        // default when the extra is absent, logs in through message 3; any other value shows the
        // bind failure toast. AccountThreeBindNumberActivity returns exactly this result on
        // success.
        if (resultCode == 1) {
            if (requestCode == 1) {
                if (data.getIntExtra("bind_code", 1) == 1) {
                    mHandler.sendEmptyMessage(3);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }
    }

}
