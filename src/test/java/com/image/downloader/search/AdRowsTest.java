/*
 * Runs a real search, then opens a preview, to check where ad placeholders sit in the result grid
 * and the preview's bottom container, and that they take no space when no ad arrives. The grid
 * checks compare model results with adapter items to find the ad row. A second test only counts
 * the stars in the native ad template's rating bar.
 */
package com.image.downloader.search;

import static com.image.downloader.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.image.downloader.R;
import com.image.downloader.TestSupport;
import com.image.downloader.common.ads.NativeAdTemplateView;
import com.image.downloader.search.model.SearchModel;
import com.image.downloader.search.model.bean.AdItem;
import com.image.downloader.search.model.bean.ImageResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import chk.goo.lib.recycler.HeaderFooterAdapter;

/**
 * Ads through the ad SDK stand-in, which serves none: collapsed native rows in the grid
 * and an empty banner in the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRowsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useSearchServer();
        TestSupport.resetSingletons();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adRowsCollapseAndPreviewBannerStaysEmpty() throws Exception {
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        TestSupport.search(search.get(), "cat");
        RecyclerView grid = search.get().findViewById(R.id.content_view);
        HeaderFooterAdapter<ImageResult> adapter = (HeaderFooterAdapter<ImageResult>) grid.getAdapter();
        List<ImageResult> results = SearchModel.getInstance().getResults();

        // Page 0 gets one ad row, right after result 2, with the first ad view type.
        assertEquals(results.size() + 1 + 1, adapter.getItemCount());
        // Items before the ad keep their result index and later ones shift by one, so result 3
        // sits at position 4.
        assertSame(results.get(2), adapter.getItem(2));
        assertTrue(adapter.getItem(3) instanceof AdItem);
        assertEquals(100, adapter.getItemViewType(3));
        assertSame(results.get(3), adapter.getItem(4));

        // The stand-in serves no ad, so that row takes no space while the results around it do.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(3) != null && grid.findViewHolderForAdapterPosition(4) != null);
        View row = grid.findViewHolderForAdapterPosition(3).itemView;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
        // Margins are counted too, so an ad row that keeps its margins at zero height would fail
        // this check.
        assertEquals(0, params.topMargin + row.getHeight() + params.bottomMargin);
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.fl_ad_container)).getChildCount());
        assertTrue(grid.findViewHolderForAdapterPosition(4).itemView.getHeight() > 0);

        // The preview's banner comes about 1.7 s after opening, above the strip, and stays empty.
        ActivityController<PreviewActivity> preview = TestSupport.openPreview(search.get(), 0);
        ViewGroup bottom = preview.get().findViewById(R.id.ll_bottom_container);
        // At opening, only the strip is in the container; the banner is later inserted in front of
        // it, at index 0.
        assertEquals(1, bottom.getChildCount());
        waitUntil(() -> bottom.getChildCount() == 2);
        assertTrue(bottom.getChildAt(0) instanceof AdView);
        assertSame(preview.get().findViewById(R.id.recycler_view), bottom.getChildAt(1));
        // One more simulated second lets any pending ad work run before the banner is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AdView banner = (AdView) bottom.getChildAt(0);
        assertEquals(0, banner.getChildCount());
        assertEquals(0, banner.getHeight());

        preview.destroy();
        search.destroy();
    }

    @Test
    public void nativeAdTemplateShowsTheStarsItsLayoutSets() {
        NativeAdTemplateView template = new NativeAdTemplateView(RuntimeEnvironment.getApplication());
        // Counts the children the layout gives the rating bar.
        assertEquals(5, ((ViewGroup) template.findViewById(R.id.rating_bar)).getChildCount());
    }
}
