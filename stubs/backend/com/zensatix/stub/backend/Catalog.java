package com.zensatix.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static com.zensatix.stub.backend.Util.fail;
import static com.zensatix.stub.backend.Util.ok;

/**
 * What the backend serves besides accounts and health data: the base setting, watch dials (the
 * catalogue, each user's dials, download counts), firmware and app releases, the files behind
 * them, uploaded files, feedback and logs.
 */
final class Catalog {

    /**
     * Band models (project ids) the dials and firmware are made for.
     */
    private static final String[] BANDS = {"23630", "23631", "23671", "23673", "23690", "23691"};
    private static final String[][] DIALS = {
            {"Classic", "经典", "Hands and numerals", "指针与数字"},
            {"Sport", "运动", "Steps, heart rate and calories", "步数、心率与卡路里"},
            {"Minimal", "极简", "Time only", "只显示时间"},
            {"Starry Sky", "星空", "A night sky that turns with the hour", "随时间转动的夜空"},
            {"Ocean", "海洋", "Waves and the date", "海浪与日期"},
            {"Digital", "数字", "Large digits with the battery", "大号数字与电量"},
            {"Forest", "森林", "Green tones with the weather", "绿色调与天气"},
            {"Sunrise", "日出", "Warm colours with sleep and steps", "暖色调与睡眠、步数"},
    };

    private static final class File {
        final String type;
        final byte[] data;

        File(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private final Accounts accounts;
    private final Map<String, File> files = new HashMap<>();
    private final List<JSONObject> dials = new ArrayList<>();
    private final Map<String, Map<Long, Integer>> userDials = new HashMap<>();
    private final Map<String, JSONObject> firmware = new HashMap<>();
    private final JSONObject app;
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private int uploads;

    Catalog(Accounts accounts) throws Exception {
        this.accounts = accounts;
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < DIALS.length; i++) {
            long clockId = 80001 + i;
            byte[] zip = zip("dial_" + clockId + ".bin", pattern(clockId, 24 * 1024),
                    "info.json", new JSONObject().put("clockid", clockId).put("name", DIALS[i][0]).put("version", "1.0").toString());
            files.put("/dial/" + clockId + "/logo.png", new File("image/png", image(DIALS[i][0], 240, 0.2f + i * 0.1f)));
            files.put("/dial/" + clockId + "/" + clockId + ".zip", new File("application/zip", zip));
            dials.add(new JSONObject().put("id", i + 1).put("clockid", clockId).put("name", DIALS[i][0])
                    .put("name_lang", new JSONObject().put("en", DIALS[i][0]).put("cn", DIALS[i][1]))
                    .put("info_lang", new JSONObject().put("en", DIALS[i][2]).put("cn", DIALS[i][3]))
                    .put("isfree", i < 6 ? 1 : 0).put("price", i < 6 ? 0 : 1.99).put("status", 1).put("count", 0)
                    .put("version", "1.0").put("createtime", now - (DIALS.length - i) * 86400L)
                    .put("size", String.format(Locale.ROOT, "%.1fKB", zip.length / 1024.0)));
        }
        for (String band : BANDS) {
            String version = "V1.1.0";
            byte[] image = pattern(Long.parseLong(band), 64 * 1024);
            byte[] zip = zip("manifest.json", "{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}",
                    "app.bin", image, "app.dat", initPacket(image, version.substring(1)));
            release(band, version, zip, "Steadier heart rate readings and longer battery life");
        }
        byte[] apk = zip("AndroidManifest.xml", "<manifest package=\"com.zensatix.fd170\" android:versionName=\"1.0.1\"/>",
                "classes.dex", pattern(1001, 32 * 1024));
        String apkName = "app/1.0.1/fd170-1.0.1.apk";
        files.put("/pkg/" + apkName, new File("application/vnd.android.package-archive", apk));
        app = new JSONObject().put("version", "1.0.1").put("url", apkName).put("md5", hex(md5(apk)))
                .put("note", new JSONObject().put("newadd", "Dial search, sleep score and faster sync")
                        .put("size", String.format(Locale.ROOT, "%.1fKB", apk.length / 1024.0)));
    }

