/*
 * Robolectric tests of the band's feature screens. Each test pairs a BandStub band through
 * DeviceJobsTest.paired and opens a feature from the detail screen. It then acts on the feature
 * and checks the preferences, the app's database and the commands the band received. setUp resets
 * the app's singletons through newProcess, forces 24-hour time and signs in a new user. The
 * helpers handle navigation (detail, open, answer), time wheels, RecyclerView layout, filtering of
 * sent commands and phone-side setup: notification access, installed apps, posted notifications
 * and the PhoneContacts provider.
 */
package com.zensatix.fd170;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.view.wheel.WheelView;
import com.zensatix.fd170.MainScreenJobsTest.Screens;
import com.zensatix.fd170.business.entity.db.AlarmInfo;
import com.zensatix.fd170.business.presenters.ContactsPresenter;
import com.zensatix.fd170.business.presenters.FD170AlarmPresenter;
import com.zensatix.phoneutil.notification.NotificationService;
import com.zensatix.stub.band.BandCommand;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the band's feature settings, run from the band's detail screen on the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {

    /**
     * Name of the model whose detail screen holds the zy023 feature rows used by several tests.
     */
    static final String ZY023 = "Beta Watch Lite-0023";
    /** Each test signs in a user of its own, so that what one leaves on the backend does not meet the next. */
    private static int users;

    Application app;
    /**
     * The current test's band, set by detail and read by the assertions and by commands.
     */
    BandStub band;
    /**
     * Navigation state, replaced by detail and read by open and answer through its top screen.
     */
    Screens screens;

    @Before
    public void setUp() throws Exception {
        // newProcess runs before the context is read, so app is the context of this run.
        newProcess();
        app = (Application) AppConfig.mContext;
        // 24-hour time is the default for every test, and the do-not-disturb test switches to 12
        // afterwards.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // The counter is formatted as two digits, so the first test's number ends in 01 and the
        // second in 02; past 99 the number gains a digit.
        AppHost.login(String.format("138000031%02d", ++users));
        DeviceJobsTest.phone(app);
    }

    @Test
    public void alarmAddedWithNameAndRepeatDaysIsStoredAndSentToTheBand() {
        open(detail(BandStub.DEFAULT_NAME), R.id.fd170_device_detail_alarm_llay);
        // The wheels are set to item 6 for the hour and item 20 for the minute, and the checks
        // below expect that to read 06:20 and be stored as 6*60+20 = 380 minutes.
        Activity add = screens.tap(R.id.fd170_alarm_add_iv);
        ((WheelView) add.findViewById(R.id.fd170_device_alarm_add_wheelview1)).setCurrentItem(6);
        ((WheelView) add.findViewById(R.id.fd170_device_alarm_add_wheelview2)).setCurrentItem(20);
        ((EditText) screens.tap(R.id.fd170_device_alarm_add_llay0).findViewById(R.id.fd170_alarm_et)).setText("Run");
        // answer confirms the name dialog and passes its result back to the add screen.
        answer(R.id.fd170_again_tv);
        ListView days = screens.tap(R.id.fd170_device_alarm_add_llay1).findViewById(R.id.fd170_device_listview1);
        // Day rows 0 and 2 are checked. They must come out as Mon and Wed and as frequency 0b101,
        // with bit 0 for row 0 and bit 2 for row 2.
        days.performItemClick(null, 0, 0);
        days.performItemClick(null, 2, 2);
        answer(R.id.fd170_again_tv);
        screens.tap(R.id.fd170_device_alarm_add_save_tv);
        // Saving asks for confirmation, and the confirm tap returns to the alarm list.
        Activity list = screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_again_tv));

        List<String> shown = AppHost.visibleText(list);
        assertTrue(shown.toString(), shown.contains("06:20") && shown.contains("Run Mon Wed") && !shown.contains("07:30"));
        // get(1) reads the second stored alarm, so one alarm already exists before this one; the
        // band's alarm list is read at the same index.
        AlarmInfo stored = new FD170AlarmPresenter(app, null).getAllAlarmFromDB().get(1);
        assertEquals(Arrays.asList("Run", 6 * 60 + 20, 0b101, 1),
                Arrays.asList(stored.getName(), stored.getTime(), stored.getFrequency(), stored.getIsOpen()));
        // From byte 2 on, the command carries hour, minute, day bits, name and the on flag,
        // matching the stored record.
        BandCommand sent = band.alarms().get(1);
        assertEquals(Arrays.asList(6, 20, 0b101, "Run", 1),
                Arrays.asList(sent.u8(2), sent.u8(3), sent.u8(4), sent.str(5), sent.u8(6)));
    }

    @Test
    public void doNotDisturbWindowInTwelveHourTimeIsStoredAndSent() {
        // Switching to 12-hour time after setUp gives the pickers a half-of-day wheel.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        Activity dnd = open(detail(BandStub.DEFAULT_NAME), R.id.fd170_device_detail_disturb_llay);
        screens.tap(R.id.checkbox_disturb_timer);
        // Worked: start items 1, 9, 30 show PM10:30 and are stored as 22*60+30 = 1350, so hour
        // item 9 is hour 10 and half 1 is PM. End items 0, 5, 15 give AM06:15, stored as 375.
        pick(screens.tap(R.id.relative_startTime).getWindow().getDecorView(), START, 1, 9, 30);
        answer(R.id.txt_save);
        pick(screens.tap(R.id.relative_endTime).getWindow().getDecorView(), END, 0, 5, 15);
        answer(R.id.txt_save);
        List<String> shown = AppHost.visibleText(dnd);
        assertTrue(shown.toString(), shown.contains("PM10:30") && shown.contains("AM06:15"));
        // The page's own save stores both times in minutes and sends the 0x02/0x24 command that is
        // checked byte by byte.
        screens.tap(R.id.txt_save);

        assertEquals(22 * 60 + 30, SharedPreferencesSet.getSharedIntData(app, "timing_disturb_start_time", 0));
        assertEquals(6 * 60 + 15, SharedPreferencesSet.getSharedIntData(app, "timing_disturb_end_time", 0));
        BandCommand sent = band.lastCommand(0x02, 0x24);
        // Bytes 5 to 8 hold 22, 30, 6 and 15, the start and end in 24-hour form even though the
        // screen showed 12-hour text.
        assertEquals(Arrays.asList(0, 1, 22, 30, 6, 15),
                Arrays.asList(sent.u8(1), sent.u8(4), sent.u8(5), sent.u8(6), sent.u8(7), sent.u8(8)));
    }

    @Test
    public void drinkReminderSwitchWindowAndIntervalAreSentToTheBand() {
        Activity drink = open(detail(ZY023), R.id.zy023_device_detail_drink_llay);
        CheckBox on = drink.findViewById(R.id.checkbox_drink);
        on.setPressed(true);
        screens.tap(on);
        screens.tap(R.id.drink_startTime_rl);
        Dialog start = ShadowDialog.getLatestDialog();
        // This picker has no half-of-day wheel, so only START's hour and minute ids are used.
        // Items 9 and 30 show 09:30, so here item 9 is hour 9, and 9*60+30 = 570 is sent.
        pick(start.getWindow().getDecorView(), Arrays.copyOfRange(START, 1, 3), 9, 30);
        screens.tap(start.findViewById(R.id.dialog_again_time_tv));
        screens.tap(R.id.drink_interval_rl);
        Dialog period = ShadowDialog.getLatestDialog();
        ((ListView) period.findViewById(R.id.device_drink_list_listview)).performItemClick(null, 2, 2);
        // Interval row 2 shows as 1.5 hours and is sent as 90 minutes.
        screens.tap(period.findViewById(R.id.dialog_again_period_tv));

        List<String> shown = AppHost.visibleText(drink);
        assertTrue(shown.toString(), shown.contains("09:30") && shown.contains("1.5 hours"));
        BandCommand sent = band.lastCommand(0x02, 0x23);
        // The numbers are switch on, start 570, end 22*60 = 1320 and interval 90. The end was
        // never picked, so 1320 is the screen's value before any change.
        assertEquals(Arrays.asList(1L, 570L, 22 * 60L, 90L),
                Arrays.asList(sent.number(1), sent.number(2), sent.number(3), sent.number(4)));
    }

    @Test
    public void notificationsOfSwitchedOnAppsReachTheBand() {
        // Access is granted before the screen opens, and opening it must then send 1 in the last
        // 0x17/0x02 command.
        allowNotificationAccess();
        // Two apps are installed through the package manager shadow, and only the first is
        // switched on below.
        installApp("com.tencent.mm", "WeChat");
        installApp("com.whatsapp", "WhatsApp");
        Activity notify = open(detail(BandStub.DEFAULT_NAME), R.id.fd170_device_detail_notification_llay);
        assertEquals(1, band.lastCommand(0x17, 0x02).u8(1));
        RecyclerView apps = notify.findViewById(R.id.notify_recycler_view);
        // The list is measured and laid out after it holds more than two rows, so getChildAt can
        // return them.
        screens.until(() -> apps.getAdapter().getItemCount() > 2);
        laidOut(apps);
        View wechat = apps.getChildAt(0);
        // The loop starts at row 0, which was already tested. If no row names the app, getChildAt
        // runs past the last child and the loop fails on a null row.
        for (int i = 0; !DialUpdateJobsTest.texts(wechat).contains("WeChat"); i++) {
            wechat = apps.getChildAt(i);
        }
        screens.tap(wechat.findViewById(R.id.notify_message_cb));
        // The app's switch is stored under its package name as 1.
        assertEquals(1, SharedPreferencesSet.getSharedIntData(app, "com.tencent.mm", 0));

        // The listener is built by Robolectric and given both notifications, but only the one from
        // the switched-on app may become a 0x17/0x01 command.
        NotificationService phone = Robolectric.setupService(NotificationService.class);
        phone.onNotificationPosted(notification("com.whatsapp", "Han Meimei", "See you"));
        phone.onNotificationPosted(notification("com.tencent.mm", "Li Lei", "Lunch at noon?"));
        screens.settle(300);
        List<BandCommand> sent = commands(0x17, 0x01);
        assertEquals(1, sent.size());
        // From byte 2 on, the command holds the value 2, the app's label, the title and the text.
        assertEquals(Arrays.asList(2, "WeChat", "Li Lei", "Lunch at noon?"),
                Arrays.asList(sent.get(0).u8(2), sent.get(0).str(3), sent.get(0).str(4), sent.get(0).str(5)));
    }

    @Test
    public void incomingCallIsShownOnTheBandWhichSilencesAndRejectsIt() {
        allowNotificationAccess();
        // PhoneContacts lets the app find the caller's name from the incoming number.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                new PhoneContacts(new String[]{"李娜", "13800000103"}));
        // This pairs the band and opens its detail screen; the screen it returns is not needed
        // here.
        detail(BandStub.DEFAULT_NAME);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The call is made visible both through the telephony shadow's state and through the
        // broadcast below.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000103");
        app.sendBroadcast(new android.content.Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000103"));
        screens.settle(300);
        BandCommand call = band.lastCommand(0x15, 0x01);
        // The call command carries the number first, then the name.
        assertEquals(Arrays.asList("13800000103", "李娜"), Arrays.asList(call.str(1), call.str(2)));

        // Silencing from the band must set the ringer to silent. After reject and the call going
        // idle, the ringer is back to normal and the last 0x15/0x03 command carries 2.
        band.sendCallControl(BandStub.CALL_SILENCE);
        screens.settle(300);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        band.sendCallControl(BandStub.CALL_REJECT);
        screens.settle(300);
        MainScreenJobsTest.pause();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "13800000103");
        screens.settle(300);
        assertEquals(2, band.lastCommand(0x15, 0x03).u8(1));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void phoneContactsPickedAreStoredAndPushedInPinyinOrder() {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneContacts(
                new String[]{"张伟", "13800000101"}, new String[]{"Anna", "13800000102"}, new String[]{"李娜", "13800000103"}));
        Activity list = open(detail(ZY023), R.id.zy023_device_detail_mail_list_llay);
        RecyclerView people = screens.tap(R.id.mail_list_add_iv).findViewById(R.id.mail_list_choose_recycler_view);
        laidOut(people);
        // Clicking each of the three rows picks that contact, and the count view then confirms the
        // choice.
        for (int i = 0; i < 3; i++) {
            people.getChildAt(i).findViewById(R.id.ll_local_contacts).performClick();
        }
        answer(R.id.tv_mail_list_choose_num);
        // The check waits until the band holds all three contacts, since they may arrive after the
        // confirm.
        screens.until(() -> band.contacts().size() == 3);

        List<String> pushed = new ArrayList<>();
        for (String[] c : band.contacts()) {
            pushed.add(c[0] + " " + c[1]);
        }
        // The Latin name comes first, then the two Chinese names in pinyin order, so the
        // provider's third entry comes before its first.
        assertEquals(Arrays.asList("Anna 13800000102", "李娜 13800000103", "张伟 13800000101"), pushed);
        // All three picked contacts are also stored in the app's database.
        assertEquals(3, new ContactsPresenter(app, null).getContactsFromDB().size());
        List<String> shown = AppHost.visibleText(list);
        assertTrue(shown.toString(), shown.indexOf("Anna") < shown.indexOf("李娜"));
    }

    @Test
    public void bandControlsThePhonesMusicAndSongListsAreMadeForTheBand() {
        allowNotificationAccess();
        Activity music = open(detail(ZY023), R.id.zy023_devicce_music_ll);
        CheckBox control = music.findViewById(R.id.fd178_music_control_cb);
        control.setPressed(true);
        screens.tap(control);
        // Turning control on must send 1 in the last 0x14/0x01 command.
        assertEquals(1, band.lastCommand(0x14, 0x01).u8(1));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so the band's volume-up shows as 6, and the reply to the band's
        // music-info request carries 6 in byte 2 of 0x14/0x03.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        band.sendMusicControl(BandStub.MUSIC_VOLUME_UP);
        band.sendMusicControl(BandStub.MUSIC_NEXT);
        band.requestMusicInfo();
        screens.settle(300);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Next must be dispatched as the first media key event, so volume-up changed the stream
        // without dispatching a key.
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
        assertEquals(6, band.lastCommand(0x14, 0x03).u8(2));

        // A new list named in the dialog must appear in the song-list view once it is laid out.
        Activity manage = screens.tap(R.id.add_music_ll);
        screens.tap(R.id.new_song_list_tv);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.song_list_name)).setText("Running");
        screens.tap(name.findViewById(R.id.tv_music_confirm));
        RecyclerView lists = manage.findViewById(R.id.device_music_song_list);
        laidOut(lists);
        assertTrue(DialUpdateJobsTest.texts(lists).contains("Running"));
    }

    @Test
    public void weatherAskedByTheBandIsFetchedForThePhonesPlaceAndSent() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        // The location shadow reports a fixed place, and the weather the band receives must carry
        // that place's city name.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        CheckBox weather = detail(BandStub.DEFAULT_NAME).findViewById(R.id.fd170_device_detail_weather_cb);
        // The tap happens only if the box is off, because tapping a checked box would turn weather
        // off.
        if (!weather.isChecked()) {
            weather.setPressed(true);
            screens.tap(weather);
        }
        band.requestWeather();
        // The test waits for the 0x16/0x01 reply. The 0x16/0x04 command with 1 must also have been
        // sent, and the reply holds the city at field 6 and seven entries from field 7.
        screens.until(() -> band.lastCommand(0x16, 0x01) != null);
        assertEquals(1, band.lastCommand(0x16, 0x04).u8(1));
        BandCommand sent = band.lastCommand(0x16, 0x01);
        assertEquals("Shenzhen", sent.str(6));
        assertEquals(7, sent.all(7).size());
    }

    @Test
    public void weatherSwitchedOffOnTheBetaWatchIsStoredAndSentInTheUsersUnit() {
        // Unit 1 is stored before the screen opens, and the off switch is then sent with that unit
        // in byte 2.
        SharedPreferencesSet.setSharedIntData(app, "weather_c_or_f", 1);
        CheckBox weather = detail("Beta Watch-0178").findViewById(R.id.fd178_device_detail_weather_cb);
        assertTrue(weather.isChecked());
        weather.setPressed(true);
        screens.tap(weather);
        // The switch is read with a default of 1, so 0 can only come from the store.
        assertEquals(0, SharedPreferencesSet.getSharedIntData(app, "weather_switch", 1));
        BandCommand sent = band.lastCommand(0x16, 0x03);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(sent.u8(1), sent.u8(2)));
    }

    @Test
    public void findDeviceMakesTheBandVibrateUntilStopped() {
        // Opening the screen starts the search at once and shows the stop label. The button stops
        // it and brings the start label back.
        Activity find = open(detail(BandStub.DEFAULT_NAME), R.id.fd170_device_detail_find_device_llay);
        assertTrue(band.isFindingBand());
        assertTrue(AppHost.visibleText(find).contains(app.getString(R.string.device_detail_stop_find_device)));
        screens.tap(R.id.btn_find_device);
        assertFalse(band.isFindingBand());
        assertTrue(AppHost.visibleText(find).contains(app.getString(R.string.device_detail_find_device)));
    }

    @Test
    public void healthAlertsAndAutomaticStressAreSwitchedOnTheBand() {
        Activity detail = detail(BandStub.DEFAULT_NAME);
        Activity hr = open(detail, R.id.fd170_device_detail_hr_llay);
        ((ListView) screens.tap(R.id.fd170_device_hr_high_llay).findViewById(R.id.fd170_device_hr_list_listview1))
                .performItemClick(null, 3, 3);
        // Row 3 of the high-rate list is 120 bpm, and confirming it sends the on flag 1 with 120.
        answer(R.id.fd170_device_hr_list_again_tv);
        assertTrue(AppHost.visibleText(hr).contains("120bpm"));
        BandCommand high = band.lastCommand(0x05, 0x02);
        assertEquals(Arrays.asList(1, 120), Arrays.asList(high.u8(1), high.u8(2)));
        // confirmed again with no row tapped: the checked 120 stays
        screens.tap(R.id.fd170_device_hr_high_llay);
        answer(R.id.fd170_device_hr_list_again_tv);
        high = band.lastCommand(0x05, 0x02);
        assertEquals(Arrays.asList(1, 120), Arrays.asList(high.u8(1), high.u8(2)));
        screens.tap(R.id.fd170_device_hr_back_iv);

        // The page is reached with a plain tap, because the heart-rate page's back has already
        // returned to the detail screen.
        screens.tap(R.id.fd170_device_detail_blood_oxygen_llay);
        screens.tap(R.id.fd170_device_bo_check_hr_switch);
        ((ListView) screens.tap(R.id.fd170_device_bo_check_llay).findViewById(R.id.fd170_device_bo_check_list_listview1))
                .performItemClick(null, 2, 2);
        // Row 2 of the low-oxygen list is confirmed. The threshold is read back from the 0x08/0x04
        // command rather than fixed, and must appear on the page followed by a percent sign.
        Activity spo2 = answer(R.id.fd170_device_bo_check_list_ok_tv);
        assertEquals(1, band.lastCommand(0x08, 0x01).u8(1));
        int low = band.lastCommand(0x08, 0x04).u8(1);
        assertTrue(AppHost.visibleText(spo2).contains(low + "%"));
        screens.tap(R.id.fd170_device_bloodOxygen_back_iv);

        // open checks that the detail screen is back on top after the oxygen page's back.
        open(detail, R.id.fd170_device_detail_press_llay);
        screens.tap(R.id.fd170_device_check_pressure_cb);
        // Automatic stress sends 1 and stores pressure_switch as 1.
        assertEquals(1, band.lastCommand(0x07, 0x05).u8(1));
        assertEquals(1, SharedPreferencesSet.getSharedIntData(app, "pressure_switch"));
    }

    /* ---------------------------------------------------------------- the way there */

    /**
     * Each test is a new run of the app, but Robolectric keeps the classes of the earlier tests of
     * this JVM and with them the app's singletons (holding the earlier run's context, Bluetooth
     * objects, database and listeners): all of them start afresh, as in a new process.
     */
    static void newProcess() throws Exception {
        // Walks target/classes below com/zensatix and loads each class without initializing it. It
        // then sets to null each static, non-final field whose type is that same class.
        MainScreenJobsTest.freshState();
        // The path is relative, so the tests must run from the module directory where
        // target/classes exists.
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("com/zensatix"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                // Worked: target/classes/com/zensatix/a/B.class becomes com.zensatix.a.B, and
                // nested classes keep their $ names, which Class.forName accepts.
                String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                try {
                    // Passing false leaves the class uninitialized, so no static block runs just
                    // so its fields can be cleared.
                    Class<?> c = Class.forName(name, false, DeviceSettingsJobsTest.class.getClassLoader());
                    for (Field f : c.getDeclaredFields()) {
                        // Fields declared final, or typed as an interface or a superclass, are
                        // left untouched.
                        if (f.getType() == c && Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                            f.setAccessible(true);
                            f.set(null, null);
                        }
                    }
                } catch (Throwable notLoadable) {
                    // a class of a library this run does not use
                }
            }
        }
    }

    /** Pairs a band of this name and opens its detail screen from the device tab. */
    Activity detail(String bandName) {
        // Installs the band at BandStub.DEFAULT_MAC under the given name and replaces screens, so
        // the helpers drop any earlier screens.
        band = BandStub.install(app, bandName, BandStub.DEFAULT_MAC);
        screens = DeviceJobsTest.paired(band);
        screens.tap(R.id.device_rb);
        return screens.tap(R.id.device_connect_rl);
    }

    Activity open(Activity from, int id) {
        // Fails fast unless the expected screen is on top, so a tap never lands on another screen
        // that owns the same id.
        assertTrue(screens.top() == from);
        return screens.tap(id);
    }

    /** Taps a view of a screen opened for a result; the screen under it gets the result, as Android hands it over. */
    Activity answer(int id) {
        // The result is read from the screen being left and delivered to the screen now on top,
        // with the leaving screen's intent as the request. The method returns whatever is on top
        // after 100 ms.
        Activity from = screens.top();
        Activity to = screens.tap(id);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        return screens.settle(100);
    }

    /**
     * Wheel ids in half-of-day, hour, minute order, matching the items passed to pick.
     */
    static final int[] START = {R.id.start_time_add_wheelview0, R.id.start_time_add_wheelview1, R.id.start_time_add_wheelview2};
    static final int[] END = {R.id.end_time_add_wheelview0, R.id.end_time_add_wheelview1, R.id.end_time_add_wheelview2};

    /** Turns a time picker's wheels (half of the day, hour, minute) to these items. */
    static void pick(View picker, int[] wheels, int... items) {
        // Only as many wheels as there are items are turned, and passing more items than wheels
        // throws.
        for (int i = 0; i < items.length; i++) {
            ((WheelView) picker.findViewById(wheels[i])).setCurrentItem(items[i]);
        }
    }

    static void laidOut(RecyclerView list) {
        // Measures and lays out at exactly 1080 by 1920, so the list binds the rows that fit and
        // getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    List<BandCommand> commands(int cmd, int sub) {
        List<BandCommand> out = new ArrayList<>();
        // Keeps the matching commands in the order lastCommands gives them, and returns an empty
        // list if none match.
        for (BandCommand c : band.lastCommands()) {
            if (c.is(cmd, sub)) {
                out.add(c);
            }
        }
        return out;
    }

    void allowNotificationAccess() {
        // Notification listener access is granted by naming the app's NotificationService, in
        // package/class form, in the secure setting.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationService.class.getName());
    }

    void installApp(String packageName, String label) {
        // The label is set as nonLocalizedLabel, so it can be read without a string resource.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    StatusBarNotification notification(String packageName, String title, String text) {
        // The notification gets channel chat and the default icon. The package serves as both
        // package and op package, with id 7 and no tag.
        Notification n = new Notification.Builder(app, "chat").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        return new StatusBarNotification(packageName, packageName, 7, null, 0, 0, 0, n,
                android.os.Process.myUserHandle(), System.currentTimeMillis());
    }

    /** The phone's contacts as the contacts provider answers the app's queries: list, numbers, lookup by number. */
    static final class PhoneContacts extends ContentProvider {
        /**
         * Each entry is a name and a number, and its 1-based position serves as the contact's id.
         */
        private final String[][] people;

        PhoneContacts(String[]... people) {
            this.people = people;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query is answered by URI prefix: a lookup by number, the number of one contact,
            // or otherwise the list of all contacts.
            String path = uri.toString();
            if (path.startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", ContactsContract.PhoneLookup.DISPLAY_NAME});
                for (int i = 0; i < people.length; i++) {
                    // The last path segment is the number looked up; each exact match adds a row,
                    // and no match gives an empty cursor.
                    if (people[i][1].equals(uri.getLastPathSegment())) {
                        c.addRow(new Object[]{i + 1, people[i][0]});
                    }
                }
                return c;
            }
            if (path.startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // The contact id is taken from the selection by dropping every non-digit, so a
                // selection naming id 3 gives people[2]'s number, and one without digits makes
                // parseInt throw.
                c.addRow(new Object[]{people[Integer.parseInt(selection.replaceAll("\\D", "")) - 1][1]});
                return c;
            }
            // Every contact is listed with has_phone_number set to 1.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
            for (int i = 0; i < people.length; i++) {
                c.addRow(new Object[]{i + 1, people[i][0], 1});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up, since the data comes from the constructor.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only answers queries: inserts, deletes and updates change nothing and
            // report nothing done.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
