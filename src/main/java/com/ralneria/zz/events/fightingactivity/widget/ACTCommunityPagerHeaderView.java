/*
 * Fills a header above the community pages: two participating universities with their member
 * counts, names and images, the activity description, and a line with today's count or date.
 * updateHeader reads one ACTUserActivityInfo, fills these views and picks a highlight color and
 * colorType from whichever university the user belongs to. setSelectPage then paints the
 * newest/hottest tab labels and underlines with that color. The color is set only by updateHeader,
 * so tabs selected before it runs use the field's default of 0.
 */
package com.ralneria.zz.events.fightingactivity.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.fightingactivity.entity.ACTActivity;
import com.ralneria.zz.events.fightingactivity.entity.ACTUniversity;
import com.ralneria.zz.events.fightingactivity.entity.ACTUser;
import com.ralneria.zz.events.fightingactivity.entity.ACTUserActivityInfo;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.List;

public class ACTCommunityPagerHeaderView extends FrameLayout {
	private TextView mTvJoinMemberOne;
	private TextView mTvJoinMemberTwo;
	private TextView mTvJoinSchoolOne;
	private TextView mTvJoinSchoolTwo;
	private TextView mTvTodayDay;
	private TextView mTvTaskDescribe;
	private TextView mTvNewest;
	private TextView mTvHotest;
	private View mLineViewNew;
	private View mLineViewHot;
	private ImageView mJoinLayoutOne;
	private ImageView mJoinLayoutTwo;
	private LinearLayout mActLayout;
	private View mLoading;
	/**
	 * Highlight color for the selected tab, assigned only in updateHeader.
	 */
	private int mSelectColor;
	/**
	 * 0 when no user/university pairing is known, 1 when the matched university's color field is
	 * 1, and 2 for any other value of that field.
	 */
	private int colorType=0;

