/*
 * Shows the per-segment pace or speed list and two summary values for one recorded workout, looked
 * up by the "mapStartTime" argument. onCreateView inflates the layout and builds the presenter;
 * onActivityCreated then creates the list adapter, reads the unit setting and calls initData,
 * which needs both the adapter and the presenter to exist. initData loads the workout total and
 * its pace records and finds the smallest and largest pace among records with nonzero distance. It
 * then fills the list and the labels. Cycling workouts are shown as speeds derived from pace,
 * other types as pace, each in metric or imperial units.
 */
package com.zensatix.fd170.sport.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.sport.adapter.FD170PaceListViewAdapter;
import com.zensatix.fd170.utils.ToolUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * 配速
 */

public class FD170SportPaceFragment extends BaseFragment implements ViewListCallback {
    private ListView listView;
    private View view;
    private TextView tvAveragePace, tvFastPace, tv_avg_pace_text,
            tv_fast_pace_text, tv_pace_text;
    private FD170SportPresenter sportPresenter;
    private FD170PaceListViewAdapter adapter;
    /**
     * Key of the workout; every presenter lookup in initData uses it.
     */
    private long startTime;
    /**
     * Only the value 1 selects mile-based text and conversions; any other value shows kilometre
     * units.
     */
    private int unit = 0;
    private String TAG = "FD170SportPaceFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_sport_pace, null);
        listView = view.findViewById(R.id.pace_list_view);
        tvAveragePace = view.findViewById(R.id.tv_average_pace);
        tvFastPace = view.findViewById(R.id.tv_fast_pace);
        tv_avg_pace_text = view.findViewById(R.id.tv_avg_pace_text);
        tv_fast_pace_text = view.findViewById(R.id.tv_fast_pace_text);
        tv_pace_text = view.findViewById(R.id.tv_pace_text);
        // The fragment passes itself as the callback, but its callback methods below do nothing.
        sportPresenter = new FD170SportPresenter(getActivity(), this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new FD170PaceListViewAdapter(getActivity());
        listView.setAdapter(adapter);
        unit = SharedPreferencesBles.getSharedIntData(getActivity(),
                SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        initData();
    }

    private void initData() {
        // The arguments bundle must be set, or this throws; a missing key gives 0 as the start
        // time.
        startTime = getArguments().getLong("mapStartTime");
        SportTotalInfo sportTotalInfo = sportPresenter.getSportTotalInfo(startTime);
        // With no total for this start time nothing is filled and the views keep their layout
        // text.
        if (sportTotalInfo != null) {
            int type = sportTotalInfo.getType();
            List<SportPace1Info> sportPace1InfoList = sportPresenter.getSportPace1InfoList(startTime);
            long averPace = sportTotalInfo.getAverPace();
            // Sentinels: if no record has nonzero distance, max stays 0 and the check below
            // returns early.
            int max = 00;
            int min = 100000;
            for (int i = 0; i < sportPace1InfoList.size(); i++) {
                SportPace1Info sportPace1Info = sportPace1InfoList.get(i);
                int pace = sportPace1Info.getPace();
                int distance1 = sportPace1Info.getDistance();
                // Records with zero distance are left out of the min/max search.
                if (distance1 != 0) {
                    if (pace > max) {
                        max = pace;
                    }
                    if (pace < min) {
                        min = pace;
                    }
                }
            }
            // Also returns when a record with distance has pace 0, which keeps the 3600 / min
            // division below from failing.
            if (min == 0 || max == 0)
                return;
            if (type == SportConst.SPORT_CYCLE) {
                // For cycling a smaller pace is a higher speed, so the values passed are swapped
                // relative to the pace branch: integer division gives min 240 → 15 and max 400 →
                // 9.
                adapter.setPaceInfoList(sportPace1InfoList, 3600 / min, 3600 / max, type);
                Log.i(TAG, "maxPace: " + max);

                tv_avg_pace_text.setText(getResources().getString(R.string.sport_average_speed));
                tv_fast_pace_text.setText(getResources().getString(R.string.sport_fast) + getResources().getString(R.string.sport_speed));

                tv_pace_text.setText(getResources().getString(R.string.sport_speed_list));


                // US symbols keep a dot as the decimal separator whatever the device locale;
                // values are rounded half-up to two places.
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                df.setRoundingMode(RoundingMode.HALF_UP);
                long averSpeed = sportTotalInfo.getAverSpeed();
                long duration = sportTotalInfo.getDuration();
                long distance = sportTotalInfo.getDistance();
                if (unit == 1) {
                    tv_pace_text.setText(getResources().getString(R.string.sport_speed_mile_list));
                    // The fastest speed comes from the smallest pace found above.
                    String speedMile = ToolUtils.paceToSpeedMile(min);
                    tvFastPace.setText(TextSpannableUtils.createValueForm(getActivity(),
                            speedMile, getResources().getString(R.string.text_unit_mh)));
                    // When no stored average speed exists, it is derived from total distance and
                    // duration: distance 10000 and duration 3000 give 10000 × 3.6 / 3000 = 12.00
                    // before the 0.6213712 mile factor; the nonzero duration guard avoids division
                    // by zero.
                    if (averSpeed == 0 && duration != 0) {
                        String v = df.format(distance * 3.6 * 0.6213712 / duration);
                        tvAveragePace.setText(TextSpannableUtils.createValueForm(getActivity(),
                                v, getResources().getString(R.string.text_unit_mh)));
                    } else {
                        // Also reached when both the average speed and the duration are zero, so
                        // the label then shows 0.00.
                        tvAveragePace.setText(TextSpannableUtils.createValueForm(getActivity(),
                                df.format(StepUtil.kmToMiDouble(averSpeed / 1000.0)), getResources().getString(R.string.text_unit_mh)));
                    }
                } else {
                    String speed = ToolUtils.paceToSpeed(min);
                    tvFastPace.setText(TextSpannableUtils.createValueForm(getActivity(),
                            speed, getResources().getString(R.string.text_unit_kh)));
                    if (averSpeed == 0 && duration != 0) {
                        String v = df.format(distance * 3.6 / duration);
                        tvAveragePace.setText(TextSpannableUtils.createValueForm(getActivity(),
                                v, getResources().getString(R.string.text_unit_kh)));
                    } else {
                        tvAveragePace.setText(TextSpannableUtils.createValueForm(getActivity(),
                                df.format(averSpeed / 1000.0), getResources().getString(R.string.text_unit_kh)));
                    }
                }
            } else {
                // Pace branch: the list receives the raw max and min paces in that order.
                adapter.setPaceInfoList(sportPace1InfoList, max, min, type);
                Log.i(TAG, "maxPace: " + max);
                tv_pace_text.setText(getResources().getString(R.string.sport_pace_unit));
                if (unit == 1) {
                    tv_pace_text.setText(getResources().getString(R.string.sport_pace_mile_unit));
                    // The smallest pace is the fastest; the converted value is cast to int,
                    // dropping any fraction before formatting.
                    String timePace = ToolUtils.timeToPace((int) StepUtil.paceToBritish(min));
                    tvFastPace.setText(TextSpannableUtils.createValueForm(getActivity(),
                            timePace, getResources().getString(R.string.pace_unit_mi)));
                    // The stored workout average pace is used rather than a value computed from
                    // the records.
                    String avgPace = ToolUtils.timeToPace((int) StepUtil.paceToBritish(averPace));
                    tvAveragePace.setText(TextSpannableUtils.createValueForm(getActivity(),
                            avgPace, getResources().getString(R.string.pace_unit_mi)));
                } else {
                    String timePace = ToolUtils.timeToPace(min);
                    tvFastPace.setText(TextSpannableUtils.createValueForm(getActivity(),
                            timePace, getResources().getString(R.string.pace_unit)));
                    String avgPace = ToolUtils.timeToPace((int) averPace);
                    tvAveragePace.setText(TextSpannableUtils.createValueForm(getActivity(),
                            avgPace, getResources().getString(R.string.pace_unit)));
                }
            }
        }
    }


    /**
     * Presenter callbacks are ignored; all data reaches this fragment through the direct calls in
     * initData.
     */
    @Override
    public void updataView(int namespace, long errorcode, BaseInfo baseInfo, Collection<? extends BaseInfo> body, Object... object) {

    }

    @Override
    public void showLoading(int namespace, Object... object) {

    }

    @Override
    public void hideLoading(int namespace, Object... object) {

    }
}
