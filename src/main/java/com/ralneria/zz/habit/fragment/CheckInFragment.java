/*
 * Runs one habit's check-in screen, with a calendar header (CheckInHeader) above a paged list of
 * mind-note feeds. The header is filled by weekly check-in requests, and pulling it fetches an
 * earlier week keyed by mNextCheckInTime. The feed list is loaded through the base list fragment
 * hooks, with mNextId as the paging cursor. EventBus events for check-in success, cancel, privacy
 * change and failed notes edit the header, mHoldCount and the adapter data in place. After such
 * edits, mIsCanRefresh makes refresh results be dropped until CheckInHandler reopens it. initView
 * relies on getBundleParams having set mCheckInHabit, and initOthers relies on createListAdapter
 * having set mAdapter.
 */
package com.ralneria.zz.habit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.DraftBoxActivity;
import com.ralneria.zz.activity.StatisticActivity;
import com.ralneria.zz.activity.habit.ReminderActivity;
import com.ralneria.zz.activity.habit.SetHabitPrivacyActivity;
import com.ralneria.zz.api.CheckInAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.base.fragment.AppBaseListFragment;
import com.ralneria.zz.db.entity.LpFailNotes;
import com.ralneria.zz.db.option.FailMindOption;
import com.ralneria.zz.db.option.SmallMindOption;
import com.ralneria.zz.entity.HotHabit;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.checkin.CheckInHabit;
import com.ralneria.zz.entity.checkin.CheckIns;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.event.AddNewNoteFailEvent;
import com.ralneria.zz.event.CanceCheckInEvent;
import com.ralneria.zz.event.ChangeHabitPrivateEvent;
import com.ralneria.zz.event.CheckInSuccEvent;
import com.ralneria.zz.event.ControlIfCanPullEvent;
import com.ralneria.zz.event.RePostNoteSuccEvent;
import com.ralneria.zz.events.contractactivity.activity.ContractIntroduceActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractPlayingActivity;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractIsJoin;
import com.ralneria.zz.fragment.checkin.CheckInHeader;
import com.ralneria.zz.habit.entity.HabitCommunityBanner;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTextTemplate;
import com.ralneria.zz.uiframework.widget.BeautifulListViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInFragment extends AppBaseListFragment
		implements PullToRefreshBase.OnRefreshListener {

	// Logger
	private static final String TAG = "CheckInFragment";

	public static final int REQUEST_CODE_OPEN = 20;

	/**
	 * Request codes for activities started from this fragment; onActivityResult acts on
	 * REQUEST_OPEN_STATIC and REQUEST_REPOST_NOTE.
	 */
	private static final int REQUEST_SET_PRIVACY = 21;
	private static final int REQUEST_REPOST_NOTE = 22;
	private static final int REQUEST_OPEN_STATIC = 2;

	/**
	 * Argument keys: newInstance writes EXTRA_CHECK_IN_HABIT, EXTRA_HABIT_INDEX and EXTRA_BANNER,
	 * and getBundleParams reads them back; EXTRA_HOLD_COUNT is also the saved-state key, and
	 * EXTRA_MIND_NOTE is read from the draft box result.
	 */
	public static final String EXTRA_HABIT_ID = "habit_id";
	public static final String EXTRA_HABIT_NAME = "habit_name";
	public static final String EXTRA_CHECK_IN_HABIT = "check_in_habit";
	public static final String EXTRA_MIND_NOTE = "mind_note";// 其他界面传过来的mind
	public static final String EXTRA_HABIT_TAG = "habit_tag";
	public static final String EXTRA_PRIVACY = "privacy";
	public static final String EXTRA_HOLD_COUNT = "hold_count";
	public static final String EXTRA_HABIT_INDEX = "extra_habit_index";
	public static final String EXTRA_BANNER = "extra_banner";

	public static final int RESULT_BANNER_CLOSE = 3;// banner关闭

	/**
	 * Copied from mCheckInHabit in getBundleParams; mHoldCount is then changed by the check-in and
	 * cancel events and kept across recreation.
	 */
	private long mHabitId;
	private String mHabitName;
	private int mHabitTag;
	private int mHoldCount;
	private int mHabitIndex;

	private CheckInHabit mCheckInHabit;
	/**
	 * Feed built by addNewData while the adapter had no data yet; onDataLoadOk puts it at the top
	 * of each first page.
	 */
	private MindFeed mNewestFeed;

	private List<CheckIns> mTempList;// 默认的 保证 今天能够显示 不能签到
	/**
	 * Cursor for feed paging: -1 asks for the newest notes, and setPageData sets it to the last
	 * loaded note id minus 1, e.g. last id 120 makes the next request start at 119.
	 */
	private long mNextId = -1;
	/**
	 * Anchor in seconds for the next header pull; after each weekly load it becomes the first
	 * entry's time minus one day, e.g. 1,000,000 becomes 913,600.
	 */
	private long mNextCheckInTime = System.currentTimeMillis() / 1000L;
	private CheckInHeader mCheckInHeader;
	private BadMindFeedAdapter mAdapter;
	/**
	 * Set to false when state is restored, so a re-delivered check-in event does not replay the
	 * day animation.
	 */
	private boolean mIsCheckedDayAnim = true;

	private TextView mFailText;

	private static final String EXTRA_HEADER_CURRENT_ITEM = "header_current_item";

	/**
	 * Integer.MIN_VALUE means no saved header position, and setHeaderData then selects the last
	 * day instead.
	 */
	private int mHeaderCurrentPos = Integer.MIN_VALUE;

	/**
	 * While false, onDataRefreshOk discards refreshed feeds so they do not overwrite notes just
	 * changed locally; MSG_WAIT_TO_REFRESH sets it back to true.
	 */
	private boolean mIsCanRefresh = true;

	private static final int MSG_WAIT_TO_REFRESH = 1;

	/**
	 * Handler() without arguments binds to the Looper of the thread that constructs the fragment.
	 */
	private CheckInHandler mHandler = new CheckInHandler(this);
	private HabitCommunityBanner mBanner;

	/**
	 * Holds the fragment weakly so a delayed message, pending up to a minute, does not keep it
	 * alive; if it was collected the message is ignored.
	 */
	private static class CheckInHandler extends Handler {
		private WeakReference<CheckInFragment> mFragmentReference;

		public CheckInHandler(CheckInFragment fragment) {
			mFragmentReference = new WeakReference<CheckInFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			CheckInFragment fragment = mFragmentReference.get();
			if (fragment != null) {
				switch (msg.what) {
					case MSG_WAIT_TO_REFRESH:
						fragment.mIsCanRefresh = true;

						break;
				}
			}

		}
	}

	/**
	 * EventBus的注册
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onResume runs on every return to the screen, so registration is guarded; on register,
		// EventBus hands the latest sticky events to the sticky subscribers below.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * 注销EventBus并清除粘性事件
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().removeAllStickyEvents();// 防止粘性事件影响
		super.onDestroy();
	}

	// 当activity进入后台的时候缓存currentItem
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mCheckInHeader must already exist here, which initView ensures through addHeaderView.
		outState.putInt(EXTRA_HEADER_CURRENT_ITEM,
				mCheckInHeader.getCurrentPos());
		outState.putInt(EXTRA_HOLD_COUNT, mHoldCount);
	}

	@Override
	protected void getBundleParams(Bundle bundle) {
		mCheckInHabit = bundle.getParcelable(EXTRA_CHECK_IN_HABIT);

		// Without a habit, the activity is backed out of and every habit field keeps its default
		// value.
		if (mCheckInHabit == null) {
			getActivity().onBackPressed();
		} else {
			mHoldCount = mCheckInHabit.getHoldCount();
			mHabitId = mCheckInHabit.getHabitId();
			mHabitName = mCheckInHabit.getHabitName();
			mHabitTag = mCheckInHabit.getHabitTag();
			mHabitIndex = bundle.getInt(EXTRA_HABIT_INDEX);

			mBanner = bundle.getParcelable(EXTRA_BANNER);
		}
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		getLoadingView().setVisibility(View.GONE);

		// Header and list move together: the list does not scroll until the header has scrolled
		// out, and its blank space lies inside the list.
		getListView().setHeaderViewPager(true);// pullToRefreshView 与 listView
												// 的悬停效果 也就是说 listView
												// 在
												// header滑出之前是不动的 listView的
												// 空白也在
												// listView内部

		getSendFailNotes();// 查看本地是否有上次发送失败的心情
		// Creates mCheckInHeader, so it has to come before initBanner and every header call that
		// follows.
		addHeaderView();
		initBanner();
		// Fills the header from the bundle's habit at once, before any network data arrives.
		mCheckInHeader.refreshStatisticPage();
		mCheckInHeader.showPrivacyView(mCheckInHabit.getPrivacy());
		mCheckInHeader.setCalendarHoldCount(mHoldCount);
		mCheckInHeader.setCalendarLayoutListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the statistics page as seen; on return, onActivityResult refreshes the
				// header's statistic page.
				StaticDataStore.setHasShowStatisticPage(true);
				Intent intent = new Intent(getContext(),StatisticActivity.class);
				intent.putExtra("extra_from_where", 1);
				intent.putExtra(EXTRA_CHECK_IN_HABIT,
						mCheckInHabit);
				startActivityForResult(intent, REQUEST_OPEN_STATIC);
			}
		});
	}

	private void initBanner() {
		// The banner argument is optional; when present it is tagged with this habit before being
		// handed to the header.
		if(mBanner != null) {
			mBanner.setHabitId(mHabitId);
			mCheckInHeader.setBanner(mBanner);
		}
	}

	// 防止刚进来空白 先new一个模板
	private void addTempleView() {
		// Placeholder entry for today so the header is not empty before the first request returns:
		// state 2 if the habit was checked in today, else 0.
		CheckIns checkIns = new CheckIns();
		if (mCheckInHabit.hasCheckinToday()) {
			checkIns.setIsCheckIn(2);// 已经签到
		} else {
			checkIns.setIsCheckIn(0);// 当前没有打开
		}
		checkIns.setCheckInTime(System.currentTimeMillis() / 1000L);// 设置今天日期作为假时间
		mTempList = new ArrayList<CheckIns>();
		mTempList.add(checkIns);
		mCheckInHeader.setData(mTempList);
		mCheckInHeader.refresh();
	}

	private void addHeaderView() {
		mCheckInHeader = new CheckInHeader(getActivity(), this);
		AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mCheckInHeader.view.setLayoutParams(mParams);
		getListView().addHeaderView(mCheckInHeader.view);
		// The fragment's onRefresh handles the header's pull-to-refresh.
		mCheckInHeader.setOnRefreshListener(this);
	}

	@Override
	protected void initOthers(Bundle savedInstanceState) {
		// A restored instance reuses the saved header position and hold count, replacing values
		// taken from the bundle.
		if (savedInstanceState != null) {
			mIsCheckedDayAnim = false;
			mHeaderCurrentPos = savedInstanceState
					.getInt(EXTRA_HEADER_CURRENT_ITEM);
			mHoldCount = savedInstanceState.getInt(EXTRA_HOLD_COUNT);
		}
		getListView().setVisibility(View.VISIBLE);
		((TitleBannerTextTemplate) getTemplate()).setLeftText(mHabitName);
		// 处理模板右上角点击弹出的 对话框事件
		((TitleBannerTextTemplate) getTemplate()).setRightText(getString(R.string.tool));
		((TitleBannerTextTemplate) getTemplate())
				.setRightMoreClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initDialog();
					}
				});

		// First weekly request, anchored at the current time in seconds.
		getCheckInList(System.currentTimeMillis() / 1000L);

		// Fired when the adapter deletes a note: refreshes are blocked for 60,000 ms, the header
		// drops that check-in's note, and the remaining feeds are saved locally.
		mAdapter.setOnDeleteNoteListener(new BadMindFeedAdapter.OnDeleteNoteListener() {

			@Override
			public void showAddImgNoteBtn(long checkInId) {
				try {
					mIsCanRefresh = false;
					mHandler.sendEmptyMessageDelayed(MSG_WAIT_TO_REFRESH,
							1 * 60 * 1000);

					mCheckInHeader.deleteNoteRefresh(checkInId);
					List<MindFeed> curData = mAdapter.getData();
					if (curData != null) {
						SmallMindOption.getInstance().save(curData);// 如果有数据就更新本地数据
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Asks whether this habit has a pact. Only a success with status 0 and a data object holding
	 * "id" shows the pact entry and starts two membership queries. Every other success, and a JSON
	 * error, tells the header there is no pact; a request error leaves the header unchanged.
	 */
	private void getPactId() {
		ContractAPI.getHabitPact(mHabitId, new RequestResultListener() {

			@Override
			public void requestSuccess(String data) {
				try {
					JSONObject json = new JSONObject(data);
					int result = json.optInt("status");
					if(result == 0){
						if (!TextUtils.isEmpty(json.optString("data"))) {
							if(json.getJSONObject("data").has("id")){
								final int pactId = json.getJSONObject("data").optInt("id");
								//填充契约文字
								((TitleBannerTextTemplate) getTemplate()).setRightText2("契约");

								// The red dot is added only until a pact screen has been opened,
								// since both click handlers set that flag.
								if (!StaticDataStore.getHasShowContract()) {
									addContractRemind();
								}
								Log.e("isJoin2", "mHabitId = " + mHabitId);
								Log.e("isJoin2", "pactId = " + pactId);
								// isJoin2 sets only the header's pact state, and isJoin sets only
								// the title button's target; the two run in parallel and may
								// answer in either order.
								ContractAPI.isJoin2(pactId, new RequestResultListener() {
									@Override
									public void requestSuccess(String data) {

										Log.e("isJoin2","isJoin2 = " + data);
										DataBean dataBean = ContractAPI.parseIsJoin(data);
										// Counted as joined when parsing succeeded, data is
										// present and mStatus is not 1.
										if (dataBean.mFlag) {
											// 查询是否加入契约 1v1
											if((dataBean.mData != null) && (dataBean.mStatus != 1)){
												// 加入了
												mCheckInHeader.setCheckAndContract(true,true);
											}else{
												// 没加入
												mCheckInHeader.setCheckAndContract(true,false);
											}
										}else {
											// 没加入
											mCheckInHeader.setCheckAndContract(true,false);
										}
									}

									@Override
									public void requestError(VolleyError error) {
									}
								}, TAG);

								ContractAPI.isJoin(pactId, new RequestResultListener() {
									@Override
									public void requestSuccess(String data) {
										DataBean dataBean = ContractAPI.parseIsJoin(data);
										if (dataBean.mFlag) {
											// 查询是否加入契约 1v1
											if((dataBean.mData != null) && (dataBean.mStatus != 1)){
												// 加入了
												ContractIsJoin contractIsJoin = (ContractIsJoin) dataBean.mData;


												((TitleBannerTextTemplate) getTemplate()).setRightTextClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(getActivity(), ContractPlayingActivity.class);
														intent.putExtra("pactId", pactId);
														intent.putExtra("name", mHabitName);
														intent.putExtra("habitId",mHabitId);
														getActivity().startActivity(intent);
														// The check-in screen is closed after launching the
														// pact screen, so it is not left underneath.
														getActivity().finish();
														StaticDataStore.setHasShowContract(true);
													}
												});
											}else{
												// 没加入
												((TitleBannerTextTemplate) getTemplate()).setRightTextClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(getActivity(), ContractIntroduceActivity.class);
														intent.putExtra("pactId", pactId);
														intent.putExtra("name", mHabitName);
														intent.putExtra("habitId",mHabitId);
														getActivity().startActivity(intent);
														getActivity().finish();
														StaticDataStore.setHasShowContract(true);
														MobclickAgent.onEvent(getContext(), "VIEW_PACT_HABIT");
													}
												});
											}
										}
									}

									@Override
									public void requestError(VolleyError error) {
									}
								}, TAG);
							}else{
								mCheckInHeader.setCheckAndContract(true,false);
							}
						}else {
							mCheckInHeader.setCheckAndContract(true,false);
						}
					}else{
						mCheckInHeader.setCheckAndContract(true,false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mCheckInHeader.setCheckAndContract(true,false);
				}
			}

			@Override
			public void requestError(VolleyError error) {

			}
		},TAG);
	}

	private void addContractRemind() {
		// An 8dp red dot in the title banner, 65dp from the right and 14dp from the top, marking
		// the new pact entry.
		View dot = new View(getContext());
		dot.setBackgroundResource(R.drawable.red_dot);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Tool.dip2px(8),Tool.dip2px(8));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.rightMargin = Tool.dip2px(65);
		params.topMargin = Tool.dip2px(14);
		dot.setLayoutParams(params);
		((TitleBannerTextTemplate) getTemplate()).getBannerView().addView(dot);
	}

	/**
	 * 对话框
	 */
	public void initDialog() {
	    // Menu array depends on the alarm flag: 0 gives checkin_drop0, any other value or a null
	    // habit gives checkin_drop2.
	    int arrayId = mCheckInHabit != null && mCheckInHabit.getAlarmIsOn() == 0 ? R.array.checkin_drop0 : R.array.checkin_drop2;
	    BeautifulListViewDialog mLongClickDialog = new BeautifulListViewDialog(

				getContext(),
				getActivity().getResources().getStringArray(arrayId),
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
						int num, long arg3) {

						// Position 0 opens reminders, with request code 11; position 1 opens
						// privacy settings. Any other position does nothing.
						switch (num) {
							case 0:// 弹出设置提醒的fragment
								Intent intent = new Intent(getContext(),ReminderActivity.class);
                                intent.putExtra(EXTRA_HABIT_INDEX, mHabitIndex);
								startActivityForResult(intent,
                                        11);
								break;
							case 1:// 弹出设置权限的fiagment或者acitvity
                                Intent intent1 = new Intent(getContext(),SetHabitPrivacyActivity.class);
                                intent1.putExtra(EXTRA_HABIT_INDEX, mHabitIndex);
                                startActivityForResult(intent1, REQUEST_SET_PRIVACY);
								break;

						}
					}
				});

		// Icons follow the same order as the menu positions: reminder, then privacy.
		mLongClickDialog.setIcons(new int[] {
				R.drawable.ic_dialog_item_reminder,// 点击提醒toggle的弹出选择框
				R.drawable.ic_dialog_item_privacy });
		mLongClickDialog.setCanceledOnTouchOutside(true);
		mLongClickDialog.show();
	}

	/**
	 * 请求签到记录并填充日历头部
	 * @param timeStamp
	 *            请求所依据的时间点(秒)
	 */
	private void getCheckInList(long timeStamp) {
		CheckInAPI.getLastWeekCheckIn(mHabitId,
				timeStamp,
				new RequestResultListener() {
					@Override
					public void requestSuccess(String data) {
						DataBean bean = CheckInAPI.parseCheckInList2(data);

						if (bean.mFlag) {
							List<CheckIns> list = (List<CheckIns>) bean.mData;

							// setCheckInsData has to run before setHeaderData so the header gets
							// entries already tagged with habit data; the pact query starts only
							// after a non-empty week.
							if (list.size() > 0) {// 防止空指针
								setCheckInsData(list);
								setHeaderData(list);

								// 播放日历动画
								mCheckInHeader.startCalendarAnim();
								getPactId();
							} else {// 历史列表此处为空
                                mCheckInHeader.completeRefresh();
							}

						} else {
							Tool.showToast("签到数据请求错误,请将问题反馈至官方团队");
						}
					}

					@Override
					public void requestError(VolleyError error) {
						Tool.showToast("签到数据请求错误");
					}
				},TAG);
	}

	private void setHeaderData(List<CheckIns> list) {
		// Index 0 is the earliest day of the returned range and the caller guarantees a non-empty
		// list; going back one day makes the next pull end just before this range.
		mNextCheckInTime = list.get(0).getCheckInTime() - 3600 * 24;
		mCheckInHeader.completeRefresh();
		if (list.size() > 0) {
			mCheckInHeader.setData(list);
			mCheckInHeader.refresh();
			// A restored position wins over the default of the last entry, which setCheckInsData
			// marks as today.
			if (mHeaderCurrentPos != Integer.MIN_VALUE) {
				mCheckInHeader.setCurrentPos(mHeaderCurrentPos);
			} else {
				mCheckInHeader.setCurrentPos(list.size() - 1);// 最后一个选中即为当前一天
			}
		}
	}

	private void setCheckInsData(List<CheckIns> list) {
		// Server entries lack habit context, so each one is given this habit's id, tag, name, hold
		// count and privacy.
		for (CheckIns checkIns : list) {
			checkIns.setHabitId(mHabitId);
			checkIns.setHabitTag(mHabitTag);
			checkIns.setHabitName(mHabitName);
			checkIns.setHoldCount(mCheckInHabit.getHoldCount());
			checkIns.setPrivacy(mCheckInHabit.getPrivacy());

		}
		// The last entry in the returned order is marked as today.
		list.get(list.size() - 1).setIsToday(1);
	}

	/**
	 * 根据ID获取最新签到momds动态
	 *
	 * @param requestListener
	 *            请求结果回调
	 */
	public void asyncLoad(RequestResultListener requestListener) {
		// Every feed load, refresh and load-more goes through here with the current mNextId
		// cursor.
		MindNoteAPI.getHabitNewestFeeds(mNextId,
				mHabitId,// 习惯ID
				requestListener,
			TAG);
	}

	@Override
	protected DataBean parseData(String data) {
		return MindNoteAPI.parseMindNoteDetails(data);
	}

	@Override
	protected void refreshData() {// 下拉刷新
		// A pull-down refresh starts again from the newest notes.
		mNextId = -1;
		asyncLoad(mRefreshResultListener);
	}

	/**
	 * 当第一次进入时自动载入数据
	 */
	@Override
	protected void loadData() {
		asyncLoad(mLoadResultListener);
	}

	@Override
	protected void loadMoreData() {
		super.loadMoreData();
		asyncLoad(mLoadMoreResultListener);
	}

	@Override
	protected void onDataLoadOk(DataBean bean) {
		// 初始化数据
		if (mNewestFeed != null) {// 如果有新的心情 必须插入到新的数组
			// Assumes the parsed list can grow; the stored new feed goes first so it shows even
			// when the server page does not include it yet.
			List<MindFeed> list = (List<MindFeed>) bean.mData;
			list.add(0, mNewestFeed);// 添加到第一个
			bean.mData = list;
		}
		setPageData(bean, true);
	}

	@Override
	protected void onDataRefreshOk(DataBean bean) {// 下拉刷新
		// While the gate is closed the refreshed page is dropped and the locally edited list
		// stays.
		if(mIsCanRefresh) {
			setPageData(bean, true);
		}
	}

	@Override
	protected void onDataLoadMoreOk(DataBean bean) {
		super.onDataLoadMoreOk(bean);
		setPageData(bean, false);
	}

	@Override
	protected BaseTemplate createTemplate() {
		// 定义模板
		return new TitleBannerTextTemplate(getActivity());
	}

	@Override
	protected BaseAdapter createListAdapter() {
		// 设置空的适配器
		mAdapter = new BadMindFeedAdapter(getContext(),
		    1,
		    true,
		    TAG);
		return mAdapter;
	}

	/**
	 * 展示Fragment
	 */
    public static CheckInFragment newInstance(CheckInHabit checkInHabit, int position, HabitCommunityBanner bannerInfo) {

		// Packs the habit, its list position and the optional banner as arguments; getBundleParams
		// unpacks them when the fragment starts.
		Bundle args = new Bundle();
		args.putParcelable(EXTRA_CHECK_IN_HABIT, checkInHabit);
		args.putInt(EXTRA_HABIT_INDEX, position);
		args.putParcelable(EXTRA_BANNER, bannerInfo);
		CheckInFragment fragment = new CheckInFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Writes a feed page into the adapter. isClearOld, or an adapter with no data, replaces the
	 * list; otherwise the page is appended. A page of 5 or more keeps load-more on, so 3 items or
	 * an empty page turn it off.
	 */
	private void setPageData(DataBean bean, boolean isClearOld) {
		List<MindFeed> list = (List<MindFeed>) bean.mData;
		if (list != null && list.size() > 0) {
			int size = list.size();
			// The next page starts just below the lowest id shown, assuming notes arrive in
			// descending id order.
			mNextId = list.get(size - 1).getMindNote().getId() - 1;

			List<MindFeed> curdata = ((BadMindFeedAdapter) getListAdapter()).getData();

			if (curdata == null || curdata.size() == 0 || isClearOld) {// 以前无数据或者需要清除旧数据
				((BadMindFeedAdapter) getListAdapter()).setData(list);
			} else {
				curdata.addAll(list);
			}

			if (list.size() < 5) {// 每页5条
				setLoadMoreEnable(false);
			} else {
				setLoadMoreEnable(true);
			}
		} else {
			setLoadMoreEnable(false);
		}

		refreshListView();
	}

	// 重写onRefresh
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {// 针对顶部的communityHeader下拉刷新
		// Loads the week before the earliest one shown, using mNextCheckInTime, and adds it to the
		// header through addData. Every path ends the header's pull state, and failures show a
		// toast.
		CheckInAPI.getLastWeekCheckIn(mHabitId,
				mNextCheckInTime,
				new RequestResultListener() {
					@Override
					public void requestSuccess(String data) {
						DataBean bean = CheckInAPI.parseCheckInList2(data);

						if (bean.mFlag) {
							List<CheckIns> list = (List<CheckIns>) bean.mData;
							if (list.size() <= 0) {
								mCheckInHeader.completeRefresh();
							} else {
								mCheckInHeader.completeRefresh();// 取消下拉刷新
								for (CheckIns checkIns : list) {
									checkIns.setHabitId(mHabitId);
									checkIns.setHabitTag(mHabitTag);
									checkIns.setCheckInId(checkIns
											.getCheckInId());
								}
								// Moves the anchor one day before this batch's first entry, so the
								// next pull goes one range further back.
								mNextCheckInTime = list.get(0).getCheckInTime() - 3600 * 24;// 设置为下一周
								if (list.size() > 0) {
									mCheckInHeader.addData(list);
									mCheckInHeader.refresh();
									// Selects index list.size() - 1 of the header after the new
									// entries are added.
									mCheckInHeader.setCurrentPos(list.size()-1);
								}
								if (list.size() < 7) {
								}
							}
						} else {
							mCheckInHeader.completeRefresh();
							Tool.showToast("签到数据请求错误,请将问题反馈至官方团队");
						}
					}

					@Override
					public void requestError(VolleyError error) {
						mCheckInHeader.completeRefresh();
						Tool.showToast("签到数据请求错误");
					}
				},TAG);
	};

	/**
	 * 习惯隐私设置变化时刷新
	 *
	 * @param event
	 */
	 @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
	 public void refreshPrivacy(ChangeHabitPrivateEvent event) {
	 // The event is sticky, so it is removed once handled so that a later register does not
	 // deliver it again.
	 mCheckInHabit.setPrivacy(event.getPrivacy());
	 mCheckInHeader.showPrivacyView(event.getPrivacy());
	 EventBus.getDefault().removeStickyEvent(event);
	 }

	/**
	 * 删除新动态时候
	 *
	 * @param event
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
	public void cancelCheckIn(final CanceCheckInEvent event) {
		// Cancelling a check-in blocks refreshes for a minute, lowers the hold count, then updates
		// the header and list.
		mIsCanRefresh = false;
		mHandler.sendEmptyMessageDelayed(MSG_WAIT_TO_REFRESH, 1 * 60 * 1000);
		mHoldCount--;
		cancelCheckIn(mHoldCount, event.getCheckInTime());
		EventBus.getDefault().removeStickyEvent(event);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void addNewNoteFail(final AddNewNoteFailEvent event) {// 发布失败后显示出来
		mIsCanRefresh = false;
		// Sent with no delay, so the refresh gate closes only until the handler runs this message.
		mHandler.sendEmptyMessage(MSG_WAIT_TO_REFRESH);

		showFailView(event.getHabitId(), event.getFailNotesSize());
	}

	/**
	 * 添加到当前时间
	 *
	 * @param event
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
	public void checknInSucc(final CheckInSuccEvent event) {
		// Blocks refreshes for a minute; a check-in time of 0, or a restored instance, skips the
		// header animation.
		mIsCanRefresh = false;
		mHandler.sendEmptyMessageDelayed(MSG_WAIT_TO_REFRESH, 1 * 60 * 1000);
		long checkInTime = event.getCheckInTime();
		if (checkInTime != 0 && mIsCheckedDayAnim) {
			mCheckInHeader.startCheckInAnim(checkInTime);
		}

		// The count is raised before addNewData, which looks for the user's feed whose check-in
		// number equals the new count.
		if (event.isHoldCountPlus()) {// 是否签到时日历天数+1
			mHoldCount++;
			mCheckInHabit.setHoldCount(mHoldCount);
			mCheckInHeader.setCalendarHoldCount(mHoldCount);
		}

		addNewData(event.getMindNote());

		EventBus.getDefault().removeStickyEvent(event);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void controlIfCanPull(final ControlIfCanPullEvent event) {
		// Lets the event switch the header pager's paging on or off.
		mCheckInHeader.getPullRefreshViewPager().setPagingEnabled(event.isPull());
	}

	/**
	 * 根据checkInNums取消当前日期
	 *
	 * @param checkTimes
	 */
	private void cancelCheckIn(int checkInNums, long checkTimes) {
		// Called with the already decremented count, e.g. 5 becomes 4, so removeNewData(5) removes
		// the note made on the cancelled fifth check-in.
		mCheckInHabit.setHoldCount(checkInNums);
		mCheckInHeader.setCalendarHoldCount(checkInNums);
		mCheckInHeader.startCancelAnim(checkTimes);
		removeNewData(checkInNums + 1);
	}

	private void removeNewData(int checkInNums) {// checkInNums表明状态
		try {
			List<MindFeed> curdata = ((BadMindFeedAdapter) getListAdapter()).getData();

			if (curdata != null && curdata.size() > 0) {
				for (int i = 0; i < curdata.size(); i++) {
					// Only the first of the user's own feeds with that check-in number is removed.
					if (curdata.get(i).getPublisher().getId() == ZZUser.getMe().getId() && curdata.get(i).getCheckinTimes() == checkInNums) {// 判断找到了取消签到的开始和结束
						curdata.remove(i);
						break;
					}
				}

				DataBean bean = new DataBean();
				bean.mData = curdata;
				// Put back through setPageData with isClearOld set, so mNextId and load-more are
				// recomputed from the shortened list.
				setPageData(bean, true);

				try {
					SmallMindOption.getInstance().save(curdata);// 如果有数据就更新本地数据
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void addNewData(MindNote mindNote) {
		if (mindNote != null) {
			// Wraps the habit's fields, joined by two tab characters, into the HotHabit that a
			// MindFeed needs.
			Object[] arrayOfObject = new Object[] { mCheckInHabit.getHabitId(),
					mCheckInHabit.getHabitName(), mCheckInHabit.getMembers(),
					mCheckInHabit.getDescription(),
					mCheckInHabit.getCreateTime(),
					mCheckInHabit.getCreatingUserId() };
			String string = TextUtils.join("\t\t", arrayOfObject);
			HotHabit hotHabit = HotHabit.fromString(string);
			MindFeed mindFeeld = new MindFeed(ZZUser.getMe(),hotHabit, mindNote, mCheckInHabit.getHoldCount());
			// Only newly posted notes get the guide flag set here.
			mindNote.setShowGuide(true);// guide默认false只对于新的才true
			List<MindFeed> curdata = ((BadMindFeedAdapter) getListAdapter()).getData();
			// With no adapter data yet, the feed is kept for onDataLoadOk to put at the top of the
			// first page.
			if (curdata == null) {// mAdapter还没有初始化的话
				mNewestFeed = mindFeeld;
			} else {
				if (curdata.size() > 0) {
					for (int i = 0; i < curdata.size(); i++) {
						// If the user already has a feed for the current check-in number, its note
						// is replaced in place, saved locally, and the method returns.
						if (curdata.get(i).getPublisher().getId() == ZZUser.getMe().getId() && curdata.get(i).getCheckinTimes() == mCheckInHabit.getHoldCount()) {
							curdata.get(i).setMindNote(mindNote);
							curdata.get(i).setPublisher(ZZUser.getMe());
							((BadMindFeedAdapter) getListAdapter()).getData()
									.get(i).setMindNote(mindNote);
							((BadMindFeedAdapter) getListAdapter()).getData()
									.get(i).setPublisher(ZZUser.getMe());
							refreshListView();
							try {
								SmallMindOption.getInstance().save(curdata);// 如果有数据就更新本地数据
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					}
				}

				// Otherwise the new feed goes in front of the existing ones and the whole list is
				// set again and saved.
				List<MindFeed> curdata2 = ((BadMindFeedAdapter) getListAdapter()).getData();
				List<MindFeed> templist = new ArrayList<MindFeed>();
				DataBean bean = new DataBean();
				bean.mData = templist;
				if (curdata2 != null && curdata2.size() > 0) {
					templist.add(mindFeeld);
					templist.addAll(curdata2);
					setPageData(bean, true);
				} else {
					templist.add(mindFeeld);
					bean.mData = templist;
					setPageData(bean, true);
				}
				try {
					SmallMindOption.getInstance().save(templist);// 如果有数据就更新本地数据
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * 显示没有发送成功的布局
	 */
	public void showFailView(final long habitId, int count) {
		// The bar is created once and attached to the container view. Its click handler keeps the
		// habitId from that first call and opens the draft box for reposting.
		if (mFailText == null) {
			mFailText = new TextView(getContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(40));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mFailText.setBackgroundColor(getResources().getColor(R.color.check_hasfail_bgcolor));
			mFailText.setLayoutParams(layoutParams);
			mFailText.setGravity(Gravity.CENTER);
			mFailText.setTextSize(14);
			mFailText.setTextColor(getResources().getColor(R.color.check_hasfail_txcolor));
			((ViewGroup) getContainerView()).addView(mFailText);
			mFailText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), DraftBoxActivity.class);
					intent.putExtra("extra_habit_id", habitId);
					startActivityForResult(intent, REQUEST_REPOST_NOTE);
				}
			});
			mFailText.setVisibility(View.GONE);
		}
		// Only the count text changes on later calls; the bar is shown and slides in from the
		// bottom each time.
		mFailText.setText(String.format(getString(R.string.fail_check_count_fmt), count));

		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.translate_bottom_in);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFailText.setVisibility(View.VISIBLE);
			}
		});
		mFailText.setVisibility(View.VISIBLE);
		mFailText.startAnimation(anim);
	}

	/**
	 * Shows the failure bar when local storage holds failed notes of this user for this habit; an
	 * empty habit name skips the lookup.
	 */
	public void getSendFailNotes() {
		List<LpFailNotes> list = null;
		if(TextUtils.isEmpty(mHabitName)){
			list = null;
		}else{
			list = FailMindOption.getInstance().find(ZZUser.getMe().getId(), mHabitId);
		}
		if(list != null && list.size() > 0){
			showFailView(mHabitId, list.size());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_OPEN_STATIC:
				mCheckInHeader.refreshStatisticPage();
				break;
			case REQUEST_REPOST_NOTE:
				// Result code 21 from the draft box means a note was reposted: the failure bar is
				// recounted, the repost is announced, and the note is added to the list.
				if (resultCode == 21) {

					resetFailText();

					if (data != null) {
						MindNote note = (MindNote) data
								.getSerializableExtra(EXTRA_MIND_NOTE);
						if (note != null) {// 发布成功重发后删除不成功消息
							EventBus.getDefault().post(
									new RePostNoteSuccEvent(note.getCheckInId()));
							addNewData(note);
						}
					}
				}
				break;
		}
	}

	private void resetFailText() {
		// Recounts the failed notes: any left keeps the bar with the new count, and none hides it.
		List<LpFailNotes> list = FailMindOption.getInstance().find(
				ZZUser.getMe().getId(), mHabitId);
		if (list != null && list.size() > 0) {
			showFailView(mHabitId, list.size());
		} else {
			if (mFailText != null) {
				mFailText.setVisibility(View.GONE);
			}
		}
	}

}
