/*
 * Top feed screen with three tabs, hottest, following and newest, each a child page in a pager.
 * The tab banner and the pager are kept in step both ways: a tab tap selects the page and moves
 * the indicator line, while a swipe checks the tab and slides the line by the pixel offset.
 * Double-tapping a tab refreshes the current page, and the banner's search button opens the search
 * activity.
 */
package com.ralneria.zz.page.home.mindfeeds;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.MindFeedsSearchActivity;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TabBanner3Template;

/**
 * 顶部页
 * 
 *	热门
 *	关注
 *	最新
 *	
 */
@SuppressWarnings("ALL")
public class MindFeedsPage extends PagerPage {
	/**
	 * Tab indices; they match the order of addPages and of the titles in createTemplate.
	 */
	public static final int CATE_HOTTEST = 0;
	public static final int CATE_FRIENDS = 1;
	public static final int CATE_NEWEST = 2;
	
	public MindFeedsPage(Context context) {
		super(context);
		setOffScreenPageLimit(0);
	}

	@Override
	protected void initView() {
		super.initView();
		// Starts on the first tab, matching setMiddleTabChecked(0) in initOthers.
		setCurrentPage(0);
	}
	
	@Override
	public void addPages() {
		// Insertion order fixes the page indices used by the tabs and by startTopRefresh.
		addPage(new HottestPage(mContext), null);
		addPage(new FriendsPage(mContext),  null);
		addPage(new NewestPage(mContext), null);
	}
	
	@Override
	protected void initOthers() {
		super.initOthers();
		final TabBanner3Template tabBannerTemplate = (TabBanner3Template) getTemplate();
		tabBannerTemplate.setLeftImgVisibility(View.GONE);
		tabBannerTemplate.setRightImgIc(R.drawable.ic_banner_search);
		tabBannerTemplate.setRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MindFeedsSearchActivity.class);
				getActivity().startActivity(intent);
			}
		});
		tabBannerTemplate.setOnMiddleTabClickListener(new TabBanner3Template.OnMiddleTabClickListener() {
			@Override
			public void onCheckedMiddleTab(int index) {
				setCurrentPage(index);
				// The last argument is the tab count, matching the three titles.
				tabBannerTemplate.paddingMagicLine(index, 0, 3);
			}
		});
		// Checks the first tab so the banner agrees with the page chosen in initView.
		tabBannerTemplate.setMiddleTabChecked(0);
		setOnPageChangedListener(pageChangedListener);
		tabBannerTemplate.setOnTabDoubleClickListener(new TabBanner3Template.OnTabDoubleClickListener() {
			@Override
			public void onTabDoubleClick(int index) {
				startTopRefresh();
			}
		});
	}
	
	/**
	 * Pager-to-banner direction of the sync; the tab listener above handles banner-to-pager.
	 */
	private OnPageChangedListener pageChangedListener = new OnPageChangedListener() {
		@Override
		public void onPageSelected(int position) {
			((TabBanner3Template) getTemplate()).setMiddleTabChecked(position);
		}
		// Passes the pixel offset so the indicator line follows the finger during a swipe.
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			((TabBanner3Template) getTemplate()).paddingMagicLine(position, positionOffsetPixels, 3);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};	
	@Override
	public BaseTemplate createTemplate() {
		return new TabBanner3Template(getContext(), null, new String[]{ "热门", "关注", "最新"});
	}
	
	
	/**
	 * Sends a refresh to the current page according to its type; any other page type is ignored.
	 */
	public void startTopRefresh() {
		BasePage page = getPage(getCurrentPage());
		if (page instanceof HottestPage) {
			((HottestPage) page).startRefresh();
		} else if (page instanceof NewestPage) {
			((NewestPage) page).startRefresh();
		} else if (page instanceof FriendsPage) {
			((FriendsPage) page).startRefresh();
		}
	}
	
}
