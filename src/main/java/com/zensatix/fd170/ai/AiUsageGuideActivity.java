/*
 * Shows a static usage guide for the AI chat, with a white status bar and a back icon that closes
 * the screen with finish().
 */
package com.zensatix.fd170.ai;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zensatix.common.utils.StatusBarUtils;
import com.zensatix.fd170.R;

public class AiUsageGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ai_usage_guide);
        // The status bar colour is set after setContentView, using the white colour resource.
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.white));
        findViewById(R.id.ai_use_guide_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
