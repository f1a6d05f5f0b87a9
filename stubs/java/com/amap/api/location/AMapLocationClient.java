// Stand-in for AMap's AMapLocationClient (AMap's network location needs a device and AMap's servers): answers startLocation with the platform LocationManager's last known fix, or an error code when there is none; when the option asks for an address, the platform's reverse geocoder gives it (see AMapLocation).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** Providers asked for their last known fix, in this order. */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            AMapLocationListener current = listener;
            if (current != null) {
                current.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Answers the listener once, on the main looper. A request already waiting is not doubled.
     * Without once-mode the real client would keep answering at an interval; the only caller
     * uses once-mode and polls by itself, so this one answers once either way.
     */
    public void startLocation() {
        mainHandler.removeCallbacks(answer);
        mainHandler.post(answer);
    }

    /** Drops an answer not yet delivered. */
    public void stopLocation() {
        mainHandler.removeCallbacks(answer);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return new AMapLocation("", AMapLocation.ERROR_NO_FIX, "定位服务不可用", "no LocationManager");
        }
        for (String provider : PROVIDERS) {
            Location fix;
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return new AMapLocation("", AMapLocation.ERROR_NO_PERMISSION, "缺少定位权限",
                        "location permission missing: " + e.getMessage());
            } catch (IllegalArgumentException e) {
                // A provider this device lacks: ask the next one.
                continue;
            }
            if (fix != null) {
                AMapLocation location = new AMapLocation(fix);
                android.location.Address address = option.isNeedAddress() ? geocode(fix) : null;
                if (address != null) {
                    location.setAddress(address);
                }
                return location;
            }
        }
        return new AMapLocation("", AMapLocation.ERROR_NO_FIX, "定位失败，暂无可用的位置",
                "no last known fix from gps or network");
    }

    /** The platform geocoder's first address for the fix, or null when it has none. */
    private android.location.Address geocode(Location fix) {
        if (!android.location.Geocoder.isPresent()) {
            return null;
        }
        try {
            java.util.List<android.location.Address> found = new android.location.Geocoder(context)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (java.io.IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
