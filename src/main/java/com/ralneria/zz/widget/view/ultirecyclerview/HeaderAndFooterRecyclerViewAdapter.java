/*
 * Presents header views, then the inner adapter's items, then footer views as one list. Positions
 * and view types are translated between the two. Headers and footers get types counted up from two
 * fixed bases. Everything else goes to the inner adapter, with its position shifted back by the
 * number of headers.
 */
package com.ralneria.zz.widget.view.ultirecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a RecyclerView adapter and puts header views before and footer views after its items; the
 * inner adapter's change notices reach the RecyclerView through the wrapper.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i has type MIN_VALUE + i and footer j has type MIN_VALUE + 1000 + j;
     * onCreateViewHolder maps these back to the stored views.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;
    private final RecyclerView.Adapter mInner;
    private final List<View> mHeaders = new ArrayList<View>();
    private final List<View> mFooters = new ArrayList<View>();

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter inner) {
        mInner = inner;
        // Passes the inner adapter's change notices on, its positions shifted past the headers.
        mInner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // An inner change at position 0 with 2 headers becomes position 2 here.
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + mHeaders.size(), toPosition + mHeaders.size());
            }
        });
    }

    public void addHeaderView(View header) {
        mHeaders.add(header);
        // Adding a header shifts every later position, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        mFooters.add(footer);
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return position < mHeaders.size();
    }

    public boolean isFooter(int position) {
        return position >= mHeaders.size() + mInner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mInner.getItemCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER + position;
        }
        if (isFooter(position)) {
            // Example with 2 headers, 5 items and 1 footer: positions 0 and 1 are headers of types
            // MIN_VALUE and MIN_VALUE + 1, positions 2 to 6 are inner items 0 to 4, and position 7
            // is the footer of type MIN_VALUE + 1000.
            return TYPE_FOOTER + position - mHeaders.size() - mInner.getItemCount();
        }
        return mInner.getItemViewType(position - mHeaders.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaders.size()) {
            // ViewHolder is abstract, so an empty subclass holds the header view as it is.
            return new RecyclerView.ViewHolder(mHeaders.get(viewType - TYPE_HEADER)) { };
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooters.size()) {
            return new RecyclerView.ViewHolder(mFooters.get(viewType - TYPE_FOOTER)) { };
        }
        return mInner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are shown as given, so only inner items are bound, at their
        // inner positions.
        if (!isHeader(position) && !isFooter(position)) {
            mInner.onBindViewHolder(holder, position - mHeaders.size());
        }
    }
}
