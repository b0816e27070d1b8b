/*
 * Robolectric tests that drive the app's screens through Screens, a helper from
 * MainScreenJobsTest, against BandStub bands installed on the app. They check what the band, the
 * shared preferences and the screens end up holding. Each test starts from freshState, a logged-in
 * user and a phone prepared by phone. Most tests then pair a band through paired, which opens the
 * pair guide by its ARouter route and waits for binding to finish. DeviceSettingsJobsTest also
 * calls phone and paired, so changes to these helpers affect both classes.
 */
package com.zensatix.fd170;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.zxing.client.android.CaptureActivity;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.manage.device.activity.AddDeviceActivity;
import com.zensatix.common.manage.device.activity.DeviceListActivity;
import com.zensatix.fd170.connect.activity.FD170DevicePairActivity;
import com.zensatix.fd170.devices.FD178DetailActivity;
import com.zensatix.fd170.devices.Fd170DetailActivity;
import com.zensatix.fd170.devices.ZY008DetailActivity;
import com.zensatix.fd170.devices.ZY016DetailActivity;
import com.zensatix.fd170.devices.ZY017DetailActivity;
import com.zensatix.fd170.devices.ZY023DetailActivity;
import com.zensatix.fd170.main.activity.FD170MainActivity;
import com.zensatix.fd170.main.fragment.FD170DeviceFragment;
import com.zensatix.fd170.service.FD170BleDataSyncService;
import com.zensatix.stub.band.BandCommand;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.common.shared.SharedPreferencesSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static com.zensatix.fd170.MainScreenJobsTest.Screens;
import static com.zensatix.fd170.MainScreenJobsTest.freshState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of adding a band, the device tab, the band's detail screen and unpairing, on the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * The app's context as AppConfig holds it once setUp has run; it is read again for every test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, because the context read, the login and the phone setup below all
        // act on the state it leaves.
        freshState();
        app = (Application) AppConfig.mContext;
        // Every test in this class signs in with the same number, whereas DeviceSettingsJobsTest
        // uses a new number for each test.
        AppHost.login("13800000021");
        phone(app);
    }

    /** The phone: Bluetooth LE, location on, and the user grants what the app asks for. */
    static void phone(Application app) {
        // Robolectric shadows report Bluetooth LE, turn GPS on and grant the listed permissions up
        // front. A test that wants a refusal must deny it after this call, as the permission test
        // does with call answering.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void addDeviceScansPairsAndReturnsToTheMainScreen() {
        // Two bands are installed and only the first is kept as band, yet the scan list is later
        // expected to hold exactly one entry, so this flow must not list the second band.
        BandStub band = BandStub.install(app);
        BandStub.install(app, "Gamma Watch-0017", "F0:13:C3:00:00:17");
        Screens screens = Screens.main();
        screens.tap(R.id.device_rb);
        screens.tap(R.id.fg_device_scan_iv);
        // screens.opened records started activities in launch order, so its last entry is the
        // screen the scan icon just opened.
        assertEquals(CaptureActivity.class, screens.opened.get(screens.opened.size() - 1));

        // Each tap or item click returns the activity then on top, and the instanceof checks
        // follow the path through add device, device list and the pair screen.
        assertTrue(screens.tap(R.id.fragment_device_tv_add_device) instanceof AddDeviceActivity);
        assertTrue(item(screens, R.id.lv_add_device, 0) instanceof DeviceListActivity);
        assertTrue(item(screens, R.id.device_listview1, 0) instanceof FD170DevicePairActivity);
        screens.tap(R.id.device_pair_bt_fd170);
        Dialog scan = ShadowDialog.getLatestDialog();
        ListView found = scan.findViewById(R.id.device_listview1);
        // until waits for the first scan result, and settle then leaves time for more to arrive,
        // so the count of one is checked after the scan could have added others.
        screens.until(() -> found.getAdapter().getCount() > 0);
        screens.settle(500);
        assertEquals(1, found.getAdapter().getCount());

        // Clicking the found band opens its pair guide, and the guide's status text turning to the
        // pair-success string marks the end of pairing.
        Activity guide = item(screens, found, 0);
        TextView state = guide.findViewById(R.id.device_pair_guide_text1_tv);
        screens.until(() -> state.getText().toString().equals(guide.getString(R.string.ble_pair_success)));
        // A successful pair leaves the band bound, its MAC stored under BLE_MAC and the data sync
        // service started, before Done leads back to the main screen.
        assertTrue(band.isBound());
        assertEquals(band.getMac(), SharedPreferencesBle.getSharedStringData(app, SharedPreferencesBle.BLE_MAC));
        assertTrue(screens.services.containsKey(FD170BleDataSyncService.class));
        assertTrue(screens.tap(R.id.device_pair_guide_complete_bt) instanceof FD170MainActivity);
    }

    @Test
    public void deviceTabShowsTheBandAndReconnectsIt() {
        // The battery level set here is the value the device tab must show as 57%.
        BandStub band = BandStub.install(app).setBattery(57, false);
        Screens screens = paired(band);
        screens.tap(R.id.device_rb);
        Activity main = screens.top();
        assertEquals("Alpha Watch-1701", ((TextView) main.findViewById(R.id.item_device_r_name_tv)).getText().toString());
        assertEquals("57%", ((TextView) main.findViewById(R.id.item_device_r_bar_tv)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_connect_rl).getVisibility());

        // leaveRange drops the link, and after 300 ms the tab must offer reconnect. The band is
        // put back in range before the tap, so the reconnect can succeed and the power row can
        // appear.
        band.leaveRange();
        MainScreenJobsTest.idle(300);
        View reconnect = screens.top().findViewById(R.id.item_device_r_recon_tv);
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        band.enterRange();
        screens.tap(reconnect);
        screens.until(() -> band.isConnected() && screens.top().findViewById(R.id.ble_power_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void detailShowsTodayAndSendsSwitchesToTheBand() {
        // The step record is stamped with the current time in seconds, after HealthHost.noon has
        // run, and the detail screen must count it as today.
        HealthHost.noon();
        BandStub band = BandStub.install(app).addSteps(System.currentTimeMillis() / 1000, 4321, 210000, 3050);
        Screens screens = paired(band);
        screens.tap(R.id.device_rb);
        Activity detail = screens.tap(R.id.device_connect_rl);
        assertTrue(detail instanceof Fd170DetailActivity);
        TextView steps = detail.findViewById(R.id.fd170_device_detail_step_tv);
        // Worked: addSteps got 4321, 210000 and 3050. The screen shows 4321 steps, 210000 as 210
        // calories and 3050 as 3.05 distance, which is each of the last two divided by 1000.
        screens.until(() -> steps.getText().toString().equals("4321"));
        assertEquals("3.05", ((TextView) detail.findViewById(R.id.fd170_device_detail_distance_tv)).getText().toString());
        assertEquals("210", ((TextView) detail.findViewById(R.id.fd170_device_detail_cal_tv)).getText().toString());
        assertEquals("80%", ((TextView) detail.findViewById(R.id.fd170_device_detail_power_tv)).getText().toString());

        CheckBox raise = detail.findViewById(R.id.fd170_device_detail_rw_bright_cb);
        // The box is marked pressed before the tap, as every checkbox tap in these tests is, so
        // the click looks like a touch by the user.
        boolean was = raise.isChecked();
        raise.setPressed(true);
        screens.tap(raise);
        BandCommand sent = band.lastCommand(0x02, 0x07);
        // Worked: if the box was unchecked, byte 1 of the last 0x02/0x07 command must be 1 and the
        // stored switch true. The preference is read with the old value as its default, so a
        // missing key fails the check.
        assertEquals(was ? 0 : 1, sent.u8(1));
        assertEquals(!was, SharedPreferencesSet.getSharedBooleanData(app, "rw_bright_switch", was));
    }

    @Test
    public void unpairForgetsTheBand() {
        BandStub band = BandStub.install(app);
        Screens screens = paired(band);
        screens.tap(R.id.device_rb);
        Activity detail = screens.tap(R.id.device_connect_rl);
        // Unpair asks for confirmation. Its confirm view is tapped, and two seconds of settling
        // let the detail screen close and the link drop.
        screens.tap(R.id.fd170_device_detail_unpair_bt);
        screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_again_tv));
        screens.settle(2000);
        assertTrue(detail.isDestroyed());
        assertFalse(band.isConnected());
        assertNull(SharedPreferencesBle.getSharedStringData(app, SharedPreferencesBle.BLE_MAC));
        // With no MAC stored, the device tab shows its add-device row again.
        assertEquals(View.VISIBLE, screens.top().findViewById(R.id.fg_device_add_llay).getVisibility());
    }

    @Test
    public void resetWipesTheBandAndForgetsIt() {
        BandStub band = BandStub.install(app);
        Screens screens = paired(band);
        screens.tap(R.id.device_rb);
        Activity detail = screens.tap(R.id.device_connect_rl);
        // Reset asks for confirmation in the same way as unpair.
        screens.tap(R.id.fd170_device_detail_reset_llay);
        screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_again_tv));
        screens.settle(1500);
        // The reset command must have reached the band, and the band must no longer be bound.
        assertTrue(band.lastCommand(0x02, 0x06) != null && !band.isBound());
        assertTrue(detail.isDestroyed());
        assertNull(SharedPreferencesBle.getSharedStringData(app, SharedPreferencesBle.BLE_MAC));
        assertEquals(View.VISIBLE, screens.top().findViewById(R.id.fg_device_add_llay).getVisibility());
    }

    @Test
    public void addDeviceAsksForPermissionsAndGoesOnWhenOnlyCallAnsweringIsRefused() {
        // Only call answering is denied, on top of the grants from setUp, so the add-device tap
        // asks for permissions instead of opening AddDeviceActivity.
        shadowOf(app).denyPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        Screens screens = Screens.main();
        screens.tap(R.id.device_rb);
        screens.tap(R.id.fragment_device_tv_add_device);
        assertFalse(screens.top() instanceof AddDeviceActivity);
        // the system's answer: answering calls refused for good
        Fragment tab = ((FragmentActivity) screens.top()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FD170DeviceFragment).findFirst().get();
        // The refusal is handed straight to the device fragment under its own request code.
        // AddDeviceActivity must open afterwards, which shows that this single refusal does not
        // stop the flow.
        tab.onRequestPermissionsResult(FD170DeviceFragment.PERMISSIONS_REQUEST_CODE_ALL,
                new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screens.settle(300) instanceof AddDeviceActivity);
    }

    @Test
    public void deviceTabOpensTheDetailScreenOfTheBoundModel() {
        // Each row pairs a stored band name with the detail screen that a tap on the connected row
        // must open. Name and MAC go straight into the preferences, without any pairing.
        Object[][] models = {
                {"Alpha-Band-0008", ZY008DetailActivity.class},
                {"ZY016-0016", ZY016DetailActivity.class},
                {"Beta Watch-0178", FD178DetailActivity.class},
                {"Gamma Watch-0017", ZY017DetailActivity.class},
                {"Beta Watch Lite-0023", ZY023DetailActivity.class},
                {"Alpha Watch Pro-0025", Fd170DetailActivity.class},
        };
        Screens screens = Screens.main();
        screens.tap(R.id.device_rb);
        // Each detail screen is finished and the stack settled before the next row, so every tap
        // starts again from the device tab.
        for (Object[] model : models) {
            SharedPreferencesBle.setSharedStringData(app, SharedPreferencesBle.BLE_NAME, (String) model[0]);
            SharedPreferencesBle.setSharedStringData(app, SharedPreferencesBle.BLE_MAC, "F0:13:C3:00:00:01");
            Activity detail = screens.tap(R.id.device_connect_rl);
            // The band name is the assertion message, so a failure shows which row broke.
            assertEquals(model[0].toString(), model[1], detail.getClass());
            detail.finish();
            screens.settle(300);
        }
    }

    /** The band is paired the way the scan list hands it over: its pair guide, then Done. */
    static Screens paired(BandStub band) {
        // A new Screens is built instead of Screens.main. The pair guide is then opened by its
        // route, with the band's MAC and name as the scan list would pass them.
        Screens screens = new Screens();
        ARouter.getInstance().build("/fd170/FD170DevicePairGuideActivity")
                .withString("ble_mac", band.getMac()).withString("ble_name", band.getName()).navigation();
        screens.settle(300);
        TextView state = screens.top().findViewById(R.id.device_pair_guide_text1_tv);
        // Both conditions are needed: the band bound, and the guide's text at pair success.
        screens.until(() -> band.isBound() && state.getText().toString().equals(AppConfig.mContext.getString(R.string.ble_pair_success)));
        screens.settle(1000);
        screens.tap(R.id.device_pair_guide_complete_bt);
        screens.settle(1000);
        return screens;
    }

    /**
     * Finds the list by id on the top screen and passes it to the ListView overload.
     */
    static Activity item(Screens screens, int listId, int position) {
        return item(screens, (ListView) screens.top().findViewById(listId), position);
    }

    static Activity item(Screens screens, ListView list, int position) {
        // The click goes through the adapter's own view for the row, with the position also used
        // as the id, so the item listener sees what a real tap gives it. The activity on top after
        // settle is returned.
        MainScreenJobsTest.pause();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return screens.settle(300);
    }
}
