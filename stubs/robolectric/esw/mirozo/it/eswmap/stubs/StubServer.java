// Stand-in for the three web services the app reads (the severe-weather report query, the quake
// event service and the weather-alert feeds) and for the pages and pictures that reports link to.
// One HTTP server on 127.0.0.1 at the port of http.proxyPort, so the app reaches it through the
// JVM's proxy setting; it answers by the request's host from the files in stubs/data. Report and
// quake times are kept there as hours before now.
package esw.mirozo.it.eswmap.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class StubServer {

    private static final long HOUR = 3600 * 1000L;
    private static HttpServer server;

    /** Starts the server once for this JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    /** A data file's rows split at '|', without blank lines and '#' comments. */
    public static List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data(name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    static File data(String name) {
        return new File(System.getProperty("stubs.data", "stubs/data"), name);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (host.equals("www.eswd.eu")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, "text/html", reports(form(body)).getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("www.seismicportal.eu") && path.equals("/fdsnws/event/1/query")) {
                send(exchange, 200, "text/plain", quakes(query).getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("www.seismicportal.eu") && path.equals("/eventdetails.html")) {
                page(exchange, quakePage(query.get("unid")));
            } else if (host.equals("www.meteoalarm.eu") && path.startsWith("/documents/rss/")) {
                String feed = feed(path.substring("/documents/rss/".length()).replace(".rss", ""));
                send(exchange, feed == null ? 404 : 200, "application/rss+xml", feed == null ? new byte[0] : feed.getBytes(StandardCharsets.UTF_8));
            } else {
                File file = data("pages/" + host + path);
                if (file.isFile() && file.getCanonicalPath().startsWith(data("pages").getCanonicalPath())) {
                    send(exchange, 200, path.endsWith(".html") ? "text/html" : "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void page(HttpExchange exchange, String html) throws IOException {
        send(exchange, html == null ? 404 : 200, "text/html", html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    /**
     * The reports whose time falls from start hour of the start date to the end of end hour of the
     * end date and whose type switch is on, one table row each.
     * reports.txt: id|hours ago|switch|type|city|country|coordinates|info
     */
    private static String reports(Map<String, String> form) throws IOException, ParseException {
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy");
        long from = date.parse(form.get("start_date")).getTime() + Integer.parseInt(form.get("query_start_hour")) * HOUR;
        long to = date.parse(form.get("end_date")).getTime() + (Integer.parseInt(form.get("query_end_hour")) + 1) * HOUR;
        long now = System.currentTimeMillis();
        StringBuilder html = new StringBuilder("<html><body><table>\n");
        for (String[] r : rows("reports.txt")) {
            long time = now - (long) (Double.parseDouble(r[1]) * HOUR);
            if (time >= from && time < to && form.containsKey(r[2])) {
                html.append("<tr id=\"").append(r[0]).append("\"><td><b>").append(r[3]).append("</b></td>")
                        .append("<td><p><b>").append(r[4]).append("</b> (<b>").append(r[5]).append("</b>)</p><p>")
                        .append(r[6]).append("</p></td><td><p>").append(r[7]).append("</p></td></tr>\n");
            }
        }
        return html.append("</table></body></html>\n").toString();
    }

    /**
     * The quakes from start to end, times in UTC, by magnitude ascending, at most limit rows, after
     * a header.
     * quakes.txt: id|hours ago|latitude|longitude|depth|magnitude|place
     */
    private static String quakes(Map<String, String> query) throws IOException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long from = format.parse(query.get("start")).getTime();
        long to = format.parse(query.get("end")).getTime();
        long now = System.currentTimeMillis();
        List<String[]> kept = new ArrayList<>();
        for (String[] q : rows("quakes.txt")) {
            long time = now - (long) (Double.parseDouble(q[1]) * HOUR);
            if (time >= from && time <= to) {
                kept.add(q);
            }
        }
        // Only magnitude-asc reorders; any other orderby keeps quakes.txt order, whereas the FDSN
        // event service sorts by descending time by default. An empty result still gets 200 and
        // the header line, where the FDSN default for no data is 204, and every parameter but
        // start, end, orderby and limit is ignored here.
        if ("magnitude-asc".equals(query.get("orderby"))) {
            kept.sort(Comparator.comparingDouble(q -> Double.parseDouble(q[5])));
        }
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : kept.size();
        StringBuilder text = new StringBuilder("#EventID | Time | Latitude | Longitude | Depth/km | Author | Catalog | Contributor | ContributorID | MagType | Magnitude | MagAuthor | EventLocationName\n");
        for (String[] q : kept.subList(0, Math.min(limit, kept.size()))) {
            String time = format.format(new Date(now - (long) (Double.parseDouble(q[1]) * HOUR)));
            text.append(String.join("|", q[0], time, q[2], q[3], q[4], "EMSC", "EMSC-RTS", "EMSC", q[0], "ml", q[5], "EMSC", q[6])).append('\n');
        }
        return text.toString();
    }

    private static String quakePage(String id) throws IOException {
        for (String[] q : rows("quakes.txt")) {
            if (q[0].equals(id)) {
                String title = "M " + q[5] + " - " + q[6];
                return "<html><head><title>" + title + "</title><meta name=\"description\" content=\"Earthquake of magnitude "
                        + q[5] + " at " + q[4] + " km depth, " + q[6] + "\"></head><body><h1>" + title + "</h1></body></html>";
            }
        }
        return null;
    }

    /**
     * An RSS 2.0 feed: an item titled with the country's name, then one item per region.
     * countries.txt: code|name; alerts.txt: code|region|flags|text
     */
    private static String feed(String code) throws IOException {
        String name = null;
        for (String[] c : rows("countries.txt")) {
            if (c[0].equals(code)) {
                name = c[1];
            }
        }
        if (name == null) {
            return null;
        }
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(name).append("</title>\n<item><title>").append(name).append("</title><description></description></item>\n");
        for (String[] a : rows("alerts.txt")) {
            if (a[0].equals(code)) {
                StringBuilder table = new StringBuilder("<table><tr>");
                for (String flag : a[2].split(" ")) {
                    table.append("<td class=\"wflag-").append(flag).append("\">&nbsp;</td>");
                }
                table.append("</tr><tr><td>english: ").append(a[3]).append("</td></tr></table>");
                rss.append("<item><title>").append(a[1]).append("</title><description><![CDATA[").append(table).append("]]></description></item>\n");
            }
        }
        return rss.append("</channel></rss>\n").toString();
    }
}
