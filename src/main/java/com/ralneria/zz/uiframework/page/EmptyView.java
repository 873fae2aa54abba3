/*
 * Placeholder view for empty content. It inflates view_empty into itself and offers setters for
 * the icon, title, description, button, padding and background. Most setters first check that
 * their child view was found, so a layout missing that id turns the setter into a no-op.
 */
package com.ralneria.zz.uiframework.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;

/**
 * 空的view
 */
public class EmptyView extends RelativeLayout {

	private ImageView mImgIcon;
	private Button mBtnPrompt;
	private TextView mDescribeText;
	private TextView mTitleText;
	private View mLayout;

	public EmptyView(Context context) {
		super(context);
		init();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutParams lpFill = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The view fills its parent's width and wraps its content's height.
		setLayoutParams(lpFill);

		// Inflated with a null root, so the XML root's own layout params are not applied; addView
		// below supplies fill-width, wrap-height params instead.
		mLayout = LayoutInflater.from(getContext()).inflate(
				R.layout.view_empty, null);
		mImgIcon = (ImageView) mLayout.findViewById(R.id.img_empty_icon);
		mDescribeText = (TextView) mLayout.findViewById(R.id.tv_empty_describe);
		mTitleText = (TextView) mLayout.findViewById(R.id.tv_empty_title);
		mBtnPrompt = (Button) mLayout.findViewById(R.id.bt_empty);

		addView(mLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

	}

	public void setLayoutBackgroundColor(int backgroundColor ){
		try {
			// Any exception, such as a NullPointerException when ll_view_empty is absent from the
			// layout, is printed and otherwise ignored.
			mLayout.findViewById(R.id.ll_view_empty).setBackgroundColor(backgroundColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void setImageIconVisibility(int visibility){
		if(mImgIcon!=null){
			mImgIcon.setVisibility(visibility);
		}
	}
	public void setImageIconResource(int resid){
		if(mImgIcon!=null){
			// Sets the drawable as the background, so it is stretched to the ImageView's bounds
			// rather than drawn as its image content.
			mImgIcon.setBackgroundResource(resid);
		}
	}
	
	public void setTitleTextVisibility(int visibility){
		if(mTitleText!=null){
			mTitleText.setVisibility(visibility);
		}
	}
	
	public void setBtnVisibility(int visibility){
		if(mBtnPrompt!=null){
			mBtnPrompt.setVisibility(visibility);
		}
	}

	public void setBtnClickListener(OnClickListener onClickListener){
		mBtnPrompt.setOnClickListener(onClickListener);
	}


	public void setTitleText(String title) {
		if(mTitleText!=null){
			// Setting a title always makes the title visible, undoing an earlier
			// setTitleTextVisibility call.
			mTitleText.setVisibility(View.VISIBLE);
			mTitleText.setText(title);
		}
	}

	public void setTitleTextSize(float sp) {
		if (mTitleText != null) {
			// TextView.setTextSize(float) interprets the value in scaled pixels (sp).
			mTitleText.setTextSize(sp);
		}
	}

	public void setDescribeText(String text) {
		if(mDescribeText!=null){
			mDescribeText.setText(text);
		}
	}
	
	public void setDescribeTextSize(float sp) {
		if (mDescribeText != null) {
			mDescribeText.setTextSize(sp);
		}
	}
	
	public void setLayoutPadding(int left,int top,int right,int bottom){
		if(mLayout!=null){
			mLayout.setPadding(left, top, right, bottom);
		}
	}
	
	public void setDescribeTextColor(int color) {
		if(mDescribeText != null){
			mDescribeText.setTextColor(color);
		}
	}
}
