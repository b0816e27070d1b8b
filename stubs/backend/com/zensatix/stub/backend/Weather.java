/*
 * Makes up weather replies instead of fetching them, unlike a live weather service. Every value
 * comes from an eleven-place table, a cosine model of the season and a hash of place id, day and
 * purpose, so a place and day give the same figures on every call. register maps request names to
 * handlers. Each handler resolves the place with place, then builds its reply from high, low, sky,
 * wind, humidity and the other derived values.
 */
package com.zensatix.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static com.zensatix.stub.backend.Util.fail;
import static com.zensatix.stub.backend.Util.ok;

/**
 * Weather worked out from what is held for each place (position, yearly mean temperature and its
 * seasonal swing, usual air quality): the day's temperatures follow the season and the hour, the
 * sky, wind and air follow from the place and the date. Answers the app's weather service (7 and 3
 * days, now, air, 24 hours, place lookup) and the district weather of the map service.
 */
final class Weather {

    /**
     * id, name, name zh, city, city zh, province, province zh, country, country zh, lat, lon,
     * district code, yearly mean (C), seasonal swing (C, negative south of the equator), usual AQI,
     * time zone
     */
    private static final Object[][] PLACES = {
            {"101280601", "Shenzhen", "深圳", "Shenzhen", "深圳市", "Guangdong", "广东省", "China", "中国", 22.54, 114.06, "440300", 23.0, 6.5, 35, "Asia/Shanghai"},
            {"101280101", "Guangzhou", "广州", "Guangzhou", "广州市", "Guangdong", "广东省", "China", "中国", 23.13, 113.26, "440100", 22.5, 7.5, 45, "Asia/Shanghai"},
            {"101010100", "Beijing", "北京", "Beijing", "北京市", "Beijing", "北京市", "China", "中国", 39.90, 116.40, "110100", 12.5, 15.0, 80, "Asia/Shanghai"},
            {"101020100", "Shanghai", "上海", "Shanghai", "上海市", "Shanghai", "上海市", "China", "中国", 31.23, 121.47, "310100", 17.0, 11.0, 55, "Asia/Shanghai"},
            {"101210101", "Hangzhou", "杭州", "Hangzhou", "杭州市", "Zhejiang", "浙江省", "China", "中国", 30.27, 120.15, "330100", 17.0, 11.5, 55, "Asia/Shanghai"},
            {"101270101", "Chengdu", "成都", "Chengdu", "成都市", "Sichuan", "四川省", "China", "中国", 30.66, 104.06, "510100", 16.5, 10.0, 70, "Asia/Shanghai"},
            {"101200101", "Wuhan", "武汉", "Wuhan", "武汉市", "Hubei", "湖北省", "China", "中国", 30.59, 114.30, "420100", 17.0, 12.5, 65, "Asia/Shanghai"},
            {"101050101", "Harbin", "哈尔滨", "Harbin", "哈尔滨市", "Heilongjiang", "黑龙江省", "China", "中国", 45.80, 126.53, "230100", 4.5, 21.0, 60, "Asia/Shanghai"},
            {"2643743", "London", "伦敦", "London", "伦敦", "England", "英格兰", "United Kingdom", "英国", 51.51, -0.13, "", 11.0, 7.0, 30, "Europe/London"},
            {"5128581", "New York", "纽约", "New York", "纽约", "New York", "纽约州", "United States", "美国", 40.71, -74.01, "", 13.0, 12.0, 35, "America/New_York"},
            {"2147714", "Sydney", "悉尼", "Sydney", "悉尼", "New South Wales", "新南威尔士州", "Australia", "澳大利亚", -33.87, 151.21, "", 18.0, -5.0, 25, "Australia/Sydney"},
    };
    /**
     * icon, text en, text zh, chance (out of 100, cumulative), night icon
     */
    private static final Object[][] SKY = {
            {100, "Sunny", "晴", 35, 150}, {101, "Cloudy", "多云", 60, 151}, {104, "Overcast", "阴", 72, 104},
            {300, "Shower Rain", "阵雨", 80, 350}, {305, "Light Rain", "小雨", 86, 305}, {306, "Moderate Rain", "中雨", 91, 306},
            {302, "Thundershower", "雷阵雨", 94, 302}, {307, "Heavy Rain", "大雨", 96, 307}, {501, "Foggy", "雾", 98, 501},
            {502, "Haze", "霾", 100, 502},
    };
    private static final String[] DIR_EN = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final String[] DIR_ZH = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    private static final String[] SCALE_ZH = {"<3级", "<3级", "<3级", "3~4级", "4~5级", "5~6级"};

