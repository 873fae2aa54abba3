/*
 * Stacks three children in a RelativeLayout: a banner pager, a full-size background image drawn
 * over it, and a bottom-centred page indicator. setData passes the banners to the pager and sets
 * the indicator's dot count. As the pager's page-change listener, it maps each pager position back
 * to a banner index with a modulo. startTask and stopTask forward to the pager.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.Banner;
import com.ralneria.zz.util.Tool;

import java.util.List;

/**
 * 轮播广告条
 */
public class CarouselLayout extends RelativeLayout implements ViewPager.OnPageChangeListener {

	private CarouselViewPager mViewPager;
	private IndicatorView mIndicatorView;
	private List<Banner> mBannerList;
	public OnBannerPressedListener onBannerPressedListener;

	public CarouselLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CarouselLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CarouselLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mViewPager = new CarouselViewPager(getContext());
		mViewPager.setLayoutParams(params);
		addView(mViewPager, params);
		mViewPager.setOnPageChangeListener(this);

		// This image is added after the pager, so RelativeLayout draws it on top of the pages.
		LayoutParams bgparams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ImageView bgIv = new ImageView(getContext());
		bgIv.setBackgroundResource(R.drawable.banner_bg);
		bgIv.setLayoutParams(bgparams);
		addView(bgIv, bgparams);

		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mIndicatorView = new IndicatorView(getContext());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mIndicatorView.setIndicatorDrawable(getResources().getDrawable(
				R.drawable.indicator));
		params1.setMargins(0, 0, 0, Tool.dip2px(14));
		mIndicatorView.setSelection(0);
		mIndicatorView.setInterval(Tool.dip2px(10));
		// The indicator is hidden from creation, though setCount and setSelection still keep it up
		// to date.
		mIndicatorView.setVisibility(GONE);
		addView(mIndicatorView, params1);

	}

	public void startTask() {
		if (mViewPager != null)
			mViewPager.startTask();
	}

	public void stopTask() {
		if (mViewPager != null)
			mViewPager.stopTask();
	}

	/**
	 * A null list is ignored and the current banners stay. The pager is given the data before the
	 * indicator is resized.
	 */
	public void setData(List<Banner> banList) {
		if (banList == null) {
			return;
		}
		mViewPager.initData(banList);
		mBannerList = banList;
		mIndicatorView.setCount(mBannerList.size());
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * The modulo maps large pager positions back to a banner index, e.g. position 2403 with 4
	 * banners selects dot 3.
	 */
	public void onPageSelected(int arg0) {
		if (mBannerList == null) {
			return;
		}
		mIndicatorView.setSelection(arg0 % (mBannerList.size()));

	}

	public void setOnBannerPressedListener(OnBannerPressedListener l) {
		this.onBannerPressedListener = l;
	}

	public interface OnBannerPressedListener {
		void stopOtherViewFunction(boolean stop);
	}

}
