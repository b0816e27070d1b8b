/*
 * Condenses raw wearable records into per-period summaries: step records go into fixed-length time
 * buckets or per-day totals, heart rate, SpO2, pressure and blood pressure into per-day extremes
 * or averages, and sleep records into stage totals plus chart segments. Every method is static and
 * stateless; each walks its input list once, keeps running totals for the current group, and emits
 * a summary when a record's timestamp leaves that group. The grouping assumes records arrive in
 * ascending bt_time order. Timestamps are treated as seconds, which is why minute values are
 * multiplied by 60.
 */
package com.zensatix.fd170.business.tools;

import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.business.entity.SleepChartViewData;
import com.zensatix.fd170.business.entity.SleepPeriodInfo;
import com.zensatix.fd170.business.entity.SportPeriodInfo;
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.fd170.business.entity.db.HrSummaryInfo;
import com.zensatix.fd170.business.entity.db.PressInfo;
import com.zensatix.fd170.business.entity.db.PressSummaryInfo;
import com.zensatix.fd170.business.entity.db.SleepInfo;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.fd170.business.entity.db.Spo2SummaryInfo;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.business.entity.db.ZY017BpSummaryInfo;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Psersonal class for data parsing
 */
public class DataTools {
    private static final String TAG = "DataTools";

    /**
     * 把步数数据按小时对数据进行分割
     *
     * @param data_by_day 一天中的所有有效历史数据
     * @param slipTime    单位：分钟
     * @return 返回半个小时的数据
     */
    public static List<SportPeriodInfo> divideSportByHour(List<StepInfo> data_by_day, int slipTime) {
        // Buckets are [startTime, endTime), so a record exactly at endTime opens a new bucket.
        List<SportPeriodInfo> data_by_half_hour;
        long startTime;
        long endTime;
        long totalStep;
        long totalDis;
        long totalCal;

        // Both a null and an empty list return null, the empty case through the final else branch,
        // so callers never get an empty list back.
        if (data_by_day == null) return null;
        data_by_half_hour = new ArrayList<>();
        if (null != data_by_day && !data_by_day.isEmpty()) {
            // The first bucket starts at DateTools.getHalfHourStart of the earliest record, and
            // each later bucket starts from the record that opened it, so gaps with no data
            // produce no buckets.
            startTime = DateTools.getHalfHourStart(data_by_day.get(0).getBt_time());
            // slipTime is in minutes and the timestamps are in seconds; for example, with a start
            // of 36000 and slipTime 30, endTime is 36000 + 1800 = 37800.
            endTime = startTime + (slipTime * 60);
            totalStep = 0;
            totalDis = 0;
            totalCal = 0;
            //重新计算每半小时累计的总值
            for (int i = 0; i < data_by_day.size(); i++) {
                StepInfo baseInfo = data_by_day.get(i);
                // Only the upper bound is checked, so a record older than the current bucket is
                // still added to it; the input must be sorted ascending.
                if (baseInfo.getBt_time() < endTime) {
                    totalStep += baseInfo.getSteps();
                    totalCal += baseInfo.getCalories();
                    totalDis += baseInfo.getDistance();
                } else {
                    // A bucket whose steps, calories and distance are all zero is dropped rather
                    // than emitted.
                    if ((totalStep != 0L) || (totalCal != 0L) || (totalDis != 0L)) {
                        SportPeriodInfo newItem = new SportPeriodInfo();
                        newItem.setStartTime(startTime);
                        newItem.setEndTime(endTime);
                        newItem.setTotalSteps(totalStep);
                        newItem.setTotalKCal(totalCal);
                        newItem.setTotalDistance(totalDis);
                        data_by_half_hour.add(newItem);
                    }
                    // The record that crossed the boundary seeds the new bucket's totals instead
                    // of being added to the old one.
                    startTime = DateTools.getHalfHourStart(baseInfo.getBt_time());
                    endTime = startTime + (slipTime * 60);
                    totalStep = baseInfo.getSteps();
                    totalCal = baseInfo.getCalories();
                    totalDis = baseInfo.getDistance();
                }

                // The loop has no separate flush after it, so the last record's iteration emits
                // whatever bucket is open, provided that bucket is not all zero.
                if ((totalStep != 0L) || (totalCal != 0L) || (totalDis != 0L)) {
                    if (i == data_by_day.size() - 1) {
                        SportPeriodInfo newItem = new SportPeriodInfo();
                        newItem.setStartTime(startTime);
                        newItem.setEndTime(endTime);
                        newItem.setTotalSteps(totalStep);
                        newItem.setTotalKCal(totalCal);
                        newItem.setTotalDistance(totalDis);
                        data_by_half_hour.add(newItem);
                    }
                }
            }//endfor

            return data_by_half_hour;

        } else
            return null;

    }

