/*
 * Shows a static explanation screen for blood oxygen. onCreate inflates its layout and sets a
 * title bar with the common instructions title. A tap on the left header icon closes the screen,
 * and other clicks are ignored.
 */
package com.zensatix.fd170.oxygensaturation;

import android.os.Bundle;
import android.view.View;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;

/**
 * @Description: 血氧说明
 */
public class FD170OsExplainActivity extends BaseActivity {
    private static final String TAG = "OsExplainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_os_explain);
        initView();
    }

    private void initView() {
        initTitleBar(Integer.valueOf(R.string.common_instructions), true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        }
    }
}
