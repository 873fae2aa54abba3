/*
 * Backs a list of notes posted under one article, turning each note into a row with the poster's
 * avatar and name, the post time, text, an optional picture, liker avatars, comments and like,
 * comment, share and more buttons. In list mode the text is cut and taps open the note's detail
 * screen; in detail mode the full text and the picture are shown. Likes, comments and deletions
 * change the local model and redraw first, then call QDApi, and most error callbacks undo the
 * local change. One BottomPostBar serves every row: showPostCommentBar attaches the target note
 * and comment, and the bar's OK listener reads them back when the user sends. The fields mCmtsMore
 * and mClipBoardText are shared by all rows and overwritten on each bind or long press.
 */
package com.ralneria.zz.events.qaanddoonething.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.ralneria.zz.activity.ComplaintActivity;
import com.ralneria.zz.activity.FeedLikersActivity;
import com.ralneria.zz.activity.PhotoEditorActivity;
import com.ralneria.zz.activity.SimpleWebViewActivity;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.qaanddoonething.activity.QDCommunityDetailActivity;
import com.ralneria.zz.events.qaanddoonething.api.QDApi;
import com.ralneria.zz.events.qaanddoonething.entity.QDComment;
import com.ralneria.zz.events.qaanddoonething.entity.QDLike;
import com.ralneria.zz.events.qaanddoonething.entity.QDMindNote;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BaseDropWindowAdapter;
import com.ralneria.zz.uiframework.widget.ListPopupWindow;
import com.ralneria.zz.uiframework.widget.ShareDialog;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows read their notes from mData by position, and every state change ends in
 * notifyDataSetChanged so that getView rebuilds the affected rows from the model.
 */
public class OneThingCommunityDetail2Adapter extends BaseAdapter{
	/**
	 * Passed as the last argument of every QDApi call this adapter makes.
	 */
	private String TAG;
	private BottomPostBar mPostCommentBar;
	private Context mContext;
	private List<QDMindNote> mData;
	/**
	 * Reassigned in every getView call to the bound note's hidden comments, so it holds the list
	 * of whichever row was bound last, not a list owned by the adapter.
	 */
	private List<QDComment> mCmtsMore;  // 隐藏的

	/**
	 * True shows full text and the full picture with a height taken from its aspect ratio; false
	 * cuts text and makes taps open QDCommunityDetailActivity.
	 */
	private boolean mIsDetailPage;
	/**
	 * When true, the comment group shows at most three comments, and a newly posted comment beyond
	 * the third goes to the note's hidden list.
	 */
	private boolean mIsCommentLimited;
	/**
	 * How many liker avatars fit in one row, computed once from the screen width in
	 * initMaxCount4LikeGroup.
	 */
	private int mMaxCount4LikeGroup;

	private String mNotePic;
	private String mTitle;

	private ClipboardManager mClipboard;
	private ListPopupWindow mCopyDropWindow;
	/**
	 * Set by a long press on the content text just before the copy popup opens, and read when its
	 * copy item is chosen.
	 */
	private String mClipBoardText;

	private long mArticleId;
	private int mArticleType;
	private int mAllNoteCount;

	
	private OnDeleteNoteListener mOnDeleteNoteListener;

	
	/**
	 * Delegates with detail mode on and comments unlimited, then fetches the clipboard service
	 * eagerly; the six-argument constructor leaves mClipboard null and the copy handler fetches it
	 * on first use.
	 */
	public OneThingCommunityDetail2Adapter(Context cxt, long article_id, int article_type, final String tag) {
		this(cxt, article_id, article_type, true, false, tag);
		// TAG is per instance, so each adapter tags its requests with its own tag.
		TAG = tag;
		mClipboard = (ClipboardManager) cxt.getSystemService(Activity.CLIPBOARD_SERVICE);
	}
	
