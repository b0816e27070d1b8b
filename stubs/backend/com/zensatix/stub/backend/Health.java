/*
 * Answers the app's health upload and download calls from maps held only in this process's memory,
 * by user, kind and record key, so a restart loses every upload and a download can only return
 * what was saved in the same run. register binds each call name to a handler. Saves keyed by
 * device and time replace an earlier record that has the same key instead of adding a second one.
 */
package com.zensatix.stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static com.zensatix.stub.backend.Util.fail;
import static com.zensatix.stub.backend.Util.ok;

/**
 * Each user's health records by kind (steps, heart rate, SpO2, sleep, stress, temperature, blood
 * pressure, workouts, and their daily summaries), kept as the app uploads them and given back for
 * the dates, device and page a download asks for; step and blood pressure statistics and the
 * heart rate zones are worked out from what is held.
 */
final class Health {

    private final Accounts accounts;
    /**
     * user id, kind, record key, record
     */
    private final Map<String, Map<String, Map<String, JSONObject>>> data = new HashMap<>();
    /**
     * Ids for blood pressure and workout records come from this one counter, starting at 1 at each
     * start, so the two kinds never share an id within a run.
     */
    private long nextId = 1;

    Health(Accounts accounts) {
        this.accounts = accounts;
    }

    void register(Map<String, BackendStub.Handler> h) {
        kind(h, "sport_detail", "timestamp", "begin", "date", false);
        kind(h, "sport_summary", "date", "begin", "date", false);
        kind(h, "hr_detail", "time", "start_time", "end_time", true);
        kind(h, "hr_summary", "date", "start_time", "end_time", true);
        kind(h, "spo2_detail", "timestamp", "start_time", "end_time", true);
        kind(h, "spo2_summary", "timestamp", "begin", "date", true);
        kind(h, "sleep_detail", "time", "start_time", "end_time", true);
        kind(h, "sleep_summary", "date", "start_time", "end_time", true);
        kind(h, "pres_detail", "time", "start_time", "end_time", true);
        kind(h, "pres_summary", "date", "start_time", "end_time", true);
        kind(h, "temp_detail", "timestamp", "start_time", "end_time", true);
        kind(h, "temp_summary", "timestamp", "begin", "date", true);
        h.put("http_get_sport_step_statistics", c -> stepStatistics(c, "steps"));
        h.put("http_get_sport_calories_statistics", c -> stepStatistics(c, "calories"));
        h.put("http_get_sport_distance_statistics", c -> stepStatistics(c, "distance"));
        h.put("http_get_hr_warn", this::heartRateZones);
        // Deleting data here only drops this user's health records held in memory; the account
        // itself stays.
        h.put("http_user_deletedata", c -> {
            removed(accounts.user(c).id);
            return ok("");
        });
        h.put("http_bp_add", this::bpAdd);
        h.put("http_bp_detail_by_page", this::bpPage);
        h.put("http_bp_edit_detail", this::bpEdit);
        h.put("http_bp_get_by_date", this::bpDates);
        h.put("http_bp_get_detail", c -> {
            JSONObject record = find(accounts.user(c).id, "bp", c.param("id"));
            return record == null ? fail(Util.FAILED, "record not found") : ok(record);
        });
        h.put("http_bp_statistics", this::bpStatistics);
        h.put("http_save_workout_summary", this::workoutSave);
        h.put("http_get_workout_all", this::workoutList);
        h.put("http_get_workout_detail", c -> {
            JSONObject record = find(accounts.user(c).id, "workout", c.param("id"));
            return record == null ? fail(Util.FAILED, "record not found") : ok(record);
        });
        h.put("http_get_workout_list", this::workoutMonths);
    }

    synchronized void removed(String userId) {
        data.remove(userId);
    }

