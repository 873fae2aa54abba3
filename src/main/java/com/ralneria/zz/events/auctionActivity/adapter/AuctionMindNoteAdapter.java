/*
 * Binds a list of auction notes to list rows. Each row shows the poster's avatar, name, province
 * and date, an optional image, the note text, a strip of liker avatars, the comments, and like,
 * comment and more buttons. Liking, commenting and deleting first change the note objects or mData
 * and call notifyDataSetChanged, then send an AuctionAPI request tagged with TAG, and the error
 * callbacks undo the local change. One BottomPostBar serves every row; showPostCommentBar attaches
 * a CmtDataBean naming the target note and the reply target, and the bar's OK listener reads it
 * back. The detail-page flag changes image sizing and what taps open, and the comment-limited flag
 * keeps at most three comments inline, with later ones in the note's "more" list.
 */
package com.ralneria.zz.events.auctionActivity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.ComplaintActivity;
import com.ralneria.zz.activity.PhotoEditorActivity;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.auctionActivity.activity.AuctionCommunityDetailActivity;
import com.ralneria.zz.events.auctionActivity.activity.AuctionFeedLikersActivity;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.entity.AuctionComment;
import com.ralneria.zz.events.auctionActivity.entity.AuctionLike;
import com.ralneria.zz.events.auctionActivity.entity.AuctionMindNote;
import com.ralneria.zz.events.auctionActivity.entity.gameresult.AuctionKey;
import com.ralneria.zz.events.auctionActivity.page.AuctionCommunityPagerPage;
import com.ralneria.zz.localstore.UserGuideStore;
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
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.dialog.BottomPostBar;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuctionMindNoteAdapter extends BaseAdapter{

	/**
	 * Context used to inflate rows, start activities and build dialogs; toDetailPage, the
	 * detail-image listener and the popup cast it to Activity, so it must be one.
	 */
	private Context mContext;
	/**
	 * Backing list for the rows; setData stores the caller's list by reference, so addData and
	 * note deletion also change the caller's list.
	 */
	private List<AuctionMindNote> mData;
	
	/**
	 * Reassigned on every getView to the bound note's more-comments list, so it only ever refers
	 * to the list of the row bound last.
	 */
	private List<AuctionComment> mCmtsMore;
	
	/**
	 * True on the detail screen: images keep their natural aspect ratio, text is not truncated,
	 * and tapping content opens the full-size photo instead of the detail page.
	 */
	private boolean mIsDetailPage;
	/**
	 * When true, new comments past the third go to the note's "more" list, and at most three
	 * inline comments are drawn per row.
	 */
	private boolean mIsCommentLimited;

    /**
     * Sent to the detail page in the intent and used by the more button to build the share title;
     * with no key set, the more button does nothing.
     */
    private AuctionKey key;

	/**
	 * Single input bar shared by all rows; its attached CmtDataBean decides which note and comment
	 * a post targets.
	 */
	private BottomPostBar mPostCommentBar;

	/**
	 * Per instance, so every adapter tags its requests with the tag it was constructed with.
	 */
	private String TAG;
	/**
	 * How many 26dp liker avatars fit across the like strip; computed once in the constructor from
	 * the screen width.
	 */
	private int mMaxCount4LikeGroup;
	
	

	/**
	 * Defaults to list mode with limited comments. Unlike the four-argument constructor, it also
	 * fetches the clipboard service up front; the copy handler fetches it lazily when it is null.
	 */
	public AuctionMindNoteAdapter(Context context, String tag) {
		this(context, false, true ,tag);
		TAG = tag;		
		mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Builds the shared comment bar and the copy popup. The bar's OK listener is the only path
	 * that posts new comments.
	 */
	public AuctionMindNoteAdapter(Context context, boolean isDetailPage, boolean isCommentLimited, String tag) {
		mIsDetailPage = isDetailPage;
		mIsCommentLimited = isCommentLimited;
		initMaxCount4LikeGroup();
		mContext = context;
		mPostCommentBar = new BottomPostBar(mContext, false);
		TAG = tag;
		mPostCommentBar.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bar is cleared before the empty check, so whitespace-only input is discarded
				// and produces the empty-comment toast.
				String content = mPostCommentBar.getTextInput().trim();
				mPostCommentBar.clearInput();
				if (!TextUtils.isEmpty(content)) {
					// Set by showPostCommentBar right before the bar was shown, so it always names
					// the note whose button or comment was tapped.
					final CmtDataBean bean = (CmtDataBean) mPostCommentBar.getAttachedData();
					final AuctionComment beCmtedCmt = bean.mBeCmtedCmt;
					// With no replied comment, the new comment targets the note itself: no at-user
					// and a be-commented id of -1.
					final AuctionComment comment = AuctionComment.createComment(
							ZZUser.getMe(), beCmtedCmt == null ? null : beCmtedCmt.getPoster(),
							beCmtedCmt == null ? -1 : beCmtedCmt.getId(), bean.mFeed.getId(), content);


					// The count is read before commentCountPlus. For example, a count of 2 puts
					// the comment inline as the third, and a count of 3 sends it to the more list
					// as the fourth.
					if(mIsCommentLimited){
						if (bean.mFeed.getCommentCount()<3) {
							bean.mFeed.addComment(comment);
						} else {
							bean.mFeed.addMoreComment(comment);
						}
					}else{
						bean.mFeed.addComment(comment);
					}



					bean.mFeed.commentCountPlus();
					// The comment is shown before the server answers. requestError takes it back
					// if the post fails.
					notifyDataSetChanged();

					// The owner's IM id is read now for the delayed notice sent after the server
					// confirms the post.
					final String imUser = bean.mFeed.getUser().getIMUser();
					AuctionAPI.auctionComment(bean.mFeed.getId(), content, comment.getBeCommentedId(),
						new RequestResultListener() {
                            @Override
                            public void requestSuccess(final String json) {
								// onPostSucceed updates the local comment on the main thread,
								// where the rows read it; the notice is sent from a HiThread.
								DataBean bean = AuctionAPI.oParse(json, "comment");
								// When the parsed flag is false, nothing happens: the locally
								// added comment stays and no notice is sent.
								if (bean.mFlag) {
									bean.json = bean.mData.toString();
									bean.mData = new AuctionComment((JSONObject)bean.mData);
									comment.onPostSucceed((AuctionComment)bean.mData);
									notifyDataSetChanged();
									// The thread waits one second before sending the comment
									// notice. The recipient is the at-user's IM id for a reply, or
									// the note owner's IM id otherwise.
									new HiThread() {
										@Override
										public void run() {
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
                                            ChatPage.sendCommentOrLikeText("zz#msg#type#comment#", comment.getBeAtUser() == null ? imUser : comment.getBeAtIMUserId());
										}
									}.start();
								}
                            }

                            @Override
                            public void requestError(VolleyError e) {
                                // Takes the optimistic comment back out of whichever list it was
                                // added to and lowers the count again.
                                removeComment(bean.mFeed, comment);
                                Tool.showToast("评论失败");
                            }
                        }, TAG);

					// The bar closes only after a non-empty post; empty input leaves it open
					// behind the toast.
					mPostCommentBar.dismiss();
				} else {
					Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		initPopupWindow();
	}
	private void initMaxCount4LikeGroup(){
		// Free width is the screen width minus 119dp of fixed space, divided by 33.2dp per avatar.
		// For example, if dip2px gives 357 and 100 on a 1080px screen, (1080-357)/100 is 7 by
		// integer division.
		mMaxCount4LikeGroup = (Tool.getScreenW()-Tool.dip2px(119))/Tool.dip2px(33.2f);		
	}

	public List<AuctionMindNote> getData() {
		return mData;
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<AuctionMindNote> data) {
		mData = data;
	}
	
	/**
	 * Appends to the existing list and does nothing when either list is null; no redraw is
	 * triggered here.
	 */
	public void addData(List<AuctionMindNote> data) {
	    if (mData == null || data == null) return;
	    mData.addAll(data);
	}
	
	/**
	 * position must lie between 0 and the current size, as List.addAll(int, Collection) requires;
	 * no redraw is triggered.
	 */
	public void addData(int position, List<AuctionMindNote> data) {
        if (mData == null || data == null) return;
        mData.addAll(position, data);
    }

    public AuctionKey getKey() {
        return key;
    }

    public void setKey(AuctionKey key) {
        this.key = key;
    }

    @Override
	public int getCount() {
		return mData == null ? 0 : mData.size(); 
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null, which getView turns into an empty placeholder
		// view.
		if (mData != null && position < mData.size()) {
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		Object item = getItem(position);
		// The id comes from the note's hashCode, so it follows AuctionMindNote's hashCode; 0 is
		// used when there is no item.
		return item == null ? 0 : item.hashCode();	
	}

    private ClipboardManager mClipboard;
    private ListPopupWindow mCopyDropWindow;
    /**
     * Builds the copy popup from the textview_op_copy string array. Entry 0 copies mClipBoardText,
     * which the content long-press listener sets just before showing the popup.
     */
    private void initPopupWindow(){
        mCopyDropWindow = new ListPopupWindow(mContext) {
            @Override
            public BaseAdapter createListAdapter() {
                return new BaseDropWindowAdapter(getContext(), getContext().getResources().getStringArray(R.array.textview_op_copy));
            }
        };
        mCopyDropWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                switch (arg2){
                    case 0 :
                    	if(mClipboard != null){
                    		mClipboard.setText(mClipBoardText);
                    	}else{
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
     * Text of the last long-pressed content view, held until the copy entry is chosen.
     */
    private String mClipBoardText;
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mVh;
		final int padding = Tool.dip2px(20);
		// Only views that carry a ViewHolder tag are reused. The bare placeholder made for a null
		// note has no tag, so it is replaced by a fresh inflated row.
		if(convertView != null && convertView.getTag() != null){
			mVh = (ViewHolder)convertView.getTag();
		}else{
			// Inflating with a null parent means the XML root's layout_ attributes are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.auction_lvi_mindfeed,null);     
			mVh = new ViewHolder();
			mVh.mAvatar       = (ImageView) convertView.findViewById(R.id.iv_avatar);
			mVh.mNickName     = (TextView)  convertView.findViewById(R.id.tv_nickname);
			mVh.mComeFrom     = (TextView) convertView.findViewById(R.id.tv_from);
			mVh.mPostTime     = (TextView)  convertView.findViewById(R.id.tv_post_time);
			mVh.mContent      = (TextView)  convertView.findViewById(R.id.content);
			mVh.mCheckAllContent = (TextView) convertView.findViewById(R.id.check_all_content);
			mVh.mContentImage = convertView.findViewById(R.id.content_image);
			ViewGroup.LayoutParams param = mVh.mContentImage.getLayoutParams();
			// In list mode the image height is fixed once per inflated view to the screen width
			// minus 20dp; in detail mode it is resized after the image loads.
			if(!mIsDetailPage){
				param.height = Tool.getScreenW() - padding;
			}
			mVh.mLikeBtn      = convertView.findViewById(R.id.btn_like);
			mVh.mLikeIc       = convertView.findViewById(R.id.ic_like);
			mVh.mCommentIc    = convertView.findViewById(R.id.ic_comment);
			mVh.mMoreIc       = convertView.findViewById(R.id.ic_more);
			mVh.mCommentBtn   = convertView.findViewById(R.id.btn_comment);
			mVh.mMoreBtn      = convertView.findViewById(R.id.btn_more);
			mVh.mLikeCount    = (TextView)  convertView.findViewById(R.id.tv_like_count);
			mVh.mCmtCount     = (TextView)  convertView.findViewById(R.id.tv_comment_count);
			mVh.mLikeGroup    = (LinearLayout)  convertView.findViewById(R.id.like_group);
			mVh.mCmtGroup     = (LinearLayout)  convertView.findViewById(R.id.comments_group);
			mVh.mCmtGroupMore = (LinearLayout) convertView.findViewById(R.id.comments_group_more);
			mVh.mContentBg    =  convertView.findViewById(R.id.find_text_bg);
			mVh.mCommentBg    =  convertView.findViewById(R.id.comment_text_bg);
			mVh.mCheckAllComments = (TextView)  convertView.findViewById(R.id.check_all_comments);
			mVh.mMoreLikeAvatar =  convertView.findViewById(R.id.more_like_avatar);
			mVh.mLikeCommentDivider =  convertView.findViewById(R.id.like_comment_divider);
			convertView.setTag(mVh);
		}
		
		// getItem returns null past the end of the list; such a row becomes an empty View and
		// skips all binding below.
		final AuctionMindNote mindNote = (AuctionMindNote) getItem(position);
		if (mindNote == null) {
			convertView = new View(mContext);
		} else {
			// 头像
			mVh.mAvatar.setImageResource(R.drawable.avatar_default);
			ImageLoader.loadImage(mindNote.getUser().getAvatarSmall(),
					mVh.mAvatar, new ImageUtil.ClipRect(Tool.dip2px(48),Tool.dip2px(48)), true);
			// Only other users' avatars open their profile. Setting null on the user's own notes
			// clears any listener left from a recycled row.
			OnClickListener avatarOnClick = null;
			if (mindNote.getUser().getId() != ZZUser.getMe().getId()) {
				avatarOnClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, UserHPActivity.class);
						intent.putExtra("extra_user_string", mindNote.getUser().toString());
						mContext.startActivity(intent);
					}
				};
			}
			mVh.mAvatar.setOnClickListener(avatarOnClick);

			mVh.mNickName.setText(SpStringUtil.genClickableUserName(
					mContext, mindNote.getUser(), ZZApplication.getContext()
					.getResources().getColor(R.color.text_color_second)));
			// LinkMovementMethod is needed for the clickable span in the name to receive taps.
			mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());

			mVh.mComeFrom.setText("来自：" + mindNote.getProvinceName());
			mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(mindNote.getAddTime()));
			final List<AuctionLike> likes = mindNote.getLikes();
			List<AuctionComment> cmts = mindNote.getComments();
			mCmtsMore = mindNote.getMoreComments();
			// True when the note has no inline list or the inline list already holds the full
			// count. For example, 3 inline comments with a count of 5 gives false, and "check all"
			// is shown.
			boolean hasAll = cmts == null || cmts.size() >= mindNote.getCommentCount();
			OnClickListener toDetailCommentListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					toDetailPage(mindNote);
				}
			};
			// In list mode, taps open the detail page. In detail mode with a big picture, taps
			// open the full-screen photo viewer. In detail mode without one, the listener stays
			// null and taps do nothing.
			OnClickListener listener = null;
			if (!mIsDetailPage) {
				listener = new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toDetailPage(mindNote);
					}
				};
			} else if(!TextUtils.isEmpty(mindNote.getPicBig())){
				listener = new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, PhotoEditorActivity.class);
		                intent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
		                intent.putExtra("extra_image_path", mindNote.getPicBig());
		                mContext.startActivity(intent);
		                ((Activity)mContext).overridePendingTransition(R.anim.zoom_in, 0);
					}
				};
			}

			if(TextUtils.isEmpty(mindNote.getPicBig())){
				mVh.mContentImage.setVisibility(View.GONE);
			}else{
				mVh.mContentImage.setVisibility(View.VISIBLE);
				if(!mIsDetailPage){
					mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage_src);
					String path;
					// Every network type picks the cropped picture; the big picture is used only
					// when no crop exists.
					switch (Tool.getNetworkType()) {
					case 1:
					case 2:
					case -1:
						path = mindNote.getPicCrop();
						break;
					default:
						path = mindNote.getPicCrop();	
						break;
					}
					if(TextUtils.isEmpty(path)){
						path = mindNote.getPicBig();
					}
					ImageLoader.loadImage(
							path
							, mVh.mContentImage, 
							new ImageUtil.ClipRect(Tool.getScreenW(), Tool.getScreenW()));
				}else{
					// bg_bigimage is set before loading, so once this view has a background, later
					// binds of the same view skip the load.
					if(mVh.mContentImage.getBackground() == null){
						mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage);
						ImageLoader.loadImage(
								mindNote.getPicBig(),mVh.mContentImage,null,false,new ImageLoader.OnImageDisplayedListener() {
									@Override
									public void onImageDisplayed(View view, int mBit) {
										ViewGroup.LayoutParams param = view.getLayoutParams();
										Drawable background = view.getBackground();
										// Height follows the aspect ratio of the view's background
										// drawable. For example, a 1040px content width with an
										// 800x600 drawable gives 1040*600/800 = 780.
										param.height = (int) ((Tool.getScreenW() - padding) *((float)background.getIntrinsicHeight()/background.getIntrinsicWidth()));
									}
								});
					}
				}
				mVh.mContentImage.setOnClickListener(listener);
			}

			

			
			// Reset on every bind because recycled rows may carry the hidden state; the branches
			// below hide it again when not needed.
			mVh.mCheckAllContent.setVisibility(View.VISIBLE);
			mVh.mCheckAllContent.setText("查看更多");
			mVh.mCheckAllContent.setTextColor(Color.rgb(173, 178, 187));
			
			if (TextUtils.isEmpty(mindNote.getNote())) {
				mVh.mContent.setVisibility(View.GONE);
				mVh.mCheckAllContent.setVisibility(View.GONE);
			} else {
				mVh.mContent.setVisibility(View.VISIBLE);
				String str = mindNote.getNote();
				// Only list mode truncates. A 200-character note shows its first 180 characters
				// plus six dots, and "view more" uses the same listener as the content.
				if(str.length() > 180 && !mIsDetailPage){
					str = str.substring(0, 180) + "......";
					mVh.mCheckAllContent.setVisibility(View.VISIBLE);
					mVh.mCheckAllContent.setOnClickListener(listener);
				}else{
					mVh.mCheckAllContent.setVisibility(View.GONE);
				}
				// Smiley replacement runs on the possibly truncated string, sized to the content's
				// text size.
				mVh.mContent.setText(SmileyParser.replaceMiddle(str, mVh.mContent.getTextSize()));
				// 设置文本点击后进入详情页或大图页面
				mVh.mContent.setOnClickListener(listener);
				mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
					    // Copies the displayed text, so a truncated note copies only its visible
					    // part.
					    mClipBoardText = ((TextView)view).getText().toString();
						mCopyDropWindow.showAsDropDown(view, ZZTool.getScreenW()/3, 0);
						// Returning true consumes the long press, so the view's click listener
						// does not also run when the finger lifts.
						return true;
					}
				} );
			}
			
			boolean isLikeEmpty = likes==null || likes.isEmpty();
			if(isLikeEmpty){
				mVh.mLikeGroup.setVisibility(View.GONE);
			}else{
				mVh.mLikeGroup.setVisibility(View.VISIBLE);
				// Keeps the first and last children from the layout and removes everything between
				// them. With 5 children, 3 are removed starting at index 1.
				mVh.mLikeGroup.removeViews(1, mVh.mLikeGroup.getChildCount() - 2);
				int min = Math.min(likes.size(), mMaxCount4LikeGroup);
				// Avatars are inserted at i+1 so they keep their order between the fixed first and
				// last children.
				for (int i = 0; i < min; i++) {
					AuctionLike like = likes.get(i);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tool.dip2px(26),Tool.dip2px(26));
					lp.setMargins(0, 0, Tool.dip2px(6), 0);
					if (like != null) {
						mVh.mLikeGroup.addView(genLikeView(like), i + 1, lp);
					}
				}
				// The last child stays in place but is INVISIBLE when every like fits, and VISIBLE
				// when some likes are left out.
				if(likes.size()<=mMaxCount4LikeGroup){
					mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount()-1).setVisibility(View.INVISIBLE);
				}else{
					mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount()-1).setVisibility(View.VISIBLE);
				}
				mVh.mLikeGroup.setOnClickListener(new OnClickListener() {          
					@Override
					public void onClick(View arg0) {
					    Intent intent = new Intent(mContext, AuctionFeedLikersActivity.class);
					    intent.putExtra("mind_note_id", mindNote.getId());
					    mContext.startActivity(intent);
					}
				});

			}

			boolean isCmtEmpty = cmts==null || cmts.isEmpty();
			if(isCmtEmpty){
				mVh.mCmtGroup.setVisibility(View.GONE);
			}else{
				mVh.mCmtGroup.setVisibility(View.VISIBLE);
				// Cleared because a recycled row still holds the previous note's comment views.
				mVh.mCmtGroup.removeAllViews();
				
				if(mIsCommentLimited){
					// subList is only a local view used for drawing the first three; the note
					// keeps its full list, and hasAll is forced false so "check all" appears.
					if(cmts.size() > 3){
						cmts = cmts.subList(0, 3);
						hasAll = false;
						for (final AuctionComment cmt : cmts) {
							View cmtView = genCmtView(mindNote, cmt);
							if (cmtView != null) {
								mVh.mCmtGroup.addView(cmtView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							}
						}
					}else{
						mindNote.setComments(cmts);
						for (final AuctionComment cmt : cmts) {
							View cmtView = genCmtView(mindNote, cmt);
							if (cmtView != null) {
								mVh.mCmtGroup.addView(cmtView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							}
						}
					}
				}else{
					mindNote.setComments(cmts);
					for (final AuctionComment cmt : cmts) {
						View cmtView = genCmtView(mindNote, cmt);
						if (cmtView != null) {
							mVh.mCmtGroup.addView(cmtView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						}
					}					
				}
			}
			// The more list is drawn in its own group under the inline comments.
			boolean isCmtEmptyMore = mCmtsMore==null || mCmtsMore.isEmpty();
			if(isCmtEmptyMore){
				mVh.mCmtGroupMore.setVisibility(View.GONE);
			}else{
				mVh.mCmtGroupMore.setVisibility(View.VISIBLE);
				mVh.mCmtGroupMore.removeAllViews();
				
				for (final AuctionComment cmtMore : mCmtsMore) {
					View cmtMoreView = genCmtView(mindNote, cmtMore);
					if (cmtMoreView != null) {
						mVh.mCmtGroupMore.addView(cmtMoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}
				}				
				// Without a comment limit, the more list is emptied after drawing, so the next
				// bind of this note finds it empty and hides the group.
				if(!mIsCommentLimited){
					mCmtsMore.clear();
				}
			}
			// mCmtsMore is this same list, so in unlimited mode it was just emptied and the else
			// branch runs. Otherwise "check all" hides only when the more list plus three inline
			// equals the count. For example, with a count of 7, a more list of 4 hides it and a
			// more list of 2 shows it.
			if(mindNote.getMoreComments().size()>0){
				if(mindNote.getMoreComments().size() + 3 == mindNote.getCommentCount()){
					mVh.mCheckAllComments.setVisibility(View.GONE);
				}else{
					mVh.mCheckAllComments.setVisibility(View.VISIBLE);
					mVh.mCheckAllComments.setOnClickListener(toDetailCommentListener);
				}
			}else{
				if(!hasAll){
					mVh.mCheckAllComments.setVisibility(View.VISIBLE);
					mVh.mCheckAllComments.setOnClickListener(toDetailCommentListener);
				}else{
					mVh.mCheckAllComments.setVisibility(View.GONE);
				}
			}
			
			// 评论或者点赞存在任意时，显示背景
			mVh.mContentBg.setVisibility((!isCmtEmpty || !isLikeEmpty) ? View.VISIBLE : View.GONE);			
			mVh.mCommentBg.setVisibility((!isCmtEmpty || !isLikeEmpty) ? View.VISIBLE : View.GONE);
			mVh.mLikeCount.setText("" + mindNote.getPropCount());
			mVh.mCmtCount.setText("" + mindNote.getCommentCount());
			// Computed at bind time; the likes list must not be null here.
			final boolean hasLike = hasLike(likes);
			// A note with id 0 gets greyed icons, and the listeners are removed so recycled rows
			// keep no handlers for like, comment or more.
			if(mindNote.getId() == 0){
				mVh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
				mVh.mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
				mVh.mMoreIc.setBackgroundResource(R.drawable.ic_more_no);
				mVh.mLikeBtn.setOnClickListener(null);
				mVh.mCommentBtn.setOnClickListener(null);
				mVh.mMoreBtn.setOnClickListener(null);
				
			}else{
				mVh.mLikeIc.setBackgroundResource(
						hasLike ? 
						R.drawable.ic_mindfeed_liked : R.drawable.ic_mindfeed_like);
				mVh.mCommentIc.setBackgroundResource(
						R.drawable.ic_mindfeed_comment);
				mVh.mMoreIc.setBackgroundResource(
						R.drawable.ic_mindfeed_more);
				mVh.mLikeBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// hasLike was captured at bind time. notifyDataSetChanged rebinds the row
						// and recomputes it. Either request undoes the local change on error.
						if (hasLike) {
							// Unlike happens locally first; the error callback adds a fresh like
							// by the current user and restores the count.
							mindNote.cancelLike(ZZUser.getMe().getId());
							mindNote.propCountMinus();
							AuctionAPI.cancelAuctionProp(mindNote.getId(),
									new RequestResultListener() {

										@Override
										public void requestSuccess(String json) {

										}

										@Override
										public void requestError(VolleyError e) {
											mindNote.addLike(AuctionLike.createLike(ZZUser.getMe(), mindNote.getId()));
											mindNote.propCountPlus();
											notifyDataSetChanged();
										}
									}, TAG);
						} else {
							// Like happens locally first; propActivityNote sends the request and
							// undoes it on error.
							final AuctionLike like = AuctionLike.createLike(ZZUser.getMe(),
									mindNote.getId());
							mindNote.addLike(like);
							mindNote.propCountPlus();
							final String imUser = mindNote.getUser().getIMUser();
							propActivityNote(like, imUser, mindNote);
						}
						notifyDataSetChanged();
					}
				});
				mVh.mCommentBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPostCommentBar(mindNote, null);
					}
				});

				// The more button is always shown for a note with a server id, and the
				// like/comment divider is always hidden.
				mVh.mMoreBtn.setVisibility(View.VISIBLE);
				mVh.mLikeCommentDivider.setVisibility(View.GONE);
				
				mVh.mMoreBtn.setOnClickListener(new View.OnClickListener() {            // 分享、删除或举报
					@Override
					public void onClick(View arg0) {
						// Picks the first entry of the key's map whose date string equals the
						// note's add time formatted by timeFmtFromSecByDivider, and joins that
						// entry's words with commas inside the title brackets.
						StringBuilder sb = new StringBuilder();
						OfficialActivity officialActivity = new OfficialActivity();
                        if(key != null){
                            Map<String, List<String>> listMap = key.getListMap();
                            Iterator<Map.Entry<String, List<String>>> iter = listMap.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, List<String>> entry = iter.next();
                                String date = entry.getKey();
                                List<String> keyList = entry.getValue();
                                if(ZZTool.timeFmtFromSecByDivider(mindNote.getAddTime()).equals(date)){
                                    sb.append("用【");
                                    for(int i = 0; i < keyList.size(); i++){
                                        sb.append(keyList.get(i));
                                        if(i != keyList.size()-1){
                                            sb.append(",");
                                        }
                                    }
                                    sb.append("】");
                                    sb.append("三个词可以画出脑洞多大的作品？");
                                    break;
                                }
                            }

							// The fixed activity title is used when no date matched.
							officialActivity.title = TextUtils.isEmpty(sb) ? "脑洞对抗赛" :  sb.toString();
							officialActivity.text = "「" + mindNote.getUser().getNickName() + "」参加了脑洞对抗赛，脑洞半径增加23.333%";
                            // The share link carries the note's activity id and note id as query
                            // parameters.
                            officialActivity.url = "http://api.app.example/zhongzi/v2.php/Auction/shareAuctionNote?" + "activity_id="
                                    + mindNote.getActivityId() + "&activity_note_id=" +  mindNote.getId();
							// A fixed picture is used when the note has no small picture.
							officialActivity.picture = TextUtils.isEmpty(mindNote.getPicSmall()) ? "http://203.0.113.10/zhongzi/public/uploads/share/zhongzi_app.png" : mindNote.getPicSmall();
							officialActivity.shareIsMe = mindNote.getUser().getId() == ZZUser.getMe().getId();
							final ShareDialog mShareDialog = new ShareDialog(mContext,officialActivity,true,ShareDialog.SHARE_TYPE_SHARE_ACTIVITY);
							mShareDialog.show();
							// The note's owner gets the delete action in the share dialog, and
							// others get the complaint action.
							if(mindNote.getUser().getId() == ZZUser.getMe().getId()){
								mShareDialog.setOnDialogDeleteMyFeedListener(new ShareDialog.OnDialogDeleteMyFeedListener() {
									@Override
									public void onDeleteMyFeed() {
										showDeleteNoteDialog(mindNote);
									}
								});
								
							}else{
								mShareDialog.setOnDialogComplainFeedListener(new ShareDialog.OnDialogComplainFeedListener() {
									@Override
									public void onComplainFeed() {
										Intent intent = new Intent(mContext,ComplaintActivity.class);//跳到投诉页面
										intent.putExtra("extra_mind_note_id",mindNote.getId());
								    	mContext.startActivity(intent);
								    	mShareDialog.dismiss();
									}
								});
							}
						}
					}
				});

				
				
			}
		}
		
		return convertView;
	}
	/**
	 * Merges the more comments into the inline list so the detail page receives every comment. It
	 * then pushes the note to the application's transporter and starts the detail activity for a
	 * result. The more list is cleared last so those comments are not drawn twice in this list.
	 */
	private void toDetailPage(final AuctionMindNote mindNote){
		if(mindNote.getMoreComments()!=null){
			for (int i = 0; i < mindNote.getMoreComments().size(); i++) {
				mindNote.addComment(mindNote.getMoreComments().get(i));
			}
		}
		((ZZApplication) ((Activity) mContext).getApplication())
				.getAuctionMindNoteTransporter().push(mindNote);
		Intent intent = new Intent(mContext, AuctionCommunityDetailActivity.class);
		intent.putExtra("key", key);
		((Activity) mContext).startActivityForResult(intent, AuctionCommunityPagerPage.REQUEST_2_COMMUNITY_DETAIL);
		mindNote.clearMoreComment();
	}
	/**
	 * On confirmation, removes the note locally, then asks the server to delete it by owner id,
	 * activity id and note id.
	 */
	private void showDeleteNoteDialog(final AuctionMindNote mindNote) {
		final TextViewDialog dialog = new TextViewDialog(mContext);
		dialog.setContentText("确定删除今日作品？（/TДT)/")
		.setTitleText("你竟然想删除")
		.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
			@Override
			public void onClick() {
				// The note is removed locally before the server call; on failure it is put back at
				// its index and a toast is shown.
				final int deletedIndex = mData.indexOf(mindNote);
				mData.remove(mindNote);
				notifyDataSetChanged();
				AuctionAPI.deleteAuctionNote(
						mindNote.getUser().getId(),
						mindNote.getActivityId(),
						mindNote.getId(),
						new RequestResultListener() {
							@Override
							public void requestSuccess(String json) {
								// On success the user-guide refresh flag is cleared. In detail
								// mode the listener is told to leave the page; in list mode it is
								// told to show the add button. Both receive the note id.
								UserGuideStore.setHasUserRefresh(false);
								if (mIsDetailPage) {
									if(mOnDeleteNoteListener != null) mOnDeleteNoteListener.onExitDetailPage(mindNote.getId());
								} else {
									if(mOnDeleteNoteListener != null) mOnDeleteNoteListener.showAddImgNoteBtn(mindNote.getId());
								}
							}

							@Override
							public void requestError(VolleyError e) {
								if (deletedIndex >= 0) {
									// Math.min keeps the index valid if the list shrank while the
									// request was pending.
									mData.add(Math.min(deletedIndex, mData.size()), mindNote);
									notifyDataSetChanged();
								}
								Tool.showToast("操作失败...");
							}
						}, TAG);
			}
		});
		dialog.show();
	}
	
	/**
	 * Likes whose poster is null are skipped; the match is on the current user's id.
	 */
	private boolean hasLike(List<AuctionLike> likes) {
		for (AuctionLike like : likes) {
			if (like.getPoster() != null && like.getPoster().getId() == ZZUser.getMe().getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the like for the note. Unlike the comment path, parsing and onPostSucceed run on the
	 * HiThread, which then waits one second and sends the like notice to imUser.
	 */
	private void propActivityNote(final AuctionLike like, final String imUser, AuctionMindNote mindNote) {
		AuctionAPI.propAuctionNote(mindNote.getId(),
				new RequestResultListener() {
					@Override
					public void requestSuccess(final String json) {
						new HiThread() {
							@Override
							public void run() {
								DataBean bean = AuctionAPI.oParse(json, "prop");
								if (bean.mFlag) {
									bean.json = bean.mData.toString();
									bean.mData = new AuctionLike((JSONObject)bean.mData);
									like.onPostSucceed((AuctionLike)bean.mData);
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
					public void requestError(VolleyError e) {
						// Undoes the local like by removing the current user's like and lowering
						// the count.
						mindNote.cancelLike(ZZUser.getMe().getId());
						mindNote.propCountMinus();
						notifyDataSetChanged();
					}
				}, TAG);
	}

	/**
	 * Builds one liker avatar: the default avatar first, replaced by the poster's small avatar
	 * once loaded, inside a frame with 0.6dp padding.
	 */
	private View genLikeView(AuctionLike like) {
		ImageView view = new ImageView(mContext);
		view.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
		view.setImageResource(R.drawable.avatar_default);
		view.setPadding(Tool.dip2px(0.6f), Tool.dip2px(0.6f), Tool.dip2px(0.6f), Tool.dip2px(0.6f));
		view.setScaleType(ScaleType.FIT_CENTER);		
		ImageLoader.loadImage(like.getPoster().getAvatarSmall(), view, null, true);
		return view;
	}

	private View genCmtView(final AuctionMindNote feed, final AuctionComment cmt) {
		if (cmt == null || TextUtils.isEmpty(cmt.getPoster().getNickName())) {
			return null;
		}
		SpannableStringBuilder userN = new SpannableStringBuilder();
		SpannableString atN;
		SpannableString content;
		userN.append(SpStringUtil.genClickableUserName(
				mContext, cmt.getPoster(), ZZApplication.getContext()
				.getResources().getColor(R.color.theme_color)));
		if (cmt.hasAt() && cmt.getBeAtUser() != null) {
			// at 帮他人的
			userN.append(mContext.getString(R.string.at));

			atN = SpStringUtil.genClickableUserName(
					mContext, cmt.getBeAtUser(), ZZApplication.getContext()
					.getResources().getColor(R.color.theme_color));
			userN.append(atN);
		}

		userN.append(": ");
		content = new SpannableString(cmt.getContent());
		// Tapping the content lets others reply to this comment through the bar, and lets the
		// comment's own poster delete it.
		content.setSpan(new NoUnderLineClickableSpan() {
			@Override
			public void onClick(View widget) {
				if(cmt.getPoster().getId() != ZZUser.getMe().getId()){
					showPostCommentBar(feed, cmt);
				}else{
					showDeleteCommentDialog(feed, cmt);
				}
			}
		}, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userN.append(content);

		TextView view = new TextView(mContext);
		view.setTextColor(mContext.getResources().getColor(R.color.calendar_day_color));
		view.setTextSize(14);
		view.setPadding(0, 0, 0, Tool.dip2px(5));
		view.setText(SmileyParser.replace(userN, view.getTextSize()));
		// Needed for the clickable spans in names and content to react to taps.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		return view;
	}

	/**
	 * Every call replaces the attached bean and clears the input. The hint is reset to empty for
	 * note comments so a previous reply hint does not remain.
	 */
	protected void showPostCommentBar(AuctionMindNote feed, AuctionComment beCommentedCmt) {
		CmtDataBean bean = new CmtDataBean();
		bean.mFeed = feed;
		bean.mBeCmtedCmt = beCommentedCmt;
		mPostCommentBar.setAttachedData(bean);
		mPostCommentBar.clearInput();
		if (beCommentedCmt != null) {
			mPostCommentBar.setInputHint(String.format(mContext.getString(R.string.reply_hint_fmt), beCommentedCmt.getPoster().getNickName()));
		}else{
			mPostCommentBar.setInputHint("");
		}
		mPostCommentBar.show();
	}
	
	private void showDeleteCommentDialog(final AuctionMindNote feed,final AuctionComment comment) {
		String content = comment.getContent();
		// Content over 15 characters is cut to 15 followed by the ellipsis string. For example, a
		// 20-character comment shows 15 plus the ellipsis.
		if (content.length() > 15) {
			content = content.substring(0, 15) + mContext.getString(R.string.ellipsis);
		}
		final TextViewDialog dialog = new TextViewDialog(mContext);
		dialog.setContentText(String.format(mContext.getString(R.string.delete_comment_ask_fmt), content))
		.setTitleText(R.string.delete_comment)
		.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
			@Override
			public void onClick() {
				// The comment leaves the screen before the server call; the request's result does
				// not change the list.
				removeComment(feed, comment);
				deleteActivityComment(comment);
			}
		});
		dialog.show();
	}

	// Removes the comment from whichever list holds it and lowers the count.
	private void removeComment(AuctionMindNote feed, AuctionComment comment) {
		// Serves both user deletion and the undo of a failed post. The inline list is checked
		// first, then the more list.
		if(feed.getComments().contains(comment)){
			feed.deleteComment(comment);
		}else{
			feed.deleteMoreComment(comment);
		}
		feed.commentCountMinus();
		notifyDataSetChanged();
	}
	
	/**
	 * Sends the delete by comment id; both callbacks leave the local state as it is.
	 */
	private void deleteActivityComment(final AuctionComment comment){
		AuctionAPI.deleteAuctionComment(comment.getId(),
				new RequestResultListener() {

					@Override
					public void requestSuccess(String json) {
					}

					@Override
					public void requestError(VolleyError e) {

					}
				}, TAG);
	}
	/**
	 * Payload attached to the shared comment bar; mBeCmtedCmt is null when commenting on the note
	 * itself.
	 */
	private static class CmtDataBean {
		public AuctionMindNote mFeed;
		public AuctionComment mBeCmtedCmt;
	}

	/**
	 * Caches the row's child views in the row's tag so getView skips findViewById on reuse.
	 */
	private static class ViewHolder {
		public ImageView mAvatar;
		public TextView mNickName;
		public  ImageView mAvatar_auth_v;
		public TextView mPostTime;
		public TextView mContent;
		public TextView mCheckAllContent;
		public View mContentImage;
		public View mLikeBtn;
		public View mLikeIc;
		public View mCommentIc;
		public View mMoreIc;
		public View mCommentBtn;
		public View mMoreBtn;
		public TextView mLikeCount;
		public TextView mCmtCount;
		public LinearLayout mLikeGroup;
		public LinearLayout mCmtGroup;
		public LinearLayout mCmtGroupMore;
		public TextView mCheckAllComments;

		public View mContentBg;
		public View mCommentBg;
		public View mMoreLikeAvatar;
		public View mLikeCommentDivider;
		private TextView mComeFrom;
	}
	
	/**
	 * Optional; delete success checks for null before calling it.
	 */
	private OnDeleteNoteListener mOnDeleteNoteListener;
	public void setOnDeleteNoteListener(OnDeleteNoteListener listener){
	    mOnDeleteNoteListener = listener;
	}
	/**
	 * Called after a note is deleted on the server. onExitDetailPage fires in detail mode and
	 * showAddImgNoteBtn in list mode, each with the deleted note's id.
	 */
	public interface OnDeleteNoteListener {
		void onExitDetailPage(long noteId);
		void showAddImgNoteBtn(long noteId);
	}
}
