// Stand-in for the Google Maps SDK (not served by any registry): the callback of getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
