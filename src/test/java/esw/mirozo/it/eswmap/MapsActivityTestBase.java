/*
 * Base for the activity tests. It starts StubServer once per test class, launches MapsActivity
 * under Robolectric, and provides helpers that advance the main looper until a toast appears or a
 * marker count is reached. toastAfter is the central helper: it runs an action, waits for a new
 * toast and then reads map from the activity, so map is current only after a toastAfter call.
 */
package esw.mirozo.it.eswmap;

import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import esw.mirozo.it.eswmap.stubs.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ResponseCache;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launches MapsActivity against the stand-in services and drives it as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MapsActivityTestBase {

    protected MapsActivity activity;
    protected GoogleMap map;

    @BeforeClass
    public static void startServices() throws IOException {
        StubServer.start();
    }

    @After
    public void resetPicassoCache() {
        // Clears the process-wide response cache after each test, so cached responses don't carry
        // over into the next one.
        ResponseCache.setDefault(null);
    }

    /** Launches the app; returns the toast of its first load. */
    protected String launch() {
        // setup() runs the activity through create, start and resume; waiting for the first load's
        // toast also sets map.
        return toastAfter(() -> activity = Robolectric.buildActivity(MapsActivity.class).setup().get());
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void waitUntil(BooleanSupplier condition) {
        // Runs up to 600 rounds of 100 ms of looper time plus 20 ms of real sleep, about 12 s of
        // wall time, so background threads get real time to finish.
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Runs the action and returns the text of the toast that follows it. */
    protected String toastAfter(Runnable action) {
        // Counting toasts before the action means a toast shown earlier can't end the wait.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        // map is read only after the wait, so it is the activity's map as it stands once the load
        // is done.
        map = activity.getmMap();
        return ShadowToast.getTextOfLatestToast();
    }

    protected void tapDrawer(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Lets the drawer item's handler, and any dialog it opens, run.
        idle(100);
    }

    protected String loadFromDrawer(int id) {
        return toastAfter(() -> tapDrawer(id));
    }

    /** Waits until the cluster renderer has placed this many markers, and returns them. */
    protected List<Marker> markers(int count) {
        // The count is checked, then 2 s of looper time pass and it is checked again, because the
        // cluster renderer may add and remove markers over several frames; a count that holds only
        // briefly is not accepted.
        waitUntil(() -> map.getMarkers().size() == count);
        idle(2000);
        waitUntil(() -> map.getMarkers().size() == count);
        return map.getMarkers();
    }

    protected Marker marker(String text) {
        for (Marker marker : map.getMarkers()) {
            // The first marker whose title or snippet contains the text wins, so a text found on
            // several markers returns whichever comes first.
            if (marker.getTitle().contains(text) || marker.getSnippet().contains(text)) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + text);
    }
}
