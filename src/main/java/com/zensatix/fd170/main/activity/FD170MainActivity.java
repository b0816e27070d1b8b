/*
 * Hosts the app's main screen: a swipeable pager of four fragments (home, sport, device, mine),
 * driven by two bottom bars, of which only one is shown depending on a stored AI flag. At startup
 * it starts the background sync and upload services, listens for clock and locale broadcasts, and
 * tries to reconnect the last paired Bluetooth device. It also uploads log files from before today
 * in the background and reports the account's first login to the server once. Exit-app,
 * check-connection and logout events arrive through updateView. Back must be pressed twice within
 * a second to leave.
 */
package com.zensatix.fd170.main.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zensatix.ble.bleutil.BleHelper;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.fendalog.FDUploadLog;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.common.utils.LogoutUtils;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.common.utils.StatusBarUtils;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ai.ZensaTixAIChatActivity;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.presenters.FD170BackstagePresenter;
import com.zensatix.fd170.main.NetSyncManager;
import com.zensatix.fd170.main.adapter.FD170MainPageAdapter;
import com.zensatix.fd170.main.fragment.FD170DeviceFragment;
import com.zensatix.fd170.main.fragment.FD170MainFragment;
import com.zensatix.fd170.main.fragment.FD170MineFragment;
import com.zensatix.fd170.main.fragment.FD170SportFragment;
import com.zensatix.fd170.receiver.TimeChangeReceiver;
import com.zensatix.fd170.service.FD170BleDataSyncService;
import com.zensatix.fd170.service.NetSyncService;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FDTimeUtil;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.NetWorkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ARouter registers the activity under this path, so it can be opened by path rather than by
 * class.
 */
@Route(path = "/fd170/FD170MainActivity")
public class FD170MainActivity extends BaseActivity {

    private static final String TAG = "FD170MainActivity";
    private RadioButton mainrb;                 // 首页
    private RadioButton devicerb;               // 设备
    private RadioButton merb;                   // 我的
    private RadioButton sportrb;                // 运动
    private RadioButton mainRbAi;                 // 首页
    private RadioButton deviceRbAi;               // 设备
    private RadioButton meRbAi;                   // 我的
    private RadioButton sportRbAi;                // 运动
    private DetailViewPager fragmentPager;
    /**
     * Order matters: the index of each fragment here is the page number that onClick and updateUI
     * use (0 home, 1 sport, 2 device, 3 mine).
     */
    private List<Fragment> mainFragmentList = new ArrayList<>();
    private FD170MainPageAdapter mainPageAdapter;
    /**
     * Used for the Bluetooth-enabled check before reconnecting, and to turn Bluetooth on from the
     * dialog.
     */
    private BleHelper mBleHelper;

