/*
 * Builds the post-workout chart screen for one session, identified by the start time passed in the
 * arguments. onCreateView finds the views and creates the presenter; onActivityCreated then reads
 * the metric/imperial setting and calls initData, which needs both. initData loads the session
 * summary and its chart samples, and scans the samples once for heart-rate, pace, speed and
 * cadence extremes. It fills the heart-rate zone times and chart, then shows either the pace and
 * cadence sections, the cycling speed section, or neither, depending on the sport type. Summary
 * values are preferred, and for sources other than 0, zero summary values fall back to figures
 * derived from the samples or totals.
 */
package com.zensatix.fd170.sport.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.sport.view.HeartRateProgressView;
import com.zensatix.fd170.sport.view.HeartRateView;
import com.zensatix.fd170.sport.view.PaceDetailsView;
import com.zensatix.fd170.sport.view.StepPaceView;
import com.zensatix.fd170.utils.ToolUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class FD170SportChartFragment extends BaseFragment implements ViewListCallback{
    private View view;
    private LinearLayout sport_heart_rate_ll, sport_step_pace_ll, sport_pace_ll, sport_speed_ll;
    private HeartRateView heartRateView;
    private StepPaceView stepPaceView;
    private StepPaceView speedView;
    private PaceDetailsView paceView;
    private TextView tv_limit, tv_anaerobic, tv_aerobic, tv_fat_burning, tv_warm_up;
    private TextView tv_avg_hr, tv_max_hr, tv_avg_pace, tv_fast_pace, tv_avg_step_pace, tv_max_step_pace;
    private TextView tv_avg_speed, tv_max_speed;
    private TextView tv_pace_unit, tv_speed_unit, tv_hr_unit, tv_step_pace_unit;
    private TextView tv_pace_view_unit, tv_speed_view_unit;

    private HeartRateProgressView heart_rate_progress_view;

    private long startTime;
    private long duration;

    private FD170SportPresenter sportPresenter;
    private List<SportChartInfo> sportChartInfoList;

    /**
     * Running extremes gathered in initData. minHr starts at 250, so it stays 250 unless some
     * sample is below it.
     */
    private int maxHr = 0;
    private int minHr = 250;

    /**
     * minPace starts at 100000 as a sentinel. Zero paces are skipped when finding the minimum, so
     * if 100000 is still left after the scan, no nonzero pace was sampled.
     */
    private int maxPace = 0;
    private int minPace = 100000;

    private int maxStep = 0;

    private int maxSpeed = 0;

    /**
     * 1 selects imperial units throughout initData; any other value is treated as metric.
     */
    private int unit = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_sport_chart, null);
        sport_heart_rate_ll = (LinearLayout) view.findViewById(R.id.sport_heart_rate_ll);
        sport_pace_ll = (LinearLayout) view.findViewById(R.id.sport_pace_ll);
        sport_step_pace_ll = (LinearLayout) view.findViewById(R.id.sport_step_pace_ll);
        sport_speed_ll = (LinearLayout) view.findViewById(R.id.sport_speed_ll);

        heartRateView = (HeartRateView) view.findViewById(R.id.heart_rate_view);
        stepPaceView = (StepPaceView) view.findViewById(R.id.step_pace_view);
        speedView = (StepPaceView) view.findViewById(R.id.speed_view);
        paceView = (PaceDetailsView) view.findViewById(R.id.pace_view);

        tv_limit = (TextView)view.findViewById(R.id.tv_limit);
        tv_anaerobic = (TextView)view.findViewById(R.id.tv_anaerobic);
        tv_aerobic = (TextView)view.findViewById(R.id.tv_aerobic);
        tv_fat_burning = (TextView)view.findViewById(R.id.tv_fat_burning);
        tv_warm_up = (TextView)view.findViewById(R.id.tv_warm_up);
        tv_avg_hr = (TextView)view.findViewById(R.id.tv_avg_hr);
        tv_max_hr = (TextView)view.findViewById(R.id.tv_max_hr);
        tv_avg_pace = (TextView)view.findViewById(R.id.tv_avg_pace);
        tv_fast_pace = (TextView)view.findViewById(R.id.tv_fast_pace);
        tv_avg_step_pace = (TextView)view.findViewById(R.id.tv_avg_step_pace);
        tv_max_step_pace = (TextView)view.findViewById(R.id.tv_max_step_pace);
        tv_avg_speed = (TextView)view.findViewById(R.id.tv_avg_speed);
        tv_max_speed = (TextView)view.findViewById(R.id.tv_max_speed);
        tv_pace_unit = (TextView) view.findViewById(R.id.tv_pace_unit);
        tv_pace_view_unit = (TextView) view.findViewById(R.id.tv_pace_view_unit);
        tv_speed_unit = (TextView) view.findViewById(R.id.tv_speed_unit);
        tv_speed_view_unit = (TextView) view.findViewById(R.id.tv_speed_view_unit);
        tv_hr_unit = (TextView) view.findViewById(R.id.tv_hr_unit);
        tv_step_pace_unit = (TextView) view.findViewById(R.id.tv_step_pace_unit);
        heart_rate_progress_view = (HeartRateProgressView) view.findViewById(R.id.heart_rate_progress_view);

        // Created here so that initData, which runs later from onActivityCreated, can query it.
        sportPresenter = new FD170SportPresenter(getActivity(), this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be read before initData, because its unit labels and conversions branch on it.
        unit = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        initData();
    }

    private void initData() {
        // Only the imperial branch sets tv_pace_view_unit and tv_speed_view_unit; in metric they
        // keep whatever text the layout gives them.
        if(unit == 1){
            tv_pace_unit.setText(TextSpannableUtils.createSportChartValueForm(getActivity(), getResources().getString(R.string.pace), getResources().getString(R.string.sport_chart_pace_unit_mi)));
            tv_pace_view_unit.setText(getResources().getString(R.string.sport_pace_unit2_mi));
            tv_speed_unit.setText(TextSpannableUtils.createSportChartValueForm(getActivity(), getResources().getString(R.string.sport_speed), getResources().getString(R.string.sport_chart_speed_unit_mi)));
            tv_speed_view_unit.setText(getResources().getString(R.string.sport_speed_unit_mi));
        }else{
            tv_pace_unit.setText(TextSpannableUtils.createSportChartValueForm(getActivity(), getResources().getString(R.string.pace), getResources().getString(R.string.sport_chart_pace_unit)));
            tv_speed_unit.setText(TextSpannableUtils.createSportChartValueForm(getActivity(), getResources().getString(R.string.sport_speed), getResources().getString(R.string.sport_chart_speed_unit)));
        }
        tv_hr_unit.setText(TextSpannableUtils.createSportChartValueForm(getActivity(), getResources().getString(R.string.sport_hr), getResources().getString(R.string.sport_chart_hr_uint)));
        tv_step_pace_unit.setText(TextSpannableUtils.createSportChartValueForm(getActivity(), getResources().getString(R.string.cadence), getResources().getString(R.string.sport_chart_step_pace_unit)));
        // Expects an arguments bundle holding mapStartTime; Bundle.getLong returns 0 when the key
        // is absent.
        Bundle arguments = getArguments();
        startTime = arguments.getLong("mapStartTime");

        SportTotalInfo sportTotalInfo = sportPresenter.getSportTotalInfo(startTime);
        // Without a summary, or without any samples, only the unit labels above get filled in.
        if(sportTotalInfo != null) {

            duration = sportTotalInfo.getDuration();
            int source = sportTotalInfo.getSource();
            sportChartInfoList = sportPresenter.getSportChartInfoList(startTime);
            if(sportChartInfoList != null && sportChartInfoList.size() > 0) {

                // One pass over the samples collects every extreme. For example, heart rates 90,
                // 0, 140 give maxHr 140 and minHr 0, while paces 0, 320, 300 give maxPace 320 and
                // minPace 300, because zero paces are ignored for the minimum.
                for (int i = 0; i < sportChartInfoList.size(); i++) {
                    SportChartInfo sportChartInfo = sportChartInfoList.get(i);

                    if (sportChartInfo.getHr() > maxHr) {
                        maxHr = sportChartInfo.getHr();
                    }

                    if (sportChartInfo.getHr() < minHr) {
                        minHr = sportChartInfo.getHr();
                    }

                    if (sportChartInfo.getSpeed() > maxSpeed) {
                        maxSpeed = sportChartInfo.getSpeed();
                    }

                    if (sportChartInfo.getPace() > maxPace) {
                        maxPace = sportChartInfo.getPace();
                    }

                    if (sportChartInfo.getPace() < minPace && sportChartInfo.getPace() != 0) {
                        minPace = sportChartInfo.getPace();
                    }

                    if (sportChartInfo.getStepFrequency() > maxStep) {
                        maxStep = sportChartInfo.getStepFrequency();
                    }
                }



                // Each zone time below is shown as "0" when zero and as "<1" when under 60 (45
                // becomes "<1" plus the minute label). Any other value is passed with 60 to
                // StepUtil.formatData2.
                long limit = sportTotalInfo.getLimitValue();
                long anaerobic = sportTotalInfo.getAnaerobic();
                long aerobic = sportTotalInfo.getAerobic();
                long fatBurning = sportTotalInfo.getFatBurning();
                long warmUp = sportTotalInfo.getWarmUp();
                // The progress view gets the raw zone values; the text fields below format them
                // separately.
                heart_rate_progress_view.setHrData(limit, anaerobic, aerobic, fatBurning, warmUp);

                if (limit == 0) {
                    tv_limit.setText("0" + getResources().getString(R.string.text_minute));
                } else if (limit < 60) {
                    tv_limit.setText("<1" + getResources().getString(R.string.text_minute));
                } else {
                    tv_limit.setText(StepUtil.formatData2(limit, 60) + getResources().getString(R.string.text_minute));
                }

                if (anaerobic == 0) {
                    tv_anaerobic.setText("0" + getResources().getString(R.string.text_minute));
                } else if (anaerobic < 60) {
                    tv_anaerobic.setText("<1" + getResources().getString(R.string.text_minute));
                } else {
                    tv_anaerobic.setText(StepUtil.formatData2(anaerobic, 60) + getResources().getString(R.string.text_minute));
                }

                if (aerobic == 0) {
                    tv_aerobic.setText("0" + getResources().getString(R.string.text_minute));
                } else if (aerobic < 60) {
                    tv_aerobic.setText("<1" + getResources().getString(R.string.text_minute));
                } else {
                    tv_aerobic.setText(StepUtil.formatData2(aerobic, 60) + getResources().getString(R.string.text_minute));
                }

                if (fatBurning == 0) {
                    tv_fat_burning.setText("0" + getResources().getString(R.string.text_minute));
                } else if (fatBurning < 60) {
                    tv_fat_burning.setText("<1" + getResources().getString(R.string.text_minute));
                } else {
                    tv_fat_burning.setText(StepUtil.formatData2(fatBurning, 60) + getResources().getString(R.string.text_minute));
                }

                if (warmUp == 0) {
                    tv_warm_up.setText("0" + getResources().getString(R.string.text_minute));
                } else if (warmUp < 60) {
                    tv_warm_up.setText("<1" + getResources().getString(R.string.text_minute));
                } else {
                    tv_warm_up.setText(StepUtil.formatData2(warmUp, 60) + getResources().getString(R.string.text_minute));
                }

                // The chart ceiling is the larger of the summary maximum and the sample maximum,
                // so it still covers every plotted sample when the summary value is lower or zero.
                heartRateView.setData(
                        sportChartInfoList,
                        Math.max(sportTotalInfo.getHrMax(), maxHr),
                        minHr,
                        duration);

                // Average heart rate always comes from the summary, whatever the source.
                tv_avg_hr.setText(sportTotalInfo.getHr() + "");

                // Source 0 shows the summary maximum as stored. Other sources fall back to the
                // sample maximum when the summary value is zero.
                if (source == 0) {
                    tv_max_hr.setText("" + sportTotalInfo.getHrMax());
                } else {
                    if (sportTotalInfo.getHrMax() != 0) {
                        tv_max_hr.setText("" + sportTotalInfo.getHrMax());
                    } else {
                        tv_max_hr.setText("" + maxHr);
                    }
                }

                int type = sportTotalInfo.getType();
                if (type == SportConst.SPORT_INDOOR_RUN
                        || type == SportConst.SPORT_INDOOR_WALK
                        || type == SportConst.SPORT_OUTDOOR_RUN
                        || type == SportConst.SPORT_OUTDOOR_WALK) {

                    // Walking and running get the pace and cadence charts; the speed section is
                    // hidden at the end of this branch.
                    paceView.setColor(-12265546, -1426850309);

                    // A sentinel still in place means no nonzero pace was sampled, so the chart
                    // falls back to fixed bounds of 240 and 600.
                    if (minPace == 100000) {
                        minPace = 240;
                    }

                    if (maxPace == 0) {
                        maxPace = 600;
                    }

                    // The pace chart takes minPace before maxPace, the reverse of the heart-rate
                    // chart's max-then-min order.
                    paceView.setData(sportChartInfoList, minPace, maxPace, duration);

                    long averPace = sportTotalInfo.getAverPace();
                    long fastPace = sportTotalInfo.getFastPace();
                    // Source 0 shows the summary pace values unchanged, converted with
                    // StepUtil.paceToBritish only for imperial units.
                    if (source == 0) {
                        if (unit == 1) {
                            tv_avg_pace.setText(ToolUtils.timeToPace((int) StepUtil.paceToBritish(averPace)));
                            tv_fast_pace.setText(ToolUtils.timeToPace((int) StepUtil.paceToBritish(fastPace)));
                        } else {
                            tv_avg_pace.setText(ToolUtils.timeToPace((int) averPace));
                            tv_fast_pace.setText(ToolUtils.timeToPace((int) fastPace));
                        }
                    } else {
                        // Other sources take the fastest pace from the smallest nonzero sampled
                        // pace, which is 240 if none was found.
                        if (unit == 1) {
                            tv_fast_pace.setText(ToolUtils.timeToPace((int) StepUtil.paceToBritish(minPace)));
                        } else {
                            tv_fast_pace.setText(ToolUtils.timeToPace(minPace));
                        }
                        if (averPace != 0) {
                            if (unit == 1) {
                                tv_avg_pace.setText(ToolUtils.timeToPace((int) StepUtil.paceToBritish(averPace)));
                            } else {
                                tv_avg_pace.setText(ToolUtils.timeToPace((int) averPace));
                            }

                        } else {
                            // This shadows the duration field with the same summary value.
                            long duration = sportTotalInfo.getDuration();
                            long distance = sportTotalInfo.getDistance();
                            if (distance != 0) {
                                // This is integer arithmetic, so the division truncates. For
                                // example, duration 3600 and distance 10000 give 3600000 / 10000 =
                                // 360. The distance != 0 check prevents division
                                // by zero.
                                int averPaceAPP = (int) (duration * 1000 / distance);
                                // For imperial units, the derived pace goes through
                                // StepUtil.paceToBritish, just like the summary values.
                                if (unit == 1) {
                                    tv_avg_pace.setText(ToolUtils.timeToPace((int) StepUtil.paceToBritish(averPaceAPP)));
                                } else {
                                    tv_avg_pace.setText(ToolUtils.timeToPace(averPaceAPP));
                                }
                            } else {
                                // Zero distance shows the formatted zero pace.
                                tv_avg_pace.setText(ToolUtils.timeToPace(0));
                            }
                        }
                    }

                    // The cadence chart is scaled to the largest sampled step frequency.
                    stepPaceView.setColor(-739830, -1426064142);
                    stepPaceView.setData(
                            sportChartInfoList,
                            SportConst.SPORT_CHART_STEP_PACE,
                            maxStep,
                            duration
                    );

                    long averStepPace = sportTotalInfo.getAverStepPace();
                    // Source 0 shows both cadence figures straight from the summary.
                    if (source == 0) {
                        tv_avg_step_pace.setText("" + averStepPace);
                        tv_max_step_pace.setText("" + sportTotalInfo.getMaxStepPace());
                    } else {
                        if (averStepPace != 0) {
                            tv_avg_step_pace.setText(averStepPace + "");
                        } else {
                            long duration = sportTotalInfo.getDuration();
                            long step = sportTotalInfo.getStep();
                            // The fallback average is step * 60 / duration in integer math; for
                            // example, 3000 steps over 1200 gives 180000 / 1200 = 150. The
                            // duration check prevents division by zero.
                            if (duration != 0) {
                                int averPaceAPP = (int) (step * 60 / duration);
                                tv_avg_step_pace.setText(averPaceAPP + "");

                            } else {
                                tv_avg_step_pace.setText("0");
                            }
                        }
                        // Sources other than 0 show the sampled maximum rather than a summary
                        // value.
                        tv_max_step_pace.setText(maxStep + "");
                    }

                    sport_speed_ll.setVisibility(View.GONE);
                } else if (type == SportConst.SPORT_CYCLE) {

                    // Cycling shows only speed, so the pace and cadence sections are hidden.
                    sport_pace_ll.setVisibility(View.GONE);
                    sport_step_pace_ll.setVisibility(View.GONE);

                    // The fixed US symbols keep a period as the decimal separator whatever the
                    // device locale. HALF_UP rounds 2.125 to "2.13", where the default HALF_EVEN
                    // would give "2.12".
                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    df.setRoundingMode(RoundingMode.HALF_UP);

                    // Summary speed is divided by 1000 before formatting, so 25500 shows as
                    // "25.50". For imperial units it first goes through StepUtil.kmToMiDouble.
                    if (source == 0) {
                        if (unit == 1) {
                            tv_avg_speed.setText(df.format(StepUtil.kmToMiDouble((double) sportTotalInfo.getAverSpeed() / 1000)));
                        } else {
                            tv_avg_speed.setText(df.format((double) sportTotalInfo.getAverSpeed() / 1000));
                        }
                    } else {
                        if (sportTotalInfo.getAverSpeed() != 0) {
                            if (unit == 1) {
                                tv_avg_speed.setText(df.format(StepUtil.kmToMiDouble((double) sportTotalInfo.getAverSpeed() / 1000)));
                            } else {
                                tv_avg_speed.setText(df.format((double) sportTotalInfo.getAverSpeed() / 1000));
                            }

                        } else {
                            long duration = sportTotalInfo.getDuration();
                            long distance = sportTotalInfo.getDistance();
                            // The fallback speed is distance * 3.6 / duration in floating point;
                            // distance 10000 over duration 1800 gives 20.0, shown as "20.00". The
                            // duration check prevents division by zero, and that case prints "0.0"
                            // directly.
                            if (duration != 0) {
                                double doubleSpeed = distance * 3.6 / duration;
                                if (unit == 1) {
                                    tv_avg_speed.setText(df.format(StepUtil.kmToMiDouble(doubleSpeed)));
                                } else {
                                    tv_avg_speed.setText(df.format(doubleSpeed));
                                }
                            } else {
                                tv_avg_speed.setText("0.0");
                            }
                        }
                    }

                    // The maximum comes from the samples for every source. For imperial units it
                    // is converted with StepUtil.kmToMiLong before the division by 1000.
                    if (unit == 1) {
                        tv_max_speed.setText(df.format((double) StepUtil.kmToMiLong(maxSpeed) / 1000));
                    } else {
                        tv_max_speed.setText(df.format((double) maxSpeed / 1000));
                    }
                    // The speed chart is scaled to the raw maximum sampled speed, not the
                    // converted one.
                    speedView.setColor(-12265546, -1426850309);
                    speedView.setData(
                            sportChartInfoList,
                            SportConst.SPORT_CHART_SPEED,
                            maxSpeed,
                            duration
                    );
                } else {
                    // Any other sport type keeps only the heart-rate section.
                    sport_pace_ll.setVisibility(View.GONE);
                    sport_step_pace_ll.setVisibility(View.GONE);
                    sport_speed_ll.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * These callback methods are empty because initData reads the presenter's results directly.
     */
    @Override
    public void showLoading(int type, Object... objects) {

    }

    @Override
    public void hideLoading(int type, Object... objects) {

    }

    @Override
    public void updataView(int i, long l, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... objects) {

    }
}
