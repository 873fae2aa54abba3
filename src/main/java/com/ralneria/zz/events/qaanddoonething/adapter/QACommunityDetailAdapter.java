/*
 * A list adapter that shows mind notes, each row with the author's avatar, name and post time, the
 * note text, a strip of liker avatars, and comment lines split into a main group and a "more"
 * group. Likes, unlikes and new comments change the note model first and refresh the list, then
 * call QDApi; an error callback undoes the change, and a successful like or comment sends a chat
 * notification. One BottomPostBar is shared by all rows: showPostCommentBar attaches a CmtDataBean
 * naming the target note and the optional replied-to comment, and the bar's OK listener reads that
 * bean. A long press on note text saves the text in mClipBoardText and opens a popup whose first
 * item copies it to the clipboard.
 */
package com.ralneria.zz.events.qaanddoonething.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.ralneria.zz.events.qaanddoonething.api.QDApi;
import com.ralneria.zz.events.qaanddoonething.entity.QDComment;
import com.ralneria.zz.events.qaanddoonething.entity.QDLike;
import com.ralneria.zz.events.qaanddoonething.entity.QDMindNote;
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

/**
 * setData must be called before rows can show; until then getCount is 0 and both addData overloads
 * do nothing.
 */
public class QACommunityDetailAdapter extends BaseAdapter {

	/**
	 * The caller's list itself is kept, so addData changes the caller's list too.
	 */
	private List<QDMindNote> mData;
	private Context mContext;
	/**
	 * Sent with every comment, like and unlike request.
	 */
	private long mArticleId;
	private int mArticleType;
	/**
	 * One input bar for the whole list; its attached CmtDataBean tells the OK listener which note
	 * and comment the text belongs to.
	 */
	private BottomPostBar mPostCommentBar;
	/**
	 * When false, each newly inflated row's content image is made square-ish: its height becomes
	 * the screen width minus 20dp.
	 */
	private boolean mIsDetailPage;
	/**
	 * How many liker avatars fit in the like strip; computed once when the adapter is built.
	 */
	private int mMaxCount4LikeGroup;
	/**
	 * When true, the main comment group shows at most three comments, and comments posted once the
	 * count has reached three go to the note's "more" list.
	 */
	private boolean mIsCommentLimited;
	/**
	 * Holds the "more" comments of whichever row getView bound last, not one list per row.
	 */
	private List<QDComment> mCmtsMore;
	/**
	 * Per instance: the tag passed to this adapter is the one used by its network requests.
	 */
	private String TAG;
	private ClipboardManager mClipboard;
	/**
	 * Text of the last long-pressed note, read when the copy item is chosen.
	 */
	private String mClipBoardText;
	private ListPopupWindow mCopyDropWindow;

