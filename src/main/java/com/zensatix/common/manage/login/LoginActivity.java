/*
 * Runs a login screen where users sign in by phone number plus SMS code, or through WeChat, QQ or
 * Weibo authorization, and then sends them on to a main or setup screen. Clicks call presenters or
 * platform SDKs, and their asynchronous results come back through two paths: updataView, keyed by
 * request ids such as LOGIN_ID, and updateView, keyed by the login events in eventIDs. Both paths
 * turn results into what codes posted to mHandler, which does the UI, preference and navigation
 * work. clickThreeType records the last third-party button pressed; later code reads it to forward
 * activity results, choose stored avatar and name keys, and tag the next screen. The presenters
 * and the event listener exist only after initData runs, and in debuggable builds that waits until
 * storage permissions are granted.
 */
package com.zensatix.common.manage.login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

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
import com.zensatix.common.listener.PermissionListener;
import com.zensatix.common.manage.account.AccountThreeBindNumberActivity;
import com.zensatix.common.manage.account.AccountThreeBindToastActivity;
import com.zensatix.common.manage.explain.ExplainHtmlActivity;
import com.zensatix.common.manage.explain.ExplainTypeEnum;
import com.zensatix.common.manage.personal.SexActivity;
import com.zensatix.common.net.tool.HttpJsonCallBack;
import com.zensatix.common.net.tool.HttpSetting;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesNet;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.common.utils.ShareUtils;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.events.Event;
import com.zensatix.utilslibrary.events.EventType;
import com.zensatix.utilslibrary.events.PropertyObservable;
import com.zensatix.utilslibrary.net.HttpThreadPoolUtil;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.NetWorkUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements Event so that PropertyObservable can deliver the third-party login events to
 * updateView, and WeiBoUtil.InitWeiBoSDK so that it can be passed as the listener for Weibo SDK
 * setup.
 */
public class LoginActivity extends BaseActivity implements Event, WeiBoUtil.InitWeiBoSDK {
    private static final String TAG = "LoginActivity";

    private EditText numberEt;
    private EditText codeEt;
    private TextView codeTv;
    private Button loginBt;

    private LoginPresenter loginPresenter;
    private LoginThreePresenter loginThreePresenter;

    /**
     * Request ids handed to the presenters and matched against vId in updataView. They must stay
     * distinct from each other and from IS_WEIXIN_LOGIN and WeiBoUtil.GET_WB_INFO, because a
     * single if-chain branches on all of them.
     */
    private final int GET_CODE_ID = 1001;//获取验证码
    private final int LOGIN_ID = 1002;   //登录
    private final int GETINFO = 1003;//得到用户信息

    private final int LOGIN_THREE = 1005;//三方登录

    private TextView tv_xieyi;
    private CheckBox cb_xieyi;
    private ImageView wechatIv;
    private ImageView qqIv;
    private ImageView sinaIv;

    /**
     * initData registers this exact array and onDestroy unregisters it, so an event added here is
     * both received by updateView and released on destroy.
     */
    private EventType[] eventIDs = new EventType[]{
            OtherEventID.QQ_LOGIN,
            OtherEventID.WX_LOGIN,
            OtherEventID.WB_LOGIN
    };

    private UserPresenter userPresenter;

    /**
     * -1 means no third-party button has been pressed. The CLICK_ values 1, 2 and 3 match the
     * platform codes later passed to onThreeLogin (WeChat 1, QQ 2, Weibo 3), and they are also
     * sent as the login_type extra. The value is set before the install and network checks, so it
     * changes even when an attempt stops at one of those checks, and nothing resets it afterwards.
     */
    private int clickThreeType = -1;
    private static final int CLICK_VX = 1;
    private static final int CLICK_QQ = 2;
    private static final int CLICK_WB = 3;

    private static final int IS_WEIXIN_LOGIN = 10011;

    /**
     * Counts down 60 seconds in 1-second ticks. It starts when an SMS code is requested and is
     * cancelled on a failed request or when the screen is destroyed.
     */
    final MyCountTimer myCountDownTimer = new MyCountTimer(60 * 1000, 1000);

    private PermissionListener listener;

    /**
     * Each third-party button checks its package name with ShareUtils.isAppInstall before starting
     * authorization, and shows a "not installed" toast if the app is missing.
     */
    private static final String PACKAGE_NAME_VX = "com.tencent.mm"; //微信包名
    private static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq"; //QQ包名
    private static final String PACKAGE_NAME_WB = "com.sina.weibo"; //微博包名

    /**
     * Receives the results of requestPermissions and onRequestPermissionsResult. If no listener is
     * set, a grant never reaches initData.
     */
    public void setPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = LoginActivity.this;
        // The views must exist before anything else runs, because the permission path can call
        // initData straight away and later handlers read these fields.
        initView();

