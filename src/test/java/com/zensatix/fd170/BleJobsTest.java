/*
 * Drives the app's BLE layer against a BandStub installed into the Robolectric Bluetooth
 * environment. Each test logs a user in, stores what a pairing would leave or connects the way the
 * pair guide does, then runs the main looper through Screens.until until the band or the Heard
 * recorder shows the expected state. Heard subscribes to every FD170BleEvent and BaseBleEvent
 * value and keeps each firing in order, so assertions read counts and last arguments. HidHost
 * stands as the adapter's HID profile and records which devices it was asked to connect. The
 * fields app, screens and heard are rebuilt for each test, and tearDown destroys the services that
 * screens started.
 */
package com.zensatix.fd170;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.enums.IsAppEnum;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.Crc16;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataParseUtil;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.dao.FD170SleepDao;
import com.zensatix.fd170.business.dao.FD170SportTotalDao;
import com.zensatix.fd170.business.dao.FD170StepDao;
import com.zensatix.fd170.business.dao.FD170TempDao;
import com.zensatix.fd170.business.entity.DeviceVersionInfo;
import com.zensatix.fd170.business.entity.db.AlarmInfo;
import com.zensatix.fd170.business.entity.db.FD170TempInfo;
import com.zensatix.fd170.business.entity.db.SleepInfo;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.fd170.service.LocationListenerService;
import com.zensatix.phoneutil.music.SoundPoolUtils;
import com.zensatix.stub.band.BandCommand;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.zensatix.fd170.MainScreenJobsTest.Screens;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the BLE stack and the band's protocol, on the band stand-in. In name order: the link-step
 * timeouts, whose work outlives their test, run last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BleJobsTest {

    /**
     * The application held in AppConfig.mContext, used for every preference and system service in
     * these tests.
     */
    private Application app;
    /**
     * Stays null until a test builds one; tearDown checks for that before destroying its services.
     */
    private Screens screens;
    /**
     * A new recorder for each test, so its counts start at zero when setUp builds it.
     */
    private Heard heard;
    /**
     * Registered in setUp as the default adapter's HID_HOST profile proxy.
     */
    private final HidHost hid = new HidHost();

    @Before
    public void setUp() throws Exception {
        MainScreenJobsTest.freshState();
        // Setting the static sSoundPoolUtils field to null through reflection drops whatever
        // instance an earlier test in the same JVM left there.
        Field ring = SoundPoolUtils.class.getDeclaredField("sSoundPoolUtils");
        ring.setAccessible(true);
        ring.set(null, null);
        // Any request for the HID_HOST profile now gets hid, so the app's connect calls land in
        // hid.connected, where startUpConnectsTheBoundBandAndReconnectsAfterLoss looks for the
        // band.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HID_HOST, hid);
        app = (Application) AppConfig.mContext;
        // Every test starts logged in as this same phone number, through the full SMS login flow
        // in AppHost.login.
        AppHost.login("13800000301");
        heard = new Heard();
        DeviceJobsTest.phone(app);
        // The setting holds the enum's ordinal, an int, not its name.
        SharedPreferencesUser.setSharedIntData(app, SharedPreferencesUser.IS_APP, IsAppEnum.FD170.ordinal());
        SharedPreferencesUser.setSharedBooleanData(app, SharedPreferencesUser.IS_AI_LLM, false);
    }

    @After
    public void tearDown() {
        // Destroying the services each test started keeps one such as LocationListenerService from
        // running on into the next test.
        if (screens != null) {
            for (ServiceController<?> service : screens.services.values()) {
                service.destroy();
            }
        }
    }

    @Test
    public void startUpConnectsTheBoundBandAndReconnectsAfterLoss() {
        // A band already marked bound, with its MAC and name stored, is the state this start-up
        // path connects without going through the pair guide.
        BandStub band = paired(BandStub.install(app).setBound(true));
        screens = Screens.main();
        // Both conditions are needed: bonding alone can come before the first battery report, and
        // the assertion below reads that report.
        screens.until(() -> FD170BleManager.getInstance().isBond() && heard.last(BaseBleEvent.BLE_POWER) != null);
        assertEquals(80, heard.last(BaseBleEvent.BLE_POWER)[0]);

        // The battery level is changed before the band leaves range so that the report after
        // reconnecting (35) can be told apart from the first one (80).
        band.setBattery(35, false).leaveRange();
        screens.until(() -> heard.count(FD170BleEvent.STATE_DISCONNECTED) > 0);
        assertFalse(FD170BleManager.getInstance().isConnection());
        band.enterRange();
        // Waiting on the level 35 rather than on bonding alone makes sure the reconnected link has
        // delivered its own battery report.
        screens.until(() -> FD170BleManager.getInstance().isBond() && (int) heard.last(BaseBleEvent.BLE_POWER)[0] == 35);
        // One connection at start-up and one after the band came back in range.
        assertEquals(2, heard.count(FD170BleEvent.STATE_CONNECTED));
        // now bonded with the phone, the band's keys (camera, music) come in over the HID profile
        assertTrue(hid.connected.contains(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(band.getMac())));
    }

    @Test
    public void aBandWithoutLogFilesEndsTheLogPull() {
        BandStub band = paired(BandStub.install(app).setBound(true));
        screens = Screens.main();
        screens.until(() -> FD170BleManager.getInstance().isBond());
        // the band's answer to the log-file query (0x11/0x16) when it holds none: an empty list
        byte[] frame = {(byte) 0xFD, 1, 0, 0x11, 0x16, 0, 0, 0};
        // The CRC covers only the first six bytes; it is then written high byte first into bytes 6
        // and 7, the two zero bytes left for it.
        char crc = Crc16.getCRC1021(Arrays.copyOf(frame, 6));
        frame[6] = (byte) (crc >> 8);
        frame[7] = (byte) crc;
        // The frame goes straight to the parser under the band's MAC, without passing through the
        // link.
        FD170DataParseUtil.getInstance().parseBleOtaData(frame, band.getMac());
        assertEquals(1, heard.count(FD170BleEvent.BLE_LOG_DATE_SYNC_SUCCESS));
    }

    @Test
    public void aBandConnectedAfterAnExitIsSetUpOnce() {
        BandStub band = paired(BandStub.install(app).setBound(true));
        screens = Screens.main();
        // The command 0x04/0x03 is taken as the end of set-up here, just as connect() below takes
        // it.
        screens.until(() -> FD170BleManager.getInstance().isBond() && band.lastCommand(0x04, 0x03) != null);
        // Firing EXIT_APP on the observable is what drops the link, as the next wait shows.
        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.EXIT_APP, "");
        screens.until(() -> !band.isConnected());
        // Commands from index before onward belong to the second connection only.
        int before = band.lastCommands().size();
        // The name is stored again before connecting, as connect() does.
        SharedPreferencesBle.setSharedStringData(app, SharedPreferencesBle.BLE_NAME, band.getName());
        FD170BleManager.getInstance().connect(band.getMac());
        // Waits until the closing 0x04/0x03 command is found at or after before, that is, until
        // the second set-up has finished.
        screens.until(() -> band.lastCommands().indexOf(band.lastCommand(0x04, 0x03)) >= before);
        // The extra 500 ms lets any duplicate settings sent after the closing command arrive and
        // be counted.
        screens.settle(500);
        // the band's settings (here the step goal) are sent once, not once more for each exit
        assertEquals(1, band.lastCommands().subList(before, band.lastCommands().size()).stream().filter(c -> c.is(0x03, 0x03)).count());
    }

    @Test
    public void aNewBandNegotiatesBindsAndBondsWithThePhone() {
        // Neither bound nor stored, so the full negotiate, bind-status and bind steps run.
        BandStub band = BandStub.install(app);
        connect(band);
        assertArrayEquals(new Object[]{1024, 20}, heard.last(FD170BleEvent.BLE_PARAMETER_NEGOTIATION));
        assertEquals("未绑定", heard.last(FD170BleEvent.BLE_BOND_STATUS)[0]);
        assertEquals(1, heard.last(FD170BleEvent.BLE_BOND_RESULT)[0]);
        assertTrue(band.isBound());
        assertEquals(band.getMac(), SharedPreferencesBle.getSharedStringData(app, SharedPreferencesBle.BLE_MAC));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The phone-level bond in the adapter comes after the app's own bind result, so it is
        // waited for on its own.
        screens.until(() -> adapter.getBondedDevices().contains(adapter.getRemoteDevice(band.getMac())));
        // the answered 101/102/103 waits are cancelled: the link outlives the longest of them
        MainScreenJobsTest.idle(31000);
        assertTrue(FD170BleManager.getInstance().isBond());
    }

    @Test
    public void commandsAreFramedAndReachTheBand() {
        BandStub band = connect(BandStub.install(app).setBound(true));
        // Alarm times are minutes of the day: 7 * 60 + 30 = 450 for 07:30 and 22 * 60 + 5 = 1325
        // for 22:05.
        FD170DataSendUtil.getInstance().setAlarm(Arrays.asList(alarm(1, 7 * 60 + 30, "Wake"), alarm(2, 22 * 60 + 5, "Lights out")));
        FD170DataSendUtil.getInstance().setGoal(12000);
        // Both commands go out asynchronously, so the wait covers the alarms and the goal
        // together.
        screens.until(() -> band.alarms().size() == 2 && band.lastCommand(0x03, 0x03) != null);
        BandCommand second = band.alarms().get(1);
        // The band reads the second alarm as id 2, hour 22, minute 5 and the name at offset 5, so
        // the 1325 minutes went out split as 1325 / 60 = 22 and 1325 % 60 = 5.
        assertEquals(Arrays.asList(2, 22, 5, "Lights out"), Arrays.asList(second.u8(1), second.u8(2), second.u8(3), second.str(5)));
        // The goal is read back as a number starting at offset 1 of the command.
        assertEquals(12000, band.lastCommand(0x03, 0x03).number(1));
    }

    @Test
    public void notificationsAreParsed() {
        BandStub band = BandStub.install(app).setBound(true).setInfo(BandStub.INFO_FIRMWARE, "2.4.1")
                .setInfo(BandStub.INFO_WATCHFACE, "3.0");
        connect(band);
        screens.until(() -> heard.last(FD170BleEvent.BLE_DEVICE_INFO) != null);
        DeviceVersionInfo info = (DeviceVersionInfo) heard.last(FD170BleEvent.BLE_DEVICE_INFO)[0];
        assertEquals("2.4.1", info.getFirmwareVersion());
        assertEquals("F013C3001701", info.getSn());
        // The watch-face version set on the band ends up in the WATCH_LOCATION_VERSION preference.
        assertEquals("3.0", SharedPreferencesBles.getSharedStringData(app, SharedPreferencesBles.WATCH_LOCATION_VERSION));

        band.setBattery(42, true).sendBatteryReport();
        screens.until(() -> (int) heard.last(BaseBleEvent.BLE_POWER)[0] == 42);
        // A report sent with charging true is stored as 1 in BLE_CHARGING.
        assertEquals(1, SharedPreferencesBles.getSharedIntData(app, SharedPreferencesBles.BLE_CHARGING));

        // a file transfer's end: the band's verdict (key 1) is what the dial and firmware screens read, not the file id (key 2)
        band.sendFrame(0x11, 0x06, new byte[]{3, 1, 1, 3, 2, 0});
        screens.until(() -> heard.last(FD170BleEvent.FILE_OK) != null);
        assertEquals(1, heard.last(FD170BleEvent.FILE_OK)[0]);
    }

    @Test
    public void historyIsPulledAfterConnectingAndStored() {
        // Seconds, the unit the band's record timestamps use here.
        long now = System.currentTimeMillis() / 1000;
        BandStub band = paired(BandStub.install(app).setBound(true));
        for (int i = 0; i < 3; i++) {
            // Three records a minute apart, starting an hour ago: times now-3600, now-3540 and
            // now-3480, steps 100 to 102, heart rates 70 to 72.
            band.addSteps(now - 3600 + i * 60, 100 + i, 5, 80).addHeartRate(now - 3600 + i * 60, 70 + i);
        }
        // Ninety minutes of deep sleep eight hours ago, then light sleep starting 5400 s (those 90
        // minutes) later: two sleep rows.
        band.addSleep(now - 8 * 3600, 90, BandStub.SLEEP_DEEP).addSleep(now - 8 * 3600 + 5400, 60, BandStub.SLEEP_LIGHT);
        band.addWorkout(1, now - 5000, 1800).totals(4000, 250, 5000).heartRates(10, 120, 130).paces(400, 410);
        band.addTemperature(now - 1800, 36.6);
        screens = Screens.main();
        FD170TempDao temps = BaseDaoFactory.getInstance().getUserHelper(FD170TempDao.class, FD170TempInfo.class);
        // The wait ends on the temperature table alone; the step, sleep and workout tables are
        // read only after it.
        screens.until(() -> temps.getAll() != null && !temps.getAll().isEmpty());

        List<StepInfo> steps = BaseDaoFactory.getInstance().getUserHelper(FD170StepDao.class, StepInfo.class).query(new StepInfo());
        assertEquals(3, steps.size());
        assertEquals(2, BaseDaoFactory.getInstance().getUserHelper(FD170SleepDao.class, SleepInfo.class).query(new SleepInfo()).size());
        SportTotalInfo workout = BaseDaoFactory.getInstance().getUserHelper(FD170SportTotalDao.class, SportTotalInfo.class)
                .query(new SportTotalInfo()).get(0);
        // The workout's duration (1800 s) and distance (4000), read back from the stored row.
        assertEquals(Arrays.asList(1800, 4000), Arrays.asList((int) workout.getDuration(), (int) workout.getDistance()));
        assertEquals(36.6, temps.getAll().get(0).getTemp(), 0.01);
        // a finished sync leaves no timeout behind to report it failed
        MainScreenJobsTest.idle(12000);
        assertEquals(0, heard.count(FD170BleEvent.BLE_DATA_SYNC_FAIL));
    }

    @Test
    public void bandRequestsAreServedByThePhone() {
        // Turns on the setting stored under music_control_switch before the band sends its music
        // request.
        SharedPreferencesSet.setSharedBooleanData(app, "music_control_switch", true);
        Location london = new Location(LocationManager.GPS_PROVIDER);
        london.setLongitude(-0.13);
        london.setLatitude(51.51);
        // Gives the shadow LocationManager a last known GPS fix, whose latitude the band's GPS
        // answer is checked against below.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, london);
        BandStub band = connect(BandStub.install(app).setBound(true));

        List<MediaPlayer> players = new ArrayList<>();
        // Every shadow player reports 60000 ms of media, so a player can start on whatever data
        // source the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each MediaPlayer the app creates is collected, so the test can see the find-phone
        // ringing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        band.sendFindPhone(true);
        // The phone both plays the ring and answers the band with 0x02/0x13.
        screens.until(() -> !players.isEmpty() && players.get(0).isPlaying() && band.lastCommand(0x02, 0x13) != null);
        band.sendFindPhone(false);
        screens.until(() -> !players.get(0).isPlaying());
        band.sendMusicControl(BandStub.MUSIC_NEXT);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest().listener);
        // Audio focus was requested and then abandoned with the same listener.
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
        screens.until(() -> !shadowOf(audio).getDispatchedMediaKeyEvents().isEmpty());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
        band.sendCallControl(BandStub.CALL_REJECT);
        screens.until(() -> band.lastCommand(0x15, 0x02) != null);

        band.requestGps(true);
        screens.until(() -> band.lastCommand(0x18, 0x02) != null);
        assertTrue(screens.services.containsKey(LocationListenerService.class));
        assertEquals(1, band.lastCommand(0x18, 0x03).u8(1));
        // Latitude is sent shifted by 90 and scaled by a million: round((51.51 + 90) * 1000000) =
        // 141510000.
        assertEquals(Math.round((51.51 + 90) * 1000000), band.lastCommand(0x18, 0x02).number(2));

    }

    @Test
    public void aTimeZoneChangeSetsTheBandClockAgain() {
        BandStub band = paired(BandStub.install(app).setBound(true));
        screens = Screens.main();
        screens.until(() -> FD170BleManager.getInstance().isBond() && band.lastCommand(0x02, 0x01) != null);
        BandCommand first = band.lastCommand(0x02, 0x01);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Picks a zone whose offset differs from the current one: Lisbon when the raw offset
            // is +9 h, Tokyo in every other case.
            TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 9 * 3600000 ? "Europe/Lisbon" : "Asia/Tokyo"));
            // The app's receiver for this broadcast is what sends the clock command again.
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            // Compared by identity, so any newer 0x02/0x01 command ends the wait.
            screens.until(() -> band.lastCommand(0x02, 0x01) != first);
            long now = System.currentTimeMillis();
            // The offset is sent in minutes; Tokyo's +9 h is 32400000 ms / 60000 = 540.
            assertEquals(TimeZone.getDefault().getOffset(now) / 60000, band.lastCommand(0x02, 0x01).number(2));
            // The clock is sent in seconds and is allowed to differ from now by 5 s.
            assertEquals(now / 1000, band.lastCommand(0x02, 0x01).number(1), 5);
        } finally {
            // The default zone is restored even on failure, so later tests in the JVM are not
            // affected.
            TimeZone.setDefault(zone);
        }
    }

    /** Packets of a frame in both directions: cut to the MTU, put together again, checked by CRC. */
    @Test
    public void framesAreSplitToTheMtuReassembledAndCheckedByCrc() {
        BandStub band = connect(BandStub.install(app).setBound(true));
        String name = "An alarm with a name longer than one packet";
        // Only events after this index belong to this alarm's frame.
        int before = heard.count(FD170BleEvent.BLE_SEND_DATA);
        FD170DataSendUtil.getInstance().setAlarm(Arrays.asList(alarm(3, 6 * 60, name)));
        screens.until(() -> band.alarms().size() == 1);
        assertEquals(name, band.alarms().get(0).str(5));
        List<Object[]> sent = heard.all(FD170BleEvent.BLE_SEND_DATA).subList(before, heard.count(FD170BleEvent.BLE_SEND_DATA));
        assertTrue(sent.size() > 2);
        for (int i = 0; i < sent.size(); i++) {
            // Each BLE_SEND_DATA event carries one packet as hex bytes separated by spaces.
            String[] packet = ((String) sent.get(i)[0]).trim().split(" ");
            assertTrue(packet.length <= 20);
            assertEquals(i == 0 ? "FD" : "FE", packet[0].toUpperCase());
            // The first packet holds FD and the total number of packets, each later one FE and its
            // 1-based index; with three packets the headers are FD 03, FE 02, FE 03.
            assertEquals(i == 0 ? sent.size() : i + 1, Integer.parseInt(packet[1], 16));
        }

        // Forty-six characters, more than fits in one packet, so the frame from the band is split.
        String firmware = "7.7.7-" + "x".repeat(40);
        int received = heard.count(FD170BleEvent.BLE_DATA);
        int infos = heard.count(FD170BleEvent.BLE_DEVICE_INFO);
        byte[] item = new byte[firmware.length() + 2];
        // The item's first byte is its own length, the string plus two: 48 here; the firmware is
        // ASCII, so its char count equals its byte count.
        item[0] = (byte) item.length;
        item[1] = BandStub.INFO_FIRMWARE;
        System.arraycopy(firmware.getBytes(StandardCharsets.UTF_8), 0, item, 2, firmware.length());
        band.sendFrame(0x02, 0x28, item);
        screens.until(() -> heard.count(FD170BleEvent.BLE_DEVICE_INFO) > infos);
        assertEquals(firmware, ((DeviceVersionInfo) heard.last(FD170BleEvent.BLE_DEVICE_INFO)[0]).getFirmwareVersion());
        // The raw packets the app received for that frame, kept to be replayed below.
        List<Object[]> packets = new ArrayList<>(heard.all(FD170BleEvent.BLE_DATA).subList(received, heard.count(FD170BleEvent.BLE_DATA)));
        assertTrue(packets.size() > 2);

        // Cleared so that last() afterwards sees only what the replay fires.
        heard.events.clear();
        for (int i = 0; i < packets.size(); i++) {
            byte[] packet = ((byte[]) packets.get(i)[0]).clone();
            if (i == 1) {
                // Flips one bit of byte 6 in the second packet, so the reassembled frame fails its
                // CRC: no device info, and BLE_DATA_CHECK fires with -1.
                packet[6] ^= 0x01;
            }
            FD170DataParseUtil.getInstance().parseBleOtaData(packet, band.getMac());
        }
        assertNull(heard.last(FD170BleEvent.BLE_DEVICE_INFO));
        assertEquals(-1, heard.last(FD170BleEvent.BLE_DATA_CHECK)[0]);
    }

    @Test
    public void aRefusedBindDropsTheLinkAndKeepsNoBand() {
        // A bind answer of 0 makes the band refuse the bind request.
        BandStub band = BandStub.install(app).setBindAnswer(0);
        SharedPreferencesBle.setSharedStringData(app, SharedPreferencesBle.BLE_NAME, band.getName());
        // A plain Screens, with no main screen, as in connect().
        screens = new Screens();
        FD170BleManager.getInstance().connect(band.getMac());
        screens.until(() -> heard.last(FD170BleEvent.BLE_BOND_RESULT) != null);
        screens.until(() -> !band.isConnected());
        assertFalse(band.isBound());
        // A refused bind leaves no band MAC stored.
        assertNull(SharedPreferencesBle.getSharedStringData(app, SharedPreferencesBle.BLE_MAC));
    }

    /**
     * A band that hangs on a link step: that step's wait (101 parameters, 102 bind status, 103 bind
     * request) drops the link. Without the band's parameters the pair guide connects again up to
     * three times; once they came, it shows the failure at once. Retry starts over.
     */
    @Test
    public void unansweredLinkStepsTimeOutAndPairingFails() {
        // An unbound band with nothing stored, so each round goes through the link steps.
        BandStub band = BandStub.install(app);
        screens = Screens.main();
        // For step 1 that is the first link plus three reconnects; steps 2 and 3 fail on their
        // first link.
        int[] links = {4, 1, 1}; // links made until the guide shows the failure
        for (int sub = 1; sub <= 3; sub++) {
            // A copy of sub that the lambdas below can capture.
            int step = sub;
            // From now on the band ignores command 0x01 with this sub-command; the earlier steps
            // are still answered.
            band.setSilentOn(0x01, step);
            // Requests from earlier rounds are counted first, so each round checks only its own.
            long asked = band.lastCommands().stream().filter(c -> c.is(0x01, step)).count();
            int dropped = heard.count(FD170BleEvent.STATE_DISCONNECTED);
            if (step == 1) {
                // The first round opens the pair guide through ARouter with the band's MAC and
                // name; later rounds tap its retry button.
                ARouter.getInstance().build("/fd170/FD170DevicePairGuideActivity")
                        .withString("ble_mac", band.getMac()).withString("ble_name", band.getName()).navigation();
                screens.settle(300);
            } else {
                screens.tap(R.id.device_pair_guide_retry_bt);
            }
            // Taken from the top screen before the time passes, so the wait below watches that
            // same view.
            TextView state = screens.top().findViewById(R.id.device_pair_guide_text1_tv);
            MainScreenJobsTest.idle(30000); // the waits run on the looper's clock: pass the longest at once
            screens.until(() -> state.getText().toString().equals(app.getString(R.string.ble_pair_fail)));
            // Each link sends the silent step's request once and is dropped once.
            assertEquals(links[step - 1], band.lastCommands().stream().filter(c -> c.is(0x01, step)).count() - asked);
            assertEquals(links[step - 1], heard.count(FD170BleEvent.STATE_DISCONNECTED) - dropped);
        }
        // nothing keeps or reconnects the band
        MainScreenJobsTest.idle(15000);
        assertFalse(band.isConnected() || band.isBound());
        assertNull(SharedPreferencesBle.getSharedStringData(app, SharedPreferencesBle.BLE_MAC));
    }

    /** What an earlier pairing left stored: the band's address and name. */
    private BandStub paired(BandStub band) {
        // Stores the band's MAC and name the way an earlier pairing left them.
        SharedPreferencesBle.setSharedStringData(app, SharedPreferencesBle.BLE_MAC, band.getMac());
        SharedPreferencesBle.setSharedStringData(app, SharedPreferencesBle.BLE_NAME, band.getName());
        return band;
    }

    /** Connects the band the way the pair guide does (its name stored, then connect) until bound and set up. */
    private BandStub connect(BandStub band) {
        // The name is stored before connect(), and set-up counts as done once 0x04/0x03 reaches
        // the band.
        SharedPreferencesBle.setSharedStringData(app, SharedPreferencesBle.BLE_NAME, band.getName());
        screens = new Screens();
        FD170BleManager.getInstance().connect(band.getMac());
        screens.until(() -> FD170BleManager.getInstance().isBond() && band.lastCommand(0x04, 0x03) != null);
        return band;
    }

    /**
     * minuteOfDay is hours * 60 + minutes; the alarm is always stored as open (isOpen 1).
     */
    static AlarmInfo alarm(int id, int minuteOfDay, String name) {
        AlarmInfo alarm = new AlarmInfo();
        alarm.setAlarmId(id);
        alarm.setTime(minuteOfDay);
        alarm.setFrequency(0x1F);
        alarm.setName(name);
        alarm.setIsOpen(1);
        return alarm;
    }

    /** The phone's HID host profile, which HidUtil reaches through reflection: what it was asked to connect. */
    public static final class HidHost implements BluetoothProfile {
        /**
         * Copy-on-write, so the test can read the list while the app adds to it.
         */
        final List<BluetoothDevice> connected = new CopyOnWriteArrayList<>();

        public boolean connect(BluetoothDevice device) {
            // Adding to a list always succeeds, so connect always returns true, even for a device
            // already present.
            return connected.add(device);
        }

        public boolean setPriority(BluetoothDevice device, int priority) {
            // Accepts every priority without storing it.
            return true;
        }

        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }

        public void onServiceConnected(android.os.IBinder service) {
        }

        public void onServiceDisconnected() {
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return connected;
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            // Always empty, whatever states are asked for.
            return new ArrayList<>();
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            // Only devices passed to connect count as connected.
            return connected.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
        }
    }

    /** Every BLE event the app fires, with its arguments, in order. */
    static final class Heard implements BleEvent {
        /**
         * Each entry is {event, arguments}, in firing order.
         */
        final List<Object[]> events = new CopyOnWriteArrayList<>();

        Heard() {
            // Registers for every value of both event enums, so every firing is recorded.
            BlePropertyObservable.getInstance().addListener(this, FD170BleEvent.values());
            BlePropertyObservable.getInstance().addListener(this, BaseBleEvent.values());
        }

        @Override
        public void updateView(BleEventImp event, String mac, Object... args) {
            // The MAC is not kept; events from any band are recorded together.
            events.add(new Object[]{event, args});
        }

        List<Object[]> all(BleEventImp event) {
            List<Object[]> out = new ArrayList<>();
            for (Object[] e : events) {
                // Identity comparison is enough for enum constants.
                if (e[0] == event) {
                    out.add((Object[]) e[1]);
                }
            }
            return out;
        }

        int count(BleEventImp event) {
            return all(event).size();
        }

        /** The arguments of the newest such event, or null. */
        Object[] last(BleEventImp event) {
            List<Object[]> all = all(event);
            // An empty result gives null, which the tests' wait conditions check for.
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }
    }
}