    /**
     * 统计步数
     *
     * @param stepInfos 步数历史数据
     */
    public static List<StepSummaryInfo> SportDataCount(List<StepInfo> stepInfos) {
        // Produces one StepSummaryInfo per calendar day, with bt_time set to that day's morning
        // timestamp; null in gives null, and empty in also gives null.
        if (stepInfos == null) return null;

        List<StepSummaryInfo> stepSummaryInfos = null;
        if (null != stepInfos && stepInfos.size() != 0) {
            stepSummaryInfos = new ArrayList<>();
            long syear = 0;// 开始时间
            long eyear = 0;// 结束时间
            long totalStep = 0;
            long totalDis = 0;
            long totalCal = 0;
            for (int i = 0; i < stepInfos.size(); i++) {
                long bt_time = stepInfos.get(i).getBt_time();
                // Both bounds are only zero before the first record, so this sets the first day's
                // window once and the else branch moves it afterwards.
                if (syear == 0 || eyear == 0) {
                    syear = DateConvertUtils.getTimesmorning(bt_time);
                    eyear = DateConvertUtils.getTimesnight(bt_time); // 获取开始结束时间
                }
                StepInfo baseInfo = stepInfos.get(i);
                // The day window is inclusive at both ends, from getTimesmorning to getTimesnight
                // of the record's time.
                if (bt_time >= syear && bt_time <= eyear) {
                    totalStep += baseInfo.getSteps();
                    totalCal += baseInfo.getCalories();
                    totalDis += baseInfo.getDistance();
                } else {
                    // Closes the previous day; for example, two records on day A followed by one
                    // on day B give a day A entry here and a day B entry at the final flush.
                    StepSummaryInfo summaryInfo = new StepSummaryInfo();
                    summaryInfo.setSteps(totalStep);
                    summaryInfo.setCalories(totalCal);
                    summaryInfo.setDistance(totalDis);
                    summaryInfo.setBt_time(syear);
                    // Every summary carries the all-zero MAC string and isupload 1, whatever
                    // device the records came from.
                    summaryInfo.setBt_mac("00:00:00:00:00:00");
                    summaryInfo.setIsupload(1);
                    stepSummaryInfos.add(summaryInfo);
                    syear = DateConvertUtils.getTimesmorning(bt_time);
                    eyear = DateConvertUtils.getTimesnight(bt_time); // 获取开始结束时间
                    totalStep = baseInfo.getSteps() + 0;
                    totalCal = baseInfo.getCalories() + 0;
                    totalDis = baseInfo.getDistance() + 0;
                }
                //计算完所有数据添加最后一个数据
                if (i == stepInfos.size() - 1) {
                    StepSummaryInfo summaryInfo = new StepSummaryInfo();
                    summaryInfo.setSteps(totalStep);
                    summaryInfo.setCalories(totalCal);
                    summaryInfo.setDistance(totalDis);
                    summaryInfo.setBt_time(syear);
                    summaryInfo.setBt_mac("00:00:00:00:00:00");
                    summaryInfo.setIsupload(1);
                    stepSummaryInfos.add(summaryInfo);
                }
            }
        }
        return stepSummaryInfos;
    }

