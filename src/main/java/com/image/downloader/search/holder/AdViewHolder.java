/*
 * Binds an ad row by asking the shared AdManager for a native ad view for the item's slot and
 * moving that view into this row's container. When no ad view is available, the row collapses
 * instead.
 */
package com.image.downloader.search.holder;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import chk.goo.lib.recycler.DataHolder;

import com.image.downloader.R;
import com.image.downloader.common.ads.AdManager;
import com.image.downloader.search.model.bean.AdItem;

public class AdViewHolder extends DataHolder<AdItem> {
    
    private final FrameLayout adContainer;
    
    public AdViewHolder(View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.fl_ad_container);
    }
    
    @Override
    public void onItemBound() {
        AdItem item = getItem();
        View nativeAdView = AdManager.getInstance().getNativeAdView("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", item.slot);
        // Assumes the row's layout params are MarginLayoutParams; any other type throws
        // ClassCastException here.
        ViewGroup.MarginLayoutParams layoutParams =
            (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        
        // With no ad view, zero height and zero top margin make the row take no space in the list.
        if (nativeAdView == null) {
            layoutParams.height = 0;
            layoutParams.topMargin = 0;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = itemView.getResources().getDimensionPixelOffset(R.dimen.item_space);
    
            // A view can have only one parent, so an ad view still attached elsewhere, such as to
            // another recycled row, is detached before addView, which would otherwise throw. If it
            // is already in this container, nothing is re-added.
            ViewParent parent = nativeAdView.getParent();
            if (parent != adContainer) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(nativeAdView);
                }
                adContainer.removeAllViews();
                FrameLayout.LayoutParams containerLp =
                    new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adContainer.addView(nativeAdView, containerLp);
            }
        }
    }
}
