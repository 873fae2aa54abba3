/*
 * Shows a ranked list of users in data order: each row has a 1-based rank, a prize image for the
 * top three, an avatar, a nickname and the user's check-in count in days. setData supplies the
 * list; a null list shows no rows. Rows are reused through a holder stored as the view tag.
 */
package com.ralneria.zz.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.List;

public final class DarenAdapter extends BaseAdapter {

	private List<ZZUser> mData;

	/**
	 * The context is not kept; views are inflated with the application context.
	 */
	public DarenAdapter(Context context) {

	}

	public List<ZZUser> getData() {
		return mData;
	}

	public void setData(List<ZZUser> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public ZZUser getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the user's hashCode, so equal users give equal ids.
		return mData.get(position).hashCode();
	}

	private class ViewHolder {
		public TextView mNickName;
		public TextView mRanking;
		public ImageView mAvatar;
		public TextView mSignature;
		public ImageView mPrizeImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(ZZApplication.getContext())
					.inflate(R.layout.lvi_darenbang, null);
			vh = new ViewHolder();
			vh.mRanking = (TextView) convertView
					.findViewById(R.id.board_tv_ranking);
			vh.mAvatar = (ImageView) convertView
					.findViewById(R.id.board_iv_avator);
			vh.mNickName = (TextView) convertView
					.findViewById(R.id.board_tv_user_name);
			vh.mSignature = (TextView) convertView
					.findViewById(R.id.board_tv_user_signature);
			vh.mPrizeImg = (ImageView) convertView
					.findViewById(R.id.board_Img_prize);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final ZZUser user = getItem(position);

		// The rank is one more than the position: position 0 shows "1".
		vh.mRanking.setText(position + 1 + "");
		// The first three positions get their prize images; all other rows clear the background,
		// so a recycled row does not keep a prize.
		if (position == 0)
			vh.mPrizeImg.setBackgroundResource(R.drawable.daren_ranking01);
		else if (position == 1)
			vh.mPrizeImg.setBackgroundResource(R.drawable.daren_ranking02);
		else if (position == 2)
			vh.mPrizeImg.setBackgroundResource(R.drawable.daren_ranking03);
		else
			vh.mPrizeImg.setBackgroundDrawable(null);

		// Resets the avatar before the asynchronous load, so a recycled row does not show the
		// previous user's picture.
		vh.mAvatar.setImageResource(R.drawable.avatar_default);

		ImageLoader.loadImage(user.getAvatarSmall(), vh.mAvatar,
				new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);
		vh.mNickName.setText(user.getNickName());
		// The label is built from the user's check-in count, in the form "已坚持N天".
		vh.mSignature.setText("已坚持" + user.getCheckinTimes() + "天");
		

		return convertView;
	}
}
