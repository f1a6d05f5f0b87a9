/*
 * Builds the user-agent string that identifies this app to hybrid web pages, reading each field
 * from the running application instance.
 */
package com.bellevik.taxidriver.hybrid;

import com.jalvivik.acore.base.ABaseApplication;
import com.jalvivik.acore.utils.ChanelUtil;
import com.jalvivik.acore.utils.DeviceUtil;
import com.jalvivik.acore.utils.Kits;

public class HybridConfigure {
    private static final String V100 = "AmcWebKit/1.0.0";

    public static String getConfig() {
        String pkgName = ABaseApplication.instance().getPackageName();
        String appVersion = Kits.Package.getVersionName(ABaseApplication.instance().getBaseContext());
        String deviceId = DeviceUtil.getDeviceId(ABaseApplication.instance());
        String platform = "ANDROID";
        String channel = ChanelUtil.getChannel(ABaseApplication.instance().getApplicationContext());
        // Starts with a space and slash-joins the fields, e.g. "
        // AmcWebKit/2.1/pkg/id/ANDROID/chan" for version 2.1, package pkg, device id id and
        // channel chan.
        return " AmcWebKit" + "/" + appVersion + "/" + pkgName + "/" + deviceId + "/" + platform + "/" + channel;
    }
}
