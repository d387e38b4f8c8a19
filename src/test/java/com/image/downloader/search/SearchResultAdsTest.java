/*
 * Checks where SearchActivity.onResults slips ad rows in among the image results shown in the
 * grid's HeaderFooterAdapter. Each test feeds fake pages whose results carry the url prefix plus
 * index, then reads the grid back as strings. On page 0 an ad follows results 2, 17, 32, and so
 * on, every 15. Later pages skip indices below 15. Ad view types cycle 100, 101, 102, and a new
 * page 0 restarts that cycle.
 */
package com.image.downloader.search;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.image.downloader.R;
import com.image.downloader.TestSupport;
import com.image.downloader.search.model.bean.AdItem;
import com.image.downloader.search.model.bean.ImageResult;
import com.image.downloader.search.model.bean.SearchResultGoogle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import chk.goo.lib.recycler.HeaderFooterAdapter;

/** The ad rows that onResults interleaves with the results in the grid. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultAdsTest {

    private SearchActivity activity;
    private HeaderFooterAdapter<ImageResult> adapter;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.useSearchServer();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The RecyclerView's adapter is cast to HeaderFooterAdapter so that grid() can read items
        // and view types by position.
        adapter = (HeaderFooterAdapter<ImageResult>) ((RecyclerView) activity.findViewById(R.id.content_view)).getAdapter();
    }

    private static List<ImageResult> results(String prefix, int count) {
        List<ImageResult> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SearchResultGoogle r = new SearchResultGoogle();
            r.setUrl(prefix + i);
            list.add(r);
        }
        return list;
    }

    /** The grid's items before the footer: a result as its url, an ad as "ad" + its view type. */
    private List<String> grid() {
        List<String> out = new ArrayList<>();
        // The bound stops one short of getItemCount(), which leaves out the trailing footer row.
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            ImageResult item = adapter.getItem(i);
            out.add(item instanceof AdItem ? "ad" + adapter.getItemViewType(i) : item.getUrl());
        }
        return out;
    }

    @Test
    public void firstPagePutsAnAdAfterEachIndexLeaving2ByFifteenCyclingThreeTypes() {
        activity.onResults(0, results("a", 48));

        // Ads follow results 2, 17, 32 and 47; each earlier ad shifts later positions by one.
        List<String> grid = grid();
        // 48 results plus ads after indices 2, 17, 32 and 47 gives 48 + 4 = 52 rows.
        assertEquals(52, grid.size());
        // Positions 2 to 4 hold a2, its ad and a3, because no ad sits before a2.
        assertEquals("a2 ad100 a3", String.join(" ", grid.subList(2, 5)));
        // a17 lands at 18 after one earlier ad, a32 at 34 after two, and a47 at 50 after three.
        // The fourth ad wraps the type back to 100.
        assertEquals("a17 ad101 a32 ad102 a47 ad100", grid.get(18) + " " + grid.get(19) + " "
                + grid.get(34) + " " + grid.get(35) + " " + grid.get(50) + " " + grid.get(51));
    }

    @Test
    public void laterPageSkipsIndicesBelow15AndContinuesTheCycle() {
        activity.onResults(0, results("a", 3));
        // In this 18-result second page, b2 gets no ad because it is below 15, so only b17 gets
        // one. Its type 101 carries on from page 0's 100.
        activity.onResults(1, results("b", 18));

        assertEquals("a0 a1 a2 ad100 b0 b1 b2 b3 b4 b5 b6 b7 b8 b9 b10 b11 b12 b13 b14 b15 b16 b17 ad101",
                String.join(" ", grid()));
    }

    @Test
    public void newFirstPageReplacesTheItemsAndRestartsTheCycle() {
        activity.onResults(0, results("a", 3));
        // A second page-0 call replaces a0 to a2 entirely, and its ad starts again at type 100.
        activity.onResults(0, results("c", 3));

        assertEquals("[c0, c1, c2, ad100]", grid().toString());
    }
}
