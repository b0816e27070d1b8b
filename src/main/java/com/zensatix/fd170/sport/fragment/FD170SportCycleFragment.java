/*
 * Runs the outdoor-cycling start screen: it shows a live map with a GPS signal icon, the total
 * cycling distance and the current sport goal. It also decides whether a ride may start. Tapping
 * start checks, in order, that GPS is on, that location permission is granted and that the BLE
 * device is connected. It then asks the device for its sport type. The device's run-status reply
 * comes back through updateView, which either opens the map activity or shows a dialog. The
 * isStartSport and isShowSporting flags link that request to its reply. Distance comes from the
 * presenter through updataView and is rendered in the unit read in onResume.
 */
package com.zensatix.fd170.sport.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.dialog.PermissionsDialog;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.shared.SharedPreferencesSport;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.sport.activity.FD170SportMapActivity;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Locale;

/**
 * Acts as both a BLE event listener, for the device's run status, and a presenter view callback,
 * for the summed distance.
 */
public class FD170SportCycleFragment extends BaseFragment implements BleEvent, ViewListCallback {
    private static final String TAG = "FD170SportCycleFragment";
    private MapView mMapView;
    private TextView tvSportCycleDistance, tvCycleGoal, tvGps, tv_walk_gps_no_signal;
    private ImageView imgGps;
    private FD170SportPresenter sportPresenter;
    /**
     * Mirrors the last visibility change, so that BLE events arriving while hidden are dropped in
     * updateView.
     */
    private boolean isVisible;
    /**
     * Set only when a start tap has passed every check, and cleared when any run-status reply
     * arrives; the map activity opens only while it is set.
     */
    private boolean isStartSport = false;
    /**
     * Set together with isStartSport; it lets a rejected start show its dialog once per tap,
     * because updateView clears it before showing.
     */
    private boolean isShowSporting = false;
    /**
     * Unit system read from preferences in onResume; 1 selects miles and any other value selects
     * kilometres when formatting.
     */
    private int unit = 0;

