/*
 * Tests the SearchHistoryManager singleton. It keeps keywords newest first, moves a repeated
 * keyword to the front, caps the list at 20, ignores empty and null input, and saves the list so a
 * fresh instance reads it back. TestSupport.resetSingletons() runs before each test, and it is
 * called again mid-test to get that fresh instance. keywords() reduces each entry to its
 * association string for comparison.
 */
package com.image.downloader.search.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.image.downloader.TestSupport;
import com.image.downloader.search.model.bean.KeywordAssociation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryManagerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    private static List<String> keywords(SearchHistoryManager manager) {
        List<String> out = new ArrayList<>();
        for (KeywordAssociation a : manager.getEntries()) {
            out.add(a.association);
        }
        return out;
    }

    private static SearchHistoryManager withKeywords(String... keywords) {
        SearchHistoryManager manager = SearchHistoryManager.getInstance();
        for (String k : keywords) {
            manager.addKeyword(k);
        }
        return manager;
    }

    @Test
    public void newestKeywordComesFirst() {
        assertEquals("[dog, cat]", keywords(withKeywords("cat", "dog")).toString());
    }

    @Test
    public void existingKeywordMovesToTheFront() {
        assertEquals("[cat, car, dog]", keywords(withKeywords("cat", "dog", "car", "cat")).toString());
    }

    @Test
    public void capOf20DropsTheOldest() {
        SearchHistoryManager manager = SearchHistoryManager.getInstance();
        // This loop adds 21 keywords, k0 to k20, one more than the cap.
        for (int i = 0; i <= 20; i++) {
            manager.addKeyword("k" + i);
        }

        List<String> kept = keywords(manager);
        assertEquals(20, kept.size());
        // The newest, k20, is first, and k1 is last at index 19, so k0 was the one dropped.
        assertEquals("k20", kept.get(0));
        assertEquals("k1", kept.get(19));
    }

    @Test
    public void emptyKeywordIsIgnored() {
        // Both "" and null are skipped without error, leaving only "cat".
        SearchHistoryManager manager = withKeywords("cat", "", null);

        assertEquals("[cat]", keywords(manager).toString());
    }

    @Test
    public void clearEmptiesTheSavedHistory() throws Exception {
        withKeywords("cat", "dog").clear();
        assertTrue(SearchHistoryManager.getInstance().isEmpty());

        // After the reset a new instance reads what was saved, so clear() must have emptied the
        // saved copy too, not just the list in memory.
        TestSupport.resetSingletons();
        assertTrue(SearchHistoryManager.getInstance().isEmpty());
    }

    @Test
    public void freshInstanceReadsTheSavedHistoryBack() throws Exception {
        // The repeated "cat" moves to the front, so the saved order is cat then dog with no
        // duplicate.
        withKeywords("cat", "dog", "cat");

        TestSupport.resetSingletons();
        SearchHistoryManager fresh = SearchHistoryManager.getInstance();

        assertEquals("[cat, dog]", keywords(fresh).toString());
        for (KeywordAssociation a : fresh.getEntries()) {
            // The keyword is the failure message, so a wrongly flagged entry is named in the
            // report.
            assertTrue(a.association, a.isHistory);
        }
    }
}
