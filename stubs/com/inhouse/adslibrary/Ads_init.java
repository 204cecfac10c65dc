// Stand-in for the in-house ads library's set-up: no ads server is reached here, so no ad or app list
// ever loads; a request is only logged.
package com.inhouse.adslibrary;

import android.content.Context;
import android.util.Log;

public class Ads_init {

    public Ads_init(Context context, String packageName, String devName) {
        Log.i("Ads_init", "interstitial requested for " + packageName + " by " + devName);
    }

    public static boolean isMoreAppsLoaded() {
        return false;
    }

    public static boolean isLoaded() {
        return false;
    }

    public static void showInterstitialAd(Context context, String packageName, String devName) {
    }
}
