/*
 * Pairs an image result with an integer position; both fields are final and set once by the
 * constructor.
 */
package com.image.downloader.search.event;

import com.image.downloader.search.model.bean.ImageResult;

public class IndexedImage {
    
    public final int position;
    public final ImageResult item;
    
    public IndexedImage(int position, ImageResult imageItem) {
        this.position = position;
        this.item = imageItem;
    }
}
