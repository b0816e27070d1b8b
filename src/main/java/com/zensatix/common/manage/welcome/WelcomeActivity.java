/*
 * Splash screen that does startup housekeeping and then, after a one-second delay, sends the user
 * to the next screen based on stored preferences. onCreate updates the database tables and deletes
 * the LogData folder when the stored APP_VERSION differs from the running version. It then stores
 * the current version, so the deletion happens once per version change. The delayed task in
 * startActivity checks, in order, whether the guide was seen, whether a token is stored, and
 * whether an older-version user has allowed authorization. Depending on the result it opens
 * GuideActivity, LoginActivity, AllowAuthorizationActivity or a main screen.
 */
package com.zensatix.common.manage.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.db.DBUpdate;
import com.zensatix.common.enums.IsAppEnum;
import com.zensatix.common.manage.login.AllowAuthorizationActivity;
import com.zensatix.common.manage.login.LoginActivity;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FileUtils;

import java.io.File;

/**
 * 欢迎图
 */
public class WelcomeActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

  private static final String TAG = "WelcomeActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(R.layout.activity_welcome);
    //启动数据库表更新
    DBUpdate.getInstance().updateDB();
    String pkName = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.APP_VERSION);
    //版本变化时清除旧日志
    if (!CommonUtils.getAPPVersion(mContext).equalsIgnoreCase(pkName)) {
      // Clears the log directory under the app folder whenever the stored version and the running
      // version differ, for example right after an upgrade.
      File log = new File(FileUtils.getFolderPath() + "LogData/");
      FileUtils.deleteDir(log);
    }
    // Written after the comparison on every launch, so the next launch of the same version skips
    // the deletion.
    SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.APP_VERSION, CommonUtils.getAPPVersion(mContext));
    startActivity();
  }

  private void startActivity() {
    // The Handler is created on the main thread in onCreate, so the routing below runs on that
    // thread 1000 ms later.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // When the app_function resource equals "2", no branch runs and this activity stays open.
        if (!"2".equals(getString(R.string.app_function))) {
          if (!SharedPreferencesUser.getSharedBooleanData(mContext, SharedPreferencesUser.USER_GUIDE)) {
            startGuideActivity();
          } else {
            if (CommonUtils.isEmtype(SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN))) {
              startLoginActivity();
            } else {
              // IS_OLDER users reach the main screen only once ALLOW_AUTHORIZATION is set; until
              // then they are sent to AllowAuthorizationActivity.
              if (SharedPreferencesUser.getSharedBooleanData(mContext, SharedPreferencesUser.IS_OLDER)) {
                //老版本用户需先同意授权
                if (SharedPreferencesUser.getSharedBooleanData(mContext, SharedPreferencesUser.ALLOW_AUTHORIZATION)) {
                  startMainActivity();
                } else {
                  startAllowActivity();
                }
              } else {
                startMainActivity();
              }
            }
          }
        }
      }
    }, 1000);
  }

  private void startGuideActivity() {
    startActivity(new Intent(mContext, GuideActivity.class));
    finish();
  }

  private void startLoginActivity() {
    startActivity(new Intent(mContext, LoginActivity.class));
    finish();
  }

  private void startMainActivity() {
    // Unlike the other start methods, this one calls finish only in ARouter's onArrival callback,
    // so this screen stays until the route is reached. An IS_APP value that matches no listed
    // ordinal launches nothing and leaves this activity open.
    int app = SharedPreferencesUser.getSharedIntData(mContext, SharedPreferencesUser.IS_APP);
    if (app == IsAppEnum.FD122.ordinal()) {
      ARouter.getInstance().build("/fd122/MainActivity").navigation(this, new NavCallback() {
        @Override
        public void onArrival(Postcard postcard) {
          finish();
        }
      });
    } else if (app == IsAppEnum.FD170.ordinal()) {
      ARouter.getInstance().build("/fd170/FD170MainActivity").navigation(this, new NavCallback() {
        @Override
        public void onArrival(Postcard postcard) {
          finish();
        }
      });
    } else if (app == IsAppEnum.ZY011.ordinal()) {
      ARouter.getInstance().build("/zy011/ZY011MainActivity").navigation(this, new NavCallback() {
        @Override
        public void onArrival(Postcard postcard) {
          finish();
        }
      });
    }
  }

  private void startAllowActivity() {
    startActivity(new Intent(mContext, AllowAuthorizationActivity.class));
    finish();
  }
}
