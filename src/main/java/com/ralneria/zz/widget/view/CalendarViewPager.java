/*
 * Shows a calendar that pages by month, on a pager base whose pages share one layout. createView
 * builds a 6-by-7 grid of day cells, and configView fills a page for the month that lies position
 * months after the start date. The page count is the number of months from the start date through
 * the current month, recomputed by setStartDate. Dates in the check list are highlighted through
 * isCheck, and the start date gets its own colour. Each cell's TextView carries its Calendar as
 * its tag, for the shared click listener.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.widget.ViewPager4SameItem;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历控件
 */
public class CalendarViewPager extends ViewPager4SameItem {
	public final static int WEEK_NUM_OF_MONTH = 6;
	public final static int DAY_NUM_OF_WEEK = 7;
	private Calendar mStartDate = null;
	private int mMonthCount = 0;
	private List<Calendar> mCheckList;
	private android.view.View.OnClickListener mClickListener;

	public CalendarViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarViewPager(Context context) {
		super(context);
		init();
	}

	public CalendarViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setStartDate(Calendar start) {
		this.mStartDate = start;
		// One is added so that both the start month and the current month get a page, e.g. a
		// getDiffMonth result of 2 gives 3 pages.
		mMonthCount = ZZTool.getDiffMonth(mStartDate, ZZTool.getCurCalendar()) + 1;
		notifyDataSetChanged();
	}

	public Calendar getStartDate() {
		return mStartDate;
	}

	@Override
	public boolean isSwitchBtnEnabled() {
		return false;
	}

	/**
	 * At construction mStartDate is still null, so the page count starts at 0 until setStartDate
	 * supplies a date.
	 */
	private void init() {
		if (mStartDate != null) {
			mMonthCount = ZZTool.getDiffMonth(mStartDate, ZZTool.getCurCalendar()) + 1;
		} else {
			mMonthCount = 0;
		}
		mCheckList = new ArrayList<Calendar>();
		mClickListener = null;
		notifyDataSetChanged();
		setCurrentItem(mMonthCount - 1);
	}

