/*
 * Drives the fd170 step, distance and calorie screens under Robolectric the way a user would. Each
 * screen test logs in, pairs a band that holds two step records of today, waits until the stored
 * day summary reaches 2,200 steps, then taps into the screens and checks the text they show. The
 * helpers at the bottom carry that path: todaysSteps builds the band, start logs in, pairs and
 * waits, stepsToday reads the stored summary, and tab and tap move the screens on while drawing
 * frames. Other tests call the summary presenter, the year share activity and StepUtil directly,
 * and one uses SyncJobsTest.freshInstall for a round trip through the server.
 */
package com.zensatix.fd170;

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
import android.widget.TextView;

import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.business.dao.FD170StepDao;
import com.zensatix.fd170.business.dao.FD170StepSummaryDao;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.step.activity.StepActivity;
import com.zensatix.fd170.step.share.FD170StepDayShareActivity;
import com.zensatix.fd170.step.share.FD170StepYearShareActivity;
import com.zensatix.fd170.step.view.StepDayView;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import static com.zensatix.fd170.MainScreenJobsTest.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the steps, distance and calorie screens (P07), from the band's sync to the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StepJobsTest {

    /**
     * Every test starts from the state freshState leaves, with the clock HealthHost.noon sets, so
     * the records todaysSteps places at 00:01 and 00:31 lie before now.
     */
    @Before
    public void setUp() throws Exception {
        MainScreenJobsTest.freshState();
        HealthHost.noon();
        DeviceJobsTest.phone((Application) AppConfig.mContext);
    }

    @Test
    public void stepScreenShowsTheSyncedDayWeekMonthYearAndATappedBar() {
        // The last argument is the condition start waits for: 700 + 1,500 = 2,200, both records
        // summed into today's summary.
        Screens screens = start("13800000701", todaysSteps(), () -> stepsToday() == 2200);
        Activity steps = screens.tap(R.id.main_step_ll);
        assertTrue(steps instanceof StepActivity);
        // The text is matched exactly as the screen formats it, with a thousands separator and no
        // space before steps.
        assertTrue(AppHost.visibleText(steps).contains("2,200/10,000steps"));
        // week and month: the selected day, the total and the average; year: the month's daily
        // average, the total and the average
        int[] tabs = {R.id.tv_week, R.id.tv_month, R.id.tv_year};
        int[] shown = {3, 3, 2};
        for (int i = 0; i < tabs.length; i++) {
            tab(steps, tabs[i]);
            List<String> page = AppHost.visibleText(steps);
            // page.toString() is the failure message, so a wrong count shows every visible string
            // of the page.
            assertEquals(page.toString(), shown[i], page.stream().filter("2,200steps"::equals).count());
        }
        // The loop ends on the year tab, so this checks the year page.
        assertTrue(AppHost.visibleText(steps).contains("Daily average 2,200steps"));

        tab(steps, R.id.tv_day);
        StepDayView chart = steps.findViewById(R.id.step_day_view);
        // startX + rectInterval is one bar interval right of the chart's start; the expected
        // 00:30-01:00 label shows this is the half-hour slot holding only the 1,500-step record
        // made at 00:31. The tap lands 5 px above line5_Y.
        tap(chart, chart.startX + chart.rectInterval, chart.line5_Y - 5);
        List<String> tapped = AppHost.visibleText(steps);
        assertTrue(tapped.toString(), tapped.containsAll(Arrays.asList("00:30-01:00", "1,500steps")));
    }

    @Test
    public void dayStepCardIsSharedAsAnImage() {
        Screens screens = start("13800000702", todaysSteps(), () -> stepsToday() == 2200);
        screens.tap(R.id.main_step_ll);
        // head_right_iv is tapped on two screens: on the step screen it opens the day share card,
        // and on the card (further down) it starts the share.
        Activity share = screens.tap(R.id.head_right_iv);
        assertTrue(share instanceof FD170StepDayShareActivity);
        List<String> card = AppHost.visibleText(share);
        // 88kcal is 28,000 + 60,000 cal and 1.54km is 490 + 1,050 m, both from todaysSteps.
        assertTrue(card.toString(), card.containsAll(Arrays.asList("2,200", "88kcal", "1.54km")));

        // External storage is marked mounted before the click that writes the image under
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainScreenJobsTest.pause();
        share.findViewById(R.id.head_right_iv).performClick();
        // The started activity is a chooser, and the ACTION_SEND it offers travels in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Exactly one file is expected in the share folder: the card written once, ending in
        // _HealthZone.jpg and not empty.
        File[] images = new File(AppConfig.mContext.getExternalFilesDir(""), "share").listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith("_HealthZone.jpg") && images[0].length() > 0);
    }

    @Test
    public void distanceAndCalorieScreensShowTheSyncedDay() {
        Screens screens = start("13800000703", todaysSteps(), () -> stepsToday() == 2200);
        List<String> distance = AppHost.visibleText(screens.tap(R.id.main_distances_ll));
        // the band marks no sport type, so the whole distance is "other"
        assertTrue(distance.toString(), distance.containsAll(Arrays.asList("1.54km", "0%", "100%")));
        // Finishing the distance screen and settling 300 ms brings the main screen back on top
        // before the calorie card is tapped.
        screens.top().finish();
        screens.settle(300);
        List<String> calories = AppHost.visibleText(screens.tap(R.id.main_calories_ll));
        assertTrue(calories.toString(), calories.contains("88kcal"));
    }

    @Test
    public void stepDataGoesUpToTheServerAndComesBackOnANewPhone() throws Exception {
        String phone = "13800000704";
        BandStub band = todaysSteps();
        Screens screens = start(phone, band, () -> stepsToday() == 2200);
        // the band reports new data; after that sync the main screen has the records uploaded
        band.sendDataChanged(true, true);
        // size maps a null from getNeedUpload to 0, so both null and an empty list count as
        // nothing left to upload.
        screens.until(() -> size(dao(FD170StepDao.class, StepInfo.class).getNeedUpload()) == 0
                && size(dao(FD170StepSummaryDao.class, StepSummaryInfo.class).getNeedUpload()) == 0);

        // freshInstall wipes the databases and settings, so right after the new login today's
        // steps read 0; only the pull can bring the 2,200 back.
        SyncJobsTest.freshInstall(screens);
        AppHost.login(phone);
        assertEquals(0, stepsToday());
        Screens.main().until(SyncJobsTest::pulled);
        // the downloaded details are summed up into the day's summary
        assertEquals(2200, new FD170StepSummaryPresenter(AppConfig.mContext, null).getStepDayFromDB(today()).getSteps());
    }

    @Test
    public void stepSummarySentUpComesBackWithItsSportDuration() {
        AppHost.login("13800000706");
        StepSummaryInfo info = new StepSummaryInfo();
        info.setBt_mac("F0:13:C3:00:17:01");
        info.setBt_time(today());
        info.setSteps(3000);
        info.setSportDuration(45);
        FD170StepSummaryDao summaries = dao(FD170StepSummaryDao.class, StepSummaryInfo.class);
        summaries.insertOrReplace(info);
        // found receives the outcome of the reload check; it is read only after the pull.
        BlockingQueue<Boolean> found = new LinkedBlockingQueue<>();
        // a screen reloading when told finds the pulled summary stored, sport duration and all
        FD170StepSummaryPresenter presenter = new FD170StepSummaryPresenter(AppConfig.mContext, SleepJobsTest.reloads(() -> {
            StepSummaryInfo stored = summaries.getLastInfo();
            return stored != null && stored.getSportDuration() == 45;
        }, found));
        // Upload first, and wait until getNeedUpload gives null, meaning the row is flagged
        // uploaded.
        presenter.setStepSummaryToNet(0);
        AppHost.until(() -> summaries.getNeedUpload() == null);
        // Dropping the local row and any result left from the upload step means whatever found
        // holds next comes from the pull alone, so a sport duration of 45 must have come back from
        // the server.
        summaries.deleteAll();
        found.clear();
        presenter.getStepSummaryFromNet(0);
        AppHost.until(() -> !found.isEmpty());
        assertTrue(found.poll());
    }

    @Test
    public void yearShareShowsTheYearsBestDay() {
        AppHost.login("13800000705");
        Calendar day = Calendar.getInstance();
        // Local January 1 at 00:00:00 of this year; the milliseconds are not reset but vanish in
        // the division to seconds.
        day.set(day.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        long year = day.getTimeInMillis() / 1000;
        // the best day is in January, and February is the last month with records
        long[][] stored = {{year + 9 * 86400, 15000}, {year + 40 * 86400, 5000}};
        for (long[] s : stored) {
            StepSummaryInfo info = new StepSummaryInfo();
            info.setBt_mac("00:00:00:00:00:00");
            info.setBt_time(s[0]);
            info.setSteps(s[1]);
            dao(FD170StepSummaryDao.class, StepSummaryInfo.class).insertOrReplace(info);
        }
        // The extra carries the year's start in seconds, the same unit as bt_time.
        Activity share = Robolectric.buildActivity(FD170StepYearShareActivity.class,
                new Intent().putExtra("currentTimeStap", year)).setup().get();
        assertEquals("15,000", ((TextView) share.findViewById(R.id.max_step)).getText().toString());
    }

    @Test
    public void weekStartsAtMondayMidnightInTheDevicesZone() {
        // The default zone is shared by the whole process, so it is saved here and put back in
        // finally for the tests that follow.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Calendar monday = Calendar.getInstance();
            // With Monday as first day, setting DAY_OF_WEEK to MONDAY stays inside the current
            // Monday-to-Sunday week; with a Sunday-first calendar a Sunday would move forward to
            // the next day instead of back six days.
            monday.setFirstDayOfWeek(Calendar.MONDAY);
            monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            monday.set(Calendar.HOUR_OF_DAY, 0);
            monday.set(Calendar.MINUTE, 0);
            monday.set(Calendar.SECOND, 0);
            monday.set(Calendar.MILLISECOND, 0);
            long weekOne = StepUtil.getWeekOne();
            // getWeekOne is compared in seconds, so it must give this Monday 00:00 in the New York
            // zone just set as default.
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
     * 40 cal and 0.7 m a step (the tests run at local noon, so both lie in the past).
     */
    static BandStub todaysSteps() {
        // day + 60 is 00:01 and day + 1860 is 00:31; the last two numbers of each record are its
        // steps times 40 cal and 0.7 m: 700 gives 28,000 and 490, 1,500 gives 60,000 and 1,050.
        long day = today();
        return BandStub.install(AppConfig.mContext)
                .addSteps(day + 60, 700, 28000, 490)
                .addSteps(day + 1860, 1500, 60000, 1050);
    }

    /** Logs in, pairs the band, and lets it sync until the records are stored. */
    static Screens start(String phone, BandStub band, BooleanSupplier stored) {
        AppHost.login(phone);
        return start(band, stored);
    }

    /**
     * Pairs, waits for the given condition, then settles one more second before the caller taps
     * anything.
     */
    static Screens start(BandStub band, BooleanSupplier stored) {
        Screens screens = DeviceJobsTest.paired(band);
        screens.until(stored);
        screens.settle(1000);
        return screens;
    }

    static long stepsToday() {
        // getStepFromDB gives null when no summary is stored for today, which counts as 0 steps.
        StepSummaryInfo today = new FD170StepPresenter(AppConfig.mContext, null).getStepFromDB();
        return today == null ? 0 : today.getSteps();
    }

    static long today() {
        // Midnight of today in the default zone, in seconds; MILLISECOND is not reset, but the
        // division drops it, so 00:00:00.734 gives the same second as 00:00:00.000.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Clicks a period tab and lets the pager scroll there, frame by frame. */
    static void tab(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Bitmap.createBitmap throws on a zero width or height, so the window must already be laid
        // out when this runs.
        View window = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms advance the main looper 640 ms in all, with the whole window drawn
        // after each, giving the pager's scroll time to play out frame by frame.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** A finger tap on a chart, then the frame it draws. */
    static void tap(View chart, float x, float y) {
        // DOWN and UP at the same point, 50 ms apart with the same down time, make one tap; the
        // draw afterwards renders what the chart selected.
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static <D extends com.zensatix.utilslibrary.db.BaseUserDao<E>, E> D dao(Class<D> dao, Class<E> entity) {
        // The DAO comes from getUserHelper, and every call in these tests is made after a login.
        return BaseDaoFactory.getInstance().getUserHelper(dao, entity);
    }

    static int size(List<?> list) {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }
}
