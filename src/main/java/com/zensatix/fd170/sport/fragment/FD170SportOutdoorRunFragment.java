/*
 * Shows the outdoor-run start screen: a map centred on the phone's position with a GPS-quality
 * icon, the total outdoor-run distance, and any saved sport goal. Location fixes from the AMap
 * location client move the camera and choose the GPS icon. The presenter's distance result comes
 * back through updataView, formatted in kilometres or miles by the unit read in onResume. A start
 * tap checks GPS, location permission and the BLE connection, then sets isStartSport and
 * isShowSporting before calling getSportType. updateView then handles REQUEST_RUN_STATUS events,
 * either opening the map activity or showing a dialog, and the listener stays registered only
 * while the fragment is visible.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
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
import java.util.Objects;

/**
 * Implements BleEvent to receive device events through BlePropertyObservable, and ViewListCallback
 * so FD170SportPresenter can deliver query results to updataView.
 */
public class FD170SportOutdoorRunFragment extends BaseFragment implements BleEvent, ViewListCallback {
    private static final String TAG = "FD170SportOutdoorRunFragment";

    private ImageView imgGps;
    private TextView tvOutdoorRunDistances, tvGps;
    private TextView tvOutdoorRunGoal;
    private MapView mMapView;
    private AMap aMap;
    private AMapLocationClient mLocationClient;
    /**
     * Set on a start tap while connected and cleared by the next REQUEST_RUN_STATUS of either
     * kind, so one tap opens the map activity at most once.
     */
    private boolean isStartSport = false;
    /**
     * Gates the "cannot start" dialog to one showing per start tap, even if several non-starting
     * status events arrive.
     */
    private boolean isShowSporting = false;
    /**
     * 1 selects miles for distances and distance goals; any other value uses kilometres. It is
     * re-read from SharedPreferencesBles on every onResume.
     */
    private int unit = 0;
    /**
     * Request code passed to startActivityForResult when the GPS-off dialog opens the system
     * location settings.
     */
    private final int GPS_REQUEST_CODE = 10;

    private FD170SportPresenter sportPresenter;
    /**
     * Mirrors the last onFragmentVisibleChange value; updateView drops every BLE event while this
     * is false.
     */
    private boolean isVisible;


    /**
     * Made visible when a location fix fails and hidden again on the next successful fix.
     */
    private TextView tv_run_gps_no_signal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not taken from
        // the container.
        rootView = inflater.inflate(R.layout.fd170_fragment_sport_outdoor_run, null);
        mMapView = (MapView) rootView.findViewById(R.id.map);
        // Clicks on the start button and the total-run label are routed to this fragment's onClick
        // override.
        rootView.findViewById(R.id.outdoor_sport_start).setOnClickListener(this);

