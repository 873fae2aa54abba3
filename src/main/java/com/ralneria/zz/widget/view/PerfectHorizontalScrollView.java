/*
 * Horizontal scroll container whose content is a fixed layout inflated into itself. Construction
 * binds seven image slots and six dividers into index-ordered lists, and callers then reveal
 * images by index, toggle the dividers between them and read the image count.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.ralneria.zz.R;

import java.util.ArrayList;
import java.util.List;

public class PerfectHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Images in slot order 0 to 6. It is filled only in init and never changed afterwards, so its
	 * size stays seven.
	 */
	private List<ImageView> mList;
	private ImageView mIv0;
	private ImageView mIv1;
	private ImageView mIv2;
	private ImageView mIv3;
	private ImageView mIv4;
	private ImageView mIv5;
	private ImageView mIv6;
	
	/**
	 * Dividers in order 0 to 5, one fewer than the images.
	 */
	private List<View> mDivideList;
	private View mDivide0;
	private View mDivide1;
	private View mDivide2;
	private View mDivide3;
	private View mDivide4;
	private View mDivide5;

	public PerfectHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PerfectHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PerfectHorizontalScrollView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		// Attaching to this view makes the returned view the scroll view itself, so the lookups
		// below search the freshly inflated children.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.horizontalscrollview, this, true);
		mIv0 = (ImageView) view.findViewById(R.id.hori_iv_0);
		mIv1 = (ImageView) view.findViewById(R.id.hori_iv_1);
		mIv2 = (ImageView) view.findViewById(R.id.hori_iv_2);
		mIv3 = (ImageView) view.findViewById(R.id.hori_iv_3);
		mIv4 = (ImageView) view.findViewById(R.id.hori_iv_4);
		mIv5 = (ImageView) view.findViewById(R.id.hori_iv_5);
		mIv6 = (ImageView) view.findViewById(R.id.hori_iv_6);
		mList = new ArrayList<ImageView>();
		mList.add(mIv0);
		mList.add(mIv1);
		mList.add(mIv2);
		mList.add(mIv3);
		mList.add(mIv4);
		mList.add(mIv5);
		mList.add(mIv6);
		
		mDivideList = new ArrayList<View>();
		mDivide0 = view.findViewById(R.id.hori_divide_0);
		mDivide1 = view.findViewById(R.id.hori_divide_1);
		mDivide2 = view.findViewById(R.id.hori_divide_2);
		mDivide3 = view.findViewById(R.id.hori_divide_3);
		mDivide4 = view.findViewById(R.id.hori_divide_4);
		mDivide5 = view.findViewById(R.id.hori_divide_5);
		mDivideList.add(mDivide0);
		mDivideList.add(mDivide1);
		mDivideList.add(mDivide2);
		mDivideList.add(mDivide3);
		mDivideList.add(mDivide4);
		mDivideList.add(mDivide5);
	}
	
	/**
	 * Makes the slot visible and returns it. index must be 0 to 6, otherwise ArrayList.get throws
	 * IndexOutOfBoundsException; a slot whose id was absent from the layout is stored as null and
	 * comes back as null.
	 */
	public ImageView getImage(int index){
		ImageView iv = mList.get(index);
		if(iv != null){
			iv.setVisibility(View.VISIBLE);
		}else{
			iv = null;
		}
		return iv;
	}
	
	public void showDivider(int index){
		// Indices 6 and above are ignored quietly; a negative index still reaches get and throws.
		if(index < 6){
			mDivideList.get(index).setVisibility(View.VISIBLE);
		}
	}
	
	public void hideDivider(int index){
		if(index < 6){
			mDivideList.get(index).setVisibility(View.GONE);
		}
	}
	
	public int getAllImageCount(){
		return mList.size();
	}
	
	/**
	 * This no-argument overload turns focus off for this view.
	 */
	public void setFocusable(){
		setFocusable(false);
	}
}
