/*
 * Drives a title bar built from the pay_template_banner_title layout. The constructor looks up the
 * banner, its left and right areas, three text views and three image views once, and every later
 * setter works on those cached references. Setters that assign text, an icon or a click listener
 * also force that view VISIBLE, while the separate set...Visibility methods can hide it again. The
 * left image starts with a listener that finishes the hosting activity.
 */
package com.ralneria.zz.events.payactivity.template;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

public class PayTitleBannerTemplate extends BaseTemplate
{
	private View				mBannerView; // banner
	private View				mLeftView; // left
	private View				mRightView; // right

	private TextView			mLeftTv; // left (text)
	private TextView			mBannerTitle; // title (text)
	private TextView			mRightTv; // right (text)
	private View				mLeftImg; // left (image)
	private View				mRightMoreImg; // right (image)
	private View				mRightUserImg; // right (image)

	public PayTitleBannerTemplate(Context context) {
		this(context, "");
	}

	/**
	 * A non-empty leftText is shown in the left text view; null or empty leaves that view as the
	 * layout set it. The context must be an Activity, because the default back click casts it to
	 * one before calling finish().
	 */
	public PayTitleBannerTemplate(final Context context, String leftText)
	{
		super(context, R.layout.pay_template_banner_title);
		mBannerView = getWholeView().findViewById(R.id.banner);
		mLeftView = getWholeView().findViewById(R.id.banner_btn_left);
		mRightView = getWholeView().findViewById(R.id.banner_btn_right);
		mLeftTv = (TextView) getWholeView().findViewById(R.id.banner_tv_back);
		mBannerTitle = (TextView) getWholeView().findViewById(R.id.banner_tv_title);
		mRightTv = (TextView) getWholeView().findViewById(R.id.banner_tv_more);
		mLeftImg = getWholeView().findViewById(R.id.banner_iv_back);
		mRightMoreImg = getWholeView().findViewById(R.id.banner_iv_more);
		mRightUserImg = getWholeView().findViewById(R.id.banner_iv_user);
		if (!TextUtils.isEmpty(leftText))
		{
			mLeftTv.setVisibility(View.VISIBLE);
			mLeftTv.setText(leftText);
		}
		mLeftImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Activity activity = (Activity) context;
				activity.finish();
			}
		});
	}

	public void setTitle(String title)
	{
		mBannerTitle.setVisibility(View.VISIBLE);
		mBannerTitle.setText(title);
	}

	public void setTitleVisibility(int visibility)
	{
		mBannerTitle.setVisibility(visibility);
	}

	public void setLeftText(String text)
	{
		mLeftTv.setVisibility(View.VISIBLE);
		mLeftTv.setText(text);
	}

	public void setLeftTextColor(int color)
	{
		mLeftTv.setTextColor(color);
	}

	public void setRightTextColor(int color) {
		mRightTv.setTextColor(color);
	}

	public void setLeftTextVisibility(int visibility) {
		mLeftTv.setVisibility(visibility);
	}

	public void setRightTextVisibility(int visibility) {
		mRightTv.setVisibility(visibility);
	}


	public void setRightText(String text)
	{
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText(text);
	}

	public void setBannerVisibility(int visibility)
	{
		mBannerView.setVisibility(visibility);
	}

	/**
	 * Reads the live TextView, so it returns the text from the last setTitle call or whatever the
	 * layout put there.
	 */
	public String getBannerTitle()
	{
		return mBannerTitle.getText().toString();
	}

	/**
	 * The drawable comes from the application context's resources, not the template's context. The
	 * null check covers a layout without this view, and the view is cast to ImageView here.
	 */
	public void setRightMoreImgIc(int resId)
	{
		if (null != mRightMoreImg)
		{
			mRightMoreImg.setVisibility(View.VISIBLE);
			((ImageView) mRightMoreImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(resId));
		}
	}

	public void setRightMoreImgVisibility(int visibility)
	{
		mRightMoreImg.setVisibility(visibility);
	}

	public void setRightUserImgIc(int resId)
	{
		if (null != mRightUserImg)
		{
			mRightUserImg.setVisibility(View.VISIBLE);
			((ImageView) mRightUserImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(resId));
		}
	}

	public void setRightUserImgVisibility(int visibility)
	{
		mRightUserImg.setVisibility(visibility);
	}

	/**
	 * Uses the same loading path as setRightMoreImgIc; only the icon changes, so the default
	 * finish listener stays in place.
	 */
	public void setLeftBtnIc(int resId)
	{
		if (null != mLeftImg)
		{
			mLeftImg.setVisibility(View.VISIBLE);
			((ImageView) mLeftImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(resId));
		}
	}


	public void setLeftImgVisibility(int visibility)
	{
		mLeftImg.setVisibility(visibility);
	}

	public void setOnRightMoreBtnClickListener(View.OnClickListener onClickListener)
	{
		if (null != mRightMoreImg)
		{
			mRightMoreImg.setVisibility(View.VISIBLE);
			mRightMoreImg.setOnClickListener(onClickListener);
		}
	}

	public void setOnRightUserBtnClickListener(View.OnClickListener onClickListener)
	{
		if (null != mRightUserImg)
		{
			mRightUserImg.setVisibility(View.VISIBLE);
			mRightUserImg.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Besides showing and wiring the left text, it centers the text and pads it by Tool.dip2px(16)
	 * on both sides, which enlarges the tappable area. These layout changes stay on the view after
	 * the call.
	 */
	public void setOnLeftTextBtnClickListener(View.OnClickListener onClickListener)
	{
		if (null != mLeftTv)
		{
			mLeftTv.setVisibility(View.VISIBLE);
			mLeftTv.setClickable(true);
			mLeftTv.setGravity(Gravity.CENTER);
			mLeftTv.setPadding(Tool.dip2px(16), 0,  Tool.dip2px(16), 0);
			mLeftTv.setOnClickListener(onClickListener);
		}
	}

	public void setOnRightTextBtnClickListener(View.OnClickListener onClickListener)
	{
		if (null != mRightTv)
		{
			mRightTv.setVisibility(View.VISIBLE);
			mRightTv.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Replaces the listener installed by the constructor, so the left image no longer finishes the
	 * activity unless the new listener does so.
	 */
	public void setOnLeftBtnClickListener(View.OnClickListener onClickListener)
	{
		if (null != mLeftImg )
		{
			mLeftImg.setVisibility(View.VISIBLE);
			mLeftImg.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Views report a height of 0 until they have been laid out, so call this after the first
	 * layout pass.
	 */
	public int getBannerHeight()
	{
		return mBannerView.getHeight();
	}


	public View getBannerView()
	{
		return mBannerView;
	}

	/**
	 * 获取RightTv
	 */
	public TextView getRightTv() {
		return mRightTv;
	}

	public void setOnTitleListener(View.OnClickListener onClickListener)
	{
		if (null != mBannerTitle)
		{
			mBannerTitle.setVisibility(View.VISIBLE);
			mBannerTitle.setOnClickListener(onClickListener);
		}
	}

	/**
	 * The touch listener goes on the title view only, not on the whole banner.
	 */
	public void setOnTouchListener(View.OnTouchListener onTouchListener)
	{
		mBannerTitle.setOnTouchListener(onTouchListener);
	}

}
