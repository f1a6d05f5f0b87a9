// Part of the host that runs the app here (Robolectric): gives the emulated phone the device id
// that every real phone has (Settings.Secure.ANDROID_ID), before the application is created; and
// the backend is up before the app starts, as for a phone (the app connects its message channel
// when the application is created).
package stubserver;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class PhoneSetup implements TestEnvironmentLifecyclePlugin {
    public static final String DEVICE_ID = "5f3c9a8e21b04d77";

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, DEVICE_ID);
        try {
            AppHost.server();
        } catch (java.io.IOException | RuntimeException e) {
            System.err.println("stub server not started before the app: " + e);   // AppHost.server() tries again
        }
    }
}
