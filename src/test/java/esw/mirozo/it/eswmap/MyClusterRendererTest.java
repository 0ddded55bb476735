/*
 * Checks the icon that MyClusterRenderer chooses for a single item. It builds a new renderer,
 * passes one ESWEvent with a given type, warning level and magnitude to
 * onBeforeClusterItemRendered, and reads the icon set on the marker options. The cases show that
 * type words win over the warning level, that the quake magnitude bounds are strict, and that
 * anything unmatched gets the default magenta pin.
 */
package esw.mirozo.it.eswmap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import it.mirozo.eswd.ESWEvent;
import it.mirozo.eswd.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyClusterRendererTest {

    private BitmapDescriptor icon(String type, String level, double magnitude) {
        Context context = RuntimeEnvironment.getApplication();
        GoogleMap map = new GoogleMap();
        // A new map and cluster manager for each call keep the cases independent of each other.
        MyClusterRenderer renderer = new MyClusterRenderer(context, map, new ClusterManager<ESWEvent>(context, map));
        ESWEvent event = new ESWEvent();
        event.setType(type);
        // Quake cases pass Utils.QUAKE as the level as well, because quake items carry it in both
        // fields.
        event.setWarningLevel(level);
        event.setMagnitude(magnitude);
        MarkerOptions options = new MarkerOptions();
        renderer.onBeforeClusterItemRendered(event, options);
        return options.getIcon();
    }

    @Test
    public void aTypeWordWinsOverTheWarningLevel() {
        assertEquals(R.mipmap.ic_heavyrain, icon("heavy rain", "l4", 0).resourceId);
        // "freezing rain and ice" contains both "rain" and "ice"; the rain icon comes out, so rain
        // is checked before ice.
        assertEquals(R.mipmap.ic_heavyrain, icon("freezing rain and ice", "", 0).resourceId);
    }

    @Test
    public void warningLevels() {
        assertEquals(R.mipmap.ic_warning_l2, icon(Utils.WRN, "l2", 0).resourceId);
        assertEquals(R.mipmap.ic_warning_l3, icon(Utils.WRN, "l3", 0).resourceId);
        assertEquals(R.mipmap.ic_warning_l4, icon(Utils.WRN, "l4", 0).resourceId);
    }

    @Test
    public void magnitudeThresholdsAreStrict() {
        // Worked bounds: 5.6 gives ic_quake5 but 5.5 only ic_quake4, and exactly 4 gives
        // ic_quake3, so each threshold is a strict greater-than; 1.5 gets the same lowest icon as
        // 3.
        assertEquals(R.mipmap.ic_quake5, icon(Utils.QUAKE, Utils.QUAKE, 5.6).resourceId);
        assertEquals(R.mipmap.ic_quake4, icon(Utils.QUAKE, Utils.QUAKE, 5.5).resourceId);
        assertEquals(R.mipmap.ic_quake3, icon(Utils.QUAKE, Utils.QUAKE, 4).resourceId);
        assertEquals(R.mipmap.ic_quake2, icon(Utils.QUAKE, Utils.QUAKE, 3).resourceId);
        assertEquals(R.mipmap.ic_quake2, icon(Utils.QUAKE, Utils.QUAKE, 1.5).resourceId);
    }

    @Test
    public void anUnknownEventGetsTheMagentaPin() {
        // A delta of 0 requires the exact hue. "hurricane" contains none of the type words, and
        // the empty level matches none of l2 to l4.
        assertEquals(BitmapDescriptorFactory.HUE_MAGENTA, icon("hurricane", "", 0).hue, 0);
    }
}
