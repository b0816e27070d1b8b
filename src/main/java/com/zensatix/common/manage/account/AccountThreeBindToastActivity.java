/*
 * Shows a phone-binding prompt for the third-party account given by the "login_type" extra, along
 * with that account's stored avatar, and opens AccountThreeBindActivity from its button. onCreate
 * reads the type, initView looks up the views and registers this activity as their click listener,
 * and initdata then fills the text and avatar. That order matters because initdata writes into the
 * views that initView finds. Clicks arrive in onClick, which either forwards the same type to the
 * bind screen or closes this one.
 */
package com.zensatix.common.manage.account;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;

public class AccountThreeBindToastActivity extends BaseActivity {

    private final String TAG = "AccountThreeActivity";


    private ImageView backIv;
    private CircleImageView circleImageView;
    private TextView toastTv;
    private Button bindBt;

    /**
     * Platform selector read from the "login_type" extra: 1 WeChat, 2 QQ, 3 Weibo, going by the
     * name strings used for each. It stays 1 when the intent or extra is absent.
     */
    private int type = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_three_bind_toast);
        Intent intent = getIntent();
        if (intent != null){
            type = intent.getIntExtra("login_type", 1);
        }
        initView();
        initdata();
    }

    private void initView() {
        toastTv = (TextView) findViewById(R.id.account_three_bind_toast_tv);
        bindBt = (Button) findViewById(R.id.account_three_phone_bind_bt);
        backIv = (ImageView) findViewById(R.id.account_three_change_back_iv);
        backIv.setOnClickListener(this);
        bindBt.setOnClickListener(this);
        circleImageView = (CircleImageView) findViewById(R.id.account_three_person_pic_iv);
    }

    private void initdata() {
        // Starts with the WeChat key, so type 1 and any value outside 1–3 load the WeChat avatar.
        // Types 2 and 3 overwrite it below. A value outside 1–3 also leaves toastTv with its
        // layout text.
        String imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_img_url");
        if (type == 1){
            // The shared template takes the platform name as its format argument, so one string
            // resource serves all three platforms.
            toastTv.setText(String.format(getString(R.string.account_three_login_bind_toast),AppConfig.mContext.getResources().getString(R.string.account_accout_wechat)));
        }else if (type == 2){
            imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_img_url");
            toastTv.setText(String.format(getString(R.string.account_three_login_bind_toast),AppConfig.mContext.getResources().getString(R.string.account_accout_qq)));
        }else  if (type == 3){
            imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_img_url");
            toastTv.setText(String.format(getString(R.string.account_three_login_bind_toast),AppConfig.mContext.getResources().getString(R.string.account_accout_weibo)));
        }
        // An empty stored URL shows the bundled avatar directly and makes no Glide request.
        if (CommonUtils.isEmtype(imgUrl)) {
            circleImageView.setImageResource(R.drawable.avatar);
        } else {
            Log.i(TAG, "show: imgUrl--->" + imgUrl);
            // Memory caching stays on but the disk cache is off, so a fresh process fetches the
            // image again. The default avatar serves as both placeholder and error image.
            Glide.with(AccountThreeBindToastActivity.this).load(imgUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Toast.makeText(AccountThreeBindToastActivity.this, AppConfig.mContext.getResources().getString(R.string.get_head_failure), Toast.LENGTH_LONG).show();
                            // Returning false lets Glide go on with its default failure handling,
                            // so the error drawable is still set after the toast.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // False leaves Glide to put the loaded drawable into circleImageView
                            // as usual.
                            return false;
                        }
                    })
                    .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.avatar).error(R.drawable.avatar).dontAnimate()
                    .into(circleImageView);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.account_three_phone_bind_bt) {
            Intent intent = new Intent(this, AccountThreeBindActivity.class);
            // The same type is passed on, so the bind screen works on the platform shown here.
            intent.putExtra("login_type", type);
            startActivity(intent);
        } else if (i == R.id.account_three_change_back_iv) {
            finish();
        }

    }
}
