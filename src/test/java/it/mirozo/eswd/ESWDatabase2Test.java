/*
 * Tests ESWDatabase2: coordinate and URL parsing, reading reports from an HTML table, the form
 * posted for one query window, and merging reports over a day. The window tests go through
 * getLastEventsFrom, which serves a fixed page from a local HTTP server and leaves the posted form
 * body in the form field for the assertions. The last test relies on StubServer instead.
 */
package it.mirozo.eswd;

import com.sun.net.httpserver.HttpServer;

import esw.mirozo.it.eswmap.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ESWDatabase2Test {

    /**
     * Formatted with a row id, a bold place name and text after that name; the type and
     * coordinates are fixed.
     */
    private static final String ROW = "<tr id=\"%s\"><td><b>tornado</b></td><td><p><b>%s</b>%s</p><p>45.464 N, 9.190 E</p></td><td><p>Seen.</p></td></tr>";

    /** The form that the last getLastEventsFrom posted. */
    private String form;

    @Test
    public void parsesCoordinates() {
        ESWDatabase2 database = new ESWDatabase2();
        // Expected results: three decimals kept, south and west turned negative, and -1 where no
        // coordinates are found.
        assertEquals(45.123, database.parseLatitude("45.1234 N, 9.456 E"), 0);
        assertEquals(-33.9, database.parseLatitude("33.900 S, 18.400 E"), 0);
        assertEquals(9.456, database.parseLongitude("45.123 N, 9.456 E"), 0);
        assertEquals(-9.057, database.parseLongitude("53.270 N, 9.057 W"), 0);
        assertEquals(-1, database.parseLatitude("somewhere"), 0);
        assertEquals(-1, database.parseLongitude("somewhere"), 0);
    }

    @Test
    public void findsEveryUrl() {
        // URLs are expected in order of appearance, with or without a scheme, and without the
        // comma or full stop that follows them.
        assertEquals(Arrays.asList("http://a.example.org/x.png", "www.example.org/page", "https://b.example.org/y.html"),
                new ESWDatabase2().findAllUrl("See http://a.example.org/x.png, www.example.org/page and https://b.example.org/y.html."));
    }

    @Test
    public void aRowThatLacksATagIsSkipped() throws IOException {
        // IT_2 gets an empty third argument, so it lacks the bracketed bold name; only it should
        // drop out, and the other two stay in page order.
        String page = "<table>" + String.format(ROW, "IT_1", "Milano", " (<b>Italy</b>)") + String.format(ROW, "IT_2", "Monza", "")
                + String.format(ROW, "IT_3", "Como", " (<b>Italy</b>)") + "</table>";
        assertEquals(Arrays.asList("IT_1", "IT_3"), ids(getLastEventsFrom(page, new Date())));
    }

    @Test
    public void aWindowThatCrossesMidnightStartsOnThePreviousDay() throws IOException {
        // At 02:30 a 4-hour window runs from hour 22 of the previous day to hour 02, with the
        // hours zero-padded.
        getLastEventsFrom("<table></table>", new GregorianCalendar(2026, Calendar.DECEMBER, 17, 2, 30).getTime());
        assertTrue(form, form.contains("start_date=16-12-2026") && form.contains("query_start_hour=22"));
        assertTrue(form, form.contains("end_date=17-12-2026") && form.contains("query_end_hour=02"));
    }

    /** Queries one 4-hour window ending at sysdate from a server that answers with page. */
    private List<ESWEvent> getLastEventsFrom(String page, Date sysdate) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" catches every request path, and each request overwrites form with its
        // body.
        server.createContext("/", exchange -> {
            form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String port = System.getProperty("http.proxyPort");
        // Points http.proxyPort at this server for the call only; the finally block restores the
        // earlier value and stops the server even if the query throws.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            return new ESWDatabase2().getLastEvents(sysdate, 4, new ESWDFilter());
        } finally {
            System.setProperty("http.proxyPort", port);
            server.stop(0);
        }
    }

    @Test
    public void aReportFoundByTwoWindowsShowsOnce() throws IOException {
        StubServer.start();
        // Each of the four ids is expected exactly once, in this order.
        assertEquals(Arrays.asList("IT_1001", "FR_1002", "DE_1003", "PL_1004"), ids(new ESWDatabase2().getLast24HEvents(new ESWDFilter())));
    }

    private static List<String> ids(List<ESWEvent> events) {
        List<String> ids = new ArrayList<>();
        for (ESWEvent event : events) {
            ids.add(event.getId());
        }
        return ids;
    }
}
