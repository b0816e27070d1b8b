/*
 * Shows an update prompt in a custom-styled dialog with a title, a version line, a scrollable
 * notes area, a confirm text and a cancel image. Callers fill it through setContent for an app
 * update or setFWContent for a firmware update, and must register an OnUpdateDialog listener
 * before the user can click, because onClick calls that listener without a null check. Either
 * button first dismisses the dialog and then reports true for confirm or false for cancel.
 */
package com.zensatix.fd170.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.tools.CommonUtils;

public class UpdateDialog extends Dialog implements View.OnClickListener{
    private TextView mDialogTiele, mDialogContent, mDialogContent1, mDialogSure;
    private ImageView mDialogCancel;
    private Context mContext;
    private UpdateDialog.OnUpdateDialog onUpdateDialog;

    public void setOnUpdateDialogListener(OnUpdateDialog onUpdateDialog){
        this.onUpdateDialog = onUpdateDialog;
    }
    public UpdateDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.update_dialog);
        mContext = context;

        mDialogTiele = findViewById(R.id.dialog_upload_title);
        mDialogContent = findViewById(R.id.dialog_upload_content);
        mDialogContent1 = findViewById(R.id.dialog_upload_content_1);
        mDialogSure = findViewById(R.id.dialog_upload_sure);
        mDialogCancel = findViewById(R.id.dialog_upload_cancel);
        // Lets long release notes scroll inside the text view instead of growing the dialog.
        mDialogContent1.setMovementMethod(ScrollingMovementMethod.getInstance());

        mDialogSure.setOnClickListener(this);
        mDialogCancel.setOnClickListener(this);
    }

    /**
     * The title is prefix string + appVersion + suffix string, so an appVersion of "2.1" appears
     * between the two resource texts. The second line is another resource text followed by
     * fwVersion.
     */
    public void setContent(String appVersion, String fwVersion, String content) {
        mDialogTiele.setText(mContext.getResources().getString(R.string.fragment_mine_update_dialog_1) +
                appVersion + mContext.getResources().getString(R.string.fragment_mine_update_dialog_2));
         mDialogContent.setText(mContext.getResources().getString(R.string.fragment_mine_update_dialog_3) + fwVersion);
         mDialogContent1.setText(content);
    }

    public void setFWContent(String newVersion, String oldVersion, String content) {
        mDialogTiele.setText(mContext.getResources().getString(R.string.device_detail_device_update) + newVersion +
                mContext.getResources().getString(R.string.fragment_mine_update_dialog_2));
        mDialogContent.setText(mContext.getResources().getString(R.string.fragment_mine_update_dialog_3) + oldVersion);
        // When CommonUtils.isEmtype reports the notes as empty, the band_welcome_update text is
        // shown instead, so the notes area is never blank.
        if (!CommonUtils.isEmtype(content)) {
            mDialogContent1.setText(content);
        } else {
            mDialogContent1.setText(mContext.getResources().getString(R.string.band_welcome_update));
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses the dialog before calling the listener, so the listener runs with
        // the dialog already closed.
        if (v.getId()==R.id.dialog_upload_sure) {
            dismiss();
            onUpdateDialog.onUpdateDialogClick(true);
        } else if (v.getId()==R.id.dialog_upload_cancel) {
            dismiss();
            onUpdateDialog.onUpdateDialogClick(false);
        }
    }

    public interface OnUpdateDialog{
        void onUpdateDialogClick(boolean isSure);
    }
}
