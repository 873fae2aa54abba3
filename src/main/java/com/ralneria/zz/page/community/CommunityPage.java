/*
 * Shows the mind-note feed of one habit, taken from the launching intent either as separate push
 * extras or as a serialized habit string. When the user has not joined the habit, a join banner is
 * put above the list. Tapping it calls the join API, adds the habit to the cached list and closes
 * the page. Refresh, load and load-more each call doLoadSync with mNextId as the cursor.
 * setPageData moves the cursor past the last note and turns load-more on only after a batch of ten
 * or more. initView and the loads rely on analyzeIntent having set mCurrentHabit.
 */
package com.ralneria.zz.page.community;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.habit.ReminderSetActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.JoinHabit;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class CommunityPage extends AsyncLoadBetterListViewPage {

	private static final String TAG = CommunityPage.class.getSimpleName();

	/**
	 * The intent key for the serialized habit. joinHabitOK passes the joined habit under the same
	 * literal key to ReminderSetActivity.
	 */
	public static final String EXTRA_HOTHABIT_STRING = "extra_habit_string";
	/**
	 * Request code used when opening ReminderSetActivity.
	 */
	public static final int REQUEST_CODE_OPEN = 5;
	/**
	 * Set on the hosting activity after a successful join, just before it finishes.
	 */
	public static final int RESULT_CODE_BACK = 6;
	private LoadingDialog mLoadingDialog;

	private JoinHabit mCurrentHabit;
	private View mJoinHabitTitle;

	/**
	 * Feed cursor. It is -1 on refresh, otherwise one less than the last loaded note's id; if the
	 * last note has id 120, the next request sends 119.
	 */
	private long mNextId = -1;

	public CommunityPage(Context ctx) {
		super(ctx, false);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int msgWhat = msg.what;
	}

	// JOIN HABIT
	private void joinHabitOK(String habitStr) {
		// The banner exists only when the user had not joined; the null check covers pages opened
		// for an already-joined habit.
		if (mJoinHabitTitle != null) {
			mJoinHabitTitle.setVisibility(View.GONE);
		}
		Tool.showToast(getString(R.string.join_success));

		// Clears both refresh flags in UserGuideStore after the join.
		UserGuideStore.setHasUserRefresh(false);
		UserGuideStore.setHasHabbitRefresh(false);

		// The reminder screen opens only while its shown flag is unset, and it receives the joined
		// MyHabit's string form.
		if (!UserGuideStore.getHasShowReminderSet()) {
			Intent intent = new Intent(getContext(), ReminderSetActivity.class);
			intent.putExtra("extra_habit_string", habitStr);
			getActivity().startActivityForResult(intent, REQUEST_CODE_OPEN);
		}

		getActivity().setResult(RESULT_CODE_BACK);
		getActivity().finish();
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		Intent intent = getIntent();
		boolean isPush = intent.getBooleanExtra("is_push", false);
		if (isPush) {
			// Push launches carry separate extras: id defaults to 1 and members to 0 when absent.
			int id = intent.getIntExtra("id", 1);
			String name = intent.getStringExtra("name");
			long members = intent.getLongExtra("members", 0);

			mCurrentHabit = new JoinHabit();
			mCurrentHabit.setId(id);
			mCurrentHabit.setName(name);
			mCurrentHabit.setMembers(members);
		} else {
			// Other launches carry one serialized habit string. initView checks for a null result
			// here.
			mCurrentHabit = JoinHabit.fromString(getIntent().getStringExtra(EXTRA_HOTHABIT_STRING));
		}

	}

	@Override
	protected void initView() {
		super.initView();
		if (mCurrentHabit != null) {
			((TitleBannerTemplate) getTemplate()).setTitle(mCurrentHabit.getName());
		}
		// 自己没有这个习惯,需要显示加入习惯入口
		if (mCurrentHabit != null && getApplication().getMyHabitsDao().indexOf(mCurrentHabit.getId()) == -1) {
			// The banner is added only when the habit's id is not in the cached my-habits list,
			// where indexOf returns -1.
			mJoinHabitTitle = inflateView(R.layout.join_habit_title, null);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Inserted at index 0 of the template. The list is then placed below it through a
			// RelativeLayout BELOW rule on the banner's id, so the list's layout params must be
			// RelativeLayout params.
			getTemplate().addView(mJoinHabitTitle, 0, lp);
			lp = (RelativeLayout.LayoutParams) getListView().getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, mJoinHabitTitle.getId());
			TextView habitName = (TextView) mJoinHabitTitle.findViewById(R.id.habit_name);
			habitName.setText(mCurrentHabit.getName());
			TextView membersCount = (TextView) mJoinHabitTitle.findViewById(R.id.members_count);
			membersCount.setText(strFmt(R.string.total_members_fmt, new Object[]{mCurrentHabit.getMembers()}));

			mJoinHabitTitle.findViewById(R.id.btn_join_habit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Created lazily because the success path dismisses and nulls the dialog, so a
					// later tap builds a fresh one.
					if (mLoadingDialog == null) {
						mLoadingDialog = new LoadingDialog(getContext());
					}
					mLoadingDialog.show();
					joinHabit();
					MobclickAgent.onEvent(getContext(), "JOIN_HABIT");
				}
			});
		}
		getListView().setVisibility(View.VISIBLE);
		getListView().setDivider(null);

		// Stays off until setPageData receives a batch of ten or more.
		setLoadMoreEnable(false);
	}

	private void joinHabit() {
		HabitAPI.joinHabit(mCurrentHabit.getId(), new RequestResultListener() {
			@Override
			public void requestSuccess(String resultString) {
				// Parses the "habit" object. On success the raw JSONObject in mData is replaced by
				// a MyHabit built from it.
				DataBean rc = HabitAPI.oParse(resultString, "habit");
				if (rc.mFlag) {
					rc.mData = new MyHabit((JSONObject) rc.mData);
					final MyHabit myHabit = (MyHabit) rc.mData;

					// 判断dao是否加载过
					if (getApplication().getMyHabitsDao().getData() == null) {
						// Runs only when the cached list has no data yet; setData(null) is called
						// before addItem appends the joined habit.
						getApplication().getMyHabitsDao().setData(null);
					}

					// 添加数据
					getApplication().getMyHabitsDao().addItem(myHabit);

					joinHabitOK(myHabit.toString());
				} else {
					Tool.showToast(rc.mInfo);
				}

				// Dismiss dialog
				if (mLoadingDialog != null) {
					// Dismissed and nulled after both a successful and a refused join.
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
			}

			@Override
			public void requestError(VolleyError er) {
				// On a network error the dialog is dismissed but kept. The toast puts
				// VolleyErrorHelper's message after a fixed prefix.
				mLoadingDialog.dismiss();
				Tool.showToast("操作失败," + VolleyErrorHelper.getMessage(er, mContext));
			}
		}, TAG);
	}

	private View createListHeaderView() {
		return inflateView(R.layout.header_community, null);
	}

	@Override
	public View createView() {
		View v = super.createView();
		// The header_community header is attached once, while the view is being created.
		getListView().addHeaderView(createListHeaderView());
		return v;
	}

	@Override
	public BaseAdapter createListAdapter() {
		return new BadMindFeedAdapter(getContext(), 1, TAG);
	}

	private void doLoadSync(RequestResultListener resultListener) {
		// Refresh, load and load-more send the same request and differ only in the listener;
		// mNextId picks the slice returned.
		MindNoteAPI.getHabitNewestFeeds(mNextId, mCurrentHabit.getId(), resultListener, TAG);
	}

	@Override
	public DataBean parseData(String resultString) {
		return MindNoteAPI.parseMindNoteDetails(resultString);
	}

	@Override
	public void refreshDataFromNet() {
		super.refreshDataFromNet();
		// Resetting to -1 makes a refresh start again from the newest notes.
		mNextId = -1;
		doLoadSync(mRefreshResultListener);
	}

	@Override
	public void onDataRefreshOKFromNet(DataBean dataBean) {
		super.onDataRefreshOKFromNet(dataBean);
		if (dataBean != null) {
			// Refresh replaces the adapter's data instead of appending to it.
			setPageData((List<MindFeed>) (dataBean == null ? null : dataBean.mData), true);
		}
	}

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		doLoadSync(mLoadResultListener);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean dataBean) {
		super.onDataLoadOKFromNet(dataBean);
		// Appends unless the adapter is still empty.
		setPageData((List<MindFeed>) dataBean.mData, false);
	}

	@Override
	public void loadMoreDataFromNet() {
		super.loadMoreDataFromNet();
		doLoadSync(mLoadMoreResultListener);
	}

	@Override
	public void onDataLoadMoreOKFromNet(DataBean dataBean) {
		super.onDataLoadMoreOKFromNet(dataBean);
		setPageData((List<MindFeed>) dataBean.mData, false);
	}

	private void setPageData(List<MindFeed> curData, boolean isRefresh) {
		if (curData != null && curData.size() > 0) {
			// The cursor skips past the last item. For a batch ending at note id 57, the next
			// request asks from 56.
			mNextId = curData.get(curData.size() - 1).getMindNote().getId() - 1;
			List<MindFeed> mindFeeds = ((BadMindFeedAdapter) getListAdapter()).getData();
			// Replaces the adapter data when it is empty or this is a refresh. Otherwise the batch
			// is appended in place to the list the adapter already holds.
			if (mindFeeds == null || mindFeeds.size() == 0 || isRefresh) {
				((BadMindFeedAdapter) getListAdapter()).setData(curData);
			} else {
				mindFeeds.addAll(curData);
			}
			// A batch of 10 keeps load-more on; a batch of 7 turns it off as the last page.
			if (curData != null && curData.size() < 10) {
				setLoadMoreEnable(false);
			} else {
				setLoadMoreEnable(true);
			}
		} else {
			// A null or empty batch turns load-more off and leaves the adapter data and the cursor
			// unchanged.
			setLoadMoreEnable(false);
		}
		// The list is redrawn in every case, including an empty result.
		refreshListView();
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.habit_community));
	}
}
