/*
 * Shows a sequence of guide pages in a ViewPager, each built from a GuideDialogData list and
 * showing an image, a description and one action button, plus a row of dot indicators. setData
 * stores the list and makes the inner adapter rebuild every page. The adapter's instantiateItem
 * calls configView, which binds the page, tags it with its position, and then has configDotsView
 * redraw the dots and rewire the button. When a page is selected, the listener finds the child
 * whose tag matches and takes its button, so the button's label and action follow the visible
 * page. Dots and button handling only take effect after setDotLayout, because configDotsView does
 * nothing while the dot container is null.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.dialog.GuideDialogData;

import java.lang.ref.SoftReference;
import java.util.List;

public class GuideDialogPager extends ViewPager {
	private ImageView mImg;
	private List<GuideDialogData> mData;
	private HiAdapter adapter;
	private LinearLayout mDotLinearLayout;
	private TextView mDescribeTx;
	private Button mExpButton;
	private OnClickListener mBtnOnClickListener;

	public GuideDialogPager(Context context) {
		super(context);
		init();
	}

	public GuideDialogPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Inflates a page with no parent; the adapter attaches it to the pager itself.
	 */
	public View createView() {
		return View.inflate(getContext(), R.layout.dialog_vpi_guide, null);
	}

	/**
	 * Measures each child with unbounded height, then forces the pager to exactly the tallest
	 * child's height, so the pager wraps its pages instead of filling its parent; with no children
	 * yet the height is 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); ++i) {
			final View child = getChildAt(i);
			child.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			final int h = child.getMeasuredHeight();
			if (h > maxHeight)
				maxHeight = h;
		}
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void init() {
		adapter = new HiAdapter();
		this.setAdapter(adapter);
		this.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// configView tags each page with its position under the button id key.
				// Neighbouring pages are also built through configView, so mExpButton can point at
				// an off-screen page until this loop re-reads it from the page now selected.
				for (int i = 0; i < getChildCount(); ++i) {
					View child = getChildAt(i);
					if (Integer.valueOf(position).equals(child.getTag(R.id.dialog_btn_exp)))
						mExpButton = (Button) child.findViewById(R.id.dialog_btn_exp);
				}
				configDotsView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	/**
	 * Clears and rebuilds the whole dot row on every call, then sets the button label and click
	 * action for position.
	 */
	private void configDotsView(int position) {
		if (mDotLinearLayout != null) {
			if (mDotLinearLayout.getChildCount() > 0)
				mDotLinearLayout.removeAllViews();
			final int itemCount = getItemCount();
			// With one page or none, no dots are drawn and the button gets the same label and
			// listener as the last page.
			if (itemCount > 1) {
				for (int i = 0; i < getItemCount(); ++i) {
					View dot = new View(getContext());
					// Uses getCurrentItem rather than position, so when a neighbouring page is
					// being built the highlighted dot still marks the visible page.
					if (i == getCurrentItem())
						dot.setBackgroundResource(R.drawable.white_dot);
					else
						dot.setBackgroundResource(R.drawable.gray_dot);
					// Each dot is 8dp square with a 5dp margin on both sides, so each dot takes
					// 18dp of row width.
					LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
							Tool.dip2px(8), Tool.dip2px(8));
					img_params.setMargins(Tool.dip2px(5), 0, Tool.dip2px(5), 0);
					mDotLinearLayout.addView(dot, img_params);
				}

				// Example with 3 pages: position 2 gets the last-page label and the external
				// listener, while positions 0 and 1 get the other label and a listener that
				// smooth-scrolls to position + 1.
				if (position == itemCount - 1) {
					mExpButton.setText("我知道啦");
					// If no external listener was set, the button keeps whatever listener an
					// earlier call gave it.
					if (mBtnOnClickListener != null)
						mExpButton.setOnClickListener(mBtnOnClickListener);
				} else {
					mExpButton.setText("继续");
					mExpButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setCurrentItem(position + 1, true);
						}

					});

				}
			} else {
				mExpButton.setText("我知道啦");
				if (mBtnOnClickListener != null)
					mExpButton.setOnClickListener(mBtnOnClickListener);
			}
		}
	}

	/**
	 * Returns 0 while no list has been set, which makes the adapter report no pages.
	 */
	public int getItemCount() {
		return mData == null ? 0 : mData.size();
	}

	public void setDotLayout(LinearLayout ll) {
		mDotLinearLayout = ll;
	}

	/**
	 * Makes this page's button the current mExpButton. When position is at or past the list size,
	 * the image and text keep what the view showed before, which matters because views are reused.
	 */
	public void configView(View view, int position) {
		mImg = (ImageView) view.findViewById(R.id.dialog_iv_guide);
		mExpButton = (Button) view.findViewById(R.id.dialog_btn_exp);
		mDescribeTx = (TextView) view.findViewById(R.id.dialog_tx_desc);
		view.setTag(R.id.dialog_btn_exp, position);
		if (mData.size() > position) {
			GuideDialogData data = mData.get(position);
			mImg.setBackgroundResource(data.getResid());
			mDescribeTx.setText(data.getDescribe());
		}
		configDotsView(position);
	}

	public void setBtnOnClickListener(OnClickListener btnOnClickListener) {
		mBtnOnClickListener = btnOnClickListener;
	}

	/**
	 * Keeps the list by reference, so later changes to it only show after another
	 * notifyDataSetChanged.
	 */
	public void setData(List<GuideDialogData> data) {
		mData = data;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Caches at most one detached page in a soft reference for reuse, and forces all pages to be
	 * rebuilt after a data change.
	 */
	private final class HiAdapter extends PagerAdapter {
		private SoftReference<View> mViewCacheRef;
		private int mChildCount = 0;

		@Override
		public void notifyDataSetChanged() {
			// Seeds the countdown used by getItemPosition. For example, with 3 items the next 3
			// calls answer POSITION_NONE, so the pager drops and recreates those pages; later
			// calls fall back to the default.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			View v = null;
			// The cached view comes from the last destroyItem and may already have been reclaimed,
			// in which case a new page is inflated. Clearing the reference after reuse stops the
			// same view from being handed out twice.
			if (mViewCacheRef != null) {
				v = mViewCacheRef.get();
				if (v != null) {
					configView(v, position);
					((ViewGroup) view).addView(v);
					mViewCacheRef.clear();
					return v;
				}
			}
			v = createView();
			configView(v, position);
			((ViewPager) view).addView(v);
			return v;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Keeps only the most recently destroyed page and replaces any older cached one.
			mViewCacheRef = new SoftReference<View>((View) object);
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);

		}

	}

}
