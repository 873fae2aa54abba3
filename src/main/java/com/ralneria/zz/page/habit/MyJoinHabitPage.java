/*
 * Lists the habits a user can join in one category, loads them from the network and opens a
 * community screen when one is tapped. The category given to the constructor is sent with
 * HabitAPI.getJoinHabits. The reply goes through parseJoinHabits, and the resulting list is handed
 * to HabitToJoinAdapter before the list view is refreshed. Pull-to-refresh and load-more are
 * turned off, so each page shows only the result of its single load.
 */
package com.ralneria.zz.page.habit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.community.CommunityActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.entity.JoinHabit;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.adapter.HabitToJoinAdapter;

import java.util.List;

public class MyJoinHabitPage extends AsyncLoadBetterListViewPage {

	public final static int HABIT_TYPE_HOT = 1;
	public final static int HABIT_TYPE_HEALTH = 2;
	public final static int HABIT_TYPE_SPORT = 3;
	public final static int HABIT_TYPE_LEARN = 4;
	public final static int HABIT_TYPE_EFFICIENT = 5;
	public final static int HABIT_TYPE_THINK = 6;
	public final static int REQUEST_CODE_OPEN = 3;
	public final static int RESULT_CODE_BACK = 4;
	private static final String TAG = MyJoinHabitPage.class.getSimpleName();
	/**
	 * Defaults to the hot category, but the constructor always overwrites it with its argument.
	 */
	private int mCurrentHabitType = HABIT_TYPE_HOT;

	public MyJoinHabitPage(Context context, int type) {
		super(context, false);
		mCurrentHabitType = type;
	}

	@Override
	protected void initView() {
		super.initView();
		getListView().setDivider(null);
	}

	@Override
	protected void initOthers() {
		super.initOthers();

		setListViewRefreshable(false);
		setLoadMoreEnable(false);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows count in the click position, so they are subtracted: with one
				// header, a tap at position 1 reads adapter item 0.
				position -= getListViewHeadersCount();
				JoinHabit habitToJoin = ((HabitToJoinAdapter) getListAdapter()).getItem(position);
				Intent intent = new Intent(getContext(), CommunityActivity.class);
				// The habit is passed as its string form, and request code 5 matches the code the
				// pager page checks in onActivityResult.
				intent.putExtra("extra_habit_string", habitToJoin.toString());
				getActivity().startActivityForResult(intent, 5);
			}
		});

	}

	@Override
	public BaseAdapter createListAdapter() {
		return new HabitToJoinAdapter();
	}

	@Override
	public DataBean parseData(String response) {
		return HabitAPI.parseJoinHabits(response);
	}

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		HabitAPI.getJoinHabits(mCurrentHabitType, mLoadResultListener, TAG);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean data) {
		// Super runs first, then the parsed mData list is given to the adapter and the list is
		// redrawn.
		super.onDataLoadOKFromNet(data);
		((HabitToJoinAdapter) getListAdapter()).setData((List) data.mData);
		refreshListView();
	}

	@Override
	public BaseTemplate createTemplate() {
		return new BaseTemplate(getContext());
	}

	@Override
	public String getEmptyText() {
		return getString(R.string.load_failed_reload);
	}

	@Override
	public void onResume() {
		// Redraws the rows from the adapter's current data each time the page resumes, before the
		// base resume logic runs.
		MyJoinHabitPage.this.getListAdapter().notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void loadMoreDataFromNet() {
		super.loadMoreDataFromNet();
	}

	@Override
	public void onDataLoadMoreOKFromNet(DataBean mData) {
		super.onDataLoadMoreOKFromNet(mData);
	}

}
