/*
 * Registers four handler names on the shared handler map, two of which share one answer method.
 * The token call maps a random bearer string to a known user. The suggestions call returns three
 * questions per call, rotating through the list by a per-user count. Answers are built from the
 * first keyword topic matched, the user's latest Health averages and the length of the context
 * array. Tokens must be created first, because the other three calls reply 401 for any token not
 * in the map. The token and turn maps are guarded by the instance lock. Tokens stay valid for the
 * life of the server even though expires_in is sent as 86400. Answer events are cut to at most 200
 * characters and each is written as one flushed SSE event, 20 ms apart.
 */
package com.zensatix.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A plain stand-in for the AI health assistant: bearer tokens for known users, three suggested
 * questions at a time, and an answer built from the question (its topic, the user's latest
 * records of that topic, the earlier turns) streamed as "data: ..." events, one per chunk, ending
 * with "data: [DONE]".
 */
final class Assistant {

    /**
     * topic, words that name it (lower case), Health kind, zh label, en label, zh advice, en advice
     */
    private static final String[][] TOPICS = {
            {"sleep", "睡|失眠|sleep|insomnia|nap", "sleep_summary", "睡眠", "sleep",
                    "保持固定的作息时间，睡前一小时远离屏幕，卧室保持安静、偏凉。午睡不宜超过30分钟。",
                    "Keep a fixed bedtime, put screens away an hour before sleep and keep the bedroom quiet and cool. Keep naps under 30 minutes."},
            {"heart", "心率|心跳|heart|pulse", "hr_detail", "心率", "heart rate",
                    "成人静息心率一般在60到100次/分。规律的有氧运动能降低静息心率；若静息时持续偏高或偏低并伴有不适，请及时就医。",
                    "A resting heart rate of 60 to 100 beats a minute is usual for adults. Regular aerobic exercise lowers it; if it stays high or low at rest with discomfort, see a doctor."},
            {"spo2", "血氧|氧|oxygen|spo2", "spo2_detail", "血氧", "blood oxygen",
                    "健康人血氧饱和度通常在95%以上。测量时保持手腕静止、表带贴合；持续低于94%请咨询医生。",
                    "Blood oxygen is usually 95% or more in healthy people. Keep the wrist still and the band snug when measuring; if it stays below 94%, ask a doctor."},
            {"stress", "压力|焦虑|紧张|stress|anxiety", "pres_detail", "压力", "stress",
                    "可以尝试每天做几分钟深呼吸或冥想，适量运动，保证睡眠，把任务分成小步完成。",
                    "Try a few minutes of deep breathing or meditation a day, move regularly, sleep enough and break tasks into small steps."},
            {"temperature", "体温|发烧|发热|temperature|fever", "temp_detail", "体温", "body temperature",
                    "腕部体温会受环境影响，正常体温约在36到37.2度之间。若持续高于37.3度并伴有不适，请注意休息并就医。",
                    "Wrist temperature follows the surroundings; a normal body temperature is about 36 to 37.2 C. If it stays above 37.3 C with discomfort, rest and see a doctor."},
            {"bp", "血压|blood pressure|hypertension", "bp", "血压", "blood pressure",
                    "理想血压低于120/80毫米汞柱。少盐饮食、控制体重、规律运动都有助于稳定血压，测量前请安静休息5分钟。",
                    "An ideal blood pressure is below 120/80 mmHg. Less salt, a steady weight and regular exercise help; rest quietly for 5 minutes before measuring."},
            {"steps", "步|走|跑|运动|锻炼|step|walk|run|exercise|workout", "sport_summary", "运动", "activity",
                    "建议每周至少150分钟中等强度运动，每天争取8000步左右，运动前后做好热身和拉伸。",
                    "Aim for at least 150 minutes of moderate exercise a week and about 8000 steps a day, with a warm-up and stretching around each session."},
            {"diet", "体重|减肥|饮食|吃|weight|diet|food|eat", "", "饮食与体重", "diet and weight",
                    "均衡饮食，多吃蔬菜水果和全谷物，控制油盐糖，配合规律运动，每周减重不宜超过0.5到1公斤。",
                    "Eat a balanced diet with vegetables, fruit and whole grains, cut down fat, salt and sugar, exercise regularly and lose no more than 0.5 to 1 kg a week."},
    };
    private static final String[] SUGGESTIONS = {
            "怎样提高睡眠质量？", "静息心率多少算正常？", "血氧饱和度偏低怎么办？", "如何缓解工作压力？",
            "每天走多少步比较合适？", "血压偏高需要注意什么？", "运动后心率多久能恢复？", "体温偏高时该怎么办？",
            "怎样安排一周的运动计划？", "午睡多长时间最合适？", "减肥期间饮食要注意什么？", "熬夜后如何恢复精力？",
    };

    private final Accounts accounts;
    private final Health health;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> turns = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Assistant(Accounts accounts, Health health) {
        this.accounts = accounts;
        this.health = health;
    }

    void register(Map<String, BackendStub.Handler> h) {
        h.put("create_ai_token", this::token);
        h.put("ai_refresh_suggestions", this::suggestions);
        h.put("ai_stream_completions", this::answer);
        h.put("ai_stream_continuous", this::answer);
    }

