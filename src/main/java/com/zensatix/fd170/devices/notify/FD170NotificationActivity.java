/*
 * Lists installed apps for notification forwarding and provides a master switch that turns message
 * forwarding on or off through FD170DataSendUtil. On create, views are bound first, then the saved
 * master switch is restored and applied, then a worker thread builds the app list and hands it to
 * the adapter on the UI thread. The master switch value is kept in user preferences and controls
 * the grey overlay and the tip text. Unchecking it opens a confirm dialog whose cancel button
 * checks it again. Every resume checks the notification permission and either starts the presenter
 * and media helper or asks the user to open settings.
 */
package com.zensatix.fd170.devices.notify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.presenters.FD170NotificationPresenter;
import com.zensatix.fd170.devices.adapter.NotifyRecycleViewAdapter;
import com.zensatix.phoneutil.music.MediaUtil;
import com.zensatix.phoneutil.notification.NotificationUtils;
import com.zensatix.phoneutil.notification.NotifyPermission;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onCheckedChanged receives changes from the master checkbox, and onClick overrides the base
 * activity's click handler for the back button.
 */
public class  FD170NotificationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


    private static final String TAG ="FD170NotificationActivity";

    private RecyclerView notify_recycler_view;
    private NotifyRecycleViewAdapter adapter;
    /**
     * Filled by the worker thread in showView and then passed to the adapter on the UI thread;
     * showView runs only from onCreate, so the list is never cleared before filling.
     */
    private List<AppInfo> appInfoList=new ArrayList<>();

    /**
     * Covers the list while the master switch is off and is hidden while it is on; see allCb.
     */
    private View notif_huise_view;
    private CheckBox notif_all_cb;
    private TextView notif_tips_text;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_notification);
        // initView must run before initData and showView, because both use the views and the
        // adapter it binds.
        initView();
        initData();
        showView();
    }

    private void initData() {
        boolean masterSwitch = SharedPreferencesUser.getSharedBooleanTrue(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH);
        // The listener is already attached, so this fires onCheckedChanged when the saved value
        // differs from the checkbox's current state, which also opens the confirm dialog for
        // false; allCb below applies the state even when no change fires.
        notif_all_cb.setChecked(masterSwitch);
        allCb(masterSwitch);
    }

    private void initView(){
        notify_recycler_view=findViewById(R.id.notify_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notify_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        adapter=new NotifyRecycleViewAdapter(this);
        notify_recycler_view.setAdapter(adapter);
        // Handled in onClick, which closes the screen.
        findViewById(R.id.back_iv).setOnClickListener(this);
        notif_huise_view= findViewById(R.id.notif_huise_view);
        notif_all_cb=findViewById(R.id.notif_all_cb);
        notif_all_cb.setOnCheckedChangeListener(this);
        notif_tips_text=findViewById(R.id.notif_tips_text);
    }
    private void showView(){
        // Reading labels and icons for every installed package runs off the UI thread; the
        // progress bar stays visible until the result is posted back.
        new Thread(){
            @Override
            public void run() {
                PackageManager packageManager = AppConfig.mContext.getPackageManager();
                //PackageInfo: 一个AndroidManifest.xml 文件转化而来的类
                List<PackageInfo> list = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                Map<String, String> appNameAndPackage = new HashMap<>();
                Log.i(TAG, "run: list-->"+list.size());
                for (PackageInfo pi : list) {
                    String appName = packageManager.getApplicationLabel(pi.applicationInfo).toString();
                    String page=pi.packageName;
                    AppInfo appInfo=new AppInfo();
                    appInfo.setIcon(pi.applicationInfo.loadIcon(packageManager));
                    appInfo.setLabel(appName);
                    appInfo.setPackage_name(page);
                    // Stored per package name in SharedPreferencesSet, with 0 when nothing has
                    // been saved for that package.
                    appInfo.setUid(SharedPreferencesSet.getSharedIntData(FD170NotificationActivity.this,page,0));
                    // apps with a known notification type go to the top of the list
                    int appType=NotificationUtils.getInstance().getAPPType(page,"");
                    int flag=pi.applicationInfo.flags;
                    // Each match is inserted at index 0, so matched apps end up in reverse scan
                    // order (A then B found gives B, A at the top). The continue skips the
                    // system-flag test, so a system app with one of these types is still listed.
                    if (appType==5||appType==4||
                            appType==6||
                            appType==7||appType==3
                                    ||appType==1||appType==2){
                        appInfoList.add(0,appInfo);
                        continue;
                    }
                    // Any other app is appended in scan order only when the FLAG_SYSTEM bit is
                    // clear, so unmatched system apps are left out.
                    if ((flag & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        /*
                         * 非系统app
                         * */
                        appInfoList.add(appInfo);
                    }
                }
                // The adapter and views may only be touched on the UI thread, so the finished list
                // is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.progressbar1).setVisibility(View.GONE);
                        adapter.setAppInfoArrayList(appInfoList);
                    }
                });
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.notif_all_cb:
                allCb(isChecked);
                // Only switching off asks for confirmation; switching on is applied at once with
                // no dialog.
                if (!isChecked) {
                    isDialog();
                }
                break;
        }
    }

    /**
     * Pushes the switch to the device, saves it under NOTIFICATION_MASTER_SWITCH and shows or
     * hides the overlay and tip text, so the device, the stored value and the screen change
     * together.
     */
    private void allCb(boolean isChecked){
        FD170DataSendUtil.getInstance().setMessageSwitch(isChecked);
        if (isChecked) {
            SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, true);
            Log.i(TAG, "onCheckedChanged: t");
            notif_huise_view.setVisibility(View.GONE);
            notif_tips_text.setVisibility(View.GONE);
        } else {
            SharedPreferencesUser.setSharedBooleanData(this, SharedPreferencesUser.NOTIFICATION_MASTER_SWITCH, false);
            Log.i(TAG, "onCheckedChanged: f");
            notif_huise_view.setVisibility(View.VISIBLE);
            notif_tips_text.setVisibility(View.VISIBLE);
        }
    }

    public void isDialog(){
        // The custom layout is set on the window after show(), because an AlertDialog sets up its
        // own window content when it is first shown and would otherwise replace it.
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_device_base, null);
        AlertDialog dialog  = new AlertDialog.Builder(FD170NotificationActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(mView);
        // A colour value of 0 gives a fully transparent background, so only the inflated layout's
        // own shape is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView dialog_title_tv=mView.findViewById(R.id.dialog_title_tv);
        dialog_title_tv.setText(R.string.dialog_notification_content);
        dialog_title_tv.setGravity(Gravity.CENTER);

        TextView dialog_content_tv=mView.findViewById(R.id.dialog_content_tv);
        dialog_content_tv.setVisibility(View.GONE);
        TextView dialog_cancel_tv=mView.findViewById(R.id.dialog_cancel_tv);
        dialog_cancel_tv.setText(R.string.common_cancel);
        TextView dialog_again_tv=mView.findViewById(R.id.dialog_again_tv);
        dialog_again_tv.setText(R.string.common_ok);
        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box again fires onCheckedChanged with true, which runs allCb(true)
                // and restores forwarding.
                notif_all_cb.setChecked(true);
                dialog.dismiss();
            }
        });
        dialog_again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the dialog, leaving the switch off as already applied.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NotifyPermission.isEnabled(getApplication())){
            FD170NotificationPresenter.getInstance();
            MediaUtil.getInstance().initMedia();
        }else{
            showHealthNoticeDailog();
        }
    }

    /**
     * This dialog cannot be dismissed by touching outside it, so the user must either leave the
     * screen or open settings.
     */
    private void showHealthNoticeDailog() {
        final Dialog health_dialog = new Dialog(this);
        View noticeView = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_zensatix_health_notice, null);
        health_dialog.show();
        health_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        health_dialog.getWindow().setContentView(noticeView);
        health_dialog.setCanceledOnTouchOutside(false);

        TextView private_dialog_cancel_1_tv=noticeView.findViewById(R.id.private_dialog_cancel_1_tv);
        TextView private_dialog_cancel_2_tv=noticeView.findViewById(R.id.private_dialog_cancel_2_tv);
        private_dialog_cancel_1_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving without granting access closes this screen.
                finish();
                health_dialog.dismiss();
            }
        });
        private_dialog_cancel_2_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens accessibility settings; on return, onResume checks the permission again.
                NotifyPermission.launchAccessibilitySettings(FD170NotificationActivity.this.getApplication(),true);
                health_dialog.dismiss();
            }
        });
    }

}
