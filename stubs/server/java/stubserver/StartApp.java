// Part of the host that runs the app here: the app as a phone runs it, under Robolectric. The
// host creates MyApplication and the manifest's launcher activity, the phone has a device id and
// a location fix, and the user grants what the app asks, skips the ad and logs in with the seed
// account. It prints what the screen shows at each stop and what the app spoke.
package stubserver;

import android.app.Activity;
import com.bellevik.taxidriver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        StubServer server = AppHost.server();
        System.out.println("stub backend: " + server.getBaseUrl() + " and " + server.getMsgServerUrl());
        final Activity activity = AppHost.launch();
        assertTrue("no login screen", activity.findViewById(R.id.btnLogin) != null);
        System.out.println("== login screen ==\n" + AppHost.screen(activity));

        AppHost.login(activity, System.getProperty("account", "13800000001"), System.getProperty("password", "123456"));
        assertTrue("no home screen", AppHost.await(() -> activity.findViewById(R.id.btnLogin) == null
                && AppHost.screen(activity).contains("接单"), 20000));
        AppHost.run(2000);
        System.out.println("== home screen ==\n" + AppHost.screen(activity));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            System.out.println("spoken: " + item.msg);
        }
    }
}
