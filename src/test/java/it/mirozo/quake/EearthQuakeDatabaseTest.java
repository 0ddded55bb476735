/*
 * Tests EearthQuakeDatabase on the quake feed that StubServer serves. It covers the magnitude
 * threshold and the order of a week's quakes, the fields read from one entry, and the text form.
 * It also covers quake times under a non-UTC default zone, and MagnitudeSorter.
 */
package it.mirozo.quake;

import esw.mirozo.it.eswmap.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EearthQuakeDatabaseTest {

    @Test
    public void keepsTheLastWeeksQuakesStrictlyAboveTheThreshold() throws IOException {
        StubServer.start();
        EearthQuakeDatabase database = new EearthQuakeDatabase();
        database.initWeek(2.0);
        List<Double> magnitudes = new ArrayList<>();
        for (Quake quake : database.getArrQuake()) {
            magnitudes.add(quake.getMagnitude());
        }
        // With threshold 2.0, seven quakes are expected in ascending magnitude, so get(0) below is
        // the 2.5 one.
        assertEquals(Arrays.asList(2.5, 3.0, 3.6, 4.0, 4.8, 5.5, 6.1), magnitudes);
        Quake iceland = database.getArrQuake().get(0);
        assertEquals("ICELAND", iceland.getAddrees());
        assertEquals(-21.33, iceland.getLongitude(), 0);
        // Depth is kept as text, and the link is expected to carry the entry's unid.
        assertEquals("5.0", iceland.getDepth());
        assertEquals("http://www.seismicportal.eu/eventdetails.html?unid=20260003", iceland.getLink().toString());
        // toString is expected to give one line per quake, split on the platform line separator.
        String[] lines = database.toString().split(System.getProperty("line.separator"));
        assertEquals(7, lines.length);
        assertTrue(lines[0].contains("ICELAND"));
    }

    @Test
    public void quakeTimesAreRightOutsideUtc() throws IOException {
        StubServer.start();
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed for this test only and restored in finally, so other tests
        // keep their own.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            EearthQuakeDatabase database = new EearthQuakeDatabase();
            database.initWeek(6.0);
            Quake newZealand = database.getArrQuake().get(0);
            // Of the magnitudes above, only 6.1 exceeds 6.0, so this is that quake. It is expected
            // 150 hours (540,000,000 ms) before now, within 60,000 ms.
            assertEquals(System.currentTimeMillis() - 150 * 3600 * 1000L, newZealand.getDate().getTime(), 60 * 1000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void magnitudeSorterOrdersByMagnitude() {
        List<Quake> quakes = new ArrayList<>();
        for (double magnitude : new double[] {4.8, 2.5, 6.1, 2.5}) {
            Quake quake = new Quake();
            quake.setMagnitude(magnitude);
            quakes.add(quake);
        }
        quakes.sort(new MagnitudeSorter());
        // The two equal 2.5 entries come first, then the rest ascending.
        assertEquals(2.5, quakes.get(0).getMagnitude(), 0);
        assertEquals(2.5, quakes.get(1).getMagnitude(), 0);
        assertEquals(4.8, quakes.get(2).getMagnitude(), 0);
        assertEquals(6.1, quakes.get(3).getMagnitude(), 0);
    }
}
