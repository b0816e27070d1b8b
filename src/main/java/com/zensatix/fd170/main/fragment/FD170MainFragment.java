/*
 * Drives the band app's home screen. It shows today's steps, distance and calories with a goal
 * progress ring, plus a two-column grid of health cards whose order and visibility come from
 * stored strings. Local data is gathered on a pool thread and handed to a main-looper Handler. The
 * same Handler receives presenter results (user info, app and firmware update checks) that
 * updataView turns into messages. BLE events from BlePropertyObservable drive the pull-to-refresh
 * state: after a sport sync the screen reloads and then chains temperature sync, a firmware check
 * and a cloud upload, while pulling down either asks a connected band for recent health data or
 * starts a reconnect.
 */
package com.zensatix.fd170.main.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.ble.bleutil.BleHelper;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.AppUpdatePresenter;
import com.zensatix.common.business.presenter.FDBandUpdatePresenter;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.function.editcard.CardInfo;
import com.zensatix.common.function.editcard.CardTypeConstant;
import com.zensatix.common.function.editcard.EditCardActivity;
import com.zensatix.common.function.editcard.MainCardInfo;
import com.zensatix.common.listener.PermissionListener;
import com.zensatix.common.manage.device.activity.AddDeviceActivity;
import com.zensatix.common.manage.update.AppUpgradePop;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170HRPresenter;
import com.zensatix.fd170.business.presenters.FD170PressurePresenter;
import com.zensatix.fd170.business.presenters.FD170SleepPresenter;
import com.zensatix.fd170.business.presenters.FD170Spo2Presenter;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.business.presenters.FD170TempDaoPresenter;
import com.zensatix.fd170.business.presenters.ZY017BpPresenter;
import com.zensatix.fd170.calorie.FD170CalorieActivity;
import com.zensatix.fd170.devices.update.DeviceUpdateActivity;
import com.zensatix.fd170.devices.update.ZY008DeviceNewUpdateActivity;
import com.zensatix.fd170.devices.update.ZY016DeviceUpdateActivity;
import com.zensatix.fd170.devices.update.ZY017DeviceUpdateActivity;
import com.zensatix.fd170.dialog.UpdateDialog;
import com.zensatix.fd170.distance.activity.FD170DistanceActivity;
import com.zensatix.fd170.main.NetSyncManager;
import com.zensatix.fd170.main.adapter.FD170FragmentMainAdapter;
import com.zensatix.fd170.main.presenter.FD170MainFragmentPresenter;
import com.zensatix.fd170.step.activity.StepActivity;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.exception.CrashExceptionHandler;
import com.zensatix.utilslibrary.net.HttpThreadPoolUtil;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Serves as the presenters' view (ViewListCallback), a BLE event listener and the refresh layout's
 * delegate. Presenters are built in onCreateView with this fragment as their callback, so their
 * results come back through updataView.
 */
public class FD170MainFragment extends BaseFragment implements ViewListCallback, BleEvent, BGARefreshLayout.BGARefreshLayoutDelegate {
    private ImageView img_device_icon;
    private UserPresenter userPresenter;
    /**
     * Step goal used only as a fallback argument; initStepProgessData replaces it with the stored
     * "goal_sport" value whenever the fragment is attached.
     */
    private int torgatStep = 10000;// 定义目标步数
    /**
     * Today's totals are written by changeOrangeCardData on a pool thread and read on the main
     * thread once the LOAD_LOCAL_DATA message is handled.
     */
    private int currentStep = 0;
    /**
     * Raw distance as read from StepSummaryInfo; display code passes it to StepUtil with a divisor
     * of 1000, converting with kmToMiLong first when the unit is not kilometres.
     */
    private long currentDistance = 0;// 距离
    /**
     * Raw calorie value, displayed through StepUtil.formatData2 with the same 1000 divisor.
     */
    private long currentCalorie = 0;// 热量
    private Context mContext;
    private TextView stepUnit, distanceUnit, calorieUnit;
    private TextView tvStep, tvDistance, tvCalorie, tv_time_tips;//主页数据
    private ImageView img_time_picture;
    private BGARefreshLayout mRefreshLayout;
    private BGANormalRefreshViewHolder mRefreshHolder;
    private FD170FragmentMainAdapter fragmentMainAdapter;
    private FD170MainFragmentPresenter mainPresenter;
    private FD170SportPresenter sportPresenter;
    private FD170PressurePresenter pressurePresenter;
    private FD170SleepPresenter sleepPresenter;
    private FD170Spo2Presenter spo2Presenter;
    private FD170HRPresenter hrPresenter;
    private FD170StepPresenter stepPresenter;
    private FD170TempDaoPresenter tempDaoPresenter;
    private ZY017BpPresenter zy017BpPresenter;
    private RecyclerView recyclerView;
    /**
     * Latest value from onFragmentVisibleChange; it gates the extra refresh work in onResume and
     * both update dialogs in mHandler.
     */
    private boolean isVisible;
    /**
     * Last read visibility string; character i is the visibility digit for the card type at
     * character i of cardOrder.
     */
    String cardVisibility = "";
    private String cardOrder = "";
    /**
     * Distance unit text from mainPresenter, compared against the kilometre string resource to
     * choose between km and mile display.
     */
    private String unitStr;
    private ProgressBar stepProgressView;// 步数圆形进度条
    /**
     * Visible cards, rebuilt from scratch by updateData and handed to the adapter; also scanned on
     * BP_UNIT to find the blood pressure card's position.
     */
    private List<CardInfo> cardInfoList = new ArrayList<>();
    /**
     * The same instance is passed into FD170MainFragmentPresenter, then the field is replaced by
     * mainPresenter.getMainCardInfo() after each local load.
     */
    private MainCardInfo mainCardInfo;

    /**
     * Handler message codes share one dispatch in mHandler, so each code handled there must differ
     * from the others.
     */
    private static final int LOAD_LOCAL_DATA = 10001;

    private static final int REFRESH_STATE = 10002;
    /**
     * Used both as the request command passed to userPresenter and as the Handler message code
     * after a successful response.
     */
    private final int GET_USER_INFO_NET = 9600;
    private final int GET_BIND_FROM_NET = 23005;

