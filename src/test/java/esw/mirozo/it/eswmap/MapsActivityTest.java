package esw.mirozo.it.eswmap;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * One test a job, through MapsActivity as the app joins it.
 */
public class MapsActivityTest extends MapsActivityTestBase {

    @Test
    public void startShowsTheReportsOfTheLast24Hours() {
        assertEquals("N. 4 severe weather reports", launch());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertSame(toolbar, activity.findViewById(R.id.toolbar));
        assertEquals(11, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.CountrySpinner).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.getTitle().toString().startsWith("Last 24 hours (updated "));

        List<Marker> markers = markers(4);
        Marker tornado = marker("Milano, Italy");
        assertEquals("tornado", tornado.getTitle());
        assertEquals(new LatLng(45.464, 9.19), tornado.getPosition());
        assertEquals(R.mipmap.ic_tornado, tornado.getIcon().resourceId);
        assertEquals(new LatLng(44.838, -0.579), marker("Bordeaux, France").getPosition());
        assertEquals(R.mipmap.ic_largehail, marker("Bordeaux, France").getIcon().resourceId);
        assertEquals(R.mipmap.ic_severewind, marker("Hamburg, Germany").getIcon().resourceId);
        assertEquals(R.mipmap.ic_heavyrain, marker("Krakow, Poland").getIcon().resourceId);
    }

    @Test
    public void drawerReloadsTheLast24Hours() {
        launch();
        markers(4);
        assertEquals("N. 4 severe weather reports", loadFromDrawer(R.id.nav_hour24));
        markers(4);
        assertEquals("tornado", marker("Milano, Italy").getTitle());
    }

    @Test
    public void drawerShowsTheLast48HoursWithoutDuplicates() {
        launch();
        assertEquals("N. 6 severe weather reports", loadFromDrawer(R.id.nav_hour48));
        assertTrue(activity.getTitle().toString().startsWith("Last 48 hours"));
        markers(6);
        // Two reports at the same place: the first one found stays.
        assertEquals("avalanche", marker("Innsbruck, Austria").getTitle());
        assertEquals(new LatLng(39.47, -0.377), marker("Valencia, Spain").getPosition());
    }

    @Test
    public void drawerShowsTheLastWeek() {
        launch();
        assertEquals("N. 10 severe weather reports", loadFromDrawer(R.id.nav_hour72));
        assertTrue(activity.getTitle().toString().startsWith("Last week"));
        markers(10);
        assertEquals(R.mipmap.ic_funnelcloud, marker("Brno, Czech Republic").getIcon().resourceId);
        assertEquals(R.mipmap.ic_ice, marker("Galway, Ireland").getIcon().resourceId);
        assertEquals(R.mipmap.ic_dustdevil, marker("Larissa, Greece").getIcon().resourceId);
        assertEquals(R.mipmap.ic_gustnado, marker("Szeged, Hungary").getIcon().resourceId);
    }

    @Test
    public void filterFindsOneTypeInOnePeriodWithPictures() {
        launch();
        tapDrawer(R.id.nav_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.EventFilter)).setSelection(9);
        ((Spinner) dialog.findViewById(R.id.TimeFilter)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.MediaFilter)).setSelection(1);
        idle(500);
        assertEquals("N. 1 severe weather reports", toastAfter(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertEquals("tornado", markers(1).get(0).getTitle());
        assertEquals("Milano, Italy", markers(1).get(0).getSnippet());
    }

    @Test
    public void alertsOfAllCountries() {
        launch();
        tapDrawer(R.id.nav_alarms);
        Spinner countries = (Spinner) activity.findViewById(R.id.CountrySpinner);
        assertEquals("N. 4 weather alerts", toastAfter(() -> countries.setSelection(1)));
        assertTrue(activity.getTitle().toString().startsWith("Weather alerts for today and tomorrow"));
        markers(4);
        assertEquals(R.mipmap.ic_warning_l3, marker("Lombardia, Italy").getIcon().resourceId);
        // The highest flag of the description wins.
        assertEquals(R.mipmap.ic_warning_l4, marker("Veneto, Italy").getIcon().resourceId);
        assertEquals(new LatLng(48.79, 11.497), marker("Bayern, Germany").getPosition());
        assertEquals(R.mipmap.ic_warning_l2, marker("Bayern, Germany").getIcon().resourceId);
        // The region takes the country of the header before it.
        assertEquals(new LatLng(51.897, -8.47), marker("Ireland South, Irish Republic").getPosition());
        assertEquals(0, countries.getSelectedItemPosition());
    }

    @Test
    public void quakesAbove4() {
        launch();
        assertEquals("N. 3 earthquakes", loadFromDrawer(R.id.nav_nagnitudo4));
        assertTrue(activity.getTitle().toString().startsWith("Earthquakes of the last 7 days above 4"));
        markers(3);
        Marker strongest = marker("NEW ZEALAND");
        assertEquals(new LatLng(-41.29, 174.78), strongest.getPosition());
        assertTrue(strongest.getSnippet().endsWith(" - Magnitude 6.1"));
        assertEquals(R.mipmap.ic_quake5, strongest.getIcon().resourceId);
        assertEquals(R.mipmap.ic_quake4, marker("SOUTHERN ALASKA").getIcon().resourceId);
        assertEquals(R.mipmap.ic_quake4, marker("JAVA, INDONESIA").getIcon().resourceId);
    }
}
