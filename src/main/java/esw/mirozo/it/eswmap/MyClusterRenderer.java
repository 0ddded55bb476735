/*
 * Picks the map marker icon for each event item that the clustering library draws on its own
 * rather than inside a cluster. The event type is tested first, by substring; if no type test
 * hits, the warning level is tested; earthquake items are then split into bands by magnitude. The
 * first test that matches decides the icon, and an item that matches nothing gets a magenta
 * default marker. Clustering and placement stay with DefaultClusterRenderer; this class only
 * changes the icon.
 */
package esw.mirozo.it.eswmap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import it.mirozo.eswd.ESWEvent;
import it.mirozo.eswd.Utils;

public class MyClusterRenderer extends DefaultClusterRenderer<ESWEvent> {

    /**
     * Passes everything to DefaultClusterRenderer, which needs the map and the cluster manager
     * this renderer serves.
     */
    public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<ESWEvent> clusterManager) {
        super(context, map, clusterManager);
    }

    /**
     * The icon set on markerOptions here is the one the library uses when it creates the marker
     * for this single item.
     */
    @Override
    protected void onBeforeClusterItemRendered(ESWEvent item, MarkerOptions markerOptions) {
        // Draw a marker for the current item

        BitmapDescriptor defaultMarker;
        // Order matters because only the first match counts: a type containing both "wind" and
        // "rain" gets the wind icon, and "ligh" matches any type holding that prefix, such as
        // "lightning".
        if (item.getType().contains("wind")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_severewind);
        } else if (item.getType().contains("tornado")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_tornado);
        } else if (item.getType().contains("rain")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_heavyrain);
        } else if (item.getType().contains("avalanche")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_avalanches);
        } else if (item.getType().contains("snowfall")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_snowfall);
        } else if (item.getType().contains("hail")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_largehail);
        } else if (item.getType().contains("ligh")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_lightning);
        } else if (item.getType().contains("cloud")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_funnelcloud);
        } else if (item.getType().contains("gustnado")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_gustnado);
        } else if (item.getType().contains("devil")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_dustdevil);
        } else if (item.getType().contains("ice")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_ice);
        }
        else if (item.getWarningLevel().contains("l2")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_warning_l2);
        } else if (item.getWarningLevel().contains("l3")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_warning_l3);
        } else if (item.getWarningLevel().contains("l4")) {
            defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_warning_l4);
        } else if (item.getWarningLevel().contains(Utils.QUAKE)) {
            // Each bound is strict. For example, magnitude 4.0 fails "> 4" but passes "> 3" and
            // gets ic_quake3, and 5.5 gets ic_quake4.
            if (item.getMagnitude() > 5.5) {
                defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_quake5);
            } else if (item.getMagnitude() > 4) {
                defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_quake4);
            } else if (item.getMagnitude() > 3) {
                defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_quake3);
            } else if (item.getMagnitude() > 2) {
                defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_quake2);
            } else {
                defaultMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_quake2);
            }
        } else {
            defaultMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA);
        }
        markerOptions.icon(defaultMarker);
    }
}
