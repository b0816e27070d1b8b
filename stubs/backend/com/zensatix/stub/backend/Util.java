package com.zensatix.stub.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The reply envelope the app reads (info, retcode, retstring) and the time values it sends.
 */
final class Util {

    static final int SUCCESS = 200100;
    static final int FAILED = 400100;
    static final int TOKEN_INVALID = 400134;
    static final int TOKEN_EXPIRED = 400135;

    private Util() {
    }

    /**
     * A request the token does not allow; the envelope carries the code.
     */
    static final class Denied extends Exception {
        final int code;

        Denied(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    /**
     * info "successful", retcode 200100 and retstring: a JSON object or array (which the app
     * reads either as it is or through its text), or "" for none.
     */
    static JSONObject ok(Object retstring) {
        return envelope("successful", SUCCESS, retstring == null ? "" : retstring);
    }

    static JSONObject fail(int code, String info) {
        return envelope(info, code, "");
    }

    static JSONObject envelope(String info, int code, Object retstring) {
        try {
            return new JSONObject().put("info", info).put("retcode", code).put("retstring", retstring);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Epoch seconds of a time the app sends: seconds, milliseconds, yyyyMMdd, yyyy-MM-dd,
     * yyyy-MM-dd HH:mm(:ss), yyyy-MM or yyyy, read in the local zone. A date without a time
     * stands for its first second, or its last when end is set. Null when not a time.
     */
    static Long seconds(Object value, boolean end) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        String text = String.valueOf(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            if (text.matches("\\d{4}")) {
                return bound(parse(text + "-01-01", "yyyy-MM-dd"), Calendar.YEAR, end);
            }
            if (text.matches("\\d{8}") && text.startsWith("19") || text.matches("\\d{8}") && text.startsWith("20")) {
                return bound(parse(text, "yyyyMMdd"), Calendar.DATE, end);
            }
            if (text.matches("-?\\d+(\\.\\d+)?")) {
                long n = (long) Double.parseDouble(text);
                return n > 100000000000L ? n / 1000 : n;
            }
            if (text.matches("\\d{4}-\\d{1,2}")) {
                return bound(parse(text + "-01", "yyyy-MM-dd"), Calendar.MONTH, end);
            }
            if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                return bound(parse(text, "yyyy-MM-dd"), Calendar.DATE, end);
            }
            if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}[ T]\\d{1,2}:\\d{2}")) {
                return parse(text.replace('T', ' '), "yyyy-MM-dd HH:mm").getTime() / 1000;
            }
            if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}[ T]\\d{1,2}:\\d{2}:\\d{2}.*")) {
                return parse(text.replace('T', ' ').substring(0, Math.min(text.length(), 19)), "yyyy-MM-dd HH:mm:ss").getTime() / 1000;
            }
        } catch (ParseException | NumberFormatException e) {
            return null;
        }
        return null;
    }

    /**
     * [from, to] in epoch seconds from two request values; a missing one leaves that end open,
     * and a reversed pair is put in order.
     */
    static long[] range(String start, String end) {
        Long from = seconds(start, false);
        Long to = seconds(end, true);
        long a = from == null ? Long.MIN_VALUE : from;
        long b = to == null ? Long.MAX_VALUE : to;
        if (a > b) {
            a = seconds(end, false);
            b = seconds(start, true);
        }
        return new long[]{a, b};
    }

    static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(seconds * 1000));
    }

    /**
     * Start of the calendar unit (Calendar.DATE, MONTH, YEAR) holding seconds.
     */
    static long floor(long seconds, int unit) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (unit == Calendar.MONTH || unit == Calendar.YEAR) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (unit == Calendar.YEAR) {
            c.set(Calendar.MONTH, Calendar.JANUARY);
        }
        return c.getTimeInMillis() / 1000;
    }

    static long add(long seconds, int unit, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.add(unit, amount);
        return c.getTimeInMillis() / 1000;
    }

    static boolean isMac(String text) {
        return text != null && text.matches("(?i)[0-9a-f]{2}(:[0-9a-f]{2}){5}");
    }

    private static Date parse(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setLenient(false);
        return format.parse(text);
    }

    private static long bound(Date date, int unit, boolean end) {
        long start = date.getTime() / 1000;
        return end ? add(start, unit, 1) - 1 : start;
    }
}
