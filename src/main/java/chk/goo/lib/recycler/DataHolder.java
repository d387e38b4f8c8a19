/*
 * Base view holder that keeps a payload object, the bound item and its list index, and offers
 * hooks that run after binding and on window attach or detach. When the payload is an item click
 * listener, a click on the whole item view reports the most recently bound position and item.
 */
package chk.goo.lib.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DataHolder<E> extends RecyclerView.ViewHolder {

    private Object data;
    private E item;
    private int position;

    /**
     * The click handler reads the getters at click time, so a recycled holder reports its current
     * item rather than the one bound when the handler was set.
     */
    public void bind(final Object data) {
        this.data = data;
        if (data instanceof HeaderFooterAdapter.OnItemClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HeaderFooterAdapter.OnItemClickListener) data).onItemClick(getItemPosition(), getItem());
                }
            });
        }
    }

    public E getItem() {
        return item;
    }

    public int getItemPosition() {
        return position;
    }

    /**
     * Unchecked cast to whatever type the caller assigns to; a wrong type fails only at that
     * assignment.
     */
    @SuppressWarnings({"unchecked"})
    public <T> T getData() {
        return (T) data;
    }

    public DataHolder(View itemView) {
        super(itemView);
    }

    /**
     * Fields are set before onItemBound so subclass hooks see the new values; the adapter passes
     * an item-list index here, not an adapter position.
     */
    public final void setPositionAndItem(int position, E item) {
        this.item = item;
        this.position = position;

        onItemBound();
    }

    public void onItemBound() {
    }

    public void onViewAttached() {
    }

    public void onViewDetached() {
    }
}
