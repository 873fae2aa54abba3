/*
 * Shows a search banner above a pager of six habit-category lists and sends the banner's actions
 * to the search screen. createTemplate builds the banner and keeps it in mBannerTemplate, which
 * initOthers then wires up, so the template must exist before initOthers runs. Searching opens the
 * search screen for a result under request code 5, while the create button opens it with the
 * create action and expects no result. When request 5 comes back with result code 6,
 * onActivityResult either sends the user home once, guarded by a stored guide flag, or closes the
 * host activity with RESULT_CODE_BACK.
 */
package com.ralneria.zz.page.habit;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.habit.SearchHabitActivity;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.SearchBannerTemplate;

public class JoinHabitPagerPage extends PagerPage {

	public static final String EXTRA_HABIT_JOIN = "extra_habit_join";
	public final static String JOIN = "join";
	public final static String CREATE_HABIT = "create_habit";
	public static final String ACTION = "action";
	private SearchBannerTemplate mBannerTemplate;

	public JoinHabitPagerPage(Context context) {
		super(context);
		setOffScreenPageLimit(2);
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
	}

	@Override
	protected void initView() {
		super.initView();

		// The cast assumes getTemplate returns the SearchBannerTemplate built in createTemplate.
		SearchBannerTemplate template = (SearchBannerTemplate) this.getTemplate();
		template.setSearchEditListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().startActivityForResult(new Intent(getContext(), SearchHabitActivity.class), 5);
				getActivity().overridePendingTransition(0, 0);
			}
		});

	}

	@Override
	protected void initOthers() {
		super.initOthers();
		// mBannerTemplate is null until createTemplate has run, so this depends on that order.
		mBannerTemplate.setRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), SearchHabitActivity.class);
				intent.putExtra(ACTION, CREATE_HABIT);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			}
		});
		// Sets the search click handler once more, this time with an empty ACTION extra, again
		// under request code 5 so that the reply can be matched in onActivityResult.
		mBannerTemplate.setSearchEditListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), SearchHabitActivity.class);
				intent.putExtra(ACTION, "");
				getActivity().startActivityForResult(intent, 5);
				getActivity().overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public void addPages() {
		setTitleTextColor(getColor(R.color.habit_pager_title_color));
		setTitleTextSize(14);

		// Each page gets its own category constant, which it sends with its load request.
		addPage(new MyJoinHabitPage(getContext(), MyJoinHabitPage.HABIT_TYPE_HOT), R.string.page_addhabit_hot);
		addPage(new MyJoinHabitPage(getContext(), MyJoinHabitPage.HABIT_TYPE_HEALTH), R.string.page_addhabit_health);
		addPage(new MyJoinHabitPage(getContext(), MyJoinHabitPage.HABIT_TYPE_SPORT), R.string.page_addhabit_sport);
		addPage(new MyJoinHabitPage(getContext(), MyJoinHabitPage.HABIT_TYPE_LEARN), R.string.page_addhabit_learn);
		addPage(new MyJoinHabitPage(getContext(), MyJoinHabitPage.HABIT_TYPE_EFFICIENT), R.string.page_addhabit_efficient);
		addPage(new MyJoinHabitPage(getContext(), MyJoinHabitPage.HABIT_TYPE_THINK), R.string.page_addhabit_think);
	}

	@Override
	public BaseTemplate createTemplate() {
		mBannerTemplate = new SearchBannerTemplate(getContext());
		mBannerTemplate.setRightText(getString(R.string.create_habits));
		mBannerTemplate.getSearchEditText().setHint(getString(R.string.search_habit_any));

		return mBannerTemplate;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 6 under request code 5 is acted on; any other pair goes no further than
		// the superclass.
		if (requestCode == 5 && resultCode == 6) {
			// The first such result sets the guide flag and opens HomeActivity with the join
			// extra; every later one returns RESULT_CODE_BACK to the caller instead. Both paths
			// finish the host activity.
			if (!UserGuideStore.hasShowGoToHabit()) {
				UserGuideStore.setHasShowGoToHabit(true);
				Intent intent = new Intent(getContext(), HomeActivity.class);
				intent.putExtra(EXTRA_HABIT_JOIN, JOIN);
				getContext().startActivity(intent);
				getActivity().finish();
			} else {
				getActivity().setResult(MyJoinHabitPage.RESULT_CODE_BACK);
				getActivity().finish();
			}
		}
	}
}
