/*
 * Builds a title bar view tree in code, with no XML. create() sizes helpers first, then fills a
 * vertical LinearLayout with one fixed-height RelativeLayout in one of two forms. The plain form
 * has a back arrow and an empty, centred title. The search form adds a right-hand search icon, a
 * fixed "choose country" title, and a cancel label and edit box that both start GONE. Both forms
 * give the back arrow and title the same view ids, so code that finds them by id works with either
 * form.
 */
package com.ralneria.zz.smslayout.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.page.myfriends.ClearEditText;
import com.ralneria.zz.util.Tool;

public class TitleLayout {
	/**
	 * Bar height in the units SizeHelper.fromPx takes; each builder converts it before use.
	 */
	final static int inHeight = 74;
	final static int lineHeight = 2;
	
	static LinearLayout create(Context context,boolean isSearch) {
		// Runs before either builder, both of which call SizeHelper.fromPx on inHeight.
		SizeHelper.prepare(context);
		LinearLayout.LayoutParams wrapLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setLayoutParams(wrapLayoutParams);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		
		if(isSearch) {
			createSearch(titleLayout,context);
		} else {
			createNormal(titleLayout,context);
		}
		
		return titleLayout;
	}
	
	
	private static void createNormal(LinearLayout titleLayout,Context context) {
		// The inner bar has a fixed height and full width; the outer wrapper only wraps it.
		final int height = SizeHelper.fromPx(inHeight);
		LinearLayout.LayoutParams inLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);

		RelativeLayout inLayout = new RelativeLayout(context);
		inLayout.setLayoutParams(inLayoutParams);
		inLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
		// The plain bar takes its colour from a resource, while the search bar parses a hex
		// literal.
		inLayout.setBackgroundResource(R.color.banner_color);

		
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView backArrow = new ImageView(context);
		backArrow.setLayoutParams(backParams);
		backArrow.setImageResource(R.drawable.ic_banner_back);
		backArrow.setId(117506049);
		// Right padding widens the arrow's touch area towards the title without moving the icon.
		backArrow.setPadding(0, 0,Tool.dip2px(16), 0);
		inLayout.addView(backArrow);
		
		
		RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title is centred on the whole bar, not on the space beside the arrow, so its
		// position does not depend on the arrow's width.
		tvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(context);
		title.setLayoutParams(tvTitleParams);
		// No text is set here; a caller must fill the title through this id.
		title.setId(117506050);
		title.setTextColor(0xffCFCFCF);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		inLayout.addView(title);


		titleLayout.addView(inLayout); 
	}
	
	private static void createSearch(LinearLayout titleLayout,Context context) {
		final int height = SizeHelper.fromPx(inHeight);
		LinearLayout.LayoutParams inLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);

		RelativeLayout inLayout = new RelativeLayout(context);
		inLayout.setLayoutParams(inLayoutParams);
		inLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
		inLayout.setBackgroundColor(Color.parseColor("#3dcc79"));
		
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView backArrow = new ImageView(context);
		backArrow.setLayoutParams(backParams);
		backArrow.setId(117506049);
		backArrow.setImageResource(R.drawable.ic_banner_back);
		backArrow.setPadding(0, 0,Tool.dip2px(16), 0);
		inLayout.addView(backArrow);
		
		
		RelativeLayout.LayoutParams backParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The search icon and the cancel label below both align to the right edge and overlap;
		// while the label is GONE, only the icon shows there.
		backParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView searchImage = new ImageView(context);
		searchImage.setLayoutParams(backParams2);
		searchImage.setId(117506052);
		searchImage.setImageResource(R.drawable.ic_banner_search);
		searchImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		searchImage.setPadding(Tool.dip2px(16), 0,0, 0);
		inLayout.addView(searchImage);
		
		
		RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(context);
		title.setLayoutParams(tvTitleParams);
		title.setId(117506050);
		// The title string is found by resource name at run time instead of through a generated R
		// constant.
		int res = com.mob.tools.utils.R.getStringRes(context,
				"smssdk_choose_country");
		title.setText(res);
		title.setTextColor(context.getResources().getColor(R.color.white));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		inLayout.addView(title);
		
		RelativeLayout.LayoutParams cancelTVparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		cancelTVparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView cancelTV = new TextView(context);
		cancelTV.setLayoutParams(cancelTVparams);
		cancelTV.setId(117571589);
		cancelTV.setTextColor(context.getResources().getColor(R.color.white));
		cancelTV.setGravity(Gravity.CENTER_VERTICAL);
		cancelTV.setPadding(Tool.dip2px(16), 0, Tool.dip2px(16), 0);
		cancelTV.setText("取消");
		cancelTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		// Starts hidden, so at first only the search icon fills the right edge.
		cancelTV.setVisibility(View.GONE);
		inLayout.addView(cancelTV);
		
		
		// The edit box has a fixed 245x28 dp size and sits centred over the title, with 3 dp side
		// margins.
		RelativeLayout.LayoutParams paramsEdit = new RelativeLayout.LayoutParams(Tool.dip2px(245),Tool.dip2px(28));
		paramsEdit.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		paramsEdit.leftMargin = Tool.dip2px(3);
		paramsEdit.rightMargin = Tool.dip2px(3);
		ClearEditText edittext = new ClearEditText(context);
		edittext.setId(117506054);
		edittext.setLayoutParams(paramsEdit);
		edittext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edittext.setBackgroundResource(R.drawable.bg_roundcorner_bg_green_3);
		Drawable searchIconDrawable = context.getResources().getDrawable(R.drawable.ic_edit_search);
		// setCompoundDrawables draws the drawable with the bounds it already has, so without this
		// call the icon would have zero size and not appear.
		searchIconDrawable.setBounds(0, 0, searchIconDrawable.getMinimumWidth(), searchIconDrawable.getMinimumHeight());
		
		edittext.setCompoundDrawables(searchIconDrawable, null,  null, null);
		// Zero padding overrides any padding from the rounded background, so the search icon sits
		// flush at the left edge.
		edittext.setPadding(0, 0, 0, 0);
		edittext.setInputType(InputType.TYPE_CLASS_TEXT);
		edittext.setSingleLine(true);
		edittext.setTextColor(context.getResources().getColor(R.color.white));
		edittext.setHintTextColor(context.getResources().getColor(R.color.search_text_color));
		edittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		// Hidden until a caller shows it, so the bar first looks like a title bar with a search
		// icon.
		edittext.setVisibility(View.GONE);
		inLayout.addView(edittext);
		
        titleLayout.addView(inLayout);
	}
	
}
