/*
 * Dialog that shows a list of strings in place of BaseDialog's title and button row and closes
 * when a row is picked. One constructor shows plain text rows; the other adds a fixed
 * non-selectable header and, for ITEM_STYLE_1, rows with an icon from images beside each label.
 * setItems swaps the strings in the existing adapter so the list refreshes in place.
 */
package com.ralneria.zz.uiframework.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;

public class ListViewDialog extends BaseDialog {

    private ListView mListView;

    private int[] mImages;

    private LayoutInflater mInflater;

    private int mItemLayoutStyle;

    /**
     * Selects image-and-text rows; any other style value, including the default 0, gives plain
     * text rows.
     */
    public static final int ITEM_STYLE_1 = 1;

    public ListViewDialog(Context context, String[] items, AdapterView.OnItemClickListener listener) {
        super(context);
        findViewById(R.id.bottom_btns).setVisibility(View.GONE);
        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.btn_horizontal_divider).setVisibility(View.GONE);
        mListView.setAdapter(new MyAdapter(items));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The dialog closes before the caller's listener runs.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    public void setItems(String[] items) {
        ListAdapter listAdapter = mListView.getAdapter();
        // After addHeaderView the list wraps its adapter, so the wrapped MyAdapter is taken out
        // before the cast.
        if (listAdapter instanceof HeaderViewListAdapter) {
            listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        }
        MyAdapter adapter = (MyAdapter) listAdapter;
        if (adapter != null) {
            adapter.setData(items);
            adapter.notifyDataSetChanged();
        } else {
            mListView.setAdapter(new MyAdapter(items));
        }
    }

    /**
     * images must hold at least as many entries as items, indexed by the same position.
     */
    public ListViewDialog(Context context, int[] images, String[] items, int itemViewStyle,
            AdapterView.OnItemClickListener listener) {

        super(context);
        mItemLayoutStyle = itemViewStyle;
        mInflater = LayoutInflater.from(context);
        mImages = images;
        this.addHeaderView();
        findViewById(R.id.bottom_btns).setVisibility(View.GONE);
        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.btn_horizontal_divider).setVisibility(View.GONE);
        mListView.setAdapter(new MyAdapter(items));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    @Override
    public View createContainerView() {
        mListView = new ListView(getContext());
        mListView.setCacheColorHint(0x00000000);
        mListView.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.divider_of_dialog)));
        mListView.setDividerHeight(1);
        return mListView;
    }

    private class MyAdapter extends BaseAdapter {
        private String[] mData;

        public MyAdapter(String[] items) {
            mData = items;
        }

        public void setData(String[] items) {
            mData = items;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.length;
        }

        @Override
        public String getItem(int position) {
            return mData[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the label's hash, so two items with the same label share an id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mItemLayoutStyle == ListViewDialog.ITEM_STYLE_1) {
                if (convertView == null) {

                    convertView = mInflater.inflate(R.layout.dialog_listview, null, false);
                }

                // Bind on every call so recycled rows show the current item
                TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
                ImageView ivItem = (ImageView) convertView.findViewById(R.id.iv_item);
                tvItem.setText(getItem(position));
                // Every row is fully rebound on each call, so recycled rows never keep another
                // item's image.
                ivItem.setImageResource(mImages[position]);
            } else {
                if (convertView == null) {
                    convertView = new TextView(getContext());
                    convertView.setPadding(Tool.dip2px(29f), Tool.dip2px(17f), 0, Tool.dip2px(17f));
                    convertView.setBackgroundResource(R.drawable.dialog_bg_selector);
                    ((TextView) convertView).setTextColor(getContext().getResources().getColor(R.color.common_fifth_text));
                    ((TextView) convertView).setTextSize(14.5f);
                }

                ((TextView) convertView).setText(getItem(position));
            }

            return convertView;
        }
    }

    /**
     * Adds a fixed, non-selectable title row 56 high, removes the dividers and lets an outside
     * touch cancel the dialog.
     */
    public void addHeaderView() {
        this.setCanceledOnTouchOutside(true);
        mListView.setDivider(null);
        TextView tvHeader = new TextView(getContext());
        tvHeader.setText("\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
        tvHeader.setTextColor(getContext().getResources().getColor(R.color.D4));
        tvHeader.setGravity(Gravity.CENTER_VERTICAL);
        tvHeader.setPadding(Tool.dip2px(31f), 0, 0, 0);
        tvHeader.setTextSize(16f);

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                Tool.dip2px(56f));

        tvHeader.setLayoutParams(layoutParams);
        // Passing false as isSelectable keeps the header from being clicked or highlighted.
        mListView.addHeaderView(tvHeader, null, false);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }
}