	public ACTCommunityPagerHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(
				R.layout.act_header_community_pager, this, true);
		this.mTvJoinMemberOne = (TextView) findViewById(R.id.join_member_one);
		this.mTvJoinMemberTwo = (TextView) findViewById(R.id.join_member_two);
		this.mTvJoinSchoolOne = (TextView) findViewById(R.id.join_school_one);
		this.mTvJoinSchoolTwo = (TextView) findViewById(R.id.join_school_two);
		this.mTvTodayDay = (TextView) findViewById(R.id.today_day);
		this.mTvTaskDescribe = (TextView) findViewById(R.id.task_describe);
		this.mTvNewest = (TextView) findViewById(R.id.header_tv_new);
		this.mTvHotest = (TextView) findViewById(R.id.header_tv_hot);
		this.mLineViewNew = findViewById(R.id.header_line_new);
		this.mLineViewHot = findViewById(R.id.header_line_hot);
		this.mJoinLayoutOne = (ImageView) findViewById(R.id.ll_join_one);
		this.mJoinLayoutTwo = (ImageView) findViewById(R.id.ll_join_two);
		this.mActLayout = (LinearLayout) findViewById(R.id.ll_act_task);
		this.mLoading = findViewById(R.id.act_header_load);
		// Loads a condensed font from the app assets, applied only to the two member-count texts.
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/MyriadPro-Cond.otf");
		mTvJoinMemberOne.setTypeface(typeFace);
		mTvJoinMemberTwo.setTypeface(typeFace);

	}

	public ACTCommunityPagerHeaderView(Context context) {
		this(context, null);
	}

	/**
	 * 
	 * @param page
	 *            0:newest 1:hotest
	 */
	public void setSelectPage(int page) {
		// Only 0 selects the newest tab; any other value, including negatives, selects the hottest
		// tab, and the other label turns grey while its underline stays INVISIBLE so the layout
		// does not shift.
		if (page == 0) {
			mTvNewest.setTextColor(mSelectColor);
			mTvHotest.setTextColor(Color.rgb(204, 204, 204));
			mLineViewNew.setVisibility(View.VISIBLE);
			mLineViewNew.setBackgroundColor(mSelectColor);
			mLineViewHot.setVisibility(View.INVISIBLE);
		} else {
			mTvHotest.setTextColor(mSelectColor);
			mTvNewest.setTextColor(Color.rgb(204, 204, 204));
			mLineViewHot.setBackgroundColor(mSelectColor);
			mLineViewHot.setVisibility(View.VISIBLE);
			mLineViewNew.setVisibility(View.INVISIBLE);

		}
	}

	public void setLoadingVisibility(int visibility) {
		mLoading.setVisibility(visibility);
	}

	public LinearLayout getmActLayout() {
		return mActLayout;
	}

	/**
	 * Reads info.getActUniversities() without a null check on info, so info must not be null.
	 */
	public void updateHeader(int page, final ACTUserActivityInfo info) {
		List<ACTUniversity> actUniversities = info.getActUniversities();
		ACTUniversity universityOne=null;
		ACTUniversity universityTwo=null;
		ACTActivity actActivity=info.getActActivity();
		if(actActivity!=null){
			setTaskDescribe(actActivity.getActivityDesc());
		}
		// University rows are filled only when the list has exactly two entries; a list of one or
		// three leaves both local references null and both rows unchanged.
		if (actUniversities != null&&actUniversities.size()==2) {
			universityOne=actUniversities.get(0);
			universityTwo=actUniversities.get(1);
			if(universityOne!=null){
				// The integer count is turned into text by concatenating it with an empty string.
				setJoinMemberOneText(universityOne.getMindCount() + "");
				setJoinSchoolOneText(universityOne.getUniversityName());
				loadLayoutOneImg(universityOne.getVerImage());
			}
			if(universityTwo!=null){
				setJoinMemberTwoText(universityTwo.getMindCount() + "");
				setJoinSchoolTwoText(universityTwo.getUniversityName());
				loadLayoutTwoImg(universityTwo.getVerImage());
			}
		}
		ACTUser actUser=info.getActUser();
		// The school-specific color and today's count need a user and both universities; otherwise
		// the neutral branch below runs.
		if(actUser!=null&&universityOne!=null&&universityTwo!=null){
			// Any user whose university id differs from the first university's is treated as
			// belonging to the second, e.g. ids 7 and 9 with a user id of 12 still pick the second
			// one.
			if(actUser.getUniversityId()==universityOne.getId()){
				if(universityOne.getColor()==1){
					mSelectColor=Color.rgb(101, 213, 187);
					colorType=1;
				}else{
					mSelectColor=Color.rgb(242, 94, 94);
					colorType=2;
				}
				// The text shows today's completed count for the user's own school, wrapped in
				// parentheses.
				setTodayDayText("(本校已完成人数 "+universityOne.getTodayCount()+")");
			}else{
				if(universityTwo.getColor()==1){
					mSelectColor=Color.rgb(101, 213, 187);
					colorType=1;
				}else{
					mSelectColor=Color.rgb(242, 94, 94);
					colorType=2;
				}
				setTodayDayText("(本校已完成人数 "+universityTwo.getTodayCount()+")");
			}
		}else{
			// Neutral grey with colorType 0; the today line shows the activity's current time
			// converted to a day string by ZZTool, and stays unchanged if there is no activity.
			mSelectColor=Color.rgb(77, 77, 77);
			colorType=0;
			if(actActivity!=null){
				setTodayDayText("("+ZZTool.unixTimestampToDay(actActivity.getCurTime())+")");
			}
		}

	}
	/**
	 * Lets callers read the color choice from the last updateHeader call, for example to style
	 * related views consistently.
	 */
	public int getColorType(){
		return colorType;
	}


	public void setJoinMemberOneText(String number) {
		mTvJoinMemberOne.setText(number);
	}

	public void setJoinMemberTwoText(String number) {
		mTvJoinMemberTwo.setText(number);
	}

	public void setJoinSchoolOneText(String schoolName) {
		mTvJoinSchoolOne.setText(schoolName);
	}

	public void setJoinSchoolTwoText(String schoolName) {
		mTvJoinSchoolTwo.setText(schoolName);
	}

	public void setTodayDayText(String day) {
		mTvTodayDay.setText(day);
	}

	public void setTaskDescribe(String task) {
		mTvTaskDescribe.setText(task);
	}

	/**
	 * Hands the URL and target view to the app's ImageLoader with false as its third argument; the
	 * university image for slot one comes from getVerImage().
	 */
	public void loadLayoutOneImg(String url) {
		ImageLoader.loadImage(url, mJoinLayoutOne, false);
	}

	public void loadLayoutTwoImg(String url) {
		ImageLoader.loadImage(url, mJoinLayoutTwo, false);
	}

	/**
	 * The tab listeners go on the enclosing tab containers rather than on the text views, so taps
	 * on the underline area also count.
	 */
	public void setOnHotClickListener(OnClickListener listener) {
		this.findViewById(R.id.ll_header_hot).setOnClickListener(listener);
	}

	public void setOnNewClickListener(OnClickListener listener) {
		this.findViewById(R.id.ll_header_new).setOnClickListener(listener);
	}
}
