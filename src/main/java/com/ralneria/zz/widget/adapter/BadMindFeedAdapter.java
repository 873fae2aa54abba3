/*
 * Binds a list of MindFeed items (note, publisher, habit, likes and comments) to feed rows and
 * handles the actions started from those rows. getView inflates or reuses a row through
 * ViewHolder, fills it from the feed, and wires listeners that open other activities, like or
 * unlike, comment, share or delete. Posting a comment, liking, unliking and deleting a feed change
 * the in-memory feed and redraw first, then call the server and reverse the local change in the
 * error callback. One BottomPostBar, one copy popup and the fields mPopupWindowAttachedFeed,
 * mClipBoardText and mCmtsMore are shared by all rows, so each holds whatever the most recent row
 * or click set. Callers supply the list through setData before the list view asks for rows.
 */
package com.ralneria.zz.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.CommentDetailActivity;
import com.ralneria.zz.activity.FeedLikersActivity;
import com.ralneria.zz.activity.MindDetailActivity;
import com.ralneria.zz.activity.PhotoEditorActivity;
import com.ralneria.zz.activity.SimpleWebViewActivity;
import com.ralneria.zz.activity.TreeActivity;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.db.option.FindMindOption;
import com.ralneria.zz.entity.ShareEntity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.Comment;
import com.ralneria.zz.entity.mindnote.Like;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.event.ContractHabitEvent;
import com.ralneria.zz.events.contractactivity.activity.ContractIntroduceActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractPlayingActivity;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractIsJoin;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleWebViewActivity;
import com.ralneria.zz.events.qaanddoonething.activity.QDHomeActivity;
import com.ralneria.zz.events.qaanddoonething.entity.QDArticle;
import com.ralneria.zz.events.qaanddoonething.widget.dialog.QDDialog;
import com.ralneria.zz.events.readactivity.activity.JoinReadActivity;
import com.ralneria.zz.localstore.MindNoteStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BaseDropWindowAdapter;
import com.ralneria.zz.uiframework.widget.ListPopupWindow;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.NoUnderLineClickableSpan;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.SpStringUtil;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.dialog.BottomPostBar;
import com.ralneria.zz.widget.dialog.ShareNewDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * mData is held by reference: setData stores the caller's list, and addData, the delete dialog and
 * the comment trimming in getView change that list or its feeds in place, so the caller sees every
 * such change.
 */
public class BadMindFeedAdapter extends BaseAdapter {
	private static final int REQUEST_CODE_SHARE_MIND_FEED = 110;
	/**
	 * Per instance, so each adapter's requests carry the tag it was built with. It is passed as
	 * the request tag on the network calls here.
	 */
	private String TAG;

	/**
	 * Source-screen codes. mWhere holds one of them, and it only selects which analytics event
	 * name a comment, like or detail-page open reports; an unmatched value reports nothing for
	 * comments and likes.
	 */
	public static final int WHERE_OTHER = 0;
	public static final int WHERE_SAMLL = 1;
	public static final int WHERE_BANNER = 2;
	public static final int WHERE_CHEOSEN = 3;
	public static final int WHERE_HOT = 4;
	public static final int WHERE_FRIEND = 5;
	public static final int WHERE_NEWS = 6;
	public static final int WHERE_USER = 7;

	/**
	 * Defaults to WHERE_HOT, and the two constructors that take no where argument leave it there
	 * until setFromWhere is called.
	 */
	private int mWhere = WHERE_HOT;
	/**
	 * Filled only by the two constructors that take a where argument; the copy popup fetches the
	 * service itself when this is still null.
	 */
	private ClipboardManager mClipboard;

	private Context mContext;

	/**
	 * One listener shared by every row's extra-tag layout; it reads the MindNote that getView
	 * stored on the clicked view under tag_community_extra_tag.
	 */
	private View.OnClickListener mListener;

	/**
	 * scale for feed image
	 */
	private static final float SCALE_CONTENT_IMAGE = 1;

	/**
	 * May be null until setData; getCount then reports 0 and getItem returns null.
	 */
	private List<MindFeed> mData;
	/**
	 * Number of liker avatars that fit in one like row, computed once in the constructor from the
	 * screen width.
	 */
	private int mMaxCount4LikeGroup;

	/**
	 * A single comment input bar for the whole list; the target feed and the comment being replied
	 * to travel with it as a CmtDataBean set by showPostCommentBar.
	 */
	private BottomPostBar mPostCommentBar;

	private OnDeleteNoteListener mOnDeleteNoteListener;
	/**
	 * When true, long notes are not cut, the image height follows the loaded picture, and tapping
	 * the image opens the photo viewer instead of a detail page.
	 */
	private boolean mIsDetailPage;
	/**
	 * When true, a row shows at most 3 comments instead of 10, and new comments past the third go
	 * into the feed's more-comments list.
	 */
	private boolean mIsCommentLimited;

	/**
	 * Popup with a copy item; shown from a long press on a note and copies mClipBoardText.
	 */
	private ListPopupWindow mCopyDropWindow;
	/**
	 * Feed of the most recent More-button click; the delete dialog reads it, so it must be set
	 * before showDeleteFeedDialog runs.
	 */
	private MindFeed mPopupWindowAttachedFeed;
	/**
	 * Text of the last long-pressed note view, written just before the copy popup is shown.
	 */
	private String mClipBoardText;
	/**
	 * When true, rows use the check-in layout and the content image width is reduced by a 20 dp
	 * side distance.
	 */
	private Boolean mShowOtherView = false;
	/**
	 * One of the conditions for starting the share-guide animation; only setIsDown changes it.
	 */
	private boolean isDown = false;
	/**
	 * Overwritten by each getView call with that row's more-comments list, so after a layout pass
	 * it holds the list of the row bound last.
	 */
	private List<Comment> mCmtsMore;

	/**
	 * Delegates with isDetailPage false and isCommentLimited true, then records the source screen
	 * and fetches the clipboard service.
	 */
	public BadMindFeedAdapter(Context context, int where, String bigVPageTag) {
		this(context, false, true, bigVPageTag);
		mWhere = where;
		mClipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		TAG = bigVPageTag;
	}

	/**
	 * Same as the three-argument form, and also selects the check-in row layout through
	 * mShowOtherView.
	 */
	public BadMindFeedAdapter(Context context, int where,
			boolean isCheckinOtherOpShow, String bigVPageTag) {
		this(context, false, true, bigVPageTag);
		mWhere = where;
		mClipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		mShowOtherView = isCheckinOtherOpShow;
		TAG = bigVPageTag;
	}

	/**
	 * Passes the page flags through; mWhere stays WHERE_HOT and mClipboard stays null until the
	 * copy popup needs it.
	 */
	public BadMindFeedAdapter(Context context, boolean isDetailPage,
			boolean isCommentLimited, boolean isCheckinOtherOpShow,
			String bigVPageTag) {
		this(context, isDetailPage, isCommentLimited, bigVPageTag);
		mShowOtherView = isCheckinOtherOpShow;
		TAG = bigVPageTag;

	}

