/*
 * Shows one unified native ad in an inflated template. setNativeAd copies the ad's headline, body,
 * call to action, icon, and advertiser, store or star rating into the template's child views. It
 * registers each filled view with the UnifiedNativeAdView and then binds the ad to it. The ad is
 * kept so that destroy can release it later.
 */
package com.image.downloader.common.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import chk.goo.lib.view.StarRateView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.image.downloader.R;

public class NativeAdTemplateView extends FrameLayout {

    private final UnifiedNativeAdView adView;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView bodyText;
    private final StarRateView ratingBar;
    private final Button ctaButton;
    private final ImageView iconView;
    private final MediaView mediaView;

    /**
     * Null until setNativeAd, and destroy releases whatever ad it holds.
     */
    private UnifiedNativeAd nativeAd;

    public NativeAdTemplateView(Context context) {
        this(context, null, 0);
    }

    /**
     * Inflates the template attached to this frame, then looks up each child view once.
     */
    public NativeAdTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_native_ad_template, this, true);

        adView = findViewById(R.id.native_ad_view);
        primaryText = findViewById(R.id.primary);
        secondaryText = findViewById(R.id.secondary);
        bodyText = findViewById(R.id.body);
        ratingBar = findViewById(R.id.rating_bar);
        // Disabled so the stars only display the rating and can't be changed by touch.
        ratingBar.setEnabled(false);
        ctaButton = findViewById(R.id.cta);
        iconView = findViewById(R.id.icon);
        mediaView = findViewById(R.id.media_view);
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * nativeAd must not be null, since getIcon is called on it directly. Calling again replaces
     * the stored ad without destroying the old one.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        NativeAd.Image iconImage = nativeAd.getIcon();
        Drawable icon;
        if (iconImage == null) {
            icon = null;
        } else {
            icon = iconImage.getDrawable();
        }
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();

        adView.setMediaView(mediaView);
        bodyText.setText(body);
        adView.setBodyView(bodyText);
        adView.setHeadlineView(this.primaryText);
        primaryText.setText(headline);
        adView.setCallToActionView(this.ctaButton);
        ctaButton.setText(cta);

        // Without an icon, the image view is hidden and not registered as the icon asset.
        if (icon != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(icon);
            adView.setIconView(iconView);
        } else {
            iconView.setVisibility(GONE);
        }

        // The secondary line prefers the advertiser, then the store, else empty text, and only the
        // chosen asset view is registered.
        String secondaryValue;
        if (!TextUtils.isEmpty(advertiser)) {
            secondaryValue = advertiser;
            adView.setAdvertiserView(secondaryText);
        } else if (!TextUtils.isEmpty(store)) {
            secondaryValue = store;
            adView.setStoreView(secondaryText);
        } else {
            secondaryValue = "";
        }

        // A positive rating replaces the secondary text with the star bar, so a 4.5 rating shows
        // 4.5 stars and hides the advertiser or store text. A null or 0 rating shows the text
        // instead.
        if (starRating != null && starRating > 0) {
            secondaryText.setVisibility(GONE);
            ratingBar.setVisibility(VISIBLE);
            ratingBar.setRate(starRating.floatValue());
            adView.setStarRatingView(ratingBar);
        } else {
            secondaryText.setText(secondaryValue);
            secondaryText.setVisibility(VISIBLE);
            ratingBar.setVisibility(GONE);
        }

        // Binding comes last, after every asset view has been registered on the ad view.
        adView.setNativeAd(nativeAd);
    }
}
