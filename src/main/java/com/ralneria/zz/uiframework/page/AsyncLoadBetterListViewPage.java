/*
 * List page with both pull-to-refresh and load-more, where refresh is limited to one network
 * request per configured interval and both actions check the network first. initView wires the
 * BetterListView callbacks: a permitted refresh calls refreshDataFromNet, a refresh that comes too
 * soon ends with a simulated success, and load-more calls loadMoreDataFromNet. Network replies
 * arrive through mRefreshResultListener and mLoadMoreResultListener, while offline and error cases
 * post private messages that handleMessage turns into completeRefreshing or completeLoadingMore
 * plus a failure hook. lastRefreshTime, read by the refresh callback, holds the start time in
 * milliseconds of the last network refresh, or 0 before the first.
 */
package com.ralneria.zz.uiframework.page;

import android.content.Context;
import android.os.Message;

import com.android.volley.VolleyError;
import com.ralneria.zz.InitConf;
import com.ralneria.zz.R;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.util.Date;

public abstract class AsyncLoadBetterListViewPage extends AsyncLoadListViewPage {

	private static final int MSG_DATA_REFRESH_OK = -3;
	private static final int MSG_DATA_REFRESH_FAILED = -4;
	private static final int MSG_DATA_LOADMORE_FAILED = -6;

	private long lastRefreshTime = 0;

	public AsyncLoadBetterListViewPage(Context context, boolean isHeader) {
		super(context, isHeader);
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_DATA_REFRESH_OK:				
			((BetterListView) getListView()).completeRefreshing();
			// Only a message with null obj, as posted by the throttled-refresh path, redraws the
			// list and calls onDataRefreshOKFromNet(null); a non-null obj only ends the indicator.
			if (msg.obj == null) {
				refreshListView();
				onDataRefreshOKFromNet(null);
			}
			break;
		case MSG_DATA_REFRESH_FAILED:
			// The failure hook runs only if the list still shows refreshing when this delayed
			// message arrives.
			if (((BetterListView) getListView()).isRefreshing()) {
				((BetterListView) getListView()).completeRefreshing();
				onDataRefreshFailedFromet();
			}
			break;
		case MSG_DATA_LOADMORE_FAILED:
			((BetterListView) getListView()).completeLoadingMore();
			onDataLoadMoreFailedFromNet();
			break;
		default:
			break;
		}
	};

	protected RequestResultListener mRefreshResultListener = new RequestResultListener() {
		@Override
		public void requestSuccess(String json) {
			((BetterListView) getListView()).completeRefreshing();
			DataBean bean = parseData(json);
			if (bean != null && bean.mFlag) {
				onDataRefreshOKFromNet(bean);
			}
		}

		@Override
		public void requestError(VolleyError e) {
			// Reported through a message delayed by 100 ms instead of directly, so handleMessage
			// applies its still-refreshing check.
			sendMessageToPageDelay(MSG_DATA_REFRESH_FAILED, 100);
		}
	};

	protected RequestResultListener mLoadMoreResultListener = new RequestResultListener() {

		@Override
		public void requestSuccess(String json) {
			((BetterListView) getListView()).completeLoadingMore();
			DataBean bean = parseData(json);
			if (bean != null && bean.mFlag) {
				onDataLoadMoreOKFromNet(bean);
			}
		}

		@Override
		public void requestError(VolleyError e) {
			((BetterListView) getListView()).completeLoadingMore();
			onDataLoadMoreFailedFromNet();
		}
	};

	@Override
	protected void initView() {
		super.initView();
		final BetterListView listView = (BetterListView) getListView();
		listView.setOnRefreshListener(new BetterListView.OnRefreshListener() {
			@Override
			public void onStartRefreshing() {
				long time = (new Date()).getTime();
				// Example: with getRefreshTime returning 30 and the last refresh 45000 ms ago,
				// 45000 > 30000 starts a network refresh; at 20000 ms ago the else branch runs
				// instead. The factor 1000 turns the configured value into the milliseconds that
				// Date.getTime uses.
				if (lastRefreshTime != 0 && time - lastRefreshTime > InitConf.getInstance().getRefreshTime() * 1000 ) {
					// 只有当网络连接时才可刷新页面
					if (Tool.isNetworkConnect()) {
						refreshDataFromNet();
						// The time is recorded only when a request actually starts, so offline
						// attempts do not restart the interval.
						lastRefreshTime = (new Date()).getTime();
					} else {
						sendMessageToPageDelay(MSG_DATA_REFRESH_FAILED, 100);
						return;
					}
				} else if (lastRefreshTime != 0) {
					// Inside the interval no request is made; after 500 ms a REFRESH_OK message
					// with null obj ends the indicator and redraws the existing data.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendMessageToPage(MSG_DATA_REFRESH_OK, null);
						}
					}, 500);
				}

				// Reached only while lastRefreshTime is 0, since both branches above need it to be
				// nonzero; an offline first attempt leaves it 0, so the next pull skips the
				// interval check again.
				if (lastRefreshTime == 0) {
					if (Tool.isNetworkConnect()) {
						refreshDataFromNet();
						lastRefreshTime = (new Date()).getTime();
					} else {
						sendMessageToPageDelay(MSG_DATA_REFRESH_FAILED, 100);
					}
					
				}
			}
		});

		listView.setOnLoadMoreListener(new BetterListView.OnLoadMoreListener() {
			@Override
			public void onStartLoadingMore() {
				// Load-more has no interval check; offline, a delayed failure message ends
				// loading-more through handleMessage.
				if (Tool.isNetworkConnect()) {
					loadMoreDataFromNet();
				} else {
					sendMessageToPageDelay(MSG_DATA_LOADMORE_FAILED, 100);
				}
			}
		});
	}

	/**
	 * 刷新
	 */
	public void startRefresh() {
		getListView().setSelection(0);
		((BetterListView) getListView()).startRefresh();
	}

	public BaseListView createListView() {
		// The BetterListView casts elsewhere in this class need this layout's root to be a
		// BetterListView.
		return (BaseListView) inflateView(R.layout.page_better_listview, null);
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
	 * 设置listview阔以加载更多
	 * 
	 * @param flag
	 */
	public void setLoadMoreEnable(boolean flag) {
		((BetterListView) getListView()).setLoadMoreEnable(flag);
	}

	/**
	 * 加载更多联网加载数据并填充到页面
	 */
	public void loadMoreDataFromNet() {

	}

	/**
	 * 刷新页面从网络获取最新数据
	 */
	public void refreshDataFromNet() {

	}

	public void onDataLoadMoreOKFromNet(DataBean bean) {

	}

	public void onDataRefreshOKFromNet(DataBean bean) {

	}

	public void onDataRefreshFailedFromet() {

	}

	public void onDataLoadMoreFailedFromNet() {

	}

}
