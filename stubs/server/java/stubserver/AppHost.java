// Part of the host that runs the app here: starts the stub backend (StubServer) on the ports that
// src/main/assets/config/baseConfig.properties names, plays the phone under Robolectric (a
// location fix, the user granting what the app asks), runs the main looper while the app works,
// and reads the screen as text. `main` is the README's start command.
package stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvivik.acore.utils.DeviceUtil;

import android.widget.EditText;

import com.bellevik.taxidriver.MainActivity;
import com.bellevik.taxidriver.R;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    private static StubServer server;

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
        phone(39.9087, 116.3975);
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.btnLogin) != null || activity.findViewById(R.id.home_tab) != null, 20000);
        return activity;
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

    /** The phone as the app finds it: a GPS fix at the given point and every permission granted. */
    public static void phone(double lat, double lng) {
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
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The texts the activity's window shows, one line each, in view order. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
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
