/*
 * Shows the signed-in account and whether the WX, QQ and WB third-party accounts are bound.
 * Tapping an unbound account's row starts that service's auth; tapping a bound one opens an unbind
 * screen. Bind flags live in SharedPreferencesUser, and initdata re-reads them on every resume and
 * whenever a callback posts handler message 0. Results come back three ways: presenter callbacks
 * in updataView, PropertyObservable login events in updateView, and SDK results in
 * onActivityResult. clickThreeType holds the row tapped last, and the routing in onActivityResult
 * and the profile copying in initdata both depend on it.
 */
package com.zensatix.common.manage.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.LoginThreePresenter;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.event.OtherEventID;
import com.zensatix.common.function.third.AccountThreeQQUtil;
import com.zensatix.common.function.third.AccountThreeWXUtil;
import com.zensatix.common.function.third.WeiBoUtil;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.common.utils.ShareUtils;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.events.Event;
import com.zensatix.utilslibrary.events.EventType;
import com.zensatix.utilslibrary.events.PropertyObservable;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.NetWorkUtils;
import com.tencent.tauth.Tencent;

import java.util.Collection;

public class AccountAccountsActivity extends BaseActivity implements Event {


    private final String TAG = "AccountAccountsActivity";
    private final int ACCESS_WX = 10001;                                   //获取Token
    private final int LOGIN_WX = 10002;                                 //登录
    private final int GETINFO_WX = 10003;                               //获取个人信息

    /**
     * Package names passed to ShareUtils.isAppInstall before an unbound account's auth is started;
     * if the app is missing, a toast is shown and nothing else happens.
     */
    private static final String PACKAGE_NAME_WB = "com.sina.weibo";
    private static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_NAME_VX = "com.tencent.mm";
    /**
     * Request id passed to onThreeAccountISbind in onResume; updataView matches the same id and
     * posts message 0 to refresh the labels.
     */
    private static final int WEI_BO_BIND = 1001;
    private static final int WEI_XIN_BIND = 1002;
    private static final int QQ_BIND = 1003;
    private static final int CLICK_VX = 1;
    private static final int CLICK_QQ = 2;
    private static final int CLICK_WB = 3;
    /**
     * Holds CLICK_VX, CLICK_QQ or CLICK_WB once a row is tapped; -1 means no third-party row has
     * been tapped since the activity was created.
     */
    private int clickThreeType = -1;

    private ImageView backIv;
    private TextView phoneTv, wxBindTv, qqBindTv, weiboBindTv;
    private RelativeLayout qqRly, wechatRly, sinaRly, phoneRly;
    private LoginThreePresenter loginThreePresenter;
    private UserPresenter userPresenter;
    private UserInfo userInfo;

