/*
 * Lays out a RecyclerView list as an optional header at position 0, the items, and an optional
 * footer at the last position, and routes creation, binding and recycling to separate hooks for
 * each part. The header counts as present when it is non-null; the footer when it is non-null and
 * not hidden. Item positions passed to bindItemViewHolder still include the header offset, and
 * getItem converts them back to list indexes.
 */
package com.ralvavio.ulala.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH>{
    /**
     * Both negative so they differ from the -1 that getItemViewType returns for every item.
     */
    protected static final int HEADER_VIEW_TYPE = -2;
    protected static final int FOOTER_VIEW_TYPE = -3;

    private H header;
    /**
     * Starts as an empty list so counts work before setItems; setItems refuses null.
     */
    private List<T> items = Collections.emptyList();
    private F footer;
    /**
     * True by default, so a footer shows as soon as one is set.
     */
    private boolean footerVisible = true;

    //创建item view
    protected abstract VH createItemViewHolder(final ViewGroup parent, final int viewType);
    //绑定viewHolder对应的视图生成
    protected abstract void bindItemViewHolder(final VH holder, final int position);

    //创建header view
    protected VH createHeaderViewHolder(final ViewGroup parent, final int viewType) {
        // Returns null by default, so a subclass that sets a header has to override this to give
        // RecyclerView a holder.
        return null;
    }
    //创建footer view
    protected VH createFooterViewHolder(final ViewGroup parent, final int viewType) {
        return null;
    }
    //绑定头部内容
    protected void bindHeader(final VH holder, final int position) {}
    protected void bindFooter(final VH holder, final int position) {}
    protected void recycleHeader(final VH holder) {}
    protected void recycleFooter(final VH holder) {}
    protected void recycleItem(final VH holder) {}

    @Override
    public int getItemCount() {
        // With a header, three items and a visible footer the count is 5: header at 0, items at 1
        // to 3, footer at 4.
        int size = items.size();
        if(hasHeader()) {
            size++;
        }
        if(hasFooter()) {
            size++;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item position gets -1, so createItemViewHolder always receives -1 unless a
        // subclass overrides this method.
        int type = -1;
        if(isHeaderPosition(position)) {
            type = HEADER_VIEW_TYPE;
        } else if(isFooterPosition(position)) {
            type = FOOTER_VIEW_TYPE;
        }
        return type;
    }

    // dispatches to the header, footer or item hook by the holder's view type
    @Override
    public final void onViewRecycled(final VH holder) {
        // The view type is read from the holder at recycle time and sorted with the same view type
        // rules used for creation.
        final int viewType = holder.getItemViewType();
        if(isHeaderViewType(viewType)) {
            recycleHeader(holder);
        } else if(isFooterViewType(viewType)) {
            recycleFooter(holder);
        } else {
            recycleItem(holder);
        }
    }

    @Override
    public final void onBindViewHolder(final VH holder, final int position) {
        if (isHeaderPosition(position)) {
            bindHeader(holder, position);
        } else if (isFooterPosition(position)) {
            bindFooter(holder, position);
        } else {
            bindItemViewHolder(holder, position);
        }
    }

    @Override
    public final VH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (isHeaderViewType(viewType)) {
            return createHeaderViewHolder(parent, viewType);
        } else if (isFooterViewType(viewType)) {
            return createFooterViewHolder(parent, viewType);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    public void setHeader(final H header) {
        this.header = header;
    }

    public H getHeader() {
        return header;
    }

    public boolean isHeaderPosition(final int position) {
        return hasHeader() && position == 0;
    }

    public boolean isFooterPosition(final int position) {
        // Derived from getItemCount, so the footer position moves with the header and the item
        // count.
        final int lastPosition = getItemCount() - 1;
        return hasFooter() && position == lastPosition;
    }

    public void setFooter(final F footer) {
        this.footer = footer;
    }


    protected boolean isFooterViewType(final int viewType) {
        return viewType == FOOTER_VIEW_TYPE;
    }

    public void setItems(final List<T> items) {
        // Only the reference is stored and RecyclerView is not notified; callers refresh the
        // adapter after changing items, header or footer.
        checkItems(items);
        this.items = items;
    }

    protected boolean isHeaderViewType(final int viewType) {
        return viewType == HEADER_VIEW_TYPE;
    }

    public F getFooter() {
        return footer;
    }

    protected boolean hasHeader() {
        return getHeader() != null;
    }

    protected boolean hasFooter() {
        return getFooter() != null && footerVisible;
    }

    public void showFooter() {
        footerVisible = true;
        // Showing or hiding the footer changes getItemCount, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void hideFooter() {
        footerVisible = false;
        notifyDataSetChanged();
    }

    private boolean hasItems() {
        return items.size() > 0;
    }

    public T getItem(final int position) {
        int index = position;
        // With a header, adapter position 1 maps to list index 0; without one, positions and
        // indexes match.
        if (hasHeader() && hasItems()) {
            index--;
        }
        return items.get(index);
    }

    private void checkItems(final List<T> items) {
        if (items == null) {
            throw new IllegalArgumentException("You can't use a null List<Item> instance.");
        }
    }
}
