/*
 * Wraps a quotation pager and a bottom-centred page indicator in a RelativeLayout, and listens to
 * the pager's page changes to keep the indicator in step. setData passes the quotations to the
 * pager and sets the dot count. The selected dot is the pager position modulo the list size,
 * because the pager's adapter repeats the quotations over a very large position range. The current
 * page can be read and restored without animation.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.Quotation;
import com.ralneria.zz.util.Tool;

import java.util.List;

public class CarouselUserSay extends RelativeLayout implements
		ViewPager.OnPageChangeListener {
	private CarouselUserViewPager mViewPager;
	private IndicatorView mIndicatorView;
	private List<Quotation> mQList;

	public CarouselUserSay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CarouselUserSay(Context context) {
		this(context, null, 0);
	}

	public CarouselUserSay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mViewPager = new CarouselUserViewPager(getContext());
		mViewPager.setLayoutParams(params);
		addView(mViewPager, params);
		mViewPager.setOnPageChangeListener(this);

		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				Tool.dip2px(22));
		mIndicatorView = new IndicatorView(getContext());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mIndicatorView.setIndicatorDrawable(getResources().getDrawable(
				R.drawable.indicator2));
		params1.setMargins(0, 0, 0, Tool.dip2px(14));
		mIndicatorView.setSelection(0);
		mIndicatorView.setInterval(Tool.dip2px(6));
		addView(mIndicatorView, params1);
	}

	/**
	 * A null list is ignored and the previous quotations stay.
	 */
	public void setData(List<Quotation> qList) {
		if (qList == null) {
			return;
		}
		mViewPager.setData(qList);
		mQList = qList;
		mIndicatorView.setCount(mQList.size());
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * E.g. with 3 quotations the pager starts at 600 (3 * 200), and 600 % 3 selects dot 0.
	 */
	public void onPageSelected(int arg0) {
		if (mQList == null) {
			return;
		}
		mIndicatorView.setSelection(arg0 % (mQList.size()));

	}

	public int getCurrentPage(){
		return mViewPager.getCurrentItem();
	}
	
	/**
	 * Jumps without smooth scrolling, e.g. to restore a position read from getCurrentPage.
	 */
	public void setCurrentPage(int index){
		mViewPager.setCurrentItem(index, false);
	}
}