    /**
     * http_save_NAME keeps the records in data; http_get_NAME gives back those in the asked time
     * range (and device, type), as an array (steps) or as {data: [...]}.
     */
    private void kind(Map<String, BackendStub.Handler> h, String name, String time, String startKey, String endKey,
                      boolean wrapped) {
        h.put("http_save_" + name, c -> {
            String user = accounts.user(c).id;
            JSONArray items = c.array("data");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    put(user, name, item.optString("mac").toUpperCase(Locale.ROOT) + "|" + item.optString(time) + "|"
                            + item.optString("type"), item);
                }
            }
            return ok("");
        });
        h.put("http_get_" + name, c -> {
            String user = accounts.user(c).id;
            String start = c.param(startKey);
            String end = c.param(endKey);
            if (start.isEmpty() && !end.isEmpty() && !end.matches("\\d+")) {
                start = end;
            }
            long[] range = Util.range(start, end);
            String mac = c.param("mac");
            String type = c.param("type");
            JSONArray list = new JSONArray();
            for (JSONObject item : records(user, name, time, range)) {
                if (Util.isMac(mac) && !mac.equalsIgnoreCase(item.optString("mac"))) {
                    continue;
                }
                if (type.matches("\\d+") && !type.equals(item.optString("type"))) {
                    continue;
                }
                list.put(item);
            }
            return ok(wrapped ? new JSONObject().put("data", list) : list);
        });
    }

    private synchronized void put(String user, String kind, String key, JSONObject record) {
        data.computeIfAbsent(user, u -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashMap<>())
                .put(key, record);
    }

    private synchronized JSONObject find(String user, String kind, String id) {
        for (JSONObject record : all(user, kind)) {
            if (record.optString("id").equals(id)) {
                return record;
            }
        }
        return null;
    }

    private synchronized List<JSONObject> all(String user, String kind) {
        Map<String, Map<String, JSONObject>> kinds = data.get(user);
        Map<String, JSONObject> records = kinds == null ? null : kinds.get(kind);
        return records == null ? new ArrayList<JSONObject>() : new ArrayList<>(records.values());
    }

    /**
     * The records of a kind whose time field lies in range, oldest first.
     */
    private List<JSONObject> records(String user, String kind, final String time, long[] range) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : all(user, kind)) {
            Long t = Util.seconds(record.opt(time), false);
            if (t != null && t >= range[0] && t <= range[1]) {
                list.add(record);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(Util.seconds(a.opt(time), false), Util.seconds(b.opt(time), false)));
        return list;
    }

    /**
     * Totals of one step value over the range, by hour (a day), day (a week or month) or month
     * (a year), from the step records.
     */
    private Object stepStatistics(Call c, String field) throws Exception {
        String user = accounts.user(c).id;
        String by = "day";
        List<String> dates = new ArrayList<>();
        for (String key : new String[]{"by", "date", "end_date"}) {
            String value = c.param(key).toLowerCase(Locale.ROOT);
            if (value.matches("day|week|month|year")) {
                by = value;
            } else if (!value.isEmpty()) {
                dates.add(value);
            }
        }
        String first = dates.isEmpty() ? Util.format(System.currentTimeMillis() / 1000, "yyyy-MM-dd") : dates.get(0);
        long[] range = Util.range(first, dates.size() > 1 ? dates.get(1) : first);
        int unit = "day".equals(by) ? Calendar.HOUR_OF_DAY : "year".equals(by) ? Calendar.MONTH : Calendar.DATE;
        String pattern = unit == Calendar.HOUR_OF_DAY ? "HH:00" : unit == Calendar.MONTH ? "yyyy-MM" : "yyyy-MM-dd";
        TreeMap<Long, Long> buckets = new TreeMap<>();
        for (JSONObject record : records(user, "sport_detail", "timestamp", range)) {
            long t = Util.seconds(record.opt("timestamp"), false);
            long bucket = unit == Calendar.HOUR_OF_DAY ? t - Math.floorMod(t - Util.floor(t, Calendar.DATE), 3600L)
                    : Util.floor(t, unit);
            buckets.put(bucket, buckets.getOrDefault(bucket, 0L) + record.optLong(field));
        }
        long total = 0;
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Long> e : buckets.entrySet()) {
            total += e.getValue();
            String label = Util.format(e.getKey(), pattern);
            list.put(new JSONObject().put("time", label).put("timetime", e.getKey()).put(field, e.getValue())
                    .put("time_format", label));
        }
        JSONObject result = new JSONObject().put(field + "_total", total)
                .put(field + "_avg", buckets.isEmpty() ? 0 : total / buckets.size()).put(field + "_list", list);
        if ("steps".equals(field)) {
            Accounts.User u = accounts.user(c);
            result.put("steps_goal", u.profile.optLong("goal_step", 8000));
        }
        return ok(result);
    }

    /**
     * Heart rate zones from the user's age (220 - age as the maximum; 30 years when no
     * birthday is held).
     */
    private Object heartRateZones(Call c) throws Exception {
        Accounts.User u = accounts.user(c);
        int age = 30;
        Long birth = Util.seconds(u.profile.optString("birthday"), false);
        if (birth != null) {
            Calendar now = Calendar.getInstance();
            Calendar born = Calendar.getInstance();
            born.setTimeInMillis(birth * 1000);
            age = Math.max(5, now.get(Calendar.YEAR) - born.get(Calendar.YEAR));
        }
        int max = 220 - age;
        return ok(new JSONObject().put("userid", u.id).put("is_warn", 1).put("up_limit", pct(max, 90))
                .put("max_rate", max).put("extreme", max).put("extreme_lower", pct(max, 90))
                .put("anaerobic", pct(max, 90)).put("anaerobic_lower", pct(max, 80))
                .put("aerobic", pct(max, 80)).put("aerobic_lower", pct(max, 70))
                .put("fat_burning", pct(max, 70)).put("fat_burning_lower", pct(max, 60))
                .put("warm_up", pct(max, 60)).put("warm_up_lower", pct(max, 50))
                .put("series_heart_open", 1).put("static_heart_max_warn", 100).put("static_heart_min_warn", 40));
    }

    private static int pct(int value, int percent) {
        return Math.round(value * percent / 100f);
    }

    private Object bpAdd(Call c) throws Exception {
        String user = accounts.user(c).id;
        JSONArray items = c.array("data");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            Long time = item == null ? null : Util.seconds(item.opt("time"), false);
            if (time == null) {
                continue;
            }
            String key = item.optString("mac").toUpperCase(Locale.ROOT) + "|" + time;
            synchronized (this) {
                JSONObject old = data.containsKey(user) && data.get(user).containsKey("bp") ? data.get(user).get("bp").get(key) : null;
                item.put("id", old != null ? old.optLong("id") : nextId++);
            }
            item.put("date", Util.format(time, "yyyy-MM-dd")).put("status", 1);
            put(user, "bp", key, item);
            ids.put(item.optLong("id"));
        }
        return ok(new JSONObject().put("id", ids));
    }

    private Object bpPage(Call c) throws Exception {
        String user = accounts.user(c).id;
        List<JSONObject> list = records(user, "bp", "time", Util.range(c.param("date"), c.param("end_date")));
        Collections.reverse(list);
        String status = c.param("status");
        for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
            JSONObject record = it.next();
            if (!status.isEmpty() && !status.equals(record.optString("status"))) {
                it.remove();
            }
        }
        int page = Math.max(1, c.params.optInt("page", 1));
        int size = c.params.optInt("pagesize", 20) > 0 ? c.params.optInt("pagesize", 20) : 20;
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            rows.put(list.get(i));
        }
        return ok(new JSONObject().put("data", rows).put("page", page).put("pagesize", size).put("total", list.size()));
    }

    private Object bpEdit(Call c) throws Exception {
        JSONObject record = find(accounts.user(c).id, "bp", c.param("id"));
        if (record == null) {
            return fail(Util.FAILED, "record not found");
        }
        synchronized (this) {
            for (String key : new String[]{"dbp", "sbp", "pulse", "time", "activity"}) {
                if (c.params.has(key)) {
                    record.put(key, c.params.get(key));
                }
            }
            Long time = Util.seconds(record.opt("time"), false);
            if (time != null) {
                record.put("date", Util.format(time, "yyyy-MM-dd"));
            }
        }
        return ok("");
    }

    private Object bpDates(Call c) throws Exception {
        String status = c.param("status");
        TreeMap<String, Boolean> dates = new TreeMap<>(Collections.reverseOrder());
        for (JSONObject record : all(accounts.user(c).id, "bp")) {
            if (status.isEmpty() || status.equals(record.optString("status"))) {
                dates.put(record.optString("date"), true);
            }
        }
        return ok(new JSONObject().put("date", new JSONArray(dates.keySet())));
    }

    /**
     * Averages of each day in the range that has measurements.
     */
    private Object bpStatistics(Call c) throws Exception {
        List<JSONObject> list = records(accounts.user(c).id, "bp", "time", Util.range(c.param("date"), c.param("end_date")));
        TreeMap<String, long[]> days = new TreeMap<>();
        long[] all = new long[4];
        for (JSONObject record : list) {
            long[] sum = days.computeIfAbsent(record.optString("date"), d -> new long[4]);
            for (long[] s : new long[][]{sum, all}) {
                s[0] += record.optLong("sbp");
                s[1] += record.optLong("dbp");
                s[2] += record.optLong("pulse");
                s[3]++;
            }
        }
        JSONArray everyDay = new JSONArray();
        for (Map.Entry<String, long[]> e : days.entrySet()) {
            long[] s = e.getValue();
            everyDay.put(new JSONObject().put("date", e.getKey()).put("sbp_avg", s[0] / s[3])
                    .put("dbp_avg", s[1] / s[3]).put("pulse_avg", s[2] / s[3]));
        }
        JSONObject result = new JSONObject().put("every_day", everyDay).put("by", c.param("by"));
        if (all[3] > 0) {
            result.put("sbp_avg", all[0] / all[3]).put("dbp_avg", all[1] / all[3]).put("pulse_avg", all[2] / all[3]);
        }
        return ok(new JSONObject().put("data", result));
    }

    private Object workoutSave(Call c) throws Exception {
        String user = accounts.user(c).id;
        JSONObject record = new JSONObject(c.params.toString());
        if (Util.seconds(record.opt("timestamp"), false) == null) {
            return fail(Util.FAILED, "timestamp needed");
        }
        String key = record.optString("mac").toUpperCase(Locale.ROOT) + "|" + record.optString("timestamp");
        synchronized (this) {
            Map<String, JSONObject> held = data.containsKey(user) ? data.get(user).get("workout") : null;
            JSONObject old = held == null ? null : held.get(key);
            record.put("id", old != null ? old.optLong("id") : nextId++);
        }
        put(user, "workout", key, record);
        return ok(new JSONObject().put("id", record.optLong("id")));
    }

    private Object workoutList(Call c) throws Exception {
        String type = c.param("type");
        JSONArray list = new JSONArray();
        for (JSONObject record : records(accounts.user(c).id, "workout", "timestamp",
                Util.range(c.param("date"), c.param("end_date")))) {
            if (!type.isEmpty() && !type.equals(record.optString("type"))) {
                continue;
            }
            JSONObject row = new JSONObject(record.toString());
            row.remove("track");
            row.remove("pace1");
            row.remove("detailInfo");
            list.put(row);
        }
        return ok(list);
    }

    /**
     * Month totals of the workouts between the two months asked (month and begin).
     */
    private Object workoutMonths(Call c) throws Exception {
        String type = c.param("type");
        long[] range = Util.range(c.param("begin"), c.param("month"));
        TreeMap<String, long[]> months = new TreeMap<>();
        for (JSONObject record : records(accounts.user(c).id, "workout", "timestamp", range)) {
            if (!type.isEmpty() && !type.equals(record.optString("type"))) {
                continue;
            }
            long[] sum = months.computeIfAbsent(Util.format(Util.seconds(record.opt("timestamp"), false), "yyyy-MM"),
                    m -> new long[4]);
            sum[0]++;
            sum[1] += record.optLong("duration");
            sum[2] += record.optLong("distance");
            sum[3] += record.optLong("calories");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, long[]> e : months.entrySet()) {
            list.put(new JSONObject().put("month", e.getKey()).put("count", e.getValue()[0])
                    .put("duration", e.getValue()[1]).put("distance", e.getValue()[2]).put("calories", e.getValue()[3]));
        }
        return ok(new JSONObject().put("data", list));
    }

    /**
     * A short account of the user's latest records, for the assistant's answers.
     */
    synchronized Map<String, Double> latestAverages(String userId) throws JSONException {
        Map<String, Double> result = new LinkedHashMap<>();
        String[][] fields = {{"hr_detail", "rate", "time"}, {"spo2_detail", "stauration", "timestamp"},
                {"pres_detail", "pres_value", "time"}, {"temp_detail", "temperature", "timestamp"},
                {"sport_summary", "steps", "date"}, {"bp", "sbp", "time"}, {"sleep_summary", "sleep_time", "date"}};
        for (String[] f : fields) {
            List<JSONObject> list = records(userId, f[0], f[2], new long[]{Long.MIN_VALUE, Long.MAX_VALUE});
            int from = Math.max(0, list.size() - 7);
            double sum = 0;
            for (int i = from; i < list.size(); i++) {
                sum += list.get(i).optDouble(f[1], 0);
            }
            if (list.size() > from) {
                result.put(f[0], sum / (list.size() - from));
            }
        }
        return result;
    }
}
