/*
 * Static explanation screen for the sleep charts, opened from the week, month and year pages. It
 * sets the instructions title and closes when the header's left icon is tapped.
 */
package com.zensatix.fd170.sleep;

import android.os.Bundle;
import android.view.View;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;

public class FD170SleepExplainActivity extends BaseActivity {

    private static final String TAG = "SleepExplainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sleep_explain);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.common_instructions, true);
        // Registers this activity as the listener for the back icon, so onClick receives its
        // clicks.
        findViewById(R.id.head_left_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_iv) {
            finish();
        }
    }
}
