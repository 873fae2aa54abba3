/*
 * Binds the user's habits from MyHabitsDao into rows showing an icon, a name, a streak count, a
 * reminder time and a checked-today mark. Row 0 also carries a guide prompt whose stage is read
 * from UserGuideStore: first a tap prompt, then a long-touch prompt, then nothing. Every bound row
 * gets a fresh PumpListener. It forwards finished taps and long touches, with the row position, to
 * the registered onPumpListener and records the matching guide step as shown.
 */
package com.ralneria.zz.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.globaldao.MyHabitsDao;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.uiframework.widget.PumpListener;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.loader.ImageLoader;

public class MyHabitAdapter extends BaseAdapter {
	private MyHabitsDao mMyHabitsDao;
	private Context mContext;

	public MyHabitAdapter(MyHabitsDao myHabitsDao, Context context) {
		mMyHabitsDao = myHabitsDao;
		mContext = context;
	}

	@Override
	public int getCount() {
		// Items counted by getSaveCount are left out. With 10 habits and a save count of 3 the
		// list has 7 rows, positions 0 to 6, and each is read from the DAO by the same index.
		return mMyHabitsDao.getCount() - mMyHabitsDao.getSaveCount();
	}

	@Override
	public MyHabit getItem(int position) {
		return mMyHabitsDao.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode rather than its position.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lvi_myhabit, null);
			vh = new ViewHolder();
			vh.mCheckedMark = convertView.findViewById(R.id.checked_mark);
			vh.mHabitName = (TextView) convertView.findViewById(R.id.habit_name);
			vh.mCheckInCount = (TextView) convertView.findViewById(R.id.checkin_count);
			vh.mReminder = (TextView) convertView.findViewById(R.id.tv_habit_tixing);
			vh.mLogo = (ImageView) convertView.findViewById(R.id.icon_habit);
			vh.mGuideText = (TextView) convertView.findViewById(R.id.tv_habit_guide);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		MyHabit item = getItem(position);

		ImageLoader.loadImage(item.getIconUrl(), vh.mLogo, false);

		// 显示用户指南
		if (position == 0) {
			// The tap prompt comes first; the long-touch prompt shows only once the tap step is
			// recorded.
			if (!UserGuideStore.hasShowGoToCheckin()) {
				vh.mGuideText.setText(mContext.getResources().getString(R.string.click_to_enter));
				Animation zoomBtnAnimation = AnimationUtils.loadAnimation(mContext, R.anim.plank_btn_zoom);
				vh.mGuideText.startAnimation(zoomBtnAnimation);
				vh.mGuideText.setVisibility(View.VISIBLE);
			} else if (!UserGuideStore.hasShowLongClickHabbits()) {
				vh.mGuideText.setText(mContext.getResources().getString(R.string.long_touch_to_tool));
				Animation zoomBtnAnimation = AnimationUtils.loadAnimation(mContext, R.anim.plank_btn_zoom);
				vh.mGuideText.startAnimation(zoomBtnAnimation);
				vh.mGuideText.setVisibility(View.VISIBLE);
			} else {
				vh.mGuideText.setText("");
				vh.mGuideText.setVisibility(View.GONE);
			}
		} else {
			// A recycled view may still carry row 0's prompt, so every other row clears it.
			vh.mGuideText.setText("");
			vh.mGuideText.setVisibility(View.GONE);
		}

		vh.mHabitName.setText(item.getName());
		vh.mCheckInCount.setText("已坚持" + item.getCheckInCount() + "天");
		if(item.isAlarmSet()){
			// The stored alarm value is formatted for display by ZZTool.minutes2clock.
			vh.mReminder.setText("提醒 " + ZZTool.minutes2clock(item.getAlarmClock()));
		}else{
			vh.mReminder.setText("");
		}
		
		int alarmResId = R.drawable.ic_alarm_mhabit;
		// Alarm type 1 uses the notification icon, and every other type uses the alarm icon.
		if(item.getAlarmType() == 1){
			alarmResId = R.drawable.ic_notif_mhabit;
		}
		
		Drawable icAlarm =  ZZApplication.getContext().getResources().getDrawable(alarmResId);
		if(icAlarm != null){
			// setCompoundDrawables draws with the drawable's own bounds, so a 12 dp square is set
			// here.
			icAlarm.setBounds(0, 0, Tool.dip2px(12), Tool.dip2px(12));
		}
		// The icon appears only when an alarm is set, matching the reminder text.
		vh.mReminder.setCompoundDrawables(item.isAlarmSet() ? icAlarm : null, null, null, null);
		// While a prompt is showing, the checked mark stays hidden; otherwise it follows
		// hasCheckinToday.
		if(TextUtils.isEmpty(vh.mGuideText.getText().toString())){
			vh.mCheckedMark.setVisibility(item.hasCheckinToday() ? View.VISIBLE : View.GONE);
		}else{
			vh.mCheckedMark.setVisibility(View.GONE);
		}

		// A new listener is attached on each bind so that its callbacks carry this row's current
		// position.
		convertView.setOnTouchListener(new PumpListener(1.06f, 180, new OvershootInterpolator(3.0f), true) {
			@Override
			public void onPumpFinish() {
				// The guide step is recorded only when a listener is registered, and the list is
				// not refreshed here, so the tap prompt stays until the next rebind.
				if (onPumpListener != null) {
					onPumpListener.onPumpFinish(position);

					// 第一次点击习惯后，记录打卡引导已显示
					if (!UserGuideStore.hasShowGoToCheckin()) {
						UserGuideStore.setHasShowGoToCheckin();
					}
				}
			}
			@Override
			public void onLongTouch() {
				super.onLongTouch();
				if (onPumpListener != null) {
					onPumpListener.onLongTouch(position);
					// 第一次长按后，记录长按引导已显示并刷新列表
					if (!UserGuideStore.hasShowLongClickHabbits()) {
						// The refresh rebinds row 0 so that it moves past the long-touch prompt
						// right away.
						UserGuideStore.setHasShowLongClickHabbits();
						notifyDataSetChanged();
					}
				}
			}

		});

		return convertView;
	}

	private class ViewHolder {
		public TextView mHabitName;
		public TextView mCheckInCount;
		public TextView mGuideText;
		public View mCheckedMark;
		public ImageView mLogo;
		public TextView mReminder;
	}

	public interface onPumpListener {
		public void onPumpFinish(int position);

		public void onLongTouch(int position);
	}

	private onPumpListener onPumpListener;

	public void setOnPumpListener(onPumpListener onPumpListener) {
		this.onPumpListener = onPumpListener;
	}
}
