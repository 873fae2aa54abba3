// Stand-in for the PullToRefresh extras (com.handmark.pulltorefresh.extras.viewpager.
// PullToRefreshViewPager): a CheckInViewPager that refreshes when pulled past its first or its
// last page; turning paging off also turns pulling off.
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<CheckInViewPager> {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CheckInViewPager createRefreshableView(Context context, AttributeSet attrs) {
		CheckInViewPager pager = new CheckInViewPager(context);
		// Fragment pager adapters add their pages to the container by its id.
		pager.setId(View.generateViewId());
		return pager;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().pagingEnabled && getRefreshableView().getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PagerAdapter adapter = getRefreshableView().getAdapter();
		return getRefreshableView().pagingEnabled
				&& getRefreshableView().getCurrentItem() >= (adapter == null ? 0 : adapter.getCount() - 1);
	}

	public void setPagingEnabled(boolean enabled) {
		getRefreshableView().pagingEnabled = enabled;
	}

	public void setCurrentPos(int pos) {
		getRefreshableView().setCurrentItem(pos);
	}

	public int getCurrentPos() {
		return getRefreshableView().getCurrentItem();
	}
}