    void register(Map<String, BackendStub.Handler> h) {
        h.put("http_base_setting", c -> ok(new JSONObject().put("api", c.base()).put("account", c.base())
                .put("commonlib", c.base()).put("upgrade", c.base()).put("upgrade_pkg", c.base() + "/pkg")
                .put("punch", c.base())));
        h.put("http_get_clockdial_list", c -> page(c, select(c, null)));
        h.put("http_search_clockdial", c -> page(c, select(c, c.param("keyword").toLowerCase(Locale.ROOT))));
        h.put("http_count_clockdial", this::count);
        h.put("http_user_get_clockdial_list", c -> page(c, mine(accounts.user(c).id, c, -1)));
        h.put("http_user_single_clockdial", this::single);
        h.put("http_user_add_clockdial", c -> useDial(c, false));
        h.put("http_user_update_clockdial", c -> useDial(c, false));
        h.put("http_user_delete_clockdial", c -> useDial(c, true));
        h.put("http_check_url_app", c -> ok(new JSONObject(app.toString())));
        h.put("http_check_url_band", this::band);
        h.put("http_upload_resouce", this::upload);
        h.put("http_upload_feedback_resource", this::upload);
        h.put("http_upload_feedback", c -> keep(feedback, c));
        h.put("app_log", c -> keep(logs, c));
        h.put("band_log", c -> keep(logs, c));
    }

    synchronized void removed(String userId) {
        userDials.remove(userId);
    }

    /**
     * A file this backend holds at path, served to a GET.
     */
    boolean serve(Call c) throws IOException {
        File file;
        synchronized (this) {
            file = files.get(c.path);
        }
        if (file == null && c.path.matches("/avatar/[^/]+\\.png")) {
            file = new File("image/png", image(c.path.substring(8, c.path.length() - 4), 132, 0.55f));
        }
        if (file == null) {
            return false;
        }
        c.send(200, file.type, file.data);
        return true;
    }

    /**
     * Catalogue dials that fit the request's band model (all of them when it names no band
     * model), with absolute URLs, matching keyword when given. The last two designs are made for
     * models 23630 and 23673 only.
     */
    private synchronized List<JSONObject> select(Call c, String keyword) throws Exception {
        String appid = c.param("appid");
        boolean band = Arrays.asList(BANDS).contains(appid);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject dial : dials) {
            if (band && dial.optInt("id") > 6 && !"23630".equals(appid) && !"23673".equals(appid)) {
                continue;
            }
            String names = (dial.optString("name") + " " + dial.getJSONObject("name_lang").optString("cn")).toLowerCase(Locale.ROOT);
            if (keyword == null || names.contains(keyword)) {
                list.add(withUrls(c, dial));
            }
        }
        return list;
    }

    private JSONObject withUrls(Call c, JSONObject dial) throws Exception {
        long clockId = dial.optLong("clockid");
        return new JSONObject(dial.toString()).put("logo", c.base() + "/dial/" + clockId + "/logo.png")
                .put("resorce", c.base() + "/dial/" + clockId + "/" + clockId + ".zip");
    }

