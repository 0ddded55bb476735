/*
 * Fetches an RSS 2.0 feed with one blocking HTTP request and turns each channel item into an
 * RssItem with its title and description text. The URL is fixed at construction, and each getItems
 * call opens a new connection.
 */
package it.mirozo.alert;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of an RSS 2.0 feed over HTTP.
 */
public class RssReader {

    String url;

    public RssReader(String url) {
        this.url = url;
    }

    /**
     * The feed's items in order; throws when the feed can't be read.
     */
    public List<RssItem> getItems() throws IOException {
        // openConnection does not connect yet; the request goes out at getInputStream below, which
        // throws IOException when the host can't be reached or the server answers with an error
        // status.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Document feed;
        try (InputStream in = connection.getInputStream()) {
            // A null charset lets Jsoup detect the encoding itself; the XML parser keeps RSS tags
            // such as link as ordinary elements.
            feed = Jsoup.parse(in, null, url, Parser.xmlParser());
        }
        List<RssItem> items = new ArrayList<RssItem>();
        for (Element element : feed.select("channel > item")) {
            RssItem item = new RssItem();
            // text() of an empty selection is an empty string, so a missing tag gives "" rather
            // than null.
            item.title = element.select("title").text();
            item.description = element.select("description").text();
            items.add(item);
        }
        return items;
    }
}
