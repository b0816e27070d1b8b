/*
 * Signs a user in, either with phone number and password through LoginPresenter or through WeChat,
 * QQ or Weibo authorisation followed by LoginThreePresenter, then fetches the profile and opens
 * the main screen of the product stored under IS_APP. Presenter results reach updataView, and
 * WeChat or QQ outcomes reach updateView as PropertyObservable events. Both only post message
 * codes to mHandler, which does the toasts, preference writes and navigation on the main thread.
 * clickThreeType, set on each platform tap, tells onActivityResult which SDK gets the returned
 * data and tells the bind page which platform was used.
 */
package com.zensatix.common.manage.login;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.common.business.presenter.LoginThreePresenter;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.enums.IsAppEnum;
import com.zensatix.common.event.OtherEventID;
import com.zensatix.common.function.third.AccountThreeQQUtil;
import com.zensatix.common.function.third.AccountThreeWXUtil;
import com.zensatix.common.function.third.WeiBoUtil;
import com.zensatix.common.manage.account.AccountThreeBindToastActivity;
import com.zensatix.common.manage.personal.SexActivity;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.ShareUtils;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.events.Event;
import com.zensatix.utilslibrary.events.EventType;
import com.zensatix.utilslibrary.events.PropertyObservable;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.NetWorkUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Collection;

/**
 * 账号登录
 */
public class AccountLoginActivity extends BaseActivity implements Event
{
    private static final String TAG = AccountLoginActivity.class.getSimpleName();

    /**
     * Platform codes. The same values 1, 2 and 3 are what updateView and updataView pass as the
     * type argument to onThreeLogin, and clickThreeType is forwarded to the bind page as
     * login_type.
     */
    private static final int CLICK_VX = 1;//微信
    private static final int CLICK_QQ = 2;//QQ
    private static final int CLICK_WB = 3;//微博

    /**
     * Package names checked with ShareUtils.isAppInstall before each platform's authorisation
     * starts, so a tap with the app absent only shows a toast.
     */
    private static final String PACKAGE_NAME_VX = "com.tencent.mm";//微信
    private static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";//QQ
    private static final String PACKAGE_NAME_WB = "com.sina.weibo";//微博

    private ImageView backIv;//返回键
    private EditText numberEt;//手机号
    private EditText pwEt;//密码
    private Button loginBt;//登录按钮
    private ImageView wechatIv;//微信登录键
    private ImageView qqIv;//QQ登录键
    private ImageView sinaIv;//新浪微博登录键
    private TextView pwTv;//注册
    private TextView signTv;//注销

    private LoginPresenter loginPresenter;
    private LoginThreePresenter loginThreePresenter;

    /**
     * Request codes passed to the presenters and received back as requestCode in updataView, which
     * branches on them.
     */
    private final int REQUEST_LOGIN = 101;//登录
    private final int REQUEST_GET_USER_INFO = 102;//获取人员信息
    private final int REQUEST_LOGIN_THREE = 103;//第三方登录

    /**
     * Values for mHandler's what field. updataView, updateView and the debug login branch turn
     * their outcomes into these, and handleMessage switches on them.
     */
    private static final int test_user_login = 10001;//测试用户登陆
    private static final int login_ok = 10002;//登录成功
    private static final int login_err = 10003;//登录失败
    private static final int account_not_exist = 10004;//账号不存在
    private static final int to_main = 10005;//跳转主界面
    private static final int three_login_ok = 10006;//三方登录成功
    private static final int three_author_fail = 10007;//三方授权失败
    private static final int three_login_fail = 10008;//三方登录失败
    private static final int net_err = 10009;//网络错误
    private static final int user_is_login = 10010;//用户已经登录
    private static final int pwd_err = 10011;//密码错误

    /**
     * Events this activity listens for on PropertyObservable between onCreate and onDestroy;
     * WeChat and QQ authorisation outcomes reach updateView through them.
     */
    private EventType[] eventIDs = new EventType[]{OtherEventID.QQ_LOGIN, OtherEventID.WX_LOGIN, OtherEventID.WB_LOGIN};

    /**
     * Last platform button tapped, -1 until one is tapped. It is set before the install and
     * network checks, so it reflects the tap even when authorisation never starts.
     */
    private int clickThreeType = -1;

