/*
 * Shows a month-by-month calendar of one habit's check-ins together with four counters taken from
 * a CheckInManager and the habit record. analyzeIntent resolves the habit's position in the local
 * habit list. The constructor loads that habit and wraps its locally stored check-ins in the
 * manager. initView and initOthers build the weekday header and wire month paging and date taps.
 * On each resume the page either fetches the check-in list from the server behind a loading dialog
 * or, when the manager already reports completion, redraws at once, and both paths end in
 * updateCalendar.
 */
package com.ralneria.zz.page.statistics;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.checkin.CheckInActivity;
import com.ralneria.zz.api.CheckInAPI;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.entity.checkin.CheckInManager;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.ViewPager4SameItem;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.widget.view.CalendarViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONArray;

public class CalendarStatisticPage extends BasePage {
	/**
	 * Intent keys: the index is tried first, and the id is used only when no index, or a negative
	 * one, is supplied.
	 */
	public static final String EXTRA_HABIT_INDEX = "extra_habit_index";
	public static final String EXTRA_HABIT_ID = "extra_habit_id";
	/**
	 * Also passed as the request tag for the check-in list call.
	 */
	private static final String TAG = CalendarStatisticPage.class
			.getSimpleName();
	private TextView mCalendarCountTextView;
	private TextView mCalendarInsistTextView;
	private TextView mCalendarContiTextView;
	private TextView mCalendarJoinTextView;
	private TextView mMonthNameTextView;
	private CalendarViewPager mCalendarViewPager;
	private Button mPreButton;
	private Button mNextButton;
	private LoadingDialog mLoadingDialog;
	/**
	 * The same listener keeps the month title and the arrow buttons in step with the pager.
	 */
	private ViewPager4SameItem.OnPageSelectedListener mOnPageSelectedListener;

	/**
	 * Position in the habits DAO list, not the habit id; it stays -1 when analyzeIntent finds no
	 * match.
	 */
	private int mHabitIndex;
	private CheckInManager mCheckInManager;
	private MyHabit mMyHabit;

	public CalendarStatisticPage(Context context) {
		super(context);
		this.init();

		mLoadingDialog = new LoadingDialog(getContext());
		// Reads mHabitIndex, so analyzeIntent must have set it before this point. If the lookup
		// returns null, the activity is closed instead.
		mMyHabit = getApplication().getMyHabitsDao().getItem(mHabitIndex);
		if (mMyHabit == null) {
			this.getActivity().finish();
		} else {
			// The manager starts from the check-ins already stored locally for this habit; server
			// results are merged into it later by getCheckInList.
			mCheckInManager = new CheckInManager(mMyHabit, getApplication()
					.getMyCheckInsDao().getHabitCheckIns(mMyHabit.getId()));
		}
	}

	private void getCheckInList() {
		// Fetches the habit's check-ins from the server. The loading dialog shown by onResume is
		// dismissed on success and on error alike.
		CheckInAPI.getCheckInList(mMyHabit.getId(), null, -1L,
				new RequestResultListener() {
					@Override
					public void requestSuccess(String responseString) {
						JSONArray checkInsArray = CheckInAPI
								.parseCheckInList(responseString);
						mLoadingDialog.dismiss();
						// A response that fails to parse leaves the calendar unchanged and records
						// no analytics event.
						if (checkInsArray != null) {
							// Merges the server entries into the manager, then redraws so the
							// counters and marked days reflect them.
							mCheckInManager.addCheckIns(checkInsArray);
							updateCalendar();
							MobclickAgent.onEvent(getContext(), "VIEW_STATISTIC");
						}
					}

					@Override
					public void requestError(VolleyError error) {
						mLoadingDialog.dismiss();
						// On failure only a toast with the message derived from the Volley error
						// is shown, and the calendar keeps its local data.
						Tool.showToast(VolleyErrorHelper.getMessage(error,
								mContext));
					}
				}, TAG);
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		// -1 marks that no index was given, which triggers the lookup by habit id below.
		mHabitIndex = getIntent().getIntExtra(EXTRA_HABIT_INDEX, -1);
		if (mHabitIndex < 0) {
			// Linear scan for the habit whose id matches. For example, with no index extra and id
			// 42 stored at position 3, mHabitIndex becomes 3. With no match it stays -1.
			long habitId = getIntent().getLongExtra(EXTRA_HABIT_ID, 0);
			int count = getApplication().getMyHabitsDao().getData().size();
			for (int i = 0; i < count; i++) {
				if (getApplication().getMyHabitsDao().getData().get(i).getId() == habitId) {
					mHabitIndex = i;
					break;
				}
			}
		}
	}

	/**
	 * Maps a column index to a weekday label, 0 being Sunday through 6 being Saturday; any other
	 * value yields an empty string.
	 */
	private String getWeekDayName(int i) {
		String weekdayName = "";
		switch (i) {
		case 0:
			weekdayName = getString(R.string._sunday);
			break;
		case 1:
			weekdayName = getString(R.string._monday);
			break;
		case 2:
			weekdayName = getString(R.string._tuesday);
			break;
		case 3:
			weekdayName = getString(R.string._wednesday);
			break;
		case 4:
			weekdayName = getString(R.string._thursday);
			break;
		case 5:
			weekdayName = getString(R.string._friday);
			break;
		case 6:
			weekdayName = getString(R.string._saturday);
			break;
		}
		return weekdayName;
	}

	@Override
	public BaseTemplate createTemplate() {
		return new BaseTemplate(getContext());
	}

