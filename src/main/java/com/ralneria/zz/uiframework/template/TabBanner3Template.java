/*
 * Builds a top banner from template_banner3_tab with a title, left and right buttons, up to three
 * radio-button tabs in the middle, an underline indicator and a small red dot. The constructor
 * looks up the views, shows the title only when one is given, and wires the left button to finish
 * the Activity. It then sets up the tabs and only afterwards the red dot, which is added into the
 * tab container that initMiddleTab looks up. Tab selection and double-taps reach callers through
 * the two listener interfaces. The indicator is placed by pixel margins computed from the screen
 * width and a fixed per-tab width.
 */
package com.ralneria.zz.uiframework.template;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.uiframework.widget.OnDoubleTouchListener;
import com.ralneria.zz.util.Tool;

public class TabBanner3Template extends BaseTemplate {

	private RadioButton[] mRadioButtons;
	private RadioGroup mRadioGroup;
	private View mMagicLine;

	private View mBannerView;
	private View mLeftView;
	private View mRightView;

	private RelativeLayout mRlMiddleRab;
	private TextView mBannerTitle;
	private TextView mLeftTv;
	private TextView mRightTv;
	private View mLeftImg;
	private View mRightImg;
	private View mActionBarNotiRedDot;
	private RelativeLayout.LayoutParams mMagicLineParams;

	/**
	 * Both listener fields are read when a tab event fires, so a later set call swaps the active
	 * callback.
	 */
	private OnMiddleTabClickListener onMiddleTabClickListener;
	private OnTabDoubleClickListener onTabDoubleClickListener;