    /**
     * 统计心率
     */
    public static List<HrSummaryInfo> hrDataCount(List<HrInfo> heartInfos) {
        // Reports the highest and lowest value for each calendar day, with the day grouping and
        // flushing the same as in SportDataCount.
        if (heartInfos == null) return null;
        List<HrSummaryInfo> hrSummaryInfos = null;
        if (null != heartInfos && heartInfos.size() != 0) {
            hrSummaryInfos = new ArrayList<>();
            // These start values act as sentinels, so any reading between 0 and 255 replaces them
            // on the first comparison.
            int hight = 0;// 最高
            int low = 255; // 最低
            long syear = 0;// 开始时间
            long eyear = 0;// 结束时间
            for (int i = 0; i < heartInfos.size(); i++) {
                HrInfo heartInfo = heartInfos.get(i);
                long bt_time = heartInfo.getBt_time();
                if (syear == 0 || eyear == 0) {
                    syear = DateConvertUtils.getTimesmorning(bt_time);
                    eyear = DateConvertUtils.getTimesnight(bt_time); // 获取开始结束时间
                }

                if (bt_time >= syear && bt_time <= eyear) {
                    if (hight < heartInfo.getValue())
                        hight = heartInfo.getValue();
                    if (heartInfo.getValue() < low)
                        low = heartInfo.getValue();

                } else {
                    HrSummaryInfo hrSummaryInfo = new HrSummaryInfo();
                    hrSummaryInfo.setBt_time(syear);
                    hrSummaryInfo.setBt_mac("00:00:00:00:00:00");
                    hrSummaryInfo.setHight(hight);
                    hrSummaryInfo.setLow(low);
                    hrSummaryInfo.setIsupload(1);
                    hrSummaryInfos.add(hrSummaryInfo);
                    syear = DateConvertUtils.getTimesmorning(bt_time);
                    eyear = DateConvertUtils.getTimesnight(bt_time); // 获取开始结束时间
                    // The new day starts from this single reading; the ternaries keep hight at
                    // least 0 and low at most 255, so a reading of 300 gives hight 300 and low
                    // 255.
                    hight = heartInfo.getValue() > 0 ? heartInfo.getValue() : 0;
                    low = heartInfo.getValue() < 255 ? heartInfo.getValue() : 255;
                }
                // 计算完所有数据后添加最后一组数据
                if (i == heartInfos.size() - 1) {
                    HrSummaryInfo hrSummaryInfo = new HrSummaryInfo();
                    hrSummaryInfo.setBt_time(syear);
                    hrSummaryInfo.setBt_mac("00:00:00:00:00:00");
                    hrSummaryInfo.setHight(hight);
                    hrSummaryInfo.setLow(low);
                    hrSummaryInfo.setIsupload(1);
                    hrSummaryInfos.add(hrSummaryInfo);
                }
            }
        }
        return hrSummaryInfos;
    }

