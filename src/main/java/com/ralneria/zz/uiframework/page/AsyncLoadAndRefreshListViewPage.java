/*
 * List page whose pull-to-refresh starts a network refresh and reports the outcome through hooks
 * that subclasses can override. initOthers links the BetterListView's refresh gesture to
 * refreshDataFromNet, which subclasses implement and which can hand mRefreshResultLiatener to
 * their request. A response is parsed with parseData and passed on only when the bean's mFlag is
 * set, while either outcome stops the refresh indicator. Messages with what -3 or -4 take the same
 * end through handleMessage, calling onDataRefreshOK with msg.obj or onDataRefreshFailed.
 */
package com.ralneria.zz.uiframework.page;

import android.content.Context;
import android.os.Message;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;

public abstract class AsyncLoadAndRefreshListViewPage extends AsyncLoadListViewPage {
	private static final int MSG_DATA_REFRESH_OK = -3;
	private static final int MSG_DATA_REFRESH_FAILED = -4;

	protected RequestResultListener mRefreshResultLiatener = new RequestResultListener() {
		@Override
		public void requestSuccess(String json) {
			DataBean bean = parseData(json);
			// The refresh indicator is always completed; only a parsed bean with mFlag set reaches
			// the success hook.
			((BetterListView) getListView()).completeRefreshing();
			if (bean != null && bean.mFlag) {
				onDataRefreshOKFromNet(bean);
			}
		}

		@Override
		public void requestError(VolleyError e) {
			((BetterListView) getListView()).completeRefreshing();
			onDataRefreshFailedFromNet();
		}
	};

	/**
	 * Calls super first so the parent classes still handle their messages; the casts need the list
	 * to be the BetterListView from createListView.
	 */
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_DATA_REFRESH_OK:
			((BetterListView) getListView()).completeRefreshing();
			onDataRefreshOK(msg.obj);
			break;
		case MSG_DATA_REFRESH_FAILED:
			((BetterListView) getListView()).completeRefreshing();
			onDataRefreshFailed();
			break;
		default:
			break;
		}
	};

	public AsyncLoadAndRefreshListViewPage(Context context) {
		// true makes the parent constructor call addListViewHeader before the adapter is set.
		super(context, true);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		final BetterListView listView = (BetterListView) getListView();
		listView.setOnRefreshListener(new BetterListView.OnRefreshListener() {
			@Override
			public void onStartRefreshing() {
				refreshDataFromNet();
			}
		});
	}

	public void onDataRefreshOK(Object data) {

	}

	public BetterListView createListView() {
		// Inflated without a parent; AsyncLoadListViewPage.createView hides it until
		// refreshListView shows it.
		return (BetterListView) inflateView(R.layout.page_better_listview, null);
	}

	/**
	 * 设置listview阔以刷新
	 * 
	 * @param flag
	 */
	public void setListViewRefreshable(boolean flag) {
		((BetterListView) getListView()).setRefreshable(flag);
	}

	/**
	 * 刷新页面并且填充数据
	 */
	public void refreshDataFromNet() {

	}

	/**
	 * 得到最新数据
	 * 
	 * @return
	 */
	public DataBean refreshData() {
		return null;
	}

	public void onDataRefreshOKFromNet(DataBean bean) {

	}

	public void onDataRefreshFailed() {

	}

	public void onDataRefreshFailedFromNet() {

	}

	/**
	 * These defaults return null: a null from parseData means no success hook runs, and a null
	 * from createListAdapter goes straight to setAdapter in the parent constructor.
	 */
	@Override
	public DataBean parseData(String json) {
		return null;
	}

	@Override
	public BaseAdapter createListAdapter() {
		return null;
	}

	@Override
	public BaseTemplate createTemplate() {
		return null;
	}
}
