/*
 * Robolectric tests that drive the heart rate and blood oxygen screens from a simulated band. Each
 * test installs a BandStub holding one fixed morning of readings and opens the main screen through
 * start. It waits until the presenters read the expected counts back from the database, then opens
 * a home card. It then checks the text shown, the zone command sent back to the band, or the round
 * trip of uploads and pulls through the server. Shared helpers such as start, tab, dao, size,
 * today and Screens come from the other job tests in the package.
 */
package com.zensatix.fd170;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.view.picker.PickerView;
import com.zensatix.fd170.business.dao.FD170HrDao;
import com.zensatix.fd170.business.dao.FD170HrSummaryDao;
import com.zensatix.fd170.business.dao.FD170Spo2Dao;
import com.zensatix.fd170.business.dao.FD170Spo2SummaryDao;
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.fd170.business.entity.db.HrSummaryInfo;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.fd170.business.entity.db.Spo2SummaryInfo;
import com.zensatix.fd170.business.presenters.FD170HRPresenter;
import com.zensatix.fd170.business.presenters.FD170Spo2Presenter;
import com.zensatix.fd170.heartrate.FD170HeartRateActivity;
import com.zensatix.fd170.heartrate.FD170HeartSettingActivity;
import com.zensatix.fd170.heartrate.FD170MaxHrActivity;
import com.zensatix.fd170.heartrate.fragment.FD170HrDayFragment;
import com.zensatix.fd170.heartrate.view.FD170HrDayView;
import com.zensatix.fd170.oxygensaturation.FD170OsExplainActivity;
import com.zensatix.fd170.oxygensaturation.FD170OxygenSaturationActivity;
import com.zensatix.stub.band.BandCommand;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.zensatix.fd170.MainScreenJobsTest.Screens;
import static com.zensatix.fd170.StepJobsTest.dao;
import static com.zensatix.fd170.StepJobsTest.size;
import static com.zensatix.fd170.StepJobsTest.start;
import static com.zensatix.fd170.StepJobsTest.tab;
import static com.zensatix.fd170.StepJobsTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the heart rate and blood oxygen screens (P08), from the band's sync to the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HeartRateJobsTest {

    @Before
    public void setUp() throws Exception {
        // This must run first: static singletons and database handles left by an earlier test in
        // the same JVM would still point at that test's application.
        MainScreenJobsTest.freshState();
        HealthHost.noon();
        DeviceJobsTest.phone((Application) AppConfig.mContext);
    }

    @Test
    public void heartRateScreenShowsTheSyncedDayWeekMonthYear() {
        // The condition waits until all four heart rate readings from todaysReadings are stored,
        // so the card opened next has data to show.
        Screens screens = start("13800000801", todaysReadings(), () -> hrToday() == 4);
        Activity hr = card(screens, "Heart rate");
        assertTrue(hr instanceof FD170HeartRateActivity);
        // The range is the lowest and highest of the four readings 62, 75, 130 and 88.
        assertTrue(AppHost.visibleText(hr).contains("62-130bpm"));
        // a tap on the day chart whose finger slips a pixel moves the marker there and keeps the day
        View day = HealthHost.fragment(hr, FD170HrDayFragment.class).getView();
        // The date label is read before the tap, so the assertion after it shows that the tap left
        // the selected day unchanged.
        String date = HealthHost.text(day, R.id.mdata1_tv);
        FD170HrDayView chart = day.findViewById(R.id.fd170_hr_day_view);
        // The tap lands a third of the way across and halfway between the chart's first and fifth
        // lines, which is inside the plotted area.
        float x = chart.getWidth() / 3f;
        BloodPressureJobsTest.tap(chart, x, (chart.line1_Y + chart.line5_Y) / 2f, 1);
        assertEquals(date, HealthHost.text(day, R.id.mdata1_tv));
        // The marker follows the finger's last position: x plus the one-pixel slip, within half a
        // pixel.
        assertEquals(x + 1, chart.touchX, 0.5f);
        // week, month and year: the selected day or month, and the period's range
        for (int tab : new int[]{R.id.tv_week, R.id.tv_month, R.id.tv_year}) {
            // Each pass switches the open screen to another tab before its visible text is read.
            tab(hr, tab);
            List<String> page = AppHost.visibleText(hr);
            // All readings fall on one day, so the selected period's range and the whole period's
            // range both read 62-130bpm. That makes exactly two copies; the page text is the
            // failure message.
            assertEquals(page.toString(), 2, page.stream().filter("62-130bpm"::equals).count());
        }
    }

    @Test
    public void zoneSettingsFollowMaxHeartRateAndAgeAndReachTheBand() {
        // a user of 40 (saved as the birthday screen does): the main screen sets the zones from
        // 220 - 40 = 180
        UserInfo user = AppHost.login("13800000802");
        // Only the year of the birthday matters for the age here: this year minus 40 gives an age
        // of 40, and a maximum of 220 - 40 = 180.
        user.setBirth((Calendar.getInstance().get(Calendar.YEAR) - 40) + "-01");
        AppHost.Replies saved = new AppHost.Replies();
        new UserPresenter(AppConfig.mContext, saved).saveUserToNet(1, user);
        // The test waits on the reply to request 1 before the band starts, so the main screen
        // reads the saved birthday.
        saved.expect(1, 10);
        BandStub band = todaysReadings();
        Screens screens = start(band, () -> hrToday() == 4);
        card(screens, "Heart rate");
        Activity settings = screens.tap(R.id.head_right_iv);
        assertTrue(settings instanceof FD170HeartSettingActivity);
        // Each zone's lower bound is a share of the maximum: 90, 80, 70, 60 and 50 % of 180 give
        // 162, 144, 126, 108 and 90. Each upper bound is one below the next zone's lower bound.
        assertTrue(AppHost.visibleText(settings).containsAll(Arrays.asList("180bpm", "162~180bpm", "144~161bpm",
                "126~143bpm", "108~125bpm", "90~107bpm")));
        // The same numbers must also have reached the band, not only the screen.
        assertZones(band, 180, 162, 144, 126, 108, 90);

        Activity max = screens.tap(R.id.hs_item_max_hr);
        assertTrue(max instanceof FD170MaxHrActivity);
        ((PickerView) max.findViewById(R.id.pickerView)).setSelectedItemPosition(90);
        // Confirming closes the picker and returns to the same settings instance, resumed rather
        // than rebuilt, so the text read next is the updated one.
        assertTrue(screens.tap(R.id.head_right_tv) == settings);
        // the zones keep their shares of the new maximum
        assertTrue(AppHost.visibleText(settings).containsAll(Arrays.asList("190bpm", "171~190bpm", "152~170bpm",
                "133~151bpm", "114~132bpm", "95~113bpm")));
        // 90, 80, 70, 60 and 50 % of 190 give 171, 152, 133, 114 and 95.
        assertZones(band, 190, 171, 152, 133, 114, 95);

        // Reset only asks; the confirmation dialog's recovery button restores the age-based
        // maximum of 180 and resends the zones.
        screens.tap(R.id.reset);
        screens.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_recovery));
        assertTrue(AppHost.visibleText(settings).containsAll(Arrays.asList("180bpm", "162~180bpm", "90~107bpm")));
        assertZones(band, 180, 162, 144, 126, 108, 90);
    }

    @Test
    public void bloodOxygenScreenShowsTheSyncedDayWeekMonthYearAndItsExplanation() {
        // The test waits until both SpO2 readings, 95 and 97, are stored.
        Screens screens = start("13800000803", todaysReadings(), () -> spo2Today() == 2);
        Activity os = card(screens, "Blood oxygen");
        assertTrue(os instanceof FD170OxygenSaturationActivity);
        assertTrue(AppHost.visibleText(os).containsAll(Arrays.asList("95%", "97%")));
        for (int tab : new int[]{R.id.tv_week, R.id.tv_month, R.id.tv_year}) {
            tab(os, tab);
            // On every longer period the range line and both single values must show.
            assertTrue(AppHost.visibleText(os).containsAll(Arrays.asList("95%-97%", "95%", "97%")));
        }
        assertTrue(screens.tap(R.id.head_right_iv) instanceof FD170OsExplainActivity);
    }

    @Test
    public void oxygenDataAndHeartRateSummariesGoUpToTheServerAndComeBackOnANewPhone() throws Exception {
        String phone = "13800000804";
        BandStub band = todaysReadings();
        Screens screens = start(phone, band, () -> hrToday() == 4 && spo2Today() == 2);
        // The band reports changed data, which sets off the sync that feeds the uploads awaited
        // below.
        band.sendDataChanged(true, true);
        // The wait ends only when all three upload queues are empty, that is, when the server has
        // taken every HR summary, SpO2 reading and SpO2 summary.
        screens.until(() -> size(dao(FD170HrSummaryDao.class, HrSummaryInfo.class).getNeedUpload()) == 0
                && size(dao(FD170Spo2Dao.class, Spo2Info.class).getNeedUpload()) == 0
                && size(dao(FD170Spo2SummaryDao.class, Spo2SummaryInfo.class).getNeedUpload()) == 0);

        // This wipes local state as a new install would, so anything seen later must come from the
        // server.
        SyncJobsTest.freshInstall(screens);
        AppHost.login(phone);
        // Right after login on the new install, nothing is stored yet for today.
        assertEquals(0, spo2Today());
        Screens.main().until(SyncJobsTest::pulled);
        assertEquals(2, spo2Today());

        // pulled again into an emptied store, a screen reloading when told finds the readings stored
        dao(FD170HrDao.class, HrInfo.class).deleteAll();
        dao(FD170Spo2Dao.class, Spo2Info.class).deleteAll();
        BlockingQueue<Integer> found = new LinkedBlockingQueue<>();
        ViewListCallback reloads = new ViewListCallback() {
            @Override
            public void updataView(int id, long code, BaseInfo info, Collection<? extends BaseInfo> list, Object... objects) {
                // Both counts are packed into one number: 40 means four heart rate readings and no
                // SpO2, 42 means four and two.
                found.add(hrToday() * 10 + spo2Today());
            }

            @Override
            public void showLoading(int id, Object... objects) {
            }

            @Override
            public void hideLoading(int id, Object... objects) {
            }
        };
        new FD170HRPresenter(AppConfig.mContext, reloads).getHrDetailFromNet(0);
        // poll returns null after 30 seconds, so a callback that never comes fails the assertion
        // rather than hanging.
        assertEquals(Integer.valueOf(40), found.poll(30, TimeUnit.SECONDS));
        new FD170Spo2Presenter(AppConfig.mContext, reloads).getSpo2DetailFromNet(0);
        // The heart rate pull has already run, so this call must add the two SpO2 readings on top
        // of the four heart rate ones.
        assertEquals(Integer.valueOf(42), found.poll(30, TimeUnit.SECONDS));
    }

    /** The band's last heart rate zone command: maximum, then each zone's lower bound. */
    private static void assertZones(BandStub band, int max, int limit, int anaerobic, int aerobic, int fatBurning, int warmUp) {
        // The latest command the band received that matches these two values.
        BandCommand zones = band.lastCommand(0x05, 0x05);
        // Bytes 3 to 8 hold the maximum, then the lower bounds from warm-up up to limit, which is
        // the reverse of the parameter order. With 180 they read 180, 90, 108, 126, 144, 162.
        assertEquals(Arrays.asList(max, warmUp, fatBurning, aerobic, anaerobic, limit),
                Arrays.asList(zones.u8(3), zones.u8(4), zones.u8(5), zones.u8(6), zones.u8(7), zones.u8(8)));
    }

    /** The band with this morning's readings (00:01 to 00:30): heart rate 62, 75, 130 and 88 bpm, SpO2 95 and 97 %. */
    static BandStub todaysReadings() {
        // Offsets are in seconds from the day's start: 60 is 00:01 and 1800 is 00:30.
        long day = today();
        return BandStub.install(AppConfig.mContext)
                .addHeartRate(day + 60, 62).addHeartRate(day + 600, 75)
                .addHeartRate(day + 1200, 130).addHeartRate(day + 1800, 88)
                .addSpo2(day + 300, 95).addSpo2(day + 900, 97);
    }

    /** Today's heart rate readings in the database. */
    static int hrToday() {
        // A presenter with no view callback is enough for the database read; a null list counts as
        // zero.
        List<HrInfo> today = new FD170HRPresenter(AppConfig.mContext, null).getHRFromDB(today());
        return today == null ? 0 : today.size();
    }

    static int spo2Today() {
        List<Spo2Info> today = new FD170Spo2Presenter(AppConfig.mContext, null).getSpo2FromDB(today());
        return today == null ? 0 : today.size();
    }

    /** Taps the main screen's card that shows the given title. */
    static Activity card(Screens screens, String title) {
        // Cards off screen have no view bound, so the search scrolls one position at a time and
        // idles the looper for 100 ms each time until the title appears. If no card carries the
        // title, view stays null and the walk below throws a NullPointerException.
        RecyclerView cards = screens.top().findViewById(R.id.fragment_main_rv);
        View view = find(cards, title);
        for (int i = 0; view == null && i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            view = find(cards, title);
        }
        // The title's TextView takes no clicks, so the walk climbs parents until it reaches the
        // first view with a click listener, which is the card itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return screens.tap(view);
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
