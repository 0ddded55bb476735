// Replacement for the link-preview library (not served by any registry), written with jsoup:
// it fetches the page off the main thread and reads its title, description, canonical address
// and pictures from the Open Graph and HTML tags.
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.net.URL;

/**
 * makePreview calls onPre on the calling thread, fetches on a new thread, then posts onPos to the
 * main looper; if an exception stops the fetch, isNull is true and the fields filled before it
 * stay set.
 */
public class TextCrawler {

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        callback.onPre();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                boolean isNull = false;
                try {
                    content.url = url.contains("://") ? url : "http://" + url;
                    Document page = Jsoup.connect(content.url).get();
                    content.title = first(page, "meta[property=og:title]", page.title());
                    content.description = first(page, "meta[property=og:description]",
                            first(page, "meta[name=description]", ""));
                    Element canonical = page.selectFirst("link[rel=canonical]");
                    content.cannonicalUrl = canonical != null ? canonical.absUrl("href") : new URL(content.url).getHost();
                    for (Element image : page.select("meta[property=og:image]")) {
                        content.images.add(image.absUrl("content"));
                    }
                    for (Element image : page.select("img[src]")) {
                        content.images.add(image.absUrl("src"));
                    }
                } catch (Exception e) {
                    isNull = true;
                }
                final boolean result = isNull;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(content, result);
                    }
                });
            }
        }).start();
    }

    private static String first(Document page, String query, String fallback) {
        Element element = page.selectFirst(query);
        return element != null ? element.attr("content") : fallback;
    }
}
