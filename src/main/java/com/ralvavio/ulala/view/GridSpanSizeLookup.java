/*
 * Sizes grid cells for a HeaderFooterAdapter so that header and footer rows fill a whole row while
 * every other item takes one span.
 */
package com.ralvavio.ulala.view;

import android.support.v7.widget.GridLayoutManager;

public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final HeaderFooterAdapter adapter;
    private final GridLayoutManager layoutManager;

    public GridSpanSizeLookup(HeaderFooterAdapter adapter,
                              GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        final boolean isHeaderOrFooterPosition = adapter.isHeaderPosition(position)
                || adapter.isFooterPosition(position);
        // With a span count of 3, the header at position 0 returns 3 and an item returns 1.
        return isHeaderOrFooterPosition ? layoutManager.getSpanCount() : 1;
    }
}
