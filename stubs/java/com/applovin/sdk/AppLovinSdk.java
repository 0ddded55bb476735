// Stand-in for the AppLovin ads SDK (an ad service, not rebuilt here): there is nothing to start.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
