/*
 * Lets the user choose a new password after the SMS check, sending it with
 * LoginPresenter.changePassword and reacting to the result. The reply reaches updataView under the
 * finish button's id and is turned into a message number. mHandler then shows the matching toast
 * and, on success, opens LoginActivity and closes this screen.
 */
package com.zensatix.common.manage.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.Collection;

/**
 * Description：设置密码
 */
public class SettingPWActivity extends BaseActivity {
    private ImageView backIv;
    private EditText passwordEt_1;
    private EditText passwordEt_2;
    private Button finishBt;
    private LoginPresenter loginPresenter;
    private UserPresenter userPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_setting_password);
        loginPresenter = new LoginPresenter(this, this);
        userPresenter = new UserPresenter(this, this);
        initView();
    }

    private void initView() {
        backIv = findViewById(R.id.setting_pw_back_iv);
        backIv.setOnClickListener(this);
        passwordEt_1 = findViewById(R.id.setting_pw_1_et);
        passwordEt_2 = findViewById(R.id.setting_pw_2_et);
        finishBt = findViewById(R.id.setting_pw_finish_bt);
        finishBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.setting_pw_finish_bt) {
            // Checks run in order: the two entries must match, then each must be at least 6
            // characters, so "abc12" typed twice passes the first test and fails the second.
            if (!passwordEt_1.getText().toString().equals(passwordEt_2.getText().toString())) {
                Toast.makeText(SettingPWActivity.this, AppConfig.mContext.getResources().getString(R.string.text_pw_nosame), Toast.LENGTH_LONG).show();
            } else if (passwordEt_1.getText().toString().length() < 6 || passwordEt_2.getText().toString().length() < 6) {
                Toast.makeText(SettingPWActivity.this, AppConfig.mContext.getResources().getString(R.string.password_setting_hit), Toast.LENGTH_LONG).show();
            } else {
                // Only the first entry is sent, since both are equal here; the button id tags the
                // request so updataView can match the reply.
                loginPresenter.changePassword(R.id.setting_pw_finish_bt, passwordEt_1.getText().toString());
            }
        //返回
        } else if (id == R.id.setting_pw_back_iv) {
            finish();
        }
    }

    @Override
    public void updataView(int update_id, long code, BaseInfo baseInfo, Collection<? extends BaseInfo> baseInfoList, Object... args) {
        super.updataView(update_id, code, baseInfo, baseInfoList, args);
        if (update_id == R.id.setting_pw_finish_bt) {
            //更换密码成功
            if (code == 1) {
                mHandler.sendEmptyMessage(1);
                //账号不存在
            } else if (code == 2) {
                mHandler.sendEmptyMessage(3);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Built without a looper argument, so it uses the looper of the thread that constructs the
     * activity, and handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(SettingPWActivity.this, AppConfig.mContext.getResources().getString(R.string.text_pw_change_ok), Toast.LENGTH_LONG).show();
                    // Success returns to LoginActivity and finishes this screen, so back does not
                    // lead to the password form again.
                    startActivity(new Intent(SettingPWActivity.this, LoginActivity.class));
                    finish();
                    break;
                case 2:
                    Toast.makeText(SettingPWActivity.this, AppConfig.mContext.getResources().getString(R.string.text_pw_change_fail), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(SettingPWActivity.this, AppConfig.mContext.getResources().getString(R.string.text_account_not_exist), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
