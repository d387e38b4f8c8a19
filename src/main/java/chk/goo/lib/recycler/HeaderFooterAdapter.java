/*
 * Lays out a RecyclerView as header holders, then data items, then footer holders, and translates
 * between adapter positions and item-list indexes. Each header and footer is a single prebuilt
 * holder whose view type is its hashCode, so onCreateViewHolder hands that same instance back. All
 * other view types and holders come from a pluggable ItemFactory. Item holders receive the item
 * and its list index through bindItem, while headers and footers go to overridable no-op bind
 * hooks. Window attach and detach callbacks are forwarded to each holder as a DataHolder.
 */
package chk.goo.lib.recycler;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * adapter support header and (or) footer item
 */
public class HeaderFooterAdapter<E> extends RecyclerView.Adapter {

    /**
     * Supplies a view type for an item-list index and builds a holder for a type; setItemFactory
     * must be called before items are shown, since type lookup and creation go straight to the
     * factory.
     */
    public interface ItemFactory<E> {

        int getItemType(List<E> items, int position);

        DataHolder<E> createHolder(ViewGroup viewGroup, int viewType);
    }

    /**
     * Maps registered type ids to a layout, a holder class and an optional payload, with an
     * optional resolver choosing the type for each item.
     */
    public static class DefaultItemFactory<E> implements ItemFactory<E> {

        public interface ItemTypeResolver<E> {

            int resolveType(List<E> items, int position);
        }

        private static class HolderInfo {

            public final int layoutId;
            public final Class holderClass;
            public final Object payload;

            public HolderInfo(int layoutId, Class holderClass, Object payload) {
                this.layoutId = layoutId;
                this.holderClass = holderClass;
                this.payload = payload;
            }
        }

        private final SparseArray<HolderInfo> holders = new SparseArray<>();
        private final ItemTypeResolver<E> typeResolver;

        public DefaultItemFactory() {
            this(null);
        }

        public DefaultItemFactory(ItemTypeResolver<E> typeResolver) {
            this.typeResolver = typeResolver;
        }

        public DefaultItemFactory<E> register(int type, int layoutId, Class holderClass) {
            return register(type, layoutId, holderClass, null);
        }

        /**
         * Registering the same type again replaces the earlier entry; returning this lets
         * registrations be chained.
         */
        public DefaultItemFactory<E> register(int type, int layoutId, Class holderClass, Object payload) {
            HolderInfo info = new HolderInfo(layoutId, holderClass, payload);
            holders.put(type, info);
            return this;
        }

        @Override
        public int getItemType(List<E> items, int position) {
            // Without a resolver every item gets type 0, so one register call for type 0 covers a
            // uniform list.
            return typeResolver == null ? 0 : typeResolver.resolveType(items, position);
        }

        @Override
        public DataHolder<E> createHolder(ViewGroup viewGroup, int viewType) {
            // An unregistered type yields null here, and the next line then throws a
            // NullPointerException.
            HolderInfo info = holders.get(viewType);
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(info.layoutId, viewGroup, false);
            try {
                // The holder class needs a constructor that takes exactly a View; setAccessible
                // lets that constructor be non-public, and any reflection failure is rethrown
                // unchecked.
                Constructor constructor = info.holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                DataHolder<E> dataHolder = (DataHolder) constructor.newInstance(itemView);
                // Passing the payload through bind lets a registered OnItemClickListener become
                // the click handler of every holder of this type.
                dataHolder.bind(info.payload);
                return dataHolder;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private final List<E> items = new ArrayList<E>();
    private final List<DataHolder> headers = new ArrayList<DataHolder>();
    private final List<DataHolder> footers = new ArrayList<DataHolder>();
    private ItemFactory<E> factory;

    private final Context context;

    public HeaderFooterAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setItemFactory(ItemFactory<E> factory) {
        this.factory = factory;
    }

    public void addFooter(DataHolder holder) {
        footers.add(holder);
    }

    public void appendItems(List<E> items) {
        if (items != null && items.size() > 0) {
            // The start is taken before addAll: with 1 header and 2 items, the new items begin at
            // adapter position 3.
            int start = this.items.size() + headers.size();
            this.items.addAll(items);
            notifyItemRangeInserted(start, items.size());
        }
    }

    public void clearItems() {
        if (items.size() > 0) {
            items.clear();
            // Nothing is notified when the list is already empty.
            notifyDataSetChanged();
        }
    }

    /**
     * Takes an item-list index, not an adapter position; an out-of-range index gives null.
     */
    public E getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // With 1 header, 3 items and 1 footer, position 0 is the header, positions 1 to 3 map to
        // items 0 to 2, and position 4 becomes footer index 4 - (1 + 3) = 0.
        if (position < headers.size()) {
            return headers.get(position).hashCode();
        } else if (position >= headers.size() + this.items.size()) {
            position -= (headers.size() + this.items.size());
            return footers.get(position).hashCode();
        } else {
            return getItemType(position - headers.size());
        }
    }

    public int getItemType(int position) {
        return factory.getItemType(this.items, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers, then footers, are checked for a matching hashCode before falling back to the
        // factory.
        for (DataHolder holder : headers) {
            if (holder.hashCode() == viewType) {
                return holder;
            }
        }
        for (DataHolder holder : footers) {
            if (holder.hashCode() == viewType) {
                return holder;
            }
        }
        return createHolder(parent, viewType);
    }

    public DataHolder<E> createHolder(ViewGroup parent, int viewType) {
        return factory.createHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < headers.size()) {
            bindHeader(holder);
        } else if (position >= headers.size() + items.size()) {
            bindFooter(holder);
        } else {
            // Only positions inside the item range are cast to DataHolder<E> and shifted to a list
            // index.
            bindItem((DataHolder<E>) holder, position - headers.size());
        }
    }

    /**
     * Both conversions return -1 for positions on a header, on a footer, or outside the list.
     */
    public int toDataPosition(int adapterPosition) {
        if (adapterPosition >= headers.size() && adapterPosition < headers.size() + items.size()) {
            return adapterPosition - headers.size();
        } else {
            return -1;
        }
    }

    public int toAdapterPosition(int dataPosition) {
        if (dataPosition >= 0 && dataPosition < items.size()) {
            return headers.size() + dataPosition;
        } else {
            return -1;
        }
    }

    public int positionOf(E item) {
        if (item != null) {
            // indexOf compares with equals, so with duplicates the first match wins; the result is
            // an adapter position.
            int position = items.indexOf(item);
            if (position >= 0) {
                return headers.size() + position;
            }
        }
        return -1;
    }

    public void bindItem(DataHolder<E> holder, int position) {
        holder.setPositionAndItem(position, items.get(position));
    }

    public void bindHeader(RecyclerView.ViewHolder holder) {
    }

    public void bindFooter(RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Every holder this adapter hands out must be a DataHolder, because the casts in both
     * callbacks would otherwise throw ClassCastException.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ((DataHolder) holder).onViewAttached();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ((DataHolder) holder).onViewDetached();
    }

    /**
     * Receives the item-list index and the item; a holder uses it when its factory payload
     * implements this interface.
     */
    public interface OnItemClickListener<E> {

        void onItemClick(int position, E item);
    }
}
