/*
 * Splash-screen variant that puts the same routing behind a runtime permission check run by
 * WelcomeBackupActivityPermissionsDispatcher. onCreate logs the previously stored APP_VERSION when
 * there is one, stores the current version, and asks the dispatcher to run startActivity once the
 * permissions it lists are granted. The dispatcher calls back into OnShowRationale,
 * OnPermissionDenied and OnNeverAskAgain. Each of these shows a dialog that cannot be cancelled by
 * touching outside, and its cancel button finishes the activity. After the grant, startActivity
 * waits one second and picks the guide, login, authorization or main screen from stored
 * preferences.
 */
package com.zensatix.common.manage.welcome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.enums.IsAppEnum;
import com.zensatix.common.manage.login.AllowAuthorizationActivity;
import com.zensatix.common.manage.login.LoginActivity;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import permissions.dispatcher.PermissionRequest;

/**
 * 欢迎图
 */
public class WelcomeBackupActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

  private static final String TAG = "WelcomeActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(R.layout.activity_welcome);
    String pkName = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.APP_VERSION);
    // Logs the version stored by the previous launch before the line below overwrites it. Nothing
    // is logged when no version is stored.
    if (!CommonUtils.isEmtype(pkName)) {
      LoggerUtil.i(TAG, "APP版本：" + pkName, "LogData/bleVersion.txt", false);
    }
    SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.APP_VERSION, CommonUtils.getAPPVersion(mContext));
    // Routing goes through the dispatcher. It calls startActivity directly if the permissions are
    // already held, and otherwise only at the end of the request flow.
    WelcomeBackupActivityPermissionsDispatcher.startActivityWithPermissionCheck(this);
  }

  /**
   * Package-private so the dispatcher can call it. It overloads Activity.startActivity(Intent),
   * which the start methods below still use to open activities.
   */
  void startActivity() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Same routing as WelcomeActivity: nothing happens when app_function is "2". Otherwise it
        // checks the guide flag, then the token, then authorization for IS_OLDER users.
        if (!"2".equals(getString(R.string.app_function))) {
          if (!SharedPreferencesUser.getSharedBooleanData(mContext, SharedPreferencesUser.USER_GUIDE)) {
            startGuideActivity();
          } else {
            if (CommonUtils.isEmtype(SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN))) {
              startLoginActivity();
            } else {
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

  /**
   * Shown when the system says a rationale is due. Continuing calls request.proceed, which makes
   * the actual permission request; cancelling closes the activity.
   */
  void OnShowRationale(final PermissionRequest request) {
    AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeBackupActivity.this);
    builder.setTitle(getString(R.string.text_tip));
    builder.setMessage(getString(R.string.text_need_permissions));
    builder.setCancelable(false);
    builder.setPositiveButton(getString(R.string.common_next), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        request.proceed();
      }
    });
    builder.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });
    builder.show();
  }

  /**
   * Reached after a denial the user can still be asked about. Continuing restarts the whole check
   * through the dispatcher, which may show the rationale dialog again or request the permissions
   * directly.
   */
  void OnPermissionDenied() {
    AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeBackupActivity.this);
    builder.setTitle(getString(R.string.text_tip));
    builder.setMessage(getString(R.string.text_need_permissions));
    builder.setCancelable(false);
    builder.setPositiveButton(getString(R.string.common_next), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        WelcomeBackupActivityPermissionsDispatcher.startActivityWithPermissionCheck(WelcomeBackupActivity.this);
      }
    });
    builder.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });
    builder.show();
  }

  /**
   * Reached when permissions were denied and the system would no longer show a request, so the
   * app's settings page is the only way forward.
   */
  void OnNeverAskAgain() {
    AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeBackupActivity.this);
    builder.setTitle(getString(R.string.text_tip));
    builder.setMessage(getString(R.string.text_setting_detail));
    builder.setCancelable(false);
    builder.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        //跳转到应用详情设置页
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", WelcomeBackupActivity.this.getPackageName(), null);
        intent.setData(uri);
        // onActivityResult matches request code 10 and runs the permission check again after the
        // user returns from settings.
        startActivityForResult(intent, 10);
      }
    });
    builder.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });
    builder.show();
  }

  private void startGuideActivity() {
    startActivity(new Intent(mContext, GuideActivity.class));
    finish();
  }

  private void startLoginActivity() {
    startActivity(new Intent(mContext, LoginActivity.class));
    finish();
  }

  /**
   * As in WelcomeActivity, finish waits for the route to arrive, and an IS_APP value that matches
   * no ordinal leaves this screen open.
   */
  private void startMainActivity() {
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

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Runs the check again whatever resultCode is; any permission still missing leads back through
    // the dispatcher's dialogs.
    if (requestCode == 10) {
      WelcomeBackupActivityPermissionsDispatcher.startActivityWithPermissionCheck(this);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Passes the grant results on so the dispatcher can choose between startActivity,
    // OnPermissionDenied and OnNeverAskAgain.
    WelcomeBackupActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }
}
