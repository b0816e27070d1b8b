/*
 * Welcome screen that asks the user to accept the privacy terms before the guide. Two text links
 * open the health-and-privacy page and the agreement page on top of this screen, so going back
 * lands here again. Agree opens GuideActivity and closes this screen, and cancel closes it and
 * ends the whole process. Unlike the other screens it extends plain Activity and is its own click
 * listener.
 */
package com.zensatix.common.manage.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zensatix.common.R;

/**
 *@Description 欢迎页-同意隐私协议页面
 */
public class WelcomePrivateActivity extends Activity implements View.OnClickListener {

    private TextView privateTv_1, privateTv_2;
    private Button cancelBt, agreeBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_private);

        initView();
    }

    private void initView() {
        cancelBt = findViewById(R.id.bt_wel_private_canclel);
        agreeBt = findViewById(R.id.bt_wel_private_agree);
        privateTv_1 = findViewById(R.id.wel_private_tv_1);
        privateTv_2 = findViewById(R.id.wel_private_tv_2);

        privateTv_1.setOnClickListener(this);
        privateTv_2.setOnClickListener(this);
        cancelBt.setOnClickListener(this);
        agreeBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_wel_private_canclel) {
            finish();
            // After finish, System.exit(0) ends the whole process and not just this activity, so
            // declining the terms leaves nothing of the app running.
            System.exit(0);
        } else if (id == R.id.bt_wel_private_agree) {
            //开启下一页面
            startGuideActivity();
        } else if (id == R.id.wel_private_tv_1) {
            // No finish here, so returning from the opened page brings the user back to this
            // consent screen.
            startActivity(new Intent(this, HealthAndPrivateActivity.class));
        } else if (id == R.id.wel_private_tv_2) {
            startActivity(new Intent(this, NoticeAndPrivateActivity.class));
        }
    }

    private void startGuideActivity() {
        // Finishing after the start removes the consent page from the back stack, so going back
        // from the guide does not return to it.
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }
}
