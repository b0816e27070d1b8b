/*
 * Shows an about and consent screen. It builds a two-line title from the app name and the running
 * app version, fills a four-section body from string resources, and then waits for a tap. Tapping
 * the confirm button stores the authorization flag in user preferences, routes to the FD170 main
 * screen and closes this one. The title-bar back icon just closes the screen.
 */
package com.zensatix.common.manage.login;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.view.ZensatixStringBuilder;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;

public class WelAbout3Activity extends BaseActivity {

    private ZensatixStringBuilder mSbTiele;
    private ZensatixStringBuilder mSbWel;
    private TextView mTitleTv;
    private TextView mWel2Tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_about3);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.mine_about, true);
        mTitleTv = findViewById(R.id.wel_3_allow_tv);
        mWel2Tv = findViewById(R.id.wel_3_allow_msg);
        // The activity is the listener, so this tap arrives in onClick under wel_3_allow_sure.
        findViewById(R.id.wel_3_allow_sure).setOnClickListener(this);
        //标题
        String appName = getResources().getString(R.string.main_app_name) + "\n";
        String versionLabel = getResources().getString(R.string.about_version);
        String appVersion = versionLabel + CommonUtils.getAPPVersion(this);
        // The trailing "\n" in appName puts the name and the version on separate lines. The name
        // part gets a black span and the version part a separate fixed color span.
        mSbTiele = new ZensatixStringBuilder(appName, new ForegroundColorSpan(Color.BLACK));
        mSbTiele.append(appVersion, new ForegroundColorSpan(Color.parseColor("#9caab8")));
        mTitleTv.setText(mSbTiele);
        //内容
        mSbWel = new ZensatixStringBuilder();
        String text1 = getResources().getString(R.string.welcome_3_1) + " \n";
        String text2 = getResources().getString(R.string.welcome_3_2) + " \n \n";
        // The body is four heading and paragraph pairs, in the order welcome_3_1 to welcome_3_8.
        // Odd texts are headings in black, bold, at 1.2 times size, and even texts are paragraphs
        // in a second color. Headings end in " \n" and paragraphs in " \n \n", which leaves a
        // blank line between sections. The last paragraph has no newline, so no trailing blank
        // line follows it.
        mSbWel.append(text1, new ForegroundColorSpan(Color.BLACK), new StyleSpan(Typeface.BOLD), new RelativeSizeSpan(1.2f));
        mSbWel.append(text2, new ForegroundColorSpan(Color.parseColor("#0D253E")));
        String text3 = getResources().getString(R.string.welcome_3_3) + " \n";
        String text4 = getResources().getString(R.string.welcome_3_4) + " \n \n";
        mSbWel.append(text3, new ForegroundColorSpan(Color.BLACK), new StyleSpan(Typeface.BOLD), new RelativeSizeSpan(1.2f));
        mSbWel.append(text4, new ForegroundColorSpan(Color.parseColor("#0D253E")));
        String text5 = getResources().getString(R.string.welcome_3_5) + " \n";
        String text6 = getResources().getString(R.string.welcome_3_6) + " \n \n";
        mSbWel.append(text5, new ForegroundColorSpan(Color.BLACK), new StyleSpan(Typeface.BOLD), new RelativeSizeSpan(1.2f));
        mSbWel.append(text6, new ForegroundColorSpan(Color.parseColor("#0D253E")));
        String text7 = getResources().getString(R.string.welcome_3_7) + " \n";
        String text8 = getResources().getString(R.string.welcome_3_8);
        mSbWel.append(text7, new ForegroundColorSpan(Color.BLACK), new StyleSpan(Typeface.BOLD), new RelativeSizeSpan(1.2f));
        mSbWel.append(text8, new ForegroundColorSpan(Color.parseColor("#0D253E")));

        mWel2Tv.setText(mSbWel);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // head_left_iv is the title-bar back icon from initTitleBar; it only closes the screen.
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.wel_3_allow_sure) {
            // The flag is written before navigating, because this activity is finished straight
            // after the route call.
            SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.ALLOW_AUTHORIZATION, true);
            //记录已同意授权，直接进入主页面
            ARouter.getInstance().build("/fd170/FD170MainActivity").navigation();
            finish();
        }
    }
}
