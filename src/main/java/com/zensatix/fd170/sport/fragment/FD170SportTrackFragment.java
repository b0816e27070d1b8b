/*
 * Shows one finished workout as a summary panel plus its GPS route on an AMap map. The host passes
 * the workout start time as the "mapStartTime" argument. After onCreateView binds the views and
 * the presenter, onActivityCreated readies the map and calls initData. initData reads the totals,
 * per-kilometre pace entries and track points through the presenter, fills the text views and
 * draws the start, end and kilometre markers and the speed-coloured polyline, centred at a zoom
 * from getZoon. The lists and flags filled there drive the onClick toggles, and screenShotMap
 * saves the map image and reports to the host activity captured in onAttach.
 */
package com.zensatix.fd170.sport.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.sport.interfaces.ScreenShotMapInterface;
import com.zensatix.fd170.sport.utils.Tools;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class FD170SportTrackFragment extends BaseFragment implements ViewListCallback{
    private String TAG = "FD170SportTrackFragment";
    private View view;
    private MapView mMapView;
    private Activity act;
    private AMap aMap;
    private UiSettings uiSettings;
    private ImageView location_icon;
    private ImageView map_show_icon;
    private ImageView map_3d_icon;
    private ImageView map_km_icon;
    private TextView tv_track_time;
    private TextView sport_distance;
    private TextView tv_sport_time;
    private TextView sport_speed;
    private TextView sport_calories;
    private TextView tv_sport_track_speed;
    private ScreenShotMapInterface screenShotMapInterface;
    /**
     * Zoom level from getZoon; the camera always uses one level less, clamped to at least 1.
     */
    private int zoon;
    /**
     * True while the normal base map is showing; false while the grey cover circle hides it.
     */
    private boolean isShowMap = true;
    private boolean isShow3DMap = false;
    /**
     * Track points as loaded from the presenter; pointsList holds the same points as LatLng in the
     * same order, so indices match.
     */
    private List<SportTrackInfo> pointInfoList = new ArrayList<>();
    private List<LatLng> pointsList=new ArrayList<>();/**存储运动点的集合*/
    /**
     * Indices are 1-based into pointsList: a value n marks pointsList.get(n - 1), and 0 is
     * skipped.
     */
    private List<Integer> kmList = new ArrayList<>();/**存储公里点的集合*/
    private Circle circle;
    private Polyline startPolyline;/**有颜色色阶*/
    /**
     * Single-colour copy of the route, drawn only while the base map is hidden; removed together
     * with circle.
     */
    private Polyline addPolyline1;
    /**
     * 轨迹终点坐标
     */
    private LatLng latLng;
    /**
     * Midpoint of the route's bounding box; null until at least two points load, which disables
     * the recentre button.
     */
    private LatLng latLngCenter;
    private long startTime = 0;
    private boolean isShowKm = true;
    /**
     * Start inverted so the first track point overwrites every bound; with fewer than two points
     * they keep these values and are unused.
     */
    private double latMin=90, latMax=-90, logMin=180, logMax=-180;
    /**
     * Kilometre markers currently on the map, so the toggle can remove them.
     */
    private List<Marker> kmMarker=new ArrayList<>();
    /**
     * What-code of the delayed message initData posts once drawing is done.
     */
    private static final int msg_screen=100001;
    private TextView tv_min_speed;
    private TextView tv_max_speed;
    private View speed_progress_view;
    private FD170SportPresenter sportPresenter;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the layout's root attributes are not applied against the
        // container.
        view = inflater.inflate(R.layout.fd170_fragment_sport_track, null);
        //获取地图控件引用
        mMapView = (MapView) view.findViewById(R.id.sport_track_map);
        location_icon = view.findViewById(R.id.location);
        location_icon.setOnClickListener(this);
        map_show_icon = view.findViewById(R.id.map_show);
        map_show_icon.setOnClickListener(this);
        map_3d_icon = view.findViewById(R.id.map_3d);
        map_3d_icon.setOnClickListener(this);
        map_km_icon = view.findViewById(R.id.map_km_icon);
        map_km_icon.setOnClickListener(this);
        tv_track_time = view.findViewById(R.id.tv_track_time);
        sport_distance = view.findViewById(R.id.sport_distance);
        tv_sport_time = view.findViewById(R.id.tv_sport_time);
        tv_sport_track_speed = view.findViewById(R.id.tv_sport_track_speed);
        sport_speed = view.findViewById(R.id.sport_speed);
        sport_calories = view.findViewById(R.id.sport_calories);

        tv_min_speed = view.findViewById(R.id.tv_min_speed);
        tv_max_speed = view.findViewById(R.id.tv_max_speed);
        speed_progress_view = view.findViewById(R.id.speed_progress_view);
        // The presenter receives this fragment as its callback, but initData reads its data
        // through direct return values.
        sportPresenter = new FD170SportPresenter(getActivity(), this);
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
        //此方法必须重写
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Initial zoom; initData replaces it with a fitted camera once the track loads.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f));
        uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        // Runs only after the map exists, because initData adds markers and polylines to aMap.
        initData();
    }


    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }


    /**
     * 根据开始时间获取运动数据并绘制轨迹
     */
    private void initData() {
        // Requires arguments holding "mapStartTime"; with no arguments getArguments returns null
        // and this line throws.
        startTime = getArguments().getLong("mapStartTime");
        SportTotalInfo sportTotalInfo = sportPresenter.getSportTotalInfo(startTime);
        if (sportTotalInfo != null) {
            // This local shadows the field: the track query below uses the record's bt_time, while
            // the pace query uses the argument kept in this.startTime.
            long startTime = sportTotalInfo.getBt_time();
            long distance = sportTotalInfo.getDistance();
            // Multiplied by 1000 because the converter takes milliseconds and bt_time is scaled to
            // seconds.
            String utcTime = DateConvertUtils.convertUTCToUser(startTime * 1000, act.getResources().getString(R.string.date_format));
            tv_track_time.setText(utcTime);

            long distance1 = sportTotalInfo.getDistance();
            // US symbols keep the decimal point a dot whatever the phone locale; HALF_UP with two
            // places gives 1234 -> "1.23".
            DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            df.setRoundingMode(RoundingMode.HALF_UP);
            // 1 selects imperial units; any other value falls through to metric.
            int british_system = SharedPreferencesBles.getSharedIntData(act, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
            if (british_system == 1) {
                //英制
                double mile = StepUtil.kmToMiLong(distance1) / 1000.00;
                sport_distance.setText(df.format(mile) + act.getResources().getString(R.string.mile));
            } else {
                sport_distance.setText(df.format(distance1 / 1000.00) + act.getResources().getString(R.string.kilometre));
            }

            long duration = sportTotalInfo.getDuration();
            // Duration is passed as an int to the shared formatter; the cast truncates values
            // beyond int range.
            tv_sport_time.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(act, (int) duration));

            sport_calories.setText(sportTotalInfo.getCalories() + act.getResources().getString(R.string.text_qianka));
            int sportModel = sportTotalInfo.getType();
            // Fetched before the type branch because both the pace extremes and the kilometre
            // markers below need it.
            List<SportPace1Info> sportPace1InfoList = sportPresenter.getSportPace1InfoList(this.startTime);
            // Both outdoor and indoor cycling show speed; every other type shows pace.
            if (sportModel == SportConst.SPORT_CYCLE || sportModel == SportConst.SPORT_INDOOR_CYCLE) {
                //骑行
                tv_sport_track_speed.setText(act.getResources().getString(R.string.sport_average_speed));
                // Stored average speed is scaled by 1000, so 15500 shows as "15.50" before the
                // unit suffix.
                if (sportTotalInfo.getAverSpeed() != 0) {
                    if (british_system == 1) {
                        double speed = sportTotalInfo.getAverSpeed() / 1000.0;
                        double speedMi = StepUtil.kmToMiDouble(speed);
                        sport_speed.setText(df.format(speedMi) + getResources().getString(R.string.text_unit_mh));
                    } else {
                        double speed = sportTotalInfo.getAverSpeed() / 1000.0;
                        sport_speed.setText(df.format(speed) + getResources().getString(R.string.text_unit_kh));
                    }
                } else {//有距离无平均速度
                    if (duration != 0) {
                        // Falls back to distance times 3.6 over duration; for example 6000 and
                        // 1200 give 18.00. The guard keeps a zero duration from producing Infinity
                        // or NaN.
                        double speed = distance1 * 3.6 / duration;
                        if (british_system == 1) {
                            sport_speed.setText(df.format(StepUtil.kmToMiDouble(speed)) + getResources().getString(R.string.text_unit_mh));
                        } else {
                            sport_speed.setText(df.format(speed) + getResources().getString(R.string.text_unit_kh));
                        }
                    } else {//无时间无平均速度
                        if (british_system == 1) {
                            sport_speed.setText(0.0 + getResources().getString(R.string.text_unit_mh));
                        } else {
                            sport_speed.setText(0.0 + getResources().getString(R.string.text_unit_kh));
                        }
                    }
                }

                // From 2000 up, slowest and fastest speeds are shown; this branch never sets them
                // VISIBLE, so they rely on the layout's default visibility.
                if (distance >= 2000) {
                    if (british_system == 1) {
                        double speedmin = sportTotalInfo.getSpeedMin() / 1000.0;
                        tv_min_speed.setText(getResources().getString(R.string.sport_slow) + df.format(StepUtil.kmToMiDouble(speedmin)) + getResources().getString(R.string.text_unit_mh));
                        double speedmax = sportTotalInfo.getSpeedMax() / 1000.0;
                        tv_max_speed.setText(getResources().getString(R.string.sport_fast) + df.format(StepUtil.kmToMiDouble(speedmax)) + getResources().getString(R.string.text_unit_mh));
                    } else {
                        double speedmin = sportTotalInfo.getSpeedMin() / 1000.0;
                        tv_min_speed.setText(getResources().getString(R.string.sport_slow) + df.format(speedmin) + getResources().getString(R.string.text_unit_kh));
                        double speedmax = sportTotalInfo.getSpeedMax() / 1000.0;
                        tv_max_speed.setText(getResources().getString(R.string.sport_fast) + df.format(speedmax) + getResources().getString(R.string.text_unit_kh));
                    }
                } else if (distance >= 1000) {
                    //1一2公里不显示最快和最慢
                    tv_min_speed.setVisibility(View.GONE);
                    tv_max_speed.setVisibility(View.GONE);

                } else {
                    //1公里以下全都不显示
                    tv_min_speed.setVisibility(View.GONE);
                    tv_max_speed.setVisibility(View.GONE);
                    speed_progress_view.setVisibility(View.GONE);
                }
            } else {
                //跑步 步行 徒步
                tv_sport_track_speed.setText(act.getResources().getString(R.string.sport_average_pace));
                if (british_system == 1) {
                    // Pace is converted to per-mile before formatting, then truncated to int
                    // seconds for timeToPace.
                    double aPace = StepUtil.paceToBritish(sportTotalInfo.getAverPace());
                    sport_speed.setText(ToolUtils.timeToPace((int) aPace) + getResources().getString(R.string.pace_unit_mi));
                } else {
                    sport_speed.setText(ToolUtils.timeToPace((int) sportTotalInfo.getAverPace()) + getResources().getString(R.string.pace_unit));
                }
                // Extremes are scanned over the pace list, starting from 0 and 100000 so the first
                // scanned entry replaces both.
                if (distance >= 2000) {
                    int maxPace = 0;
                    int minPace = 100000;
                    // Stops at size() - 1, so the last entry is never compared; with one entry or
                    // an empty list neither bound changes and 0 and 100000 are shown.
                    for (int i = 0; i < sportPace1InfoList.size() - 1; i++) {
                        int pace = sportPace1InfoList.get(i).getPace();
                        if (pace > maxPace) {
                            maxPace = pace;
                        }
                        if (pace < minPace) {
                            minPace = pace;
                        }
                    }
                    // Set VISIBLE explicitly here, unlike the cycling branch.
                    tv_min_speed.setVisibility(View.VISIBLE);
                    tv_max_speed.setVisibility(View.VISIBLE);
                    if (british_system == 1) {
                        double mmaxPace = StepUtil.paceToBritish(maxPace);
                        double mminPace = StepUtil.paceToBritish(minPace);
                        // A higher pace value is slower, so the slow label takes maxPace and the
                        // fast label minPace.
                        tv_min_speed.setText(act.getResources().getString(R.string.sport_slow) + ToolUtils.timeToPace((int) mmaxPace) + getResources().getString(R.string.pace_unit_mi));
                        tv_max_speed.setText(act.getResources().getString(R.string.sport_fast) + ToolUtils.timeToPace((int) mminPace) + getResources().getString(R.string.pace_unit_mi));

                    } else {
                        tv_min_speed.setText(act.getResources().getString(R.string.sport_slow) + ToolUtils.timeToPace(maxPace) + getResources().getString(R.string.pace_unit));
                        tv_max_speed.setText(act.getResources().getString(R.string.sport_fast) + ToolUtils.timeToPace(minPace) + getResources().getString(R.string.pace_unit));
                    }

                } else if (distance >= 1000) {
                    //1一2公里不显示最快和最慢
                    tv_min_speed.setVisibility(View.GONE);
                    tv_max_speed.setVisibility(View.GONE);
                } else {
                    //1公里以下全都不显示
                    tv_min_speed.setVisibility(View.GONE);
                    tv_max_speed.setVisibility(View.GONE);
                    speed_progress_view.setVisibility(View.GONE);
                }
            }

            //点集合
            pointInfoList = sportPresenter.getSportTrackInfoList(startTime);
            // A line needs two points; returning here also skips the delayed message posted at the
            // end.
            if (pointInfoList == null || pointInfoList.size() < 2) {
                return;
            }
            // One pass builds the LatLng list and the bounding box together.
            for (int i = 0; i < pointInfoList.size(); i++) {
                double latitude = pointInfoList.get(i).getLatitude();
                double longitude = pointInfoList.get(i).getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);
                pointsList.add(latLng);
                if (latitude <= latMin) {
                    latMin = latitude;
                }
                if (latitude >= latMax) {
                    latMax = latitude;
                }
                if (longitude <= logMin) {
                    logMin = longitude;
                }
                if (longitude >= logMax) {
                    logMax = longitude;
                }
            }
            // Centre is the box midpoint, and the zoom backs off one level from getZoon so the
            // whole route fits, never going below 1.
            zoon = getZoon(latMin, latMax, logMin, logMax);
            latLngCenter = new LatLng((latMin + latMax) / 2, (logMin + logMax) / 2);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, zoon - 1 <= 0 ? 1 : zoon - 1));
            // The start marker icon depends on sport type; only outdoor run, outdoor walk and
            // cycle have their own icons.
            if (sportModel == SportConst.SPORT_OUTDOOR_RUN) {
                //跑步
                MarkerOptions markerOptions = new MarkerOptions().position(pointsList.get(0)).draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.run_nowday)));
                aMap.addMarker(markerOptions);
            } else if (sportModel == SportConst.SPORT_OUTDOOR_WALK) {
                //步行
                MarkerOptions markerOptions = new MarkerOptions().position(pointsList.get(0)).draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.walk_nowday)));
                aMap.addMarker(markerOptions);

            } else if (sportModel == SportConst.SPORT_CYCLE) {
                //骑行
                MarkerOptions markerOptions = new MarkerOptions().position(pointsList.get(0)).draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bike_nowday)));
                aMap.addMarker(markerOptions);

            } else {
                //其他运动
                MarkerOptions markerOptions = new MarkerOptions().position(pointsList.get(0)).draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.current_position)));
                aMap.addMarker(markerOptions);
            }
            //轨迹
            //添加终点点打点
            latLng = pointsList.get(pointsList.size() - 1);
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.current_position_01)));
            aMap.addMarker(markerOptions);
            // Per-point colours come from the shared helper using the workout's speed range. When
            // it returns colours the line is drawn with them; otherwise it is drawn one
            // semi-transparent green.
            List<Integer> colorList = ToolUtils.getSpeedToColor(sportTotalInfo.getSpeedMin(), sportTotalInfo.getSpeedMax(), pointInfoList);
            if (colorList != null && colorList.size() > 0) {
                PolylineOptions polylineOptions = new PolylineOptions().width(10).addAll(pointsList).colorValues(colorList).visible(true);
                startPolyline = aMap.addPolyline(polylineOptions);
            } else {
                PolylineOptions polylineOptions = new PolylineOptions().width(10).color(0xAA00FF00).addAll(pointsList).visible(true);
                startPolyline = aMap.addPolyline(polylineOptions);
            }

            //公里点打点
            if (sportPace1InfoList != null && sportPace1InfoList.size() > 0) {
                for (int i = 0; i < sportPace1InfoList.size(); i++) {
                    SportPace1Info sportPace1Info = sportPace1InfoList.get(i);
                    if (sportPace1Info.getDistance() != 0) {
                        kmList.add(sportPace1Info.getPointIndex());
                    }
                }
            }


            // The same drawing loop is repeated in onClick when markers are shown again; a change
            // to one should be mirrored in the other.
            if (kmList != null && kmList.size() > 0) {
                kmMarker.clear();
                for (int i = 0; i < kmList.size(); i++) {
                    int indexs = kmList.get(i);
                    // Indices of 0 or past the end are skipped, but the label still counts from
                    // the list position: kmList [0, 120, 250] draws "2" at point 119 and "3" at
                    // point 249.
                    if (indexs != 0 && indexs <= pointsList.size()) {
                        int km = i + 1;
                        Bitmap bitmap = Tools.drawText2Bitmap(km + "", R.drawable.km_dot, getActivity());
                        MarkerOptions options = new MarkerOptions()
                                .position(pointsList.get(indexs - 1)).draggable(false)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        Marker marker = aMap.addMarker(options);
                        kmMarker.add(marker);
                    }
                }

            } else {
                // With no kilometre points the toggle button is hidden, since there is nothing to
                // show or hide.
                map_km_icon.setVisibility(View.GONE);
            }
        }
        // Posted only when a summary record exists and at least two track points loaded, half a
        // second after drawing.
        handler.sendEmptyMessageDelayed(msg_screen,500);
    }

    /**
     * Bound to the main looper, so messages run on the UI thread whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_screen:
                    // Handling msg_screen only clears any further queued copies of the same
                    // message.
                    handler.removeMessages(msg_screen);
                    break;
            }
        }
    };

    /**
     * 对地图截屏
     */
    public void screenShotMap() {
        // Does nothing before onActivityCreated has obtained the map.
        if (aMap == null) {
            return;
        }
        // AMap calls back when the capture is ready; the two-argument form, with the render state,
        // does the work here.
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {
                if (bitmap == null) {
                    return;
                }
                try {
                    // Each capture overwrites the same file in the map subfolder.
                    String path = FileUtils.getFolderPath() + "/map/test.png";
                    // Ensures the folder exists before the stream opens; otherwise
                    // FileOutputStream throws FileNotFoundException, which is only logged below.
                    FileUtils.isExist(FileUtils.getFolderPath() + "/map");
                    FileOutputStream fos = new FileOutputStream(path);

                    // PNG is lossless, so the quality value has no effect on the output.
                    boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    // flush and close each have their own try, so close still runs when flush
                    // fails.
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Only a successful compress notifies the host and dismisses the loading
                    // dialog; on failure both stay as they are.
                    if (b) {

                        Log.i(TAG, "onMapScreenShot: 截屏成功 ");
                        screenShotMapInterface.success(true);
                        LoadDialog.dismiss(act);
                    } else {
                        Log.i(TAG, "onMapScreenShot: 截屏失败 ");
                    }
                    // A non-zero state means the map finished rendering before capture; 0 means
                    // tiles may still show as a grid.
                    if (i != 0) {
                        Log.i(TAG, "onMapScreenShot: 地图渲染完成，截屏无网格");
                    } else {
                        Log.i(TAG, "onMapScreenShot: 地图未渲染完成，截屏有网格");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 根据状态经纬度获取地图放大系数
     */
    public int getZoon(double latMin, double latMax, double logMin, double logMax) {
        // Estimates how many metres each screen dimension must span and picks the first zoom level
        // whose threshold both axes stay under.
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in inches squared, times 2.54; width pixels over xdpi is float division.
        double w = Math.pow(dm.widthPixels / dm.xdpi, 2) * 2.54;
        double h = Math.pow(dm.heightPixels / dm.ydpi, 2) * 2.54;
        // Latitude span is scaled by 444000 and longitude by 111000, each divided by the screen
        // value above. For 1080x1920 at 480 dpi, a 0.01 degree square gives x about 109 and y
        // about 86, so 16 is returned.
        double x = (latMax - latMin) * 444000 / h;
        double y = (logMax - logMin) * 111000 / w;
        // Both axes must be under a threshold, so the larger one decides; tighter spans return
        // higher zoom, and anything past the last threshold returns 1.
        if (x < 5 && y < 5) {
            return 21;
        } else if (x < 10 && y < 10) {
            return 20;
        } else if (x < 20 && y < 20) {
            return 19;
        } else if (x < 50 && y < 50) {
            return 18;
        } else if (x < 100 && y < 100) {
            return 17;
        } else if (x < 200 && y < 200) {
            return 16;
        } else if (x < 500 && y < 500) {
            return 15;
        } else if (x < 1000 && y < 1000) {
            return 14;
        } else if (x < 2000 && y < 2000) {
            return 13;
        } else if (x < 5000 && y < 5000) {
            return 12;
        } else if (x < 10000 && y < 10000) {
            return 11;
        } else if (x < 20000 && y < 20000) {
            return 10;
        } else if (x < 25000 && y < 25000) {
            return 9;
        } else if (x < 50000 && y < 50000) {
            return 8;
        } else if (x < 100000 && y < 100000) {
            return 7;
        } else if (x < 200000 && y < 200000) {
            return 6;
        } else if (x < 500000 && y < 500000) {
            return 5;
        } else if (x < 1000000 && y < 1000000) {
            return 4;
        } else if (x < 2000000 && y < 2000000) {
            return 3;
        } else if (x < 5000000 && y < 5000000) {
            return 2;
        } else {
            return 1;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Returns the camera to the route centre at the same zoom initData used; does nothing when
        // no track was drawn.
        if (id == R.id.location) {
            //将地图移回轨迹中心
            if (latLngCenter != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, zoon - 1 <= 0 ? 1 : zoon - 1));
            }
        } else if (id == R.id.map_show) {
            //显示不显示地图
            if (isShowMap == false) {
                isShowMap = true;
                if (circle != null) {
                    circle.remove();
                    aMap.showMapText(true);
                    addPolyline1.remove();
                }
                map_show_icon.setImageResource(R.drawable.map);
            } else {
                isShowMap = false;
                //添加一个圆，
                LatLng latLng = new LatLng(22.670378, 113.898992);
                // Map labels are turned off along with the base map, so only the route stays
                // legible.
                aMap.showMapText(false);
                circle = aMap.addCircle(new CircleOptions().center(latLng).
                        radius(40000000).fillColor(Color.argb(255, 137, 143, 145)).
                        strokeColor(Color.argb(255, 137, 143, 145)).
                        strokeWidth(15));
                // A single-colour copy of the route is added after the circle, kept in
                // addPolyline1 for removal.
                PolylineOptions polylineOptions1 = new PolylineOptions().width(10).color(0xAA00FF00).addAll(pointsList).visible(true);
                addPolyline1 = aMap.addPolyline(polylineOptions1);
                map_show_icon.setImageResource(R.drawable.no_map);
            }
        } else if (id == R.id.map_3d) {
            //显示地图还是卫星图等
            if (isShow3DMap) {
                isShow3DMap = false;
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                map_3d_icon.setImageResource(R.drawable.copy);
            } else {
                isShow3DMap = true;
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                map_3d_icon.setImageResource(R.drawable.copy_01);
            }
        } else if (id == R.id.map_km_icon) {
            //公里数打点
            if (isShowKm) {
                // Removing markers leaves stale entries in kmMarker; the show branch clears the
                // list before it adds new ones.
                if (kmMarker != null && kmMarker.size() > 0) {
                    for (int i = 0; i < kmMarker.size(); i++) {
                        kmMarker.get(i).remove();
                    }
                }
                isShowKm = false;
                map_km_icon.setImageResource(R.drawable.km_01);
            } else {
                if (kmList != null && kmList.size() > 0) {
                    // Rebuilds the markers from kmList with the same index and label rules as
                    // initData.
                    kmMarker.clear();
                    for (int i = 0; i < kmList.size(); i++) {
                        int indexs = kmList.get(i);
                        if (indexs != 0 && indexs <= pointsList.size()) {
                            int km = i + 1;
                            Bitmap bitmap = Tools.drawText2Bitmap(km + "", R.drawable.km_dot, getActivity());
                            MarkerOptions options = new MarkerOptions()
                                    .position(pointsList.get(indexs - 1)).draggable(false)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            Marker marker = aMap.addMarker(options);
                            kmMarker.add(marker);
                        }
                    }
                }
                isShowKm = true;
                map_km_icon.setImageResource(R.drawable.km);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ScreenShotMapInterface; otherwise this cast throws
        // ClassCastException on attach.
        screenShotMapInterface = (ScreenShotMapInterface) activity;
    }


    /**
     * Presenter callbacks are not used by this fragment; loading and view updates have no effect
     * here.
     */
    @Override
    public void showLoading(int type, Object... objects) {

    }

    @Override
    public void hideLoading(int type, Object... objects) {

    }

    @Override
    public void updataView(int type, long startTime, BaseInfo netInfo, Collection<? extends BaseInfo> list, Object... objects) {

    }
}
