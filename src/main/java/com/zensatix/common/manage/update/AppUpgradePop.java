/*
 * Upgrade screen that downloads and installs a new app build through AppUpdatePresenter. onCreate
 * stores the static instance, creates the presenter with this activity as both context and view,
 * and shows the start state. A tap on the button while it reads text_start begins the download and
 * switches the label. The presenter then reports through updataView with tag 1: code 1 carries
 * progress, 2 stores today's end time and installs, and 0 or 3 close the screen with a toast.
 */
package com.zensatix.common.manage.update;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.presenter.AppUpdatePresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * APP更新弹窗
 */
public class AppUpgradePop extends BaseActivity implements View.OnClickListener {
    /**
     * Status codes read only by ShowUpgradeUI; the error and fail states both finish the activity.
     */
    private final static int UPGRADE_START     = 1;
    private final static int UPGRADING         = 2;
    private final static int UPGRADE_ERROR     = 3;
    private final static int UPGRADE_FAIL      = 4;
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only if it still
     * points to this instance, so a newer screen's entry survives an older one's teardown.
     */
    private static       AppUpgradePop instance           = null;
    private              Button btnUpgrade;
    private              TextView upgrade_tv;
    private              String TAG        = "AppUpgradePop";
    private              int    upgradeTime        = 0;
    public static Activity getInstance() {
        return instance;
    }

    private AppUpdatePresenter appPresenter;
    private ProgressBar upgrade_progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"onCreate: ");
        super.onCreate(savedInstanceState);
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updata_band_pop);
        // The presenter gets this activity twice, as context and as the view whose updataView
        // receives download results.
        appPresenter  = new AppUpdatePresenter(this,this);
        initView();
    }


    private void initView() {
        btnUpgrade = findViewById(R.id.btn_onekey_upgrade);
        btnUpgrade.setOnClickListener(this);
        upgrade_progress = findViewById(R.id.upgrade_progress);
        upgrade_tv = findViewById(R.id.upgrade_note);
        ShowUpgradeUI(UPGRADE_START);
    }


    @Override
    public void onClick(View v) {
        // The download starts only while the trimmed button text equals text_start; ShowUpgradeUI
        // then changes it to text_loading, so further taps are ignored.
        if(v.getId() == R.id.btn_onekey_upgrade
                && btnUpgrade.getText().toString().trim().equals(AppConfig.mContext.getResources().getString(R.string.text_start))){
            appPresenter.downloadApp(1);
            ShowUpgradeUI(UPGRADING);
        }
    }

    /**
     * 升级更新UI
     */
    private void ShowUpgradeUI(int status) {
        if(status==UPGRADE_START){
            btnUpgrade.setText(AppConfig.mContext.getResources().getString(R.string.text_start));
            upgrade_progress.setProgress(0);
        }else if(status==UPGRADING){
            btnUpgrade.setText(AppConfig.mContext.getResources().getString(R.string.text_loading));
        }else if(status==UPGRADE_ERROR){
            finish();
        }else if(status==UPGRADE_FAIL){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void  updataView(int tag, long code, BaseInfo baseInfo, Collection<? extends BaseInfo> infoList, Object... objs) {
        switch (tag){
            case 1://app升级返回
                if(code==1){
                    if(objs!=null && objs.length>0){
                        // objs[0] is cast to Integer as the progress value; a code 1 call without
                        // extras leaves the bar unchanged.
                        int progress = (Integer) objs[0];
                        upgrade_progress.setProgress(progress);
                    }
                }else if(code==0){//error
                    ShowUpgradeUI(UPGRADE_ERROR);
                    runOnUiThread(() ->
                            Toast.makeText(AppUpgradePop.this, AppConfig.mContext.getResources().getString(R.string.text_load_error), Toast.LENGTH_SHORT).show()
                    );
                }else if(code==2){//动态下载完毕
                    // Before installing, the last second of today is stored under
                    // APP_CHECK_UPDATA.
                    SharedPreferencesUser.setSharedLongData(this, SharedPreferencesUser.APP_CHECK_UPDATA,initTodayEndTime());
                    LoggerUtil.i(TAG,"updataView: code--->2", "net/status.txt", false);
                    appPresenter.installAPK();
                }else if(code==3){
                    ShowUpgradeUI(UPGRADE_FAIL);//下载失败，关闭弹窗
                    runOnUiThread(() ->
                            Toast.makeText(AppUpgradePop.this, AppConfig.mContext.getResources().getString(R.string.text_loading_fail), Toast.LENGTH_SHORT).show()
                    );

                }
                break;
        }
        // super still receives every call, including tags other than 1.
        super.updataView(tag, code, baseInfo, infoList, objs);
    }

    /**
     * 获取当天23:59:59的秒数
     */
    public long initTodayEndTime() {
        // Hour, minute and second are reset to local midnight but milliseconds are kept; dividing
        // by 1000 drops them, since they are under one second. Example: if midnight falls at M
        // epoch seconds, the result is M + 86,400 − 1 = M + 86,399.
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date());
        todayEnd.set(Calendar.HOUR_OF_DAY, 0);
        todayEnd.set(Calendar.MINUTE, 0);
        todayEnd.set(Calendar.SECOND, 0);
        return (todayEnd.getTime().getTime()/1000) + (24 * 60 * 60 ) - 1;
    }

}
