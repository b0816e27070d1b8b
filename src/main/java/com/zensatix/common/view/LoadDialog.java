/*
 * Keeps at most one LoadDialog, in the static sDialog, together with the context that owns it.
 * Calls to show and dismiss made from other threads are reposted to the main looper. show reuses a
 * dialog that is already showing for the same context and only updates its message; otherwise it
 * closes the current dialog and builds a new one. dismiss closes only the dialog owned by the
 * given context, or any dialog when the context is null. closeCurrent clears the static reference
 * first and skips dismissing when the owning Activity is already destroyed.
 */
package com.zensatix.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal "please wait" dialog: a spinner on a dark rounded panel with an optional message.
 * Only one is shown at a time; show() replaces it and dismiss() closes it from any thread.
 */
public class LoadDialog extends Dialog {

    private static LoadDialog sDialog;
    /**
     * Bound to the main looper, so reposted calls run on the UI thread, where dialogs are shown
     * and closed.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final Context mOwner;
    private final TextView mMessageTv;

    private LoadDialog(Context context, String message) {
        super(context);
        mOwner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(pad, pad, pad, pad);
        panel.setMinimumWidth((int) (110 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(10 * density);
        panel.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        panel.addView(progressBar, new LinearLayout.LayoutParams(
                (int) (40 * density), (int) (40 * density)));

        mMessageTv = new TextView(context);
        mMessageTv.setTextColor(Color.WHITE);
        mMessageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mMessageTv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (12 * density);
        panel.addView(mMessageTv, lp);
        setMessage(message);

        setContentView(panel);
        Window window = getWindow();
        if (window != null) {
            // An empty GradientDrawable replaces the window's default background, so only the
            // rounded panel shows.
            window.setBackgroundDrawable(new GradientDrawable());
            window.setDimAmount(0.2f);
        }
    }

    private void setMessage(String message) {
        mMessageTv.setText(message);
        // A null or empty message hides the text view and leaves just the spinner.
        mMessageTv.setVisibility(TextUtils.isEmpty(message) ? TextView.GONE : TextView.VISIBLE);
    }

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(final Context context, final String message) {
        if (context == null) {
            return;
        }
        // A call from another thread is reposted with the same arguments and runs later, so show
        // returns before the dialog appears.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, message);
                }
            });
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Calling show again for the same screen only changes the text, so the dialog is not
        // closed and reopened.
        if (sDialog != null && sDialog.isShowing() && sDialog.mOwner == context) {
            sDialog.setMessage(message);
            return;
        }
        // Any dialog owned by another context is closed first, which keeps the rule of one dialog
        // at a time.
        closeCurrent();
        sDialog = new LoadDialog(context, message);
        sDialog.show();
    }

    public static void dismiss(final Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss(context);
                }
            });
            return;
        }
        // A null context (e.g. a fragment already detached) still closes the dialog, so it cannot leak.
        if (sDialog != null && (context == null || sDialog.mOwner == context)) {
            closeCurrent();
        }
    }

    private static void closeCurrent() {
        if (sDialog == null) {
            return;
        }
        LoadDialog dialog = sDialog;
        // The reference is cleared before dismissing, so a later show or dismiss never finds a
        // dialog that is already closing.
        sDialog = null;
        Context owner = dialog.mOwner;
        // A dialog whose Activity is destroyed is only dropped from sDialog and is not dismissed,
        // since its window is already gone.
        if (dialog.isShowing() && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
            dialog.dismiss();
        }
    }
}
