/*
 * Tests LoadingContentView as inflated from layout_image_preview, which holds loading, error,
 * empty and content children found by id. Each switch cross-fades on the main looper, so tests
 * call finishFade before checking the final state, and visible() spells out which children are
 * shown. The retry listener counts only the taps the view accepts. The last test checks the
 * intercept listener.
 */
package chk.goo.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.image.downloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingContentViewTest {

    private LoadingContentView view;
    private View loading;
    private View error;
    private View empty;
    private View content;
    private int retries;

    @Before
    public void setUp() {
        view = (LoadingContentView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.layout_image_preview, null);
        loading = view.findViewById(R.id.loading_view);
        error = view.findViewById(R.id.error_view);
        empty = view.findViewById(R.id.empty_view);
        content = view.findViewById(R.id.content_view);
        view.setOnRetryListener(() -> retries++);
    }

    /** Lets the 300 ms cross-fade finish. */
    private static void finishFade() {
        // 500 ms covers the 300 ms fade with time to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Which views are visible: L(oading), X (error), E(mpty), C(ontent). */
    private String visible() {
        return (loading.getVisibility() == View.VISIBLE ? "L" : "")
                + (error.getVisibility() == View.VISIBLE ? "X" : "")
                + (empty.getVisibility() == View.VISIBLE ? "E" : "")
                + (content.getVisibility() == View.VISIBLE ? "C" : "");
    }

    @Test
    public void switchingFadesToTheTargetAndHidesTheOthers() {
        // Nothing is visible before the first switch.
        assertEquals("", visible());
        view.showLoading();
        finishFade();
        assertEquals("L", visible());

        view.showContent();
        // While the fade runs, both the old view and the new one are visible.
        assertEquals("LC", visible());
        finishFade();
        assertEquals("C", visible());
        assertEquals(1f, content.getAlpha(), 0.001f);
        // After the fade, the hidden view is left at alpha 0 and the shown one at alpha 1.
        assertEquals(0f, loading.getAlpha(), 0.001f);
    }

    @Test
    public void tapOnTheCurrentErrorOrEmptyViewRetriesAndShowsLoading() {
        view.showError();
        finishFade();
        // A tap on the error view that is currently shown counts one retry and switches to
        // loading.
        error.performClick();
        assertEquals(1, retries);
        finishFade();
        assertEquals("L", visible());

        view.showEmpty();
        finishFade();
        empty.performClick();
        assertEquals(2, retries);
    }

    @Test
    public void tapIsIgnoredOnAViewThatIsNotCurrentOrWhileFading() {
        view.showEmpty();
        finishFade();
        // The error view is not the current one, so its tap is ignored.
        error.performClick();
        assertEquals(0, retries);

        view.showError();
        // Right after the switch the fade is still running, so even a tap on the current view is
        // ignored.
        error.performClick();
        assertEquals(0, retries);
        finishFade();
        assertEquals("X", visible());
    }

    @Test
    public void interceptListenerTakesTheTouchWhenItReturnsTrue() {
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0);
        boolean[] answer = {false};
        view.setOnInterceptTouchEventListener(ev -> answer[0]);

        // When the listener answers false, the default interception of this down event also
        // returns false.
        assertFalse(view.onInterceptTouchEvent(down));
        answer[0] = true;
        assertTrue(view.onInterceptTouchEvent(down));
    }
}