	@Override
	public View createView() {
		return inflateView(R.layout.page_statistic, null);
	}

	@Override
	protected void initView() {
		mCalendarViewPager = (CalendarViewPager) findViewById(R.id.calendar);
		// Gives the pager today's date so getCurDate below has a month to show before any check-in
		// data arrives.
		setStartDate();
		mPreButton = (Button) findViewById(R.id.btn_pre_month);
		mNextButton = (Button) findViewById(R.id.btn_next_month);
		// Both arrows start hidden; the page-selected listener set in initOthers shows each one
		// once the pager is not at that end of the month range.
		mPreButton.setVisibility(View.INVISIBLE);
		mNextButton.setVisibility(View.INVISIBLE);
		mMonthNameTextView = (TextView) findViewById(R.id.tv_month_name);
		mMonthNameTextView.setText(ZZTool.getYearMonth(mCalendarViewPager
				.getCurDate()));
		LinearLayout monthTitleLayout = (LinearLayout) findViewById(R.id.ll_month_title);

		// Adds seven equal-width weekday labels, Sunday first, in getWeekDayName's order.
		for (int j = 0; j < 7; j++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getContext().getResources().getColor(
					R.color.calendar_week_color));
			tv.setTextSize(14);
			tv.setText(getWeekDayName(j));
			// Column width is the screen width minus 23dp, split seven ways with integer division.
			// If 23dp is 69 px on a 1080-px screen, each label is (1080 - 69) / 7 = 144 px wide.
			LinearLayout.LayoutParams inner_params = new LinearLayout.LayoutParams(
					(Tool.getScreenW() - Tool.dip2px(23)) / 7,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			monthTitleLayout.addView(tv, inner_params);
		}

		mCalendarCountTextView = (TextView) findViewById(R.id.tv_calendar_count);
		mCalendarInsistTextView = (TextView) findViewById(R.id.tv_calendar_insist);
		mCalendarContiTextView = (TextView) findViewById(R.id.tv_calendar_conti);
		mCalendarJoinTextView = (TextView) findViewById(R.id.tv_calendar_join);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		mPreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one month back; the pager's selection listener then updates the title and
				// arrows.
				mCalendarViewPager.setCurrentItem(mCalendarViewPager
						.getCurrentItem() - 1);
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCalendarViewPager.setCurrentItem(mCalendarViewPager
						.getCurrentItem() + 1);
			}
		});
		mOnPageSelectedListener = new ViewPager4SameItem.OnPageSelectedListener() {
			@Override
			public void onPageSelected(int position) {
				mMonthNameTextView.setText(ZZTool
						.getYearMonth(mCalendarViewPager.getCurDate()));
				// Hides the arrow at either end of the month range so the buttons cannot page past
				// it.
				if (mCalendarViewPager.isFirstMonth()) {
					mPreButton.setVisibility(View.INVISIBLE);
				} else {
					mPreButton.setVisibility(View.VISIBLE);
				}
				if (mCalendarViewPager.isLastMonth()) {
					mNextButton.setVisibility(View.INVISIBLE);
				} else {
					mNextButton.setVisibility(View.VISIBLE);
				}
			}
		};
		mCalendarViewPager.setOnPageSelectedListener(mOnPageSelectedListener);
		mCalendarViewPager.setOnDateClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each date cell carries its Calendar as the view tag.
				Calendar date = (Calendar) v.getTag();
				int diffDate = ZZTool.getDiffDate(
						mCalendarViewPager.getStartDate(), date);
				// Opens the check-in screen only when diffDate lies between 1 and the habit's join
				// day count inclusive; taps on other dates are ignored.
				if (diffDate >= 1
						&& diffDate <= getApplication().getMyHabitsDao()
								.getItem(mHabitIndex).getJoinDayCount()) {
					Intent checkinIntent = new Intent(getContext(),
							CheckInActivity.class);
					checkinIntent.putExtra("extra_from_statistic", true);
					checkinIntent.putExtra("extra_habit_index", mHabitIndex);
					checkinIntent.putExtra("extra_pos_key", diffDate);
					getContext().startActivity(checkinIntent);
				}
			}
		});
		mCalendarViewPager.getViewPage().setScrollPriority(true);
	}

	@Override
	public void onResume() {
		// When the manager does not yet hold the complete list, fetch it and show the loading
		// dialog until the request returns; otherwise redraw straight from the manager.
		if (!mCheckInManager.isCompleted()) {
			getCheckInList();
			mLoadingDialog.show();
		} else {
			updateCalendar();
		}

		super.onResume();
	}

	/**
	 * Pushes the manager's start date and checked days into the pager. It then fills the four
	 * counters, two from the manager (joined days and consecutive days) and two from the habit
	 * record (check-in count and members).
	 */
	public void updateCalendar() {
		mCalendarViewPager.setStartDate(mCheckInManager.getStartDate());
		mCalendarViewPager.setCheckList(mCheckInManager.getCheckList());
		mCalendarCountTextView.setText(String
				.valueOf(mCheckInManager.getHasJoinedDay()));
		mCalendarInsistTextView
				.setText(String.valueOf(mMyHabit.getCheckInCount()));
		mCalendarJoinTextView.setText(String.valueOf(mMyHabit.getMembers()));
		mCalendarContiTextView
				.setText(String.valueOf(mCheckInManager.getContinueDays()));
	}

	/**
	 * Today's date, used only until updateCalendar replaces it with the manager's start date.
	 */
	private void setStartDate() {
		Calendar calendar = Calendar.getInstance();
		mCalendarViewPager.setStartDate(calendar);
	}
}