	/**
	 * Builds the shared post bar with its OK handler, the copy popup and the extra-tag listener.
	 * mContext is assigned before BottomPostBar and the popup are created, since both are built
	 * with it.
	 */
	public BadMindFeedAdapter(Context context, boolean isDetailPage,
			boolean isCommentLimited, String bigVPageTag) {
		mIsDetailPage = isDetailPage;
		mIsCommentLimited = isCommentLimited;
		TAG = bigVPageTag;
		initMaxCount4LikeGroup();
		mContext = context;
		mPostCommentBar = new BottomPostBar(mContext, false);
		// The OK handler reads and clears the input. A blank trimmed text only shows a toast and
		// leaves the bar open; otherwise it builds a local Comment from the current user, with the
		// replied comment's poster and id, or null and -1 when the comment goes to the feed
		// itself.
		mPostCommentBar.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mPostCommentBar.getTextInput().trim();
				mPostCommentBar.clearInput();
				if (!TextUtils.isEmpty(content)) {
					CmtDataBean bean = (CmtDataBean) mPostCommentBar
							.getAttachedData();
					final Comment beCmtedCmt = bean.mBeCmtedCmt;
					final Comment comment = Comment.createComment(ZZUser
							.getMe(), beCmtedCmt == null ? null : beCmtedCmt
							.getPoster(), beCmtedCmt == null ? -1 : beCmtedCmt
							.getId(), bean.mFeed.getMindNote().getId(), content);
					// The count is read before commentCountPlus below. Example: a note counting 2
					// comments gets the new one in its visible list; at 3 the fourth goes to the
					// more-comments list, which getView draws beneath the first three.
					if (mIsCommentLimited) {
						if (bean.mFeed.getMindNote().getCommentCount() < 3) {
							bean.mFeed.addComment(comment);
						} else {
							bean.mFeed.addMoreComment(comment);
						}
					} else {
						bean.mFeed.addComment(comment);
					}
					bean.mFeed.getMindNote().commentCountPlus();
					// Holds the publisher's IM user; commentFeed sends the chat notice there when
					// the comment has no at-user.
					final String myIMUser = bean.mFeed.getPublisher()
							.getIMUser();
					// Redraws before the request so the comment appears at once; commentFeed later
					// merges the server copy into the same Comment object.
					notifyDataSetChanged();
					commentFeed(content, comment, myIMUser, bean.mFeed);
					mPostCommentBar.dismiss();
					// Reports an analytics event whose name depends on the source screen and on
					// whether this is a reply to another comment.
					switch (mWhere) {
					case WHERE_OTHER:
						MobclickAgent.onEvent(mContext,
								beCmtedCmt == null ? "COMMENT_FEED_STRAIGHTLY_FORM_OTHER"
										: "COMMENT_FEED_WITH_AT_FORM_OTHER");
						break;
					case WHERE_SAMLL:
						MobclickAgent.onEvent(mContext,
								beCmtedCmt == null ? "COMMENT_FEED_STRAIGHTLY_FORM_SMALL"
										: "COMMENT_FEED_WITH_AT_FORM_SMALL");
						break;
					case WHERE_BANNER:
						MobclickAgent.onEvent(mContext,
								beCmtedCmt == null ? "COMMENT_FEED_STRAIGHTLY_FORM_BANNER"
										: "COMMENT_FEED_WITH_AT_FORM_BANNER");
						break;
					case WHERE_CHEOSEN:
						MobclickAgent.onEvent(mContext,
								beCmtedCmt == null ? "COMMENT_FEED_STRAIGHTLY_FORM_CHOSEN"
										: "COMMENT_FEED_WITH_AT_FORM_CHOSEN");
						break;
					case WHERE_HOT:
						MobclickAgent.onEvent(mContext,
								beCmtedCmt == null ? "COMMENT_FEED_STRAIGHTLY_FORM_HOT"
										: "COMMENT_FEED_WITH_AT_FORM_HOT");
						break;
					case WHERE_FRIEND:
						MobclickAgent.onEvent(mContext,
								beCmtedCmt == null ? "COMMENT_FEED_STRAIGHTLY_FORM_FRIEND"
										: "COMMENT_FEED_WITH_AT_FORM_FRIEND");
						break;
					case WHERE_NEWS:
						MobclickAgent.onEvent(mContext,
								beCmtedCmt == null ? "COMMENT_FEED_STRAIGHTLY_FORM_NEWS"
										: "COMMENT_FEED_WITH_AT_FORM_NEWS");
						break;
					case WHERE_USER:
						MobclickAgent.onEvent(mContext,
								beCmtedCmt == null ? "COMMENT_FEED_STRAIGHTLY_FORM_USER"
										: "COMMENT_FEED_WITH_AT_FORM_USER");
						break;
					default:
					}
				} else {
					Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		initPopupWindow();

		// Only the extra-tag layout is handled, and only for source type 8, which opens
		// JoinReadActivity with the note's source id as activity_id; other source types and a
		// missing tag do nothing.
		mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.layout_extra_tag:
					MindNote mindNote = (MindNote) v
							.getTag(R.string.tag_community_extra_tag);
					if (mindNote != null) {
						switch (mindNote.getSourceType()) {
						case 8:// 活动
							Intent intent = new Intent(mContext,
									JoinReadActivity.class);
							intent.putExtra("extra_from_checkin", true);
							intent.putExtra("activity_id",
									mindNote.getSourceId());
							intent.putExtra("extra_from_out_read", true);
							mContext.startActivity(intent);
							MobclickAgent.onEvent(mContext,
									"READ_MIND_NOTE_SUFFIX");
							break;
						}

					}
					break;
				}

			}
		};
	}

	/**
	 * Changes only the analytics event names used by later clicks; rows are not redrawn.
	 */
	public void setFromWhere(int where) {
		mWhere = where;
	}

	/**
	 * Sends the comment to the server. On success with mFlag set, the server comment gets the
	 * current user as poster and is merged into the local one; a response without the flag leaves
	 * the local comment as it is. A background thread then stores it in the local database, waits
	 * one second and sends a chat notice to the at-user's IM id or, with no at-user, to the
	 * publisher.
	 */
	private void commentFeed(String content, final Comment comment,
			final String myIMUser, final MindFeed feed) {
		MindNoteAPI.commentFeed(comment.getMindNoteId(),
				comment.getBeCommentedId(), content,
				new RequestResultListener() {
					@Override
					public void requestSuccess(String result) {
						final DataBean bean = MindNoteAPI
								.parseCommentFeed(result);
						if (bean.mFlag) {
							// The server copy fills in the local comment on the main thread, where
							// the rows read it.
							final Comment beanComment = (Comment) bean.mData;
							beanComment.setPoster(ZZUser.getMe());
							comment.onPostSucceed(beanComment);
							notifyDataSetChanged();
							new HiThread() {
								@Override
								public void run() {
									// This runs on a background thread. The local database is
									// updated; a database failure is only logged and does not stop
									// the chat message.
									try {
										FindMindOption
												.getInstance()
												.addComments(beanComment,
														beanComment
																.getMindNoteId());
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									ChatPage.sendCommentOrLikeText(
											"zz#msg#type#comment#",
											comment.getBeAtUser() == null ? myIMUser
													: comment.getBeAtIMUserId());
								}
							}.start();
						}
					}

					@Override
					public void requestError(VolleyError e) {
						// The comment added before the request is taken back from its feed.
						removeComment(feed, comment);
						Tool.showToast("评论失败");
					}
				}, TAG);
	}

	/**
	 * Returns the live list, not a copy; changes to it show only after notifyDataSetChanged.
	 */
	public List<MindFeed> getData() {
		return mData;
	}

	/**
	 * The popup list comes from the textview_op_copy string array; only position 0 acts, copying
	 * mClipBoardText and showing a toast.
	 */
	private void initPopupWindow() {

		mCopyDropWindow = new ListPopupWindow(mContext) {

			@Override
			public BaseAdapter createListAdapter() {
				return new BaseDropWindowAdapter(getContext(), getContext()
						.getResources().getStringArray(
								R.array.textview_op_copy));
			}

		};
		mCopyDropWindow
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (arg2 == 0) {
							if (mClipboard != null) {
								mClipboard.setText(mClipBoardText);
							} else {
								mClipboard = (ClipboardManager) mContext
										.getSystemService(Context.CLIPBOARD_SERVICE);
								mClipboard.setText(mClipBoardText);
							}
							Tool.showToast(mContext
									.getString(R.string.text_copy_already));
						}
					}
				});
	}

	/**
	 * Free width after a 119 dp margin divided by a 33.2 dp slot, with integer division. Example:
	 * on a 1080 px screen where dip2px gives 357 and 100, (1080 - 357) / 100 = 7 avatars.
	 */
	private void initMaxCount4LikeGroup() {
		mMaxCount4LikeGroup = (Tool.getScreenW() - Tool.dip2px(119.0f))
				/ Tool.dip2px(33.2f);
	}

	/**
	 * Stores the reference without redrawing; the caller calls notifyDataSetChanged.
	 */
	public void setData(List<MindFeed> data) {
		mData = data;
	}

	/**
	 * Does nothing when either list is null, and does not redraw.
	 */
	public void addData(List<MindFeed> data) {
		if (mData != null && data != null) {
			mData.addAll(data);
		}
	}

	/**
	 * The index goes straight to List.addAll, which throws IndexOutOfBoundsException for an index
	 * below 0 or above the current size.
	 */
	public void addData(int index, List<MindFeed> data) {
		if (mData != null && data != null) {
			mData.addAll(index, data);
		}
	}

	/**
	 * Builds or reuses the row, then binds it from the feed in a fixed order: header, content
	 * image, question mark, note text, likes and comments with their action buttons, and the extra
	 * tag. Every branch sets visibility and listeners both ways because views come back reused
	 * from other positions.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// 20 dp on check-in layouts, otherwise 0; subtracted from the screen width when sizing the
		// content image.
		int sideDistance = 0;
		if (mShowOtherView) {

			sideDistance = Tool.dip2px(20);
		}
		// A view without a tag is inflated afresh; this includes the empty placeholder returned
		// for a null feed, which carries no ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			if (mShowOtherView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.checkin_lvi_mindfeed, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lvi_mindfeed, null);
			}

			vh = new ViewHolder();
			vh.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
			vh.mAvatar_auth_v = (ImageView) convertView
					.findViewById(R.id.avatar_auth_v);

			vh.mNickName = (TextView) convertView.findViewById(R.id.nickname);
			vh.mHabitName = (TextView) convertView
					.findViewById(R.id.habit_name);
			vh.mPostTime = (TextView) convertView.findViewById(R.id.post_time);
			vh.mCheckCount = (TextView) convertView
					.findViewById(R.id.check_count);

			vh.mContent = (TextView) convertView.findViewById(R.id.content);
			vh.mCheckAllContent = (TextView) convertView
					.findViewById(R.id.check_all_content);
			/*
			 * 给content的image 设置高度
			 */
			vh.mContentImage = convertView.findViewById(R.id.content_image);
			// The square height is set only when a row is inflated. Example: a 1080 px screen with
			// a 60 px side distance gives 1080 * 1 - 60 = 1020 px; on a detail page the height is
			// set after the picture loads.
			LayoutParams params = vh.mContentImage.getLayoutParams();
			if (!mIsDetailPage) {
				params.height = (int) ((float) Tool.getScreenW()
						* SCALE_CONTENT_IMAGE - sideDistance);
			}

			vh.mLikeBtn = convertView.findViewById(R.id.btn_like);
			vh.mLikeIc = convertView.findViewById(R.id.ic_like);
			vh.mCommentIc = convertView.findViewById(R.id.ic_comment);
			vh.mTreeIc = convertView.findViewById(R.id.ic_tree);
			vh.mMoreIc = convertView.findViewById(R.id.ic_more);
			vh.mCommentBtn = convertView.findViewById(R.id.btn_comment);
			vh.mMoreBtn = convertView.findViewById(R.id.btn_more);
			vh.mThreeBtn = convertView.findViewById(R.id.btn_tree);
			vh.mLikeCount = (TextView) convertView
					.findViewById(R.id.tv_like_count);
			vh.mCmtCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);

			vh.mLikeGroup = (LinearLayout) convertView
					.findViewById(R.id.like_group);
			vh.mCmtGroup = (LinearLayout) convertView
					.findViewById(R.id.comments_group);
			vh.mCmtGroupMore = (LinearLayout) convertView
					.findViewById(R.id.comments_group_more);

			vh.mContentBg = convertView.findViewById(R.id.find_text_bg);
			vh.mCommentBg = convertView.findViewById(R.id.comment_text_bg);
			vh.mCheckAllComments = (TextView) convertView
					.findViewById(R.id.check_all_comments);
			vh.mMoreLikeAvatar = convertView.findViewById(R.id.more_like_avatar);
			vh.mOpGroup = (LinearLayout) convertView.findViewById(R.id.op_group);

			vh.mQuestionMark = (ImageView) convertView
					.findViewById(R.id.offical_question_mark);
			vh.mGuideView = convertView.findViewById(R.id.guide_to_share);
			vh.mTvExtraTag = (TextView) convertView
					.findViewById(R.id.tv_extra_tag);
			vh.mLayoutExtraTag = (LinearLayout) convertView
					.findViewById(R.id.layout_extra_tag);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// A null feed, from a position past the end or a null entry in the list, is drawn as a
		// bare empty View.
		final MindFeed feed = (MindFeed) getItem(position);
		if (feed == null) {
			convertView = new View(mContext);
			return convertView;
		}
		// Publisher type 2 shows the badge; INVISIBLE keeps its space so the header layout does
		// not shift.
		if (feed.getPublisher().getType() == 2) {
			vh.mAvatar_auth_v.setVisibility(View.VISIBLE);
		} else {
			vh.mAvatar_auth_v.setVisibility(View.INVISIBLE);
		}
		final int seedType = feed.getMindNote().getSeedType();
		// For the publisher with id 676501 and seed types TWO or THREE, the action row, like group
		// and comment background are hidden; every other case shows them again, which reused rows
		// need.
		if (feed.getPublisher().getId() == 676501) {
			if (seedType == MindNote.TYPE_TWO
					|| seedType == MindNote.TYPE_THREE) {
				vh.mOpGroup.setVisibility(View.GONE);
				vh.mLikeGroup.setVisibility(View.GONE);
				vh.mCommentBg.setVisibility(View.GONE);
			} else {
				vh.mOpGroup.setVisibility(View.VISIBLE);
				vh.mLikeGroup.setVisibility(View.VISIBLE);
				vh.mCommentBg.setVisibility(View.VISIBLE);
			}
		} else {
			vh.mOpGroup.setVisibility(View.VISIBLE);
			vh.mLikeGroup.setVisibility(View.VISIBLE);
			vh.mCommentBg.setVisibility(View.VISIBLE);
		}

		// The default avatar is set before the load so a reused row does not show the previous
		// user's face while the new one loads.
		vh.mAvatar.setImageResource(R.drawable.avatar_default);
		ImageLoader.loadImage(feed.getPublisher().getAvatarSmall(),
				vh.mAvatar,
				new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);

		// Other users' avatars open their home page; the current user's own avatar gets a null
		// listener, which also clears one left by a reused row.
		vh.mAvatar
				.setOnClickListener(feed.getPublisher().getId() != ZZUser
						.getMe().getId() ? (new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								UserHPActivity.class);
						intent.putExtra("extra_user_string",
								feed.getPublisher().toString());
						mContext.startActivity(intent);
					}
				}) : null);
		vh.mNickName.setText(SpStringUtil.genClickableUserName(mContext,
				feed.getPublisher(), ZZApplication.getContext().getResources()
						.getColor(R.color.text_color_second)));
		vh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());
		vh.mHabitName.setText(SpStringUtil.genClickableHabitName(mContext,
				feed.getHabit()));
		vh.mHabitName.setMovementMethod(LinkMovementMethod.getInstance());
		vh.mPostTime.setText(ZZTool.timeDateFmtNoTime(feed.getMindNote()
				.getAddTime()));
		vh.mCheckCount.setText(String.format(
				Tool.getString(R.string.daycount_fmt),
				Integer.valueOf(feed.getCheckinTimes())));
		List<Like> likes = feed.getLikes();
		List<Comment> cmts = feed.getComments();
		// The shared field now points at this row's more-comments list; clearMoreComments and
		// later binds depend on it.
		mCmtsMore = feed.getMoreComments();
		// true when every comment of the note is already loaded
		boolean singleCommentMode = cmts == null
				|| cmts.size() >= feed.getMindNote().getCommentCount();
		// Stays null on a detail page whose note has no big picture, so the content views then get
		// no click action.
		View.OnClickListener toDetailPageListener = null;
		View.OnClickListener toSimpleWebViewPageListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SimpleWebViewActivity.class);
				intent.putExtra("url_webview",
						feed.getMindNote().getUrl());
				intent.putExtra("url_title",
						feed.getMindNote().getURLTitle());
				mContext.startActivity(intent);
			}
		};
		// Clears the feed's more-comments list, hands the feed over through the application's
		// transporter and opens the comment detail page. The cast requires mContext to be an
		// Activity.
		final View.OnClickListener toDetailCommentListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				feed.clearMoreComment();
				((ZZApplication) ((Activity) mContext).getApplication())
						.getMindFeedTransporter().push(feed);
				Intent intetent = new Intent(mContext,
						CommentDetailActivity.class);

				intetent.putExtra("extra_target_user_id",
						feed.getPublisher().getId());
				intetent.putExtra("extra_habit_id", feed
						.getHabit().getId());
				intetent.putExtra("extra_mind_note_id", feed
						.getMindNote().getId());
				mContext.startActivity(intetent);
				MobclickAgent.onEvent(mContext, "VIEW_OPTION_OTHERS");
			}
		};
		// Off the detail page: seed type TWO opens the web page for the note id, THREE opens the
		// article page with a QDArticle built from the note, and any other type pushes the feed
		// and opens MindDetailActivity. seedType is captured when the row is bound.
		if (!mIsDetailPage) {

			toDetailPageListener = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (seedType == MindNote.TYPE_TWO) {
						long mindnoteId = feed.getMindNote().getId();
						Intent intent2 = new Intent(mContext,
								DoubleWebViewActivity.class);
						intent2.putExtra("mind_note_id",
								mindnoteId);
						mContext.startActivity(intent2);
					} else if (seedType == MindNote.TYPE_THREE) {
						long articleId = feed.getMindNote().getArticleId();
						int articleType = feed.getMindNote().getArticleType();
						long mindNoteId = feed.getMindNote().getId();
						QDArticle qdArticle = new QDArticle(articleId, articleType);
						Intent intent = new Intent(mContext, QDHomeActivity.class);
						intent.putExtra("article", qdArticle);
						intent.putExtra("note_pic", feed.getMindNote().getPicSmall());
						intent.putExtra("mind_note_id", mindNoteId);
						mContext.startActivity(intent);
					} else {
						((ZZApplication) ((Activity) mContext).getApplication())
								.getMindFeedTransporter().push(feed);
						Intent intetent = new Intent(mContext,
								MindDetailActivity.class);
						intetent.putExtra("extra_page_style", 0);
						intetent.putExtra(
								"extra_mind_note_id", feed
										.getMindNote().getId());
						intetent.putExtra(
								"extra_target_user_id",
								feed.getPublisher().getId());
						intetent.putExtra("extra_habit_id",
								feed.getHabit().getId());
						mContext.startActivity(intetent);
						// BANNER falls through to CHEOSEN and neither reports an event, nor does
						// USER.
						switch (mWhere) {
						case WHERE_OTHER:
							MobclickAgent.onEvent(mContext,
									"VIEW_OPTION_OTHERS");
							break;
						case WHERE_SAMLL:
							MobclickAgent.onEvent(mContext,
									"VIEW_OPTION_OTHERS");
							break;
						case WHERE_BANNER:

						case WHERE_CHEOSEN:

							break;
						case WHERE_HOT:

							MobclickAgent.onEvent(mContext, "VIEW_OPTION_HOT");
							break;
						case WHERE_FRIEND:
							MobclickAgent.onEvent(mContext,
									"VIEW_OPTION_OTHERS");

							break;
						case WHERE_NEWS:

							MobclickAgent.onEvent(mContext,
									"VIEW_OPTION_OTHERS");
							break;
						case WHERE_USER:

							break;
						default:
						}
					}
				}
			};
		} else if (!TextUtils.isEmpty(feed.getMindNote().getPicBig())) {
			toDetailPageListener = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent photoIntent = new Intent(mContext,
							PhotoEditorActivity.class);
					photoIntent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
					photoIntent.putExtra("extra_image_path", feed.getMindNote()
							.getPicBig());
					mContext.startActivity(photoIntent);
					((Activity) mContext).overridePendingTransition(
							R.anim.zoom_in, 0);
				}
			};
		}

		// Without a big picture the image area is hidden and keeps its previous click listener,
		// which is unreachable while hidden.
		if (TextUtils.isEmpty(feed.getMindNote().getPicBig())) {
			vh.mContentImage.setVisibility(View.GONE);
		} else {
			vh.mContentImage.setVisibility(View.VISIBLE);
			if (!mIsDetailPage) {
				vh.mContentImage
						.setBackgroundResource(R.drawable.bg_bigimage_src);
				String picUrl;
				int networkType = Tool.getNetworkType();
				if (networkType == 1 || networkType == 2
						|| networkType == -1) {
					picUrl = feed.getMindNote().getPicCrop();
				} else {
					picUrl = feed.getMindNote().getPicCrop();
				}
				// The crop URL falls back to the big picture when the note has none; the load is
				// clipped to a square the width of the screen.
				if (picUrl == null) {
					picUrl = feed.getMindNote().getPicBig();
				}
				ImageLoader.loadImage(picUrl, vh.mContentImage,
						new ImageUtil.ClipRect(Tool.getScreenW(), (int) ((float) Tool
								.getScreenW() * 1f)));

			} else {
				// On a detail page the load runs only while the view has no background, so a
				// reused view that already holds one is not reloaded. The picture is read back
				// from the background once shown. Example: 1080 px width, no side distance, an 800
				// x 600 picture gives 1080 * 600 / 800 = 810 px height.
				if (vh.mContentImage.getBackground() == null) {
					vh.mContentImage
							.setBackgroundResource(R.drawable.bg_bigimage);
					final int imageSideDistance = sideDistance;

					ImageLoader.loadImage(feed.getMindNote().getPicBig(),
							vh.mContentImage, null, false,
							new ImageLoader.OnImageDisplayedListener() {

								@Override
								public void onImageDisplayed(View view,
										int cacheType) {
									LayoutParams params = view
											.getLayoutParams();
									Drawable drawable = view.getBackground();
									params.height = (int) (((float) Tool
											.getScreenW() - imageSideDistance) * ((float) drawable
											.getIntrinsicHeight() / (float) drawable
											.getIntrinsicWidth()));
								}
							});
				}

			}
			// May be null, which clears any earlier listener on this view.
			vh.mContentImage.setOnClickListener(toDetailPageListener);
		}

		// Shown for any non-zero seed type while the store flag is still true. A click shows the
		// team dialog, stores false and hides this mark; other visible rows keep theirs until they
		// are bound again.
		if (seedType != 0
				&& MindNoteStore.getZZTeamActivityFirstShow() == true) {
			vh.mQuestionMark.setVisibility(View.VISIBLE);
			vh.mQuestionMark.setImageResource(R.drawable.question_mark);
			vh.mQuestionMark.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog();
					MindNoteStore.saveZZTeamActivityFirstShow(false);
					vh.mQuestionMark.setVisibility(View.GONE);

				}
			});
		} else {
			vh.mQuestionMark.setVisibility(View.GONE);
		}
		// Notes with a URL always show the link label in green that opens the web page. A note
		// over 180 characters off the detail page is cut to 180 plus six dots, and the link then
		// opens the detail page instead. Example: a 200-character note shows its first 180.
		if (feed.getMindNote().getUrl() != null) {
			vh.mCheckAllContent.setVisibility(View.VISIBLE);
			vh.mCheckAllContent.setText("查看详情");
			vh.mCheckAllContent.setTextColor(Color.rgb(61, 204, 121));
			vh.mCheckAllContent.setOnClickListener(toSimpleWebViewPageListener);
			/*
			 * 给findfeed设置显示的内容
			 */
			if (TextUtils.isEmpty(feed.getMindNote().getNote())) {
				vh.mContent.setVisibility(View.GONE);
			} else {
				vh.mContent.setVisibility(View.VISIBLE);
				String content = feed.getMindNote().getNote();
				if (content.length() > 180 && !mIsDetailPage) {
					content = content.substring(0, 180);
					content += "......";
					vh.mCheckAllContent.setVisibility(View.VISIBLE);
					vh.mCheckAllContent
							.setOnClickListener(toDetailPageListener);
				}
				vh.mContent.setText(SmileyParser.replaceMiddle(content,
						vh.mContent.getTextSize()));
				vh.mContent.setOnClickListener(toDetailPageListener);
				vh.mContent
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View view) {
								// Copies what the view shows, so a cut note copies the cut text
								// with its dots. Returning true keeps the click from firing after
								// the long press; the popup is offset a third of the screen width
								// to the right.
								mClipBoardText = ((TextView) view).getText()
										.toString();
								mCopyDropWindow.showAsDropDown(view,
										ZZTool.getScreenW() / 3, 0);

								return true;
							}
						});
			}
		} else {
			// Without a URL the grey label appears only for notes cut at 180 characters, and is
			// hidden for empty or short notes.
			vh.mCheckAllContent.setVisibility(View.VISIBLE);
			vh.mCheckAllContent.setText("查看更多");
			vh.mCheckAllContent.setTextColor(Color.rgb(173, 178, 187));

			/*
			 * 给findfeed设置显示的内容
			 */
			if (TextUtils.isEmpty(feed.getMindNote().getNote())) {
				vh.mContent.setVisibility(View.GONE);
				vh.mCheckAllContent.setVisibility(View.GONE);
			} else {
				vh.mContent.setVisibility(View.VISIBLE);
				String content = feed.getMindNote().getNote();
				if (content.length() > 180 && !mIsDetailPage) {

					content = content.substring(0, 180);
					content += "......";
					vh.mCheckAllContent.setVisibility(View.VISIBLE);
					vh.mCheckAllContent
							.setOnClickListener(toDetailPageListener);
				} else {
					vh.mCheckAllContent.setVisibility(View.GONE);
				}
				vh.mContent.setText(SmileyParser.replaceMiddle(content,
						vh.mContent.getTextSize()));
				vh.mContent.setOnClickListener(toDetailPageListener);
				vh.mContent
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View view) {
								mClipBoardText = ((TextView) view).getText()
										.toString();
								mCopyDropWindow.showAsDropDown(view,
										ZZTool.getScreenW() / 3, 0);

								return true;
							}
						});
			}
		}

		// Likes, comments and the action buttons are bound for any publisher other than 676501,
		// and for that publisher only with seed types ONE or ZERO; otherwise this whole block is
		// skipped.
		if ((feed.getPublisher().getId() != 676501)
				|| seedType == MindNote.TYPE_ONE || seedType == MindNote.TYPE_ZERO) {
			boolean likeEmpty = (likes == null || likes.isEmpty());
			if (likeEmpty) {
				vh.mLikeGroup.setVisibility(View.GONE);
			} else {
				vh.mLikeGroup.setVisibility(View.VISIBLE);
				// The layout keeps a first and a last child; the avatars between them from the
				// previous bind are removed. Example: 7 children hold 5 old avatars, so
				// removeViews(1, 5) leaves the two fixed ones.
				vh.mLikeGroup.removeViews(1, vh.mLikeGroup.getChildCount() - 2);
				// At most mMaxCount4LikeGroup avatars go in after the first child; the last child
				// shows only when there are more likes than that, and a click opens the likers
				// page.
				int limit = Math.min(likes.size(), mMaxCount4LikeGroup);
				for (int i = 0; i < limit; i++) {
					Like like = likes.get(i);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							Tool.dip2px(26), Tool.dip2px(26));
					params.setMargins(0, 0, Tool.dip2px(6), 0);
					if (like != null) {
						vh.mLikeGroup.addView(genLikeView(feed, like), i + 1,
								params);
					}
				}
				if (likes.size() <= mMaxCount4LikeGroup) {
					vh.mLikeGroup.getChildAt(vh.mLikeGroup.getChildCount() - 1)
							.setVisibility(View.INVISIBLE);
				} else {
					vh.mLikeGroup.getChildAt(vh.mLikeGroup.getChildCount() - 1)
							.setVisibility(View.VISIBLE);
				}
				vh.mLikeGroup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,
								FeedLikersActivity.class);
						intent.putExtra("mind_note_id",
								feed.getMindNote().getId());
						mContext.startActivity(intent);
					}
				});
			}

			// Comments past 3, or 10 when unlimited, are cut with subList and written back to the
			// feed, so later binds see the shorter list, and the check-all link is forced on.
			boolean cmtsEmpty = cmts == null || cmts.isEmpty();
			if (cmtsEmpty) {
				vh.mCmtGroup.setVisibility(View.GONE);
			} else {
				vh.mCmtGroup.setVisibility(View.VISIBLE);
				vh.mCmtGroup.removeAllViews();
				if (mIsCommentLimited) {
					if (cmts.size() > 3) {
						cmts = cmts.subList(0, 3);
						feed.setComments(cmts);
						singleCommentMode = false;
					}
				} else {
					if (cmts.size() > 10) {
						cmts = cmts.subList(0, 10);
						feed.setComments(cmts);
						singleCommentMode = false;
					}
				}
				for (Comment cmt : cmts) {
					View cmtView = genCmtView(feed, cmt);
					if (cmtView != null) {
						vh.mCmtGroup.addView(cmtView, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
					}
				}
			}

			// More comments are drawn below the main group; when comments are unlimited the list
			// is cleared after drawing, so those extras appear only in this bind.
			boolean cmtsMoreEmpty = (mCmtsMore == null || mCmtsMore.isEmpty());
			if (cmtsMoreEmpty) {
				vh.mCmtGroupMore.setVisibility(View.GONE);
			} else {
				vh.mCmtGroupMore.setVisibility(View.VISIBLE);
				vh.mCmtGroupMore.removeAllViews();
				for (Comment cmt : mCmtsMore) {
					View cmtView = genCmtView(feed, cmt);
					if (cmtView != null) {
						vh.mCmtGroupMore.addView(cmtView, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
					}
				}
				if (!mIsCommentLimited) {
					mCmtsMore.clear();
				}
			}

			// With extras present, the link hides only when three visible comments plus the extras
			// equal the note's count. Example: count 5 with 2 extras hides it; count 6 shows it.
			// Without extras singleCommentMode decides.
			if (feed.getMoreComments().size() > 0) {
				if ((feed.getMoreComments().size() + 3) == feed.getMindNote()
						.getCommentCount()) {
					vh.mCheckAllComments.setVisibility(View.GONE);
				} else {
					vh.mCheckAllComments.setVisibility(View.VISIBLE);
					vh.mCheckAllComments.setOnClickListener(toDetailCommentListener);
				}
			} else {
				if (singleCommentMode) {
					vh.mCheckAllComments.setVisibility(View.GONE);
				} else {
					vh.mCheckAllComments.setVisibility(View.VISIBLE);
					vh.mCheckAllComments.setOnClickListener(toDetailCommentListener);
				}
			}

			// Both backgrounds hide only when the row has neither comments nor likes.
			vh.mContentBg.setVisibility(cmtsEmpty && likeEmpty ? View.GONE
					: View.VISIBLE);
			vh.mCommentBg.setVisibility(cmtsEmpty && likeEmpty ? View.GONE
					: View.VISIBLE);
			vh.mLikeCount.setText(String.valueOf(feed.getMindNote().getPropCount()));
			vh.mCmtCount.setText(String.valueOf(feed.getMindNote().getCommentCount()));

			// The share guide runs when the note asks for it, the store says it has not been shown
			// and isDown is set. It is first made INVISIBLE so it gets laid out, and the animation
			// is built on the first layout pass; the listener removes itself after one call.
			if (feed.getMindNote().isShowGuide() && !UserGuideStore.getShowShareAnim()
					&& isDown) {
				// 新手引导
				if (vh.mGuideView.getVisibility() != View.VISIBLE) {
					vh.mGuideView.setVisibility(View.INVISIBLE);
					vh.mGuideView
							.setBackgroundResource(R.drawable.guide_to_share);
					vh.mGuideView.getViewTreeObserver()
							.addOnGlobalLayoutListener(
									new ViewTreeObserver.OnGlobalLayoutListener() {
										@Override
										public void onGlobalLayout() {
											final ObjectAnimator animator = ObjectAnimator
													.ofFloat(vh.mGuideView, "alpha",
															0f, 1f);
											animator.setInterpolator(new LinearInterpolator());
											animator.setDuration(1300);
											animator.addListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(
														Animator animation) {
												}

												@Override
												public void onAnimationRepeat(
														Animator arg0) {

												}

												@Override
												public void onAnimationEnd(
														Animator animation) {
													// The fade is started only for position 0, so other
													// rows' guides stay invisible. At position 0 the
													// guide then moves between 1 dp and 10 dp above its
													// top, 800 ms each way, reversing without end after
													// a 130 ms delay.
													if (position != 0) {
														vh.mGuideView
																.setVisibility(View.GONE);
													} else {
														vh.mGuideView
																.setVisibility(View.VISIBLE);
														final ObjectAnimator animator2 = ObjectAnimator
																.ofFloat(
																		vh.mGuideView,
																		"y",
																		new float[] {
																				vh.mGuideView
																						.getTop()
																						- Tool.dip2px(1),
																				vh.mGuideView
																						.getTop()
																						- Tool.dip2px(10) });
														animator2.setInterpolator(new LinearInterpolator());
														animator2.setDuration(800);
														animator2
																.setRepeatCount(ValueAnimator.INFINITE);
														animator2
																.setRepeatMode(ValueAnimator.REVERSE);
														animator2
																.setStartDelay(130);
														animator2.start();
													}
												}

												@Override
												public void onAnimationCancel(
														Animator arg0) {
												}
											});
											if (position == 0) {
												vh.mGuideView
														.setVisibility(View.VISIBLE);
												animator.start();
											}

											vh.mGuideView
													.getViewTreeObserver()
													.removeGlobalOnLayoutListener(
															this);
										}
									});
				}

			} else {
				// Hides the guide when its conditions no longer hold, as on a reused row.
				vh.mGuideView.setVisibility(View.GONE);
				vh.mGuideView.clearAnimation();
			}
			final boolean hasLike = hasLike(likes);
			// A note id of 0 gets grey icons and no action listeners, and returns early, so the
			// extra-tag binding below is skipped for such rows.
			if (feed.getMindNote().getId() != 0) {
				vh.mLikeIc
						.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked
								: R.drawable.ic_mindfeed_like);
				vh.mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
				vh.mTreeIc.setBackgroundResource(R.drawable.ic_mindfeed_tree);
				vh.mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);
				// hasLike is captured at bind time; the click redraws the list, and the new bind
				// captures the updated state for the next click. The feed and count change first,
				// the request follows, and the error callback reverses the change.
				vh.mLikeBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hasLike) {
							feed.cancelLike(ZZUser.getMe().getId());
							feed.getMindNote().propCountMinus();
							MindNoteAPI.cancelLike(feed.getMindNote().getId(),
									new RequestResultListener() {
										@Override
										public void requestSuccess(String result) {
											// After a successful unlike, the like records for this
											// note are removed from the local database by note id.
											FindMindOption.getInstance()
													.removeProps(
															feed.getMindNote()
																	.getId());
										}

										@Override
										public void requestError(VolleyError e) {
											// Puts back the like that was removed before the request.
											feed.addLike(Like.createLike(ZZUser.getMe(), feed.getMindNote().getId()));
											feed.getMindNote().propCountPlus();
											notifyDataSetChanged();
										}
									}, TAG);
						} else {
							final Like like = Like.createLike(ZZUser.getMe(), feed
									.getMindNote().getId());
							feed.addLike(like);
							feed.getMindNote().propCountPlus();
							final String myIMUser = feed.getPublisher()
									.getIMUser();
							MindNoteAPI.likeFeed(like.getMindNoteId(),
									new RequestResultListener() {
										@Override
										public void requestSuccess(String result) {
											// Only the "prop" object of the response is parsed.
											// With mFlag set, a background thread turns it into a
											// Like, merges it into the local one, stores it, waits
											// one second and sends a like notice to the publisher.
											final DataBean bean = MindNoteAPI
													.oParse(result, "prop");
											if (bean.mFlag) {
												new HiThread() {
													@Override
													public void run() {
														bean.mData = new Like(
																(JSONObject) bean.mData);
														final Like beanLike = (Like) bean.mData;
														beanLike.setPoster(ZZUser
																.getMe());
														like.onPostSucceed(beanLike);
														try {
															FindMindOption
																	.getInstance()
																	.addProps(
																			beanLike,
																			beanLike.getMindNoteId());
														} catch (Exception e) {
															e.printStackTrace();
														}
														try {
															Thread.sleep(1000);
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
														ChatPage.sendCommentOrLikeText(
																"zz#msg#type#like#",
																myIMUser);
													}
												}.start();
											}
										}

										@Override
										public void requestError(VolleyError e) {
											// Takes back the like that was added before the request.
											feed.cancelLike(ZZUser.getMe().getId());
											feed.getMindNote().propCountMinus();
											notifyDataSetChanged();
										}
									}, TAG);
						}
						notifyDataSetChanged();
						switch (mWhere) {
						case WHERE_OTHER:
							MobclickAgent
									.onEvent(
											mContext,
											hasLike ? "CANCEL_LIKE_FEED"
													: "LIKE_FEED_FORM_OTHER");
							break;
						case WHERE_SAMLL:
							MobclickAgent
									.onEvent(
											mContext,
											hasLike ? "CANCEL_LIKE_FEED"
													: "LIKE_FEED_FORM_SMALL");
							break;
						case WHERE_BANNER:
							MobclickAgent
									.onEvent(
											mContext,
											hasLike ? "CANCEL_LIKE_FEED"
													: "LIKE_FEED_FORM_BANNER");
							break;
						case WHERE_CHEOSEN:
							MobclickAgent
									.onEvent(
											mContext,
											hasLike ? "CANCEL_LIKE_FEED"
													: "LIKE_FEED_FORM_CHOSEN");
							break;
						case WHERE_HOT:
							MobclickAgent
									.onEvent(mContext,
											hasLike ? "CANCEL_LIKE_FEED"
													: "LIKE_FEED_FORM_HOT");
							break;
						case WHERE_FRIEND:
							MobclickAgent
									.onEvent(mContext,
											hasLike ? "CANCEL_LIKE_FEED"
													: "LIKE_FEED_FORM_FRIEND");
							break;
						case WHERE_NEWS:
							MobclickAgent
									.onEvent(mContext,
											hasLike ? "CANCEL_LIKE_FEED"
													: "LIKE_FEED_FORM_NEWS");
							break;
						case WHERE_USER:
							MobclickAgent
									.onEvent(mContext,
											hasLike ? "CANCEL_LIKE_FEED"
													: "LIKE_FEED_FORM_USER");
							break;
						default:
						}
					}
				});
				// Opens the shared input bar aimed at the feed itself, with no comment being
				// replied to.
				vh.mCommentBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						showPostCommentBar(feed, null);

					}
				});
				// Opens the tree page with the publisher id, habit id and name, and check-in
				// count.
				vh.mThreeBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, TreeActivity.class);
						intent.putExtra("extra_user_id", feed
								.getPublisher().getId());
						intent.putExtra("extra_habit_id",
								feed.getHabit().getId());
						intent.putExtra("extra_checkin_times",
								feed.getCheckinTimes());
						intent.putExtra("extra_habit_name", feed
								.getHabit().getName());
						mContext.startActivity(intent);
					}
				});

				// A final copy of the holder for the More-button listener.
				final ViewHolder holder = vh;
				vh.mMoreBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Records the feed for the delete dialog and gathers the check-in, habit,
						// picture, note and publisher fields for the share dialog.
						mPopupWindowAttachedFeed = feed;

						int checkinTimes = mPopupWindowAttachedFeed
								.getCheckinTimes();
						String habitName = mPopupWindowAttachedFeed.getHabit()
								.getName();
						long checkInTime = mPopupWindowAttachedFeed
								.getMindNote().getAddTime();
						String picUrl = mPopupWindowAttachedFeed.getMindNote()
								.getPicBig();
						String conetent = mPopupWindowAttachedFeed.getMindNote()
								.getNote();
						String userName = mPopupWindowAttachedFeed.getPublisher()
								.getNickName();
						long userId = mPopupWindowAttachedFeed.getPublisher()
								.getId();
						long mindNoteId = mPopupWindowAttachedFeed.getMindNote()
								.getId();
						Drawable drawable = null;
						if (holder.mContentImage.getVisibility() == View.VISIBLE) {
							drawable = holder.mContentImage.getBackground();
						}
						ShareEntity shareEntity = null;
						if (drawable != null) {
							Bitmap bitmap = ((BitmapDrawable) drawable)
									.getBitmap();
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bos.toByteArray();
							shareEntity = new ShareEntity(checkinTimes,
									habitName, checkInTime, picUrl, conetent,
									userName, userId, mindNoteId);
						} else {
							shareEntity = new ShareEntity(checkinTimes,
									habitName, checkInTime, picUrl, conetent,
									userName, userId, mindNoteId);
						}
						holder.mMoreBtn.setBackgroundDrawable(null);
						final ShareNewDialog shareNewDialog = new ShareNewDialog(
								mContext, shareEntity);
						shareNewDialog.show();
						// Deleting from the share dialog passes the attached feed's pact id and
						// the dialog itself, so the confirm step can close it.
						shareNewDialog
								.setOnDeleteMindFeedListener(new ShareNewDialog.OnDeleteMindFeedListener() {

									@Override
									public void onDeleteListener() {
										int pactId = mPopupWindowAttachedFeed
												.getMindNote().getPactId();
										showDeleteFeedDialog(shareNewDialog,
												pactId);
									}
								});

						// The first More click on a guided note marks the guide as shown and
						// redraws, so no row starts it again.
						if (feed.getMindNote().isShowGuide() && !UserGuideStore.getShowShareAnim()) {
							UserGuideStore.setShowShareAnim(true);
							holder.mGuideView.setVisibility(View.GONE);
							notifyDataSetChanged();
						}
					}

				});
			} else {
				vh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
				vh.mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
				vh.mTreeIc.setBackgroundResource(R.drawable.ic_tree_no);
				vh.mMoreIc.setBackgroundResource(R.drawable.ic_more_no);
				vh.mLikeBtn.setOnClickListener(null);
				vh.mCommentBtn.setOnClickListener(null);
				vh.mThreeBtn.setOnClickListener(null);
				vh.mMoreBtn.setOnClickListener(null);
				return convertView;
			}
		}
		// A note with a pact id shows the habit name with a pact label. Its click asks the server
		// whether the user joined: flag set, data present and status other than 1 opens the
		// playing page; flag set otherwise opens the introduction. With the flag unset nothing
		// opens, and the loading dialog closes in every case.
		if (feed.getMindNote().getPactId() > 0) {
			vh.mLayoutExtraTag.setVisibility(View.VISIBLE);
			vh.mTvExtraTag.setText(feed.getHabit().getName() + "契约");
			vh.mLayoutExtraTag.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final LoadingDialog loadingDialog = new LoadingDialog(mContext);
					loadingDialog.show();
					ContractAPI.isJoin(feed.getMindNote().getPactId(), new RequestResultListener() {
						@Override
						public void requestSuccess(String result) {
							DataBean bean = ContractAPI.parseIsJoin(result);
							if (bean.mFlag) {
								if (bean.mData != null && bean.mStatus != 1) {
									ContractIsJoin  mData=  (ContractIsJoin) bean.mData;
									Intent intent = new Intent(mContext,ContractPlayingActivity.class);
									intent.putExtra("pactId", feed.getMindNote().getPactId());
									intent.putExtra("name", feed.getHabit().getName());
									intent.putExtra("habitId", Long.valueOf(feed.getHabit().getId()));
									mContext.startActivity(intent);
								}else {
									Intent intent = new Intent(mContext, ContractIntroduceActivity.class);
									intent.putExtra("pactId", feed.getMindNote().getPactId());
									intent.putExtra("name", feed.getHabit().getName());
									intent.putExtra("habitId", Long.valueOf(feed.getHabit().getId()));
									mContext.startActivity(intent);
								}
							}
							loadingDialog.dismiss();
						}

						@Override
						public void requestError(VolleyError e) {
							// This request is tagged with a fixed string rather than TAG.
							loadingDialog.dismiss();
						}
					}, "ContractHabitAdapter");
				}

				
			});
		} else {
			// Otherwise the tag shows only when the note has a source name, and the note is stored
			// on the view for the shared mListener.
			vh.mLayoutExtraTag.setVisibility(TextUtils.isEmpty(feed.getMindNote()
					.getSourceName()) ? View.GONE : View.VISIBLE);
			vh.mLayoutExtraTag.setTag(R.string.tag_community_extra_tag,
					((MindFeed) getItem(position)).getMindNote());
			vh.mLayoutExtraTag.setOnClickListener(mListener);
		}
		return convertView;
	}

	/**
	 * Confirm dialog for deleting the feed of the most recent More click, read from
	 * mPopupWindowAttachedFeed when the button is pressed.
	 */
	private void showDeleteFeedDialog(final ShareNewDialog shareNewDialog,
			int pactId) {
		TextViewDialog shareDialog = new TextViewDialog(mContext);
		shareDialog.setContentText(R.string.delete_feed_ask)
				.setTitleText(R.string.delete_feed)
				.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {

					@Override
					public void onClick() {
						// The row is removed and the list redrawn before the server request, and a
						// failed request puts it back. The listener receives the note's check-in id
						// and a ContractHabitEvent(true) is posted, both only on success.
						final MindFeed deletedFeed = mPopupWindowAttachedFeed;
						final int deletedIndex = mData.indexOf(deletedFeed);
						mData.remove(mPopupWindowAttachedFeed);
						if (shareNewDialog != null) {
							shareNewDialog.dismiss();
						}

						notifyDataSetChanged();
						MindNoteAPI.deleteFeed(mPopupWindowAttachedFeed
								.getMindNote().getId(),
								new RequestResultListener() {
									@Override
									public void requestSuccess(String result) {
										if (mOnDeleteNoteListener != null) {
											mOnDeleteNoteListener
													.showAddImgNoteBtn(deletedFeed
															.getMindNote().getCheckInId());
										}
										UserGuideStore.setHasUserRefresh(false);
										EventBus.getDefault().post(
												new ContractHabitEvent(true));
									}

									@Override
									public void requestError(VolleyError e) {
										// The feed goes back at its old index, clamped to the
										// current size. Example: index 5 with only 3 rows left
										// puts it at position 3, the end; a feed not found in the
										// list is not re-added.
										if (deletedIndex >= 0) {
											mData.add(Math.min(deletedIndex, mData.size()),
													deletedFeed);
											notifyDataSetChanged();
										}
										Tool.showToast("删除失败");
									}
								}, TAG);
						MobclickAgent.onEvent(mContext, "DELETE_FEED");

					}
				}).show();
	}

	/**
	 * Replaces any earlier target on the shared bar, clears old input, and shows a reply hint with
	 * the poster's nickname, or an empty hint for a comment on the feed itself.
	 */
	protected void showPostCommentBar(MindFeed feed, Comment beCommentedCmt) {
		CmtDataBean bean = new CmtDataBean();
		bean.mFeed = feed;
		bean.mBeCmtedCmt = beCommentedCmt;

		mPostCommentBar.setAttachedData(bean);
		mPostCommentBar.clearInput();
		if (beCommentedCmt != null) {
			mPostCommentBar.setInputHint(String.format(mContext
					.getString(R.string.reply_hint_fmt), beCommentedCmt
					.getPoster().getNickName()));
		} else {
			mPostCommentBar.setInputHint("");
		}
		mPostCommentBar.show();
	}

	/**
	 * True when any like's poster id equals the current user's id; an empty list gives false.
	 */
	private boolean hasLike(List<Like> likes) {
		for (Like like : likes) {
			if (like.getPoster().getId() == ZZUser.getMe().getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The size and margins are set by the caller. The avatar comes from the like's poster, or from
	 * the like's own avatar field when the poster is null.
	 */
	private View genLikeView(MindFeed feed, Like like) {
		ImageView view = new ImageView(mContext);
		view.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
		view.setImageResource(R.drawable.avatar_default);
		view.setPadding(Tool.dip2px(0.6f), Tool.dip2px(0.6f),
				Tool.dip2px(0.6f), Tool.dip2px(0.6f));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (like.getPoster() != null) {
			ImageLoader.loadImage(like.getPoster().getAvatarSmall(), view,
					null, true);
		} else
			ImageLoader.loadImage(like.getAvatarSmall(), view, null, true);
		return view;
	}

	/**
	 * Builds poster name, optional at-user name, a colon and the content as one spannable, then
	 * replaces smileys. Tapping another user's comment opens a reply; tapping one's own offers
	 * deletion. Returns null for a null comment or an empty poster nickname, and callers then skip
	 * it.
	 */
	private View genCmtView(final MindFeed feed, final Comment cmt) {
		EditText view = null;
		if (cmt == null || TextUtils.isEmpty(cmt.getPoster().getNickName())) {
			return null;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(SpStringUtil.genClickableUserName(mContext, cmt.getPoster(),
				ZZApplication.getContext().getResources()
						.getColor(R.color.theme_color)));
		if (cmt.hasAt()) {
			if (cmt.getBeAtUser() != null) {
				ssb.append(mContext.getString(R.string.at));
				ssb.append(SpStringUtil.genClickableUserName(mContext, cmt
						.getBeAtUser(), ZZApplication.getContext()
						.getResources().getColor(R.color.theme_color)));
			}
		}
		ssb.append(": ");
		SpannableString content = new SpannableString(cmt.getContent());
		content.setSpan(new NoUnderLineClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (cmt.getPoster().getId() != ZZUser.getMe().getId()) {
					showPostCommentBar(feed, cmt);
				} else {
					showDeleteCommentDialog(feed, cmt);
				}
			}
		}, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(content);

		// An EditText with the cursor and background turned off serves as the text view;
		// LinkMovementMethod is what lets the clickable spans receive taps.
		view = new EditText(mContext);

		view.setTextColor(mContext.getResources().getColor(R.color.calendar_day_color));
		view.setTextSize(14);
		view.setPadding(0, 0, 0, Tool.dip2px(5));
		view.setText(SmileyParser.replace(ssb, view.getTextSize()));
		view.setMovementMethod(LinkMovementMethod.getInstance());

		view.setBackgroundDrawable(null);
		view.setCursorVisible(false);
		return view;
	}

	/**
	 * The question quotes at most 15 characters of the comment. Example: a 20-character comment
	 * shows its first 15 and an ellipsis.
	 */
	private void showDeleteCommentDialog(final MindFeed feed,
			final Comment comment) {
		String content = comment.getContent();
		if (content.length() > 15) {
			content = content.substring(0, 15)
					+ mContext.getString(R.string.ellipsis);
		}
		final TextViewDialog dialog = new TextViewDialog(mContext);
		dialog.setContentText(
				String.format(mContext
						.getString(R.string.delete_comment_ask_fmt),
						content)).setTitleText(R.string.delete_comment)
				.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
					@Override
					public void onClick() {
						// The comment is removed and the count drops before the server request.
						removeComment(feed, comment);
						MindNoteAPI.deleteComment(comment.getId(), comment
								.getMindNoteId(), new RequestResultListener() {
							@Override
							public void requestSuccess(String result) {
								// After the server confirms, the comment is also removed from the
								// local database.
								FindMindOption.getInstance().removeComments(
										comment.getMindNoteId(),
										comment.getId());
							}

							@Override
							public void requestError(VolleyError e) {

							}
						}, TAG);

						MobclickAgent.onEvent(mContext, "DELETE_FEED_COMMENT");
					}
				});
		dialog.show();
	}

	// The comment leaves its feed, and the list is redrawn.
	private void removeComment(MindFeed feed, Comment comment) {
		feed.removeComment(comment);
		notifyDataSetChanged();
	}

	/**
	 * Team introduction dialog; touching outside does not close it, only the OK button does.
	 */
	private void showDialog() {
		final QDDialog qdDialog = new QDDialog(mContext);
		qdDialog.setCanceledOnTouchOutside(false);
		qdDialog.setOKBtnBackground(R.drawable.selector_team_dialog_btn);
		qdDialog.setDialogContent("这里是种子团队，种子背后的那些谁谁谁都在这里。为种友提供能量和答疑是我的第一任务。\n\n近期一大波以“一万种生活”为旗号栏目正在种子团队中生根发芽。一起去探索种子里的好习惯小故事 ，跟大神交流经验共享干货，与一万种生活即刻链接。\n\n种子团队已准备就绪，就等你来！");
		qdDialog.setOKBtnTextColor(Color.parseColor("#3dcc89"));
		qdDialog.setOKBtnContent("GET IT");
		qdDialog.setOnOKBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qdDialog.dismiss();
			}
		});
		qdDialog.show();
	}

	/**
	 * Receives the check-in id of a feed once the server confirms its deletion.
	 */
	public static interface OnDeleteNoteListener {
		void showAddImgNoteBtn(long checkinId);
	}

	public void setOnDeleteNoteListener(OnDeleteNoteListener l) {
		mOnDeleteNoteListener = l;
	}

	/**
	 * Takes effect on the next getView; the list is not redrawn here.
	 */
	public void setIsDown(boolean isDown) {
		this.isDown = isDown;
	}

	public boolean getIsDown() {
		return isDown;
	}

	/**
	 * Target of the shared comment bar; mBeCmtedCmt is null when the comment goes to the feed
	 * itself.
	 */
	private static class CmtDataBean {
		public MindFeed mFeed;
		public Comment mBeCmtedCmt;
	}

	/**
	 * Stored as the row's tag so each view is looked up once per inflate.
	 */
	private static class ViewHolder {
		public ImageView mAvatar;
		public ImageView mAvatar_auth_v;
		public TextView mNickName;
		public TextView mHabitName;
		public TextView mPostTime;
		public TextView mCheckCount;

		public TextView mContent;
		public TextView mCheckAllContent;
		public View mContentImage;
		public LinearLayout mOpGroup;
		public View mLikeBtn;
		public View mCommentBtn;
		public View mThreeBtn;
		public View mMoreBtn;
		public LinearLayout mLikeGroup;
		public TextView mLikeCount;
		public View mLikeIc;
		public TextView mCmtCount;
		public View mCommentIc;
		public View mTreeIc;
		public View mMoreIc;
		public LinearLayout mCmtGroup;
		public View mContentBg;
		public View mCommentBg;

		public LinearLayout mCmtGroupMore;
		public TextView mCheckAllComments;
		public View mMoreLikeAvatar;
		public ImageView mQuestionMark;
		public View mGuideView;
		public TextView mTvExtraTag;
		public LinearLayout mLayoutExtraTag;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end, or a null list, give null; a negative position reaches
		// List.get, which throws.
		return mData != null && (position < mData.size()) ? mData.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		Object item = getItem(position);
		// Derived from the feed's hashCode, or 0 when getItem finds nothing.
		return item == null ? 0 : item.hashCode();
	}

	/**
	 * Clears mCmtsMore, the more-comments list of whichever row getView bound most recently.
	 */
	public void clearMoreComments() {
		mCmtsMore.clear();
	}
}
