package com.zensatix.fd170;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.stub.backend.BackendStub;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android host does for the app under Robolectric: starts each activity that the app
 * asks for, lets the main looper's time run, and reads the screen.
 */
public final class AppHost {

    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    private static BackendStub backend;

    private AppHost() {
    }

    /** Fills ARouter's own route cache (SP_AROUTER_CACHE) with the generated route classes. */
    static void seedRouterCache(Context context) {
        Set<String> routes = new HashSet<>();
        try {
            Enumeration<URL> dirs = AppHost.class.getClassLoader().getResources(ROUTES);
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                if (!"file".equals(dir.getProtocol())) {
                    continue;
                }
                String[] names = new File(dir.toURI()).list();
                for (String name : names == null ? new String[0] : names) {
                    if (name.endsWith(".class") && !name.contains("$$Interceptors$$")) {
                        routes.add(ROUTES.replace('/', '.') + "." + name.substring(0, name.length() - 6));
                    }
                }
            }
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            SharedPreferences sp = context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE);
            sp.edit().putStringSet("ROUTER_MAP", routes)
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .commit();
        } catch (Exception e) {
            throw new IllegalStateException("cannot seed the route cache", e);
        }
    }

    /**
     * ARouter initialises once per JVM and keeps the first test's application; later tests of the
     * same JVM get a new one, which its context-free navigation() must start activities from.
     */
    static void routeFrom(Context application) {
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, application);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot point the router at this application", e);
        }
    }

    /**
     * Runs the main looper for the given time, starting every activity the app starts, and
     * returns the last one started (or the first one if none followed).
     */
    public static Activity run(Class<? extends Activity> first, Intent intent, Duration time) {
        return follow(Robolectric.buildActivity(first, intent).setup().get(), time);
    }

    /** Clicks the view with the given id on the screen, then follows the app as run() does. */
    public static Activity click(Activity screen, int viewId, Duration time) {
        screen.findViewById(viewId).performClick();
        return follow(screen, time);
    }

    private static Activity follow(Activity screen, Duration time) {
        ShadowApplication app = shadowOf(screen.getApplication());
        Activity current = screen;
        for (long t = 0; t < time.toMillis(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = app.getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    continue; // a system screen, such as a permission request
                }
                current = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of every shown TextView (buttons included), in layout order. */
    public static List<String> visibleText(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The backend stand-in of this JVM, started on first use; the app's host setting, the proxy
     * and the trust store point at it.
     */
    public static synchronized BackendStub backend() {
        if (backend == null) {
            try {
                backend = BackendStub.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in not started", e);
            }
            backend.setSystemProperties();
        }
        return backend;
    }

    /**
     * Logs phone (11 digits) in against the backend stand-in the way LoginActivity does: the
     * guide seen and the privacy terms accepted (as before its login button), an SMS code asked
     * for (the host setting fetched first), the code read from the stand-in's SMS log, the SMS
     * login (token, user id, account stored by LoginInterface), then its login_success steps: the
     * user row, the token time, the profile fetched from the server. Returns the stored user.
     */
    public static UserInfo login(String phone) {
        BackendStub server = backend();
        Context app = AppConfig.mContext;
        SharedPreferencesUser.setSharedBooleanData(app, SharedPreferencesUser.USER_GUIDE, true);
        SharedPreferencesUser.setSharedBooleanData(app, SharedPreferencesUser.AGREE_PRIVACY_PROTOCOL, true);
        Replies replies = new Replies();
        LoginPresenter login = new LoginPresenter(app, replies);
        login.getSmsCodeNeedConfig(1, phone, "login_confirm");
        replies.expect(1, 1);
        login.mobileLogin(2, phone, server.smsCode(phone));
        UserInfo user = (UserInfo) replies.expect(2, 10);
        UserPresenter users = new UserPresenter(app, replies);
        users.setUserInfo(user);
        SharedPreferencesUser.setSharedLongData(app, SharedPreferencesUser.REFRESH_TOKEN_TIMESTAMP, System.currentTimeMillis() / 1000);
        users.getUserFromNet(3);
        replies.expect(3, 1);
        return users.getUserInfo();
    }

    /** Lets the main looper run until the callback of a request arrives. */
    static void await(BlockingQueue<?> queue) {
        until(() -> !queue.isEmpty());
    }

    /**
     * Runs the main looper, letting real time pass for the answers of the backend stand-in, until
     * done holds; fails after 15 s.
     */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits (as until() does) for the next screen of the app that it starts, and opens it
     * (system screens, such as a permission request, are passed over).
     */
    public static Activity next(Activity screen) {
        ShadowApplication app = shadowOf(screen.getApplication());
        Intent[] next = new Intent[1];
        until(() -> (next[0] = app.getNextStartedActivity()) != null && next[0].getComponent() != null);
        return Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
    }

    /** The answers a presenter gives its view. */
    public static final class Replies implements ViewListCallback {
        private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

        @Override
        public void updataView(int viewId, long what, BaseInfo obj, Collection<? extends BaseInfo> objs, Object... objects) {
            queue.add(new Object[]{viewId, what, obj});
        }

        @Override
        public void showLoading(int vId, Object... obj) {
        }

        @Override
        public void hideLoading(int vId, Object... obj) {
        }

        /** Waits for the next answer, checks its id and state, and returns its entity. */
        public BaseInfo expect(int viewId, long what) {
            await(queue);
            Object[] reply = queue.poll();
            if ((int) reply[0] != viewId || (long) reply[1] != what) {
                throw new AssertionError("request " + reply[0] + " answered " + reply[1] + ", expected " + viewId + "/" + what);
            }
            return (BaseInfo) reply[2];
        }
    }
}