	/**
	 * @param tag String 网络请求使用的tag
	 */
	public QACommunityDetailAdapter(Context context, long articleId, int articleType, String tag) {
		// The other constructor already sets TAG, the article fields and the comment bar; only the
		// clipboard is added here.
		this(context, articleId, articleType, true, false, tag);// 默认查看详情，且不限制评论
		TAG = tag;
		mClipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Field order matters: mContext must be set before the BottomPostBar is built and before
	 * initPopupWindow runs. This constructor leaves mClipboard null; the copy handler fetches it
	 * on demand.
	 */
	public QACommunityDetailAdapter(Context context, long articleId, int articleType, boolean isDetailPage, boolean isCommentLimited, String tag) {
		mArticleId = articleId;
		mArticleType = articleType;
		mIsDetailPage = isDetailPage;
		mIsCommentLimited = isCommentLimited;
		initMaxCount4LikeGroup();
		mContext = context;
		mPostCommentBar = new BottomPostBar(mContext, false);
		TAG = tag;
		mPostCommentBar.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is read and the bar cleared before the empty check, so whitespace-only
				// text is thrown away and only the toast remains.
				String content = mPostCommentBar.getTextInput().trim();
				mPostCommentBar.clearInput();
				// 取评论的内容，去掉头尾空白字符，并清空评论框
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT).show();
					return;
				}
				// Set by showPostCommentBar; the OK button is only usable after that call has
				// attached a CmtDataBean.
				final CmtDataBean bean = (CmtDataBean) mPostCommentBar.getAttachedData();
				// 评论者
				final ZZUser user = ZZUser.getMe();
				// 被评论的评论
				final QDComment beCmtedCmt = bean.mBeCmtedCmt;
				// 创建[评论实例]
				final QDComment comment = QDComment.createComment(user,
						beCmtedCmt == null ? null : beCmtedCmt.getPoster(),
						beCmtedCmt == null ? -1l : beCmtedCmt.getId(),
						bean.mFeed.getId(),
						content);
				// The check uses the note's comment counter, not the list size: with a count of 2
				// the new comment joins the main list, while with 3 it goes to the more list that
				// getView draws in the "more" group.
				if (mIsCommentLimited) {
					if (bean.mFeed.getCommentCount() < 3) {
						// 若限制了评论.且评论数小于3条时才添加评论
						bean.mFeed.addComment(comment);
					} else {
						// 若限制了评论，但评论数大于3条,则添加至more评论
						bean.mFeed.addMoreComment(comment);
					}
				} else {
					bean.mFeed.addComment(comment);
				}
				// 评论计数 +1
				bean.mFeed.commentCountPlus();
				// 刷新UI
				notifyDataSetChanged();
				// The note owner's IM id, kept for the notification when the new comment does not
				// @ another user.
				final String cid = bean.mFeed
						.getUser()
						.getIMUser();
				// 服务器处理评论
				QDApi.articleComment(
						ZZUser.getMe().getId(),
						mArticleId,
						bean.mFeed.getId(),
						comment.getBeCommentedId(),
						content,
						new RequestResultListener() {
							@Override
							public void requestSuccess(String result) {
								// The outer bean is shadowed here by the parsed DataBean. The server
								// copy is merged on the main thread, where the rows read it; the
								// notification runs on a background thread.
								DataBean bean = QDApi.oParse(result, "comment");
								// When the parsed flag is false nothing further happens, and the
								// optimistic comment stays in the lists.
								if (bean.mFlag) {
									bean.json = bean.mData.toString();
									// mData arrives as a JSONObject; its text is kept in json and
									// it is replaced by a parsed QDComment.
									bean.mData = new QDComment((JSONObject) bean.mData);
									// The local comment object is the one already in the note's
									// lists, so the server data reaches the rows without re-adding
									// anything.
									comment.onPostSucceed((QDComment) bean.mData);
									notifyDataSetChanged();
									new HiThread() {
										@Override
										public void run() {
											String imUser = "";
											// 通知被评论者
											{
												try {
													// Waits one second before sending the notification.
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												// Marker text sent as the chat message: to the @
												// user's IM id when the comment replies to someone,
												// otherwise to the note owner.
												String content = "zz#msg#type#comment#";
												if (comment.getBeAtUser() == null) {
													imUser = cid;
												} else {
													imUser = comment.getBeAtIMUserId();
												}
												ChatPage.sendCommentOrLikeText(content, imUser);
											}
										}
									}.start();
								}
							}

							@Override
							public void requestError(VolleyError error) {
								// 失败 撤回调用前添加的评论
								if (bean.mFeed.getComments() != null && bean.mFeed.getComments().contains(comment)) {
									bean.mFeed.deleteComment(comment);
								} else {
									bean.mFeed.deleteMoreComment(comment);
								}
								// Undoes the earlier increment so the shown count matches the
								// restored lists.
								bean.mFeed.commentCountMinus();
								notifyDataSetChanged();
								Tool.showToast("评论失败");
							}
						},
						TAG);

				// 评论结束，关闭评论框
				mPostCommentBar.dismiss();
			}
		});
		// Needs mContext, which is set above.
		initPopupWindow();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<QDMindNote> getData() {
		return mData;
	}

	private void initPopupWindow() {
		// Menu entries come from the textview_op_copy string array; only position 0 is handled, as
		// copy.
		mCopyDropWindow = new ListPopupWindow(mContext) {

			@Override
			public BaseAdapter createListAdapter() {
				return new BaseDropWindowAdapter(getContext(), getContext()
						.getResources().getStringArray(R.array.textview_op_copy));
			}
		};

		mCopyDropWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			                        long arg3) {
				if (arg2 == 0) {
					if (mClipboard != null) {
						mClipboard.setText(mClipBoardText);
					} else {
						// Reached when the six-argument constructor built the adapter, since only
						// the four-argument one fetches the clipboard.
						mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						mClipboard.setText(mClipBoardText);
					}
					Tool.showToast(mContext
							.getString(R.string.text_copy_already));
				}
			}
		});
	}

	private void initMaxCount4LikeGroup() {
		// 一行可显示的赞头像个数
		mMaxCount4LikeGroup = (Tool.getScreenW() - Tool.dip2px(119.0f)) / Tool.dip2px(33.2f);
	}

	public void setData(List<QDMindNote> data) {
		mData = data;
	}

	/**
	 * Appends to the list given to setData; ignored when either list is null.
	 */
	public void addData(List<QDMindNote> data) {
		if (mData != null && data != null) {
			mData.addAll(data);
		}
	}

	/**
	 * Inserts at index; as with List.addAll, an index beyond the size throws
	 * IndexOutOfBoundsException.
	 */
	public void addData(int index, List<QDMindNote> data) {
		if (mData != null && data != null) {
			mData.addAll(index, data);
		}
	}

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int position) {
		// Positions at or past the end return null, which getView turns into an empty View.
		return (mData != null && position < mData.size()) ? mData.get(position) : null;
	}

	public long getItemId(int position) {
		Object item = getItem(position);
		// The id is the item's hashCode, or 0 when there is no item.
		return item == null ? 0 : item.hashCode();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		int contentPadding = Tool.dip2px(20);
		ViewHolder mVh;
		View baseView = convertView;
		// A recycled view without a ViewHolder tag is treated like no view, and a fresh row is
		// inflated.
		if (baseView == null || baseView.getTag() == null) {
			baseView = LayoutInflater.from(mContext).inflate(R.layout.qa_lvi_mindfeed, null);

			mVh = new ViewHolder();
			mVh.mAvatar = (ImageView) baseView.findViewById(R.id.avatar);
			mVh.mAvatar_auth_v = (ImageView) baseView.
					findViewById(R.id.avatar_auth_v);
			mVh.mNickName = (TextView) baseView.findViewById(R.id.nickname);
			mVh.mPostTime = (TextView) baseView.findViewById(R.id.post_time);
			mVh.mContent = (TextView) baseView.findViewById(R.id.content);
			mVh.mCheckAllContent = (TextView) baseView.findViewById(R.id.check_all_content);
			mVh.mContentImage = baseView.findViewById(R.id.content_image);
			ViewGroup.LayoutParams lp = mVh.mContentImage.getLayoutParams();
			if (!mIsDetailPage) {
				// Applied only when a row is inflated; recycled rows keep the height they were
				// given.
				lp.height = Tool.getScreenW() - contentPadding;
			}

			mVh.mLikeBtn = baseView.findViewById(R.id.btn_like);
			mVh.mLikeIc = baseView.findViewById(R.id.ic_like);
			mVh.mCommentIc = baseView.findViewById(R.id.ic_comment);
			mVh.mCommentBtn = baseView.findViewById(R.id.btn_comment);
			mVh.mLikeCount = (TextView) baseView.findViewById(R.id.tv_like_count);
			mVh.mCmtCount = (TextView) baseView.findViewById(R.id.tv_comment_count);
			mVh.mLikeGroup = (LinearLayout) baseView.findViewById(R.id.like_group);
			mVh.mCmtGroup = (LinearLayout) baseView.findViewById(R.id.comments_group);
			mVh.mCmtGroupMore = (LinearLayout) baseView.findViewById(R.id.comments_group_more);
			mVh.mContentBg = baseView.findViewById(R.id.find_text_bg);
			mVh.mCommentBg = baseView.findViewById(R.id.comment_text_bg);
			mVh.mMoreLikeAvatar = baseView.findViewById(R.id.more_like_avatar);
			mVh.mLikeCommentDivider = baseView.findViewById(R.id.like_comment_divider);
			baseView.setTag(mVh);
		} else {
			mVh = (ViewHolder) baseView.getTag();
		}

		final QDMindNote mindNote = (QDMindNote) getItem(position);

		// The inflated or recycled row is not returned; an empty View stands in for a missing
		// item.
		if (mindNote == null) {
			baseView = new View(mContext);
			return baseView;
		}

		// 设置头像
		mVh.mAvatar.setImageResource(R.drawable.avatar_default);
		// The default image goes first so a recycled row does not show the previous user while the
		// 48dp avatar loads. The current user's own avatar gets a null listener, which also
		// removes any listener left from a recycled row.
		ImageLoader.loadImage(mindNote.getUser().getAvatarSmall(), mVh.mAvatar, new ImageUtil.ClipRect(
				Tool.dip2px(48), Tool.dip2px(48)), true);
		// 头像点击
		mVh.mAvatar.setOnClickListener(

				mindNote.getUser().getId() != ZZUser.getMe().getId() ?

						new View.OnClickListener() {
							public void onClick(View v) {
								// The profile screen gets the user as its string form under
								// extra_user_string.
								Intent i = new Intent(mContext, UserHPActivity.class);
								i.putExtra("extra_user_string", mindNote.getUser().toString());
								mContext.startActivity(i);
							}
						}

						: null
		);

		// 设置名字

		mVh.mNickName
				.setText(

						SpStringUtil.genClickableUserName(mContext,
								mindNote.getUser(),
								ZZApplication.getContext().getResources().getColor(R.color.text_color_second))
				);
		// Without LinkMovementMethod the clickable name span would not react to taps.
		mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());

		mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(mindNote.getAddTime()));


		// 赞列表
		final List<QDLike> likes = mindNote.getLikes();
		List<QDComment> cmts = mindNote.getComments();
		// Stored in the shared field and used below to fill this row's more group.
		mCmtsMore = mindNote.getMoreComments();


		// 设置文字内容

		mVh.mCheckAllContent.setVisibility(View.VISIBLE);
		mVh.mCheckAllContent.setText("查看更多");
		mVh.mCheckAllContent.setTextColor(Color.rgb(0xad, 0xb2, 0xbb));
		if (TextUtils.isEmpty(mindNote.getNote())) {// 无文字
			mVh.mContent.setVisibility(View.GONE);
			mVh.mCheckAllContent.setVisibility(View.GONE);
		} else {
			// 有文字
			mVh.mContent.setVisibility(View.VISIBLE);
			String noteString = mindNote.getNote();
			mVh.mCheckAllContent.setVisibility(View.GONE);
			mVh.mContent.setText(
					SmileyParser.replaceMiddle(noteString, mVh.mContent.getTextSize()));

			// 长按弹出复制菜单
			mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long-click event unconsumed.
					mClipBoardText = ((TextView) v).getText().toString();
					// The popup is pushed right by a third of the screen width.
					mCopyDropWindow.showAsDropDown(v, ZZTool.getScreenW() / 3, 0);
					return false;
				}
			});

		}


		// 赞列表
		boolean likesEmpty = likes == null || likes.isEmpty();
		if (likesEmpty) {
			// 隐藏 赞列表
			mVh.mLikeGroup.setVisibility(View.GONE);
		} else {
			// 设置 赞列表
			mVh.mLikeGroup.setVisibility(View.VISIBLE);
			// 先移除已有的赞View
			mVh.mLikeGroup.removeViews(1, mVh.mLikeGroup.getChildCount() - 2);
			// 添加新的赞View
			int count = Math.min(likes.size(), mMaxCount4LikeGroup);
			for (int i = 0; i < count; i++) {
				QDLike like = likes.get(i);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						Tool.dip2px(26), Tool.dip2px(26));
				lp.setMargins(0, 0, Tool.dip2px(6), 0);
				if (like != null) {
					mVh.mLikeGroup.addView(genLikeView(like), i + 1, lp);
				}
			}

			// 设置更多图标是否显示
			if (likes.size() <= mMaxCount4LikeGroup) {
				mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1)
						.setVisibility(View.INVISIBLE);
			} else {
				mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1)
						.setVisibility(View.VISIBLE);
			}


			mVh.mLikeGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 启动查看最新赞的人的界面
					List<ZZUser> likers = new ArrayList<ZZUser>();
					// Every liker goes to the likers screen, not only those shown. mContext must
					// be an Activity, because it is cast to reach the application's transporter.
					if (likes.size() > 0) {
						for (QDLike l : likes) {
							likers.add(l.getPoster());
						}
					}
					((ZZApplication) ((Activity) mContext).getApplication())
							.getFeedLikersTransporter()
							.push(likers);
					mContext.startActivity(new Intent(mContext, FeedLikersActivity.class));
				}
			});
		}


		// 评论列表
		boolean cmtsEmpty = cmts == null || cmts.isEmpty();
		if (cmtsEmpty) {
			// 隐藏 评论列表
			mVh.mCmtGroup.setVisibility(View.GONE);
		} else {
			// 设置 评论列表
			mVh.mCmtGroup.setVisibility(View.VISIBLE);
			// Cleared on every bind, since a recycled row still holds the previous note's comment
			// views.
			mVh.mCmtGroup.removeAllViews();
			if (mIsCommentLimited) { // 限制评论数
				// subList is a view of the first three comments; the note's list is left
				// unchanged, and only those three are drawn.
				if (cmts.size() > 3) {
					// 最多显示3条
					cmts = cmts.subList(0, 3);
					// 只显示3条
					for (QDComment cmt : cmts) {
						View view = genCmtView(mindNote, cmt);
						if (view != null) {
							ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							mVh.mCmtGroup.addView(view, lp);
						}
					}
				} else {
					mindNote.setComments(cmts);
					//  无更多评论可显示
					for (QDComment cmt : cmts) {
						View view = genCmtView(mindNote, cmt);
						if (view != null) {
							ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							mVh.mCmtGroup.addView(view, lp);
						}
					}
				}
			} else { // 不限制评论数
				mindNote.setComments(cmts);
				for (QDComment cmt : cmts) {
					View view = genCmtView(mindNote, cmt);
					if (view != null) {
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						mVh.mCmtGroup.addView(view, lp);
					}
				}
			}
		}

		// 更多评论
		boolean cmtsMoreEmpty = mCmtsMore == null || mCmtsMore.isEmpty();
		// Hidden when this note's more list is null or empty.
		if (cmtsMoreEmpty) {
			mVh.mCmtGroupMore.setVisibility(View.GONE);
		} else {
			// 有更多评论
			mVh.mCmtGroupMore.setVisibility(View.VISIBLE);
			// Cleared because a recycled row may still hold another note's extra comments.
			mVh.mCmtGroupMore.removeAllViews();
			for (QDComment cmtMore : mCmtsMore) {
				View view = genCmtView(mindNote, cmtMore);
				if (view != null) {
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					mVh.mCmtGroupMore.addView(view, lp);
				}
			}
			// 已显示更多评论，清除这些更多评论
			if (!mIsCommentLimited) {
				mCmtsMore.clear();
			}
		}

		// 设置背景
		mVh.mContentBg.setVisibility(cmtsEmpty && likesEmpty ? View.GONE : View.VISIBLE);
		mVh.mCommentBg.setVisibility(cmtsEmpty && likesEmpty ? View.GONE : View.VISIBLE);

		// 设置赞和评论数目
		mVh.mLikeCount.setText("" + mindNote.getPropCount());
		mVh.mCmtCount.setText("" + mindNote.getCommentCount());
		boolean hasLike = hasLike(likes);
		// A note with id 0 gets the "no" icons and no like or comment handlers, so taps on it do
		// nothing.
		if (mindNote.getId() == 0) {
			mVh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
			mVh.mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
			mVh.mLikeBtn.setOnClickListener(null);
			mVh.mCommentBtn.setOnClickListener(null);
		} else {
			mVh.mLikeIc.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked : R.drawable.ic_mindfeed_like);
			mVh.mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
			// 给赞和评论按钮设置监听器
			mVh.mLikeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 点赞
					if (hasLike) {// 取消赞
						// The like is removed locally before the request, and the error callback
						// puts it back.
						mindNote.cancelLike(ZZUser.getMe().getId());
						mindNote.propCountMinus();
						QDApi.cancelArticleNoteProp(ZZUser.getMe().getId(),
								mArticleId,
								mindNote.getId(),
								new RequestResultListener() {
									@Override
									public void requestSuccess(String result) {
										// 成功 不做处理，已经在调用前处理数据
									}

									@Override
									public void requestError(VolleyError error) {
										// 失败 恢复调用前取消的赞
										mindNote.addLike(QDLike.createLike(ZZUser.getMe(), mindNote.getId()));
										mindNote.propCountPlus();
										notifyDataSetChanged();
									}
								},
								TAG);
					} else {// 添加赞
						QDLike like = QDLike.createLike(ZZUser.getMe(), mindNote.getId());
						mindNote.addLike(like);
						mindNote.propCountPlus();
						QDApi.propArticleNote(ZZUser.getMe().getId(),
								mArticleId,
								mindNote.getId(),
								new RequestResultListener() {
									@Override
									public void requestSuccess(String obj) {
										String content = "zz#msg#type#like#";
										// The owner is notified only after the server accepts the
										// like.
										ChatPage.sendCommentOrLikeText(content, mindNote.getUser().getIMUser());

									}

									@Override
									public void requestError(VolleyError error) {
										mindNote.cancelLike(ZZUser.getMe().getId());
										mindNote.propCountMinus();
										notifyDataSetChanged();
									}

								},
								TAG);
					}
					notifyDataSetChanged();
				}
			});

			// 点击评论按钮
			mVh.mCommentBtn.setOnClickListener(new

					                                   View.OnClickListener() {
						                                   @Override
						                                   public void onClick(View v) {
							                                   // 评论文章
							                                   showPostCommentBar(mindNote, null);
						                                   }
					                                   }

			);
			// 隐藏分割线
			mVh.mLikeCommentDivider.setVisibility(View.GONE);
		}


		return baseView;

	}


	/**
	 * Attaches the target before showing the bar, because the OK listener reads the attached bean
	 * when text is submitted.
	 */
	public void showPostCommentBar(QDMindNote feed, QDComment beCommentedCmt) {
		CmtDataBean bean = new CmtDataBean();
		bean.mFeed = feed;
		bean.mBeCmtedCmt = beCommentedCmt;
		mPostCommentBar.setAttachedData(bean);
		mPostCommentBar.clearInput();
		// A reply shows the replied poster's nickname in the hint; a top-level comment gets an
		// empty hint.
		if (beCommentedCmt != null) {
			mPostCommentBar.setInputHint(
					String.format(
							mContext.getString(R.string.reply_hint_fmt),
							beCommentedCmt.getPoster().getNickName()));
		} else {
			mPostCommentBar.setInputHint("");
		}
		mPostCommentBar.show();
	}

	/**
	 * True when any like's poster has the current user's id; a null list counts as not liked.
	 */
	private boolean hasLike(List<QDLike> likes) {
		if (likes == null) {
			return false;
		}
		for (QDLike like : likes) {
			if (like.getPoster().getId() == (ZZUser.getMe().getId())) {
				// 已赞
				return true;
			}
		}

		return false;
	}

	/**
	 * The caller supplies the 26dp size and 6dp margin; the avatar loads with no clip rectangle.
	 */
	private View genLikeView(QDLike like) {
		ImageView iv = new ImageView(mContext);
		iv.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
		iv.setImageResource(R.drawable.avatar_default);
		iv.setPadding(Tool.dip2px(0.6f), Tool.dip2px(0.6f),
				Tool.dip2px(0.6f), Tool.dip2px(0.6f));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.loadImage(like.getPoster().getAvatarSmall(), iv, null, true);
		return iv;

	}


	/**
	 * Returns null for a null comment or a poster with an empty nickname, and callers skip null
	 * views.
	 */
	private View genCmtView(final QDMindNote feed, final QDComment cmt) {
		if (cmt == null) {
			return null;
		} else {
			String nickName = cmt.getPoster().getNickName();
			if (TextUtils.isEmpty(nickName)) {
				return null;
			}
		}

		// 创建后续评论用TextView
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(SpStringUtil.genClickableUserName(mContext, cmt.getPoster(),
				ZZApplication.getContext().getResources().getColor(R.color.theme_color)));
		// The @ part is added only when the comment has an @ target and that user is present.
		if (cmt.hasAt() && cmt.getBeAtUser() != null) {
			builder.append(mContext.getString(R.string.at));
			builder.append(SpStringUtil.genClickableUserName(mContext, cmt.getBeAtUser(),
					ZZApplication.getContext().getResources().getColor(R.color.theme_color)));
		}
		builder.append(": ");
		SpannableString ss = new SpannableString(cmt.getContent());
		// Tapping the comment text opens the bar as a reply to it, except when the comment is the
		// current user's own.
		ss.setSpan(new NoUnderLineClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (cmt.getPoster().getId() != ZZUser.getMe().getId()) {
					showPostCommentBar(feed, cmt);
				}
			}
		}, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		builder.append(ss);
		TextView tv = new TextView(mContext);
		tv.setTextColor(mContext.getResources().getColor(R.color.calendar_day_color));
		tv.setTextSize(14);
		tv.setPadding(0, 0, 0, Tool.dip2px(5));


		// Smileys are replaced after the spans are built, so the name and content spans stay in
		// the text.
		tv.setText(SmileyParser.replace(builder, tv.getTextSize()));
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		return tv;
	}

	/**
	 * Cached in the row's tag so recycled rows skip the findViewById calls.
	 */
	private static class ViewHolder {
		public LinearLayout mLikeGroup;
		public View mLikeIc;
		public View mCommentIc;
		public LinearLayout mCmtGroupMore;
		public View mLikeBtn;
		public View mCommentBtn;
		public TextView mLikeCount;
		public View mContentBg;
		public View mCommentBg;
		public ImageView mAvatar, mAvatar_auth_v;
		public TextView mNickName;
		public TextView mPostTime;
		public TextView mContent;
		public TextView mCheckAllContent;
		public View mContentImage;
		public TextView mCmtCount;
		public LinearLayout mCmtGroup;
		public View mMoreLikeAvatar;
		public View mLikeCommentDivider;
	}

	/**
	 * What the shared post bar is aimed at: the note being commented on and, for replies, the
	 * comment being answered, or null.
	 */
	private static class CmtDataBean {
		public QDMindNote mFeed;
		public QDComment mBeCmtedCmt;
	}

}
