/*
 * Welcome screen that offers login or sign-up. Each button opens its screen and finishes this one,
 * so pressing back does not return here. On creation it also requests the base HTTP settings. Only
 * a successful reply sets HTTP_CONFIG_API to true in network preferences.
 */
package com.zensatix.common.manage.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.net.tool.HttpJsonCallBack;
import com.zensatix.common.net.tool.HttpSetting;
import com.zensatix.common.shared.SharedPreferencesNet;

/**
 * 欢迎页：选择登录或注册
 */
public class WelLoginActivity extends BaseActivity {
    private Button welLoginBt;

    private Button welSignBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_login);
        initView();
        initHttpSetting();
    }

    private void initView() {
        welLoginBt = findViewById(R.id.wel_login_bt);
        welLoginBt.setOnClickListener(this);
        welSignBt = findViewById(R.id.wel_sign_bt);
        welSignBt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Base class handling runs first, then the two button ids are matched; any other id gets
        // no extra action here.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.wel_login_bt) {
            startActivity(new Intent(this, AccountLoginActivity.class));
            finish();
        } else if (id == R.id.wel_sign_bt) {
            startActivity(new Intent(this, SignActivity.class));
            finish();
        }
    }

    public void initHttpSetting() {
        // Any exception thrown while building or starting the request is printed, and the screen
        // keeps running.
        try {
            HttpSetting httpSetting = new HttpSetting(this);
            httpSetting.getBaseHttpSetting(new HttpJsonCallBack() {
                @Override
                public void onSuccess(String result) {
                    SharedPreferencesNet.setSharedBooleanData(WelLoginActivity.this, SharedPreferencesNet.HTTP_CONFIG_API, true);
                }

                @Override
                public void onError(int httpCode, Throwable throwable) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