    private JSONObject page(Call c, List<JSONObject> list) throws Exception {
        int page = Math.max(1, c.params.optInt("page", 1));
        int size = c.params.optInt("pagesize", 20) > 0 ? c.params.optInt("pagesize", 20) : 20;
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            rows.put(list.get(i));
        }
        return ok(new JSONObject().put("data", rows).put("total", list.size()).put("page", page).put("pagesize", size));
    }

    private synchronized JSONObject dial(long clockId) {
        for (JSONObject d : dials) {
            if (d.optLong("clockid") == clockId || d.optLong("id") == clockId) {
                return d;
            }
        }
        return null;
    }

    private Object count(Call c) throws Exception {
        JSONObject d = dial(c.params.optLong("id"));
        if (d == null) {
            return fail(Util.FAILED, "dial not found");
        }
        synchronized (this) {
            d.put("count", d.optInt("count") + 1);
            return ok(new JSONObject().put("count", d.optInt("count")));
        }
    }

    /**
     * The user's dials (one when clockId is not -1), with whether each is the one in use.
     */
    private List<JSONObject> mine(String userId, Call c, long clockId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        Map<Long, Integer> held;
        synchronized (this) {
            held = new LinkedHashMap<>(userDials.getOrDefault(userId, new LinkedHashMap<Long, Integer>()));
        }
        for (Map.Entry<Long, Integer> e : held.entrySet()) {
            JSONObject d = dial(e.getKey());
            if (d != null && (clockId == -1 || clockId == e.getKey())) {
                list.add(withUrls(c, d).put("is_use", e.getValue()));
            }
        }
        return list;
    }

    /**
     * One catalogue dial as this user has it (is_use 0 when the user has not got it); none for an
     * id outside the catalogue, such as the dials a watch comes with.
     */
    private Object single(Call c) throws Exception {
        long clockId = c.params.optLong("clockid");
        JSONArray rows = new JSONArray(mine(accounts.user(c).id, c, clockId));
        synchronized (this) {
            for (JSONObject d : dials) {
                if (rows.length() == 0 && d.optLong("clockid") == clockId) {
                    rows.put(withUrls(c, d).put("is_use", 0));
                }
            }
        }
        return ok(rows);
    }

    /**
     * Adds or updates (is_use 1 makes it the only dial in use), or deletes a user's dial.
     */
    private Object useDial(Call c, boolean delete) throws Exception {
        String userId = accounts.user(c).id;
        long clockId = c.params.optLong("clockid");
        if (dial(clockId) == null) {
            return fail(Util.FAILED, "dial not found");
        }
        clockId = dial(clockId).optLong("clockid");
        synchronized (this) {
            Map<Long, Integer> held = userDials.computeIfAbsent(userId, u -> new LinkedHashMap<>());
            if (delete) {
                held.remove(clockId);
                return ok("");
            }
            int use = c.params.optInt("is_use");
            if (use == 1) {
                held.replaceAll((k, v) -> 0);
            }
            held.put(clockId, use);
        }
        return ok("");
    }

    /**
     * Publishes a firmware package for the band model (app id) the app asks with; it replaces any earlier one.
     */
    synchronized void release(String appId, String version, byte[] zip, String note) throws Exception {
        String path = "/firmware/" + appId + "/" + version + "/" + appId + "_" + version + ".zip";
        files.put(path, new File("application/zip", zip));
        firmware.put(appId, new JSONObject().put("version", version).put("path", path).put("md5", hex(md5(zip)))
                .put("size", String.valueOf(zip.length)).put("note", note));
    }

    private Object band(Call c) throws Exception {
        JSONObject record;
        synchronized (this) {
            record = firmware.get(c.param("appid"));
        }
        if (record == null) {
            return fail(Util.FAILED, "no firmware for this band");
        }
        return ok(new JSONObject().put("version", record.getString("version"))
                .put("url", c.base() + record.getString("path")).put("md5", record.getString("md5"))
                .put("size", record.getString("size")).put("note", record.getString("note"))
                .put("type", c.param("type")).put("resources", new JSONArray()));
    }

    /**
     * Keeps each uploaded file at .../N/files/NAME (the app reads its own file name back from
     * the part after "files/") and answers their URLs in order.
     */
    private Object upload(Call c) throws Exception {
        if (c.files.isEmpty()) {
            return fail(Util.FAILED, "no file");
        }
        JSONArray urls = new JSONArray();
        synchronized (this) {
            for (Call.Upload u : c.files) {
                String name = u.fileName.replaceAll("[/\\\\]", "_");
                String path = "/res/" + (++uploads) + "/files/" + name;
                String type = u.type.startsWith("image/") || u.type.startsWith("application/") ? u.type
                        : "application/octet-stream";
                files.put(path, new File(type, u.data));
                urls.put(new JSONObject().put("url", c.base() + path).put("name", u.fileName));
            }
        }
        return ok(new JSONObject().put("data", urls));
    }

    synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    private Object keep(List<JSONObject> list, Call c) throws Exception {
        synchronized (this) {
            list.add(new JSONObject(c.params.toString()).put("received", System.currentTimeMillis() / 1000));
        }
        return ok("");
    }

    private static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                Object data = entries[i + 1];
                zip.write(data instanceof byte[] ? (byte[]) data : ((String) data).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /**
     * The init packet of the band's DFU bootloader: the image's MD5, its size (u32, little-endian) and its version.
     */
    private static byte[] initPacket(byte[] image, String version) {
        byte[] v = version.getBytes(StandardCharsets.UTF_8);
        return java.nio.ByteBuffer.allocate(20 + v.length).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .put(md5(image)).putInt(image.length).put(v).array();
    }

    /**
     * size bytes that follow from seed.
     */
    private static byte[] pattern(long seed, int size) {
        byte[] data = new byte[size];
        long x = seed * 6364136223846793005L + 1442695040888963407L;
        for (int i = 0; i < size; i++) {
            x = x * 6364136223846793005L + 1442695040888963407L;
            data[i] = (byte) (x >>> 56);
        }
        return data;
    }

    /**
     * A round badge in a hue from seed, with a lighter ring.
     */
    private static byte[] image(String seed, int size, float hue) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float h = (hue + (seed.hashCode() & 0xff) / 1024f) % 1f;
        g.setColor(Color.getHSBColor(h, 0.6f, 0.8f));
        g.fillOval(0, 0, size, size);
        g.setColor(Color.getHSBColor(h, 0.25f, 1f));
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.setColor(Color.getHSBColor(h, 0.6f, 0.8f));
        g.fillOval(size / 3, size / 3, size / 3, size / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
