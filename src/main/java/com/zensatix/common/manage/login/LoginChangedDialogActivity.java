/*
 * Shown when the login state is no longer valid. It clears the saved token, turns IS_AI_LLM off
 * and closes every other tracked activity, then offers to log in again or quit the app.
 */
package com.zensatix.common.manage.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.RunActivityManager;

/**
 * 登录状态失效重新登录/退出登录窗口
 */
public class LoginChangedDialogActivity extends BaseActivity {

    private final String TAG = LoginChangedDialogActivity.class.getSimpleName();

    private TextView loginTv;//登录
    private TextView exitTv;//退出

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_changed_dialog);
        initView();

        // This runs in onCreate, so just showing this screen logs the user out, even if neither
        // button is pressed.
        SharedPreferencesUser.setSharedStringData(this, SharedPreferencesUser.USER_TOKEN, null);
        SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.IS_AI_LLM, false);
        RunActivityManager.getInstance().finishAllActivityExceptOne2(LoginChangedDialogActivity.class);
    }

    private void initView() {
        loginTv = (TextView) findViewById(R.id.account_login);
        loginTv.setOnClickListener(this);
        exitTv = (TextView) findViewById(R.id.account_exit);
        exitTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.account_login) {//登录
            // LoginActivity is started before the other activities are finished, and it is the
            // class passed to finishAllActivityExceptOne2.
            startActivity(new Intent(this, LoginActivity.class));
            RunActivityManager.getInstance().finishAllActivityExceptOne2(LoginActivity.class);
        } else if (i == R.id.account_exit) {//退出
            // Exit closes every tracked activity and then ends the process.
            RunActivityManager.getInstance().finishAllActivity();
            System.exit(0);
        }

    }


}
