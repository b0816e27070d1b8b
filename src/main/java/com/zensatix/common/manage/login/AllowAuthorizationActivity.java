/*
 * Shows the app name and version, then a consent message in which the user agreement and privacy
 * statement are tappable links to ExplainHtmlActivity. From here the user either continues to
 * WelAbout2Activity or closes every activity and ends the process. All text is built once in
 * initView with ZensatixStringBuilder. The clickable and colour spans are placed by counting back
 * from the end of the message.
 */
package com.zensatix.common.manage.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.manage.explain.ExplainHtmlActivity;
import com.zensatix.common.manage.explain.ExplainTypeEnum;
import com.zensatix.common.view.ZensatixStringBuilder;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.RunActivityManager;

public class AllowAuthorizationActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleTv;
    private TextView mMsgTv;

    private ZensatixStringBuilder mSbTiele;
    private ZensatixStringBuilder mSbMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_allowauthorization);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.mine_about, true);
        mTitleTv = (TextView) findViewById(R.id.login_allow_tv);
        mMsgTv = (TextView) findViewById(R.id.login_allow_msg);
        findViewById(R.id.login_allow_cancel).setOnClickListener(this);
        findViewById(R.id.login_allow_sure).setOnClickListener(this);
        // Two lines: the app name in black, then the version label plus CommonUtils.getAPPVersion
        // in a second colour.
        mSbTiele = new ZensatixStringBuilder(getResources().getString(R.string.main_app_name) + "\n", new ForegroundColorSpan(Color.BLACK))
                .append(getResources().getString(R.string.about_version) + CommonUtils.getAPPVersion(this), new ForegroundColorSpan(Color.parseColor("#9caab8")));
        mTitleTv.setText(mSbTiele);

        String agreement = getResources().getString(R.string.welcome_3_agreement);
        String privacy = getResources().getString(R.string.welcome_3_privacy);
        // Order matters: welcome_3, agreement, welcome_3_symbol, privacy. The offsets below count
        // back from the end and rely on this order.
        mSbMsg = new ZensatixStringBuilder(getResources().getString(R.string.welcome_3), new ForegroundColorSpan(Color.parseColor("#0D253E")))
                .append(agreement)
                .append(getResources().getString(R.string.welcome_3_symbol), new ForegroundColorSpan(Color.parseColor("#0D253E")))
                .append(privacy);

        // Offsets hold only when welcome_3_symbol is one character long. Example: with welcome_3
        // of 10 characters and agreement and privacy of 4 each, the length is 19. That gives
        // privacyStart 15 and argeementStart 19 - (4 + 4 + 1) = 10, and the agreement span ends at
        // 19 - 4 - 1 = 14, just before the separator.
        int privacyStart = mSbMsg.length() - (privacy.length());
        int argeementStart = mSbMsg.length() - (privacy.length() + agreement.length() + 1);
        // The agreement link opens ExplainHtmlActivity with ExplainTypeEnum.user_agree.
        // updateDrawState turns the underline off, so the link shows only by its colour.
        mSbMsg.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AllowAuthorizationActivity.this, ExplainHtmlActivity.class);
                intent.putExtra("ExpalinType", ExplainTypeEnum.user_agree);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, argeementStart, mSbMsg.length() - privacy.length() - 1);

        mSbMsg.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AllowAuthorizationActivity.this, ExplainHtmlActivity.class);
                intent.putExtra("ExpalinType", ExplainTypeEnum.privacy_statement);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, privacyStart, mSbMsg.length());

        // Colour spans cover the same ranges as the two click spans.
        mSbMsg.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7757")), argeementStart, mSbMsg.length() - privacy.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mSbMsg.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7757")), privacyStart, mSbMsg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mMsgTv.setText(mSbMsg);
        // A transparent highlight hides the background LinkMovementMethod draws on a pressed link.
        // The movement method itself is what makes the ClickableSpans respond to taps.
        mMsgTv.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));
        mMsgTv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.login_allow_cancel) {
            // Cancel closes all tracked activities and then ends the process, so declining leaves
            // the app.
            RunActivityManager.getInstance().finishAllActivity();
            System.exit(0);
        } else if (id == R.id.login_allow_sure) {
            startActivity(new Intent(this, WelAbout2Activity.class));
        }
    }
}
