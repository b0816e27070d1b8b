/*
 * Builds a goal-reached card and shares it as an image. onCreate reads the goal kind, the shown
 * value, a map image path and the sport type from the intent, plus the unit preference. initData
 * then fills in the title from the sport type and the note from goal kind, unit and record flag.
 * It also sets the value, the map bitmap, the current date and the user's name and avatar. The
 * title bar's right icon shares share_sport_goal_rl once both storage permissions are held;
 * otherwise it goes through the permission request flow.
 */
package com.zensatix.fd170.sport.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.dialog.PermissionsDialog;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.common.utils.ShareUtils;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.io.File;

/**
 * Card shown after a goal is reached, which can be shared as an image. The map image file passed
 * in "sport_map" belongs to this screen and is deleted in onDestroy once it is finishing.
 */
public class FD170SportGoalShareActivity extends BaseActivity {
    private String TAG = FD170SportGoalShareActivity.class.getSimpleName();
    private TextView tv_sport_shared_tile, tv_sport_value, tv_sport_note, user_date, user_name;
    private ImageView img_share_map;
    private RelativeLayout share_sport_goal_rl;
    /**
     * A value of 1 selects the mile note texts; any other value selects the kilometre texts.
     */
    private int unit = 0;
    private CircleImageView user_icon;
    private UserPresenter userPresenter;
    private String sportStatus;
    /**
     * The field default is overwritten in onCreate from the "sport_type" extra, which falls back
     * to SPORT_OUTDOOR_RUN.
     */
    private int sportType = 1;
    /**
     * When true, initData picks the "_max" variant of each note text; when false, it picks the
     * plain text.
     */
    private boolean isMaxRecord = false;
    private String imgPath;
    private String sportValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_goal_share_sport);
        initView();
        // The presenter must exist before initData, because initData calls getUserInfo on it.
        userPresenter = new UserPresenter(this, this);
        Intent intent = getIntent();
        sportStatus = intent.getStringExtra("sport_status");
        sportValue = intent.getStringExtra("sport_value");
        imgPath = intent.getStringExtra("sport_map");
        sportType = intent.getIntExtra("sport_type", SportConst.SPORT_OUTDOOR_RUN);
        unit = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        Log.i(TAG, "onCreate: imgPath--->" + imgPath);
        // initData runs last because it needs the views bound by initView and the fields read just
        // above.
        initData();
    }

    private void initData() {
        // A sport type that matches no branch leaves the name empty, so the title's placeholder
        // gets "". Outdoor and indoor running share the same run label.
        String sportName = "";
        if (sportType == SportConst.SPORT_CYCLE) {
            sportName = getString(R.string.activity_mr_riding);
        } else if (sportType == SportConst.SPORT_OUTDOOR_RUN) {
            sportName = getString(R.string.activity_run);
        } else if (sportType == SportConst.SPORT_OUTDOOR_WALK) {
            sportName = getString(R.string.activity_mr_walk);
        } else if (sportType == SportConst.SPORT_INDOOR_RUN) {
            sportName = getString(R.string.activity_run);
        }
        tv_sport_shared_tile.setText(String.format(getString(R.string.goal_success), sportName));
        // Goal kinds are compared case-insensitively. A status matching none of the three kinds
        // leaves the note text as the layout defined it.
        if (SportConst.DISTANCE_GOAL.equalsIgnoreCase(sportStatus)) {
            if (unit == 1) {
                if (isMaxRecord) {
                    tv_sport_note.setText(String.format(getString(R.string.text_sport_distance_mile_max), sportName));
                } else {
                    tv_sport_note.setText(String.format(getString(R.string.text_sport_distance_mile), sportName));
                }
            } else {
                if (isMaxRecord) {
                    tv_sport_note.setText(String.format(getString(R.string.text_sport_distance_km_max), sportName));
                } else {
                    tv_sport_note.setText(String.format(getString(R.string.text_sport_distance_km), sportName));
                }
            }
        } else if (SportConst.CALORIE_GOAL.equalsIgnoreCase(sportStatus)) {
            if (isMaxRecord) {
                tv_sport_note.setText(String.format(getString(R.string.text_calorie_qian_max), sportName));
            } else {
                tv_sport_note.setText(String.format(getString(R.string.text_calorie_qian), sportName));
            }
        } else if (SportConst.TIME_GOAL.equalsIgnoreCase(sportStatus)) {
            if (isMaxRecord) {
                tv_sport_note.setText(String.format(getString(R.string.text_sport_time_goal_max), sportName));
            } else {
                tv_sport_note.setText(String.format(getString(R.string.text_sport_time_goal), sportName));
            }
        }
        tv_sport_value.setText(sportValue);
        // The map is set only when a path was passed and the file exists; otherwise the image view
        // keeps its layout content.
        if (!CommonUtils.isEmtype(imgPath)) {
            if( new File(imgPath).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                img_share_map.setImageBitmap(bitmap);
            }
        }
        // The date shown is the time the card is viewed, formatted with text_time_format1.
        String timeFotmart = getResources().getString(R.string.text_time_format1);
        String time = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), timeFotmart);
        user_date.setText(time);

        UserInfo user = userPresenter.getUserInfo();
        if (user != null) {
            // An empty user name falls back to the account number.
            user_name.setText(CommonUtils.isEmtype(user.getUserName()) ? user.getNumber() : user.getUserName());
            if (!CommonUtils.isEmtype(user.getIcon())) {
                String imgUrl = "";
                // An icon string containing "http" is used as a full URL. Any other string is a
                // relative path appended to http_setting_resource; for example, "a/1.png" becomes
                // that prefix followed by "a/1.png".
                if (user.getIcon().contains("http")) {
                    imgUrl = user.getIcon();
                } else {
                    imgUrl = getString(R.string.http_setting_resource) + user.getIcon();
                }
                Log.i(TAG, "show: imgUrl--->" + imgUrl);
                // Both callbacks return false, so Glide carries on with its own handling. On
                // failure, the error drawable is still shown after the toast.
                Glide.with(this).load(imgUrl).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Toast.makeText(FD170SportGoalShareActivity.this, AppConfig.mContext.getResources().getString(com.zensatix.common.R.string.get_head_failure), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(com.zensatix.common.R.drawable.avatar).error(com.zensatix.common.R.drawable.avatar).dontAnimate().into(user_icon);
            }
        }
    }

    private void initView() {
        // onClick handles the title bar's left and right icons by their ids.
        initTitleBar(R.string.share_title, true, R.drawable.share);
        head_left_iv = findViewById(R.id.head_left_iv);
        findViewById(R.id.head_rlay);
        user_icon = findViewById(R.id.user_icon);
        user_name = findViewById(R.id.user_name);
        user_date = findViewById(R.id.user_date);
        tv_sport_shared_tile = findViewById(R.id.sport_shared_goal_type_title);
        // This layout is the view handed to ShareUtils.shareToAll as the content to share.
        share_sport_goal_rl = findViewById(R.id.share_sport_goal_rl);
        img_share_map = findViewById(R.id.share_goal_sport_map);
        tv_sport_value = findViewById(R.id.tv_share_sport_goal_complete_value);
        tv_sport_note = findViewById(R.id.tv_share_sport_goal_complete_note);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.head_left_iv) {
            finish();
        }else if(id == R.id.head_right_iv){
            // Sharing goes ahead only when both write and read external storage are granted.
            if (PermissionsUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionsUtils.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ShareUtils.shareToAll(share_sport_goal_rl, this);
            } else if (SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, true) || PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                SharedPreferencesSet.setSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, false);
                PermissionsDialog.show(this, getString(R.string.welcome_2_4) + "\n" + getString(R.string.welcome_2_5));
                PermissionsUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
            } else {
                // This branch is reached after the first request when no rationale is due, such as
                // after the user chose not to be asked again. It shows the open-storage dialog
                // instead of requesting again.
                PermissionsUtils.showPermissionDialog(this, AppConfig.mContext.getResources().getString(R.string.dialog_open_storage_permissions));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map file is removed once this screen is finished; a screen destroyed only to be
        // recreated (e.g. on rotation) keeps it for the new instance.
        if (!TextUtils.isEmpty(imgPath) && isFinishing()) {
            File file = new File(imgPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
