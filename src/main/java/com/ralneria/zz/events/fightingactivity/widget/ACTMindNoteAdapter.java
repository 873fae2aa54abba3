/*
 * Feeds a list of activity check-in notes, one row per note: the poster, the text, an optional
 * image, the likers' avatars, the comments, and buttons for like, comment, share and delete or
 * complain. getView binds a recycled row through a ViewHolder and builds click listeners that
 * close over that row's note. Like, comment and delete actions change the note or list locally and
 * call notifyDataSetChanged first, then send an ACTAPI request tagged with TAG whose error
 * callback undoes the change. One BottomPostBar serves every row: showPostCommentBar attaches a
 * CmtDataBean naming the target note and replied comment, and the bar's OK listener reads it back.
 */
package com.ralneria.zz.events.fightingactivity.widget;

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
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.fightingactivity.activity.ACTCmtyDetailActivity;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.fightingactivity.entity.ACTComment;
import com.ralneria.zz.events.fightingactivity.entity.ACTLike;
import com.ralneria.zz.events.fightingactivity.entity.ACTMindNote;
import com.ralneria.zz.events.fightingactivity.entity.ACTUniversity;
import com.ralneria.zz.events.fightingactivity.entity.ACTUser;
import com.ralneria.zz.networks.RequestResultListener;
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
import com.ralneria.zz.util.Timestamp;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.dialog.BottomPostBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ACTMindNoteAdapter extends BaseAdapter {

	/**
	 * Values for the where argument of the three-argument constructor, which stores it in mWhere;
	 * the default is WHERE_ACT_NEW.
	 */
	public static final int WHERE_ACT_NEW = 1;
	public static final int WHERE_ACT_USER = 3;
	public static final int WHERE_ACT_HOT = 2;
	public static final int WHERE_ACT_OTHER = 0;
	
	private int mWhere = WHERE_ACT_NEW;
	
	/**
	 * Passed as the last argument of each ACTAPI request this adapter sends.
	 */
	private String TAG;

	
	/**
	 * Only the three-argument constructor fills this; the copy popup fetches the service itself
	 * when it is still null.
	 */
	private ClipboardManager mClipboard;
	private ListPopupWindow mCopyDropWindow;
	/**
	 * Text of the note content last long-pressed, stored just before the copy popup appears so its
	 * first item can copy it.
	 */
	private String mClipBoardText;
	
	
	/**
	 * Called only after the server answers a note deletion with a true flag.
	 */
	public interface OnDeleteNoteListener{
		void showAddImgNoteBtn();
	}
	
	/**
	 * On a detail page the image keeps its own aspect ratio instead of a square, note text is
	 * never cut at 180 characters, and an image click opens the photo viewer rather than the
	 * detail page.
	 */
	private boolean mIsDetailPage = false;
	/**
	 * In limited mode the main comment group shows at most three comments, and comments posted
	 * once a note already has three go to its folded list.
	 */
	private boolean mIsCommentLimited = false;
	/**
	 * How many liker avatars fit in one row; computed once at construction from the screen width.
	 */
	private int mMaxCount4LikeGroup;
	private List<ACTMindNote> mData;
	/**
	 * Reassigned to the bound note's folded comments on every getView call, so it always belongs
	 * to the row bound last.
	 */
	private List<ACTComment> mCmtsMore;
	/**
	 * A single input bar shared by all rows; which note it posts to depends on the data attached
	 * by showPostCommentBar.
	 */
	private BottomPostBar mPostCommentBar;
	
	private Context mContext;

	/**
	 * Used only for share text, and only when the university list or the promote is missing.
	 */
	private String mUniversityName = "";
	private String mActivityName = "";
	private HomePromote mHomePromote;
	private List<ACTUniversity> actUniversities;
	private OnDeleteNoteListener mOnDeleteNoteListener;

	/**
	 * TAG is per instance, so the tag passed to the constructor is the request tag of this
	 * adapter only. This form is always a list page with comments limited to three.
	 */
	public ACTMindNoteAdapter(Context context, int where, String tag) {
		this(context, false, true, tag);
		mWhere = where;
		TAG = tag;
		mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	public void setUniversityName(String name){
		this.mUniversityName = name;
	}
	
	public void setActivityName(String name){
		this.mActivityName = name;
	}
	
	public void setUniversitys(List<ACTUniversity> universitys){
		this.actUniversities = universitys;
	}
	
	public void setPromote(HomePromote promote){
		this.mHomePromote = promote;
	}
	
	/**
	 * Builds the shared comment bar and the copy popup and sets the like-row capacity; the
	 * clipboard is not fetched here.
	 */
	public ACTMindNoteAdapter(Context context, boolean isDetailPage,
			boolean isCommentLimited, String tag) {
		super();
		this.mIsDetailPage = isDetailPage;
		this.mIsCommentLimited = isCommentLimited;
		initMaxCount4LikeGroup();
		mContext = context;
		mPostCommentBar = new BottomPostBar(mContext, false);
		TAG = tag;
		mPostCommentBar.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is read and trimmed before clearInput, so the bar is always emptied,
				// even when the text turns out to be blank.
				String content = mPostCommentBar.getTextInput().trim();
				mPostCommentBar.clearInput();
				if (!TextUtils.isEmpty(content)) {
					// The bean comes from showPostCommentBar and gives the note and the replied
					// comment; with no replied comment the new comment has no at-user and a
					// be-commented id of -1.
					final CmtDataBean bean = (CmtDataBean) mPostCommentBar
							.getAttachedData();
					ACTComment beCmtedCmt = bean.mBeCmtedCmt;
					final ACTComment comment = ACTComment.createComment(
							ZZUser.getMe(),
							beCmtedCmt == null ? null : beCmtedCmt.getPoster(),
							beCmtedCmt == null ? -1 : beCmtedCmt.getId(),
							bean.mFeed.getId(), content);
					// With a count of 2 the comment joins the main list and shows as the third;
					// with a count of 3 or more it goes to the folded list, so the main list stays
					// at three.
					if (mIsCommentLimited) {
						if (bean.mFeed.getCommentCount() < 3) {
							bean.mFeed.addComment(comment);
						} else {
							bean.mFeed.addMoreComment(comment);
						}
					} else {
						bean.mFeed.addComment(comment);
					}
					// The comment and count are shown before the server answers, and taken back
					// if the request fails. The bar is dismissed only on non-empty input.
					bean.mFeed.commentCountPlus();

					notifyDataSetChanged();
					// push into webim
					final String imUser = bean.mFeed.getUser().getIMUser();
					ACTAPI.activityComment(bean.mFeed.getId(), content,
							comment.getBeCommentedId(),
							new RequestResultListener() {
								@Override
								public void requestSuccess(final String json) {
									// onPostSucceed fills the local comment with the server's
									// copy on the main thread, where the rows read it. The
									// one-second wait before the chat notice runs on a background
									// thread, so it does not block the UI.
									DataBean bean = ACTAPI.oParse(
											json, "comment");
									if (bean.mFlag) {
										bean.json = bean.mData
												.toString();
										bean.mData = new ACTComment(
												(JSONObject) bean.mData);
										comment.onPostSucceed((ACTComment) bean.mData);
										notifyDataSetChanged();
										new HiThread() {
											@Override
											public void run() {
												try {
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												// The chat notice goes to the replied comment's
												// poster when there is an at-user, and otherwise to
												// the note's author.
												ChatPage.sendCommentOrLikeText("zz#msg#type#comment#", comment
														.getBeAtUser() == null ? imUser : comment.getBeAtIMUserId());
											}
										}.start();
									}
								}

								@Override
								public void requestError(VolleyError error) {
									// Undoes the local add and the count increase made before the
									// request.
									removeComment(bean.mFeed, comment);
									Tool.showToast("评论失败");
								}
							}, TAG);
					// Dismissed right after sending, without waiting for the server.
					mPostCommentBar.dismiss();
				} else {
					Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		initPopupWindow();
	}

	public void setActUser(ACTUser actUser){
		this.actUser = actUser;
	}
	
	public List<ACTMindNote> getData() {
		return mData;
	}

	/**
	 * Builds the long-press popup from the R.array.textview_op_copy entries; only position 0 acts,
	 * copying mClipBoardText and showing a toast.
	 */
	private void initPopupWindow() {
		this.mCopyDropWindow = new ListPopupWindow(mContext) {
			@Override
			public BaseAdapter createListAdapter() {
				return new BaseDropWindowAdapter(getContext(), getContext()
						.getResources().getStringArray(
								R.array.textview_op_copy));
			}
		};
		this.mCopyDropWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position == 0) {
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
	 * Subtracts 119 dp of fixed margins from the screen width, then divides by 33.2 dp per avatar
	 * slot with integer division. With a 1080 px screen and dip2px scaling by 3, that is (1080 -
	 * 357) / about 100, or 7 avatars.
	 */
	private void initMaxCount4LikeGroup() {
		int screenW = Tool.getScreenW();
		mMaxCount4LikeGroup = (screenW - Tool.dip2px(22 + 28 + 26 + 25 + 18))
				/ Tool.dip2px(33.2f);
	}

	/**
	 * Keeps the caller's list itself, so addData and note deletion change that list; this does not
	 * call notifyDataSetChanged.
	 */
	public void setData(List<ACTMindNote> data) {
		mData = data;
	}

	/**
	 * Does nothing until setData has supplied a non-null list; the caller must notify the list
	 * view itself.
	 */
	public void addData(List<ACTMindNote> data) {
		if (mData != null && data != null) {
			mData.addAll(data);
		}
	}

	public void addData(int pos, List<ACTMindNote> data) {
		if (mData != null && data != null) {
			mData.addAll(pos, data);
		}
	}

	/**
	 * Clears the folded comments of the note bound most recently, since mCmtsMore is reassigned on
	 * each bind.
	 */
	public void clearMoreComments() {
		this.mCmtsMore.clear();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no data or the position is past the end; getView then draws
		// an empty placeholder.
		return mData == null ? null : (position >= mData.size() ? null : mData
				.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The id is the note's hashCode, or 0 for a missing item.
		Object obj = getItem(position);
		return obj == null ? 0 : obj.hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mVh;
		// Horizontal space around the image, taken from the screen width when sizing the image.
		final int padding = Tool.dip2px(18 + 2);

		// A placeholder row from a null item has no tag, so it is never reused and a real row is
		// inflated in its place.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_lvi_mindfeed, null);

			mVh = new ViewHolder();
			mVh.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
			mVh.mAvatar_auth_v = (ImageView) convertView.findViewById(R.id.avatar_auth_v);
			mVh.mNickName = (TextView) convertView.findViewById(R.id.nickname);
			mVh.mPostTime = (TextView) convertView.findViewById(R.id.post_time);
			mVh.mContent = (TextView) convertView.findViewById(R.id.content);
			mVh.mCheckAllContent = (TextView) convertView.findViewById(R.id.check_all_content);
			mVh.mContentImage = convertView.findViewById(R.id.content_image);
			ViewGroup.LayoutParams flp = mVh.mContentImage.getLayoutParams();
			// On list pages the image is a square of screen width minus 20 dp; the height is set
			// only when the row is inflated.
			if (!mIsDetailPage) {
				flp.height = Tool.getScreenW() - padding;
			}
			mVh.mLikeBtn = convertView.findViewById(R.id.btn_like);
			mVh.mLikeIc = convertView.findViewById(R.id.ic_like);
			mVh.mCommentIc = convertView.findViewById(R.id.ic_comment);
			mVh.mTreeIc = convertView.findViewById(R.id.ic_tree);
			mVh.mMoreIc = convertView.findViewById(R.id.ic_more);
			mVh.mCommentBtn = convertView.findViewById(R.id.btn_comment);
			mVh.mMoreBtn = convertView.findViewById(R.id.btn_more);
			mVh.mThreeBtn = convertView.findViewById(R.id.btn_tree);
			mVh.mLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
			mVh.mCmtCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			mVh.mLikeGroup = (LinearLayout) convertView.findViewById(R.id.like_group);
			mVh.mCmtGroup = (LinearLayout) convertView.findViewById(R.id.comments_group);
			mVh.mCmtGroupMore = (LinearLayout) convertView.findViewById(R.id.comments_group_more);
			mVh.mContentBg = convertView.findViewById(R.id.find_text_bg);
			mVh.mCommentBg = convertView.findViewById(R.id.comment_text_bg);
			mVh.mCheckAllComments = (TextView) convertView.findViewById(R.id.check_all_comments);
			mVh.mMoreLikeAvatar = convertView.findViewById(R.id.more_like_avatar);
			mVh.mLikeCommentDivider = convertView.findViewById(R.id.like_comment_divider);
			mVh.mNotPassIc = convertView.findViewById(R.id.ic_not_pass);
			convertView.setTag(mVh);
		} else {
			mVh = (ViewHolder) convertView.getTag();
		}

		final ACTMindNote mindNote = (ACTMindNote) getItem(position);
		if (mindNote == null) {
			// A missing note gives a bare View with no tag, so this row is never reused.
			convertView = new View(mContext);
		} else {
			
			mVh.mAvatar_auth_v.setVisibility(View.VISIBLE);
			if(mindNote.getUser().getType() == 2){
				mVh.mAvatar_auth_v.setVisibility(View.VISIBLE);
			}
			else{
				if(mindNote.getUser().getType() == 2){
					mVh.mAvatar_auth_v.setVisibility(View.VISIBLE);
				}
				else{
					// With at least two universities, the mark is green when the note belongs to
					// the first university and that university's color is 1, and red otherwise;
					// with fewer than two the mark is hidden.
					if(actUniversities != null && actUniversities.size() >= 2){						
						if(actUniversities.get(0).getId() == mindNote.getUniversityId()
								&& actUniversities.get(0).getColor() == 1){
							mVh.mAvatar_auth_v.setImageResource(R.drawable.act_mind_mark_green);
						}
						else{
							mVh.mAvatar_auth_v.setImageResource(R.drawable.act_mind_mark_red);
						}
					}
					else{
						mVh.mAvatar_auth_v.setVisibility(View.INVISIBLE);
					}
				}
			}
			// The default avatar is set before the load so a recycled row does not show the
			// previous user's picture meanwhile.
			mVh.mAvatar.setImageResource(R.drawable.avatar_default);
			ImageLoader.loadImage(mindNote.getUser()
					.getAvatarSmall(), mVh.mAvatar, new ImageUtil.ClipRect(
					Tool.dip2px(24 * 2), Tool.dip2px(24 * 2)), true);
			// Only other users' avatars open their home page; your own gets a null listener, which
			// also drops any listener left from a recycled row.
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
			mVh.mNickName
					.setText(SpStringUtil.genClickableUserName(
							mContext,
							mindNote.getUser(),
							ZZApplication.getContext().getResources()
									.getColor(R.color.text_color_second)));
			// Needed so the clickable spans in the nickname receive taps.
			mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());
			mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(mindNote.getAddTime()));

			/**
			 * 点赞列表
			 */
			final List<ACTLike> likes = mindNote.getLikes();

			/**
			 * 评论列表
			 */
			List<ACTComment> cmts = mindNote.getComments();
			mCmtsMore = mindNote.getMoreComments();

			// whether all comments are already shown in the list
			final boolean[] commentOpTemp = new boolean[1];
			commentOpTemp[0] = true;
			if (cmts != null) {
				if (cmts.size() < mindNote.getCommentCount()){
					commentOpTemp[0] = false;
				}
			}
			
			final View.OnClickListener toSimpleWebViewPageListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,SimpleWebViewActivity.class);
					intent.putExtra("url_webview", mindNote.getUrl());
					intent.putExtra("url_title", mindNote.getURLTitle());
					mContext.startActivity(intent);
				}
			};
			// Merges the folded comments into the main list so the detail page shows them all,
			// hands the same note object over through the application's transporter, starts the
			// detail page, then clears the folded list.
			final View.OnClickListener toDetailCommentListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mindNote.getMoreComments() != null) {
						for (int i = 0; i < mindNote.getMoreComments().size(); i++) { // 将折叠的的评论全部在详情页显示
							mindNote.addComment(mindNote.getMoreComments().get(i));
						}
					}
					ZZApplication app = (ZZApplication) ((Activity) mContext)
							.getApplication();
					app.getActMindNoteTransporter().push(mindNote);
					Intent intent = new Intent(mContext,
							ACTCmtyDetailActivity.class);
					mContext.startActivity(intent);
					mindNote.clearMoreComment();
				}
			};
			// Stays null on a detail page whose note has no image, so taps on the content text
			// then do nothing.
			View.OnClickListener toDetailPageListener = null;
			if (!mIsDetailPage) {
				// Does the same merge and hand-over as toDetailCommentListener, except the folded
				// list is cleared before the detail page is started.
				toDetailPageListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mindNote.getMoreComments() != null) {
							for (int i = 0; i < mindNote.getMoreComments().size(); i++) { // 将折叠的的评论全部在详情页显示
								mindNote.addComment(mindNote.getMoreComments()
										.get(i));
							}
						}
						ZZApplication app = (ZZApplication) ((Activity) mContext)
								.getApplication();
						app.getActMindNoteTransporter().push(mindNote);
						mindNote.clearMoreComment();
						Intent intent = new Intent(mContext,
								ACTCmtyDetailActivity.class);
						mContext.startActivity(intent);
					}
				};
			} else if (!TextUtils.isEmpty(mindNote.getPicBig())) {
				// On a detail page, tapping the image opens it full size in the photo viewer
				// without editing, with a zoom-in transition.
				toDetailPageListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								PhotoEditorActivity.class);
						intent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
						intent.putExtra("extra_image_path",
								mindNote.getPicBig());
						mContext.startActivity(intent);
										((Activity)mContext).overridePendingTransition(R.anim.zoom_in, 0);
					}
				};
			}
			if (TextUtils.isEmpty(mindNote.getPicBig())) {
				mVh.mContentImage.setVisibility(View.GONE);
			} else {
				mVh.mContentImage.setVisibility(View.VISIBLE);
				if (!mIsDetailPage) {
					mVh.mContentImage
							.setBackgroundResource(R.drawable.bg_bigimage_src);
					String url;
					int type = Tool.getNetworkType();
					if (type == 1
							|| type == 2
							|| type == -1) {
						url = mindNote.getPicCrop();
					} else {
						url = mindNote.getPicCrop();
					}
					// Falls back to the big picture when the note has no cropped one.
					if(url == null){
						url = mindNote.getPicBig();
					}
					ImageLoader.loadImage(url, mVh.mContentImage,
							new ImageUtil.ClipRect(Tool.getScreenW(), Tool.getScreenW()));
				} else if (mVh.mContentImage.getBackground() == null) {
					mVh.mContentImage
							.setBackgroundResource(R.drawable.bg_bigimage);
					ImageLoader.loadImage(mindNote.getPicBig(),
							mVh.mContentImage, null, false,
							new ImageLoader.OnImageDisplayedListener() {
								@Override
								public void onImageDisplayed(View view,
										int loadState) {
									ViewGroup.LayoutParams lp = view.getLayoutParams();
									Drawable d = view.getBackground();
									// The height follows the image's aspect ratio at the available
									// width. With a 1080 px screen, 60 px padding and an 800 by
									// 600 image, it is 1020 * 0.75 = 765 px.
									lp.height = (int) ((Tool.getScreenW() - padding) * (1.f
											* d.getIntrinsicHeight() / d
											.getIntrinsicWidth()));
								}
							});
				}
				mVh.mContentImage.setOnClickListener(toDetailPageListener);
			}
			// A note with a URL always shows the green "view details" label, which opens the web
			// page; if its text is truncated, the label opens the detail page instead.
			if(mindNote.getUrl() != null){
				mVh.mCheckAllContent.setVisibility(View.VISIBLE);
				mVh.mCheckAllContent.setText("查看详情");
				mVh.mCheckAllContent.setTextColor(Color.rgb(61, 204, 121));
				mVh.mCheckAllContent.setOnClickListener(toSimpleWebViewPageListener);
				
				if (TextUtils.isEmpty(mindNote.getNote())) {
					mVh.mContent.setVisibility(View.GONE);
				} else {
					mVh.mContent.setVisibility(View.VISIBLE);
					String noteString = mindNote.getNote();
					// On list pages a note longer than 180 characters keeps only its first 180,
					// followed by "......"; for example, a 200-character note loses its last 20.
					if (noteString.length() > 180 && !mIsDetailPage) {
						noteString = noteString.substring(0, 180) + "......";
						mVh.mCheckAllContent.setVisibility(View.VISIBLE);
						mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
					}
					mVh.mContent.setText(SmileyParser.replaceMiddle(noteString, mVh.mContent.getTextSize()));
					mVh.mContent.setOnClickListener(toDetailPageListener);
					mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View view) {
							TextView tv = (TextView)view;
							mClipBoardText = tv.getText().toString();
							// The popup drops below the text, shifted right by a third of the
							// screen width.
							mCopyDropWindow.showAsDropDown(view,ZZTool.getScreenW()/3, 0);
							return true;
						}
					});
				}
			}
			else{
				// Without a URL, the grey "see more" label shows only when the text was cut at 180
				// characters.
				mVh.mCheckAllContent.setVisibility(View.VISIBLE);
				mVh.mCheckAllContent.setText("查看更多");
				mVh.mCheckAllContent.setTextColor(Color.rgb(173, 178, 187));
				if (TextUtils.isEmpty(mindNote.getNote())) {
					mVh.mContent.setVisibility(View.GONE);
					mVh.mCheckAllContent.setVisibility(View.GONE);
				} else {
					mVh.mContent.setVisibility(View.VISIBLE);
					String noteString = mindNote.getNote();
					if (noteString.length() > 180 && !mIsDetailPage) {
						noteString = noteString.substring(0, 180) + "......";
						mVh.mCheckAllContent.setVisibility(View.VISIBLE);
						mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
					}
					else{
						mVh.mCheckAllContent.setVisibility(View.GONE);
					}
					mVh.mContent.setText(SmileyParser.replaceMiddle(noteString, mVh.mContent.getTextSize()));
					mVh.mContent.setOnClickListener(toDetailPageListener);
					mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View view) {
							TextView tv = (TextView)view;
							mClipBoardText = tv.getText().toString();
							mCopyDropWindow.showAsDropDown(view, ZZTool.getScreenW()/3, 0);
							return true;
						}
					});
				}
			}

			boolean likeEmpty = likes == null || likes.isEmpty();
			if (likeEmpty) {
				mVh.mLikeGroup.setVisibility(View.GONE);
			} else {
				mVh.mLikeGroup.setVisibility(View.VISIBLE);
				// Removes the avatars left from the last bind and keeps the first and last fixed
				// children. With 2 fixed children and 5 old avatars, 7 children remain and 5 are
				// removed starting at index 1.
				mVh.mLikeGroup.removeViews(1,
						mVh.mLikeGroup.getChildCount() - 2);
				final int limit = Math.min(likes.size(), mMaxCount4LikeGroup);
				for (int i = 0; i < limit; i++) {
					ACTLike like = likes.get(i);
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
							Tool.dip2px(26), Tool.dip2px(26));
					ll.setMargins(0, 0, Tool.dip2px(6), 0);
					if (like != null) {
						// Inserted at i + 1 so every avatar sits between the first child and the
						// trailing one.
						mVh.mLikeGroup.addView(genLikeView(like), i + 1, ll);
					}
				}
				// The trailing child is shown only when there are more likes than fit; when it is
				// hidden as INVISIBLE it still keeps its space.
				if (likes.size() <= mMaxCount4LikeGroup) {
					mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1)
							.setVisibility(View.INVISIBLE);
				} else {
					mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1)
							.setVisibility(View.VISIBLE);
				}
				mVh.mLikeGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Collects every liker, not only the ones shown, and hands them over
						// through the application for the likers page.
						List<ZZUser> likers = new ArrayList<ZZUser>();
						for (ACTLike like : likes) {
							likers.add(like.getPoster());
						}
						ZZApplication app = (ZZApplication) ((Activity) mContext)
								.getApplication();
						app.getFeedLikersTransporter().push(likers);
						mContext.startActivity(new Intent(mContext,
								FeedLikersActivity.class));
					}
				});
			}
			boolean cmtsEmpty = cmts == null || cmts.isEmpty();
			if (cmtsEmpty) {
				mVh.mCmtGroup.setVisibility(View.GONE);
			} else {
				mVh.mCmtGroup.setVisibility(View.VISIBLE);
				mVh.mCmtGroup.removeAllViews();
				if (mIsCommentLimited) {
					// More than three loaded comments: only the first three are drawn, and the
					// flag is cleared so "check all comments" appears.
					if (cmts.size() > 3) {
						cmts = cmts.subList(0, 3);
						commentOpTemp[0] = false;
						for (ACTComment cmt : cmts) {
							View v = genCmtView(mindNote, cmt);
							if (v != null) {
								mVh.mCmtGroup.addView(v,
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.WRAP_CONTENT));
							}
						}
					} else {
						mindNote.setComments(cmts);
						for (ACTComment cmt : cmts) {
							View v = genCmtView(mindNote, cmt);
							if (v != null) {
								mVh.mCmtGroup.addView(v,
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.WRAP_CONTENT));
							}
						}
					}
				} else {
					mindNote.setComments(cmts);
					for (ACTComment cmt : cmts) {
						View v = genCmtView(mindNote, cmt);
						if (v != null) {
							mVh.mCmtGroup.addView(
									v,
									new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));
						}
					}
				}
			}
			// The folded group draws the comments posted after the first three; outside limited
			// mode the list is emptied after drawing, so a later bind does not draw them again.
			boolean cmtsMoreEmpty = mCmtsMore == null || mCmtsMore.isEmpty();
			if (cmtsMoreEmpty) {
				mVh.mCmtGroupMore.setVisibility(View.GONE);
			} else {
				mVh.mCmtGroupMore.setVisibility(View.VISIBLE);
				mVh.mCmtGroupMore.removeAllViews();
				for (ACTComment cmt : mCmtsMore) {
					View v = genCmtView(mindNote, cmt);
					if (v != null) {
						mVh.mCmtGroupMore.addView(v,
								new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				}

				if (!mIsCommentLimited) {
					mCmtsMore.clear();
				}
			}
			if (mindNote.getMoreComments().size() > 0) {
				// Folded comments plus the three shown equal the count exactly when everything is
				// on screen. With a count of 5 and 2 folded, the link is hidden; with a count of 8
				// and 2 folded, it shows.
				if (mindNote.getMoreComments().size() + 3 == mindNote
						.getCommentCount()) {
					mVh.mCheckAllComments.setVisibility(View.GONE);
				} else {
					mVh.mCheckAllComments.setVisibility(View.VISIBLE);
					mVh.mCheckAllComments
							.setOnClickListener(toDetailCommentListener);
				}
			} else {
				if (commentOpTemp[0]) {
					mVh.mCheckAllComments.setVisibility(View.GONE);
				} else {
					mVh.mCheckAllComments.setVisibility(View.VISIBLE);
					mVh.mCheckAllComments
							.setOnClickListener(toDetailCommentListener);
				}
			}
			// Both backgrounds are hidden only when the note has neither likes nor comments.
			mVh.mContentBg.setVisibility(cmtsEmpty && likeEmpty ? View.GONE
					: View.VISIBLE);
			mVh.mCommentBg.setVisibility(cmtsEmpty && likeEmpty ? View.GONE
					: View.VISIBLE);

			mVh.mLikeCount.setText(mindNote.getPropCount() + "");
			mVh.mCmtCount.setText(mindNote.getCommentCount() + "");
			
			// Computed at bind time; the like listener uses this value, and notifyDataSetChanged
			// rebinds so the next tap sees the new state.
			final boolean hasLike = likes != null && hasLike(likes);
			// A note with id 0 gets grey icons and no listeners on its four buttons, which also
			// clears the listeners of a recycled row.
			if(mindNote.getId() == 0){
				mVh.mLikeIc
				.setBackgroundResource(R.drawable.ic_like_no);
				mVh.mCommentIc
						.setBackgroundResource(R.drawable.ic_comment_no);
				mVh.mTreeIc.setBackgroundResource(R.drawable.act_ic_mindfeed_share);
				mVh.mMoreIc.setBackgroundResource(R.drawable.ic_more_no);
				mVh.mLikeBtn.setOnClickListener(null);
				mVh.mCommentBtn.setOnClickListener(null);
				mVh.mThreeBtn.setOnClickListener(null);
				mVh.mMoreBtn.setOnClickListener(null);
			}
			else{
				mVh.mLikeIc
				.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked
						: R.drawable.ic_mindfeed_like);
				mVh.mCommentIc
						.setBackgroundResource(R.drawable.ic_mindfeed_comment);
				mVh.mTreeIc.setBackgroundResource(R.drawable.act_ic_mindfeed_share);
				mVh.mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);
				mVh.mLikeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The like toggle changes the local note and its count first, then sends
						// the request. A failed request undoes the local change.
						if (hasLike) {
							mindNote.cancelLike(ZZUser.getMe().getId());
							mindNote.propCountMinus();
							ACTAPI.cancelActivityProp(mindNote.getId(),
									new RequestResultListener() {
										@Override
										public void requestSuccess(String json) {
											
										}

										@Override
										public void requestError(VolleyError error) {
											// Puts back a like from the current user and restores
											// the count taken off before the request.
											mindNote.addLike(ACTLike.createLike(ZZUser.getMe(), mindNote.getId()));
											mindNote.propCountPlus();
											notifyDataSetChanged();
										}
									}, TAG);
						} else {
							final ACTLike like = ACTLike.createLike(
									ZZUser.getMe(), mindNote
											.getId());
							mindNote.addLike(like);
							mindNote.propCountPlus();
							final String imUser = mindNote.getUser().getIMUser();
							// Sends the like request; its error callback removes the like again.
							propActivityNote(like, imUser, mindNote);
						}
						notifyDataSetChanged();
					}
				});
				mVh.mCommentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPostCommentBar(mindNote, null);
					}
				});
				
				mVh.mThreeBtn.setVisibility(View.VISIBLE);
				mVh.mMoreBtn.setVisibility(View.VISIBLE);
				mVh.mLikeCommentDivider.setVisibility(View.GONE);
				mVh.mThreeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a university list or a promote, the share text uses the names
						// given to setActivityName and setUniversityName. Otherwise it uses the
						// promote title and the university whose id matches the note, or the
						// second one; a single university gives the first.
						OfficialActivity officialActivity = new OfficialActivity();
						if (actUniversities == null || mHomePromote == null) {
							officialActivity.text = mindNote.getUser().getNickName()+"参加了"+mActivityName +",完成了"+mUniversityName+"的每日任务";
							officialActivity.title = mActivityName;
						}
						else{
							officialActivity.title = mHomePromote.getUrlTitle();
							String uName;
							if(actUniversities.size()>=2){
								if (actUniversities.get(0).getId() == mindNote.getUniversityId()) {
									uName = actUniversities.get(0).getUniversityName();
								}
								else{
									uName = actUniversities.get(1).getUniversityName();
								}
							}
							else{
								uName = actUniversities.get(0).getUniversityName();
							}
							officialActivity.text = mindNote.getUser().getNickName()+"参加了"+(mHomePromote == null ? "":mHomePromote.getUrlTitle()) +",完成了"+uName+"的每日任务";
						}
						// The share link carries the poster's user id, the activity id and the
						// note id as query parameters.
						officialActivity.url = "http://api.seedapp.example/zhongzi/v2.php/Activity/shareActivityNote?user_id="
										+ mindNote.getUser().getId()
										+ "&activity_id="
										+ mindNote.getActivityId()
										+ "&activity_note_id="
										+ mindNote.getId();
						// Uses a fixed image when the note has no small picture.
						officialActivity.picture = TextUtils.isEmpty(mindNote.getPicSmall()) ? "http://203.0.113.10/zhongzi/public/uploads/share/zhongzi_app.png":mindNote.getPicSmall();
						ShareDialog mShareDialog = new ShareDialog(mContext, officialActivity, ShareDialog.SHARE_TYPE_SHARE_ACTIVITY);
						mShareDialog.show();
					}
				});
				
				// Only notes flagged invalid show the icon, which opens a dialog listing what
				// makes a check-in invalid.
				if(mindNote.getIsInValid()){
					mVh.mNotPassIc.setVisibility(View.VISIBLE);
					mVh.mNotPassIc.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TextViewDialog textViewDialog = new TextViewDialog(mContext);
							textViewDialog.setContentText("经审核小组审核后，以下情况会被判定为无效打卡：\n1、没有在当天规定时间内完成打卡\n2、没有完成当天任务\n有任何疑问，请私信至种子团队。");
							textViewDialog.setTitleText("无效打卡");
							textViewDialog.hideLeftBtn();
							textViewDialog.setRightBtnText("我知道啦");
							textViewDialog.show();
						}
					});
				}
				else{
					mVh.mNotPassIc.setVisibility(View.GONE);
				}
				
				// The delete icon shows only when an activity user is set and the note is your
				// own.
				if(actUser != null){
					if(mindNote.getUser().getId() == ZZUser.getMe().getId()){
						mVh.mMoreIc.setBackgroundResource(R.drawable.act_ic_mindfeed_delete);
					}
					else{
						mVh.mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);
					}
				}
				else{
					mVh.mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);
				}
				mVh.mMoreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(actUser!=null){
							if(mindNote.getUser().getId() == ZZUser.getMe().getId()){
								// Deletion is offered only for today's own note while the activity
								// user is not expired (expire flag not 1); otherwise a toast says
								// it can only be deleted during check-in time.
								if(Timestamp.isToDay(mindNote.getAddTime()) && actUser.getIsExpire()!=1){
									TextViewDialog textViewDialog = new TextViewDialog(mContext);
									textViewDialog.setContentText("确定要删除当天的打卡么？");
									textViewDialog.setTitleText("删除打卡");
									textViewDialog.setLeftBtnText("确认");
									textViewDialog.setRightBtnText("取消");
									textViewDialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
										
										@Override
										public void onClick() {
											// The note is removed locally before the request, and
											// put back at its place if the request fails. On
											// success the listener can offer a new image note; a
											// failed flag shows the server's message.
											final int deletedIndex = mData.indexOf(mindNote);
											mData.remove(mindNote);
											notifyDataSetChanged();
											ACTAPI.deleteActivityNote(mindNote.getActivityId(), mindNote.getUser().getId(), mindNote.getId(), new RequestResultListener() {
												
												@Override
												public void requestSuccess(String json) {
													DataBean bean = ACTAPI.parseDeleteActivityNote(json);
													if(bean.mFlag){
														if(mOnDeleteNoteListener!=null){
															mOnDeleteNoteListener.showAddImgNoteBtn();
														}
													}
													else{
														Toast.makeText(mContext, bean.mInfo, Toast.LENGTH_LONG).show();
													}
												}
												
												@Override
												public void requestError(VolleyError error) {
													if (deletedIndex >= 0) {
														// Puts the note back at its old index, clamped to
														// the current size; for example, index 4 in a list
														// now holding 3 notes becomes index 3.
														mData.add(Math.min(deletedIndex, mData.size()), mindNote);
														notifyDataSetChanged();
													}
													Tool.showToast("删除失败");
												}
											}, TAG);
										}
									});
									textViewDialog.show();
								}
								else{
									Toast.makeText(mContext, "只能在打卡时间段内删除当天的打卡", Toast.LENGTH_LONG).show();
								}
							}
							else{
								// Another user's note, or any note when no activity user is set,
								// opens the complaint page with the note id.
								Intent intent = new Intent(mContext,ComplaintActivity.class);
								intent.putExtra("extra_mind_note_id", mindNote.getId());
								mContext.startActivity(intent);
							}
						}
						else{
							Intent intent = new Intent(mContext,ComplaintActivity.class);
							intent.putExtra("extra_mind_note_id", mindNote.getId());
							mContext.startActivity(intent);
						}
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * The like is already added locally. On success a background HiThread parses the reply, fills
	 * the local like with the server's copy, waits one second and sends a like notice to the
	 * author's chat user. On error the like and count are taken back and the list is redrawn.
	 */
	private void propActivityNote(final ACTLike like, final String imUser, final ACTMindNote mindNote) {
		ACTAPI.propActivityNote(mindNote.getId(),
				new RequestResultListener() {
					@Override
					public void requestSuccess(final String json) {
						new HiThread() {
							@Override
							public void run() {
								DataBean bean = ACTAPI.oParse(json, "prop");
								if(bean.mFlag){
									bean.json = bean.mData.toString();
									bean.mData = new ACTLike((JSONObject)bean.mData);
									like.onPostSucceed((ACTLike)bean.mData);
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									ChatPage.sendCommentOrLikeText("zz#msg#type#like#", imUser);
								}
							}
						}.start();
					}

					@Override
					public void requestError(VolleyError error) {
						mindNote.cancelLike(ZZUser.getMe().getId());
						mindNote.propCountMinus();
						notifyDataSetChanged();
					}
				}, TAG);
	}

	/**
	 * 显示发送评论栏
	 * 
	 * @param beCommentedCmt
	 *            被评论的评论，为null则是顶层评论
	 */
	protected void showPostCommentBar(final ACTMindNote feed,
			final ACTComment beCommentedCmt) {
		// The attached bean tells the bar's OK listener which note to post to and which comment is
		// being answered. The input is cleared, and the hint names the replied poster or is empty
		// for a top-level comment.
		final CmtDataBean bean = new CmtDataBean();
		bean.mFeed = feed;
		bean.mBeCmtedCmt = beCommentedCmt;
		mPostCommentBar.setAttachedData(bean);
		mPostCommentBar.clearInput();
		if (beCommentedCmt != null) {
			mPostCommentBar.setInputHint(String.format(
					mContext.getString(R.string.reply_hint_fmt), beCommentedCmt
							.getPoster().getNickName()));
		} else {
			mPostCommentBar.setInputHint("");
		}
		mPostCommentBar.show();
	}

	/**
	 * Linear scan for a like whose poster has the current user's id; an empty list gives false.
	 */
	private boolean hasLike(List<ACTLike> likes) {
		for (ACTLike like : likes) {
			if (like.getPoster().getId() == ZZUser.getMe().getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the default avatar and then loads the liker's small avatar into it; the caller
	 * supplies the size and margins when adding it.
	 */
	private View genLikeView(ACTLike like) {
		final ImageView iv = new ImageView(mContext);
		iv.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
		iv.setImageResource(R.drawable.avatar_default);
		iv.setPadding(Tool.dip2px(.6f), Tool.dip2px(.6f), Tool.dip2px(.6f),
				Tool.dip2px(.6f));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.loadImage(like.getPoster().getAvatarSmall(),
				iv, null, true);

		return iv;
	}

	/**
	 * Returns null for a null comment or a poster without a nickname, and callers skip null.
	 * Otherwise the text is the poster's clickable name, then the at string and the replied user's
	 * name when there is one, then ": " and the content.
	 */
	private View genCmtView(final ACTMindNote feed, final ACTComment cmt) {
		TextView tv;
		if (cmt == null || TextUtils.isEmpty(cmt.getPoster().getNickName())) {
			return null;
		}
		SpannableStringBuilder ssbAll = new SpannableStringBuilder();
		SpannableString posterName;
		SpannableString atUserName;

		posterName = SpStringUtil.genClickableUserName(
				mContext,
				cmt.getPoster(),
				ZZApplication.getContext().getResources()
						.getColor(R.color.theme_color));
		if (cmt.hasAt() && cmt.getBeAtUser() != null) {
			atUserName = SpStringUtil.genClickableUserName(
					mContext,
					cmt.getBeAtUser(),
					ZZApplication.getContext().getResources()
							.getColor(R.color.theme_color));
			ssbAll.append(posterName);
			ssbAll.append(mContext.getString(R.string.at));
			ssbAll.append(atUserName);
		} else {
			ssbAll.append(posterName);
		}
		ssbAll.append(": ");

		SpannableString content = new SpannableString(cmt.getContent());
		NoUnderLineClickableSpan span = new NoUnderLineClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Tapping someone else's comment opens the reply bar; tapping your own offers
				// deletion.
				if (cmt.getPoster().getId() != ZZUser.getMe().getId()) {
					showPostCommentBar(feed, cmt);
				} else {
					showDeleteCommentDialog(feed, cmt);
				}
			}
		};
		content.setSpan(span, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssbAll.append(content);
		
		tv = new TextView(mContext);
		tv.setTextColor(mContext.getResources().getColor(
				R.color.calendar_day_color));
		tv.setTextSize(14);
		tv.setPadding(0, 0, 0, Tool.dip2px(5));
		// Smileys are replaced after the spans are built, at the text size set just above.
		tv.setText(SmileyParser.replace(ssbAll, tv.getTextSize()));
		// Needed so the name and content spans receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return tv;
	}

	private void showDeleteCommentDialog(final ACTMindNote feed,
			final ACTComment comment) {
		String content = comment.getContent();
		// A longer comment is cut for the dialog; a 20-character comment shows its first 15
		// characters and then the ellipsis string.
		if (content.length() > 15) {
			content = content.substring(0, 15)
					+ mContext.getString(R.string.ellipsis);
		}
		TextViewDialog dialog = new TextViewDialog(mContext);
		dialog.setContentText(
				String.format(
						mContext.getString(R.string.delete_comment_ask_fmt),
						content)).setTitleText(R.string.delete_comment)
				.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
					@Override
					public void onClick() {
						// The server result is not checked.
						removeComment(feed, comment);
						// The comment is removed locally before the request is sent.
						deleteActivityComment(comment);
					}
				});
		dialog.show();
	}

	// The comment is removed from whichever list holds it, main or folded, and the count drops
	// once.
	private void removeComment(ACTMindNote feed, ACTComment comment) {
		if (feed.getComments().contains(comment)) {
			feed.deleteComment(comment);
		} else {
			feed.deleteMoreComment(comment);
		}
		feed.commentCountMinus();
		notifyDataSetChanged();
	}

	private void deleteActivityComment(ACTComment comment) {
		ACTAPI.deleteActivityComment(comment.getId(),
				new RequestResultListener() {
					@Override
					public void requestSuccess(String json) {

					}

					@Override
					public void requestError(VolleyError error) {

					}
				}, TAG);
	}

	/**
	 * Holds the views looked up once per inflated row; it is stored as the row's tag so recycled
	 * rows skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView mAvatar;
		public ImageView mAvatar_auth_v;
		public TextView mNickName;
		public TextView mPostTime;
		public TextView mContent;
		public TextView mCheckAllContent;
		public View mContentImage;
		public View mLikeBtn;
		public View mCommentBtn;
		public View mMoreBtn;
		public View mThreeBtn;
		public TextView mLikeCount;
		public TextView mCmtCount;
		public LinearLayout mLikeGroup;
		public LinearLayout mCmtGroup;
		public LinearLayout mCmtGroupMore;
		public View mContentBg;
		public View mCommentBg;
		public TextView mCheckAllComments;
		public View mMoreLikeAvatar;
		public View mLikeCommentDivider;
		public View mLikeIc;
		public View mTreeIc;
		public View mCommentIc;
		public View mMoreIc;
		public View mNotPassIc;
	}

	/**
	 * Attached to the shared comment bar by showPostCommentBar and read back when OK is pressed.
	 */
	private static class CmtDataBean {
		public ACTMindNote mFeed;
		public ACTComment mBeCmtedCmt;
	}

	/**
	 * Only a deletion that the server reports as successful calls this listener.
	 */
	public void setOnDeleteNoteListener(OnDeleteNoteListener listener){
		this.mOnDeleteNoteListener = listener;
	}
	
	/**
	 * Set with setActUser; while it is null the more button always opens the complaint page and
	 * the delete icon never shows.
	 */
	private ACTUser actUser;
}
