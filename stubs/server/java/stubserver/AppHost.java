// Part of the host that runs the app here: starts the stub backend (StubServer) on the ports that
// src/main/assets/config/baseConfig.properties names, plays the phone under Robolectric (a
// location fix, the user granting what the app asks), runs the main looper while the app works,
// and reads the screen as text. `main` is the README's start command.
package stubserver;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellevik.resframework.BaseSettings;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import com.jalvivik.acore.utils.DeviceUtil;

import android.widget.EditText;

import com.bellevik.taxidriver.MainActivity;
import com.bellevik.taxidriver.R;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    private static StubServer server;
    private static ActivityController<MainActivity> main;
    /** The app's services that the phone runs: created when the app starts them, destroyed when it stops them. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The phone's clock when the last run logged out (see phone). */
    private static long clockAtEnd;

    private AppHost() {
    }

    /** The stub backend on baseConfig's ports, started once for this JVM. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            Properties config = new Properties();
            try (FileInputStream in = new FileInputStream("src/main/assets/config/baseConfig.properties")) {
                config.load(in);
            }
            server = StubServer.start(Integer.parseInt(config.getProperty("basePort")),
                    Integer.parseInt(config.getProperty("msgPort")), config.getProperty("baseWebAppName"));
        }
        return server;
    }

    /**
     * The app started as on a phone at the seed's first driver's place, against the stub backend
     * back at its seed: returns MainActivity once it shows the login or the home screen.
     */
    public static Activity launch() throws IOException {
        server().control("reset");
        for (ServiceController<? extends Service> previous : services.values()) {
            previous.destroy();             // the app of an earlier run is gone, its services too
        }
        services.clear();
        phone(39.9087, 116.3975);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final Activity activity = main.get();
        await(() -> activity.findViewById(R.id.btnLogin) != null || activity.findViewById(R.id.home_tab) != null, 20000);
        return activity;
    }

    /**
     * Ends the run that launch() started, as a driver who logs out and closes the app: the next run
     * in this JVM (whose statics the app keeps) starts with no session and no alias on the server.
     */
    public static void quit() {
        if (main != null) {
            logout(main.get());
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }
        main = null;
    }

    /** Logs the app out from its running MainActivity, as the drawer's logout does. */
    public static void logout(Activity activity) {
        if (BaseSettings.getInstance().getLoginResponse() != null && !activity.isFinishing()) {
            RxBusImpl.get().post(new MessageEvent(-10030));
            await(() -> BaseSettings.getInstance().getLoginResponse() == null, 10000);
        }
        BaseSettings.getInstance().setLoginResponse(null);
        clockAtEnd = Math.max(clockAtEnd, SystemClock.uptimeMillis());
    }

    /** Fills the login form and taps login. */
    public static void login(Activity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.editAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    /** Launches the app and logs in with the seed's first driver; returns at the home screen. */
    public static Activity home() throws IOException {
        Activity activity = launch();
        login(activity, "13800000001", "123456");
        await(() -> activity.findViewById(R.id.btnLogin) == null && activity.findViewById(R.id.home_tab) != null, 20000);
        return activity;
    }

    /**
     * The phone as the app finds it: a GPS fix at the given point, every permission granted, and its
     * clock a second past the last run's end. Robolectric starts the clock anew for each test while
     * the app keeps its statics (the click guard's last click among them); a phone's clock goes on.
     */
    public static void phone(double lat, double lng) {
        SystemClock.setCurrentTimeMillis(clockAtEnd + 1000);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(DeviceUtil.getManifestPermissions(app));
        moveTo(lat, lng);
    }

    /** A new GPS fix. */
    public static void moveTo(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Runs the main looper, with real time passing for the network, until the condition holds. */
    public static boolean await(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper for a while, letting the app's timers and the network go on. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            runServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The running instance of one of the app's services (see runServices), or null. */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> c = services.get(type.getName());
        return c == null ? null : type.cast(c.get());
    }

    /**
     * The system's part for services, which Robolectric only records: a service the app stopped is
     * destroyed, one it started (startService/startForegroundService) is created and started.
     */
    @SuppressWarnings("unchecked")
    private static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c =
                    services.remove(intent.getComponent().getClassName());
            if (c != null) {
                c.destroy();
            }
        }
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            try {
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** What the app had spoken so far (the speech stand-in's log, tag SpeechSynthesizer), one line each. */
    public static String spoken() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    /** The texts the activity's window shows, one line each, in view order. */
    public static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    /** The texts a view (a dialog's, a list row's) shows, one line each, in view order. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    /**
     * Taps what the user sees next to a text: the view with id {@code id} in the nearest enclosing
     * view of the shown text (the whole text of a view) that has one (a list row's button), or the
     * text itself when id is 0.
     * Returns false when no such text is shown.
     */
    public static boolean tap(View root, String text, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                View target = id == 0 ? root : v.findViewById(id);
                if (target != null) {
                    target.performClick();
                    return true;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
