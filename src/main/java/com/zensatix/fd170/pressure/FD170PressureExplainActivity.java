/*
 * Static instructions screen: it inflates its layout, sets the title and closes when the title-bar
 * back icon is tapped.
 */
package com.zensatix.fd170.pressure;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;

public class FD170PressureExplainActivity extends BaseActivity {
    private static final String TAG = "PressureExplainActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_pressure_explain);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.common_instructions, true);
        // Registers the back icon here so onClick receives its taps; nothing else on this screen
        // responds.
        findViewById(R.id.head_left_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        }
    }
}
