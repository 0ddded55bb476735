/*
 * Tests ESWEvent.isValid against the type switches and the media choice of ESWDFilter, and the
 * picture and YouTube checks of Utils. Events come from hail, which sets the type "large hail" and
 * a fresh mutable list of the given URLs.
 */
package it.mirozo.eswd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ESWEventTest {

    private static final String PICTURE = "http://photos.example.org/hail.jpg";
    private static final String VIDEO = "https://www.youtube.com/watch?v=Hh5wind2026";

    private static ESWEvent hail(String... urls) {
        ESWEvent event = new ESWEvent();
        event.setType("large hail");
        event.setUrls(new ArrayList<>(Arrays.asList(urls)));
        return event;
    }

    private static ESWDFilter filter(ESWDFilter.Media media) {
        ESWDFilter filter = new ESWDFilter();
        filter.setMedia(media);
        return filter;
    }

    @Test
    public void aSwitchedOffTypeIsNotValid() {
        ESWDFilter filter = new ESWDFilter();
        filter.disableAll();
        filter.setTornado(true);
        // With every type off except tornado, a hail event fails; switching hail on is enough to
        // pass it.
        assertFalse(hail().isValid(filter));
        filter.setHail(true);
        assertTrue(hail().isValid(filter));
    }

    @Test
    public void eachMediaChoice() {
        // Rows follow the events array and columns are indexed by Media ordinal, so a fifth Media
        // value would run past each row. For example, the link-only event passes only ALL, while
        // the event with both a video and a picture passes all four.
        boolean[][] expected = {
                // ALL, ONLY_WITH_PICTURE, ONLY_WITH_VIDEO, ONLY_WITH_VIDEO_PICTURES
                {true, false, false, false},
                {true, true, false, false},
                {true, false, true, false},
                {true, true, true, true}};
        ESWEvent[] events = {hail("http://news.example.org/hail.html"), hail(PICTURE), hail(VIDEO), hail(VIDEO, PICTURE)};
        for (int e = 0; e < events.length; e++) {
            for (ESWDFilter.Media media : ESWDFilter.Media.values()) {
                assertEquals(e + " " + media, expected[e][media.ordinal()], events[e].isValid(filter(media)));
            }
        }
    }

    @Test
    public void picturesAndYoutubeLinks() {
        // The extension check ignores case and must match the end of the URL, so ".png.html" is
        // not a picture.
        assertTrue(Utils.isPicture("http://photos.example.org/a.PNG"));
        assertFalse(Utils.isPicture("http://news.example.org/a.png.html"));
        assertEquals("Hh5wind2026", Utils.getYoutubeId(VIDEO));
        // The id is read from both watch?v= and youtu.be links; a URL with neither gives null.
        assertEquals("Ab_3-x", Utils.getYoutubeId("https://youtu.be/Ab_3-x"));
        assertNull(Utils.getYoutubeId("http://news.example.org/youtube"));
    }
}
