/*
 * Hosts the check-in screen: analyzeIntent reads the habit, its index and an optional banner from
 * the launching intent, and createFragment passes those three values to CheckInFragment.
 */
package com.ralneria.zz.habit.activity;

import android.content.Intent;

import com.ralneria.zz.base.activity.AppBaseActivity;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.entity.checkin.CheckInHabit;
import com.ralneria.zz.habit.entity.HabitCommunityBanner;
import com.ralneria.zz.habit.fragment.CheckInFragment;

public class CheckInActivity extends AppBaseActivity {

	private CheckInHabit mCheckInHabit;
	private int mHabitIndex;
	private HabitCommunityBanner mBanner;

	@Override
	protected void analyzeIntent() {
		super.analyzeIntent();
		Intent intent = getIntent();
		mCheckInHabit = intent.getParcelableExtra("check_in_habit");
		// -1 stands for no index when the extra is absent.
		mHabitIndex = intent.getIntExtra("extra_habit_index", -1);
		mBanner = intent.getParcelableExtra("extra_banner");
	}

	@Override
	protected AppBaseFragment createFragment() {
		return CheckInFragment.newInstance(mCheckInHabit, mHabitIndex, mBanner);
	}

}
