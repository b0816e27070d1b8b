package com.zensatix.fd170;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.ble.ble.ZensatixBleUtil;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.scan.BleDeviceScan;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.presenters.FD170BackstagePresenter;
import com.zensatix.stub.band.BandCommand;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the health parts' tests share: the band's records stored, the main screen and its cards. */
final class HealthHost {

    static final String MAC = "F0:13:C3:00:17:01";

    private HealthHost() {
    }

    /**
     * A time zone in which it is now about noon, so that last night, this morning and the day
     * windows of the screens (20:00 to 20:00) do not depend on when the test runs.
     */
    static void noon() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = Math.floorMod(12 - hour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        // Robolectric's clock, which Calendar.getInstance() reads in the app, starts at 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Local midnight of today, in seconds. */
    static long midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The band stand-in of the current test. */
    static BandStub band;

    /**
     * A logged-in user with a band in range that pairing has left as the current one (name, MAC),
     * and the presenter that stores what a band sync brings already listening, as the BLE manager
     * starts it once connected.
     */
    static void user(String phone, String bandName) {
        freshProcess();
        noon();
        AppHost.login(phone);
        Application app = (Application) AppConfig.mContext;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        band = BandStub.install(app, bandName, MAC);
        SharedPreferencesBle.setSharedStringData(app, SharedPreferencesBle.BLE_MAC, MAC);
        SharedPreferencesBle.setSharedStringData(app, SharedPreferencesBle.BLE_NAME, bandName);
        SharedPreferencesUser.setSharedStringData(app, SharedPreferencesUser.DB_MAC, MAC);
        FD170BackstagePresenter.getInstance();
    }

    /** What the band parser announces at the end of a sync, with records the band stand-in cannot hold. */
    static void synced(BleEventImp event, Object... lists) {
        BlePropertyObservable.getInstance().fireEvent(event, MAC, lists);
        idle(300);
    }

    /**
     * Robolectric keeps static state between the tests of a JVM, while a phone starts the app in a
     * new process: the BLE singletons (with the previous test's link and band), the presenter that
     * stores synced records (with its database) and the listeners of the event bus are dropped.
     */
    static void freshProcess() {
        try {
            for (Class<?> type : new Class<?>[]{FD170BleManager.class, ZensatixBleUtil.class, BleDeviceScan.class,
                    FD170BackstagePresenter.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Field listeners = BlePropertyObservable.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((Map<?, ?>) listeners.get(BlePropertyObservable.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void user(String phone) {
        user(phone, BandStub.DEFAULT_NAME);
    }

    /**
     * Opens the main screen by its route, as login does, and runs the services it starts: it
     * connects to the band and syncs the band's records until synced holds.
     */
    static Activity openMain(BooleanSupplier synced) {
        ARouter.getInstance().build("/fd170/FD170MainActivity").navigation(AppConfig.mContext);
        Intent intent = shadowOf((Application) AppConfig.mContext).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(AppHost.activityClass(intent), intent).setup().get();
        startServices();
        waitFor(() -> FD170BleManager.getInstance().isConnection());
        waitFor(synced);
        idle(500);
        return main;
    }

    static Activity openMain() {
        return openMain(() -> true);
    }

    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** Runs the services the app has asked to start, as the system would. */
    @SuppressWarnings("unchecked")
    static void startServices() {
        Intent intent;
        while ((intent = shadowOf((Application) AppConfig.mContext).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The end of a test: the band disconnected and the services stopped, as when the app is closed. */
    static void stop() {
        if (band != null) {
            FD170BleManager.getInstance().disconnect();
            idle(500);
            band = null;
        }
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
    }

    /** Taps the home card with that title and opens the screen it starts. */
    static Activity card(Activity main, int title) {
        RecyclerView cards = main.findViewById(R.id.fragment_main_rv);
        for (int round = 0; round < 3; round++) {
            for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
                cards.scrollToPosition(i);
                idle(100);
                RecyclerView.ViewHolder h = cards.findViewHolderForAdapterPosition(i);
                TextView head = h == null ? null : h.itemView.findViewById(R.id.fragment_main_item_card_tv_head);
                if (head != null && head.getText().toString().equals(main.getString(title))) {
                    h.itemView.performClick();
                    return next(main);
                }
            }
            idle(1000);
        }
        throw new AssertionError("no card " + main.getString(title));
    }

    /** Clicks a view and opens the screen it starts. */
    static Activity click(Activity from, int id) {
        from.findViewById(id).performClick();
        return next(from);
    }

    /** Opens the screen the app has started last. */
    static Activity next(Activity from) {
        Intent intent = screen(from);
        for (int i = 0; intent == null && i < 30; i++) {
            idle(100);
            intent = screen(from);
        }
        assertTrue("no screen started", intent != null);
        Activity a = Robolectric.buildActivity(AppHost.activityClass(intent), intent).setup().get();
        idle(500);
        return a;
    }

    /** The next screen of the app started, passing over system screens (settings, chooser). */
    private static Intent screen(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Waits for the band to have received a command of that kind. */
    static BandCommand command(int cmd, int sub) {
        waitFor(() -> band.lastCommand(cmd, sub) != null);
        return band.lastCommand(cmd, sub);
    }

    /** The first fragment of that type the screen holds. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(Activity a, Class<T> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper and the app's own threads run until done. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
