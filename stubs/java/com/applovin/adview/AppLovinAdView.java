// Stand-in for the AppLovin ads SDK (an ad service, not rebuilt here): an empty banner, since
// no ad is served here.
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends View {

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
    }

    public void loadNextAd() {
    }
}
