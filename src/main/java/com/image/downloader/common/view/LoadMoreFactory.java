/*
 * Builds a footer holder for a header/footer adapter that switches between loading, no-more and
 * error views, in a vertical or a horizontal variant. Both methods follow the same order: create
 * the holder, attach the retry listener, inflate three state views against its container, register
 * it as the adapter's footer, then put it in its initial state before returning it to the caller,
 * who drives its later state changes.
 */
package com.image.downloader.common.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import chk.goo.lib.recycler.HeaderFooterAdapter;
import chk.goo.lib.recycler.StatefulHolder;

import com.image.downloader.R;

public class LoadMoreFactory {
    
    public static StatefulHolder createLoadMore(HeaderFooterAdapter adapter, StatefulHolder.RetryListener listener) {
        StatefulHolder loadMore = StatefulHolder.create(adapter.getContext());
        loadMore.setRetryListener(listener);
        FrameLayout container = loadMore.getContainer();
        LayoutInflater layoutInflater = LayoutInflater.from(adapter.getContext());
        // Passing the container with attachToRoot false lets each layout's root params resolve
        // against a FrameLayout without adding the view to the container here.
        View loadingView = layoutInflater.inflate(R.layout.common_load_more_loading, container, false);
        View emptyView = layoutInflater.inflate(R.layout.common_load_more_no_more, container, false);
        View errorView = layoutInflater.inflate(R.layout.common_load_more_error, container, false);
        loadMore.setLoadingView(loadingView);
        loadMore.setEmptyView(emptyView);
        loadMore.setErrorView(errorView);
        // The footer is registered before showInitial, so the holder already belongs to the
        // adapter when its first state is set.
        adapter.addFooter(loadMore);
        loadMore.showInitial();
        return loadMore;
    }
    
    public static StatefulHolder createHorizontalLoadMore(HeaderFooterAdapter adapter, StatefulHolder.RetryListener listener) {
        // Same sequence as createLoadMore, except the holder is created with horizontal
        // orientation and the horizontal layout variants are inflated.
        StatefulHolder loadMore = StatefulHolder.create(adapter.getContext(), LinearLayout.HORIZONTAL);
        loadMore.setRetryListener(listener);
        FrameLayout container = loadMore.getContainer();
        LayoutInflater layoutInflater = LayoutInflater.from(adapter.getContext());
        View loadingView = layoutInflater.inflate(R.layout.common_horizontal_load_more_loading, container, false);
        View emptyView = layoutInflater.inflate(R.layout.common_horizontal_load_more_no_more, container, false);
        View errorView = layoutInflater.inflate(R.layout.common_horizontal_load_more_error, container, false);
        loadMore.setLoadingView(loadingView);
        loadMore.setEmptyView(emptyView);
        loadMore.setErrorView(errorView);
        adapter.addFooter(loadMore);
        loadMore.showInitial();
        return loadMore;
    }
    
}
