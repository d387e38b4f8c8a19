/*
 * Forwards image loads to the library loader with shared option presets: a grey placeholder and
 * error colour with cross-fade, and a variant that also waits for layout. A call with no listener
 * and no thumbnail reuses a preset as is. Any other call copies the preset and sets the listener
 * and thumbnail URL on the copy, leaving the shared preset unchanged.
 */
package com.image.downloader.common.preview;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import chk.goo.lib.image.ImageLoader.ImageListener;
import chk.goo.lib.image.ImageLoader.ImageOptions;

import com.image.downloader.R;

/**
 * 图片加载辅助类
 */
public class ImageLoader {

    public static final ImageOptions<Drawable> defaultOptions = new ImageOptions<Drawable>()
            .setPlaceholderResId(R.color.color_bg_main_grey)
            .setErrorResId(R.color.color_bg_main_grey)
            .setCrossFade(true);

    /**
     * Built from a copy, so setting waitForLayout leaves defaultOptions unchanged.
     */
    public static final ImageOptions<Drawable> fadeOptions = defaultOptions.copy()
            .setWaitForLayout(true);

    public static void loadImage(ImageView view, String url) {
        loadImage(view, url, null, null);
    }

    public static void loadImage(ImageView view, String url, String thumbnail, ImageListener<Drawable> listener) {
        ImageOptions<Drawable> options;
        // For example, a null listener with an empty thumbnail reuses defaultOptions, while a
        // thumbnail of "t.jpg" gets a copy whose url is "t.jpg".
        if (listener == null && TextUtils.isEmpty(thumbnail)) {
            options = defaultOptions;
        } else {
            options = defaultOptions.copy();
            options.setListener(listener);
            options.setUrl(thumbnail);
        }
        loadRequest(view, url, options);
    }

    /**
     * Unlike the two-argument loadImage, this uses the layout-waiting fadeOptions.
     */
    public static void loadImage(ImageView view, String url, String thumbnail) {
        loadImageWithOptions(view, url, thumbnail, null);
    }

    /**
     * Chooses options the same way as loadImage, but starts from fadeOptions.
     */
    public static void loadImageWithOptions(ImageView view, String url, String thumbnail, ImageListener<Drawable> listener) {
        ImageOptions<Drawable> options;
        if (listener == null && TextUtils.isEmpty(thumbnail)) {
            options = fadeOptions;
        } else {
            options = fadeOptions.copy();
            options.setListener(listener);
            options.setUrl(thumbnail);
        }
        loadRequest(view, url, options);
    }

    /**
     * options may be null; the preview fragment passes null and lets the library loader apply its own
     * behaviour.
     */
    public static void loadRequest(ImageView view, String url, ImageOptions<Drawable> options) {
        chk.goo.lib.image.ImageLoader.load(view, url, options);
    }
}
