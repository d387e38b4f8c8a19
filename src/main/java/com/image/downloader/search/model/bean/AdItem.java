/*
 * Result-list entry that stands for an ad instead of an image; the URL and size fields it inherits
 * stay unset.
 */
package com.image.downloader.search.model.bean;

/**
 * A native ad row placed between results: viewType is its adapter view type, slot the index of the
 * loaded ad it shows.
 */
public class AdItem extends ImageResult {

    public final int viewType;
    public final int slot;

    public AdItem(int viewType, int slot) {
        this.viewType = viewType;
        this.slot = slot;
    }
}