    private UserPresenter userPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_account);
        mContext = this;
        // Registering here pairs with removeListener in onDestroy.
        PropertyObservable.getInstance().addListener(this, eventIDs);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).registerApp("YOUR_WECHAT_APP_ID");
        // Each presenter gets the request code per call, and updataView tells the replies apart by
        // that code.
        loginPresenter = new LoginPresenter(this, this);
        loginThreePresenter = new LoginThreePresenter(this, this);
        userPresenter = new UserPresenter(this, this);
        initView();
    }

    private void initView()
    {
        backIv = (ImageView) findViewById(R.id.login_back_iv);
        backIv.setOnClickListener(this);

        numberEt = (EditText) findViewById(R.id.phone_number_et);//手机号
        pwEt = (EditText) findViewById(R.id.password_et);//密码
        loginBt = (Button) findViewById(R.id.login_bt);//登录按钮
        loginBt.setOnClickListener(this);
        wechatIv = (ImageView) findViewById(R.id.wechat_iv);//微信登录键
        wechatIv.setOnClickListener(this);
        qqIv = (ImageView) findViewById(R.id.qq_iv);//QQ登录键
        qqIv.setOnClickListener(this);
        sinaIv = (ImageView) findViewById(R.id.sina_iv);//新浪微博登录键
        sinaIv.setOnClickListener(this);

        pwTv = (TextView) findViewById(R.id.password_tv);//注册
        pwTv.setOnClickListener(this);
        signTv = (TextView) findViewById(R.id.login_sign_tv);//注销
        signTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        // The login button and each platform button run their own checks. The remaining buttons
        // only finish this screen or open another one.
        int i = view.getId();
        if (i == R.id.login_bt)
        {
            // isFastDoubleClick filters a rapid second tap so it sends no extra login request.
            if (!CommonUtils.isFastDoubleClick())
            {
                // An empty phone number or password stops here with a toast. Text is compared
                // exactly as typed, so whitespace-only input passes.
                if ("".equals(numberEt.getText().toString()))
                {
                    Toast.makeText(this, getString(R.string.text_input_phone), Toast.LENGTH_LONG).show();
                    return;
                }
                if ("".equals(pwEt.getText().toString()))
                {
                    Toast.makeText(this, getString(R.string.text_pw_empty), Toast.LENGTH_LONG).show();
                    return;
                }
                //查看是否为测试用户
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        && "12345".equals(numberEt.getText().toString()) && "12345".equals(pwEt.getText().toString()))
                {
                    // Only a debuggable build accepts the fixed test account. It skips the server
                    // and goes straight to the test_user_login message.
                    LoadDialog.show(this);
                    mHandler.sendEmptyMessage(test_user_login);
                    return;
                }
                if (loginPresenter != null)
                {
                    // The dialog stays up until a handler case for the login result dismisses it,
                    // or until onPause.
                    LoadDialog.show(this);
                    loginPresenter.loginNeedConfig(REQUEST_LOGIN, numberEt.getText().toString(), pwEt.getText().toString());
                }
            }
        } else if (i == R.id.login_back_iv)
        {
            finish();
        } else if (i == R.id.wechat_iv)
        {
            // WeChat: the result does not come back through onActivityResult but as a WX_LOGIN
            // event in updateView.
            clickThreeType = CLICK_VX;
            if (!ShareUtils.isAppInstall(this, PACKAGE_NAME_VX))
            {
                Toast.makeText(this, getString(R.string.text_no_install_wx), Toast.LENGTH_LONG).show();
                return;
            }
            try
            {
                // The network counts as unavailable only when mobile data and Wi-Fi are both off.
                // Any exception from these checks or from the SDK call gives the same network
                // toast.
                if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this))
                {
                    Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    return;
                }
                AccountThreeWXUtil.weChatAuth();
                // The dialog is shown only after the SDK call returns without throwing.
                LoadDialog.show(this);
            } catch (Exception e)
            {
                Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        } else if (i == R.id.qq_iv)
        {
            // QQ: onActivityResult forwards the returned data to the Tencent SDK because
            // clickThreeType is CLICK_QQ at that point.
            clickThreeType = CLICK_QQ;
            if (!ShareUtils.isAppInstall(this, PACKAGE_NAME_QQ))
            {
                Toast.makeText(this, getString(R.string.text_no_install_qq), Toast.LENGTH_LONG).show();
                return;
            }
            try
            {
                if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this))
                {
                    Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    return;
                }
                AccountThreeQQUtil.LoginQQ(this);
                LoadDialog.show(this);
            } catch (Exception e)
            {
                Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        } else if (i == R.id.sina_iv)
        {
            // Weibo: onActivityResult forwards the returned data to mWBAPI.authorizeCallback, and
            // the outcome is handled in updataView under WeiBoUtil.GET_WB_INFO.
            clickThreeType = CLICK_WB;
            if (!ShareUtils.isAppInstall(this, PACKAGE_NAME_WB))
            {
                Toast.makeText(this, getString(R.string.text_no_install_wb), Toast.LENGTH_LONG).show();
                return;
            }
            try
            {
                if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this))
                {
                    Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    return;
                }
                WeiBoUtil.getInstance().startAuth(this, this);
                LoadDialog.show(this);
            } catch (Exception e)
            {
                Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        } else if (i == R.id.password_tv)
        {
            startActivity(new Intent(this, PhoneResterActivity.class));
        } else if (i == R.id.login_sign_tv)//注销
        {
            startActivity(new Intent(this, SignActivity.class));
        }


    }

    /**
     * Turns each request's outcome into a handler message. The exception is a Weibo success, which
     * directly starts the server-side platform login with type 3.
     */
    @Override
    public void updataView(int requestCode, long errCode, BaseInfo bean, Collection<? extends BaseInfo> list, Object... objects)
    {
        super.updataView(requestCode, errCode, bean, list, objects);
        if (requestCode == REQUEST_LOGIN)
        {
            // A success code with a null bean still counts as a failed login, because login_ok
            // needs the UserInfo carried in msg.obj.
            if (errCode == StateCode.HTTP_REQUEST_SUCCESS)
            {
                if (bean != null)
                {
                    Message msg = new Message();
                    msg.obj = bean;
                    msg.what = login_ok;
                    mHandler.sendMessage(msg);
                } else
                {
                    mHandler.sendEmptyMessage(login_err);
                }
            } else if (errCode == StateCode.ACCOUNT_NOT_EXIST)
            {
                mHandler.sendEmptyMessage(account_not_exist);
            } else if (errCode == StateCode.PASSWORD_ERR)
            {
                mHandler.sendEmptyMessage(pwd_err);
            } else
            {
                mHandler.sendEmptyMessage(login_err);
            }
        } else if (requestCode == REQUEST_LOGIN_THREE)
        {
            // For the platform login request, errCode 1 means success and any other value is
            // treated as failure.
            if (errCode == 1)
            {
                mHandler.sendEmptyMessage(three_login_ok);
            } else
            {
                mHandler.sendEmptyMessage(three_login_fail);
            }

        } else if (requestCode == REQUEST_GET_USER_INFO)
        {
            // The main screen opens whatever the profile request returned, because errCode is not
            // checked here.
            mHandler.sendEmptyMessage(to_main);
        } else if (requestCode == WeiBoUtil.GET_WB_INFO)
        {
            // 1 starts the server login as platform 3 and 0 reports an authorisation failure. Any
            // other value posts nothing, so the load dialog stays until onPause.
            if (errCode == 1)
            {
                loginThreePresenter.onThreeLogin(REQUEST_LOGIN_THREE, 3, AppConfig.PID);//通知服务器
            } else if (errCode == 0)
            {
                mHandler.sendEmptyMessage(three_author_fail);
            }
        }
    }

    /**
     * Reads the product ordinal saved under IS_APP and routes to that product's main activity
     * through ARouter. This screen is finished only in onArrival, so it stays open when routing
     * does not arrive. Example: a stored value equal to IsAppEnum.FD170.ordinal() opens
     * /fd170/FD170MainActivity. A value matching none of the three does nothing, and this screen
     * stays open.
     */
    private void startMainActivity()
    {
        int product = SharedPreferencesUser.getSharedIntData(mContext, SharedPreferencesUser.IS_APP);//注册app
        if (product == IsAppEnum.FD122.ordinal())
        {
            ARouter.getInstance().build("/fd122/MainActivity").navigation(this, new NavCallback()
            {
                @Override
                public void onArrival(Postcard postcard)
                {
                    AccountLoginActivity.this.finish();
                }
            });
        } else if (product == IsAppEnum.FD170.ordinal())
        {
            ARouter.getInstance().build("/fd170/FD170MainActivity").navigation(this, new NavCallback()
            {
                @Override
                public void onArrival(Postcard postcard)
                {
                    AccountLoginActivity.this.finish();
                }
            });
        } else if (product == IsAppEnum.ZY011.ordinal())
        {
            ARouter.getInstance().build("/zy011/ZY011MainActivity").navigation(this, new NavCallback()
            {
                @Override
                public void onArrival(Postcard postcard)
                {
                    AccountLoginActivity.this.finish();
                }
            });

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with addListener in onCreate so PropertyObservable stops calling this activity
        // after it is destroyed.
        PropertyObservable.getInstance().removeListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the load dialog whenever the screen is paused, including when a platform app comes
        // to the front for authorisation.
        LoadDialog.dismiss(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // clickThreeType picks which SDK receives the returned data; WeChat and the initial -1 are
        // not handled here.
        if (clickThreeType == CLICK_QQ)
        {
            Tencent.onActivityResultData(requestCode, resultCode, data, new AccountThreeQQUtil.BaseUiListener());
        }

        if (clickThreeType == CLICK_WB)
        {
            WeiBoUtil.getInstance().mWBAPI.authorizeCallback(this, requestCode, resultCode, data);
        }
    }

    /**
     * Bound to the main looper, so every UI change and navigation caused by presenter callbacks or
     * events runs on the main thread, one message at a time.
     */
    Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case test_user_login://测试账号
                    LoadDialog.dismiss(AccountLoginActivity.this);
                    // Fixed ids and TEST_USER true mark the debug session. This path always opens
                    // the FD170 main screen without reading IS_APP, and it fetches no profile from
                    // the server.
                    SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.USER_ID, "12345");
                    SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN, "12345");
                    SharedPreferencesUser.setSharedBooleanData(mContext, SharedPreferencesUser.IS_AI_LLM, false);
                    SharedPreferencesUser.setSharedBooleanData(mContext, SharedPreferencesUser.TEST_USER, true);
                    //初始化用户数据
                    UserInfo userInfo = new UserInfo();
                    // The UserInfo carries only an id and a name when it is handed to setUserInfo.
                    userInfo.setUserId("12345");
                    userInfo.setUserName("Test User");
                    if (userPresenter != null) {
                        userPresenter.setUserInfo(userInfo);
                    }
                    ARouter.getInstance().build("/fd170/FD170MainActivity").navigation();
                    finish();
                    break;
                case login_ok://登录成功，获取用户数据
                    // msg.obj is the non-null bean from updataView, and the cast expects the login
                    // response to be a UserInfo.
                    UserInfo bean = (UserInfo) msg.obj;
                    if (userPresenter != null)
                    {
                        userPresenter.setUserInfo(bean);
                    }
                    //首次登录标识为1时获取用户信息后进入主界面，否则进入性别设置页面
                    if (SharedPreferencesUser.getSharedIntData(AccountLoginActivity.this, SharedPreferencesUser.USER_LOGIN_FIRST_TIME) == 1)
                    {
                        // The load dialog stays up here; the to_main case dismisses it once the
                        // profile request returns.
                        if (userPresenter != null)
                        {
                            userPresenter.getUserFromNet(REQUEST_GET_USER_INFO);
                        }
                    } else
                    {
                        LoadDialog.dismiss(AccountLoginActivity.this);
                        Toast.makeText(AccountLoginActivity.this, getString(R.string.text_login_ok), Toast.LENGTH_LONG).show();
                        // This path skips both the profile fetch and startMainActivity, and it
                        // leaves TEST_USER as it was.
                        startActivity(new Intent(AccountLoginActivity.this, SexActivity.class).putExtra("first_login_set", true));
                        finish();
                    }
                    break;
                case login_err://登录失败
                    LoadDialog.dismiss(AccountLoginActivity.this);
                    Toast.makeText(AccountLoginActivity.this, AppConfig.mContext.getResources().getString(R.string.text_login_fail), Toast.LENGTH_LONG).show();
                    break;
                case account_not_exist://账号不存在
                    LoadDialog.dismiss(AccountLoginActivity.this);
                    Toast.makeText(AccountLoginActivity.this, getString(R.string.text_account_not_exist), Toast.LENGTH_SHORT).show();
                    break;
                case to_main:
                    // Reached after REQUEST_GET_USER_INFO whatever its result. Clearing TEST_USER
                    // here undoes the flag left by a debug login.
                    LoadDialog.dismiss(AccountLoginActivity.this);
                    //设置为非测试用户
                    SharedPreferencesUser.setSharedBooleanData(mContext, SharedPreferencesUser.TEST_USER, false);
                    //根据各自的标识跳转至主界面
                    startMainActivity();
                    break;
                case three_login_ok:
                    // The bind page receives clickThreeType as login_type, for example 2 after a
                    // QQ tap.
                    String userId = SharedPreferencesUser.getSharedStringData(AccountLoginActivity.this, SharedPreferencesUser.USER_ID);
                    if (CommonUtils.isEmtype(userId))//未登录状态即为未绑定状态，跳转至绑定页面
                    {
                        LoadDialog.dismiss(AccountLoginActivity.this);
                        startActivity(new Intent(AccountLoginActivity.this, AccountThreeBindToastActivity.class).putExtra("login_type", clickThreeType));
                        finish();
                    } else//已登录状态则为第三方直接登录成功
                    {
                        // The load dialog is not dismissed here; it stays until to_main runs after
                        // the profile fetch.
                        Toast.makeText(AccountLoginActivity.this, getString(R.string.text_three_login_ok), Toast.LENGTH_SHORT).show();
                        if (userPresenter != null)
                        {
                            userPresenter.getUserFromNet(REQUEST_GET_USER_INFO);
                        }
                    }
                    break;
                case three_author_fail://授权失败
                    // Failure cases only dismiss the dialog and show a toast, leaving the user on
                    // this screen to try again.
                    LoadDialog.dismiss(AccountLoginActivity.this);
                    Toast.makeText(AccountLoginActivity.this, getString(R.string.text_sq_fail), Toast.LENGTH_SHORT).show();
                    break;
                case three_login_fail://登录失败
                    LoadDialog.dismiss(AccountLoginActivity.this);
                    Toast.makeText(AccountLoginActivity.this, AppConfig.mContext.getResources().getString(R.string.text_three_login_fail), Toast.LENGTH_SHORT).show();
                    break;
                case net_err:
                    LoadDialog.dismiss(AccountLoginActivity.this);
                    Toast.makeText(AccountLoginActivity.this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                    break;
                case user_is_login:
                    LoadDialog.dismiss(AccountLoginActivity.this);
                    Toast.makeText(AccountLoginActivity.this, getString(R.string.user_islogin), Toast.LENGTH_LONG).show();
                    break;
                case pwd_err:
                    LoadDialog.dismiss(AccountLoginActivity.this);
                    Toast.makeText(AccountLoginActivity.this, getString(R.string.pwd_err), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void updateView(EventType eventID, String key, Object... arg)
    {

        // WeChat and QQ events carry the authorisation status in arg[0]. A status of 1 starts the
        // server login with the matching platform type (1 WeChat, 2 QQ); any other status posts
        // three_author_fail. A null arg array posts nothing.
        if (eventID == OtherEventID.WX_LOGIN)
        {
            if (arg != null)
            {
                int status = (int) arg[0];
                if (status == 1)
                {
                    loginThreePresenter.onThreeLogin(REQUEST_LOGIN_THREE, 1, AppConfig.PID);
                } else
                {
                    mHandler.sendEmptyMessage(three_author_fail);
                }
            }

        } else if (eventID == OtherEventID.QQ_LOGIN)
        {
            if (arg != null)
            {
                int status = (int) arg[0];
                if (status == 1)
                {
                    loginThreePresenter.onThreeLogin(REQUEST_LOGIN_THREE, 2, AppConfig.PID);
                } else
                {
                    mHandler.sendEmptyMessage(three_author_fail);
                }
            }
        } else if (eventID == OtherEventID.WB_LOGIN)
        {

        }
    }
}
