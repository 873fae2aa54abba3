/*
 * Sets grid span sizes from the adapter: header and footer positions take mSpanSize columns and
 * other items take one, so with spanSize 3 a header fills three columns.
 */
package com.ralneria.zz.widget.view.ultirecyclerview;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private int mSpanSize = 1;
    private HeaderAndFooterRecyclerViewAdapter adapter;

    public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        return (adapter.isHeader(position) || adapter.isFooter(position)) ? mSpanSize : 1;
    }
}
