/*
 * Shows the hottest-feeds list under a header that holds a banner carousel and a habits row.
 * Stored type-0 feeds are shown first and then refreshed. A refresh either replaces the whole list
 * or puts new feeds at the top, depending on mIsRefresh, which is set by the cache load or by a
 * gap of more than five minutes since mRefreshTime. When mIsRefresh is false, the refresh and
 * load-more requests carry the ids of the feeds already shown. Header data is loaded from page
 * JSON stored under key 3 and then from the network; the network result reaches the views through
 * MSG_LOAD_HEADER_DATA_OK in handleMessage. The carousel task runs while the page is resumed and
 * after each refresh.
 */
package com.ralneria.zz.page.home.mindfeeds;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.ChoiceNoteAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.db.option.FindMindOption;
import com.ralneria.zz.db.option.PageJsonOption;
import com.ralneria.zz.entity.Banner;
import com.ralneria.zz.entity.ChoiceNote;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;
import com.ralneria.zz.widget.view.CarouselLayout;
import com.ralneria.zz.widget.view.MindFeedsHeaderSecondLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HottestPage extends AsyncLoadBetterListViewPage
{
	private static final String TAG = HottestPage.class.getSimpleName();
	
	private CarouselLayout mCarouselLayout;
	private MindFeedsHeaderSecondLayout mHeaderSecondLayout;
	private static final int MSG_SHOW_LOADING = 4097;
	private static final int MSG_HIDE_LOADING = 8193;
	/**
	 * When true, the next refresh result replaces the whole list and no shown ids are sent. It is
	 * set by loadDataFromCache and by the five-minute check. It is cleared after a replacing
	 * refresh and by loadDataFromNet.
	 */
	private boolean mIsRefresh = false;
	public HottestPage(Context context)
	{
		super(context, false);
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// The header case sets the banners only when there is at least one banner. The habits are
		// always set, even when the list is empty.
		switch (msg.what)
		{
		case MSG_SHOW_LOADING:
			setLoadingBarVisibility(View.VISIBLE);
			break;
		case MSG_HIDE_LOADING:
			setLoadingBarVisibility(View.GONE);
			break;
		case MSG_LOAD_HEADER_DATA_OK:
			ChoiceNote choiceNote = (ChoiceNote) msg.obj;
			List<Banner> banners = choiceNote.getBanners();
			if (banners != null && banners.size() > 0)
				mCarouselLayout.setData(choiceNote.getBanners());
			mHeaderSecondLayout.setData(choiceNote.getHabits());
			break;
		default:
			break;
		}
	}

	private LinearLayout mHeaderView;
	/**
	 * Builds the header views, and mCarouselLayout and mHeaderSecondLayout are assigned here.
	 * initView, initOthers and the header message all use them, so this must run before those.
	 */
	@Override
	public BaseListView createListView() {
		ListView listView = super.createListView();
		mHeaderView = (LinearLayout) inflateView(R.layout.lvi_mindfeed_header, null);
		mCarouselLayout = (CarouselLayout) mHeaderView.findViewById(R.id.carousel_layout);
		// 经历
		mHeaderSecondLayout = (MindFeedsHeaderSecondLayout) mHeaderView.findViewById(R.id.hot_header_second_layout);
		listView.addHeaderView(mHeaderView);
		listView.setDivider(null);
		return (BaseListView) listView;
	}
	
	@Override
	public BaseAdapter createListAdapter()
	{
		return new BadMindFeedAdapter(getContext(), 4, true,
				TAG);
	}

	/**
	 * The flag is 0 for a first load or refresh and 1 for load-more. next is either null or the
	 * ids currently in the adapter.
	 */
	public void doLoadDataSync(int flag, List<Long> next, RequestResultListener listener)
	{
		MindNoteAPI.getHottestFeeds(flag, next, listener, TAG);
	}

	// 解析
	@Override
	public DataBean parseData(String json)
	{
		return MindNoteAPI.parseMindNoteDetails(json);
	}

	// *************下拉刷新数据*************

	private long mRefreshTime = 0;
	
	@Override
	public void refreshDataFromNet()
	{
		super.refreshDataFromNet();
		// 只有在当前的刷新时间与上次刷新时间大于5分钟的时候，刷新初次加载的头数据
		if(System.currentTimeMillis() - mRefreshTime > 5 * 60 * 1000){
			mIsRefresh = true;
			loadHeaderData();
		}
		doLoadDataSync(0, mIsRefresh ? null : getHottestReadIds(), mRefreshResultListener);
	}

	@Override
	public void onDataRefreshOKFromNet(DataBean bean)
	{
		super.onDataRefreshOKFromNet(bean);
		// mCarouselLayout.startTask runs even when bean is null. The list save (type 0, without a
		// clear) and the new mRefreshTime happen only when data came back.
		if (bean != null)
		{
			//如果是第一次点下拉刷新，那么是刷新整个页面
			if(mIsRefresh){
				// 设置新数据
				setPageData(bean == null ? null : (List<MindFeed>) bean.mData, false);
				mIsRefresh = false;
			}
			//不是第一次点击，进入页面时候显示的文章就不变
			else{
				// Before the new feeds are put at position 0, the extra comments on the existing
				// feeds are cleared.
				List<MindFeed> mindFeedsList = ((BadMindFeedAdapter) getListAdapter()).getData();
				for(int i = 0; i < mindFeedsList.size(); i++){
					mindFeedsList.get(i).clearMoreComment();
				}
				((BadMindFeedAdapter) getListAdapter()).addData(0, (List<MindFeed>) bean.mData);
			}
			//刷新下列表数据
			refreshListView();
			saveToDB(0, bean, false);
			mRefreshTime = System.currentTimeMillis();
		}
		mCarouselLayout.startTask();
	}

	
	@Override
	protected void loadDataFromCache()
	{
		super.loadDataFromCache();
		List<MindFeed> datas = FindMindOption.getInstance().find(0, -1, 10);
		if (datas != null && datas.size() > 0)
		{
			// Setting mIsRefresh here matters because showCacheOrNetData resets mRefreshTime, so
			// the five-minute check fails on the refresh that follows. This flag is what makes
			// that refresh replace the cached rows instead of adding to them.
			mIsRefresh = true;
			isExecuteLoadData = false;
			onDataLoadOKFromCache(datas);
		}
	}

	/**
	 * Hides the loading bar, shows the cached rows, which resets the refresh clock, and then
	 * starts a network refresh.
	 */
	@Override
	protected void onDataLoadOKFromCache(Object data)
	{
		super.onDataLoadOKFromCache(data);
		getLoadingBar().setVisibility(View.GONE);
		releaseOnReloadListener();
		showCacheOrNetData((List<MindFeed>) data);
		startRefresh();
	}

	// *************加载数据*************
	@Override
	public void loadDataFromNet()
	{
		super.loadDataFromNet();
		// After a plain network load, later pulls put new feeds on top until the five-minute check
		// passes again.
		mIsRefresh = false;
		doLoadDataSync(0, null, mLoadResultListener);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean bean)
	{
		super.onDataLoadOKFromNet(bean);
		showCacheOrNetData((List<MindFeed>) bean.mData);
		saveToDB(0, bean, true);
	}

	// *************加载更多数据*************
	@Override
	public void loadMoreDataFromNet()
	{
		super.loadMoreDataFromNet();
		// Sends the ids of every feed already shown along with flag 1.
		doLoadDataSync(1, getHottestReadIds() , mLoadMoreResultListener);
	}

	@Override
	public void onDataLoadMoreOKFromNet(DataBean bean)
	{
		super.onDataLoadMoreOKFromNet(bean);
		setPageData((List<MindFeed>) bean.mData, true);
	}

	/**
	 * Resetting the clock here means a pull within five minutes of showing data does not reload
	 * the header.
	 */
	private void showCacheOrNetData(List<MindFeed> data){
		setPageData(data, false);
		// 初始刷新时间
		mRefreshTime = System.currentTimeMillis();
		// 友盟记录
		MobclickAgent.onEvent(getContext(), "VIEW_HOTTEST_FEEDS");
	}
	/**
	 * Unlike a cursor-based list, this keeps no paging state. Load-more stays on only while the
	 * last batch was non-empty.
	 */
	private void setPageData(List<MindFeed> result, boolean isLoadMore){
		if (isLoadMore)
			((BadMindFeedAdapter) getListAdapter()).addData(result);
		else
			((BadMindFeedAdapter) getListAdapter()).setData(result);
		refreshListView();

		if (result != null && result.size() > 0) {
			setLoadMoreEnable(true);
		} else {
			setLoadMoreEnable(false);
		}
	}
	
	@Override
	public BaseTemplate createTemplate()
	{
		return new BaseTemplate(mContext);
	}
	/**
	 * Reads the type and bean from the params, waits 70 ms and stores bean.mData under that type.
	 * Failures are printed.
	 */
	HiThread saveToDbThread = new HiThread() {
		@Override
		public void run() {
			List<Object> params = this.getParams();
			int type = (Integer)params.get(0);
			DataBean dbBean = (DataBean) params.get(1);
			
			try {
				Thread.sleep(70);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if(dbBean != null){
				try
				{
					FindMindOption.getInstance().save((List<MindFeed>) dbBean.mData, type);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Packs type, bean and the clear flag in that order for saveToDbThread.
	 */
	private synchronized void saveToDB(int type, DataBean bean, boolean isClearAfterSave){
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
	protected void initView() {
		super.initView();
		((BetterListView)getListView()).setHeaderDividerEnable(true);
		// While a banner is pressed (flag true), pull-to-refresh is turned off. It is turned back
		// on when the flag is false.
		mCarouselLayout.setOnBannerPressedListener(new CarouselLayout.OnBannerPressedListener() {
			
			@Override
			public void stopOtherViewFunction(boolean flag) {
				if(flag){
					setListViewRefreshable(false);
				}
				else{
					setListViewRefreshable(true);
				}
			}
		});
	}
	
	/**
	 * Starts loading the header data and marks the list as having a view pager in its header.
	 */
	@Override
	protected void initOthers() {
		super.initOthers();
		loadHeaderData();
		((BetterListView)getListView()).setHeaderViewPager(true);
	}

	protected static final int MSG_LOAD_HEADER_DATA_OK = 0;

	/**
	 * A non-empty stored JSON is parsed first. The first banner's type is set to 8, and both
	 * layouts are filled only if there are habits. The network request always runs after that. On
	 * success with habits, it posts the header message and stores the raw choice JSON under key 3.
	 * An empty banner list turns the carousel background white. Request errors are ignored.
	 */
	private void loadHeaderData() {
		String json = PageJsonOption.getInstance()
				.find(3);
		if (!TextUtils.isEmpty(json)) {
			ChoiceNote choiceNote = ChoiceNoteAPI.parseBannerAndHabit(json);
			if (choiceNote != null && choiceNote.getBanners() != null
					&& choiceNote.getBanners().size() > 0) {
				choiceNote.getBanners().get(0).setmBannerType(8);
			}
			if (choiceNote != null && choiceNote.getHabits() != null
					&& choiceNote.getHabits().size() > 0) {
				mCarouselLayout.setData(choiceNote.getBanners());
				mHeaderSecondLayout.setData(choiceNote.getHabits());
			}
		}
		ChoiceNoteAPI.getBannerAndHabit(new RequestResultListener() {

			@Override
			public void requestSuccess(String json) {
				ChoiceNote choiceNote = ChoiceNoteAPI
						.parseBannerAndHabit(json);
				if (choiceNote != null && choiceNote.getHabits() != null
						&& choiceNote.getHabits().size() > 0) {
					sendMessageToPage(MSG_LOAD_HEADER_DATA_OK, choiceNote);
					PageJsonOption.getInstance().save(
							choiceNote.getChoiceJson(),
							3);
				}
				if (choiceNote != null && choiceNote.getBanners() != null && choiceNote.getBanners().size() == 0
						&& mCarouselLayout != null) {
					mCarouselLayout.setBackgroundColor(getColor(R.color.white));
				}
			}

			@Override
			public void requestError(VolleyError error) {
			}
		}, TAG);
	}

	/**
	 * Collects the ids of the feeds in adapter order. It returns an empty list when the adapter
	 * has no data.
	 */
	private List<Long> getHottestReadIds() {
		List<Long> ids = new ArrayList<Long>();
		List<MindFeed> feeds = ((BadMindFeedAdapter) getListAdapter())
				.getData();
		if (feeds != null) {
			for (MindFeed feed : feeds) {
				ids.add(feed.getMindNote().getId());
			}
		}
		return ids;
	}
	
	/**
	 * Restarts the carousel task that onPause stopped. It redraws the rows only when data exists.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(mCarouselLayout != null){
			mCarouselLayout.startTask();
		}
		List<MindFeed> datas = ((BadMindFeedAdapter)getListAdapter()).getData();
		if(datas != null && datas.size() > 0){
			getListAdapter().notifyDataSetChanged();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		mCarouselLayout.stopTask();
	}
}
