/*
 * Hosts a habit's statistics screens as swipeable pages under a tab banner. The from-where extra
 * decides the layout. With TREE_WHERE_CHECK the pager holds CalendarStatisticPage2,
 * TreeStatisticPage and HabitDarenPage behind three middle tabs; otherwise it holds only
 * TreeStatisticPage under a plain title. Tabs and pages are kept in step in both directions, and
 * the magic line follows scrolling. The right banner icon, which the tab and page listeners show
 * only for position 1, opens a guide dialog.
 */
package com.ralneria.zz.page.statistics;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.page.HabitDarenPage;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TabBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDropWindowAdapter;
import com.ralneria.zz.uiframework.widget.ListPopupWindow;
import com.ralneria.zz.widget.dialog.GuideDialog;
import com.ralneria.zz.widget.dialog.GuideDialogData;

import java.util.ArrayList;
import java.util.List;

public class StatisticPagerPage extends PagerPage {
	public static final String EXTRA_HABIT_NAME = "extra_habit_name";
	public static final String EXTRA_CHECK_IN_HABIT = "check_in_habit";
	/**
	 * Values of the EXTRA_FROM_WHERE extra; only TREE_WHERE_CHECK changes behaviour here, and the
	 * value is also handed to TreeStatisticPage.
	 */
	public static final int TREE_WHERE_OTHER = 0;
	public static final int TREE_WHERE_CHECK = 1;
	public static final int TREE_WHERE_SAMLL = 2;
	public static final int TREE_WHERE_FOUND = 3;
	public static final String EXTRA_FROM_WHERE = "extra_from_where";
	/**
	 * Created in createTemplate and used throughout initView, so createTemplate must run before
	 * initView.
	 */
	private TabBannerTemplate mTabBannerTemplate;
	private ListPopupWindow mDropWindow;
	/**
	 * Defaults to TREE_WHERE_OTHER when the extra is absent.
	 */
	private int mFromWhere;

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		mFromWhere = getIntent().getIntExtra(EXTRA_FROM_WHERE,
				TREE_WHERE_OTHER);
	}

	public StatisticPagerPage(Context context) {
		super(context);
		// Passes 3 as the pager's off-screen limit; no layout here has more than three pages.
		this.setOffScreenPageLimit(3);
	}

	@Override
	protected void initView() {
		super.initView();
		mDropWindow = new ListPopupWindow(getContext()) {

			@Override
			public BaseAdapter createListAdapter() {
				return new BaseDropWindowAdapter(getContext(),
						StatisticPagerPage.this.getStringArray(R.array.tree_statistic_drop0), null);
			}
		};
		mDropWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 1:

					showDescribe();

					break;
				default:
					break;
				}
			}
		});

		mTabBannerTemplate.setRightImgIc(R.drawable.ic_banner_more);
		mTabBannerTemplate.setRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right banner button opens the guide dialog directly.
				showDescribe();
			}
		});

		// Only the check-in entry shows the three middle tabs. Tapping one switches page, shows
		// the right icon only on position 1 and moves the magic line under that tab, 3 being the
		// tab count.
		if (mFromWhere == TREE_WHERE_CHECK) {
			mTabBannerTemplate
					.setOnMiddleTabClickListener(new TabBannerTemplate.OnMiddleTabClickListener() {

						@Override
						public void onCheckedMiddleTab(int position) {
							setCurrentPage(position);
							if (position != 1) {
								StatisticPagerPage.this.mTabBannerTemplate
										.setRightImgVisibility(View.GONE);
							} else {
								StatisticPagerPage.this.mTabBannerTemplate
										.setRightImgVisibility(View.VISIBLE);
							}
							StatisticPagerPage.this.mTabBannerTemplate
									.paddingMagicLine(position, 0, 3);
						}
					});
		} else {
			// Other entries hide the tabs and line and show the habit name from EXTRA_HABIT_NAME
			// as the title.
			mTabBannerTemplate.setMiddleTabVisibility(View.GONE);
			mTabBannerTemplate.setMagicLineVisibility(View.GONE);
			mTabBannerTemplate.setTitle(getIntent().getStringExtra(
					EXTRA_HABIT_NAME));
		}

		// Starts on position 1, which is TreeStatisticPage in the three-page layout, and checks
		// the matching tab.
		setCurrentPage(1);
		mTabBannerTemplate.setMiddleTabChecked(1);
		setOnPageChangedListener(onPageChangedListener);
	}

	private PagerPage.OnPageChangedListener onPageChangedListener = new PagerPage.OnPageChangedListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			// Swiping updates the checked tab, so the tabs follow the pager as well as the
			// reverse.
			mTabBannerTemplate.setMiddleTabChecked(position);
			if (position != 1) {
				mTabBannerTemplate.setRightImgVisibility(View.GONE);
			} else {
				mTabBannerTemplate.setRightImgVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Moves the magic line by the scroll offset in pixels across 3 tabs.
			mTabBannerTemplate.paddingMagicLine(position, positionOffsetPixels, 3);
		}
	};

	@Override
	public void addPages() {
		// Page order matches the tab order: 0 is CalendarStatisticPage2, 1 is TreeStatisticPage
		// and 2 is HabitDarenPage when coming from check-in; otherwise TreeStatisticPage is the
		// only page.
		if (mFromWhere == TREE_WHERE_CHECK) {
			addPage(new CalendarStatisticPage2(getContext()), null);
		}
		addPage(new TreeStatisticPage(getContext(), mFromWhere), null);
		if (mFromWhere == TREE_WHERE_CHECK) {
			addPage(new HabitDarenPage(getContext()), null);
		}
		this.getWholeView().setBackgroundColor(
				getColor(R.color.theme_page_bg_color));
	}

	@Override
	public BaseTemplate createTemplate() {
		// The three tab titles correspond to the three pages added in check-in mode.
		mTabBannerTemplate = new TabBannerTemplate(getContext(), "", new String[] { "统计", "生长", "排行" });
		return mTabBannerTemplate;
	}

	/**
	 * Builds a one-entry guide dialog from the guide_to_tree_grow image and the tree_decribe
	 * string and shows it with a translate animation.
	 */
	protected void showDescribe() {

		List<GuideDialogData> listDatas = new ArrayList<GuideDialogData>();
		listDatas.add(new GuideDialogData(R.drawable.guide_to_tree_grow,
				getString(R.string.tree_decribe)));
		GuideDialog dialog = new GuideDialog(getContext(), listDatas);
		dialog.showWithAnimation(R.style.dialogWindowAnimTranslate);

	}

}
