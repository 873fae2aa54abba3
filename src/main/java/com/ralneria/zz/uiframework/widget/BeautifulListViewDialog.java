/*
 * A dialog listing strings, each with an optional icon, with no title or buttons. Tapping a row
 * dismisses the dialog and then forwards the tap to the caller's listener. The ListView is built
 * in createContainerView during the base constructor. Its private adapter holds the strings and
 * icon ids that setItems and setIcons replace.
 */
package com.ralneria.zz.uiframework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.util.Tool;

public class BeautifulListViewDialog extends BaseDialog {

	private ListView mListView;

	public BeautifulListViewDialog(Context context,String[] data,final AdapterView.OnItemClickListener listener) {
		super(context);
		// The bottom buttons, the title and the horizontal divider are hidden, so the list is the
		// only content.
		findViewById(R.id.bottom_btns).setVisibility(View.GONE);
		findViewById(R.id.title).setVisibility(View.GONE);
		findViewById(R.id.btn_horizontal_divider).setVisibility(View.GONE);
		mListView.setAdapter(new MyAdapter(data));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				dismiss();
				// listener is called without a null check, so the constructor needs a non-null
				// one.
				listener.onItemClick(arg0, arg1, arg2, arg3);
			}
		});
	}

	public void setItems(String[] data){
		// The constructor always sets a MyAdapter, so the else branch applies only if the adapter
		// was removed.
		MyAdapter adapter = ((MyAdapter)mListView.getAdapter());
		if(adapter!=null){
			adapter.setData(data);
			adapter.notifyDataSetChanged();
		}else{
			mListView.setAdapter(new MyAdapter(data));
		}
	}
	
	
	/**
	 * @param resIds 资源id数组
	 */
	public void setIcons(int[] resIds){
		MyAdapter adapter = (MyAdapter)mListView.getAdapter();
		if(adapter!=null){
			adapter.setIcon(resIds);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View createContainerView() {
		mListView = new ListView(getContext());
		// A cache colour hint of 0 keeps the list background transparent while it scrolls.
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		getContainer().setPadding(0, Tool.dip2px(10), 0, Tool.dip2px(10));
		return mListView;
	}

	private class MyAdapter extends BaseAdapter {

		private String[] mData;
		private int[] mIcon;

		public MyAdapter(String[] data) {
			mData = data;
		}

		public void setData(String[] data) {
			mData = data;
		}

		public void setIcon(int[] icons) {
			mIcon = icons;
		}
		
		public int getIconResid(int position){
			// A missing icon gives 0. For example, with 3 items and 2 icons, position 2 gets 0.
			return mIcon!=null&&position<mIcon.length?mIcon[position]:0;
		}
		
		@Override
		public int getCount() {
			// Null data shows an empty list instead of failing.
			return mData==null?0:mData.length;
		}

		@Override
		public String getItem(int position) {
			return mData[position];
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh;
			if(convertView ==null){
				// The row is inflated with the application context and no parent, and then kept
				// for reuse through its tag.
				convertView = LayoutInflater.from(ZZApplication.getContext())
						.inflate(R.layout.lvi_dialog_item, null);
				vh = new ViewHolder();
				vh.mIcon = (ImageView) convertView.findViewById(R.id.dialog_item_icon);
				vh.mText = (TextView) convertView.findViewById(R.id.dialog_item_text);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// The icon is set as the ImageView background. An id of 0 clears it, so a recycled row
			// does not keep an old icon.
			vh.mIcon.setBackgroundResource(getIconResid(position));
			vh.mText.setText(getItem(position));
			return convertView;
		}
		
		private class ViewHolder{
			public ImageView mIcon;
			public TextView mText;
		}
	}

}
