/*
 * Shows the calendar statistics of a habit passed in as a parcelable CheckInHabit rather than read
 * from local storage. initView builds the same weekday header and month paging as the other
 * calendar page, then fills the start date and three counters straight from that object.
 * initOthers requests every check-in of the habit. The response marks the checked days on the
 * calendar and, once the check-in times are sorted, yields the consecutive-day count shown in the
 * fourth counter.
 */
package com.ralneria.zz.page.statistics;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.CheckInAPI;
import com.ralneria.zz.entity.checkin.CheckInHabit;
import com.ralneria.zz.entity.checkin.CheckIns;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.ViewPager4SameItem;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.widget.view.CalendarViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CalendarStatisticPage2 extends BasePage {

	private static final String TAG = "CalendarStatisticPage2";
	private TextView mCalendarCountTextView;
	private TextView mCalendarInsistTextView;
	private TextView mCalendarContiTextView;
	private TextView mCalendarJoinTextView;
	private TextView mMonthNameTextView;
	private CalendarViewPager mCalendarViewPager;
	private Button mPreButton;
	private Button mNextButton;

	/**
	 * Set by analyzeIntent from the intent extra; every later step reads it, so the extra must be
	 * present.
	 */
	private CheckInHabit mCheckInHabit;
	/**
	 * Check-in times as returned by the server; they are sorted ascending before getContinuous
	 * walks them as seconds.
	 */
	private List<Long> mCheckInTimeList = new ArrayList<Long>();
	/**
	 * Starts at 1 because the latest check-in itself counts as one day; getContinuous adds one for
	 * each earlier consecutive day.
	 */
	private int mContinuous = 1;

	public CalendarStatisticPage2(Context context) {
		super(context);
	}

	@Override
	public void analyzeIntent() {
		// Uses the key defined by StatisticPagerPage, which adds this page to its pager.
		mCheckInHabit = getIntent().getParcelableExtra(
				StatisticPagerPage.EXTRA_CHECK_IN_HABIT);
	}

	@Override
	public View createView() {
		return inflateView(R.layout.page_statistic, null);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new BaseTemplate(getContext());
	}

	@Override
	protected void initView() {
		super.initView();
		mCalendarViewPager = (CalendarViewPager) findViewById(R.id.calendar);
		// Today's date gives the pager a month for the title below; updateCalendar then replaces
		// it with the joining time.
		setStartDate();
		mPreButton = (Button) findViewById(R.id.btn_pre_month);
		mNextButton = (Button) findViewById(R.id.btn_next_month);
		mPreButton.setVisibility(View.INVISIBLE);
		mNextButton.setVisibility(View.INVISIBLE);
		mMonthNameTextView = (TextView) findViewById(R.id.tv_month_name);
		mMonthNameTextView.setText(ZZTool.getYearMonth(mCalendarViewPager
				.getCurDate()));

		LinearLayout monthTitleLayout = (LinearLayout) findViewById(R.id.ll_month_title);
		for (int j = 0; j < 7; j++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getContext().getResources().getColor(
					R.color.calendar_week_color));
			tv.setTextSize(14);
			tv.setText(getWeekDayName(j));
			LinearLayout.LayoutParams inner_params = new LinearLayout.LayoutParams(
					(Tool.getScreenW() - Tool.dip2px(23)) / 7,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			monthTitleLayout.addView(tv, inner_params);
		}
		mCalendarCountTextView = (TextView) findViewById(R.id.tv_calendar_count);
		mCalendarInsistTextView = (TextView) findViewById(R.id.tv_calendar_insist);
		mCalendarContiTextView = (TextView) findViewById(R.id.tv_calendar_conti);
		mCalendarJoinTextView = (TextView) findViewById(R.id.tv_calendar_join);
		// The counters and listeners need the views found above, so both calls come last.
		updateCalendar();
		setListener();
	}

	private void updateCalendar() {
		// The calendar starts at the joining time; the consecutive-day counter is filled later,
		// when the check-in list arrives.
		mCalendarViewPager
				.setStartDate(ZZTool.calendar(mCheckInHabit.getJoiningTime()));
		mCalendarCountTextView.setText(String.valueOf(mCheckInHabit
				.getJoinCount()));
		mCalendarInsistTextView.setText(String.valueOf(mCheckInHabit
				.getHoldCount()));
		mCalendarJoinTextView
				.setText(String.valueOf(mCheckInHabit.getMembers()));
	}

	private void setListener() {
		mPreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		// Keeps the month title and arrow visibility in step with the pager, hiding an arrow at
		// the first or last month.
		mCalendarViewPager
				.setOnPageSelectedListener(new ViewPager4SameItem.OnPageSelectedListener() {

					@Override
					public void onPageSelected(int position) {
						mMonthNameTextView
						.setText(ZZTool.getYearMonth(mCalendarViewPager
								.getCurDate()));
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
				});
		mCalendarViewPager.getViewPage().setScrollPriority(true);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		// Asynchronous: until it succeeds, the calendar shows no checked days and the consecutive
		// counter stays empty.
		CheckInAPI.getAllCheckInList(mCheckInHabit.getHabitId(),
				new RequestResultListener() {

					@Override
					public void requestSuccess(String responseString) {
						DataBean dataBean = CheckInAPI
								.parseCheckInList2(responseString);
						List<Calendar> datas = new ArrayList<Calendar>();
						// When the parse reports failure, an empty list is still passed to the
						// pager, so no days are marked.
						if(dataBean.mFlag) {
							// mData is taken to be a list of CheckIns whenever mFlag is set.
							List<CheckIns> mCheckInsList = (List<CheckIns>) dataBean.mData;
							for (CheckIns c : mCheckInsList) {
								long time = c.getCheckInTime();
								mCheckInTimeList
										.add(time);
								datas.add(ZZTool.calendar(time));
							}
						}
						mCalendarViewPager.setCheckList(datas);

						// Sorting ascending puts the latest check-in last, which is where
						// getContinuous starts.
						Collections.sort(mCheckInTimeList);
						getContinuous();
						mCalendarContiTextView.setText(String
								.valueOf(mContinuous));
					}

					@Override
					public void requestError(VolleyError error) {

					}
				}, "CalendarStatisticPage2");
	}

	// Counts consecutive check-in days backwards from the latest check-in.
	private void getContinuous() {
		// Compares each check-in with the one before it and stops at the first gap. With check-ins
		// on days 3, 4 and 5 of a month, i=2 finds day 4 before day 5 and i=1 finds day 3 before
		// day 4, giving 3. With zero or one entry the loop never runs and the result stays 1.
		for (int i = mCheckInTimeList.size() - 1; i >= 1; i--) {
			Calendar today = Calendar.getInstance();
			// Times are multiplied by 1000 because they are stored in seconds.
			today.setTimeInMillis(mCheckInTimeList.get(i) * 1000L);
			Calendar beforeDayCal = getBeforeDay(today);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Comparing formatted yyyy-MM-dd strings ignores the time of day. Two check-ins on the
			// same day therefore never match "the day before" and end the run.
			String beforeDay = sdf.format(beforeDayCal.getTime());
			today.setTimeInMillis(mCheckInTimeList.get(i - 1) * 1000L);
			String tomorrow = sdf.format(today.getTime());
			if (!tomorrow.equals(beforeDay)) {
				break;
			}
			mContinuous++;
		}
	}

	/**
	 * Steps the given Calendar back one day in place and returns the same object; a lenient
	 * Calendar turns day 0 into the last day of the previous month.
	 */
	private static Calendar getBeforeDay(Calendar days) {
		int day = days.get(Calendar.DAY_OF_MONTH);
		days.set(Calendar.DAY_OF_MONTH, day - 1);
		return days;
	}

	private void setStartDate() {
		Calendar calendar = Calendar.getInstance();
		mCalendarViewPager.setStartDate(calendar);
	}

	/**
	 * Index 0 is Sunday through 6 for Saturday; any other index gives an empty label.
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
}
