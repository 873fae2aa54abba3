/*
 * Marks this week's check-in days on a calendar layout and animates their images one after
 * another. initView formats the check-in timestamps and the seven days of the current
 * Monday-to-Sunday week with one formatter, collects the images of the matching days, colours
 * today's label and starts the first animation. The chain then runs through OnInitFinish: each
 * notice carries the next index, which the caller passes back to reInitAnim until the images run
 * out. stopAllAnim clears every collected image.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralneria.zz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentCheckListView {

	private Context mContext;
	private List<ImageView> mImageList;
	
	public RecentCheckListView(Context context) {
		mContext = context;
		mImageList = new ArrayList<ImageView>();
	}

	public void initView(List<Long> checkInTimeList,CalendarCheckInLayout mCheckLayout,OnInitFinish onInitFinish){
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd EEE");
		List<String> checkInTimeList2 = new ArrayList<String>();
		for (int i = 0; i < checkInTimeList.size(); i++) {
			// Timestamps are in seconds; multiplying the Long by 1000 gives milliseconds in long
			// arithmetic.
			Date date = new Date(checkInTimeList.get(i)*1000);
			checkInTimeList2.add(sd.format(date));
		}
		
		Date currentDate = new Date();
		List<Date> dateToWeekList = dateToWeek(currentDate);
		List<String> dateToWeekList2 = new ArrayList<String>();
		for (int i = 0; i < dateToWeekList.size(); i++) {
			dateToWeekList2.add(sd.format(dateToWeekList.get(i)));
		}
		// Only the first seven timestamps take part in the match.
		if (checkInTimeList2.size() > 7) {
			checkInTimeList2 = checkInTimeList2.subList(0, 7);
		}
		// collect the images of this week's checked-in days
		mImageList = new ArrayList<ImageView>();
		for (int i = 0; i < dateToWeekList2.size(); i++) {
			// Both lists come from the same formatter, so the strings compare equal whatever the
			// locale. Week index i maps to slot i of the layout.
			if(checkInTimeList2.contains(dateToWeekList2.get(i))){
				mImageList.add(mCheckLayout.getImageView(i));
			}
		}
		// set today's weekday color
		String today = sd.format(currentDate);
		for (int i = 0; i < dateToWeekList2.size(); i++) {
			if(dateToWeekList2.get(i).equals(today)){
				mCheckLayout.setTextColor(mCheckLayout.getTextView(i), mContext.getResources().getColor(R.color.banner_color));
			}
		}
		// record animation
		if (mImageList.size() > 0) {
			initAnim(mImageList.get(0), onInitFinish);
		}
	}

	/**
	 * index must be a valid position among the collected images. The callback gets index + 1 right
	 * after this animation starts, but only while another image follows and index is below 6. In
	 * that case onInitFinish must be non-null.
	 */
	public void reInitAnim(int index, OnInitFinish onInitFinish) {
		initAnim(mImageList.get(index), null);
		if (mImageList.size() > index + 1 && index < 6) {
			onInitFinish.onFinish(index + 1);
		}
	}

	private void initAnim(ImageView iv, OnInitFinish onInitFinish) {
		try {
			if (mImageList != null && mImageList.size() > 0) {
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.calendar_record);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				iv.setVisibility(View.VISIBLE);
				iv.startAnimation(animation);
				// Only the first image hands off to index 1; later steps go through reInitAnim.
				if (iv.equals(mImageList.get(0)) && mImageList.size() > 1 && onInitFinish != null) {
					onInitFinish.onFinish(1);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public void stopAllAnim(){
		if(mImageList != null && !mImageList.isEmpty()){
			for (int i = 0; i < mImageList.size(); i++) {
				mImageList.get(i).clearAnimation();
			}
		}
	}
	
	/**
	 * Returns Monday to Sunday of the week holding mdate, each at mdate's time of day. getDay
	 * gives 0 for Sunday, which is mapped to 7 so that Sunday ends the week. On a Wednesday b = 3,
	 * and a = 1 gives mdate minus two days. On a Sunday b = 7, and a = 7 gives mdate itself.
	 */
	public List<Date> dateToWeek(Date mdate) {
		int b = mdate.getDay();
		if (b == 0) {
			b = 7;
		}
		List<Date> list = new ArrayList<Date>();
		Date fdate;
		Long fTime = mdate.getTime() - b * 24 * 3600000;
		for (int a = 1; a <= 7; a++) {
			fdate = new Date();
			fdate.setTime(fTime + (a * 24 * 3600000));
			list.add(a - 1, fdate);
		}
		return list;
	}

	public interface OnInitFinish {
		public void onFinish(int index);
	}
}
