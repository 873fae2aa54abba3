/*
 * Shows one mind feed at row 0, followed by its comments at rows 1 onward, and handles commenting,
 * liking, sharing and deleting from those rows. Drawing row 0 stores the feed in the feed field
 * and reloads mCmts from it, and setCmt, setProp, setTree, setMore and the comment callbacks all
 * act on that stored feed, so row 0 must be drawn first. Comments and likes are added to the
 * in-memory feed and shown at once, then sent through MindNoteAPI, and taken back if the request
 * fails. After a successful post, a HiThread writes the server copy to FindMindOption and sends a
 * chat notice.
 */
package com.ralneria.zz.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.CommentDetailActivity;
import com.ralneria.zz.activity.FeedLikersActivity;
import com.ralneria.zz.activity.PhotoEditorActivity;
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
import com.ralneria.zz.events.readactivity.activity.JoinReadActivity;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BaseDropWindowAdapter;
import com.ralneria.zz.uiframework.widget.ListPopupWindow;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CommentDetailAdapter extends BaseAdapter{
	/**
	 * View type for the feed card at position 0. TYPE_TWO is the type for every comment row after
	 * it.
	 */
	private static final int TYPE_ONE = 0;
	private static final int TYPE_TWO = 1;

	public static final int WHERE_OTHER = 0;
	public static final int WHERE_SAMLL = 1;
	public static final int WHERE_FOUND = 2;

	private int mWhere = WHERE_FOUND;

	private ClipboardManager mClipboard;

	private ListPopupWindow mCopyDropWindow;
	private String mClipBoardText;

	private String TAG;

	private Context mContext;

	private BottomPostBar mPostCommentBar;

	/**
	 * Number of like avatars that fit in one row of the like group, computed once in
	 * initMaxCount4LikeGroup. Likes past this count are not drawn and the more-likes icon is shown
	 * instead.
	 */
	private int mMaxCount4LikeGroup;

	private OnDeleteNoteListener mOnDeleteNoteListener;
	private OnCmtCountChangedListener mOnCmtCountChangedListener;
	private OnNowReplyOthersListener mOnNowReplyOthersListener;
	private OnNowReplyMindListener mOnNowReplyMindListener;

	private OnImageLoadFinishListener mOnImageLoadFinishListener;

	/**
	 * Snapshot of feed taken when the share dialog opens. Feed deletion removes this object, not
	 * whatever feed holds at confirm time.
	 */
	private MindFeed mPopupWindowAttachedFeed;

	private List<MindFeed> mData;
	/**
	 * Set from getItem(0) each time row 0 is drawn, and null until then. All public actions and
	 * comment callbacks read it.
	 */
	private MindFeed feed;
	private List<Comment> mCmts;

	/**
	 * Comment text passed in by the caller. getView compares each drawn comment against it to
	 * record lastPosition.
	 */
	private String mCommentContent;

	private int lastPosition;
	private boolean flag;

	public CommentDetailAdapter(Context context, String commentContent, String tag) {
		mContext = context;
		mCommentContent = commentContent;
		// Each adapter keeps its own request tag.
		TAG = tag;
		// Builds the comment bar and the copy popup, so both exist before any row is drawn.
		init();
	}

	// 初始化
	private void init() {
		// The like-row capacity depends only on screen width, so it is computed once here.
		initMaxCount4LikeGroup();
		mPostCommentBar = new BottomPostBar(mContext, false);
		mPostCommentBar.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is read and cleared before the empty check, so an all-empty submit
				// just clears the bar and leaves it open.
				String content = mPostCommentBar.getTextInput();
				mPostCommentBar.clearInput();
				if (!TextUtils.isEmpty(content)) {
					// The bean is attached by showPostCommentBar, which must run before the OK
					// button can be pressed. A null mBeCmtedCmt means a reply to the feed itself,
					// sent with id -1L and no replied-to user.
					CmtDataBean bean = (CmtDataBean) mPostCommentBar.getAttachedData();
					Comment beCmtedCmt = bean.mBeCmtedCmt;
					ZZUser beCmtedCmtUser = beCmtedCmt == null ? null : beCmtedCmt.getPoster();
					long beCmtedCmtId = beCmtedCmt == null ? -1L : beCmtedCmt.getId();
					final Comment comment = Comment.createComment(ZZUser.getMe(), beCmtedCmtUser, beCmtedCmtId, bean.mFeed.getMindNote().getId(), content);
					// Adds the comment and raises the count before the request, so the row appears
					// at once; commentFeed reverses both on error.
					bean.mFeed.addComment(comment);
					bean.mFeed.getMindNote().commentCountPlus();
					if (mOnCmtCountChangedListener != null) {
						mOnCmtCountChangedListener.onCmtCountChanged();
					}
					// The publisher's IM id is captured now because the background thread needs it
					// after the request returns.
					final String imUser = bean.mFeed.getPublisher().getIMUser();
					notifyDataSetChanged();
					commentFeed(content, comment, imUser);
					mPostCommentBar.dismiss();
				}
			}
		});
		initPopupWindow();
	}


	/**
	 * Posts the comment. On success, the server's comment, with the current user set as poster, is
	 * merged into the local one through onPostSucceed, and the list is refreshed. If the response
	 * flag is false, the local comment stays as it was and no notice is sent.
	 */
	private void commentFeed(final String content, final Comment comment,final String imUser) {
		MindNoteAPI.commentFeed(comment.getMindNoteId(), comment.getBeCommentedId(), content, new RequestResultListener() {

			@Override
			public void requestSuccess(String json) {
				final DataBean bean = MindNoteAPI.parseCommentFeed(json);
				if (bean.mFlag) {
					final Comment beanComment = (Comment) bean.mData;
					beanComment.setPoster(ZZUser.getMe());
					comment.onPostSucceed(beanComment);
					notifyDataSetChanged();
					// Runs off the main thread. It stores the server's comment in the local
					// database, and waits one second before sending the
					// chat notice. The notice goes to the replied-to user's IM id if there is one,
					// otherwise to the feed publisher.
					new HiThread(){
						@Override
						public void run() {
							try {
								FindMindOption.getInstance().addComments(beanComment, beanComment.getMindNoteId());
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ChatPage.sendCommentOrLikeText("zz#msg#type#comment#",comment.getBeAtUser() == null? imUser : comment.getBeAtIMUserId());
						}
					}.start();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				// Takes back the comment that was added before the request.
				feed.deleteComment(comment);
				feed.getMindNote().commentCountMinus();
				if (mOnCmtCountChangedListener != null) {
					mOnCmtCountChangedListener.onCmtCountChanged();
				}
				notifyDataSetChanged();
				Tool.showToast("评论失败");
			}
		}, TAG);
	}


	/**
	 * Builds a one-menu popup from the textview_op_copy array. Item 0 copies mClipBoardText, which
	 * the long-click on the note text sets before showing the popup.
	 */
	private void initPopupWindow() {
		mCopyDropWindow = new ListPopupWindow(mContext) {
			@Override
			public BaseAdapter createListAdapter() {
				return new BaseDropWindowAdapter(getContext(), getContext().getResources().getStringArray(R.array.textview_op_copy));
			}
		};
		mCopyDropWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					if (mClipboard != null) {
						mClipboard.setText(mClipBoardText);
					} else {
						// The clipboard service is fetched on the first copy and reused
						// afterwards.
						mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						mClipboard.setText(mClipBoardText);
					}
					Tool.showToast(mContext.getString(R.string.text_copy_already));
					break;
				}
			}
		});
	}

	/**
	 * Free width is the screen minus 119dp, split into 33.2dp slots with integer division. With a
	 * 1080 px screen and about 357 px and 100 px for those sizes, (1080 - 357) / 100 gives 7
	 * slots.
	 */
	private void initMaxCount4LikeGroup() {
		mMaxCount4LikeGroup = (Tool.getScreenW() - Tool.dip2px(119f)) / Tool.dip2px(33.2f);
	}

	/**
	 * Clears each feed's show flag, so the image-loaded callback in getView fires once more for
	 * every feed in the new data. Null entries are skipped.
	 */
	public void setData(List<MindFeed> data) {
		mData = data;
		if(mData != null && mData.size() > 0){
			for(int i = 0;i<mData.size();i++){
				if(mData.get(i) !=null ){
					mData.get(i).setShow(false);
				}
			}
		}
	}

	/**
	 * Opens the comment bar for a reply to the feed itself: no replied comment, position -1.
	 */
	public void setCmt() {
		showPostCommentBar(feed, null, -1);
	}

	/**
	 * Toggles the current user's like on the stored feed: if hasLike finds one it is cancelled,
	 * otherwise one is added. Either way the count changes and the list refreshes before the
	 * request. Each request's error handler undoes its own change. Does nothing before row 0 has
	 * been drawn.
	 */
	public void setProp() {
		if(feed != null){
			// feed点赞
			List<Like> likes = feed.getLikes();
			boolean alreadyLiked = hasLike(likes);
			// 已经赞过, 取消赞
			if (alreadyLiked) {
				feed.cancelLike(ZZUser.getMe().getId());
				feed.getMindNote().propCountMinus();
				MindNoteAPI.cancelLike(feed.getMindNote().getId(), new RequestResultListener() {
					@Override
					public void requestSuccess(String json) {
						// A successful cancel removes the stored props for this mind note from the
						// local database.
						FindMindOption.getInstance().removeProps(feed.getMindNote().getId());
					}

					@Override
					public void requestError(VolleyError e) {
						// Puts back the like that was removed before the request.
						feed.addLike(Like.createLike(ZZUser.getMe(), feed.getMindNote().getId()));
						feed.getMindNote().propCountPlus();
						notifyDataSetChanged();
					}
				}, TAG);
			}
			// 还未赞过, 赞
			else {
				final Like like = Like.createLike(ZZUser.getMe(), feed.getMindNote().getId());
				feed.addLike(like);
				feed.getMindNote().propCountPlus();
				final String imUser = feed.getPublisher().getIMUser();
				MindNoteAPI.likeFeed(like.getMindNoteId(), new RequestResultListener() {

					@Override
					public void requestSuccess(String json) {
						// Reads the "prop" part of the response. The raw JSON string is saved in
						// bean.json before mData is replaced by a Like object on the background
						// thread.
						final DataBean bean = MindNoteAPI.oParse(json, "prop");
						if (bean.mFlag) {
							bean.json = bean.mData.toString();
							
							new HiThread(){
								@Override
								public void run() {
									bean.mData = new Like((JSONObject) bean.mData);
									Like beanLike = (Like) bean.mData;
									beanLike.setPoster(ZZUser.getMe());
									like.onPostSucceed(beanLike);
									try {
										FindMindOption.getInstance().addProps(beanLike, beanLike.getMindNoteId());
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										// The same one-second pause as for comments, before the
										// like notice goes to the feed publisher.
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									ChatPage.sendCommentOrLikeText("zz#msg#type#like#", imUser);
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
		}
	}

	/**
	 * Opens TreeActivity for the stored feed's publisher and habit, passing the check-in count and
	 * habit name as extras.
	 */
	public void setTree() {
		Intent intent = new Intent(mContext, TreeActivity.class);
		intent.putExtra("extra_user_id", feed.getPublisher().getId());
		intent.putExtra("extra_habit_id", feed.getHabit().getId());
		intent.putExtra("extra_checkin_times",feed.getCheckinTimes());
		intent.putExtra("extra_habit_name",feed.getHabit().getName());
		mContext.startActivity(intent);
	}

	/**
	 * Collects the stored feed's check-in count, habit name, post time, big picture, note text,
	 * publisher name and ids into a ShareEntity and shows the share dialog. The dialog's delete
	 * action opens the delete-feed confirmation and passes along the dialog so it can be
	 * dismissed.
	 */
	public void setMore(View v) {

		mPopupWindowAttachedFeed = feed;

		// 计算完成天数
		int checkinTimes = mPopupWindowAttachedFeed.getCheckinTimes();
		String habitName = mPopupWindowAttachedFeed.getHabit().getName();
		// 打卡时间
		long checkInTime = mPopupWindowAttachedFeed.getMindNote().getAddTime();

		// 图片
		String picUrl = mPopupWindowAttachedFeed.getMindNote().getPicBig();

		// 文字
		String conetent = mPopupWindowAttachedFeed.getMindNote().getNote();

		// 用户名
		String userName = mPopupWindowAttachedFeed.getPublisher().getNickName();

		//用户ID
		long publisherId = mPopupWindowAttachedFeed.getPublisher().getId();

		long mindNoteId = mPopupWindowAttachedFeed.getMindNote().getId();

		ShareEntity shareEntity = new ShareEntity(checkinTimes, habitName, checkInTime, picUrl, conetent, userName, publisherId, mindNoteId);

		final ShareNewDialog dialog = new ShareNewDialog(mContext, shareEntity);
		dialog.show();
		ShareNewDialog.OnDeleteMindFeedListener listener = new ShareNewDialog.OnDeleteMindFeedListener() {

			@Override
			public void onDeleteListener() {
				showDeleteFeedDialog(dialog, mPopupWindowAttachedFeed.getMindNote().getPactId());
			}
		};
		dialog.setOnDeleteMindFeedListener(listener);
	}

	public final void setOnRemovePageListener(OnRemovePageListener listener) {
		mOnRemovePageListener = listener;
	}

	private OnRemovePageListener mOnRemovePageListener;

	public interface OnRemovePageListener {
		void onRemovePage();
	}

	public MindFeed getFeed(){
		return feed;
	}


	/**获取赞的数量*/
	public int getPropCount(){
		// Returns 0 until row 0 has been drawn and feed is set.
		return (feed ==null? 0 : feed.getMindNote().getPropCount());
	}

	/**
	 * The list set here lasts only until row 0 is drawn again, when getView replaces it with the
	 * feed's own comments.
	 */
	public void setCmt(List<Comment> data) {
		mCmts = data;
	}


	@Override
	public View getView(int position, View cView, ViewGroup parent) {

		MindFeedViewHolder vHolder = null;
		CommentViewHolder commentholder = null;
		View convertView = cView;
		final int padding = Tool.dip2px(20f);
		final int type = getItemViewType(position);

		// A view with no tag is inflated fresh. This covers the untagged placeholder View returned
		// for a null feed.
		if (convertView == null || convertView.getTag() == null) {
			switch (type) {
			case TYPE_ONE:
				vHolder = new MindFeedViewHolder();
				convertView = View.inflate(mContext, R.layout.mindfeeds_layout, null);
				vHolder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
				vHolder.mAvatar_auth_v = (ImageView)convertView.findViewById(R.id.avatar_auth_v);
				vHolder.mNickName = (TextView) convertView.findViewById(R.id.nickname);
				vHolder.mHabitName = (TextView) convertView.findViewById(R.id.habit_name);
				vHolder.mPostTime = (TextView) convertView.findViewById(R.id.post_time);
				vHolder.mCheckCount = (TextView) convertView.findViewById(R.id.check_count);
				vHolder.mContentImage = convertView.findViewById(R.id.content_image);
				vHolder.mContent = (TextView) convertView.findViewById(R.id.content);
				vHolder.mCheckAllContent = (TextView) convertView.findViewById(R.id.check_all_content);
				vHolder.mContentBg =  convertView.findViewById(R.id.find_text_bg);
				vHolder.mLikeGroup = (LinearLayout) convertView.findViewById(R.id.like_group);
				vHolder.mMoreLikeAvatar =  convertView.findViewById(R.id.more_like_avatar);
				vHolder.mLayoutExtraTag = (LinearLayout)convertView.findViewById(R.id.layout_extra_tag);
				convertView.setTag(vHolder);
				break;
			case TYPE_TWO:
				commentholder = new CommentViewHolder();
				convertView = View.inflate(mContext, R.layout.comment_layout, null);
				commentholder.mTvGroup = (LinearLayout) convertView.findViewById(R.id.comments_group);
				convertView.setTag(commentholder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_ONE:
				vHolder = (MindFeedViewHolder) convertView.getTag();
				if (vHolder == null) {
					vHolder = new MindFeedViewHolder();
				}
				break;
			case TYPE_TWO:
				commentholder = (CommentViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {
		case TYPE_ONE:
			// The feed card always reads index 0, because only position 0 has this type.
			feed = (MindFeed) getItem(0);
			if(feed == null){
				convertView = new View(mContext);
				break;
			}

			//加V
			if (feed.getPublisher().getType() == 2) {
				vHolder.mAvatar_auth_v.setVisibility(View.VISIBLE);
			} else {
				vHolder.mAvatar_auth_v.setVisibility(View.GONE);
			}

			// 设置头像
			vHolder.mAvatar.setImageResource(R.drawable.avatar_default);

			ImageLoader.loadImage(feed.getPublisher().getAvatarSmall(), vHolder.mAvatar,
					new ImageUtil.ClipRect(Tool.dip2px(48f), Tool.dip2px(48f)), true);
			// Only someone else's avatar opens their home page. On the user's own feed the
			// listener is cleared, so recycling a card cannot leave a stale one.
			vHolder.mAvatar.setOnClickListener(feed.getPublisher().getId() != ZZUser.getMe().getId() ? new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext, UserHPActivity.class);
					intent.putExtra("extra_user_string", feed.getPublisher().toString());
					mContext.startActivity(intent);
				}
			} :null);

			vHolder.mNickName.setText(SpStringUtil.genClickableUserName(mContext, feed.getPublisher(), ZZApplication.getContext().getResources().getColor(R.color.text_color_second)));
			vHolder.mNickName.setMovementMethod(LinkMovementMethod.getInstance());
			vHolder.mHabitName.setText(SpStringUtil.genClickableHabitName(mContext, feed.getHabit()));
			vHolder.mHabitName.setMovementMethod(LinkMovementMethod.getInstance());
			vHolder.mPostTime.setText(ZZTool.timeDateFmtNoTime(feed.getMindNote().getAddTime()));
			vHolder.mCheckCount.setText(String.format(Tool.getString(R.string.daycount_fmt), feed.getCheckinTimes()));
			final List<Like> likes = feed.getLikes();
			mCmts = feed.getComments();
			if(mCmts != null && (mCmts.size() < feed.getMindNote().getCommentCount())){
			}

			View.OnClickListener toDetailPageListener = null;

			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ZZApplication) ((Activity)mContext).getApplication()).getMindFeedTransporter().push(feed);
					Intent intent = new Intent(mContext, CommentDetailActivity.class);
					intent.putExtra("extra_target_user_id", feed.getPublisher().getId());
					intent.putExtra("extra_habit_id", feed.getHabit().getId());
					mContext.startActivity(intent);
					MobclickAgent.onEvent(mContext, "VIEW_OPTION_OTHERS");
				}
			};
			// The detail listener exists only when the feed has a big picture. It opens the
			// picture full-screen and is attached to both the image and the note text, so with no
			// picture the text gets a null click listener.
			if (!TextUtils.isEmpty(feed.getMindNote().getPicBig())) {
				toDetailPageListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PhotoEditorActivity.class);
						intent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
						intent.putExtra("extra_image_path", feed.getMindNote().getPicBig());
						mContext.startActivity(intent);

						((Activity) mContext).overridePendingTransition(R.anim.zoom_in, 0);
					}
				};
			}
			if (TextUtils.isEmpty(feed.getMindNote().getPicBig())) {
				vHolder.mContentImage.setVisibility(View.GONE);
			} else {
				vHolder.mContentImage.setVisibility(View.VISIBLE);
				vHolder.mContentImage.setOnClickListener(toDetailPageListener);

				// Loading starts only while the view still has no background, so a recycled card
				// that already holds the picture is not loaded again.
				if (vHolder.mContentImage.getBackground() == null) {
					vHolder.mContentImage.setBackgroundResource(R.drawable.bg_bigimage);
					ImageLoader.loadImage(feed.getMindNote().getPicBig(), vHolder.mContentImage, null, false,
							new ImageLoader.OnImageDisplayedListener() {
								@Override
								public void onImageDisplayed(View view, int cacheType) {
									final ViewGroup.LayoutParams params = view.getLayoutParams();
									final Drawable d = view.getBackground();
									// Scales the view height to the image's aspect ratio over the
									// screen width minus 20dp. An 800 x 600 image on a 1080 px
									// screen with 60 px padding gives 0.75 × 1020 = 765 px.
									final float ratio = (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth();
									params.height = (int) (ratio * (Tool.getScreenW() - padding));
									// The show flag, reset by setData, lets the load-finished
									// listener run only the first time a feed's picture is
									// displayed. The call is posted 100 ms later.
									if(!feed.isShow()){//每条mindnote显示一次就可以
										if(mOnImageLoadFinishListener !=null){
											new Handler().postDelayed(new Runnable() {

												@Override
												public void run() {
													mOnImageLoadFinishListener.onImageLoadFinished();
												}
											}, 100);
										}
										feed.setShow(true);
									}
								}
							});
				}
			}
			if (TextUtils.isEmpty(feed.getMindNote().getNote())) {
				vHolder.mContent.setVisibility(View.GONE);
				vHolder.mCheckAllContent.setVisibility(View.GONE);
			} else {
				vHolder.mContent.setVisibility(View.VISIBLE);
				String content = feed.getMindNote().getNote();
				vHolder.mCheckAllContent.setVisibility(View.GONE);
				vHolder.mContent.setText(SmileyParser.replaceMiddle(content,vHolder.mContent.getTextSize()));
				vHolder.mContent.setOnClickListener(toDetailPageListener);


				// Long-pressing the note saves its displayed text for the copy popup.
				vHolder.mContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						mClipBoardText = ((TextView) v).getText().toString();
						// The popup is shifted right by a third of the screen width. Returning
						// true consumes the long click, so the click listener does not also run
						// when the finger lifts.
						mCopyDropWindow.showAsDropDown(v, ZZTool.getScreenW() / 3, 0);
						return true;
					}
				});
			}


			// The extra tag is shown only when the note has a source name. Its tag carries the
			// MindNote that mListener reads on click.
			vHolder.mLayoutExtraTag.setVisibility(TextUtils.isEmpty(feed.getMindNote().getSourceName())?View.GONE:View.VISIBLE);	
			vHolder.mLayoutExtraTag.setTag(R.string.tag_community_extra_tag,((MindFeed)getItem(position)).getMindNote());
			vHolder.mLayoutExtraTag.setOnClickListener(mListener);
			// 赞
			final boolean likeEmpty = likes == null || likes.isEmpty();
			if (likeEmpty) {
				vHolder.mLikeGroup.setVisibility(View.GONE);
			} else {
				vHolder.mLikeGroup.setVisibility(View.VISIBLE);
				// Child 0 and the last child, the more-likes icon, are fixed parts of the layout.
				// This removes only the avatars added before, for example 5 avatars among 7
				// children, starting at index 1.
				vHolder.mLikeGroup.removeViews(1, vHolder.mLikeGroup.getChildCount()-2);
				int limit = Math.min(likes.size(), mMaxCount4LikeGroup);
				for (int i = 0; i < limit; ++i) {
					Like like = likes.get(i);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tool.dip2px(26f), Tool.dip2px(26f));
					params.setMargins(0, 0, Tool.dip2px(6f), 0);
					if(like != null){
						// Inserting at i + 1 keeps each avatar after the fixed first child and
						// before the more-likes icon.
						vHolder.mLikeGroup.addView(genLikeView(feed, like), i +1, params);
					}
				}

				// 多赞那个图标
				if (likes.size() <= mMaxCount4LikeGroup) {
					vHolder.mLikeGroup.getChildAt(vHolder.mLikeGroup.getChildCount()-1).setVisibility(View.INVISIBLE);
				} else {
					vHolder.mLikeGroup.getChildAt(vHolder.mLikeGroup.getChildCount()-1).setVisibility(View.VISIBLE);
				}
				vHolder.mLikeGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the likers through the application transporter before
						// FeedLikersActivity starts, so that activity can read them.
						List<ZZUser> likers = new ArrayList<ZZUser>();
						if (likes != null) {
							for (Like like : likes) {
								likers.add(like.getPoster());
							}
						}
						((ZZApplication)((Activity) mContext).getApplication()).getFeedLikersTransporter().push(likers);
						mContext.startActivity(new Intent(mContext, FeedLikersActivity.class));
					}
				});
			}
			break;
		case TYPE_TWO:
			final Comment cmt = (Comment) getItem(position);
			// With no comments the group is hidden. Otherwise it is emptied and refilled with the
			// single TextView for this row's comment, which may be null and is then left out.
			final boolean cmtEmpty = mCmts == null || mCmts.isEmpty();
			LinearLayout cmtLayout = commentholder.mTvGroup;
			if (cmtEmpty) {
				cmtLayout.setVisibility(View.GONE);
			} else {
				cmtLayout.removeAllViews();
				View tv = genCmtView(feed, cmt, position);
				if (tv != null) {
					cmtLayout.addView(tv);
				}
			}
			// Records the row whose comment text equals the constructor's comment content. If
			// several rows match, the last one drawn wins.
			if (mCommentContent!=null && !TextUtils.isEmpty(mCommentContent)) {				
				if (cmt.getContent().equals(mCommentContent)) {
					lastPosition = position;					
				}
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Appends to the existing list, but only when both lists are non-null. It does not call
	 * notifyDataSetChanged.
	 */
	public void addData(List<MindFeed> data) {
		if(mData !=null && data !=null){
			mData.addAll(data);
		}
	}

	public void addData(int index, List<MindFeed> data) {
		if(mData !=null && data !=null){
			mData.addAll(index,data);
		}
	}

	public LinearLayout getEdittextLayout(){
		return mPostCommentBar.getEdittextLayout();				
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 只是评论加到上面 所以不用单独判断评论的类型 0代表的mindfeed 1:代表的是评论
	 */
	@Override
	public int getItemViewType(int position) {
		// Position 0 is the feed card, and every later position is a comment.
		if(position == 0){
			return TYPE_ONE;
		}else{
			return TYPE_TWO;
		}
	}

	@Override
	public int getCount() {
		// Count is the feed list size plus the comment count. One feed with three comments gives
		// 4, with positions 1 to 3 mapped to comments 0 to 2 by getItem.
		if(mData !=null){
			if(mCmts != null){
				return mData.size() + mCmts.size();
			}else{
				return mData.size();
			}
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// When the count is 0, a new empty View is returned instead of a model object.
		if(getCount() !=0){
			if(position ==0){
				return mData.get(position);
			}else{
				return mCmts.get(position -1);
			}
		}else{
			return new View(mContext);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//评论内容
	static private class CommentViewHolder {
		LinearLayout mTvGroup;
	}

	//feed
	static private class MindFeedViewHolder { 
		public ImageView mAvatar;
		public ImageView mAvatar_auth_v;//加V标志
		public TextView mNickName;
		public TextView mHabitName;
		public TextView mPostTime;
		public TextView mCheckCount;
		public View mContentImage;
		public TextView mContent;
		public TextView mCheckAllContent;
		public View mContentBg;
		public LinearLayout mLikeGroup;
		public View mMoreLikeAvatar;
		public LinearLayout mLayoutExtraTag;
	}

	/**
	 * Attaches the target feed and replied comment as a CmtDataBean for the OK button, then shows
	 * the bar. Replying to a comment sets a hint with that poster's nickname and notifies the
	 * reply-others listener. A null comment with position -1 empties the hint and notifies the
	 * reply-mind listener. A null comment with any other position only shows the bar.
	 */
	protected void showPostCommentBar(MindFeed feed, Comment beCommentedCmt, int position) {
		CmtDataBean bean = new CmtDataBean();
		bean.mFeed = feed;
		bean.mBeCmtedCmt = beCommentedCmt;
		mPostCommentBar.setAttachedData(bean);
		mPostCommentBar.clearInput();
		if (beCommentedCmt != null) {
			mPostCommentBar.setInputHint(
					String.format(mContext
							.getString(R.string.reply_hint_fmt),
							beCommentedCmt.getPoster().getNickName()));
			if(mOnNowReplyOthersListener != null){
				mOnNowReplyOthersListener.onReplyOthers(position);
			}
		} else {
			if (position == -1) {// 说说回复
				mPostCommentBar.setInputHint("");
				if (mOnNowReplyMindListener != null) {
					mOnNowReplyMindListener.onNowReplyMind();
				}
			}
		}
		mPostCommentBar.show();
	}

	private static class CmtDataBean {
		public MindFeed mFeed;
		public Comment mBeCmtedCmt;
	}

	/**
	 * Returns true when any like's poster has the current user's id. The list must not be null,
	 * and setProp passes feed.getLikes() to it directly.
	 */
	public boolean hasLike(List<Like> likes) {
		for (Like like : likes) {
			if (like.getPoster().getId() == ZZUser.getMe().getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the default avatar first and loads the liker's small avatar over it.
	 */
	private View genLikeView(MindFeed feed, final Like like) {
		ImageView iv = new ImageView(mContext);
		iv.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
		iv.setImageResource(R.drawable.avatar_default);
		iv.setPadding(Tool.dip2px(0.6f), Tool.dip2px(0.6f), Tool.dip2px(0.6f), Tool.dip2px(0.6f));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.loadImage(like.getPoster().getAvatarSmall(), iv, null, true);
		return iv;
	}

	/**
	 * Builds one comment line: the clickable poster name, then "@" and the replied user when there
	 * is one, then ": " and the content. Returns null when the comment, its poster or the poster's
	 * nickname is missing, so getView adds nothing.
	 */
	private View genCmtView(final MindFeed feed, final Comment cmt, final int position) {
		TextView tv = null;
		if (cmt == null
				|| cmt.getPoster() == null
				|| TextUtils.isEmpty(cmt.getPoster().getNickName())) {
			return tv;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(SpStringUtil.genClickableUserName(mContext, cmt.getPoster(),
				ZZApplication.getContext().getResources().getColor(R.color.theme_color)));

		if (cmt.hasAt() && cmt.getBeAtUser() != null) {
			ssb.append(mContext.getString(R.string.at));
			ssb.append(SpStringUtil.genClickableUserName(mContext,
					cmt.getBeAtUser(),ZZApplication.getContext().getResources().getColor(R.color.theme_color)));
		}
		ssb.append(": ");
		tv = new TextView(mContext);
		// A transparent highlight hides the span's press color, and the span_selector background
		// gives the tap feedback.
		tv.setHighlightColor(Color.TRANSPARENT);
		tv.setBackgroundResource(R.drawable.span_selector);
		SpannableString ss = new SpannableString(cmt.getContent());
		// Only the content part is a clickable span. Tapping someone else's comment opens the
		// reply bar, which notifies the reply-others listener right away, and a second notice
		// follows 100 ms later. Tapping the user's own comment opens the delete confirmation.
		ss.setSpan(new NoUnderLineClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (cmt.getPoster().getId() != ZZUser.getMe().getId()) {
					showPostCommentBar(feed, cmt, position);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if(mOnNowReplyOthersListener != null){
								mOnNowReplyOthersListener.onReplyOthers(position);
							}							
						}
					}, 100);
				}else{
					showDeleteCommentDialog(cmt);
				}
			}
		}, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(ss);
		tv.setTextColor(mContext.getResources().getColor(R.color.calendar_day_color));
		tv.setTextSize(14);
		tv.setPadding(0, 0, 0, Tool.dip2px(5f));
		tv.setText(SmileyParser.replace(ssb,tv.getTextSize()));
		// LinkMovementMethod is what routes touches to the clickable spans. Without it neither the
		// names nor the content would respond.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return tv;
	}

	/**
	 * Shortens the content shown in the prompt to 15 characters plus an ellipsis: a 20-character
	 * comment shows its first 15. On confirm, the comment is removed from the model, the count
	 * drops and the list refreshes before the delete request is sent. Only a successful request
	 * removes it from the local database.
	 */
	private void showDeleteCommentDialog(final Comment comment) {
		String cmtContent = comment.getContent();
		if (cmtContent.length() > 15) {
			cmtContent = cmtContent.substring(0, 15) + mContext.getString(R.string.ellipsis);
		}
		TextViewDialog dialog = new TextViewDialog(mContext);
		dialog.setContentText(String.format(mContext.getString(R.string.delete_comment_ask_fmt), cmtContent))
		.setTitleText(R.string.delete_comment).setRightBtnClickListener(
				new BaseDialog.OnBtnClickListener() {
					@Override
					public void onClick() {
						feed.deleteComment(comment);
						feed.getMindNote().commentCountMinus();
						if (mOnCmtCountChangedListener != null) {
							mOnCmtCountChangedListener.onCmtCountChanged();
						}
						notifyDataSetChanged();
						MindNoteAPI.deleteComment(comment.getId(), comment.getMindNoteId(), new RequestResultListener() {

							@Override
							public void requestSuccess(String json) {
								FindMindOption.getInstance().removeComments(comment.getMindNoteId(),comment.getId());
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

	public void setX() {
	}

	// 删除feed
	private void showDeleteFeedDialog(final ShareNewDialog dialog, final int pactId) {
		new TextViewDialog(mContext).setContentText(R.string.delete_feed_ask)
		.setTitleText(R.string.delete_feed).setRightBtnClickListener(
				new BaseDialog.OnBtnClickListener() {
					@Override
					public void onClick() {
						if (dialog != null) {
							dialog.dismiss();
						}
						mData.remove(mPopupWindowAttachedFeed);
						mCmts.clear();
						notifyDataSetChanged();
						if (mOnDeleteNoteListener != null) {
							mOnDeleteNoteListener.showAddImgNoteBtn();
						}
						if(mOnRemovePageListener!=null){
							mOnRemovePageListener.onRemovePage();
						}
						MindNoteAPI.deleteFeed(mPopupWindowAttachedFeed.getMindNote().getId(), new RequestResultListener() {

							@Override
							public void requestSuccess(String json) {
								UserGuideStore.setHasUserRefresh(false);
								EventBus.getDefault().post(new ContractHabitEvent(true));
							}

							@Override
							public void requestError(VolleyError e) {

							}
						}, TAG);
						MobclickAgent.onEvent(mContext, "DELETE_FEED");
					}
				}).show();
	}

	public interface OnDeleteNoteListener {
		void showAddImgNoteBtn();
	}

	public void setOnDeleteNoteListener(OnDeleteNoteListener l) {
		mOnDeleteNoteListener = l;
	}

	public void setOnCmtCountChangedListener(OnCmtCountChangedListener l) {
		mOnCmtCountChangedListener = l;
	}

	public interface OnCmtCountChangedListener {
		void onCmtCountChanged();
	}
	public void setOnNowReplyOthersListener(OnNowReplyOthersListener l) {
		mOnNowReplyOthersListener = l;
	}

	public interface OnNowReplyOthersListener {
		void onReplyOthers(int position);
	}

	public void setOnNowReplyMindListener(OnNowReplyMindListener l) {
		mOnNowReplyMindListener = l;
	}

	public interface OnNowReplyMindListener {
		void onNowReplyMind();
	}

	/**
	 * Shared click handler. Only the extra-tag layout is handled, and only a note with source type
	 * 8 opens JoinReadActivity with the note's source id.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_extra_tag:
				MindNote note = (MindNote) v.getTag(R.string.tag_community_extra_tag);
				if(note!=null){
					switch (note.getSourceType()) {
					case 8:
						Intent intent = new Intent(mContext, JoinReadActivity.class);
						intent.putExtra("activity_id", note.getSourceId());
						intent.putExtra("extra_from_out_read", true);
						mContext.startActivity(intent);
						MobclickAgent.onEvent(mContext, "READ_MIND_NOTE_SUFFIX");
						break;

					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};
	public void setOnImageLoadFinishListener(OnImageLoadFinishListener l) {
		mOnImageLoadFinishListener = l;
	}
	public interface OnImageLoadFinishListener {
		void onImageLoadFinished();
	}

}
