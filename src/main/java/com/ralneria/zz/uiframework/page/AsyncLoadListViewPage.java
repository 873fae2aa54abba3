/*
 * List page built on AsyncLoadPage: it creates a list and its adapter, keeps the list hidden until
 * data arrives, and manages an optional empty-state view. The constructor lets subclasses add a
 * header and a search bar, then creates the adapter and attaches it to the list that createView
 * made. After adding data, callers run refreshListView, which shows the list once the loading bar
 * is not visible, notifies the adapter, and shows or hides the empty view by item count. On load
 * failure the empty view is hidden in onDataLoadFailedFromNet, and failedAndShowReload hides the
 * list before the parent's handling runs.
 */
package com.ralneria.zz.uiframework.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.widget.BaseListView;

/**
 * Descripiton: 延迟加载的ListView页面的基类
 * 
 */
public abstract class AsyncLoadListViewPage extends AsyncLoadPage {
	private BaseAdapter mListAdapter;
	private BaseListView mListView;
	/**
	 * Null until initEmptyView runs, which initView does only when getEmptyText returns non-empty
	 * text; the other methods check it for null or return it as it is.
	 */
	private EmptyView mEmptyView;

	/**
	 * The empty view is built only once; later calls only re-attach it if it was removed and
	 * change its visibility, and the other arguments are ignored.
	 */
	public void initEmptyView(int mHeadViewHeight, int headViewResId, String showText, int visibility) {
		if (mEmptyView == null) {
			mEmptyView = new EmptyView(getContext());
			mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// -1 for headViewResId means text only, centred vertically; any other id shows that
			// icon and pads the top by mHeadViewHeight on a white background.
			if (headViewResId == -1) {
				mEmptyView.setImageIconVisibility(View.GONE);
				mEmptyView.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				mEmptyView.setImageIconResource(headViewResId);
				mEmptyView.setPadding(0, mHeadViewHeight, 0, 0);
				mEmptyView.setBackgroundColor(getColor(R.color.white));
				mEmptyView.setLayoutBackgroundColor(getColor(R.color.white));
			}
			mEmptyView.setDescribeText(showText);
		}
		// Re-added here because hideEmptyView detaches it from the container.
		if (mEmptyView.getParent() == null) {
			((ViewGroup) getContainerView()).addView(mEmptyView);
		}
		mEmptyView.setVisibility(visibility);
	}

	/**
	 * 设置空View出现
	 */
	public void setEmptyViewVisibility(int visibility) {
		if (mEmptyView != null)
			mEmptyView.setVisibility(visibility);
	}

	/**
	 * 获取空View
	 * 
	 * @return
	 */
	public EmptyView getEmptyView() {
		return mEmptyView;
	}

	/**
	 * 隐藏空View
	 * 
	 */
	public void hideEmptyView() {
		if (mEmptyView != null) {
			// Detached as well as hidden; initEmptyView and refreshListView re-add it when its
			// parent is null.
			mEmptyView.setVisibility(View.GONE);
			((ViewGroup) getContainerView()).removeView(mEmptyView);
		}
	}

	/**
	 * 空白View要显示的文字
	 */
	public String getEmptyText() {
		return null;
	}

	/**
	 * 加载网络操作失败位置
	 */
	public void onDataLoadFailedFromNet() {
		super.onDataLoadFailedFromNet();
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.GONE);
		}
	};

	/**
	 * 初始化
	 */
	protected void initView() {
		super.initView();
		// The default getEmptyText returns null, so only subclasses that override it get an empty
		// view, which starts hidden and with no icon.
		if (!TextUtils.isEmpty(getEmptyText()))
			initEmptyView(0, -1, getEmptyText(), View.GONE);
	}

	public AsyncLoadListViewPage(Context context, boolean listViewHeadVisible) {
		super(context);
		// Runs inside the constructor, before the subclass constructor body, so overrides cannot
		// rely on fields the subclass sets there.
		if (listViewHeadVisible)
			addListViewHeader();
		initSearchBar();
		mListAdapter = createListAdapter();

		// getListView returns mListView, which only createView assigns, so createView must have
		// run by this point.
		getListView().setAdapter(mListAdapter);

	}

	/**
	 * 若需要，则添加搜索框
	 */
	public void initSearchBar() {

	}

	/**
	 * 若需要，则在listview头部添加headerView
	 */
	public void addListViewHeader() {

	}

	/**
	 * 
	 * @return the list view
	 */
	public BaseListView getListView() {
		return mListView;
	}

	/**
	 * 是否显示ListView
	 * 
	 */
	public void setListViewVisibility(int flag) {
		mListView.setVisibility(flag);
	}

	/**
	 * 得到ListView头的个数
	 */
	public int getListViewHeadersCount() {
		return mListView.getHeaderViewsCount();
	}

	public View createView() {
		mListView = createListView();
		// Starts hidden; refreshListView makes it visible once data has been added.
		mListView.setVisibility(View.GONE);
		return mListView;
	}

	/**
	 * 创建ListView
	 * 
	 * @return
	 */
	public BaseListView createListView() {
		return (BaseListView) inflateView(R.layout.page_listview, null);
	}

	/**
	 * @return BaseAdapter
	 */
	public abstract BaseAdapter createListAdapter();

	protected void failedAndShowReload() {
		if (mListView != null) {

			if (mListView.getVisibility() == View.VISIBLE)
				mListView.setVisibility(View.GONE);
		}
		super.failedAndShowReload();
	}

	/**
	 * 获取mListAdapter
	 * 
	 * @return
	 */
	public BaseAdapter getListAdapter() {
		return mListAdapter;
	}

	/**
	 * 添加完数据后，必须调用该方法刷新ListView数据
	 */
	public void refreshListView() {

		if (mListView != null) {
			// Example: with the loading bar VISIBLE and the list GONE, the list stays GONE but the
			// adapter is still notified; once the bar is GONE or absent, the next call shows the
			// list.
			if (mListView.getVisibility() != View.VISIBLE && (getLoadingBar() == null || getLoadingBar().getVisibility() != View.VISIBLE)) {
				mListView.setVisibility(View.VISIBLE);
			}
		}
		getListAdapter().notifyDataSetChanged();

		if (mEmptyView != null) {
			// Example: a count of 0 with the loading bar GONE attaches the empty view if needed
			// and shows it; any items, or a visible loading bar, hide it.
			if (getListAdapter().getCount() > 0 || (getLoadingBar() != null && getLoadingBar().getVisibility() == View.VISIBLE)) {
				mEmptyView.setVisibility(View.GONE);
			} else {
				if (mEmptyView.getParent() == null)
					((ViewGroup) getContainerView()).addView(mEmptyView);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		// Does nothing before createView has set the list.
		if (mListView != null) {
			mListView.setOnItemClickListener(l);
		}
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
		if (mListView != null) {
			mListView.setOnItemLongClickListener(l);
		}
	}
}