	/**
	 * The order matters: the flags and like cap are set first, then the shared comment bar is
	 * built and given its OK listener, and the copy popup comes last.
	 */
	public OneThingCommunityDetail2Adapter(Context cxt, long article_id, int article_type, boolean is_detail_page, boolean is_comment_list_limited, final String tag) {
		mArticleId = article_id;
		mArticleType = article_type;
		mIsDetailPage = is_detail_page;
		mIsCommentLimited = is_comment_list_limited;
		initMaxCount4LikeGroup();
		mContext = cxt;
		// A single bar for the whole adapter; which note a comment goes to depends only on the
		// data attached by showPostCommentBar.
		mPostCommentBar = new BottomPostBar(mContext, false);
		TAG = tag;

		mPostCommentBar.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The input is trimmed and the bar cleared before the empty check, so text made
				// only of spaces shows the toast and leaves an empty bar.
				String cmt_content = mPostCommentBar.getTextInput().trim();
				mPostCommentBar.clearInput();
				if (!TextUtils.isEmpty(cmt_content)) {
					// The cast needs showPostCommentBar to have attached a CmtDataBean before the
					// bar was shown.
					final CmtDataBean data = (CmtDataBean) mPostCommentBar.getAttachedData();
					
					final QDComment be_cmted_cmt = data.mBeCmtedCmt; // 被评论的评论 （如果不为null，则一些数据会从它上面取）
					// For a reply, the @ user and the parent id come from the replied comment; for
					// a top-level comment they are null and -1.
					final QDComment comment = QDComment.createComment(ZZUser.getMe(), // 创建
							be_cmted_cmt == null ? null : be_cmted_cmt.getPoster(),
							be_cmted_cmt == null ? -1 : be_cmted_cmt.getId(),
							data.mFeed.getId(), cmt_content);

					if (mIsCommentLimited) {   // 评论列表只显示3条
						// The test uses the note's comment count, not the visible list size: with
						// a count of 2 the new comment joins the visible list, with a count of 3
						// it goes to the hidden list.
						if (data.mFeed.getCommentCount() < 3) { // 不超过3条时都显示
							data.mFeed.addComment(comment);	
						} else {
							data.mFeed.addMoreComment(comment);
						}
					} else {
						data.mFeed.addComment(comment);
					}
					// The local list and count are updated before the server call. The
					// requestError handler below rolls them back.
					data.mFeed.commentCountPlus();
					OneThingCommunityDetail2Adapter.this.notifyDataSetChanged();

					//发送到IM系统
					final String note_id = data.mFeed.getUser().getIMUser();
					// The parent id passed here is -1 for a top-level comment, as set by
					// createComment above.
					QDApi.articleComment(ZZUser.getMe().getId(), mArticleId, data.mFeed.getId(), comment.getBeCommentedId(), cmt_content, new RequestResultListener() {

						@Override
						public void requestSuccess(final String json) {
							// The local comment is updated with the server copy on the main
							// thread, where the rows read it. The IM message is sent one second
							// later from a HiThread.
							DataBean bean = QDApi.oParse(json, "comment");
							// When the parse flag is false, the locally created comment stays in
							// the list unchanged and nothing is rolled back.
							if (bean.mFlag) {
								bean.json = bean.mData.toString();
								// bean.json keeps the raw object text while mData is replaced by
								// the parsed QDComment, which then fills in the local comment.
								bean.mData = new QDComment((JSONObject)bean.mData);
								comment.onPostSucceed((QDComment)bean.mData);
								OneThingCommunityDetail2Adapter.this.notifyDataSetChanged();
								HiThread th = new HiThread() {

									@Override
									public void run() {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										// A reply notifies the replied user's IM id; a top-level
										// comment notifies the note owner.
										ChatPage.sendCommentOrLikeText("zz#msg#type#comment#", comment.getBeAtUser() == null ? note_id : comment.getBeAtIMUserId());
									}
								};
								th.start();
							}
						}

						@Override
						public void requestError(VolleyError error) {
							// Undoes the optimistic insert and the count increase from above,
							// whichever list the comment landed in.
							removeComment(data.mFeed, comment);
							Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
						}
					}, OneThingCommunityDetail2Adapter.this.TAG);

					// The bar closes as soon as the request is queued, without waiting for the
					// server.
					mPostCommentBar.dismiss();
				} else {
					Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initPopupWindow();
	}

	/**
	 * Returns the list held by the adapter itself, the one addData and note deletion change.
	 */
	public List<QDMindNote> getData() {
		return mData;
	}

	/**
	 * One copy popup is shared by all rows; it is anchored to whichever text view was
	 * long-pressed.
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
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Only the first item, copy, is handled; any other position does nothing.
				switch (position) {
					case 0:
						if (mClipboard != null) {
							mClipboard.setText(mClipBoardText);
						} else {
							mClipboard = (ClipboardManager) mContext.getSystemService(Activity.CLIPBOARD_SERVICE);
							mClipboard.setText(mClipBoardText);
						}
						Tool.showToast(mContext.getString(R.string.text_copy_already));
						break;
				}
			}
		});
	}
	
	/**
	 * The picture is the fallback share image when a note has no small picture, and the title
	 * becomes the share title for every note.
	 */
	public void setShareData(String notePic, String title) {
		mNotePic = notePic;
		mTitle = title;
	}
	
	private void initMaxCount4LikeGroup() {
		// 赞总数 = (屏幕宽 - 两边padding及左侧占用宽度) / 每个赞所占宽度
		mMaxCount4LikeGroup = (Tool.getScreenW() - Tool.dip2px(119f)) / Tool.dip2px(33.2f);
	}

	/**
	 * Keeps the caller's list itself and does not call notifyDataSetChanged; the caller must do
	 * that.
	 */
	public void setData(List<QDMindNote> data) {
		mData = data;
	}

	public void setAllNoteCount(int allNoteCount) {
		this.mAllNoteCount = allNoteCount;
	}

	/**
	 * Ignored when either list is null, and the view is not refreshed here.
	 */
	public void addData(List<QDMindNote> gigs) {
		if (mData != null && gigs != null) mData.addAll(gigs);
	}
	
	/**
	 * The position follows List.addAll(int, Collection), so a value outside 0..size throws
	 * IndexOutOfBoundsException.
	 */
	public void addData(int position, List<QDMindNote> gigs) {
		if (mData != null && gigs != null) mData.addAll(position, gigs);
	}

	/**
	 * Clears the hidden comments of the note bound most recently, since mCmtsMore is reassigned on
	 * every bind.
	 */
	public void clearMoreComments() {
		mCmtsMore.clear();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end yield null instead of throwing.
		return mData != null && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		Object item = getItem(position);
		// The id is the note's hashCode, or 0 when there is no item at that position.
		return item == null ? 0 : item.hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QDMindNote mindNote = (QDMindNote) getItem(position);
		getItemViewType(position);
		// 20 dp, taken off the screen width when sizing the picture.
		final int padding = Tool.dip2px(20);
		
		ViewHolder mVh;
		// A recycled view without a holder tag is treated like no view and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ot_lvi_mindfeed, null);
			mVh = new ViewHolder();

			mVh.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);//头像
			mVh.mNickName = (TextView) convertView.findViewById(R.id.nickname);//昵称
			mVh.mPostTime = (TextView) convertView.findViewById(R.id.post_time);//发表时间
			mVh.mContent = (TextView) convertView.findViewById(R.id.content);//主内容
			mVh.mCheckAllContent = (TextView) convertView.findViewById(R.id.check_all_content);//查看详情
			mVh.mContentImage = convertView.findViewById(R.id.content_image);
			ViewGroup.LayoutParams lp = mVh.mContentImage.getLayoutParams();

			// In list mode the picture box becomes square minus the padding; this is set only at
			// inflation, and recycled rows keep it.
			if (!mIsDetailPage) lp.height = Tool.getScreenW() - padding;

			mVh.mLikeBtn = convertView.findViewById(R.id.btn_like);
			mVh.mLikeIc = convertView.findViewById(R.id.ic_like);//点赞图标
			mVh.mCommentIc = convertView.findViewById(R.id.ic_comment);
			mVh.mTreeIc = convertView.findViewById(R.id.ic_tree);
			mVh.mMoreIc = convertView.findViewById(R.id.ic_more);//删除图标
			mVh.mCommentBtn = convertView.findViewById(R.id.btn_comment);
			mVh.mMoreBtn = convertView.findViewById(R.id.btn_more);//删除按钮
			mVh.mThreeBtn = convertView.findViewById(R.id.btn_tree);//分享按钮
			mVh.mLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
			mVh.mCmtCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			mVh.mLikeGroup = (LinearLayout) convertView.findViewById(R.id.like_group);
			mVh.mCmtGroup = (LinearLayout) convertView.findViewById(R.id.comments_group);
			mVh.mCmtGroupMore = (LinearLayout) convertView.findViewById(R.id.comments_group_more);//隐藏的评论列表
			mVh.mContentBg = convertView.findViewById(R.id.find_text_bg);
			mVh.mCommentBg = convertView.findViewById(R.id.comment_text_bg);//评论列表背景
			mVh.mCheckAllComments = (TextView) convertView.findViewById(R.id.check_all_comments);//查看所有评论按钮
			mVh.mMoreLikeAvatar = convertView.findViewById(R.id.more_like_avatar);//更多点赞头像按钮
			mVh.mLikeCommentDivider = convertView.findViewById(R.id.like_comment_divider);
			mVh.mNotPassIc = convertView.findViewById(R.id.ic_not_pass);
			convertView.setTag(mVh);
		} else {
			mVh = (ViewHolder) convertView.getTag();
		}

