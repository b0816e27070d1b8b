/*
 * Robolectric tests that walk the watch-dial market and the firmware-update screens through the
 * shared helper `on`, whose `screens` taps views and waits, and whose `band` records what the app
 * sent over BLE. Each test starts from `setUp`, then opens screens from the band's detail screen
 * and checks three things: what the screens show, what files and commands reached the band, and
 * what the backend returns to the app's own dial presenter. `install` relies on earlier steps:
 * with no screen open it opens the dial list itself; otherwise it works on the top screen, so a
 * second install continues where the first stopped. `texts` turns a view tree into a "name|label|"
 * string, so most checks compare whole rows at once.
 */
package com.zensatix.fd170;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.fd170.business.entity.ClockDialInfo;
import com.zensatix.fd170.business.presenters.FD170ClockDialPresenter;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs of the watch's dials and of firmware updates, run from the band's detail screen on the band stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "no.nordicsemi.android.dfu.internal", shadows = DialUpdateJobsTest.RootWorkingDirectory.class)
public class DialUpdateJobsTest {

    /**
     * Android starts an app's process in "/", and the Nordic DFU library names each entry of a firmware ZIP by its
     * canonical path from there; a JVM works elsewhere, so the entry names are taken from "/" here as on a phone.
     */
    @org.robolectric.annotation.Implements(className = "no.nordicsemi.android.dfu.internal.ArchiveInputStream", isInAndroidSdk = false)
    public static class RootWorkingDirectory {
        /**
         * Replaces `validateFilename` of the DFU library's archive reader for these tests;
         * `intendedDir` is ignored and every entry name is resolved against the root alone.
         */
        @org.robolectric.annotation.Implementation
        protected String validateFilename(String filename, String intendedDir) throws java.io.IOException {
            // Canonicalising against "/" folds "." and ".." segments, and `substring(1)` drops the
            // leading slash. For example, "a/../b.bin" becomes "/b.bin" and then "b.bin".
            return new java.io.File("/", filename).getCanonicalPath().substring(1);
        }
    }

    /** The phone, the user and the band, set up as for the device settings jobs. */
    private final DeviceSettingsJobsTest on = new DeviceSettingsJobsTest();

    @Before
    public void setUp() throws Exception {
        // JUnit makes a new test instance per test, so each test gets a new `on` whose setup
        // creates the phone, user, band and screens used below.
        on.setUp();
    }

    @Test
    public void dialMarketShowsServerAndWatchDialsAndFindsOneBySearch() {
        Activity list = dials();
        // Each recommended row gives its name and then its button label. `startsWith` checks only
        // the first eight rows, so the server may list more.
        assertTrue(texts(list.findViewById(R.id.clock_dial_recommon_rv)).startsWith(
                "Classic|Install|Sport|Install|Minimal|Install|Starry Sky|Install|Ocean|Install|Digital|Install|Forest|Install|Sunrise|Install|"));
        on.screens.tap(R.id.mine_tv);
        // The watch's own dials show a name followed by an empty text view, hence "||"; `laidOut`
        // forces layout so the rows exist as children.
        assertEquals("Classic||Digital||", texts(laidOut(list.findViewById(R.id.clock_dial_mine_list_rv))));

        on.screens.tap(R.id.recommend_tv);
        Activity search = on.screens.tap(R.id.search_iv);
        ((EditText) search.findViewById(R.id.search_clock_dial_name_et)).setText("star");
        on.screens.tap(R.id.search_clock_dial_iv);
        RecyclerView found = search.findViewById(R.id.search_clock_dial_remom_list_rv);
        // Search results arrive asynchronously, so the list is polled until it has at least one
        // row.
        on.screens.until(() -> found.getAdapter().getItemCount() > 0);
        assertEquals("Starry Sky|Install|", texts(laidOut(found)));
        Activity detail = on.screens.tap(found.getChildAt(0).findViewById(R.id.device_clock_dial_iv));
        // The description loads after the detail screen opens, so the test waits for it before
        // checking the name and size.
        on.screens.until(() -> AppHost.visibleText(detail).contains("A night sky that turns with the hour"));
        assertTrue(AppHost.visibleText(detail).containsAll(Arrays.asList("Starry Sky", "24.3KB")));
    }

