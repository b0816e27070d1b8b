/*
 * A plain data holder for a set of summary cards: each card has an open flag, a display date,
 * display values and a timestamp, and some also have chart lists. The Chinese field comments name
 * the cards as sleep, heart rate, blood oxygen, stress, a sport filter, body temperature and blood
 * pressure. The class has no logic of its own: callers fill it through setters and read it through
 * getters, so nothing keeps related fields in step. A second blood-pressure group, marked by the
 * zy017 suffix, sits beside the plain bp fields, and each group has its own flag, values and
 * timestamps.
 */
package com.zensatix.common.function.editcard;

import com.zensatix.common.function.editcard.info.AirPumpBPViewInfo;
import com.zensatix.common.function.editcard.info.BPViewInfo;
import com.zensatix.common.function.editcard.info.HrViewInfo;
import com.zensatix.common.function.editcard.info.PressViewInfo;

import java.util.List;

/**
 * There is no constructor, so a new instance starts with every flag false, every int and long 0,
 * and every String and List null until a setter runs.
 */
public class MainCardInfo {

    /**
     * Each open flag changes only through its setter, so every card starts collapsed.
     */
    private boolean SleepOpen = false;//展开睡眠数据
    private boolean HROpen = false;//展开心率数据
    private boolean OSOpen = false;//展开血氧数据
    private boolean PressOpen = false;//展开压力数据
    private boolean MROpen = false;//展开子运动筛选栏目数据
    private boolean TPOpen = false;//展开体温数据
    /**
     * Goes with the plain bp fields, while isBpOpen_zy017 below goes with the zy017 group; the two
     * are read through isBpOpen() and isBpOpen_zy017().
     */
    private boolean bpOpen = false;
    private boolean isBpOpen_zy017 = false;

    /**
     * Unbounded int; no value is checked, and it stays 0 until setMrType is called.
     */
    private int mrType;//运动类型

    /**
     * Returns the stored reference itself, so a caller that changes the returned list changes this
     * object's state too; it is null until the setter runs.
     */
    public List<BPViewInfo> getBpViewInfoList() {
        return bpViewInfoList;
    }

    /**
     * Stores the caller's list reference as is, without copying it or checking it for null.
     */
    public void setBpViewInfoList(List<BPViewInfo> bpViewInfoList) {
        this.bpViewInfoList = bpViewInfoList;
    }

    /**
     * Unlike the plain blood-pressure data, which is a list, the zy017 chart data is a single
     * AirPumpBPViewInfo.
     */
    public AirPumpBPViewInfo getBpViewInfo_zy017() {
        return bpViewInfo_zy017;
    }

    public void setBpViewInfo_zy017(AirPumpBPViewInfo bpViewInfo_zy017) {
        this.bpViewInfo_zy017 = bpViewInfo_zy017;
    }

    /**
     * Date and value are kept as Strings, so any number formatting happens before the setter and
     * no numeric check is done here.
     */
    private String TPDate;//体温日期
    private String TPValue;//体温的值

    public boolean isTPOpen() {
        return TPOpen;
    }

    public void setTPOpen(boolean TPOpen) {
        this.TPOpen = TPOpen;
    }

    public String getTPDate() {
        return TPDate;
    }

    public void setTPDate(String TPDate) {
        this.TPDate = TPDate;
    }

    public String getTPValue() {
        return TPValue;
    }

    public void setTPValue(String TPValue) {
        this.TPValue = TPValue;
    }

    /**
     * Plain ints defaulting to 0; the class does not check them against each other or against the
     * size of hrInfoList.
     */
    private int lastHrIndex;
    private int firstHrIndex;

    public int getLastHrIndex() {
        return lastHrIndex;
    }

    public void setLastHrIndex(int lastHrIndex) {
        this.lastHrIndex = lastHrIndex;
    }

    public int getFirstHrIndex() {
        return firstHrIndex;
    }

    public void setFirstHrIndex(int firstHrIndex) {
        this.firstHrIndex = firstHrIndex;
    }

    public List<HrViewInfo> getHrInfoList() {
        return hrInfoList;
    }

    public void setHrInfoList(List<HrViewInfo> hrInfoList) {
        this.hrInfoList = hrInfoList;
    }

    /**
     * Per the comment, this is the heart-rate data shown on the chart each time, and
     * dataHrInfoList below is the card chart data; both setters store references, so passing one
     * list to both makes them share it.
     */
    private List<HrViewInfo> hrInfoList;//每次显示在图表的心率数据


    public List<PressViewInfo> getPressViewInfoList() {
        return pressViewInfoList;
    }

    public void setPressViewInfoList(List<PressViewInfo> pressViewInfoList) {
        this.pressViewInfoList = pressViewInfoList;
    }

    public List<HrViewInfo> getDataHrInfoList() {
        return dataHrInfoList;
    }