        tvOutdoorRunDistances = (TextView) rootView.findViewById(R.id.tv_sport_outdoor_distance);
        rootView.findViewById(R.id.tv_total_run).setOnClickListener(this);
        tvOutdoorRunGoal = (TextView) rootView.findViewById(R.id.outdoor_run_goal);
        tvGps = (TextView) rootView.findViewById(R.id.tv_outdoor_gps);
        imgGps = (ImageView) rootView.findViewById(R.id.outdoor_gps_img);
        // The presenter gets this fragment as its callback, so the distance query started below
        // returns through updataView.
        sportPresenter = new FD170SportPresenter(getActivity(), this);
        tv_run_gps_no_signal = rootView.findViewById(R.id.tv_run_gps_no_signal);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The MapView must get onCreate with the saved state before getMap is used. The map
        // lifecycle calls in onResume, onPause and onDestroy must match this one.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        initMapSet();
        // Shows the searching text and hides the signal icon until the first successful fix
        // replaces both.
        tvGps.setText(getActivity().getResources().getString(R.string.sport_gps_search));
        imgGps.setVisibility(View.GONE);

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Visibility can change before onCreateView has run; returning early avoids using the
        // presenter and views while they are still null.
        if(rootView==null){
            return;
        }
        this.isVisible = isVisible;
        if (isVisible) {
            // Registers for BLE events and refreshes the total distance each time the fragment
            // becomes visible. Hiding it removes the listener, so events are not handled in the
            // background.
            initAction();
            sportPresenter.getAllOutDoorRunDistance(R.id.tv_sport_outdoor_distance);
        } else {
            BlePropertyObservable.getInstance().removeListener(this);
        }
    }

    private void initAction() {
        // REQUEST_RUN_STATUS is the only event this fragment subscribes to.
        BleEventImp[] events = {FD170BleEvent.REQUEST_RUN_STATUS};

        BlePropertyObservable.getInstance().addListener(this, events);
    }

    private void initMapSet() {
        //初始化定位
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Null fixes are ignored. An error code of 0 marks a successful fix, and any other
                // code takes the failure branch.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {

                        //可在其中解析amapLocation获取相应内容。
                        int locationType = amapLocation.getLocationType();
                        double latitude = amapLocation.getLatitude();
                        double longitude = amapLocation.getLongitude();
                        float accuracy = amapLocation.getAccuracy();


                        // Centres the camera on the fix at zoom 16 with no tilt and no bearing, on
                        // every fix.
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                                new CameraPosition(new LatLng(amapLocation.getLatitude(),
                                        amapLocation.getLongitude()), 16, 0, 0)));

                        // getResources throws once the fragment is detached, so the text and icon
                        // updates wait for isAdded. The later view calls do not use resources and
                        // run anyway.
                        if (isAdded()) {
                            tvGps.setText(getResources().getString(R.string.text_gps));
                            imgGps.setVisibility(View.VISIBLE);
                        }
                        tv_run_gps_no_signal.setVisibility(View.GONE);

                        // Picks the signal icon from the fix accuracy: 8 gives gps, 25 gives gps3,
                        // and both 40 and 80 give gps2.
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
                        //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                        tv_run_gps_no_signal.setVisibility(View.VISIBLE);
                        // A failed fix shows the no-signal text and the gps1 icon, and logs the
                        // error code and info.
                        imgGps.setImageResource(R.drawable.gps1);
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        });


        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // Disables the location cache so fixes are fresh rather than reused.
        mOption.setLocationCacheEnable(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Transparent stroke and fill hide the accuracy circle around the position marker, leaving
        // only the custom weizhi icon.
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        FragmentActivity activity = getActivity();
        // Fails at once with a NullPointerException if the fragment is not attached to an
        // activity.
        Objects.requireNonNull(activity);
        activity.getResources();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.weizhi));
        // The map's own location layer refreshes every 5000 ms using location type 6, separately
        // from mLocationClient.
        myLocationStyle.interval(5000);
        myLocationStyle.myLocationType(6);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        // Map labels follow the device's default language code.
        aMap.setMapLanguage(Locale.getDefault().getLanguage());

        UiSettings mUiSettings;//定义一个UiSettings对象
        mUiSettings = aMap.getUiSettings();//获取UiSettings类对象
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        // The client is set to battery-saving mode with a 5000 ms interval and then started. Its
        // fixes drive the callback above until onDestroy stops it.
        if (null != mLocationClient) {
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            mOption.setInterval(5000);
            //设置定位参数
            mLocationClient.setLocationOption(mOption);
            // 启动定位
            mLocationClient.startLocation();

        }

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the view id selects between starting a run
        // and opening the run records.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.outdoor_sport_start) {
            // Fast repeated taps are ignored, so one burst of taps starts at most one check
            // sequence.
            if (!CommonUtils.isFastDoubleClick()) {
                // When GPS is off, the non-cancelable dialog further down offers to open the
                // location settings instead.
                if (BaseUtils.checkGPSIsOpen(getActivity())) {
                    // From Android 10 the start needs the background location permission; on older
                    // versions it needs fine location.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        if (PermissionsUtils.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            if (FD170BleManager.getInstance().isConnection()) {
                                isStartSport = true;
                                isShowSporting = true;
                                // With permission and a BLE connection, both flags are set before
                                // getSportType is sent, so updateView can act on the following
                                // run-status event.
                                FD170DataSendUtil.getInstance().getSportType();
                            } else {
                                isStartSport = false;
                                // Without a connection, no request is sent and the disconnect
                                // dialog is shown.
                                showDisconnectDialog();
                            }
                        } else {
                            // When background location is missing, no permission request is made
                            // here; a permission dialog with an explanatory string is shown
                            // instead.
                            PermissionsUtils.showPermissionDialog(getActivity(), AppConfig.mContext.getResources().getString(R.string.dialog_open_background_location_authority));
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
                            // LOCATION_PERMISSION defaults to true, so the first denial case
                            // always requests permissions. Clearing it afterwards means later
                            // requests happen only when the system says a rationale should be
                            // shown. Otherwise only the permission dialog appears.
                            if (SharedPreferencesSet.getSharedBooleanData(getActivity(), SharedPreferencesSet.LOCATION_PERMISSION, true) ||
                                    PermissionsUtils.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                    PermissionsUtils.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                SharedPreferencesSet.setSharedBooleanData(getActivity(), SharedPreferencesSet.LOCATION_PERMISSION, false);
                                PermissionsDialog.show(getActivity(), getString(R.string.welcome_2_6) + "\n" + getString(R.string.welcome_2_7));
                                PermissionsUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                            } else {
                                PermissionsUtils.showPermissionDialog(getActivity(), AppConfig.mContext.getResources().getString(R.string.dialog_open_location_authority));
                            }

                        }
                    }


                } else {
                    // Cancel only closes the dialog. Settings opens the system location-source
                    // screen, and the user must tap start again afterwards.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(AppConfig.mContext.getResources().getString(R.string.text_tip))
                            .setMessage(AppConfig.mContext.getResources().getString(R.string.text_request_gps))
                            .setNegativeButton(AppConfig.mContext.getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }

                            })
                            .setPositiveButton(AppConfig.mContext.getResources().getString(R.string.text_settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(i, GPS_REQUEST_CODE);

                                }
                            }).setCancelable(false).show();
                }

            }

        } else if (i == R.id.tv_total_run) {
            if (!CommonUtils.isFastDoubleClick()) {
                // Opens the motion-record route filtered to outdoor runs through the sport_type
                // extra.
                ARouter.getInstance().build("/fd170/FD170MotionRecordActivity").withInt("sport_type", SportConst.SPORT_OUTDOOR_RUN).navigation();
            }

        }
    }

    private void showDisconnectDialog() {
        // Uses the shared sport dialog layout. The content is set on the window after show(), so
        // the custom view replaces the default alert content.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fd170_dialog_sport_base, null);
        Dialog sportSynchroDialog = new AlertDialog.Builder(getActivity()).create();
        sportSynchroDialog.show();
        sportSynchroDialog.getWindow().setContentView(dialogView);
        sportSynchroDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView contentView = (TextView) dialogView.findViewById(R.id.sport_dialog_content_tv);

        contentView.setText(getActivity().getResources().getString(R.string.dialog_ble_disconnect_sport_tip));
        TextView againSynchroTv = (TextView) dialogView.findViewById(R.id.dialog_sport_again_tv);
        // The action button and the divider are hidden, so only the close button remains and it
        // just dismisses the dialog.
        againSynchroTv.setVisibility(View.GONE);
        TextView cancelSynchroTv = (TextView) dialogView.findViewById(R.id.dialog_sport_cancel_tv);
        View lineView = dialogView.findViewById(R.id.dialog_line_view);
        lineView.setVisibility(View.GONE);
        cancelSynchroTv.setText(getResources().getString(R.string.text_close));
        againSynchroTv.setText(getActivity().getResources().getString(R.string.text_connect));
        cancelSynchroTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sportSynchroDialog.dismiss();
            }
        });

        againSynchroTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sportSynchroDialog.dismiss();

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates and releases the client; nulling it lets a later initMapSet skip
        // the destroy step.
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        // Releases the map last, matching the onCreate in onActivityCreated.
        mMapView.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Resumes the map and re-reads the unit, so a change made on another screen applies to the
        // distance and goal below.
        mMapView.onResume();
        unit = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        // The distance query is made only while the fragment is attached, because its result
        // updates this fragment's views.
        if (isAdded()) {
            sportPresenter.getAllOutDoorRunDistance(R.id.tv_sport_outdoor_distance);
        }


        //0.未开启目标 1.距离目标 2.千卡目标 3.运动时长目标
        String goal_status = SharedPreferencesSport.getSharedStringData(getActivity(), SharedPreferencesSport.NEW_SPORT_GOAL_STATUS);
        // The goal text is hidden when the status is empty or equals GOAL_NONE, and also when the
        // stored value is empty.
        if (!TextUtils.isEmpty(goal_status) && !goal_status.equals(SportConst.GOAL_NONE)) {
            goal_value = SharedPreferencesSport.getSharedStringData(getActivity(), SharedPreferencesSport.NEW_SPORT_GOAL_VALUE);
            if (!TextUtils.isEmpty(goal_value)) {
                if (goal_value != null) {
                    tvOutdoorRunGoal.setVisibility(View.VISIBLE);
                    // Locale.US forces a dot decimal separator, and HALF_UP rounds to two places:
                    // 5.126 becomes "5.13" and 3 becomes "3.00".
                    DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    format.setRoundingMode(RoundingMode.HALF_UP);
                    // A distance goal is parsed as kilometres. Double.parseDouble throws
                    // NumberFormatException for a non-numeric stored value.
                    if (goal_status.equalsIgnoreCase(SportConst.DISTANCE_GOAL)) {
                        if (goal_value != null && !TextUtils.isEmpty(goal_value)) {
                            // In miles mode the kilometre goal is converted with
                            // StepUtil.kmToMiDouble before formatting and gets the mile suffix.
                            if (unit == 1) {
                                tvOutdoorRunGoal.setText(getActivity().getResources().getString(R.string.target) + " " +
                                        format.format(StepUtil.kmToMiDouble(Double.parseDouble(goal_value))) + getActivity().getResources().getString(R.string.mile));
                            } else {
                                tvOutdoorRunGoal.setText(getActivity().getResources().getString(R.string.target) + " " +
                                        format.format(Double.parseDouble(goal_value)) + getActivity().getResources().getString(R.string.kilometre));
                            }

                        }

                    } else if (goal_status.equalsIgnoreCase(SportConst.CALORIE_GOAL)) {
                        // Calorie and time goals are shown exactly as stored, without number
                        // formatting. Any other status leaves the text visible but unchanged.
                        tvOutdoorRunGoal.setText(getActivity().getResources().getString(R.string.target) + " " +
                                goal_value + getActivity().getResources().getString(R.string.text_qianka));
                    } else if (goal_status.equalsIgnoreCase(SportConst.TIME_GOAL)) {
                        tvOutdoorRunGoal.setText(getActivity().getResources().getString(R.string.target) + " " +
                                goal_value + getActivity().getResources().getString(R.string.text_minute));
                    }
                } else {
                    tvOutdoorRunGoal.setVisibility(View.GONE);
                }

            } else {
                tvOutdoorRunGoal.setVisibility(View.GONE);
            }


        } else {
            tvOutdoorRunGoal.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the map to match the onResume call.
        mMapView.onPause();
    }


    /**
     * The last goal value read from SharedPreferencesSport in onResume; nothing else reads it.
     */
    private String goal_value;

    @Override
    public void updateView(BleEventImp event, String mac, Object... objects) {
        // Events that arrive while hidden are dropped and do not clear the start flags.
        if (!isVisible) {
            return;
        }
        // Requires exactly two payload items, which are cast to int as status and state; other
        // sizes are ignored.
        if (FD170BleEvent.REQUEST_RUN_STATUS == event && objects != null && objects.length == 2) {

            int status = (int) objects[0];
            int state = (int) objects[1];

            // Either status 0x07 or 0x04, or state 0x03, takes the start path. For example, status
            // 0x02 with state 0x03 still opens the map.
            if (status == 0x07 || status == 0x04 || state == 0x03) {
                // The map activity opens only when a start tap is pending. Clearing both flags
                // first keeps repeated status events from opening it twice.
                if (isStartSport) {
                    isStartSport = false;
                    isShowSporting = false;
                    Intent intent = new Intent(getActivity(), FD170SportMapActivity.class);
                    // The sport_status extra tells FD170SportMapActivity which sport to run.
                    intent.putExtra("sport_status", SportConst.SPORT_OUTDOOR_RUN);
                    startActivity(intent);
                }
            } else {
                // Any other combination cancels the pending start. The dialog is shown only if
                // this tap has not already produced one.
                isStartSport = false;
                if (isShowSporting) {
                    isShowSporting = false;
                    showSportingDialog(status);
                }

            }
        }
    }

    private void showSportingDialog(int status) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fd170_dialog_sport_base, null);
        Dialog sportingDialog = new AlertDialog.Builder(getActivity()).create();
        sportingDialog.show();
        sportingDialog.getWindow().setContentView(dialogView);
        sportingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView contentView = (TextView) dialogView.findViewById(R.id.sport_dialog_content_tv);
        // Statuses 0x01–0x03, 0x05 and 0x06 get the "app cannot start" text. 0x04 and 0x07 never
        // reach this method, so any other value, such as 0x00, gets the error text.
        if (status == 0x01 || status == 0x02 || status == 0x03 || status == 0x05 || status == 0x06) {
            contentView.setText(getActivity().getResources().getString(R.string.text_app_no_start_sport));
        } else {
            contentView.setText(getActivity().getResources().getString(R.string.text_app_start_sport_error));
        }

        TextView againSynchroTv = (TextView) dialogView.findViewById(R.id.dialog_sport_again_tv);
        TextView cancelSynchroTv = (TextView) dialogView.findViewById(R.id.dialog_sport_cancel_tv);
        cancelSynchroTv.setText(getActivity().getResources().getString(R.string.common_cancel));
        // Only the cancel button is shown, and both buttons just dismiss the dialog.
        againSynchroTv.setVisibility(View.GONE);
        cancelSynchroTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sportingDialog.dismiss();
            }
        });

        againSynchroTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sportingDialog.dismiss();

            }
        });

    }


    @Override
    public void updataView(int viewId, long refreshTime, BaseInfo info, Collection<? extends BaseInfo> infos, Object... objects) {
        // Only results for the distance view are handled; other view ids are ignored.
        if (viewId == R.id.tv_sport_outdoor_distance) {
            if (objects != null && objects.length > 0) {
                // The first payload item must be a boxed long, treated as metres. For example,
                // 12340 becomes 12.34 and is shown as "12.34" km.
                long distance = (long) objects[0];
                DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                format.setRoundingMode(RoundingMode.HALF_UP);
                // In miles mode the metre value is first converted with StepUtil.kmToMiLong and
                // then divided by 1000 before formatting.
                if (unit == 1) {
                    tvOutdoorRunDistances.setText(TextSpannableUtils.createValue70Form(getActivity(), format.format(StepUtil.kmToMiLong(distance) / 1000.0), getActivity().getResources().getString(R.string.mile)));
                } else {
                    tvOutdoorRunDistances.setText(TextSpannableUtils.createValue70Form(getActivity(), format.format(distance / 1000.0), getActivity().getResources().getString(R.string.kilometre)));
                }

            } else {
                if (unit == 1) {
                    tvOutdoorRunDistances.setText(TextSpannableUtils.createValue70Form(getActivity(), "0.00", getActivity().getResources().getString(R.string.mile)));
                } else {
                    tvOutdoorRunDistances.setText(TextSpannableUtils.createValue70Form(getActivity(), "0.00", getActivity().getResources().getString(R.string.kilometre)));
                }
            }

        }
    }

    /**
     * Loading callbacks from the presenter change nothing on this screen; only updataView updates
     * the view.
     */
    @Override
    public void showLoading(int requestId, Object... objects) {
    }

    @Override
    public void hideLoading(int requestId, Object... objects) {

    }
}
