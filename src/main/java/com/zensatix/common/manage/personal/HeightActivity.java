/*
 * Lets the user set a height on a ruler widget, preloaded from the stored profile or a default,
 * with the value echoed in a text view and the avatar shown. With first_login_set, the next button
 * saves locally and opens BirthdayActivity in setup mode. A skip link in that mode routes to the
 * main screen chosen by the IS_APP preference. Otherwise the save button stores locally and
 * uploads much as the birthday screen does. updataView passes the outcome to a main-looper handler
 * that closes the screen or shows a network error.
 */
package com.zensatix.common.manage.personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.common.view.rule.BooheeRuler;
import com.zensatix.common.view.rule.RulerCallback;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.NetWorkUtils;

import java.util.Collection;

public class HeightActivity extends BaseActivity {

    private static final String TAG = "HeightActivity";

    private UserPresenter userPresenter;
    /**
     * Mirrors the ruler value while the ruler moves; initdata sets its starting text.
     */
    private TextView height_tv;

    private CircleImageView circleImageView;

    private BooheeRuler ruler;

    private UserInfo userInfo = null;
    private Button saveBt;
    private Button nextBt;
    private boolean isTestUser;

    private ImageView backIv;
    /**
     * Last ruler scale reported. It starts at 0 and is written only in onScaleChanging, and both
     * saving paths cast it to int.
     */
    private float current_data;

    private static final int net_err = 1001;
    private static final int request_ok = 1002;
    private TextView skipTv;

