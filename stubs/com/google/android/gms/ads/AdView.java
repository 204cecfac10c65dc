// Stand-in for Google Mobile Ads' banner view: no ad server is reached here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is dropped; the real AdView keeps it.
     */
    public void setAdListener(AdListener adListener) {
    }

    // The request reaches no server and no answer comes back, so the listener hears nothing.
    public void loadAd(AdRequest adRequest) {
    }
}