    // 当前切换的Fragment
    private int current_page_item = 0;
    /**
     * Registered in initData and unregistered in onDestroy; both must stay paired, or
     * unregistering would fail or the receiver would leak.
     */
    private TimeChangeReceiver receiver;
    /**
     * Request code handed to LoginPresenter so its reply can be told apart from other requests.
     */
    private final static int CHANGE_LOGIN_ACCOUT_STATE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_main);
        StatusBarUtils.setTransparent(this); // 状态栏透明化
        StatusBarUtils.setTextDark(this, true);// 状态栏黑色字体
        mBleHelper = new BleHelper(this);

        // Must run before anything touches the radio buttons or the pager, since updateUI
        // dereferences all eight buttons.
        initView();
        // 调用动态权限的方法，判断母机是否开启蓝牙选择
        PermissionsUtils.requestBlePermissions(this);
        initData();
        initAction();

        // 轮询同步数据
        Intent internet_intent = new Intent(getApplicationContext(), FD170BleDataSyncService.class);
        // From API 26, a service started while the app may be in the background has to be started
        // as a foreground service.
        if(Build.VERSION.SDK_INT >= 26) startForegroundService(internet_intent);
        else startService(internet_intent);

        // 上传数据
        Intent postDataIntent = new Intent(getApplicationContext(), NetSyncService.class);
        // The upload service is started as an ordinary service; onDestroy stops it.
        startService(postDataIntent);
        // 登录第一次上传
        changeAccountFirstLoginState();
    }

    // 每次进来优先同步网络数据
    @Override
    protected void onStart() {
        super.onStart();
        // Test users skip the server download entirely; the flag defaults to false, so an unset
        // flag means a normal sync.
        if (!SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.TEST_USER)) {
            NetSyncManager.getInstance().getAllDataFromNet(FD170MainActivity.this);
        }
    }

    /*注册退出应用、检查连接、退出登录事件*/
    private void initAction() {
        // These three events are the only ones this screen subscribes to; each is later handled by
        // a branch of updateView.
        BleEventImp[] imps = new BleEventImp[]{
                BaseBleEvent.EXIT_APP,
                BaseBleEvent.CHECK_CONNECTION,
                BaseBleEvent.LOGIN_OUT,
        };
        BlePropertyObservable.getInstance().addListener(FD170MainActivity.this, imps);
    }


    /**
     * 主动通知服务器什么时候是第一次登录
     */
    private void changeAccountFirstLoginState() {
        // A stored value of 0, which is also the default when nothing was saved, means the server
        // has not yet been told about the first login.
        if (SharedPreferencesUser.getSharedIntData(this, SharedPreferencesUser.USER_LOGIN_FIRST_TIME_TO_SEVER, 0) == 0) {
            LoginPresenter loginPresenter = new LoginPresenter(this, this);
            // Sends state 1 with the request code CHANGE_LOGIN_ACCOUT_STATE; the stored value is
            // not changed here.
            loginPresenter.changeAccountFirstLoginState(CHANGE_LOGIN_ACCOUT_STATE, 1);
        } else {
            LoggerUtil.e(TAG, "changeAccountFirstLoginState");
        }
    }

    private void initData() {
        receiver = new TimeChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The tick arrives once a minute, while the other actions fire only when the user or
        // system changes time, zone, date or locale.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);        //每分钟分钟更新的广播
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);     //时间被设定的广播
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED); //时区被设定的广播
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);     //日期被设定的广播
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(receiver, intentFilter);

        // 每次进来判断母机是否已连接连接
        if (!FD170BleManager.getInstance().isConnection()) {
            String ble_name = SharedPreferencesBle.getSharedStringData(FD170MainActivity.this, SharedPreferencesBle.BLE_NAME);
            String lastConnectedMac = FD170BleManager.getMac();
            if (!CommonUtils.isEmtype(lastConnectedMac) && BaseUtils.checkFD170BleName(ble_name)) {
                if (mBleHelper.isBluetoothEnable()) {
                    FD170BleManager.getInstance().setReconnectTime(1);
                    FD170BleManager.getInstance().scanReconnection(FD170BleManager.getMac());
                } else {
                    showOpenSystemBleDialog();
                }
            }
        }
        // 上传今天零点之前的日志
        new Thread(() -> {
            File[] oldFiles = new File(FDUploadLog.getInstance().filePath).listFiles();
            List<File> fileList = new ArrayList<>();
            // listFiles returns null when the directory is missing or unreadable, in which case
            // nothing is uploaded.
            if (oldFiles != null) {
                for (File file : oldFiles) {
                    String fullName = file.getName();
                    // Each file name must start with digits followed by an underscore; the digits
                    // are compared with today's zero-clock value from FDTimeUtil in SECOND units.
                    // For example, "123_x.log" yields 123, so the file is taken if 123 is below
                    // that value.
                    if (Long.parseLong(fullName.substring(0, fullName.indexOf("_"))) < FDTimeUtil.getZeroClockTimestamp(System.currentTimeMillis(), FDTimeUtil.SECOND)) {
                        fileList.add(file);
                    }
                }
            }
            // The upload is skipped when no file qualifies.
            if (fileList.size() > 0) FDUploadLog.getInstance().postLogFile(FD170MainActivity.this, 1, fileList);
        }).start();
    }

    public void showOpenSystemBleDialog() {
        View viewError = LayoutInflater.from(FD170MainActivity.this).inflate(R.layout.dialog_device_base, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(FD170MainActivity.this);
        Dialog dialogError = builder.create();
        // The custom layout replaces the window content after show(), and the window background is
        // made transparent so only the inflated layout is drawn.
        dialogError.show();
        dialogError.getWindow().setContentView(viewError);
        dialogError.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_title = viewError.findViewById(R.id.dialog_title_tv);
        tv_title.setText(R.string.text_remind);
        TextView tv_content = viewError.findViewById(R.id.dialog_content_tv);
        tv_content.setText(R.string.dialog_open_ble_content);
        TextView tv_cancel = viewError.findViewById(R.id.dialog_cancel_tv);
        tv_cancel.setText(R.string.common_cancel);
        TextView tv_again = viewError.findViewById(R.id.dialog_again_tv);
        tv_again.setText(R.string.common_ok);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog, leaving Bluetooth off and making no reconnect
                // attempt.
                dialogError.dismiss();
            }
        });
        tv_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then asks BleHelper to enable Bluetooth; reconnecting is not
                // started here.
                dialogError.dismiss();
                mBleHelper.enable();
            }
        });
    }

    private void initView() {
        fragmentPager = (DetailViewPager) findViewById(R.id.main_fragment_pager);
        mainrb = (RadioButton) findViewById(R.id.main_rb);                      // 首页
        // Both bottom bars send their clicks to this activity's onClick, which maps each bar's
        // buttons to the same page.
        mainrb.setOnClickListener(this);
        sportrb = (RadioButton) findViewById(R.id.sport_rb);                    // 运动
        sportrb.setOnClickListener(this);
        devicerb = (RadioButton) findViewById(R.id.device_rb);                  // 设备
        devicerb.setOnClickListener(this);
        merb = (RadioButton) findViewById(R.id.mine_rb);                        // 我的
        merb.setOnClickListener(this);

        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom_lly);
        RelativeLayout bottomAiLayout = (RelativeLayout) findViewById(R.id.bottom_ai_lly);
        View mainDpAi = findViewById(R.id.main_dp_ai);                        // AI
        mainDpAi.setOnClickListener(this);
        mainRbAi = (RadioButton) findViewById(R.id.main_ai_rb);                      // 首页
        mainRbAi.setOnClickListener(this);
        sportRbAi = (RadioButton) findViewById(R.id.sport_ai_rb);                    // 运动
        sportRbAi.setOnClickListener(this);
        deviceRbAi = (RadioButton) findViewById(R.id.device_ai_rb);                  // 设备
        deviceRbAi.setOnClickListener(this);
        meRbAi = (RadioButton) findViewById(R.id.mine_ai_rb);                        // 我的
        meRbAi.setOnClickListener(this);

        FD170MainFragment mainFragment = new FD170MainFragment();
        FD170SportFragment sportFragment = new FD170SportFragment();
        FD170DeviceFragment deviceFragment = new FD170DeviceFragment();
        FD170MineFragment mineFragment = new FD170MineFragment();
        //记得加到列表中 要不加载不了
        mainFragmentList.clear();
        mainFragmentList.add(mainFragment);
        mainFragmentList.add(sportFragment);
        mainFragmentList.add(deviceFragment);
        mainFragmentList.add(mineFragment);

        mainPageAdapter = new FD170MainPageAdapter(getSupportFragmentManager(), mainFragmentList);
        fragmentPager.setAdapter(mainPageAdapter);

        // With four pages, a limit of 4 keeps every fragment alive while the user switches tabs.
        fragmentPager.setOffscreenPageLimit(4);
        // current_page_item is 0 here, so the screen opens on the home page.
        updateUI(current_page_item);
        // Defaults to false, so without the stored flag the plain bar is shown and the AI bar is
        // hidden.
        boolean isAILLM = SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_AI_LLM, false);
        if (isAILLM) {
            bottomAiLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomAiLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Each page has a button in the plain bar and another in the AI bar; either one selects
        // the same index.
        if (id == R.id.main_ai_rb || id == R.id.main_rb) {
            current_page_item = 0;
            updateUI(0);
        } else if (id == R.id.sport_ai_rb || id == R.id.sport_rb) {
            current_page_item = 1;
            updateUI(1);
        } else if (id == R.id.device_ai_rb || id == R.id.device_rb) {
            current_page_item = 2;
            updateUI(2);
        } else if (id == R.id.mine_ai_rb || id == R.id.mine_rb) {
            current_page_item = 3;
            updateUI(3);
        } else if (id == R.id.main_dp_ai) {
            // Rapid repeated taps on the AI entry are ignored so that only one chat screen opens.
            if (CommonUtils.isFastDoubleClick()) return;
            try {
                // The chat opens only when mobile data or Wi-Fi is enabled; otherwise a network
                // error toast is shown.
                if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this)) {
                    Toast.makeText(this, getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(this, ZensaTixAIChatActivity.class));
                }
            } catch (Exception e) {
                // Any exception during the check is reported with the same network error toast
                // instead of crashing.
                Toast.makeText(this, getResources().getString(R.string.net_status_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Resets all eight buttons to the default colour, then highlights the matching pair in both
     * bars, so the two bars agree whichever one is visible. A position outside 0–3 leaves every
     * button unhighlighted but is still passed to the pager.
     */
    private void updateUI(int position) {
        mainrb.setTextColor(getResources().getColor(R.color.colorMainRbDefault, null));
        sportrb.setTextColor(getResources().getColor(R.color.colorMainRbDefault, null));
        devicerb.setTextColor(getResources().getColor(R.color.colorMainRbDefault, null));
        merb.setTextColor(getResources().getColor(R.color.colorMainRbDefault, null));

        mainRbAi.setTextColor(getResources().getColor(R.color.colorMainRbDefault, null));
        sportRbAi.setTextColor(getResources().getColor(R.color.colorMainRbDefault, null));
        deviceRbAi.setTextColor(getResources().getColor(R.color.colorMainRbDefault, null));
        meRbAi.setTextColor(getResources().getColor(R.color.colorMainRbDefault, null));
        if (position == 0) {
            mainrb.setTextColor(getResources().getColor(R.color.colorMainRbSelect, null));
            mainRbAi.setTextColor(getResources().getColor(R.color.colorMainRbSelect, null));
        } else if (position == 1) {
            sportrb.setTextColor(getResources().getColor(R.color.colorMainRbSelect, null));
            sportRbAi.setTextColor(getResources().getColor(R.color.colorMainRbSelect, null));
        } else if (position == 2) {
            devicerb.setTextColor(getResources().getColor(R.color.colorMainRbSelect, null));
            deviceRbAi.setTextColor(getResources().getColor(R.color.colorMainRbSelect, null));
        } else if (position == 3) {
            merb.setTextColor(getResources().getColor(R.color.colorMainRbSelect, null));
            meRbAi.setTextColor(getResources().getColor(R.color.colorMainRbSelect, null));
        }
        // Switches the pager last, after the colours are set.
        fragmentPager.setCurrentItem(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering drops the reference to the receiver.
        unregisterReceiver(receiver);
        receiver = null;
        // Stores that a reconnect is needed the next time around; the EXIT_APP branch of
        // updateView sets the same key to false.
        SharedPreferencesBles.setSharedBooleanData(FD170MainActivity.this, SharedPreferencesBles.IS_NEED_RECONNECT, true);
        Intent internet_intent = new Intent(getApplicationContext(), NetSyncService.class);
        // Stops the upload service started in onCreate.
        stopService(internet_intent);
    }

    /**
     * Time of the last back press that only showed the tip; 0 means none yet.
     */
    private long lastTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Example: with lastTime 0, a press at 5000 ms gives a gap above 1000, so the tip
            // shows and lastTime becomes 5000. A press at 5600 ms gives a gap of 600, so the key
            // goes to the default handler and the activity closes. A gap of exactly 1000 also
            // closes.
            if ((currentTime - lastTime) > 1000) {//两次点击返回键的间隔超过一秒则只提示，不退出
                Toast.makeText(this, R.string.fragment_main_exit_tip, Toast.LENGTH_SHORT).show();
                lastTime = currentTime;
            } else {
                return super.onKeyDown(keyCode, event);
            }
            // Consuming the event here stops the default back handling from finishing the activity
            // on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*更新UI*/
    @Override
    public void updateView(BleEventImp eventId, String top_title, Object... args) {
        super.updateView(eventId, top_title, args);
        // Every delivered event is logged before the branches below.
        LoggerUtil.e(TAG, "eventId--->" + eventId);
        if (BaseBleEvent.EXIT_APP == eventId) {
            // The MAC is read before it is cleared, so disconnect and removeBond still receive the
            // old address.
            String mac = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC);
            FD170BleManager.getInstance().disconnect(mac);
            SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC, null);
            SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME, "");
            // Clearing the stored MAC and name and setting the reconnect flag to false keeps later
            // startups from reconnecting to this device.
            SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT, false);
            FD170BleManager.getInstance().removeBond(mac);
            // Clears the backstage presenter's state once the device has been unbonded.
            FD170BackstagePresenter.getInstance().clean();
        } else if (BaseBleEvent.CHECK_CONNECTION == eventId) {
            if (!FD170BleManager.getInstance().isConnection()) {
                String ble_name = SharedPreferencesBle.getSharedStringData(FD170MainActivity.this, SharedPreferencesBle.BLE_NAME);
                String lastConnectedMac = FD170BleManager.getMac();
                if (!CommonUtils.isEmtype(lastConnectedMac) && BaseUtils.checkFD170BleName(ble_name)) {
                    if (mBleHelper.isBluetoothEnable()) {
                        FD170BleManager.getInstance().setReconnectTime(1);
                        FD170BleManager.getInstance().scanReconnection(FD170BleManager.getMac());
                    } else {
                        showOpenSystemBleDialog();
                    }
                }
            }
        } else if (BaseBleEvent.LOGIN_OUT == eventId) {
            // An empty or null title carries no reason, so no dialog is shown.
            if (TextUtils.isEmpty(top_title)) return;
            // The title selects the message: "LOGIN_OUT" and "TOKEN_OUT" each show their own pair
            // of strings, and any other title is ignored.
            if (top_title.equals("LOGIN_OUT")) {
                LogoutUtils.showExitDialog(FD170MainActivity.this, getResources().getString(R.string.login_safe_tips),
                        getResources().getString(R.string.login_out_tips));
            } else if (top_title.equals("TOKEN_OUT")) {
                LogoutUtils.showExitDialog(FD170MainActivity.this, getResources().getString(R.string.login_safe_tips_1),
                        getResources().getString(R.string.login_out_tips_1));
            }
        }
    }
}
