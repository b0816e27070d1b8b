/*
 * Holds one user's settings and is mapped by @DbTable to t_user_setting, with fields named exactly
 * like the columns FDUserSettingDao creates. Every setting is an Integer wrapper, so a setting
 * that was never read or assigned stays null rather than 0. Apart from getters and setters, the
 * class only provides toString.
 */
package com.zensatix.common.business.entity;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("t_user_setting")
public class UserSettingInfo extends BaseInfo {

    /**
     * Primary key of the settings table; FDUserSettingDao looks rows up by this value.
     */
    public String userId;
    /**
     * Null until set; unboxing a null setting to int throws NullPointerException.
     */
    public Integer downloadUpgradePackageAuto;
    public Integer messagePush;
    public Integer unitSetting;
    public Integer syncPersonalInf;
    public Integer syncSportData;
    public Integer syncHealthData;
    public Integer weightUpdateAuto;
    public Integer shareUsageData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getDownloadUpgradePackageAuto() {
        return downloadUpgradePackageAuto;
    }

    public void setDownloadUpgradePackageAuto(Integer downloadUpgradePackageAuto) {
        this.downloadUpgradePackageAuto = downloadUpgradePackageAuto;
    }

    public Integer getMessagePush() {
        return messagePush;
    }

    public void setMessagePush(Integer messagePush) {
        this.messagePush = messagePush;
    }

    public Integer getUnitSetting() {
        return unitSetting;
    }

    public void setUnitSetting(Integer unitSetting) {
        this.unitSetting = unitSetting;
    }

    public Integer getSyncPersonalInf() {
        return syncPersonalInf;
    }

    public void setSyncPersonalInf(Integer syncPersonalInf) {
        this.syncPersonalInf = syncPersonalInf;
    }

    /**
     * Setters and getters are plain field access with no range checks, so any Integer, including
     * null, is stored as given.
     */
    public void setWeightUpdateAuto(Integer weightUpdateAuto) {
        this.weightUpdateAuto = weightUpdateAuto;
    }

    public void setShareUsageData(Integer shareUsageData) {
        this.shareUsageData = shareUsageData;
    }

    public Integer getSyncSportData() {
        return syncSportData;
    }

    public void setSyncSportData(Integer syncSportData) {
        this.syncSportData = syncSportData;
    }

    public Integer getSyncHealthData() {
        return syncHealthData;
    }

    public void setSyncHealthData(Integer syncHealthData) {
        this.syncHealthData = syncHealthData;
    }

    public Integer getWeightUpdateAuto() {
        return weightUpdateAuto;
    }

    public Integer getShareUsageData() {
        return shareUsageData;
    }

    @Override
    public String toString() {
        // Some Integer values are printed in quotes and others are not; the output ends with the
        // base class's own toString.
        return "UserSettingInfo{" +
                "userId='" + userId + '\'' +
                ", downloadUpgradePackageAuto='" + downloadUpgradePackageAuto + '\'' +
                ", messagePush='" + messagePush + '\'' +
                ", unitSetting=" + unitSetting +
                ", syncPersonalInf='" + syncPersonalInf + '\'' +
                ", syncSportData=" + syncSportData +
                ", syncHealthData=" + syncHealthData +
                ", weightUpdateAuto='" + weightUpdateAuto + '\'' +
                ", shareUsageData='" + shareUsageData + '\'' +
                "} " + super.toString();
    }
}
