// Replacement for the link-preview library (not served by any registry): what a page tells of
// itself.
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {

    String url = "";
    String cannonicalUrl = "";
    String title = "";
    String description = "";
    final List<String> images = new ArrayList<String>();

    public String getUrl() {
        return url;
    }

    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }
}