        // In debuggable builds the presenters are created only after both storage permissions are
        // granted. Until then loginPresenter is null, so the login and get-code buttons do nothing
        // once their input checks pass.
        if (AppConfig.FLAG_DEBUGGABLE) {
            initPermissionListener();
            requestPermissions(permission);
        } else {
            initData();
        }

        // The WeChat and Weibo SDKs are set up only after privacy consent is stored. Otherwise the
        // consent dialog runs the same setup when the user agrees, and closes the screen if they
        // decline.
        boolean isAgreePro = SharedPreferencesUser.getSharedBooleanData(this, SharedPreferencesUser.AGREE_PRIVACY_PROTOCOL);
        if (!isAgreePro) {
            showDialog();
        } else {
            WeiBoUtil.getInstance().setOnInitWeiBoSDKListener(this);
            WeiBoUtil.getInstance().initWeiBoSDK(LoginActivity.this, this);
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
            wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
        }
    }

    /**
     * 初始化数据...
     */
    private void initData() {
        loginPresenter = new LoginPresenter(this, this);
        loginThreePresenter = new LoginThreePresenter(this, this);

        userPresenter = new UserPresenter(this, this);

        // Starts delivery of WX_LOGIN, QQ_LOGIN and WB_LOGIN events to updateView.
        PropertyObservable.getInstance().addListener(this, eventIDs);
        // Fetches the base HTTP settings on a pool thread. HTTP_CONFIG_API is set only in
        // onSuccess, so a failed fetch is tried again the next time initData runs. An exception
        // thrown while starting the request is printed and ignored.
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            boolean isGet = SharedPreferencesNet.getSharedBooleanData(mContext, SharedPreferencesNet.HTTP_CONFIG_API);
            if (!isGet) {
                try {
                    new HttpSetting(mContext).getBaseHttpSetting(new HttpJsonCallBack() {
                        @Override
                        public void onSuccess(String o) {
                            SharedPreferencesNet.setSharedBooleanData(mContext, SharedPreferencesNet.HTTP_CONFIG_API, true);
                            LoggerUtil.e(TAG, ">>>>>>获取网络配置成功<<<<<<");
                        }

                        @Override
                        public void onError(int code, Throwable ex) {
                            LoggerUtil.e(TAG, ">>>>>>获取网络配置失败<<<<<<");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        codeEt = (EditText) findViewById(R.id.code_et);
        numberEt = (EditText) findViewById(R.id.phone_number_et);
        // The login button is enabled only when both fields are non-empty. Each watcher tests its
        // own new text against the other field's current text, so both watchers are needed.
        // loginBt is assigned further down, but the watchers read it only when text changes, after
        // initView has returned.
        numberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0 && codeEt.getText().length() > 0) {
                    loginBt.setBackgroundResource(R.drawable.selector_button_w);
                    loginBt.setEnabled(true);
                } else {
                    loginBt.setBackgroundResource(R.drawable.selector_button_hui);
                    loginBt.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0 && numberEt.getText().length() > 0) {
                    loginBt.setBackgroundResource(R.drawable.selector_button_w);
                    loginBt.setEnabled(true);
                } else {
                    loginBt.setBackgroundResource(R.drawable.selector_button_hui);
                    loginBt.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeTv = (TextView) findViewById(R.id.code_tv);
        codeTv.setOnClickListener(this);

        loginBt = (Button) findViewById(R.id.login_bt);
        loginBt.setOnClickListener(this);
        // Starts grey and disabled, to match the empty fields.
        loginBt.setBackgroundResource(R.drawable.selector_button_hui);
        loginBt.setEnabled(false);

        wechatIv = (ImageView) findViewById(R.id.wechat_iv);
        wechatIv.setOnClickListener(this);

        qqIv = (ImageView) findViewById(R.id.qq_iv);
        qqIv.setOnClickListener(this);

        sinaIv = (ImageView) findViewById(R.id.sina_iv);
        sinaIv.setOnClickListener(this);

        cb_xieyi = (CheckBox) findViewById(R.id.cb_login);
        tv_xieyi = (TextView) findViewById(R.id.tv_login_xieyi);
        SpannableString spanStr = getClickableSpan();
        tv_xieyi.setText(spanStr);
        // LinkMovementMethod is what passes taps on a ClickableSpan through to its onClick.
        // Without it the agreement links show their colour but do nothing when tapped.
        tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The span ranges are character offsets into the login_xieyi string, with the end index
     * excluded. For example, in the non-English branch characters 15 to 22 open the user agreement
     * and characters 24 to 29 open the privacy statement. If the resource text changes in either
     * language these numbers must change with it, and an end index past the string length makes
     * setSpan throw.
     */
    private SpannableString getClickableSpan() {
        // 准备一个SpannableString对象
        SpannableString spanStr = new SpannableString(getString(R.string.login_xieyi));
        String currentLanguage = getLanguage();
        // Any language string that contains "en" uses the English offsets; every other language
        // uses the second set.
        if (currentLanguage.contains("en")) {
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, ExplainHtmlActivity.class);
                    intent.putExtra("ExpalinType", ExplainTypeEnum.user_agree);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Overriding updateDrawState without calling super drops both the underline
                    // and the default link colour, so the ForegroundColorSpan over the same range
                    // supplies the colour.
                    ds.setUnderlineText(false);
                }
            }, 79, 103, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(getColor(R.color.Tomato)), 79, 103, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, ExplainHtmlActivity.class);
                    intent.putExtra("ExpalinType", ExplainTypeEnum.privacy_statement);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 108, 124, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(getColor(R.color.Tomato)), 108, 124, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, ExplainHtmlActivity.class);
                    intent.putExtra("ExpalinType", ExplainTypeEnum.user_agree);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 15, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(getColor(R.color.Tomato)), 15, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, ExplainHtmlActivity.class);
                    intent.putExtra("ExpalinType", ExplainTypeEnum.privacy_statement);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 24, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(getColor(R.color.Tomato)), 24, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.login_bt) {
            // Ignores a quick second tap, so a double tap does not send two login requests.
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            // In debuggable builds, entering "12345" in both fields skips validation and the
            // network; the test_user_login handler case does the rest.
            if (AppConfig.FLAG_DEBUGGABLE && "12345".equals(numberEt.getText().toString()) && "12345".equals(codeEt.getText().toString())) {
                LoadDialog.show(this);
                mHandler.sendEmptyMessage(test_user_login);
                return;
            }
            if ("".equals(numberEt.getText().toString())) {
                Toast.makeText(this, getString(R.string.text_input_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the length is checked here: the number must be exactly 11 characters.
            if (numberEt.getText().toString().length() != 11) {
                Toast.makeText(this, getString(R.string.please_input_11_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            if ("".equals(codeEt.getText().toString())) {
                Toast.makeText(this, getString(R.string.text_code_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // The agreement checkbox is checked after the input fields, so input errors are
            // reported first.
            if (!cb_xieyi.isChecked()) {
                Toast.makeText(this, getString(R.string.text_xieyi), Toast.LENGTH_SHORT).show();
                return;
            }
            if (loginPresenter != null) {
                // The loading dialog stays up until a handler case dismisses it; each LOGIN_ID
                // outcome leads to one, either directly or through GETINFO and then to_main.
                LoadDialog.show(this);
                loginPresenter.mobileLogin(LOGIN_ID, numberEt.getText().toString(), codeEt.getText().toString());
            }
        } else if (id == R.id.code_tv) {
            // Requesting a code validates the number the same way as login does, but does not
            // require the agreement checkbox.
            if ("".equals(numberEt.getText().toString())) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.text_input_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            if (numberEt.getText().toString().length() != 11) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.please_input_11_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Needs mobile data or Wi-Fi to be on. Any exception from the network check is
                // reported with the same network-error toast.
                if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this)) {
                    Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The countdown starts before the request, so the label changes at once. A failed
                // reply in updataView cancels the countdown and restores the label.
                if (myCountDownTimer != null && loginPresenter != null) {
                    myCountDownTimer.start();
                    loginPresenter.getSmsCodeNeedConfig(GET_CODE_ID, numberEt.getText().toString(), "login_confirm");
                }
            } catch (Exception e) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.wechat_iv) {
            // Each third-party branch runs the same steps in the same order: agreement, record the
            // platform, installed check, network check, then start authorization and show the
            // loading dialog.
            if (!cb_xieyi.isChecked()) {
                Toast.makeText(this, getString(R.string.text_xieyi), Toast.LENGTH_SHORT).show();
                return;
            }
            clickThreeType = CLICK_VX;
            boolean isVxAppInstall = ShareUtils.isAppInstall(this, PACKAGE_NAME_VX);
            if (!isVxAppInstall) {
                Toast.makeText(this, getString(R.string.text_no_install_wx), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this)) {
                    Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The WeChat authorization outcome comes back as a WX_LOGIN event in updateView.
                AccountThreeWXUtil.weChatAuth();
                LoadDialog.show(this);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.qq_iv) {
            if (!cb_xieyi.isChecked()) {
                Toast.makeText(this, getString(R.string.text_xieyi), Toast.LENGTH_SHORT).show();
                return;
            }
            clickThreeType = CLICK_QQ;
            boolean isQQAppInstall = ShareUtils.isAppInstall(this, PACKAGE_NAME_QQ);
            if (!isQQAppInstall) {
                Toast.makeText(this, getString(R.string.text_no_install_qq), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this)) {
                    Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The QQ SDK returns its reply through onActivityResult, which forwards it to
                // Tencent while clickThreeType is CLICK_QQ.
                AccountThreeQQUtil.LoginQQ(this);
                LoadDialog.show(this);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.sina_iv) {
            if (!cb_xieyi.isChecked()) {
                Toast.makeText(this, getString(R.string.text_xieyi), Toast.LENGTH_SHORT).show();
                return;
            }
            clickThreeType = CLICK_WB;
            boolean isWbAppInstall = ShareUtils.isAppInstall(this, PACKAGE_NAME_WB);
            if (!isWbAppInstall) {
                Toast.makeText(this, getString(R.string.text_no_install_wb), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this)) {
                    Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The Weibo reply also comes through onActivityResult, which forwards it to the
                // SDK while clickThreeType is CLICK_WB. The profile result is then handled in
                // updataView under WeiBoUtil.GET_WB_INFO.
                WeiBoUtil.getInstance().startAuth(this, this);
                LoadDialog.show(this);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void updataView(int vId, long res, BaseInfo bi, Collection<? extends BaseInfo> entityList, Object... force) {
        super.updataView(vId, res, bi, entityList, force);

        LoggerUtil.e(TAG, "vId ====>" + vId);
        // A successful phone login with a non-null info becomes login_success carrying that info.
        // A success with no info, or any other result except an expired code, becomes login_fail.
        if (vId == LOGIN_ID) {
            if (res == StateCode.HTTP_REQUEST_SUCCESS) {
                if (bi != null) {
                    Message msg = new Message();
                    msg.obj = bi;
                    msg.what = login_success;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(login_fail);
                }
            } else if (res == StateCode.SMS_CODE_EXPIRES) {
                mHandler.sendEmptyMessage(sms_code_expires);
            } else {
                mHandler.sendEmptyMessage(login_fail);
            }
        } else if (vId == GET_CODE_ID) {
            // For GET_CODE_ID, 1 needs no action because the countdown is already running. 2 is
            // treated as a network error. Every other value is treated as a failed code request,
            // which also resets the countdown.
            if (res != 1) {
                if (res == 2) {
                    myCountDownTimer.cancel();
                    // The reset is queued on mHandler ahead of net_err, so the label reads "get
                    // again" before the network toast appears.
                    mHandler.post(myCountDownTimer::onFinish);
                    mHandler.sendEmptyMessage(net_err);
                } else {
                    mHandler.sendEmptyMessage(getCode_fail);
                }
            }
        } else if (vId == LOGIN_THREE) {
            if (res == 1) {
                // Expects force[0] to be the UserInfo; if force is empty or holds another type,
                // this line throws.
                UserInfo userInfo = (UserInfo) force[0];
                Message msg = new Message();
                msg.what = three_login_ok;
                msg.obj = userInfo;
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(three_login_fail);
            }
        } else if (vId == GETINFO) {//获取用户信息
            if (res == 1) {
                String imgUrl = null;
                String name = null;
                // Chooses the avatar and name that were saved under the keys for the last platform
                // pressed. After a phone login with clickThreeType still at -1, both stay null and
                // nothing is filled in.
                if (clickThreeType > 0) {
                    if (clickThreeType == CLICK_VX) {
                        imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_img_url");
                        name = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_name");
                    } else if (clickThreeType == CLICK_QQ) {
                        imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_img_url");
                        name = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_name");
                    } else if (clickThreeType == CLICK_WB) {
                        imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_img_url");
                        name = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_name");
                    }
                }
                if (userPresenter != null) {
                    UserInfo info = userPresenter.getUserInfo();
                    if (info != null) {
                        //服务端没有写头像和昵称 直接上传
                        if (info.getIcon() == null && imgUrl != null) {
                            info.setIcon(imgUrl);
                            userPresenter.setUserInfo(info);
                        }
                        if (info.getUserName() == null && name != null) {
                            info.setUserName(name);
                            userPresenter.setUserInfo(info);
                        }
                        userPresenter.saveUserToNet(6666, info);
                    }
                }
                mHandler.sendEmptyMessage(to_main);
            } else {
                mHandler.sendEmptyMessage(login_fail);
            }
        } else if (vId == WeiBoUtil.GET_WB_INFO) {
            // 1 continues as a third-party login with platform code 3, and 0 reports an
            // authorization failure. Any other value is ignored and leaves the loading dialog
            // showing.
            if (res == 1) {
                loginThreePresenter.onThreeLogin(LOGIN_THREE, 3, AppConfig.PID);
            } else if (res == 0) {
                mHandler.sendEmptyMessage(three_author_fail);
            }
        } else if (vId == IS_WEIXIN_LOGIN) {
            // A bound WeChat account continues as platform code 1. An unbound one opens the
            // bind-number screen with login_type 1 instead.
            if (res == 1) {//微信已经绑定
                LoggerUtil.e(TAG, "微信已经绑定");
                loginThreePresenter.onThreeLogin(LOGIN_THREE, 1, AppConfig.PID);
            } else {//微信未绑定
                LoggerUtil.e(TAG, "微信未绑定");
                Intent toAccountNumberBindIntent = new Intent(LoginActivity.this, AccountThreeBindNumberActivity.class);
                toAccountNumberBindIntent.putExtra("login_type", 1);
                startActivity(toAccountNumberBindIntent);
            }
        }
    }

    /**
     * 更新数据
     *
     * @param eventid
     * @param property
     * @param obj
     */
    @Override
    public void updateView(EventType eventid, String property, Object... obj) {
        // obj[0] must be an Integer result code, since the unboxing cast throws otherwise. For
        // WeChat: 1 continues the login, 2 fails, and any other value quietly dismisses the
        // loading dialog through QQ_LOGIN_CANCEL.
        if (eventid == OtherEventID.WX_LOGIN) {
            if (obj != null) {
                int res = (int) obj[0];
                if (res == 1) {
                    loginThreePresenter.onThreeLogin(LOGIN_THREE, 1, AppConfig.PID);
                } else if (res == 2) {
                    mHandler.sendEmptyMessage(login_fail);
                } else {
                    mHandler.sendEmptyMessage(QQ_LOGIN_CANCEL);
                }
            }
        } else if (eventid == OtherEventID.QQ_LOGIN) {
            // For QQ, 1 continues the login with platform code 2; any other value is handled as a
            // cancel.
            if (obj != null) {
                int res = (int) obj[0];
                if (res == 1) {
                    loginThreePresenter.onThreeLogin(LOGIN_THREE, 2, AppConfig.PID);
                } else {
                    mHandler.sendEmptyMessage(QQ_LOGIN_CANCEL);
                }
            }
        } else if (eventid == OtherEventID.WB_LOGIN) {
            // For Weibo only 2 is acted on here; success continues through the GET_WB_INFO branch
            // of updataView.
            if (obj != null) {
                int res = (int) obj[0];
                if (res == 2) {
                    mHandler.sendEmptyMessage(login_fail);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the SDK for the last platform pressed receives the activity result, so QQ and Weibo
        // replies are not mixed up.
        if (clickThreeType == CLICK_QQ) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new AccountThreeQQUtil.BaseUiListener());
        }
        if (clickThreeType == CLICK_WB) {
            WeiBoUtil.getInstance().mWBAPI.authorizeCallback(this, requestCode, resultCode, data);
        }
        // Coming back from the app settings screen checks the permissions again, so permissions
        // granted there lead on to initData.
        if (requestCode == PERMISSIONS_SETTING_CODE) {
            requestPermissions(permission);
        }
    }

    private void setButtonStatus() {
    }

/**************************************************************************************************/

    @Override
    public void onWeiBoInitState(String initState) {
    }
/***********************************************Hander*********************************************/

    private static final int test_user_login = 10001;
    /**
     * What codes for mHandler; every value in this group must be unique, because the switch below
     * dispatches on them.
     */
    private static final int login_fail = 10002;
    private static final int getCode_fail = 10003;

    private static final int to_main = 10004;
    private static final int three_login_ok = 10005;
    private static final int three_author_fail = 10006;
    private static final int three_login_fail = 10007;
    private static final int net_err = 10008;

    private static final int user_is_login = 10009;
    private static final int login_success = 10010;
    private static final int sms_code_expires = 10012;

    private static final int QQ_LOGIN_CANCEL = 150000;

    /**
     * A Handler built without a Looper attaches to the thread that creates the activity, which is
     * the main thread, so handleMessage can safely update views.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case test_user_login://演示账号登录
                    LoadDialog.dismiss(LoginActivity.this);
                    // Stores a fixed id and token, marks TEST_USER as true and IS_AI_LLM as false,
                    // and keeps a local UserInfo, all without a network call, then opens the main
                    // screen.
                    SharedPreferencesUser.setSharedStringData(getApplicationContext(), SharedPreferencesUser.USER_ID, "12345");
                    SharedPreferencesUser.setSharedStringData(getApplicationContext(), SharedPreferencesUser.USER_TOKEN, "12345");
                    SharedPreferencesUser.setSharedBooleanData(getApplicationContext(), SharedPreferencesUser.IS_AI_LLM, false);
                    SharedPreferencesUser.setSharedBooleanData(getApplicationContext(), SharedPreferencesUser.TEST_USER, true);
                    UserInfo testInfo = new UserInfo();
                    testInfo.setUserId("12345");
                    testInfo.setUserName("Test User");
                    if (null != userPresenter) {
                        userPresenter.setUserInfo(testInfo);
                    }
                    startMainActivity();
                    break;
                case login_fail:
                    // Each failure that reaches this case clears the stored USER_ID before showing
                    // the toast.
                    SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID, "");
                    LoadDialog.dismiss(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, AppConfig.mContext.getResources().getString(R.string.text_login_fail), Toast.LENGTH_SHORT).show();
                    break;
                case QQ_LOGIN_CANCEL:
                    LoadDialog.dismiss(LoginActivity.this);
                    break;
                case getCode_fail:
                    Toast.makeText(LoginActivity.this, AppConfig.mContext.getResources().getString(R.string.text_get_code_fail), Toast.LENGTH_SHORT).show();
                    if (myCountDownTimer != null) {
                        myCountDownTimer.cancel();
                        myCountDownTimer.onFinish();
                    }
                    break;
                case sms_code_expires:
                    LoadDialog.dismiss(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, AppConfig.mContext.getResources().getString(R.string.text_sms_code_expires), Toast.LENGTH_SHORT).show();
                    break;
                case three_author_fail:
                    LoadDialog.dismiss(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, getString(R.string.text_sq_fail), Toast.LENGTH_SHORT).show();
                    break;
                case three_login_fail:
                    LoadDialog.dismiss(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, AppConfig.mContext.getResources().getString(R.string.text_three_login_fail), Toast.LENGTH_SHORT).show();
                    break;
                case three_login_ok:
                    //登录接口 接口服务器过期时间 时间戳
                    long start = System.currentTimeMillis() / 1000;
                    SharedPreferencesUser.setSharedLongData(AppConfig.mContext, SharedPreferencesUser.REFRESH_TOKEN_TIMESTAMP, start);
                    String user_id = SharedPreferencesUser.getSharedStringData(LoginActivity.this, SharedPreferencesUser.USER_ID);
                    // An empty stored user id after a third-party login opens the bind prompt,
                    // tagged with the platform. Otherwise the profile is fetched under GETINFO,
                    // which ends in to_main.
                    if (CommonUtils.isEmtype(user_id)) {
                        LoadDialog.dismiss(LoginActivity.this);
                        Intent toAccountBindIntent = new Intent(LoginActivity.this, AccountThreeBindToastActivity.class);
                        toAccountBindIntent.putExtra("login_type", clickThreeType);
                        startActivity(toAccountBindIntent);
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.text_three_login_ok), Toast.LENGTH_SHORT).show();
                        if (null != userPresenter) {
                            userPresenter.getUserFromNet(GETINFO);   //获取个人信息
                        }
                    }
                    break;
                case login_success:
                    UserInfo userInfo = (UserInfo) msg.obj;
                    if (null != userPresenter) {
                        userPresenter.setUserInfo(userInfo);
                    }
                    //登录接口 接口服务器过期时间 时间戳
                    long currentTime = System.currentTimeMillis() / 1000;
                    SharedPreferencesUser.setSharedLongData(AppConfig.mContext, SharedPreferencesUser.REFRESH_TOKEN_TIMESTAMP, currentTime);

                    // A stored value of 0 takes the existing-user path (fetch the profile, then
                    // main). Any other value opens the sex-selection setup screen with
                    // first_login_set and closes this screen.
                    if (SharedPreferencesUser.getSharedIntData(LoginActivity.this, SharedPreferencesUser.USER_LOGIN_NEW_USER) == 0) {
                        if (null != userPresenter) {
                            userPresenter.getUserFromNet(GETINFO);   //获取个人信息
                        }
                    } else {
                        LoadDialog.dismiss(LoginActivity.this);
                        Toast.makeText(LoginActivity.this, getString(R.string.text_login_ok), Toast.LENGTH_SHORT).show();
                        Class<?> nextActivity = SexActivity.class;
                        Intent intent = new Intent(LoginActivity.this, nextActivity);
                        // login_type is added only when a third-party button was pressed at some
                        // point on this screen, since clickThreeType keeps its last value.
                        if (clickThreeType > 0) {
                            intent.putExtra("login_type", clickThreeType);
                        }
                        intent.putExtra("first_login_set", true);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case net_err:
                    LoadDialog.dismiss(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, getString(R.string.net_status_error), Toast.LENGTH_SHORT).show();
                    break;
                case user_is_login:
                    LoadDialog.dismiss(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, getString(R.string.user_islogin), Toast.LENGTH_SHORT).show();
                    break;
                case to_main:
                    // TEST_USER is cleared, so a real login does not carry over the demo flag.
                    SharedPreferencesUser.setSharedBooleanData(mContext, SharedPreferencesUser.TEST_USER, false);
                    startMainActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 跳转到主界面
     */
    private void startMainActivity() {
        LoadDialog.dismiss(LoginActivity.this);
        // The stored IS_APP value is compared with IsAppEnum ordinals, so reordering that enum
        // changes which route is chosen. If no branch matches, nothing navigates and this screen
        // stays open with the dialog dismissed.
        int isAPP = SharedPreferencesUser.getSharedIntData(getApplicationContext(), SharedPreferencesUser.IS_APP);
        if (isAPP == IsAppEnum.FD122.ordinal()) {
            ARouter.getInstance().build("/fd122/MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    // Finishes only once the router reports arrival, so a failed navigation leaves
                    // the login screen open.
                    LoginActivity.this.finish();
                }
            });

        } else if (isAPP == IsAppEnum.FD170.ordinal()) {
            ARouter.getInstance().build("/fd170/FD170MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    LoginActivity.this.finish();
                }
            });

        } else if (isAPP == IsAppEnum.ZY011.ordinal()) {
            ARouter.getInstance().build("/zy011/ZY011MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    LoginActivity.this.finish();
                }
            });
        }

    }

/***********************************************验证码倒计时类****************************************/

    private class MyCountTimer extends CountDownTimer {

        /**
         * Runs the 60-second countdown shown on the get-code label.
         */
        public MyCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the label unclickable on every tick, so another code cannot be requested
            // during the countdown. For example, 42,300 ms left is shown as "42s" after integer
            // division.
            codeTv.setClickable(false);
            codeTv.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Also called directly after a failed request to restore the label and make it
            // clickable again.
            codeTv.setText(AppConfig.mContext.getResources().getString(R.string.text_get_code_again));
            codeTv.setClickable(true);
        }
    }

/***********************************************更新UI********************************************/

    private Dialog dialog;
    private long lastClickTime;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the consent dialog here keeps it from staying attached to the window of a
        // destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Unregisters the listener with the same array used to register it, and cancels the timer
        // so onTick stops writing to codeTv.
        PropertyObservable.getInstance().removeListener(this, eventIDs);
        myCountDownTimer.cancel();
    }

    /**
     * Creates the consent dialog once and reuses it on later calls. It cannot be cancelled, so the
     * user must choose cancel or agree.
     */
    public void showDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_agree_privacy_protocol, null);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
        }
        dialog.show();
        // The content is replaced after show(), because AlertDialog installs its own layout when
        // first shown and would overwrite an earlier content view.
        dialog.getWindow().setContentView(inflate);
        // A transparent background lets the inflated layout's own shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false);
        TextView dialogCancel = (TextView) inflate.findViewById(R.id.dialog_cancel_tv);
        TextView dialogAgain = (TextView) inflate.findViewById(R.id.dialog_again_tv);
        TextView dialogContent = (TextView) inflate.findViewById(R.id.dialog_content_tv2);
        SpannableString spanStr = getDialogClickableSpan();
        dialogContent.setText(spanStr);
        dialogContent.setMovementMethod(LinkMovementMethod.getInstance());

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining consent closes the login screen.
                finish();
            }
        });
        dialogAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Storing the flag means onCreate skips this dialog next time. The SDK setup that
                // follows is the same as in onCreate's consented branch.
                SharedPreferencesUser.setSharedBooleanData(LoginActivity.this, SharedPreferencesUser.AGREE_PRIVACY_PROTOCOL, true);
                WeiBoUtil.getInstance().setOnInitWeiBoSDKListener(LoginActivity.this);
                WeiBoUtil.getInstance().initWeiBoSDK(LoginActivity.this, LoginActivity.this);
                IWXAPI wxapi = WXAPIFactory.createWXAPI(LoginActivity.this, "WX_APP_ID_PLACEHOLDER", true);
                wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
            }
        });
    }

    /**
     * Works like getClickableSpan, but the offsets point into dialog_agree_p_p_t2: 29 to 53 and 58
     * to 74 for English, and 9 to 17 and 18 to 24 otherwise. The end index is excluded, and all
     * four pairs must change if that text changes.
     */
    private SpannableString getDialogClickableSpan() {
        // 准备一个SpannableString对象
        SpannableString spanStr = new SpannableString(getString(R.string.dialog_agree_p_p_t2));
        String currentLanguage = getLanguage();
        if (currentLanguage.contains("en")) {
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, ExplainHtmlActivity.class);
                    intent.putExtra("ExpalinType", ExplainTypeEnum.user_agree);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 29, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(getColor(R.color.Tomato)), 29, 53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //给某文本添加点击事件
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, ExplainHtmlActivity.class);
                    intent.putExtra("ExpalinType", ExplainTypeEnum.privacy_statement);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 58, 74, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(getColor(R.color.Tomato)), 58, 74, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, ExplainHtmlActivity.class);
                    intent.putExtra("ExpalinType", ExplainTypeEnum.user_agree);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(getColor(R.color.Tomato)), 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, ExplainHtmlActivity.class);
                    intent.putExtra("ExpalinType", ExplainTypeEnum.privacy_statement);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(getColor(R.color.Tomato)), 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

