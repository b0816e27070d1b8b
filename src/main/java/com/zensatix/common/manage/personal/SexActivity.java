/*
 * Lets the user pick a gender and shows an avatar, in one of two modes chosen by the
 * "first_login_set" intent extra. In the editing mode, Save stores userInfo locally and, unless
 * the account is the test user, uploads it; the upload reply arrives in updataView and is turned
 * into a Handler message that either closes the screen or shows a network error toast. In the
 * first-login mode, Next stores the record and opens WeightActivity, while Skip stores, uploads
 * under request id 6666 and routes to a main screen chosen by the IS_APP preference. The radio
 * group listener writes the choice straight into the userInfo field that every button reads.
 */
package com.zensatix.common.manage.personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.enums.IsAppEnum;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.NetWorkUtils;

import java.util.Collection;

/**
 * 设置性别
 */

public class SexActivity extends BaseActivity {
    private static String TAG = "SexActivity";
    /**
     * Message codes posted to mHandler by onClick and updataView; they must differ because
     * handleMessage tests each one.
     */
    private static final int net_err = 1001;//网络异常
    private static final int request_ok = 1002;//请求成功

    private ImageView backIv;
    private RadioGroup sexRadioGp;
    private RadioButton manRb;
    private RadioButton womanRb;

    private Button saveBt;
    private CircleImageView circleImageView;

    private Button nextBt;
    private TextView skipTv;

    private UserInfo userInfo = null;
    private UserPresenter userPresenter;

    /**
     * Read once in onCreate; when true, Save finishes right after the local save and skips the
     * upload.
     */
    private boolean isTestUser;

    /**
     * Stays 0 in the editing mode; the first-login mode sets it from "login_type", and values 1, 2
     * and 3 pick the wx, qq or weibo preference keys for avatar and name.
     */
    private int type = 0;

