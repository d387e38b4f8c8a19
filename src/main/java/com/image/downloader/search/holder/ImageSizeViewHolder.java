/*
 * Binds an image result into a cell whose height follows the image's aspect ratio, shows the pixel
 * size as text and loads the image with its thumbnail as a fallback.
 */
package com.image.downloader.search.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chk.goo.lib.recycler.DataHolder;
import chk.goo.lib.view.WidthHeightRatioFrameLayout;

import com.image.downloader.R;
import com.image.downloader.common.preview.ImageLoader;
import com.image.downloader.search.model.bean.ImageResult;

public class ImageSizeViewHolder extends DataHolder<ImageResult> {
    
    private final WidthHeightRatioFrameLayout ratioContainer;
    private final ImageView imageView;
    private final TextView sizeText;
    
    public ImageSizeViewHolder(View itemView) {
        super(itemView);
    
        ratioContainer = itemView.findViewById(R.id.fl_image_container);
        imageView = itemView.findViewById(R.id.image);
        sizeText = itemView.findViewById(R.id.tv_size);
    }
    
    @Override
    public void onItemBound() {
        ImageResult item = getItem();
        int width = item.getWidth();
        int height = item.getHeight();
        
        float ratio;
        // The ratio is height over width, with 1.0f forcing float division, clamped to 0.4 to 2.0.
        // For example, 1000x200 gives 0.2, raised to 0.4, and 300x900 gives 3.0, capped at 2.0.
        if (width > 0 && height > 0) {
            sizeText.setText(width + "x" + height);
            sizeText.setVisibility(View.VISIBLE);
            ratio = 1.0f * height / width;
            if (ratio < 0.4f) {
                ratio = 0.4f;
            } else if (ratio > 2.0f) {
                ratio = 2f;
            }
        } else {
            // A zero or negative dimension means the size is unknown, so the label is hidden and
            // the cell falls back to square.
            sizeText.setText("");
            sizeText.setVisibility(View.GONE);
            ratio = 1.0f;
        }
        
        ratioContainer.setHeightRatio(ratio);
        ImageLoader.loadImage(imageView, item.getUrl(), item.getThumbnailUrl());
    }
}
