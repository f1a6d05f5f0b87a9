// Stand-in for AMap's MapsInitializer (AMap's native map engine cannot run here): nothing to load, so initialising only checks its argument.
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Declares RemoteException as the real engine start-up may fail that way; this one does not. */
    public static void initialize(Context context) throws RemoteException {
        if (context == null) {
            throw new RemoteException("no context");
        }
    }
}
