/*
 * Supplies the original and thumbnail image URLs that the preview fragment fetches.
 */
package com.image.downloader.common.preview;

public interface PreviewSource {

    String getUrl();

    String getThumbnailUrl();
}
