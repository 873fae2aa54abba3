/*
 * Shows a paged list of hot feeds for one habit, with pull-to-refresh turned off. The first load
 * and each load-more both send the habit id together with the ids of the notes already shown. Each
 * returned batch is merged into the adapter by setPageData, which also decides from the batch size
 * whether load-more stays available.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class HabitHotFeedsPage extends AsyncLoadBetterListViewPage {
	private static final String TAG = HabitHotFeedsPage.class.getSimpleName();
	
	public static final String EXTRA_HABIT_ID = "extra_habit_id";
	
	public HabitHotFeedsPage(Context context) {
		super(context, false);
	}
	
	/**
	 * Collects the note id of every feed currently in the adapter, in list order; returns an empty
	 * list while the adapter has no data.
	 */
	private List<Long> getHottestReadIds() {
		List<Long> ids = new ArrayList<Long>();
		List<MindFeed> feeds = ((BadMindFeedAdapter) getListAdapter()).getData();
		if (feeds != null) {
			for (MindFeed feed : feeds) {
				ids.add(feed.getMindNote().getId());
			}
		}
		return ids;
	}

	@Override
    public BaseAdapter createListAdapter(){
		return new BadMindFeedAdapter(getContext(), 0, TAG);
	}
	
	private void doLoadSync(RequestResultListener listener) {
		// Read from the intent on every request; if the extra is absent, the id defaults to 0.
		long habitId = getIntent().getLongExtra(EXTRA_HABIT_ID, 0);
		MindNoteAPI.getHabitHottestFeeds(habitId, getHottestReadIds(), listener, TAG);
	}

	@Override
	public DataBean parseData(String jsonData) {
		return MindNoteAPI.parseMindNoteDetails(jsonData);
	}

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		doLoadSync(mLoadResultListener);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean dataBean) {
		// The first load goes through the same merge as load-more, so results are appended when
		// the adapter already holds data.
		setPageData((List<MindFeed>) dataBean.mData);
	}
	
	@Override
	public void loadMoreDataFromNet() {
		super.loadMoreDataFromNet();
		doLoadSync(mLoadMoreResultListener);
	}

	@Override
	public void onDataLoadMoreOKFromNet(DataBean dataBean) {
		super.onDataLoadMoreOKFromNet(dataBean);
		setPageData((List<MindFeed>) dataBean.mData);
	}

	@Override
	protected void initView() {
		super.initView();
		setListViewRefreshable(false);
	}

	private void setPageData(List<MindFeed> moreData) {
		// A null or empty batch changes no data and only turns load-more off.
		if (moreData != null && (moreData.size() > 0)) {
			
			List<MindFeed> previousData = ((BadMindFeedAdapter) getListAdapter()).getData();
			// The first non-empty batch becomes the adapter's list; later batches are appended in
			// place to the list returned by getData.
			if (previousData == null || previousData.size() == 0) {
				((BadMindFeedAdapter) getListAdapter()).setData(moreData);
			} else {
				((BadMindFeedAdapter) getListAdapter()).getData().addAll(moreData);
			}
			
			// Fewer than 10 items means the end was reached; for example, a batch of 7 disables
			// load-more, while a batch of 10 keeps it on.
			if(moreData.size() < 10) {
				//服务器已没有数据
				setLoadMoreEnable(false);
			} else {
				setLoadMoreEnable(true);
			}
		} else {
			//服务器已没有数据
			setLoadMoreEnable(false);
		}
		refreshListView();
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.hot_feeds));
	}

}
