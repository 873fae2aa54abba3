/*
 * Shows each collected item as three consecutive list rows: a header with author and time, an
 * image row, and a text row. getCount triples the item count, getItem maps a position to item
 * position / 3, and getItemViewType picks the row kind by position % 3. One click listener, built
 * in the constructor, reads the item stored as a view tag and opens a screen chosen by the collect
 * type. That screen is started for a result, so the context must be an Activity. Items of collect
 * type 1 are filled from their collect note; the others are filled from their own user, image and
 * add time.
 */
package com.ralneria.zz.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.MindDetailActivity;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.entity.CollectContent;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.auctionActivity.activity.AuctionApplyActivity;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleWebViewActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTIntroductionActivity;
import com.ralneria.zz.events.payactivity.activity.PAYCommunityActivity;
import com.ralneria.zz.events.qaanddoonething.activity.QDHomeActivity;
import com.ralneria.zz.events.qaanddoonething.entity.QDArticle;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.SpStringUtil;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {

	private Context mContext;
	private List<CollectContent> mDataList;
	/**
	 * Shared by the avatar, content image, text and "check all" views; each view carries its data
	 * as a tag under a fixed key.
	 */
	private View.OnClickListener mListener;

	/**
	 * Request code passed to startActivityForResult, so the hosting Activity can recognise the
	 * result in onActivityResult.
	 */
	private static final int REQUEST_TO_COLLECT_DETAIL = 4;

	private static final int TYPE_COUNT = 3;

	/**
	 * Values match position % 3: the header comes first, then the image, then the text for each
	 * item.
	 */
	private static final int TYPE_RECORD_HEADER = 0,
			TYPE_RECORD_IMAGE = 1,
			TYPE_RECORD_CONTENT = 2;

	/**
	 * The content image's clip height is its width times this factor; with a screen width of 1080
	 * the clip is 1080 x 1080.
	 */
	private static final float SCALE_CONTENT_IMAGE = 1;

	public CollectionAdapter(Context contect) {
		mContext = contect;
		// Dispatches on the clicked view's id; the avatar and the three content views are handled
		// separately.
		mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				/* header */
				case R.id.iv_avatar: {
					// The user is the one getView stored on the avatar under tag_collect_avatar:
					// the note's author for type 1, otherwise the item's user.
					ZZUser user = (ZZUser) v
							.getTag(R.string.tag_collect_avatar);
					Intent intent = new Intent(mContext, UserHPActivity.class);
					intent.putExtra("extra_user_string", user.toString());
					mContext.startActivity(intent);
					break;
				}
				/*content*/
				case R.id.content_image:
				case R.id.tv_content:
				case R.id.tv_check_all_content: {
					// The image, the text and "check all" all store the whole item under the same
					// tag key, so all three open the same screen.
					CollectContent content = (CollectContent) v
							.getTag(R.string.tag_collect_content_image);
					int status = content.getCollectType();
					Intent intent = new Intent();
					// For collect type 1, the note's seed type picks the screen: 2 opens the web
					// view, 3 builds a QDArticle from the article id and type, and any other value
					// opens the mind detail page with page style 1.
					if (status == 1) {
						int type = content.getCollectNote().getSeedType();
						if (type == 2) {
							intent.setClass(mContext,
									DoubleWebViewActivity.class);
							intent.putExtra("mind_note_id",
									content.getUniqueId());
						} else if (type == 3) {
							long articleId = content.getCollectNote()
									.getArticleId();
							int articleType = content.getCollectNote()
									.getArticleType();
							QDArticle article = new QDArticle(articleId,
									articleType);
							intent.setClass(mContext, QDHomeActivity.class);
							intent.putExtra("article", article);
							intent.putExtra("note_pic", content
									.getCollectNote().getMindPicSmall());
							intent.putExtra("mind_note_id",
									content.getUniqueId());
						} else {
							intent.setClass(mContext, MindDetailActivity.class);
							intent.putExtra("extra_page_style",
									1);
							intent.putExtra("extra_mind_note_id",
									content.getUniqueId());
						}
					} else if (status == 2) {
						intent.setClass(mContext,
								ACTIntroductionActivity.class);
						// The same unique id is passed as an int here, as a long for type 3, and
						// as a String for type 4; each receiving screen expects its own form.
						intent.putExtra("activity_id",
								(int) content.getUniqueId());
					} else if (status == 3) {
						intent.setClass(mContext, PAYCommunityActivity.class);
						intent.putExtra("extra_is_update_data", false);
						intent.putExtra("extra_wares_id", content.getUniqueId());
					} else if (status == 4) {
						intent.setClass(mContext, AuctionApplyActivity.class);
						intent.putExtra("is_from_collect", true);
						intent.putExtra("activity_id",
								"" + content.getUniqueId());
					}
					((Activity) mContext).startActivityForResult(intent,
							REQUEST_TO_COLLECT_DETAIL);
					break;
				}
				}
			}
		};
	}

	public void setData(List<CollectContent> list) {
		mDataList = list;
	}

	/**
	 * Appends only when a list was already set and the new list is non-empty; otherwise the call
	 * has no effect, so setData must come first.
	 */
	public void addData(List<CollectContent> list) {
		// TODO 确保mDataList一定不为空：是不是该在构造函数中就初始化
		if (mDataList != null && list != null && list.size() > 0) {
			mDataList.addAll(list);
		}
	}

	public List<CollectContent> getData() {
		return mDataList;
	}

	@Override
	public int getCount() {
		// Each item takes three rows; for example, 4 items give 12 rows.
		return mDataList == null ? 0 : mDataList.size() * 3;
	}

	@Override
	public Object getItem(int position) {
		// For example, position 7 maps to item 2 and, through position % 3 = 1, to its image row;
		// positions beyond the data return null.
		position = position / 3;
		if (position >= 0) {
			if (position < mDataList.size()) {
				if (mDataList != null) {
					if (position < mDataList.size()) {
						return mDataList.get(position);
					}
				}
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The results 0, 1 and 2 match the TYPE constants. Because of this, ListView hands getView
		// only a convertView of the same type, and the holder casts in getView depend on that.
		return position % 3;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, which is three.
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectContent content = (CollectContent) getItem(position);
		int style = getItemViewType(position);
		switch (style) {
		case TYPE_RECORD_HEADER: {
			HeaderViewHolder vh;
			if (convertView == null) {
				vh = new HeaderViewHolder();
				convertView = View.inflate(mContext,
						R.layout.collect_record_header, null);
				vh.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				vh.tvNickname = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				vh.tvHabitName = (TextView) convertView
						.findViewById(R.id.tv_habit_name);
				vh.tvPostTime = (TextView) convertView
						.findViewById(R.id.tv_post_time);
				vh.tvHoldCount = (TextView) convertView
						.findViewById(R.id.tv_hold_count);
				vh.tvInsist = (TextView) convertView
						.findViewById(R.id.tv_insist);
				// 作者的V
				vh.ivAvatarAuthV = (ImageView) convertView.findViewById(R.id.iv_avatar_auth_v);
                convertView.setTag(vh);
			} else {
				vh = (HeaderViewHolder) convertView.getTag();

			}
			// First sets the badge from the item's own user; a collect note, when present,
			// overrides this below using the note's author.
			if (content.getUser() != null) {
				if (content.getUser().getId() == 676501L) {
					vh.ivAvatarAuthV.setVisibility(View.VISIBLE);
				} else {
					vh.ivAvatarAuthV.setVisibility(View.GONE);
				}

			} else {
				vh.ivAvatarAuthV.setVisibility(View.GONE);

			}

			// 收藏活习惯中的
			if (content.getCollectNote() != null) {
				if (content.getCollectNote().getUser() != null) {
					if (content.getCollectNote().getUser().getId() == 676501L) {
						vh.ivAvatarAuthV.setVisibility(View.VISIBLE);
					} else {
						vh.ivAvatarAuthV.setVisibility(View.GONE);
					}

				} else {
					vh.ivAvatarAuthV.setVisibility(View.GONE);
				}

			}

			// 默认图片
			vh.ivAvatar.setImageResource(R.drawable.avatar_default);
			// 状态为1是为习惯，直接设置活习惯的信息
			if (content.getCollectType() == 1) {
				vh.tvInsist.setVisibility(View.VISIBLE);
				vh.tvHabitName.setVisibility(View.VISIBLE);
				vh.tvHoldCount.setVisibility(View.VISIBLE);
				ImageLoader.loadImage(content.getCollectNote().getUser()
						.getAvatarSmall(), vh.ivAvatar, new ImageUtil.ClipRect(
						Tool.dip2px(48), Tool.dip2px(48)), true);
				vh.tvNickname.setText(SpStringUtil.genClickableUserName(
						mContext, content.getCollectNote().getUser(),
						ZZApplication.getContext().getResources()
								.getColor(R.color.text_color_second)));
				vh.tvHabitName.setText(SpStringUtil.genClickableHabitName(
						mContext, content.getCollectNote().getHabit()));
				vh.tvHoldCount.setText(String.format(
						Tool.getString(R.string.daycount_fmt), content
								.getCollectNote().getCheckInTimes()));
				// LinkMovementMethod is needed for the clickable spans in the name and habit text
				// to respond to taps.
				vh.tvHabitName.setMovementMethod(LinkMovementMethod
						.getInstance());
				vh.tvPostTime.setText(ZZTool.timeDateFmtNoTime(content
						.getCollectNote().getAddTime()));
				// put user info as tag
				vh.ivAvatar.setTag(R.string.tag_collect_avatar, content
						.getCollectNote().getUser());
			} else {
				ImageLoader.loadImage(content.getUser().getAvatarSmall(),
						vh.ivAvatar, new ImageUtil.ClipRect(Tool.dip2px(48), Tool
								.dip2px(48)), true);
				vh.tvNickname.setText(SpStringUtil.genClickableUserName(
						mContext, content.getUser(), ZZApplication.getContext()
								.getResources()
								.getColor(R.color.text_color_second)));
				vh.tvInsist.setVisibility(View.GONE);
				vh.tvHabitName.setVisibility(View.GONE);
				vh.tvHoldCount.setVisibility(View.GONE);
				// put user info as tag
				vh.ivAvatar.setTag(R.string.tag_collect_avatar,
						content.getUser());
				vh.tvPostTime.setText(ZZTool.timeDateFmtNoTime(content
						.getAddTime()));
			}

			vh.tvNickname.setMovementMethod(LinkMovementMethod.getInstance());

			vh.ivAvatar.setOnClickListener(mListener);
			break;
		}
		case TYPE_RECORD_IMAGE: {
			ImageViewHolder vh;
			if (convertView == null) {
				vh = new ImageViewHolder();
				convertView = View.inflate(mContext,
						R.layout.collect_record_pic, null);
				vh.contentImage = convertView.findViewById(R.id.content_image);
				vh.remainView = convertView.findViewById(R.id.remain_view);
				convertView.setTag(vh);
			} else {
				vh = (ImageViewHolder) convertView.getTag();
			}
			// Resets the background on every bind, because recycled rows may keep the state of
			// another item.
			vh.contentImage.setBackgroundResource(R.drawable.bg_bigimage_src);

			// status 为1是活习惯
			if (content.getCollectType() == 1) {
				// Visibility depends on the big picture, but the load prefers the cropped URL and
				// falls back to the big one when the cropped URL is empty.
				if (TextUtils.isEmpty(content.getCollectNote().getMindPicBig())) {
					vh.contentImage.setVisibility(View.GONE);
				} else {
					vh.contentImage.setVisibility(View.VISIBLE);
					vh.contentImage
							.setBackgroundResource(R.drawable.bg_bigimage_src);

					String url = content.getCollectNote().getMindPicCrop();
					url = TextUtils.isEmpty(url) ? content.getCollectNote()
							.getMindPicBig() : url;
					ImageLoader.loadImage(url, vh.contentImage,
							new ImageUtil.ClipRect(Tool.getScreenW(), (int) (Tool
									.getScreenW() * SCALE_CONTENT_IMAGE)));
				}
				// remainView is shown only when the note has no text, that is, when the text row
				// below will be hidden.
				if (!TextUtils.isEmpty(content.getCollectNote().getMindNote())) {
					vh.remainView.setVisibility(View.GONE);
				} else {
					vh.remainView.setVisibility(View.VISIBLE);
				}
			} else {
				// Items of other types load their collect image without a clip size.
				String url = content.getCollectImage();
				if (TextUtils.isEmpty(url)) {
					vh.contentImage.setVisibility(View.GONE);
				} else {
					vh.contentImage.setVisibility(View.VISIBLE);
					ImageLoader.loadImage(url, vh.contentImage, true);
				}
			}
			// The listener and tag are set even when the image is hidden, so a recycled row always
			// points at the current item.
			vh.contentImage.setOnClickListener(mListener);
			vh.contentImage.setTag(R.string.tag_collect_content_image, content);
			break;
		}
		case TYPE_RECORD_CONTENT: {
			ContentViewHolder vh;
			if (convertView == null) {
				vh = new ContentViewHolder();
				convertView = View.inflate(mContext,
						R.layout.collect_record_content, null);
				vh.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				vh.tvCheckAllContent = (TextView) convertView
						.findViewById(R.id.tv_check_all_content);
				convertView.setTag(vh);
			} else {
				vh = (ContentViewHolder) convertView.getTag();
			}
			// status == 1是活习惯的打卡记录
			if (content.getCollectType() == 1) {
				// Notes longer than 180 characters are cut to the first 180 plus "......", and
				// "check all" appears to open the full detail; a 200-character note shows 180
				// characters.
				String mindNote = content.getCollectNote().getMindNote();
				if (TextUtils.isEmpty(mindNote)) {
					vh.tvContent.setVisibility(View.GONE);
					vh.tvCheckAllContent.setVisibility(View.GONE);
				} else {
					vh.tvContent.setVisibility(View.VISIBLE);
					if (mindNote.length() > 180) {
						mindNote = mindNote.substring(0, 180) + "......";
						vh.tvCheckAllContent.setVisibility(View.VISIBLE);
						vh.tvCheckAllContent.setOnClickListener(mListener);
						vh.tvCheckAllContent.setTag(
								R.string.tag_collect_content_image, content);
					} else {
						// Short notes get 21, 8, 21 and 27 dp padding (left, top, right, bottom),
						// which is set only in this branch.
						vh.tvContent.setPadding(Tool.dip2px(21),
								Tool.dip2px(8), Tool.dip2px(21),
								Tool.dip2px(27));
						vh.tvCheckAllContent.setVisibility(View.GONE);
					}
					// Emoticon codes in the text are replaced through SmileyParser at the view's
					// current text size.
					vh.tvContent.setText(SmileyParser.replaceMiddle(mindNote,
							vh.tvContent.getTextSize()));
				}
			} else {
				vh.tvContent.setVisibility(View.GONE);
				vh.tvCheckAllContent.setVisibility(View.GONE);
			}
			// The text view always gets the listener and the current item, even when it is hidden.
			vh.tvContent.setOnClickListener(mListener);
			vh.tvContent
					.setTag(R.string.tag_collect_content_image, content);
			break;

		}

		}
		return convertView;
	}

	/**
	 * Holders for the three row kinds; each is stored as the tag of its inflated view and
	 * recovered when that view is recycled.
	 */
	private static class HeaderViewHolder {
		ImageView ivAvatar, ivAvatarAuthV;
		TextView tvNickname;
		TextView tvHabitName;
		TextView tvPostTime;
		TextView tvHoldCount;
		TextView tvInsist;
	}

	private static class ContentViewHolder {
		TextView tvContent;
		TextView tvCheckAllContent;
	}

	private static class ImageViewHolder {
		View contentImage, remainView;
	}
}
