/*
 * Builds one text tab per page of a ViewPager's adapter, in a row that scrolls horizontally. A tap
 * moves the pager. The pager's page-selected event then recolours the tabs, scrolls the chosen tab
 * towards the middle and moves the underline, which is drawn over the tabs in dispatchDraw.
 */
package com.ralneria.zz.widget.view.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one evenly spread tab per page title, the selected tab coloured and
 * underlined. A tap selects that page.
 */
public class SmartTabLayout extends HorizontalScrollView {
	private static final int COLOR_SELECTED = 0xff3dcc79;
	private static final int COLOR_NORMAL = 0xff666666;
	private final LinearLayout mTabStrip;
	private final Paint mPaint = new Paint();
	private ViewPager mViewPager;
	private boolean mScrollAnimation = true;
	private OnTabClickListener mOnTabClickListener;
	private int mSelected;

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the strip to the full width when the tabs fit, so the weighted
		// tabs share that width.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		mTabStrip = new LinearLayout(context);
		addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPaint.setColor(COLOR_SELECTED);
	}

	public void setScrollAnimation(boolean animation) {
		mScrollAnimation = animation;
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		mOnTabClickListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mTabStrip.removeAllViews();
		// The pager needs its adapter before this call; the tabs are built once from its count and
		// titles.
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnTabClickListener != null) {
						// The listener hears the tap before the pager changes page.
						mOnTabClickListener.onTabClicked(position);
					}
					mViewPager.setCurrentItem(position, mScrollAnimation);
				}
			});
			// A zero width with weight 1 gives every tab an equal share.
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Marks the pager's current page now, because no page-selected event comes for it.
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		mSelected = position;
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			((TextView) mTabStrip.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		View tab = mTabStrip.getChildAt(position);
		if (tab != null) {
			// Centres the tab: left 300 and width 100 in a view 400 wide scroll to 300 - (400 -
			// 100) / 2 = 150.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = mTabStrip.getChildAt(mSelected);
		if (tab != null) {
			// The underline is 2 dp thick along the bottom, under the selected tab's span.
			float thickness = 2 * getResources().getDisplayMetrics().density;
			canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), mPaint);
		}
	}

	public interface OnTabClickListener {
		void onTabClicked(int position);
	}
}
