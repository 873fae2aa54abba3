/*
 * Shows the user's collected content as a paged list, with a title banner and a 30 dp footer
 * spacer. Every request goes through doLoadDataSync, which increments the page counter before
 * asking CollectionAPI for that page. That is why refreshDataFromNet resets the counter to 0
 * first, so it fetches page 1 again. Refresh and the initial load replace the adapter data,
 * load-more appends to it, and onActivityResult drops an item whose collection was undone on
 * another screen.
 */
package com.ralneria.zz.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.api.CollectionAPI;
import com.ralneria.zz.entity.CollectContent;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.CollectionAdapter;

import java.util.List;

public class CollectionPage extends AsyncLoadBetterListViewPage {
	private static final String TAG = "CollectionPage";
	public static final String EXTRA_UNIQUE_ID = "extra_unique_id";
	public static final String EXTRA_COLLECT_STATUS = "extra_collect_status";

	/**
	 * Number of the last page requested; 0 means no page has been requested since the last reset.
	 */
	private int page;

	public CollectionPage(Context context, boolean ishead) {
		super(context, ishead);
	}

	@Override
	protected void initView() {
		super.initView();
		setUpTemplate();
		// No divider is drawn between rows.
		getListView().setDivider(null);
		addFooterView();
	}

	private void setUpTemplate() {
		((ACTTitleBannerTemplate) getTemplate()).setTitle("收藏");
	}

	/**
	 * A blank footer in the page background colour, 30 dp high after dip2px conversion, leaves
	 * space below the last item.
	 */
	private void addFooterView() {
		View footerView = new View(mContext);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(30));
		footerView.setBackgroundColor(getColor(R.color.theme_page_bg_color));
		footerView.setLayoutParams(params);
		getListView().addFooterView(footerView);
	}

	@Override
	public String getEmptyText() {
		return "还没有收藏";
	}

	@Override
	public DataBean parseData(String json) {
		return CollectionAPI.parseCollectionList(json);
	}

	private void doLoadDataSync(RequestResultListener l) {
		// Pre-increment: after a refresh resets the counter to 0 the request is for page 1, and
		// each load-more then asks for page 2, 3 and so on.
		CollectionAPI.listCollectionByTime(++page, l, TAG);
	}

	@Override
	public void refreshDataFromNet() {
		page = 0;
		doLoadDataSync(mRefreshResultListener);
	}

	@Override
	public void loadDataFromNet() {
		// Does not reset the counter, so it continues from the last requested page.
		doLoadDataSync(mLoadResultListener);
	}

	@Override
	public void loadMoreDataFromNet() {
		doLoadDataSync(mLoadMoreResultListener);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean bean) {
		List<CollectContent> data = (List<CollectContent>) bean.mData;
		setPageData(data, false);
	}

	@Override
	public void onDataRefreshOKFromNet(DataBean bean) {
		List<CollectContent> data = (List<CollectContent>) bean.mData;
		setPageData(data, false);
	}

	@Override
	public void onDataLoadMoreOKFromNet(DataBean bean) {
		List<CollectContent> data = (List<CollectContent>) bean.mData;
		// Only load-more appends; the other two callbacks pass false and replace the data.
		setPageData(data, true);
	}

	private void setPageData(List<CollectContent> data, boolean isLoadMore) {
		if (data != null && data.size() > 0) {
			// 如果处于加载更多的状态,则添加数据;否则刷新数据
			if (isLoadMore) {
				((CollectionAdapter) getListAdapter()).addData(data);
			} else {
				((CollectionAdapter) getListAdapter()).setData(data);
			}
			// More than 9 items in a batch enables load-more: 10 items enables it and 9 disables
			// it.
			if (data.size() > 9) {
				setLoadMoreEnable(true);
			} else {
				setLoadMoreEnable(false);
			}
		} else {
			setLoadMoreEnable(false);
		}
		refreshListView();
	}

	@Override
	public BaseAdapter createListAdapter() {
		return new CollectionAdapter(getContext());
	}

	@Override
	public BaseTemplate createTemplate() {
		return new ACTTitleBannerTemplate(mContext, "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is handled; only results with RESULT_OK and a non-null intent are read.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				long uniqueId = data.getLongExtra(EXTRA_UNIQUE_ID, -1);
				int collectStatus = data.getIntExtra(EXTRA_COLLECT_STATUS, -1);

				// Status 0 with a known id removes the first item whose unique id matches. -1 is
				// the default when either extra is missing, so such results are ignored.
				if (collectStatus == 0 && uniqueId != -1) {
					List<CollectContent> collections = ((CollectionAdapter) getListAdapter()).getData();
					if (collections != null && collections.size() > 0) {
						int size = collections.size();
						// size is read once before the loop, which is why the loop breaks right
						// after removing an element.
						for (int i = 0; i < size; i++) {
							if (collections.get(i).getUniqueId() == uniqueId) {
								collections.remove(i);
								break;
							}
						}
					}
					((CollectionAdapter) getListAdapter()).setData(collections);
					refreshListView();
				}
			}
		}
	}

}
