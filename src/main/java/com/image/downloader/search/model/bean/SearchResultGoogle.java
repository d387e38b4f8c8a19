/*
 * ImageResult that fastjson fills through annotated setters, mapping short JSON keys onto the
 * protected fields inherited from ImageResult.
 */
package com.image.downloader.search.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An image result read from the JSON that the search page holds for each image: "ou" is the
 * original image, "tu" its thumbnail, "ow" and "oh" the original size.
 */
public class SearchResultGoogle extends ImageResult {

    @JSONField(name = "ou")
    public void setUrl(String url) {
        this.url = url;
    }

    @JSONField(name = "tu")
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @JSONField(name = "ow")
    public void setWidth(int width) {
        this.width = width;
    }

    @JSONField(name = "oh")
    public void setHeight(int height) {
        this.height = height;
    }
}
