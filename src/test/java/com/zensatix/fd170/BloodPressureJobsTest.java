/*
 * Robolectric tests that drive the blood pressure screens the way a user would, starting from the
 * home card on the main screen. Each test first sets up a user through HealthHost and may seed
 * cuff readings with readings() and bp(); then it clicks through the activities, dialogs and
 * fragments and checks what they show. Some tests also read back what was stored through a fresh
 * ZY017BpPresenter and poll the backend through uploadedToday. The last test calls
 * DataTools.BPDataCount directly to check how readings are averaged per day.
 */
package com.zensatix.fd170;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.fd170.devices.BPOperationsGuideHtmlActivity;
import com.zensatix.fd170.ZY017BloodPressure.ZY017BloodPressureActivity;
import com.zensatix.fd170.ZY017BloodPressure.ZY017BpDetailActivity;
import com.zensatix.fd170.ZY017BloodPressure.ZY017ManuallyAddActivity;
import com.zensatix.fd170.ZY017BloodPressure.ZY017MeasureBloodPressureActivity;
import com.zensatix.fd170.ZY017BloodPressure.ZY017MeasureBloodResultActivity;
import com.zensatix.fd170.ZY017BloodPressure.ZY017MeasureBloodWaitActivity;
import com.zensatix.fd170.ZY017BloodPressure.ZY017MoreBPDataActivity;
import com.zensatix.fd170.ZY017BloodPressure.fragment.ZY017BpDayFragment;
import com.zensatix.fd170.ZY017BloodPressure.fragment.ZY017BpWeekFragment;
import com.zensatix.fd170.ZY017BloodPressure.view.BPDayView;
import com.zensatix.fd170.ZY017BloodPressure.view.LabelsView;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.business.entity.db.ZY017BpSummaryInfo;
import com.zensatix.fd170.business.interfaces.ZY017BloodPressureInterface;
import com.zensatix.fd170.business.presenters.ZY017BpPresenter;
import com.zensatix.fd170.business.tools.DataTools;
import com.zensatix.fd170.devices.ZY017DetailActivity;
import com.zensatix.fd170.main.NetSyncManager;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.zensatix.fd170.HealthHost.MAC;
import static com.zensatix.fd170.HealthHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of part P11: blood pressure with the ZY017 cuff, opened from the home card as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BloodPressureJobsTest {

    /**
     * Runs after each test, even one whose assertion failed, so HealthHost.stop is always reached
     * before the next test sets up its user.
     */
    @After
    public void closeApp() {
        HealthHost.stop();
    }


    /**
     * Passed as the second argument to HealthHost.user by every test that sets up a user.
     */
    static final String CUFF = "Gamma Watch-1701";

    /**
     * Two of this morning's cuff readings, 118/76 (normal) at 08:00 and 145/95 (high) at 10:00, as
     * the parser hands them over at the end of a sync: the band stand-in reports no level with the
     * readings it holds, and the record lists sort by that level.
     */
    static void readings() {
        // Times are in seconds: midnight() + 8 * 3600 is 08:00 today and midnight() + 10 * 3600 is
        // 10:00.
        HealthHost.synced(FD170BleEvent.BLE_BP_DATE_SYNC_SUCCESS, new ArrayList<>(Arrays.asList(
                bp(HealthHost.midnight() + 8 * 3600, 118, 76, 70, 2), bp(HealthHost.midnight() + 10 * 3600, 145, 95, 80, 4))));
    }

    static ZY017BpInfo bp(long end, int high, int low, int pulse, int status) {
        ZY017BpInfo b = new ZY017BpInfo();
        b.setBt_mac(MAC);
        // Start is one minute before end, so each reading spans 60 seconds ending at its bt_time.
        b.setStartTime(end - 60);
        b.setEndTime(end);
        b.setBt_time(end);
        b.setHighValue(high);
        b.setLowValue(low);
        b.setPlus(pulse);
        b.setStatus(status);
        return b;
    }

    @Test
    public void chartsRecordAndMoreRecordsByMonth() {
        HealthHost.user("13800001101", CUFF);
        // With unit 1 the list shows mmHg as "145-95"; readingAddedByHandInKpaStoredAndUploaded
        // leaves the unit unset and sees kPa text instead.
        HealthHost.band.setBloodPressureUnit(1);
        readings();
        Activity bp = HealthHost.card(HealthHost.openMain(), R.string.fragment_main_card_type_bp_017);
        assertTrue(bp instanceof ZY017BloodPressureActivity);
        RecyclerView day = bp.findViewById(R.id.bp_recycler_view);
        assertEquals(2, day.getAdapter().getItemCount());
        // Although 145/95 was taken later, it is child 0 because its level 4 sorts ahead of level
        // 2.
        assertEquals("145-95", text(day.getChildAt(0), R.id.item_data_tv));
        assertEquals(bp.getString(R.string.bp_value_status_high), text(day.getChildAt(0), R.id.item_status_tv));
        day.getChildAt(0).findViewById(R.id.zy017_item_bp_llay).performClick();
        Activity record = HealthHost.next(bp);
        assertTrue(record instanceof ZY017BpDetailActivity);
        assertEquals("145", text(record, R.id.highValue_et));
        assertEquals("95", text(record, R.id.lowValue_et));

        bp.findViewById(R.id.tv_week).performClick();
        // Gives the tab change time to run before the week fragment is looked up.
        HealthHost.idle(300);
        View week = HealthHost.fragment(bp, ZY017BpWeekFragment.class).getView();
        // The week average is 131-85 because (118 + 145) / 2 = 131.5 and (76 + 95) / 2 = 85.5, and
        // the expected text drops the halves.
        assertEquals("131-85", text(week.findViewById(R.id.ic_bp_week_average_value), R.id.bp_item_data));
        Activity more = HealthHost.click(bp, R.id.more_date_lly);
        assertTrue(more instanceof ZY017MoreBPDataActivity);
        // The normal list holds only the 118/76 reading (status 2), and the abnormal list below
        // holds only 145/95 (status 4).
        assertEquals(1, ((RecyclerView) more.findViewById(R.id.bp_recycler_normal)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) more.findViewById(R.id.bp_recycler_abnormal)).getAdapter().getItemCount());
    }

    /** A tap on the day chart whose finger slips a pixel is a tap: the marker goes there and the day stays. */
    @Test
    public void dayChartTapWithSlightSlipIsNoPageTurn() {
        HealthHost.user("13800001106", CUFF);
        readings();
        Activity bp = HealthHost.card(HealthHost.openMain(), R.string.fragment_main_card_type_bp_017);
        View page = HealthHost.fragment(bp, ZY017BpDayFragment.class).getView();
        String day = text(page, R.id.data2_tv);
        BPDayView chart = page.findViewById(R.id.bpDayView);
        // The tap is placed a third of the way across the chart, vertically halfway between its
        // first and fifth grid lines, so it lands inside the plotted area.
        float x = chart.getWidth() / 3f;
        tap(chart, x, (chart.line1_Y + chart.line5_Y) / 2f, 1);
        assertEquals(day, text(page, R.id.data2_tv));
        // The marker follows the up event at x + 1, and the 0.5 tolerance allows for float
        // rounding.
        assertEquals(x + 1, chart.touchX, 0.5f);
    }

    /** Down at (x, y), one move dx to the side, and up there, as a finger that slips a little. */
    static void tap(View view, float x, float y, float dx) {
        // All three events share t as their down time and are spaced 50 ms apart, so the view sees
        // one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void readingAddedByHandInKpaStoredAndUploaded() throws Exception {
        HealthHost.user("13800001102", CUFF);
        Activity main = HealthHost.openMain();
        Activity bp = HealthHost.card(main, R.string.fragment_main_card_type_bp_017);
        Activity add = HealthHost.click(bp, R.id.head_right_iv);
        assertTrue(add instanceof ZY017ManuallyAddActivity);
        Calendar c = Calendar.getInstance();
        add.findViewById(R.id.data_alert).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks today's date so that the reading shows up in today's list and in today's upload
        // query.
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.time_alert).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) add.findViewById(R.id.highValue_et)).setText("16.0");
        ((EditText) add.findViewById(R.id.lowValue_et)).setText("10.6");
        add.findViewById(R.id.submit_btn).performClick();
        HealthHost.idle(300);
        assertTrue(add.isFinishing());
        ZY017BpInfo stored = new ZY017BpPresenter(main, null).getLastInfo();
        // The kPa input is stored in mmHg: 16.0 × 7.5 = 120 and 10.6 × 7.5 = 79.5, which comes out
        // as 80.
        assertEquals(120, stored.getHighValue());
        assertEquals(80, stored.getLowValue());
        // 120/80 is stored at status 3, the same level that 132/86 gets in the cuff test.
        assertEquals(3, stored.getStatus());
        RecyclerView day = bp.findViewById(R.id.bp_recycler_view);
        // The list shows the values back in kPa, the unit they were typed in.
        assertEquals("16.0-10.6", text(day.getChildAt(0), R.id.item_data_tv));

        uploadedToday(main);
    }

    /** Uploads as after a band sync, and returns today's records once the backend lists the one. */
    private static List<?> uploadedToday(Activity main) {
        // Pushes every stored record to the backend; the upload may not be listed at once, hence
        // the polling below.
        NetSyncManager.getInstance().setAllDataToNet(main);
        String token = SharedPreferencesUser.getSharedStringData(main, SharedPreferencesUser.USER_TOKEN);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A one-element array holds the result, because a local variable assigned inside the
        // lambda would have to be effectively final.
        List<?>[] up = {null};
        // A null list from the callback becomes an empty one, so size() can be checked and polling
        // goes on until exactly one record is listed.
        HealthHost.waitFor(() -> (up[0] = PressureJobsTest.fetch(q -> new ZY017BloodPressureInterface(main).getBpDetailListFromNet(
                today, today, 0, 1, 8, token, (res, a, b, m, list) -> q.add(list == null ? new ArrayList<>() : list)))).size() == 1);
        return up[0];
    }

    /**
     * A cuff measurement from the home card with two states chosen (label n is bit n-1): the cuff
     * starts, reports its pressure while measuring, then its reading; the result screen shows it
     * with its level and the states, and the record is stored and uploaded.
     */
    @Test
    public void cuffMeasurementShownStoredAndUploaded() {
        HealthHost.user("13800001104", CUFF);
        // Sets the next cuff reading to 132/86 with pulse 72; this is the reading the result
        // screen must show.
        HealthHost.band.setBloodPressureUnit(1).nextBloodPressure(132, 86, 72);
        Activity main = HealthHost.openMain();
        Activity bp = HealthHost.card(main, R.string.fragment_main_card_type_bp_017);
        PressureJobsTest.pause();
        bp.findViewById(R.id.zy017_bottom_measure_lly).performClick();
        Dialog states = ShadowDialog.getLatestDialog();
        LabelsView labels = states.findViewById(R.id.label);
        // Children 1 and 3 become selected labels 1 and 3, which as bits 0 and 2 add up to 1 + 4 =
        // 5, the user status checked below.
        labels.getChildAt(1).performClick();
        labels.getChildAt(3).performClick();
        states.findViewById(R.id.bt_sure).performClick();
        Activity measure = HealthHost.next(bp);
        assertTrue(measure instanceof ZY017MeasureBloodPressureActivity);
        PressureJobsTest.pause();
        measure.findViewById(R.id.bt_start_measure).performClick();
        // Waits long enough for the cuff to start and for the screen to move on to the waiting
        // activity.
        HealthHost.idle(7000);
        Activity wait = HealthHost.next(measure);
        assertTrue(wait instanceof ZY017MeasureBloodWaitActivity);
        assertEquals(wait.getString(R.string.bp_measuring), text(wait, R.id.tip_tv));
        // Waits for the measurement to finish and the result screen to open.
        HealthHost.idle(25000);
        Activity result = HealthHost.next(wait);
        assertTrue(result instanceof ZY017MeasureBloodResultActivity);
        assertEquals("132-86", text(result, R.id.bp_measure_value));
        // 132/86 is reported as "little high", stored as status 3.
        assertEquals(result.getString(R.string.bp_value_status_little_high), text(result, R.id.bp_measure_status));
        assertTrue(text(result, R.id.bp_measure_plus).contains("72"));
        List<Integer> chosen = ((LabelsView) result.findViewById(R.id.labels)).getSelectLabels();
        assertTrue(chosen.toString(), chosen.containsAll(Arrays.asList(1, 3)) && chosen.size() == 2);
        ZY017BpInfo stored = new ZY017BpPresenter(main, null).getLastInfo();
        assertEquals(132, stored.getHighValue());
        assertEquals(3, stored.getStatus());
        assertEquals(5, stored.getUserStatus());

        // The uploaded copy must keep the diastolic value and the chosen states, not just the
        // systolic value checked in storage.
        ZY017BpInfo sent = (ZY017BpInfo) uploadedToday(main).get(0);
        assertEquals(86, sent.getLowValue());
        assertEquals(5, sent.getUserStatus());
    }

    /** A reading added by hand and corrected in its record: typing 150 over the selected 145 stores it. */
    @Test
    public void readingAddedByHandCorrectedInItsRecord() {
        HealthHost.user("13800001105", CUFF);
        HealthHost.band.setBloodPressureUnit(1);
        ZY017BpInfo hand = bp(HealthHost.midnight() + 9 * 3600, 145, 95, 80, 4);
        // Source 1 marks the reading as added by hand; the test expects its record screen to offer
        // editing through head_right_iv.
        hand.setSource(1);
        HealthHost.synced(FD170BleEvent.BLE_BP_DATE_SYNC_SUCCESS, new ArrayList<>(Arrays.asList(hand)));
        Activity bp = HealthHost.card(HealthHost.openMain(), R.string.fragment_main_card_type_bp_017);
        ((RecyclerView) bp.findViewById(R.id.bp_recycler_view)).getChildAt(0).findViewById(R.id.zy017_item_bp_llay).performClick();
        Activity record = HealthHost.next(bp);
        record.findViewById(R.id.head_right_iv).performClick();
        EditText high = record.findViewById(R.id.highValue_et);
        // Replaces the whole current text, as typing over the selected 145 would.
        high.getText().replace(0, high.length(), "150");
        record.findViewById(R.id.submit_btn).performClick();
        HealthHost.idle(300);
        // The corrected value is read from storage, not from the screen.
        assertEquals(150, new ZY017BpPresenter(record, null).getLastInfo().getHighValue());
    }

    @Test
    public void cuffGuideFromTheDeviceScreen() {
        HealthHost.user("13800001103", CUFF);
        Activity main = HealthHost.openMain();
        Activity device = HealthHost.click(main, R.id.device_connect_rl);
        assertTrue(device instanceof ZY017DetailActivity);
        Activity guide = HealthHost.click(device, R.id.fd170_device_detail_operation_guide);
        assertTrue(guide instanceof BPOperationsGuideHtmlActivity);
        String url = shadowOf((WebView) guide.findViewById(R.id.webview_bp)).getLastLoadedUrl();
        // The guide page is chosen by its URL, which must name the zy017 model.
        assertTrue(url, url.contains("zy017"));
    }

    /** Downloaded cuff readings are summarized day by day: average systolic, diastolic and pulse. */
    @Test
    public void downloadedReadingsAreAveragedPerDay() {
        HealthHost.noon();
        long day = HealthHost.midnight();
        // A day is 86400 s, so day - 80000 and day - 70000 fall on the previous day and day + 3600
        // falls at 01:00 today, which gives two summaries.
        List<ZY017BpSummaryInfo> days = DataTools.BPDataCount(Arrays.asList(bp(day - 80000, 120, 80, 60, 2),
                bp(day - 70000, 131, 85, 71, 3), bp(day + 3600, 150, 99, 90, 4)));
        assertEquals(2, days.size());
        // The earlier day comes first: (120 + 131) / 2 = 125.5 gives 125, (80 + 85) / 2 = 82.5
        // gives 82, and (60 + 71) / 2 = 65.5 gives 65.
        assertEquals(125, days.get(0).getAverhighValue());
        assertEquals(82, days.get(0).getAverlowValue());
        assertEquals(65, days.get(0).getAverplus());
        // Today's summary is keyed by its midnight, not by the 01:00 reading time.
        assertEquals(day, days.get(1).getBt_time());
    }
}
