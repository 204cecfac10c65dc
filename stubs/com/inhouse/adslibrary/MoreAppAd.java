// Stand-in for the in-house ads library's more-apps view: it shows its "other apps" label, and the list
// that would follow it never arrives, since no ads server is reached here; a request is only logged.
package com.inhouse.adslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreAppAd extends LinearLayout {

    public TextView otherapps;

    public MoreAppAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        otherapps = new TextView(context);
        otherapps.setText("Other apps");
        addView(otherapps);
    }

    public void load(String devName) {
    }

    public void requestandload(String packageName, String devName) {
        Log.i("MoreAppAd", "apps requested for " + packageName + " by " + devName);
    }

    public void settextcolor(int color) {
    }

    public void settypeface(Typeface typeface, int style) {
    }
}
