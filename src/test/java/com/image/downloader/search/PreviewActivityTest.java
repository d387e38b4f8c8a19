/*
 * Opens the preview from a real search and checks that the pager, the thumbnail strip and the
 * search grid follow one another, and that the strip pages in more results. It also checks when
 * the bars appear and how taps toggle them, then the download and share flows, including a refused
 * permission and an image that cannot be fetched. brokenSearch points search.host at a
 * MockWebServer whose only result names missing images, and the next setup restores the host.
 * fetch reads the expected bytes straight from the server, to compare them with what the app
 * wrote.
 */
package com.image.downloader.search;

import static com.image.downloader.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.image.downloader.R;
import com.image.downloader.TestSupport;
import com.image.downloader.search.holder.ImageViewHolder;
import com.image.downloader.search.model.SearchModel;
import com.image.downloader.search.model.bean.ImageResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import chk.goo.lib.recycler.HeaderFooterAdapter;

/**
 * The preview opened from a search result (jobs 6-8): pager, thumbnail strip and grid in step,
 * the strip's load-more and the bars; the toolbar's download and share buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useSearchServer();
        TestSupport.resetSingletons();
    }

    @Test
    public void pagerStripAndGridStayInStep() throws Exception {
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        TestSupport.search(search.get(), "cat");
        RecyclerView grid = search.get().findViewById(R.id.content_view);
        // Opening at index 1 means the strip's flag must leave the first thumbnail.
        ActivityController<PreviewActivity> preview = TestSupport.openPreview(search.get(), 1);
        PreviewActivity activity = preview.get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView strip = activity.findViewById(R.id.recycler_view);

        // Opens at the tapped image, flagged in the strip; tapping the next thumbnail moves both.
        assertTrue("the bars start out of sight", activity.findViewById(R.id.toolbar).getTranslationY() < 0);
        assertEquals(1, pager.getCurrentItem());
        waitUntil(() -> selected(strip, 1));
        // Strip positions equal result indexes because the strip holds only results plus a
        // trailing footer.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, pager.getCurrentItem());
        waitUntil(() -> selected(strip, 2));

        // Scrolling the strip to its footer loads the query's next page into strip and pager.
        strip.scrollToPosition(strip.getAdapter().getItemCount() - 1);
        // 13 is the first page's 10 results plus the next page's 3.
        waitUntil(() -> SearchModel.getInstance().getResults().size() == 13);
        // The strip adds one footer item, so 13 results give 14 items.
        waitUntil(() -> strip.getAdapter().getItemCount() == 13 + 1);
        assertEquals(13, pager.getAdapter().getCount());

        // Tapping a thumbnail also scrolls the grid behind to it.
        assertFalse(gridShows(grid, 10));
        waitUntil(() -> strip.findViewHolderForAdapterPosition(10) != null);
        strip.findViewHolderForAdapterPosition(10).itemView.performClick();
        assertEquals(10, pager.getCurrentItem());
        waitUntil(() -> selected(strip, 10));
        waitUntil(() -> gridShows(grid, 10));

        // Swiping the pager moves the flag and the grid too.
        assertFalse(gridShows(grid, 0));
        // setCurrentItem fires the pager's page-change listeners just as a swipe does.
        pager.setCurrentItem(0);
        waitUntil(() -> selected(strip, 0));
        waitUntil(() -> gridShows(grid, 0));

        // The bars slid in 700 ms after opening; each tap on the pager hides or shows them.
        View toolbar = activity.findViewById(R.id.toolbar);
        View bottom = activity.findViewById(R.id.ll_bottom_container);
        // 1000 ms passes the 700 ms delay, so the bars must have finished sliding in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0f, toolbar.getTranslationY(), 0f);
        assertTrue(toolbar.getHeight() > 0 && bottom.getHeight() > 0);
        tap(pager);
        // Hidden means shifted by their own height: the toolbar upward (negative) and the bottom
        // container downward (positive).
        waitUntil(() -> toolbar.getTranslationY() == -toolbar.getHeight() && bottom.getTranslationY() == bottom.getHeight());
        tap(pager);
        waitUntil(() -> toolbar.getTranslationY() == 0 && bottom.getTranslationY() == 0);

        preview.destroy();
        search.destroy();
    }

    @Test
    public void downloadAsksForStorageThenSavesIntoPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        TestSupport.search(search.get(), "cat");
        ActivityController<PreviewActivity> preview = TestSupport.openPreview(search.get(), 2);
        PreviewActivity activity = preview.get();
        View download = activity.findViewById(R.id.toolbar).findViewById(R.id.btn_right);

        // The storage permission is asked for; refusing it toasts.
        download.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Calling the callback directly supplies the user's answer; it does not change the
        // shadow's permission state.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.toast_download_no_permission), ShadowToast.getTextOfLatestToast());

        // Granting it copies the image into Pictures and toasts the path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Two toasts: the refusal and the success. Saving finishes off the main thread.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertEquals(app.getString(R.string.toast_download_success, saved[0].getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        // Compared with a fresh fetch of the same URL, so the saved file holds the original image,
        // not the thumbnail.
        assertArrayEquals(fetch(SearchModel.getInstance().getResult(2).getUrl()), Files.readAllBytes(saved[0].toPath()));
        // The media scanner is told about the new file, so galleries show it.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked; earlier ones are ignored.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        // Destroyed before the next search so only one preview is alive.
        preview.destroy();

        // With the permission already granted, an image whose original and thumbnail are both
        // missing fails with a toast.
        try (MockWebServer broken = brokenSearch()) {
            // The helper waits for a non-empty result list, which the broken page's single result
            // satisfies.
            TestSupport.search(search.get(), "broken");
            preview = TestSupport.openPreview(search.get(), 0);
            preview.get().findViewById(R.id.toolbar).findViewById(R.id.btn_right).performClick();
            // Three toasts: the two above plus this failure.
            waitUntil(() -> ShadowToast.shownToastCount() == 3);
            assertEquals(app.getString(R.string.toast_download_failed), ShadowToast.getTextOfLatestToast());
        }
        preview.destroy();
        search.destroy();
    }

    @Test
    public void shareCopiesIntoCacheAndOpensChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        TestSupport.search(search.get(), "cat");
        ActivityController<PreviewActivity> preview = TestSupport.openPreview(search.get(), 3);
        PreviewActivity activity = preview.get();

        // The image is copied into cacheDir/share_cache and offered through the FileProvider.
        activity.findViewById(R.id.toolbar).findViewById(R.id.btn_right2).performClick();
        // peek leaves the intent in place; the next line then removes it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name with "file_provider" appended, with no dot between.
        assertEquals("com.image.downloaderfile_provider", uri.getAuthority());
        File[] cached = new File(app.getCacheDir(), "share_cache").listFiles();
        assertEquals(1, cached.length);
        byte[] image = fetch(SearchModel.getInstance().getResult(3).getUrl());
        assertArrayEquals(image, Files.readAllBytes(cached[0].toPath()));
        // The FileProvider resolves the shared URI to that copy.
        try (Cursor file = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(cached[0].getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(image.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        preview.destroy();

        // An image that cannot be fetched toasts instead of opening the chooser.
        try (MockWebServer broken = brokenSearch()) {
            TestSupport.search(search.get(), "broken");
            preview = TestSupport.openPreview(search.get(), 0);
            preview.get().findViewById(R.id.toolbar).findViewById(R.id.btn_right2).performClick();
            // The first toast of this test, because sharing toasted nothing before.
            waitUntil(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(app.getString(R.string.toast_share_failed), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        preview.destroy();
        search.destroy();
    }

    /**
     * Points the app at a search service whose only result is an image that the stubs server does
     * not have (404 for both the original and the thumbnail).
     */
    private static MockWebServer brokenSearch() throws Exception {
        // Called for the stubs server's base URL, so the result's images resolve there and are
        // answered with 404.
        String images = TestSupport.useSearchServer();
        // Width 400 and height 300 keep the cell's ratio inside the allowed range.
        String page = "<html><body><div class=\"rg_meta notranslate\">{\"ou\":\"" + images + "/image/404.png\",\"tu\":\""
                + images + "/thumb/404.png\",\"ow\":400,\"oh\":300}</div></body></html>";
        // Raises MockWebServer's log level to WARNING so its routine logging doesn't flood the
        // test output.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Search requests whose query contains "ijn=0&" get the page, so only the first
                // page carries a result. Later pages, such as ijn=1, get an empty body, and every
                // other path gets 404.
                return path.startsWith("/search") ? new MockResponse().setBody(path.contains("ijn=0&") ? page : "")
                        : new MockResponse().setResponseCode(404);
            }
        });
        // Bound to loopback on a free port, which getPort reads once the server has started.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Overrides the host that useSearchServer set above; closing the server does not restore
        // it, the next setup does.
        System.setProperty("search.host", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    private static byte[] fetch(String url) throws Exception {
        // Opened with a plain URL connection, outside the app's own network code.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void tap(View view) {
        // Both events share the down time, and the up event comes 50 ms later at the same point,
        // so the pager sees a tap and not a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    /** The strip shows the index-th thumbnail, flagged, and no other thumbnail is flagged. */
    private static boolean selected(RecyclerView strip, int index) {
        // Becomes true only if the index-th thumbnail is among the laid-out children.
        boolean shown = false;
        for (int i = 0; i < strip.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = strip.getChildViewHolder(strip.getChildAt(i));
            // Other holders, such as the footer, are skipped.
            if (holder instanceof ImageViewHolder) {
                boolean current = ((ImageViewHolder) holder).getItemPosition() == index;
                int flag = holder.itemView.findViewById(R.id.select_flag).getVisibility();
                // Other thumbnails must be GONE, not INVISIBLE.
                if (flag != (current ? View.VISIBLE : View.GONE)) {
                    return false;
                }
                shown |= current;
            }
        }
        return shown;
    }

    /** The search screen's grid has the index-th result's cell laid out. */
    @SuppressWarnings("unchecked")
    private static boolean gridShows(RecyclerView grid, int index) {
        ImageResult result = SearchModel.getInstance().getResult(index);
        int position = ((HeaderFooterAdapter<ImageResult>) grid.getAdapter()).positionOf(result);
        // A negative position means the adapter doesn't hold the result, and counts as not shown.
        return position >= 0 && grid.findViewHolderForAdapterPosition(position) != null;
    }
}
