/*
 * Keeps one process-wide cache of ad views keyed by ad unit id: banner AdViews, created on first
 * show and moved between containers, and lists of native ad views filled by one AdLoader request
 * per unit. loadNativeAd starts a request only when the unit has no list yet. Each loaded ad is
 * wrapped in a NativeAdTemplateView and appended, and getNativeAdView reads the list by position.
 * destroyNativeAds drops and destroys a unit's list. A callback whose request list was since
 * removed or replaced destroys its ad instead of adding it.
 */
package com.image.downloader.common.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import chk.goo.lib.lifecycle.BaseApplication;
import chk.goo.lib.log.LogUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Admob general utils
 */
public class AdManager {

    /**
     * Created lazily in getInstance with double-checked locking on the class.
     */
    private static AdManager instance;

    /**
     * One banner per unit id, which nothing here removes, so later shows reuse the same view and
     * its loaded ad.
     */
    private final HashMap<String, AdView> adViews;
    /**
     * An entry existing for a unit, even an empty one, marks a request as started, and that keeps
     * loadNativeAd from asking again.
     */
    private final HashMap<String, List<NativeAdTemplateView>> nativeAdLists = new HashMap<>();

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    private AdManager() {
        adViews = new HashMap<>();
    }

    /**
     * Removing the list first makes any pending callbacks for it see a mismatch and destroy their
     * own ads. An unknown id does nothing.
     */
    public void destroyNativeAds(String adUnitId) {
        List<NativeAdTemplateView> list = nativeAdLists.remove(adUnitId);
        if (list != null) {
            for (NativeAdTemplateView view : list) {
                view.destroy();
            }
        }
    }

    /**
     * Returns null for an unknown unit, an empty list or an out-of-range position. For example,
     * with two ads loaded, position 2 gives null, and positions follow the order the ads arrived
     * in.
     */
    public View getNativeAdView(String adUnitId, int position) {
        List<NativeAdTemplateView> list = nativeAdLists.get(adUnitId);
        if (list == null || list.isEmpty()) {
            return null;
        }
        if (position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    public void loadNativeAd(final String adUnitId) {
        List<NativeAdTemplateView> list = nativeAdLists.get(adUnitId);
        if (list == null) {
            // The application context is used, so the created views are not tied to any one
            // activity.
            final Context context = BaseApplication.getInstance();
            final List<NativeAdTemplateView> nativeAdViews = new ArrayList<>();
            // The list is stored before the request starts, so calls made while it loads find it
            // and don't start a second request.
            nativeAdLists.put(adUnitId, nativeAdViews);
            // One request asks for up to 3 ads, and each arrives separately through the loaded
            // listener.
            new AdLoader.Builder(context, adUnitId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                            LogUtils.debug("AdManager loadNativeAd onUnifiedNativeAdLoaded " + nativeAd);
                            // The identity check compares the current map entry with the list this
                            // request created. After destroyNativeAds, or a newer request, the ad
                            // is released instead of shown.
                            if (nativeAdLists.get(adUnitId) != nativeAdViews) {
                                if (nativeAd != null) {
                                    nativeAd.destroy();
                                }
                                return;
                            }
                            if (nativeAd != null) {
                                // Each ad gets its own template view, appended so its position
                                // matches load order.
                                NativeAdTemplateView adView = new NativeAdTemplateView(context);
                                nativeAdViews.add(adView);
                                adView.setNativeAd(nativeAd);
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            LogUtils.warn("AdManager loadNativeAd onAdFailedToLoad " + errorCode);
                            // With no ad loaded, the list is dropped so a later call asks again.
                            if (nativeAdLists.get(adUnitId) == nativeAdViews && nativeAdViews.isEmpty()) {
                                nativeAdLists.remove(adUnitId);
                            }

                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build()
                    .loadAds(new AdRequest.Builder().build(), 3);
        }
    }

    /**
     * Defaults to inserting at index 0 with full width and wrap-content height.
     */
    public void showBannerAd(String adUnitId, ViewGroup container) {
        showBannerAd(adUnitId, container, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showBannerAd(String adUnitId, ViewGroup container, int index, ViewGroup.LayoutParams params) {
        // An empty id or null container does nothing, and no view is created.
        if (TextUtils.isEmpty(adUnitId) || container == null) {
            return;
        }
        AdView adView = adViews.get(adUnitId);
        if (adView == null) {
            // The view is built once per unit with the application context and loads its ad right
            // away.
            adView = new AdView(container.getContext().getApplicationContext());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(adUnitId);
            adView.loadAd(new AdRequest.Builder().build());
            adViews.put(adUnitId, adView);
        }
        ViewGroup parent = (ViewGroup) adView.getParent();
        // If the banner is already in this container, it is left as is, so the fade doesn't
        // restart.
        if (parent == container) {
            return;
        }
        if (parent != null) {
            // A view can have only one parent, so it is detached from its previous container
            // before addView, which would otherwise throw.
            parent.removeView(adView);
        }
        // Any running fade is cancelled before the view is reset to transparent and faded in over
        // 300 ms.
        adView.animate().cancel();
        container.addView(adView, index, params);
        adView.setAlpha(0f);
        adView.animate().alpha(1f).setDuration(300).start();
    }
}
