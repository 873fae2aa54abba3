/*
 * Page header that shows an activity's image, counters and description above a "new" / "hot" tab
 * pair with a task list area. Every constructor funnels into the three-argument one, which
 * inflates the layout into this frame and caches the child views. The tabs' original text colours
 * are saved at that point so setSelectPage can put them back after greying the other tab.
 * updateHeader fills the fields from a SpokenActivity, and callers drive the tab, loading and
 * empty views through the setters.
 */
package com.ralneria.zz.events.spokenactivity.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.spokenactivity.entity.SpokenActivity;
import com.ralneria.zz.util.image.loader.ImageLoader;

public class SpokenCommunityHeaderView extends FrameLayout
{

	private ImageView ivHeaderBackground;
	private TextView tvLeftNum;
	private TextView tvLeftDescribe;
	private TextView tvRightNum;
	private TextView tvRightDescribe;
	private TextView tvTodayFinishCount;
	private TextView tvTaskDescribe;
	private TextView tvEmpty;
	
	private TextView headerTvNew,headerTvHot;
	private ColorStateList headerTvNewColors,headerTvHotColors;
	private View headerLineNew,headerLineHot;
	private LinearLayout auctionLayout;
	private RelativeLayout headerLoad;
	
	public SpokenCommunityHeaderView(final Context context)
	{
		this(context, null);
	}

	public SpokenCommunityHeaderView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * The one- and two-argument constructors both end here, so initView runs once however the view
	 * is built.
	 */
	public SpokenCommunityHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
		
		
	}
	
	private void initView()
	{
		// attachToRoot is true, so the layout's views become children of this FrameLayout and the
		// findViewById calls below can find them.
		LayoutInflater.from(getContext()).inflate(
				R.layout.spoken_header_community_pager, this, true);
		ivHeaderBackground 	= (ImageView) findViewById(R.id.iv_header_background);
		tvLeftNum 				= (TextView) findViewById(R.id.tv_read_header_left_num);
		tvLeftDescribe 		= (TextView) findViewById(R.id.tv_read_header_left_describe);
		tvRightNum 				= (TextView) findViewById(R.id.tv_read_header_right_num);
		tvRightDescribe 	= (TextView) findViewById(R.id.tv_read_header_right_describe);
		tvTodayFinishCount = (TextView) findViewById(R.id.tv_today_finish_count);
		tvTaskDescribe		= (TextView) findViewById(R.id.task_describe);
		headerTvNew 			= (TextView) findViewById(R.id.header_tv_new);
		headerTvHot 			= (TextView) findViewById(R.id.header_tv_hot);
		headerLineNew 		= findViewById(R.id.header_line_new);
		headerLineHot 		= findViewById(R.id.header_line_hot);
		auctionLayout 		= (LinearLayout) findViewById(R.id.ll_auction_task);
		headerLoad 				=(RelativeLayout) findViewById(R.id.auction_header_load);
		tvEmpty 					= (TextView) findViewById(R.id.tv_empty);
		// The colour lists are captured before any setTextColor call, so they keep the layout's
		// own colours for the selected tab.
		headerTvNewColors = headerTvNew.getTextColors();
		headerTvHotColors = headerTvHot.getTextColors();
	}
	
	/**
	 * 0 selects the "new" tab and any other value selects "hot". The other tab's text is
	 * greyed and the selected tab's text gets its original colours back.
	 */
	public void setSelectPage(int SelectPage)
	{
		if(SelectPage == 0) {
			headerLineNew.setVisibility(View.VISIBLE);
			headerLineHot.setVisibility(View.INVISIBLE);
			headerTvNew.setTextColor(headerTvNewColors);
			headerTvHot.setTextColor(getContext().getResources().getColor(R.color.percent_48_black));
		} else {
			headerLineHot.setVisibility(View.VISIBLE);
			headerLineNew.setVisibility(View.INVISIBLE);
			headerTvHot.setTextColor(headerTvHotColors);
			headerTvNew.setTextColor(getContext().getResources().getColor(R.color.percent_48_black));

		}
	}
	/**
	 * vip is passed straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setLoadingVisibility(int vip)
	{
		headerLoad.setVisibility(vip);
	}
	
	/**
	 * Returns the task list container so callers can add or remove their own views in it.
	 */
	public LinearLayout getmActLayout()
	{
		return auctionLayout;
	}

	/**
	 * A null activity leaves the header as it was; the right-hand description is not set here.
	 */
	public void updateHeader(SpokenActivity activity)
	{
		if (activity != null) {
			ImageLoader.loadImage(activity.getActivityImage(),ivHeaderBackground);
			setLeftNum(activity.getKeepNum());
			setRightNum(activity.getJoinNum());
			setLeftDescribe(activity.getTodayDesc());
			tvTaskDescribe.setText(activity.getActivityDesc());
			// The cash pool text goes into the same view that getWorksNum parses and setWorksNum
			// overwrites.
			tvTodayFinishCount.setText(activity.getCashPool());
		}
	}

	public void setLeftNum(final String text)
	{
		tvLeftNum.setText(text);
	}

	public void setRightNum(final String text)
	{
		tvRightNum.setText(text);
	}

	public void setLeftDescribe(final String text)
	{
		tvLeftDescribe.setText(text);
	}

	public void setRightDescribe(final String text)
	{
		tvRightDescribe.setText(text);
	}

	/**
	 * The listener is set on the enclosing tab layout, not on the tab text, so a tap anywhere in
	 * the tab triggers it.
	 */
	public void setOnHotClickListener(final OnClickListener onclick)
	{
		findViewById(R.id.ll_header_hot).setOnClickListener(onclick);
	}

	public void setOnNewClickListener(final OnClickListener onclick)
	{
		findViewById(R.id.ll_header_new).setOnClickListener(onclick);
	}

	public void setEmptyTextVisibility(final int visibility)
	{
		tvEmpty.setVisibility(visibility);
	}

	public void setEmptyTextContent(final String content)
	{
		tvEmpty.setText(content);
	}

	/**
	 * Parses the current text of the count view: "12" gives 12, while empty text or text such as
	 * "12.5" makes Integer.parseInt throw NumberFormatException.
	 */
	public int getWorksNum()
	{
		return Integer.parseInt(tvTodayFinishCount.getText().toString());
	}

	public void setWorksNum(final String num)
	{
		tvTodayFinishCount.setText(num);
	}
}
