package com.zensatix.fd170;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.AppUpdatePresenter;
import com.zensatix.common.manage.about.AboutActivity;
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
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P02: personal data, goals and app settings, each job from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    @Test
    public void weightAndBirthdayPickedAreShownStoredAndUploaded() {
        AppHost.login("13700000001");
        ActivityController<PersonalActivity> screen = Robolectric.buildActivity(PersonalActivity.class).setup();
        Activity personal = screen.get();
        Activity weight = AppHost.click(personal, R.id.weight_rly, Duration.ofMillis(200));
        assertTrue(weight instanceof WeightActivity);
        AccountJobsTest.drag(weight.findViewById(R.id.weight_ruler), -80);
        weight.findViewById(R.id.weight_save_bt).performClick();
        AppHost.until(weight::isFinishing);

        Activity birthday = AppHost.click(personal, R.id.birthday_rly, Duration.ofMillis(200));
        assertTrue(birthday instanceof BirthdayActivity);
        fling(birthday.findViewById(R.id.dialog_date_choice_dp1), 150);
        birthday.findViewById(R.id.birthday_save_bt).performClick();
        AppHost.until(birthday::isFinishing);

        UserInfo saved = AccountJobsTest.serverProfile();
        assertEquals(70.0, saved.getWeight(), 0.01);
        String[] birth = saved.getBirth().replace("/", "-").split("-");
        assertTrue(Integer.parseInt(birth[0]) < 1990);
        screen.pause().resume();
        assertTrue(AppHost.visibleText(personal).contains("70.0"));
        assertTrue(AppHost.visibleText(personal).contains(birth[0] + personal.getString(R.string.text_year)
                + birth[1] + personal.getString(R.string.text_month)));
    }

    @Test
    public void stepAndWeightGoalsAreSavedAndUploaded() {
        AppHost.login("13700000002");
        Activity goal = Robolectric.buildActivity(GoalActivity.class).setup().get();
        ((SeekBar) goal.findViewById(R.id.step_seekBar)).setProgress(12);
        ((SeekBar) goal.findViewById(R.id.weight_seekBar)).setProgress(55);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.visibleText(goal).contains(String.format(goal.getString(R.string.goal_cal), 298)));
        goal.findViewById(R.id.save_goal_bt).performClick();

        assertEquals(12000, SharedPreferencesSet.getSharedIntData(goal, "goal_sport"));
        assertEquals(55, SharedPreferencesSet.getSharedIntData(goal, "goal_weight"));
        AppHost.until(() -> AccountJobsTest.serverProfile().getGoalStep() == 12000);
        assertEquals(55, AccountJobsTest.serverProfile().getGoalWeight());
    }

    @Test
    public void unitsChosenInSettingsAreStoredAndShown() {
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        Activity settings = screen.get();
        Activity units = AppHost.click(settings, R.id.setting_unit_rly, Duration.ofMillis(200));
        assertTrue(units instanceof UnitSettingActivity);
        units.findViewById(R.id.imperial_llay).performClick();
        units.findViewById(R.id.temp_f_llay).performClick();
        units.findViewById(R.id.head_right_tv).performClick();
        assertTrue(units.isFinishing());

        assertEquals(1, SharedPreferencesBles.getSharedIntData(units, SharedPreferencesBles.METRIC_BRITISH_SYSTEM, 0));
        assertEquals(1, SharedPreferencesSet.getSharedIntData(units, "weather_c_or_f"));
        screen.pause().resume();
        assertTrue(AppHost.visibleText(settings).contains(settings.getString(R.string.setting_unit_2)));

        Activity privacy = AppHost.click(settings, R.id.setting_private_rly, Duration.ofMillis(200));
        assertTrue(privacy instanceof PrivateActivity);
        View sport = privacy.findViewById(R.id.syc_sport_data_cb);
        boolean before = ((android.widget.CheckBox) sport).isChecked();
        sport.setPressed(true);
        sport.performClick();
        assertEquals(before ? 0 : 1, SharedPreferencesSet.getSharedIntData(privacy, SharedPreferencesSet.SYNC_SPORT_DATA, -1));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void feedbackWithAPictureAndTheAppLogsIsPosted() throws Exception {
        AppHost.login("13700000004");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity advise = Robolectric.buildActivity(AdviseActivity.class).setup().get();
        RecyclerView pictures = advise.findViewById(R.id.recycler);
        pictures.getChildAt(0).performClick();
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choice.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(advise).getNextStartedActivityForResult().intent;
        File picture = new File(advise.getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setRealPath(picture.getPath());
        media.setCompressPath(picture.getPath());
        media.setMimeType("image/png");
        shadowOf(advise).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));

        ((RadioGroup) advise.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        ((EditText) advise.findViewById(R.id.question_describe_et)).setText("Steps stop counting at night");
        ((EditText) advise.findViewById(R.id.advise_tel)).setText("runner@example.com");
        advise.findViewById(R.id.advise_submit_bt).performClick();
        AppHost.until(advise::isFinishing);

        JSONObject form = AppHost.backend().feedback().get(AppHost.backend().feedback().size() - 1);
        assertEquals("Steps stop counting at night", form.getString("content"));
        assertEquals("runner@example.com", form.getString("email"));
        assertTrue(form.getString("images").contains("screen.png"));
        assertTrue(form.getString("app_log").endsWith("HealthZone_appLog.zip"));
    }

    @Test
    public void aboutShowsTheAppVersion() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(AppHost.visibleText(about).contains(CommonUtils.getAPPVersion(about)));
    }

    @Test
    public void newAppVersionIsDownloadedAndHandedToTheInstaller() {
        AppHost.login("13700000003");
        AppHost.Replies replies = new AppHost.Replies();
        AppUpdatePresenter check = new AppUpdatePresenter(AppConfig.mContext, replies);
        check.checkAppVersion(1, 0);
        replies.expect(1, 10);
        assertTrue(check.isHasNewAPPVersion());

        Activity pop = Robolectric.buildActivity(AppUpgradePop.class).setup().get();
        pop.findViewById(R.id.btn_onekey_upgrade).performClick();
        Intent[] install = new Intent[1];
        AppHost.until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(com.zensatix.utilslibrary.tools.FileUtils.getDownLoadPath(), "app_update.apk").length() > 0);
    }

    /** Flings a wheel upwards by dy pixels, as a finger does. */
    private static void fling(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
