/*
 * Builds one plain TextView row for each string of a drop-down list, with an optional left icon
 * taken from a parallel array of drawable resource ids. setData swaps both arrays and refreshes
 * the list.
 */
package com.ralneria.zz.uiframework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;

public class BaseDropWindowAdapter extends BaseAdapter{

	private Context mContext;
	private String[] mData;
	private int[] mDrawables;
	
	public BaseDropWindowAdapter(Context context,String[] data,int[] resId){
		mContext = context;
		mData = data;
		mDrawables = resId;
	}
	
	public BaseDropWindowAdapter(Context context,String[] data){
		mContext = context;
		mData = data;
		mDrawables = null;
	}
	
	public void setData(Context context,String[] data,int[] resId){
		mContext = context;
		mData = data;
		mDrawables = resId;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new TextView is built on each call; convertView is never reused.
		TextView view = new TextView(mContext);
		// Rows get 15dp of top and bottom padding and 17dp on the left.
		int dp_11 = Tool.dip2px(15);
		view.setPadding(Tool.dip2px(17), dp_11, 0, dp_11);
		view.setTextColor(mContext.getResources().getColor(R.color.text_color_of_dialog));
		view.setTextSize(16.7F);
		view.setText(mData[position]);
		// The icon array is indexed by the same position as mData, so it must be at least as long.
		if(mDrawables!=null){
			Drawable drawable = mContext.getResources().getDrawable(mDrawables[position]);
			view.setCompoundDrawablePadding(Tool.dip2px(7));
			if(drawable!=null){
				int dp_13 = Tool.dip2px(17);
				// setCompoundDrawables draws nothing without bounds, so the icon is sized to a
				// 17dp square here.
				drawable.setBounds(0,0,dp_13,dp_13);
			}
			view.setCompoundDrawables(drawable, null, null, null);
		}
		view.setBackgroundResource(R.drawable.dialog_bg_selector);
		return view;
	}

	@Override
	public long getItemId(int position) {
		// Equal strings give the same id.
		return mData[position].hashCode();
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public int getCount() {
		return mData.length;
	}

}
