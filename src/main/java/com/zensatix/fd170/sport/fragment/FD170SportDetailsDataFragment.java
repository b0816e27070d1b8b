/*
 * Loads one stored workout by its start time and fills a details screen with its distance,
 * duration, calories, pace or speed, steps, stride, cadence and heart rate. The start time comes
 * from the fragment arguments, and the presenter returns the totals record directly. The record's
 * sport type selects one of three layouts: a reduced one that hides the lower rows, a cycling one,
 * and a full run/walk one. Some layouts reuse the same TextViews for other values and swap the row
 * icon and title to match. The stored unit setting switches every value between metric and
 * imperial output, with imperial used when it equals 1.
 */
package com.zensatix.fd170.sport.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Locale;

public class FD170SportDetailsDataFragment extends BaseFragment implements ViewListCallback {

    /**
     * Built with this fragment as its callback, but the record is read from the return value of
     * getSportTotalInfo, so the callback methods at the end stay empty.
     */
    private FD170SportPresenter sportPresenter;
    private TextView tvTime, tvDistance, tvDuration, tvCal, tvPace, tvSpeed, tvStepPace, tvStride, tvStep, tvHR;
    private LinearLayout sport_data_ll_1, sport_data_ll_2, sport_data_ll_3, sport_data_ll_4;
    private ImageView img_sport_1, img_sport_2, img_sport_3, img_sport_4;
    private TextView tv_sport_title_1, tv_sport_title_2, tv_sport_title_3, tv_sport_title_4;
    /**
     * Seconds-based key of the workout, read from the "mapStartTime" argument and passed to the
     * presenter lookup.
     */
    private long startTime;
    /**
     * Set in onActivityCreated before initData runs, because every display method reads resources
     * through it.
     */
    private Activity act;
    /**
     * Filled once by initData and read by all three display methods, which are only called after a
     * null check on it.
     */
    private SportTotalInfo sportTotalInfo;
    private View view;
    /**
     * Unit setting from shared preferences; 1 selects miles, mph, min/mi and inches, and any other
     * value uses the metric strings.
     */
    private int unit = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_sport_details, null);
        tvTime = (TextView) view.findViewById(R.id.fragment_sport_time);
        tvDistance = (TextView) view.findViewById(R.id.fragment_sport_distances);
        tvDuration = (TextView) view.findViewById(R.id.tv_sport_show_duration);
        tvCal = (TextView) view.findViewById(R.id.tv_sport_show_cal);
        tvPace = (TextView) view.findViewById(R.id.tv_sport_show_pace);
        tvSpeed = (TextView) view.findViewById(R.id.tv_sport_show_speed);
        tvStepPace = (TextView) view.findViewById(R.id.tv_sport_show_step_pace);
        tvStride = (TextView) view.findViewById(R.id.tv_sport_show_stride);
        tvStep = (TextView) view.findViewById(R.id.tv_sport_show_step);
        tvHR = (TextView) view.findViewById(R.id.tv_sport_show_hr);

        sport_data_ll_1 = (LinearLayout) view.findViewById(R.id.sport_data_ll_1);
        sport_data_ll_2 = (LinearLayout) view.findViewById(R.id.sport_data_ll_2);
        sport_data_ll_3 = (LinearLayout) view.findViewById(R.id.sport_data_ll_3);
        sport_data_ll_4 = (LinearLayout) view.findViewById(R.id.sport_data_ll_4);
        img_sport_1 = view.findViewById(R.id.img_sport_1);
        img_sport_2 = view.findViewById(R.id.img_sport_2);
        img_sport_3 = view.findViewById(R.id.img_sport_3);
        img_sport_4 = view.findViewById(R.id.img_sport_4);
        tv_sport_title_1 = view.findViewById(R.id.tv_sport_title_1);
        tv_sport_title_2 = view.findViewById(R.id.tv_sport_title_2);
        tv_sport_title_3 = view.findViewById(R.id.tv_sport_title_3);
        tv_sport_title_4 = view.findViewById(R.id.tv_sport_title_4);

        sportPresenter = new FD170SportPresenter(getActivity(), this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        act = getActivity();
        // The unit is read before initData so that the first render already uses the chosen
        // system.
        unit = SharedPreferencesBles.getSharedIntData(act, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        initData();
    }

    private void initData() {
        // getArguments() must be non-null and should carry "mapStartTime"; without that key
        // getLong returns 0 and the lookup runs with 0.
        startTime = getArguments().getLong("mapStartTime");
        sportTotalInfo = sportPresenter.getSportTotalInfo(startTime);
        // When no record matches, the inflated layout is left as is with no values filled in.
        if (sportTotalInfo != null) {
            // The stored start time is in seconds and is multiplied by 1000 for the
            // millisecond-based conversion, using the date_format pattern string.
            String startTimeStr = DateConvertUtils.convertUTCToUser(sportTotalInfo.getBt_time() * 1000L, act.getResources().getString(R.string.date_format));
            tvTime.setText(startTimeStr);
            switch (sportTotalInfo.getType()) {
                case SportConst.SPORT_INDOOR_CYCLE:
                case SportConst.SPORT_ROWING_MACHINE:
                case SportConst.SPORT_OTHER_TYPE:
                case SportConst.SPORT_ELLIPTICAL_MACHINE:
                    showIndoorCycleData();
                    break;
                case SportConst.SPORT_CYCLE:
                    showCycleData();
                    break;
                case SportConst.SPORT_INDOOR_RUN:
                case SportConst.SPORT_INDOOR_WALK:
                case SportConst.SPORT_OUTDOOR_RUN:
                case SportConst.SPORT_OUTDOOR_WALK:
                    showAllData();
                    break;
                // Any sport type not listed falls back to the reduced layout.
                default:
                    showIndoorCycleData();
            }
        }


    }

    /**
     * Reduced layout: rows 2 to 4 are hidden, the distance view shows the calorie count, and the
     * calorie view is relabelled with the heart-rate icon and title to show the average heart
     * rate.
     */
    private void showIndoorCycleData() {
        sport_data_ll_2.setVisibility(View.GONE);
        sport_data_ll_3.setVisibility(View.GONE);
        sport_data_ll_4.setVisibility(View.GONE);
        long k = sportTotalInfo.getCalories();
        tvDistance.setText(k + act.getResources().getString(R.string.text_qianka));

        long dour = sportTotalInfo.getDuration();
        // Duration is cast to int before being formatted into a styled text.
        tvDuration.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(act, (int) dour));

        img_sport_2.setImageResource(R.drawable.xinlv);
        tv_sport_title_2.setText(R.string.sport_average_hr);
        tvCal.setText(sportTotalInfo.getHr() + getResources().getString(R.string.text_unit2));
    }

    /**
     * Cycling layout: rows 3 and 4 are hidden, the pace view is relabelled to show average speed,
     * and the speed view is relabelled to show average heart rate.
     */
    private void showCycleData() {
        sport_data_ll_3.setVisibility(View.GONE);
        sport_data_ll_4.setVisibility(View.GONE);
        long w = sportTotalInfo.getDistance();
        // A Locale.US symbol set keeps the decimal point as '.' on every device locale, and
        // HALF_UP rounds to two places.
        DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        long k = sportTotalInfo.getCalories();
        if (unit == 1) {
            String distance = format.format(StepUtil.kmToMiLong(w) / 1000D);
            tvDistance.setText(distance + act.getResources().getString(R.string.mile));
        } else {
            // Distance is stored in metres and shown in km, e.g. w = 5250 gives "5.25".
            String distance = format.format(w / 1000D);
            tvDistance.setText(distance + act.getResources().getString(R.string.kilometre));
        }

        long dour = sportTotalInfo.getDuration();
        tvDuration.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(act, (int) dour));

        tvCal.setText(k + act.getResources().getString(R.string.text_qianka));
        img_sport_3.setImageResource(R.drawable.speed11);
        tv_sport_title_3.setText(R.string.sport_average_speed);

        DecimalFormat format1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        String pace = "0";
        format1.setRoundingMode(RoundingMode.HALF_UP);
        // A non-zero stored average speed is used first, divided by 1000 before display; otherwise
        // the speed is derived from distance and duration.
        if (sportTotalInfo.getAverSpeed() != 0) {
            if (unit == 1) {
                pace = format1.format(Double.valueOf(StepUtil.kmToMiDouble(((double) sportTotalInfo.getAverSpeed()) / 1000.0D)));
                tvPace.setText(pace + getResources().getString(R.string.text_unit_mh));
            } else {
                pace = format1.format(((double) sportTotalInfo.getAverSpeed()) / 1000.0D);
                tvPace.setText(pace + getResources().getString(R.string.text_unit_kh));
            }
        } else {
            if (dour != 0) {
                if (unit == 1) {
                    // Metres per second times 3.6 gives km/h, and the factor 0.6213712 turns that
                    // into mph; e.g. w = 10000 and dour = 3600 give 10.00 km/h or 6.21 mph.
                    pace = format1.format(3.6D * w * 0.6213712D / dour);
                    tvPace.setText(pace + getResources().getString(R.string.text_unit_mh));
                } else {
                    pace = format1.format(3.6D * w / dour);
                    tvPace.setText(pace + getResources().getString(R.string.text_unit_kh));
                }
            } else {
                if (unit == 1) {
                    // With zero duration, concatenating the double 0D yields "0.0" before the
                    // unit.
                    tvPace.setText(0D + getResources().getString(R.string.text_unit_mh));
                } else {
                    tvPace.setText(0D + getResources().getString(R.string.text_unit_kh));
                }
            }
        }


        img_sport_4.setImageResource(R.drawable.xinlv);
        tv_sport_title_4.setText(R.string.sport_average_hr);
        tvSpeed.setText(sportTotalInfo.getHr() + getResources().getString(R.string.text_unit2));
    }

    /**
     * Full run/walk layout: all four rows stay visible and each view shows its own value.
     */
    private void showAllData() {
        long w = sportTotalInfo.getDistance();
        DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        if (unit == 1) {
            String distance = format.format(StepUtil.kmToMiLong(w) / 1000D);
            tvDistance.setText(distance + act.getResources().getString(R.string.mile));
        } else {
            String distance = format.format(w / 1000D);
            tvDistance.setText(distance + act.getResources().getString(R.string.kilometre));
        }
        long dour = sportTotalInfo.getDuration();
        tvDuration.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(act, (int) dour));

        long k = sportTotalInfo.getCalories();
        tvCal.setText(k + act.getResources().getString(R.string.text_qianka));

        // A non-zero stored pace is preferred; otherwise pace is derived as seconds per kilometre
        // from duration and distance.
        long averPace = sportTotalInfo.getAverPace();
        if (averPace != 0) {
            if (unit == 1) {
                averPace = StepUtil.paceToBritish(averPace);
                String pace = ToolUtils.timeToPace((int) averPace);
                tvPace.setText(pace + act.getResources().getString(R.string.pace_unit_mi));
            } else {
                String pace = ToolUtils.timeToPace((int) averPace);
                tvPace.setText(pace + act.getResources().getString(R.string.pace_unit));
            }
        } else {
            if (w != 0) {
                if (unit == 1) {
                    // Integer division: dour = 1800 and w = 5000 give 360, which is converted to
                    // the imperial pace by StepUtil and then formatted by ToolUtils.timeToPace.
                    averPace = StepUtil.paceToBritish(dour * 1000L / w);
                    String pace = ToolUtils.timeToPace((int) averPace);
                    tvPace.setText(pace + act.getResources().getString(R.string.pace_unit_mi));
                } else {
                    averPace = dour * 1000L / w;
                    String pace = ToolUtils.timeToPace((int) averPace);
                    tvPace.setText(pace + act.getResources().getString(R.string.pace_unit));
                }
            } else {
                if (unit == 1) {
                    String pace = ToolUtils.timeToPace(0);
                    tvPace.setText(pace + act.getResources().getString(R.string.pace_unit_mi));
                } else {
                    String pace = ToolUtils.timeToPace(0);
                    tvPace.setText(pace + act.getResources().getString(R.string.pace_unit));
                }
            }
        }

        // The step count is kept in s for the stride and cadence fallbacks below.
        long s = sportTotalInfo.getStep();
        tvStep.setText(sportTotalInfo.getStep() + getResources().getString(R.string.text_step));

        DecimalFormat format1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        String speed = "0.00";
        format1.setRoundingMode(RoundingMode.HALF_UP);
        if (sportTotalInfo.getAverSpeed() != 0) {
            if (unit == 1) {
                speed = format1.format(Double.valueOf(StepUtil.kmToMiDouble(((double) sportTotalInfo.getAverSpeed()) / 1000.0D)));
                tvSpeed.setText(speed + getResources().getString(R.string.text_unit_mh));
            } else {
                speed = format1.format(((double) sportTotalInfo.getAverSpeed()) / 1000.0D);
                tvSpeed.setText(speed + getResources().getString(R.string.text_unit_kh));
            }
        } else {
            if (dour != 0) {
                if (unit == 1) {
                    speed = format1.format(3.6D * w * 0.6213712D / dour);
                    tvSpeed.setText(speed + getResources().getString(R.string.text_unit_mh));
                } else {
                    speed = format1.format(3.6D * w / dour);
                    tvSpeed.setText(speed + getResources().getString(R.string.text_unit_kh));
                }
            } else {
                if (unit == 1) {
                    // With zero duration the imperial text starts with "0.0", while the metric
                    // text uses the literal "0.00".
                    tvSpeed.setText(0D + getResources().getString(R.string.text_unit_mh));
                } else {
                    tvSpeed.setText("0.00" + getResources().getString(R.string.text_unit_kh));
                }
            }
        }

        tvHR.setText(sportTotalInfo.getHr() + getResources().getString(R.string.text_unit2));


        // A step count of zero is handled first so that the stride division never divides by zero.
        if (s == 0) {
            if (unit == 1) {
                tvStride.setText(getResources().getString(R.string.text_zero_inch));
            } else {
                tvStride.setText(getResources().getString(R.string.text_zero_cm));
            }
        } else {
            if (unit == 1) {
                tvStride.setText(StepUtil.cmToInch(w) * 100L / s + getResources().getString(R.string.text_inch));
            } else {
                // Metres × 100 / steps gives whole centimetres per step, truncated; e.g. w = 5000
                // and s = 6250 give 80.
                tvStride.setText(w * 100L / s + getResources().getString(R.string.text_cm));
            }
        }

        // The stored average cadence is used when non-zero; otherwise steps per minute is derived
        // from steps and duration.
        int aver = sportTotalInfo.getAverStepPace();
        if (aver != 0) {
            tvStepPace.setText(aver + act.getResources().getString(R.string.step_pace_unit));
        } else {
            if (dour == 0) {
                tvStepPace.setText("0" + act.getResources().getString(R.string.step_pace_unit));
            } else {
                // Steps × 60 / seconds, truncated; e.g. s = 6000 and dour = 1800 give 200.
                tvStepPace.setText(s * 60 / dour + act.getResources().getString(R.string.step_pace_unit));
            }
        }
    }


    @Override
    public void updataView(int spt, long timestamp, BaseInfo baseInfo, Collection<? extends BaseInfo> infos, Object... object) {

    }

    @Override
    public void showLoading(int requestID, Object... params) {

    }

    @Override
    public void hideLoading(int requestID, Object... params) {

    }
}
