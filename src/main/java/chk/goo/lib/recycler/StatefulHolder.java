/*
 * A single RecyclerView holder that shows one of a loading, empty or error view inside a
 * FrameLayout, to signal list state. Each show call records the state, adds any assigned view that
 * has no parent yet to the container, and makes only the view for that state visible. A tap on the
 * container in the empty or error state switches to loading and calls the retry listener.
 * Attaching to the window in the initial or error state does the same, so scrolling the holder
 * into view can start the next load.
 */
package chk.goo.lib.recycler;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * like loading view, empty view, error view
 */
public class StatefulHolder extends DataHolder implements View.OnClickListener {

    public interface RetryListener {
        void onRetry();
    }

    public static StatefulHolder create(Context context) {
        return create(context, LinearLayout.VERTICAL);
    }

    /**
     * Vertical lists get a full-width, wrap-height container; any other orientation gets wrap
     * width and full height.
     */
    public static StatefulHolder create(Context context, int orientation) {
        FrameLayout container = new FrameLayout(context);
        if (orientation == LinearLayout.VERTICAL) {
            container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        }
        return new StatefulHolder(container);
    }

    private static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The state field starts at 0, which matches none of these values, so the first show call
     * always proceeds.
     */
    private static final int STATE_INITIAL = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_EMPTY = 3;
    private static final int STATE_ERROR = 4;

    private final FrameLayout container;

    private View loadingView;
    private View emptyView;
    private View errorView;

    private RetryListener listener;

    private int state = 0;

    /**
     * Private, so instances come only from create, which builds the container; the container
     * itself receives the taps.
     */
    private StatefulHolder(FrameLayout container) {
        super(container);
        this.container = container;
        this.container.setOnClickListener(this);
    }

    public void setContainerLayoutParams(RecyclerView.LayoutParams params) {
        this.container.setLayoutParams(params);
    }

    public FrameLayout getContainer() {
        return container;
    }

    public void showInitial() {
        showState(STATE_INITIAL);
    }

    public void showLoading() {
        showState(STATE_LOADING);
    }

    public void showEmpty() {
        showState(STATE_EMPTY);
    }

    public void showError() {
        showState(STATE_ERROR);
    }

    public void setRetryListener(RetryListener listener) {
        this.listener = listener;
    }

    /**
     * In all three setters, replacing a view removes the old one from the container at once, but
     * the new one is only added by the next show call that changes the state.
     */
    public void setLoadingView(View loadingView) {
        if (this.loadingView != null) {
            container.removeView(this.loadingView);
        }
        this.loadingView = loadingView;
    }

    public void setEmptyView(View emptyView) {
        if (this.emptyView != null) {
            container.removeView(this.emptyView);
        }
        this.emptyView = emptyView;
    }

    public void setErrorView(View errorView) {
        if (this.errorView != null) {
            container.removeView(this.errorView);
        }
        this.errorView = errorView;
    }

    private void showState(int state) {
        // Repeating the current state does nothing, so a view assigned since the last change stays
        // out of the container until the state differs.
        if (state == this.state) {
            return;
        }
        attachViews();
        this.state = state;
        switch (this.state) {
            // Initial and loading look the same; they differ only in how onViewAttached treats
            // them.
            case STATE_INITIAL:
            case STATE_LOADING:
                setViewVisibility(loadingView, View.VISIBLE);
                setViewVisibility(emptyView, View.GONE);
                setViewVisibility(errorView, View.GONE);
                break;
            case STATE_EMPTY:
                setViewVisibility(loadingView, View.GONE);
                setViewVisibility(emptyView, View.VISIBLE);
                setViewVisibility(errorView, View.GONE);
                break;
            case STATE_ERROR:
                setViewVisibility(loadingView, View.GONE);
                setViewVisibility(emptyView, View.GONE);
                setViewVisibility(errorView, View.VISIBLE);
                break;
        }
    }

    private void attachViews() {
        if (loadingView != null && loadingView.getParent() == null) {
            container.addView(loadingView);
        }
        if (emptyView != null && emptyView.getParent() == null) {
            container.addView(emptyView);
        }
        if (errorView != null && errorView.getParent() == null) {
            container.addView(errorView);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps in the loading or initial state are ignored, so a retry is not started again while
        // one is pending.
        if (state == STATE_ERROR || state == STATE_EMPTY) {
            showLoading();
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        // An error state retries on attach, while an empty state waits for a tap; for example, a
        // holder left in error and scrolled back into view switches to loading and calls onRetry
        // once.
        if (state == STATE_INITIAL || state == STATE_ERROR) {
            showLoading();
            if (listener != null) {
                listener.onRetry();
            }
        }
    }
}
