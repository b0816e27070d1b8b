package com.zensatix.fd170;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.dao.FD170StepDao;
import com.zensatix.fd170.business.dao.FD170StepSummaryDao;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.main.NetSyncManager;
import com.zensatix.fd170.service.FD170BleDataSyncService;
import com.zensatix.fd170.service.NetSyncService;
import com.zensatix.fd170.step.activity.StepActivity;
import com.zensatix.fd170.step.share.FD170StepDayShareActivity;
import com.zensatix.fd170.step.view.StepDayView;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the steps, distance and calorie screens (P07), from the band's sync to the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StepJobsTest {

    private static ServiceController<FD170BleDataSyncService> bandService;
    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    @After
    public void logOut() {
        stop();
    }

    /** Disconnects the band and closes the user's database, as logging out does. */
    static void stop() {
        if (bandService != null) {
            FD170BleManager.getInstance().disconnect();
            bandService.destroy();
            bandService = null;
        }
        screens.clear();
        // as LogoutUtils does: the next user opens its own database
        BaseDaoFactory.getInstance().closeAllHelper();
    }

    @Test
    public void stepScreenShowsTheSyncedDayWeekMonthYearAndATappedBar() {
        Activity main = start("13800000701", todaysSteps(), () -> stepsToday() == 2200);
        Activity steps = open(main, R.id.main_step_ll);
        assertTrue(steps instanceof StepActivity);
        List<String> day = AppHost.visibleText(steps);
        assertTrue(day.toString(), day.contains("2,200/10,000steps"));
        // week and month: the selected day, the total and the average; year: the month's daily
        // average, the total and the average
        int[] tabs = {R.id.tv_week, R.id.tv_month, R.id.tv_year};
        int[] shown = {3, 3, 2};
        for (int i = 0; i < tabs.length; i++) {
            tab(steps, tabs[i]);
            List<String> page = AppHost.visibleText(steps);
            assertEquals(page.toString(), shown[i], page.stream().filter("2,200steps"::equals).count());
        }
        assertTrue(AppHost.visibleText(steps).contains("Daily average 2,200steps"));

        tab(steps, R.id.tv_day);
        StepDayView chart = steps.findViewById(R.id.step_day_view);
        tap(chart, chart.startX + chart.rectInterval, chart.line5_Y - 5);
        List<String> tapped = AppHost.visibleText(steps);
        assertTrue(tapped.toString(), tapped.containsAll(Arrays.asList("00:30-01:00", "1,500steps")));
    }

    @Test
    public void dayStepCardIsSharedAsAnImage() {
        Activity main = start("13800000702", todaysSteps(), () -> stepsToday() == 2200);
        Activity share = open(open(main, R.id.main_step_ll), R.id.head_right_iv);
        assertTrue(share instanceof FD170StepDayShareActivity);
        List<String> card = AppHost.visibleText(share);
        assertTrue(card.toString(), card.containsAll(Arrays.asList("2,200", "88kcal", "1.54km")));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) AppConfig.mContext).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        share.findViewById(R.id.head_right_iv).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File[] images = new File(AppConfig.mContext.getExternalFilesDir(""), "share").listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith("_HealthZone.jpg") && images[0].length() > 0);
    }

    @Test
    public void distanceAndCalorieScreensShowTheSyncedDay() {
        Activity main = start("13800000703", todaysSteps(), () -> stepsToday() == 2200);
        List<String> distance = AppHost.visibleText(open(main, R.id.main_distances_ll));
        // the band marks no sport type, so the whole distance is "other"
        assertTrue(distance.toString(), distance.containsAll(Arrays.asList("1.54km", "0%", "100%")));
        List<String> calories = AppHost.visibleText(open(main, R.id.main_calories_ll));
        assertTrue(calories.toString(), calories.contains("88kcal"));
    }

    @Test
    public void stepDataGoesUpToTheServerAndComesBackOnANewPhone() {
        start("13800000704", todaysSteps(), () -> stepsToday() == 2200);
        ServiceController<NetSyncService> sync = Robolectric.buildService(NetSyncService.class).create();
        NetSyncManager.getInstance().setAllDataToNet(AppConfig.mContext);
        // details at once, summaries five seconds later; each sent row is marked as uploaded
        waitFor(() -> stepRowsToUpload() == 0, 15000);
        sync.destroy();

        // the same account on a phone with an empty database
        BaseDaoFactory.getInstance().closeAllHelper();
        deleteDatabases();
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_SYN_DATA, false);
        assertEquals(0, stepsToday());
        sync = Robolectric.buildService(NetSyncService.class).create().startCommand(0, 1);
        waitFor(() -> SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_SYN_DATA), 15000);
        sync.destroy();
        // the downloaded details are summed up into the day's summary
        assertEquals(2200, new FD170StepSummaryPresenter(AppConfig.mContext, null).getStepDayFromDB(today()).getSteps());
    }

    @Test
    public void weekStartsAtMondayMidnightInTheDevicesZone() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Calendar monday = Calendar.getInstance();
            monday.setFirstDayOfWeek(Calendar.MONDAY);
            monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            monday.set(Calendar.HOUR_OF_DAY, 0);
            monday.set(Calendar.MINUTE, 0);
            monday.set(Calendar.SECOND, 0);
            monday.set(Calendar.MILLISECOND, 0);
            long weekOne = StepUtil.getWeekOne();
            assertEquals(monday.getTimeInMillis() / 1000, weekOne);
            // this week is the last one: no "next week", while last week may go forward
            assertTrue(StepUtil.isTimeEnd(weekOne, StepUtil.WEEK));
            assertTrue(!StepUtil.isTimeEnd(weekOne - 7 * 86400, StepUtil.WEEK));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /**
     * The band (stand-in) with two records of today: 700 steps at 00:01 and 1,500 at 00:31,
     * 40 cal and 0.7 m a step. Tests that use it need half an hour of today behind them.
     */
    static BandStub todaysSteps() {
        long day = today();
        assumeTrue("needs today's first half hour past", System.currentTimeMillis() / 1000 - day > 1900);
        return BandStub.install(AppConfig.mContext)
                .addSteps(day + 60, 700, 28000, 490)
                .addSteps(day + 1860, 1500, 60000, 1050);
    }

    /**
     * Logs in, lets the paired band connect and sync until the records are stored, and opens the
     * main screen. Pairing leaves the band's name and address stored and the band's sync service
     * running, then connects.
     */
    static Activity start(String phone, BandStub band, BooleanSupplier stored) {
        AppHost.login(phone);
        return start(band, stored);
    }

    static Activity start(BandStub band, BooleanSupplier stored) {
        SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME, band.getName());
        SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC, band.getMac());
        bandService = Robolectric.buildService(FD170BleDataSyncService.class).create().startCommand(0, 1);
        FD170BleManager.getInstance().connect(band.getMac());
        waitFor(stored, 20000);
        return MainScreenJobsTest.openMain();
    }

    static long stepsToday() {
        StepSummaryInfo today = new FD170StepPresenter(AppConfig.mContext, null).getStepFromDB();
        return today == null ? 0 : today.getSteps();
    }

    static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Clicks a view and builds the screen it starts. */
    static Activity open(Activity from, int id) {
        return open(from, from.findViewById(id));
    }

    static Activity open(Activity from, View view) {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // what the screen started before (system screens the host does not show)
        }
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> to = Robolectric.buildActivity(AppHost.activityClass(next), next).setup();
        screens.put(to.get(), to);
        idle();
        return to.get();
    }

    /** Back on a screen opened by open(), after the one above it has finished. */
    static void resume(Activity screen) {
        screens.get(screen).pause().resume();
        idle();
    }

    /** Clicks a period tab and lets the pager scroll there, frame by frame. */
    static void tab(Activity screen, int id) {
        screen.findViewById(id).performClick();
        View window = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** A finger tap on a chart, then the frame it draws. */
    static void tap(View chart, float x, float y) {
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work of the app's own threads included). */
    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static int stepRowsToUpload() {
        FD170StepSummaryDao summaries = BaseDaoFactory.getInstance().getUserHelper(FD170StepSummaryDao.class, StepSummaryInfo.class);
        FD170StepDao details = BaseDaoFactory.getInstance().getUserHelper(FD170StepDao.class, StepInfo.class);
        return size(summaries.getNeedUpload()) + size(details.getNeedUpload());
    }

    static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /** The app's databases removed, as on a phone where the app was installed again. */
    static void deleteDatabases() {
        deleteTree(AppConfig.mContext.getDatabasePath("tmp.db").getParentFile());
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
