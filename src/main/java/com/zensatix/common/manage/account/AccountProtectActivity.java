/*
 * Shows an account-protection checkbox whose state lives in SharedPreferencesSet under
 * account_protect. Each toggle writes the new value at once. On start the stored value, false by
 * default, is loaded into the box. The back icon closes the screen.
 */
package com.zensatix.common.manage.account;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.shared.SharedPreferencesSet;

public class AccountProtectActivity extends BaseActivity {
    private final String TAG = "AccountProtectActivity";
    private ImageView backIv;
    private CheckBox cb_pro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_protect);
        // Assigned before initdata reads the stored flag through mContext.
        mContext = this;
        initView();
        initdata();
    }

    private void initView() {
        backIv = findViewById(R.id.account_protect_back_iv);
        backIv.setOnClickListener(this);
        cb_pro = findViewById(R.id.cb_pro);
        // The listener is added before initdata sets the box, so restoring a stored true fires it
        // and writes the same value back; a stored false leaves the box unchanged and fires
        // nothing.
        cb_pro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesSet.setSharedBooleanData(mContext, "account_protect", isChecked);
            }
        });
    }

    private void initdata() {
        boolean b = SharedPreferencesSet.getSharedBooleanData(mContext, "account_protect", false);
        cb_pro.setChecked(b);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.account_protect_back_iv) {
            finish();
        }
    }
}
