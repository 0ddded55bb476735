// Stand-in for the device's WebView engine: a Robolectric shadow of android.webkit.WebView under
// which a page loaded with loadData finishes as on a device, so onPageFinished reaches the
// client that the code sets.
package esw.mirozo.it.eswmap.stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadData(data, mimeType, encoding);
    }
}