    /**
     * 统计压力数据
     */
    public static List<PressSummaryInfo> pressDataCount(List<PressInfo> pressInfos) {
        // Averages pressure per calendar day; the day grouping and flushing are the same as in the
        // other per-day counters.
        if (pressInfos == null) return null;
        List<PressSummaryInfo> pressSummaryInfos = null;
        if (null != pressInfos && pressInfos.size() != 0) {
            pressSummaryInfos = new ArrayList<>();
            long syear = 0;// 开始时间
            long eyear = 0;// 结束时间
            int sum = 0;
            int dataCount = 0;

            for (int i = 0; i < pressInfos.size(); i++) {
                PressInfo pressInfo = pressInfos.get(i);
                long bt_time = pressInfo.getBt_time();
                if (syear == 0 || eyear == 0) {
                    syear = DateConvertUtils.getTimesmorning(bt_time);
                    eyear = DateConvertUtils.getTimesnight(bt_time); // 获取开始结束时间
                }

                // The first record always falls inside its own freshly computed window, so
                // dataCount is at least 1 before any division below.
                if (bt_time >= syear && bt_time <= eyear) {
                    sum += pressInfo.getPressure();
                    dataCount++;
                } else {
                    PressSummaryInfo pressSummaryInfo = new PressSummaryInfo();
                    pressSummaryInfo.setBt_time(syear);
                    pressSummaryInfo.setBt_mac("00:00:00:00:00:00");
                    // The average uses integer division and truncates; a day with readings summing
                    // to 95 over 3 records gives 31.
                    pressSummaryInfo.setAverPressure(sum / dataCount);
                    pressSummaryInfo.setIsupload(1);
                    pressSummaryInfos.add(pressSummaryInfo);
                    syear = DateConvertUtils.getTimesmorning(bt_time);
                    eyear = DateConvertUtils.getTimesnight(bt_time); // 获取开始结束时间
                    sum = pressInfo.getPressure() + 0;
                    dataCount = 1;
                }

                // 计算完所有数据后添加最后一组数据
                if (i == pressInfos.size() - 1) {
                    PressSummaryInfo pressSummaryInfo = new PressSummaryInfo();
                    pressSummaryInfo.setBt_time(syear);
                    pressSummaryInfo.setBt_mac("00:00:00:00:00:00");
                    pressSummaryInfo.setAverPressure(sum / dataCount);
                    pressSummaryInfo.setIsupload(1);
                    pressSummaryInfos.add(pressSummaryInfo);
                }
            }
        }
        return pressSummaryInfos;
    }

    /**
     * 统计血氧数据
     */
    public static List<Spo2SummaryInfo> Spo2DataCount(List<Spo2Info> spo2Infos) {
        if (spo2Infos == null) return null;
        List<Spo2SummaryInfo> spo2SummaryInfos = null;
        if (null != spo2Infos && spo2Infos.size() != 0) {
            spo2SummaryInfos = new ArrayList<>();
            // Same per-day high and low scheme as hrDataCount, with the low sentinel and clamp at
            // 100 instead of 255.
            int hight = 0;// 最高
            int low = 100; // 最低
            long syear = 0;// 开始时间
            long eyear = 0;// 结束时间
            for (int i = 0; i < spo2Infos.size(); i++) {
                Spo2Info spo2Info = spo2Infos.get(i);
                long bt_time = spo2Info.getBt_time();
                if (syear == 0 || eyear == 0) {
                    syear = DateConvertUtils.getTimesmorning(bt_time);
                    eyear = DateConvertUtils.getTimesnight(bt_time); // 获取开始结束时间
                }

                if (bt_time >= syear && bt_time <= eyear) {
                    if (hight < spo2Info.getSaturation())
                        hight = spo2Info.getSaturation();
                    if (spo2Info.getSaturation() < low)
                        low = spo2Info.getSaturation();

                } else {
                    Spo2SummaryInfo spo2SummaryInfo = new Spo2SummaryInfo();
                    spo2SummaryInfo.setBt_time(syear);
                    spo2SummaryInfo.setBt_mac("00:00:00:00:00:00");
                    spo2SummaryInfo.setLow(low);
                    spo2SummaryInfo.setHight(hight);
                    spo2SummaryInfo.setIsupload(1);
                    spo2SummaryInfos.add(spo2SummaryInfo);
                    syear = DateConvertUtils.getTimesmorning(bt_time);
                    eyear = DateConvertUtils.getTimesnight(bt_time); // 获取开始结束时间
                    // The values are clamped into the 0 to 100 range used as sentinels, so a
                    // saturation above 100 still sets hight but leaves low at 100.
                    hight = spo2Info.getSaturation() > 0 ? spo2Info.getSaturation() : 0;
                    low = spo2Info.getSaturation() < 100 ? spo2Info.getSaturation() : 100;
                }
                // 计算完所有数据后添加最后一组数据
                if (i == spo2Infos.size() - 1) {
                    Spo2SummaryInfo spo2SummaryInfo = new Spo2SummaryInfo();
                    spo2SummaryInfo.setBt_time(syear);
                    spo2SummaryInfo.setBt_mac("00:00:00:00:00:00");
                    spo2SummaryInfo.setLow(low);
                    spo2SummaryInfo.setHight(hight);
                    spo2SummaryInfo.setIsupload(1);
                    spo2SummaryInfos.add(spo2SummaryInfo);
                }
            }
        }
        return spo2SummaryInfos;
    }

