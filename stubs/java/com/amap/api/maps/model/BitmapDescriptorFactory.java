// Stand-in for AMap's BitmapDescriptorFactory (AMap's native map renderer cannot run here): wraps a bitmap for a marker icon.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** A null bitmap (e.g. a resource that does not decode) gives null, as no icon can be made of it. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