    /**
     * Bound to the main looper, so the toast and finish run on the UI thread. net_err shows the
     * error and request_ok closes the screen.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == net_err) {
                Toast.makeText(HeightActivity.this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            } else if (msg.what == request_ok) {
                finish();
            }
            super.handleMessage(msg);
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_height);

        userPresenter = new UserPresenter(this, this);
        // The presenter is created before initdata, which reads the profile from it.
        isTestUser = SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.TEST_USER, false);

        initView();
        initdata();
    }

    private void initView() {
        height_tv = findViewById(R.id.info_height_tv);
        circleImageView = findViewById(R.id.mime_height_pic_iv);
        ruler = findViewById(R.id.height_ruler);

        //左上角图标
        backIv = findViewById(R.id.height_back_iv);
        backIv.setOnClickListener(this);
        saveBt = findViewById(R.id.height_save_bt);
        nextBt = findViewById(R.id.height_nex_bt);
        saveBt.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        skipTv = findViewById(R.id.height_skip_tv);
        skipTv.setOnClickListener(this);
        Intent intent = getIntent();
        // Setup mode shows next and skip and hides save. Normal mode, and a missing intent, show
        // save and hide next and skip. INVISIBLE keeps their layout space.
        if (intent != null) {
            boolean isFirst = intent.getBooleanExtra("first_login_set", false);
            if (isFirst) {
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
        } else {
            saveBt.setVisibility(View.VISIBLE);
            nextBt.setVisibility(View.INVISIBLE);
            backIv.setVisibility(View.VISIBLE);
            skipTv.setVisibility(View.INVISIBLE);
        }

        ruler.setCallback(new RulerCallback() {
            @Override
            public void onScaleChanging(float scale) {
                // The text gets the formatted value, while the raw float goes into current_data
                // for saving.
                height_tv.setText("" + StepUtil.formatHeight(scale));
                current_data = scale;
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initdata() {
        int heigh_i = 0;
        if (userPresenter != null) {
            userInfo = userPresenter.getUserInfo();
        }
        if (userInfo != null) {
            // A stored height of 0 or less counts as unset and is replaced by the default_heigh
            // integer resource.
            if (userInfo.getHeight() > 0) {
                heigh_i = userInfo.getHeight();
            } else {
                heigh_i = getResources().getInteger(R.integer.default_heigh);
            }

            height_tv.setText("" + heigh_i);
            // The ruler gets the same starting value as the text and is then redrawn with
            // refreshRuler.
            ruler.setCurrentScale(heigh_i);
            ruler.refreshRuler();
            //头像

            if (!CommonUtils.isEmtype(userInfo.getIcon())) {
                String url;
                // An icon containing "http" is a full URL; anything else is a path appended to the
                // http_setting_resource base.
                if (userInfo.getIcon().contains("http")) {
                    url = userInfo.getIcon();
                } else {
                    url = getString(R.string.http_setting_resource) + userInfo.getIcon();
                }

                // Caching is off so the current avatar is always fetched. Returning false lets
                // Glide still apply the error drawable after the toast.
                Glide.with(this).load(url).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Toast.makeText(HeightActivity.this, AppConfig.mContext.getResources().getString(R.string.get_head_failure), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.avatar).error(R.drawable.avatar).dontAnimate().
                        into(circleImageView);
            } else {
                circleImageView.setImageResource(R.drawable.avatar);
            }
        } else {
            // Without a profile, both the text and the ruler start at default_heigh, and the
            // avatar falls back to the default image.
            height_tv.setText("" + getResources().getInteger(R.integer.default_heigh));
            ruler.setCurrentScale(getResources().getInteger(R.integer.default_heigh));
            ruler.refreshRuler();
            circleImageView.setImageResource(R.drawable.avatar);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.height_back_iv) {
            finish();
        } else if (v.getId() == R.id.height_save_bt) {
            try {
                if (userPresenter != null && userInfo != null) {
                    // The cast drops the fraction, so a scale of 172.8 is saved as 172.
                    userInfo.setHeight((int) current_data);
                    userPresenter.setUserInfo(userInfo);
                    // A test user closes at once with no upload. Other users upload with the
                    // height_save_bt code only when mobile data or Wi-Fi is enabled, and otherwise
                    // get the error toast.
                    if (isTestUser) {
                        finish();
                    } else {
                        if (NetWorkUtils.isMobileDataEnable(HeightActivity.this) ||
                                NetWorkUtils.isWifiDataEnable(HeightActivity.this)) {
                            userPresenter.saveUserToNet(R.id.height_save_bt, userInfo);
                        } else {
                            mHandler.sendEmptyMessage(net_err);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.height_nex_bt) {
            // Next saves only locally, with no upload here. It then opens BirthdayActivity in
            // setup mode without finishing, so back returns to this screen.
            if (userPresenter != null && userInfo != null) {
                userInfo.setHeight((int) current_data);
                userPresenter.setUserInfo(userInfo);
            }
            Intent intent = new Intent(this, BirthdayActivity.class);
            intent.putExtra("first_login_set", true);
            startActivity(intent);
        } else if (v.getId() == R.id.height_skip_tv) {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        // IS_APP is compared against IsAppEnum ordinals, and FD122, FD170 and ZY011 each route to
        // their own main screen. Any other value starts nothing, and this screen stays open.
        int isAPP = SharedPreferencesUser.getSharedIntData(getApplicationContext(), SharedPreferencesUser.IS_APP);
        if (isAPP == IsAppEnum.FD122.ordinal()) {
            // Finishing inside onArrival closes this screen only after the route has been reached.
            ARouter.getInstance().build("/fd122/MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    HeightActivity.this.finish();
                }
            });
        } else if (isAPP == IsAppEnum.FD170.ordinal()) {
            ARouter.getInstance().build("/fd170/FD170MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    HeightActivity.this.finish();
                }
            });
        } else if (isAPP == IsAppEnum.ZY011.ordinal()) {
            ARouter.getInstance().build("/zy011/ZY011MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    HeightActivity.this.finish();
                }
            });
        }

    }

    @Override
    public void updataView(int requestCode, long result, BaseInfo page, Collection<? extends BaseInfo> infos, Object... values) {

        // Only replies tagged height_save_bt are handled. HTTP_REQUEST_SUCCESS closes the screen,
        // and any other result shows the network error toast.
        if (requestCode == R.id.height_save_bt) {

            if (result == StateCode.HTTP_REQUEST_SUCCESS) {
                mHandler.sendEmptyMessage(request_ok);
            } else {
                mHandler.sendEmptyMessage(net_err);
            }

        }
    }
}
