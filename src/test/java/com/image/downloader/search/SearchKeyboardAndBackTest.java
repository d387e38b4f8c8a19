/*
 * Drives SearchActivity through Robolectric to check two behaviours: the clear button's visibility
 * and effect, and the back-press sequence. In that sequence the first press only closes the
 * suggestions popup, a later press only shows a toast, and a second press inside the toast's
 * window finishes the activity. Time between presses is moved by idling the paused main looper, so
 * the one-second window is measured on Robolectric's clock, not real time. setUp runs before each
 * test and prepares the shared search server and singletons through TestSupport.
 */
package com.image.downloader.search;

import static com.image.downloader.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.image.downloader.R;
import com.image.downloader.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The search box's clear button and the back button's two-press exit.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchKeyboardAndBackTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useSearchServer();
        TestSupport.resetSingletons();
    }

    @Test
    public void clearEmptiesTheBoxAndBackClosesSuggestionsThenNeedsTwoPresses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        EditText box = activity.findViewById(R.id.et_search);
        View clear = activity.findViewById(R.id.btn_clear_keyword);

        // The clear button shows only while there is text, and empties the box.
        assertEquals(View.INVISIBLE, clear.getVisibility());
        box.setText("cat");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        // Back first closes the open suggestions, leaving the screen and showing no toast.
        box.setText("dog");
        // The popup is shown asynchronously, so this polls until one exists and is showing rather
        // than checking straight away.
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow suggestions = shadowOf(app).getLatestPopupWindow();
        // The popup is kept in a local before pressing, so the assertion below checks that same
        // window and not whatever the shadow reports later.
        activity.onBackPressed();
        assertFalse(suggestions.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        // Then a press only warns; after a second the warning has expired and warns again.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.toast_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Advancing the looper clock 1000 ms lets the first warning lapse, so the next press
        // counts as a fresh first press and gives a second toast instead of leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // A second press within the second leaves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the controller runs the rest of the lifecycle, so the activity does not
        // linger into the next test.
        controller.destroy();
    }
}
