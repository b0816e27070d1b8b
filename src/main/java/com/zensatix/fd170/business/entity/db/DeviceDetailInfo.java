/*
 * Holds one user's device feature settings, one field per feature, with the user id as a string.
 * Every setting is a boxed Integer, so a setting that was never written stays null rather than 0,
 * and toString prints it as null. The text ends with the BaseInfo string after "} ".
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_device_setting")
public class DeviceDetailInfo extends BaseInfo {
    public String userId; //用户ID

    /**
     * All seven settings are Integer, not int, so code that unboxes one into a plain int must
     * check for null first or get a NullPointerException.
     */
    public Integer sedentary; // 久坐提醒
    public Integer auto_hr; //自动心率检测
    public Integer bt_disconnect; //断开警告
    public Integer rw_bright; //手腕亮屏
    public Integer rw_cut; //手腕切歌
    public Integer music_control; //音量控制
    public Integer weather_push; //天气推送

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored object as is, including null when the setting was never set.
     */
    public Integer getSedentary() {
        return sedentary;
    }

    public void setSedentary(Integer sedentary) {
        this.sedentary = sedentary;
    }

    public Integer getAuto_hr() {
        return auto_hr;
    }

    public void setAuto_hr(Integer auto_hr) {
        this.auto_hr = auto_hr;
    }

    public Integer getBt_disconnect() {
        return bt_disconnect;
    }

    public void setBt_disconnect(Integer bt_disconnect) {
        this.bt_disconnect = bt_disconnect;
    }

    public Integer getRw_bright() {
        return rw_bright;
    }

    public void setRw_bright(Integer rw_bright) {
        this.rw_bright = rw_bright;
    }

    public Integer getRw_cut() {
        return rw_cut;
    }

    public void setRw_cut(Integer rw_cut) {
        this.rw_cut = rw_cut;
    }

    public Integer getMusic_control() {
        return music_control;
    }

    public void setMusic_control(Integer music_control) {
        this.music_control = music_control;
    }

    public Integer getWeather_push() {
        return weather_push;
    }

    public void setWeather_push(Integer weather_push) {
        this.weather_push = weather_push;
    }

    @Override
    public String toString() {
        // Settings print in declaration order; for example userId u1 with only sedentary 1 set
        // gives DeviceDetailInfo{userId='u1', sedentary=1, auto_hr=null, ...} followed by the
        // inherited string.
        return "DeviceDetailInfo{" +
                "userId='" + userId + '\'' +
                ", sedentary=" + sedentary +
                ", auto_hr=" + auto_hr +
                ", bt_disconnect=" + bt_disconnect +
                ", rw_bright=" + rw_bright +
                ", rw_cut=" + rw_cut +
                ", music_control=" + music_control +
                ", weather_push=" + weather_push +
                "} " + super.toString();
    }
}
