/*
 * Drives the stress and body-temperature screens through the real home screen under Robolectric.
 * Each test logs in its own user, puts readings on the simulated band, and opens the main screen
 * until a presenter finds a stored record. It then taps a home card and checks the figures shown
 * or the commands the band received. The static helpers build this shared start state in order:
 * readings, the sync check, the stress screen, then menu taps. A few tests skip the screens and
 * call the data tools or the app's HTTP interfaces directly, waiting on a blocking queue for their
 * callbacks.
 */
package com.zensatix.fd170;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.PressureCalibrationUtils;
import com.zensatix.common.view.picker.PickerView;
import com.zensatix.fd170.business.entity.db.PressInfo;
import com.zensatix.fd170.business.entity.db.PressSummaryInfo;
import com.zensatix.fd170.business.interfaces.PressInterface;
import com.zensatix.fd170.business.interfaces.TempInterface;
import com.zensatix.fd170.business.presenters.FD170PressurePresenter;
import com.zensatix.fd170.business.presenters.FD170TempSummaryPresenter;
import com.zensatix.fd170.business.tools.DataTools;
import com.zensatix.fd170.main.NetSyncManager;
import com.zensatix.fd170.pressure.FD170PressureActivity;
import com.zensatix.fd170.pressure.FD170PressureBTPlayActivity;
import com.zensatix.fd170.pressure.FD170PressureCheckActivity;
import com.zensatix.fd170.pressure.FD170PressureExplainActivity;
import com.zensatix.fd170.pressure.FD170PressureQuestionActivity;
import com.zensatix.fd170.pressure.fragment.FD170PressureDayFragment;
import com.zensatix.fd170.pressure.fragment.FD170PressureMonthFragment;
import com.zensatix.fd170.pressure.fragment.FD170PressureWeekFragment;
import com.zensatix.fd170.pressure.fragment.FD170PressureYearFragment;
import com.zensatix.fd170.pressure.view.FD170PressureDayView;
import com.zensatix.fd170.temperature.FD170MaxTempActivity;
import com.zensatix.fd170.temperature.FD170TempSettingActivity;
import com.zensatix.fd170.temperature.FD170TemperatureActivity;
import com.zensatix.stub.band.BandCommand;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static com.zensatix.fd170.HealthHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs of part P10: stress and body temperature, opened from the home cards as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PressureJobsTest {

    /**
     * Runs after every test, so the band and app state that HealthHost holds statically do not
     * carry one test's readings into the next.
     */
    @After
    public void closeApp() {
        HealthHost.stop();
    }


    /** This morning's stress readings on the band: 20, 30, 40 and 50 at 01:00 to 04:00. */
    static void stressReadings() {
        // Times are in seconds, so midnight + 3600·(i+1) gives 01:00 to 04:00. The values 20 + 10i
        // give 20, 30, 40 and 50, whose average of 35 and range of 20-50 the day page is expected
        // to show.
        for (int i = 0; i < 4; i++) {
            HealthHost.band.addStress(HealthHost.midnight() + 3600 * (i + 1), 20 + 10 * i);
        }
    }

    /** This morning's temperatures on the band: 36.2, 36.5 and 36.8 °C. */
    static void temperatures() {
        // The values 36.2 + 0.3i give 36.2, 36.5 and 36.8. The lowest and highest are the ends of
        // the "36.2-36.8℃" range the temperature test expects.
        for (int i = 0; i < 3; i++) {
            HealthHost.band.addTemperature(HealthHost.midnight() + 3600 * (i + 1), 36.2 + 0.3 * i);
        }
    }

    static boolean stressSynced() {
        // The presenter is built with a null view callback because only its store query is used. A
        // non-null latest record means the band's stress data has been stored, which is the
        // condition openMain waits on.
        return new FD170PressurePresenter(AppConfig.mContext, null).getLastInfo() != null;
    }

    static boolean temperaturesSynced() {
        // Same check as stressSynced, against the temperature summary store, so a caller can wait
        // until the band's temperatures are summarized.
        return new FD170TempSummaryPresenter(AppConfig.mContext, null).getLastInfo() != null;
    }

    static Activity stressScreen(String phone) {
        // The readings must be on the band before openMain, which spins until stressSynced holds.
        // The card tap must land on FD170PressureActivity or the test stops here.
        HealthHost.user(phone);
        stressReadings();
        Activity stress = HealthHost.card(HealthHost.openMain(PressureJobsTest::stressSynced), R.string.fragment_main_card_type_p);
        assertTrue(stress instanceof FD170PressureActivity);
        return stress;
    }

    /** Taps an entry of the stress screen's menu (shown while the band is connected). */
    static Activity menu(Activity stress, int item) {
        // head_right_iv opens a popup menu. Robolectric's latest popup window is the one just
        // shown, and the entry is clicked inside its content view. HealthHost.next then returns
        // the activity that click started.
        stress.findViewById(R.id.head_right_iv).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(stress.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        return HealthHost.next(stress);
    }

    @Test
    public void stressCardShowsDayWeekMonthAndYear() {
        Activity stress = stressScreen("13800001001");
        // With readings 20, 30, 40 and 50 the average is 35, shown with its level word. 25% and
        // 75% mean one of the four readings falls in the relaxed band and three in the normal
        // band.
        assertEquals("35Normal", text(stress, R.id.fd170_day_pressure_ave_data));
        assertEquals("20-50", text(stress, R.id.fd170_day_pressure_min_max_data));
        assertEquals("25%", text(stress, R.id.fd170_tv_relax_data));
        assertEquals("75%", text(stress, R.id.fd170_tv_normal_data));
        // Idling 300 ms after the tab click lets the page switch settle before the week fragment's
        // view is read. The month fragment is then read without tapping its tab.
        stress.findViewById(R.id.tv_week).performClick();
        HealthHost.idle(300);
        View week = HealthHost.fragment(stress, FD170PressureWeekFragment.class).getView();
        assertEquals("35Normal", text(week, R.id.week_pressure_ave_data));
        View month = HealthHost.fragment(stress, FD170PressureMonthFragment.class).getView();
        assertEquals("35Normal", text(month, R.id.month_pressure_ave_data));
        stress.findViewById(R.id.tv_year).performClick();
        HealthHost.idle(300);
        View year = HealthHost.fragment(stress, FD170PressureYearFragment.class).getView();
        assertEquals("35Normal", text(year, R.id.year_pressure_ave_data));
    }

    /** A tap on the day chart whose finger slips a pixel is a tap: the marker goes there and the day stays. */
    @Test
    public void dayChartTapWithSlightSlipIsNoPageTurn() {
        Activity stress = stressScreen("13800001007");
        View page = HealthHost.fragment(stress, FD170PressureDayFragment.class).getView();
        String day = text(page, R.id.mdata1_tv);
        FD170PressureDayView chart = page.findViewById(R.id.fd170_pressure_day_view);
        // The tap goes a third of the way across and halfway between line1_Y and line6_Y, inside
        // the plotted area. The last argument of 1 slips the finger by one pixel, so touchX must
        // end within 0.5 of x + 1 while mdata1_tv keeps the same day.
        float x = chart.getWidth() / 3f;
        BloodPressureJobsTest.tap(chart, x, (chart.line1_Y + chart.line6_Y) / 2f, 1);
        assertEquals(day, text(page, R.id.mdata1_tv));
        assertEquals(x + 1, chart.touchX, 0.5f);
    }

    @Test
    public void stressMeasuredNowOnTheBand() {
        Activity stress = stressScreen("13800001002");
        // Queues 62 as the band's answer to the next on-demand measurement. The check screen must
        // show 62 and the level text built from the press-level and mid strings.
        HealthHost.band.nextStress(62);
        Activity guide = menu(stress, R.id.fd170_pressure_item_p_check);
        Activity check = HealthHost.click(guide, R.id.fd170_activity_pressure_checkg_tv_bt);
        assertTrue(check instanceof FD170PressureCheckActivity);
        HealthHost.waitFor(() -> text(check, R.id.fd170_activity_pressure_check_tv_pv).equals("62"));
        assertEquals(check.getString(R.string.activity_device_press_level) + "：" + check.getString(R.string.activity_device_press_mid),
                text(check, R.id.fd170_tv_finish_data));
        // The last command the band received with this code pair must carry 1 in byte 1.
        BandCommand start = HealthHost.band.lastCommand(0x07, 0x01);
        assertEquals(1, start.u8(1));
    }

    @Test
    public void calibrationQuizScoreWrittenToTheBand() {
        Activity stress = stressScreen("13800001003");
        Activity guide = menu(stress, R.id.fd170_pressure_item_p_calibration);
        Activity quiz = HealthHost.click(guide, R.id.fd170_activity_pressure_calibrationg_tv_bt);
        assertTrue(quiz instanceof FD170PressureQuestionActivity);
        // Each answer a from 1 to 4 taps row a - 1. Ten answers fill the questionnaire before
        // submit_bt is pressed.
        int[] answers = {1, 2, 3, 4, 1, 2, 3, 4, 2, 2};
        int[] rows = {R.id.fd170_pressure_rl_answer1, R.id.fd170_pressure_rl_answer2, R.id.fd170_pressure_rl_answer3,
                R.id.fd170_pressure_rl_answer4};
        for (int a : answers) {
            // Without this real-time wait the app drops every tap after the first as a repeat.
            pause();
            quiz.findViewById(rows[a - 1]).performClick();
            HealthHost.idle(200);
        }
        Activity check = HealthHost.click(quiz, R.id.submit_bt);
        assertTrue(check instanceof FD170PressureCheckActivity);
        assertEquals(View.GONE, check.findViewById(R.id.fd170_activity_pressure_check_tv_failure).getVisibility());
        BandCommand score = HealthHost.command(0x07, 0x02);
        // The expected score comes from the same PressureCalibrationUtils call the app uses. This
        // checks that the score reaches the band as number(1), not how the score is computed.
        assertEquals(new PressureCalibrationUtils().algo_hrv_get_questionnaire_scores(answers), score.number(1));
    }

    @Test
    public void breathingTrainingRunsToItsEnd() {
        Activity stress = stressScreen("13800001004");
        assertTrue(menu(stress, R.id.fd170_pressure_item_p_explain) instanceof FD170PressureExplainActivity);
        Activity breath = HealthHost.click(stress, R.id.fd170_rl_breath_train);
        Activity play = HealthHost.click(breath, R.id.fd170_bt_start);
        assertTrue(play instanceof FD170PressureBTPlayActivity);
        // Three minutes of training plus 20 s of slack on the looper clock, so the play screen has
        // finished and shows its relax time of 3 minutes.
        HealthHost.idle(3 * 60 * 1000 + 20000);
        assertEquals("3" + play.getString(R.string.text_minute), text(play, R.id.fd170_tv_relax_time_data));
    }

    @Test
    public void temperatureInCelsiusAndFahrenheitWithLimitsSentToTheBand() {
        HealthHost.user("13800001005");
        temperatures();
        Activity main = HealthHost.openMain(PressureJobsTest::temperaturesSynced);
        Activity temp = HealthHost.card(main, R.string.add_device_type_temperature_paste);
        assertTrue(temp instanceof FD170TemperatureActivity);
        // Readings of 36.2, 36.5 and 36.8 °C give this day range of lowest to highest.
        assertEquals("36.2-36.8℃", text(temp, R.id.fd170_temp_day_tv));

        Activity settings = HealthHost.click(temp, R.id.head_right_iv);
        assertTrue(settings instanceof FD170TempSettingActivity);
        // With no limits saved, the pickers show the app's defaults, 37.5 (row 0) and 34 (row 4),
        // and saving without scrolling sends what they show.
        SharedPreferencesUser.setSharedFloatData(main, SharedPreferencesUser.MAX_TEMP, 0f);
        // Both limits are zeroed before the limit screens are opened, so those screens find no
        // saved limits when they are built and fall back to their defaults.
        SharedPreferencesUser.setSharedFloatData(main, SharedPreferencesUser.MIN_TEMP, 0f);
        Activity low = HealthHost.click(settings, R.id.fd170_temp_item_ah_l);
        assertEquals(4, ((PickerView) low.findViewById(R.id.fd170_min_pickerView)).getSelectedItemPosition());
        low.findViewById(R.id.head_right_tv).performClick();
        // The 34 °C shown on row 4 goes to the band in hundredths of a degree, which gives 3400.
        assertEquals(3400, HealthHost.command(0x23, 0x08).number(1));
        Activity high = HealthHost.click(settings, R.id.fd170_temp_item_ah_h);
        assertTrue(high instanceof FD170MaxTempActivity);
        assertEquals(0, ((PickerView) high.findViewById(R.id.fd170_max_pickerView)).getSelectedItemPosition());
        ((PickerView) high.findViewById(R.id.fd170_max_pickerView)).setSelectedItemPosition(3);
        high.findViewById(R.id.head_right_tv).performClick();
        assertEquals(3900, HealthHost.command(0x23, 0x07).number(1));
        assertEquals(39f, SharedPreferencesUser.getSharedFloatData(high, SharedPreferencesUser.MAX_TEMP), 0);

        // A value of 1 selects Fahrenheit. The card is opened again so that a new screen reads the
        // setting.
        SharedPreferencesSet.setSharedIntData(main, SharedPreferencesSet.WEATHER_C_OR_F, 1);
        Activity fahrenheit = HealthHost.card(main, R.string.add_device_type_temperature_paste);
        // 36.2 × 9/5 + 32 = 97.16, which rounds to 97.2. 36.8 gives 98.24, which rounds to 98.2.
        assertEquals("97.2-98.2℉", text(fahrenheit, R.id.fd170_temp_day_tv));
    }

    @Test
    public void stressAndTemperatureRecordsReachTheBackend() throws Exception {
        HealthHost.user("13800001006");
        stressReadings();
        temperatures();
        // Both stores must be filled before the upload, or setAllDataToNet could run with nothing
        // to send.
        Activity main = HealthHost.openMain(() -> stressSynced() && temperaturesSynced());
        NetSyncManager.getInstance().setAllDataToNet(main);
        String user = SharedPreferencesUser.getSharedStringData(main, SharedPreferencesUser.USER_ID);
        String token = SharedPreferencesUser.getSharedStringData(main, SharedPreferencesUser.USER_TOKEN);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A null list becomes an empty one, so a response with no rows fails the size check and
        // waitFor issues a new request instead of failing on null. Note that getPressDetail takes
        // the token before the user id.
        HealthHost.waitFor(() -> fetch(q -> new PressInterface(main).getPressDetail(token, user, today, null, null,
                (res, a, b, m, list) -> q.add(list == null ? new ArrayList<>() : list))).size() == 4);
        // getTempDetail takes the user id before the token and a from/to date pair. Three rows
        // must come back, one per temperature reading.
        HealthHost.waitFor(() -> fetch(q -> new TempInterface(main).getTempDetail(user, token, null, today, today,
                (res, a, b, m, list) -> q.add(list == null ? new ArrayList<>() : list))).size() == 3);
    }

    /** Downloaded stress records are summarized day by day, each day's average on its own. */
    @Test
    public void downloadedStressIsAveragedPerDay() {
        HealthHost.noon();
        long day = HealthHost.midnight();
        List<PressInfo> list = new ArrayList<>();
        // Each pair is an offset from today's midnight in seconds and a stress value. Yesterday
        // 01:00 and 02:00 hold 20 and 41, and today 01:00 holds 50.
        int[][] readings = {{-86400 + 3600, 20}, {-86400 + 7200, 41}, {3600, 50}};
        for (int[] r : readings) {
            PressInfo p = new PressInfo();
            p.setBt_time(day + r[0]);
            p.setPressure(r[1]);
            list.add(p);
        }
        // Two days result. Yesterday's average is (20 + 41) / 2 = 30.5, kept as 30, and its entry
        // is stamped at yesterday's midnight and listed first. Today's is 50.
        List<PressSummaryInfo> days = DataTools.pressDataCount(list);
        assertEquals(2, days.size());
        assertEquals(day - 86400, days.get(0).getBt_time());
        assertEquals(30, days.get(0).getAverPressure());
        assertEquals(50, days.get(1).getAverPressure());
    }

    /** What a download of the app's own HTTP client gives back. */
    static List<?> fetch(java.util.function.Consumer<BlockingQueue<List<?>>> request) {
        // The request's callback adds its list to this queue. Each call makes a new queue, so
        // every retry inside a waitFor sends a new request.
        BlockingQueue<List<?>> back = new LinkedBlockingQueue<>();
        request.accept(back);
        // Spins the host's looper until the callback has delivered, then takes that single result.
        HealthHost.waitFor(() -> !back.isEmpty());
        return back.poll();
    }

    /** The app ignores a second tap within 500 ms of real time. */
    static void pause() {
        try {
            // Real time is needed, not looper time, and 550 ms clears the 500 ms window with a
            // margin. An interrupt is rethrown unchecked so callers need no throws clause.
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
