/*
 * Drives the search screen through its own views: the suggestion popup with history and server
 * suggestions, the grid's loading, empty and error states, paging through the footer, and history
 * kept across restarts. launch builds the activity into the controller and activity fields, and
 * close tears it down; tearDown does both cleanup and restoring search.host, because tests point
 * it at silent or mock servers. Helpers read views, reach the private popup by reflection, and
 * report grid and footer state for waitUntil.
 */
package com.image.downloader.search;

import static com.image.downloader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.image.downloader.R;
import com.image.downloader.TestSupport;
import com.image.downloader.search.model.SearchHistoryManager;
import com.image.downloader.search.model.bean.AdItem;
import com.image.downloader.search.model.bean.KeywordAssociation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import chk.goo.lib.recycler.HeaderFooterAdapter;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Jobs 2 to 5 on the search screen, driven through its views against the stubs/ search server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Null between close and the next launch, so calling close twice does nothing the second time.
     */
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.useSearchServer();
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        close();
        // Restores the host for tests that left it pointing at a closed or mock server.
        TestSupport.useSearchServer();
    }

    @Test
    public void typingShowsHistoryThenSuggestionsAndRowsSearchFillOrClose() throws Exception {
        // Added before launch so the empty box's first listing holds both, newest first with "dog"
        // at the top.
        SearchHistoryManager.getInstance().addKeyword("Black Cat");
        SearchHistoryManager.getInstance().addKeyword("dog");
        launch();
        PopupWindow popup = popup();
        RecyclerView rows = popup.getContentView().findViewById(R.id.recycler_view);
        // On start the empty box lists the whole history.
        waitUntil(() -> popup.isShowing() && rows.getAdapter().getItemCount() == 2);

        input().setText("cat");
        // 290 ms falls short of the 300 ms pause, so the list still shows the history with "dog"
        // first.
        TestSupport.advance(290);
        assertEquals("asked before the 300 ms pause", "dog", rowText(rows, 0).toString());
        waitUntil(() -> rows.getAdapter().getItemCount() == 11);
        assertTrue(popup.isShowing());
        // Matching history first, then the server's suggestions, each with the match in bold.
        assertRow(rows, 0, "Black Cat", true, 6, 9);
        assertRow(rows, 1, "black cat", false, 6, 9);
        assertRow(rows, 2, "white cat sleeping", false, 6, 9);

        // Add only fills the box; the new text brings its own suggestions.
        row(rows, 1).findViewById(R.id.btn_add_text).performClick();
        assertEquals("black cat", input().getText().toString());
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        // After the box is filled with "black cat", bold covers 0..9, the whole typed text.
        assertRow(rows, 0, "Black Cat", true, 0, 9);
        assertRow(rows, 2, "black cat with green eyes", false, 0, 9);
        assertEquals(View.GONE, view(R.id.loading_view).getVisibility());
        // Still two entries: filling the box does not search, so the history is unchanged.
        assertEquals(2, SearchHistoryManager.getInstance().getEntries().size());

        popup.getContentView().findViewById(R.id.btn_close_association).performClick();
        assertFalse(popup.isShowing());
        // A plain tap on the box leaves the list closed.
        input().performClick();
        assertTrue("tapping the box does not reopen the list", popup.isShowing());

        row(rows, 2).performClick();
        assertEquals("black cat with green eyes", input().getText().toString());
        assertFalse(popup.isShowing());
        waitUntil(() -> resultCount() == 1 && rows.getAdapter().getItemCount() == 2);
        // The suggestions for the new text arrived after the search, and the list must stay closed
        // anyway.
        assertFalse("late suggestions reopened the list after a search", popup.isShowing());
    }

    @Test
    public void searchFillsTwoColumnGridOrShowsEmptyAndErrorViewsThatRetry() throws Exception {
        launch();
        View loading = view(R.id.loading_view);
        View empty = view(R.id.empty_view);
        View error = view(R.id.error_view);
        RecyclerView grid = view(R.id.content_view);

        view(R.id.btn_search).performClick();
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());

        input().setText("cat");
        view(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitUntil(() -> only(grid) && resultCount() == 10);
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Cell height is width times height/width: 300/400 gives 0.75, and "300x400" below gives
        // 4/3.
        assertCell(grid, 0, "400x300", 0.75f);
        assertCell(grid, 1, "300x400", 4 / 3f);

        input().setText("zebra");
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The stubs server returns nothing for "zebra", so the empty view shows.
        waitUntil(() -> only(empty));
        empty.performClick();
        assertEquals("tap on the empty view did not retry", View.VISIBLE, loading.getVisibility());
        waitUntil(() -> only(empty));

        // Closed at once, so connections are refused and the search fails fast into the error
        // view.
        useSilentServer().close();
        input().setText("dog");
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> only(error));
        // The retry reaches a server whose images are far wider and far taller than the 0.4..2 ratio.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(page(800, 200) + page(300, 900)));
        server.start();
        try {
            System.setProperty("search.host", "http://127.0.0.1:" + server.getPort());
            error.performClick();
            waitUntil(() -> only(grid) && resultCount() == 2);
            // Proves the retry reached the new server with the same keyword, asking for the first
            // page.
            assertEquals("/search?tbm=isch&ijn=0&q=dog", server.takeRequest().getPath());
            // 800x200 has a ratio of 0.25, held at 0.4; 300x900 below has a ratio of 3, held at 2.
            assertCell(grid, 0, "800x200", 0.4f);
            assertCell(grid, 1, "300x900", 2f);
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void reachingFooterLoadsNextPageShowingLoadingErrorAndNoMore() throws Exception {
        launch();
        RecyclerView grid = view(R.id.content_view);
        input().setText("cat");
        view(R.id.btn_search).performClick();
        waitUntil(() -> only(grid) && resultCount() == 10);
        // The footer is not laid out yet, so no next page can have been requested.
        assertEquals("the footer loaded before it was reached", null, footer(grid));

        ServerSocket silent = useSilentServer();
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitUntil(() -> footer(grid) != null);
        // 200 ms lets the footer switch to its progress bar while the silent server holds the
        // request.
        TestSupport.advance(200);
        assertTrue(shownInFooter(grid) instanceof ProgressBar);
        // Closing the socket fails the waiting request, which turns the footer into the retry
        // text.
        silent.close();
        waitUntil(() -> shownInFooter(grid) instanceof TextView);
        assertEquals("Load failed, tap to retry", ((TextView) shownInFooter(grid)).getText().toString());
        assertEquals(10, resultCount());

        // Points back at the stubs server so the footer's retry succeeds.
        TestSupport.useSearchServer();
        footer(grid).performClick();
        assertTrue(shownInFooter(grid) instanceof ProgressBar);
        // The earlier 10 results plus the next page's 3.
        waitUntil(() -> resultCount() == 13);

        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitUntil(() -> shownInFooter(grid) instanceof TextView);
        // The next request adds nothing, so the footer reports the end and the count stays at 13.
        assertEquals("No more", ((TextView) shownInFooter(grid)).getText().toString());
        assertEquals(13, resultCount());
    }

    @Test
    public void searchesAreKeptNewestFirstUpTo20AcrossRestartsAndClearedAfterConfirm() throws Exception {
        launch();
        List<String> expected = new ArrayList<>();
        // 21 searches, k0 to k20, each put at the front of the expected list.
        for (int i = 0; i <= 20; i++) {
            input().setText("k" + i);
            view(R.id.btn_search).performClick();
            expected.add(0, "k" + i);
        }
        input().setText("k5");
        // Searching k5 again moves it to the front without a second copy, and k0, the oldest, then
        // drops out to keep 20.
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        expected.remove("k5");
        expected.add(0, "k5");
        expected.remove("k0");

        close();
        // Closing and clearing the singletons acts as a restart, so the history is read back from
        // storage.
        TestSupport.resetSingletons();
        assertEquals(expected, history());

        // After the restart the empty box lists the saved history, flagged as history.
        launch();
        PopupWindow popup = popup();
        RecyclerView rows = popup.getContentView().findViewById(R.id.recycler_view);
        waitUntil(() -> popup.isShowing() && rows.getAdapter().getItemCount() == 20);
        assertEquals("k5", rowText(rows, 0).toString());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.iv_history_flag).getVisibility());
        View clear = popup.getContentView().findViewById(R.id.btn_clear_history);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Clear history", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Cancel closes the dialog and leaves the history untouched.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(expected, history());

        clear.performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(SearchHistoryManager.getInstance().isEmpty());
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> !popup.isShowing());

        close();
        TestSupport.resetSingletons();
        // Empty after a restart, which proves the clearing reached storage.
        assertTrue("cleared history came back after a restart", SearchHistoryManager.getInstance().isEmpty());
    }

    private void launch() {
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
    }

    private void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private EditText input() {
        return view(R.id.et_search);
    }

    private PopupWindow popup() throws Exception {
        // The name must match the private field exactly; if that field is renamed, this throws
        // NoSuchFieldException.
        Field field = SearchActivity.class.getDeclaredField("associationPopup");
        field.setAccessible(true);
        return (PopupWindow) field.get(activity);
    }

    /**
     * Points the app at a port that takes connections but never answers; closing it fails the
     * requests waiting there and refuses later ones.
     */
    private static ServerSocket useSilentServer() throws Exception {
        // With a backlog of 50, the system completes connections that are never accepted, so
        // requests wait with no answer until the socket closes.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("search.host", "http://127.0.0.1:" + socket.getLocalPort());
        return socket;
    }

    /** One result as the search page carries it. */
    private static String page(int width, int height) {
        // Only ow and oh feed the cell's size label and ratio.
        return "<div class=\"rg_meta notranslate\">{\"ou\":\"http://127.0.0.1:9/" + width + ".png\",\"ow\":"
                + width + ",\"oh\":" + height + "}</div>\n";
    }

    private static List<String> history() {
        List<String> list = new ArrayList<>();
        for (KeywordAssociation entry : SearchHistoryManager.getInstance().getEntries()) {
            list.add(entry.association);
        }
        return list;
    }

    /** Only this one of the loading, empty, error and content views is visible. */
    private boolean only(View shown) {
        for (int id : new int[]{R.id.loading_view, R.id.empty_view, R.id.error_view, R.id.content_view}) {
            View v = view(id);
            // Each view must be visible exactly when it is the one named; the content view showing
            // beside the loading view, for example, fails.
            if ((v == shown) != (v.getVisibility() == View.VISIBLE)) {
                return false;
            }
        }
        return true;
    }

    /** Results in the grid, leaving out ad rows and the footer. */
    private int resultCount() {
        HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) ((RecyclerView) view(R.id.content_view)).getAdapter();
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // Null items, such as the footer, and ad rows are not counted.
            if (item != null && !(item instanceof AdItem)) {
                count++;
            }
        }
        return count;
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not laid out", holder);
        return holder.itemView;
    }

    private static CharSequence rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_association)).getText();
    }

    private static void assertRow(RecyclerView list, int position, String text, boolean history, int boldStart, int boldEnd) {
        View row = row(list, position);
        CharSequence shown = rowText(list, position);
        assertEquals(text, shown.toString());
        // History rows show the flag as VISIBLE; suggestion rows keep it INVISIBLE, not GONE.
        assertEquals(history ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.iv_history_flag).getVisibility());
        StyleSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals(boldStart, ((Spanned) shown).getSpanStart(spans[0]));
        assertEquals(boldEnd, ((Spanned) shown).getSpanEnd(spans[0]));
    }

    private static void assertCell(RecyclerView grid, int position, String size, float ratio) {
        View cell = row(grid, position);
        assertEquals(size, ((TextView) cell.findViewById(R.id.tv_size)).getText().toString());
        View frame = cell.findViewById(R.id.fl_image_container);
        assertTrue(frame.getWidth() > 0);
        // A tolerance of 1 px covers integer truncation; a width of 500 at ratio 0.75, for
        // example, expects 375.
        assertEquals((int) (frame.getWidth() * ratio), frame.getHeight(), 1);
    }

    /** The load-more footer, while it is laid out in the grid. */
    private static ViewGroup footer(RecyclerView grid) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1);
        // A holder whose view is not attached to the grid counts as not laid out.
        return holder == null || holder.itemView.getParent() != grid ? null : (ViewGroup) holder.itemView;
    }

    private static View shownInFooter(RecyclerView grid) {
        ViewGroup footer = footer(grid);
        View shown = null;
        for (int i = 0; footer != null && i < footer.getChildCount(); i++) {
            if (footer.getChildAt(i).getVisibility() == View.VISIBLE) {
                // At most one footer child may be visible at a time.
                assertEquals("two footer states at once", null, shown);
                shown = footer.getChildAt(i);
            }
        }
        return shown;
    }
}
