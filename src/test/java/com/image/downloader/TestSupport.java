/*
 * Gives the Robolectric tests one shared local search server, and clears the app's static
 * singletons so each test's new Application rebuilds them. It also moves the main looper forward
 * in small steps, with short real sleeps, so background network work can finish. Tests call
 * useSearchServer and resetSingletons in their setup, then drive screens through search and
 * openPreview, which poll model and view state through waitUntil. The search.host system property
 * is shared state: tests and helpers rewrite it to redirect the app, and useSearchServer puts it
 * back.
 */
package com.image.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.image.downloader.common.ads.AdManager;
import com.image.downloader.search.PreviewActivity;
import com.image.downloader.search.model.SearchHistoryManager;
import com.image.downloader.search.model.SearchModel;
import com.image.downloader.search.model.bean.ImageResult;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import chk.goo.lib.bus.EventBus;
import chk.goo.lib.recycler.HeaderFooterAdapter;
import searchserver.SearchServer;

/**
 * Shared by the tests: the stubs/ search server, fresh singletons for each test's Application, and
 * waiting on the main looper while network and background threads work.
 */
public final class TestSupport {

    /**
     * Base URL of the server. It is null until the first call and then reused for the life of the
     * JVM, so the server is started only once.
     */
    private static String host;

    /**
     * Starts the server once per JVM and points the app's search.host setting at it.
     */
    public static synchronized String useSearchServer() throws Exception {
        if (host == null) {
            host = "http://127.0.0.1:" + SearchServer.start(0).getAddress().getPort();
        }
        // Set on every call, not only the first, because tests point search.host at other servers
        // and this call restores it.
        System.setProperty("search.host", host);
        return host;
    }

    /**
     * Robolectric makes a new Application for each test, while the app's singletons keep the one
     * they were built with; clearing them lets each test start as the app does.
     */
    public static void resetSingletons() throws Exception {
        for (Class<?> cls : new Class<?>[]{SearchModel.class, SearchHistoryManager.class, AdManager.class, EventBus.class}) {
            // Each listed class needs a static field named exactly "instance", or getDeclaredField
            // throws NoSuchFieldException and the test's setup fails.
            Field field = cls.getDeclaredField("instance");
            field.setAccessible(true);
            // The receiver argument is ignored for a static field, so null is passed for both the
            // object and the new value.
            field.set(null, null);
        }
    }

    /**
     * Runs the main looper, moving its clock on 10 ms a step, until the condition holds; fails after
     * 10 s of real time.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, not looper time. Each step costs at least 5 ms of
        // real time, so at most about 2000 steps run, or roughly 20 s of looper time.
        long deadline = System.currentTimeMillis() + 10000;
        // The condition is checked before each step, so one that already holds returns without
        // moving the clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            step();
        }
    }

    /**
     * Moves the main looper's clock on by millis in 10 ms steps, giving background threads real
     * time too.
     */
    public static void advance(int millis) throws InterruptedException {
        // Steps are 10 ms each, rounded up: advance(290) makes 29 steps, advance(5) still makes
        // one, and advance(0) makes none.
        for (int t = 0; t < millis; t += 10) {
            step();
        }
    }

    private static void step() throws InterruptedException {
        // idleFor runs every main-looper task due within the next 10 ms of simulated time. The
        // real sleep that follows gives other threads, which ignore that clock, time to progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(5);
    }

    /**
     * Types the keyword into the search screen's box, taps its search button and waits for the
     * first page of results.
     */
    public static void search(Activity searchActivity, String keyword) throws InterruptedException {
        ((EditText) searchActivity.findViewById(R.id.et_search)).setText(keyword);
        // The click runs synchronously, but results arrive later from another thread, hence the
        // wait that follows.
        searchActivity.findViewById(R.id.btn_search).performClick();
        // Waits on the model rather than on the grid, so it can return before the cells are bound.
        // A search that yields nothing makes this time out after 10 s.
        waitUntil(() -> !SearchModel.getInstance().getResults().isEmpty());
    }

    /**
     * Taps the search screen's grid cell of the index-th result (scrolling the grid to it first)
     * and opens the screen that the tap starts, which must be the preview.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<PreviewActivity> openPreview(Activity searchActivity, int index) throws InterruptedException {
        RecyclerView grid = searchActivity.findViewById(R.id.content_view);
        // Adapter positions differ from result indexes because ad rows sit among the results, so
        // positionOf maps the result object to its row.
        int position = ((HeaderFooterAdapter<ImageResult>) grid.getAdapter()).positionOf(SearchModel.getInstance().getResult(index));
        grid.scrollToPosition(position);
        // scrollToPosition only requests a layout; the holder exists once the looper has run that
        // layout.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so later checks in the test won't
        // see this one.
        Intent intent = shadowOf(searchActivity).getNextStartedActivity();
        if (intent == null || !PreviewActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("tapping result " + index + " did not open the preview: " + intent);
        }
        // While the preview starts, frames wait for the clock instead of moving it on 15 ms each,
        // so animations on either screen can't run the preview's delayed steps early.
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start, resume and visible, all while frames
        // are paused.
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        // Unpaused before returning so later frames move the clock again.
        ShadowChoreographer.setPaused(false);
        return preview;
    }
}
