/*
 * Shows the app version and an about note in which two phrases can be tapped. initView formats the
 * note and puts a UserAgreementClickSpan on each phrase, tagged 0 and 1. It then turns on link
 * movement so taps reach those spans. initData fills in the version text, and the head_left_iv
 * click closes the screen.
 */
package com.zensatix.common.manage.about;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.manage.setting.UserAgreementClickSpan;
import com.zensatix.utilslibrary.tools.CommonUtils;

public class AboutActivity extends BaseActivity {

    private TextView aboutTv;
    private TextView appVersionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        initData();
    }

    private void initView() {
        initTitleBar(R.string.mine_about, true);
        appVersionTv = findViewById(R.id.app_version_tv);
        aboutTv = findViewById(R.id.about_tv);

        //   1、格式化字符串；
        //   2、创建一个SpannableString对象；
        //   3、设置点击事件；
        String text = getString(R.string.about_note1);
        String text2 = getString(R.string.about_private1);
        // about_and1 is a format template that takes both phrases as arguments, so each phrase
        // appears inside ss and indexOf can find it.
        SpannableString ss = new SpannableString(getString(R.string.about_and1, text, text2));
        //设置文字的单击事件
        int startIndex = ss.toString().indexOf(text);
        // indexOf returns the first match, so the span covers the first place the phrase shows up
        // in the formatted text; the end index is exclusive, so start plus length spans exactly
        // the phrase.
        int endIndex = startIndex + text.length();
        // The int tag lets one span class tell the two phrases apart: 0 for the first phrase, 1
        // for the second.
        ss.setSpan(new UserAgreementClickSpan(this, 0), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        startIndex = ss.toString().indexOf(text2);
        // Same first-match lookup for the second phrase, reusing both index variables.
        endIndex = startIndex + text2.length();
        ss.setSpan(new UserAgreementClickSpan(this, 1), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutTv.setText(ss);
        //注意：设置了文字点击事件后，必须加如下代码，点击事件才能起作用
        aboutTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initData() {
        appVersionTv.setText(CommonUtils.getAPPVersion(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // Only head_left_iv is handled here; every other click goes only to the base class.
        if (i == R.id.head_left_iv) {
            finish();
        }
    }
}
