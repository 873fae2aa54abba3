/*
 * Binds a list of HotHabit entries to recycled lvi_habit_to_search rows. The list is held by
 * reference exactly as passed to setData, so a caller that changes it must call
 * notifyDataSetChanged itself.
 */
package com.ralneria.zz.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.entity.HotHabit;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.List;

/**
 * Lists habits found by a search or recommended: name, member count and logo. Null data behaves
 * as an empty list.
 */
public class HabitToSearchAdapter extends BaseAdapter {
	private List<HotHabit> mData;

	public void setData(List<HotHabit> target) {
		// Keeps the caller's list itself, with no copy and no refresh of the view.
		mData = target;
	}

	public List<HotHabit> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public HotHabit getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A row is inflated only when nothing is recycled. Its child views are looked up once and
		// kept in the ViewHolder tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(ZZApplication.getContext()).inflate(R.layout.lvi_habit_to_search, null);
			vh = new ViewHolder();
			vh.mHabitName = (TextView) convertView.findViewById(R.id.habit_name);
			vh.mDescription = (TextView) convertView.findViewById(R.id.description);
			vh.mLogo = (ImageView) convertView.findViewById(R.id.habit_logo);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		HotHabit habit = getItem(position);
		vh.mHabitName.setText(habit.getName());
		vh.mDescription.setText(String.format(ZZApplication.getContext().getString(R.string.total_members_fmt), habit.getMembers()));
		// Runs on every bind, recycled rows included, so each row asks for its own habit's logo.
		ImageLoader.loadImage(habit.getIconUrl(), vh.mLogo, false);
		return convertView;
	}

	private class ViewHolder {
		public TextView mHabitName;
		public TextView mDescription;
		public ImageView mLogo;
	}
}
