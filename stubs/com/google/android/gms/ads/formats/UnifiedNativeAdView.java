// Stand-in for the Google Mobile Ads SDK, which the registry does not serve: a container that only keeps the asset views and the ad it is given.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    private MediaView mediaView;
    private View bodyView;
    private View headlineView;
    private View callToActionView;
    private View iconView;
    private View advertiserView;
    private View storeView;
    private View starRatingView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView view) {
        this.mediaView = view;
    }

    public void setBodyView(View view) {
        this.bodyView = view;
    }

    public void setHeadlineView(View view) {
        this.headlineView = view;
    }

    public void setCallToActionView(View view) {
        this.callToActionView = view;
    }

    public void setIconView(View view) {
        this.iconView = view;
    }

    public void setAdvertiserView(View view) {
        this.advertiserView = view;
    }

    public void setStoreView(View view) {
        this.storeView = view;
    }

    public void setStarRatingView(View view) {
        this.starRatingView = view;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        // The SDK's view registers itself with the ad here to track impressions and clicks on the
        // asset views; this stub only stores the reference.
        this.nativeAd = ad;
    }
}