		//加载头像
		mVh.mAvatar.setImageResource(R.drawable.avatar_default);
		ImageLoader.loadImage(mindNote.getUser().getAvatarSmall(), mVh.mAvatar, 
				new ImageUtil.ClipRect(Tool.dip2px(48f), Tool.dip2px(48f)), true);
		// The user's own avatar gets no click listener; any other opens that user's page.
		mVh.mAvatar.setOnClickListener(mindNote.getUser().getId() == ZZUser.getMe().getId() ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserHPActivity.class);
				intent.putExtra("extra_user_string", mindNote.getUser().toString());
				mContext.startActivity(intent);
			}
		});
		
		mVh.mNickName.setText(SpStringUtil.genClickableUserName(mContext, mindNote.getUser(),
				ZZApplication.getContext().getResources().getColor(R.color.text_color_second)));
		mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());
		mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(mindNote.getAddTime()));

		List<QDLike> likes = mindNote.getLikes();    //取得所有的点赞
		List<QDComment> cmts = mindNote.getComments();    //取得显示的评论
		mCmtsMore = mindNote.getMoreComments();//得到隐藏的评论列表
		// False only when a visible list exists and is shorter than the count: 2 visible of 5
		// gives false, while a null visible list gives true.
		boolean allCommentsLoaded = !(cmts != null && cmts.size() < mindNote.getCommentCount());  // 评论是否已全部取得

		View.OnClickListener toDetailPageListener = null; // 跳到详情页面监听
		final View.OnClickListener toSimpleWebViewPageListener = new View.OnClickListener() {
			@Override
			public void onClick(View onClick) {
				Intent intent = new Intent(mContext, SimpleWebViewActivity.class);
				intent.putExtra("url_webview", mindNote.getUrl());
				intent.putExtra("url_title", mindNote.getURLTitle());
				mContext.startActivity(intent);
			}
		};
		// In detail mode only the picture gets a tap action, the image viewer, and only when a big
		// picture exists; otherwise the listener stays null.
		if (mIsDetailPage) {
			if (!TextUtils.isEmpty(mindNote.getPicBig())) {
				toDetailPageListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PhotoEditorActivity.class);
		                intent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
		                intent.putExtra("extra_image_path", mindNote.getPicBig());
		                mContext.startActivity(intent);
		                ((Activity) mContext).overridePendingTransition(R.anim.zoom_in, 0);
					}
				};
			}

		} else {
			toDetailPageListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Before leaving, the hidden comments are merged into the visible list and the
					// hidden list is cleared, so the note handed over carries all its comments in
					// one list.
					if (mindNote.getMoreComments() != null) {
						for (int i = 0; i < mindNote.getMoreComments().size(); i++) {
							mindNote.addComment(mindNote.getMoreComments().get(i));
						}
					}
					((ZZApplication)((Activity)mContext).getApplication()).getQDMindNoteTransporter().push(mindNote);
					mindNote.clearMoreComment();
					Intent intent = new Intent(mContext, QDCommunityDetailActivity.class);
					intent.putExtra("article_id", mArticleId);
					intent.putExtra("article_type", mArticleType);
					mContext.startActivity(intent);
				}
			};
		}
		
		if (TextUtils.isEmpty(mindNote.getPicBig())) {
			mVh.mContentImage.setVisibility(View.GONE);
		} else { // 图片显示
			mVh.mContentImage.setVisibility(View.VISIBLE);
			if (!mIsDetailPage) { // 不是详情页面
				mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage_src); // 加阴影边框

				int network_state = Tool.getNetworkType();
				String url = (network_state == 1 || network_state == 2 || network_state == -1) ?
						mindNote.getPicCrop() : mindNote.getPicCrop();
				
				// Falls back to the big picture when the note has no cropped one.
				if (url == null) {
					url = mindNote.getPicBig();
				}
				ImageLoader.loadImage(url, mVh.mContentImage, 
						new ImageUtil.ClipRect(Tool.getScreenW(), Tool.getScreenW()));
			} else {
				 // In detail mode the image loads when the view has no background yet or last
				 // showed another picture; a rebind of the same picture skips the load.
				 if (mVh.mContentImage.getBackground() == null || !mindNote.getPicBig().equals(mVh.mContentImageUrl)) {
					 mVh.mContentImageUrl = mindNote.getPicBig();
					 mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage); // 详情页 原bigImage 有背景
                     // After display, the height is set from the view's background drawable: a
                     // drawable 500 wide and 1000 high on a 1080 px screen gives (1080 - 60) * 2 =
                     // 2040 px.
                     ImageLoader.loadImage(mindNote.getPicBig(), mVh.mContentImage, null, false, new ImageLoader.OnImageDisplayedListener() {
                         @Override
                         public void onImageDisplayed(View view, int result) { // 保证长图 正常显示在 空间里
                             ViewGroup.LayoutParams lp = view.getLayoutParams();
                             Drawable drawable = view.getBackground();
                             lp.height = (int) ((Tool.getScreenW() - padding) * ((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()));
                         }
                     });
                 }
			}
			// The listener may be null, which clears any tap action left from a recycled row.
			mVh.mContentImage.setOnClickListener(toDetailPageListener);	
		}

		// Notes with a link get a green label that opens the link in SimpleWebViewActivity.
		if (mindNote.getUrl() != null) {
			mVh.mCheckAllContent.setVisibility(View.VISIBLE);
            mVh.mCheckAllContent.setText("查看详情");
            mVh.mCheckAllContent.setTextColor(Color.rgb(61, 204, 121));
            mVh.mCheckAllContent.setOnClickListener(toSimpleWebViewPageListener);
			if (TextUtils.isEmpty(mindNote.getNote())) { // 文本内容为空（只有图片）
				mVh.mContent.setVisibility(View.GONE);
			} else {
				mVh.mContent.setVisibility(View.VISIBLE);
				String showText = mindNote.getNote();
				// In list mode text over 180 characters is cut to 180 plus dots, and the label
				// then opens the detail page instead of the web view.
				if (showText.length() > 180 && !mIsDetailPage) {
					showText = showText.substring(0, 180) + "......";
					mVh.mCheckAllContent.setVisibility((mindNote.getUrl() != null || (showText.length() >= 180 && !mIsDetailPage)) ? View.VISIBLE : View.GONE);
					mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
				}
                // The display text goes through SmileyParser, sized to the content's text size.
                mVh.mContent.setText(SmileyParser.replaceMiddle(showText, mVh.mContent.getTextSize()));
                mVh.mContent.setOnClickListener(toDetailPageListener);
                mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Copies the text as shown, so in list mode a long note is copied with its
                        // cut and dots.
                        mClipBoardText = ((TextView)v).getText().toString();
                        mCopyDropWindow.showAsDropDown(v, ZZTool.getScreenW()/3, 0);
                        // Returning true consumes the long press, so the release does not fire
                        // the content's click listener.
                        return true;
                    }
                });
			}
		} else {
            // Without a link the grey label is shown only when list-mode text was cut, and then
            // opens the detail page.
            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
            mVh.mCheckAllContent.setText("查看更多");
            mVh.mCheckAllContent.setTextColor(Color.rgb(173, 178, 187));
			if (TextUtils.isEmpty(mindNote.getNote())) { // 文本内容为空（只有图片）
				mVh.mContent.setVisibility(View.GONE);
                mVh.mCheckAllContent.setVisibility(View.GONE);
			} else {
				mVh.mContent.setVisibility(View.VISIBLE);
				String showText = mindNote.getNote();

				if (showText.length() > 180 && !mIsDetailPage) {
					showText = showText.substring(0, 180) + "......";

					mVh.mCheckAllContent.setVisibility(((showText.length() >= 180 && !mIsDetailPage)) ? View.VISIBLE : View.GONE);
					mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
				} else {
                    mVh.mCheckAllContent.setVisibility(View.GONE);
                }
                mVh.mContent.setText(SmileyParser.replaceMiddle(showText, mVh.mContent.getTextSize()));
                mVh.mContent.setOnClickListener(toDetailPageListener);
                mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mClipBoardText = ((TextView)v).getText().toString();
                        mCopyDropWindow.showAsDropDown(v, ZZTool.getScreenW()/3, 0);
                        return true;
                    }
                });
			}
		}


		/**
		 * Like Group
		 *
		 */
		boolean hasLikes = likes != null && !likes.isEmpty();
		if (!hasLikes) {
			mVh.mLikeGroup.setVisibility(View.GONE);
		} else {
			mVh.mLikeGroup.setVisibility(View.VISIBLE);
			// Keeps the first and last children and removes the avatars of the previous bind: with
			// 8 children it removes the 6 at indexes 1 to 6. The layout must have at least two
			// children.
			mVh.mLikeGroup.removeViews(1, mVh.mLikeGroup.getChildCount() - 2);
			// Avatars go in at i + 1, so they sit between the first child and the last one.
			for (int i = 0, len = Math.min(likes.size(), mMaxCount4LikeGroup); i < len; i++) { // 全部点赞要显示的个数
				QDLike like = likes.get(i);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tool.dip2px(26f), Tool.dip2px(26f));
				lp.setMargins(0, 0, Tool.dip2px(6f), 0);
				if (like != null)
					mVh.mLikeGroup.addView(genLikeView(like), i + 1, lp);
			}
			// The last child is shown only when there are more likes than fit; INVISIBLE keeps its
			// space so the row width does not jump.
			if (likes.size() <= mMaxCount4LikeGroup) {
				mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1).setVisibility(View.INVISIBLE);
			} else {
				mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1).setVisibility(View.VISIBLE);
			}
			mVh.mLikeGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the posters of all likes, not only the avatars that fit in the row.
					List<ZZUser> users = new ArrayList<ZZUser>();
					if (likes != null) {
						for (QDLike like : likes) {
							users.add(like.getPoster());
						}
					}
					((ZZApplication)((Activity)mContext).getApplication()).getFeedLikersTransporter().push(users);
					mContext.startActivity(new Intent(mContext, FeedLikersActivity.class));
				}
			});
		}

		/**
		 * Comment List
		 *
		 */
		boolean hasCmts = cmts != null && !cmts.isEmpty();
		if (!hasCmts) {
			mVh.mCmtGroup.setVisibility(View.GONE);
		} else {
			mVh.mCmtGroup.setVisibility(View.VISIBLE);
			// Comment views are rebuilt on every bind because rows are recycled.
			mVh.mCmtGroup.removeAllViews();

			if (mIsCommentLimited) {// 是否只显示三条评论
				// With five comments and the limit on, only the first three are drawn and the "see
				// all" button is forced on; subList gives a view, not a new list.
				if (cmts.size() > 3) {
					cmts = cmts.subList(0, 3);
					allCommentsLoaded = false;
					for (QDComment cmt : cmts) {
						View cmt_view = genCmtView(mindNote, cmt);
						if (cmt_view != null) mVh.mCmtGroup.addView(cmt_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				} else {
					mindNote.setComments(cmts);
					for (QDComment cmt : cmts) {
						View cmt_view = genCmtView(mindNote, cmt);
						if (cmt_view != null) mVh.mCmtGroup.addView(cmt_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				}
			} else {
				mindNote.setComments(cmts);
				for (QDComment cmt : cmts) {
					View cmt_view = genCmtView(mindNote, cmt);
					if (cmt_view != null) mVh.mCmtGroup.addView(cmt_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
		}
		/**
		 * More Comment List
		 */
		boolean hasHiddenCmts = mCmtsMore != null && !mCmtsMore.isEmpty();
		// Hidden comments are drawn in a second group below; without the limit, the list held in
		// mCmtsMore is cleared right after drawing.
		if (hasHiddenCmts) {
			mVh.mCmtGroupMore.setVisibility(View.VISIBLE);
			mVh.mCmtGroupMore.removeAllViews();
			for (QDComment cmt : mCmtsMore) {
				View cmt_view = genCmtView(mindNote, cmt);
				if (cmt_view != null) mVh.mCmtGroupMore.addView(cmt_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (!mIsCommentLimited) {
				mCmtsMore.clear();
			}
		} else {
			mVh.mCmtGroupMore.setVisibility(View.GONE);
		}

		// 查看所有评论 按钮可见条件
		if (mindNote.getMoreComments().size() > 0) {
			// Assumes three visible comments: with a count of 7 and 4 hidden the button hides;
			// with 2 hidden of 7 it shows.
			if (mindNote.getMoreComments().size() + 3 == mindNote.getCommentCount()) {
				mVh.mCheckAllComments.setVisibility(View.GONE);
			} else {
				mVh.mCheckAllComments.setVisibility(View.VISIBLE);
			}
		} else if (allCommentsLoaded) {
			mVh.mCheckAllComments.setVisibility(View.GONE);// 评论已全部显示， 不显示
		} else {
			mVh.mCheckAllComments.setVisibility(View.VISIBLE);
		}
		
		// Both backgrounds disappear only when the note has neither likes nor comments.
		mVh.mContentBg.setVisibility(!hasCmts && !hasLikes ? View.GONE : View.VISIBLE);
		mVh.mCommentBg.setVisibility(!hasCmts && !hasLikes ? View.GONE : View.VISIBLE);

		// 点赞，评论按钮事件
		mVh.mLikeCount.setText("" + mindNote.getPropCount());// set点赞数量
		mVh.mCmtCount.setText("" + mindNote.getCommentCount());// set评论数量
		// hasLike iterates the list directly, so a null list counts as not liked.
		final boolean may_like = likes != null && hasLike(likes);// 是否已经点赞
		// A note with id 0 gets the inactive icons and no button listeners.
		if (mindNote.getId() == 0) {
			mVh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
			mVh.mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
			mVh.mTreeIc.setBackgroundResource(R.drawable.act_ic_mindfeed_share);
			mVh.mMoreIc.setBackgroundResource(R.drawable.ic_more_no);

			mVh.mLikeBtn.setOnClickListener(null);
			mVh.mCommentBtn.setOnClickListener(null);
			mVh.mThreeBtn.setOnClickListener(null);
			mVh.mMoreBtn.setOnClickListener(null);
		} else {
			mVh.mLikeIc.setBackgroundResource(may_like ?//是否已经点赞改变按钮图标
					R.drawable.ic_mindfeed_liked : R.drawable.ic_mindfeed_like);
			mVh.mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
			mVh.mTreeIc.setBackgroundResource(R.drawable.act_ic_mindfeed_share);
			mVh.mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);
			// Liked state is captured at bind time; the notify at the end rebinds the row and
			// recomputes it.
			mVh.mLikeBtn.setOnClickListener(new View.OnClickListener() {//点赞
				@Override
				public void onClick(View v) {
					if (may_like) {
						mindNote.cancelLike(ZZUser.getMe().getId());// 取消点赞
						mindNote.propCountMinus();
						// 发送取消点赞给服务器
						QDApi.cancelArticleNoteProp(ZZUser.getMe().getId(), mArticleId, mindNote.getId(), new RequestResultListener() {
							@Override
							public void requestSuccess(String json) {
							}
							@Override
							public void requestError(VolleyError error) {
								mindNote.addLike(QDLike.createLike(ZZUser.getMe(), mindNote.getId()));
								mindNote.propCountPlus();
								OneThingCommunityDetail2Adapter.this.notifyDataSetChanged();
							}
						}, TAG);
					} else {
						final QDLike like = QDLike.createLike(ZZUser.getMe(), mindNote.getId());
						
						mindNote.addLike(like);
						mindNote.propCountPlus();
						final String imUser = mindNote.getUser().getIMUser(); 
						// Sending and rollback for a new like happen in propActivityNote.
						propActivityNote(like, imUser, mindNote);
					}
					OneThingCommunityDetail2Adapter.this.notifyDataSetChanged();
				}
			});
			mVh.mCommentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null comment makes this a top-level comment on the note.
					showPostCommentBar(mindNote, null);
				}
			});

			mVh.mThreeBtn.setVisibility(View.VISIBLE);
			mVh.mMoreBtn.setVisibility(View.VISIBLE);
			mVh.mLikeCommentDivider.setVisibility(View.GONE);
			mVh.mThreeBtn.setOnClickListener(new View.OnClickListener() {//分享

				@Override
				public void onClick(View v) {
					// Share picture order: the note's small picture, then the picture from
					// setShareData, then a fixed app logo address.
					OfficialActivity oa = new OfficialActivity();
					if (!TextUtils.isEmpty(mindNote.getPicSmall())) {
						oa.picture = mindNote.getPicSmall();
					} else {
						if (TextUtils.isEmpty(mNotePic)) {
							oa.picture = "http://203.0.113.10/app/public/uploads/share/app_logo.png";
						} else {
							oa.picture = mNotePic;
						}
					}
					oa.title = mTitle;
					oa.text = mindNote.getUser().getNickName() + "完成了本期尝试";
					// The share link carries the article id and the note id.
					oa.url = "http://api.share.example/app/v2.php/Article/shareLittleThingNote?article_id=" + mArticleId+"&&article_note_id="+mindNote.getId();
					ShareDialog sd = new ShareDialog(mContext, oa, 2);
					sd.show();
				}
			});
			// The icon follows ownership, and the click below follows the same test: other users'
			// notes open the complaint screen, the user's own note gets a delete dialog.
			boolean is_me = (mindNote.getUser().getId() == ZZUser.getMe().getId());
			if (is_me) {
				mVh.mMoreIc.setBackgroundResource(R.drawable.act_ic_mindfeed_delete);
			} else {
				mVh.mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);
			}
			mVh.mMoreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mindNote.getUser().getId() != ZZUser.getMe().getId()) {
						Intent intent = new Intent(mContext, ComplaintActivity.class);
						intent.putExtra("extra_mind_note_id", mindNote.getId());
						mContext.startActivity(intent);
						return;
					}

					TextViewDialog dialog = new TextViewDialog(mContext);
					dialog.setContentText("确定要删除记录吗？");
					dialog.setTitleText("删除记录");
					dialog.setLeftBtnText("确认");
					dialog.setRightBtnText("取消");

					// In this dialog the left button confirms the delete.
					dialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
						@Override
						public void onClick() {
							// The note is removed from the list before the request. On error a
							// toast is shown and the note is put back at its place.
							final int deletedIndex = mData.indexOf(mindNote);
							mData.remove(mindNote);
							notifyDataSetChanged();
							QDApi.deleteArticleNote(ZZUser.getMe().getId(), mArticleId, mindNote.getId(), new RequestResultListener() {
								@Override
								public void requestSuccess(String json) {
									Tool.showToast("心情删除成功");
								}

								@Override
								public void requestError(VolleyError error) {
									if (deletedIndex >= 0) {
										// Math.min keeps the insert in range if the list shrank
										// meanwhile; an index of -1, note not found, skips the
										// re-add.
										mData.add(Math.min(deletedIndex, mData.size()), mindNote);
										notifyDataSetChanged();
									}
									Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
								}
							}, TAG);
						}
					});
					dialog.show();
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Called after the like was added locally. Success is handled on a HiThread; failure removes
	 * the current user's like, drops the count and redraws.
	 */
	private void propActivityNote(final QDLike like, final String imUser, final QDMindNote note) {
		QDApi.propArticleNote(ZZUser.getMe().getId(), mArticleId, note.getId(), new RequestResultListener() {

			@Override
			public void requestSuccess(final String json) {
				HiThread th = new HiThread() {

					@Override
					public void run() {
						// Parse on a HiThread, update the local like, wait one second, then
						// notify the note owner's IM user.
						DataBean bean = QDApi.oParse(json, "prop");
						// When the flag is false, the local like is kept without server data and
						// no IM message is sent.
						if (bean.mFlag) {
							bean.json = bean.mData.toString();
							bean.mData = new QDLike((JSONObject)bean.mData);
							// The local like is updated from the worker thread and no
							// notifyDataSetChanged follows.
							like.onPostSucceed((QDLike)bean.mData);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ChatPage.sendCommentOrLikeText("zz#msg#type#like#", imUser);
						}
					}
				};
				th.start();
			}

			@Override
			public void requestError(VolleyError error) {
				note.cancelLike(ZZUser.getMe().getId());
				note.propCountMinus();
				notifyDataSetChanged();
			}
		}, TAG);
	}
	
	/**
	 * Caches each row's views to avoid findViewById on rebinding; mContentImageUrl remembers the
	 * big picture last loaded in detail mode.
	 */
	private static class ViewHolder {
		public ImageView mAvatar;
		public TextView mNickName;
		public TextView mPostTime;
		public TextView mContent;
		public TextView mCheckAllContent;
		public View mContentImage;
		public View mLikeBtn;
		public View mCommentBtn;
		public View mLikeIc;
		public View mCommentIc;
		public View mTreeIc;
		public View mMoreIc;
		public TextView mLikeCount;
		public TextView mCmtCount;
		public LinearLayout mLikeGroup;
		public LinearLayout mCmtGroup;
		public LinearLayout mCmtGroupMore;
		public View mContentBg;
		public View mCommentBg;
		public TextView mCheckAllComments;
		public View mMoreLikeAvatar;
		public View mNotPassIc;
		public View mThreeBtn;
		public View mMoreBtn;
		public View mLikeCommentDivider;
		public String mContentImageUrl;
	}
	
	private static class TitleHolder {
		private TextView tvTitle;
		private TextView tvAllCount;
	}

	/**
	 * Must run before the bar is shown, since its OK listener reads the attached CmtDataBean.
	 * Replies get a hint built from the replied user's nickname; top-level comments get an empty
	 * hint.
	 */
	public void showPostCommentBar(final QDMindNote feed, final QDComment beCommentedCmt) {
		CmtDataBean data = new CmtDataBean();
		data.mFeed = feed;
		data.mBeCmtedCmt = beCommentedCmt;
		mPostCommentBar.setAttachedData(data);
		
		mPostCommentBar.clearInput();
		if (beCommentedCmt != null) {
			mPostCommentBar.setInputHint(String.format(mContext.getString(R.string.reply_hint_fmt), 
					beCommentedCmt.getPoster().getNickName()));
		} else {
			mPostCommentBar.setInputHint("");
		}
		mPostCommentBar.show();
	}
	
	/**
	 * Carries the target note and the replied comment, null for top-level, from showPostCommentBar
	 * to the bar's OK listener.
	 */
	private static class CmtDataBean {
		public QDMindNote mFeed;
		public QDComment mBeCmtedCmt;
	}
	
	/**
	 * Linear scan by poster id against the current user, stopping at the first match.
	 */
	private boolean hasLike(List<QDLike> likes) {
		boolean has_like = false;
		for (QDLike like : likes) {
			if (like.getPoster().getId() == ZZUser.getMe().getId()) {
				has_like = true;
				break;
			}
		}
		return has_like;
	}
	
	/**
	 * The avatar is padded by 0.6 dp so the background shows around it; the size comes from the
	 * layout params the caller passes.
	 */
	private View genLikeView(QDLike like) {
        ImageView iv = new ImageView(mContext);
        iv.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
        iv.setImageResource(R.drawable.avatar_default);
        int padding = Tool.dip2px(0.6f);
        iv.setPadding(padding, padding, padding, padding);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.loadImage(like.getPoster().getAvatarSmall(), iv, null, true);
        return iv;
    }
	
	/**
	 * Returns null when the comment is null or its poster has no nickname, and every caller skips
	 * null. The text reads name, an optional @ name, a colon, then the content.
	 */
	private View genCmtView(final QDMindNote feed,
			final QDComment cmt) {
		TextView cmt_view = null;
		
		if (cmt != null && !TextUtils.isEmpty(cmt.getPoster().getNickName())) {
			SpannableStringBuilder cmt_content = new SpannableStringBuilder();

			cmt_content.append(SpStringUtil.genClickableUserName(mContext, cmt.getPoster(), ZZApplication.getContext().getResources().getColor(R.color.theme_color)));
			if (cmt.hasAt() && cmt.getBeAtUser() != null) {
				cmt_content.append(mContext.getString(R.string.at));
				cmt_content.append(SpStringUtil.genClickableUserName(mContext, cmt.getBeAtUser(), ZZApplication.getContext().getResources().getColor(R.color.theme_color)));
			}
			cmt_content.append(": ");
			SpannableString item = new SpannableString(cmt.getContent());
			// The click span covers only the content part; the names get their own clickable spans
			// from SpStringUtil.
			item.setSpan(new NoUnderLineClickableSpan() {
					@Override
					public void onClick(View widget) {
						// 别人的评论则回复，自己的评论则删除
						if (cmt.getPoster().getId() != ZZUser.getMe().getId())
							showPostCommentBar(feed, cmt);
						else
							showDeleteCommentDialog(feed, cmt);
					}
				},
				0, item.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			cmt_content.append(item);
			
			cmt_view = new TextView(mContext);
			cmt_view.setTextColor(mContext.getResources().getColor(R.color.calendar_day_color));
			cmt_view.setTextSize(14f);
			cmt_view.setPadding(0, 0, 0, Tool.dip2px(5));
			cmt_view.setText(SmileyParser.replace(cmt_content, cmt_view.getTextSize()));
			// LinkMovementMethod is what lets the text view pass taps to the spans.
			cmt_view.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		return cmt_view;
	}
	
	private void showDeleteCommentDialog(final QDMindNote feed, final QDComment comment) {
		String content = comment.getContent();
		// Long text is cut for the prompt: 20 characters become the first 15 plus the ellipsis
		// string.
		if (content.length() > 15) {
			content = content.substring(0, 15) + mContext.getString(R.string.ellipsis);
		}
		
		TextViewDialog dialog = new TextViewDialog(mContext);
		dialog.setContentText(String.format(mContext.getString(R.string.delete_comment_ask_fmt), 
				content))
			.setTitleText(R.string.delete_comment)
			.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
				@Override
				public void onClick() {
					// The local removal comes first and the server request second.
					removeComment(feed, comment);
					deleteArticleComment(comment);
				}
			});
		dialog.show();
	}

	// The comment is removed from whichever list holds it, main or folded, and the count drops
	// once.
	private void removeComment(QDMindNote feed, QDComment comment) {
		// contains uses equals, so a comment equal to one in the visible list is taken from there,
		// and any other is sent to deleteMoreComment.
		if (feed.getComments() != null && feed.getComments().contains(comment)) {
			feed.deleteComment(comment);
		} else {
			feed.deleteMoreComment(comment);
		}
		feed.commentCountMinus();
		notifyDataSetChanged();
	}

	/**
	 * Both callbacks are empty, so the local removal stands whatever the server answers.
	 */
	private void deleteArticleComment(QDComment comment) {
		QDApi.deleteArticleComment(ZZUser.getMe().getId(), mArticleId, comment.getId(), new RequestResultListener() {
			@Override
			public void requestSuccess(String json) {

			}

			@Override
			public void requestError(VolleyError error) {

			}
		}, TAG);
	}
	
	public void setOnDeleteNoteListener(OnDeleteNoteListener listener) {
		mOnDeleteNoteListener = listener;
	}

	public interface OnDeleteNoteListener {
		void showAddImgNoteBtn();
	}
}
