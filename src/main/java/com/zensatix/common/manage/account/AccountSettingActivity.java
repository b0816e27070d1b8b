/*
 * Account settings menu: a back button and two rows that open the service terms screen and the
 * delete-account screen. initView wires all three views to the shared onClick, which tells them
 * apart by view id. initdata does nothing.
 */
package com.zensatix.common.manage.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;

public class AccountSettingActivity extends BaseActivity {
    private final String TAG = AccountSettingActivity.class.getSimpleName();
    private ImageView backIv;
    private RelativeLayout seviceRly, delAccountRly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        initView();
        initdata();
    }

    private void initView() {
        backIv = findViewById(R.id.account_setting_back_iv);
        seviceRly = findViewById(R.id.accout_setting_sevice_account_rly);
        delAccountRly = findViewById(R.id.accout_setting_del_account_rly);
        backIv.setOnClickListener(this);
        seviceRly.setOnClickListener(this);
        delAccountRly.setOnClickListener(this);
    }

    private void initdata() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Back only finishes this screen; the two rows start new activities on top of it.
        if (id == R.id.account_setting_back_iv) {
            finish();
        } else if (id == R.id.accout_setting_sevice_account_rly) {
            startActivity(new Intent(this, AccountSeviceTermsActivity.class));
        } else if (id == R.id.accout_setting_del_account_rly) {
            startActivity(new Intent(this, AccountDelActivity.class));
        }
    }
}
