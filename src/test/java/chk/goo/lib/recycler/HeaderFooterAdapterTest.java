/*
 * Tests HeaderFooterAdapter with three string items, one footer and no headers. The item factory
 * from setUp gives each item its length as its view type, so "a", "bb" and "ccc" get types 1, 2
 * and 3. The footer follows them at adapter position 3.
 */
package chk.goo.lib.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderFooterAdapterTest {

    private HeaderFooterAdapter<String> adapter;
    private DataHolder footer;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        adapter = new HeaderFooterAdapter<>(context);
        adapter.setItemFactory(new HeaderFooterAdapter.DefaultItemFactory<>(
                (items, position) -> items.get(position).length()));
        footer = new DataHolder(new View(context));
        adapter.addFooter(footer);
        adapter.appendItems(Arrays.asList("a", "bb", "ccc"));
    }

    @Test
    public void dataAndAdapterPositionsConvertOnlyInsideTheItemRange() {
        assertEquals(2, adapter.toDataPosition(2));
        // With no headers, data and adapter positions are equal for items 0 to 2. Position 3 is
        // the footer and -1 is out of range, so both convert to -1.
        assertEquals(-1, adapter.toDataPosition(3));
        assertEquals(2, adapter.toAdapterPosition(2));
        assertEquals(-1, adapter.toAdapterPosition(3));
        assertEquals(-1, adapter.toAdapterPosition(-1));
    }

    @Test
    public void positionOfFindsAnItemAndGivesMinusOneForAbsentOrNull() {
        assertEquals(1, adapter.positionOf("bb"));
        assertEquals(-1, adapter.positionOf("dd"));
        assertEquals(-1, adapter.positionOf(null));
    }

    @Test
    public void footerFollowsTheItemsWithItsHashCodeAsTypeAndIsItsOwnHolder() {
        assertEquals(4, adapter.getItemCount());
        assertEquals(3, adapter.getItemViewType(2));
        assertEquals(footer.hashCode(), adapter.getItemViewType(3));
        // The footer's hashCode is its view type, and creating a holder for that type returns the
        // footer instance itself.
        assertSame(footer, adapter.onCreateViewHolder(new FrameLayout(adapter.getContext()), footer.hashCode()));
    }

    @Test
    public void appendItemsNotifiesTheRangeAfterTheExistingItems() {
        List<String> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });

        adapter.appendItems(Arrays.asList("d", "e"));
        // An empty list notifies nothing, so the only event is 3+2: two items inserted after the
        // three existing ones and ahead of the footer.
        adapter.appendItems(new ArrayList<>());

        assertEquals("[3+2]", inserted.toString());
        // getItem(4) is the fifth item, "e".
        assertEquals("e", adapter.getItem(4));
    }
}
