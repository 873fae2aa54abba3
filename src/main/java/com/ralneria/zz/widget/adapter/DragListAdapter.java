/*
 * Backs a drag-to-reorder list of MyHabit rows, which are sorted by rank when the adapter is
 * built. During a drag the caller marks the dragged slot with setInvisiblePosition, gives the
 * direction through setLastFlag and the row height through setHeight, and moves entries with
 * exchange. getView reads those fields to blank the slot and to slide the neighbouring rows by one
 * height. copyList snapshots the order so that exchangeCopy can work on the copy and pastList can
 * put it back into habits; each row's delete button reports its position to OnDeleteHabitListener.
 */
package com.ralneria.zz.widget.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.MyHabit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DragListAdapter extends BaseAdapter{
	private static final String TAG = "DragListAdapter";
	private Context context;
	/**
	 * This is the caller's own list: the sort, exchange, addDragItem and pastList all change it in
	 * place, and getData hands the same list back.
	 */
	private List<MyHabit> habits;
	/**
	 * Drag direction read by getView: 1 slides the rows below the hidden slot, 0 slides the rows
	 * above it, and -1 leaves every row still.
	 */
	private int lastFlag = -1;
	private int invisilePosition = -1;
	private boolean isChanged = true;
	public boolean isHidden;
	private boolean ShowItem = false;
	private List<MyHabit> mCopyList = new ArrayList<MyHabit>();
	/**
	 * Slide distance in pixels for the neighbouring rows; it stays 0 until setHeight is called, so
	 * the slides have no length before that.
	 */
	private int height ;
	
	public DragListAdapter(Context context, List<MyHabit> habits) {
		this.context = context;
		this.habits = habits;
		sortHabit();
	}
	
	private void sortHabit(){
		// Orders by rank, ascending, so lower ranks come first.
		Collections.sort(habits, new Comparator<MyHabit>() {

			@Override
			public int compare(MyHabit arg0, MyHabit arg1) {
				return arg0.getRank() - arg1.getRank() < 0 ? -1 : (arg0.getRank() == arg1.getRank() ? 0 : 1);
			}
		});
	}
	
	public void showDropItem(boolean showItem){
		ShowItem = showItem;
	}
	
	public void setInvisiblePosition(int position){
		invisilePosition = position;
	}

	public List<MyHabit> getData() {
		return habits;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no visibility or
		// animation from an earlier row carries over.
		final View view = LayoutInflater.from(context).inflate(R.layout.drag_list_item, null);

		TextView txt = (TextView) view.findViewById(R.id.drag_list_item_text);
		txt.setText(habits.get(position).getName());
		
		// The delete callback gets the position this row was bound at.
		final int item = position;
		view.findViewById(R.id.drag_list_item_delete)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onDeleteHabitListener!=null)
							onDeleteHabitListener.onDeleteHabit(item);
					}
				});
		
		if (isChanged) {
			// The dragged slot is drawn as a blank gap unless showDropItem(true) was set; in that
			// case its background is left as the layout sets it.
			if (position == invisilePosition) {
				
				if(ShowItem==false){
					view.setBackgroundColor(context.getResources().getColor(
							R.color.transparent));
					view.findViewById(R.id.drag_list_item_text).setVisibility(
							View.INVISIBLE);
					view.findViewById(R.id.drag_list_item_image).setVisibility(
							View.INVISIBLE);
					view.findViewById(R.id.drag_list_item_delete)
							.setVisibility(View.INVISIBLE);
				}
			} else {
				view.setBackgroundColor(context.getResources().getColor(
						R.color.white));
			}
			// Example with lastFlag 1, invisilePosition 2 and height 80: rows 3 and up start a 100
			// ms slide to 80 px above their place and stay there.
			if (lastFlag != -1) {
				if (lastFlag == 1) { // 向下
					if (position > invisilePosition) {
						Animation animation = getFromSelfAnimation(0, -height);
						view.startAnimation(animation);
					}
				} else if (lastFlag == 0) { // 向上
					if (position < invisilePosition) {
						Animation animation = getFromSelfAnimation(0, height);
						view.startAnimation(animation);
					}
				}
			}
		}
		return view;
	}
	
	/**
	 * Moves the item by first inserting a second reference at the target and then removing the old
	 * one, whose index shifts when the insert lands before it. With [A,B,C,D], exchange(0,2) gives
	 * [A,B,C,A,D] and then [B,C,A,D]; exchange(3,1) gives [A,D,B,C,D] and then [A,D,B,C].
	 */
	public void exchange(int startPosition, int endPosition) {
		System.out.println(startPosition+"exchange"+endPosition);
		Object startObject = getItem(startPosition);
		System.out.println(startPosition+"========"+endPosition);
		if (startPosition < endPosition) {
			habits.add(endPosition + 1, (MyHabit) startObject);
			habits.remove(startPosition);
		} else {
			habits.add(endPosition, (MyHabit) startObject);
			habits.remove(startPosition + 1);
		}
		isChanged = true;
	}
	
	
	/**
	 * Applies the same move as exchange to the snapshot; copyList must run first, or getCopyItem
	 * fails on the empty copy.
	 */
	public void exchangeCopy(int startPosition, int endPosition) {
		System.out.println(startPosition+"exchangeCopy"+endPosition);
		Object startObject = getCopyItem(startPosition);
		System.out.println(startPosition+"========"+endPosition);
		if (startPosition < endPosition) {
			mCopyList.add(endPosition + 1, (MyHabit) startObject);
			mCopyList.remove(startPosition);
		} else {
			mCopyList.add(endPosition, (MyHabit) startObject);
			mCopyList.remove(startPosition + 1);
		}
		isChanged = true;
	}
	
	
	public Object getCopyItem(int position) {
		return mCopyList.get(position);
	}


	@Override
	public int getCount() {
		return habits.size();
	}

	@Override
	public Object getItem(int position) {
		return habits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public interface OnDeleteHabitListener{
		public void onDeleteHabit(int indexOfList);
	}
	
	private OnDeleteHabitListener onDeleteHabitListener;
	
	public void setOnDeleteHabitListener(OnDeleteHabitListener onDeleteHabitListener){
		this.onDeleteHabitListener = onDeleteHabitListener;
	}
	
	/**
	 * 添加拖动对象，首先进行删除 再进行添加
	 * 
	 * @param start
	 * @param obj
	 */
	public void addDragItem(int start, Object obj) {
		Log.i(TAG, "start" + start);
		habits.remove(start);
		habits.add(start, (MyHabit)obj);
	}
	
	/**
	 * 备份原有的数据
	 */
	public void copyList(){
		// Clearing first keeps repeated snapshots from piling up; only references are copied, so
		// the copy shares its MyHabit objects with habits.
		mCopyList.clear();
		for(MyHabit mHabit : habits){
			mCopyList.add(mHabit);
		}
	}
	
	/**
	 * 用备份的数据恢复habits
	 * 
	 */
	public void pastList(){
		// Refills the same list object instead of assigning the copy, so the list held by the
		// caller is restored too.
		habits.clear();
		
		for(MyHabit mHabit : mCopyList){
			habits.add(mHabit);
		}
	}

	public void setLastFlag(int lastFlag){
		this.lastFlag = lastFlag;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Starts at the view's own place and ends x, y pixels away; fillAfter holds the view there.
	 */
	public Animation getFromSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, x,
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, y);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		// This replaces the interpolator set just above, so the slide accelerates.
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/**
	 * Mirror of getFromSelfAnimation: starts x, y pixels away and ends back at the view's own
	 * place.
	 */
	public Animation getToSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(
				Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, y, Animation.RELATIVE_TO_SELF, 0);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}
}