    public void setDataHrInfoList(List<HrViewInfo> dataHrInfoList) {
        this.dataHrInfoList = dataHrInfoList;
    }

    private List<HrViewInfo> dataHrInfoList;//心率数据卡片上的图表数据
    private List<PressViewInfo> pressViewInfoList;
    private List<BPViewInfo> bpViewInfoList;
    private AirPumpBPViewInfo bpViewInfo_zy017;

    public int getDeepTime() {
        return deepTime;
    }

    public void setDeepTime(int deepTime) {
        this.deepTime = deepTime;
    }

    public int getLightTime() {
        return lightTime;
    }

    public void setLightTime(int lightTime) {
        this.lightTime = lightTime;
    }

    public int getNapTime() {
        return napTime;
    }

    public void setNapTime(int napTime) {
        this.napTime = napTime;
    }

    public int getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

    /**
     * Four separate ints with no unit in the code; nothing requires deepTime + lightTime + napTime
     * + awakeTime to equal sleepTime, so a caller wanting that sum must set it.
     */
    private int deepTime;//深睡时间
    private int lightTime;//浅睡时间
    private int napTime;//小睡时间
    private int awakeTime;//清醒时间

    public int getMrType() {
        return mrType;
    }

    public void setMrType(int mrType) {
        this.mrType = mrType;
    }

    /**
     * All three are Strings, and mrDateType holds the sport date per its comment despite the
     * "Type" in its name.
     */
    private String mrDateType;//运动日期
    private String mrDistance;//运动距离
    private String mrCalorie;//运动卡路里

    public String getMrDateType() {
        return mrDateType;
    }

    public void setMrDateType(String mrDateType) {
        this.mrDateType = mrDateType;
    }

    public String getMrDistance() {
        return mrDistance;
    }

    public void setMrDistance(String mrDistance) {
        this.mrDistance = mrDistance;
    }

    public String getMrCalorie() {
        return mrCalorie;
    }

    public void setMrCalorie(String mrCalorie) {
        this.mrCalorie = mrCalorie;
    }

    /**
     * The text date here and hrDateTimestamp below are set separately, so a caller must update
     * both to keep them in step.
     */
    private String hrDate;
    private String hrValue;//心率的数值

    public String getHrDate() {
        return hrDate;
    }

    public void setHrDate(String hrDate) {
        this.hrDate = hrDate;
    }

    public String getHrValue() {
        return hrValue;
    }

    public void setHrValue(String hrValue) {
        this.hrValue = hrValue;
    }

    private String sleepDate;
    private int sleepTime;//睡眠总时长

    public String getSleepDate() {
        return sleepDate;
    }

