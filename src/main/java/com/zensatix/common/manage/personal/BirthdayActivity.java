/*
 * Lets the user pick a birth year and month on two wheels, preloaded from the stored user profile,
 * and shows the profile avatar. The first_login_set intent extra picks the mode. In setup mode the
 * next button saves the date locally, uploads it unless the user is a test user, and routes to the
 * FD170 main screen. In normal mode the save button saves locally, then closes at once for a test
 * user, uploads when mobile data or Wi-Fi is on, or shows a network error. Upload replies reach
 * updataView, which forwards them to a main-looper handler that closes the screen or shows the
 * error.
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
import android.widget.Toast;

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
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.common.view.wheel.WheelBirthdayYMPicker;
import com.zensatix.common.view.wheel.WheelView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.NetWorkUtils;

import java.util.Collection;

public class BirthdayActivity extends BaseActivity {

    private static final String TAG = "BirthdayActivity";

    private UserPresenter userPresenter;

    private CircleImageView circleImageView;

    private WheelView yearWheelView;
    private WheelView monWheelView;
    /**
     * Wraps both wheels: initDateTimePicker seeds them with a year and a month, and getTime reads
     * back the value stored as the birthday.
     */
    private WheelBirthdayYMPicker birthdayPicker;

    /**
     * Stays null when the presenter returns no profile, and both click handlers then skip saving.
     */
    private UserInfo userInfo = null;

    /**
     * Message codes for mHandler: net_err shows the network error toast and request_ok closes the
     * activity.
     */
    private static final int net_err = 1001;
    private static final int request_ok = 1002;
    private Button saveBt;
    private Button nextBt;
    /**
     * Read once in onCreate from the TEST_USER preference. In this screen test users never trigger
     * an upload, from either button.
     */
    private boolean isTestUser;

    private ImageView backIv;

    /**
     * Bound to the main looper, so the toast and finish run on the UI thread whichever thread
     * sends the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == net_err) {
                Toast.makeText(BirthdayActivity.this, getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            } else if (msg.what == request_ok) {
                finish();
            }
            super.handleMessage(msg);
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_birthday);

        // The presenter must exist before initdata, because initdata pulls the profile from it.
        userPresenter = new UserPresenter(this, this);
        isTestUser = SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.TEST_USER, false);
        initView();
        initdata();

    }

    private void initView() {
        circleImageView = findViewById(R.id.mime_birthday_pic_iv);
        yearWheelView = findViewById(R.id.dialog_date_choice_dp1);
        monWheelView = findViewById(R.id.dialog_date_choice_dp2);
        yearWheelView.setValueTextSelColor(getResources().getColor(R.color.colorMainRbDefault));
        yearWheelView.setItemTextSelColor(getResources().getColor(R.color.color3D5165));
        yearWheelView.setEdit_text_size(5);
        monWheelView.setValueTextSelColor(getResources().getColor(R.color.colorMainRbDefault));
        monWheelView.setItemTextSelColor(getResources().getColor(R.color.color3D5165));
        monWheelView.setEdit_text_size(5);
        birthdayPicker = new WheelBirthdayYMPicker(yearWheelView, monWheelView);
        saveBt = findViewById(R.id.birthday_save_bt);
        nextBt = findViewById(R.id.birthday_nex_bt);
        saveBt.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        //左上角图标
        backIv = findViewById(R.id.birthday_back_iv);
        backIv.setOnClickListener(this);
        Intent intent = getIntent();
        // Setup mode shows next and hides save. Normal mode, and a missing intent, show save and
        // hide next. INVISIBLE keeps the hidden button's layout space.
        if (intent != null) {
            boolean isFirst = intent.getBooleanExtra("first_login_set", false);
            if (isFirst) {
                nextBt.setVisibility(View.VISIBLE);
                saveBt.setVisibility(View.INVISIBLE);
                backIv.setVisibility(View.VISIBLE);
            } else {
                saveBt.setVisibility(View.VISIBLE);
                nextBt.setVisibility(View.INVISIBLE);
                backIv.setVisibility(View.VISIBLE);
            }
        } else {
            saveBt.setVisibility(View.VISIBLE);
            nextBt.setVisibility(View.INVISIBLE);
            backIv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化数据
     */
    private void initdata() {
        if (userPresenter != null) {
            userInfo = userPresenter.getUserInfo();
        }
        if (userInfo != null) {
            String birthday = userInfo.getBirth();
            // An empty stored birthday falls back to the default_birth string resource.
            if (CommonUtils.isEmtype(birthday)) {
                birthday = getString(R.string.default_birth);
            }
            // Slashes become dashes so that both separators parse the same way; the year is the
            // text before the first dash.
            String yearString = birthday.replace("/", "-");
            //初始化生日选择控件
            String pickStringYear = yearString.split("-")[0];
            // A two-digit year takes chars 0-1 as the year and 3-4 as the month, so "90-05-01"
            // gives "90" and "05". A four-digit year takes 0-3 and 5-6, so "1990/05/01" becomes
            // "1990-05-01" and gives "1990" and "05". Both cases need a two-digit month. Any other
            // year length leaves the picker unseeded.
            if (pickStringYear != null && pickStringYear.length() == 2) {
                birthdayPicker.initDateTimePicker(yearString.substring(0, 2), yearString.substring(3, 5));
            } else if (pickStringYear != null && pickStringYear.length() == 4) {
                birthdayPicker.initDateTimePicker(yearString.substring(0, 4), yearString.substring(5, 7));
            }

            //头像
            if (!CommonUtils.isEmtype(userInfo.getIcon())) {
                String url;
                // An icon containing "http" is used as a full URL; anything else is a path
                // appended to the http_setting_resource base.
                if (userInfo.getIcon().contains("http")) {
                    url = userInfo.getIcon();
                } else {
                    url = getString(R.string.http_setting_resource) + userInfo.getIcon();
                }

                // Memory and disk caching are both off, so each opening fetches the current
                // avatar. Both callbacks return false, so after the failure toast Glide still
                // applies the error drawable.
                Glide.with(this).load(url).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Toast.makeText(BirthdayActivity.this, AppConfig.mContext.getResources().getString(R.string.get_head_failure), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).skipMemoryCache(true).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        placeholder(R.drawable.avatar).
                        error(R.drawable.avatar).
                        dontAnimate().
                        into(circleImageView);
            } else {
                circleImageView.setImageResource(R.drawable.avatar);
            }

        } else {

            String birthday = getString(R.string.default_birth);
            // Without a profile, the default string is cut as a four-digit year at 0-3 and a month
            // at 5-6, so it must hold at least seven characters in that shape.
            birthdayPicker.initDateTimePicker(birthday.substring(0, 4), birthday.substring(5, 7));
            circleImageView.setImageResource(R.drawable.avatar);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.birthday_save_bt) {
            try {
                if (userPresenter != null && userInfo != null) {
                    // The picked date is stored in the profile and saved locally through
                    // setUserInfo before any upload, so the local copy changes even if the upload
                    // fails.
                    String currentdate = birthdayPicker.getTime();
                    userInfo.setBirth(currentdate);

                    userPresenter.setUserInfo(userInfo);
                    if (isTestUser) {
                        finish();
                    } else {
                        // The upload is tagged with birthday_save_bt so that updataView recognizes
                        // the reply; with neither mobile data nor Wi-Fi enabled, only the error
                        // toast appears and the screen stays open.
                        if (NetWorkUtils.isMobileDataEnable(BirthdayActivity.this) ||
                                NetWorkUtils.isWifiDataEnable(BirthdayActivity.this)) {
                            userPresenter.saveUserToNet(R.id.birthday_save_bt, userInfo);
                        } else {
                            mHandler.sendEmptyMessage(net_err);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.birthday_nex_bt) {
            try {
                if (userPresenter != null && userInfo != null) {
                    String currentdate = birthdayPicker.getTime();
                    userInfo.setBirth(currentdate);

                    userPresenter.setUserInfo(userInfo);

                    if (!isTestUser) {
                        // This upload uses a request code other than birthday_save_bt, so
                        // updataView ignores its reply and navigation proceeds regardless of the
                        // result.
                        userPresenter.saveUserToNet(66666, userInfo);
                    }
                }
                // Waits 200 ms on the calling thread, then routes to the FD170 main screen. This
                // runs even when no profile was loaded and nothing was saved.
                Thread.sleep(200);
                //启动主页面
                ARouter.getInstance().build("/fd170/FD170MainActivity").navigation();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.birthday_back_iv) {
            finish();
        }
    }

    @Override
    public void updataView(int requestCode, long result, BaseInfo page, Collection<? extends BaseInfo> infos, Object... values) {

        // Only replies tagged birthday_save_bt are handled. HTTP_REQUEST_SUCCESS closes the
        // screen, and any other result shows the network error toast.
        if (requestCode == R.id.birthday_save_bt) {

            if (result == StateCode.HTTP_REQUEST_SUCCESS) {
                mHandler.sendEmptyMessage(request_ok);
            } else {
                mHandler.sendEmptyMessage(net_err);
            }
        }
    }
}
