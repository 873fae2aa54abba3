/*
 * Check-in page header that inflates its own layout and only finds its child views in
 * onFinishInflate, so every later method relies on that callback having run. It exposes the
 * pull-to-refresh pager and the animation layout, and it runs scale and fade animations for the
 * expanding ring, check-in and cancel. It also formats a hold count, and it forwards per-position
 * image and text access and the image-list task to the embedded CalendarCheckInLayout.
 * refreshStatisticPage switches the count label between a highlighted style and a plain style,
 * depending on a stored flag.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.ralneria.zz.R;
import com.ralneria.zz.localstore.StaticDataStore;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class CheckInHeaderLayout extends RelativeLayout {
	private PullToRefreshViewPager mPullToRefreshViewPager;
	private RelativeLayout mAnimLayout;
	private Context mContext;
	private ImageView mImageRing;

	private TextView mTvHoldCount;

	private LinearLayout mCalendarLayout;

	private CalendarCheckInLayout mCheckInLayout;
	
	public OnCheckInSuccListener mOnCheckInSuccListener;

	public CheckInHeaderLayout(Context context) {
		this(context, null);
	}

	public CheckInHeaderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckInHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		// With attachToRoot set to true, the inflated children are added directly under this
		// RelativeLayout.
		LayoutInflater.from(mContext).inflate(
				R.layout.check_in_header_layout, this, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The framework calls onFinishInflate only when this view itself is inflated from XML, and
		// only then are these fields set.
		mPullToRefreshViewPager = (PullToRefreshViewPager) findViewById(R.id.pull_refresh_viewpager);
		// Ends any refreshing state, so the pager starts without a refresh indicator.
		mPullToRefreshViewPager.onRefreshComplete();

		mAnimLayout = (RelativeLayout) findViewById(R.id.check_in_anim_layout);
		// The ring is looked up inside the animation layout, so its id only needs to be unique
		// there.
		mImageRing = (ImageView) mAnimLayout
				.findViewById(R.id.outRingImg_front_trans);

		mCalendarLayout = (LinearLayout) findViewById(R.id.pager_layout_community_and_calendar);
		
		mCheckInLayout = (CalendarCheckInLayout) findViewById(R.id.checkLayout);
		mTvHoldCount = (TextView) findViewById(R.id.pager_tree_sub);
	}

	public void startLayoutAnim(Animator.AnimatorListener listener) {
		// Shows the layout, then grows the ring to 3.6 times its size while fading it out, over
		// 680 ms.
		mAnimLayout.setVisibility(View.VISIBLE);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(mImageRing, "scaleX", 1, 3.6f),
				ObjectAnimator.ofFloat(mImageRing, "scaleY", 1, 3.6f),
				ObjectAnimator.ofFloat(mImageRing, "alpha", 1, 0));
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(680).start();
		// Added after start(), but it still receives the end of the 680 ms animation, which comes
		// later.
		animatorSet.addListener(listener);
	}

	public void setAnimLayoutVisibility(int visibility) {
		mAnimLayout.setVisibility(visibility);
	}

	public RelativeLayout getAnimLayout() {
		return mAnimLayout;
	}

	public PullToRefreshViewPager getPullToRefreshViewPager() {
		return mPullToRefreshViewPager;
	}
	
	public interface OnCheckInSuccListener {
		void onCheckInSucc();
	}
	
	public void setOnCheckInSuccListener(OnCheckInSuccListener l) {
		mOnCheckInSuccListener = l;
	}

	/**
	 * 取消动画
	 * 
	 * @param canceledImage
	 */
	public void startCancelAnim(final ImageView canceledImage) {
		// Shrinks the image to zero in both axes over 330 ms, then sets it to GONE so it no longer
		// takes space.
		ObjectAnimator funRatingOxAnimatorX = ObjectAnimator.ofFloat(
				canceledImage, "scaleX", 1, 0);
		ObjectAnimator funRatingOxAnimatorY = ObjectAnimator.ofFloat(
				canceledImage, "scaleY", 1, 0);
		funRatingOxAnimatorX.setDuration(330);
		funRatingOxAnimatorY.setDuration(330);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(funRatingOxAnimatorX).with(funRatingOxAnimatorY);
		animatorSet.start();

		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				canceledImage.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * 打卡动画
	 * 
	 * @param checkInImage
	 */
	public void startCheckInAnim(ImageView checkInImage) {
		// Made visible first because startCancelAnim leaves the image GONE; it then grows from
		// zero to full size over 680 ms.
		checkInImage.setVisibility(View.VISIBLE);
		ObjectAnimator cancelAnimatorX = ObjectAnimator.ofFloat(
				checkInImage, "scaleX", 0, 1);
		ObjectAnimator cancelAnimatorY = ObjectAnimator.ofFloat(
				checkInImage, "scaleY", 0, 1);
		cancelAnimatorX.setDuration(680);
		cancelAnimatorY.setDuration(680);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(cancelAnimatorX).with(cancelAnimatorY);
		animatorSet.start();

	}

	public void setHoldCount(int holdCount) {
		// The format resource receives holdCount as its only argument.
		mTvHoldCount.setText(String.format(
				mContext.getString(R.string.count_detail_fmt), holdCount));
	}

	public ImageView getImageView(int position) {
		// Delegates to the calendar layout, which decides which positions are valid.
		return mCheckInLayout.getImageView(position);
	}

	public TextView getTextView(int position) {
		return mCheckInLayout.getTextView(position);
	}

	public void setTodayTextColor(TextView textView, int color) {
		mCheckInLayout.setTextColor(textView, color);
	}

	public void setCalendarLayoutListener(OnClickListener onClickListener) {
		mCalendarLayout.setOnClickListener(onClickListener);
	}

	public void startTask(List<ImageView> mImgList) {
		// The list is handed over through setData before startTask is called on the object that
		// setData returns.
		mCheckInLayout.setData(mImgList).startTask();

	}
	
	public void refreshStatisticPage() {
		// This null check covers calls made before onFinishInflate has found the label.
		if (mTvHoldCount != null) {
			// Until the statistic page has been shown, the label gets a rounded background and
			// white 10sp text; after that the background is cleared and the text becomes 13sp in
			// the third text colour.
			if (!StaticDataStore.getHasShowStatisticPage()) {
				mTvHoldCount.setBackgroundResource(R.drawable.bg_roundcorner_text_10);
				mTvHoldCount.setTextColor(getResources().getColor(R.color.white));
				mTvHoldCount.setTextSize(10);
			} else {
				mTvHoldCount.setBackgroundResource(0);
				mTvHoldCount.setTextColor(getResources().getColor(R.color.text_color_third));
				mTvHoldCount.setTextSize(13);
			}
			
		}
			
	}

}
