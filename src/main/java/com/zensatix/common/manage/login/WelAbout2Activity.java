/*
 * Shows an about screen with a two-line title, a body of styled paragraphs, and a button that
 * leads to WelAbout3Activity. Both texts are built once in initView with ZensatixStringBuilder,
 * each piece passed along with the spans that style it, and then set on their TextViews.
 */
package com.zensatix.common.manage.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.view.ZensatixStringBuilder;
import com.zensatix.utilslibrary.tools.CommonUtils;

public class WelAbout2Activity extends BaseActivity {
    private TextView mTitleTv;
    private TextView mWel2Tv;
    private ZensatixStringBuilder mSbWel,mSbTiele;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_about2);
        initView();
    }

    private void initView(){
        initTitleBar(Integer.valueOf(R.string.mine_about), true);
        mTitleTv = findViewById(R.id.wel_2_allow_tv);
        mWel2Tv = findViewById(R.id.wel_2_allow_msg);
        findViewById(R.id.wel_2_allow_sure).setOnClickListener(this);
        // The title has two lines: the app name in black, then the version label followed by the
        // version from CommonUtils in grey-blue.
        mSbTiele = new ZensatixStringBuilder(getResources().
                getString(R.string.main_app_name) + "\n",new ForegroundColorSpan(Color.BLACK))
                .append(getResources().getString(R.string.about_version)+
                        CommonUtils.getAPPVersion(this) ,new ForegroundColorSpan(Color.parseColor("#9caab8")));
        mTitleTv.setText(mSbTiele);
        // The body alternates headings and paragraphs: strings 2, 4, 6 and 8 are black, bold and
        // 1.2 times the size, each followed by one line break, while the odd-numbered ones are
        // dark blue with a further break after; the last string gets no break.
        mSbWel = new ZensatixStringBuilder()
                .append(getResources().getString(R.string.welcome_2_1)+" \n \n",new ForegroundColorSpan(Color.parseColor("#0D253E")))
                .append(getResources().getString(R.string.welcome_2_2)+" \n",new ForegroundColorSpan(Color.BLACK),new StyleSpan(Typeface.BOLD),new RelativeSizeSpan(1.2f))
                .append(getResources().getString(R.string.welcome_2_3)+" \n \n",new ForegroundColorSpan(Color.parseColor("#0D253E")))
                .append(getResources().getString(R.string.welcome_2_4)+" \n",new ForegroundColorSpan(Color.BLACK),new StyleSpan(Typeface.BOLD),new RelativeSizeSpan(1.2f))
                .append(getResources().getString(R.string.welcome_2_5)+" \n \n" ,new ForegroundColorSpan(Color.parseColor("#0D253E")))
                .append(getResources().getString(R.string.welcome_2_6)+" \n",new ForegroundColorSpan(Color.BLACK),new StyleSpan(Typeface.BOLD),new RelativeSizeSpan(1.2f))
                .append(getResources().getString(R.string.welcome_2_7)+" \n \n" ,new ForegroundColorSpan(Color.parseColor("#0D253E")))
                .append(getResources().getString(R.string.welcome_2_8)+" \n",new ForegroundColorSpan(Color.BLACK),new StyleSpan(Typeface.BOLD),new RelativeSizeSpan(1.2f))
                .append(getResources().getString(R.string.welcome_2_9) ,new ForegroundColorSpan(Color.parseColor("#0D253E")));

        mWel2Tv.setText(mSbWel);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // head_left_iv closes the screen; the confirm button opens the next page without
        // finishing, so back returns here.
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.wel_2_allow_sure) {
            startActivity(new Intent(WelAbout2Activity.this,WelAbout3Activity.class));
        }
    }
}
