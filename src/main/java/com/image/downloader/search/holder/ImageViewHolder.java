/*
 * Binds an image result as a thumbnail and shows a selection marker only on the row whose position
 * equals the selected position reported by the holder's attached data.
 */
package com.image.downloader.search.holder;

import android.view.View;
import android.widget.ImageView;

import chk.goo.lib.recycler.DataHolder;
import chk.goo.lib.recycler.HeaderFooterAdapter;

import com.image.downloader.R;
import com.image.downloader.common.preview.ImageLoader;
import com.image.downloader.search.model.bean.ImageResult;

public class ImageViewHolder extends DataHolder<ImageResult> {
    
    private final ImageView imageView;
    private final View selectFlagView;
    
    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image);
        selectFlagView = itemView.findViewById(R.id.select_flag);
    }
    
    @Override
    public void onItemBound() {
        ImageResult item = getItem();
        ImageLoader.loadImage(imageView, item.getThumbnailUrl());
        // Assumes the holder's attached data is a non-null SelectionProvider; a null one throws on
        // the next line.
        SelectionProvider selectionProvider = getData();
        int selected = selectionProvider.getSelectedPosition();
        selectFlagView.setVisibility(selected == getPosition() ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Supplies the selected position and also receives item clicks through the extended listener.
     */
    public interface SelectionProvider extends HeaderFooterAdapter.OnItemClickListener<ImageResult> {
        
        int getSelectedPosition();
    }
}
