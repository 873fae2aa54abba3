/*
 * Shows the friends' feed list, filling it first from locally stored rows and then from the
 * network. loadDataFromCache reads stored feeds of type 1, shows them and then calls startRefresh.
 * Load, refresh and load-more all go through doLoadDataAsync to MindNoteAPI.getFriendsFeeds,
 * passing a cursor: -1 for the first page, mFriendsNextId for later pages. setPageData fills the
 * adapter, moves the cursor and switches load-more and the empty view. Results are written on
 * saveToDbThread, and clearThread then prunes stored rows by time; both workers get their inputs
 * through the HiThread params list.
 */
package com.ralneria.zz.page.home.mindfeeds;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralneria.zz.InitConf;
import com.ralneria.zz.R;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.db.option.FindMindOption;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.localstore.MindNoteStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendsPage extends AsyncLoadBetterListViewPage {
	private static final String TAG = FriendsPage.class.getSimpleName();
	public static final String EXTRA_ARTICLE = "article";
	private static final int MSG_SHOW_LOADING = 4098;
	private static final int MSG_HIDE_LOADING = 8194;
	/**
	 * Load-more cursor. It stays -1 until a page arrives; after that it is the last shown feed's
	 * id minus one, so it points just below the oldest row.
	 */
	private long mFriendsNextId = -1;
	private boolean mIsRefresh = false;
	public FriendsPage(Context context) {
		super(context, false);
	}

	/**
	 * The two loading codes only switch the loading bar. Every message, these two included, is
	 * passed to the base class first.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_LOADING:
			setLoadingBarVisibility(View.VISIBLE);
			break;
		case MSG_HIDE_LOADING:
			setLoadingBarVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Redraws the rows when the page comes back, but only once data exists. The cast relies on
	 * createListAdapter returning a BadMindFeedAdapter.
	 */
	@Override
	public void onResume() {
		super.onResume();
		List<MindFeed> listMindFeeds = ((BadMindFeedAdapter)getListAdapter()).getData();
		if(listMindFeeds != null && listMindFeeds.size() > 0){
			getListAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Puts clearType into a params list and calls stop and then start on clearThread with it. The
	 * method is synchronized because it is called both from the UI path and from saveToDbThread.
	 * Any exception is printed and swallowed.
	 */
	private synchronized void clearDbDataByTimeSecond(final int clearType) {
        try
        {
        	List<Object> params = new ArrayList<Object>();
    		params.add(clearType);
    		if(clearThread != null){
				clearThread.stop();
				clearThread.start(params);
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	/**
	 * Reads clearType from params[0] and waits 80 ms before pruning. The age limit passed on is
	 * InitConf's save time times 60; for example, a save time of 30 gives 1800.
	 */
	HiThread clearThread = new HiThread() {
		@Override
		public void run() {
			int clearType = (Integer) this.getParams().get(0);
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			FindMindOption.getInstance()
			.clearByTime(
					InitConf.getInstance().getSaveTime() * 60,
					clearType);
		}
	};
	@Override
	public BaseAdapter createListAdapter() {
		return new BadMindFeedAdapter(getContext(), 5, true, TAG);
	}

	/**
	 * Adds a transparent spacer 10 dp high as a list header. That header counts in the list's
	 * header positions. The cast assumes the base class builds a BaseListView.
	 */
	@Override
	public BaseListView createListView() {
		ListView listView = super.createListView();
		View mHeaderView = new View(getContext());
		mHeaderView.setBackgroundColor(getColor(R.color.transparent));
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(10)));
		listView.addHeaderView(mHeaderView);
		return (BaseListView) listView;
	}
	
	/**
	 * Flag sent with every feed request: 1 when ifFirstRefresh reports the first refresh of the
	 * day, otherwise 0. It is only recomputed for a first-page request made while online, so
	 * load-more requests reuse the last value.
	 */
	private int mIsFirst;
	private void doLoadDataAsync(long next, RequestResultListener listener) {
		if(Tool.isNetworkConnect()){
			if(next == -1){
				String lastRefreshDate = MindNoteStore.getLastRefreshDate();
				boolean b = ifFirstRefresh(lastRefreshDate);
				if(b){
					mIsFirst = 1;
				}
				else{
					mIsFirst = 0;
				}
			}
		}
		MindNoteAPI.getFriendsFeeds(next, mIsFirst, listener, TAG);
	}
	
	/**
	 * Saves today's date as the last refresh date before it compares, so a second call on the same
	 * day returns false. An empty stored date returns true, a stored date equal to today returns
	 * false, and any other stored date returns true.
	 */
	private boolean ifFirstRefresh(String sdate){
		boolean flag = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = df.format(new Date());
		MindNoteStore.saveLastRefreshDate(nowDate);
		if(TextUtils.isEmpty(sdate)){
			flag = true;
		}
		else if(!nowDate.equals(sdate)){
			flag = true;
		}
		return flag;
	}
	
	// 解析
	@Override
	public DataBean parseData(String json) {
		return MindNoteAPI.parseMindNoteDetails(json);
	}
	
	// *************下拉刷新数据*************
	@Override
	public void refreshDataFromNet() {
		// A pull-to-refresh always asks for the first page (-1), whatever the current cursor is.
		super.refreshDataFromNet();
		doLoadDataAsync(-1, mRefreshResultListener);
	}
	
	@Override
	public void onDataRefreshOKFromNet(DataBean bean) {
		super.onDataRefreshOKFromNet(bean);
		// Replaces the list, saves it as type 1 without a clear after saving, and then starts the
		// prune directly.
		if (bean != null) {
			
			setPageData(bean == null ? null : (List) bean.mData, false);
			
			saveToDB(1, bean, false);
			clearDbDataByTimeSecond(1);
		}
	}

	@Override
	protected void loadDataFromCache() {
		super.loadDataFromCache();
		// A cache with no rows shows nothing here. Stored rows trigger a prune and then go to
		// onDataLoadOKFromCache.
		List<MindFeed> data = FindMindOption.getInstance().find(1, -1, 10);
		if (data != null && data.size() > 0) {
			try {
				clearDbDataByTimeSecond(1);
				mIsRefresh = false;
				isExecuteLoadData = false;
				onDataLoadOKFromCache(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Hides the loading bar and shows the cached rows, which also sets the cursor. startRefresh
	 * then fetches from the network, and that result replaces the cached rows.
	 */
	@Override
	protected void onDataLoadOKFromCache(Object data) {
		super.onDataLoadOKFromCache(data);
		getLoadingBar().setVisibility(View.GONE);
		releaseOnReloadListener();
		setPageData((List<MindFeed>) data, false);
		// 友盟记录
		MobclickAgent.onEvent(getContext(), "VIEW_FRIENDS_FEEDS");
		startRefresh();
	}

	// *************加载数据*************
	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		mIsRefresh = true;
		doLoadDataAsync(-1, mLoadResultListener);
	}

	/**
	 * Replaces the list and saves it with isClearAfterSave set, so the prune runs on the save
	 * worker after the rows are written.
	 */
	@Override
	public void onDataLoadOKFromNet(DataBean bean) {
		super.onDataLoadOKFromNet(bean);
		setPageData((List<MindFeed>) bean.mData, false);
		// 友盟记录
		MobclickAgent.onEvent(getContext(), "VIEW_FRIENDS_FEEDS");
		try {
			saveToDB(1, bean, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// *************加载更多数据*************
	@Override
	public void loadMoreDataFromNet() {
		super.loadMoreDataFromNet();
		// Continues from the cursor that the last setPageData call left behind.
		doLoadDataAsync(mFriendsNextId, mLoadMoreResultListener);
	}

	@Override
	public void onDataLoadMoreOKFromNet(DataBean bean) {
		super.onDataLoadMoreOKFromNet(bean);
		setPageData((List<MindFeed>) bean.mData, true);
	}
	
	/**
	 * Sets the data for a first page or appends it for load-more, then redraws. The empty view
	 * depends on the adapter's total count, not on this batch.
	 */
	private void setPageData(List<MindFeed> result, boolean isLoadMore){
		if (isLoadMore) {
			((BadMindFeedAdapter)getListAdapter()).addData(result);
		} else {
			((BadMindFeedAdapter)getListAdapter()).setData(result);
		}
		refreshListView();
		if (result != null && result.size() > 0) {
			// For example, a batch whose last feed has id 1200 sets the cursor to 1199. An empty
			// or null batch leaves the cursor alone and turns load-more off.
			mFriendsNextId = result.get(result.size() - 1).getMindNote().getId() - 1;
			setLoadMoreEnable(true);
		} else {
			setLoadMoreEnable(false);
		}
		
		if(getListAdapter().getCount() == 0){
			initEmptyView(Tool.dip2px(180), R.drawable.empty_nomessage, getString(R.string.empty_no_friend),
					 0);
			getEmptyView().setTitleText("没有关注的人");
			getEmptyView().setDescribeTextSize(12.2f);
			getEmptyView().setImageIconVisibility(View.GONE);
			getEmptyView().setBackgroundColor(getColor(com.ralneria.zz.R.color.transparent));
			getEmptyView().setLayoutBackgroundColor(
					getColor(com.ralneria.zz.R.color.transparent));
		}
		else{
			hideEmptyView();
		}
	}

	@Override
	public BaseTemplate createTemplate() {
		return new BaseTemplate(mContext);
	}
	/**
	 * Reads its params in the order saveToDB adds them: type, bean, then isClearAfterSave. It
	 * waits 70 ms, stores bean.mData under that type and then, if asked, starts the prune from
	 * this worker thread.
	 */
	HiThread saveToDbThread = new HiThread() {
		@Override
		public void run() {
			List<Object> params = this.getParams();
			int type = (Integer)params.get(0);
			DataBean dbBean = (DataBean) params.get(1);
			boolean isClearAfterSave = (Boolean)params.get(2);
			try {
				Thread.sleep(70);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try
			{
				if(dbBean != null){
					FindMindOption.getInstance().save((List<MindFeed>) dbBean.mData, type);
				}
				if(isClearAfterSave){
					clearDbDataByTimeSecond(type);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * Packs type, bean and the clear flag in the order that saveToDbThread reads them, and starts
	 * the worker.
	 */
	public synchronized void saveToDB(int type, DataBean bean, boolean isClearAfterSave){
		try
		{
			List<Object> params = new ArrayList<Object>();
			params.add(type);
			params.add(bean);
			params.add(isClearAfterSave);
			saveToDbThread.start(params);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void initView() {
		super.initView();
		((BetterListView)getListView()).setHeaderDividerEnable(true);
	}
	
}
