/*
 * Holds one forecast entry: high and low temperature, day and night codes for wd, wc and text, and
 * a date, plus display fields for an icon, text, aqi and air text. The coded fields start with
 * fixed preset values rather than zero, and the display fields start empty. Nothing in this class
 * converts the codes into the display values. Both sets are filled through plain setters.
 */
package com.zensatix.common.business.entity;

public class WeatherEnty {
    /**
     * Preset values stay in place until a setter or the long constructor replaces them.
     */
    private double high=34.2;
    private double low=-2.3;
    private int wd_day=1;
    private int wd_night=2;
    private int wc_day=3;
    private int wc_night=4;
    private int text_day=5;
    private int text_night=6;
    /**
     * A long value, so it can hold numbers beyond the int range.
     */
    private long date=1591718400;

    /**
     * Public and unset by default: 0 for the ints, null for the strings.
     */
    public int weathericon;
    public String weathertext;
    public int aqi;
    public String airtext;

    /**
     * Keeps every preset value.
     */
    public WeatherEnty() {
    }
    /**
     * Replaces only the date; all other preset values stay.
     */
    public WeatherEnty(long date) {
        this.date=date;
    }

    public double getHigh() {
        return high;
    }

    /**
     * Setters store values as given, with no check that low stays below high.
     */
    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public int getWd_day() {
        return wd_day;
    }

    public void setWd_day(int wd_day) {
        this.wd_day = wd_day;
    }

    public int getWd_night() {
        return wd_night;
    }

    public void setWd_night(int wd_night) {
        this.wd_night = wd_night;
    }

    public int getWc_day() {
        return wc_day;
    }

    public void setWc_day(int wc_day) {
        this.wc_day = wc_day;
    }

    public int getWc_night() {
        return wc_night;
    }

    public void setWc_night(int wc_night) {
        this.wc_night = wc_night;
    }

    public int getText_day() {
        return text_day;
    }

    public void setText_day(int text_day) {
        this.text_day = text_day;
    }

    public int getText_night() {
        return text_night;
    }

    public void setText_night(int text_night) {
        this.text_night = text_night;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getWeathericon() {
        return weathericon;
    }

    public void setWeathericon(int weathericon) {
        this.weathericon = weathericon;
    }

    public String getWeathertext() {
        return weathertext;
    }

    public void setWeathertext(String weathertext) {
        this.weathertext = weathertext;
    }

    public int getAqi() {
        return aqi;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }

    public String getAirtext() {
        return airtext;
    }

    /**
     * Air text is stored as given; no check ties it to the aqi value.
     */
    public void setAirtext(String airtext) {
        this.airtext = airtext;
    }

    @Override
    public String toString() {
        // Lists every field, with only the two strings in quotes, and includes no base class
        // output.
        return "WeatherEnty{" +
                "high=" + high +
                ", low=" + low +
                ", wd_day=" + wd_day +
                ", wd_night=" + wd_night +
                ", wc_day=" + wc_day +
                ", wc_night=" + wc_night +
                ", text_day=" + text_day +
                ", text_night=" + text_night +
                ", date=" + date +
                ", weathericon=" + weathericon +
                ", weathertext='" + weathertext + '\'' +
                ", aqi=" + aqi +
                ", airtext='" + airtext + '\'' +
                '}';
    }
}