    /**
     * Registration uses eventIDs, which is declared further down; as an instance field it is set
     * before onCreate runs. userInfo is read once here, and initdata later fills it in and saves
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_accounts);
        PropertyObservable.getInstance().addListener(this, eventIDs);
        loginThreePresenter = new LoginThreePresenter(this, this);
        userPresenter = new UserPresenter(AccountAccountsActivity.this, this);
        userInfo = userPresenter.getUserInfo();
        initView();
    }

    private void initView() {
        wxBindTv = findViewById(R.id.account_accout_wechat_tv);
        qqBindTv = findViewById(R.id.account_accout_qq_tv);
        weiboBindTv = findViewById(R.id.account_accout_sina_tv);
        phoneTv = findViewById(R.id.account_accout_phone_tv);
        backIv = findViewById(R.id.account_accout_back_iv);
        phoneRly = findViewById(R.id.accout_accout_phone_rly);
        wechatRly = findViewById(R.id.accout_account_wechat_rly);
        qqRly = findViewById(R.id.accout_account_qq_rly);
        sinaRly = findViewById(R.id.accout_accout_sina_rly);
        backIv.setOnClickListener(this);
        phoneRly.setOnClickListener(this);
        wechatRly.setOnClickListener(this);
        qqRly.setOnClickListener(this);
        sinaRly.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the bind status on every return to the screen. initdata first runs at once with
        // the cached flags, then runs again when updataView gets the WEI_BO_BIND answer and posts
        // message 0.
        loginThreePresenter.onThreeAccountISbind(WEI_BO_BIND, AppConfig.PID);
        initdata();
    }


    /**
     * Runs on every resume and on handler message 0, so it may run several times for one visit.
     */
    private void initdata() {
        phoneTv.setText(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT));
        Log.i(TAG, "initdata: wb--->" + SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WB));
        Log.i(TAG, "initdata: wx--->" + SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WX));
        Log.i(TAG, "initdata: qq--->" + SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_QQ));
        //存储信息
        String imgUrl = null;
        // With clickThreeType at -1, both values stay null and nothing is copied into userInfo.
        String userName = null;
        if (clickThreeType == CLICK_VX) {
            imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_img_url");
            userName = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_name");
        } else if (clickThreeType == CLICK_QQ) {
            imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_img_url");
            userName = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_name");
        } else if (clickThreeType == CLICK_WB) {
            imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_img_url");
            userName = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_name");
        }
        if (userInfo != null) {
            // Cached profile data only fills fields that are still null; an icon or name already
            // set is never overwritten.
            if (userInfo.getIcon() == null && imgUrl != null)
                userInfo.setIcon(imgUrl);
            if (userInfo.getUserName() == null && userName != null) {
                userInfo.setUserName(userName);
            }
            // The save with request id 6666 is sent whenever userInfo is non-null, even if nothing
            // was filled in on this pass.
            userPresenter.saveUserToNet(6666, userInfo);
        }
        // bind_state_0 marks a bound account and bind_state_1 an unbound one. onClick compares
        // each label's text to bind_state_1 to choose between binding and unbinding, so these
        // labels are the state that onClick reads.
        if (SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WB)) {
            weiboBindTv.setText(getString(R.string.account_accout_bind_state_0));
        } else {
            weiboBindTv.setText(getString(R.string.account_accout_bind_state_1));
        }
        if (SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WX)) {
            wxBindTv.setText(getString(R.string.account_accout_bind_state_0));
        } else {
            wxBindTv.setText(getString(R.string.account_accout_bind_state_1));
        }
        if (SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_QQ)) {
            qqBindTv.setText(getString(R.string.account_accout_bind_state_0));
        } else {
            qqBindTv.setText(getString(R.string.account_accout_bind_state_1));
        }
    }

    /**
     * Each third-party row records clickThreeType before anything else, so a later
     * onActivityResult or initdata call uses that row. login_type is 1 for WX, 2 for QQ and 3 for
     * WB, the same in the unbind intents and the bind-number intents.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        Intent intent;
        if (i == R.id.accout_accout_phone_rly) {
            startActivity(new Intent(this, AccountBindActivity.class));
        } else if (i == R.id.accout_account_wechat_rly) {
            clickThreeType = CLICK_VX;
            if (getString(R.string.account_accout_bind_state_1).equals(wxBindTv.getText().toString())) {
                if (!ShareUtils.isAppInstall(this, PACKAGE_NAME_VX)) {
                    Toast.makeText(this, getString(R.string.text_no_install_wx), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // If neither mobile data nor Wi-Fi is reported as enabled, only a network
                    // error toast appears; any exception from the checks or from starting auth
                    // shows the same toast.
                    if (NetWorkUtils.isMobileDataEnable(this) || NetWorkUtils.isWifiDataEnable(this)) {
                        AccountThreeWXUtil.weChatAuth();
                        // The loading dialog stays up until handler message 1 or onPause dismisses
                        // it.
                        LoadDialog.show(this);
                    } else {
                        Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                }
            } else {
                intent = new Intent(this, AccountThreeUnbindActivity.class);
                intent.putExtra("login_type", 1);
                startActivity(intent);
            }
        } else if (i == R.id.accout_account_qq_rly) {
            clickThreeType = CLICK_QQ;
            if (getString(R.string.account_accout_bind_state_1).equals(qqBindTv.getText().toString())) {
                if (!ShareUtils.isAppInstall(this, PACKAGE_NAME_QQ)) {
                    Toast.makeText(this, getString(R.string.text_no_install_qq), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (NetWorkUtils.isMobileDataEnable(this) || NetWorkUtils.isWifiDataEnable(this)) {
                        AccountThreeQQUtil.LoginQQ(this);
                        LoadDialog.show(this);
                    } else {
                        Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                }
            } else {
                intent = new Intent(this, AccountThreeUnbindActivity.class);
                intent.putExtra("login_type", 2);
                startActivity(intent);
            }
        } else if (i == R.id.accout_accout_sina_rly) {
            clickThreeType = CLICK_WB;
            if (getString(R.string.account_accout_bind_state_1).equals(weiboBindTv.getText().toString())) {
                if (!ShareUtils.isAppInstall(this, PACKAGE_NAME_WB)) {
                    Toast.makeText(this, getString(R.string.text_no_install_wb), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    if (NetWorkUtils.isMobileDataEnable(this) || NetWorkUtils.isWifiDataEnable(this)) {
                        WeiBoUtil.getInstance().startAuth(this, this);
                        LoadDialog.show(this);
                    } else {
                        Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                }
            } else {
                intent = new Intent(this, AccountThreeUnbindActivity.class);
                intent.putExtra("login_type", 3);
                startActivity(intent);
            }
        } else if (i == R.id.account_accout_back_iv) {
            finish();
        }
    }

    /**
     * Handles presenter callbacks by request id. The phone text id and WEI_BO_BIND both lead to a
     * refresh through message 0, while GET_WB_INFO either moves on to the bind-number screen or
     * reports a failure.
     */
    @Override
    public void updataView(int id, long result, BaseInfo baseInfo, Collection<? extends BaseInfo> c, Object... os) {
        super.updataView(id, result, baseInfo, c, os);
        if (id == R.id.account_accout_phone_tv) {
            // Going through mHandler queues the refresh on the main looper rather than running it
            // inside the callback.
            mHandler.sendEmptyMessage(0);
        } else if (id == WeiBoUtil.GET_WB_INFO) {
            // result carries the outcome: 1 success, 0 failure. Other values are ignored.
            if (result == 1) {
                Log.d(TAG, "GET_WB_INFO_SUCCESS: ");
                Intent intent = new Intent(this, AccountThreeBindNumberActivity.class);
                // On success, os[0] must be the Weibo openid as a String; it is stored under
                // weibo_openid before AccountThreeBindNumberActivity opens with login_type 3.
                String openId = (String) os[0];
                SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "weibo_openid", openId);
                intent.putExtra("login_type", 3);
                startActivity(intent);
            }
            if (result == 0) {
                mHandler.sendEmptyMessage(1);
            }
        }

        else if (id == WEI_BO_BIND) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The no-argument Handler is built while the activity is constructed, on the main thread, so
     * it uses that thread's looper. Message 0 re-runs initdata; message 1 closes the loading
     * dialog and shows the bind-failure toast.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    initdata();
                    break;
                case 1:
                    LoadDialog.dismiss(AccountAccountsActivity.this);
                    Toast.makeText(AccountAccountsActivity.this, AppConfig.mContext.getResources().getString(R.string.bind_failure), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the loading dialog whenever the screen is left, for example when an auth app or
        // the next activity comes to the front.
        LoadDialog.dismiss(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addListener from onCreate, using the same instance.
        PropertyObservable.getInstance().removeListener(this);
    }

    /**
     * Login events this activity listens for; updateView acts on WX_LOGIN and QQ_LOGIN.
     */
    private EventType[] eventIDs = new EventType[]{
            OtherEventID.QQ_LOGIN,
            OtherEventID.WX_LOGIN,
            OtherEventID.WB_LOGIN
    };

    //qq登录需要在原Activity中重写onActivityResult方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // clickThreeType decides which SDK gets the result, so only the row tapped last is
        // forwarded: QQ goes to Tencent with a new BaseUiListener, and WB goes to the Weibo API's
        // authorizeCallback.
        if (clickThreeType == CLICK_QQ) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new AccountThreeQQUtil.BaseUiListener());
        }
        //微博回调处理
        if (clickThreeType == CLICK_WB) {
            WeiBoUtil.getInstance().mWBAPI.authorizeCallback(this, requestCode, resultCode, data);
        }
    }

    /**
     * params[0] must be an Integer, since code == 1 unboxes it. Code 1 opens
     * AccountThreeBindNumberActivity with login_type 1 for WX or 2 for QQ; any other code posts
     * message 1. A null params array is skipped.
     */
    @Override
    public void updateView(EventType event, String action, Object... params) {
        if (event == OtherEventID.WX_LOGIN) {
            if (params != null) {
                Integer code = (Integer) params[0];
                if (code == 1) {
                    Intent intent;
                    intent = new Intent(this, AccountThreeBindNumberActivity.class);
                    intent.putExtra("login_type", 1);
                    startActivity(intent);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        } else if (event == OtherEventID.QQ_LOGIN) {
            if (params != null) {
                Integer code = (Integer) params[0];
                if (code == 1) {
                    Intent intent;
                    intent = new Intent(this, AccountThreeBindNumberActivity.class);
                    intent.putExtra("login_type", 2);
                    startActivity(intent);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        } else if (event == OtherEventID.WB_LOGIN) {
        }
    }
}
