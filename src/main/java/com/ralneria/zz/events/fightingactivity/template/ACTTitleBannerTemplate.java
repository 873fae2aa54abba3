/*
 * Builds a title bar from a layout, looks up its back image, left text, centered title, right
 * text, two right images and shadow once in the constructor, and keeps them in fields for the
 * setters to reuse. Callers then configure the bar through these setters. Most setters that assign
 * text, an icon or a click listener also force the target view to VISIBLE, so no separate
 * visibility call is needed. The back image starts with a listener that finishes the hosting
 * activity, and setOnLeftBtnClickListener can replace it.
 */
package com.ralneria.zz.events.fightingactivity.template;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

/**
 * Title bar template whose view tree is inflated by BaseTemplate from the banner layout and read
 * back through getWholeView().
 */
public class ACTTitleBannerTemplate extends BaseTemplate {
	private RelativeLayout mBannerView;
	private View mLeftView;
	private View mRightView;
	private TextView mLeftTv;
	private TextView mBannerTitle;
	private TextView mRightTv;
	/**
	 * Declared as View but cast to ImageView in setLeftBtnIc, so the layout must give this id an
	 * ImageView.
	 */
	private View mLeftImg;
	private View mRightMoreImg;
	private View mRightUserImg;
	private ImageView mShadowImg;

	/**
	 * Passes an empty left text, so the left text view keeps whatever visibility the layout gives
	 * it.
	 */
	public ACTTitleBannerTemplate(final Context context) {
		this(context, "");
	}
	