    @Test
    public void dialsShownWhileThePulledListReloadsOpenAndTheListComesBack() throws Exception {
        Activity list = dials();
        // No swipe gesture can be made here, so the refresh listener is read from
        // SwipeRefreshLayout's private field and called as if the list were pulled.
        Field pulled = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                pulled.get(list.findViewById(R.id.clock_dial_swipeRefreshLayout))).onRefresh();
        RecyclerView recommended = laidOut(list.findViewById(R.id.clock_dial_recommon_rv));
        for (int i = 0; i < recommended.getChildCount(); i++) {
            // Each detail screen is opened and finished at once while the refresh is still
            // running, so the list must survive screens coming and going mid-reload.
            on.screens.tap(recommended.getChildAt(i).findViewById(R.id.device_clock_dial_iv)).finish();
        }
        // The reload has to end with the server's dials listed again, more than two rows as
        // `dials()` requires.
        on.screens.until(() -> recommended.getAdapter().getItemCount() > 2);
    }

    @Test
    public void installedDialIsSentToTheWatchMadeCurrentAndCountedOnTheServer() {
        Activity list = dials();
        // Reads Sport's download count (clock id 80002) from the backend before installing, to
        // compare after.
        int downloads = sport(server(p -> p.getAllClockDialNet(1, userId(), 1, 30))).getCount();
        install(1, 80002);
        RecyclerView recommended = laidOut(list.findViewById(R.id.clock_dial_recommon_rv));
        // The row's button label changes to "Installed" only once the install finishes, so this is
        // polled.
        on.screens.until(() -> texts(recommended).startsWith("Sport|Installed|"));
        on.screens.tap(R.id.mine_tv);
        // The installed dial is listed after the two dials the watch already had.
        assertEquals("Classic||Digital||Sport||", texts(laidOut(list.findViewById(R.id.clock_dial_mine_list_rv))));

        // The file sent to the band is named by the clock id plus ".zip".
        assertEquals("80002.zip", on.band.files().get(0).name);
        assertEquals(80002, server(p -> p.getUserClockDialNet(1, userId())).get(0).getClockId());
        // Installing counts one download on the server, e.g. 12 before gives 13 after.
        assertEquals(downloads + 1, sport(server(p -> p.getAllClockDialNet(1, userId(), 1, 30))).getCount());
    }

    @Test
    public void editedDialsAreReorderedAndDeletedOnTheWatchAndTheServer() throws Exception {
        install(1, 80002);
        // The second install reuses the dial list left on top by the first.
        install(2, 80003);
        on.screens.tap(R.id.mine_tv);
        Activity edit = on.screens.tap(R.id.edit_iv);
        RecyclerView dials = edit.findViewById(R.id.edit_clock_dial_rv);
        // The edit list shows the watch's dials first, then the installed ones in install order.
        on.screens.until(() -> texts(laidOut(dials)).equals("Classic|Digital|Sport|Minimal|"));

        // Drags can't be gestured here, so the screen's private ItemTouchHelper callback is
        // fetched and driven directly.
        Field callback = edit.getClass().getDeclaredField("clockDialItemTouchCallBack");
        callback.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callback.get(edit);
        // Moves the row at position 2 (Sport) onto position 0; `clearView` then ends the drag as a
        // release would.
        drag.onMove(dials, dials.findViewHolderForAdapterPosition(2), dials.findViewHolderForAdapterPosition(0));
        drag.clearView(dials, dials.findViewHolderForAdapterPosition(0));
        on.screens.settle(300);
        List<Long> order = new ArrayList<>();
        // Each id in the last order command is read as an unsigned big-endian number. For example,
        // bytes 01 38 82 give 0x013882 = 80002.
        for (byte[] id : on.band.lastCommand(0x20, 0x04).all(1)) {
            order.add(new java.math.BigInteger(1, id).longValue());
        }
        // Per this expectation, Classic's id is 1 and Digital's is 2, and Sport and Classic traded
        // places rather than the rows shifting down.
        assertEquals(Arrays.asList(80002L, 2L, 1L, 80003L), order);
        assertEquals("Sport|Digital|Classic|Minimal|", texts(laidOut(dials)));

        // Deletes the top row, which is Sport after the move.
        on.screens.tap(laidOut(dials).getChildAt(0).findViewById(R.id.item_edit_clock_dial_del_iv));
        on.screens.settle(1000);
        assertEquals(80002, on.band.lastCommand(0x20, 0x03).number(1));
        assertEquals("Digital|Classic|Minimal|", texts(laidOut(dials)));
        // The server update is asynchronous; only Minimal is left on it.
        on.screens.until(() -> server(p -> p.getUserClockDialNet(1, userId())).size() == 1);
    }

    @Test
    public void firmwareFoundOnTheServerIsTransferredAndTheNewVersionShownAfterReconnecting() {
        Activity detail = on.detail(BandStub.DEFAULT_NAME);
        Activity update = on.open(detail, R.id.fd170_device_detail_update_llay);
        // The screen offers "V1.1.0" against the band's current "1.0.0".
        on.screens.until(() -> AppHost.visibleText(update).containsAll(Arrays.asList("V1.1.0", "1.0.0")));
        on.screens.tap(R.id.update_bt);
        // The update is done once three files have reached the band, each checked below as type 1,
        // version "1.1.0".
        on.screens.until(() -> on.band.files().size() == 3);
        on.screens.settle(500);
        assertEquals(app().getString(R.string.common_finish), ((TextView) update.findViewById(R.id.update_bt)).getText().toString());
        for (BandStub.BandFile f : on.band.files()) {
            assertEquals(Arrays.asList(1, "1.1.0"), Arrays.asList(f.type, f.version));
        }

        // Leaving and re-entering range forces a reconnect, after which the band reports the
        // version it now runs.
        on.band.leaveRange();
        on.screens.settle(500);
        on.band.enterRange();
        on.screens.until(() -> on.band.isNotifying());
        on.screens.tap(R.id.back_iv);
        Activity again = on.screens.tap(R.id.fd170_device_detail_update_llay);
        on.screens.until(() -> AppHost.visibleText(again).contains("1.1.0"));
        // Once the band runs 1.1.0, no "V"-prefixed offer is shown any more.
        assertFalse(AppHost.visibleText(again).contains("V1.1.0"));
    }

    @Test
    public void firmwareTransferTheBandLeavesUnansweredTimesOutAndTheScreenCanBeLeft() {
        Activity update = on.open(on.detail(BandStub.DEFAULT_NAME), R.id.fd170_device_detail_update_llay);
        on.screens.until(() -> AppHost.visibleText(update).contains("V1.1.0"));
        // The band stops answering this command, so the transfer can only end by timing out.
        on.band.setSilentOn(0x11, 0x17);
        on.screens.tap(R.id.update_bt);
        on.screens.until(() -> on.band.lastCommand(0x11, 0x17) != null);
        // Ten seconds of main-looper time pass so the app's timeout fires.
        MainScreenJobsTest.idle(10000);
        assertTrue(AppHost.visibleText(update).contains(app().getString(R.string.text_ota_response_outtime)));
        // A timeout must be reported as such, not as a network error toast.
        assertFalse(ShadowToast.showedToast(app().getString(R.string.net_status_error)));
        on.screens.tap(R.id.back_iv);
        assertTrue(update.isFinishing());
    }

    @Test
    public void mainScreenPromptsForAppAndFirmwareUpdatesAndOpensTheirScreens() {
        // A new band and newly paired screens replace the ones from `setUp`, so the main screen's
        // startup prompts are seen from the start.
        on.band = BandStub.install(on.app);
        on.screens = DeviceJobsTest.paired(on.band);
        on.screens.until(() -> prompt().startsWith("New version 1.0.1 is available|"));
        // Confirming the app-update prompt opens the app upgrade screen.
        assertTrue(on.screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_sure))
                instanceof com.zensatix.common.manage.update.AppUpgradePop);
        on.screens.top().finish();
        // The app prompt comes back after that screen is closed, and is then dismissed with
        // cancel.
        on.screens.until(() -> prompt().startsWith("New version 1.0.1 is available|"));
        on.screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_cancel));
        // The band's data-changed notice is what brings up the firmware prompt, which gives the
        // version and size.
        on.band.sendDataChanged(true, true);
        on.screens.until(() -> prompt().startsWith("Firmware V1.1.0 is available|Size: 65993|"));
        Activity update = on.screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_sure));
        assertTrue(update instanceof com.zensatix.fd170.devices.update.DeviceUpdateActivity);
        on.screens.until(() -> AppHost.visibleText(update).containsAll(Arrays.asList("V1.1.0", "1.0.0")));
    }

    /** The text of the update prompt on show, or "". */
    static String prompt() {
        // Returns "" when no dialog exists or the latest one is dismissed, so `until` keeps
        // polling.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    @Test
    public void gammaWatchFirmwareGoesThroughItsOwnUpdateScreen() {
        on.open(on.detail("Gamma Watch-0017"), R.id.fd170_device_detail_update_llay);
        // This model opens its own update activity, so the top screen is checked rather than the
        // one `open` returned.
        Activity update = on.screens.top();
        assertTrue(update instanceof com.zensatix.fd170.devices.update.ZY017DeviceUpdateActivity);
        on.screens.until(() -> AppHost.visibleText(update).containsAll(Arrays.asList("V1.1.0", "1.0.0")));
        on.screens.tap(R.id.update_bt);
        on.screens.until(() -> on.band.files().size() == 3);
        for (BandStub.BandFile f : on.band.files()) {
            assertEquals(Arrays.asList(1, "1.1.0"), Arrays.asList(f.type, f.version));
        }
    }

    @Test
    public void zy016FirmwareIsSentToTheBandByNordicDfuAndTheNewVersionShownAfterItRestarts() {
        Activity detail = on.detail("ZY016-0016");
        Activity update = on.open(detail, R.id.zy016_device_detail_update_llay);
        on.screens.until(() -> AppHost.visibleText(update).containsAll(Arrays.asList("V1.1.0", "1.0.0")));
        on.screens.tap(R.id.update_bt);
        TextView button = update.findViewById(R.id.update_bt);
        // The button shows the finish text only after the DFU transfer completes.
        on.screens.until(() -> button.getText().toString().equals(app().getString(R.string.common_finish)));
        // the band keeps an image only once its size and MD5 match the init packet of the package served
        assertEquals(64 * 1024, on.band.dfuFirmware().length);

        // The band restarts after DFU; the test waits until it notifies again.
        on.screens.until(() -> on.band.isNotifying());
        // Tapping the button again now leaves the update screen.
        on.screens.tap(R.id.update_bt);
        Activity again = on.open(detail, R.id.zy016_device_detail_update_llay);
        on.screens.until(() -> AppHost.visibleText(again).contains("1.1.0"));
        assertFalse(AppHost.visibleText(again).contains("V1.1.0"));
    }

    @Test
    public void zy008FirmwareServedForTheAppIdItAsksWithIsUnzippedAndSentFileByFile() throws Exception {
        // Two entries, the second 3000 zero bytes, so that more than one file and a larger body
        // are both sent.
        byte[][] files = {"ZY008 firmware".getBytes(), new byte[3000]};
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's central directory, so `toByteArray`
        // sees a complete ZIP.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            for (int i = 0; i < files.length; i++) {
                out.putNextEntry(new java.util.zip.ZipEntry("part" + i + ".bin"));
                out.write(files[i]);
            }
        }
        // the screen asks for its model by the app id that ZY008DeviceNewUpdateActivity sends
        AppHost.backend().releaseFirmware("YOUR_APP_ID", "V1.2.0", zip.toByteArray(), "Sharper screen");
        Activity update = on.open(on.detail("Alpha-Band-0008"), R.id.zy008_device_detail_update_llay);
        // The release notes given to the backend must appear on the screen with both versions.
        on.screens.until(() -> AppHost.visibleText(update).containsAll(Arrays.asList("V1.2.0", "1.0.0", "Sharper screen")));
        on.screens.tap(R.id.update_bt);
        TextView button = update.findViewById(R.id.update_bt);
        on.screens.until(() -> button.getText().toString().equals(app().getString(R.string.common_finish)));
        List<BandStub.BandFile> got = on.band.files();
        assertEquals(2, got.size());
        for (int i = 0; i < files.length; i++) {
            // Files arrive in ZIP order, keep their entry names, and report the version without
            // its "V".
            assertEquals(Arrays.asList("part" + i + ".bin", 1, "1.2.0"), Arrays.asList(got.get(i).name, got.get(i).type, got.get(i).version));
            // Each file's bytes must match the entry exactly.
            assertTrue(Arrays.equals(files[i], got.get(i).data()));
        }
    }

    @Test
    public void zy008BandThatReconnectsGetsNoFirmwareNobodyAskedFor() throws Exception {
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("part0.bin"));
            out.write("ZY008 firmware".getBytes());
        }
        AppHost.backend().releaseFirmware("YOUR_APP_ID", "V1.2.0", zip.toByteArray(), "Sharper screen");
        Activity update = on.open(on.detail("Alpha-Band-0008"), R.id.zy008_device_detail_update_llay);
        // The offer is shown but never accepted.
        on.screens.until(() -> AppHost.visibleText(update).contains("V1.2.0"));
        on.band.leaveRange();
        on.screens.settle(500);
        on.band.enterRange();
        on.screens.until(() -> on.band.isNotifying());
        // Three seconds after reconnecting, the band must still have received no files.
        on.screens.settle(3000);
        assertTrue(on.band.files().isEmpty());
    }

    /* ---------------------------------------------------------------- the way there */

    /** Opens the dial list from the band's detail screen, once the server's dials are listed. */
    Activity dials() {
        Activity list = on.open(on.detail(BandStub.DEFAULT_NAME), R.id.fd170_device_detail_dial_llay);
        RecyclerView recommended = list.findViewById(R.id.clock_dial_recommon_rv);
        // Waits for more than two server dials, then lays the list out so rows can be tapped.
        on.screens.until(() -> recommended.getAdapter().getItemCount() > 2);
        laidOut(recommended);
        return list;
    }

    /** Installs the recommended dial at this row (the first time, from the detail screen) and waits until the watch has it. */
    Activity install(int row, long clockId) {
        // With no screens yet, the dial list is opened from the detail screen; otherwise the top
        // screen is used.
        Activity list = on.screens == null ? dials() : on.screens.top();
        MainScreenJobsTest.pause();
        RecyclerView recommended = laidOut(list.findViewById(R.id.clock_dial_recommon_rv));
        // Tapping the row's frame starts the install; the test then waits until the band reports
        // that dial as current.
        on.screens.tap(recommended.getChildAt(row).findViewById(R.id.device_clock_fl));
        on.screens.until(() -> on.band.currentDial() == clockId);
        // Lets the install's follow-up work (server count, list refresh) finish before the caller
        // checks.
        on.screens.settle(2000);
        return list;
    }

    static ClockDialInfo sport(List<ClockDialInfo> dials) {
        // `get()` throws NoSuchElementException if no dial with clock id 80002 is listed.
        return dials.stream().filter(d -> d.getClockId() == 80002).findFirst().get();
    }

    static RecyclerView laidOut(RecyclerView list) {
        DeviceSettingsJobsTest.laidOut(list);
        return list;
    }

    static String userId() {
        return SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
    }

    static android.content.Context app() {
        return AppConfig.mContext;
    }

    /** What the backend answers the app's own dial presenter. */
    @SuppressWarnings("unchecked")
    List<ClockDialInfo> server(Consumer<FD170ClockDialPresenter> ask) {
        List<ClockDialInfo> out = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag, which a plain local could
        // not.
        boolean[] done = {false};
        ask.accept(new FD170ClockDialPresenter(AppConfig.mContext, new ViewListCallback() {
            @Override
            public void updataView(int id, long code, BaseInfo one, Collection<? extends BaseInfo> all, Object... more) {
                // A null collection adds nothing, so a failed or empty answer gives an empty list.
                if (all != null) {
                    out.addAll((Collection<ClockDialInfo>) all);
                }
                done[0] = true;
            }

            @Override
            public void showLoading(int id, Object... obj) {
            }

            @Override
            public void hideLoading(int id, Object... obj) {
            }
        }));
        // Polls until the presenter has called back once, whatever the answer.
        AppHost.until(() -> done[0]);
        return out;
    }

    /** The texts of a view and its children, each followed by '|'. */
    static String texts(View v) {
        // EditTexts and buttons are TextViews too, so their texts count and their children are not
        // visited.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        // Any other view that is not a ViewGroup adds nothing.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