    /**
     * 统计血压数据
     */
    public static List<ZY017BpSummaryInfo> BPDataCount(List<ZY017BpInfo> ZY017BpInfos) {
        if (ZY017BpInfos == null) return null;
        List<ZY017BpSummaryInfo> ZY017BpSummaryInfos = null;
        if (null != ZY017BpInfos && ZY017BpInfos.size() != 0) {
            ZY017BpSummaryInfos = new ArrayList<>();
            long syear = 0;// 开始时间
            long eyear = 0;// 结束时间
            // Three running sums share one counter, so each day's three averages cover exactly the
            // same records.
            int highValueSum = 0;
            int lowValueSum = 0;
            int plusSum = 0;
            int dataCount = 0;
            for (int i = 0; i < ZY017BpInfos.size(); i++) {
                ZY017BpInfo ZY017BpInfo = ZY017BpInfos.get(i);
                long bt_time = ZY017BpInfo.getBt_time();
                if (syear == 0 || eyear == 0) {
                    syear = DateConvertUtils.getTimesmorning(bt_time);
                    eyear = DateConvertUtils.getTimesnight(bt_time); // 获取开始结束时间
                }

                if (bt_time >= syear && bt_time <= eyear) {
                    highValueSum += ZY017BpInfo.getHighValue();
                    lowValueSum += ZY017BpInfo.getLowValue();
                    plusSum += ZY017BpInfo.getPlus();
                    dataCount++;
                } else {
                    ZY017BpSummaryInfo ZY017BpSummaryInfo = new ZY017BpSummaryInfo();
                    ZY017BpSummaryInfo.setBt_time(syear);
                    ZY017BpSummaryInfo.setBt_mac("00:00:00:00:00:00");
                    // Each average truncates; for example, systolic values 121 and 124 give 245 /
                    // 2 = 122.
                    ZY017BpSummaryInfo.setAverhighValue(highValueSum / dataCount);
                    ZY017BpSummaryInfo.setAverlowValue(lowValueSum / dataCount);
                    ZY017BpSummaryInfo.setAverplus(plusSum / dataCount);
                    ZY017BpSummaryInfo.setIsupload(1);
                    ZY017BpSummaryInfos.add(ZY017BpSummaryInfo);
                    syear = DateConvertUtils.getTimesmorning(bt_time);
                    eyear = DateConvertUtils.getTimesnight(bt_time); // 获取开始结束时间
                    highValueSum = ZY017BpInfo.getHighValue() + 0;
                    lowValueSum = ZY017BpInfo.getLowValue() + 0;
                    plusSum = ZY017BpInfo.getPlus() + 0;
                    dataCount = 1;
                }

                // 计算完所有数据后添加最后一组数据
                if (i == ZY017BpInfos.size() - 1) {
                    ZY017BpSummaryInfo ZY017BpSummaryInfo = new ZY017BpSummaryInfo();
                    ZY017BpSummaryInfo.setBt_time(syear);
                    ZY017BpSummaryInfo.setBt_mac("00:00:00:00:00:00");
                    ZY017BpSummaryInfo.setAverhighValue(highValueSum / dataCount);
                    ZY017BpSummaryInfo.setAverlowValue(lowValueSum / dataCount);
                    ZY017BpSummaryInfo.setAverplus(plusSum / dataCount);
                    ZY017BpSummaryInfo.setIsupload(1);
                    ZY017BpSummaryInfos.add(ZY017BpSummaryInfo);
                }
            }
        }
        return ZY017BpSummaryInfos;
    }

