/*
 * Builds seven equal-width day columns and keeps each column's label and check mark in lists
 * indexed 0 for Monday to 6 for Sunday. Callers read those views by index, pass the marks to
 * reveal to setData, then call startTask. HideAllImg resets every mark so the week can be shown
 * again.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One week, Monday first: a column per day with the weekday name over a check mark that stays
 * hidden until that day is shown as checked in.
 */
public class CalendarCheckInLayout extends LinearLayout {
	private static final String[] DAYS = {"一", "二", "三", "四", "五", "六", "日"};
	private final List<TextView> mTextViews = new ArrayList<TextView>();
	private final List<ImageView> mImageViews = new ArrayList<ImageView>();
	/**
	 * Starts empty, so calling startTask before any setData does nothing.
	 */
	private List<ImageView> mData = new ArrayList<ImageView>();

	public CalendarCheckInLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (String day : DAYS) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(VERTICAL);
			column.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView tv = new TextView(context);
			tv.setText(day);
			tv.setGravity(Gravity.CENTER);
			column.addView(tv);
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.check_in);
			iv.setVisibility(View.INVISIBLE);
			column.addView(iv);
			// Width 0 with weight 1 gives each of the seven columns an equal share of the row.
			addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mTextViews.add(tv);
			mImageViews.add(iv);
		}
	}

	/**
	 * Position runs from 0 for Monday to 6 for Sunday; anything else throws
	 * IndexOutOfBoundsException.
	 */
	public ImageView getImageView(int position) {
		return mImageViews.get(position);
	}

	public TextView getTextView(int position) {
		return mTextViews.get(position);
	}

	public void setTextColor(TextView textView, int color) {
		textView.setTextColor(color);
	}

	public void HideAllImg() {
		for (ImageView iv : mImageViews) {
			iv.clearAnimation();
			iv.setVisibility(View.INVISIBLE);
		}
	}

	public CalendarCheckInLayout setData(List<ImageView> images) {
		mData = images;
		// Returns this so that setData(...).startTask() can be chained.
		return this;
	}

	/**
	 * Shows the given check marks one after another, 200 ms apart, each with the record animation.
	 */
	public void startTask() {
		for (int i = 0; i < mData.size(); i++) {
			final ImageView iv = mData.get(i);
			// The delay grows with the list index: the first mark shows at once, and the third
			// after 400 ms.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					iv.setVisibility(View.VISIBLE);
					iv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.calendar_record));
				}
			}, i * 200);
		}
	}
}
