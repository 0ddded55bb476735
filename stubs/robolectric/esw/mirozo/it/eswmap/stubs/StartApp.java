// The app's start (see README): runs MapsActivity under Robolectric, its host here, against the
// stand-in services, waits for the first load (the last 24 hours) and prints what the map shows.
// Run with: mvn -B test -Dtest=StartApp
package esw.mirozo.it.eswmap.stubs;

import android.os.Looper;

import com.google.android.gms.maps.model.Marker;

import esw.mirozo.it.eswmap.MapsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The cluster renderer places the markers on its own threads.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        for (Marker marker : activity.getmMap().getMarkers()) {
            System.out.println("Marker: " + marker.getTitle() + " | " + marker.getSnippet() + " | " + marker.getPosition());
        }
    }
}