    /**
     * 此方法为计算当前时间段内所有运动量之和
     *
     * @param stepInfos 运动数据
     * @param date      需要计算的日期
     * @return 当天运动总量
     */
    public static StepSummaryInfo SportDataCount(List<StepInfo> stepInfos, long date) {
        // Totals every record in the list without checking timestamps; date only sets the result's
        // bt_time via DateTools.getTimesmorning. Null or empty input returns null.
        if (stepInfos == null) return null;

        StepSummaryInfo stepSummaryInfo = null;
        if (null != stepInfos && !stepInfos.isEmpty()) {
            stepSummaryInfo = new StepSummaryInfo();
            long totalStep = 0;
            long totalDis = 0;
            long totalCal = 0;
            for (int i = 0; i < stepInfos.size(); i++) {
                StepInfo baseInfo = stepInfos.get(i);
                totalStep += baseInfo.getSteps();
                totalCal += baseInfo.getCalories();
                totalDis += baseInfo.getDistance();
            }
            stepSummaryInfo.setSteps(totalStep);
            stepSummaryInfo.setCalories(totalCal);
            stepSummaryInfo.setDistance(totalDis);
            stepSummaryInfo.setBt_time(DateTools.getTimesmorning(date));
        }
        return stepSummaryInfo;
    }

    /**
     * 此方法把睡眠数据按状态分割
     *
     * @param data_sleep 当天睡眠数据
     * @return 当天睡眠质量
     */
    public static SleepPeriodInfo divideSleepByType(List<SleepInfo> data_sleep) {
        // Counts records per stage and merges runs of consecutive records with the same type into
        // chart segments; null or empty input returns null.
        if (data_sleep == null) return null;
        SleepPeriodInfo sleepPeriodInfo = new SleepPeriodInfo();
        List<SleepChartViewData> sleepChartViewDataList = new ArrayList<>();
        if (null != data_sleep && !data_sleep.isEmpty()) {
            long startTime = data_sleep.get(0).getBt_time();
            // type_count holds the type of the run being built, not a count.
            int type_count = data_sleep.get(0).getType();
            long startType = data_sleep.get(0).getBt_time();
            long endType = data_sleep.get(0).getBt_time();
            int deep = 0;
            int light = 0;
            int offset = 0;
            for (int i = 0; i < data_sleep.size(); i++) {
                SleepInfo sleepInfo = data_sleep.get(i);
                int type = sleepInfo.getType();
                // These are record counts, not durations; a type outside 1 to 3 still forms chart
                // segments but adds to no total.
                if (type == 1) {
                    light += 1;
                } else if (type == 2) {
                    deep += 1;
                } else if (type == 3) {
                    offset += 1;
                }
                // A run's end is the time of its last matching record, so the next segment starts
                // at the record that broke the run rather than where this one ended.
                if (type == type_count) {
                    endType = sleepInfo.getBt_time();
                } else {
                    // The run just ended is emitted before the state moves to the new type.
                    SleepChartViewData chartViewData = new SleepChartViewData();
                    chartViewData.setStarttime(startType);
                    chartViewData.setEndTime(endType);
                    chartViewData.setType(type_count);
                    sleepChartViewDataList.add(chartViewData);
                    startType = sleepInfo.getBt_time();
                    endType = sleepInfo.getBt_time();
                    type_count = type;
                }
                // The final record closes the open run; if that record itself changed the type,
                // the final segment starts and ends at the same time.
                if (i == data_sleep.size() - 1) {
                    endType = sleepInfo.getBt_time();
                    SleepChartViewData chartViewData = new SleepChartViewData();
                    chartViewData.setStarttime(startType);
                    chartViewData.setEndTime(endType);
                    chartViewData.setType(type_count);
                    sleepChartViewDataList.add(chartViewData);
                }

                // These setters run on every iteration, so only the values from the last record
                // remain, and the list reference is the one filled above.
                sleepPeriodInfo.setDateTime(startTime);
                sleepPeriodInfo.setSleep_awake(offset);
                sleepPeriodInfo.setSleep_light(light);
                sleepPeriodInfo.setSleep_deep(deep);
                sleepPeriodInfo.setSleepChartViewDataList(sleepChartViewDataList);

            }
            return sleepPeriodInfo;
        }
        return null;
    }


