/*
 * Lets a ViewPager report taps through performClick while it still pages normally, by inspecting
 * each touch event after the pager has handled it. A down posts a check delayed by 350 ms. The
 * check clicks only if the latest event seen was an up close to the down point, and a second down
 * within the timeout removes the check.
 */
package chk.goo.lib.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import chk.goo.lib.log.LogUtils;

public class ClickableViewPager extends androidx.viewpager.widget.ViewPager {

    private final long clickTimeout = 350;
    private long lastDownTime;
    private float downX;
    private float downY;
    private boolean clickPending;
    private final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (clickPending) {
                performClick();
            }
        }
    };

    public ClickableViewPager(Context context) {
        super(context);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first so paging is unaffected; an exception is logged and the pager's own
        // result is returned.
        boolean consumed = false;
        try {
            consumed = super.dispatchTouchEvent(ev);

            int action = ev.getAction();
            long eventTime = SystemClock.uptimeMillis();
            // Reset on every event, so only an up that is still the most recent event can leave a
            // click pending when the check runs; a press held past 350 ms never clicks.
            clickPending = false;

            if (action == MotionEvent.ACTION_DOWN) {
                // For downs at 0 and 200 ms, the second falls within 350 ms, so the check posted
                // at 0 is removed and neither tap clicks; lastDownTime stays 0.
                if (eventTime - lastDownTime > clickTimeout) {
                    lastDownTime = eventTime;
                    downX = ev.getX();
                    downY = ev.getY();

                    postDelayed(clickRunnable, clickTimeout);
                } else {
                    removeCallbacks(clickRunnable);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // Make sure we haven't moved too much
                float moveX = ev.getX() - downX;
                float moveY = ev.getY() - downY;
                float moved = (float) Math.sqrt(moveX * moveX + moveY * moveY);
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

                // Movement is the straight-line distance from the down point, compared against the
                // platform's scaled touch slop.
                if (moved <= touchSlop) {
                    clickPending = true;
                }
            }
        } catch (Exception e) {
            LogUtils.warn(e);
        }
        return consumed;
    }
}
