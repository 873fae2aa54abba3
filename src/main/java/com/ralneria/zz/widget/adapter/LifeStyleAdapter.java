/*
 * Lists ChoiceHabit entries, each shown as a tagged name, a record count and a horizontal strip of
 * up to seven photos. setData and addData both append: each entry's photo list is reversed in
 * place, and entries with no photos are dropped. getView fills the strip's image slots from the
 * photo list and hides the slots left over. A click on any photo reports the row's position to
 * OnHoriImageClickListener.
 */
package com.ralneria.zz.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.ChoiceHabit;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.view.PerfectHorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LifeStyleAdapter extends BaseAdapter {
	private List<ChoiceHabit> mData = new ArrayList<ChoiceHabit>();
	private Context mContext;
	/**
	 * The most photos shown in one row; the view_trans overlay is tied to the last of these slots.
	 */
	private int DEFAULT_IMAGE_COUNT = 7;

	public LifeStyleAdapter(Context context) {
		mContext = context;
	}

	public List<ChoiceHabit> getData() {
		return mData;
	}

	public void setData(List<ChoiceHabit> data) {
		// This appends like addData instead of replacing mData, and getMindPhotos must return a
		// non-null list for each entry.
		if (data != null && data.size() > 0) {
			for (int i = 0;i < data.size();i++){
				// The reversal changes the caller's ChoiceHabit objects, so passing the same entry
				// in again reverses it back.
				Collections.reverse(data.get(i).getMindPhotos());
				if(data.get(i).getMindPhotos().size() != 0){
					mData.add(data.get(i));
				}
			}
		}
	}
	
	public void addData(List<ChoiceHabit> data){
		if (mData != null && data != null && data.size() > 0) {
			for (int i = 0;i < data.size();i++){
				Collections.reverse(data.get(i).getMindPhotos());
				if(data.get(i).getMindPhotos().size() != 0){
					mData.add(data.get(i));
				}
			}
		}
	}

	@Override
	public int getCount() {
		return getData() == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_life_style, null);
			holder.tvHabitName = (TextView) convertView.findViewById(R.id.tv_habit_name);
			holder.tvRecordCount = (TextView) convertView.findViewById(R.id.tv_record_count);
			holder.hsv = (PerfectHorizontalScrollView) convertView.findViewById(R.id.hsv);
			holder.viewTrans = (TextView) convertView.findViewById(R.id.view_trans);
			convertView.setTag(holder);
		}
		
		ChoiceHabit lifehabit = (ChoiceHabit) getItem(position);
		List<String> urlList = lifehabit.getMindPhotos();
		if(urlList.size() > DEFAULT_IMAGE_COUNT){
			// subList is a view of the first seven photos; the entry's own list is not shortened.
			urlList = urlList.subList(0, DEFAULT_IMAGE_COUNT);
		}
		holder.tvHabitName.setText("#" + lifehabit.getName() + "#");
		holder.tvRecordCount.setText(String.valueOf("共" + lifehabit.getMindCount()) + "条记录");

		// Example with three photos and seven slots: slots 0 to 2 get a white background and an
		// image, and view_trans is set GONE; slots 3 to 6 are set GONE and dividers 2 to 5 are
		// hidden.
		for (int i = 0; i < holder.hsv.getAllImageCount(); i++) {
			ImageView iv = holder.hsv.getImage(i);
			if (i < urlList.size()) {
				holder.hsv.showDivider(i);
				iv.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				OnImageClickListener onImageClickListener = new OnImageClickListener(position);
				iv.setOnClickListener(onImageClickListener);
				ImageLoader.loadImage(urlList.get(i), iv);
				// With seven or more photos, slot 6 is the last filled slot and leaves view_trans
				// visible; with fewer photos the last filled slot sets it GONE.
				if(i == DEFAULT_IMAGE_COUNT-1){
					holder.viewTrans.setVisibility(View.VISIBLE);
				}else{
					holder.viewTrans.setVisibility(View.GONE);
				}
			} else {
				iv.setVisibility(View.GONE);
				// The divider before each empty slot is hidden, only for slots 1 through 6.
				if (i != 0 && i <=6) {
					holder.hsv.hideDivider(i-1);
				}
			}
		}
		
		return convertView;
	}

	public class ViewHolder {
		TextView tvHabitName;
		TextView tvRecordCount;
		PerfectHorizontalScrollView hsv;
		TextView viewTrans;
	}

	/**
	 * Carries the row position, not the image index, so every photo in a row reports the same
	 * value.
	 */
	private class OnImageClickListener implements View.OnClickListener {
		private int position;

		private OnImageClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (onHoriImageClickListener != null) {
				onHoriImageClickListener.setOnHoriImageClick(position);
			}
		}

	}

	private OnHoriImageClickListener onHoriImageClickListener;

	public interface OnHoriImageClickListener {
		public void setOnHoriImageClick(int position);
	}

	public void setOnHoriImageClickListener(OnHoriImageClickListener onHoriImageClickListener) {
		this.onHoriImageClickListener = onHoriImageClickListener;
	}
	
}
