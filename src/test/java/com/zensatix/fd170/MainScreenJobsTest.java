/*
 * Robolectric tests of the main screen, its home cards, card editing and the AI assistant, plus
 * the Screens harness that other job tests reuse. Screens turns the starts and stops Robolectric
 * records into activity and service lifecycles, stepping real time with the main looper idled in
 * short slices. Each test resets static state through freshState, logs in, opens the main screen
 * by its route, then taps views and waits on conditions. The two AI stream tests point the HTTP
 * proxy system properties at a local HttpServer to capture or feed requests, and restore the
 * properties in finally. The helpers at the end read text off view trees, cards and chat rows.
 */
package com.zensatix.fd170;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.enums.IsAppEnum;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.function.editcard.EditCardActivity;
import com.zensatix.common.manage.login.LoginActivity;
import com.zensatix.common.function.editcard.EditCardAdapter;
import com.zensatix.common.function.editcard.ItemTouchCallBack;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.presenters.FD170BackstagePresenter;
import com.zensatix.fd170.dialog.UpdateDialog;
import com.zensatix.fd170.heartrate.FD170HeartRateActivity;
import com.zensatix.fd170.service.FD170BleDataSyncService;
import com.zensatix.fd170.service.NetSyncService;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import com.zensatix.stub.band.BandStub;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.fd170.ai.AiUsageGuideActivity;
import com.zensatix.fd170.ai.ZensaTixAIChatActivity;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import com.sun.net.httpserver.HttpServer;
import com.zensatix.fd170.ai.AiChatInterface;
import com.zensatix.fd170.ai.Message;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the main screen, its home cards and the AI assistant, run from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    @Before
    public void setUp() throws Exception {
        // Static singletons from earlier tests in the JVM are dropped before each test.
        freshState();
    }

    @Test
    public void mainScreenReconnectsTheLastBandStartsItsServicesAndFollowsExit() {
        Application app = (Application) AppConfig.mContext;
        AppHost.login("13800000012");
        DeviceJobsTest.phone(app);
        BandStub band = BandStub.install(app).setBound(true);
        // what an earlier pairing left stored
        SharedPreferencesBle.setSharedStringData(app, SharedPreferencesBle.BLE_MAC, band.getMac());
        SharedPreferencesBle.setSharedStringData(app, SharedPreferencesBle.BLE_NAME, band.getName());
        // With the app type set to FD170 and the AI flag off, the main screen opens with the plain
        // bottom bar.
        SharedPreferencesUser.setSharedIntData(app, SharedPreferencesUser.IS_APP, IsAppEnum.FD170.ordinal());
        SharedPreferencesUser.setSharedBooleanData(app, SharedPreferencesUser.IS_AI_LLM, false);
        Screens screens = Screens.main();
        Activity main = screens.top();
        // The plain bottom bar shows and the AI one stays gone because IS_AI_LLM is false.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_lly).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_ai_lly).getVisibility());
        // The map is filled by Screens.step as the app starts services; its contents are the
        // failure message.
        assertTrue(screens.services.toString(), screens.services.containsKey(FD170BleDataSyncService.class) && screens.services.containsKey(NetSyncService.class));
        // The stored MAC alone must be enough for the main screen to reconnect the band and for
        // the manager to report it bonded.
        screens.until(() -> band.isConnected() && FD170BleManager.getInstance().isBond());

        screens.tap(R.id.device_rb);
        // The device tab is page 2 of the main pager.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_fragment_pager)).getCurrentItem());
        assertEquals(band.getName(), ((TextView) main.findViewById(R.id.item_device_r_name_tv)).getText().toString());

        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.EXIT_APP, "");
        // Exit is handled asynchronously, so half a second runs before the checks.
        screens.settle(500);
        assertFalse(band.isConnected());
        // Exit disconnects the band and clears the stored MAC.
        assertNull(SharedPreferencesBle.getSharedStringData(app, SharedPreferencesBle.BLE_MAC));
    }

    @Test
    public void aSignInOnAnotherPhoneEndsThisSessionAndTheLogoutDialogLeadsToLogin() {
        Application app = (Application) AppConfig.mContext;
        String phone = "13800000015";
        AppHost.login(phone);
        SharedPreferencesUser.setSharedBooleanData(app, SharedPreferencesUser.BIND_WX, true);
        Screens screens = Screens.main();
        // This phone's token is kept so it can be put back after the second login replaces it.
        String mine = SharedPreferencesUser.getSharedStringData(app, SharedPreferencesUser.USER_TOKEN);
        AppHost.login(phone); // the same account signs in on another phone
        SharedPreferencesUser.setSharedStringData(app, SharedPreferencesUser.USER_TOKEN, mine); // this phone keeps its own
        // back to the front: the home tab asks for the profile, the server answers 400135
        screens.stack.get(screens.stack.size() - 1).pause().stop().restart().resume();
        // LogoutUtils builds the dialog on the network callback's thread and loops there
        screens.until(() -> {
            // Only an AlertDialog whose window is attached counts: its decor view has a handler
            // once shown, tied to the thread that showed it.
            Dialog d = ShadowDialog.getLatestDialog();
            View decor = d instanceof AlertDialog ? d.getWindow().peekDecorView() : null;
            return decor != null && decor.getHandler() != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's looper is read off the decor view's handler; it is a background looper, not
        // the main one.
        Looper network = dialog.getWindow().peekDecorView().getHandler().getLooper();
        assertNotSame(Looper.getMainLooper(), network);
        // Robolectric does not run that looper by itself, so idling it runs the dialog's pending
        // layout and text work.
        shadowOf(network).idle();
        assertEquals(Arrays.asList(app.getString(R.string.login_safe_tips), app.getString(R.string.login_out_tips),
                app.getString(R.string.common_ok)), texts(dialog.getWindow().getDecorView()));
        // the tap reaches the dialog on its thread; once login is open the test lets that thread go
        View sure = dialog.findViewById(R.id.dialog_reminder_sure);
        // The click is posted to the dialog's own looper because its views must be touched on the
        // thread that created them.
        new Handler(network).post(sure::performClick);
        screens.until(() -> screens.top() instanceof LoginActivity);
        // quitSafely ends that looper after its pending messages, once the click has done its
        // work.
        network.quitSafely();
        assertFalse(dialog.isShowing());
        // Logout finishes every other screen, leaving only login.
        assertEquals(1, screens.stack.size());
        // Logout empties the stored token and clears the WeChat binding flag.
        assertEquals("", SharedPreferencesUser.getSharedStringData(app, SharedPreferencesUser.USER_TOKEN));
        assertFalse(SharedPreferencesUser.getSharedBooleanData(app, SharedPreferencesUser.BIND_WX));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void homeCardsShowTheBandsDataAfterPullToRefreshAndOpenTheirScreens() {
        HealthHost.noon();
        Application app = (Application) AppConfig.mContext;
        AppHost.login("13800000013");
        DeviceJobsTest.phone(app);
        // The time is taken in seconds, matching the band's reading timestamps.
        long now = System.currentTimeMillis() / 1000;
        // Every reading is three minutes old except sleep, which starts eight hours back.
        BandStub band = BandStub.install(app).addSteps(now - 180, 4321, 21000, 3050).addHeartRate(now - 180, 72)
                .addSleep(now - 8 * 3600, 90, BandStub.SLEEP_DEEP).addStress(now - 180, 40).addSpo2(now - 180, 97).addTemperature(now - 180, 36.6);
        // a cuff's reading, as the parser hands it over (this band model syncs none)
        FD170BackstagePresenter.getInstance();
        HealthHost.synced(FD170BleEvent.BLE_BP_DATE_SYNC_SUCCESS, new ArrayList<>(Arrays.asList(BloodPressureJobsTest.bp(now - 180, 118, 76, 70, 2))));
        Screens screens = DeviceJobsTest.paired(band);
        Activity main = screens.top();
        TextView steps = main.findViewById(R.id.tv_main_step);
        RecyclerView cards = main.findViewById(R.id.fragment_main_rv);
        // Position 1 is the heart rate card, so 72 there means the band's reading reached it.
        screens.until(() -> steps.getText().toString().equals("4321") && cardText(cards, 1).contains("72"));
        // the second row of cards follows the first on screen
        RecyclerView.ViewHolder row2 = cards.findViewHolderForAdapterPosition(2);
        // Under the w411dp-h891dp qualifier, the third card's top lies within the list's height.
        assertTrue(row2 != null && row2.itemView.getTop() < cards.getHeight());
        BGARefreshLayout pull = main.findViewById(R.id.swipeRefreshLayout);
        // Both the pull and the app's sync flag must be idle before new readings are added, or the
        // next pull could be ignored.
        screens.until(() -> pull.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE
                && !SharedPreferencesBles.getSharedBooleanData(app, SharedPreferencesBles.IS_SYNC_DATA));
        // heart rate, sleep, stress, SpO2 and blood pressure; the home tab asks for the temperatures at a
        // sync's end, so they may come with the pull (the pairing's sync can end before the tab opens)
        screens.until(() -> ownChartsOnly(cards) >= 5);

        long later = System.currentTimeMillis() / 1000; // the app asks from a minute before its last sync on
        // 1000 more steps on top of 4321 give the 5321 waited for below.
        band.addSteps(later, 1000, 5000, 700).addHeartRate(later, 95);
        pull.beginRefreshing();
        screens.until(() -> steps.getText().toString().equals("5321") && cardText(cards, 1).contains("95"));
        // The totals add up: 3050 + 700 = 3750 shows as 3.75, and 21000 + 5000 = 26000 shows as
        // 26. Each is divided by 1000.
        assertEquals("3.75", ((TextView) main.findViewById(R.id.tv_main_distances)).getText().toString());
        assertEquals("26", ((TextView) main.findViewById(R.id.tv_main_calories)).getText().toString());
        // After the pull all six data cards, temperature included, have data.
        screens.until(() -> ownChartsOnly(cards) == 6);

        // the app update prompt for the release the server offers
        Dialog update = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).findFirst().get();
        assertTrue(update.isShowing() && texts(update.getWindow().getDecorView()).contains("New version 1.0.1 is available"));
        // Tapping the heart rate card at position 1 opens the heart rate screen.
        screens.tap(cards.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(screens.top() instanceof FD170HeartRateActivity);
    }

    @Test
    public void editCardsHidesAndMovesCardsAndTheHomeFollows() {
        AppHost.login("13800000014");
        Screens screens = Screens.main();
        RecyclerView home = screens.top().findViewById(R.id.fragment_main_rv);
        // A new account starts with all seven cards.
        assertEquals(7, home.getAdapter().getItemCount());
        Activity edit = screens.tap(R.id.fragment_main_tv_edit_card);
        assertTrue(edit instanceof EditCardActivity);
        RecyclerView rows = edit.findViewById(R.id.edit_card_rv);
        // hide heart rate (row 1): it moves behind the cards still shown
        screens.tap(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_edit_card_bt_select));
        // The order string moves the hidden card to the end, and the visibility string, read in
        // the same order, ends in a 0 for it.
        assertEquals("1345682", SharedPreferencesUser.getSharedStringData(edit, SharedPreferencesUser.CARD_ORDER));
        assertEquals("1111110", SharedPreferencesUser.getSharedStringData(edit, SharedPreferencesUser.CARD_VISIBILITY));
        // drag sleep (row 1 now) above the workouts card (row 0)
        new ItemTouchCallBack(edit, (EditCardAdapter) rows.getAdapter()).onMove(rows,
                rows.findViewHolderForAdapterPosition(1), rows.findViewHolderForAdapterPosition(0));
        assertEquals("3145682", SharedPreferencesUser.getSharedStringData(edit, SharedPreferencesUser.CARD_ORDER));

        screens.tap(R.id.head_left_iv);
        // Back on the home screen the hidden card is gone, leaving six cards.
        assertEquals(6, home.getAdapter().getItemCount());
        // The moved card now comes first on the home screen.
        assertTrue(cardText(home, 0), cardText(home, 0).startsWith(edit.getString(R.string.fragment_main_card_type_s)));
    }

    @Test
    public void aiAssistantStreamsAnswersKeepsTheConversationAndRefreshesSuggestions() {
        AppHost.login("13800000011");
        // The AI flag makes the main screen offer the assistant entry tapped next.
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_AI_LLM, true);
        Screens screens = Screens.main();
        Activity chat = screens.tap(R.id.main_dp_ai);
        assertTrue(chat instanceof ZensaTixAIChatActivity);
        // The chat cannot send before its token is stored, so the test waits for it first.
        screens.until(() -> !TextUtils.isEmpty(SharedPreferencesUser.getSharedStringData(chat, SharedPreferencesUser.AI_TOKEN)));

        screens.tap(R.id.tv_ai_question1);
        // answer waits until the row's copy icon shows, that is, until the streamed answer has
        // finished.
        String first = answer(screens, 0);
        assertTrue(first, first.contains("sleep"));
        assertTrue(first, first.contains("Keep a fixed bedtime"));

        ((EditText) chat.findViewById(R.id.etInput)).setText("And my heart rate?");
        screens.tap(R.id.btnSend);
        String second = answer(screens, 1);
        // The second answer reports one earlier turn, which shows the conversation so far went out
        // with the question.
        assertTrue(second, second.contains("It follows 1 earlier turns."));
        assertTrue(second, second.contains("60 to 100 beats"));

        // Changing suggestions replaces the question texts; the test waits for the first one to
        // update.
        screens.tap(R.id.tv_ai_question_change);
        TextView suggestion = chat.findViewById(R.id.tv_ai_question1);
        screens.until(() -> suggestion.getText().toString().equals("1. 怎样提高睡眠质量？"));

        assertTrue(screens.tap(R.id.head_right_tv) instanceof AiUsageGuideActivity);
    }

    @Test
    public void followUpSendsEarlierAnswersWithoutThinkingOrSuggestions() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        server.createContext("/", exchange -> {
            bodies.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            // Status 200 with length -1 sends no body; only the request body is of interest here.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The previous values are kept so restore can put them back or clear them.
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // With these proxy properties the client's HTTP goes to the local server, which records
        // the body whatever host is named.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            // Earlier answers carry a think section, a final_answer section and, in the first, a
            // trailing suggestion in 「」 brackets. The last message is the question now being
            // asked.
            List<Message> talk = Arrays.asList(
                    new Message("Q1", "think:\nsteps\nfinal_answer:\nWalk more.「您还可以咨询：睡眠」", false, false),
                    new Message("Q2", "think:\nx\nfinal_answer:\nSleep early.", false, false),
                    new Message("Q3", "", true, true));
            // The callback is empty because only the request body matters.
            new AiChatInterface(AppConfig.mContext).chatContinuousData("t", talk, "detailed", false, "u", (a, b, c, d, e) -> { });
            JSONObject sent = new JSONObject(bodies.poll(10, TimeUnit.SECONDS));
            assertEquals("Q3", sent.getString("content"));
            JSONArray context = sent.getJSONArray("context");
            // Context keeps only the text after final_answer:, leading newline included, with the
            // thinking and the bracketed suggestion dropped.
            assertEquals("\nWalk more.", context.getJSONObject(0).getString("content"));
            assertEquals("\nSleep early.", context.getJSONObject(1).getString("content"));
        } finally {
            restore("http.proxyHost", proxyHost);
            restore("http.proxyPort", proxyPort);
            server.stop(0);
        }
    }

    @Test
    public void streamedEventsArrivingInOneReadAreDeliveredOneByOne() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Length 0 makes the response chunked, which lets the body be streamed.
            exchange.sendResponseHeaders(200, 0);
            // All three events go out in one write, so the client can get them in a single read
            // and must split them itself.
            exchange.getResponseBody().write("data: think:\n\n\ndata: 睡眠\n\ndata: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        try {
            new AiChatInterface(AppConfig.mContext).chatContinuousData("t", Arrays.asList(new Message("Q", "", true, true)),
                    "detailed", false, "u", (a, b, c, d, e) -> events.add(a + "/" + b + "/" + d));
            List<String> got = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                got.add(events.poll(10, TimeUnit.SECONDS));
            }
            // Each data line arrives as its own call, in order, with the first argument 10 and the
            // second 0. A fourth call follows with the second argument 1 and empty text.
            assertEquals(Arrays.asList("10/0/think:\n", "10/0/睡眠", "10/0/[DONE]", "10/1/"), got);
        } finally {
            restore("http.proxyHost", proxyHost);
            restore("http.proxyPort", proxyPort);
            server.stop(0);
        }
    }

    /**
     * Depth-first collection of every TextView's text, EditText included, in child order; views of
     * other kinds add nothing.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * An unbound card gives an empty string, so a wait on its text simply keeps polling until it
     * scrolls into view.
     */
    static String cardText(RecyclerView cards, int position) {
        RecyclerView.ViewHolder h = cards.findViewHolderForAdapterPosition(position);
        if (h == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.fragment_main_item_card_tv_head, R.id.fragment_main_item_card_tv_content1, R.id.fragment_main_item_card_tv_data}) {
            // Head, content and data texts are joined with spaces, so contains checks cover any of
            // the three fields.
            text.append(((TextView) h.itemView.findViewById(id)).getText()).append(' ');
        }
        return text.toString();
    }

    /**
     * Scrolls to each home card and draws it as the screen does: a card with data shows its own
     * chart alone, one without shows none. Returns how many cards have data.
     */
    static int ownChartsOnly(RecyclerView cards) {
        // the default order: workouts (no chart), heart rate, sleep, stress, SpO2, temperature, blood pressure
        int[] own = {0, R.id.view_hr, R.id.view_sleep, R.id.view_press, R.id.view_os, R.id.view_temp, R.id.view_pumpBp};
        int withData = 0;
        for (int i = 0; i < own.length; i++) {
            // Each card is scrolled to and given 100 ms so its holder is bound before it is read.
            cards.scrollToPosition(i);
            idle(100);
            View card = cards.findViewHolderForAdapterPosition(i).itemView;
            // Drawing onto a bitmap runs the card's draw pass, so visibility set while drawing is
            // in place before it is checked.
            card.draw(new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888)));
            // A card counts as having data when its no-data background is not visible.
            boolean data = card.findViewById(R.id.card_no_data_bg).getVisibility() != View.VISIBLE;
            withData += data ? 1 : 0;
            for (int chart : new int[]{R.id.view_sleep, R.id.view_os, R.id.view_press, R.id.view_hr, R.id.view_bp, R.id.view_temp, R.id.view_pumpBp}) {
                // A chart must be visible exactly when the card has data and the chart is that
                // card's own; view_bp belongs to no card, so it must always be hidden.
                assertEquals("card " + i + " " + card.getResources().getResourceEntryName(chart),
                        data && chart == own[i], card.findViewById(chart).getVisibility() == View.VISIBLE);
            }
        }
        // Scrolling back to the top lets later lookups by position find the first cards bound.
        cards.scrollToPosition(0);
        idle(100);
        return withData;
    }

    /** The text of a chat row once its answer is complete (copy shown). */
    static String answer(Screens screens, int row) {
        // The chat list is found on the top screen, which must be the chat.
        RecyclerView list = screens.top().findViewById(R.id.recyclerView);
        screens.until(() -> {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(row);
            return h != null && h.itemView.findViewById(R.id.img_other_copy).getVisibility() == View.VISIBLE;
        });
        // The text is read only after the wait, from the holder that is bound at that moment.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvAiMessage)).getText().toString();
    }

    /** Opens the main screen by its route and builds it alone (no screens or services followed). */
    static Activity openMain() {
        // Navigation only records the start on the shadow application; the intent is taken back
        // from there and built by hand.
        ARouter.getInstance().build("/fd170/FD170MainActivity").navigation();
        Intent intent = shadowOf((Application) AppConfig.mContext).getNextStartedActivity();
        // setup takes the screen through create, start and resume, and a second of looper time
        // lets its first posted work run.
        Activity main = Robolectric.buildActivity(AppHost.activityClass(intent), intent).setup().get();
        idle(1000);
        return main;
    }

    /**
     * The screens the app opened, each driven through its lifecycle the way Android does: a new
     * screen stops the one below it, a finished screen is destroyed and the one below resumes.
     */
    static final class Screens {
        /**
         * The application whose recorded activity and service starts step drains.
         */
        final Application app = (Application) AppConfig.mContext;
        /**
         * Controllers from bottom to top; the last entry is the screen in front.
         */
        final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        /** Every screen opened, in order, including those that closed again. */
        final List<Class<?>> opened = new ArrayList<>();
        /** The app's running services, created and started as the system does. */
        final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();

        /** Opens the main screen by its route, as login and the pair guide do. */
        static Screens main() {
            // Waiting 1500 ms lets step build the main screen and follow whatever it starts early.
            Screens screens = new Screens();
            ARouter.getInstance().build("/fd170/FD170MainActivity").navigation();
            screens.settle(1500);
            return screens;
        }

        /**
         * This throws if no screen is open yet.
         */
        Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        /** Taps a view of the top screen (after the app's double-tap guard) and settles. */
        Activity tap(int id) {
            // This is a no-op lookup only if the view exists; a missing id passes null to the tap
            // below.
            return tap(top().findViewById(id));
        }

        Activity tap(View view) {
            // Waiting out the double-tap guard first keeps a tap soon after an earlier one from
            // being ignored.
            pause();
            view.performClick();
            // The screen on top 300 ms after the click is returned, so a tap that opens a screen
            // yields that screen.
            return settle(300);
        }

        /** Lets real time pass with the main looper running, following the app's screens. */
        Activity settle(long millis) {
            long end = System.currentTimeMillis() + millis;
            // The do-while always runs at least one step, even for a zero wait.
            do {
                step();
            } while (System.currentTimeMillis() < end);
            return top();
        }

        void until(BooleanSupplier done) {
            // The condition is checked before each step, so one already true returns without
            // stepping. After 20 seconds of real time the assertion fails with "timed out".
            long end = System.currentTimeMillis() + 20000;
            while (!done.getAsBoolean()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                step();
            }
        }

        private void step() {
            // 100 ms of looper time runs due main-thread work, and 10 ms of real sleep gives
            // background threads time to make progress.
            idle(100);
            sleep(10);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    continue; // a system screen (permission request, settings): left unanswered
                }
                // The covered screen is paused and stopped as Android would; a finishing screen is
                // left for the cleanup pass below.
                if (!stack.isEmpty() && !top().isFinishing()) {
                    stack.get(stack.size() - 1).pause().stop();
                }
                opened.add(AppHost.activityClass(next));
                // setup takes the new screen through create, start and resume, making it the top.
                stack.add(Robolectric.buildActivity(AppHost.activityClass(next), next).setup());
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = serviceClass(next);
                // One controller is kept per service class, so a repeated start reuses the created
                // service and only delivers another start command.
                ServiceController<? extends Service> service = services.get(cls);
                if (service == null) {
                    service = Robolectric.buildService(cls, next).create();
                    services.put(cls, service);
                }
                // The start id passed is the number of services currently held.
                service.withIntent(next).startCommand(0, services.size());
            }
            while ((next = shadowOf(app).getNextStoppedService()) != null) {
                // A stop for a service never started here finds nothing and is ignored.
                ServiceController<? extends Service> service = services.remove(serviceClass(next));
                if (service != null) {
                    service.destroy();
                }
            }
            // The walk runs from the top down, so removing by index leaves the entries not yet
            // visited in place.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    // Only a finishing top screen is still resumed and needs pausing and stopping
                    // before destroy; those below were already stopped when covered.
                    if (wasTop) {
                        c.pause().stop();
                    }
                    c.destroy();
                    stack.remove(i);
                    if (wasTop && !stack.isEmpty()) {
                        // The screen uncovered by a finishing top is restarted and resumed.
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Service> serviceClass(Intent intent) {
        try {
            // The class is loaded from the intent's component name; an unknown class becomes an
            // IllegalStateException.
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric keeps static state between tests of one JVM: the app's singletons are made
     * again for this test's application, and the event bus forgets earlier tests' screens.
     */
    static void freshState() throws Exception {
        // Each pair names a class and a static field that is set to null, so the next access
        // builds it again for this test's application.
        String[][] singletons = {
                {"com.zensatix.fd170.ble.FD170BleManager", "instance"},
                {"com.zensatix.fd170.ble.FD170BleScanUtil", "instance"},
                {"com.zensatix.ble.scan.BleDeviceScan", "instance"},
                {"com.zensatix.ble.ble.ZensatixBleUtil", "instance"},
                {"com.zensatix.ble.HidUtil", "instance"},
                {"com.zensatix.fd170.business.presenters.FD170BackstagePresenter", "instance"},
                {"com.zensatix.utilslibrary.tools.RunActivityManager", "instance"},
                {"com.zensatix.utilslibrary.db.BaseDaoFactory", "instance"},
                {"com.zensatix.utilslibrary.db.BaseDaoFactory", "userDatabase"},
                {"com.zensatix.utilslibrary.db.BaseDaoFactory", "sqLiteDatabase"},
                {"com.zensatix.utilslibrary.db.BaseDaoFactory", "sqlcipherUserDatabase"},
                {"com.zensatix.utilslibrary.db.BaseDaoFactory", "sqlcipherDatabase"},
        };
        for (String[] s : singletons) {
            // getDeclaredField and setAccessible reach private statics; a renamed field fails here
            // with NoSuchFieldException.
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // the file provider's roots, worked out once for the first test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field listeners = BlePropertyObservable.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(BlePropertyObservable.getInstance())).clear();
    }

    static void restore(String key, String value) {
        // A null value means the property was unset before the test, so it is cleared rather than
        // set.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop copies 4 KB at a time until read returns 0 or -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void idle(long ms) {
        // The main looper's clock is advanced by the given time, running every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked exception so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The app ignores a second click within 500 ms of real time. */
    static void pause() {
        // 550 ms leaves 50 ms of margin over the 500 ms guard.
        sleep(550);
    }
}