    /**
     * All reactions to a save result go through this handler: request_ok closes the screen,
     * net_err shows the net_status_error toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == net_err) {//网络异常
                Toast.makeText(SexActivity.this,
                        AppConfig.mContext.getResources().getString(R.string.net_status_error),
                        Toast.LENGTH_LONG).show();
            }
            if (msg.what == request_ok) {//请求成功
                finish();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_sex);

        // Created before initData, which loads the user record through it.
        userPresenter = new UserPresenter(this, this);

        // Defaults to false when the TEST_USER preference has never been written.
        isTestUser = SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext,
                SharedPreferencesUser.TEST_USER, false);

        initView();

        initData();
    }

    private void initView() {
        sexRadioGp = (RadioGroup) findViewById(R.id.sex_rg);
        manRb = (RadioButton) findViewById(R.id.sex_man_rb);
        womanRb = (RadioButton) findViewById(R.id.sex_woman_rb);
        circleImageView = (CircleImageView) findViewById(R.id.mime_sex_pic_iv);

        backIv = (ImageView) findViewById(R.id.sex_back_iv);
        backIv.setOnClickListener(this);

        saveBt = (Button) findViewById(R.id.sex_save_bt);
        nextBt = (Button) findViewById(R.id.sex_nex_bt);

        saveBt.setOnClickListener(this);
        nextBt.setOnClickListener(this);

        skipTv = (TextView) findViewById(R.id.sex_skip_tv);
        skipTv.setOnClickListener(this);

        Intent intent = getIntent();
        // A missing "login_type" extra defaults to 1, so the first-login mode always ends up with
        // a positive type. INVISIBLE keeps the hidden button's layout space.
        if (intent != null && intent.getBooleanExtra("first_login_set", false)) {
            this.type = intent.getIntExtra("login_type", 1);
            nextBt.setVisibility(View.VISIBLE);
            saveBt.setVisibility(View.INVISIBLE);
            backIv.setVisibility(View.VISIBLE);
            skipTv.setVisibility(View.VISIBLE);
        } else {
            saveBt.setVisibility(View.VISIBLE);
            nextBt.setVisibility(View.INVISIBLE);
            backIv.setVisibility(View.VISIBLE);
            skipTv.setVisibility(View.INVISIBLE);
        }

        // Registered before initData runs, so initData's setChecked calls fire it; the null guard
        // covers any check change made before userInfo has been assigned.
        sexRadioGp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (userInfo == null) {
                    return;
                }
                // Any checked id other than the male button maps to 1.
                if (checkedId == R.id.sex_man_rb) { //男
                    userInfo.setGender(0);
                } else {//女
                    userInfo.setGender(1);
                }
            }
        });
    }


    private void initData() {
        // A stored USER_ID selects the record by id; without one, the presenter's default record
        // is used.
        String userId = SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ID);
        if (!CommonUtils.isEmtype(userId)) {
            userInfo = userPresenter.getUserIDInfo(userId);
        } else {
            userInfo = userPresenter.getUserInfo();
        }

        if (userInfo != null) {
            // Normalises gender to 0 or 1 to match the radio buttons, e.g. a stored 2 checks the
            // female button and is rewritten as 1.
            if (userInfo.getGender() == 0) {
                manRb.setChecked(true);
                userInfo.setGender(0);

            } else {
                womanRb.setChecked(true);
                userInfo.setGender(1);
            }

            // A positive type means the first-login mode, where the avatar comes from the
            // login-type preference; a type outside 1 to 3 leaves imgUrl null and shows the
            // default avatar.
            if (type > 0) {
                String imgUrl = null;
                if (type == 1) {
                    imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_img_url");
                } else if (type == 2) {
                    imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_img_url");
                } else if (type == 3) {
                    imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_img_url");
                }
                if (!CommonUtils.isEmtype(imgUrl)) {
                    //设置头像
                    Glide.with(SexActivity.this).load(imgUrl)

                            .addListener(new RequestListener<Drawable>() {
                                // Shows the get_head_failure toast; returning false lets Glide
                                // still apply the error drawable.
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    Toast.makeText(SexActivity.this,
                                            AppConfig.mContext.getResources().getString(R.string.get_head_failure),
                                            Toast.LENGTH_LONG).show();
                                    return false;
                                }

                                // Returning false lets Glide place the image into circleImageView
                                // as usual.
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })

                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.avatar)//设置占位图
                            .error(R.drawable.avatar)//加载错误的图片
                            .dontAnimate()
                            .into(circleImageView);
                } else {
                    //设置默认头像
                    circleImageView.setImageResource(R.drawable.avatar);
                }
            } else {
                // The editing mode uses the icon stored on the user record.
                if (!CommonUtils.isEmtype(userInfo.getIcon())) {
                    String iconUrl;
                    // A value containing "http" is used as is; anything else gets the
                    // http_setting_resource prefix, e.g. icon "a.png" becomes that prefix followed
                    // by "a.png".
                    if (userInfo.getIcon().contains("http")) {
                        iconUrl = userInfo.getIcon();
                    } else {
                        iconUrl = getString(R.string.http_setting_resource) + userInfo.getIcon();
                    }
                    // Memory and disk caching are both disabled, so the icon is fetched again each
                    // time this screen loads it.
                    Glide.with(SexActivity.this).load(iconUrl)

                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    Toast.makeText(SexActivity.this,
                                            AppConfig.mContext.getResources().getString(R.string.get_head_failure),
                                            Toast.LENGTH_LONG).show();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })

                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.avatar)//设置占位图
                            .error(R.drawable.avatar)//加载错误的图片
                            .dontAnimate()
                            .into(circleImageView);
                } else {
                    //设置默认头像
                    circleImageView.setImageResource(R.drawable.avatar);
                }
            }
        } else {
            // With no stored user, a new record defaults to female (gender 1) with the default
            // avatar. After this branch userInfo is never null, which the Skip branch relies on.
            userInfo = new UserInfo();
            circleImageView.setImageResource(R.drawable.avatar);
            womanRb.setChecked(true);
            userInfo.setGender(1);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.sex_back_iv) {
            finish();
        } else if (id == R.id.sex_save_bt) {
            try {
                // Save continues only if one of these two checks returns true; otherwise the
                // net_err toast is shown and nothing is saved.
                boolean mobileStatus = NetWorkUtils.isMobileDataEnable(this);
                boolean wifiStatus = NetWorkUtils.isWifiDataEnable(this);
                if (mobileStatus || wifiStatus) {
                    // The record is saved locally before any upload, so the local copy keeps the
                    // new gender even if the upload then fails.
                    if (userPresenter != null && userInfo != null) {
                        //保存用户信息、覆盖本地缓存
                        userPresenter.setUserInfo(userInfo);
                        // The upload is tagged with R.id.sex_save_bt so updataView can match the
                        // reply. For a test user no upload is made and no reply arrives.
                        if (isTestUser) {
                            finish();
                        } else {
                            //上传云平台
                            userPresenter.saveUserToNet(R.id.sex_save_bt, userInfo);
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(net_err);
                }
            } catch (Exception e) {
                // Exceptions are only printed, and the screen stays open.
                e.printStackTrace();
            }
        } else if (id == R.id.sex_nex_bt) {
            // Next needs a stored USER_ID. It copies the id and account name into the record, then
            // replaces the icon and name with the login-type values when those are non-empty.
            if (userPresenter != null && userInfo != null) {
                if (!TextUtils.isEmpty(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID))) {
                    userInfo.setUserId(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID));
                    userInfo.setUserName(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT));

                    String imgUrl = null;
                    String name = null;
                    if (type == 1) {
                        imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_img_url");
                        name = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_name");
                    } else if (type == 2) {
                        imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_img_url");
                        name = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_name");
                    } else if (type == 3) {
                        imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_img_url");
                        name = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_name");
                    }
                    if (!TextUtils.isEmpty(imgUrl)) {
                        userInfo.setIcon(imgUrl);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        userInfo.setUserName(name);
                    }

                    // Next saves locally only, with no upload. It passes first_login_set=true to
                    // WeightActivity and leaves this screen on the back stack.
                    userPresenter.setUserInfo(userInfo);
                    Intent intent = new Intent(SexActivity.this, WeightActivity.class);
                    intent.putExtra("first_login_set", true);
                    startActivity(intent);
                } else {
                    // Without a user id, only the bind_failure toast is shown and nothing is
                    // stored.
                    Toast.makeText(SexActivity.this, getResources().getString(R.string.bind_failure), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.sex_skip_tv) {
            // Skip follows the same id check as Next but keeps the account name, because only the
            // icon is taken from the login-type preferences.
            if (!TextUtils.isEmpty(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID))) {
                userInfo.setUserId(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID));
                userInfo.setUserName(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT));
                String imgUrl = null;
                if (type == 1) {
                    imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_img_url");
                } else if (type == 2) {
                    imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_img_url");
                } else if (type == 3) {
                    imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_img_url");
                }
                if(!TextUtils.isEmpty(imgUrl)){
                    userInfo.setIcon(imgUrl);
                }
                try {
                    userPresenter.setUserInfo(userInfo);
                    // Blocks the main thread for 200 ms between the local save and the upload. An
                    // interruption is rethrown unchecked, which also skips the upload and
                    // navigation.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                //上传云平台
                userPresenter.saveUserToNet(6666, userInfo);
                // Id 6666 does not match the check in updataView, so the upload reply is ignored.
                // Navigation starts at once, without waiting for the upload.
                startMainActivity();
            } else {
                Toast.makeText(SexActivity.this, getResources().getString(R.string.bind_failure), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startMainActivity() {
        // IS_APP is compared with IsAppEnum ordinals; a value matching none of the three branches
        // navigates nowhere and leaves this screen open.
        int app = SharedPreferencesUser.getSharedIntData(getApplicationContext(), SharedPreferencesUser.IS_APP);
        if (app == IsAppEnum.FD122.ordinal()) {
            //跳转到app首页
            ARouter.getInstance().build("/fd122/MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    finish();
                }
            });
        } else if (app == IsAppEnum.FD170.ordinal()) {
            //跳转到app首页
            ARouter.getInstance().build("/fd170/FD170MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    finish();
                }
            });
        } else if (app == IsAppEnum.ZY011.ordinal()) {
            //跳转到app首页
            ARouter.getInstance().build("/zy011/ZY011MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    finish();
                }
            });
        }
    }

    @Override
    public void updataView(int viewId, long errorStatus, BaseInfo info, Collection<? extends BaseInfo> values, Object... object) {
        // Only replies tagged sex_save_bt are handled. HTTP_REQUEST_SUCCESS posts request_ok,
        // which closes the screen, and any other status posts net_err, which shows the toast.
        if (viewId == R.id.sex_save_bt) {
            if (errorStatus == StateCode.HTTP_REQUEST_SUCCESS) {
                //保存用户成功
                mHandler.sendEmptyMessage(request_ok);
            } else {
                mHandler.sendEmptyMessage(net_err);
            }
        }
    }
}
