/*
 * Drives MapsActivity end to end under Robolectric. Each test launches it, reaches a feature
 * through the drawer, a dialog or a map listener, and then checks toasts, markers and dialog
 * views. Every load ends with a toast that toastAfter waits for, and markers(n) waits until the
 * cluster renderer settles, so a marker check only holds after the load that produced those
 * markers. The expected counts, places and texts follow from the data that StubServer serves, so
 * changing that data means changing these numbers.
 */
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
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import it.mirozo.eswd.Utils;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Locale;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * One test for each of the app's features, driven through MapsActivity as a user reaches them.
 */
public class MapsActivityTest extends MapsActivityTestBase {

    @Test
    public void startShowsTheReportsOfTheLast24Hours() {
        // Launching alone starts the 24-hour load; launch returns the text of that load's toast.
        assertEquals("N. 4 severe weather reports", launch());
        // The toolbar is the action bar: it shows the activity's title.
        assertEquals(activity.getTitle(), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Eleven drawer entries; adding or removing a menu item breaks this count.
        assertEquals(11, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
        // The country spinner is used only for alerts, so it starts out invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.CountrySpinner).getVisibility());
        // The first load's progress dialog still exists but is dismissed by the time its toast has
        // appeared.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.getTitle().toString().startsWith("Last 24 hours (updated "));

        List<Marker> markers = markers(4);
        // marker() matches on title or snippet. For a report the snippet is
        // generateSnippet(country, city), which is city, then a comma, then country, so "Milano,
        // Italy".
        Marker tornado = marker("Milano, Italy");
        assertEquals("tornado", tornado.getTitle());
        assertEquals(new LatLng(45.464, 9.19), tornado.getPosition());
        // The renderer picks the icon from the type word "tornado".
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
        // Loading the same period again must replace the markers, not add to them, so the count
        // stays at four.
        assertEquals("N. 4 severe weather reports", loadFromDrawer(R.id.nav_hour24));
        markers(4);
        assertEquals("tornado", marker("Milano, Italy").getTitle());
    }

    @Test
    public void drawerShowsTheLast48HoursWithoutDuplicates() {
        launch();
        assertEquals("N. 6 severe weather reports", loadFromDrawer(R.id.nav_hour48));
        // The title follows the chosen period; markers(6) also shows that the report at a
        // duplicate place was dropped.
        assertTrue(activity.getTitle().toString().startsWith("Last 48 hours"));
        markers(6);
        // Two reports at the same place: the first one found stays.
        assertEquals("avalanche", marker("Innsbruck, Austria").getTitle());
        assertEquals(new LatLng(39.47, -0.377), marker("Valencia, Spain").getPosition());
    }

    @Test
    public void drawerShowsTheLastWeek() {
        launch();
        // nav_hour72 loads the whole week, as the title check confirms.
        assertEquals("N. 10 severe weather reports", loadFromDrawer(R.id.nav_hour72));
        assertTrue(activity.getTitle().toString().startsWith("Last week"));
        markers(10);
        // Each line checks one mapping from type word to icon that the 24-hour data does not
        // cover.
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
        Spinner[] spinners = {(Spinner) dialog.findViewById(R.id.EventFilter), (Spinner) dialog.findViewById(R.id.TimeFilter),
                (Spinner) dialog.findViewById(R.id.MediaFilter)};
        spinners[0].setSelection(9);
        spinners[1].setSelection(2);
        spinners[2].setSelection(1);
        // Lets each spinner's onItemSelected callback run before the selected items are read.
        idle(500);
        assertEquals("Tornado", spinners[0].getSelectedItem());
        assertEquals("Last week", spinners[1].getSelectedItem());
        assertEquals("With pictures", spinners[2].getSelectedItem());
        // Only one report passes ESWEvent.isValid here: the tornado switch must be on and, for
        // ONLY_WITH_PICTURE, one of its links must end in jpg, png or gif.
        assertEquals("N. 1 severe weather reports", toastAfter(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertEquals("tornado", markers(1).get(0).getTitle());
        // A one-item check is enough; the single marker must be the Milano report.
        assertEquals("Milano, Italy", markers(1).get(0).getSnippet());
    }

    @Test
    public void alertsOfAllCountries() {
        launch();
        tapDrawer(R.id.nav_alarms);
        Spinner countries = (Spinner) activity.findViewById(R.id.CountrySpinner);
        // Selecting position 1 starts the alert load for every country, so no spinner callback is
        // needed beyond the selection itself.
        assertEquals("N. 4 weather alerts", toastAfter(() -> countries.setSelection(1)));
        assertTrue(activity.getTitle().toString().startsWith("Weather alerts for today and tomorrow"));
        markers(4);
        assertEquals(R.mipmap.ic_warning_l3, marker("Lombardia, Italy").getIcon().resourceId);
        // The highest flag of the description wins.
        assertEquals(R.mipmap.ic_warning_l4, marker("Veneto, Italy").getIcon().resourceId);
        assertEquals(new LatLng(48.79, 11.497), marker("Bayern, Germany").getPosition());
        // Levels 2, 3 and 4 each get their own warning icon.
        assertEquals(R.mipmap.ic_warning_l2, marker("Bayern, Germany").getIcon().resourceId);
        // The region takes the country of the header before it.
        assertEquals(new LatLng(51.897, -8.47), marker("Ireland South, Irish Republic").getPosition());
        // The spinner goes back to position 0 after the load; a Spinner does not fire again when
        // the same position is selected, so this reset is what lets the same entry be picked
        // again.
        assertEquals(0, countries.getSelectedItemPosition());
    }

    @Test
    public void quakesAbove4() {
        launch();
        // nav_nagnitudo4 loads the quakes above magnitude 4 from the last 7 days, as the title
        // check shows.
        assertEquals("N. 3 earthquakes", loadFromDrawer(R.id.nav_nagnitudo4));
        assertTrue(activity.getTitle().toString().startsWith("Earthquakes of the last 7 days above 4"));
        markers(3);
        Marker strongest = marker("NEW ZEALAND");
        assertEquals(new LatLng(-41.29, 174.78), strongest.getPosition());
        // For a quake, ESWEvent swaps the roles: the title is the place and the snippet is its
        // internal title, which ends with the magnitude.
        assertTrue(strongest.getSnippet().endsWith(" - Magnitude 6.1"));
        // 6.1 is above 5.5, so it gets ic_quake5; the other two are above 4 but not above 5.5, so
        // they get ic_quake4, matching the strict thresholds in MyClusterRendererTest.
        assertEquals(R.mipmap.ic_quake5, strongest.getIcon().resourceId);
        assertEquals(R.mipmap.ic_quake4, marker("SOUTHERN ALASKA").getIcon().resourceId);
        assertEquals(R.mipmap.ic_quake4, marker("JAVA, INDONESIA").getIcon().resourceId);
    }

    @Test
    public void optionsShowTheLegendsAndTheAbout() {
        launch();
        tapDrawer(R.id.nav_options);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowTabHost tabs = Shadow.extract(dialog.findViewById(R.id.tab_host));
        // The tabs are tagged Tab1 to Tab3 in display order, and each label is checked against
        // that order.
        String[] labels = {"Icons", "Alert levels", "About"};
        for (int i = 0; i < 3; i++) {
            ShadowTabHost.ShadowTabSpec tab = Shadow.extract(tabs.getSpecByTag("Tab" + (i + 1)));
            assertEquals(labels[i], tab.getIndicatorLabel());
        }
        ShadowWebView legend = Shadow.extract(dialog.findViewById(R.id.webViewAlertsLegenda));
        // Under the default test locale the English legend is loaded.
        assertEquals(Utils.html_en, legend.getLastLoadData().data);
        // The contribution button reports by toast that there is no video to play.
        assertEquals("No video available right now", toastAfter(() -> dialog.findViewById(R.id.ContributionButton).performClick()));

        Locale locale = Locale.getDefault();
        // The default locale is switched to Italian for a second opening and restored in finally,
        // so later tests still see English.
        Locale.setDefault(Locale.ITALIAN);
        try {
            // Reopening builds a new dialog, which chooses its legend from the current locale.
            tapDrawer(R.id.nav_options);
            legend = Shadow.extract(ShadowDialog.getLatestDialog().findViewById(R.id.webViewAlertsLegenda));
            assertEquals(Utils.html_it, legend.getLastLoadData().data);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void reportDetailShowsPicturesVideoPreviewsAndShares() {
        launch();
        markers(4);
        // Calls the info window listener directly, as a tap on the marker's bubble would.
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker("Milano, Italy"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) dialog.findViewById(R.id.detailImage)).getDrawable());
        // Coordinates are printed with three decimals and hemisphere letters, so 9.19 becomes
        // "9.190 E".
        assertEquals("45.464 N, 9.190 E", ((TextView) dialog.findViewById(R.id.summary)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("A tornado crossed"));
        ImageView picture = (ImageView) dialog.findViewById(R.id.mediaView1);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.mediaView2).getVisibility());
        // The picture and the link preview load in the background; waitUntil pumps the looper
        // until both have arrived.
        waitUntil(() -> picture.getDrawable() != null && dialog.findViewById(R.id.preview1).getVisibility() == View.VISIBLE);
        TextView title = (TextView) dialog.findViewById(R.id.title1);
        assertEquals("Tornado hits the suburbs of Milano", title.getText().toString());
        // The preview shows only the host of the linked page.
        assertEquals("news.example.org", ((TextView) dialog.findViewById(R.id.url1)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.preview2).getVisibility());

        // Share starts an ACTION_SEND intent whose text has the coordinates first and the message
        // after them.
        dialog.findViewById(R.id.share).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Severe Event at: 45.464 N, 9.190 E. A tornado crossed"));
        // Tapping the picture and tapping the preview title each start an activity that views its
        // own link.
        picture.performClick();
        assertEquals("http://photos.example.org/tornado-milano.png", shadowOf(activity).getNextStartedActivity().getDataString());
        title.performClick();
        assertEquals("http://news.example.org/tornado-milano.html", shadowOf(activity).getNextStartedActivity().getDataString());

        // A long click on a report that has a YouTube link shows an embedded video instead of the
        // detail view.
        map.getOnInfoWindowLongClickListener().onInfoWindowLongClick(marker("Hamburg, Germany"));
        ShadowWebView video = Shadow.extract(ShadowDialog.getLatestDialog().findViewById(R.id.youtube));
        // Utils.getYoutubeId extracts the id from the report's link, and the embed page is built
        // from that id.
        assertTrue(video.getLastLoadData().data.contains("http://www.youtube.com/embed/Hh5wind2026"));
    }

    @Test
    public void quakeDetailShowsThePlaceAndAPreview() {
        launch();
        loadFromDrawer(R.id.nav_nagnitudo4);
        markers(3);
        // marker() finds the quake by its title, which holds the place.
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker("NEW ZEALAND"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("NORTH ISLAND OF NEW ZEALAND", ((TextView) dialog.findViewById(R.id.quake_summary)).getText().toString());
        // Depth and magnitude appear as their stored text, each with one decimal.
        assertEquals("25.0", ((TextView) dialog.findViewById(R.id.DepthV)).getText().toString());
        assertEquals("6.1", ((TextView) dialog.findViewById(R.id.MagnitudoV)).getText().toString());
        TextView title = (TextView) dialog.findViewById(R.id.titleQ);
        // The preview image loads asynchronously, so the title and description are checked only
        // once it is in place.
        waitUntil(() -> ((ImageView) dialog.findViewById(R.id.image_postQ)).getDrawable() != null);
        assertEquals("Earthquake: NORTH ISLAND OF NEW ZEALAND", title.getText().toString());
        assertEquals("Earthquake of magnitude 6.1 at 25.0 km depth, NORTH ISLAND OF NEW ZEALAND",
                ((TextView) dialog.findViewById(R.id.descriptionQ)).getText().toString());
        title.performClick();
        // Tapping the title opens the quake's event page.
        assertEquals("http://www.seismicportal.eu/eventdetails.html?unid=20260009", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void alertDetailShowsTheWarningOnceLoaded() {
        launch();
        tapDrawer(R.id.nav_alarms);
        // toastAfter is used only to wait for the alert load; its toast text is not checked.
        toastAfter(() -> ((Spinner) activity.findViewById(R.id.CountrySpinner)).setSelection(1));
        markers(4);
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker("Veneto, Italy"));
        // The alert dialog opens only after its content has been fetched, so the test waits until
        // it is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowWebView page = Shadow.extract(ShadowDialog.getLatestDialog().findViewById(R.id.webView1));
        // The page opens with the alert's snippet as a heading, followed by the alert table.
        assertTrue(page.getLastLoadData().data.startsWith("<h3>Veneto, Italy</h3><table>"));
        assertTrue(page.getLastLoadData().data.contains("<b> English:</b> Heavy rain today"));
    }

    @Test
    public void unknownMarkersHaveNoInfo() {
        launch();
        markers(4);
        // Each pair is a title and a snippet that match no loaded item: a report-style pair, an
        // alert pair under Utils.WRN, and a quake-style pair whose snippet ends in a magnitude.
        String[][] strays = {{"tornado", "Nowhere, Land"}, {Utils.WRN, "Nowhere, Land"}, {"NOWHERE", "Mon - Magnitude 3.0"}};
        for (String[] stray : strays) {
            Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(1, 1)).title(stray[0]).snippet(stray[1]));
            // Every unknown marker gets the same fallback toast, and no dialog opens.
            assertEquals("OOPS ... No Info Available!", toastAfter(() -> map.getOnInfoWindowClickListener().onInfoWindowClick(marker)));
        }
    }

    @Test
    public void backClosesTheDrawerThenLeaves() {
        launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the open drawer.
        activity.onBackPressed();
        // The drawer slides closed frame by frame.
        for (int i = 0; i < 20; i++) {
            idle(50);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionBarMenuIsInflated() {
        launch();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        // The options menu inflates with no items, yet true is returned, so the menu is still
        // treated as shown.
        assertEquals(0, menu.size());
    }

    @Test
    public void infoDialogShowsTheMessage() {
        launch();
        activity.showInfosDialog("Reports are checked by hand.");
        // Gives the dialog fragment time to be added and shown.
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Reports are checked by hand.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void servicesThatCantBeReachedGiveTheirErrorToast() throws IOException {
        launch();
        markers(4);
        String port = System.getProperty("http.proxyPort");
        // Port 0 makes the system pick a free port. Closing the socket at once leaves a port where
        // nothing listens, so a request sent through the proxy on that port is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            tapDrawer(R.id.nav_nagnitudo4);
            // The quake load's zero-count toast comes after its error toast, so the test waits for
            // the later one and then uses showedToast to confirm that the error toast appeared
            // too.
            waitUntil(() -> "N. 0 earthquakes".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ShadowToast.showedToast("Connection refused"));
            assertEquals("Connection refused", loadFromDrawer(R.id.nav_hour24));
            tapDrawer(R.id.nav_alarms);
            assertEquals("Connection refused", toastAfter(() -> ((Spinner) activity.findViewById(R.id.CountrySpinner)).setSelection(1)));
        } finally {
            // Puts the proxy port back so later tests can reach the services again.
            System.setProperty("http.proxyPort", port);
        }
    }
}
