/*
 * Page whose content view is a ListView. createView, called from the BasePage constructor, builds
 * the list with optional header and footer views and hides it. The ListViewPage constructor then
 * creates the adapter, calls addHeaderView and sets the adapter. The list first becomes visible in
 * refreshListView, which also shows an optional centered empty-text view when the adapter holds no
 * items.
 */
package com.ralneria.zz.uiframework.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;

public abstract class ListViewPage extends BasePage
{
	private BaseAdapter mListAdapter;
	/**
	 * Assigned by createView during the superclass constructor; giving this field an explicit
	 * initializer would reset it to null after that call.
	 */
	private ListView  mListView;
	private TextView mEmptyView;

	public ListViewPage(Context context)
	{
		super(context);
		// Runs only after createView, so mListAdapter is still null while createView and the other
		// constructor-time hooks run.
		mListAdapter = createListAdapter();
		addHeaderView();
		getListView().setAdapter(mListAdapter);
	}

	/**
	 * default impl, 在设置Adapter之前调用
	 */
	public void addHeaderView()
	{
	}
	
	/**
	 * default impl, 如果要展示空信息提示Text，重写这个方法并返回非空的文字
	 */
	public String getEmptyText()
	{
		return null;
	}
	
	@Override
    protected void initView()
    {
		super.initView();
		
		// The empty view is built only for non-empty text; otherwise mEmptyView stays null, and
		// refreshListView and showEmptyView leave it alone.
		if(!TextUtils.isEmpty(getEmptyText()))
		{
			initEmptyView();
		}
    }
	
	public ListView getListView() {
		return mListView;
	}

	@Override
	public View createView() {
		mListView = createListView();

		View headListView = createHeaderView();
		if (headListView != null) {
			mListView.addHeaderView(headListView);
		}

		View footListView = createFooterView();
		if (footListView != null) {
			mListView.addFooterView(footListView);
		}
		// Kept hidden until the first refreshListView call, so the list is not shown before it has
		// data.
		mListView.setVisibility(View.GONE);
		return mListView;
	}

	public ListView createListView() {
		return (ListView) inflateView(R.layout.page_listview, null);
	}
			
	public abstract BaseAdapter createListAdapter();

	public View createHeaderView() {
		return null;
	}

	public View createFooterView() {
		return null;
	}
	
	public BaseAdapter getListAdapter() {
		return mListAdapter;
	}

	public void refreshListView() {
		if (mListView != null && mListView.getVisibility() != View.VISIBLE) {
			mListView.setVisibility(View.VISIBLE);
		}

		getListAdapter().notifyDataSetChanged();
		if (mEmptyView == null) return;
		// For example, a count of 0 shows the empty text and a count of 5 hides it; header and
		// footer views are not counted because the count comes from the raw adapter.
		if (getListAdapter().getCount() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	public void showEmptyView()
	{
		if (mEmptyView != null) 
		{
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	private void initEmptyView()
	{
		// 定义空视图
		mEmptyView = new TextView(getContext());
		mEmptyView.setText(getEmptyText());
		mEmptyView.setTextColor(getColor(R.color.common_second_text));
		mEmptyView.setTextSize(16);
		mEmptyView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// CENTER_IN_PARENT takes effect only if the container view is a RelativeLayout.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mEmptyView.setLayoutParams(params);
		mEmptyView.setPadding(Tool.dip2px(60f), 0, Tool.dip2px(60f), 0);
		// 空视图加在容器里，ListView仍保留
		((ViewGroup)getContainerView()).addView(mEmptyView);
	}	
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if (mListView != null) {
			mListView.setOnItemClickListener(listener);
		}
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		if (mListAdapter != null) {
			mListView.setOnItemLongClickListener(listener);
		}
	}
}
