/*
 * Shows a full-width, top-anchored, dimmed dialog with an optional permission tip text. The static
 * show methods keep at most one showing instance in a static field, skip when the activity is
 * finishing or a dialog is already up, and close the dialog they opened after two seconds with a
 * Timer. The static dismiss closes and clears that field, clearing it without dismissing when the
 * activity is finishing.
 */
package com.zensatix.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zensatix.common.R;

import java.util.Timer;
import java.util.TimerTask;

public class PermissionsDialog extends Dialog {
    /**
     * The single dialog managed by the static methods; it may still refer to a dialog that the
     * timer has closed.
     */
    private static PermissionsDialog dialog;

    public PermissionsDialog(Context context, String info) {
        super(context);
        getContext().setTheme(android.R.style.Theme_InputMethod);
        setContentView(R.layout.dialog_permission_tip);

        // A null or empty info keeps the text already set by the layout.
        if (!TextUtils.isEmpty(info)) {
            TextView textView = findViewById(R.id.dialog_permissions_content);
            textView.setText(info);
        }
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.5f;//阴影度
        window.setAttributes(lp);
        // Anchors the window to the top edge; together with MATCH_PARENT width and zeroed decor
        // padding it spans the screen width.
        window.setGravity(Gravity.TOP);
    }

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(Context context, String info) {
        // A finishing activity cannot host a new window, so nothing is shown.
        if (context instanceof Activity) {
            Activity _activity = (Activity) context;
            if (_activity.isFinishing()) {
                return;
            }
        }
        // Prevents stacking: while one dialog is showing, further calls do nothing and do not
        // reset its two-second timer.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new PermissionsDialog(context, info);
        dialog.setCancelable(true);
        dialog.show();

        // 2 秒后自动关闭
        final Timer timer = new Timer();
        // Captures this instance so the timer closes only the dialog it was scheduled for, even if
        // a later show has put a new dialog in the field.
        final PermissionsDialog shown = dialog;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancels the timer so its thread ends after this single run.
                timer.cancel();
                // Closes the dialog that was shown when this timer was scheduled.
                // The field itself is not cleared here.
                PermissionsDialog current = shown;
                if (current != null) {
                    current.dismiss();
                }
            }
        }, 2000);
    }

    public static void dismiss(Context context) {
        try {
            // A finishing caller only drops the reference, without calling dismiss.
            if (context instanceof Activity) {
                Activity _activity = (Activity) context;
                if (_activity.isFinishing()) {
                    dialog = null;
                    return;
                }
            }
            if (dialog != null) {
                if (dialog.isShowing()) {
                    Context context_ = dialog.getContext();
                    // Same check on the dialog's own context, which can differ from the context
                    // passed in.
                    if (context_ !=null && context_ instanceof Activity) {
                        Activity _activity = (Activity) context_;
                        if (_activity.isFinishing()) {
                            dialog = null;
                            return;
                        }
                    }
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }
}
