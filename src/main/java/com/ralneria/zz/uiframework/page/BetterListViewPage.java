/*
 * Adds pull-to-refresh and load-more to a list page built on BetterListView. initOthers connects
 * the widget's two gestures to refreshDataFromrNet and loadMoreDataFromNet, which subclasses
 * override to start requests that report to mRefreshResultListener or mLoadMoreResultListener.
 * Each listener first ends the widget's spinner, then passes the response through parseData and
 * calls the matching OK or failed hook.
 */
package com.ralneria.zz.uiframework.page;

import android.content.Context;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;

public abstract class BetterListViewPage extends ListViewPage
{
	public BetterListViewPage(Context context) {
		super(context);
	}
	
	@Override
    protected void initOthers()
    {
    	super.initOthers();
    	
    	// Needs createListView to return a BetterListView, as this cast and the ones in the
    	// listeners and setters assume.
    	BetterListView lv = (BetterListView) getListView();
    	lv.setOnRefreshListener(new BetterListView.OnRefreshListener()
		{
			@Override
			public void onStartRefreshing() {
				refreshDataFromrNet();
			}
		});
    	
    	lv.setOnLoadMoreListener(new BetterListView.OnLoadMoreListener()
		{
			@Override
			public void onStartLoadingMore() {
				loadMoreDataFromNet();
			}
		});
    }
	
	@Override
	public ListView createListView() {
		return (ListView) inflateView(R.layout.page_better_listview, null);
	}

	public void setListViewRefreshable(boolean refreshable) {
		((BetterListView)getListView()).setRefreshable(refreshable);
	}

	public void setListViewLoadMoreEnable(boolean enable) {
		((BetterListView)getListView()).setLoadMoreEnable(enable);
	}

	protected RequestResultListener mRefreshResultListener = new RequestResultListener() {
		@Override
		public void requestSuccess(String result) {
			((BetterListView) getListView()).completeRefreshing();
			// The spinner is stopped before parsing so that it ends even when parsing yields
			// nothing. The default parseData returns null, so no hook fires until a subclass
			// overrides it, and a bean whose mFlag is false fires neither the OK nor the failed
			// hook.
			DataBean dataBean = parseData(result);
			if (dataBean == null) {
				return;
			}
			if (dataBean.mFlag) {
				onDataRefreshOKFromNet(dataBean);
			}
		}

		@Override
		public void requestError(VolleyError error) {
			((BetterListView) getListView()).completeRefreshing();
			onDataRefreshFailedFromNet();
		}

	};

	/**
	 * Returning null here makes both result listeners skip their success hooks.
	 */
	public DataBean parseData(String data) {
		return null;
	}

	public void refreshDataFromrNet() {

	}

	public void onDataRefreshOKFromNet(DataBean dataBean) {

	}

	public void onDataRefreshFailedFromNet() {

	}

	protected RequestResultListener mLoadMoreResultListener = new RequestResultListener() {
		@Override
		public void requestSuccess(String result) {
			((BetterListView) getListView()).completeLoadingMore();
			DataBean dataBean = parseData(result);
			if (dataBean == null) {
				return;
			}
			if (dataBean.mFlag) {
				onDataLoadMoreOKFromNet(dataBean);
			}
		}

		@Override
		public void requestError(VolleyError error) {
			((BetterListView) getListView()).completeLoadingMore();
			onDataLoadMoreFailedFromNet();
		}

	};

	public void loadMoreDataFromNet() {

	}

	public void onDataLoadMoreOKFromNet(DataBean dataBean) {

	}

	public void onDataLoadMoreFailedFromNet() {

	}
	
}
