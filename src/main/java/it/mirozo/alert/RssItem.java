package it.mirozo.alert;

/**
 * One item of an RSS feed.
 */
public class RssItem {

    String title;
    String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
