/*
 * Shows the account service and privacy terms screen. It fills one text view by putting a
 * formatted time into a string resource, using the stored user creation time or, when none is
 * stored, the current time, and it closes when the back image is tapped.
 */
package com.zensatix.common.manage.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.FDTimeUtil;

/**
 * 账户服务和隐私条款
 */
public class AccountSeviceTermsActivity extends BaseActivity {

    private final String TAG = "AccountSeviceTermsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_sevice_terms);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ImageView account_sevice_back_iv = (ImageView) findViewById(R.id.account_sevice_back_iv);
        account_sevice_back_iv.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.account_user);

        // A stored value of 0 or below counts as missing. The fallback divides the millisecond
        // clock by 1000, so FDTimeUtil.getCurrentTime is fed seconds and the stored creation time
        // is passed on in that same unit.
        long createTime = SharedPreferencesUser.getSharedLongData(this, SharedPreferencesUser.USER_CREATE_TIME);

        String currentTime;
        if (createTime > 0) {
            currentTime = FDTimeUtil.getCurrentTime(createTime);
        } else {
            currentTime = FDTimeUtil.getCurrentTime((System.currentTimeMillis()) / 1000);
        }
        tv.setText(String.format(getResources().getString(R.string.account_sevice_terms_10),currentTime));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_sevice_back_iv) {
            finish();
        }
    }
}