    /**
     * Request code for the storage permissions asked for on view creation; a grant only sets up
     * crash logging.
     */
    public static final int PERMISSIONS_REQUEST_CODE_DEFAULT = 11;
    /**
     * Request code whose grant also opens AddDeviceActivity.
     */
    public static final int PERMISSIONS_REQUEST_CODE_ALL = 12;
    public static final int PERMISSIONS_SETTING_CODE = 10;
    public PermissionListener listener;
    /**
     * Storage permissions requested from onCreateView.
     */
    public static String[] permission0 = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String TAG = "FD170MainFragment";
    private TextView tv_step_goal;
    private final int GPS_REQUEST_CODE = 10;

    private BleHelper mBleHelper;

    /**
     * Command sent to appUpdatePresenter; its result arrives in updataView, which turns it into
     * one of the two following Handler codes.
     */
    private final int APP_CHECK_UPDATA = 80001;
    private final int APP_CHECK_UPDATA_MSG = 80002;
    private final int SHOW_APP_UPDATA_DIALOG = 80003;

    /**
     * Firmware counterparts of the app update codes, driven from checkFWVersion after a sport data
     * sync.
     */
    private final int FW_CHECK_UPDATA = 80004;
    private final int FW_CHECK_UPDATA_MSG = 80005;
    private final int SHOW_FW_UPDATA_DIALOG = 80006;

    private AppUpdatePresenter appUpdatePresenter;
    private FDBandUpdatePresenter bandUpdatePresenter;

    /**
     * Built once in initDialog; the firmware dialog is only shown while the app dialog is not
     * showing.
     */
    private UpdateDialog mAPPUpdateDialog, mFWUpdateDialog;

    public PermissionListener getListener() {
        return listener;
    }