    /**
     * 一代手表的睡眠处理方式
     *
     * @param data_sleep 当天睡眠数据
     * @return 当天睡眠质量
     */
    public static SleepPeriodInfo divideSleepByType2(List<SleepInfo> data_sleep) {
        // Like divideSleepByType, but the stage totals add each record's offset minutes for types
        // 6, 7 and 8, and it also averages breathing values.
        if (data_sleep == null) return null;
        SleepPeriodInfo sleepPeriodInfo = new SleepPeriodInfo();
        List<SleepChartViewData> sleepChartViewDataList = new ArrayList<>();
        if (null != data_sleep && !data_sleep.isEmpty()) {
            long startTime = data_sleep.get(0).getBt_time();
            int type_count = data_sleep.get(0).getType();
            long startType = data_sleep.get(0).getBt_time();
            long endType = data_sleep.get(0).getBt_time();
            int deep = 0;
            int light = 0;
            int offset = 0;
            int breath = 0;
            int breathCount = 0;

            for (int i = 0; i < data_sleep.size(); i++) {
                SleepInfo sleepInfo = data_sleep.get(i);
                int type = sleepInfo.getType();


                if (type == 6) {
                    light += data_sleep.get(i).getOffsetTime();
                } else if (type == 7) {
                    deep += data_sleep.get(i).getOffsetTime();//获取偏移时间 分钟
                } else if (type == 8) {
                    offset += data_sleep.get(i).getOffsetTime();//获取偏移时间 分钟
                }
                // Only positive breath readings count, so zero entries neither add to the sum nor
                // dilute the average.
                if (sleepInfo.getBreath() > 0) {
                    breath += sleepInfo.getBreath();
                    breathCount++;
                }
                if (type == type_count) {
                    endType = sleepInfo.getBt_time();
                } else {
                    // Record i-1 exists whenever this branch runs, because at index 0 the type
                    // always equals the initial type_count.
                    SleepChartViewData chartViewData = new SleepChartViewData();
                    chartViewData.setStarttime(startType);
                    // The closed segment ends at the previous record's time, since endType is only
                    // refreshed in the same-type branch.
                    chartViewData.setEndTime(data_sleep.get(i - 1).getBt_time());
                    chartViewData.setType(type_count);
                    sleepChartViewDataList.add(chartViewData);
                    startType = sleepInfo.getBt_time();
                    type_count = type;
                }
                // The final segment runs from the start of the open run to the last record's time.
                if (i == data_sleep.size() - 1) {
                    endType = sleepInfo.getBt_time();
                    SleepChartViewData chartViewData = new SleepChartViewData();
                    chartViewData.setStarttime(startType);
                    chartViewData.setEndTime(endType);
                    chartViewData.setType(type_count);
                    sleepChartViewDataList.add(chartViewData);
                }
                sleepPeriodInfo.setDateTime(startTime);
                sleepPeriodInfo.setSleep_awake(offset);
                sleepPeriodInfo.setSleep_light(light);
                sleepPeriodInfo.setSleep_deep(deep);
                // The breath quality is set only when at least one positive reading was seen, and
                // it is truncated by integer division, for example (14 + 17) / 2 = 15.
                if (breathCount > 0)
                    sleepPeriodInfo.setBreathQuality(breath / breathCount);
                sleepPeriodInfo.setSleepChartViewDataList(sleepChartViewDataList);

            }
            return sleepPeriodInfo;
        }
        return null;
    }