    /**
     * 高德地图定位
     */
    private AMapLocationClient mLocationClient;
    private AMap aMap;
    /**
     * Request code passed when opening the system location settings from the GPS prompt.
     */
    private final int GPS_REQUEST_CODE = 10;
    /**
     * Goal type and value as stored in sport preferences, reloaded on every resume.
     */
    private String goal_value,goal_status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept by the base class and reused, so views are looked up again each
        // time but the layout is inflated only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fd170_fragment_sport_cycle, null);
        }
        mMapView = rootView.findViewById(R.id.cycle_map);
        tvSportCycleDistance = rootView.findViewById(R.id.tv_sport_cycle_distance);
        rootView.findViewById(R.id.tv_total_cycle).setOnClickListener(this);
        tvCycleGoal = rootView.findViewById(R.id.cycle_goal);
        rootView.findViewById(R.id.cycle_start).setOnClickListener(this);
        tvGps = rootView.findViewById(R.id.tv_cycle_gps);
        imgGps = rootView.findViewById(R.id.cycle_gps_img);
        tv_walk_gps_no_signal = rootView.findViewById(R.id.tv_cycle_gps_no_signal);
        // A new presenter is made on every view creation; it reports results back through
        // updataView.
        sportPresenter = new FD170SportPresenter(getActivity(), this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The MapView lifecycle must start before getMap is called, so onCreate comes first here.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Requires aMap to be set, because initMapSet styles the map and starts location updates
        // right away.
        initMapSet();
        tvGps.setText(getActivity().getResources().getString(R.string.sport_gps_search));
        imgGps.setVisibility(View.GONE);
    }

    /**
     * Registers for BLE events only while the page is shown and unregisters when it is hidden,
     * which keeps the listener set balanced across tab switches.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (rootView == null) {
            return;
        }
        this.isVisible = isVisible;
        if (isVisible) {
            initAction();
            // Refreshes the total distance each time the page becomes visible; the result arrives
            // asynchronously in updataView.
            sportPresenter.getAllOutdoorCycleDistance(R.id.tv_sport_cycle_distance);
        }else {
            BlePropertyObservable.getInstance().removeListener(this);
        }
    }

    /**
     * Subscribes to run-status and map-info events; updateView acts only on run status.
     */
    private void initAction() {
        BleEventImp[] imps = {
                FD170BleEvent.REQUEST_RUN_STATUS,
                FD170BleEvent.MAP_INFO};
        BlePropertyObservable.getInstance().addListener(this, imps);
    }

    /**
     * Any earlier location client is stopped and destroyed before a new one is made, so a repeated
     * call leaves only one client running.
     */
    private void initMapSet() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getActivity());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Null results are ignored. A non-zero error code shows the no-signal label with
                // the gps1 icon and logs the code.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见官方定位类型表
                        aMapLocation.getLatitude();//获取纬度
                        aMapLocation.getLongitude();//获取经度
                        float accuracy = aMapLocation.getAccuracy();//获取精度信息

                        // Each successful fix moves the camera to that point at zoom 16, with no
                        // tilt or bearing, so the map keeps following the user.
                        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0));
                        aMap.moveCamera(cameraUpdate);
                        // getResources needs an attached fragment, so the text update is skipped
                        // if a fix arrives after detaching.
                        if (isAdded()){
                            tvGps.setText(getResources().getString(R.string.text_gps));
                            imgGps.setVisibility(View.VISIBLE);
                        }
                        tv_walk_gps_no_signal.setVisibility(View.GONE);
                        // Chooses an icon from the accuracy radius in metres. For example, 8 gives
                        // gps, 25 gives gps3, and both 40 and 80 give gps2, because the last two
                        // branches set the same image.
                        if (accuracy <= 10) {
                            imgGps.setImageResource(R.drawable.gps);
                        } else if (accuracy < 30) {
                            imgGps.setImageResource(R.drawable.gps3);
                        } else if (accuracy < 50) {
                            imgGps.setImageResource(R.drawable.gps2);
                        } else {
                            imgGps.setImageResource(R.drawable.gps2);
                        }
                    } else {
                        //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                        tv_walk_gps_no_signal.setVisibility(View.VISIBLE);
                        imgGps.setImageResource(R.drawable.gps1);
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        });
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //定位蓝点初始样式
        MyLocationStyle mMyLocationStyle = new MyLocationStyle();
        // A transparent stroke and fill hide the accuracy circle, so only the custom position icon
        // is drawn.
        mMyLocationStyle.strokeColor(Color.TRANSPARENT);
        mMyLocationStyle.radiusFillColor(Color.TRANSPARENT);
        mMyLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.weizhi));
        // 每2秒绘制一次定位蓝点
        mMyLocationStyle.interval(2000);     //设置连续精确定位间隔时间
        //连续定位，定位蓝点跟随设备移动，视角不移到地图中心点
        mMyLocationStyle.myLocationType(6);

        // The style must be set before enabling my-location so that the first drawn marker already
        // uses it.
        aMap.setMyLocationStyle(mMyLocationStyle);
        //开始定位
        aMap.setMyLocationEnabled(true);
        //定位蓝点初始样式--结束
        aMap.setMapLanguage(Locale.getDefault().getLanguage());
        //1. UiSettings用于操作地图上的UI元素，包括指南针、手势、缩放按钮、比例尺、定位点、logo等
        UiSettings mUiSettings = aMap.getUiSettings();
        //2. 设置地图内控件是否出现,部分控件只能隐藏，无法重定位其位置
        //旋转手势
        mUiSettings.setRotateGesturesEnabled(false);
        //比例尺
        mUiSettings.setScaleControlsEnabled(false);
        //缩放按钮
        mUiSettings.setZoomControlsEnabled(false);

        // The client polls every 5 seconds in battery-saving mode; this is separate from the
        // 2-second redraw interval of the map's own location marker.
        if (mLocationClient != null) {
            //使用低功耗定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //每五秒定位一次
            mLocationOption.setInterval(5000);
            mLocationClient.setLocationOption(mLocationOption);
            //停止上一个定位（如果有的话）
            mLocationClient.stopLocation();
            //开启定位
            mLocationClient.startLocation();
        }
    }

    /**
     * Routes the two clickable views: the total-distance label and the start button.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.tv_total_cycle) {
            // Fast repeated taps are ignored, so the record screen opens only once per burst.
            if (!CommonUtils.isFastDoubleClick()) {
                // The route opens the motion record screen filtered to cycling through the
                // sport_type extra.
                ARouter.getInstance()
                        .build("/fd170/FD170MotionRecordActivity")
                        .withInt("sport_type", SportConst.SPORT_CYCLE)
                        .navigation();
            }
        } else if (viewId == R.id.cycle_start) {
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            // Checks run in order: GPS switch, then location permission, then BLE connection. Only
            // when all pass is a device query sent.
            if (BaseUtils.checkGPSIsOpen(getActivity())) {
                // From Android Q onward background location is required, so only that permission
                // is checked and the runtime request flow below is not used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (PermissionsUtils.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        if (FD170BleManager.getInstance().isConnection()) {
                            isStartSport = true;
                            isShowSporting = true;
                            // This only sends the query; the start is decided later, when the
                            // device answers with REQUEST_RUN_STATUS in updateView.
                            FD170DataSendUtil.getInstance().getSportType();
                        } else {
                            isStartSport = false;
                            showDisconnectDialog();
                        }
                    } else {
                        String content = AppConfig.mContext.getResources().getString(R.string.dialog_open_background_location_authority);
                        PermissionsUtils.showPermissionDialog(getActivity(), content);
                    }
                } else {
                    if (PermissionsUtils.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (FD170BleManager.getInstance().isConnection()) {
                            isStartSport = true;
                            isShowSporting = true;
                            FD170DataSendUtil.getInstance().getSportType();
                        } else {
                            isStartSport = false;
                            showDisconnectDialog();
                        }
                    } else {
                        // The stored flag defaults to true, so the first denial goes to the else
                        // branch. Once the flag is false and the system will no longer show a
                        // rationale for either permission, the user is sent to a settings prompt
                        // instead of another request.
                        if (!SharedPreferencesSet.getSharedBooleanData(getActivity(), SharedPreferencesSet.LOCATION_PERMISSION, true)
                                && !PermissionsUtils.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                && !PermissionsUtils.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            String content = AppConfig.mContext.getResources().getString(R.string.dialog_open_location_authority);
                            PermissionsUtils.showPermissionDialog(getActivity(), content);
                        } else {
                            // Records that a request has been made before showing the explanation
                            // and asking for both coarse and fine location.
                            SharedPreferencesSet.setSharedBooleanData(getActivity(), SharedPreferencesSet.LOCATION_PERMISSION, false);
                            PermissionsDialog.show(getActivity(), getString(R.string.welcome_2_6) + "\n" + getString(R.string.welcome_2_7));
                            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                            PermissionsUtils.requestPermissions(getActivity(), perms);
                        }
                    }
                }
            } else {
                // When GPS is off, a non-cancelable prompt offers to open the location source
                // settings; Cancel only closes the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(AppConfig.mContext.getResources().getString(R.string.text_tip))
                        .setMessage(AppConfig.mContext.getResources().getString(R.string.text_request_gps))
                        .setNegativeButton(AppConfig.mContext.getResources().getString(R.string.common_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                        .setPositiveButton(AppConfig.mContext.getResources().getString(R.string.text_settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, GPS_REQUEST_CODE);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * Shows the shared sport dialog layout with only the cancel button, relabelled as close; both
     * buttons just dismiss.
     */
    private void showDisconnectDialog() {
        View mDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fd170_dialog_sport_base, null);
        AlertDialog alertDialog1 = new AlertDialog.Builder(getActivity()).create();
        // The dialog must be shown before its window content is replaced; otherwise show would
        // install the default content over the custom layout.
        alertDialog1.show();
        alertDialog1.getWindow().setContentView(mDialogView);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_dialog_content = mDialogView.findViewById(R.id.sport_dialog_content_tv);

        tv_dialog_content.setText(getActivity().getResources().getString(R.string.dialog_ble_disconnect_sport_tip));

        TextView tv_dialog_confirm = mDialogView.findViewById(R.id.dialog_sport_again_tv);
        tv_dialog_confirm.setVisibility(View.GONE);
        TextView tv_dialog_cancel = mDialogView.findViewById(R.id.dialog_sport_cancel_tv);
        View lineView = mDialogView.findViewById(R.id.dialog_line_view);
        lineView.setVisibility(View.GONE);
        tv_dialog_cancel.setText(getActivity().getResources().getString(R.string.text_close));
        tv_dialog_confirm.setText(getActivity().getResources().getString(R.string.text_connect));

        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog1.dismiss();
            }
        });

        tv_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog1.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops updates and releases the location client, then nulls it so a later initMapSet does
        // not destroy it twice.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // The unit is re-read on every resume so that a settings change is reflected in both the
        // goal text and the distance.
        unit = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        // Distance is only requested while attached; the presenter reply formats the value with
        // the unit read just above.
        if (isAdded()) {
            sportPresenter.getAllOutdoorCycleDistance(R.id.tv_sport_cycle_distance);
        }

        goal_status = SharedPreferencesSport.getSharedStringData(getActivity(), SharedPreferencesSport.NEW_SPORT_GOAL_STATUS);//无目标为0,1:距离，2:大卡，3:时间
        // A goal line is shown only when a goal type is stored, it is not the no-goal value, and a
        // goal value exists; otherwise the line is hidden.
        if (!TextUtils.isEmpty(goal_status) && !goal_status.equals(SportConst.GOAL_NONE)) {
            goal_value = SharedPreferencesSport.getSharedStringData(getActivity(), SharedPreferencesSport.NEW_SPORT_GOAL_VALUE);//目标值
            if (!TextUtils.isEmpty(goal_value) && goal_value != null) {
                tvCycleGoal.setVisibility(View.VISIBLE);
                if (goal_status.equalsIgnoreCase(SportConst.DISTANCE_GOAL)) {//距离
                    // For example, a stored value of "5" shows as the target text, then "5.00",
                    // then the kilometre label. With unit 1 it is first converted with
                    // kmToMiDouble and then formatted to two places, rounding half up.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                    if (goal_value != null && !TextUtils.isEmpty(goal_value)) {
                        if (unit == 1) {//英制
                            tvCycleGoal.setText(getActivity().getResources().getString(R.string.target) + " " + decimalFormat.format(StepUtil.kmToMiDouble(Double.parseDouble(goal_value))) + getActivity().getResources().getString(R.string.mile));
                        } else {
                            tvCycleGoal.setText(getActivity().getResources().getString(R.string.target) + " " + decimalFormat.format(Double.parseDouble(goal_value)) + getActivity().getResources().getString(R.string.kilometre));
                        }
                    }
                } else if (goal_status.equalsIgnoreCase(SportConst.CALORIE_GOAL)) {//卡路里
                    // Calorie and time goals show the raw stored string with their unit; unknown
                    // goal types show the value with no unit.
                    tvCycleGoal.setText(getActivity().getResources().getString(R.string.target) + " " + goal_value + getActivity().getResources().getString(R.string.text_qianka));
                } else if (goal_status.equalsIgnoreCase(SportConst.TIME_GOAL)) {//时间
                    tvCycleGoal.setText(getActivity().getResources().getString(R.string.target) + " " + goal_value + getActivity().getResources().getString(R.string.text_minute));
                } else {
                    tvCycleGoal.setText(getActivity().getResources().getString(R.string.target) + " " + goal_value);
                }
            } else {
                tvCycleGoal.setVisibility(View.GONE);
            }
        } else {
            tvCycleGoal.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Only run-status events with exactly two entries are handled, read as the device state and
     * the sport type; anything else, or anything while hidden, is ignored.
     */
    @Override
    public void updateView(BleEventImp event, String mac, Object... data) {
        if (!isVisible) {
            return;
        }
        if (FD170BleEvent.REQUEST_RUN_STATUS == event) {
            if (data != null && data.length == 2) {
                int state = (int) data[0];   //运动当前状态
                int sportType = (int) data[1];  //运动类型
                // States 7 and 4, or sport type 3, allow a ride. The map activity opens only if
                // this reply follows a start tap, so unrequested status events do nothing.
                if (state == 7 || state == 4 || sportType == 3) {
                    if (isStartSport) {
                        isStartSport = false;
                        isShowSporting = false;
                        Intent intent = new Intent(getActivity(), FD170SportMapActivity.class);
                        intent.putExtra("sport_status", SportConst.SPORT_CYCLE);
                        startActivity(intent);
                    }
                } else {
                    // Any other state cancels the pending start and shows the explanatory dialog,
                    // at most once per tap.
                    isStartSport = false;
                    if (isShowSporting) {
                        isShowSporting = false;
                        showSportingDialog(state);
                    }
                }
            }
        }
    }

    /**
     * Chooses the message from the device state: states 1, 2, 3, 5 and 6 get the not-started text,
     * and every other state reaching here gets the error text.
     */
    private void showSportingDialog(int state) {
        View mDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fd170_dialog_sport_base, null);
        AlertDialog alertDialog1 = new AlertDialog.Builder(getActivity()).create();
        alertDialog1.show();
        alertDialog1.getWindow().setContentView(mDialogView);
        alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_dialog_content = mDialogView.findViewById(R.id.sport_dialog_content_tv);
        // This covers every non-allowing state that updateView passes here, such as 0 or 8.
        if (state == 1 || state == 2 || state == 3 || state == 5 || state == 6) {
            tv_dialog_content.setText(getActivity().getResources().getString(R.string.text_app_no_start_sport));
        } else {
            tv_dialog_content.setText(getActivity().getResources().getString(R.string.text_app_start_sport_error));
        }
        TextView tv_dialog_confirm = mDialogView.findViewById(R.id.dialog_sport_again_tv);
        TextView tv_dialog_cancel = mDialogView.findViewById(R.id.dialog_sport_cancel_tv);
        // Only the cancel button is visible; it is relabelled and dismisses the dialog, and the
        // hidden confirm button also just dismisses.
        tv_dialog_cancel.setText(getActivity().getResources().getString(R.string.common_cancel));
        tv_dialog_confirm.setVisibility(View.GONE);
        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog1.dismiss();
            }
        });

        tv_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog1.dismiss();
            }
        });
    }

    @Override
    public void updataView(int viewId, long dataTimerTamp, BaseInfo item, Collection<? extends BaseInfo> datas, Object... moreArgs) {
        if (viewId == R.id.tv_sport_cycle_distance) {
            if (moreArgs != null && moreArgs.length > 0) {
                // Example with unit 0: a distance of 12346 becomes 12.346 and is shown as "12.35"
                // plus the kilometre label. With unit 1 the value is converted with kmToMiLong
                // before the same division.
                long distance = (long) moreArgs[0];
                DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                if (unit == 1) {
                    tvSportCycleDistance.setText(TextSpannableUtils.createValue70Form(getActivity(), decimalFormat.format(StepUtil.kmToMiLong(distance) / 1000.0), getActivity().getResources().getString(R.string.mile)));
                } else {
                    tvSportCycleDistance.setText(TextSpannableUtils.createValue70Form(getActivity(), decimalFormat.format(distance / 1000.0), getActivity().getResources().getString(R.string.kilometre)));
                }
            } else {
                if (unit == 1) {
                    tvSportCycleDistance.setText(TextSpannableUtils.createValue70Form(getActivity(), "0.00", getActivity().getResources().getString(R.string.mile)));
                } else {
                    tvSportCycleDistance.setText(TextSpannableUtils.createValue70Form(getActivity(), "0.00", getActivity().getResources().getString(R.string.kilometre)));
                }
            }
        }
    }

    /**
     * The presenter's loading callbacks are accepted but show nothing on this screen.
     */
    @Override
    public void showLoading(int id, Object... params) {

    }

    /**
     * Paired with showLoading; there is no indicator to hide.
     */
    @Override
    public void hideLoading(int id, Object... params) {

    }
}
