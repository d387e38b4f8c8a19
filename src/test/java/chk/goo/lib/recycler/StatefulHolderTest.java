/*
 * Tests how StatefulHolder switches between initial, loading, empty and error, and when it calls
 * the retry listener. setUp supplies three marker views and a counter as the listener. visible()
 * reports which marker is shown, so each assertion names the view of the current state.
 */
package chk.goo.lib.recycler;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatefulHolderTest {

    private StatefulHolder holder;
    private View loading;
    private View empty;
    private View error;
    private int retries;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        holder = StatefulHolder.create(context);
        loading = new View(context);
        empty = new View(context);
        error = new View(context);
        holder.setLoadingView(loading);
        holder.setEmptyView(empty);
        holder.setErrorView(error);
        holder.setRetryListener(() -> retries++);
    }

    /** Which of the three views is visible, e.g. "L" for loading only. */
    private String visible() {
        return (loading.getVisibility() == View.VISIBLE ? "L" : "")
                + (empty.getVisibility() == View.VISIBLE ? "E" : "")
                + (error.getVisibility() == View.VISIBLE ? "X" : "");
    }

    @Test
    public void eachStateShowsItsViewInTheContainer() {
        holder.showEmpty();
        // All three views sit in the container as children once a state is shown; switching only
        // changes their visibility.
        assertEquals(3, holder.getContainer().getChildCount());
        assertEquals("E", visible());
        holder.showError();
        assertEquals("X", visible());
        holder.showLoading();
        assertEquals("L", visible());
        holder.showError();
        holder.showInitial();
        // Initial shows the loading view, the same as loading does.
        assertEquals("L", visible());
    }

    @Test
    public void tapRetriesFromEmptyOrErrorAndShowsLoading() {
        holder.showEmpty();
        // A tap on the container in empty or error counts one retry and moves to loading.
        holder.getContainer().performClick();
        assertEquals(1, retries);
        assertEquals("L", visible());

        holder.showError();
        holder.getContainer().performClick();
        assertEquals(2, retries);
        assertEquals("L", visible());
    }

    @Test
    public void tapWhileInitialOrLoadingDoesNothing() {
        holder.showInitial();
        holder.getContainer().performClick();
        holder.showLoading();
        holder.getContainer().performClick();

        // Tapping in initial or loading never retries.
        assertEquals(0, retries);
    }

    @Test
    public void attachRetriesFromInitialOrErrorButNotFromEmptyOrLoading() {
        holder.showInitial();
        // Attaching in the initial state retries at once and switches to loading.
        holder.onViewAttached();
        assertEquals(1, retries);
        assertEquals("L", visible());

        holder.showError();
        holder.onViewAttached();
        assertEquals(2, retries);

        holder.showEmpty();
        holder.onViewAttached();
        holder.showLoading();
        holder.onViewAttached();
        // Attaching in empty or loading leaves the count at 2.
        assertEquals(2, retries);
        assertEquals("L", visible());
    }
}
