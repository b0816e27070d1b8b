/*
 * Shows the account number stored under USER_ACCOUNT, with a change button that opens
 * AccountChangBindActivity and a back icon that closes the screen. initdata runs in onCreate and
 * again in every onResume, so a number changed on the next screen shows on return.
 */
package com.zensatix.common.manage.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

public class AccountBindActivity extends BaseActivity {

    private final String  TAG = "AccountPersonalActivity";
    private TextView numberTv;
    private Button changeBt;
    private ImageView backIv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind);
        initView();
        initdata();
    }

    private void initView() {
        numberTv = findViewById(R.id.phoneNumTv);
        changeBt = findViewById(R.id.account_phone_change_bt);
        backIv = findViewById(R.id.account_change_back_iv);
        backIv.setOnClickListener(this);
        changeBt.setOnClickListener(this);
    }

    /**
     * The first onResume repeats the read done in onCreate; later ones pick up changes made while
     * this screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initdata();
    }

    private void initdata() {
        numberTv.setText(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ACCOUNT));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // Only the change button and the back icon are handled; any other click goes only to the
        // base class.
        if (i == R.id.account_phone_change_bt) {
            startActivity(new Intent(this, AccountChangBindActivity.class));
        } else if (i == R.id.account_change_back_iv) {
            finish();
        }
    }
}
