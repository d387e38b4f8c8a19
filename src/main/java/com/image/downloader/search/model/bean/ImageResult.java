/*
 * Base bean for search results, exposing URLs and size through getters only. The fields are
 * protected and filled by subclasses, because this class has no setters.
 */
package com.image.downloader.search.model.bean;

import com.image.downloader.common.preview.PreviewSource;

/**
 * One image found by a search: its full-size URL, a thumbnail URL and the full size in pixels (0
 * when unknown).
 */
public class ImageResult implements PreviewSource {

    protected String url;
    protected String thumbnailUrl;
    protected int width;
    protected int height;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
