/*
 * Shows one of four children, found by id after inflation, for loading, error, empty and content,
 * and switches between them with a 300 ms alpha cross-fade. All four start hidden at alpha 0. Each
 * switch makes both the old and new views visible, fades the old one out and the new one in, and
 * then hides the old one. A tap on the empty or error view, once the fade has finished, switches
 * to loading and calls the retry listener.
 */
package chk.goo.lib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import chk.goo.lib.R;

/**
 * support @loadingView, @emptyView, @errorView, @contentView
 */
public class LoadingContentView extends StatefulView implements View.OnClickListener {

    public interface RetryListener {

        void onRetry();
    }

    private View loadingView;
    private View errorView;
    private View emptyView;
    private View contentView;

    private View currentView;

    private Animator currentAnimator;
    private boolean animating;

    private RetryListener retryListener;

    public LoadingContentView(Context context) {
        this(context, null);
    }

    public LoadingContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        emptyView = findViewById(R.id.empty_view);
        contentView = findViewById(R.id.content_view);

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);

        loadingView.setAlpha(0);
        errorView.setAlpha(0);
        emptyView.setAlpha(0);
        contentView.setAlpha(0);

        if (emptyView != null) {
            emptyView.setOnClickListener(this);
        }
        if (errorView != null) {
            errorView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored during a fade and on any view other than the current one.
        if (!animating && v == currentView) {
            if (v == emptyView || v == errorView) {
                showLoading();
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        }
    }

    public void showContent() {
        switchTo(contentView);
    }

    public void showLoading() {
        switchTo(loadingView);
    }

    public void showEmpty() {
        switchTo(emptyView);
    }

    public void showError() {
        switchTo(errorView);
    }

    private void switchTo(View target) {
        if (currentView == target) {
            return;
        }
        // crossFade runs before currentView changes, so the previous view is the one faded out; on
        // the first switch there is none, and only the target fades in.
        crossFade(currentView, target);
        currentView = target;
    }

    private void crossFade(final View from, final View to) {
        // Cancelling the running fade also ends it, which hides its outgoing view and clears
        // animating; the visibility calls below come afterwards, so a view that was fading out and
        // is now the target becomes visible again.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        // Both start values are read from the views' current alpha, so an interrupted fade
        // continues from where it stopped.
        final float startAlpha = from == null ? 0 : from.getAlpha();
        final float endAlpha = to == null ? 0 : to.getAlpha();
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                if (from != null) {
                    from.setAlpha(startAlpha * (1 - progress));
                }
                if (to != null) {
                    // A target left at alpha 0.4 reaches 0.4 + 0.6 × 0.5 = 0.7 halfway through the
                    // fade, and 1 at the end.
                    to.setAlpha(endAlpha + (1 - endAlpha) * progress);
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setViewVisibility(from, View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        setViewVisibility(to, View.VISIBLE);
        setViewVisibility(from, View.VISIBLE);
        currentAnimator = valueAnimator;
        // animating stays true until onAnimationEnd clears it.
        animating = true;
        valueAnimator.start();
    }

    private static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

}