/*******************************权限相关管理****************************************/

    private String[] permission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Connects the permission results to what follows: a grant runs initData, a plain denial shows
     * the retry prompt, and the other case shows the settings prompt.
     */
    public void initPermissionListener() {
        setPermissionListener(new PermissionListener() {
            @Override
            public void onGranted(int what) {
                initData();
            }

            @Override
            public void onDenied(int what, List<String> denyPermissions) {
                OnPermissionDenied();
            }

            @Override
            public void onShouldShowRationale(int what, List<String> permissions) {
                OnNeverAskAgain();
            }
        });
    }

    /**
     * Requests only the permissions that are still missing, and skips null entries. If nothing is
     * missing, onGranted is called synchronously, so initData runs inside onCreate.
     */
    public void requestPermissions(String[] permissions) {
        List<String> denyPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (permission != null && ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(permission);
            }
        }

        if (denyPermissions.isEmpty()) {
            if (listener != null) {
                listener.onGranted(0);
            }
        } else {
            requestPermissions(denyPermissions.toArray(new String[denyPermissions.size()]), PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Ignores other request codes and empty result arrays; the arrays are empty when a
        // permission request is interrupted.
        if (requestCode != PERMISSIONS_REQUEST_CODE || grantResults.length <= 0) {
            return;
        }

        List<String> deniedPermissions = new ArrayList<>();
        // permissions and grantResults are paired by index.
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        if (deniedPermissions.isEmpty()) {
            if (this.listener != null) {
                this.listener.onGranted(0);
            }
        } else {
            // Collects the denied permissions for which the system would not show a rationale. If
            // that list is empty, onDenied shows the retry prompt. If it has any entries,
            // onShouldShowRationale opens the settings prompt. Both receive the full denied list.
            // For example, refusing both permissions once leaves rationale available for both, so
            // the retry prompt appears.
            ArrayList<String> rationalePermissions = new ArrayList<>();
            for (String request : deniedPermissions) {
                if (!shouldShowRequestPermissionRationale(request)) {
                    rationalePermissions.add(request);
                }
            }

            if (rationalePermissions.isEmpty()) {
                if (this.listener != null) {
                    this.listener.onDenied(0, deniedPermissions);
                }
            } else {
                if (this.listener != null) {
                    this.listener.onShouldShowRationale(0, deniedPermissions);
                }
            }
        }
    }

    /**
     * Opens this app's details page in system settings using PERMISSIONS_SETTING_CODE, so that
     * onActivityResult checks the permissions again on return. Cancel closes the screen.
     */
    private void OnNeverAskAgain() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.text_tip));
        alert.setMessage(getString(R.string.text_setting_detail));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.common_ok), (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, PERMISSIONS_SETTING_CODE);
        });
        alert.setNegativeButton(getString(R.string.common_cancel), (dialog, which) -> {
            finish();
        });
        alert.show();
    }

    /**
     * Next asks again for the permissions still missing; cancel closes the screen.
     */
    private void OnPermissionDenied() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.text_tip));
        alert.setMessage(getString(R.string.text_need_permissions));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.common_next), (dialog, which) -> {
            requestPermissions(permission);
        });
        alert.setNegativeButton(getString(R.string.common_cancel), (dialog, which) -> {
            finish();
        });
        alert.show();
    }

    /**
     * The code used for the runtime permission request; onRequestPermissionsResult ignores results
     * with any other code.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    /**
     * The code used when returning from the settings screen, which onActivityResult uses to
     * trigger the permission check again.
     */
    private static final int PERMISSIONS_SETTING_CODE = 2;
}
