/*
 * Drives the sport part of the app under Robolectric with native graphics and real draw
 * traversals, so animations advance on each drawn frame. Tests pair a simulated band, open the
 * main screen by its route, and step through the started activities one at a time with
 * nextController. They play live workout reports, GPS fixes and band frames, then check the
 * screens, the spoken text, the stored records and the commands sent to the band. The RenderThread
 * shadow stands in for the circular reveal, and the static helpers at the end (idle, frames,
 * waitFor, liveData, commands) are shared by all the tests.
 */
package com.zensatix.fd170;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewAnimationUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.fd170.sport.activity.FD170SportGoalActivity;
import com.zensatix.fd170.sport.utils.SportValueUtils;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.sport.activity.FD170SportGoalShareActivity;
import com.zensatix.fd170.sport.activity.FD170SportIndoorActivity;
import com.zensatix.fd170.sport.activity.FD170SportMapActivity;
import com.zensatix.fd170.sport.activity.FD170SportNounExpoundActivity;
import com.zensatix.common.view.picker.PickerView;
import com.zensatix.common.shared.SharedPreferencesSport;
import com.zensatix.fd170.sport.activity.FD170SportShowActivity;
import com.zensatix.fd170.sport.activity.FD170SportShareActivity;
import com.zensatix.fd170.motionrecord.activity.FD170MotionRecordActivity;
import com.zensatix.fd170.utils.SpeechUtils;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.fd170.service.LocationListenerService;
import com.zensatix.stub.band.BandCommand;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.ble.bleutil.SharedPreferencesBle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the sport part: the sport tab, live workouts, goals and settings, records and shares. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SportJobsTest.RenderThread.class, instrumentedPackages = "com.zensatix.fd170.sport")
public class SportJobsTest {

    @Before
    public void setUp() throws Exception {
        // Draws the window on each frame so that animations tied to drawing move forward. The band
        // test below turns this off for speed.
        ShadowView.setUseRealDrawTraversals(true);
        MainScreenJobsTest.freshState();
        // Clears the SpeechUtils singleton by reflection, so each test's speech engine is built
        // against the current application and not one left from an earlier test.
        java.lang.reflect.Field speech = SpeechUtils.class.getDeclaredField("instance");
        speech.setAccessible(true);
        speech.set(null, null);
    }

