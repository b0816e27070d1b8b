/*
 * Runs the account center screen. It shows the user's name, signature and avatar, opens the
 * account, settings and personal pages, and handles logout. The profile is read again from
 * UserPresenter in each onResume. For logout, a test user goes straight to local sign-out. Anyone
 * else needs an enabled network and a yes in ReminderDialog, which posts exit_net_request. The
 * handler then asks LoginPresenter to log out, and the result comes back through updataView as
 * exit or exit_fail. The exit branch clears stored third-party and binding data, resets goals,
 * sends an exit event, closes databases, clears the token and returns to LoginActivity.
 */
package com.zensatix.common.manage.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.dialog.ReminderDialog;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.manage.login.LoginActivity;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.common.utils.StatusBarUtils;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.NetWorkUtils;
import com.zensatix.utilslibrary.tools.RunActivityManager;

import java.util.Collection;

public class AccountCenterActivity extends BaseActivity {
    private final String TAG = "AccountCenterActivity";//打印标签

    /**
     * Handler message codes. exit runs the full local sign-out both for the test-user shortcut and
     * after a successful server logout.
     */
    private static final int exit = 1001;
    private static final int exit_fail = 1002;
    private static final int exit_net_request = 1003;

    private Button loginOutBt;

    private CircleImageView circleImageView;
    private TextView nameTv, signTv;
    private ImageView backIv;

    private ConstraintLayout accoutRly,settringRly;

