/*
 * Static explanation screen for heart-rate variability: it inflates its layout, sets the
 * instructions title and closes when the header's left icon is clicked.
 */
package com.zensatix.fd170.sleep;

import android.os.Bundle;
import android.view.View;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;

public class FD170HrvExplainActivity extends BaseActivity {

    private static final String TAG = "HrvExplainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_hrv_explain);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.common_instructions, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            // Every other id is ignored, so closing is the only action on this screen.
            finish();
        }
    }
}
