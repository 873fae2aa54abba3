/*
 * Builds a tabbed page that hosts child BasePage instances in a ZZViewPager, with one text tab per
 * child and a sliding indicator line under the tabs. Subclasses implement addPages, which initView
 * calls after creating the page and title lists; each addPage appends a child and, for a non-empty
 * title, a tab. initMagicLine sizes the indicator from the page count, so it must run after
 * addPages. The page-change listener initializes each child the first time it is shown, recolours
 * the tabs, moves the indicator and forwards events to an optional OnPageChangedListener, while
 * lifecycle callbacks are passed on to the children.
 */
package com.ralneria.zz.uiframework.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.view.ZZViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerPage extends BasePage {
	public RadioGroup				mRgHome;
	public RadioButton				mRbHabit;
	public RadioButton				mRbFind;
	public RadioButton				mRbMessage;
	public RadioButton				mRbMy;
	public FrameLayout				mFlScHabit;
	public TextView					mTvScHabit;
	public RelativeLayout			mCheckTabs;
	protected List<BasePage>		mPages;
	protected List<TextView>		mTitleViews;
	public LinearLayout				mView;
	private RelativeLayout.LayoutParams mMagicLineParams;
	/**
	 * Index shown first; initView initializes this child eagerly, and addTitle gives the tab at
	 * this index the theme colour.
	 */
	protected int					mDefaultPage = 0;
	private OnPageChangedListener	mOPCL;
	private PagerAdapter			mPagerAdapter;
	/**
	 * Colour of unselected tabs; tabs pick up a new value from setTitleTextColor when they are
	 * added or when the next page selection recolours them.
	 */
	private int						normalColor	= getColor(R.color.pager_title_text_normal);
	/**
	 * Size in sp applied only in addTitle, so it must be set before addPages runs to affect the
	 * tabs.
	 */
	private float					titleTextSize	= 16;
	public RelativeLayout			mTitleTab;
	public ZZViewPager	mViewPager;
	public PagerPage(Context context) {
		super(context);
	}

	public PagerPage(Context context, int defaultPage) {
		super(context);
		this.mDefaultPage = defaultPage;
	}

	/**
	 * Out-of-range indexes give null rather than an exception.
	 */
	protected BasePage getPage(int idx){
		if(idx >= 0 && idx < mPages.size()){
			return mPages.get(idx);
		}else{
			return null;
		}
	}

	/**
	 * 获取当前page
	 * @return
	 */
	public int getCurrentPage() {

		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}

	public void setCurrentPage(int val) {
		if (mViewPager != null) {
			// Jumps without animation, and only when the pager is not already on that item.
			if (getCurrentPage() != val) {
				mViewPager.setCurrentItem(val, false);
			}
			if(mMagicLineParams != null){
				// The indicator's left margin is the screen width times the index divided by the
				// page count, e.g. width 1080, 3 pages, index 2 gives 720.
				mMagicLineParams.setMargins((Tool.getScreenW() * val + 0) / mPages.size(), 0, 0, 0);
				getWholeView().findViewById(R.id.magic_line).setLayoutParams(mMagicLineParams);
			}
		}
	}

	/**获取view
	 * @see com.ralneria.zz.uiframework.page.BasePage#createView()
	 */
	@Override
	public View createView() {
		// The inflated root is cached in mView because addTitle looks up the tab containers
		// through it.
		mView = (LinearLayout) inflateView(R.layout.page_pager, null);
		mFlScHabit = (FrameLayout) mView.findViewById(R.id.search_other_layout);
		mTvScHabit = (TextView) mView.findViewById(R.id.tv_search_or_create_habit);
		mCheckTabs = (RelativeLayout) mView.findViewById(R.id.pager_tabs);
		mViewPager = (ZZViewPager) mView.findViewById(R.id.view_pager);

		mRgHome = (RadioGroup) mView.findViewById(R.id.rg_home);
		mRbHabit = (RadioButton) mView.findViewById(R.id.rb_habit);
		mRbFind = (RadioButton) mView.findViewById(R.id.rb_find);
		mRbMessage = (RadioButton) mView.findViewById(R.id.rb_message);
		mRbMy = (RadioButton) mView.findViewById(R.id.rb_my);

		return mView;
	}

	public View getParentView() {
		return mView;
	}

	public LinearLayout getParentLayout() {
		return mView;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		super.initView();
		mPages = new ArrayList<BasePage>();
		mTitleViews = new ArrayList<TextView>();
		// addPages must run after both lists exist, since addPage and addTitle write into them.
		addPages();
		// The indicator width is divided by the page count, so an empty page list makes this
		// integer division throw.
		initMagicLine();
		mViewPager = (ZZViewPager) getWholeView().findViewById(R.id.view_pager);

		mPagerAdapter = new OhPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		// Keeps one page on each side of the current one attached.
		mViewPager.setOffscreenPageLimit(1);
		setCurrentPage(mDefaultPage);
		// The page listener is not installed until the next line, so the default child is not
		// initialized by a selection event and must be initialized here.
		mPages.get(mDefaultPage).init();
		setListeners();
	}

	/**
	 * 设置viewpager 缓存的界面数
	 * 
	 * @param limit
	 */
	public void setOffScreenPageLimit(int limit) {
		if (mViewPager != null) {
			mViewPager.setOffscreenPageLimit(limit);
		}
	}
	
	/**
	 * 设定pager监听接口
	 * 
	 * 
	 */
	public void setListeners() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Children are initialized lazily on first selection; later selections call
				// onInitedShow instead.
				if (mPages != null && mPages.size() > position) {
					BasePage curPage = mPages.get(position);
					if (!curPage.inited()) {
						curPage.init();
					} else {
						curPage.onInitedShow();
					}
				}
				
				if(mTitleViews!=null){
					for (int i = 0; i < mTitleViews.size(); i++) {
						TextView temp = mTitleViews.get(i);
						temp.setBackgroundResource(0);
						// Only the tab whose index equals the position gets the theme colour,
						// which matches pages only while every page has a tab.
						if (i == position) {
							temp.setTextColor(PagerPage.this.getColor(R.color.theme_color));
						} else {
							temp.setTextColor(normalColor);
						}
					}
				}
				if (mOPCL != null) {
					mOPCL.onPageSelected(position);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				if(mMagicLineParams != null){
					// The indicator follows the drag: position 0 with 540 px offset on a 1080-wide
					// screen with 3 pages gives a margin of 180.
					mMagicLineParams.setMargins((Tool.getScreenW() * position + positionOffsetPixels) / mPages.size(), 0, 0, 0);
					getWholeView().findViewById(R.id.magic_line).setLayoutParams(mMagicLineParams);
				}
				
				if (mOPCL != null) {
					mOPCL.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mOPCL != null) {
					mOPCL.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/**
	 * 设定page监听
	 * 
	 * @param opcl
	 */
	public void setOnPageChangedListener(OnPageChangedListener opcl) {
		// A null argument is ignored, so once set the listener cannot be cleared through this
		// method.
		if (opcl != null) {
			this.mOPCL = opcl;
		}
	}


	/**设置可滑动开关
	 * @param isPadding
	 */
	public void setOnViewPagerPaddingEnable(boolean isPadding){
		if (mViewPager != null) {
			mViewPager.setPagingEnabled(isPadding);
		}
	}
	
	/**
	 * 设定标题
	 * 
	 * @param title
	 */
	public void setTitle(int position, String title) {
		// The position indexes the tab list, which has no entry for pages added with an empty
		// title.
		mTitleViews.get(position).setText(title);
	}

	/**
	 * The order of addPage calls fixes each child's pager position and tab position.
	 */
	public void addPage(BasePage page, String title) {
		mPages.add(page);
		addTitle(title, null);
	}

	public void addPage(BasePage page, int titleId) {
		addPage(page, getString(titleId));
	}

	public abstract void addPages();
	
	public void initMagicLine(){
		View line = getWholeView().findViewById(R.id.magic_line);
		mMagicLineParams = (RelativeLayout.LayoutParams) line.getLayoutParams();
		// Each page gets an equal share of the screen, e.g. 1080 / 4 pages = 270 wide.
		mMagicLineParams.width = Tool.getScreenW() / mPages.size();
	}

	@SuppressLint("ResourceAsColor")
	protected void addTitle(final String title, String[] mTabText) {
		// addPage appends before calling here, so this is the index of the page just added.
		int size = mPages.size() - 1;
		// An empty title creates no tab and hides the whole tab strip.
		if (TextUtils.isEmpty(title)){
			mTitleTab = (RelativeLayout) mView.findViewById(R.id.pager_tabs);
			mTitleTab.setVisibility(View.GONE);
		}else {
			LinearLayout titleBox = (LinearLayout) mView.findViewById(R.id.title_box);
			TextView tab = new TextView(getContext());
			// Weight 1 with full size makes all tabs share the strip width equally.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			tab.setLayoutParams(llp);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
			tab.setTextColor(normalColor);
			tab.setText(title);
			// The index is captured so a tap animates the pager to this tab's page.
			final int index = size;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index, true);
				}
			});

			// Before the add, the list size equals this tab's own position.
			if (mTitleViews.size() == mDefaultPage) {
				tab.setTextColor(getColor(R.color.theme_color));
			} else {
				tab.setTextColor(normalColor);
			}
			titleBox.addView(tab);
			mTitleViews.add(tab);		
		}
	}

	/**
	 * 获取对应位置的title
	 * 
	 * @param position
	 * @return
	 */
	protected TextView getTitleView(int position) {
		if (position >= 0 && position < mTitleViews.size()) {
			return mTitleViews.get(position);
		} else {
			return null;
		}
	}

	public void setTitleTextColor(int color) {
		this.normalColor = color;
	}

	/**
	 * 单位sp
	 * 
	 * @param size
	 */
	public void setTitleTextSize(float size) {
		this.titleTextSize = size;
	}

	/**
	 * @see com.ralneria.zz.uiframework.page.BasePage#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPages != null) {
			// Each child is stopped, then destroyed.
			for (BasePage view : mPages) {
				view.onStop();
				view.onDestroy();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPages != null) {
			for (BasePage view : mPages) {
				view.onPause();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mPages != null) {
			for (BasePage view : mPages) {
				view.onPause();
			}
		}
	}

	/**
	 * @see com.ralneria.zz.uiframework.page.BasePage#onResume()
	 */
	@Override
	public void onResume() {

		super.onResume();
		if (mPages != null) {
			for (BasePage view : mPages) {
				view.onResume();
			}
		}
	}

	/**
	 * @see com.ralneria.zz.uiframework.page.BasePage#onActivityResult(int, int, Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (mPages != null) {
			for (BasePage view : mPages) {
				view.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	public void setCheckTabVisibility(int visibility){
		mCheckTabs.setVisibility(visibility);
	}

	/*
	 * ViewPager Adapter
	 */
	private final class OhPagerAdapter extends PagerAdapter {

		public int getCount() {
			return mPages.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public Object instantiateItem(View container, int position) {
			// The child's whole view is attached and returned as the page key, so
			// isViewFromObject's identity check matches it and destroyItem removes the same view.
			View pointView = mPages.get(position).getWholeView();
			((ViewGroup) container).addView(pointView, 0);
			return pointView;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPages.get(position).getWholeView());

		}
	}

	/*
	 * pager 状态监听接口
	 */
	public interface OnPageChangedListener {

		public void onPageScrollStateChanged(int state);

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageSelected(int position);
	}
}
