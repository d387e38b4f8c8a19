/*
 * Tests the SearchModel singleton's paging, result accumulation and cancellation, with callbacks
 * recorded as strings. Most tests use the search server set up by TestSupport. There, per these
 * assertions, "cat" gives 10 results on page 0 and 3 on page 1, and "zebra" gives none. Two tests
 * start their own MockWebServer to see the raw requests or to serve a truncated page. The page
 * counter advances only after a page with results, and reset() or a newer search drops the
 * callbacks of the request still running.
 */
package com.image.downloader.search.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.image.downloader.TestSupport;
import com.image.downloader.search.model.bean.ImageResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SearchModelTest {

    /** Records each callback as "results:page:size", "empty:page", "error:page:code" or "reset". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final SearchModel.SearchCallback listener = new SearchModel.SearchCallback() {
        @Override public void onError(int page, int code, String msg) { events.add("error:" + page + ":" + code); }

        @Override public void onResults(int page, List<ImageResult> r) { events.add("results:" + page + ":" + r.size()); }

        @Override public void onEmpty(int page) { events.add("empty:" + page); }

        @Override public void onReset() { events.add("reset"); }
    };
    private SearchModel model;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.useSearchServer();
        model = SearchModel.getInstance();
        // The model outlives each test, so the listener is removed in tearDown. Otherwise it would
        // keep recording into a finished test's list.
        model.addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        model.removeListener(listener);
        TestSupport.useSearchServer();
    }

    private void awaitEvents(int count) throws InterruptedException {
        // This waits for at least count events, and each caller then compares the whole list, so
        // an extra event still fails the test.
        TestSupport.waitUntil(() -> events.size() >= count);
    }

    /** Idles the main looper for 1 s of real time, long enough for a local reply to be delivered. */
    private static void idleAWhile() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void pageAdvancesAfterEachPageWithResultsAndResultsAccumulate() throws Exception {
        model.search("cat");
        awaitEvents(1);
        // After page 0 returns results, getPage() points at the next page, 1.
        assertEquals("[results:0:10]", events.toString());
        assertEquals(1, model.getPage());

        model.loadNextPage();
        awaitEvents(2);
        assertEquals("[results:0:10, results:1:3]", events.toString());
        assertEquals(2, model.getPage());
        // Results accumulate across pages, so 10 + 3 = 13.
        assertEquals(13, model.getResults().size());
    }

    @Test
    public void emptyPageCallsOnEmptyAndKeepsThePage() throws Exception {
        model.search("zebra");
        awaitEvents(1);

        assertEquals("[empty:0]", events.toString());
        // An empty page leaves the counter at 0, so a retry would ask for the same page.
        assertEquals(0, model.getPage());
    }

    /** Starts a server that answers with the given bodies in turn, and points search.host at it. */
    private static MockWebServer serve(String... bodies) throws Exception {
        MockWebServer server = new MockWebServer();
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
        server.start();
        // The trailing slash is stripped as above, and each test's server replaces the property
        // until tearDown restores it.
        System.setProperty("search.host", server.url("").toString().replaceAll("/$", ""));
        return server;
    }

    @Test
    public void loadNextPageAsksForTheNextIjnWithTheQueryAsTyped() throws Exception {
        // The bodies are served in order: one result for the first request, then a page with none.
        try (MockWebServer server = serve("<div class=\"rg_meta notranslate\">{\"ou\":\"http://x/1.png\"}</div>",
                "<p>No more results.</p>")) {
            model.search("black cat");
            awaitEvents(1);
            model.loadNextPage();
            awaitEvents(2);

            // Requests are taken in the order sent. The first asks for ijn=0 and the next for
            // ijn=1, and both carry the query "black cat" encoded as black+cat.
            assertEquals("/search?tbm=isch&ijn=0&q=black+cat", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertEquals("/search?tbm=isch&ijn=1&q=black+cat", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        }
    }

    @Test
    public void aTruncatedLastPieceIsSkippedAndTheRestReported() throws Exception {
        // The second div's JSON has no closing brace or tag, so only the first url is reported.
        try (MockWebServer server = serve("<div class=\"rg_meta notranslate\">{\"ou\":\"http://x/1.png\"}</div>"
                + "<div class=\"rg_meta notranslate\">{\"ou\":\"http://x/2.png\"")) {
            model.search("cat");
            awaitEvents(1);

            assertEquals("[results:0:1]", events.toString());
        }
    }

    @Test
    public void resetCancelsTheRequestInFlight() throws Exception {
        model.search("cat");
        model.reset();
        // Waiting a full second gives a cancelled reply time to show up, so the single "reset"
        // proves nothing else was delivered.
        idleAWhile();

        assertEquals("[reset]", events.toString());
        assertTrue(model.getResults().isEmpty());
        assertEquals(0, model.getPage());
    }

    @Test
    public void newerSearchCancelsTheOlderOne() throws Exception {
        model.search("cat");
        // The cat search is superseded before it replies, so its results must never be added,
        // leaving the list empty after zebra's empty page.
        model.search("zebra");
        awaitEvents(1);
        idleAWhile();

        assertEquals("[empty:0]", events.toString());
        assertTrue(model.getResults().isEmpty());
    }
}