    private Object token(Call c) throws Exception {
        String user = c.param("username");
        if (user.isEmpty() || accounts.byId(user) == null) {
            c.send(401, "application/json", "{\"error\":\"unknown user\"}".getBytes(StandardCharsets.UTF_8));
            return null;
        }
        String token = "ai-" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        synchronized (this) {
            tokens.put(token, user);
        }
        return new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 86400);
    }

    private synchronized String userOf(Call c) {
        return tokens.get(c.token);
    }

    private Object suggestions(Call c) throws Exception {
        String user = userOf(c);
        if (user == null) {
            c.send(401, "application/json", "{\"error\":\"invalid token\"}".getBytes(StandardCharsets.UTF_8));
            return null;
        }
        int turn;
        synchronized (this) {
            turn = turns.getOrDefault(user, 0);
            turns.put(user, turn + 1);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < 3; i++) {
            list.put(SUGGESTIONS[(turn * 3 + i) % SUGGESTIONS.length]);
        }
        return new JSONObject().put("data", list);
    }

    private Object answer(Call c) throws Exception {
        String user = userOf(c);
        if (user == null) {
            c.send(401, "text/event-stream", new byte[0]);
            return null;
        }
        String question = c.param("content");
        boolean zh = question.isEmpty() || question.codePoints().anyMatch(cp -> cp >= 0x4e00 && cp <= 0x9fff);
        String[] topic = null;
        String lower = question.toLowerCase(Locale.ROOT);
        for (String[] t : TOPICS) {
            if (java.util.regex.Pattern.compile(t[1]).matcher(lower).find()) {
                topic = t;
                break;
            }
        }
        JSONArray context = c.array("context");
        Map<String, Double> latest = health.latestAverages(user);
        Double value = topic == null || topic[2].isEmpty() ? null : latest.get(topic[2]);
        boolean concise = "concise".equals(c.param("resp_mode"));

        List<String> events = new ArrayList<>();
        events.add("think:\n");
        if (zh) {
            events.add("用户的问题是「" + question + "」，" + (topic == null ? "属于一般健康咨询。" : "与" + topic[3] + "有关。"));
            if (context.length() > 0) {
                events.add("结合此前的" + context.length() + "轮对话。");
            }
            if (topic != null && !topic[2].isEmpty()) {
                events.add(value == null ? "用户还没有同步" + topic[3] + "记录。" : "已查看用户最近的" + topic[3] + "记录。");
            }
        } else {
            events.add("The question is \"" + question + "\", " + (topic == null ? "a general health question." : "about " + topic[4] + "."));
            if (context.length() > 0) {
                events.add(" It follows " + context.length() + " earlier turns.");
            }
            if (topic != null && !topic[2].isEmpty()) {
                events.add(value == null ? " No " + topic[4] + " records are synced yet." : " The latest " + topic[4] + " records were read.");
            }
        }
        events.add("\nfinal_answer:\n");
        if (value != null) {
            events.add(zh ? "根据您最近的记录，" + topic[3] + "平均值约为" + reading(topic[2], value, true) + "。"
                    : "Your latest records give an average " + topic[4] + " of about " + reading(topic[2], value, false) + ". ");
        }
        String advice = topic == null
                ? (zh ? "保持规律作息、均衡饮食和适量运动，是维持健康的基础。如有持续不适，请咨询专业医生。"
                : "Regular sleep, a balanced diet and moderate exercise are the basis of good health. See a doctor if discomfort persists.")
                : zh ? topic[5] : topic[6];
        for (String part : chunks(concise ? advice.split(zh ? "。" : "\\. ")[0] + (zh ? "。" : ".") : advice, 60)) {
            events.add(part);
        }
        if (!concise) {
            events.add(zh ? "\n以上建议仅供参考，不能替代医生的诊断。" : "\nThis advice is for reference only and does not replace a doctor's diagnosis.");
        }
        events.add("[DONE]");
        List<String> small = new ArrayList<>();
        for (String event : events) {
            small.addAll(chunks(event, 200));
        }
        stream(c, small);
        return null;
    }

    private static String reading(String kind, double v, boolean zh) {
        switch (kind) {
            case "hr_detail":
                return Math.round(v) + (zh ? "次/分" : " beats a minute");
            case "spo2_detail":
                return Math.round(v) + "%";
            case "temp_detail":
                return String.format(Locale.ROOT, "%.1f", v) + (zh ? "度" : " C");
            case "sport_summary":
                return Math.round(v) + (zh ? "步" : " steps");
            case "bp":
                return Math.round(v) + (zh ? "毫米汞柱（收缩压）" : " mmHg systolic");
            case "sleep_summary":
                return Math.round(v) + (zh ? "分钟" : " minutes");
            default:
                return String.valueOf(Math.round(v));
        }
    }

    private static List<String> chunks(String text, int size) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < text.length(); i += size) {
            list.add(text.substring(i, Math.min(text.length(), i + size)));
        }
        return list;
    }

    /**
     * One "data: ...\n\n" event per HTTP chunk, so that each read of the app (1024 bytes at
     * most) gets one whole event.
     */
    private static void stream(Call c, List<String> events) throws IOException {
        c.exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        c.exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        c.exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = c.exchange.getResponseBody()) {
            for (String event : events) {
                out.write(("data: " + event + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } finally {
            c.exchange.close();
        }
    }
}