    /**
     * 新的一代手表的处理方式
     *
     * @param data_sleep 当天睡眠数据
     * @param hourZero   当天零点的时间戳
     * @return 当天睡眠质量
     */
    public static SleepPeriodInfo divideSleepByType4(List<SleepInfo> data_sleep, long hourZero) {
        // Each recognised record becomes its own chart segment instead of being merged into runs;
        // null or empty input returns null.
        if (data_sleep == null) return null;
        SleepPeriodInfo sleepPeriodInfo = new SleepPeriodInfo();
        List<SleepChartViewData> sleepChartViewDataList = new ArrayList<>();
        if (null != data_sleep && !data_sleep.isEmpty()) {
            long dayTimeNight = hourZero + 12 * 2400;//hourZero 之后 8 小时的时间戳
            int deep = 0;
            int light = 0;
            int offset = 0;
            int breath = 0;
            int breathCount = 0;
            int sleepNight = 0;
            int sleep_sObreath = 0;
            for (int i = 0; i < data_sleep.size(); i++) {
                SleepInfo sleepInfo = data_sleep.get(i);
                int type = sleepInfo.getType();

                // Types 6, 7, 8 and 10 feed the light, deep, awake and nap totals; the stage
                // constants differ from those used by divideSleepByType.
                switch (type) {
                    case 6:
                        light += data_sleep.get(i).getOffsetTime();//获取偏移时间 分钟
                        break;
                    case 7:
                        deep += data_sleep.get(i).getOffsetTime();//获取偏移时间 分钟
                        break;
                    case 8:
                        offset += data_sleep.get(i).getOffsetTime();//获取偏移时间 分钟
                        break;
                    case 10:
                        sleep_sObreath += data_sleep.get(i).getOffsetTime();
                        break;
                    // The continue skips the breath, night and chart steps below, so records of
                    // other types leave no trace in the result. If every record is skipped, the
                    // returned object has none of its setters called.
                    default:
                        // 其他类型的数据直接跳过
                        continue;
                }


                // sleepNight is a snapshot of light plus deep as of the last recognised record at
                // or before the cutoff, so it also includes any records earlier than hourZero.
                if (sleepInfo.getBt_time() <= dayTimeNight) {
                    sleepNight = light + deep;
                }

                if (sleepInfo.getBreath() > 0) {
                    breath += sleepInfo.getBreath();
                    breathCount++;
                }

                long startType = sleepInfo.getBt_time();
                // The offset is in minutes; a record at 1000 with offsetTime 5 gives a segment
                // ending at 1000 + 300 = 1300.
                int offsetTime = sleepInfo.getOffsetTime() * 60;
                long endType = startType + offsetTime;
                SleepChartViewData chartViewData = new SleepChartViewData();
                chartViewData.setStarttime(sleepInfo.getBt_time());
                chartViewData.setEndTime(endType);
                chartViewData.setType(type);
                sleepChartViewDataList.add(chartViewData);
                // The date is always set to 0 here, unlike the other sleep methods, which use the
                // first record's time.
                sleepPeriodInfo.setDateTime(0);
                sleepPeriodInfo.setSleep_awake(offset);
                sleepPeriodInfo.setSleep_light(light);
                sleepPeriodInfo.setSleep_deep(deep);
                sleepPeriodInfo.setSleep_nap(sleep_sObreath);
                sleepPeriodInfo.setSleepAtNightTotal(sleepNight);
                if (breathCount > 0)
                    sleepPeriodInfo.setBreathQuality(breath / breathCount);
                sleepPeriodInfo.setSleepChartViewDataList(sleepChartViewDataList);
            }
            return sleepPeriodInfo;
        }
        return null;
    }
}
