/*
 * Builds a shareable one-day step card showing the user's name and avatar, the date, and the day's
 * steps, calories and distance. onCreate reads the unit preference and the currentTimeStap extra
 * before calling initView and initData, because the date label and the later distance formatting
 * both depend on them. initData starts the day's step query and fills the user header. updataView
 * sums the SportPeriodInfo records it is handed and writes the three totals. onClick closes the
 * screen, passes sharePhotoRL to a ShareUtils target, or, for the title-bar share button, checks
 * storage permissions first.
 */
package com.zensatix.fd170.step.share;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.dialog.PermissionsDialog;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.common.utils.ShareUtils;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.SportPeriodInfo;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.List;

public class FD170StepDayShareActivity extends BaseActivity {
    private static final String TAG = "StepDayShareActivity";
    private CircleImageView headIv;
    private TextView nameTv, tvDate, tvStep, tvCalorie, tvDistance;
    private UserPresenter userPresenter;
    /**
     * Start of the day as a timestamp in seconds, read from the "currentTimeStap" extra. It is
     * multiplied by 1000 before formatting, and it stays 0 if the extra is absent.
     */
    private long currentTimeStap = 0;
    /**
     * Preference read once in onCreate. Only the value 1 selects miles; any other value selects
     * kilometres.
     */
    private int unit = 0;
    /**
     * Unit label shown after the distance. updataView also compares it with the kilometre string
     * to decide whether the distance is converted.
     */
    private String unitStr;
    private FD170StepPresenter stepPresenter;

    private RelativeLayout sharePhotoRL;//要分享的图片布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_step_day_share);
        //1为英制
        unit = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        if (unit == 1) {
            unitStr = AppConfig.mContext.getResources().getString(R.string.mile);
        } else {
            unitStr = AppConfig.mContext.getResources().getString(R.string.kilometre);
        }
        headIv = (CircleImageView) findViewById(R.id.head_iv);
        nameTv = (TextView) findViewById(R.id.tv_name);

