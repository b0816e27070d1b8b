/*
 * Robolectric tests that work the personal-data, goal, unit, privacy, feedback, about, update and
 * my-data screens through their views, then check shared preferences, the fake backend reached
 * through AppHost and AccountJobsTest, and the commands a BandStub receives. Half of the tests
 * start from the Mine tab that mineTab builds: it resets state, logs in, optionally connects a
 * stub band, and builds the main activity from the intent that ARouter starts. open then clicks a
 * row after the shared pause and returns the screen that starts. The static mainScreen keeps the
 * controller of the last main screen built, so a test can tear that screen down.
 */
package com.zensatix.fd170;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.manage.about.AboutActivity;
import com.zensatix.common.manage.account.AccountCenterActivity;
import com.zensatix.common.manage.advise.AdviseActivity;
import com.zensatix.common.manage.goal.GoalActivity;
import com.zensatix.common.manage.personal.BirthdayActivity;
import com.zensatix.common.manage.personal.PersonalActivity;
import com.zensatix.common.manage.personal.WeightActivity;
import com.zensatix.common.manage.setting.PrivateActivity;
import com.zensatix.common.manage.setting.SettingActivity;
import com.zensatix.common.manage.setting.UnitSettingActivity;
import com.zensatix.common.manage.update.AppUpgradePop;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.common.view.wheel.WheelView;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.fd170.business.presenters.FD170BackstagePresenter;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.fd170.dialog.UpdateDialog;
import com.zensatix.fd170.heartrate.FD170HeartRateActivity;
import com.zensatix.fd170.main.fragment.FD170MineFragment;
import com.zensatix.fd170.mine.FD170MyDataActivity;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P02: personal data, goals and app settings, each job from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    /**
     * Band address that owns the step and SpO2 records fed to the my-data screen; the unit and
     * goal tests install their own stubs under other addresses.
     */
    private static final String MAC = "F0:13:C3:00:17:01";

    @Test
    public void weightAndBirthdayPickedAreShownStoredAndUploaded() {
        // Each test logs in under its own phone number, so profile data stored on the fake backend
        // by one test is not read back by another.
        AppHost.login("13700000001");
        ActivityController<PersonalActivity> screen = Robolectric.buildActivity(PersonalActivity.class).setup();
        Activity personal = screen.get();
        // AppHost.click returns the screen that the row starts.
        Activity weight = AppHost.click(personal, R.id.weight_rly, Duration.ofMillis(200));
        assertTrue(weight instanceof WeightActivity);
        // The test expects this drag on the ruler to land on exactly 70.0, which the backend
        // profile check below asserts.
        AccountJobsTest.drag(weight.findViewById(R.id.weight_ruler), -80);
        weight.findViewById(R.id.weight_save_bt).performClick();
        // Saving finishes the screen asynchronously, so the test waits for it to finish before
        // opening the next row.
        AppHost.until(weight::isFinishing);

        Activity birthday = AppHost.click(personal, R.id.birthday_rly, Duration.ofMillis(200));
        assertTrue(birthday instanceof BirthdayActivity);
        // Flinging the day/year wheel by 150 px moves the chosen date back; the assertion below
        // requires only a year before 1990, not one exact date.
        fling(birthday.findViewById(R.id.dialog_date_choice_dp1), 150);
        birthday.findViewById(R.id.birthday_save_bt).performClick();
        AppHost.until(birthday::isFinishing);

        UserInfo saved = AccountJobsTest.serverProfile();
        assertEquals(70.0, saved.getWeight(), 0.01);
        // Slashes are turned into dashes so the split works for either separator: "1985/07/03" and
        // "1985-07-03" both give year "1985" and month "07".
        String[] birth = saved.getBirth().replace("/", "-").split("-");
        assertTrue(Integer.parseInt(birth[0]) < 1990);
        // The pause/resume cycle runs the personal screen's resume path, so the text checked next
        // is what that screen shows after coming back from the two pickers.
        screen.pause().resume();
        assertTrue(AppHost.visibleText(personal).contains("70.0"));
        // The screen is expected to show the year and month joined with the localized year and
        // month words, built here from the same strings.
        assertTrue(AppHost.visibleText(personal).contains(birth[0] + personal.getString(R.string.text_year)
                + birth[1] + personal.getString(R.string.text_month)));
    }

    @Test
    public void birthdayStoredWithATwoDigitYearOpensAtItsMonth() {
        // This test covers a birth date stored without a four-digit year.
        AppHost.login("13700000008");
        // The presenter is built directly, without a view, only to read and rewrite the stored
        // profile before the screen opens.
        UserPresenter users = new UserPresenter(AppConfig.mContext, null);
        UserInfo me = users.getUserInfo();
        me.setBirth("90-05-12");
        users.setUserInfo(me);
        Activity birthday = Robolectric.buildActivity(BirthdayActivity.class).setup().get();
        // The month wheel counts from zero, so the stored month "05" must open at item 4.
        assertEquals(4, ((WheelView) birthday.findViewById(R.id.dialog_date_choice_dp2)).getCurrentItem());
    }

    @Test
    public void mineTabShowsTheUserAndOpensEachOfItsScreens() throws Exception {
        // No band is needed to list the rows, so null skips the connect step in mineTab.
        View mine = mineTab("13700000005", null);
        assertEquals("13700000005", ((TextView) mine.findViewById(R.id.name_tv)).getText().toString());
        // Each row pairs a Mine-tab view id with the screen class that clicking it must start.
        Object[][] rows = {{R.id.person_lly, PersonalActivity.class}, {R.id.mime_person_pic_iv, AccountCenterActivity.class},
                {R.id.mine_goal_lly, GoalActivity.class}, {R.id.my_setting_rly, SettingActivity.class},
                {R.id.my_about_rly, AboutActivity.class}, {R.id.my_question_advice_rly, AdviseActivity.class},
                {R.id.my_data_rly, FD170MyDataActivity.class}};
        for (Object[] row : rows) {
            // open waits out the click guard before each click, so the rows can be clicked one
            // after another without being ignored.
            assertEquals(row[1], open(mine, (int) row[0]).getClass());
        }
        // The report row starts no screen and only shows a toast, so it is clicked here rather
        // than through open.
        pause();
        mine.findViewById(R.id.my_report_rly).performClick();
        assertEquals(mine.getContext().getString(R.string.not_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepAndWeightGoalsAreSavedUploadedAndSentToTheBand() throws Exception {
        // The stub must be installed before mineTab, which connects to it by name and address.
        BandStub band = BandStub.install(AppConfig.mContext, BandStub.DEFAULT_NAME, "F0:13:C3:00:17:02");
        Activity goal = open(mineTab("13700000002", band), R.id.mine_goal_lly);
        ((SeekBar) goal.findViewById(R.id.step_seekBar)).setProgress(12);
        ((SeekBar) goal.findViewById(R.id.weight_seekBar)).setProgress(55);
        // Seek-bar changes update the calorie text through the main looper, so the looper is idled
        // before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // With step progress 12 and weight 55, the screen must show the goal-calorie text filled
        // with 298.
        assertTrue(AppHost.visibleText(goal).contains(String.format(goal.getString(R.string.goal_cal), 298)));
        // The save click is made only after the app's double-click guard has passed, which pause
        // waits out.
        pause();
        goal.findViewById(R.id.save_goal_bt).performClick();

        // Step progress 12 is stored as 12000, so the step seek bar is expected to count in
        // thousands; weight progress is stored as it is, 55.
        assertEquals(12000, SharedPreferencesSet.getSharedIntData(goal, "goal_sport"));
        assertEquals(55, SharedPreferencesSet.getSharedIntData(goal, "goal_weight"));
        // The band command and the profile upload happen asynchronously, so both are polled; the
        // last command the stub received under 0x03/0x03 must carry 12000 as number(1).
        AppHost.until(() -> band.lastCommand(0x03, 0x03).number(1) == 12000);
        AppHost.until(() -> AccountJobsTest.serverProfile().getGoalStep() == 12000);
        assertEquals(55, AccountJobsTest.serverProfile().getGoalWeight());
    }

    @Test
    public void unitsChosenInSettingsAreStoredShownAndSentToTheBand() throws Exception {
        // A separate stub address keeps this test's band commands apart from those of the goal
        // test.
        BandStub band = BandStub.install(AppConfig.mContext, BandStub.DEFAULT_NAME, "F0:13:C3:00:17:03");
        Activity settings = open(mineTab("13700000006", band), R.id.my_setting_rly);
        Activity units = AppHost.click(settings, R.id.setting_unit_rly, Duration.ofMillis(200));
        assertTrue(units instanceof UnitSettingActivity);
        units.findViewById(R.id.imperial_llay).performClick();
        units.findViewById(R.id.temp_f_llay).performClick();
        // The header's right-hand text confirms the choice; the screen finishes at once, so no
        // wait is needed before the assertion.
        units.findViewById(R.id.head_right_tv).performClick();
        assertTrue(units.isFinishing());

        // Imperial units and Fahrenheit are both stored as 1, in two different preference stores.
        assertEquals(1, SharedPreferencesBles.getSharedIntData(units, SharedPreferencesBles.METRIC_BRITISH_SYSTEM, 0));
        assertEquals(1, SharedPreferencesSet.getSharedIntData(units, "weather_c_or_f"));
        // Both unit commands are sent asynchronously, so the test polls until each carries 1 as
        // number(1).
        AppHost.until(() -> band.lastCommand(0x02, 0x04).number(1) == 1 && band.lastCommand(0x02, 0x05).number(1) == 1);
        // A new settings screen is built so that its unit text is read fresh rather than from the
        // screen opened before the change.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(AppHost.visibleText(settings).contains(settings.getString(R.string.setting_unit_2)));

        Activity privacy = AppHost.click(settings, R.id.setting_private_rly, Duration.ofMillis(200));
        assertTrue(privacy instanceof PrivateActivity);
        View sport = privacy.findViewById(R.id.syc_sport_data_cb);
        // The box's state is read first because its default is not fixed here; the click must flip
        // it, whichever way it starts.
        boolean before = ((android.widget.CheckBox) sport).isChecked();
        // The box is set pressed before the click, as a finger's tap leaves it.
        sport.setPressed(true);
        sport.performClick();
        // A checked box that is clicked must store 0 and an unchecked one 1; the default -1 only
        // comes back if nothing was stored.
        assertEquals(before ? 0 : 1, SharedPreferencesSet.getSharedIntData(privacy, SharedPreferencesSet.SYNC_SPORT_DATA, -1));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void feedbackWithAPictureAndTheAppLogsIsPosted() throws Exception {
        AppHost.login("13700000004");
        // Camera and storage access are granted first, so adding a picture opens the source popup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity advise = Robolectric.buildActivity(AdviseActivity.class).setup().get();
        RecyclerView pictures = advise.findViewById(R.id.recycler);
        // With no picture yet, the grid's first child is its add tile.
        pictures.getChildAt(0).performClick();
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choice.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // The gallery intent is kept so the test can answer it with a result, as the picker would.
        Intent gallery = shadowOf(advise).getNextStartedActivityForResult().intent;
        File picture = new File(advise.getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8×8 PNG is written so the uploaded image is a real file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setRealPath(picture.getPath());
        // The path, real path and compress path all point at the same file, so whichever one the
        // screen reads resolves to screen.png.
        media.setCompressPath(picture.getPath());
        media.setMimeType("image/png");
        shadowOf(advise).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));

        // The second feedback type is chosen; its label must come back as the first line of the
        // posted content.
        RadioButton type = (RadioButton) ((RadioGroup) advise.findViewById(R.id.radioGroup)).getChildAt(1);
        type.performClick();
        ((EditText) advise.findViewById(R.id.question_describe_et)).setText("Steps stop counting at night");
        ((EditText) advise.findViewById(R.id.advise_tel)).setText("runner@example.com");
        pause();
        advise.findViewById(R.id.advise_submit_bt).performClick();
        // Submitting posts the form and finishes the screen asynchronously, so the test waits for
        // the finish before reading the backend.
        AppHost.until(advise::isFinishing);

        // The form checked is the last one the fake backend received.
        JSONObject form = AppHost.backend().feedback().get(AppHost.backend().feedback().size() - 1);
        // The posted content is the chosen type's label, a newline, then the description.
        assertEquals(type.getText() + "\nSteps stop counting at night", form.getString("content"));
        assertEquals("runner@example.com", form.getString("email"));
        assertTrue(form.getString("images").contains("screen.png"));
        // The app log is attached as a zip whose name must end the app_log field.
        assertTrue(form.getString("app_log").endsWith("HealthZone_appLog.zip"));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void picturesKeptOverARotationAndRemovedInThePreviewAreUploadedAsShown() throws Exception {
        AppHost.login("13700000009");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is reported mounted for this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<AdviseActivity> screen = Robolectric.buildActivity(AdviseActivity.class).setup();
        // Two pictures come from the gallery before the activity is recreated, and a third comes
        // from the camera after it, so the grid must keep the first two across the recreation.
        choosePictures(screen.get(), R.id.btn_pick_photo, "first.png", "second.png");
        Activity advise = screen.recreate().get();
        choosePictures(advise, R.id.btn_take_photo, "third.png");
        RecyclerView pictures = advise.findViewById(R.id.recycler);
        assertEquals(3, pictures.getAdapter().getItemCount());

        // Waits out the picture screens' guard before the thumbnail is clicked to open the
        // preview.
        MainScreenJobsTest.sleep(850);
        // Child 0 is first.png, the picture the preview then deletes.
        pictures.getChildAt(0).performClick();
        Intent preview = AppHost.nextStarted(advise.getApplication(),
                intent -> intent.getComponent().getClassName().endsWith("ExternalPreviewActivity"));
        // The preview covers the screen, whose state is kept at its stop; turned meanwhile, it comes back from that state.
        Bundle keptAtStop = new Bundle();
        // The state is saved at stop, before the deletion in the preview, so the grid must come
        // back from a bundle taken while first.png was still in it.
        screen.pause().stop().saveInstanceState(keptAtStop);
        Robolectric.buildActivity(com.luck.picture.lib.PictureExternalPreviewActivity.class, preview).setup().get()
                .findViewById(com.luck.picture.lib.R.id.ib_delete).performClick();
        // Idling delivers what the preview's delete sends before the feedback screen is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        // Marking the activity as changing configuration makes the destroy below count as a
        // rotation rather than a final close.
        ReflectionHelpers.setField(Activity.class, advise, "mChangingConfigurations", true);
        screen.destroy();
        // The new feedback screen is set up from the bundle kept at stop, as Android does after a
        // rotation.
        advise = Robolectric.buildActivity(AdviseActivity.class).setup(keptAtStop).get();
        ((RadioGroup) advise.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        ((EditText) advise.findViewById(R.id.question_describe_et)).setText("Pictures of the band screen");
        ((EditText) advise.findViewById(R.id.advise_tel)).setText("runner@example.com");
        pause();
        advise.findViewById(R.id.advise_submit_bt).performClick();
        AppHost.until(advise::isFinishing);

        String images = AppHost.backend().feedback().get(AppHost.backend().feedback().size() - 1).getString("images");
        // Only the two pictures left after the preview's delete may be posted; the assertion
        // message prints the images field when this fails.
        assertTrue(images, images.contains("second.png") && images.contains("third.png") && !images.contains("first.png"));
    }

    /** Picks the named pictures from the gallery, or takes one with the camera, as the picture screens answer. */
    private static void choosePictures(Activity advise, int button, String... names) throws Exception {
        MainScreenJobsTest.sleep(850); // the picture screens ignore a second start within 800 ms
        RecyclerView pictures = advise.findViewById(R.id.recycler);
        // The add tile is the grid's last child, after any pictures already chosen.
        pictures.getChildAt(pictures.getAdapter().getItemCount() - 1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        // The intent kept here is answered below with the chosen pictures, as the gallery or
        // camera would answer.
        Intent chooser = shadowOf(advise).getNextStartedActivityForResult().intent;
        // Gallery picks are written into the selector's compress save folder and camera shots into
        // the app cache.
        File folder = button == R.id.btn_pick_photo ? new File(PictureSelectionConfig.getInstance().compressSavePath) : advise.getCacheDir();
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        for (String name : names) {
            File picture = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LocalMedia media = new LocalMedia();
            media.setPath(picture.getPath());
            media.setRealPath(picture.getPath());
            // Only gallery picks get a compress path; a camera shot leaves it null.
            media.setCompressPath(button == R.id.btn_pick_photo ? picture.getPath() : null);
            media.setMimeType("image/png");
            chosen.add(media);
        }
        shadowOf(advise).receiveResult(chooser, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen));
        // 100 ms of looper time lets the grid take in the result before the caller counts or
        // clicks its children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void closingFeedbackWithoutStorageAccessAsksNothingMore() {
        // Unlike the other feedback tests, this one grants no permissions before the screen opens.
        AppHost.login("13700000010");
        ActivityController<AdviseActivity> screen = Robolectric.buildActivity(AdviseActivity.class).setup();
        // The header's back icon is clicked to close the screen.
        screen.get().findViewById(R.id.head_left_iv).performClick();
        screen.pause().stop().destroy();
        // The last permission request must still carry the app's own request code, so closing the
        // screen adds no request with another code.
        assertEquals(PermissionsUtils.PERMISSIONS_REQUEST_CODE, shadowOf(screen.get()).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aboutShowsTheAppVersion() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The shown text must contain the version string CommonUtils reads from this app.
        assertTrue(AppHost.visibleText(about).contains(CommonUtils.getAPPVersion(about)));
    }

    @Test
    public void newAppVersionFoundFromTheMineTabIsDownloadedAndHandedToTheInstaller() throws Exception {
        View mine = mineTab("13700000003", null);
        pause();
        mine.findViewById(R.id.my_check_update_rly).performClick();
        // The update check answers asynchronously, so the test polls until the latest dialog is a
        // showing UpdateDialog.
        AppHost.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_sure).performClick();
        // Confirming the dialog starts the upgrade screen from the main activity, which is the
        // Mine tab's context.
        Activity pop = AppHost.next((Activity) mine.getContext());
        assertTrue(pop instanceof AppUpgradePop);
        pop.findViewById(R.id.btn_onekey_upgrade).performClick();
        // The download runs before the installer intent is sent, so the test waits for the first
        // started ACTION_VIEW intent.
        Intent install = AppHost.nextStarted(RuntimeEnvironment.getApplication(), intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded package must have been written, non-empty, to the download folder.
        assertTrue(new File(FileUtils.getDownLoadPath(), "app_update.apk").length() > 0);
    }

    @Test
    public void anUpdateCheckAnsweredAfterTheMainScreenClosedShowsNothing() throws Exception {
        View mine = mineTab("13700000008", null);
        pause();
        // Dialogs already shown are counted first, so only a dialog opened by this check would
        // change the count.
        int shown = ShadowDialog.getShownDialogs().size();
        mine.findViewById(R.id.my_check_update_rly).performClick();
        // the user leaves before the backend answers
        mainScreen.pause().stop().destroy();
        // Two seconds of wall-clock time are given for the backend to answer after the main screen
        // is gone.
        long answered = System.currentTimeMillis() + 2000;
        AppHost.until(() -> System.currentTimeMillis() > answered);
        // The count must not grow, so the late answer opens no dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void myDataShowsTodaysRecordsAndOpensTheirScreens() throws Exception {
        // HealthHost.noon is called before the records are built.
        HealthHost.noon();
        View mine = mineTab("13700000007", null);
        // The presenter instance is made to exist before the sync event is fired.
        FD170BackstagePresenter.getInstance();
        // The records are timed 600 s after getTimesmorning of the current time in seconds, the
        // same value for both records.
        long t = DateConvertUtils.getTimesmorning(System.currentTimeMillis() / 1000) + 600;
        StepInfo steps = new StepInfo();
        steps.setBt_mac(MAC);
        steps.setBt_time(t);
        steps.setSteps(4321);
        steps.setDistance(2500);
        steps.setCalories(150000);
        Spo2Info spo2 = new Spo2Info();
        spo2.setBt_mac(MAC);
        spo2.setBt_time(t);
        spo2.setSaturation(97);
        // The sync event carries, in order, the step list, a heart-rate list with one reading of
        // 72, an empty list, the SpO2 list and another empty list.
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_HEALTH_DATE_SYNC_SUCCESS, MAC,
                Collections.singletonList(steps), Collections.singletonList(SyncJobsTest.hr(t, 72)),
                new ArrayList<>(), Collections.singletonList(spo2), new ArrayList<>());

        Activity data = open(mine, R.id.my_data_rly);
        // The data loads asynchronously, so the step text is polled; 4321 steps must show as
        // "4321" plus the step word.
        AppHost.until(() -> text(data, R.id.account_accout_phone_tv).equals("4321" + data.getString(R.string.text_step)));
        assertEquals("72" + data.getString(R.string.text_unit2), text(data, R.id.tv_hr));
        assertEquals("97%", text(data, R.id.tv_spo2));
        // A distance of 2500 must show as "2.50" kilometres.
        assertEquals("2.50" + data.getString(R.string.kilometre), text(data, R.id.account_accout_wechat_tv));
        assertEquals(FD170HeartRateActivity.class, AppHost.click(data, R.id.heartrate_rly, Duration.ofMillis(200)).getClass());
    }

    /**
     * Holds the controller of the last main screen mineTab built; each call replaces it, and the
     * late-update test destroys it through this field.
     */
    private static ActivityController<? extends Activity> mainScreen;

    /** Logs in, connects the band when one is given, and shows the main screen's Mine tab. */
    static View mineTab(String phone, BandStub band) throws Exception {
        // freshState, login, band connect and main-screen build run in this order, since each step
        // relies on the one before it.
        freshState();
        AppHost.login(phone);
        if (band != null) {
            // The band's name is stored before connecting, and the loop waits until the manager
            // reports a connection.
            SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME, band.getName());
            FD170BleManager.getInstance().connect(band.getMac());
            AppHost.until(() -> FD170BleManager.getInstance().isConnection());
        }
        ARouter.getInstance().build("/fd170/FD170MainActivity").navigation();
        // Under Robolectric the ARouter navigation only records the started intent, so the main
        // activity is built from that intent.
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        mainScreen = Robolectric.buildActivity(AppHost.activityClass(route), route).setup();
        FragmentActivity main = (FragmentActivity) mainScreen.get();
        boolean ai = main.findViewById(R.id.bottom_ai_lly).getVisibility() == View.VISIBLE;
        // Either the AI bottom bar or the plain one is showing, and each has its own Mine button.
        main.findViewById(ai ? R.id.mine_ai_rb : R.id.mine_rb).performClick();
        // 500 ms of looper time lets the Mine fragment attach and lay out its view before the
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FD170MineFragment) {
                return fragment.getView();
            }
        }
        // Fails the calling test when no Mine fragment is attached after the click.
        throw new AssertionError("no Mine tab");
    }

    /** Clicks a row of the Mine tab (after the app's double-click guard) and opens its screen. */
    static Activity open(View mine, int id) {
        // Waits out the app's double-click guard first, so a quick second open is not ignored.
        pause();
        mine.findViewById(id).performClick();
        // The new screen is taken from what the main activity started after the click.
        return AppHost.next((Activity) mine.getContext());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void pause() {
        // Delegates to the shared pause, so every test here waits the same length of time before
        // clicking.
        MainScreenJobsTest.pause();
    }

    private static void freshState() throws Exception {
        // Delegates to the shared state reset used by the main-screen tests.
        MainScreenJobsTest.freshState();
    }

    /** Flings a wheel upwards by dy pixels, as a finger does. */
    private static void fling(View view, float dy) {
        // All events share one down time, and the later events are stamped up to 2000 ms after it.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves step the finger by dy/10 every 100 ms; for dy 150 they go down to y+15,
            // y+30, up to y+150 at 1000 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The finger lifts at y+dy one second after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Two seconds of looper time let the wheel finish scrolling before its value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
