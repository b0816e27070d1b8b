package com.zensatix.fd170;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.fd170.ai.AiUsageGuideActivity;
import com.zensatix.fd170.ai.ZensaTixAIChatActivity;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import com.sun.net.httpserver.HttpServer;
import com.zensatix.fd170.ai.AiChatInterface;
import com.zensatix.fd170.ai.Message;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the main screen, its home cards and the AI assistant, run from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    @Test
    public void aiAssistantStreamsAnswersKeepsTheConversationAndRefreshesSuggestions() throws Exception {
        AppHost.login("13800000011");
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_AI_LLM, true);
        Activity main = openMain();
        Activity chat = click(main, R.id.main_dp_ai);
        assertTrue(chat instanceof ZensaTixAIChatActivity);
        waitFor(() -> !SharedPreferencesUser.getSharedStringData(chat, SharedPreferencesUser.AI_TOKEN).isEmpty());

        chat.findViewById(R.id.tv_ai_question1).performClick();
        String first = answer(chat, 0);
        assertTrue(first, first.contains("sleep"));
        assertTrue(first, first.contains("Keep a fixed bedtime"));

        ((EditText) chat.findViewById(R.id.etInput)).setText("And my heart rate?");
        pause();
        chat.findViewById(R.id.btnSend).performClick();
        String second = answer(chat, 1);
        assertTrue(second, second.contains("It follows 1 earlier turns."));
        assertTrue(second, second.contains("60 to 100 beats"));

        pause();
        chat.findViewById(R.id.tv_ai_question_change).performClick();
        TextView suggestion = chat.findViewById(R.id.tv_ai_question1);
        waitFor(() -> suggestion.getText().toString().equals("1. 怎样提高睡眠质量？"));

        pause();
        assertTrue(click(chat, R.id.head_right_tv) instanceof AiUsageGuideActivity);
    }

    @Test
    public void followUpSendsEarlierAnswersWithoutThinkingOrSuggestions() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        server.createContext("/", exchange -> {
            bodies.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            List<Message> talk = Arrays.asList(
                    new Message("Q1", "think:\nsteps\nfinal_answer:\nWalk more.「您还可以咨询：睡眠」", false, false),
                    new Message("Q2", "think:\nx\nfinal_answer:\nSleep early.", false, false),
                    new Message("Q3", "", true, true));
            new AiChatInterface(AppConfig.mContext).chatContinuousData("t", talk, "detailed", false, "u", (a, b, c, d, e) -> { });
            JSONObject sent = new JSONObject(bodies.poll(10, TimeUnit.SECONDS));
            assertEquals("Q3", sent.getString("content"));
            JSONArray context = sent.getJSONArray("context");
            assertEquals("\nWalk more.", context.getJSONObject(0).getString("content"));
            assertEquals("\nSleep early.", context.getJSONObject(1).getString("content"));
        } finally {
            System.clearProperty("http.proxyHost");
            server.stop(0);
        }
    }

    /** Opens the main screen by its route, as login and the pair guide do. */
    static Activity openMain() {
        ARouter.getInstance().build("/fd170/FD170MainActivity").navigation();
        Intent intent = shadowOf((Application) AppConfig.mContext).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(AppHost.activityClass(intent), intent).setup().get();
        idle(1000);
        return main;
    }

    /** Clicks a view and opens the screen it starts. */
    static Activity click(Activity from, int id) {
        pause();
        from.findViewById(id).performClick();
        idle(200);
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AppHost.activityClass(intent), intent).setup().get();
    }

    /** The text of the chat row once its answer is complete (copy shown). */
    static String answer(Activity chat, int row) {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(row);
            return h != null && h.itemView.findViewById(R.id.img_other_copy).getVisibility() == android.view.View.VISIBLE;
        });
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvAiMessage)).getText().toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The app ignores a second click within 500 ms of real time. */
    static void pause() {
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
