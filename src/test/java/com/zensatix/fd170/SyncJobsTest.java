/*
 * Checks the app's data path under Robolectric: heart-rate records from a paired band or from
 * FD170HRPresenter land in per-user tables, go up to the server only when it accepts the token,
 * and come back after a fresh install; log files are uploaded and removed, and an older database
 * is upgraded at start. The tests share the application context, the user and BLE preferences and
 * BaseDaoFactory's helpers, which setUp resets through freshState. The order the band tests need
 * is log in, pair, open the main screen, then wait. pulled and freshInstall are also used by
 * StepJobsTest.
 */
package com.zensatix.fd170;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.fendalog.FDUploadLog;
import com.zensatix.common.fendalog.entity.BandFileUrlBean;
import com.zensatix.common.manage.welcome.WelcomeActivity;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.MainScreenJobsTest.Screens;
import com.zensatix.fd170.business.dao.FD170HrDao;
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.fd170.business.presenters.FD170HRPresenter;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.db.PrivateDataBaseEnums;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Data layer and sync: what the band sends stored through the DAOs, uploaded after login, downloaded by a new install; log upload; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    @Before
    public void setUp() throws Exception {
        // Unlike StepJobsTest, setUp makes no DeviceJobsTest.phone call; pairedBand makes it for
        // the tests that pair.
        MainScreenJobsTest.freshState();
        HealthHost.noon();
    }

    /**
     * One band address for every row; the heart-rate table keys on bt_mac and bt_time, as the
     * upgrade test's schema shows.
     */
    private static final String MAC = "C0:14:00:00:00:01";

    @Test
    public void onConnectionTheBandGetsStoredSettingsAndItsRecordsReachTheHeartRateScreensPresenter() {
        AppHost.login("13800001401");
        // t is 600 s after getTimesmorning's result for now, and the second record follows a
        // minute later at t + 60.
        long t = DateConvertUtils.getTimesmorning(System.currentTimeMillis() / 1000) + 600;
        // The threshold is stored before pairing, so it is already there when the band connects.
        SharedPreferencesSet.setSharedIntData(AppConfig.mContext, SharedPreferencesSet.HR_HIGH_REMIND, 150);
        BandStub band = pairedBand().addHeartRate(t, 71).addHeartRate(t + 60, 75);
        Screens screens = Screens.main();
        screens.until(() -> new FD170HRPresenter(AppConfig.mContext, null).getHRFromDB(t).size() == 2);
        // The HR_HIGH_REMIND value set above must reach the band: byte 2 of the last command with
        // those two leading bytes holds 150.
        assertEquals(150, band.lastCommand(0x05, 0x02).u8(2));
        // 75, the record at t + 60, comes first, so getHRFromDB lists the latest record first; the
        // second test relies on this with 68.
        assertEquals(75, new FD170HRPresenter(AppConfig.mContext, null).getHRFromDB(t).get(0).getValue());
    }

    @Test
    public void bandRecordsAreUploadedAfterLoginAndDownloadedByAFreshInstall() throws Exception {
        String phone = "13800001402";
        AppHost.login(phone);
        long t = DateConvertUtils.getTimesmorning(System.currentTimeMillis() / 1000) + 1200;
        BandStub band = pairedBand().addHeartRate(t, 66).addHeartRate(t + 60, 68);
        // the band comes into range once the app is up, so its sync ends with the upload service there
        band.leaveRange();
        Screens screens = Screens.main();
        band.enterRange();
        FD170HrDao hrDao = BaseDaoFactory.getInstance().getUserHelper(FD170HrDao.class, HrInfo.class);
        // All three must hold: both rows stored, nothing left to upload (getNeedUpload gives
        // null), and the pull after login finished.
        screens.until(() -> new FD170HRPresenter(AppConfig.mContext, null).getHRFromDB(t).size() == 2 && hrDao.getNeedUpload() == null && pulled());

        freshInstall(screens);
        AppHost.login(phone);
        Screens again = Screens.main();
        again.until(() -> pulled() && new FD170HRPresenter(AppConfig.mContext, null).getHRFromDB(t).size() == 2);
        HrInfo last = new FD170HRPresenter(AppConfig.mContext, null).getHRFromDB(t).get(0);
        assertEquals(68, last.getValue());
        // Rows that come from the server arrive flagged uploaded (1).
        assertEquals(Integer.valueOf(1), last.getIsupload());
    }

    @Test
    public void appLogsOfEarlierDaysAreUploadedWhenTheMainScreenOpens() throws Exception {
        AppHost.login("13800001406");
        long now = System.currentTimeMillis() / 1000;
        // Names are an epoch second plus _crash.log: one a day old, one of now. Only the older one
        // must go.
        File old = new File(FDUploadLog.getInstance().filePath, (now - 86400) + "_crash.log");
        File today = new File(FDUploadLog.getInstance().filePath, now + "_crash.log");
        // mkdirs because the log folder may not exist after freshState; both files share it.
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "crash".getBytes());
        Files.write(today.toPath(), "crash".getBytes());

        Screens.main().until(() -> !old.exists());
        assertTrue(today.exists());
    }

    @Test
    public void aBandLogWithoutItsParsedFileIsUploadedAndRemoved() throws Exception {
        AppHost.login("13800001407");
        FDUploadLog log = FDUploadLog.getInstance();
        // Only the raw file is written, in bandfilePath_1; nothing is placed in bandfilePath_2,
        // the other folder getBandLog is given.
        File raw = new File(log.bandfilePath_1, "band.bin");
        raw.getParentFile().mkdirs();
        Files.write(raw.toPath(), "log".getBytes());
        // getBandLog's first entry is the one for band.bin; the test passes once the upload has
        // deleted the raw file.
        log.postBandLogFile(AppConfig.mContext, (BandFileUrlBean) log.getBandLog(AppConfig.mContext, log.bandfilePath_1, log.bandfilePath_2).get(0));
        AppHost.until(() -> !raw.exists());
    }

    @Test
    public void rowsAreFlaggedUploadedOnlyWhenTheServerTakesThem() {
        AppHost.login("13800001403");
        long t = DateConvertUtils.getTimesmorning(System.currentTimeMillis() / 1000) + 1800;
        // Codes keeps every result code the presenter hands its view, so the steps below can wait
        // for them in order.
        Codes codes = new Codes();
        FD170HRPresenter hr = new FD170HRPresenter(AppConfig.mContext, codes);
        hr.insertOrReplaceToDB(Collections.singletonList(hr(t, 80)));
        // 1 is the code this insert reports.
        assertEquals(1L, codes.next());
        FD170HrDao dao = BaseDaoFactory.getInstance().getUserHelper(FD170HrDao.class, HrInfo.class);

        String token = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN);
        // With a token the server refuses, the upload must report a code other than 10 and leave
        // the row flagged for upload.
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, "stale");
        hr.setHrDetailToNet(7);
        assertTrue(codes.next() != 10L);
        assertEquals(1, dao.getNeedUpload().size());

        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, token);
        hr.setHrDetailToNet(8);
        assertEquals(10L, codes.next());
        // Once the server accepts, getNeedUpload returns null, not an empty list.
        assertEquals(null, dao.getNeedUpload());
    }

    @Test
    public void eachUserSeesOnlyTheRecordsOfItsOwnTables() {
        // Two users write a row with the same bt_mac and bt_time; the first still reads its own 90
        // after the second wrote 55, so the rows sit in separate tables rather than replacing each
        // other by key.
        long t = DateConvertUtils.getTimesmorning(System.currentTimeMillis() / 1000) + 2400;
        AppHost.login("13800001404");
        new FD170HRPresenter(AppConfig.mContext, null).insertOrReplaceToDB(Collections.singletonList(hr(t, 90)));
        AppHost.login("13800001405");
        assertEquals(0, new FD170HRPresenter(AppConfig.mContext, null).getHRFromDB(t).size());
        new FD170HRPresenter(AppConfig.mContext, null).insertOrReplaceToDB(Collections.singletonList(hr(t, 55)));
        AppHost.login("13800001404");
        List<HrInfo> own = new FD170HRPresenter(AppConfig.mContext, null).getHRFromDB(t);
        assertEquals(1, own.size());
        assertEquals(90, own.get(0).getValue());
    }

    @Test
    public void startUpgradesAnOlderUsersTablesAndKeepsTheirRows() throws Exception {
        // An older user's database laid out by hand: folder 100777 with logic.db, an fd170_t_hr
        // table without the hrstatus column, and a version file saying 0.9.
        File dir = new File(PrivateDataBaseEnums.databasefile.getDataBasePath());
        File logic = new File(dir, "100777/logic.db");
        logic.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(logic, null);
        old.execSQL("create table fd170_t_hr(value Integer, source_id Text, bt_mac Text, bt_time Integer, isupload Integer, primary key(bt_mac,bt_time))");
        old.execSQL("insert into fd170_t_hr(value, bt_mac, bt_time, isupload) values (61, ?, 1000, 1)", new Object[]{MAC});
        old.close();
        Files.write(new File(dir, "db_version.txt").toPath(), "0.9".getBytes());

        // Opening WelcomeActivity is what starts the upgrade in this test.
        AppHost.run(WelcomeActivity.class, new Intent(), Duration.ofMillis(100));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(logic.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // hrstatus must now exist, with the old row keeping its value 61 and getting 0 in the new
        // column; the version file must then hold this build's this_version string.
        Cursor row = db.rawQuery("select value, hrstatus from fd170_t_hr", null);
        assertTrue(row.moveToFirst());
        assertEquals(61, row.getInt(0));
        assertEquals(0, row.getInt(1));
        row.close();
        db.close();
        assertEquals(AppConfig.mContext.getString(R.string.this_version),
                new String(Files.readAllBytes(new File(dir, "db_version.txt").toPath())));
    }

    /** NetSyncService's pull after login has ended with every kind downloaded. */
    static boolean pulled() {
        return SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_SYN_DATA);
    }

    /** The result codes a presenter hands its view, in order. */
    static final class Codes implements ViewListCallback {
        /**
         * A blocking queue, so codes added by the presenter's callback on any thread are seen by
         * next, which waits with AppHost.until until one is there and then takes the oldest.
         */
        private final BlockingQueue<Long> queue = new LinkedBlockingQueue<>();

        @Override
        public void updataView(int what, long code, BaseInfo info, Collection<? extends BaseInfo> list, Object... objects) {
            queue.add(code);
        }

        /**
         * Loading calls carry no result, so they are ignored.
         */
        @Override
        public void showLoading(int what, Object... objects) {
        }

        @Override
        public void hideLoading(int what, Object... objects) {
        }

        long next() {
            AppHost.until(() -> !queue.isEmpty());
            return queue.poll();
        }
    }

    /**
     * isupload 0 marks the row as not yet uploaded, so it is counted by getNeedUpload until the
     * server accepts it.
     */
    static HrInfo hr(long time, int value) {
        HrInfo info = new HrInfo();
        info.setBt_mac(MAC);
        info.setBt_time(time);
        info.setValue(value);
        info.setIsupload(0);
        return info;
    }

    /** The band in range, and what an earlier pairing left stored. */
    static BandStub pairedBand() {
        DeviceJobsTest.phone((Application) AppConfig.mContext);
        BandStub band = BandStub.install(AppConfig.mContext).setBound(true);
        // The band's MAC and name in the BLE preferences are what an earlier pairing leaves, so
        // the app looks for this band when the main screen opens.
        SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC, band.getMac());
        SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME, band.getName());
        return band;
    }

    /** The app gone with its data (databases and settings) and installed again. */
    static void freshInstall(Screens screens) throws Exception {
        // Services are destroyed and the DAO helpers closed before the database files are deleted.
        for (ServiceController<?> service : screens.services.values()) {
            service.destroy();
        }
        BaseDaoFactory.getInstance().closeAllHelper();
        Context app = AppConfig.mContext;
        // getDatabasePath of any name gives a file in the databases folder; its parent, that
        // folder, is deleted whole.
        delete(app.getDatabasePath("x").getParentFile());
        File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs");
        String[] names = prefs.list();
        for (String name : names == null ? new String[0] : names) {
            // Clearing through getSharedPreferences, rather than only deleting the xml files, also
            // empties the copies the context already holds in memory; the file name without .xml
            // is the preference name.
            app.getSharedPreferences(name.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        MainScreenJobsTest.freshState();
    }

    static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // children go first, since a folder must be empty before File.delete removes it.
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            delete(c);
        }
        f.delete();
    }
}