    void register(Map<String, BackendStub.Handler> h) {
        h.put("http_weather_location", c -> {
            Object[] p = place(c.param("location"));
            return p == null ? fail(Util.FAILED, "location not found") : ok(location(p, zh(c)));
        });
        h.put("http_weather_get_7d", c -> days(c, 7));
        // The 3-day handler takes an optional days parameter. A positive value is capped at 15,
        // and zero or a negative value falls back to 3.
        h.put("http_weather_get_3d", c -> days(c, c.params.optInt("days", 3) > 0 ? Math.min(15, c.params.optInt("days", 3)) : 3));
        h.put("http_weather_get_now", this::now);
        h.put("http_weather_air_now", this::air);
        h.put("http_weather_future", this::hours);
        h.put("/weather/v1/", this::district);
    }

    private static boolean zh(Call c) {
        return !c.param("lang").startsWith("en");
    }

    /**
     * The place named by "lon,lat" (the nearest), its id or its name.
     */
    private static Object[] place(String location) {
        String text = location.trim();
        if (text.matches("-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?")) {
            String[] parts = text.split(",");
            double lon = Double.parseDouble(parts[0].trim());
            double lat = Double.parseDouble(parts[1].trim());
            Object[] best = null;
            double bestDistance = Double.MAX_VALUE;
            for (Object[] p : PLACES) {
                double dLat = Math.toRadians((Double) p[9] - lat);
                double dLon = Math.toRadians((Double) p[10] - lon) * Math.cos(Math.toRadians(lat));
                double d = dLat * dLat + dLon * dLon;
                if (d < bestDistance) {
                    bestDistance = d;
                    best = p;
                }
            }
            return best;
        }
        for (Object[] p : PLACES) {
            if (p[0].equals(text) || p[11].equals(text) && !text.isEmpty()) {
                return p;
            }
        }
        for (Object[] p : PLACES) {
            if (!text.isEmpty() && (((String) p[1]).equalsIgnoreCase(text) || text.contains((String) p[2])
                    || text.toLowerCase(Locale.ROOT).contains(((String) p[1]).toLowerCase(Locale.ROOT)))) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject location(Object[] p, boolean zh) throws Exception {
        return new JSONObject().put("id", p[0]).put("name", zh ? p[2] : p[1]).put("adm2", zh ? p[4] : p[3])
                .put("adm1", zh ? p[6] : p[5]).put("country", zh ? p[8] : p[7]).put("lat", p[9]).put("lon", p[10])
                .put("location", p[10] + "," + p[9]);
    }

    /**
     * A number from 0 to 99 that follows from the place, the day and what it is for.
     */
    private static int draw(Object[] p, long day, String what) {
        int h = (p[0] + "|" + day + "|" + what).hashCode();
        h ^= h >>> 16;
        h *= 0x45d9f3b;
        h ^= h >>> 16;
        return Math.floorMod(h, 100);
    }

    private static long dayOf(long seconds) {
        return Util.floor(seconds, Calendar.DATE);
    }

    /**
     * The day's mean temperature from the season.
     */
    private static double seasonal(Object[] p, long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day * 1000);
        double doy = c.get(Calendar.DAY_OF_YEAR);
        return (Double) p[12] + (Double) p[13] * Math.cos(2 * Math.PI * (doy - 200) / 365.25);
    }

    private static int high(Object[] p, long day) {
        return (int) Math.round(seasonal(p, day) + 4 + (draw(p, day, "high") - 50) / 25.0);
    }

    private static int low(Object[] p, long day) {
        return (int) Math.round(seasonal(p, day) - 4 + (draw(p, day, "low") - 50) / 25.0);
    }

    /**
     * The temperature at a time: low before dawn, high mid-afternoon.
     */
    private static int temperature(Object[] p, long seconds) {
        long day = dayOf(seconds);
        double hour = (seconds - day) / 3600.0;
        double mid = (high(p, day) + low(p, day)) / 2.0;
        double half = (high(p, day) - low(p, day)) / 2.0;
        return (int) Math.round(mid + half * Math.sin(2 * Math.PI * (hour - 9) / 24));
    }

    private static Object[] sky(Object[] p, long day) {
        int r = draw(p, day, "sky");
        for (Object[] s : SKY) {
            if (r < (Integer) s[3]) {
                int icon = (Integer) s[0];
                if (icon >= 300 && icon < 400 && high(p, day) < 2) {
                    return icon == 306 || icon == 307 ? new Object[]{401, "Moderate Snow", "中雪", 0, 401}
                            : new Object[]{400, "Light Snow", "小雪", 0, 400};
                }
                return s;
            }
        }
        return SKY[0];
    }

    private static boolean wet(Object[] sky) {
        int icon = (Integer) sky[0];
        return icon >= 300 && icon < 500;
    }

    private static int cloud(Object[] sky) {
        int icon = (Integer) sky[0];
        return icon == 100 ? 10 : icon == 101 ? 50 : wet(sky) ? 90 : 80;
    }

    private static int windScale(Object[] p, long day) {
        return 1 + draw(p, day, "wind") / 20;
    }

    private static int windDir(Object[] p, long day) {
        return draw(p, day, "dir") % 8;
    }

    private static int aqi(Object[] p, long day) {
        int rain = wet(sky(p, day)) ? 15 : 0;
        return Math.max(10, Math.min(300, (Integer) p[14] + draw(p, day, "air") - 50 - rain));
    }

    private static int humidity(Object[] p, long day) {
        Object[] s = sky(p, day);
        return Math.min(100, 40 + draw(p, day, "rh") / 3 + (wet(s) ? 25 : (Integer) s[0] >= 500 ? 20 : 0));
    }

    /**
     * Sunrise and sunset at the place, in its zone, as HH:mm.
     */
    private static String[] sun(Object[] p, long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day * 1000);
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (c.get(Calendar.DAY_OF_YEAR) + 10) / 365.0));
        double lat = Math.toRadians((Double) p[9]);
        double cos = Math.max(-1, Math.min(1, -Math.tan(lat) * Math.tan(decl)));
        double halfDay = Math.toDegrees(Math.acos(cos)) / 15.0;
        double noon = 12 - (Double) p[10] / 15.0 + TimeZone.getTimeZone((String) p[15]).getOffset(day * 1000) / 3600000.0;
        return new String[]{clock(noon - halfDay), clock(noon + halfDay)};
    }

    private static String clock(double hours) {
        double h = ((hours % 24) + 24) % 24;
        int minutes = (int) Math.round(h * 60) % (24 * 60);
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static String iso(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).format(new Date(seconds * 1000));
    }

    private Object days(Call c, int count) throws Exception {
        Object[] p = place(c.param("location"));
        if (p == null) {
            return fail(Util.FAILED, "location not found");
        }
        boolean zh = zh(c);
        long today = dayOf(System.currentTimeMillis() / 1000);
        JSONArray daily = new JSONArray();
        for (int i = 0; i < count; i++) {
            long day = Util.add(today, Calendar.DATE, i);
            Object[] s = sky(p, day);
            int dir = windDir(p, day);
            String[] sun = sun(p, day);
            daily.put(new JSONObject().put("fxDate", Util.format(day, "yyyy-MM-dd")).put("sunrise", sun[0])
                    .put("sunset", sun[1]).put("tempMax", String.valueOf(high(p, day)))
                    .put("tempMin", String.valueOf(low(p, day))).put("iconDay", String.valueOf(s[0]))
                    .put("textDay", zh ? s[2] : s[1]).put("iconNight", String.valueOf(s[4])).put("textNight", zh ? s[2] : s[1])
                    .put("wind360Day", String.valueOf(dir * 45)).put("windDirDay", zh ? DIR_ZH[dir] : DIR_EN[dir])
                    .put("windScaleDay", String.valueOf(windScale(p, day)))
                    .put("windSpeedDay", String.valueOf(windScale(p, day) * 6 + 2))
                    .put("wind360Night", String.valueOf(dir * 45)).put("windDirNight", zh ? DIR_ZH[dir] : DIR_EN[dir])
                    .put("windScaleNight", String.valueOf(Math.max(1, windScale(p, day) - 1)))
                    .put("windSpeedNight", String.valueOf(windScale(p, day) * 5))
                    .put("humidity", String.valueOf(humidity(p, day)))
                    .put("precip", wet(s) ? String.valueOf(draw(p, day, "mm") / 5.0) : "0.0")
                    .put("pressure", String.valueOf(1000 + draw(p, day, "hpa") / 4)).put("vis", String.valueOf(5 + draw(p, day, "vis") / 5))
                    .put("cloud", String.valueOf(cloud(s))).put("uvIndex", String.valueOf((Integer) s[0] == 100 ? 7 : 3)));
        }
        return ok(new JSONObject().put("id", p[0]).put("name", zh ? p[2] : p[1])
                .put("updateTime", iso(System.currentTimeMillis() / 1000)).put("daily", daily));
    }

    private Object now(Call c) throws Exception {
        Object[] p = place(c.param("location"));
        if (p == null) {
            return fail(Util.FAILED, "location not found");
        }
        boolean zh = zh(c);
        long now = System.currentTimeMillis() / 1000;
        long day = dayOf(now);
        Object[] s = sky(p, day);
        int dir = windDir(p, day);
        int temp = temperature(p, now);
        int rh = humidity(p, day);
        // In this reply precip is always "0.0", even when the sky is wet, and obsTime equals
        // updateTime, both rounded down to ten minutes. A live service reports what was measured.
        return ok(new JSONObject().put("id", p[0]).put("name", zh ? p[2] : p[1])
                .put("updateTime", iso(now - now % 600)).put("obsTime", iso(now - now % 600))
                .put("temp", String.valueOf(temp)).put("feelsLike", String.valueOf(temp + (rh > 70 && temp > 20 ? 2 : 0) - windScale(p, day) / 2))
                .put("icon", String.valueOf(s[0])).put("text", zh ? s[2] : s[1]).put("wind360", String.valueOf(dir * 45))
                .put("windDir", zh ? DIR_ZH[dir] : DIR_EN[dir]).put("windScale", String.valueOf(windScale(p, day)))
                .put("windSpeed", String.valueOf(windScale(p, day) * 6 + 2)).put("humidity", String.valueOf(rh))
                .put("precip", "0.0").put("pressure", String.valueOf(1000 + draw(p, day, "hpa") / 4))
                .put("vis", String.valueOf(5 + draw(p, day, "vis") / 5)).put("cloud", String.valueOf(cloud(s)))
                .put("dew", String.valueOf(temp - (100 - rh) / 5)));
    }

    private Object air(Call c) throws Exception {
        Object[] p = place(c.param("location"));
        if (p == null) {
            return fail(Util.FAILED, "location not found");
        }
        boolean zh = zh(c);
        long now = System.currentTimeMillis() / 1000;
        int aqi = aqi(p, dayOf(now));
        int level = aqi <= 50 ? 1 : aqi <= 100 ? 2 : aqi <= 150 ? 3 : aqi <= 200 ? 4 : 5;
        String[] en = {"Excellent", "Good", "Lightly Polluted", "Moderately Polluted", "Heavily Polluted"};
        String[] cn = {"优", "良", "轻度污染", "中度污染", "重度污染"};
        return ok(new JSONObject().put("id", p[0]).put("name", zh ? p[2] : p[1]).put("pubTime", iso(now - now % 3600))
                .put("aqi", String.valueOf(aqi)).put("level", String.valueOf(level)).put("category", zh ? cn[level - 1] : en[level - 1])
                .put("primary", level == 1 ? "NA" : "PM2.5").put("pm10", String.valueOf(aqi * 9 / 10))
                .put("pm2p5", String.valueOf(aqi * 3 / 5)).put("no2", String.valueOf(10 + aqi / 5))
                .put("so2", String.valueOf(3 + aqi / 20)).put("co", String.format(Locale.ROOT, "%.1f", 0.4 + aqi / 200.0))
                .put("o3", String.valueOf(30 + aqi / 3)));
    }

    private Object hours(Call c) throws Exception {
        Object[] p = place(c.param("location"));
        if (p == null) {
            return fail(Util.FAILED, "location not found");
        }
        boolean zh = zh(c);
        long now = System.currentTimeMillis() / 1000;
        long hour = now - now % 3600;
        JSONArray hourly = new JSONArray();
        for (int i = 1; i <= 24; i++) {
            long t = hour + i * 3600L;
            long day = dayOf(t);
            Object[] s = sky(p, day);
            long local = (t - day) / 3600;
            boolean night = local < 6 || local >= 19;
            int dir = windDir(p, day);
            // Each hour's precip is a fixed "0.0", while the daily forecast gives an amount on wet
            // days. Dew is simply the temperature minus 6.
            hourly.put(new JSONObject().put("fxTime", iso(t)).put("temp", String.valueOf(temperature(p, t)))
                    .put("icon", String.valueOf(night ? s[4] : s[0])).put("text", zh ? s[2] : s[1])
                    .put("wind360", String.valueOf(dir * 45)).put("windDir", zh ? DIR_ZH[dir] : DIR_EN[dir])
                    .put("windScale", String.valueOf(windScale(p, day))).put("windSpeed", String.valueOf(windScale(p, day) * 6 + 2))
                    .put("humidity", String.valueOf(humidity(p, day))).put("pop", String.valueOf(wet(s) ? 70 : cloud(s) / 4))
                    .put("precip", "0.0").put("pressure", String.valueOf(1000 + draw(p, day, "hpa") / 4))
                    .put("cloud", String.valueOf(cloud(s))).put("dew", String.valueOf(temperature(p, t) - 6)));
        }
        return ok(new JSONObject().put("id", p[0]).put("name", zh ? p[2] : p[1]).put("hourly", hourly));
    }

    /**
     * The map service's district weather: status 0 with result (location, now, five forecasts),
     * status 1 for a district it does not hold.
     */
    private Object district(Call c) throws Exception {
        String code = c.query.containsKey("district_id") ? c.query.get("district_id") : "";
        Object[] p = code.isEmpty() ? null : place(code);
        if (p == null || !code.equals(p[11])) {
            return new JSONObject().put("status", 1).put("message", "district_id invalid");
        }
        long now = System.currentTimeMillis() / 1000;
        long today = dayOf(now);
        Object[] s = sky(p, today);
        // feels_like is given the same value as temp, and the forecasts below repeat the day's
        // text and wind direction for the night.
        JSONObject nowJson = new JSONObject().put("text", s[2]).put("temp", temperature(p, now))
                .put("feels_like", temperature(p, now)).put("rh", humidity(p, today))
                .put("wind_class", windScale(p, today) + "级").put("wind_dir", DIR_ZH[windDir(p, today)])
                .put("uptime", Util.format(now - now % 600, "yyyyMMddHHmmss"));
        JSONArray forecasts = new JSONArray();
        String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        for (int i = 0; i < 5; i++) {
            long day = Util.add(today, Calendar.DATE, i);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(day * 1000);
            Object[] d = sky(p, day);
            int scale = Math.min(5, windScale(p, day));
            forecasts.put(new JSONObject().put("date", Util.format(day, "yyyy-MM-dd"))
                    .put("week", week[cal.get(Calendar.DAY_OF_WEEK) - 1]).put("high", high(p, day)).put("low", low(p, day))
                    .put("wc_day", SCALE_ZH[scale]).put("wc_night", SCALE_ZH[Math.max(1, scale - 1)])
                    .put("wd_day", DIR_ZH[windDir(p, day)]).put("wd_night", DIR_ZH[windDir(p, day)])
                    .put("text_day", d[2]).put("text_night", d[2]));
        }
        JSONObject result = new JSONObject()
                .put("location", new JSONObject().put("country", p[8]).put("province", p[6]).put("city", p[4])
                        .put("name", p[2]).put("id", p[11]))
                .put("now", nowJson).put("forecasts", forecasts);
        return new JSONObject().put("status", 0).put("result", result).put("message", "success");
    }
}
