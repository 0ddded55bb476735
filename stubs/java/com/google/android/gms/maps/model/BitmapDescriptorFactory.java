// Stand-in for the Google Maps SDK (not served by any registry).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Real factories throw until the maps library is initialized; these never do.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_MAGENTA = 300;

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null, -1);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap, -1);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, null, hue);
    }
}