    public void setPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Presenters are only built when a context is available; the rest of this method relies on
        // mainPresenter and userPresenter.
        mContext = getContext();
        if (mContext != null) {
            mainCardInfo = new MainCardInfo();
            userPresenter = new UserPresenter(mContext, this);
            mainPresenter = new FD170MainFragmentPresenter(mContext, this, mainCardInfo);
            sportPresenter = new FD170SportPresenter(mContext, this);
            pressurePresenter = new FD170PressurePresenter(mContext, this);
            sleepPresenter = new FD170SleepPresenter(mContext, this);
            spo2Presenter = new FD170Spo2Presenter(mContext, this);
            hrPresenter = new FD170HRPresenter(mContext, this);
            stepPresenter = new FD170StepPresenter(mContext, this);
            tempDaoPresenter = new FD170TempDaoPresenter(mContext, this);
            appUpdatePresenter = new AppUpdatePresenter(mContext, this);
            bandUpdatePresenter = new FDBandUpdatePresenter(mContext, this);
            zy017BpPresenter = new ZY017BpPresenter(mContext, this);
        }
        // Read before the views are built because refreshOrangeCardData compares against it.
        unitStr = mainPresenter.getUtilStr();
        // IS_OLDER selects between seeding preferences from the local user record and fetching the
        // profile from the network.
        boolean isOlder = SharedPreferencesUser.getSharedBooleanData(getContext(), SharedPreferencesUser.IS_OLDER);
        if (!isOlder) {//新用户用本地用户信息初始化设置
            mainPresenter.initSharedPreferences(getActivity(), userPresenter.getUserInfo());
        } else {
            // The response comes back through updataView with GET_USER_INFO_NET and ends up
            // writing the goals in mHandler.
            if (userPresenter != null)
                userPresenter.getUserFromNet(GET_USER_INFO_NET);
            //卡片顺序中含有7时重置卡片顺序和显示状态
            String cardOrderStr = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.CARD_ORDER);
            if (!CommonUtils.isEmtype(cardOrderStr) && cardOrderStr.contains("7")) {
                // Both strings are replaced together so they keep the same length, since
                // updateData reads the visibility string at each position of the order string.
                SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.CARD_ORDER, "1234568");
                SharedPreferencesUser.setSharedStringData(mContext, SharedPreferencesUser.CARD_VISIBILITY, "1111111");
            }
        }
        // rootView is kept across view creations, so the layout is inflated only the first time
        // while the lookups below run every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fd170_fragment_main, null);
        }
        tv_step_goal = rootView.findViewById(R.id.tv_goal);
        img_device_icon = rootView.findViewById(R.id.img_device_icon);
        stepProgressView = rootView.findViewById(R.id.main_goal_progress);
        View main_step_ll = rootView.findViewById(R.id.main_step_ll);
        // This fragment's onClick opens the matching detail screen for each of these panels.
        main_step_ll.setOnClickListener(this);
        tvStep = rootView.findViewById(R.id.tv_main_step);
        stepUnit = rootView.findViewById(R.id.tv_main_step_unit);
        View main_calories_ll = rootView.findViewById(R.id.main_calories_ll);
        main_calories_ll.setOnClickListener(this);
        tvCalorie = rootView.findViewById(R.id.tv_main_calories);
        calorieUnit = rootView.findViewById(R.id.tv_main_calories_unit);
        View main_distances_ll = rootView.findViewById(R.id.main_distances_ll);
        main_distances_ll.setOnClickListener(this);
        tvDistance = rootView.findViewById(R.id.tv_main_distances);
        distanceUnit = rootView.findViewById(R.id.tv_main_distances_unit);
        tv_time_tips = rootView.findViewById(R.id.tv_time_tips);
        img_time_picture = rootView.findViewById(R.id.img_time_picture);
        View fragment_main_tv_edit_card = rootView.findViewById(R.id.fragment_main_tv_edit_card);
        fragment_main_tv_edit_card.setOnClickListener(this);
        mRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setDelegate(this);
        //加载时的动画
        mRefreshHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        // The holder is kept in a field because sync code changes its refreshing text while the
        // spinner is shown.
        mRefreshLayout.setRefreshViewHolder(mRefreshHolder);
        fragmentMainAdapter = new FD170FragmentMainAdapter(getContext());
        recyclerView = rootView.findViewById(R.id.fragment_main_rv);
        // With focus and nested scrolling turned off, the grid does not take focus and does not
        // dispatch nested scroll events to its parent.
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        // Two cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        fragmentMainAdapter.setOnItemClickListener(new FD170FragmentMainAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void clickType(int type, MainCardInfo cardInfo) {
                // Card taps go to mainPresenter together with the card type; onItemClick above is
                // left empty.
                mainPresenter.clickType(type, cardInfo);
            }
        });
        recyclerView.setAdapter(fragmentMainAdapter);
        // The listener must exist before requestPermission runs, because when every permission is
        // already granted requestPermission calls listener.onGranted at once.
        initPermissionListener();
        requestPermission(permission0, PERMISSIONS_REQUEST_CODE_DEFAULT);
        return rootView;
    }

    /**
     * 刷新橙色部分步数、热量、距离等控件
     */
    private void refreshOrangeCardData() {
        //初始化圆形进度条
        initStepProgessData(currentStep, torgatStep);
        //设置步数、里程、卡路里
        tvStep.setText(currentStep + "");
        // 小数据缩放1000
        tvCalorie.setText(StepUtil.formatData2(currentCalorie, 1000L));
        // 小数据缩放1000
        if (currentDistance == 0) {
            // Runs on the main thread through showLocalData and only reads the totals left in the
            // fields. A zero distance is shown as the fixed text "0.00"; otherwise the raw value
            // is formatted with a 1000 divisor, after kmToMiLong when the unit is not kilometres.
            tvDistance.setText("0.00");
        } else {
            if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                tvDistance.setText(StepUtil.formatData(currentDistance, 1000L));
            } else {
                tvDistance.setText(StepUtil.formatData(StepUtil.kmToMiLong(currentDistance), 1000L));
            }
        }
        // 距离单位
        if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
            // The unit label uses the same kilometre comparison, so label and number always agree
            // with unitStr.
            distanceUnit.setText(AppConfig.mContext.getResources().getString(R.string.fragment_main_orange_tv_distances_km));
        } else {
            distanceUnit.setText(AppConfig.mContext.getResources().getString(R.string.fragment_main_orange_tv_distances_mile));
        }
    }

    /**
     * 更新橙色卡片的步数，卡路里，里程的数据
     */
    private void changeOrangeCardData() {
        // Called from the pool thread in LoadLocalData, so it only updates fields and touches no
        // views.
        StepSummaryInfo stepSummaryInfos = null;
        if (stepPresenter != null)
            stepSummaryInfos = stepPresenter.getStepFromDB();
        if (stepSummaryInfos != null) {
            currentStep = (int) stepSummaryInfos.getSteps();
            currentDistance = stepSummaryInfos.getDistance();
            currentCalorie = stepSummaryInfos.getCalories();
        } else {
            LoggerUtil.i(TAG, "stepSummaryInfos is null");
            // With no summary row, all three totals drop to zero, so an empty database shows zeros
            // instead of earlier values.
            currentStep = 0;
            currentDistance = 0;
            currentCalorie = 0;
        }
    }

    /**
     * 切换显示数据1：用户使用表中数据
     */
    private void showLocalData(MainCardInfo mainCardInfo) {
        // Skips the update when the load produced no card data or the adapter is not built yet.
        if (mainCardInfo != null && fragmentMainAdapter != null) {
            refreshOrangeCardData();
            fragmentMainAdapter.setCardInfo(mainCardInfo);
        }
    }

    /**
     * 加载本地数据
     */
    public void LoadLocalData() {
        // Database reads run on the shared pool thread; views are only touched after the message
        // below reaches mHandler on the main looper.
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            changeOrangeCardData();
            // Each change call fills card values inside mainPresenter from its presenter's data
            // before getMainCardInfo reads the result.
            mainPresenter.changeMRData(sportPresenter);
            mainPresenter.changeHRData(hrPresenter);
            mainPresenter.changeSleepData(sleepPresenter);
            mainPresenter.changePressData(pressurePresenter);
            mainPresenter.changeOSData(spo2Presenter);
            mainPresenter.changeTempData(tempDaoPresenter);
            mainPresenter.changeZY017BpData(zy017BpPresenter);
            mainCardInfo = mainPresenter.getMainCardInfo();
            // The card info travels in msg.obj, so the handler shows the object built by this load
            // even if a later load has reassigned the field.
            Message message = new Message();
            message.what = LOAD_LOCAL_DATA;
            message.obj = mainCardInfo;
            mHandler.sendMessage(message);
        });
    }


    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        this.isVisible = isVisible;
        Log.i(TAG, "onFragmentVisibleChange: isVisible--->" + isVisible);
        if (this.isVisible) {
            // The unit is re-read on each show, so a unit changed elsewhere is applied to the
            // distance right away without a database reload.
            unitStr = mainPresenter.getUtilStr();
            //设置橙色开始里程（英里转换）
            if (currentDistance == 0) {
                tvDistance.setText("0.00");
            } else {
                if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                    tvDistance.setText(StepUtil.formatData(currentDistance, 1000L));
                } else {
                    tvDistance.setText(StepUtil.formatData(StepUtil.kmToMiLong(currentDistance), 1000L));
                }
            }
            if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                distanceUnit.setText(AppConfig.mContext.getResources().getString(R.string.fragment_main_orange_tv_distances_km));
            } else {
                distanceUnit.setText(AppConfig.mContext.getResources().getString(R.string.fragment_main_orange_tv_distances_mile));
            }
            // Refreshes the device icon, greeting and card list, then redraws the ring against the
            // stored goal.
            updateData();
            initStepProgessData(currentStep, torgatStep);//动态改变进度条的位置
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads local data and may start an app update check whether or not the
        // fragment is visible; the profile fetch and view refresh below only run when visible.
        LoadLocalData();
        checkAPPVersion();
        if (isVisible) {
            updateData();
            userPresenter.getUserFromNet(GET_USER_INFO_NET);
            initStepProgessData(currentStep, torgatStep);//动态改变进度条的位置
        }
    }

    /**
     * app升级
     */
    private void checkAPPVersion() {
        // A version_type of 1 skips update checks altogether.
        int version_type = getResources().getInteger(R.integer.version_type);
        if (version_type == 1) return;
        // mainPresenter decides whether a check is due; when a check ends without a prompt, or the
        // user declines, today's end time is stored under APP_CHECK_UPDATA.
        if (mainPresenter.checkAppUpdata()) {
            appUpdatePresenter.checkAppVersion(APP_CHECK_UPDATA, 0);
        }
    }

    /**
     * 固件升级
     */
    private void checkFWVersion() {
        if (mainPresenter.checkFwUpdata()) {
            // Only checks when a band address is known; the stored name then selects the request,
            // and the first matching name test wins.
            if (FD170BleManager.getMac() != null) {
                String ble_name = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
                String location_version = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
                if (BaseUtils.checkISZY008BleName(ble_name)) {
                    if ("0.0.0.0".equals(location_version))
                        location_version = "0.0.0.2";
                    bandUpdatePresenter.checkBandVersionUpdate(FW_CHECK_UPDATA, FD170BleManager.getMac(), location_version, 0, "23631", 1);
                    return;
                }
                // This family returns without any request, as do the FD178 and ZY023 branches
                // below.
                if (BaseUtils.checkIsZY025BleName(ble_name)) {
                    return;
                }
                if (BaseUtils.checkISFD170BleName(ble_name)) {
                    if ("0.0.0".equals(location_version))
                        location_version = "0.0.2";
                    bandUpdatePresenter.checkBandVersionUpdate(FW_CHECK_UPDATA, FD170BleManager.getMac(), location_version, 0, "23630", 2);
                    return;
                }
                if (BaseUtils.checkISZY016BleName(ble_name)) {
                    bandUpdatePresenter.checkBandVersionUpdate(FW_CHECK_UPDATA, FD170BleManager.getMac(), location_version, 0, "23671", 1);
                    return;
                }
                if (BaseUtils.checkISFD178BleName(ble_name)) {

                    return;
                }
                if (BaseUtils.checkISZY023BleName(ble_name)) {

                    return;
                }
                if (BaseUtils.checkISZY017BleName(ble_name)) {
                    if ("0.0.0.0".equals(location_version))
                        location_version = "0.0.0.2";
                    bandUpdatePresenter.checkBandVersionUpdate(FW_CHECK_UPDATA, FD170BleManager.getMac(), location_version, 0, "23673", 1);
                    return;
                }
            }
        } else {
            // Logged when mainPresenter reports that no check is due.
            LoggerUtil.e(TAG, "===升级时间冲刷===");
        }
    }


    /**
     * Handles a pull-to-refresh when a band address is saved. Connected: asks the band for health
     * data since the last sync. Not connected and not reconnecting: starts one reconnect if
     * Bluetooth is on and the name matches, otherwise ends the refresh. Reconnect already running:
     * keeps the spinner with connecting text.
     */
    private void syncBleData() {
        String ble_mac = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC);
        String ble_name = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        if (FD170BleManager.getInstance().isConnection()) {//已经连接上
            // Nothing is requested while the IS_SYNC_DATA flag is set or the band is not bound.
            boolean isFirst = SharedPreferencesBles.getSharedBooleanData(getActivity(), SharedPreferencesBles.IS_SYNC_DATA);
            if (!isFirst && FD170BleManager.getInstance().isBingBand()) {
                mRefreshHolder.setRefreshingText(AppConfig.mContext.getResources().getString(R.string.sync_data));
                isSync = true;
                LoggerUtil.i(TAG, "发送4.4.3指令,MainFragement:", "LogData/bleDataSync.txt", false);
                String userID = SharedPreferencesUser.getSharedStringData(getActivity(), SharedPreferencesUser.USER_ID);
                // Sync times are kept per band address and user, in seconds, so each band and user
                // pair starts from its own timestamp.
                long syncTime = SharedPreferencesBles.getSharedLongData(getActivity(), SharedPreferencesBles.DAILY_SYNC_TIME + ble_mac + userID);//实时数据
                long currentTime = System.currentTimeMillis() / 1000;//获取秒数
                // The end of the window is stored before the request is sent.
                SharedPreferencesBles.setSharedLongData(getActivity(), SharedPreferencesBles.DAILY_SYNC_END_TIME + ble_mac + userID, currentTime);

                // The window starts one minute before the last sync, but resets to the last seven
                // days (604800 s) when the stored time is older than that or lies in the future.
                // Example: now 1,000,000 and last sync 999,000 asks from 998,940; a last sync of
                // 100,000 asks from 395,200.
                if (syncTime < (currentTime - 60 * 60 * 24 * 7) || syncTime > currentTime) {
                    long lastSyncTime = currentTime - (60 * 60 * 24 * 7);
                    FD170DataSendUtil.getInstance().getHealthData(lastSyncTime, currentTime);
                } else {
                    long lastSyncTime = syncTime - 60;
                    FD170DataSendUtil.getInstance().getHealthData(lastSyncTime, currentTime);
                }
            }
        } else if (!FD170BleManager.getInstance().getReconnect()) {//没连接上，开始蓝牙连接
            // Bluetooth off ends the spinner and offers to turn it on; every path of this branch
            // also reloads the local data.
            if (mBleHelper.isBluetoothEnable()) {
                if (BaseUtils.checkFD170BleName(ble_name)) {
                    mRefreshHolder.setRefreshingText(AppConfig.mContext.getResources().getString(R.string.ble_connecting));
                    FD170BleManager.getInstance().setReconnectTime(1);//下拉时把重连次数设置为1
                    FD170BleManager.getInstance().scanReconnection(ble_mac);
                } else {
                    endRefresh();
                }
            } else {
                endRefresh();
                showOpenSystemBleDialog();
            }
            LoadLocalData();
        } else {
            // Reached while a reconnect is already running.
            if (FD170BleManager.getInstance().getReconnect()) {
                mRefreshHolder.setRefreshingText(AppConfig.mContext.getResources().getString(R.string.ble_connecting));
            } else {
                mRefreshLayout.endRefreshing();
            }
        }
    }

    /**
     * 初始化圆形进度条
     */
    private void initStepProgessData(int stepNum, int tagetStep) {
        // The stored goal overrides the argument whenever the fragment is attached; getResources
        // needs an attached fragment, so a detached call keeps the passed value.
        if (isAdded())
            tagetStep = SharedPreferencesSet.getSharedIntData(
                    getActivity(),
                    "goal_sport",
                    getResources().getInteger(com.zensatix.common.R.integer.default_goal_step));
        // Integer percent: 4,500 steps toward 10,000 gives 45, and 7,999 toward 10,000 gives 79
        // because the remainder is dropped.
        int progress = (stepNum * 100) / tagetStep;
        stepProgressView.setProgress(progress);
        //设置步数目标
        tv_step_goal.setText(String.format(AppConfig.mContext.getResources().getString(R.string.my_step_goal), tagetStep + ""));
    }

    /**
     * 更新主页数据
     */
    private void updateData() {

        // The device icon shows as open only when an address is known, the band is connected and a
        // band name is stored; every other case shows it off.
        String mac = FD170BleManager.getMac();
        if (mac != null) {
            if (FD170BleManager.getInstance().isConnection()) {
                String ble_name = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
                if (TextUtils.isEmpty(ble_name) || ble_name == null) {
                    img_device_icon.setImageResource(R.drawable.home_icon_off);
                } else {
                    img_device_icon.setImageResource(R.drawable.home_icon_open);
                }
            } else {
                img_device_icon.setImageResource(R.drawable.home_icon_off);
            }
        } else {
            img_device_icon.setImageResource(R.drawable.home_icon_off);
        }

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);//按24小时的方式获取当前小时(0-23)
        int minute = calendar.get(Calendar.MINUTE);//获取当前分钟值(0-59)

        // Minutes since midnight pick the greeting: 360 to 839 (06:00 to 13:59) is morning, 840 to
        // 1139 (14:00 to 18:59) is noon, anything else is night. Example: 14:30 gives 870, so the
        // noon text and picture are used.
        int time = hour * 60 + minute;

        if (time >= 360 && time < 840) {
            tv_time_tips.setText(getText(R.string.morning_text));
            img_time_picture.setImageResource(R.drawable.home_clues_picture_morning);
        } else if (time >= 840 && time < 1140) {
            tv_time_tips.setText(getText(R.string.noon_text));
            img_time_picture.setImageResource(R.drawable.home_clues_picture_noon);

        } else {
            tv_time_tips.setText(getText(R.string.night_text));
            img_time_picture.setImageResource(R.drawable.home_clues_picture_night);

        }

        // Both strings are read from preferences on every call, so edits to the stored order or
        // visibility show on the next visibility change or resume.
        cardOrder = SharedPreferencesUser.getSharedStringData(getContext(), SharedPreferencesUser.CARD_ORDER);
        cardVisibility = SharedPreferencesUser.getSharedStringData(getContext(), SharedPreferencesUser.CARD_VISIBILITY);
        // The list is cleared and rebuilt, so repeated calls never duplicate cards.
        cardInfoList.clear();
        if (cardOrder != null && cardOrder.length() > 0) {
            for (int i = 0; i < cardOrder.length(); i++) {
                // Each character becomes a number by subtracting '0': position i of cardOrder
                // gives the card type and position i of cardVisibility its visibility. For order
                // "132" the types are 1, 3 and 2 in that order; only positions whose visibility
                // equals CardTypeConstant.CARD_VISIBILE are added.
                int visibility = cardVisibility.charAt(i) - '0';
                if (visibility == CardTypeConstant.CARD_VISIBILE) {//显示该卡片
                    int type = cardOrder.charAt(i) - '0';
                    CardInfo cardInfo = new CardInfo();
                    cardInfo.setCardType(type);
                    cardInfo.setVisibility(visibility);
                    cardInfoList.add(cardInfo);
                }
            }
        }
        // The adapter receives the filtered list in stored order.
        fragmentMainAdapter.setCardInfoSource(cardInfoList);
        recyclerView.invalidate();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // BLE listener registration happens here and is undone in onDestroy.
        initAction();
        // mBleHelper must exist before a pull-to-refresh or the Bluetooth dialog uses it.
        mBleHelper = new BleHelper(getActivity());
        initDialog();
    }

    /**
     * Both dialogs are non-cancelable, so they close only through their own buttons; declining
     * stores today's end time under the matching key, the same write made when a check finds
     * nothing.
     */
    private void initDialog() {
        mAPPUpdateDialog = new UpdateDialog(getActivity());
        mAPPUpdateDialog.setCancelable(false);
        mAPPUpdateDialog.setOnUpdateDialogListener(isUpdate -> {
            if (isUpdate) {
                startActivity(new Intent(getActivity(), AppUpgradePop.class));
            } else {
                SharedPreferencesUser.setSharedLongData(mContext, SharedPreferencesUser.APP_CHECK_UPDATA, mainPresenter.initTodayEndTime());
            }
        });
        mFWUpdateDialog = new UpdateDialog(getActivity());
        mFWUpdateDialog.setCancelable(false);
        mFWUpdateDialog.setOnUpdateDialogListener(isUpdate -> {
            if (isUpdate) {
                // Firmware screens open only with a live connection; otherwise a toast asks the
                // user to connect first and the dialog is dismissed. The screen is picked by the
                // stored band name, with ble_mac and ble_name passed as extras; ZY025, FD178 and
                // ZY023 names open nothing.
                if (FD170BleManager.getInstance().isConnection()) {
                    String ble_name = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
                    if (BaseUtils.checkISZY008BleName(ble_name)) {
                        Intent intent = new Intent(mContext, ZY008DeviceNewUpdateActivity.class);
                        intent.putExtra("ble_mac", FD170BleManager.getMac());
                        intent.putExtra("ble_name", ble_name);
                        startActivity(intent);
                    } else if (BaseUtils.checkIsZY025BleName(ble_name)) {

                    } else if (BaseUtils.checkISFD170BleName(ble_name)) {
                        Intent intent = new Intent(mContext, DeviceUpdateActivity.class);
                        intent.putExtra("ble_mac", FD170BleManager.getMac());
                        intent.putExtra("ble_name", ble_name);
                        startActivity(intent);
                    } else if (BaseUtils.checkISZY016BleName(ble_name)) {
                        Intent intent = new Intent(mContext, ZY016DeviceUpdateActivity.class);
                        intent.putExtra("ble_mac", FD170BleManager.getMac());
                        intent.putExtra("ble_name", ble_name);
                        startActivity(intent);
                    } else if (BaseUtils.checkISFD178BleName(ble_name)) {

                    } else if (BaseUtils.checkISZY017BleName(ble_name)) {
                        Intent intent = new Intent(mContext, ZY017DeviceUpdateActivity.class);
                        intent.putExtra("ble_mac", FD170BleManager.getMac());
                        intent.putExtra("ble_name", ble_name);
                        startActivity(intent);
                    } else if (BaseUtils.checkISZY023BleName(ble_name)) {

                    }
                } else {
                    Toast.makeText(mContext, "请先连接设备", Toast.LENGTH_SHORT).show();
                    mFWUpdateDialog.dismiss();
                }
            } else {
                SharedPreferencesUser.setSharedLongData(mContext, SharedPreferencesUser.FW_CHECK_UPDATA, mainPresenter.initTodayEndTime());
            }
        });
    }

    /**
     * 初始化handler
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so every branch may touch views and dialogs whichever thread
        // sent the message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == GET_USER_INFO_NET) {//网络获取个人信息成功
                // Goals come from userPresenter's user record; a goal of zero or less is stored as
                // 10000 steps or 60 for weight. Example: a profile with goalStep 0 stores 10000
                // under "goal_sport".
                UserInfo userInfo = userPresenter.getUserInfo();
                if (userInfo != null) {
                    if (userInfo.getGoalStep() > 0) {
                        SharedPreferencesSet.setSharedIntData(mContext, "goal_sport", userInfo.getGoalStep());
                    } else {
                        SharedPreferencesSet.setSharedIntData(mContext, "goal_sport", 10000);
                    }
                    if (userInfo.getGoalWeight() > 0) {
                        SharedPreferencesSet.setSharedIntData(mContext, "goal_weight", userInfo.getGoalWeight());
                    } else {
                        SharedPreferencesSet.setSharedIntData(mContext, "goal_weight", 60);
                    }
                }
            } else if (what == SHOW_APP_UPDATA_DIALOG) {
                // Update prompts are shown only while the fragment is visible and still added,
                // and the dialog is not already open.
                if (mAPPUpdateDialog != null && isVisible && isAdded()) {
                    String version = SharedPreferencesBles.getSharedStringData(getActivity(), SharedPreferencesBles.APP_SERVICE_VERSION);
                    String size = SharedPreferencesBles.getSharedStringData(getActivity(), SharedPreferencesBles.APP_UPDATE_SIZE);
                    String note = SharedPreferencesBles.getSharedStringData(getActivity(), SharedPreferencesBles.APP_UPDATE_NOTE);
                    mAPPUpdateDialog.setContent(version, size, note);
                    if (!mAPPUpdateDialog.isShowing()) {
                        mAPPUpdateDialog.show();
                    }
                }
            } else if (what == APP_CHECK_UPDATA_MSG) {//app检查执行结束
                // Stores mainPresenter's end-of-today time under APP_CHECK_UPDATA, the same write
                // made when the user declines the app dialog.
                SharedPreferencesUser.setSharedLongData(mContext, SharedPreferencesUser.APP_CHECK_UPDATA, mainPresenter.initTodayEndTime());
            } else if (what == FW_CHECK_UPDATA_MSG) {//固件检查执行结束
                // Firmware counterpart, stored under FW_CHECK_UPDATA.
                SharedPreferencesUser.setSharedLongData(mContext, SharedPreferencesUser.FW_CHECK_UPDATA, mainPresenter.initTodayEndTime());
            } else if (what == LOAD_LOCAL_DATA) {//本地数据加载完成
                // Shows the card info built by LoadLocalData, refreshing the orange totals first.
                MainCardInfo cardInfo = (MainCardInfo) msg.obj;
                showLocalData(cardInfo);
            } else if (what == SHOW_FW_UPDATA_DIALOG) {
                // Shown only while visible and while neither update dialog is open, so an open app
                // prompt keeps the firmware prompt back.
                if (mFWUpdateDialog != null && isVisible) {
                    String version = FDBandUpdatePresenter.getDeviceTypeServerVersion();
                    String size = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_OTA_SIZE);
                    String log = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.BLE_OTA_NOTE);
                    mFWUpdateDialog.setFWContent(version, size, log);
                    if (!mFWUpdateDialog.isShowing() && !mAPPUpdateDialog.isShowing()) {
                        mFWUpdateDialog.show();
                    }
                }
            }
        }
    };
    /**
     * Set when a connected pull-to-refresh requests data, and cleared on connect and disconnect
     * events.
     */
    private boolean isSync = false;

    /**
     * 初始化ble共用数据
     */
    private void initAction() {
        // Only these events reach updateView; any event handled there must also be listed here.
        BlePropertyObservable.getInstance().addListener(this, new BleEventImp[]{
                FD170BleEvent.BLUETOOTH_ON,
                FD170BleEvent.BLUETOOTH_OFF,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.BLE_SPORT_DATE_SYNC_FINISH,
                FD170BleEvent.BLE_TEMP_DATE_SYNC_FINISH,
                BaseBleEvent.TIME_CHANGED,
                BaseBleEvent.SYN_CLOUD_DATA_START,
                BaseBleEvent.SYN_CLOUD_DATA_END,
                FD170BleEvent.BLE_DATA_SYNCING,
                FD170BleEvent.STATE_CONNECTING,
                FD170BleEvent.BLE_DATA_SYNC_FAIL,
                FD170BleEvent.DEL_BAND_REFRESH,
                FD170BleEvent.BP_UNIT,
                FD170BleEvent.BLE_SYNC_DATA_TO_DEVICE,
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onActivityCreated so no events reach a destroyed
        // fragment.
        BlePropertyObservable.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        // Each id opens its own screen; the ids differ, so one tap starts at most one activity.
        if (i == R.id.fragment_main_tv_edit_card) {
            startActivity(new Intent(getContext(), EditCardActivity.class));
        }
        if (i == R.id.main_step_ll) {
            startActivity(new Intent(getContext(), StepActivity.class));
        }
        if (i == R.id.main_distances_ll) {
            startActivity(new Intent(getContext(), FD170DistanceActivity.class));
        }
        if (i == R.id.main_calories_ll) {
            startActivity(new Intent(getContext(), FD170CalorieActivity.class));
        }
    }


    /**
     * 提醒开启蓝牙弹出框
     */
    public void showOpenSystemBleDialog() {
        // Builds a custom Bluetooth prompt on a plain AlertDialog; OK turns Bluetooth on through
        // mBleHelper, and both buttons dismiss it.
        View open_ble_dialog_View = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_base, null);
        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.getWindow().setContentView(open_ble_dialog_View);
        // A color of 0 is fully transparent, so only the custom layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView dialog_title_tv = open_ble_dialog_View.findViewById(R.id.dialog_title_tv);
        dialog_title_tv.setText(R.string.text_remind);
        TextView dialog_content_tv = open_ble_dialog_View.findViewById(R.id.dialog_content_tv);
        dialog_content_tv.setText(R.string.dialog_open_ble_content);
        TextView dialog_cancel_tv = open_ble_dialog_View.findViewById(R.id.dialog_cancel_tv);
        dialog_cancel_tv.setText(R.string.common_cancel);
        TextView dialog_again_tv = open_ble_dialog_View.findViewById(R.id.dialog_again_tv);
        dialog_again_tv.setText(R.string.common_ok);

        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog_again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mBleHelper.enable();
            }
        });

    }

    /**
     * Presenter results arrive here by command code and are turned into mHandler messages, so
     * preference writes and dialogs run on the main looper.
     */
    @Override
    public void updataView(int cmd, long isSuccess, BaseInfo t, Collection<? extends BaseInfo> list, Object... obj) {
        if (cmd == GET_BIND_FROM_NET) {
            if (isSuccess == 1L) {
                mHandler.sendEmptyMessage(0);
            }
        } else if (cmd == GET_USER_INFO_NET) {
            // A result of 1 means the profile loaded; token timeout and logout codes are broadcast
            // as LOGIN_OUT events carrying a reason string.
            if (isSuccess == 1L) {       //获取用户信息成功
                mHandler.sendEmptyMessage(GET_USER_INFO_NET);
            } else if (isSuccess == StateCode.HTTP_TOKEN_TIMEOUT) {
                BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.LOGIN_OUT, "TOKEN_OUT");
            } else if (isSuccess == StateCode.HTTP_LOGIN_OUT) {
                BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.LOGIN_OUT, "LOGIN_OUT");
            } else {
                LoggerUtil.e(TAG, "获取个人信息失败");
            }
        } else if (cmd == APP_CHECK_UPDATA) {//app升级
            // Any failure still sends APP_CHECK_UPDATA_MSG, so a failed check is recorded the same
            // way as a check that found nothing.
            if (isSuccess == StateCode.HTTP_REQUEST_SUCCESS) {
                if (appUpdatePresenter.isHasNewAPPVersion()) {
                    mHandler.sendEmptyMessage(SHOW_APP_UPDATA_DIALOG);
                } else {
                    mHandler.sendEmptyMessage(APP_CHECK_UPDATA_MSG);
                }
            } else {
                mHandler.sendEmptyMessage(APP_CHECK_UPDATA_MSG);
            }
        } else if (cmd == FW_CHECK_UPDATA) {//固件升级
            // Decided by FDBandUpdatePresenter.isHasNewBandVersion(), a static query; either the
            // prompt or the done message follows.
            if (FDBandUpdatePresenter.isHasNewBandVersion()) {
                mHandler.sendEmptyMessage(SHOW_FW_UPDATA_DIALOG);
            } else {
                mHandler.sendEmptyMessage(FW_CHECK_UPDATA_MSG);
            }
        }
    }

    /**
     * Receives the BLE events registered in initAction.
     */
    @Override
    public void updateView(BleEventImp eventImp, String data, Object... obj) {
        // Connect and disconnect both reset isSync; only disconnect also stops the spinner.
        if (eventImp == FD170BleEvent.STATE_DISCONNECTED) {
            isSync = false;
            endRefresh();
            img_device_icon.setImageResource(R.drawable.home_icon_off);
        } else if (eventImp == FD170BleEvent.STATE_CONNECTED) {
            isSync = false;
            img_device_icon.setImageResource(R.drawable.home_icon_open);
        } else if (eventImp == FD170BleEvent.BLE_SPORT_DATE_SYNC_FINISH) {
            endRefresh();
            LoadLocalData();
            mainPresenter.syncDataSummary();
            String userID = SharedPreferencesUser.getSharedStringData(getActivity(), SharedPreferencesUser.USER_ID);
            boolean hasTemp = BaseUtils.hasTempFunction(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME));
            if (hasTemp) {//支持体温
                // Same one-minute overlap and seven-day window as syncBleData, but with
                // temperature keys and getTempDataFrame.
                long syncTime = SharedPreferencesBles.getSharedLongData(getActivity(), SharedPreferencesBles.TEMP_SYNC_TIME + FD170BleManager.getInstance().getMac() + userID);
                long currentTime = System.currentTimeMillis() / 1000;//获取秒数
                SharedPreferencesBles.setSharedLongData(getActivity(), SharedPreferencesBles.TEMP_SYNC_END_TIME + FD170BleManager.getInstance().getMac() + userID, currentTime);
                if (syncTime < (currentTime - 60 * 60 * 24 * 7) || syncTime > currentTime) {
                    long lastSyncTime = currentTime - (60 * 60 * 24 * 7);
                    FD170DataSendUtil.getInstance().getTempDataFrame(lastSyncTime, currentTime);
                } else {
                    long lastSyncTime = syncTime - 60;
                    FD170DataSendUtil.getInstance().getTempDataFrame(lastSyncTime, currentTime);
                }
            }
            checkFWVersion();
            //云端数据同步
            if (!SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.TEST_USER))
                NetSyncManager.getInstance().setAllDataToNet(getActivity());
        } else if (eventImp == FD170BleEvent.BLE_TEMP_DATE_SYNC_FINISH) {
            mainPresenter.syncTempDataSummary();
            endRefresh();
            LoadLocalData();
        } else if (eventImp == FD170BleEvent.BLE_DATA_SYNCING) {
            // Only a single String argument is accepted; the spinner is started and shows that
            // text.
            if (obj != null && obj.length == 1) {
                String v = (String) obj[0];
                mRefreshLayout.beginRefreshing();
                mRefreshHolder.setRefreshingText(v);
            }
        } else if (eventImp == FD170BleEvent.STATE_CONNECTING) {
            mRefreshLayout.beginRefreshing();
            mRefreshHolder.setRefreshingText(AppConfig.mContext.getResources().getString(R.string.ble_connecting));
        } else if (eventImp == BaseBleEvent.TIME_CHANGED) {
            LoggerUtil.e(TAG, "===手机时间调整了===");
            LoadLocalData();
        } else if (eventImp == FD170BleEvent.BLE_DATA_SYNC_FAIL) {
            mRefreshHolder.setRefreshingText(AppConfig.mContext.getResources().getString(R.string.sync_data_fail));
            mRefreshLayout.endRefreshing();
        } else if (FD170BleEvent.DEL_BAND_REFRESH == eventImp) {
            mRefreshLayout.endRefreshing();
        } else if (FD170BleEvent.BP_UNIT == eventImp) {
            // Finds the air-pump blood pressure card by type and redraws only that item; if the
            // type appears more than once, the last position is used.
            if (cardInfoList != null && cardInfoList.size() > 0) {
                int index = 0;
                for (int i = 0; i < cardInfoList.size(); i++) {
                    if (cardInfoList.get(i).getCardType() == CardTypeConstant.AIR_PUMP_BLOOD_PRESSURE) {
                        index = i;
                    }
                }
                fragmentMainAdapter.notifyItemChanged(index, 0);
            }
        } else if (FD170BleEvent.BLE_SYNC_DATA_TO_DEVICE == eventImp) {
            mRefreshHolder.setRefreshingText(AppConfig.mContext.getResources().getString(R.string.sync_data));
        }
    }


    /**
     * Presenter loading hooks are left empty; the refresh layout shows progress instead.
     */
    @Override
    public void showLoading(int cmd, Object... obj) {
    }

    @Override
    public void hideLoading(int cmd, Object... obj) {
    }

    /**
     * Shows the finished text, then stops the spinner.
     */
    private void endRefresh() {
        mRefreshHolder.setRefreshingText(AppConfig.mContext.getResources().getString(R.string.sync_data_finish));
        mRefreshLayout.endRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        String device_mac = SharedPreferencesBles.getSharedStringData(getActivity(), SharedPreferencesBle.BLE_MAC);
        // Without a saved band address there is nothing to sync, so the spinner stops at once.
        if (!CommonUtils.isEmtype(device_mac)) {
            syncBleData();//连接蓝牙同步数据
        } else {
            mRefreshLayout.endRefreshing();
        }
    }

    /**
     * Returning false turns off load-more for this layout.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    /**
     * Maps permission results to actions: a grant sets up crash logging (and opens device adding
     * for the full request), a denial shows an explanation dialog, and a permanent denial offers
     * the app settings page.
     */
    public void initPermissionListener() {
        setPermissionListener(new PermissionListener() {
            @Override
            public void onGranted(int requestCode) {//同意权限执行操作
                if (requestCode == PERMISSIONS_REQUEST_CODE_DEFAULT) {
                    CrashExceptionHandler.getInstance().init(mContext);//捕捉项目异常日志
                } else if (requestCode == PERMISSIONS_REQUEST_CODE_ALL) {
                    CrashExceptionHandler.getInstance().init(mContext);//捕捉项目异常日志
                    startActivity(new Intent(getActivity(), AddDeviceActivity.class));
                }
            }

            @Override
            public void onDenied(int requestCode, List<String> deniedList) {//拒绝权限，允许再次请求
                OnPermissionDenied();
            }

            @Override
            public void onShouldShowRationale(int requestCode, List<String> deniedList) {//拒绝权限，禁止再次请求
                LoggerUtil.e(TAG, "onShouldShowRationale...");
                if (deniedList != null) {
                    boolean isOnlyCall = false;
                    // isOnlyCall records whether ANSWER_PHONE_CALLS is among the denials; together
                    // with a list size of 1 it means that was the sole denial.
                    for (int i = 0; i < deniedList.size(); i++) {
                        LoggerUtil.e(TAG, "onShouldShowRationale: deniedList--->" + deniedList.get(i));
                        if (Manifest.permission.ANSWER_PHONE_CALLS.equals(deniedList.get(i))) {
                            isOnlyCall = true;
                        }
                    }
                    // Example: a denied list of only ANSWER_PHONE_CALLS follows the grant path,
                    // while ANSWER_PHONE_CALLS plus any other permission falls through to the
                    // settings dialog.
                    if (deniedList.size() == 1 && isOnlyCall) {
                        LoggerUtil.e(TAG, "onShouldShowRationale: only");
                        //仅拒绝了接听电话权限时，按已授权处理
                        if (requestCode == PERMISSIONS_REQUEST_CODE_DEFAULT) {
                            CrashExceptionHandler.getInstance().init(mContext);//捕捉项目异常日志
                        } else if (requestCode == PERMISSIONS_REQUEST_CODE_ALL) {
                            CrashExceptionHandler.getInstance().init(mContext);//捕捉项目异常日志
                            startActivity(new Intent(getActivity(), AddDeviceActivity.class));
                        }
                        return;
                    }
                } else {
                    LoggerUtil.i(TAG, "onShouldShowRationale: deniedList is null");
                }
                // Also reached when the denied list is null.
                OnNeverAskAgain();
            }
        });
    }

    /**
     * 申请未允许的权限
     */
    public void requestPermission(String[] permissions, int requestCode) {
        // Only permissions not yet granted are requested; null entries are skipped.
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (permission != null && ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        // When nothing is missing, the system request is skipped and onGranted runs at once on the
        // calling thread.
        if (!deniedPermissions.isEmpty()) {//申请未允许权限
            String[] newPermissions = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            requestPermissions(newPermissions, requestCode);
        } else {//权限全部允许
            if (listener != null) {
                listener.onGranted(requestCode);
            }
        }
    }

    /**
     * Offers the app details settings page through startActivityForResult with
     * PERMISSIONS_SETTING_CODE; cancel does nothing.
     */
    private void OnNeverAskAgain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(com.zensatix.common.R.string.text_tip));
        builder.setMessage(getString(com.zensatix.common.R.string.text_setting_detail));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(com.zensatix.common.R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到app设置权限
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme URI names this app, so the settings page opens on its own
                // entry.
                Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, PERMISSIONS_SETTING_CODE);
            }
        });
        builder.setNegativeButton(getString(com.zensatix.common.R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击取消按钮不做任何操作
            }
        });
        builder.show();
    }

    /**
     * Explains that permissions are needed; both buttons only close the dialog.
     */
    private void OnPermissionDenied() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(com.zensatix.common.R.string.text_tip));
        builder.setMessage(getString(com.zensatix.common.R.string.text_need_permissions));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(com.zensatix.common.R.string.common_next), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击下一步按钮不做任何操作

            }
        });
        builder.setNegativeButton(getString(com.zensatix.common.R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击取消按钮不做任何操作

            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult: requestCode--->" + requestCode);
        // Only the two codes this class requests are handled. An empty result array, which the
        // system delivers when the request is interrupted, is ignored.
        if (requestCode == PERMISSIONS_REQUEST_CODE_DEFAULT
                || requestCode == PERMISSIONS_REQUEST_CODE_ALL) {
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    // Denied names are collected by pairing each result with the permission at the
                    // same index.
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        String permission = permissions[i];
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.isEmpty()) {//用户同意申请权限,开始进行操作
                    if (listener != null) {
                        listener.onGranted(requestCode);
                    }
                } else {
                    for (String deniedPermission : deniedPermissions) {
                        // shouldShowRequestPermissionRationale returns false for a denied
                        // permission once the user has chosen not to be asked again, so one such
                        // permission sends the whole list to onShouldShowRationale and ends the
                        // method.
                        boolean flag = shouldShowRequestPermissionRationale(deniedPermission);
                        if (!flag) {
                            if (listener != null) {
                                listener.onShouldShowRationale(requestCode, deniedPermissions);
                            }

                            return;
                        }
                    }
                    // Reached only when every denied permission can still be asked for again.
                    if (listener != null) {
                        listener.onDenied(requestCode, deniedPermissions);
                    }

                }
            }
        }
    }
}
