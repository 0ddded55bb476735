// Stand-in for the AppLovin ads SDK (an ad service, not rebuilt here): no ad service is
// reached, so no rewarded video is ever ready.
package com.applovin.adview;

import android.content.Context;

public class AppLovinIncentivizedInterstitial {

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(Object adLoadListener) {
    }

    public boolean isAdReadyToDisplay() {
        return false;
    }

    public void show(Context context) {
    }
}
