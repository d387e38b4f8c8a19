/*
 * Tests KeywordAssociationModel, which merges search-history keywords that contain the typed text
 * with suggestions fetched from the server, bolding the matched text case-insensitively. A
 * MockWebServer answers every request with the same suggestion JSON, and the search.host property
 * points the model at it. History holds "black cat" and "dog", with dog newest. awaitAssociations
 * polls until the list reaches an exact size and then renders each item through shown().
 * register() and unregister() decide whether later history changes make the model refilter.
 */
package com.image.downloader.search.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.image.downloader.TestSupport;
import com.image.downloader.search.model.bean.KeywordAssociation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class KeywordAssociationModelTest {

    /** Every suggestion request gets these two: one holding "cat", one without it. */
    private static final String SUGGESTIONS = "[\"cat\",[[\"tabby <b>cat</b>\",0],[\"kitten\",0]],{}]";

    private final MockWebServer server = new MockWebServer();
    private KeywordAssociationModel model;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(SUGGESTIONS);
            }
        });
        server.start();
        // server.url("") ends in a slash, which is stripped so the property holds a bare scheme,
        // host and port.
        System.setProperty("search.host", server.url("").toString().replaceAll("/$", ""));
        model = new KeywordAssociationModel();
        SearchHistoryManager.getInstance().addKeyword("black cat");
        // Added last, "dog" is the newest entry, which is why it leads the empty-keyword list.
        SearchHistoryManager.getInstance().addKeyword("dog");
    }

    @After
    public void tearDown() throws Exception {
        model.unregister();
        server.shutdown();
        // search.host is a JVM-wide property, so it is put back here for the tests that run after
        // this one.
        TestSupport.useSearchServer();
    }

    /** "text[start,end)" for each bold span, or just "text" when the shown text has none. */
    private static String shown(KeywordAssociation a) {
        // The "h:" or "s:" prefix records whether the entry came from history or from a
        // suggestion, so order and source are checked in one string.
        StringBuilder out = new StringBuilder(a.isHistory ? "h:" : "s:").append(a.text);
        if (a.text instanceof Spanned) {
            Spanned s = (Spanned) a.text;
            for (StyleSpan span : s.getSpans(0, s.length(), StyleSpan.class)) {
                // Any span that is not bold fails here, so only bold ranges ever reach the
                // rendered string.
                assertEquals(Typeface.BOLD, span.getStyle());
                out.append('[').append(s.getSpanStart(span)).append(',').append(s.getSpanEnd(span)).append(')');
            }
        }
        return out.toString();
    }

    private List<String> awaitAssociations(int count) throws InterruptedException {
        // The size must match exactly. A list that stops at another size makes the wait time out
        // rather than pass.
        TestSupport.waitUntil(() -> model.getAssociations().size() == count);
        List<String> out = new ArrayList<>();
        for (KeywordAssociation a : model.getAssociations()) {
            out.add(shown(a));
        }
        return out;
    }

    @Test
    public void matchedRangeIsBoldIgnoringCase() throws Exception {
        // The keyword "Cat" still bolds "cat" inside "black cat" at [6,9), the six characters of
        // "black " coming first. "dog" does not match, leaving 3 entries.
        model.updateKeyword("Cat");

        assertEquals("h:black cat[6,9)", awaitAssociations(3).get(0));
    }

    @Test
    public void historyComesFirstWithoutNonMatchesAndSuggestionsWithoutTheKeywordStayPlain() throws Exception {
        model.updateKeyword("cat");

        // The server's "tabby <b>cat</b>" arrives as plain "tabby cat" with its own bold [6,9).
        // "kitten" lacks the keyword, so it stays plain.
        assertEquals("[h:black cat[6,9), s:tabby cat[6,9), s:kitten]", awaitAssociations(3).toString());
    }

    @Test
    public void emptyKeywordGivesTheWholeHistoryPlain() throws Exception {
        model.updateKeyword("cat");
        awaitAssociations(3);

        // An empty keyword brings back every history entry, newest first, with no suggestions and
        // no spans, so the count drops from 3 to 2.
        model.updateKeyword("");
        assertEquals("[h:dog, h:black cat]", awaitAssociations(2).toString());
    }

    @Test
    public void historyChangeReachesTheRegisteredModelAndRefilters() throws Exception {
        model.register();
        model.updateKeyword("cat");
        awaitAssociations(3);

        // The new entry is newest, so it leads. Its "Cat" is bolded at [0,3) even though the
        // keyword is lower case.
        SearchHistoryManager.getInstance().addKeyword("Cat toy");
        assertEquals("[h:Cat toy[0,3), h:black cat[6,9), s:tabby cat[6,9), s:kitten]",
                awaitAssociations(4).toString());
    }

    @Test
    public void historyChangeAfterUnregisterIsNotSeen() throws Exception {
        model.register();
        model.updateKeyword("cat");
        awaitAssociations(3);
        model.unregister();

        SearchHistoryManager.getInstance().addKeyword("cat toy");
        // A change that must not arrive can only be checked by waiting, so this spends 500 ms of
        // real time before asserting the size is still 3.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(3, model.getAssociations().size());
    }
}