    @Test
    public void sportTabShowsTheTotalOfEachWorkoutTypeAndOpensItsRecords() {
        AppHost.login("13800000020");
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC, BandStub.DEFAULT_MAC);
        FD170SportPresenter sport = new FD170SportPresenter(AppConfig.mContext, null);
        // Yesterday at this time in seconds. The workouts are one hour apart from there.
        long day = System.currentTimeMillis() / 1000 - 86400;
        // Each pair is a type and a distance in metres. Type 1 sums to 2500 + 3250 = 5750, shown
        // as 5.75km. Types 2, 3 and 4 give 1.20, 10.40 and 3.00 km, shown under the walk, cycle
        // and indoor tabs in that order.
        int[][] workouts = {{1, 2500}, {1, 3250}, {2, 1200}, {3, 10400}, {4, 3000}};
        for (int i = 0; i < workouts.length; i++) {
            SportTotalInfo w = new SportTotalInfo();
            w.setBt_mac(BandStub.DEFAULT_MAC);
            w.setBt_time(day + i * 3600);
            w.setType(workouts[i][0]);
            w.setDistance(workouts[i][1]);
            w.setDuration(1200);
            sport.setSportTotalInfo(w);
        }
        Activity main = openMain(null);
        main.findViewById(R.id.sport_rb).performClick();
        frames(main, 1000);
        assertEquals("5.75km", text(main, R.id.tv_sport_outdoor_distance));
        int[][] tabs = {{R.id.walk_ll, R.id.tv_sport_walk_distance}, {R.id.cycle_ll, R.id.tv_sport_cycle_distance},
                {R.id.indoor_run_ll, R.id.tv_sport_indoor_distance}};
        String[] totals = {"1.20km", "10.40km", "3.00km"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i][0]).performClick();
            frames(main, 1000);
            assertTrue(AppHost.visibleText(main).contains(totals[i]));
        }
        main.findViewById(R.id.walk_ll).performClick();
        frames(main, 1000);
        main.findViewById(R.id.tv_total_walk).performClick();
        Activity records = next(main);
        assertTrue(records instanceof FD170MotionRecordActivity);
        assertEquals(records.getString(R.string.activity_mr_outdoor_walk), text(records, R.id.head_title_tv));
    }

    @Test
    public void outdoorRunFollowsGpsAndTheBandThenShowsTheRecord() {
        AppHost.login("13800000021");
        BandStub band = pairedBand();
        Activity main = openMain(band);
        // the phone runs north at 3 m/s, a GPS fix each second, about 11 m apart
        runNorth(60, 3f);

        main.findViewById(R.id.sport_rb).performClick();
        frames(main, 1000);
        main.findViewById(R.id.outdoor_sport_start).performClick();
        idle(500);
        Activity map = next(main);
        assertTrue(map instanceof FD170SportMapActivity);
        TextToSpeech voice = speechEngine(map);
        // Eight seconds of frames before checking that the start phrase was spoken and that the
        // band received the start command.
        frames(map, 8000);
        assertTrue(shadowOf(voice).getSpokenTextList().contains(map.getString(R.string.sport_start)));
        BandCommand start = band.lastCommand(0x09, 0x04);
        assertEquals(1, start.u8(1));
        assertEquals(1, start.u8(3));

        // Four reports at s × 100 s and s × 3000 dm, which is 300 m to 1200 m, each with a pace of
        // 333 s/km and a heart rate of 121 to 124.
        for (int s = 1; s <= 4; s++) {
            liveData(band, s * 100, s * 3000, s * 20, s * 150, 333, 120 + s);
            frames(map, 900);
        }
        List<String> live = AppHost.visibleText(map);
        assertTrue(live.toString(), live.contains("1.20km"));
        assertTrue(live.toString(), live.contains("GPS"));
        // the first kilometre's split is spoken (timed at the band's report before it: 300 s)
        assertTrue(shadowOf(voice).getSpokenTextList().contains(map.getString(R.string.text_sport_time_last) + 5
                + map.getString(R.string.text_min) + 0 + map.getString(R.string.text_miao)));
        map.findViewById(R.id.sport_pause).performClick();
        // Byte 1 of the same command goes from 1 at start to 2 after pause and to 4 once the end
        // button has been held.
        assertEquals(2, band.lastCommand(0x09, 0x04).u8(1));
        longPress(map, map.findViewById(R.id.sport_end));
        assertEquals(4, band.lastCommand(0x09, 0x04).u8(1));

        Activity show = next(map);
        assertTrue(show instanceof FD170SportShowActivity);
        long startTime = show.getIntent().getLongExtra("sport_timestamp", 0);
        FD170SportPresenter sport = new FD170SportPresenter(show, null);
        SportTotalInfo record = sport.getSportTotalInfo(startTime);
        assertEquals(1200, record.getDistance());
        assertEquals(400, record.getDuration());
        // 1000 × 400 / 1200 = 333 s/km, shown later as 5′33″/km. The heart rate 122 is the integer
        // average of 121 to 124, which is 122.5.
        assertEquals(1000 * 400 / 1200, record.getAverPace());
        assertEquals(122, record.getHr());
        assertEquals(2, sport.getSportPace1InfoList(startTime).size());
        // the last 200 m are split 2, next after the whole first kilometre
        assertEquals(2, sport.getSportPace1InfoList(startTime).get(1).getPaceIndex());
        int points = sport.getSportTrackInfoList(startTime).size();
        assertTrue(points > 5);
        // each stored point but the first went to the band, moved from GCJ-02 to WGS-84
        List<BandCommand> gps = commands(band, 0x18, 0x02);
        // One GPS command per stored point except the first, so the band gets one fewer than the
        // store holds.
        assertEquals(points - 1, gps.size());
        // The longitude goes out as (degrees + 180) × 1e6. Decoding it here should give the fix's
        // 113.9 less the 0.0054 shift the earlier comment attributes to the GCJ-02 to WGS-84 move.
        double longitude = gps.get(0).number(1) / 1e6 - 180;
        assertEquals(113.9 - 0.0054, longitude, 0.001);

        show.findViewById(R.id.sport_detail_ll).performClick();
        frames(show, 1000);
        List<String> shown = AppHost.visibleText(show);
        assertTrue(shown.toString(), shown.contains("1.20km"));
        assertTrue(shown.toString(), shown.contains("5′33″/km"));
        // 400 s is 00:06:40 and 1200 m is 1.20km.
        assertTrue(shown.toString(), shown.contains("00:06:40"));
    }

    @Test
    public void indoorRunReachesTheDistanceGoalAndSharesTheCard() {
        AppHost.login("13800000022");
        BandStub band = pairedBand();
        // a 1 km goal, as the goal screen keeps it
        SharedPreferencesSport.setSharedStringData(AppConfig.mContext, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS, "1");
        SharedPreferencesSport.setSharedStringData(AppConfig.mContext, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE, "1");
        Activity main = openMain(band);
        main.findViewById(R.id.sport_rb).performClick();
        frames(main, 1000);
        main.findViewById(R.id.indoor_run_ll).performClick();
        frames(main, 1000);
        assertTrue(AppHost.visibleText(main).contains(main.getString(R.string.target) + " 1.00" + main.getString(R.string.kilometre)));
        main.findViewById(R.id.indoor_sport_start).performClick();
        idle(500);
        Activity indoor = next(main);
        assertTrue(indoor instanceof FD170SportIndoorActivity);
        frames(indoor, 8000);
        BandCommand start = band.lastCommand(0x09, 0x04);
        assertEquals(1, start.u8(1));
        // Byte 3 carries 4, the type the sport tab lists as the indoor run. Bytes 5 and 6 on carry
        // goal status 1 and the 1 km goal as 1000 m.
        assertEquals(4, start.u8(3));
        assertEquals(1, start.u8(5));
        assertEquals(1000, start.number(6));

        liveData(band, 180, 6000, 40, 500, 300, 130);
        frames(indoor, 900);
        // 6000 dm is 600 m of the 1000 m goal, so progress is 60. 180 s reads 00:03:00, and 300
        // s/km reads 5′00″/km.
        assertEquals(60, field(indoor.findViewById(R.id.indoor_sport_progress), "progress"));
        assertEquals("00:03:00", text(indoor, R.id.tv_sport_value_1));
        assertEquals("5′00″/km", text(indoor, R.id.tv_sport_indoor_pace));
        // 10000 dm reaches the 1000 m goal, which opens the goal-complete dialog showing 1.00.
        liveData(band, 300, 10000, 66, 830, 300, 140);
        frames(indoor, 900);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("1.00", ((TextView) done.findViewById(R.id.tv_sport_goal_complete_value)).getText().toString());
        done.findViewById(R.id.btn_goal_complete_shared).performClick();
        Activity card = next(indoor);
        assertTrue(card instanceof FD170SportGoalShareActivity);
        frames(card, 500);
        List<String> shown = AppHost.visibleText(card);
        assertTrue(shown.toString(), shown.contains("1.00"));
        assertTrue(shown.toString(), shown.contains(String.format(card.getString(R.string.goal_success), card.getString(R.string.activity_run))));

        shadowOf(card.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        card.findViewById(R.id.head_right_iv).performClick();
        Intent chooser = shadowOf(card.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
    }

    @Test
    public void aStartTheBandRefusesShowsOneDialogWhateverItReportsLater() {
        AppHost.login("13800000028");
        BandStub band = pairedBand();
        Activity main = openMain(band);
        // the band runs a walk of its own
        band.sendWorkoutState(5, 2, System.currentTimeMillis() / 1000);
        main.findViewById(R.id.sport_rb).performClick();
        frames(main, 1000);
        main.findViewById(R.id.indoor_run_ll).performClick();
        frames(main, 1000);
        // Counts the dialogs already shown, so the check below only sees those raised by this tap
        // and by the frame that follows.
        int before = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.indoor_sport_start).performClick();
        idle(500);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        // A later band report must not raise a second dialog, so the count stays at before + 1.
        band.sendFrame(0x09, 0x03, new byte[]{3, 1, 5, 3, 2, 1});
        idle(500);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sportSettingsTurnVoiceOffSetAGoalAndOpenTheGlossary() {
        AppHost.login("13800000023");
        Activity main = openMain(null);
        main.findViewById(R.id.sport_rb).performClick();
        frames(main, 1000);
        main.findViewById(R.id.sport_setting_icon).performClick();
        ActivityController<? extends Activity> settings = nextController();
        assertEquals(settings.get().getString(R.string.nothing), text(settings.get(), R.id.tv_sport_goal_status));
        settings.get().findViewById(R.id.tb_sound).performClick();
        // The preference is read with a default of true, so false proves the toggle wrote it.
        assertEquals(false, SharedPreferencesSport.getSharedBooleanData(AppConfig.mContext, SharedPreferencesSport.SPORT_TB_SOUND, true));

        settings.get().findViewById(R.id.sport_goal_setting_ll).performClick();
        Activity goalType = next(settings.get());
        goalType.findViewById(R.id.sport_distance_goal_ll).performClick();
        Activity goal = next(goalType);
        assertEquals(goal.getString(R.string.goal_distance), text(goal, R.id.tv_sport_goal_mold));
        // the half marathon
        ((PickerView) goal.findViewById(R.id.goal_value)).setSelectedItemPosition(4);
        goal.findViewById(R.id.tv_sport_goal_save).performClick();
        assertTrue(goal.isFinishing());
        assertEquals("1", SharedPreferencesSport.getSharedStringData(AppConfig.mContext, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS));
        // Picker row 4 holds the half marathon, saved as its exact kilometres, 21.0975.
        assertEquals("21.0975", SharedPreferencesSport.getSharedStringData(AppConfig.mContext, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE));
        // Pausing and resuming the settings screen makes it reload and show the goal with two
        // decimals, 21.10.
        settings.pause().resume();
        assertEquals("21.10" + goal.getString(R.string.kilometre), text(settings.get(), R.id.tv_sport_goal_status));

        settings.get().findViewById(R.id.sport_noun_expound).performClick();
        Activity glossary = next(settings.get());
        assertTrue(glossary instanceof FD170SportNounExpoundActivity);
        int[][] terms = {{R.id.heart_rate_ll, R.id.heart_rate_note_ll, R.id.img_heart_rate, R.string.label_heart_rate_note},
                {R.id.step_pace_ll, R.id.step_pace_note_ll, R.id.img_step_pace, R.string.label_cadence_note},
                {R.id.run_posture_ll, R.id.run_posture_note_ll, R.id.img_run_posture, R.string.label_running_posture_note},
                {R.id.train_performance_ll, R.id.train_performance_note_ll, R.id.img_train_performance, R.string.label_training_effect_note},
                {R.id.swimming_performance_ll, R.id.swimming_performance_note_ll, R.id.img_swimming_performance, R.string.label_swimming_note}};
        for (int[] term : terms) {
            // Every term row must have its picture before any is opened.
            assertTrue(((ImageView) glossary.findViewById(term[2])).getDrawable() != null);
        }
        for (int[] term : terms) {
            // Each note starts hidden. A tap on its row must show its first child with the
            // matching note string.
            assertEquals(View.GONE, glossary.findViewById(term[1]).getVisibility());
            glossary.findViewById(term[0]).performClick();
            TextView note = (TextView) ((ViewGroup) glossary.findViewById(term[1])).getChildAt(0);
            assertTrue(note != null && note.isShown() && note.length() > 0);
            assertEquals(glossary.getString(term[3]), note.getText().toString());
        }
    }

    @Test
    public void bandWorkoutsAreStoredUploadedAndComeBackOnANewInstall() throws Exception {
        // The band's sync and the app's upload are checked through the stores here, not on screen.
        ShadowView.setUseRealDrawTraversals(false); // no screen to draw here: the band talks faster
        HealthHost.noon(); // the workouts fall on the account's first day, whatever the hour
        String phone = "13800000024";
        AppHost.login(phone);
        BandStub band = pairedBand();
        long start = System.currentTimeMillis() / 1000 - 7200;
        // A 1800 s workout with totals starting at 5000 m. Its heart rates after the first
        // argument average (118 + 126 + 134 + 141 + 139) / 5 = 658 / 5 = 131.
        BandStub.Workout run = band.addWorkout(1, start, 1800).totals(5000, 320, 6200)
                .heartRates(60, 118, 126, 134, 141, 139).paces(350, 356, 362, 360, 372);
        for (int i = 0; i < 40; i++) {
            // 40 track points, 0.001° of latitude and 45 s apart.
            run.point(113.9, 22.5 + i * 0.001, i * 45);
        }
        // a later workout without GPS: its upload must not carry the first one's track
        long later = start + 3600;
        band.addWorkout(1, later, 600).totals(1000, 60, 1200).heartRates(60, 110, 112);
        // the band comes into range once the app is up
        band.leaveRange();
        MainScreenJobsTest.Screens screens = MainScreenJobsTest.Screens.main();
        band.enterRange();
        FD170SportPresenter sport = new FD170SportPresenter(AppConfig.mContext, null);
        // The wait lasts until all 40 points are stored, which means the workout and its track
        // have been synced.
        screens.until(() -> points(sport, start) == 40);
        SportTotalInfo record = sport.getSportTotalInfo(start);
        assertEquals(5000, record.getDistance());
        assertEquals(1800, record.getDuration());
        assertEquals(1, record.getType());
        assertEquals((118 + 126 + 134 + 141 + 139) / 5, record.getHr());
        assertEquals(5, sport.getSportChartInfoList(start).size());
        // The third split keeps the third pace given, 362.
        assertEquals(362, sport.getSportPace1InfoList(start).get(2).getPace());
        // after the band's sync the app uploads
        screens.until(() -> sport.getTotalInfoNeedUpload() == null && sport.getSportPace1InfoList(start).get(0).getIsupload() == 1
                && SyncJobsTest.pulled());

        // Wipes the app's local state, then logs the same phone in again, so every row below must
        // come from the backend.
        SyncJobsTest.freshInstall(screens);
        AppHost.login(phone);
        MainScreenJobsTest.Screens again = MainScreenJobsTest.Screens.main();
        // the band's address, kept again once it connects
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC, band.getMac());
        FD170SportPresenter back = new FD170SportPresenter(AppConfig.mContext, null);
        again.until(() -> SyncJobsTest.pulled() && points(back, start) == 40 && !back.getSportChartInfoList(later).isEmpty());
        // The later workout has chart rows but no track points, so the first workout's track was
        // not uploaded under it.
        assertEquals(0, points(back, later));
        assertEquals(5000, back.getSportTotalInfo(start).getDistance());
        assertEquals(record.getHr(), back.getSportTotalInfo(start).getHr());
        assertEquals(5, back.getSportChartInfoList(start).size());
        assertEquals(362, back.getSportPace1InfoList(start).get(2).getPace());
    }

    @Test
    public void motionRecordsOfAMonthFilterByTypeOpenTheDetailTabsAndShareTheCard() {
        HealthHost.noon();
        AppHost.login("13800000025");
        DeviceJobsTest.phone((Application) AppConfig.mContext);
        BandStub band = BandStub.install(AppConfig.mContext);
        long start = System.currentTimeMillis() / 1000 - 7200;
        // 4200 m in 1500 s, shown as 4.20 and 00:25:00. Its 30 points step 0.001° east and are 50
        // s apart.
        BandStub.Workout run = band.addWorkout(1, start, 1500).totals(4200, 280, 5300)
                .heartRates(60, 120, 130, 140, 150, 160).paces(350, 360, 370, 380);
        for (int i = 0; i < 30; i++) {
            run.point(113.9 + i * 0.001, 22.5, i * 50);
        }
        // A type-4 workout three hours earlier, so the run list holds two rows and the type filter
        // has something to hide.
        band.addWorkout(4, start - 3 * 3600, 900).totals(2000, 150, 2600).heartRates(60, 110, 115).paces(450, 450);
        MainScreenJobsTest.Screens screens = DeviceJobsTest.paired(band);
        FD170SportPresenter sport = new FD170SportPresenter(AppConfig.mContext, null);
        screens.until(() -> sport.getSportTrackInfoList(start).size() == 30 && sport.getSportTotalInfoList().size() == 2);

        screens.tap(R.id.sport_rb);
        screens.settle(500);
        assertTrue(AppHost.visibleText(screens.top()).contains("4.20km"));
        Activity records = screens.tap(R.id.tv_total_run);
        assertTrue(records instanceof FD170MotionRecordActivity);
        assertEquals(records.getString(R.string.activity_mr_outdoor_running), text(records, R.id.head_title_tv));
        ListView month = records.findViewById(R.id.timeLV);
        View row = month.getAdapter().getView(0, null, month);
        assertEquals("4.20", ((TextView) row.findViewById(R.id.tv_outdoor_running_data)).getText().toString());
        ListView days = row.findViewById(R.id.sport_detail_lv);
        // the outdoor run shows, the earlier indoor run is filtered out
        View outdoor = days.getAdapter().getView(0, null, days);
        View indoor = days.getAdapter().getView(1, null, days);
        assertEquals(View.VISIBLE, outdoor.findViewById(R.id.layout_item).getVisibility());
        assertEquals(View.GONE, indoor.findViewById(R.id.layout_item).getVisibility());
        // Digits and dots are kept so that the unit text beside the distance does not matter.
        assertEquals("4.20", ((TextView) outdoor.findViewById(R.id.tv_distance)).getText().toString().replaceAll("[^0-9.]", ""));

        MainScreenJobsTest.pause();
        days.performItemClick(outdoor, 0, 0);
        Activity detail = screens.settle(1000);
        assertTrue(detail instanceof FD170SportShowActivity);
        assertEquals(detail.getString(R.string.activity_mr_outdoor_running), text(detail, R.id.sport_show_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sport_track_ll).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sport_pace_ll).getVisibility());
        screens.tap(R.id.sport_detail_ll);
        List<String> data = AppHost.visibleText(detail);
        assertTrue(data.toString(), data.contains("4.20km"));
        assertTrue(data.toString(), data.contains("00:25:00"));

        screens.tap(R.id.sport_share_iv);
        Activity card = screens.settle(1000);
        assertTrue(card instanceof FD170SportShareActivity);
        assertEquals(card.getString(R.string.activity_mr_outdoor_running), text(card, R.id.tv_share_sport_type));
        assertEquals("4.20" + card.getString(R.string.kilometre), text(card, R.id.tv_share_sport_info));
        assertEquals(View.VISIBLE, card.findViewById(R.id.user_share_info_track).getVisibility());
        assertTrue(((ImageView) card.findViewById(R.id.sport_map_track)).getDrawable() != null);
    }

    @Test
    public void mapCardsKeepTheirMapWhenTurnedAndDropItWhenClosed() throws Exception {
        AppHost.login("13800000030");
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC, BandStub.DEFAULT_MAC);
        long start = System.currentTimeMillis() / 1000 - 3600;
        SportTotalInfo run = new SportTotalInfo();
        run.setBt_mac(BandStub.DEFAULT_MAC);
        run.setBt_time(start);
        run.setType(1);
        run.setDistance(3000);
        run.setDuration(900);
        new FD170SportPresenter(AppConfig.mContext, null).setSportTotalInfo(run);
        // the map screenshot, where the workout screens write it before opening a card
        File map = new File(FileUtils.getFolderPath() + "/map/test.png");
        Intent[] cards = {
                new Intent(AppConfig.mContext, FD170SportGoalShareActivity.class).putExtra("sport_status", "1")
                        .putExtra("sport_value", "3.00").putExtra("sport_type", 1).putExtra("sport_map", map.getPath()),
                new Intent(AppConfig.mContext, FD170SportShareActivity.class).putExtra("sport_start_time", start)
                        .putExtra("sport_map", map.getPath())};
        int[] mapViews = {R.id.share_goal_sport_map, R.id.sport_map_track};
        for (int i = 0; i < cards.length; i++) {
            // The file is written again on each pass, because the previous card deleted it when it
            // was destroyed.
            map.getParentFile().mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(map)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ActivityController<? extends Activity> card = Robolectric.buildActivity(AppHost.activityClass(cards[i]), cards[i]).setup();
            // Recreating the card, as on a turn, must keep the file and still show the map.
            card.recreate();
            assertTrue(map.exists());
            assertTrue(((ImageView) card.get().findViewById(mapViews[i])).getDrawable() != null);
            card.get().finish();
            // Once the card is finished and destroyed, the map file must be gone.
            card.pause().stop().destroy();
            assertTrue(!map.exists());
        }
    }

    @Test
    public void shareCardGivesPaceAndSpeedInTheChosenUnit() {
        AppHost.login("13800000031");
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC, BandStub.DEFAULT_MAC);
        // A value of 1 selects British units, so paces are shown per mile.
        SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM, 1);
        FD170SportPresenter sport = new FD170SportPresenter(AppConfig.mContext, null);
        long start = System.currentTimeMillis() / 1000 - 7200;
        // a run at an even 5′00″/km, then one of only 8 m kept with no average pace
        int[][] runs = {{300, 1200, 360}, {0, 8, 60}};
        String[] average = {ToolUtils.timeToPace((int) StepUtil.paceToBritish(300)),
                ToolUtils.timeToPace((int) StepUtil.paceToBritish(60 * 1000 / 8))};
        for (int r = 0; r < runs.length; r++) {
            long at = start + r * 3600;
            SportTotalInfo run = new SportTotalInfo();
            run.setBt_mac(BandStub.DEFAULT_MAC);
            run.setBt_time(at);
            run.setType(1);
            run.setSource(2);
            run.setAverPace(runs[r][0]);
            run.setDistance(runs[r][1]);
            run.setDuration(runs[r][2]);
            sport.setSportTotalInfo(run);
            SportChartInfo sample = new SportChartInfo();
            sample.setBt_mac(BandStub.DEFAULT_MAC);
            sample.setBt_time(at);
            sample.setPace(300);
            sport.setSportChartInfoList(java.util.Collections.singletonList(sample));
            Activity card = Robolectric.buildActivity(FD170SportShareActivity.class,
                    new Intent(AppConfig.mContext, FD170SportShareActivity.class).putExtra("sport_start_time", at)).setup().get();
            assertEquals(average[r], text(card, R.id.tv_share_avg_pace));
            // Both cards take the fastest pace from their one chart sample of 300 s/km, so it is
            // the same on each.
            assertEquals(average[0], text(card, R.id.tv_share_fast_pace));
        }
        // a 12 km/h ride with no average speed kept: 7.46 mph
        SportTotalInfo ride = new SportTotalInfo();
        ride.setBt_mac(BandStub.DEFAULT_MAC);
        ride.setBt_time(start - 3600);
        ride.setType(3);
        ride.setDistance(6000);
        ride.setDuration(1800);
        sport.setSportTotalInfo(ride);
        Activity card = Robolectric.buildActivity(FD170SportShareActivity.class,
                new Intent(AppConfig.mContext, FD170SportShareActivity.class).putExtra("sport_start_time", start - 3600)).setup().get();
        assertEquals("7.46" + card.getString(R.string.text_unit_mh), text(card, R.id.tv_share_sport_value_3));
    }

    @Test
    public void rideDetailCaptionsItsFastestSpeed() {
        AppHost.login("13800000032");
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC, BandStub.DEFAULT_MAC);
        FD170SportPresenter sport = new FD170SportPresenter(AppConfig.mContext, null);
        long start = System.currentTimeMillis() / 1000 - 7200;
        SportTotalInfo ride = new SportTotalInfo();
        ride.setBt_mac(BandStub.DEFAULT_MAC);
        ride.setBt_time(start);
        ride.setType(3);
        ride.setDistance(2000);
        ride.setDuration(300);
        sport.setSportTotalInfo(ride);
        List<SportPace1Info> splits = new java.util.ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            SportPace1Info split = new SportPace1Info();
            split.setBt_mac(BandStub.DEFAULT_MAC);
            split.setBt_time(start);
            split.setPaceIndex(i);
            split.setDistance(1);
            // The two splits have paces of 150 and 180 s.
            split.setPace(120 + i * 30);
            splits.add(split);
        }
        sport.setSportPaceInfoList(splits);
        Activity detail = Robolectric.buildActivity(FD170SportShowActivity.class, new Intent(AppConfig.mContext, FD170SportShowActivity.class)
                .putExtra("sport_status", 3).putExtra("sport_timestamp", start)).setup().get();
        idle(500);
        assertEquals(detail.getString(R.string.sport_average_speed), text(detail, R.id.tv_avg_pace_text));
        assertEquals(detail.getString(R.string.sport_fast) + detail.getString(R.string.sport_speed), text(detail, R.id.tv_fast_pace_text));
        // The fastest split of 150 s per kilometre is 3600 / 150 = 24 km/h, shown with two
        // decimals.
        assertEquals("24.00" + detail.getString(R.string.text_unit_kh), text(detail, R.id.tv_fast_pace));
    }

    @Test
    public void bandWorkoutUsesThePhonesGpsUntilItStopsAsking() {
        AppHost.login("13800000026");
        BandStub band = pairedBand();
        MainScreenJobsTest.Screens screens = MainScreenJobsTest.Screens.main();
        screens.until(() -> band.isConnected() && band.isNotifying());
        runNorth(30, 2.5f);
        assertTrue(band.requestGps(true));
        // Asking the phone for GPS must start LocationListenerService and send the band 0x18/0x03
        // with byte 1 set to 1.
        screens.until(() -> screens.services.containsKey(LocationListenerService.class));
        assertEquals(1, band.lastCommand(0x18, 0x03).u8(1));
        screens.until(() -> commands(band, 0x18, 0x02).size() >= 4);
        List<BandCommand> gps = commands(band, 0x18, 0x02);
        // the first position goes without a distance, each next one with the leg from the last, in cm
        assertEquals(0, gps.get(0).number(3));
        // Fixes 0.0001° of latitude apart are about 11.11 m apart, sent as 1111 cm.
        assertEquals(1111, gps.get(1).number(3));
        // The latitude goes out as (degrees + 90) × 1e6, so decoding gives back 22.5.
        assertEquals(22.5, gps.get(0).number(2) / 1e6 - 90, 0.01);

        assertTrue(band.requestGps(false));
        screens.until(() -> !screens.services.containsKey(LocationListenerService.class));
    }

    @Test
    public void heartRateZonesOfAWorkoutAreTheTimeSpentInEachZone() {
        AppHost.login("13800000027");
        String mac = BandStub.DEFAULT_MAC;
        SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC, mac);
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC, mac);
        // Zone floors, from the maximum down: 190, 171, 152, 133, 114 and 95 bpm.
        String[][] bounds = {{SharedPreferencesUser.MAX_HR, "190"}, {SharedPreferencesUser.HR_LIMIT_DOWN, "171"},
                {SharedPreferencesUser.NO_OXYGEN_DOWN, "152"}, {SharedPreferencesUser.HAVE_OXYGEN_DOWN, "133"},
                {SharedPreferencesUser.FAT_BURNING_DOWN, "114"}, {SharedPreferencesUser.WARM_UP_DOWN, "95"}};
        for (String[] b : bounds) {
            SharedPreferencesUser.setSharedStringData(AppConfig.mContext, b[0], b[1]);
        }
        // The indoor screen is built so that its listeners are registered to receive the run
        // events fired below.
        Robolectric.buildActivity(FD170SportIndoorActivity.class).setup();
        // what the band reports: warm-up, fat burning, twice aerobic, then no reading, 75 s each
        int[] hr = {100, 120, 140, 145, 0};
        for (int i = 0; i < hr.length; i++) {
            SportChartInfo sample = new SportChartInfo();
            sample.setHr(hr[i]);
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_REAL_DATA, mac, sample,
                    (long) (i + 1) * 75, (long) (i + 1) * 2500, 0L, 0L, -1);
        }
        // A status of 4 ends the workout, so the record is stored before it is read.
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_STATUS, mac, 4);
        SportTotalInfo record = new FD170SportPresenter(AppConfig.mContext, null).getSportTotalInfo();
        assertEquals(375, record.getDuration());
        assertEquals(75, record.getWarmUp());
        assertEquals(75, record.getFatBurning());
        assertEquals(150, record.getAerobic());
        assertEquals(0, record.getLimitValue());
        // The average leaves out the 0 sample: 505 / 4 = 126.
        assertEquals((100 + 120 + 140 + 145) / 4, record.getHr());
    }

    @Test
    public void gpsPointsCountOnlyForPlausibleMoves() {
        SportValueUtils distance = SportValueUtils.getInstance();
        // Clears the singleton and fetches it again, so no distance left from another test is
        // counted.
        distance.clear();
        distance = SportValueUtils.getInstance();
        List<SportTrackInfo> track = new java.util.ArrayList<>();
        track.add(point(22.5, 0));
        // standing still (under 1 m), 50 m in 40 s (walking), 100 m in 1 s (360 km/h), a 700 m jump
        double[][] next = {{22.500005, 5}, {22.50045, 40}, {22.50135, 41}, {22.5076, 50}};
        boolean[] kept = {false, true, false, true};
        for (int i = 0; i < next.length; i++) {
            SportTrackInfo p = point(next[i][0], (long) next[i][1]);
            assertEquals("point " + i, kept[i], distance.isValidPoiont(AppConfig.mContext, track, p));
            if (kept[i]) {
                track.add(p);
            }
        }
        // only the 50 m leg adds distance (in 0.1 m) and energy: 45 cal a 0.65 m step when walking
        assertEquals(500, distance.getSportDistance(), 3);
        // 50 / 0.65 gives about 76.9 steps. At 45 cal each that is about 3461 cal, which divided
        // by 1000 and cut to a long gives 3 kcal.
        assertEquals((long) (50 / 0.65 * 45 / 1000), distance.getSportKCal());
        distance.clear();
    }

    @Test
    public void customGoalsAreRangeCheckedAndKeptInKilometres() {
        SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM, 1);
        Activity goal = Robolectric.buildActivity(FD170SportGoalActivity.class,
                new Intent(AppConfig.mContext, FD170SportGoalActivity.class).putExtra("goal_mold", "1")).setup().get();
        ((PickerView) goal.findViewById(R.id.goal_value)).setSelectedItemPosition(0);
        goal.findViewById(R.id.tv_sport_goal_save).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        ((TextView) custom.findViewById(R.id.sport_value)).setText("70");
        custom.findViewById(R.id.tv_confirm).performClick();
        assertEquals(goal.getString(R.string.sport_goal_value_limit), ShadowToast.getTextOfLatestToast());
        // The rejected 70 leaves nothing saved. The accepted 5 miles is kept in kilometres, 8.05.
        assertEquals(null, SharedPreferencesSport.getSharedStringData(AppConfig.mContext, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE));
        ((TextView) custom.findViewById(R.id.sport_value)).setText("5");
        custom.findViewById(R.id.tv_confirm).performClick();
        assertEquals("1", SharedPreferencesSport.getSharedStringData(AppConfig.mContext, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS));
        assertEquals("8.05", SharedPreferencesSport.getSharedStringData(AppConfig.mContext, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE));

        Activity calories = Robolectric.buildActivity(FD170SportGoalActivity.class,
                new Intent(AppConfig.mContext, FD170SportGoalActivity.class).putExtra("goal_mold", "2")).setup().get();
        ((PickerView) calories.findViewById(R.id.goal_value)).setSelectedItemPosition(0);
        calories.findViewById(R.id.tv_sport_goal_save).performClick();
        custom = ShadowDialog.getLatestDialog();
        ((TextView) custom.findViewById(R.id.sport_value)).setText("99");
        custom.findViewById(R.id.tv_confirm).performClick();
        // The rejected 99 leaves the earlier distance goal in place. 350 is then saved with goal
        // status 2.
        assertEquals("8.05", SharedPreferencesSport.getSharedStringData(AppConfig.mContext, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE));
        ((TextView) custom.findViewById(R.id.sport_value)).setText("350");
        custom.findViewById(R.id.tv_confirm).performClick();
        assertEquals("2", SharedPreferencesSport.getSharedStringData(AppConfig.mContext, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS));
        assertEquals("350", SharedPreferencesSport.getSharedStringData(AppConfig.mContext, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE));
    }

    /** The stored track points of a workout (none before the band's address is known). */
    static int points(FD170SportPresenter sport, long start) {
        List<SportTrackInfo> track = sport.getSportTrackInfoList(start);
        // A null list, which the store gives before the band's address is known, counts as 0
        // points.
        return track == null ? 0 : track.size();
    }

    static SportTrackInfo point(double latitude, long second) {
        // Every point keeps longitude 113.9, so only latitude and time vary.
        SportTrackInfo p = new SportTrackInfo();
        p.setLatitude(latitude);
        p.setLongitude(113.9);
        p.setCurrentUtcTime(second);
        return p;
    }

    /** A band paired earlier: the app keeps its address and name and reconnects on start. */
    static BandStub pairedBand() {
        BandStub band = BandStub.install(AppConfig.mContext);
        // A bound band whose address and name are saved lets the app reconnect on start without a
        // scan. The background location permission is granted as part of the same setup.
        band.setBound(true);
        SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC, band.getMac());
        SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME, band.getName());
        Application app = (Application) AppConfig.mContext;
        DeviceJobsTest.phone(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return band;
    }

    /** Opens the main screen by its route, as login does, and waits for the band to be linked. */
    static Activity openMain(BandStub band) {
        // Opens the main screen by route, as login does. next(null) then builds the activity that
        // the navigation started.
        ARouter.getInstance().build("/fd170/FD170MainActivity").navigation();
        Activity main = next(null);
        if (band != null) {
            // With a band, the wait lasts until it is connected and notifying, then 3 s more so
            // the start-up exchange can finish.
            waitFor(() -> band.isConnected() && band.isNotifying());
            idle(3000);
        }
        return main;
    }

    /** The phone's GPS over the next seconds: fixes one second and 0.0001° of latitude apart. */
    static void runNorth(int seconds, float speed) {
        LocationManager gps = (LocationManager) AppConfig.mContext.getSystemService(android.content.Context.LOCATION_SERVICE);
        Handler clock = new Handler(Looper.getMainLooper());
        for (int i = 0; i < seconds; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(22.5 + i * 0.0001);
            fix.setLongitude(113.9);
            fix.setAccuracy(5f);
            fix.setSpeed(speed);
            // Each fix is posted i seconds ahead on the main looper, so it is delivered only when
            // idle or frames moves the clock that far.
            clock.postDelayed(() -> shadowOf(gps).simulateLocation(fix), i * 1000L);
        }
    }

    /** Holds a finger on the view until it has acted (the stop ring fills in about 1.6 s). */
    static void longPress(Activity screen, View view) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up share the same down time t. The up is stamped 2000 ms later, after two
        // seconds of frames have let the hold animation run.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        frames(screen, 2000);
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    /** The phone's text-to-speech engine, once it has started (the host reports it ready). */
    static TextToSpeech speechEngine(Activity screen) {
        // Reads the private textToSpeech field by reflection, then reports a successful init so
        // the engine is ready to speak.
        TextToSpeech engine = (TextToSpeech) field(SpeechUtils.getInstance(screen), "textToSpeech");
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    static List<BandCommand> commands(BandStub band, int cmd, int sub) {
        List<BandCommand> out = new java.util.ArrayList<>();
        // Keeps the band's recorded commands with this code pair, in the order lastCommands gives
        // them.
        for (BandCommand c : band.lastCommands()) {
            if (c.is(cmd, sub)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The band's live workout report (0x09/0x05): seconds, decimetres, kcal, steps, s/km, bpm. */
    static void liveData(BandStub band, int seconds, int decimetres, int kcal, int steps, int pace, int hr) {
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        // Each pair is a tag and a value. Every item is written as a length byte of 6, the tag,
        // then the value as 4 big-endian bytes.
        int[][] fields = {{1, seconds}, {2, decimetres}, {3, kcal}, {0x11, steps}, {7, pace}};
        for (int[] f : fields) {
            items.write(6);
            items.write(f[0]);
            for (int shift = 24; shift >= 0; shift -= 8) {
                // write(int) keeps only the low 8 bits, so each shift gives one byte. For example,
                // 3000 is written as 00 00 0B B8.
                items.write(f[1] >> shift);
            }
        }
        // The heart rate is written as a 3-byte item with tag 5 and a single value byte, so a
        // value above 255 would wrap.
        items.write(3);
        items.write(5);
        items.write(hr);
        band.sendFrame(0x09, 0x05, items.toByteArray());
    }

    /** Builds the activity the app started last (the screen shown next). */
    static Activity next(Activity from) {
        // The argument is not used. The next started activity is taken from the application.
        return nextController().get();
    }

    static ActivityController<? extends Activity> nextController() {
        Intent intent = shadowOf((Application) AppConfig.mContext).getNextStartedActivity();
        // Fails if no activity was started. setup() takes the new activity through create, start
        // and resume before it is returned.
        assertTrue("no screen started", intent != null);
        return Robolectric.buildActivity(AppHost.activityClass(intent), intent).setup();
    }

    /** Lets time run while the window is drawn each frame, as on a device (animations advance on draw). */
    static void frames(Activity screen, long ms) {
        // Steps the looper 16 ms at a time, about one frame each, so 1000 ms is 63 steps, or 1008
        // ms.
        for (long t = 0; t < ms; t += 16) {
            idle(16);
        }
    }

    static void waitFor(BooleanSupplier done) {
        // The 20 s limit is in real time. Each check advances the looper clock by 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only fields declared on the object's own class, not on its
            // superclasses. Any failure is rethrown unchecked.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The render thread's part: a circular reveal runs on the device's render thread, which this
     * host has not got; here it is a plain animator of the radius that ends after its duration.
     */
    @Implements(ViewAnimationUtils.class)
    public static class RenderThread {
        @Implementation
        protected static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
            // The animator runs from the start radius to the end radius and is not tied to the
            // view, so starting it simply ends after its duration.
            return ValueAnimator.ofFloat(startRadius, endRadius);
        }
    }
}