	public ACTTitleBannerTemplate(final Context context, String leftText) {
		super(context, R.layout.act_template_banner_title);
		this.mBannerView = (RelativeLayout) getWholeView().findViewById(R.id.banner);
		this.mLeftView = getWholeView().findViewById(R.id.banner_btn_left);
		this.mRightView = getWholeView().findViewById(R.id.banner_btn_right);
		this.mLeftTv = (TextView) getWholeView().findViewById(R.id.banner_tv_back);
		this.mBannerTitle = (TextView) getWholeView().findViewById(R.id.banner_tv_title);
		this.mRightTv = (TextView) getWholeView().findViewById(R.id.banner_tv_more);
		this.mLeftImg = getWholeView().findViewById(R.id.banner_iv_back);
		this.mRightMoreImg = getWholeView().findViewById(R.id.banner_iv_more);
		this.mRightUserImg = getWholeView().findViewById(R.id.banner_iv_user);
		this.mShadowImg=(ImageView) getWholeView().findViewById(R.id.iv_shadow);
		// Only a non-empty label makes the left text visible; null or "" leaves it untouched.
		if(!TextUtils.isEmpty(leftText)){
			mLeftTv.setVisibility(View.VISIBLE);
			mLeftTv.setText(leftText);
		}
		// Back button closes the hosting activity by default
		mLeftImg.setOnClickListener(new View.OnClickListener() {
			
			// The context passed to the constructor must be an Activity, because the click handler
			// casts it before calling finish().
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
	}

	/**
	 * Setting a title also shows the title view, so a title hidden earlier with setTitleVisibility
	 * reappears.
	 */
	public void setTitle(String title) {
		this.mBannerTitle.setVisibility(View.VISIBLE);
		this.mBannerTitle.setText(title);
	}
	public void setTitleVisibility(int visibility) {
		this.mBannerTitle.setVisibility(visibility);
	}

	public void setLeftText(String text) {
		this.mLeftTv.setVisibility(View.VISIBLE);
		this.mLeftTv.setText(text);
	}

	/**
	 * The argument goes straight to setTextColor, so it must be a resolved color value, not a
	 * color resource id.
	 */
	public void setLeftTextColor(int id) {
		this.mLeftTv.setTextColor(id);
	}
	
	public void setRightTextColor(int id) {
		this.mRightTv.setTextColor(id);
	}

	public void setLeftTextVisibility(int visibility) {
		this.mLeftTv.setVisibility(visibility);
	}

	public void setRightTextVisibility(int visibility) {
		this.mRightTv.setVisibility(visibility);
	}

	public void setRightText(String text) {
		this.mRightTv.setVisibility(View.VISIBLE);
		this.mRightTv.setText(text);
	}

	public void setBannerVisibility(int visibility) {
		this.mBannerView.setVisibility(visibility);
	}
	/**
	 * Takes a color value, which replaces the banner's background drawable with a plain color.
	 */
	public void setmBannerColor(int color) {
		this.mBannerView.setBackgroundColor(color);
	}
	public String getBannerTitle(){
		return mBannerTitle.getText().toString();
	}
	/**
	 * icId is a drawable resource id, resolved through the application context rather than the
	 * constructor's context; the view is shown before the image is set.
	 */
	public void setRightMoreImgIc(int icId) {
		if (this.mRightMoreImg != null) {
			this.mRightMoreImg.setVisibility(View.VISIBLE);
			((ImageView) this.mRightMoreImg).setImageDrawable(ZZApplication
					.getContext().getResources().getDrawable(icId));
		}
	}
	
	public void setRightMoreImgVisibility(int visibility) {
		this.mRightMoreImg.setVisibility(visibility);
	}

	public void setRightUserImgIc(int icId) {
		if (this.mRightUserImg != null) {
			this.mRightUserImg.setVisibility(View.VISIBLE);
			((ImageView) this.mRightUserImg).setImageDrawable(ZZApplication
					.getContext().getResources().getDrawable(icId));
		}
	}

	public void setRightUserImgVisibility(int visibility) {
		this.mRightUserImg.setVisibility(visibility);
	}

	public void setLeftBtnIc(int icId) {
		if (this.mLeftImg != null) {
			this.mLeftImg.setVisibility(View.VISIBLE);
			((ImageView) this.mLeftImg).setImageDrawable(ZZApplication
					.getContext().getResources().getDrawable(icId));
		}
	}

	public void setLeftImgVisibility(int visibility) {
		this.mLeftImg.setVisibility(visibility);
	}

	/**
	 * Showing the image here means that registering a listener alone is enough to make the button
	 * appear.
	 */
	public void setOnRightMoreBtnClickListener(View.OnClickListener onClickListener) {
		if (this.mRightMoreImg != null) {
			this.mRightMoreImg.setVisibility(View.VISIBLE);
			this.mRightMoreImg.setOnClickListener(onClickListener);
		}
	}

	public void setOnRightUserBtnClickListener(View.OnClickListener onClickListener) {
		if (this.mRightUserImg != null) {
			this.mRightUserImg.setVisibility(View.VISIBLE);
			this.mRightUserImg.setOnClickListener(onClickListener);
		}
	}
	/**
	 * Turns the left text into a tappable button: it is shown, made clickable, centered and given
	 * 16dp horizontal padding converted to pixels by Tool.dip2px.
	 */
	public void setOnLeftTextBtnClickListener(
			View.OnClickListener onClickListener) {
		if (this.mLeftTv != null) {
			this.mLeftTv.setVisibility(View.VISIBLE);
			mLeftTv.setClickable(true);
			mLeftTv.setGravity(Gravity.CENTER);
			mLeftTv.setPadding(Tool.dip2px(16), 0, Tool.dip2px(16), 0);
			this.mLeftTv.setOnClickListener(onClickListener);
		}

	}

	public void setOnRightTextBtnClickListener(
			View.OnClickListener onClickListener) {
		if (this.mRightTv != null) {
			this.mRightTv.setVisibility(View.VISIBLE);
			this.mRightTv.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Replaces the default listener that finishes the activity, so back taps then do only what the
	 * given listener does.
	 */
	public void setOnLeftBtnClickListener(View.OnClickListener onClickListener) {
		if (this.mLeftImg != null) {
			this.mLeftImg.setVisibility(View.VISIBLE);
			this.mLeftImg.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Reads the measured height, which is 0 until the banner has been laid out.
	 */
	public int getBannerHeight(){
		return mBannerView.getHeight();
	}

	public RelativeLayout getBannerView() {
		return mBannerView;
	}

	public TextView getRightTv() {
		return mRightTv;
	}
	public void setOnTitleListener(View.OnClickListener listener) {
		if (this.mBannerTitle != null) {
			this.mBannerTitle.setVisibility(View.VISIBLE);
			this.mBannerTitle.setOnClickListener(listener);
		}
	}
	public void setShadowImgVisibility(int visibility){
		if(mShadowImg!=null){
			mShadowImg.setVisibility(visibility);
		}
	}
	/**
	 * The touch listener is attached to the title text only, not to the whole banner.
	 */
	public void setOnTouchListener(View.OnTouchListener l){
		this.mBannerTitle.setOnTouchListener(l);
	}

}
