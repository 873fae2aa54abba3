/*
 * Wraps a PAYCarouselViewPager that fills the whole layout and an IndicatorView centered at its
 * bottom. setData hands the image list to the pager and sizes the indicator. The layout listens to
 * the pager's page changes to move the indicator, and startTask/stopTask forward to the pager's
 * auto-scroll.
 */
package com.ralneria.zz.events.payactivity.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.view.IndicatorView;

import java.util.List;

public class PAYCarouselLayout extends RelativeLayout implements ViewPager.OnPageChangeListener
{

	private PAYCarouselViewPager mViewPager;
	private IndicatorView mIndicatorView;
	private List<String> mImageList;
	public OnBannerPressedListener onBannerPressedListener;

	public PAYCarouselLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public PAYCarouselLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PAYCarouselLayout(Context context)
	{
		super(context);
		init();
	}

	/**
	 * The pager is added first, so the indicator, added later, draws on top of it. The indicator
	 * starts GONE and at selection 0, with a bottom margin of Tool.dip2px(14).
	 */
	private void init()
	{
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewPager = new PAYCarouselViewPager(getContext());
		mViewPager.setLayoutParams(params);
		addView(mViewPager, params);
		mViewPager.setOnPageChangeListener(this);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mIndicatorView = new IndicatorView(getContext());
		params.addRule(CENTER_HORIZONTAL);
		params.addRule(ALIGN_PARENT_BOTTOM);

		mIndicatorView.setIndicatorDrawable(getResources().getDrawable(R.drawable.indicator));
		params.setMargins(0, 0, 0, Tool.dip2px(14));
		mIndicatorView.setSelection(0);
		mIndicatorView.setInterval(Tool.dip2px(10));
		mIndicatorView.setVisibility(View.GONE);
		addView(mIndicatorView, params);
	}

	public void startTask()
	{
		if (null != mViewPager)
		{
			mViewPager.startTask();
		}
	}

	public void stopTask()
	{
		if (null != mViewPager)
		{
			mViewPager.stopTask();
		}
	}

	/**
	 * A null list is ignored and leaves the previous images in place. The list reference is kept
	 * so onPageSelected can map page positions.
	 */
	public void setData(List<String> banList)
	{
		if(banList != null) {
			mViewPager.initData(banList);
			mImageList = banList;
			mIndicatorView.setCount(mImageList.size());
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	/**
	 * The pager reports positions from a very large virtual range, so the index is reduced modulo
	 * the image count: with 3 images, page 601 selects dot 1.
	 */
	@Override
	public void onPageSelected(int id)
	{
		if (null != mImageList)
		{
			mIndicatorView.setSelection(id % mImageList.size());
		}
	}

	public void setOnBannerPressedListener(OnBannerPressedListener onBannerPressedListener)
	{
		this.onBannerPressedListener = onBannerPressedListener;
	}

	public interface OnBannerPressedListener
	{
		void stopOtherViewFunction(boolean stop);
	}
}
