/*
 * Wraps a content view supplied by a subclass in a shared layout with a title bar, an error banner
 * and left and right buttons. The constructor inflates the layout, calls the abstract
 * createContainerView, then looks up the remaining views. It also wires both buttons so each runs
 * its optional listener and then dismisses. The setters return this so they can be chained after
 * construction. An animated error text hides itself 2.5 seconds after it has slid in, by calling
 * hideErrorText.
 */
package com.ralneria.zz.uiframework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ralneria.zz.R;

public abstract class BaseDialog extends Dialog {

	private View mContainer;
	private View mDialogLayout;

	private TextView mErrorText;

	private ViewGroup mTitleViewGroup;
	private TextView mTitle;

	private Button mLeftBtn;
	private View mVBtnDivider;
	protected Button mRightBtn;

	private OnBtnClickListener mLeftBtnClickListener;
	protected OnBtnClickListener mRightBtnClickListener;
	
	public BaseDialog(Context context) {
		
		super(context, R.style.customDialog);
		setContentView(R.layout.dialog_base);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// mContainer is assigned before createContainerView runs so that subclasses can call
		// getContainer() from it.
		mContainer = findViewById(R.id.container);
		// This runs inside the base constructor, before the subclass constructor body. Any
		// subclass field set here must have no field initializer, because initializers run after
		// super() returns and would reset it.
		View containerView = createContainerView();
		// A null return adds nothing, and the dialog shows only the title, the error text and the
		// buttons.
		if (containerView != null) {
			((ViewGroup) mContainer).addView(containerView, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		mDialogLayout = findViewById(R.id.rl_dialog);
		mErrorText = (TextView) findViewById(R.id.tv_show_error);
		mTitleViewGroup = (ViewGroup) findViewById(R.id.title);
		mTitle = (TextView) findViewById(R.id.title_text);
		mLeftBtn = (Button) findViewById(R.id.btn_left);
		mVBtnDivider = findViewById(R.id.btn_vertical_divider);
		mRightBtn = (Button) findViewById(R.id.btn_right);
		
		// The dialog dismisses after a click whether or not a listener was set, and the listener
		// always runs first.
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLeftBtnClickListener != null) {
					mLeftBtnClickListener.onClick();
				}
				dismiss();
			}
		});
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRightBtnClickListener != null) {
					mRightBtnClickListener.onClick();
				}
				dismiss();
			}
		});
	}

	/**
	 * show with style animation, included in, out
	 * @param animationStyle
	 */
	public void showWithAnimation(int animationStyle){
		Window window = getWindow();
		window.setWindowAnimations(animationStyle);
		show();
	}
	
	/**
	 * Both Dialog setTitle overloads are emptied, so the platform title is never shown; callers
	 * use setTitleText instead.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}

	@Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Only true adds the dismiss-on-click handler to rl_dialog; false sets no handler here.
        if (cancel) {
        	mDialogLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
        }
    }
	
	@Override
	public void setTitle(int titleId) {
	}

	public BaseDialog setTitleText(String title) {
		mTitle.setText(title);
		return this;
	}

	public BaseDialog setTitleText(int resId) {
		mTitle.setText(getContext().getResources().getString(resId));
		return this;
	}

	public BaseDialog hideTitle() {
		mTitleViewGroup.setVisibility(View.GONE);
		return this;
	}

	/**
	 * Both hide methods also hide the single divider between the buttons.
	 */
	public BaseDialog hideLeftBtn() {
		mVBtnDivider.setVisibility(View.GONE);
		mLeftBtn.setVisibility(View.GONE);
		return this;
	}

	public BaseDialog hideRightBtn() {
		mVBtnDivider.setVisibility(View.GONE);
		mRightBtn.setVisibility(View.GONE);
		return this;
	}

	public BaseDialog setLeftBtnText(String text) {
		mLeftBtn.setText(text);
		return this;
	}

	public BaseDialog setLeftBtnText(int resId) {
		mLeftBtn.setText(resId);
		return this;
	}

	public BaseDialog setRightBtnText(String text) {
		mRightBtn.setText(text);
		return this;
	}

	public BaseDialog setRightBtnText(int resId) {
		mRightBtn.setText(resId);
		return this;
	}

	public BaseDialog setLeftBtnClickListener(OnBtnClickListener listener) {
		mLeftBtnClickListener = listener;
		return this;
	}

	public BaseDialog setRightBtnClickListener(OnBtnClickListener listener) {
		mRightBtnClickListener = listener;
		return this;
	}

	public BaseDialog setLeftTextColor(int color) {
		getLeftBtnText().setTextColor(color);
		return this;
	}
	
	public BaseDialog setRightTextColor(int color) {
		getRightBtnText().setTextColor(color);
		return this;
	}
	
	/**
	 * Despite the name, this returns the Button itself, which is how setLeftTextColor reaches its
	 * text colour.
	 */
	public Button getLeftBtnText() {
		return mLeftBtn;
	}

	public Button getRightBtnText() {
		return mRightBtn;
	}

	protected View getContainer() {
		return mContainer;
	}

	/**
	 * When display the error text, it will be auto dismiss after 2.5 seconds
	 * @param text
	 * @param isTranslate true,have an animation; else,not
	 */
	public void showErrorText(String text,boolean isTranslate){
		mErrorText.setText(text);
		if(isTranslate){
			Animation translate = AnimationUtils.loadAnimation(getContext(), R.anim.translate_top_in);
			// The view stays INVISIBLE, keeping its space, while it slides in, and becomes VISIBLE
			// only when the animation ends.
			mErrorText.setVisibility(View.INVISIBLE);
			translate.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					mErrorText.setVisibility(View.VISIBLE);
					// The 2.5 s auto-hide is scheduled only in the animated branch; text shown
					// without animation stays until hideErrorText is called. Each animated call
					// posts its own hide.
					mErrorText.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideErrorText(true);
						}
					}, 2500);
				}
			});
			mErrorText.startAnimation(translate);
		}else{
			mErrorText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * When hide the error text,it not dismiss the dialog.
	 * @param isTranslate true:have an animation; else:not
	 */
	public void hideErrorText(boolean isTranslate){
		// When the text is not on screen (already hidden or dialog not showing), the plain branch
		// just marks it INVISIBLE.
		if(isTranslate&&mErrorText.isShown()){
			Animation translate = AnimationUtils.loadAnimation(getContext(), R.anim.translate_top_out);
			// The view is kept visible while it slides out and is set INVISIBLE in onAnimationEnd.
			mErrorText.setVisibility(View.VISIBLE);
			translate.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					mErrorText.setVisibility(View.INVISIBLE);
				}
			});
			mErrorText.startAnimation(translate);
		}else{
			mErrorText.setVisibility(View.INVISIBLE);
		}
	}
	
	public BaseDialog setCanceledOutside(boolean isCan) {
		setCanceledOnTouchOutside(isCan);
		return this;
	}
	
	public interface OnBtnClickListener {
		public void onClick();
	}

	/**
	 * This is called from the BaseDialog constructor, so it may use getContainer() but not fields
	 * set in the subclass constructor.
	 */
	public abstract View createContainerView();
}
