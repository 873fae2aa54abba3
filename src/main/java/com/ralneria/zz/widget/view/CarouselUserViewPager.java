/*
 * Shows user quotations in a pager that seems endless. The adapter reports Integer.MAX_VALUE pages
 * and maps each position to a quotation by modulo, and setData starts at size * 200 so the user
 * can swipe either way. Each page shows the user's avatar, nickname and quotation, and tapping the
 * avatar or the name opens that user's home page unless the id matches ZZUser.getMe(). Live page
 * views are kept by position, so onPageScrolled can crossfade the two pages around the scroll
 * offset. With one quotation or none, paging is turned off.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.entity.Quotation;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CarouselUserViewPager extends ZZViewPager {

	private List<Quotation> mList;
	/**是否可滑动，可跳点**/
	private boolean ifScroll = true;
	/**
	 * Holds the live pages by adapter position. instantiateItem fills it and destroyItem clears
	 * it, so it holds only pages the pager still keeps.
	 */
	private HashMap<Integer, View> mChildrenViews = new LinkedHashMap<Integer, View>();
	private View mLeft, mRight;
	private Context mContext;

	public CarouselUserViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setScrollPriority(true);
	}

	public CarouselUserViewPager(Context context) {
		this(context, null);
	}

	public void setData(List<Quotation> list) {
		this.mList = list;
		// A new adapter on every call rebuilds all pages for the new list.
		setAdapter(new ImageAdapter());
		if (mList != null && mList.size() > 1) {
			ifScroll = true;
			setPagingEnabled(true);
			// E.g. 5 quotations start at position 1000, and 1000 % 5 = 0, so the first quotation
			// shows with room to swipe back.
			setCurrentItem(mList.size() * 200);
		} else {
			ifScroll = false;
			setPagingEnabled(false);
		}
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		if (mList != null && mList.size() > 1) {
			// Near-zero offsets are snapped to 0, so a settled page is drawn fully opaque.
			if (isSmall(positionOffset))
				positionOffset = 0;
			mLeft = findViewFromObject(position);
			mRight = findViewFromObject(position + 1);
			// The left page's alpha goes from 1 to 0 and the right page's from 0 to 1. E.g. offset
			// 0.25 gives alphas 0.75 and 0.25.
			animateAlpha(mLeft, mRight, positionOffset);
		}
	}

	public View findViewFromObject(int position) {
		return mChildrenViews.get(position);
	}

	private boolean isSmall(float positionOffset) {
		return Math.abs(positionOffset) < 0.0001;
	}

	protected void animateAlpha(View left, View right, float positionOffset) {
		if (left != null) {
			ViewHelper.setAlpha(left, 1 - positionOffset);
		}
		if (right != null) {
			ViewHelper.setAlpha(right, positionOffset);
		}
	}

	public class ImageAdapter extends PagerAdapter {

		public ImageAdapter() {
		}

		@Override
		public int getCount() {
			// With data, the count is effectively unbounded. Real content repeats through the modulo in
			// instantiateItem.
			return mList == null || mList.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View convertView = LayoutInflater.from(mContext).inflate(
					R.layout.header_community_user, null);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.user_iv_avator);
			TextView tvNickName = (TextView) convertView
					.findViewById(R.id.user_tv_user_name);
			TextView tvUserSay = (TextView) convertView
					.findViewById(R.id.user_tv_user_say);
			// The position modulo the list size picks the quotation, e.g. position 1003 with 5
			// quotations gives index 3.
			final Quotation quotation = mList.get(position % mList.size());

			// The small avatar is used, falling back to the big one when the small URL is empty.
			String avatar = TextUtils.isEmpty(quotation.getUser().getAvatarSmall()) ? quotation.getUser().getAvatarBig() : quotation.getUser().getAvatarSmall();
			// The avatar image is loaded with a 30dp by 30dp ClipRect.
			ImageLoader.loadImage(avatar, imageView, new ImageUtil.ClipRect(Tool.dip2px(30), Tool.dip2px(30)),true);
			tvNickName.setText(quotation.getUser().getNickName());
			tvUserSay.setText(quotation.getBannerQuotation());
			tvNickName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZZUser user = quotation.getUser();
					// Skips opening when the quotation's user has the same id as ZZUser.getMe().
					// Otherwise the user is passed as its toString form, with sync set to false.
					if(user.getId() != ZZUser.getMe().getId()) {
						String userStr = user.toString();
						Intent intent = new Intent(getContext(), UserHPActivity.class);
						intent.putExtra("extra_user_string", userStr);
						intent.putExtra("extra_user_sync", false);
						mContext.startActivity(intent);
					}

				}
			});
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZZUser user = quotation.getUser();
					if(user.getId() != ZZUser.getMe().getId()) {
						String userStr = user.toString();
						Intent intent = new Intent(getContext(), UserHPActivity.class);
						intent.putExtra("extra_user_string", userStr);
						intent.putExtra("extra_user_sync", false);
						mContext.startActivity(intent);
					}

				}
			});
			container.addView(convertView);
			// Recorded so that findViewFromObject can reach this page during scrolls.
			mChildrenViews.put(position, convertView);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Removing by position keeps the map limited to pages the pager still holds.
			mChildrenViews.remove(position);
		}
	}

}
