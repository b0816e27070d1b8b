/*
 * Callback for a permission request's outcome, keyed by an int type: granted, denied, or rationale
 * needed, with the denied permissions.
 */
package com.zensatix.common.listener;

import java.util.List;

public interface PermissionListener {

    void onGranted(int type);

    void onDenied(int type, List<String> deniedPermissions);

    void onShouldShowRationale(int type, List<String> deniedPermissions);
}
