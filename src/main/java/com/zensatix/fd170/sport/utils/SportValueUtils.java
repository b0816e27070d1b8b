/*
 * Keeps running distance and energy totals for a track in one shared, lazily created instance.
 * isValidPoiont measures each new point against the last point of the list. When the implied speed
 * lies between 0 and 180 km/h, it adds that segment to both totals. The getters report those
 * totals in other units, and clear drops the instance so the next getInstance starts from zero.
 */
package com.zensatix.fd170.sport.utils;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.text.DecimalFormat;
import java.util.List;

public class SportValueUtils {
    private static String TAG = "SportValueUtils";
    /**
     * Metres summed from accepted segments; getDistance divides by 1000 and getSportDistance
     * multiplies by 10.
     */
    float distance = 0;
    float speed = 0;
    /**
     * Held at 1000 times the reported value, so both energy getters divide by 1000.
     */
    float kcal = 0;
    private static SportValueUtils instance;
    DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private SportValueUtils() {
    }

    public static SportValueUtils getInstance() {
        if (instance == null) {
            instance = new SportValueUtils();
        }
        return instance;
    }

    public String getKcal() {
        // Rounds to a whole number: a stored 45600 gives "46", while getSportKCal truncates the
        // same value to 45.
        decimalFormat = new DecimalFormat("0");
        return decimalFormat.format(kcal / 1000);
    }

    public long getSportKCal() {
        return (long) (kcal / 1000);
    }

    public String getSpeed(List<SportTrackInfo> infos) {
        decimalFormat = new DecimalFormat("0.00");
        // Needs at least two points: speed is the total distance over the time between the first
        // and last point, so 1000 m over a span of 400 gives "9.00". Otherwise the last computed
        // speed is returned.
        if (infos != null && infos.size() > 1) {
            float spanTime = infos.get(infos.size() - 1).getBt_time() - infos.get(0).getBt_time();

            // m/s -> km/h
            speed = distance / spanTime * 3.6f;
             if (speed <= 0) {
                 speed = 0;
             }
        }
        return decimalFormat.format(speed);
    }

    private String addKcal(float distance, float speed) {
        //均匀移动的缓行速度0-6km/h，均匀移动的一般步行速度6-12km/h
        float stepSpan;//步长；
        int kcalVerStep;//每一步消耗的卡路里
        if (speed < 6 ) {
            stepSpan = 0.65f;
            kcalVerStep = 45;
        } else if (speed < 12 ) {
            stepSpan = 0.85f;
            kcalVerStep = 65;
        } else {
            stepSpan = 30;
            kcalVerStep = 1;
        }
        // Energy is steps times the per-step value of the speed band: 130 m at 5 km/h is 200 steps
        // × 45 = 9000, which getKcal reports as 9.
        float cal = distance / stepSpan * kcalVerStep;
        kcal += cal;

        return " kcal = " + kcal + " cal = " + cal+" stepSpan = " + stepSpan+" kcalVerStep = " + kcalVerStep;
    }

    private String addDistanceFromLatlng(float distance) {
        this.distance += distance;
        return " distance = " + this.distance + " currentDistance = " + distance;
    }

    public String getDistance() {
        decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(distance / 1000);
    }

    public long getSportDistance() {
        return (long) (distance * 10);
    }

    /**
     * 过滤动静，单双星的点
     *
     * @param context
     * @param infos
     * @param info
     * @return
     */
    public boolean isValidPoiont(Context context, List<SportTrackInfo> infos, SportTrackInfo info) {
        if (infos == null || infos.size() <= 0 || info == null)
            return false;

        // The list's last element is the reference point, so the list's order decides which
        // segment is measured.
        SportTrackInfo point = infos.get(infos.size() - 1);
        LatLng from = new LatLng(point.getLatitude(), point.getLongitude());
        LatLng to = new LatLng(info.getLatitude(), info.getLongitude());
        float distance = AMapUtils.calculateLineDistance(from, to);

        if (distance<1.f){
            LoggerUtil.i(TAG, "distance < 1" , "LogData/gps.txt", false);
            return false;
        }

        // Jumps longer than this are accepted with no speed check and add nothing to either total.
        if (distance > 655.35) {
            return true;
        }

        // A zero span makes the speed infinite and a negative span makes it negative, so both are
        // rejected below; 50 m over a span of 10 gives 18 km/h and is accepted.
        long spanTime = info.getCurrentUtcTime() - infos.get(infos.size() - 1).getCurrentUtcTime();

        // m/s -> km/h
        float speed = distance / spanTime * 3.6f;
        if (speed < 180 && speed > 0) {
            String s = addDistanceFromLatlng(distance);
            String s1 = addKcal(distance, speed);
            LoggerUtil.i(TAG, "speed > 0 && speed < 180" +s+s1+ "  spanTime = " + spanTime, "LogData/gps.txt", false);
            return true;
        } else {
            LoggerUtil.i(TAG, "speed <= 0 && speed >= 180 distance = " + distance + "  spanTime = " + spanTime, "LogData/gps.txt", false);
        }
        return false;
    }

    /**
     * 清空当前对象
     */
    public void clear() {
        distance = 0;
        speed = 0;
        instance = null;
    }
}
