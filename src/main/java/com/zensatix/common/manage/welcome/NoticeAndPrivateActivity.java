/*
 * Shows the user agreement page from its layout, with a back icon that closes the activity.
 */
package com.zensatix.common.manage.welcome;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;

/**
 * @Description 显示用户同意协议
 */
public class NoticeAndPrivateActivity extends BaseActivity {

    private WebView webView;
    private ImageView backIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_notice_and_private);

        backIv = findViewById(R.id.note_private_back_iv);
        // Finishing returns to the caller; the welcome consent screen opens this page without
        // finishing itself, so it shows again.
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
