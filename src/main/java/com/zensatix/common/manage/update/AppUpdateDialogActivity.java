/*
 * Shows an app-update prompt whose version, size and release-note text come from values stored
 * earlier under SharedPreferencesBles keys. The cancel button closes the prompt, and the confirm
 * button opens AppUpgradePop and then closes it. Both buttons register this activity as their
 * listener, so clicks arrive in the onClick override of BaseActivity.
 */
package com.zensatix.common.manage.update;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.shared.SharedPreferencesBles;

/**
 *@Description App更新界面
 */
public class AppUpdateDialogActivity extends BaseActivity {

    private final String TAG = AppUpdateDialogActivity.class.getSimpleName();
    private TextView versionTv, sizeTv, noteTv, cancleTv, sureTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);
        initView();
        // initdata must run after initView because it writes into the TextViews that initView
        // looks up; in the reverse order those fields are still null and setText throws.
        initdata();
    }

    private void initView() {
        versionTv = findViewById(R.id.app_version_tv);
        sizeTv = findViewById(R.id.app_size_tv);
        noteTv = findViewById(R.id.app_note_tv);
        cancleTv = findViewById(R.id.app_update_cancel_tv);
        sureTv = findViewById(R.id.app_update_ok_tv);

        // Passing this works because BaseActivity acts as a View.OnClickListener; both buttons are
        // routed to onClick below.
        sureTv.setOnClickListener(this);
        cancleTv.setOnClickListener(this);
    }

    private void initdata() {
        String version = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.APP_SERVICE_VERSION);
        String size = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.APP_UPDATE_SIZE);
        String note = SharedPreferencesBles.getSharedStringData(this, SharedPreferencesBles.APP_UPDATE_NOTE);

        // The stored strings are shown exactly as read, with no empty or format check.
        versionTv.setText(version);
        sizeTv.setText(size);
        noteTv.setText(note);
    }

    @Override
    public void onClick(View view) {
        // The call to super comes first, so any click handling in BaseActivity still runs before
        // the ids are matched here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.app_update_cancel_tv) {
            finish();
        } else if (id == R.id.app_update_ok_tv) {
            startActivity(new Intent(this, AppUpgradePop.class));
            // Finishing right after starting AppUpgradePop takes the prompt off the back stack, so
            // going back from the upgrade screen does not show it again.
            finish();
        }
    }
}
