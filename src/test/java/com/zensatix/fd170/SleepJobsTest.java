/*
 * Drives the sleep and HRV screens from the home card under Robolectric. Tests put a known night
 * on the simulated band, open the main screen until the sleep summary presenter has a record, then
 * read the day, week, month and year pages and the detail screens they open. Other tests upload to
 * and pull from the backend, or feed rows straight into the sync event and check how the day's
 * summary is computed. The helpers lastNight, mainAfterSync and sleepScreen are meant to run in
 * that order, and closeApp stops the host after each test.
 */
package com.zensatix.fd170;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.business.entity.db.SleepInfo;
import com.zensatix.fd170.business.entity.db.SleepSummaryInfo;
import com.zensatix.fd170.sleep.FD170HrvActivity;
import com.zensatix.fd170.sleep.FD170HrvExplainActivity;
import com.zensatix.fd170.sleep.FD170SleepActivity;
import com.zensatix.fd170.sleep.FD170SleepDayShareActivity;
import com.zensatix.fd170.sleep.FD170SleepDeepActivity;
import com.zensatix.fd170.sleep.FD170SleepExplainActivity;
import com.zensatix.fd170.sleep.FD170SleepNightActivity;
import com.zensatix.fd170.sleep.FD170SleepSporadicNapsActivity;
import com.zensatix.fd170.sleep.fragment.FD170SleepDayFragment;
import com.zensatix.fd170.sleep.fragment.FD170SleepMonthFragment;
import com.zensatix.fd170.sleep.fragment.FD170SleepWeekFragment;
import com.zensatix.fd170.sleep.fragment.FD170SleepYearFragment;

