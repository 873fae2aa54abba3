/*
 * Shows a paged list of habits from ChoiceNoteAPI, with pull-to-refresh turned off and no local
 * cache. A page counter starts at 1 and goes up by one on each load-more. Load-more stays on only
 * while a page returns at least DEFAULT_PAGE_SIZE items. A row tap and a horizontal image tap both
 * end in startCommunityActivity, which opens CommunityActivity for the chosen habit.
 */
package com.ralneria.zz.page.home.mindfeeds;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.community.CommunityActivity;
import com.ralneria.zz.api.ChoiceNoteAPI;
import com.ralneria.zz.entity.ChoiceHabit;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.adapter.LifeStyleAdapter;

import java.util.List;

public class LifeStylePage extends AsyncLoadBetterListViewPage {
	private static final String TAG = LifeStylePage.class.getSimpleName();
	private Context mContext;

	public LifeStylePage(Context context) {
		super(context, false);
		mContext = context;
		
	}

	/**
	 * Pull-to-refresh and load-more start off. Load-more is turned on only by a full first page.
	 */
	@Override
	protected void initView() {
		super.initView();
		setListViewRefreshable(false);
		setLoadMoreEnable(false);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		((LifeStyleAdapter) getListAdapter())
				.setOnHoriImageClickListener(new LifeStyleAdapter.OnHoriImageClickListener() {

					@Override
					public void setOnHoriImageClick(int position) {
						startCommunityActivity(position);
					}
				});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include header views, so the header count is subtracted to get
				// the adapter index. For example, with one header, position 3 is item 2.
				startCommunityActivity(position - getListView().getHeaderViewsCount());
			}
		});
	}
	
	/**
	 * Sends the from-type 1 and the habit's toString text as extras, and starts the activity from
	 * the stored context.
	 */
	private void startCommunityActivity(int position){
		ChoiceHabit habit = (ChoiceHabit) getListAdapter().getItem(position);
		Intent intent = new Intent(mContext, CommunityActivity.class);
		intent.putExtra("extra_from_type",
				1);
		intent.putExtra("extra_lfe_style_habit_string", habit.toString());
		mContext.startActivity(intent);
	}

	@Override
	public BaseAdapter createListAdapter() {
		return new LifeStyleAdapter(getContext());
	}

	/**
	 * Page number starting at 1. Only loadMoreDataFromNet changes it, so loadDataFromNet asks
	 * again for the current page.
	 */
	private int page = 1;
	private int DEFAULT_PAGE_SIZE = 5;
	private void doLoadSync(int page, RequestResultListener listener) {
		ChoiceNoteAPI.choiceHabitList(page, listener, TAG);
	}

	@Override
	public DataBean parseData(String json) {
		return ChoiceNoteAPI.parseChoiceHabitList(json);
	}
	
	//************加载数据******************
	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		doLoadSync(page ,mLoadResultListener);
	}

	
	@Override
	public void onDataLoadOKFromNet(DataBean bean) {
		super.onDataLoadOKFromNet(bean);
		List<ChoiceHabit> newData = (List<ChoiceHabit>) bean.mData;
		// With a page size of 5, five items keep load-more on and three turn it off. An empty or
		// null result turns it off and leaves the adapter as it was.
		if(newData != null && newData.size() > 0){
			((LifeStyleAdapter)getListAdapter()).setData(newData);
			if(newData.size() < DEFAULT_PAGE_SIZE){
				setLoadMoreEnable(false);
			}
			else{
				setLoadMoreEnable(true);
			}
			refreshListView();
		}
		else{
			setLoadMoreEnable(false);
		}
	}
	
	//*************加载更多数据*************
	@Override
	public void loadMoreDataFromNet() {
		super.loadMoreDataFromNet();
		// The counter is raised before the request, so the first load-more asks for page 2.
		page += 1;
		doLoadSync(page, mLoadMoreResultListener);
	}
	
	@Override
	public void onDataLoadMoreOKFromNet(DataBean bean) {
		super.onDataLoadMoreOKFromNet(bean);
		List<ChoiceHabit> newData = (List<ChoiceHabit>) bean.mData;
		if(newData != null && newData.size() > 0){
			((LifeStyleAdapter)getListAdapter()).addData(newData);
			if(newData.size() < DEFAULT_PAGE_SIZE){
				setLoadMoreEnable(false);
			}
			else{
				setLoadMoreEnable(true);
			}
			refreshListView();
		}
		else{
			setLoadMoreEnable(false);
		}
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.life_style));
	}
}
