/*
 * Lets the user pick a body weight on a BooheeRuler, shows it with one decimal, and stores it in
 * the UserInfo held by UserPresenter. The "first_login_set" intent extra picks one of two modes:
 * an onboarding mode with Next and Skip, or an edit mode with Save. onCreate builds the views,
 * then initdata loads the stored weight and avatar, and the ruler callback keeps current_data in
 * step as the user scrolls. Save writes locally and, unless the account is a guest, uploads. The
 * presenter's reply reaches updataView and is turned into a Handler message, so the toast or
 * finish runs on the main thread.
 */
package com.zensatix.common.manage.personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * 设置体重
 */

public class WeightActivity extends BaseActivity {

    private static String TAG = WeightActivity.class.getSimpleName();

    /**
     * Message codes for mHandler: net_err shows the network-error toast, and request_ok closes the
     * screen after a successful upload.
     */
    private static final int net_err = 1001;
    private static final int request_ok = 1002;
    private BooheeRuler ruler;
    private TextView weightTv;
    private Button saveBt;//保存按钮
    private Button nextBt;//下一步
    private TextView skipTv;//跳过
    private ImageView backIv;
    private UserPresenter userPresenter;
    /**
     * Last value reported by the ruler callback; Save and Next read it, so it reflects only
     * positions the ruler has reported.
     */
    private float current_data;
    private UserInfo userInfo = null;
    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the activity,
     * which is the main thread; updataView and onClick post here instead of touching the UI
     * directly.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == net_err){
                Toast.makeText(WeightActivity.this, AppConfig.mContext.getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }else if (msg.what == request_ok){
                finish();
            }

            super.handleMessage(msg);
        }
    };

    private CircleImageView circleImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_weight);
        // The presenter must exist before initdata runs, because initdata reads the stored user
        // from it.
        userPresenter = new UserPresenter(this, this);
        initView();
        initdata();

    }

    private void initView() {
        ruler = findViewById(R.id.weight_ruler);
        weightTv = findViewById(R.id.info_weight_tv);
        circleImageView = findViewById(R.id.mime_weight_pic_iv);

        backIv = findViewById(R.id.weight_back_iv);
        backIv.setOnClickListener(this);
        saveBt = findViewById(R.id.weight_save_bt);
        nextBt = findViewById(R.id.weight_nex_bt);
        saveBt.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        skipTv = findViewById(R.id.weight_skip_tv);
        skipTv.setOnClickListener(this);
        Intent intent = getIntent();

        // Onboarding mode shows Next and Skip in place of Save; a missing intent or a missing
        // extra falls to the edit branch.
        if (intent!=null && intent.getBooleanExtra("first_login_set",false)){
            nextBt.setVisibility(View.VISIBLE);
            saveBt.setVisibility(View.INVISIBLE);
            backIv.setVisibility(View.VISIBLE);
            skipTv.setVisibility(View.VISIBLE);
        }else {
            saveBt.setVisibility(View.VISIBLE);
            nextBt.setVisibility(View.INVISIBLE);
            backIv.setVisibility(View.VISIBLE);
            skipTv.setVisibility(View.INVISIBLE);
        }




        ruler.setCallback(new RulerCallback() {
            @Override
            public void onScaleChanging(float currentScale) {
                // Each scroll step updates the label and current_data together, so the value shown
                // is the value that Save and Next round and store.
                weightTv.setText(StepUtil.formatHeight_1(currentScale) + "");
                current_data = currentScale;
            }
        });


    }

    private void initdata() {
        if (userPresenter != null) {
            userInfo = userPresenter.getUserInfo();
        }
        if (userInfo != null) {
            // A stored weight of zero or less counts as unset, and the default_weight integer
            // resource is used instead, so the ruler never starts at zero.
            if (userInfo.getWeight() > 0) {
                Double weight = userInfo.getWeight();
                weightTv.setText(StepUtil.formatHeight_1(weight) + "");
                ruler.setCurrentScale((float) (weight * 1.0));
                ruler.refreshRuler();
            } else {
                Double weight = Double.valueOf(getResources().getInteger(R.integer.default_weight));
                weightTv.setText(StepUtil.formatHeight_1(weight) + "");
                ruler.setCurrentScale((float) (weight * 1.0));
                ruler.refreshRuler();
            }
            if (!CommonUtils.isEmtype(userInfo.getIcon())) {
                String imgPath;
                // Icons whose text contains "http" are used as full URLs; any other value is a
                // relative path appended to the http_setting_resource base string.
                if (userInfo.getIcon().contains("http")) {
                    imgPath = userInfo.getIcon();
                } else {
                    imgPath = getString(R.string.http_setting_resource) + userInfo.getIcon();
                }
                // Both the memory and disk caches are skipped, so a replaced avatar at the same
                // address is fetched again rather than shown stale.
                Glide.with(this).load(imgPath).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        //请求失败:有异常信息-e
                        Toast.makeText(WeightActivity.this, AppConfig.mContext.getResources().getString(R.string.get_head_failure), Toast.LENGTH_LONG).show();

                        // Returning false lets Glide go on to show the error drawable after the
                        // toast.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                }).skipMemoryCache(true) // 不使用内存缓存
                        .diskCacheStrategy(DiskCacheStrategy.NONE)//不使用磁盘缓存
                        .placeholder(R.drawable.avatar)// 占位符
                        .error(R.drawable.avatar)
                        .dontAnimate()
                        .into(circleImageView);
            } else {
                circleImageView.setImageResource(R.drawable.avatar);
            }
        } else {
            // With no stored user, the ruler starts at the default weight and the default avatar
            // is shown.
            Double weight = Double.valueOf(getResources().getInteger(R.integer.default_weight));
            weightTv.setText(StepUtil.formatHeight_1(weight) + "");
            ruler.setCurrentScale((float) (weight * 1));
            ruler.refreshRuler();
            circleImageView.setImageResource(R.drawable.avatar);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.weight_back_iv) {
            finish();
        } else if (vId == R.id.weight_save_bt) {
            try {
                if (userPresenter != null) {
                    if (userInfo != null) {
                        // The ruler's float is stored with the one decimal the screen shows, so 65.8
                        // is kept as 65.8.
                        userInfo.setWeight(Math.round(current_data * 10) / 10.0);
                        userPresenter.setUserInfo(userInfo);
                        // Guest accounts keep the change locally only and close without any
                        // network call.
                        if (SharedPreferencesUser.getSharedBooleanData(this, SharedPreferencesUser.TEST_USER)) {//游客账号
                            finish();
                        } else {

                            // The upload is attempted only when mobile data or Wi-Fi is enabled;
                            // otherwise the error toast shows and the screen stays open.
                            if (NetWorkUtils.isMobileDataEnable(this) || NetWorkUtils.isWifiDataEnable(this)) {
                                // Passing the Save button's id as the request id is what lets
                                // updataView recognise this reply.
                                userPresenter.saveUserToNet(R.id.weight_save_bt, userInfo);
                            } else {
                                mHandler.sendEmptyMessage(net_err);
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (vId == R.id.weight_nex_bt) {
            if (userPresenter != null) {
                if (userInfo != null) {
                    // Uses the same rounding as Save: for example, 70.26 becomes 702.6, rounds to
                    // 703, and is stored as 70.3. Next saves locally only and never uploads.
                    userInfo.setWeight(Math.round(current_data * 10) / 10.0);
                    userPresenter.setUserInfo(userInfo);
                }
            }
            Intent intent = new Intent(this, HeightActivity.class);
            intent.putExtra("first_login_set",true);
            // This screen is not finished, so Back from the height screen returns here.
            startActivity(intent);
        } else if (vId == R.id.weight_skip_tv) {
                startMainActivity();
        }
    }

    /**
     * 启动首页
     */
    private void startMainActivity() {
        // The stored IS_APP value is compared with IsAppEnum ordinals; a value that matches none
        // of the three leaves the user on this screen.
        int mode = SharedPreferencesUser.getSharedIntData(getApplicationContext(), SharedPreferencesUser.IS_APP);
        if (mode == IsAppEnum.FD122.ordinal()) {
            ARouter.getInstance().build("/fd122/MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    // Finishing only on arrival keeps this screen open if routing fails, and
                    // removes it from the back stack once the main screen opens.
                    finish();
                }
            });
        } else if (mode == IsAppEnum.FD170.ordinal()) {
            ARouter.getInstance().build("/fd170/FD170MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    finish();
                }
            });
        } else if (mode == IsAppEnum.ZY011.ordinal()) {
            ARouter.getInstance().build("/zy011/ZY011MainActivity").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    finish();
                }
            });
        }

    }

    @Override
    public void updataView(int message_id, long status, BaseInfo result, Collection<? extends BaseInfo> list, Object... obj) {
        // Only replies to the Save upload are handled; any status other than HTTP_REQUEST_SUCCESS
        // is reported as a network error and the screen stays open.
        if (message_id == R.id.weight_save_bt) {
            if (status == StateCode.HTTP_REQUEST_SUCCESS) {
                mHandler.sendEmptyMessage(request_ok);

            } else {
                mHandler.sendEmptyMessage(net_err);
            }
        }
    }
}
