/*
 * Shows an unbind screen for the third-party account given by the "login_type" extra, with that
 * account's stored avatar, title and prompt. The unbinding itself is handed to
 * AccountThreeUnbindDialogActivity. onCreate reads the type, initView binds the views and
 * listeners, and initdata fills them. The unbind button starts the dialog for a result under
 * REQUESTCODE, and onActivityResult closes this screen when the dialog reports a completed unbind,
 * so the user does not come back to an unbind page for an account that is no longer bound.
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

public class AccountThreeUnbindActivity extends BaseActivity {

    private final String TAG = "ThreeUnbindActivity";

    private ImageView backIv;
    private CircleImageView circleImageView;
    private TextView unbindToastTv;
    private TextView titleTv;
    private Button unbindBt;
    /**
     * Platform selector from the "login_type" extra: 1 WeChat, 2 QQ, 3 Weibo. It defaults to 1
     * when the intent or extra is missing.
     */
    private int type = 1;

    /**
     * Tags the dialog request so onActivityResult acts only on results from that dialog.
     */
    private final static int REQUESTCODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_three_unbind);

        Intent intent = getIntent();
        if (intent != null){
            type = intent.getIntExtra("login_type", 1);
        }
        initView();
        initdata();
    }

    private void initView() {
        unbindToastTv = (TextView) findViewById(R.id.account_three_unbind_toast_tv);
        unbindBt = (Button) findViewById(R.id.account_three_phone_unbind_bt);
        backIv = (ImageView) findViewById(R.id.account_three_unbind_back_iv);
        backIv.setOnClickListener(this);
        unbindBt.setOnClickListener(this);
        circleImageView = (CircleImageView) findViewById(R.id.account_three_unbind_person_pic_iv);
        titleTv = (TextView) findViewById(R.id.tv_three_title);
    }

    private void initdata() {
        // The WeChat key is the fallback, so a type outside 1–3 still tries the WeChat avatar.
        // Title and prompt then keep their layout text.
        String imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_img_url");
        if (type == 1){
            imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_img_url");
            // The platform name fills the template's placeholder. The same name becomes the screen
            // title on the next line.
            unbindToastTv.setText(String.format(getString(R.string.account_three_login_unbind_toast),AppConfig.mContext.getResources().getString(R.string.account_accout_wechat)));
            titleTv.setText(AppConfig.mContext.getResources().getString(R.string.account_accout_wechat));
        }else if (type == 2){
            imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_img_url");
            unbindToastTv.setText(String.format(getString(R.string.account_three_login_unbind_toast),AppConfig.mContext.getResources().getString(R.string.account_accout_qq)));
            titleTv.setText(AppConfig.mContext.getResources().getString(R.string.account_accout_qq));
        }else  if (type == 3){
            imgUrl = SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_img_url");
            unbindToastTv.setText(String.format(getString(R.string.account_three_login_unbind_toast),AppConfig.mContext.getResources().getString(R.string.account_accout_weibo)));
            titleTv.setText(AppConfig.mContext.getResources().getString(R.string.account_accout_weibo));
        }
        if (CommonUtils.isEmtype(imgUrl)) {
            circleImageView.setImageResource(R.drawable.avatar);
        } else {
            Log.i(TAG, "show: imgUrl--->" + imgUrl);
            // Unlike the bind prompt, both memory and disk caching are skipped here, so every
            // display reloads the avatar from its URL. A failed load falls back to the default
            // avatar after the toast.
            Glide.with(AccountThreeUnbindActivity.this).load(imgUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Toast.makeText(AccountThreeUnbindActivity.this, AppConfig.mContext.getResources().getString(R.string.get_head_failure), Toast.LENGTH_LONG).show();
                            // False keeps Glide's default handling, so the error drawable still
                            // replaces the placeholder.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.avatar).error(R.drawable.avatar).dontAnimate()
                    .into(circleImageView);
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.account_three_phone_unbind_bt) {
            Intent intent = new Intent(this, AccountThreeUnbindDialogActivity.class);
            intent.putExtra("login_type", type);
            // The dialog finishes with setResult(2, …) after a successful unbind, and
            // onActivityResult handles that result.
            startActivityForResult(intent, REQUESTCODE);
        }else if (i == R.id.account_three_unbind_back_iv) {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from this request is acted on. Cancelling the dialog or a failed
        // unbind gives a different code, and this screen stays open.
        if (resultCode == 2 && requestCode == REQUESTCODE){
            // The default 1 means a result 2 without the extra also counts as unbound and closes
            // the screen.
            int code = data.getIntExtra("unbind_code", 1);
            if (code == 1){
                finish();
            }
        }

    }
}
