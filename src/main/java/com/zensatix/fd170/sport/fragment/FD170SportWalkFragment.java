/*
 * Shows the outdoor-walk start screen: a map centred on the phone's location, a GPS signal icon,
 * the saved sport goal and the total outdoor-walk distance, in kilometres or miles. The location
 * client is created in onActivityCreated, started in onResume, stopped in onPause and destroyed in
 * onDestroy. A start tap checks GPS, location permission and the band connection, sets the
 * pending-start flags and calls getSportType(). The REQUEST_RUN_STATUS event, listened for only
 * while the fragment is visible, then either opens FD170SportMapActivity or shows a dialog. The
 * presenter returns the total distance through updataView.
 */
package com.zensatix.fd170.sport.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
 * 户外健走
 */
public class FD170SportWalkFragment extends BaseFragment implements BleEvent, ViewListCallback {
    private static final String TAG = FD170SportWalkFragment.class.getSimpleName();
    private MapView mMapView;
    private AMap aMap;
    private TextView tvSportGoal, tvGps, tvSportDistance, tv_walk_gps_no_signal;
    private ImageView imgGps;
    private AMapLocationClient mLocationClient;
    private FD170SportPresenter sportPresenter;
    /**
     * goal_status picks which unit suffix follows goal_value; both are reloaded from
     * SharedPreferencesSport on every onResume.
     */
    private String goal_value, goal_status;//运动目标
    /**
     * Mirrors the last onFragmentVisibleChange value; updateView drops every BLE event while it is
     * false.
     */
    private boolean isVisible;
    /**
     * Set true only when a start tap passes the GPS, permission and connection checks; the next
     * run-status event reads and clears it, so a status event without a prior tap opens nothing.
     */
    private boolean isStartSport = false;
    /**
     * Cleared either when the map activity is opened or when the dialog is shown, so one tap
     * produces at most one "already sporting" dialog.
     */
    private boolean isShowSporting = false;//是否显示运动中无法运动的dialog
    /**
     * 0 默认公制，1 英制
     */
    private int unit = 0;
    /**
     * Request code passed with the location-settings intent opened from the GPS-off dialog.
     */
    private final int GPS_REQUEST_CODE = 10;
    private boolean isShow = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in rootView and reused when the view is recreated, but views
        // are looked up again and a new presenter is created on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fd170_fragment_sport_walk, null);
        }
        mMapView = rootView.findViewById(R.id.walk_map);
        tvSportDistance = rootView.findViewById(R.id.tv_sport_walk_distance);
        rootView.findViewById(R.id.tv_total_walk).setOnClickListener(this);
        tvSportGoal = rootView.findViewById(R.id.outdoor_walk_goal);
        rootView.findViewById(R.id.walk_start).setOnClickListener(this);
        tvGps = rootView.findViewById(R.id.tv_walk_gps);
        imgGps = rootView.findViewById(R.id.walk_gps_img);
        tv_walk_gps_no_signal = rootView.findViewById(R.id.tv_walk_gps_no_signal);
        // The fragment passes itself as the ViewListCallback, so the presenter's distance result
        // arrives in updataView keyed by the view id it was asked with.
        sportPresenter = new FD170SportPresenter(getActivity(), this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // MapView must receive onCreate before getMap is used, and forwarding the saved state lets
        // the map restore itself.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Needs aMap set just above, since initMapSet configures the map style and UI settings
        // through it.
        initMapSet();
        // Until the first successful fix arrives the label shows "searching" and the signal icon
        // stays hidden.
        tvGps.setText(getActivity().getResources().getString(R.string.sport_gps_search));
        imgGps.setVisibility(View.GONE);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Visibility callbacks can come before onCreateView has built the view; without a root
        // view there is nothing to update and no presenter to query.
        if (rootView == null) {
            return;
        }
        this.isVisible = isVisible;
        if (isVisible) {
            // Registering here and removing the listener when hidden means run-status replies are
            // handled only by the visible page.
            initAction();
            //查询总的距离
            sportPresenter.getAllOutDoorWalkDistance(R.id.tv_sport_walk_distance);

        } else {
            BlePropertyObservable.getInstance().removeListener(this);
        }
    }

    private void initAction() {
        // Only run-status replies are subscribed to; updateView ignores any other event.
        BleEventImp[] bleEventImps = new BleEventImp[]{FD170BleEvent.REQUEST_RUN_STATUS};
        BlePropertyObservable.getInstance().addListener(this, bleEventImps);
    }


    private void initMapSet() {
        //Gps定位信号初始化
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getActivity());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // Error code 0 is a successful fix; any other code shows the no-signal label
                    // and the gps1 icon while keeping the last text.
                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        LatLng mCurrentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        float mCurrentAccracy = amapLocation.getAccuracy();
                        // Recentres the map on every fix at zoom 16 with no tilt and no bearing,
                        // so with the 5000 ms interval the camera follows the user every five
                        // seconds.
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(mCurrentLatLng, 16, 0, 0));
                        aMap.moveCamera(update);

                        // getResources needs the fragment attached; a fix can arrive after it has
                        // been detached.
                        if (isAdded()) {
                            tvGps.setText(getResources().getString(R.string.text_gps));
                            imgGps.setVisibility(View.VISIBLE);
                        }
                        tv_walk_gps_no_signal.setVisibility(View.GONE);
                        // Accuracy is in metres: 8 shows gps, 25 shows gps3, and 40 or 80 both
                        // show gps2.
                        if (mCurrentAccracy <= 10) {
                            imgGps.setImageResource(R.drawable.gps);
                        } else if (mCurrentAccracy < 30) {
                            imgGps.setImageResource(R.drawable.gps3);
                        } else if (mCurrentAccracy < 50) {
                            imgGps.setImageResource(R.drawable.gps2);
                        } else {
                            imgGps.setImageResource(R.drawable.gps2);
                        }
                    } else {
                        tv_walk_gps_no_signal.setVisibility(View.VISIBLE);
                        imgGps.setImageResource(R.drawable.gps1);
                    }
                }
            }
        });


        AMapLocationClientOption option = new AMapLocationClientOption();
        // With the cache off, each callback reports a fresh fix instead of a stored position.
        option.setLocationCacheEnable(false);

        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // Border and fill are transparent so the accuracy circle is hidden and only the weizhi
        // icon marks the position.
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.weizhi));
        myLocationStyle.interval(5000);
        myLocationStyle.myLocationType(6);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        // Map labels follow the device language code, for example "en" or "zh".
        aMap.setMapLanguage(Locale.getDefault().getLanguage());

        // Rotation, the scale bar and the zoom buttons are all turned off, leaving a plain map.
        UiSettings uiSettings = aMap.getUiSettings();
        //设置地图手势旋转操作 是否可用
        uiSettings.setRotateGesturesEnabled(false);
        //设置是否显示比例尺 是否显示
        uiSettings.setScaleControlsEnabled(false);
        // 设置是否显示缩放控件
        uiSettings.setZoomControlsEnabled(false);

        if (null != mLocationClient) {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //设置定位间隔,单位毫秒
            option.setInterval(5000);
            mLocationClient.setLocationOption(option);
            // Stopping first makes the client restart with the option just set, even if it was
            // already running.
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.walk_start) {
            // Rapid repeated taps are dropped so the start flow cannot run twice.
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }

            // With GPS off, a dialog offers the location settings instead of starting anything.
            if (BaseUtils.checkGPSIsOpen(getActivity())) {
                // From Android 10 the check is for background location; on older versions fine
                // location is checked instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //Android 10
                    if (PermissionsUtils.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        if (FD170BleManager.getInstance().isConnection()) {
                            this.isStartSport = true;
                            this.isShowSporting = true;
                            // The flags are set before the request so the matching run-status
                            // reply is recognised as an answer to this tap.
                            FD170DataSendUtil.getInstance().getSportType();
                        } else {
                            isStartSport = false;
                            // Not connected to the band: no request is sent and a disconnect
                            // dialog is shown instead.
                            showDisconnectDialog();
                        }
                    } else {
                        // Without background location the user is only told to grant it; no system
                        // request is made on this path.
                        PermissionsUtils.showPermissionDialog(getActivity(), AppConfig.mContext.getResources().getString(R.string.dialog_open_background_location_authority));
                    }
                } else {
                    //Android 9
                    if (PermissionsUtils.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (FD170BleManager.getInstance().isConnection()) {
                            this.isStartSport = true;
                            this.isShowSporting = true;
                            FD170DataSendUtil.getInstance().getSportType();
                        } else {
                            isStartSport = false;
                            showDisconnectDialog();
                        }
                    } else {
                        // The system request is made on the first attempt (the preference defaults
                        // to true) or while Android still offers a rationale; after that the flag
                        // is false, so a refused permission without a rationale falls through to
                        // the location-authority dialog.
                        if (SharedPreferencesSet.getSharedBooleanData(getActivity(), SharedPreferencesSet.LOCATION_PERMISSION, true) ||
                                PermissionsUtils.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                PermissionsUtils.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // Cleared before requesting so the "first attempt" condition is true
                            // only once.
                            SharedPreferencesSet.setSharedBooleanData(getActivity(), SharedPreferencesSet.LOCATION_PERMISSION, false);
                            PermissionsDialog.show(getActivity(), getString(R.string.welcome_2_6) + "\n" + getString(R.string.welcome_2_7));
                            PermissionsUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                        } else {
                            PermissionsUtils.showPermissionDialog(getActivity(), AppConfig.mContext.getResources().getString(R.string.dialog_open_location_authority));
                        }
                    }
                }
            } else {
                // 没有开启GPS，显示提示信息
                new AlertDialog.Builder(getActivity())
                        .setTitle(AppConfig.mContext.getResources().getString(R.string.text_tip))
                        .setMessage(AppConfig.mContext.getResources().getString(R.string.text_request_gps))
                        .setNegativeButton(AppConfig.mContext.getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(AppConfig.mContext.getResources().getString(R.string.text_settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 转到手机设置界面，用户设置GPS
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings; the user must tap start
                                // again after enabling GPS.
                                startActivityForResult(intent, GPS_REQUEST_CODE); // 设置完成后返回到原来的界面
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        } else if (v.getId() == R.id.tv_total_walk) {
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            //跳转对应的页面
            ARouter.getInstance().build("/fd170/FD170MotionRecordActivity")
                    .withInt("sport_type", SportConst.SPORT_OUTDOOR_WALK)
                    .navigation();
        }
    }

    /**
     * 手环断开连接异常弹窗
     */
    private void showDisconnectDialog() {
        // Only the close button is visible: the connect button and the divider are hidden, and
        // both buttons simply dismiss.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fd170_dialog_sport_base, null);
        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        // show() runs first, and the custom view is then set on the window, replacing the layout
        // the AlertDialog installed.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        // ColorDrawable(0) is fully transparent, so only the custom layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView contentTv = view.findViewById(R.id.sport_dialog_content_tv);
        contentTv.setText(getActivity().getResources().getString(R.string.dialog_ble_disconnect_sport_tip));
        TextView againTv = view.findViewById(R.id.dialog_sport_again_tv);
        againTv.setVisibility(View.GONE);
        TextView cancelTv = view.findViewById(R.id.dialog_sport_cancel_tv);
        View lineTv = view.findViewById(R.id.dialog_line_view);
        lineTv.setVisibility(View.GONE);
        cancelTv.setText(getActivity().getResources().getString(R.string.text_close));
        againTv.setText(getActivity().getResources().getString(R.string.text_connect));

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        againTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view and the location client are released together; the client is nulled so
        // later lifecycle calls skip it.
        mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the host's resume and pause forwarded to draw and update.
        mMapView.onResume();
        if (mLocationClient != null) {
            // Restarts the updates that onPause stopped.
            mLocationClient.startLocation();
        }
        // Read before the distance query so updataView formats the result in the current unit.
        unit = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);

        if (isAdded())
            sportPresenter.getAllOutDoorWalkDistance(R.id.tv_sport_walk_distance);

        goal_status = SharedPreferencesSport.getSharedStringData(getActivity(), SharedPreferencesSport.NEW_SPORT_GOAL_STATUS);
        // A missing or GOAL_NONE status hides the goal line entirely.
        if (TextUtils.isEmpty(goal_status) || goal_status.equals(SportConst.GOAL_NONE)) {
            tvSportGoal.setVisibility(View.GONE);
        } else {
            goal_value = SharedPreferencesSport.getSharedStringData(getActivity(), SharedPreferencesSport.NEW_SPORT_GOAL_VALUE);
            // A goal type with no stored value is also hidden.
            if (TextUtils.isEmpty(goal_value) || goal_value == null) {
                tvSportGoal.setVisibility(View.GONE);
            } else {
                tvSportGoal.setVisibility(View.VISIBLE);
                if (goal_status.equalsIgnoreCase(SportConst.DISTANCE_GOAL)) {
                    // US symbols keep a '.' decimal separator in every locale, and HALF_UP with
                    // two places turns 2.456 into "2.46" and 5 into "5.00".
                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    df.setRoundingMode(RoundingMode.HALF_UP);

                    if (goal_value != null && !TextUtils.isEmpty(goal_value)) {
                        if (unit == 1) {
                            // The stored distance goal is treated as kilometres and converted with
                            // StepUtil only for display in miles.
                            tvSportGoal.setText(getActivity().getResources().getString(R.string.target) + " " + df.format(StepUtil.kmToMiDouble(Double.parseDouble(goal_value))) + getActivity().getResources().getString(R.string.mile));
                        } else {
                            tvSportGoal.setText(getActivity().getResources().getString(R.string.target) + " " + df.format(Double.parseDouble(goal_value)) + getActivity().getResources().getString(R.string.kilometre));
                        }
                    }
                } else if (goal_status.equalsIgnoreCase(SportConst.CALORIE_GOAL)) {
                    // Calorie and time goals are shown as stored, followed by their unit word.
                    tvSportGoal.setText(getActivity().getResources().getString(R.string.target) + " " + goal_value + getActivity().getResources().getString(R.string.text_qianka));

                } else if (goal_status.equalsIgnoreCase(SportConst.TIME_GOAL)) {
                    tvSportGoal.setText(getActivity().getResources().getString(R.string.target) + " " + goal_value + getActivity().getResources().getString(R.string.text_minute));

                } else {
                    // Any other goal type shows the raw value with no unit.
                    tvSportGoal.setText(getActivity().getResources().getString(R.string.target) + " " + goal_value);
                }
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mLocationClient != null) {
            // Location updates stop while paused and resume in onResume.
            mLocationClient.stopLocation();
        }
    }


    @Override
    public void updateView(BleEventImp event, String MAC, Object... obj) {
        // Events that arrive while the page is hidden are dropped, even if a start was pending.
        if (!isVisible) {
            return;
        }
        if (FD170BleEvent.REQUEST_RUN_STATUS == event) {
            // Expects exactly two integers: obj[0] is read as sportPointer and obj[1] as
            // sportType; any other shape is ignored.
            if (obj != null && obj.length == 2) {
                int sportType = (Integer) obj[1];
                int sportPointer = (Integer) obj[0];
                // For these values the map is opened, but only if a start tap is pending;
                // otherwise the event does nothing.
                if (sportPointer == 7 || sportPointer == 4 || sportType == 3) {
                    if (isStartSport) {
                        isStartSport = false;
                        isShowSporting = false;
                        Intent intent = new Intent(getActivity(), FD170SportMapActivity.class);
                        // The map activity is told to run an outdoor walk through the sport_status
                        // extra.
                        intent.putExtra("sport_status", SportConst.SPORT_OUTDOOR_WALK);
                        startActivity(intent);
                    }
                } else {
                    // Any other status cancels the pending start, and the dialog is shown only
                    // once per tap.
                    isStartSport = false;
                    if (isShowSporting) {
                        isShowSporting = false;
                        // The dialog picks its message from obj[0], the pointer value.
                        showSportingDialog(sportPointer);
                    }
                }
            }
        }
    }

    /**
     * 显示已在不同运动模式下
     */

    private void showSportingDialog(int sportType) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fd170_dialog_sport_base, null);
        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView contentTv = view.findViewById(R.id.sport_dialog_content_tv);

        // Values 1, 2, 3, 5 and 6 show text_app_no_start_sport; any other value, for example 8,
        // shows text_app_start_sport_error.
        if (sportType == 1 || sportType == 2 || sportType == 3 || sportType == 5 || sportType == 6) {
            contentTv.setText(getActivity().getResources().getString(R.string.text_app_no_start_sport));
        } else {
            contentTv.setText(getActivity().getResources().getString(R.string.text_app_start_sport_error));
        }
        TextView againTv = view.findViewById(R.id.dialog_sport_again_tv);
        TextView cancelTv = view.findViewById(R.id.dialog_sport_cancel_tv);
        cancelTv.setText(getActivity().getResources().getString(R.string.common_cancel));
        // Only the cancel button is visible; both buttons just dismiss.
        againTv.setVisibility(View.GONE);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        againTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * No loading indicator is shown for presenter requests.
     */
    @Override
    public void showLoading(int viewId, Object... values) {

    }

    @Override
    public void hideLoading(int viewId, Object... values) {

    }

    @Override
    public void updataView(int viewId, long itemId, BaseInfo model, Collection<? extends BaseInfo> list, Object... values) {
        // Handles only the total-distance reply; other view ids are ignored.
        if (viewId == R.id.tv_sport_walk_distance) {//查询
            if (values != null && values.length > 0) {
                // values[0] must be a boxed Long; it is treated as metres, so 12345 is shown as
                // "12.35" kilometres.
                long distance = (long) values[0];
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                df.setRoundingMode(RoundingMode.HALF_UP);
                if (unit == 1) {
                    // In miles the long value is converted by StepUtil first and then divided by
                    // 1000 for display.
                    double distanceMi = StepUtil.kmToMiLong(distance) / 1000.0;
                    tvSportDistance.setText(TextSpannableUtils.createValue70Form(getActivity(), df.format(distanceMi), getActivity().getResources().getString(R.string.mile)));
                } else {
                    double distanceKm = distance / 1000.0;
                    tvSportDistance.setText(TextSpannableUtils.createValue70Form(getActivity(), df.format(distanceKm), getActivity().getResources().getString(R.string.kilometre)));
                }
            }

        }
    }
}
