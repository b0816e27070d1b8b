/*
 * Shows a non-cancelable logout dialog and, on confirm, clears the stored session and moves to
 * LoginActivity. showExitDialog guards against repeats with the IS_EXIT_DIALOG_SHOW preference and
 * can run on a thread that has no looper. loginAgain wipes third-party account data and resets
 * goals. It then fires EXIT_APP, closes the database helpers and clears the token, and only then
 * switches to the login screen.
 */
package com.zensatix.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.R;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.manage.login.LoginActivity;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.RunActivityManager;

/**
 * 退出
 */
public class LogoutUtils {

    public static void showExitDialog(final Context context, String title, String msg) {
        String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        // Shows nothing for a null context, an empty user id, the id "12345", or when the flag
        // says a dialog is already up.
        if (null == context || CommonUtils.isEmtype(userId) || userId.equals("12345") || SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_EXIT_DIALOG_SHOW)) {
            return;
        }
        // Gives a background thread a looper so the dialog can be built there. On such a thread
        // Looper.loop() at the end blocks the caller until the confirm button quits the looper.
        final boolean ownLooper = Looper.myLooper() == null;
        if (ownLooper) {
            Looper.prepare();
        }
        // The flag is set before the dialog is built, so a second call made meanwhile stops at the
        // check above.
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_EXIT_DIALOG_SHOW, true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_reminder_logout, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // show() must come before setContentView. AlertDialog installs its own content when first
        // shown, which would replace a layout set earlier.
        dialog.show();
        dialog.getWindow().setContentView(v);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // With both cancel paths off, the confirm button is the only user action that closes the
        // dialog, and it always runs loginAgain.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) v.findViewById(R.id.dialog_loginout_title);
        tvTitle.setText(title);
        TextView tv = (TextView) v.findViewById(R.id.dialog_reminder_msg);
        tv.setText(msg);
        TextView sure = (TextView) v.findViewById(R.id.dialog_reminder_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismiss comes first, then the session reset, then the looper quit. On a
                // background thread, Looper.loop() therefore returns to the caller only after the
                // logout work is done.
                loginAgain();
                if (ownLooper) {
                    Looper.myLooper().quit();
                }
            }
        });
        if (ownLooper) {
            Looper.loop();
        }
    }

    private static void loginAgain() {

        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "wx_name", "");
        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "qq_name", "");
        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "weibo_name", "");
        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "wx_img_url", "");
        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "qq_img_url", "");
        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "weibo_img_url", "");
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WX, false);
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_QQ, false);
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WB, false);

        // Step and weight goals go back to 10000 and 60.
        SharedPreferencesSet.setSharedIntData(AppConfig.mContext, "goal_sport", 10000);
        SharedPreferencesSet.setSharedIntData(AppConfig.mContext, "goal_weight", 60);

        //退出需要做的事情
        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.EXIT_APP, null);
        //重置数据库
        BaseDaoFactory.getInstance().closeAllHelper();
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_SYN_DATA, false);
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, "");
        //AI大语言模型逻辑
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_AI_LLM, false);

        Activity activity = RunActivityManager.getInstance().currentActivity();
        if (null != activity) {
            // LoginActivity is started before the others are finished, so the task always keeps an
            // activity. With no current activity, the data is still cleared but the screen does
            // not change.
            activity.startActivity(new Intent(activity, LoginActivity.class));
            RunActivityManager.getInstance().finishAllActivityExceptOne2(LoginActivity.class);
        }
    }

}