	public android.view.View createView() {
		// configView reads the week rows at child indexes 0 to 5 of this root, so the rows added
		// below must be its first children.
		LinearLayout layout = (LinearLayout) inflateView(R.layout.lvi_hi_month, null);
		for (int i = 0; i < WEEK_NUM_OF_MONTH; i++) {
			LinearLayout lh = new LinearLayout(getContext());
			lh.setOrientation(LinearLayout.HORIZONTAL);
			lh.setGravity(Gravity.CENTER);

			for (int j = 0; j < DAY_NUM_OF_WEEK; j++) {
				LinearLayout ly = new LinearLayout(getContext());
				ly.setGravity(Gravity.CENTER_HORIZONTAL);
				ly.setOrientation(LinearLayout.VERTICAL);
				TextView tv = new TextView(getContext());
				tv.setTextSize(14);
				tv.setPadding(0, Tool.dip2px(2), 0, Tool.dip2px(2));
				tv.setGravity(Gravity.CENTER);
				// The listener is copied into each cell when the grid is built, so
				// setOnDateClickListener has to be called before pages are created.
				tv.setOnClickListener(mClickListener);
				tv.setClickable(true);
				LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						Tool.dip2px(29));
				ly.addView(tv, tvParams);
				// The screen width minus 23dp is split evenly across 7 columns. E.g. a 1080px
				// screen where dip2px(23) is 69 gives (1080 - 69) / 7 = 144px per cell.
				LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
						(Tool.getScreenW() - Tool.dip2px(23)) / DAY_NUM_OF_WEEK, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lh.addView(ly, lyParams);
			}
			LinearLayout.LayoutParams lhParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lhParams.setMargins(0, 0, 0, Tool.dip2px(7));
			layout.addView(lh, lhParams);
		}
		return layout;
	}

	public int getItemCount() {
		return mMonthCount;
	}

	@SuppressWarnings("unchecked")
	public void configView(android.view.View view, int position) {
		// The tag caches the 6x7 cell lists on the first configure, so later reuse of the same
		// page view skips the child lookups.
		List<List<LinearLayout>> cacheLayout = (List<List<LinearLayout>>) view.getTag();
		LinearLayout root = (LinearLayout) view;
		if (cacheLayout == null) {
			cacheLayout = new ArrayList<List<LinearLayout>>();
			for (int i = 0; i < WEEK_NUM_OF_MONTH; i++) {
				List<LinearLayout> weekDays = new ArrayList<LinearLayout>();
				LinearLayout week = (LinearLayout) root.getChildAt(i);
				for (int k = 0; k < DAY_NUM_OF_WEEK; k++) {
					LinearLayout day = (LinearLayout) week.getChildAt(k);
					weekDays.add(day);
				}
				cacheLayout.add(weekDays);
			}
			view.setTag(cacheLayout);
		}

		// The grid starts at the date getCalendar(position, true) returns and advances one day per
		// cell across all 42 cells.
		Calendar curCal = getCalendar(position, true);

		boolean isChecked;

		for (int i = 0; i < cacheLayout.size(); i++) {
			List<LinearLayout> weekDays = cacheLayout.get(i);
			for (int j = 0; j < weekDays.size(); j++) {
				LinearLayout dayLayout = weekDays.get(j);
				TextView tv = (TextView) dayLayout.getChildAt(0);
				// Each cell gets its own clone, because curCal keeps advancing after this.
				tv.setTag(curCal.clone());
				tv.setText(Integer.toString(curCal.get(Calendar.DAY_OF_MONTH)));
				isChecked = isCheck(curCal);

				// A cell is shown when its month equals the page's month, whether checked or not.
				// Cells from other months stay INVISIBLE, so they keep their space in the grid.
				try {
					if (curCal.get(Calendar.MONTH) == getCalendar(position, false)
							.get(Calendar.MONTH) && !isChecked) {
						dayLayout.setVisibility(VISIBLE);
					} else if (curCal.get(Calendar.MONTH) == getCalendar(position, false)
							.get(Calendar.MONTH) && isChecked) {
						dayLayout.setVisibility(VISIBLE);
					} else {
						dayLayout.setVisibility(INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				boolean isStateFirstDay = ZZTool.isSameDay(curCal, mStartDate);

				// The start date uses the first-day colour when checked and green otherwise. Every
				// other day uses the normal day colour.
				int colorId = isStateFirstDay ? (isChecked ? R.color.calendar_day_first_color :
						R.color.main_color_green)
						: R.color.calendar_day_color;
				tv.setTextColor(getResources().getColor(colorId));
				// Only the start date passes its real checked state here, so only a checked start
				// date can get the start-date drawable.
				int resId = isStateFirstDay ? getBgDrawable(curCal, isChecked) : getBgDrawable(curCal, false);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tv.getLayoutParams();
				params.width = Tool.dip2px(29);
				tv.setLayoutParams(params);
				tv.setBackgroundResource(resId);

				curCal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	/**
	 * Returns shape_cal_text_5 when the flag is set. Any other day gets shape_cal_text_1 if it is
	 * in the check list and shape_cal_text_0 if not.
	 */
	private int getBgDrawable(Calendar c, boolean isStateFirstDay) {
		int bgDrawable = R.drawable.shape_cal_text_1;
		if (isStateFirstDay) {
			bgDrawable = R.drawable.shape_cal_text_5;

		} else {
			boolean isPre = false;
			Calendar preC = Calendar.getInstance();
			preC.setTimeInMillis(c.getTimeInMillis());
			preC.add(Calendar.DAY_OF_MONTH, -1);
			if (preC.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY &&
					preC.get(Calendar.DAY_OF_MONTH) != preC.getActualMaximum(Calendar.DAY_OF_MONTH)
					) {
				isPre = isCheck(preC);
			}

			preC.add(Calendar.DAY_OF_MONTH, 1);
			boolean isMid = isCheck(preC);

			boolean isNext = false;
			preC.add(Calendar.DAY_OF_MONTH, 1);
			if (preC.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY &&
					preC.get(Calendar.DAY_OF_MONTH) != preC.getActualMinimum(Calendar.DAY_OF_MONTH)
					) {
				isNext = isCheck(preC);
			}
			if (!isMid) {
				bgDrawable = R.drawable.shape_cal_text_0;
			}

		}
		return bgDrawable;
	}

	private android.view.View inflateView(int resource, ViewGroup root) {
		return LayoutInflater.from(getContext()).inflate(resource, root);
	}

	/**
	 * Returns a new Calendar set to mStartDate plus position months, so callers may change it;
	 * setStartDate must have been called first. Calendar clamps the day, e.g. 31 Jan plus 1 month
	 * gives the last day of February. With isFirstDay the result goes through
	 * ZZTool.getFirstDayOfMonth.
	 */
	private Calendar getCalendar(int position, boolean isFirstDay) {
		Calendar curDate = Calendar.getInstance();
		curDate.setTimeInMillis(mStartDate.getTimeInMillis());
		curDate.add(Calendar.MONTH, position);
		if (isFirstDay) {
			curDate = ZZTool.getFirstDayOfMonth(curDate);
		}
		return curDate;
	}

	public Calendar getCurDate() {
		return getCalendar(getViewPage().getCurrentItem(), false);
	}
	
	public int getCurrentItem() {
		return getViewPage().getCurrentItem();
	}


	/**
	 * Linear scan of the check list using ZZTool.isSameDay. configView calls it for all 42 cells
	 * of a page, so the cost grows with the list size.
	 */
	boolean isCheck(Calendar date) {
		for (Calendar c : mCheckList) {
			if (ZZTool.isSameDay(c, date))
				return true;
		}
		return false;
	}

	/**
	 * The list is stored by reference. The pager jumps to the last page, the current month, and
	 * redraws so the highlights update.
	 */
	public void setCheckList(List<Calendar> checkList) {
		this.mCheckList = checkList;
		setCurrentItem(mMonthCount - 1);
		notifyDataSetChanged();
	}

	/**
	 * 设置日期表格点击使用的监听器<br/>
	 * <b>该监听器相当于普通View的点击监听器，如果想增加新的View的点击监听，<br/>
	 * 请把改监听器绑定到该View即可</b>
	 */
	public void setOnDateClickListener(View.OnClickListener listener) {
		this.mClickListener = listener;
	}

	/**
	 * getCurDate builds a fresh Calendar on each call. Only month and year are compared with the
	 * start date.
	 */
	public boolean isFirstMonth() {
		return getCurDate().get(Calendar.MONTH) == mStartDate.get(Calendar.MONTH)
				&& getCurDate().get(Calendar.YEAR) == mStartDate.get(Calendar.YEAR);
	}

	/**
	 * True when the shown page has the same month and year as ZZTool.getCurCalendar().
	 */
	public boolean isLastMonth() {
		return getCurDate().get(Calendar.MONTH) == ZZTool.getCurCalendar().get(Calendar.MONTH)
				&& getCurDate().get(Calendar.YEAR) == ZZTool.getCurCalendar().get(Calendar.YEAR);
	}

}
