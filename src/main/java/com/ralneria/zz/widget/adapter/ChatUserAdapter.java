/*
 * Supplies rows for a user list grouped by sort letter, with a pinned section header that sits
 * above the list. getView reuses rows through a holder and shows a badge for type-2 users. Tapping
 * the avatar opens that user's home page. The group letter is shown only on the first row of each
 * group, found by a linear scan in getPositionForSection. The pinned-header methods take positions
 * one higher than the data index, for a header row, and read titles from mFirstNameList. For that
 * reason, setData must run before setFirstNameListData, which rebuilds the titles from the data.
 */
package com.ralneria.zz.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.view.PinnedHeaderListView;

import java.util.List;

public final class ChatUserAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

	private List<ZZUser> mData;

	/**
	 * Holds one sort-letter string per row, at the same index as mData; configurePinnedHeader
	 * reads it at position - 1.
	 */
	private List<String> mFirstNameList;

	/**
	 * -1 means no position is recorded; getPinnedHeaderState returns 0 (gone) for an adjusted
	 * position equal to this value.
	 */
	private int mLocationPosition = -1;

	private Context mContext;

	public ChatUserAdapter(Context context, List<String> firstNameList) {
		this.mFirstNameList = firstNameList;
		this.mContext = context;
	}

	/**
	 * Adopts the given list, empties it and refills it with each user's sort letters in data
	 * order, so the caller's list contents are replaced; for example, users sorted as "A", "B"
	 * give ["A", "B"]. mData must already be set, because the loop reads its size.
	 */
	public void setFirstNameListData(List<String> firstNameList) {
		this.mFirstNameList = firstNameList;
		this.mFirstNameList.clear();
		for (int i = 0; i < mData.size(); i++) {
			this.mFirstNameList.add(mData.get(i).getSortLetters());
		}
	}

	public List<ZZUser> getData() {
		return mData;
	}

	public void setData(List<ZZUser> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		// A null data list counts as empty, so the list shows nothing before setData.
		return getData() == null ? 0 : getData().size();
	}

	@Override
	public ZZUser getItem(int position) {
		return getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public TextView mNickName;
		public TextView tvLetter;
		public ImageView mAvatar;
		public TextView mSignature;
		public ImageView mAvatar_auth_v;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled view is reused only when it carries a holder tag; otherwise a fresh row is
		// inflated and tagged.
		if (convertView != null && (convertView.getTag() != null)) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ZZApplication.getContext())
					.inflate(R.layout.lvi_user_initiate_chat, null);
			holder.mAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avator);
			holder.mAvatar_auth_v = (ImageView) convertView
					.findViewById(R.id.avatar_auth_v);
			holder.mNickName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.mSignature = (TextView) convertView
					.findViewById(R.id.tv_user_signature);
			holder.tvLetter = (TextView) convertView
					.findViewById(R.id.catalog);

			convertView.setTag(holder);
		}

		final ZZUser user = getItem(position);
		// Type 2 shows the badge; INVISIBLE rather than GONE keeps the badge's space in the layout
		// for all other users.
		if (user != null && user.getType() == 2) {
			holder.mAvatar_auth_v.setVisibility(View.VISIBLE);
		} else {
			holder.mAvatar_auth_v.setVisibility(View.INVISIBLE);
		}
		// Resets the avatar before the asynchronous load, so a recycled row does not briefly show
		// the previous user's picture.
		holder.mAvatar.setImageResource(R.drawable.avatar_default);
		// The listener captures this row's user and passes its toString form to the home page as
		// "extra_user_string".
		holder.mAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user != null) {
					Intent intent = new Intent(mContext, UserHPActivity.class);
					intent.putExtra("extra_user_string", user.toString());
					mContext.startActivity(intent);
				}
			}

		});
		ImageLoader.loadImage(user.getAvatarSmall(), holder.mAvatar,
				new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);
		holder.mNickName.setText(user.getNickName());

		// The letter header is shown only on the first row of its group; rows without a sort
		// letter never show it.
		if (!TextUtils.isEmpty(user.getSortLetters())) {
			// 获取当前分类的排序字母
			int section = user.getSortLetters().toUpperCase().charAt(0);
			// section holds the character code of the upper-cased first letter; for "b" it is 'B'
			// (66), and the header is visible only if this row is the first whose letter starts
			// with B.
			if (position == getPositionForSection(section)) {// 如果在ListView中的位置刚好等于
																// 分类的排序字母位置，那么tvLetter显示分类的字母
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(user.getSortLetters());
			}// 反之隐藏tvLetter
			else {
				holder.tvLetter.setVisibility(View.GONE);
			}
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 获取指定position的排序字母
	 */
	public int getSectionForPosition(int position) {
		// Returns the first character as-is, without upper-casing; getPinnedHeaderState
		// upper-cases it before comparing.
		return getData().get(position).getSortLetters().charAt(0);
	}

	/**
	 * 获取对应字母在ListView首次出现的位置
	 */
	public int getPositionForSection(int section) {
		// Scans every row on each call, skipping empty letters and comparing upper-cased first
		// characters; returns -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getData().get(i).getSortLetters();
			if (TextUtils.isEmpty(sortStr)) {
				continue;
			}
			char firstChar = sortStr.toUpperCase().charAt(0);// 首字母
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getPinnedHeaderState(int position) {

		// Header (negative positions will throw an
		// ArrayIndexOutOfBoundsException)
		position--;

		// 0: gone, 1: visible, 2: pushed up
		if (position < 0) {
			// Position 0 is the list's own header row, so no pinned header is drawn there.
			return 0;
		}
		if ((mLocationPosition != -1) && (mLocationPosition == position)) {
			return 0;
		}

		// Clears any recorded position before computing the state for this row.
		mLocationPosition = -1;
		int section = Character.toUpperCase(getSectionForPosition(position));
		// The next group starts at the following row when its upper-cased first character differs;
		// on the last row there is no next group, the result is -1 and the header stays visible (1).
		int nextSectionPosition = -1;
		if (position + 1 < getCount()
				&& Character.toUpperCase(getSectionForPosition(position + 1)) != section) {
			nextSectionPosition = position + 1;
		}
		// nextSectionPosition is either -1 or position + 1, so this returns 2 (pushed up) exactly
		// when the next row starts a different group; with letters A, A, B, adjusted row 1 gives 2
		// and row 0 gives 1.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Uses the same one-row offset as getPinnedHeaderState, so mFirstNameList must match the
		// current data or titles go stale or the index runs out of range.
		String title = mFirstNameList.get(position - 1);
		TextView textView = (TextView) header
				.findViewById(R.id.friends_list_header_text);
		textView.setText(title);
	}

}
