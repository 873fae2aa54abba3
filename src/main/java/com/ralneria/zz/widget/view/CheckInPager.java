/*
 * Drives a pager of check-in pages, one page per entry in a CheckInManager's check-in map, all
 * inflated from the same layout. setCheckInManager sets the page count and the selected page.
 * configView looks up each page's entry at its position plus the manager's offset, and uses it to
 * set the date text, icon and note button. configView also stores each page's ring views and note
 * button by position, so the ring and loading methods can later act on one page by index. Taps on
 * the icon and the note button are passed to listeners set from outside.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.checkin.CheckInManager;
import com.ralneria.zz.entity.checkin.RichCheckIn;
import com.ralneria.zz.uiframework.widget.ViewPager4SameItem;
import com.ralneria.zz.util.ZZTool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.Map;

public class CheckInPager extends ViewPager4SameItem {
	private Context mContext;
	private CheckInManager mCheckInManager;
	/**
	 * Page count, copied from the check-in map's size in setCheckInManager and refreshUI; it stays
	 * 0 until a manager is set.
	 */
	private int mItemNum;
	private ImageView mOutRingImgFront, mOutRingImgBack;

    /**
     * Per-position views saved by configView: this map holds the image_gray_ring view, the back
     * map the image_green_ring view and the note map the record button. Configuring a position
     * again replaces its entry.
     */
    private HashMap<Integer, ImageView> mViewMapFront = new HashMap<Integer, ImageView>();
    private HashMap<Integer, ImageView> mViewMapBack = new HashMap<Integer, ImageView>();
    private HashMap<Integer, Button> mViewMapNote = new HashMap<Integer, Button>();
	/**
	 * These hold the views of the most recently configured page; each configView call overwrites
	 * them.
	 */
	private ImageView mCheckImgBtn;
	private Button mAddImgNoteBtn;
	private TextView mCheckDateTextView;

	public CheckInPager(Context context) {
		super(context);
		init(context);
	}

	public CheckInPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CheckInPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context pContext) {
		mContext = pContext;
		// No manager is set yet, so mItemNum is 0 and the pager starts with no pages.
		notifyDataSetChanged();
	}

	@Override
	public View createView() {
		return inflateView(R.layout.vpi_checkin, null);
	}

	@Override
	public int getItemCount() {
		return mItemNum;
	}

	@Override
	public void configView(View itemView, final int position) {

        mCheckDateTextView = (TextView)itemView.findViewById(R.id.tv_checkin_date);
        mCheckImgBtn = (ImageView)itemView.findViewById(R.id.image_check_in);
		mAddImgNoteBtn = (Button)itemView.findViewById(R.id.tv_checkin_record);
        mOutRingImgBack = (ImageView)itemView.findViewById(R.id.image_green_ring);
		mOutRingImgFront = (ImageView)itemView.findViewById(R.id.image_gray_ring);

        mViewMapBack.put(position, mOutRingImgBack);
        mViewMapFront.put(position, mOutRingImgFront);
        mViewMapNote.put(position, mAddImgNoteBtn);


		Map<Integer, RichCheckIn> checkInList = mCheckInManager.getCheckInList();
        // The page position is shifted by the manager's offset to get the map key, so an offset of
        // 2 makes page 0 show entry 2.
        int checkInPos = position + mCheckInManager.getOffset();
		// With no entry for the key, the page's date, icon and note button keep whatever state
		// they already had.
		if (checkInList != null && checkInList.containsKey(checkInPos)) {
			RichCheckIn checkIn = checkInList.get(checkInPos);
            mCheckDateTextView.setText(ZZTool.getMonthAndDay(checkIn.getCheckinTime(), false));
			// Type 0 means not checked in. Type 1 shows the note button. Any other type gets the
			// check_in icon with the note button hidden.
			switch (checkIn.getCheckInType()) {
				case 0: {
					mAddImgNoteBtn.setVisibility(View.INVISIBLE);
					mCheckImgBtn.setImageResource(R.drawable.check_out);
					break;
				}
				case 1: {
					mAddImgNoteBtn.setVisibility(View.VISIBLE);
					mCheckImgBtn.setImageResource(R.drawable.check_in);
					break;
				}
				default: {
					mAddImgNoteBtn.setVisibility(View.INVISIBLE);
					mCheckImgBtn.setImageResource(R.drawable.check_in);
					break;
				}
			}
		}

		mCheckImgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnCheckInBtnClickListener != null) {
					mOnCheckInBtnClickListener.onClick(v);
				}
			}
		});

		mAddImgNoteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnAddImgNoteBtnClickListener != null) {
					// Always reports true; the page position is not passed on.
					mOnAddImgNoteBtnClickListener.onClick(true);
				}
			}
		});
	}

	public void setOutRingView(int position, boolean isVisibility) {
		if (mViewMapFront.get(position) != null) {
			mViewMapFront.get(position).setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
		}
	}

    public void setOutRingBackView(int position, boolean isVisibility) {
        if (mViewMapBack.get(position) != null) {
            mViewMapBack.get(position).setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

	public void setAddNoteView(final int position) {
		if (mViewMapNote.get(position) != null) {
			mViewMapNote.get(position).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns the front ring into a spinner. It is shown and its alpha is reset to 1, because
	 * endOutImgLoadingAnim fades it to 0. Its image is swapped to load_ring, and it turns about
	 * its centre once per second at a linear rate for Integer.MAX_VALUE repeats. Any exception is
	 * only printed.
	 */
	public void startOutImgLoadingAnim(int position) {
		try {
			ImageView imageView = mViewMapFront.get(position);
			if (imageView != null) {
				mViewMapFront.get(position).setVisibility(View.VISIBLE);
				ViewHelper.setAlpha(imageView, 1f);
				mViewMapFront.get(position).setImageResource(R.drawable.load_ring);
				RotateAnimation mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mRotateAnimation.setRepeatCount(Integer.MAX_VALUE);
				mRotateAnimation.setDuration(1000);
				mRotateAnimation.setInterpolator(new LinearInterpolator());
				mViewMapFront.get(position).startAnimation(mRotateAnimation);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	public void endOutImgLoadingAnim(int position) {
		if (mViewMapFront.get(position) != null) {
			// The property animation leaves the view's alpha at 0 after it finishes; the rotation
			// is then cleared.
			final ImageView ringView = mViewMapFront.get(Integer.valueOf(position));
			// For these 500 ms the fade plays while the rotation is still turning.
			ObjectAnimator fade = ObjectAnimator.ofFloat(ringView, "alpha", 1f, 0f);
			fade.setDuration(500);
			fade.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					ringView.clearAnimation();
				}
			});
			fade.start();
		}
	}

	/**
	 * Fades the front ring out over 500 ms with a view animation, which setFillAfter holds at its
	 * end state, then clears the animation when it ends. Unlike hideOutRing, the view's visibility
	 * is left unchanged.
	 */
	public void cancelOutRingAnim(final int position) {
		AlphaAnimation aa = new AlphaAnimation(1f, 0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		if (mViewMapFront.get(position) != null) {
			mViewMapFront.get(position).startAnimation(aa);
			aa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mViewMapFront.get(position).clearAnimation();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}
	/**
	 * INVISIBLE keeps the ring's layout space, so the rest of the page does not shift.
	 */
	public void hideOutRing(int position) {
		if (mViewMapFront.get(position) != null) {
			mViewMapFront.get(position).setVisibility(View.INVISIBLE);
		}
	}

	private View inflateView(int resource, ViewGroup viewGroup) {
		return LayoutInflater.from(mContext).inflate(resource, viewGroup);
	}

	public void setCheckInManager(CheckInManager pCheckInManager) {
		// Opens on the last page, so a map of 5 entries selects item 4.
		setCheckInManager(pCheckInManager, pCheckInManager.getCheckInList().size() - 1);
	}

	public void setCheckInManager(CheckInManager pCheckInManager, int currentItem) {
		mCheckInManager = pCheckInManager;
		mItemNum = mCheckInManager.getCheckInList().size();
		notifyDataSetChanged();
		// Jumps to the page without a scroll animation.
		setCurrentItem(currentItem, false);
	}

	public void refreshUI() {
		// This must run before mItemNum is updated, because it uses the old page count to find how
		// far the current page sits from the last one.
		int tDayOffset = mCheckInManager.getHasJoinedDay() - (mItemNum - getCurrentItem() - 1);
		mItemNum = mCheckInManager.getCheckInList().size();
		notifyDataSetChanged();
		// Keeps the same distance from the last page. If getHasJoinedDay returns the same value
		// both times, it cancels out. Old count 5, current item 3 and new count 6 then give 6 - (5
		// - 3 - 1) - 1 = 4.
		setCurrentItem(
				mItemNum - (mCheckInManager.getHasJoinedDay() - tDayOffset) - 1,
                false);
	}

	public void setOnCheckInBtnClickListener(
			OnCheckInBtnClickListener onCheckInBtnClickListener) {
		this.mOnCheckInBtnClickListener = onCheckInBtnClickListener;
	}

	public void setOnAddImgNoteBtnClickListener(
			OnAddImgNoteBtnClickListener onAddImgNoteBtnClickListener) {
		this.mOnAddImgNoteBtnClickListener = onAddImgNoteBtnClickListener;
	}

	public interface OnCheckInBtnClickListener {
		void onClick(View buttonView);
	}

	public interface OnAddImgNoteBtnClickListener {
		void onClick(boolean isChecked);
	}

	private OnCheckInBtnClickListener mOnCheckInBtnClickListener;
	private OnAddImgNoteBtnClickListener mOnAddImgNoteBtnClickListener;
}