    public void setSleepDate(String sleepDate) {
        this.sleepDate = sleepDate;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * The matching timestamp field is named preDateTimestamp, not pressDateTimestamp.
     */
    private String pressDate;
    private String pressValue;//压力卡片

    public String getPressDate() {
        return pressDate;
    }

    public void setPressDate(String pressDate) {
        this.pressDate = pressDate;
    }

    public String getPressValue() {
        return pressValue;
    }

    public void setPressValue(String pressValue) {
        this.pressValue = pressValue;
    }

    private String osDate;
    private String osValue;//血氧卡片

    public String getOsDate() {
        return osDate;
    }

    public void setOsDate(String osDate) {
        this.osDate = osDate;
    }

    public String getOsValue() {
        return osValue;
    }

    public void setOsValue(String osValue) {
        this.osValue = osValue;
    }

    //血压卡片
    private String bpDate;
    /**
     * High and low readings are Strings and bpStatus is an int, and the setters do not compare the
     * high value with the low value.
     */
    private String bpHighValue;
    private String bpLowValue;
    private int bpStatus;

    public String getBpDate() {
        return bpDate;
    }

    public void setBpDate(String bpDate) {
        this.bpDate = bpDate;
    }

    public String getBpHighValue() {
        return bpHighValue;
    }

    public void setBpHighValue(String bpHighValue) {
        this.bpHighValue = bpHighValue;
    }

    /**
     * Its setter, setBpLowValue, sits further down among the flag accessors.
     */
    public String getBpLowValue() {
        return bpLowValue;
    }

    public int getBpStatus() {
        return bpStatus;
    }

    public void setBpStatus(int bpStatus) {
        this.bpStatus = bpStatus;
    }

    public boolean isMROpen() {
        return MROpen;
    }

    public void setMROpen(boolean MROpen) {
        this.MROpen = MROpen;
    }

    public boolean isHROpen() {
        return HROpen;
    }

    public void setHROpen(boolean HROpen) {
        this.HROpen = HROpen;
    }

    public boolean isSleepOpen() {
        return SleepOpen;
    }

    /**
     * Assigns without "this." because the parameter sleepOpen differs from the field SleepOpen
     * only in case, so the two names do not collide.
     */
    public void setSleepOpen(boolean sleepOpen) {
        SleepOpen = sleepOpen;
    }

    public boolean isPressOpen() {
        return PressOpen;
    }

    public void setPressOpen(boolean pressOpen) {
        PressOpen = pressOpen;
    }

    public boolean isOSOpen() {
        return OSOpen;
    }

    public void setOSOpen(boolean OSOpen) {
        this.OSOpen = OSOpen;
    }

    public boolean isBpOpen() {
        return bpOpen;
    }

    public void setBpOpen(boolean bpOpen) {
        this.bpOpen = bpOpen;
    }

    public void setBpLowValue(String bpLowValue) {
        this.bpLowValue = bpLowValue;
    }

    /**
     * All six default to 0, so a card that was never set reads the same as one set to time 0.
     */
    private long hrDateTimestamp;
    private long sleepDateTimestamp;
    private long preDateTimestamp;
    private long osDateTimestamp;
    private long TPDateTimestamp;
    private long bpDateTimestamp;

    public long getHrDateTimestamp() {
        return hrDateTimestamp;
    }

    public void setHrDateTimestamp(long hrDateTimestamp) {
        this.hrDateTimestamp = hrDateTimestamp;
    }

    public long getSleepDateTimestamp() {
        return sleepDateTimestamp;
    }

    public void setSleepDateTimestamp(long sleepDateTimestamp) {
        this.sleepDateTimestamp = sleepDateTimestamp;
    }

    public long getPreDateTimestamp() {
        return preDateTimestamp;
    }

    public void setPreDateTimestamp(long preDateTimestamp) {
        this.preDateTimestamp = preDateTimestamp;
    }

    public long getOsDateTimestamp() {
        return osDateTimestamp;
    }

    public void setOsDateTimestamp(long osDateTimestamp) {
        this.osDateTimestamp = osDateTimestamp;
    }

    public long getTPDateTimestamp() {
        return TPDateTimestamp;
    }

    public void setTPDateTimestamp(long TPDateTimestamp) {
        this.TPDateTimestamp = TPDateTimestamp;
    }

    public long getBpDateTimestamp() {
        return bpDateTimestamp;
    }

    public void setBpDateTimestamp(long bpDateTimestamp) {
        this.bpDateTimestamp = bpDateTimestamp;
    }

    /**
     * The getter is named exactly like the field, and the setter drops the "is", giving
     * setBpOpen_zy017.
     */
    public boolean isBpOpen_zy017() {
        return isBpOpen_zy017;
    }

    public void setBpOpen_zy017(boolean bpOpen_zy017) {
        isBpOpen_zy017 = bpOpen_zy017;
    }

    public int getBpStatus_zy017() {
        return bpStatus_zy017;
    }

    public void setBpStatus_zy017(int bpStatus_zy017) {
        this.bpStatus_zy017 = bpStatus_zy017;
    }

    public String getBpDate_zy017() {
        return bpDate_zy017;
    }

    public void setBpDate_zy017(String bpDate_zy017) {
        this.bpDate_zy017 = bpDate_zy017;
    }

    /**
     * Start and end are set separately and are never checked for order, so end can fall before
     * start.
     */
    public long getBpEndDateTimeStamp_zy017() {
        return bpEndDateTimeStamp_zy017;
    }

    public void setBpEndDateTimeStamp_zy017(long bpEndDateTimeStamp_zy017) {
        this.bpEndDateTimeStamp_zy017 = bpEndDateTimeStamp_zy017;
    }

    public long getBpStartDateTimeStamp_zy017() {
        return bpStartDateTimeStamp_zy017;
    }

    public void setBpStartDateTimeStamp_zy017(long bpStartDateTimeStamp_zy017) {
        this.bpStartDateTimeStamp_zy017 = bpStartDateTimeStamp_zy017;
    }

    public String getBpHighValue_zy017() {
        return bpHighValue_zy017;
    }

    public void setBpHighValue_zy017(String bpHighValue_zy017) {
        this.bpHighValue_zy017 = bpHighValue_zy017;
    }

    public String getBpLowValue_zy017() {
        return bpLowValue_zy017;
    }

    public void setBpLowValue_zy017(String bpLowValue_zy017) {
        this.bpLowValue_zy017 = bpLowValue_zy017;
    }

    /**
     * Scalar fields of the zy017 blood-pressure group; they are separate from bpDate, bpHighValue,
     * bpLowValue and bpStatus and do not change when those do.
     */
    private String bpDate_zy017;
    private long bpEndDateTimeStamp_zy017;
    private long bpStartDateTimeStamp_zy017;
    private String bpHighValue_zy017;
    private String bpLowValue_zy017;
    private int bpStatus_zy017;

}
