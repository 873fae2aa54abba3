/*
 * Binds a list of notes, each with its author, text, likers and comments, into list rows, and lets
 * the user like, comment on and reply to them in place. getView fills a reused row through a
 * ViewHolder, builds liker avatars with genLikeView and builds comment lines with genCmtView.
 * Tapping the comment button or a comment's text calls showPostCommentBar, which attaches the
 * target to one shared BottomPostBar whose OK listener posts the comment. Likes and comments
 * change the note and redraw the list before the DoubleAPI request goes out, and a failed request
 * undoes the local change and redraws again. Long-pressing the note text stores it for a shared
 * copy popup.
 */
package com.ralneria.zz.events.doublehundredactivity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.FeedLikersActivity;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.doublehundredactivity.api.DoubleAPI;
import com.ralneria.zz.events.doublehundredactivity.entity.DoubleComment;
import com.ralneria.zz.events.doublehundredactivity.entity.DoubleLike;
import com.ralneria.zz.events.doublehundredactivity.entity.DoubleMindNote;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.widget.BaseDropWindowAdapter;
import com.ralneria.zz.uiframework.widget.ListPopupWindow;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DoubleCommunityDetailAdapter extends BaseAdapter {

	/**
	 * Request tag passed with every DoubleAPI call this adapter makes.
	 */
	private String TAG;

	/**
	 * Notes shown as rows. While this is null there are zero rows, and addData does nothing until
	 * setData supplies a list.
	 */
	private List<DoubleMindNote> mData;
	private Context mContext;
	/**
	 * Number of liker avatars that fit in one line of the like group, set once from the screen
	 * width.
	 */
	private int mMaxCount4LikeGroup;
	/**
	 * One input bar shared by all rows. showPostCommentBar attaches the target note and comment
	 * before showing it, and the OK listener reads them back.
	 */
	private BottomPostBar mPostCommentBar;
	private boolean mIsDetailPage; // 是否为详情页，若否，则图片高度设为屏幕宽度减去边距
	private boolean mIsCommentLimited; // 评论是否受到限制（3条显示，其余折叠）
	/**
	 * Extra comments of the row bound most recently, replaced at each getView call.
	 */
	private List<DoubleComment> mCmtsMore;
	/**
	 * Only the short constructor fetches this; otherwise the copy popup fetches it on first use.
	 */
	private ClipboardManager mClipboard;
	/**
	 * Article id sent with every like, unlike and comment request.
	 */
	private long mArticleId;

	/**
	 * Holds the views of one inflated row. It is stored as the row's tag, so a recycled row skips
	 * the findViewById lookups.
	 */
	private static class ViewHolder {
		public View mMoreLikeAvatar;
		public TextView mNickName;
		public TextView mPostTime;
		public ImageView mAvatar;
		public ImageView mAvatar_auth_v;
		public TextView mContent;
		public TextView mCheckAllContent;
		public View mContentImage;
		public View mLikeBtn;
		public View mLikeCommentDivider;
		public View mCommentBtn;
		public View mLikeIc;
		public View mCommentIc;
		public TextView mLikeCount;
		public TextView mCmtCount;
		public LinearLayout mLikeGroup;
		public LinearLayout mCmtGroup;
		public LinearLayout mCmtGroupMore;
		public View mContentBg;
		public View mCommentBg;
	}

	/**
	 * Target of the comment being typed: the note, plus the comment being replied to, or null for
	 * a plain comment.
	 */
	private static class CmtDataBean {
		public DoubleMindNote mFeed;
		public DoubleComment mBeCmtedCmt;
	}

	public DoubleCommunityDetailAdapter(Context context, long appActicleID,
			String TAG) {
		// This constructor always uses the non-detail, unlimited-comment mode. TAG is per
		// instance, so each adapter sends its own tag with its requests.
		this(context, appActicleID, false, false, TAG);
		this.TAG = TAG;
		mClipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * @param isDetail
	 *            非详情页时图片高度设为屏幕宽度减去边距
	 * @param isCommentLimited
	 *            评论是否受限制
	 */
	public DoubleCommunityDetailAdapter(Context context, long appActicleID, boolean isDetail,
			boolean isCommentLimited, String TAG) {
		mArticleId = appActicleID;
		this.mIsDetailPage = isDetail;
		this.mIsCommentLimited = isCommentLimited;
		// Uses only the screen width, so it can run before mContext is set.
		initMaxCount4LikeGroup();
		this.mContext = context;
		mPostCommentBar = new BottomPostBar(mContext, false);
		this.TAG = TAG;
		mPostCommentBar.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The input is trimmed and then cleared, so text made only of spaces counts as
				// empty and shows the toast below; the bar is cleared either way.
				String content = mPostCommentBar.getTextInput().trim();
				mPostCommentBar.clearInput();
				if (!TextUtils.isEmpty(content)) {
					// Set by showPostCommentBar, so the bar must be opened through that method
					// before OK can post.
					CmtDataBean bean = (CmtDataBean) mPostCommentBar
							.getAttachedData();
					DoubleComment comment;
					DoubleComment cmt = bean.mBeCmtedCmt;
					// A reply carries the replied comment's poster and id; a plain comment has no
					// target user and -1 as its id.
					comment = DoubleComment.createComment(ZZUser.getMe(),
							cmt == null ? null : cmt.getPoster(),
							(cmt == null) ? -1 : cmt.getId(), bean.mFeed
									.getId(), content);
					// In limited mode the first three comments stay in the note's main list and
					// later ones go to the more list, matching the three-line split in getView.
					// For example, a note whose count is already 3 puts a fourth comment in the
					// more list.
					if (mIsCommentLimited) {
						if (bean.mFeed.getCommentCount() < 3) {
							bean.mFeed.addComment(comment);
						} else {
							bean.mFeed.addMoreComment(comment);
						}
					} else {
						bean.mFeed.addComment(comment);
					}
					// The note is updated and redrawn at once, before the request is sent. A
					// failed request takes the local comment back.
					bean.mFeed.commentCountPlus();
					notifyDataSetChanged();
					final String imUser = bean.mFeed.getUser().getIMUser();
					DoubleAPI.articleCommentComment(ZZUser.getMe().getId(),
							mArticleId, bean.mFeed.getId(),
							comment.getBeCommentedId(), content,

							new RequestResultListener() {
								@Override
								public void requestError(VolleyError error) {
									// Both lists are tried because the comment may sit in either
									// one.
									bean.mFeed.deleteComment(comment);
									bean.mFeed.deleteMoreComment(comment);
									bean.mFeed.commentCountMinus();
									notifyDataSetChanged();
									Tool.showToast("评论失败");
								}

								@Override
								public void requestSuccess(final String json) {
									// The local comment is filled from the server's copy on the
									// main thread, where the rows read it. Notifying runs off it,
									// so the one second sleep does not block the UI.
									DataBean bean = DoubleAPI
											.oParse(json, "comment");
									// On a false flag nothing changes: the local comment stays as
									// posted and no chat message is sent.
									if (bean.mFlag) {
										bean.json = bean.mData
												.toString();
										// The raw JSON is kept in bean.json before mData is
										// replaced by the parsed comment.
										bean.mData = new DoubleComment(
												(JSONObject) bean.mData);
										// The server copy is merged into the local comment object
										// already in the note's list, so redrawing shows it
										// without adding it again.
										comment.onPostSucceed((DoubleComment) bean.mData);
										notifyDataSetChanged();
										new HiThread() {
											@Override
											public void run() {
												try {
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												// The chat notice goes to the replied user's IM id,
												// or to the note author's IM user for a plain
												// comment.
												ChatPage.sendCommentOrLikeText(
														"zz#msg#type#comment#",
														comment.getBeAtUser() == null ? imUser
																: comment
																		.getBeAtIMUserId());
											}
										}.start();
									}
								}
							}, DoubleCommunityDetailAdapter.this.TAG);
					// The bar closes at once while the request is still pending.
					mPostCommentBar.dismiss();
				} else
					Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT)
							.show();
			}
		});
		initPopupWindow();
	}

	public List<DoubleMindNote> getData() {
		return mData;
	}

	private String mClipBoardText;
	private ListPopupWindow mCopyDropWindow;

	/**
	 * Builds the copy popup once; each long press only updates mClipBoardText and shows the popup.
	 */
	private void initPopupWindow() {
		mCopyDropWindow = new ListPopupWindow(mContext) {
			@Override
			public BaseAdapter createListAdapter() {
				return new BaseDropWindowAdapter(getContext(),
						getContext().getResources().getStringArray(
								R.array.textview_op_copy));
			}

		};
		mCopyDropWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the copy entry from the string array; any other position does
				// nothing.
				if (arg2 == 0) {
					if (mClipboard != null) {
						mClipboard.setText(mClipBoardText);
					} else {
						mClipboard = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						mClipboard.setText(mClipBoardText);
					}
					Tool.showToast(mContext.getString(R.string.text_copy_already));
				}
			}
		});
	}

	/**
	 * Avatars per line are the screen width minus 119dp, divided by 33.2dp per avatar and rounded
	 * down by integer division. For example, 723 px of room and 100 px per avatar give 7.
	 */
	private void initMaxCount4LikeGroup() {
		// 单行div与一个portrait的宽
		int layoutW, portraitWidth;
		layoutW = Tool.getScreenW() - Tool.dip2px(119);
		portraitWidth = Tool.dip2px(33.2f);
		int likeCountPerLine = layoutW / portraitWidth;
		mMaxCount4LikeGroup = likeCountPerLine;
	}

	public void setData(List<DoubleMindNote> data) {
		mData = data;
	}

	public void addData(List<DoubleMindNote> data) {
		if (mData != null && data != null) {
			mData.addAll(data);
		}
	}

	public void addData(int location, List<DoubleMindNote> data) {
		if (mData != null && data != null) {
			mData.addAll(location, data);
		}
	}

	@Override
	public int getCount() {
		return ((mData == null) ? 0 : mData.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end, and getView turns that into an empty view.
		return ((mData == null || position >= mData.size()) ? null : mData
				.get(position));
	}

	@Override
	public long getItemId(int position) {
		// A row's id is its note's hash code, or 0 when the position has no note.
		Object obj = getItem(position);
		return ((obj == null) ? 0 : obj.hashCode());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mVh;
		int padding;

		padding = Tool.dip2px(20);

		// A view without a tag is the plain View returned for a missing note, so it cannot be
		// reused and a full row is inflated instead.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.double_lvi_mindfeed, null);
			mVh = new ViewHolder();

			mVh.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);

			mVh.mAvatar_auth_v = (ImageView) convertView
					.findViewById(R.id.avatar_auth_v);

			mVh.mNickName = (TextView) convertView.findViewById(R.id.nickname);
			mVh.mPostTime = (TextView) convertView.findViewById(R.id.post_time);
			mVh.mContent = (TextView) convertView.findViewById(R.id.content);
			mVh.mCheckAllContent = (TextView) convertView
					.findViewById(R.id.check_all_content);
			mVh.mContentImage = convertView.findViewById(R.id.content_image);
			ViewGroup.LayoutParams params = mVh.mContentImage
					.getLayoutParams();
			// The height is set only when the row is inflated. In non-detail mode it is the screen
			// width minus 20dp; for example, 1080 px minus 60 px gives 1020 px when 20dp is 60 px.
			if (!mIsDetailPage) {
				params.height = Tool.getScreenW() - padding;
			}
			mVh.mLikeBtn = convertView.findViewById(R.id.btn_like);
			mVh.mLikeIc = convertView.findViewById(R.id.ic_like);
			mVh.mCommentIc = convertView.findViewById(R.id.ic_comment);
			mVh.mCommentBtn = convertView.findViewById(R.id.btn_comment);
			mVh.mLikeCount = (TextView) convertView
					.findViewById(R.id.tv_like_count);
			mVh.mCmtCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			mVh.mLikeGroup = (LinearLayout) convertView
					.findViewById(R.id.like_group);
			mVh.mCmtGroup = (LinearLayout) convertView
					.findViewById(R.id.comments_group);
			mVh.mCmtGroupMore = (LinearLayout) convertView
					.findViewById(R.id.comments_group_more);
			mVh.mContentBg = convertView.findViewById(R.id.find_text_bg);
			mVh.mCommentBg = convertView.findViewById(R.id.comment_text_bg);
			mVh.mMoreLikeAvatar = convertView.findViewById(R.id.more_like_avatar);
			mVh.mLikeCommentDivider = convertView.findViewById(R.id.like_comment_divider);
			convertView.setTag(mVh);
		} else {
			mVh = (ViewHolder) convertView.getTag();
		}

		final DoubleMindNote mindNote = (DoubleMindNote) getItem(position);
		if (mindNote == null) {
			// A missing note yields an empty View with no tag.
			convertView = new View(mContext);
		} else {

			// The default picture is set before loading so a recycled row does not show the
			// previous author's avatar while the new one loads.
			mVh.mAvatar.setImageResource(R.drawable.avatar_default);
			ImageLoader.loadImage(mindNote.getUser().getAvatarSmall(),
					mVh.mAvatar, new ImageUtil.ClipRect(Tool.dip2px(48),
							Tool.dip2px(48)), true);

			// The current user's own avatar gets no listener, so tapping it does nothing; any
			// other avatar opens that user's page with the user passed as a string extra.
			mVh.mAvatar
					.setOnClickListener(mindNote.getUser().getId() != ZZUser
							.getMe().getId() ? new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									UserHPActivity.class);
							intent.putExtra("extra_user_string", mindNote
									.getUser().toString());
							mContext.startActivity(intent);
						}
					} : null);
			mVh.mNickName.setText(SpStringUtil.genClickableUserName(mContext,
					mindNote.getUser(), ZZApplication.getContext()
							.getResources().getColor(R.color.text_color_second)));
			//加上后才会点成功
			mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());
			mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(mindNote.getAddTime()));

			final List<DoubleLike> likes = mindNote.getLikes();
			final List<DoubleComment> cmts = mindNote.getComments();
			mCmtsMore = mindNote.getMoreComments();


			// The see-more label ends up hidden in both branches below.
			mVh.mCheckAllContent.setVisibility(View.VISIBLE);
			mVh.mCheckAllContent.setText("查看更多");
			mVh.mCheckAllContent.setTextColor(Color.rgb(173, 178, 187));


			if (TextUtils.isEmpty(mindNote.getNote())) {
				mVh.mContent.setVisibility(View.GONE);
				mVh.mCheckAllContent.setVisibility(View.GONE);
			} else {
				mVh.mContent.setVisibility(View.VISIBLE);
				String noteString = mindNote.getNote();
				mVh.mCheckAllContent.setVisibility(View.GONE);
				mVh.mContent.setText(SmileyParser.replaceMiddle(
						noteString, mVh.mContent.getTextSize()));
				// Returns false, so the long press is not consumed.
				mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						mClipBoardText = ((TextView) view).getText().toString();
						// The popup is anchored to the text and shifted right by a third of the
						// screen width.
						mCopyDropWindow.showAsDropDown(view, ZZTool.getScreenW() / 3, 0);
						return false;
					}
				});
			}

			if (likes == null || likes.isEmpty()) {
				mVh.mLikeGroup.setVisibility(View.GONE);
			} else {
				mVh.mLikeGroup.setVisibility(View.VISIBLE);
				// The first and last children of the like group are kept and every avatar between
				// them is removed. New avatars are then inserted from index 1, in front of the
				// last child. For example, 2 fixed children plus 5 old avatars make 7 children,
				// and removeViews(1, 5) leaves the 2.
				mVh.mLikeGroup.removeViews(1, mVh.mLikeGroup.getChildCount()-2);
				int min = Math.min(likes.size(), mMaxCount4LikeGroup); // 显示最大个数
				for (int i = 0; i < min; i++) {
					DoubleLike like = likes.get(i);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							Tool.dip2px(26), Tool.dip2px(26));
					params.setMargins(0, 0, Tool.dip2px(6), 0);
					// Null likes are skipped, so fewer than min avatars may appear.
					if (like != null)
						mVh.mLikeGroup.addView(genLikeView(like), i + 1, params);
				}
				// The last child shows only when there are more likers than fit. INVISIBLE keeps
				// its space in the line.
				if (likes.size() <= mMaxCount4LikeGroup) {
					mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount()-1)
							.setVisibility(View.INVISIBLE);
				} else {
					mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount()-1)
							.setVisibility(View.VISIBLE);
				}
				// The likers go to FeedLikersActivity through the application's transporter rather
				// than the intent, and mContext must be an Activity for the cast.
				mVh.mLikeGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						List<ZZUser> likers = new ArrayList<ZZUser>();
						if (likes.size() > 0) {
							for (DoubleLike like : likes) {
								likers.add(like.getPoster());
							}
						}
						((ZZApplication) ((Activity) mContext).getApplication())
								.getFeedLikersTransporter().push(likers);
						mContext.startActivity(new Intent(mContext,
								FeedLikersActivity.class));
					}
				});
			}

			if (cmts == null || cmts.isEmpty()) {
				mVh.mCmtGroup.setVisibility(View.GONE);
			} else {
				mVh.mCmtGroup.setVisibility(View.VISIBLE);
				// Comment lines are rebuilt from scratch at every bind.
				mVh.mCmtGroup.removeAllViews();
				if (mIsCommentLimited) {

					if (cmts.size() > 3) {
						// In limited mode at most three comments are drawn here; subList views
						// only the first three.
						for (final DoubleComment cmt : cmts.subList(0, 3)) {
							View cmtView = genCmtView(mindNote, cmt);
							if (cmtView != null) {
								mVh.mCmtGroup
										.addView(
												cmtView, // 最多显示3条
												new ViewGroup.LayoutParams(
														ViewGroup.LayoutParams.MATCH_PARENT,
														ViewGroup.LayoutParams.WRAP_CONTENT));
							}
						}
					} else {
						mindNote.setComments(cmts);
						for (final DoubleComment cmt : cmts) {
							View cmtView = genCmtView(mindNote, cmt);
							if (cmtView != null) {
								mVh.mCmtGroup
										.addView(
												cmtView,
												new ViewGroup.LayoutParams(
														ViewGroup.LayoutParams.MATCH_PARENT,
														ViewGroup.LayoutParams.WRAP_CONTENT));
							}
						}
					}
				} else {
					mindNote.setComments(cmts);
					for (final DoubleComment cmt : cmts) {
						View cmtView = genCmtView(mindNote, cmt);
						if (cmtView != null) {
							mVh.mCmtGroup
									.addView(
											cmtView,
											new ViewGroup.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.WRAP_CONTENT));
						}
					}
				}
			}

			if (mCmtsMore == null || mCmtsMore.isEmpty()) {
				mVh.mCmtGroupMore.setVisibility(View.GONE);
			} else {
				mVh.mCmtGroupMore.setVisibility(View.VISIBLE);
				mVh.mCmtGroupMore.removeAllViews();
				// The extra group is drawn in both modes, and in unlimited mode its list is
				// emptied after drawing.
				for (final DoubleComment cmtMore : mCmtsMore) {
					View cmtView = genCmtView(mindNote, cmtMore);
					if (cmtView != null) {
						mVh.mCmtGroupMore
								.addView(
										cmtView,
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				}
				if (!mIsCommentLimited) {
					mCmtsMore.clear();
				}
			}

			// 点赞评论皆无则隐藏灰色背景
			mVh.mContentBg.setVisibility((cmts == null || cmts.isEmpty()) && (likes == null || likes.isEmpty()) ? View.GONE : View.VISIBLE);
			// Uses the same condition as the line above: with no likes and no comments, both grey
			// backgrounds are hidden.
			mVh.mCommentBg.setVisibility((cmts == null || cmts.isEmpty()) && (likes == null || likes.isEmpty()) ? View.GONE : View.VISIBLE);

			// Both counts come from the note's counters, not the list sizes, so they can differ
			// from the avatars and comment lines drawn.
			mVh.mLikeCount.setText("" + mindNote.getPropCount());
			mVh.mCmtCount.setText("" + mindNote.getCommentCount());

			// Computed at bind time. Each like click calls notifyDataSetChanged, which rebinds the
			// row and recomputes this value, so the next click goes the other way.
			final boolean hasLike = likes != null && hasLike(likes);
			// A note with id 0 gets the grey icons and no button listeners, so no like or comment
			// request is sent with id 0.
			if (mindNote.getId() == 0) {
				mVh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
				mVh.mCommentIc
						.setBackgroundResource(R.drawable.ic_comment_no);
				mVh.mLikeBtn.setOnClickListener(null);
				mVh.mCommentBtn.setOnClickListener(null);
			} else {
				mVh.mLikeIc
						.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked
								: R.drawable.ic_mindfeed_like);
				mVh.mCommentIc
						.setBackgroundResource(R.drawable.ic_mindfeed_comment);

				mVh.mLikeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hasLike) {
							// Unlike path: the own like is removed and the count lowered before
							// the request. An error adds a new like object back and raises the
							// count again, and success changes nothing.
							mindNote.cancelLike(ZZUser.getMe().getId());
							mindNote.propCountMinus();
							// 取消点赞
							DoubleAPI.cancelArticleCommentProp(ZZUser.getMe()
											.getId(), mArticleId,
									mindNote.getId(),
									new RequestResultListener() {
										@Override
										public void requestError(VolleyError e) {
											mindNote.addLike(DoubleLike.createLike(
													ZZUser.getMe(), mindNote.getId()));
											mindNote.propCountPlus();
											notifyDataSetChanged();
										}

										@Override
										public void requestSuccess(String json) {
										}
									}, TAG);
						} else {
							// Like path, mirroring the unlike path: on success a chat notice goes
							// to the note's author.
							DoubleLike like = DoubleLike.createLike(
									ZZUser.getMe(), mindNote.getId());
							mindNote.addLike(like);
							mindNote.propCountPlus();
							DoubleAPI.propArticleComment(ZZUser.getMe()
											.getId(), mArticleId,
									mindNote.getId(),
									new RequestResultListener() {
										@Override
										public void requestError(VolleyError e) {
											mindNote.cancelLike(ZZUser.getMe().getId());
											mindNote.propCountMinus();
											notifyDataSetChanged();
										}

										@Override
										public void requestSuccess(String json) {
											ChatPage.sendCommentOrLikeText(
													"zz#msg#type#like#",
													mindNote.getUser().getIMUser());
										}
									}, TAG);
						}
						// Redraws in both branches right away, before any response arrives.
						notifyDataSetChanged();
					}
				});
				mVh.mCommentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPostCommentBar(mindNote, null);
					}
				});
				mVh.mLikeCommentDivider.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Public, so code outside this adapter can open the bar for a note or a reply.
	 */
	public void showPostCommentBar(DoubleMindNote feed, DoubleComment beCommentedCmt) {
		CmtDataBean bean = new CmtDataBean();
		bean.mFeed = feed;
		bean.mBeCmtedCmt = beCommentedCmt;
		mPostCommentBar.setAttachedData(bean);
		// Clears text left over from a previous target.
		mPostCommentBar.clearInput();
		if (beCommentedCmt != null) {
			// A reply hint is reply_hint_fmt filled with the replied poster's nickname; a plain
			// comment gets an empty hint.
			mPostCommentBar.setInputHint(String.format(
					mContext.getString(R.string.reply_hint_fmt), beCommentedCmt
							.getPoster().getNickName()));
		} else {
			mPostCommentBar.setInputHint("");
		}
		mPostCommentBar.show();
	}

	/**
	 * True when any like's poster has the current user's id; an empty list gives false.
	 */
	private boolean hasLike(List<DoubleLike> likes) {
		boolean has = false;
		for (DoubleLike like : likes) {
			if (like.getPoster().getId() == ZZUser.getMe().getId()) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * Shows the default picture until the load finishes, with no clip rect, unlike the author
	 * avatar's 48dp clip. Its size comes from the caller's 26dp layout params.
	 */
	private View genLikeView(DoubleLike like) {
		ImageView view = new ImageView(mContext);
		view.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
		view.setImageResource(R.drawable.avatar_default);
		view.setPadding(Tool.dip2px(0.6f), Tool.dip2px(0.6f),
				Tool.dip2px(0.6f), Tool.dip2px(0.6f));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.loadImage(like.getPoster().getAvatarSmall(),
				view, null, true);
		return view;
	}

	/**
	 * Returns null when the comment is null or its poster's nickname is empty, and every caller
	 * then adds nothing.
	 */
	private View genCmtView(final DoubleMindNote feed, final DoubleComment cmt) {
		View view;
		if (cmt != null && !TextUtils.isEmpty(cmt.getPoster().getNickName())) {
			TextView cmtView = new TextView(mContext);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			// 评论人
			builder.append(SpStringUtil.genClickableUserName(mContext,
					cmt.getPoster(), ZZApplication.getContext()
							.getResources().getColor(R.color.theme_color)));
			// 被@人
			if (cmt.hasAt()) {
				// The at-user is added only when the comment has an at and that user is not null.
				if (cmt.getBeAtUser() != null) {
					builder.append(mContext.getString(R.string.at));
					builder.append(SpStringUtil.genClickableUserName(
							mContext,
							cmt.getBeAtUser(),
							ZZApplication.getContext().getResources()
									.getColor(R.color.theme_color)));
				}
			}
			// 评论
			builder.append(": ");
			SpannableString content = new SpannableString(cmt.getContent());
			// Only the content part is clickable for replies. Tapping your own comment does
			// nothing, so users cannot reply to themselves.
			content.setSpan(new NoUnderLineClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (cmt.getPoster().getId() != ZZUser.getMe().getId()) {
						showPostCommentBar(feed, cmt);
					}
				}
			}, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(content);
			cmtView.setTextColor(mContext.getResources().getColor(
					R.color.calendar_day_color));
			cmtView.setTextSize(14);
			cmtView.setPadding(0, 0, 0, Tool.dip2px(5));
			// Smiley replacement runs on the whole builder after the spans are set, at the pixel
			// size that results from setTextSize(14).
			cmtView.setText(SmileyParser.replace(builder, cmtView.getTextSize()));
			// Needed so the clickable name and content spans receive taps.
			cmtView.setMovementMethod(LinkMovementMethod.getInstance());
			view = cmtView;
		} else {
			view = null;
		}
		return view;
	}

}
