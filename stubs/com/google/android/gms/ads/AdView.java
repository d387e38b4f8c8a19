// Stand-in for the Google Mobile Ads SDK, which the registry does not serve: a banner that stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        // Unlike the Google Mobile Ads SDK, which throws once an ad size has already been set,
        // this stub just overwrites it.
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Serves no ad, so the banner keeps no children.
     */
    public void loadAd(AdRequest request) {
    }
}
