// Stand-in for Google's ads SDK (not served, not rebuilt): a banner that is an empty View.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing here, unlike the SDK, which requests a banner and displays it.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
