/*
 * Settings screen for the music control switch, with a link to the music manage screen. The switch
 * state is saved under "music_control_switch" and restored when the screen opens. A user's toggle
 * takes effect only when NotifyPermission.isEnabled reports true. In that case the media helper is
 * set up, the state is sent to the connected device if a resource flag allows it, and the state is
 * saved. Otherwise a notice dialog opens, and each way of leaving it forces the switch off and
 * saves false.
 */
package com.zensatix.fd170.devices.music;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.phoneutil.music.MediaUtil;
import com.zensatix.phoneutil.notification.NotifyPermission;

public class MusicControlActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox music_control_cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_control_activity);
        initView();
        initData();
    }

    private void initView() {
        initTitleBar(Integer.valueOf(R.string.device_detail_music_control));
        findViewById(R.id.add_music_ll).setOnClickListener(this);
        music_control_cb = findViewById(R.id.fd178_music_control_cb);
        music_control_cb.setOnCheckedChangeListener(this);
    }

    private void initData() {
        // Restoring the saved state also calls onCheckedChanged, but the isPressed check there
        // keeps this from sending or saving anything.
        boolean isOpen = (boolean) SharedPreferencesSet.getSharedBooleanData(this, "music_control_switch", false);
        music_control_cb.setChecked(isOpen);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.add_music_ll){
            startActivity(new Intent(this,MusicManageActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed filters out changes made in code, such as the restore in initData and the
        // resets in the dialog, so only a user tap runs this logic.
        if(buttonView.isPressed() && buttonView.getId() == R.id.fd178_music_control_cb) {


            if (NotifyPermission.isEnabled(getApplication())) {
                MediaUtil.getInstance().initMedia();

                // A boolean resource decides whether the switch is sent to the device at all. When
                // it is, the switch goes out only while connected, as 1 for on and 0 for off.
                if (getResources().getBoolean(R.bool.is_syn_ble_master_switch)) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        FD170DataSendUtil.getInstance().setMusicSwitch(isChecked ? 1 : 0);
                    }
                }

                // Saved even when the device is not connected, so the stored state can differ from
                // what the device last received.
                SharedPreferencesSet.setSharedBooleanData(this, "music_control_switch", isChecked);

            } else {

                // The checkbox has already changed on screen at this point; the dialog's handlers
                // put it back to off.
                showHealthNoticeDialog();
            }
        }
    }

    private void showHealthNoticeDialog() {
        Dialog dialog = new Dialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_zensatix_health_notice, null);

        // The window's background and content are set after show().
        dialog.show();
        // ColorDrawable(0) is a fully transparent background, so only the inflated layout is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setContentView(contentView);

        dialog.setCanceledOnTouchOutside(false);
        // Covers the back key. dismiss() does not run this listener, so the buttons below reset
        // the switch themselves.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                music_control_cb.setChecked(false);
                SharedPreferencesSet.setSharedBooleanData(MusicControlActivity.this, "music_control_switch", false);
            }
        });
        TextView cancel1TextView = contentView.findViewById(R.id.private_dialog_cancel_1_tv);
        TextView cancel2TextView = contentView.findViewById(R.id.private_dialog_cancel_2_tv);
        cancel1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                music_control_cb.setChecked(false);
                SharedPreferencesSet.setSharedBooleanData(MusicControlActivity.this, "music_control_switch", false);

            }
        });
        // Turns the switch off and saves false before opening the settings page, so the user must
        // turn it on again after granting access.
        cancel2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                music_control_cb.setChecked(false);
                SharedPreferencesSet.setSharedBooleanData(MusicControlActivity.this, "music_control_switch", false);
                NotifyPermission.launchAccessibilitySettings(getApplication(), true);

                dialog.dismiss();
            }
        });
    }


}
