/*
 * FrameLayout that lets one optional listener claim touch interception before the default
 * FrameLayout logic runs. The listener can be set at any time, and setting null restores the
 * default behaviour.
 */
package chk.goo.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout whose touch interception can be taken over by a listener, which is asked first.
 */
public class StatefulView extends FrameLayout {

    public interface OnInterceptTouchEventListener {

        /**
         * Returning true intercepts the touch, so the children do not get it.
         */
        boolean onInterceptTouchEvent(MotionEvent ev);
    }

    private OnInterceptTouchEventListener interceptTouchEventListener;

    public StatefulView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener) {
        interceptTouchEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A false answer from the listener does not stop interception; the decision falls through
        // to FrameLayout.
        if (interceptTouchEventListener != null && interceptTouchEventListener.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