	private Context mContext;
	public interface OnMiddleTabClickListener{
		void onCheckedMiddleTab(int pos);
	}
	public interface OnTabDoubleClickListener{
		void onTabDoubleClick(int pos);
	}
	public TabBanner3Template(final Context context, String title, String[] tabName) {

		super(context, R.layout.template_banner3_tab);
		this.mContext = context;

		mBannerView = getWholeView().findViewById(R.id.banner);
		mLeftView = getWholeView().findViewById(R.id.banner_btn_left);
		mRightView = getWholeView().findViewById(R.id.banner_btn_right);

		mLeftTv = (TextView) getWholeView().findViewById(R.id.banner_tv_back);
		mBannerTitle = (TextView) getWholeView().findViewById(R.id.banner_tv_title);
		mRightTv = (TextView) getWholeView().findViewById(R.id.banner_tv_more);
		mLeftImg = getWholeView().findViewById(R.id.banner_iv_back);
		mRightImg = getWholeView().findViewById(R.id.banner_iv_more);

		if (!TextUtils.isEmpty(title)) {
			mBannerTitle.setVisibility(View.VISIBLE);
			mBannerTitle.setText(title);
		}

		mLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
			}
		});

		initMiddleTab(tabName);
		initActionBarNotiRedDot();
	}

	/**
	 * 中间的TAB
	 */
	public void initMiddleTab(String[] TabName){
		// A null array is treated as empty, which hides the whole tab group below.
		if(TabName==null)
			TabName = new String[0];
		mRlMiddleRab = (RelativeLayout) getWholeView().findViewById(R.id.banner_tab);
		mRadioGroup= (RadioGroup) getWholeView().findViewById(R.id.banner_tab_groud);
		mRadioButtons = new RadioButton[3];
		mRadioButtons[0]=(RadioButton) getWholeView().findViewById(R.id.banner_tab_radio_btn_01);
		mRadioButtons[1]=(RadioButton) getWholeView().findViewById(R.id.banner_tab_radio_btn_02);
		mRadioButtons[2]=(RadioButton) getWholeView().findViewById(R.id.banner_tab_radio_btn_03);
		// The first tab starts checked; no tab listener is attached yet, so this raises no
		// callback.
		mRadioButtons[0].setChecked(true);
		mRadioGroup.setVisibility(View.VISIBLE);
		// More than two names fill the buttons in order, and since the array has three slots,
		// callers pass at most three names. Exactly two names hide the third button, while zero or
		// one hides the whole group.
		if(TabName.length >2){
			for(int i = 0; i < TabName.length;i++){
				mRadioButtons[i].setText(TabName[i]);
			}
		}
		else if(TabName.length == 2){
			mRadioButtons[0].setText(TabName[0]);
			mRadioButtons[1].setText(TabName[1]);
			mRadioButtons[2].setVisibility(View.GONE);
		}
		else
			mRadioGroup.setVisibility(View.GONE);


		// The indicator is always placed for three tabs here, whatever the name count;
		// paddingMagicLine takes the real count.
		initMagicLine(1, 3);
	}

	/**
	 * 初始化magic line
	 * 
	 * @param position
	 */
	public void initMagicLine(int position, int tabCount) {
		mMagicLine = getWholeView().findViewById(R.id.banner_magic_line);
		mMagicLineParams = (RelativeLayout.LayoutParams) mMagicLine.getLayoutParams();

		// The indicator is one tab width minus a gap on each side. Its left margin centres
		// tabCount tabs on screen and then adds one gap, which puts it under the first tab. For
		// example, with a screen of 1080, dip2px(76)=200, dip2px(12)=30, dip2px(24)=60 and
		// tabCount 3, the margin is (1080 - 600) / 2 + 30 = 270 and the width is 200 - 60 = 140.
		int defaultMagicItem = Tool.dip2px(76);
		mMagicLineParams.width = defaultMagicItem - Tool.dip2px(12 * 2); // 留两个 gap
		int startWidth = (Tool.getScreenW() - defaultMagicItem * tabCount) / 2;
		mMagicLineParams.setMargins(startWidth + Tool.dip2px(12), 0, 0, 0);

		mMagicLine.setLayoutParams(mMagicLineParams);
	}

	/**
	 * 滚动magic line
	 * 
	 * @param position
	 * @param scrollNum
	 */
	public void paddingMagicLine(int position, int scrollNum, int tabCount) {
		mMagicLineParams = (RelativeLayout.LayoutParams) mMagicLine.getLayoutParams();

		int defaultMagicItem = Tool.dip2px(76);
		mMagicLineParams.width = defaultMagicItem - Tool.dip2px(12 * 2); // 留两个 gap

		// Only counts of 2 and 3 get a tab-row width; any other count leaves it at 0, so positions
		// start from the screen middle.
		int centerTabWidth = 0;
		if (tabCount == 3) {
			centerTabWidth = defaultMagicItem * 3;
		} else if (tabCount == 2) {
			centerTabWidth = defaultMagicItem * 2;
		}

		int startWidth = (Tool.getScreenW() - centerTabWidth) / 2;
		startWidth = startWidth + position * defaultMagicItem;
		// Maps a scroll offset of one full screen width to one tab width, multiplying before
		// dividing to keep integer precision. For example, with a screen of 1080, a tab of 200,
		// tabCount 2, position 1 and scrollNum 540: start = (1080 - 400) / 2 + 200 = 540, offset =
		// 540 * 200 / 1080 = 100, and the margin is 540 + 100 + 30 = 670.
		int divideWidth = scrollNum * defaultMagicItem / Tool.getScreenW();

		mMagicLineParams.setMargins(startWidth + divideWidth + Tool.dip2px(12), 0, 0, 0);

		mMagicLine.setLayoutParams(mMagicLineParams);
	}

	public void setMagicLineVisibility(int state){
		mMagicLine.setVisibility(state);
	}
	public void setMiddleTabVisibility(int state){
		mRadioGroup.setVisibility(state);

	}

	/**
	 * Only the upper bound is checked, so i must not be negative. Checking a tab this way fires
	 * the OnMiddleTabClickListener if one is set.
	 */
	public void setMiddleTabChecked(int i){
		if(i<mRadioButtons.length)
			mRadioButtons[i].setChecked(true);
	}
	public void setOnMiddleTabClickListener(final OnMiddleTabClickListener listener){

		this.onMiddleTabClickListener = listener;
		for(int i = 0; i < mRadioButtons.length; i++){
			final int item = i;
			mRadioButtons[i].setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Switching tabs reports both the newly checked and the unchecked button. The
					// isChecked test passes only the former, so each switch calls back once with
					// the new index.
					if(onMiddleTabClickListener !=null && buttonView.isChecked())
						onMiddleTabClickListener.onCheckedMiddleTab(item);

				}
			});


		}
	}

	/**
	 * 
	 * Title : ActionBar消息红点
	 * 
	 */
	private void initActionBarNotiRedDot() {
		// Created in code and hidden until showActionBarRedDot is called. It is added to the tab
		// container, so its margins are measured in that container.
		mActionBarNotiRedDot = new View(mContext);
		mActionBarNotiRedDot.setBackgroundResource(R.drawable.small_red_dot);
		mRlMiddleRab.addView(mActionBarNotiRedDot);
		mActionBarNotiRedDot.setVisibility(View.GONE);

	}

	/**
	 * 
	 * Title: 显示红点
	 * 
	 */
	public void showActionBarRedDot(int l, int t, int r, int b,int radioButtonIndex) {
		if (mActionBarNotiRedDot != null) {
			// radioButtonIndex must be 0 to 2. getRight gives the chosen tab's right edge within
			// its parent (0 before layout), and l is added to it as the left margin. bringToFront
			// keeps the 10-unit dot drawn above the tabs.
			int radioButtonRightMargin;
			if(mRadioButtons[radioButtonIndex] == null)
				radioButtonRightMargin = 0;
			else
				radioButtonRightMargin = mRadioButtons[radioButtonIndex].getRight() ;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Tool.dip2px(10),
					Tool.dip2px(10));
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(l + radioButtonRightMargin, t, r, b);
			mActionBarNotiRedDot.setLayoutParams(params);
			mActionBarNotiRedDot.bringToFront();
			mActionBarNotiRedDot.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * Title: 移除红点，还原无消息状态
	 * 
	 */
	public void removeActionBarNotiRedDot() {
		if (mActionBarNotiRedDot != null) {
			mActionBarNotiRedDot.setVisibility(View.GONE);
		}
	}


	/**
	 * Unlike the constructor, this shows the title even for an empty string.
	 */
	public void setTitle(String title) {
		mBannerTitle.setVisibility(View.VISIBLE);
		mBannerTitle.setText(title);
	}

	public void setTitleVisibility(int state){
		mBannerTitle.setVisibility(state);
	}
	public void setLeftText(String text) {
		if (mLeftImg.getVisibility() != View.GONE) {
			mLeftImg.setVisibility(View.GONE);
		}
		mLeftTv.setVisibility(View.VISIBLE);
		mLeftTv.setText(text);
	}
	public void setLeftTextVisibility(int state){
		mLeftTv.setVisibility(state);
	}

	public void setRightTextVisibility(int state){
		mRightTv.setVisibility(state);
	}

	public void setRightText(String text) {
		if (mRightImg.getVisibility() != View.GONE) {
			mRightImg.setVisibility(View.GONE);
		}
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText(text);

	}

	public void setBannerVisibility(int state){
		mBannerView.setVisibility(state);
	}

	/**
	 * Returns the current text even when the title is hidden.
	 */
	public String getBannerTitle(){
		return mBannerTitle.getText().toString();
	}

	/**
	 * Hides the right text, then loads the icon from application resources; mRightImg must be an
	 * ImageView, or the cast throws.
	 */
	public void setRightImgIc(int resId) {
		if (mRightTv.getVisibility() != View.GONE) {
			mRightTv.setVisibility(View.GONE);
		}
		if (mRightImg != null) {
			mRightImg.setVisibility(View.VISIBLE);
			((ImageView) mRightImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(resId));
		}
	}

	public void setRightImgVisibility(int visibility) {
		mRightImg.setVisibility(visibility);
	}

	/**
	 * Mirror of setLeftText: it hides the left text, and mLeftImg must be an ImageView.
	 */
	public void setLeftBtnIc(int resId) {
		if (mLeftTv.getVisibility() != View.GONE) {
			mLeftTv.setVisibility(View.GONE);
		}
		if (mLeftImg != null) {
			mLeftImg.setVisibility(View.VISIBLE);
			((ImageView) mLeftImg).setImageDrawable(ZZApplication.getContext().getResources().getDrawable(resId));
		}
	}


	public void setLeftImgVisibility(int visibility) {
		mLeftImg.setVisibility(visibility);
	}

	public void setRightBtnClickListener(View.OnClickListener listener){
		if(mRightView!=null){
			mRightView.setVisibility(View.VISIBLE);
			mRightView.setOnClickListener(listener);
		}
	}


	/**
	 * Replaces the constructor's finish() handler and makes the left button visible.
	 */
	public void setLeftBtnClickListener(View.OnClickListener listener){
		if(mLeftView!=null){
			mLeftView.setVisibility(View.VISIBLE);
			mLeftView.setOnClickListener(listener);
		}
	}


	/**
	 * Returns 0 until the banner has been laid out.
	 */
	public int getBannerHeight() {
		return mBannerView.getHeight();
	}

	public void setOnTabDoubleClickListener(final OnTabDoubleClickListener onTabDoubleClickListener){
		this.onTabDoubleClickListener = onTabDoubleClickListener;
		// Replaces each tab's touch listener with an OnDoubleTouchListener bound to that tab's
		// index. The callback reads the field when it fires, so calling this again with null
		// silences it.
		for(int i = 0; i < mRadioButtons.length; i++){
			final int item = i;

			mRadioButtons[i].setOnTouchListener(new OnDoubleTouchListener() {
				@Override
				public void OnDoubleTouch() {
					if(TabBanner3Template.this.onTabDoubleClickListener!=null)
						TabBanner3Template.this.onTabDoubleClickListener.onTabDoubleClick(item);
				}
			});

		}

	}
}
