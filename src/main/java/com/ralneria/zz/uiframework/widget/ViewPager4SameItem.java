/*
 * Hosts a ZZViewPager whose adapter builds every page through the subclass hooks and reports page
 * changes to an optional listener. init runs inside every constructor, so isSwitchBtnEnabled and
 * getItemCount are called before a subclass constructor has set its own fields and must not depend
 * on them. Page changes made by swiping, by setCurrentItem or by notifyDataSetChanged all refresh
 * the arrow buttons, so the arrows hide at the ends.
 */
package com.ralneria.zz.uiframework.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralneria.zz.R;
import com.ralneria.zz.widget.view.ZZViewPager;

/**
 * A pager whose pages all share one layout: subclasses build a page in createView, fill it for a
 * position in configView and give the page count in getItemCount. Unless isSwitchBtnEnabled says
 * otherwise, left and right buttons at the edges turn to the previous and next page.
 */
public abstract class ViewPager4SameItem extends RelativeLayout {

	public interface OnPageSelectedListener {
		void onPageSelected(int position);
	}

	private ZZViewPager mViewPager;
	private ImageView mPreBtn;
	private ImageView mNextBtn;
	private OnPageSelectedListener mOnPageSelectedListener;

	public ViewPager4SameItem(Context context) {
		super(context);
		init();
	}

	public ViewPager4SameItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewPager4SameItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public abstract View createView();

	public abstract int getItemCount();

	public abstract void configView(View view, int position);

	public boolean isSwitchBtnEnabled() {
		return true;
	}

	private void init() {
		mViewPager = new ZZViewPager(getContext(), null);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return getItemCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// No views are recycled: each page is made anew by createView, filled by
				// configView for its position, and removed again in destroyItem.
				View view = createView();
				configView(view, position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			/**
			 * Every page is rebuilt on notifyDataSetChanged, so changed data shows at once.
			 */
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swipes arrive here as well as button presses, so the arrows stay correct however
				// the page changed.
				updateSwitchBtns();
				if (mOnPageSelectedListener != null) {
					mOnPageSelectedListener.onPageSelected(position);
				}
			}
		});
		// The buttons are added after the pager so that they are drawn over it.
		if (isSwitchBtnEnabled()) {
			mPreBtn = addSwitchBtn(R.drawable.ic_left, ALIGN_PARENT_LEFT, -1);
			mNextBtn = addSwitchBtn(R.drawable.ic_right, ALIGN_PARENT_RIGHT, 1);
			updateSwitchBtns();
		}
	}

	private ImageView addSwitchBtn(int resId, int alignRule, final int step) {
		ImageView btn = new ImageView(getContext());
		btn.setImageResource(resId);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// step is -1 for the left button and 1 for the right; a hidden button takes no
				// clicks, so on the first page there is no click asking for page -1.
				setCurrentItem(getCurrentItem() + step);
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(alignRule);
		lp.addRule(CENTER_VERTICAL);
		addView(btn, lp);
		return btn;
	}

	/**
	 * The previous button hides on the first page and the next button on the last.
	 */
	private void updateSwitchBtns() {
		// mPreBtn is null only when isSwitchBtnEnabled returned false, and both buttons are made
		// together, so this check covers mNextBtn too.
		if (mPreBtn != null) {
			int current = getCurrentItem();
			mPreBtn.setVisibility(current > 0 ? VISIBLE : INVISIBLE);
			// With one page both arrows hide; with none, current is 0 and the bound is -1, so both
			// hide as well.
			mNextBtn.setVisibility(current < getItemCount() - 1 ? VISIBLE : INVISIBLE);
		}
	}

	public ZZViewPager getViewPage() {
		return mViewPager;
	}

	public int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		updateSwitchBtns();
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		mViewPager.setCurrentItem(item, smoothScroll);
		updateSwitchBtns();
	}

	public void notifyDataSetChanged() {
		// getItemPosition returns POSITION_NONE, so every live page is rebuilt; the arrows are
		// refreshed because the count may have changed.
		mViewPager.getAdapter().notifyDataSetChanged();
		updateSwitchBtns();
	}

	public void setOnPageSelectedListener(OnPageSelectedListener listener) {
		mOnPageSelectedListener = listener;
	}
}