        userPresenter = new UserPresenter(this, this);
        // Must be read before initView and initData run, since both use it for the date label and
        // the query.
        currentTimeStap = getIntent().getLongExtra("currentTimeStap", 0);
        stepPresenter = new FD170StepPresenter(this, this);
        initView();
        initData();
    }

    private void initData() {
        //0从数据库获取
        stepPresenter.getStepFromDB(0, currentTimeStap);
        //获取用户信息
        UserInfo userInfo = userPresenter.getUserInfo();
        if (userInfo != null) {
            // Falls back to getNumber when the user name is empty, so the header still shows some
            // identifier.
            nameTv.setText(CommonUtils.isEmtype(userInfo.getUserName()) ? userInfo.getNumber() : userInfo.getUserName());
            if (!CommonUtils.isEmtype(userInfo.getIcon())) {
                String imgUrl;
                // An icon string that contains "http" is used as a full URL. Any other icon string
                // is appended to the http_setting_resource base string.
                if (userInfo.getIcon().contains("http")) {
                    imgUrl = userInfo.getIcon();
                } else {
                    imgUrl = getString(R.string.http_setting_resource) + userInfo.getIcon();
                }
                Log.i(TAG, "show: imgUrl--->" + imgUrl);
                // Memory and disk caching are both switched off below, so the avatar is fetched
                // again every time this screen opens.
                Glide.with(this)
                        .load(imgUrl)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Toast.makeText(FD170StepDayShareActivity.this, AppConfig.mContext.getResources().getString(com.zensatix.common.R.string.get_head_failure), Toast.LENGTH_LONG).show();
                                // Returning false lets Glide carry on with its normal failure
                                // handling, so the error drawable is still set after the toast.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false keeps Glide's default behaviour of placing the
                                // loaded drawable into headIv.
                                return false;
                            }
                        })
                        .skipMemoryCache(true)    //跳过内存缓存
                        .diskCacheStrategy(DiskCacheStrategy.NONE)  //不缓存到SD卡
                        .placeholder(com.zensatix.common.R.drawable.avatar)//设置占位图
                        .error(com.zensatix.common.R.drawable.avatar)//加载出错的图
                        .dontAnimate()//设置dontAnimate可以去掉图片加载时候的动画，直接显示图片
                        .into(headIv);
            } else {
                headIv.setImageResource(R.drawable.avatar);
            }
        } else {
            // With no stored user, the default avatar and an empty name are shown.
            headIv.setImageResource(R.drawable.avatar);
            nameTv.setText("");
        }
    }

    private void initView() {
        initTitleBar(R.string.share_title, true, R.drawable.share);//初始化头部
        tvDate = (TextView) findViewById(R.id.tv_date);
        // currentTimeStap is scaled from seconds to milliseconds before being formatted with
        // text_time_format1.
        tvDate.setText(DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1)));
        tvStep = (TextView) findViewById(R.id.tv_step);
        tvCalorie = (TextView) findViewById(R.id.tv_calorie);
        tvDistance = (TextView) findViewById(R.id.tv_distance);

        sharePhotoRL = (RelativeLayout) findViewById(R.id.share_photo_rl);

        // Only the three share icons are registered here; the title-bar ids checked in onClick are
        // not set up in this method.
        findViewById(R.id.iv_pyq).setOnClickListener(this);
        findViewById(R.id.iv_vx).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
    }

    @Override
    public void updataView(int code, long obj, BaseInfo baseInfo, Collection<? extends BaseInfo> infos, Object... object) {
        // The collection is cast without a check. A null or empty collection leaves every total at
        // 0, so the screen shows 0 steps and "0" for calories and distance.
        List<SportPeriodInfo> mAllDatas = (List<SportPeriodInfo>) infos;
        long totalSteps = 0;
        long totalkcal = 0;
        long totalDistance = 0;
        String tcurkcal = "0";
        String tcurDis = "0";
        if (mAllDatas != null && mAllDatas.size() > 0) {
            for (int i = 0; i < mAllDatas.size(); i++) {
                totalSteps += mAllDatas.get(i).getTotalSteps();
                totalkcal += mAllDatas.get(i).getTotalKCal();
                totalDistance += mAllDatas.get(i).getTotalDistance();
            }
        }
        // Calories are divided by 1000 and rounded half up to a whole number. For example, 2500
        // gives "3" and 1499 gives "1". Any total from 1 to 999 shows "<1" instead of rounding
        // down to 0.
        if (totalkcal != 0) {
            DecimalFormat decimalFormat = new DecimalFormat("0");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            if (totalkcal < 1000) {
                tcurkcal = "<1";
            } else {
                tcurkcal = "" + decimalFormat.format(totalkcal / 1000.0);
            }
        }
        if (totalDistance != 0) {
            // The branch follows unitStr, not unit. In mile mode the raw total first goes through
            // kmToMiLong, then through the same formatData call with 1000.
            if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                tcurDis = StepUtil.formatData(totalDistance, 1000);
            } else {
                tcurDis = StepUtil.formatData(StepUtil.kmToMiLong(totalDistance), 1000);
            }
        }
        tvStep.setText(StepUtil.stepToFormat(totalSteps));
        // Each value is paired with its unit label through createHealthValueForm, text_qianka for
        // calories and unitStr for distance.
        tvCalorie.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, tcurkcal, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
        tvDistance.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, tcurDis, unitStr));
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs, but a view has a single id, so at most one branch acts.
        int id = view.getId();
        if (id == R.id.head_left_iv) {
            finish();
        }
        if (id == R.id.iv_pyq) {
            ShareUtils.shareToPYQ(sharePhotoRL, this);//分享到朋友圈
        }
        if (id == R.id.iv_vx) {
            ShareUtils.shareToVX(sharePhotoRL, this);//分享微信
        }
        if (id == R.id.iv_qq) {
            ShareUtils.shareToQQ(sharePhotoRL, this);//分享给QQ
        }
        if (id == R.id.head_right_iv) {
            // Sharing through shareToAll goes ahead only when both storage permissions are already
            // granted.
            if (PermissionsUtils.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    && PermissionsUtils.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                ShareUtils.shareToAll(sharePhotoRL, this);//调用发送功能
            } else {
                // STORAGE_PERMISSION defaults to true and is set false once a request has been
                // made. If it is false and neither permission needs a rationale, the system will
                // not prompt again, so the dialog_open_storage_permissions dialog is shown instead
                // of requesting again.
                if (!SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, true)
                        && (!PermissionsUtils.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
                        && !PermissionsUtils.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                    //继续请求权限
                    PermissionsUtils.showPermissionDialog
                            (this, AppConfig.mContext.getResources().getString(R.string.dialog_open_storage_permissions));
                } else {
                    // This branch covers a first request, or a case where a rationale is still
                    // allowed. It clears the flag so the branch above becomes reachable later,
                    // shows the explanation dialog, and requests both permissions in one call.
                    SharedPreferencesSet.setSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, false);
                    PermissionsDialog.show(FD170StepDayShareActivity.this, getString(R.string.welcome_2_4) + "\n" + getString(R.string.welcome_2_5));
                    PermissionsUtils.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
                }
            }
        }
    }
}
