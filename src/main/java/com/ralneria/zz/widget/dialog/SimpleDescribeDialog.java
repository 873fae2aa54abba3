/*
 * Builds a dialog from a fixed layout holding an image, a text, a divider and one confirm button,
 * which by default only dismisses it. Callers can hide parts, relabel the button, replace its
 * click handler, or show the dialog with a window animation.
 */
package com.ralneria.zz.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;

public class SimpleDescribeDialog extends Dialog{
	private ImageView mImg;
	private TextView mTv;
	private View mDivider;
	private Button mEnsureBtn;
	
	public SimpleDescribeDialog(Context context) {
		super(context, R.style.mdialog);
		setContentView(R.layout.dialog_describle);
		mImg = (ImageView) findViewById(R.id.describe_dialog_img);
		mTv = (TextView) findViewById(R.id.describe_dialog_tv);
		mDivider = findViewById(R.id.describe_dialog_divider);
		mEnsureBtn = (Button) findViewById(R.id.describe_dialog_ensure);
		setCanceledOnTouchOutside(true);
		// Default handler that only dismisses. setOnEnsureClickListener replaces it, so a
		// replacement listener must call dismiss() itself if the dialog should close.
		mEnsureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setImgVisibility(int visibility){
		mImg.setVisibility(visibility);
	}
	
	public void setTvVisibility(int visibility){
		mTv.setVisibility(visibility);
	}
	
	public void setBtnText(String text){
		mEnsureBtn.setText(text);
	}
	
	public void setDividerVisibility(int visibility){
		mDivider.setVisibility(visibility);
	}

	public void setOnEnsureClickListener(View.OnClickListener listener){
		mEnsureBtn.setOnClickListener(listener);
	}

	/**
	 * 
	 * 带动画的显示dialog
	 * @param resId anim资源ID
	 * 
	 */
	public void showWithAnimation(int resId){
		// The animation style is set on the window before show(), so it is already in place when
		// the window appears.
		Window window = getWindow();
		// 设置显示动画
		window.setWindowAnimations(resId);
		show();
	}

}
