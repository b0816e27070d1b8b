/*
 * Confirmation dialog with a message, a sure button and a cancel button. A click calls
 * OnReminderClick with true for sure or false for cancel, then dismisses. The one-argument
 * constructor shows both buttons and leaves cancelling at its default. The two-argument one blocks
 * back-press and outside-touch cancelling, and can hide the cancel button with its divider. The
 * listener must be set before the user can click.
 */
package com.zensatix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zensatix.common.R;

/**
 * 提醒对话框
 */
public class ReminderDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    private TextView mReminderMsg, mReminderCancel, mReminderSure;

    /**
     * Receives the button result; onClick calls it without a null check.
     */
    private OnReminderClick click;

    public interface OnReminderClick {
        /**
         * @param isSure true sure false cancel
         */
        void onReminder(boolean isSure);
    }

    public void setOnReminderClickListener(OnReminderClick click) {
        this.click = click;
    }

    public ReminderDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_reminder);
        mContext = context;

        mReminderMsg = findViewById(R.id.dialog_reminder_msg);
        mReminderCancel = findViewById(R.id.dialog_reminder_cancel);
        mReminderSure = findViewById(R.id.dialog_reminder_sure);

        mReminderSure.setOnClickListener(this);
        mReminderCancel.setOnClickListener(this);
    }

    /**
     * @param cancelBtnShow cancelBtnShow 是否要取消的按钮
     */
    public ReminderDialog(Context context, boolean cancelBtnShow) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_reminder);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mContext = context;

        mReminderMsg = findViewById(R.id.dialog_reminder_msg);
        mReminderCancel = findViewById(R.id.dialog_reminder_cancel);
        mReminderSure = findViewById(R.id.dialog_reminder_sure);

        mReminderSure.setOnClickListener(this);
        if (cancelBtnShow) {
            mReminderCancel.setOnClickListener(this);
        } else {
            mReminderCancel.setVisibility(View.GONE);
            View viewLine = findViewById(R.id.dialog_view);
            viewLine.setVisibility(View.GONE);
        }

    }

    /**
     * Takes a string resource id and returns this, so a call such as new
     * ReminderDialog(ctx).setmReminderMsg(id).show() can be chained.
     */
    public ReminderDialog setmReminderMsg(int id) {
        mReminderMsg.setText(mContext.getResources().getString(id));
        return this;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it sees the dialog still open.
        if (v.getId() == R.id.dialog_reminder_sure) {
            click.onReminder(true);
            dismiss();
        } else if (v.getId() == R.id.dialog_reminder_cancel) {
            click.onReminder(false);
            dismiss();
        }
    }
}
