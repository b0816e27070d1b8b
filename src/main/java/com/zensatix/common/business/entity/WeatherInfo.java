/*
 * Holds current weather for one place: province, city and name, the current text code,
 * temperature, wind class and wind direction, an update time, and a list of WeatherEnty forecast
 * entries. It also carries display values for the current icon and text. Like WeatherEnty, the
 * coded fields start with fixed preset values, and nothing here derives the display values from
 * them. It is a plain holder that is filled and read through setters and getters.
 */
package com.zensatix.common.business.entity;

import com.zensatix.common.BaseInfo;

import java.util.List;

public class WeatherInfo extends BaseInfo {
    /**
     * Location strings start empty rather than null, so string calls on them are fine before they
     * are set.
     */
    private String province="";
    private String city="";
    private String name="";
    /**
     * Preset values stay in place until a setter replaces them.
     */
    private int Now_text=3;
    private double Now_temp=-10.2;
    private int Now_wind_class=6;
    private int Now_wind_dir=3;

    /**
     * A long value, so it can hold numbers beyond the int range.
     */
    private long uptime=1591411358;

    //展示的天气信息
    public int currentWeatherIcon;
    public String currentWeatherText;

    /**
     * Null until set, so callers must check before iterating it.
     */
    private List<WeatherEnty> weatherEntyList;


    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNow_text() {
        return Now_text;
    }

    /**
     * The parameter and the field differ in case, so the assignment needs no "this".
     */
    public void setNow_text(int now_text) {
        Now_text = now_text;
    }

    public double getNow_temp() {
        return Now_temp;
    }

    public void setNow_temp(double now_temp) {
        Now_temp = now_temp;
    }

    public int getNow_wind_class() {
        return Now_wind_class;
    }

    public void setNow_wind_class(int now_wind_class) {
        Now_wind_class = now_wind_class;
    }

    public int getNow_wind_dir() {
        return Now_wind_dir;
    }

    public void setNow_wind_dir(int now_wind_dir) {
        Now_wind_dir = now_wind_dir;
    }

    public long getUptime() {
        return uptime;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public List<WeatherEnty> getWeatherEntyList() {
        return weatherEntyList;
    }

    public void setWeatherEntyList(List<WeatherEnty> weatherEntyList) {
        // Keeps the caller's list itself, so later changes to that list show through the getter.
        this.weatherEntyList = weatherEntyList;
    }

    public int getCurrentWeatherIcon() {
        return currentWeatherIcon;
    }

    public void setCurrentWeatherIcon(int currentWeatherIcon) {
        this.currentWeatherIcon = currentWeatherIcon;
    }

    public String getCurrentWeatherText() {
        return currentWeatherText;
    }

    public void setCurrentWeatherText(String currentWeatherText) {
        this.currentWeatherText = currentWeatherText;
    }

    @Override
    public String toString() {
        // Prints the forecast list through its own toString, which includes each WeatherEnty's
        // toString; it does not include the base class output.
        return "WeatherInfo{" +
                "province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", name='" + name + '\'' +
                ", Now_text=" + Now_text +
                ", Now_temp=" + Now_temp +
                ", Now_wind_class=" + Now_wind_class +
                ", Now_wind_dir=" + Now_wind_dir +
                ", uptime=" + uptime +
                ", currentWeatherIcon=" + currentWeatherIcon +
                ", currentWeatherText=" + currentWeatherText +
                ", weatherEntyList=" + weatherEntyList +
                '}';
    }
}