    /**
     * Created in initView and reused by onResume, which checks it for null before reading the
     * profile.
     */
    private UserPresenter userPresenter;
    private ReminderDialog mReminderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.temp_mid_high));
        setContentView(R.layout.activity_account_center);
        // Assigns this activity to the mContext field inherited from BaseActivity.
        mContext = this;
        initView();
        // The logout confirmation is built once here and only shown from onClick after the
        // test-user and network checks.
        initDialog();
    }

    private void initDialog(){
        mReminderDialog =new ReminderDialog(this);
        // Only a positive answer (isRemind true) goes on. The logout request is posted to mHandler
        // rather than made inside the dialog callback.
        mReminderDialog.setmReminderMsg(R.string.dialog_login_out_reminder_1).setOnReminderClickListener(isRemind -> {
            if (isRemind){
                mHandler.sendEmptyMessage(exit_net_request);
            }
        });

    }

    private void initView() {
        userPresenter = new UserPresenter(this, this);
        loginOutBt = findViewById(R.id.loginout_bt);
        loginOutBt.setOnClickListener(this);
        circleImageView = findViewById(R.id.account_center_pic_iv);
        circleImageView.setOnClickListener(this);
        nameTv = findViewById(R.id.account_center_name_tv);
        signTv = findViewById(R.id.account_center_sign_tv);
        backIv = findViewById(R.id.account_center_back_iv);
        accoutRly = findViewById(R.id.account_center_account_rly);
        settringRly = findViewById(R.id.account_center_setting_rly);

        accoutRly.setOnClickListener(this);
        settringRly.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    private void flashInfo(UserInfo userInfo) {
        if (userInfo != null) {
            // The name falls back to the account number when the user name is empty, and the
            // signature falls back to an empty string.
            nameTv.setText(CommonUtils.isEmtype(userInfo.getUserName()) ? userInfo.getNumber() : userInfo.getUserName());
            signTv.setText(CommonUtils.isEmtype(userInfo.getSign()) ? "" : userInfo.getSign());
            if (!CommonUtils.isEmtype(userInfo.getIcon())) {
                // An icon value containing "http" is used as is. Any other value is treated as a
                // relative path and appended to the http_setting_resource string, for example base
                // + "a/b.png".
                String url = userInfo.getIcon().contains("http")? userInfo.getIcon() : getString(R.string.http_setting_resource) + userInfo.getIcon();
                // Both listener callbacks return false, so Glide still shows the result itself.
                // avatar is the placeholder while loading and the image on failure, and
                // dontAnimate drops the crossfade.
                Glide.with(this).load(url).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).placeholder(R.drawable.avatar).error(R.drawable.avatar).dontAnimate().into(circleImageView);
            } else {
                circleImageView.setImageResource(R.drawable.avatar);
            }
        }else {
            // A null profile resets the picture to the default avatar and leaves the name and
            // signature text unchanged.
            circleImageView.setImageResource(R.drawable.avatar);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (userPresenter != null){
            // Read on every resume, so changes made on pages opened from here appear on return. A
            // null result leaves the current views as they are.
            UserInfo info = userPresenter.getUserInfo();
            if (info != null){
                flashInfo(info);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity goes away, so its window does
        // not outlive the activity.
        if (mReminderDialog != null && mReminderDialog.isShowing()) {
            mReminderDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int nId = view.getId();
        if (nId == R.id.account_center_account_rly){
            startActivity(new Intent(AccountCenterActivity.this, AccountAccountsActivity.class));
        }else if (nId == R.id.account_center_setting_rly){
            startActivity(new Intent(AccountCenterActivity.this, AccountSettingActivity.class));
        }else if (nId == R.id.account_center_back_iv){
            AccountCenterActivity.this.finish();
        }else if (nId == R.id.account_center_pic_iv){
            startActivity(new Intent(AccountCenterActivity.this, AccountPersonalActivity.class));
        }else if (nId == R.id.loginout_bt){
            try {
                // Test users skip the network check, the confirmation and the server call, and go
                // straight to local sign-out.
                if (SharedPreferencesUser.getSharedBooleanData(this,SharedPreferencesUser.TEST_USER)){
                    mHandler.sendEmptyMessage(exit);
                }else {
                    if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this)){
                        Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error),Toast.LENGTH_LONG).show();
                        return;
                    }
                    mReminderDialog.show();
                }
            }catch (Exception e){
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a non-cancelable AlertDialog whose window content is replaced with the
     * dialog_login_out layout. The content is set after show() because the AlertDialog fills its
     * window when first shown, and the caller must dismiss it.
     */
    public Dialog showLoginOutDialog() {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_login_out, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.show();// 显示dialog
        Window window = alertDialog.getWindow();// 得到dialog的window
        window.setContentView(dialog);

        alertDialog.setCancelable(false);// 按其他地方不会dismiss
        return alertDialog;
    }
    //update request callback
    @Override
    public void updataView(int nId, long nEvent, BaseInfo uiUpdateInfo, Collection<? extends BaseInfo> list, Object... arg) {
        super.updataView(nId, nEvent, uiUpdateInfo, list, arg);
        if (nId == R.id.loginout_bt){
            // Only event 1 counts as a successful server logout. Anything else leaves the user
            // signed in and shows a failure toast.
            if (nEvent == 1){
                mHandler.sendEmptyMessage(exit);
            }else {
                mHandler.sendEmptyMessage(exit_fail);
            }
        }
    }
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case exit:
                    // Blanks the stored third-party names and image URLs, then clears the three
                    // binding flags.
                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "wx_name", "");
                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "qq_name", "");
                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "weibo_name", "");
                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "wx_img_url", "");
                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "qq_img_url", "");
                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "weibo_img_url", "");

                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WX, false);
                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_QQ, false);
                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WB, false);

                    // Step and weight goals go back to the defaults 10000 and 60.
                    SharedPreferencesSet.setSharedIntData(AppConfig.mContext, "goal_sport", 10000);
                    SharedPreferencesSet.setSharedIntData(AppConfig.mContext, "goal_weight", 60);
                    // Listeners get EXIT_APP before the databases are closed and before the token
                    // is cleared.
                    BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.EXIT_APP, null);
                    // close db
                    BaseDaoFactory.getInstance().closeAllHelper();
                    SharedPreferencesUser.setSharedBooleanData(AccountCenterActivity.this, SharedPreferencesUser.IS_SYN_DATA, false);
                    SharedPreferencesUser.setSharedStringData(AccountCenterActivity.this, SharedPreferencesUser.USER_TOKEN, "");
                    SharedPreferencesUser.setSharedBooleanData(AccountCenterActivity.this,SharedPreferencesUser.IS_AI_LLM,false);
                    // LoginActivity is started first, then this screen and every other tracked
                    // activity except LoginActivity are finished, so Back cannot return to a
                    // signed-in page.
                    AccountCenterActivity.this.startActivity(new Intent(AccountCenterActivity.this, LoginActivity.class));
                    AccountCenterActivity.this.finish();
                    RunActivityManager.getInstance().finishAllActivityExceptOne2(LoginActivity.class);
                    break;
                case exit_fail:
                    Toast.makeText(AccountCenterActivity.this, AccountCenterActivity.this.getString(R.string.loginout_failure), Toast.LENGTH_LONG).show();
                    break;
                case exit_net_request:
                    // A new presenter is made for each request. The view id passed here is what
                    // updataView matches to read the logout result.
                    LoginPresenter presenter = new LoginPresenter(AccountCenterActivity.this,AccountCenterActivity.this);
                    presenter.loginOut(R.id.loginout_bt);
                    break;
            }
        }
    };
}
