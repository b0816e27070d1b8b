/*
 * Runs the runtime permission flow for WelcomeBackupActivity. startActivityWithPermissionCheck
 * either calls the activity's startActivity at once, shows its rationale dialog, or requests every
 * permission in PERMISSION_STARTACTIVITY with request code 0. The activity must pass its
 * permission results to onRequestPermissionsResult to complete the flow. The nested request object
 * holds the activity weakly, so a dialog that outlives the activity does nothing.
 */
package com.zensatix.common.manage.welcome;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WelcomeBackupActivityPermissionsDispatcher {
  /**
   * The only request code this class issues and handles; results with any other code are ignored.
   */
  private static final int REQUEST_STARTACTIVITY = 0;

  private static final String[] PERMISSION_STARTACTIVITY = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.ANSWER_PHONE_CALLS", "android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG", "android.permission.ANSWER_PHONE_CALLS", "android.permission.CALL_PHONE"};

  private WelcomeBackupActivityPermissionsDispatcher() {
  }

  static void startActivityWithPermissionCheck(WelcomeBackupActivity target) {
    // Every listed permission must be held. One missing permission sends the flow to the rationale
    // or request branch.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTACTIVITY)) {
      target.startActivity();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTACTIVITY)) {
        target.OnShowRationale(new WelcomeBackupActivityStartActivityPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_STARTACTIVITY, REQUEST_STARTACTIVITY);
      }
    }
  }

  static void onRequestPermissionsResult(WelcomeBackupActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTACTIVITY:
      // Any denied result leads to a dialog instead of startActivity.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startActivity();
      } else {
        // If the system no longer wants a rationale after a denial, the user has chosen not to be
        // asked again, so OnNeverAskAgain points to settings. Otherwise OnPermissionDenied offers
        // a retry.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTACTIVITY)) {
        target.OnNeverAskAgain();
        } else {
        target.OnPermissionDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class WelcomeBackupActivityStartActivityPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so pending dialog callbacks do not keep a finished activity alive. proceed and
     * cancel return silently once the activity has been collected.
     */
    private final WeakReference<WelcomeBackupActivity> weakTarget;

    private WelcomeBackupActivityStartActivityPermissionRequest(WelcomeBackupActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      WelcomeBackupActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_STARTACTIVITY, REQUEST_STARTACTIVITY);
    }

    @Override
    public void cancel() {
      WelcomeBackupActivity target = weakTarget.get();
      if (target == null) return;
      target.OnPermissionDenied();
    }
  }
}
