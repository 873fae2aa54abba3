/*
 * Frame layout that shows and hides itself as a whole: show makes it visible, and dismiss takes it
 * out of layout with GONE.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SimulateFrameLayout extends FrameLayout {

	private View mBackView;
	private ProgressBar mPb;
	
	public SimulateFrameLayout(Context context) {
		super(context);
	}

	public SimulateFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Reads the first two children by position; a non-null second child must be a ProgressBar or
	 * the cast throws.
	 */
	private void init(){
		mBackView = getChildAt(0);
		mPb = (ProgressBar) getChildAt(1);
	}


	public void show(){
		this.setVisibility(View.VISIBLE);
	}
	
	public void dismiss(){
		this.setVisibility(View.GONE);
	}
}
