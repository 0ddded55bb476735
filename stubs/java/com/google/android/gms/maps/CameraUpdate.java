// Stand-in for the Google Maps SDK (not served by any registry): a camera move, which fits
// bounds into a phone-sized view (1080 by 1920 pixels) or goes to a point at a zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {

    private static final float MAX_ZOOM = 21;

    private final LatLngBounds bounds;
    private final int padding;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLngBounds bounds, int padding, LatLng target, float zoom) {
        this.bounds = bounds;
        this.padding = padding;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        double width = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        if (width < 0) {
            width += 1;
        }
        double height = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double fit = Math.min(log2((1080 - 2 * padding) / 256.0 / width), log2((1920 - 2 * padding) / 256.0 / height));
        return new CameraPosition(bounds.getCenter(), (float) Math.min(fit, MAX_ZOOM));
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