import com.zensatix.fd170.business.interfaces.SleepInterface;
import com.zensatix.fd170.business.presenters.FD170SleepPresenter;
import com.zensatix.fd170.business.presenters.FD170SleepSummaryPresenter;
import com.zensatix.fd170.main.NetSyncManager;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import static com.zensatix.fd170.HealthHost.MAC;
import static com.zensatix.fd170.HealthHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs of part P09: sleep and HRV, opened from the home card as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SleepJobsTest {

    @After
    public void closeApp() {
        // Stops the host after each test, so the band and stores start empty for the next one.
        HealthHost.stop();
    }


    /** Last night on the band: deep 150, light 300, awake 10 min, and a 30 min nap at 11:00. */
    static void lastNight() {
        // The night starts at 23:00 yesterday. Each addSleep takes a start in seconds, a length in
        // minutes and a type, and returns the band so calls chain. The rows run on without gaps:
        // 90 min of type 7 until 00:30, 200 min of type 6 until 03:50, 10 min of type 8 until
        // 04:00, 60 min of type 7 until 05:00 and 100 min of type 6 until 06:40. That totals 150
        // min of type 7, 300 of type 6 and 10 of type 8. The 30 min row of type 10 starts at 11:00
        // today.
        long night = HealthHost.midnight() - 3600;
        HealthHost.band.addSleep(night, 90, 7).addSleep(night + 5400, 200, 6).addSleep(night + 17400, 10, 8)
                .addSleep(night + 18000, 60, 7).addSleep(night + 21600, 100, 6)
                .addSleep(HealthHost.midnight() + 11 * 3600, 30, 10);
    }

    /** The main screen once the band's sleep is stored and summarized. */
    static Activity mainAfterSync() {
        // Waits until the band's sleep has been stored and summarized, so the sleep card has data
        // when it is opened.
        return HealthHost.openMain(() -> new FD170SleepSummaryPresenter(AppConfig.mContext, null).getLastInfo() != null);
    }

    static SleepInfo sleep(long start, int minutes, int type) {
        // A single sleep row for the host's MAC. offsetTime holds its length in minutes and type
        // holds the sleep stage code.
        SleepInfo s = new SleepInfo();
        s.setBt_mac(MAC);
        s.setBt_time(start);
        s.setOffsetTime(minutes);
        s.setType(type);
        return s;
    }

    static Activity sleepScreen(String phone) {
        // Each test passes its own phone number so every test runs as a new user with an empty
        // store.
        HealthHost.user(phone);
        lastNight();
        Activity sleep = HealthHost.card(mainAfterSync(), R.string.fragment_main_card_type_s);
        assertTrue(sleep instanceof FD170SleepActivity);
        return sleep;
    }

    @Test
    public void sleepCardShowsDayWeekMonthAndYear() {
        Activity sleep = sleepScreen("13800000901");
        View day = HealthHost.fragment(sleep, FD170SleepDayFragment.class).getView();
        // 150 deep plus 300 light gives 450 min, and the 30 min nap brings this total to 480, or
        // 8h0min. The 10 awake minutes are not part of it.
        assertEquals("8h0min", text(day, R.id.activity_sleep_tv_total_sleep_data));
        assertEquals("2h30min", text(day, R.id.tv_chart_deep_sleep_data));
        assertEquals("5h0min", text(day, R.id.tv_chart_shallow_sleep_data));
        assertEquals("0h30min", text(day, R.id.activity_sleep_tv_sporadic_naps_data));
        // 150 of the 450 minutes of deep and light sleep is 33%.
        assertEquals("Deep sleep 33%", text(day.findViewById(R.id.sleep_item_deep_sleep), R.id.sleep_item_ave));

        sleep.findViewById(R.id.tv_week).performClick();
        HealthHost.idle(300);
        View week = HealthHost.fragment(sleep, FD170SleepWeekFragment.class).getView();
        // A week average of 450 min, or 7h30min, is this one night's deep and light sleep.
        assertEquals("Average night sleep 7h30min", text(week.findViewById(R.id.sleep_item_ave_night_sleep), R.id.sleep_item_ave));
        sleep.findViewById(R.id.tv_month).performClick();
        HealthHost.idle(300);
        View month = HealthHost.fragment(sleep, FD170SleepMonthFragment.class).getView();
        assertEquals("Average deep sleep 33%", text(month.findViewById(R.id.sleep_item_ave_deep_sleep), R.id.sleep_item_ave));
        sleep.findViewById(R.id.tv_year).performClick();
        HealthHost.idle(300);
        // Integer division of 450 min over the days in this month, so a 31-day month gives 14 and
        // a 30-day month gives 15.
        long average = 450 / java.util.Calendar.getInstance().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        assertEquals("0h" + average + "min", text(HealthHost.fragment(sleep, FD170SleepYearFragment.class).getView(), R.id.ave_time));
    }

    @Test
    public void sleepFiguresOpenTheirDetailScreens() {
        Activity sleep = sleepScreen("13800000902");
        Activity deep = HealthHost.click(sleep, R.id.sleep_item_deep_sleep);
        assertTrue(deep instanceof FD170SleepDeepActivity);
        // The deep-sleep screen shows 31%, not the 33% of the day page. 150 over 480 is 31.25, so
        // this screen appears to use a larger total than the day page.
        assertEquals("31%", text(deep, R.id.fd170_dataTv));
        Activity naps = HealthHost.click(sleep, R.id.activity_sleep_rl_sporadic_naps);
        assertTrue(naps instanceof FD170SleepSporadicNapsActivity);
        RecyclerView list = naps.findViewById(R.id.fd170_detailDataTv_rcv);
        assertEquals(1, list.getAdapter().getItemCount());
        // The 30 min nap from 11:00 is listed as ending at its last whole minute, 11:29.
        assertEquals("11:00 - 11:29", text(list.getChildAt(0), R.id.item_nap_tv_1));
        sleep.findViewById(R.id.tv_week).performClick();
        // The week fragment's row is clicked without idling, and HealthHost.next builds the screen
        // that click started.
        HealthHost.fragment(sleep, FD170SleepWeekFragment.class).getView().findViewById(R.id.sleep_item_ave_night_sleep).performClick();
        Activity night = HealthHost.next(sleep);
        assertTrue(night instanceof FD170SleepNightActivity);
        assertEquals("7h30min", text(night, R.id.fd170_timeTv));
        HealthHost.fragment(sleep, FD170SleepMonthFragment.class).getView().findViewById(R.id.sleep_item_ave_deep_sleep).performClick();
        assertTrue(HealthHost.next(sleep) instanceof FD170SleepDeepActivity);
        assertTrue(HealthHost.click(sleep, R.id.head_right_iv) instanceof FD170SleepExplainActivity);
    }

    @Test
    public void sleepDaySharedAsAnImage() {
        Activity sleep = sleepScreen("13800000903");
        Activity share = HealthHost.click(sleep, R.id.head_right_iv);
        assertTrue(share instanceof FD170SleepDayShareActivity);
        // 8h10min is 490 min, which matches all six rows: 150 + 300 + 10 + 30.
        assertEquals("8h10min", text(share, R.id.fd170_tv_sleep_time));
        // Storage permissions and a mounted external storage let the share step write its image
        // file. The test then follows the chooser intent to the ACTION_SEND intent inside it.
        org.robolectric.Shadows.shadowOf(share.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        share.findViewById(R.id.head_right_iv).performClick();
        HealthHost.idle(300);
        Intent chooser = org.robolectric.Shadows.shadowOf(share.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's path carries an "/external_files/" prefix. Stripping it gives the
        // file's place under getExternalFilesDir(""), and a file longer than 0 bytes proves the
        // image was written.
        java.io.File file = new java.io.File(share.getExternalFilesDir(""), image.getPath().replace("/external_files/", ""));
        assertTrue(file.getPath(), file.length() > 0);
    }

    @Test
    public void hrvOpensFromTheSleepDayPage() {
        HealthHost.user("13800000904");
        for (int i = 0; i < 4; i++) {
            // HRV readings of 40, 50, 60 and 70 at 00:00 to 03:00 give an average of 55 ms and a
            // highest reading of 70 ms.
            HealthHost.band.addHrv(HealthHost.midnight() + i * 3600, 40 + 10 * i);
        }
        lastNight();
        Activity sleep = HealthHost.card(mainAfterSync(), R.string.fragment_main_card_type_s);
        Activity hrvScreen = HealthHost.click(sleep, R.id.activity_sleep_rl_hrv);
        assertTrue(hrvScreen instanceof FD170HrvActivity);
        assertEquals("55ms", text(hrvScreen, R.id.fd170_activity_hrv_tv_d_ave_data));
        assertEquals("70ms", text(hrvScreen, R.id.fd170_activity_hrv_tv_max_value_data));
        assertTrue(HealthHost.click(hrvScreen, R.id.head_right_iv) instanceof FD170HrvExplainActivity);
    }

    @Test
    public void sleepRecordsAndSummaryReachTheBackend() throws Exception {
        HealthHost.user("13800000905");
        lastNight();
        Activity main = mainAfterSync();
        NetSyncManager.getInstance().setAllDataToNet(main);
        FD170SleepPresenter details = new FD170SleepPresenter(main, null);
        FD170SleepSummaryPresenter summaries = new FD170SleepSummaryPresenter(main, null);
        // Rows are marked uploaded only when the server has taken them.
        HealthHost.waitFor(() -> details.getNeedUpload() == null && summaries.getNeedUpload() == null);

        BlockingQueue<List> back = new LinkedBlockingQueue<>();
        String user = SharedPreferencesUser.getSharedStringData(main, SharedPreferencesUser.USER_ID);
        String token = SharedPreferencesUser.getSharedStringData(main, SharedPreferencesUser.USER_TOKEN);
        long day = HealthHost.midnight();
        // The window runs from yesterday's midnight to tomorrow's, given as strings of seconds, so
        // it covers both the night and today's nap.
        new SleepInterface(main).getSleepDetail(user, token, String.valueOf(day - 86400), String.valueOf(day + 86400), null,
                (res, a, b, msg, list) -> back.add(list));
        HealthHost.waitFor(() -> !back.isEmpty());
        List<SleepInfo> stored = back.take();
        // Six rows are the five night rows plus the nap. The two type-6 rows come to 200 + 100 =
        // 300 minutes.
        assertEquals(6, stored.size());
        assertEquals(300, stored.stream().filter(i -> i.getType() == 6).mapToInt(SleepInfo::getOffsetTime).sum());

        // Pulled into an emptied store (an account of last week, so last night is pulled): a screen
        // reloading when told finds the rows stored.
        SharedPreferencesUser.setSharedLongData(main, SharedPreferencesUser.USER_CREATE_TIME, day - 7 * 86400);
        // Empties the sleep store after the account's creation time has been set a week back, so
        // the pull that follows is expected to bring last night back.
        details.deleteAllDB();
        BlockingQueue<Boolean> found = new LinkedBlockingQueue<>();
        // The new presenter reports through reloads. Its callback runs the store check as soon as
        // the pull is done, and the first answer is read from the queue.
        new FD170SleepPresenter(main, reloads(() -> details.getLastInfo() != null, found)).getSleepDetailFromNet(0);
        HealthHost.waitFor(() -> !found.isEmpty());
        assertTrue(found.poll());
    }

    /** A screen that, told a pull is done, looks whether the store holds rows. */
    static ViewListCallback reloads(BooleanSupplier holdsRows, BlockingQueue<Boolean> found) {
        // Only updataView records anything, adding one answer for each call. The loading callbacks
        // are left empty because the test checks only the end of the pull.
        return new ViewListCallback() {
            @Override
            public void updataView(int id, long code, BaseInfo info, Collection<? extends BaseInfo> list, Object... objects) {
                found.add(holdsRows.getAsBoolean());
            }

            @Override
            public void showLoading(int id, Object... objects) {
            }

            @Override
            public void hideLoading(int id, Object... objects) {
            }
        };
    }

    /** The day's summary counts awake runs (not rows) and averages only the breath readings given. */
    @Test
    public void sleepSummaryCountsAwakeRunsAndAveragesBreathReadings() {
        HealthHost.user("13800000906");
        long night = HealthHost.midnight() - 3600;
        // Five 30 min rows starting at 23:00. The awake type 8 appears in rows 0, 1 and 3. Rows 0
        // and 1 touch, so they make one run and row 3 a second: 2 runs, 90 awake minutes. Row 2
        // adds 30 light minutes.
        int[] types = {8, 8, 6, 8, 7};
        // Only the breath values 14 and 16 are non-zero, so the average 15 shows that the zeros
        // are left out, not counted as readings.
        int[] breaths = {14, 0, 16, 0, 0};
        List<SleepInfo> list = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            SleepInfo s = sleep(night + i * 1800, 30, types[i]);
            s.setBreath(breaths[i]);
            list.add(s);
        }
        // Delivers the rows as a finished band sync, so the app stores and summarizes them as it
        // does after a real sync.
        HealthHost.synced(FD170BleEvent.BLE_SLEEP_DATE_SYNC_SUCCESS, list);
        SleepSummaryInfo day = new FD170SleepSummaryPresenter(AppConfig.mContext, null).getLastInfo();
        assertEquals(2, day.getAwakeNum());
        assertEquals(15, day.getAvgBreath());
        assertEquals(90, day.getAwake());
        assertEquals(30, day.getLight());
        assertEquals(night + 60 * 60, day.getEndTime());
    }
}
