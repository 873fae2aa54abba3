/*
 * Binds a list of SpokenMindNote posts to list rows that show the poster, text, picture, likers
 * and comments, with like, comment and share buttons. getView inflates a row or reuses one through
 * its ViewHolder, then fills each part from the note. Two flags fixed at construction change the
 * layout: detail mode affects text cutting and image sizing, and comment limiting decides how
 * comments split between a main list and a folded "more" list. Like and comment actions change the
 * note model and redraw at once, then call SpokenAPI; error callbacks undo the change, and success
 * callbacks send a chat notice from a background thread after a one-second pause. One
 * BottomPostBar and one copy popup serve every row, so per-row data reaches them through the bar's
 * attached data and the mClipBoardText field.
 */
package com.ralneria.zz.events.spokenactivity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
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
import com.ralneria.zz.activity.PhotoEditorActivity;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.auctionActivity.activity.AuctionFeedLikersActivity;
import com.ralneria.zz.events.spokenactivity.activity.SpokenCommunityDetailActivity;
import com.ralneria.zz.events.spokenactivity.api.SpokenAPI;
import com.ralneria.zz.events.spokenactivity.entity.SpokenComment;
import com.ralneria.zz.events.spokenactivity.entity.SpokenLike;
import com.ralneria.zz.events.spokenactivity.entity.SpokenMindNote;
import com.ralneria.zz.events.spokenactivity.entity.SpokenShareMessageInfo;
import com.ralneria.zz.events.spokenactivity.page.SpokenCommunityPagerPage;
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

import java.util.List;

import org.json.JSONObject;

/**
 * Each row is built against one note, and every action on the row mutates that same note object
 * held in mData before notifyDataSetChanged redraws it.
 */
public class SpokenMindNoteAdapter extends BaseAdapter {

    /**
     * Request tag handed to every SpokenAPI call made by this adapter; each constructor stores the
     * tag it was given.
     */
    private String TAG;

    private List<SpokenMindNote> mData;
    /**
     * Folded comments of the note most recently bound in getView; each bind overwrites it, so it
     * only holds meaning during a single getView call.
     */
    private List<SpokenComment> mCmtsMore;

    private boolean mIsDetailPage;
    /**
     * When true, the main comment group shows at most three comments, and comments posted once
     * three exist go to the note's folded list.
     */
    private boolean mIsCommentLimited;
    private Context mContext;
    /**
     * Number of liker avatars that fit in one row, worked out once from the screen width in
     * initMaxCount4LikeGroup.
     */
    private int mMaxCount4LikeGroup;
    /**
     * One bar shared by all rows; showPostCommentBar attaches a CmtDataBean so the OK listener
     * knows which note and which comment are being answered.
     */
    private BottomPostBar mPostCommentBar;

    private OnDeleteNoteListener mOnDeleteNoteListener;

    private ListPopupWindow mCopyDropWindow;
    /**
     * Set by a long press on note text just before the copy popup opens, and read when the popup's
     * copy item is chosen.
     */
    private String mClipBoardText;
    private ClipboardManager mClipboard;

    /**
     * Read when a More button is tapped, so it must be set, through the three-argument constructor
     * or setShareMessageInfo, before any row's More button can be used.
     */
    private SpokenShareMessageInfo mShareMessageInfo;

    /**
     * List-page form: delegates with detail mode off and comment limiting on, then fetches the
     * clipboard and keeps the share info.
     */
    public SpokenMindNoteAdapter(Context context, SpokenShareMessageInfo messageInfo, String tag) {
        this(context, false, true, tag);
        TAG = tag;
        mClipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        mShareMessageInfo = messageInfo;
    }

    /**
     * Same list-page setup as the constructor above, without share info, which must then come from
     * setShareMessageInfo.
     */
    public SpokenMindNoteAdapter(Context context, String tag) {
        this(context, false, true, tag);
        TAG = tag;
        mClipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * mContext is assigned before the BottomPostBar is built, because the bar is constructed from
     * it; initMaxCount4LikeGroup reads only the screen size and can run earlier. This form does
     * not fetch the clipboard, so the copy handler fetches it on first use.
     */
    public SpokenMindNoteAdapter(Context context, boolean isDetailPage, boolean isLimited, String tag) {
        mIsDetailPage = isDetailPage;
        mIsCommentLimited = isLimited;
        initMaxCount4LikeGroup();
        mContext = context;
        mPostCommentBar = new BottomPostBar(mContext, false);
        TAG = tag;
        mPostCommentBar.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input of only spaces counts as empty and gets the warning
                // toast instead of being posted.
                String cmtMsg = mPostCommentBar.getTextInput().trim();
                // Input is cleared on both paths, so a rejected blank entry also leaves the bar
                // empty.
                mPostCommentBar.clearInput();
                if (!TextUtils.isEmpty(cmtMsg)) {
                    // The attached data is the CmtDataBean placed by showPostCommentBar; the cast
                    // assumes the bar was opened only through that method.
                    final CmtDataBean bean = (CmtDataBean) mPostCommentBar.getAttachedData();

                    // A null replied comment means a direct comment on the note, which creates the
                    // comment with no target user and an id of -1.
                    final SpokenComment beCmtedCmt = bean.mBeCmtedCmt;
                    final SpokenComment comment = SpokenComment.createComment(ZZUser.getMe(),
                            beCmtedCmt == null ? null : beCmtedCmt.getPoster(),
                            beCmtedCmt == null ? -1 : beCmtedCmt.getId(),
                            bean.mFeed.getId(),
                            cmtMsg);

                    // The check uses the count before commentCountPlus raises it: with a count of
                    // 2 the new comment joins the main list as the third; with a count of 3 or
                    // more it goes to the folded list.
                    if (mIsCommentLimited) {
                        if (bean.mFeed.getCommentCount() < 3) {
                            bean.mFeed.addComment(comment);
                        } else {
                            bean.mFeed.addMoreComment(comment);
                        }
                    } else {
                        bean.mFeed.addComment(comment);
                    }
                    bean.mFeed.commentCountPlus();
                    // The comment is shown before the server answers. requestError removes the
                    // local comment, lowers the count again and says so when the post fails.
                    notifyDataSetChanged();

                    // The note owner's chat id is taken now, so the success callback can notify
                    // the owner when the comment is not a reply to someone.
                    final String targetIMUserId = bean.mFeed.getUser().getIMUser();
                    SpokenAPI.studyComment(bean.mFeed.getId(), cmtMsg, comment.getBeCommentedId(), new RequestResultListener() {
                        @Override
                        public void requestSuccess(final String response) {
                            // A response whose flag is false leaves the local comment as posted,
                            // without merging and without sending a notice.
                            DataBean dataBean = SpokenAPI.oParse(response, "comment");
                            if (dataBean.mFlag) {
                                dataBean.json = dataBean.mData.toString();
                                dataBean.mData = new SpokenComment((JSONObject) dataBean.mData);
                                // The server copy is merged on the main thread, where the rows
                                // read it.
                                comment.onPostSucceed((SpokenComment) dataBean.mData);
                                notifyDataSetChanged();
                                (new HiThread() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // send message
                                        ChatPage.sendCommentOrLikeText("zz#msg#type#comment#", comment.getBeAtUser() == null ? targetIMUserId : comment.getBeAtIMUserId());
                                    }
                                }).start();
                            }
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            removeComment(bean.mFeed, comment);
                            Tool.showToast("评论失败");
                        }
                    }, TAG);
                    // The bar closes as soon as the request is sent, without waiting for the
                    // server's answer.
                    mPostCommentBar.dismiss();
                } else {
                    Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT).show();
                }
            }
        });
        initPopupWindow();
    }

    /**
     * Space for likers is the screen width minus 119dp of fixed content, divided by one avatar
     * slot of 33.2dp and floored by integer division. For example, if dip2px gives 357 and 100 on
     * a 1080-pixel screen, (1080 - 357) / 100 = 7 avatars.
     */
    private void initMaxCount4LikeGroup() {
        int widthPx = Tool.getScreenW();
        int offsetPx = Tool.dip2px(119.0f);
        int iconPx = Tool.dip2px(33.2f);
        mMaxCount4LikeGroup = (widthPx - offsetPx) / iconPx;
    }

    /**
     * The popup's items come from the copy string array; only position 0 has an action, which puts
     * mClipBoardText on the clipboard and shows a toast.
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
                    case 0: {
                        // The clipboard is fetched here when the four-argument constructor left it
                        // null, and kept for later copies.
                        if (mClipboard != null) {
                            mClipboard.setText(mClipBoardText);
                        } else {
                            mClipboard = (ClipboardManager) mContext
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            mClipboard.setText(mClipBoardText);
                        }
                        Tool.showToast(
                                mContext.getString(R.string.text_copy_already));
                        break;
                    }
                }
            }
        });
    }

    public List<SpokenMindNote> getData() {
        return mData;
    }

    /**
     * Only the reference is stored, with no redraw; callers call notifyDataSetChanged themselves,
     * and later addData calls grow this same list.
     */
    public void setData(List<SpokenMindNote> data) {
        this.mData = data;
    }

    /**
     * Nothing happens when setData has not supplied a list yet, or when the new list is null.
     */
    public void addData(List<SpokenMindNote> data) {
        if (mData != null && data != null) {
            mData.addAll(data);
        }
    }

    /**
     * destPosition must lie between 0 and the current size, as List.addAll with an index requires,
     * or the call throws.
     */
    public void addData(int destPosition, List<SpokenMindNote> data) {
        if (mData != null && data != null) {
            mData.addAll(destPosition, data);
        }
    }

    public void setShareMessageInfo(SpokenShareMessageInfo mShareMessageInfo) {
        this.mShareMessageInfo = mShareMessageInfo;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for an index past the end, which getView turns into an empty placeholder
        // view.
        return mData != null && i < mData.size() ? mData.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is the note's hashCode, and 0 when no note exists at that index.
        final Object o = getItem(i);
        return o == null ? 0 : o.hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // 20dp of horizontal padding, subtracted from the screen width when sizing the picture.
        final int padding = Tool.dip2px(20);
        final ViewHolder mVh;

        // A view without a ViewHolder tag, such as the empty placeholder made for a missing item,
        // is never reused; a fresh row is inflated instead.
        if (view != null && view.getTag() != null) {
            mVh = (ViewHolder) view.getTag();
        } else {
            // Every view the row needs is looked up once here and cached in the holder, so later
            // binds skip findViewById.
            view = LayoutInflater.from(mContext).inflate(R.layout.auction_lvi_mindfeed, null);
            mVh = new ViewHolder();
            mVh.mAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            mVh.mNickName = (TextView) view.findViewById(R.id.tv_nickname);
            mVh.mComeFrom = (TextView) view.findViewById(R.id.tv_from);
            mVh.mPostTime = (TextView) view.findViewById(R.id.tv_post_time);

            mVh.mContent = (TextView) view.findViewById(R.id.content);
            mVh.mCheckAllContent = (TextView) view.findViewById(R.id.check_all_content);
            mVh.mContentImage = view.findViewById(R.id.content_image);
            ViewGroup.LayoutParams mLayoutParams = mVh.mContentImage.getLayoutParams();
            // In list mode the picture area is a square whose height is the screen width minus the
            // padding; in detail mode the height is set after the image loads.
            if (!mIsDetailPage) {
                mLayoutParams.height = Tool.getScreenW() - padding;
            }

            mVh.mLikeBtn = view.findViewById(R.id.btn_like);
            mVh.mLikeIc = view.findViewById(R.id.ic_like);
            mVh.mCommentIc = view.findViewById(R.id.ic_comment);
            mVh.mMoreIc = view.findViewById(R.id.ic_more);
            mVh.mCommentBtn = view.findViewById(R.id.btn_comment);
            mVh.mMoreBtn = view.findViewById(R.id.btn_more);
            mVh.mLikeCount = (TextView) view.findViewById(R.id.tv_like_count);
            mVh.mCmtCount = (TextView) view.findViewById(R.id.tv_comment_count);
            mVh.mLikeGroup = (LinearLayout) view.findViewById(R.id.like_group);
            mVh.mCmtGroup = (LinearLayout) view.findViewById(R.id.comments_group);
            mVh.mCmtGroupMore = (LinearLayout) view.findViewById(R.id.comments_group_more);
            mVh.mContentBg = view.findViewById(R.id.find_text_bg);
            mVh.mCommentBg = view.findViewById(R.id.comment_text_bg);
            mVh.mCheckAllComments = (TextView) view.findViewById(R.id.check_all_comments);
            mVh.mMoreLikeAvatar = view.findViewById(R.id.more_like_avatar);
            mVh.mLikeCommentDivider = view.findViewById(R.id.like_comment_divider);

            view.setTag(mVh);
        }

        final SpokenMindNote mindNote = (SpokenMindNote) getItem(i);
        if (mindNote == null) {
            // A missing item gets a bare View, which has no tag, so it is not recycled as a row
            // later.
            view = new View(mContext);
        } else {
            mVh.mComeFrom.setVisibility(View.GONE);
            // The default avatar is set before the asynchronous load, so a recycled row does not
            // keep showing the previous poster's face.
            mVh.mAvatar.setImageResource(R.drawable.avatar_default);
            ImageLoader.loadImage(mindNote.getUser().getAvatarSmall(), mVh.mAvatar, new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);
            // The current user's own avatar gets no click listener; any other avatar opens that
            // user's home page with the user serialized as a string extra.
            mVh.mAvatar.setOnClickListener(mindNote.getUser().getId() != ZZUser.getMe().getId() ? new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent(mContext, UserHPActivity.class);
                    mIntent.putExtra("extra_user_string", mindNote.getUser().toString());
                    mContext.startActivity(mIntent);
                }
            } : null);
            mVh.mNickName.setText(SpStringUtil.genClickableUserName(mContext, mindNote.getUser(), ZZApplication.getContext().getResources().getColor(R.color.text_color_second)));
            mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());
            mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(mindNote.getAddTime()));

            List<SpokenLike> likeNews = mindNote.getLikes();
            List<SpokenComment> cmts = mindNote.getComments();
            // The note's comment count decides whether the "check all comments" label is needed
            // later in this method.
            mCmtsMore = mindNote.getMoreComments();

            // Loading counts as done when no comment list exists or the list holds at least
            // getCommentCount entries; for example, 3 loaded of 5 means not done.
            boolean isCommentLoadDone = false;
            if (cmts == null || cmts.size() >= mindNote.getCommentCount()) {
                isCommentLoadDone = true;
            }

            View.OnClickListener allListener = null;
            View.OnClickListener checkAllLabelListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toDetailPage(mindNote);
                }
            };

            // allListener is what tapping the text or picture does: in list mode it opens the
            // detail page; in detail mode it opens the full picture in a viewer, or stays null
            // when the note has no picture.
            if (!mIsDetailPage) {
                allListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetailPage(mindNote);
                    }
                };
            } else {
                if (!TextUtils.isEmpty(mindNote.getPicBig())) {
                    allListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent(mContext, PhotoEditorActivity.class);
                            mIntent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
                            mIntent.putExtra("extra_image_path", mindNote.getPicBig());
                            mContext.startActivity(mIntent);
                            ((Activity) mContext).overridePendingTransition(R.anim.zoom_in, 0);
                        }
                    };
                }
            }
            if (!TextUtils.isEmpty(mindNote.getPicBig())) {
                mVh.mContentImage.setVisibility(View.VISIBLE);
                // In list mode the cropped picture is preferred and the big picture is the
                // fallback when the crop is empty, loaded into a square clip of screen width.
                if (!mIsDetailPage) {
                    mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage_src);
                    int type = Tool.getNetworkType();
                    String picSrc;
                    if (type == 1
                            || type == 2
                            || type == -1) {
                        picSrc = mindNote.getPicCrop();
                    } else {
                        picSrc = mindNote.getPicCrop();
                    }
                    if (TextUtils.isEmpty(picSrc)) {
                        picSrc = mindNote.getPicBig();
                    }
                    ImageLoader.loadImage(picSrc, mVh.mContentImage, new ImageUtil.ClipRect(Tool.getScreenW(), Tool.getScreenW()));
                } else {
                    // In detail mode the load happens only while the image view has no background;
                    // the background is set here first, so later binds of the same view skip the
                    // load.
                    if (mVh.mContentImage.getBackground() == null) {
                        mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage);
                        ImageLoader.loadImage(mindNote.getPicBig(), mVh.mContentImage, null, false, new ImageLoader.OnImageDisplayedListener() {
                            @Override
                            public void onImageDisplayed(View v, int type) {
                                ViewGroup.LayoutParams mLayoutParams = v.getLayoutParams();
                                Drawable mD = v.getBackground();
                                // Height is scaled to keep the image's shape across the padded
                                // width. For example, on a 1080-pixel screen with 60 pixels of
                                // padding, an 800 by 600 drawable gives 1020 × 0.75 = 765 pixels.
                                mLayoutParams.height = (int) ((Tool.getScreenW() - padding) * ((float) mD.getIntrinsicHeight() / mD.getIntrinsicWidth()));
                            }
                        });
                    }
                }
                mVh.mContentImage.setOnClickListener(allListener);
            } else {
                mVh.mContentImage.setVisibility(View.GONE);
            }

            // The "view more" label is reset on each bind, then hidden below unless the note text
            // was cut.
            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
            mVh.mCheckAllContent.setText("查看更多");
            mVh.mCheckAllContent.setTextColor(Color.rgb(173, 178, 187));
            if (TextUtils.isEmpty(mindNote.getNote())) {
                mVh.mContent.setVisibility(View.GONE);
                mVh.mCheckAllContent.setVisibility(View.GONE);
            } else {
                mVh.mContent.setVisibility(View.VISIBLE);
                String cText = mindNote.getNote();
                // Only list mode cuts text: longer than 180 characters, it keeps the first 180 and
                // adds six dots, and the label opens the detail page through allListener.
                if (cText.length() > 180 && !mIsDetailPage) {
                    cText = cText.substring(0, 180) + "......";
                    mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                    mVh.mCheckAllContent.setOnClickListener(allListener);
                } else {
                    mVh.mCheckAllContent.setVisibility(View.GONE);
                }
                // Smiley codes become images sized to the text view's font size.
                mVh.mContent.setText(SmileyParser.replaceMiddle(cText, mVh.mContent.getTextSize()));
                mVh.mContent.setOnClickListener(allListener);
                mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The copied text is what the view displays, which may be the cut text.
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        mClipBoardText = ((TextView) v).getText().toString();
                        mCopyDropWindow.showAsDropDown(v, ZZTool.getScreenW() / 3, 0);
                        return true;
                    }
                });
            }

            // A null or empty like list hides the whole liker row.
            boolean likesEmpty = likeNews == null || likeNews.isEmpty();

            if (likesEmpty) {
                mVh.mLikeGroup.setVisibility(View.GONE);
            } else {
                mVh.mLikeGroup.setVisibility(View.VISIBLE);
                // Removes the avatars left from an earlier bind while keeping the first and last
                // children. For example, with 9 children it removes 7 starting at index 1. The
                // layout must therefore hold at least two fixed children.
                mVh.mLikeGroup.removeViews(1, mVh.mLikeGroup.getChildCount() - 2);
                // Caps the avatars at what fits in the row; each avatar is inserted at index + 1
                // so it sits between the fixed first child and the trailing indicator.
                int count = Math.min(likeNews.size(), mMaxCount4LikeGroup);
                for (int index = 0; index < count; ++index) {
                    SpokenLike like = likeNews.get(index);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            Tool.dip2px(26f),
                            Tool.dip2px(26f));
                    lp.setMargins(0, 0, Tool.dip2px(6f), 0);
                    if (like == null)
                        continue;
                    mVh.mLikeGroup.addView(genLikeView(like), index + 1, lp);
                }
                // The trailing "more" indicator is INVISIBLE rather than GONE when every liker
                // fits, so it still takes space; it becomes visible once the likers outnumber the
                // slots.
                if (likeNews.size() <= mMaxCount4LikeGroup) {
                    mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1).setVisibility(View.INVISIBLE);
                } else {
                    mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1).setVisibility(View.VISIBLE);
                }

                // Tapping the liker row opens the full likers list for this note id.
                mVh.mLikeGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent likeIntent = new Intent(mContext, AuctionFeedLikersActivity.class);
                        likeIntent.putExtra("mind_note_id", mindNote.getId());
                        mContext.startActivity(likeIntent);
                    }
                });
            }

            boolean cmtsEmpty = cmts == null || cmts.isEmpty();
            if (cmtsEmpty) {
                mVh.mCmtGroup.setVisibility(View.GONE);
            } else {
                mVh.mCmtGroup.setVisibility(View.VISIBLE);
                mVh.mCmtGroup.removeAllViews();
                // With limiting on and more than three comments, only the first three are drawn,
                // and loading is marked not done so the check-all label appears.
                if (mIsCommentLimited) {
                    if (cmts.size() > 3) {
                        cmts = cmts.subList(0, 3);
                        isCommentLoadDone = false;
                    } else {
                        // The displayed list is written back to the note unchanged; the trimmed
                        // sublist in the other branch is never written back.
                        mindNote.setComments(cmts);
                    }
                } else {
                    mindNote.setComments(cmts);
                }

                for (SpokenComment cmt : cmts) {
                    View cmtView = genCmtView(mindNote, cmt);
                    if (cmtView != null) {
                        mVh.mCmtGroup.addView(cmtView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
            }

            // The folded comments are drawn in a second group below the main one.
            boolean cmtsMoreEmpty = mCmtsMore == null || mCmtsMore.isEmpty();
            if (cmtsMoreEmpty) {
                mVh.mCmtGroupMore.setVisibility(View.GONE);
            } else {
                mVh.mCmtGroupMore.setVisibility(View.VISIBLE);
                mVh.mCmtGroupMore.removeAllViews();
                for (SpokenComment cmtMore : mCmtsMore) {
                    View cmtView = genCmtView(mindNote, cmtMore);
                    if (cmtView != null) {
                        mVh.mCmtGroupMore.addView(cmtView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
                // Without limiting, the folded list in mCmtsMore is cleared once drawn, so the
                // next bind does not draw those comments again.
                if (!mIsCommentLimited) {
                    mCmtsMore.clear();
                }
            }

            // This reads getMoreComments without a null check, so the note must return a list.
            // With folded comments present, the label hides only when three main comments plus the
            // folded ones equal the total. For example, a count of 7 with 4 folded hides it, while
            // 2 folded shows it.
            if (mindNote.getMoreComments().size() > 0) {
                if (mindNote.getMoreComments().size() + 3 == mindNote.getCommentCount()) {
                    mVh.mCheckAllComments.setVisibility(View.GONE);
                } else {
                    mVh.mCheckAllComments.setVisibility(View.VISIBLE);
                    mVh.mCheckAllComments.setOnClickListener(checkAllLabelListener);
                }
            } else {
                // Without folded comments, the label depends on the load state worked out above,
                // including the "more than three" case.
                if (isCommentLoadDone) {
                    mVh.mCheckAllComments.setVisibility(View.GONE);
                } else {
                    mVh.mCheckAllComments.setVisibility(View.VISIBLE);
                    mVh.mCheckAllComments.setOnClickListener(checkAllLabelListener);
                }
            }
            // Both backgrounds disappear only when the note has neither likes nor comments.
            mVh.mContentBg.setVisibility((cmtsEmpty && likesEmpty) ? View.GONE : View.VISIBLE);

            mVh.mCommentBg.setVisibility((cmtsEmpty && likesEmpty) ? View.GONE : View.VISIBLE);

            // Counts are shown as plain numbers by string concatenation.
            mVh.mLikeCount.setText(mindNote.getPropCount() + "");
            mVh.mCmtCount.setText(mindNote.getCommentCount() + "");

            // hasLike is decided at bind time; the like click uses this captured value, and the
            // redraw after a click works it out again.
            final boolean hasLike = hasLike(likeNews);

            // A note whose id is 0 gets the greyed icons and no button listeners, so no like,
            // comment or share request can use that id.
            if (mindNote.getId() == 0) {
                mVh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
                mVh.mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
                mVh.mMoreIc.setBackgroundResource(R.drawable.ic_more_no);
                mVh.mLikeBtn.setOnClickListener(null);
                mVh.mCommentBtn.setOnClickListener(null);
                mVh.mMoreBtn.setOnClickListener(null);
            } else {
                mVh.mLikeIc.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked : R.drawable.ic_mindfeed_like);
                mVh.mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
                mVh.mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);
                mVh.mLikeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The like is removed locally and the count is lowered before the request.
                        // A failed request restores the like and the count.
                        if (hasLike) {
                            mindNote.cancelLike(ZZUser.getMe().getId());
                            mindNote.propCountMinus();
                            SpokenAPI.cancelStudyProp(mindNote.getId(), new RequestResultListener() {
                                @Override
                                public void requestSuccess(String response) {
                                }

                                @Override
                                public void requestError(VolleyError error) {
                                    mindNote.addLike(SpokenLike.createLike(ZZUser.getMe(), mindNote.getId()));
                                    mindNote.propCountPlus();
                                    notifyDataSetChanged();
                                }
                            }, TAG);
                        } else {
                            // Liking adds a local like and raises the count before
                            // propActivityNote sends the request, which undoes both if the request
                            // fails.
                            SpokenLike like = SpokenLike.createLike(ZZUser.getMe(), mindNote.getId());
                            mindNote.addLike(like);
                            mindNote.propCountPlus();
                            final String targetIMUserId = mindNote.getUser().getIMUser();

                            propActivityNote(like, targetIMUserId, mindNote);
                        }
                        // Runs after either branch, so the icon and count change before any server
                        // answer.
                        notifyDataSetChanged();
                    }
                });
                mVh.mCommentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null comment means the bar posts a top-level comment on this note.
                        showPostCommentBar(mindNote, null);
                    }
                });
                // The More button is shown and the divider hidden for every note with a real id.
                mVh.mMoreBtn.setVisibility(View.VISIBLE);
                mVh.mLikeCommentDivider.setVisibility(View.GONE);
                mVh.mMoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The share dialog is built from a fixed title and text, a link carrying
                        // the activity id and note id, and the share image; a default image is
                        // used when the share info gives none.
                        mShareMessageInfo.getShareBookTitle();
                        String shareImg = mShareMessageInfo.getShareImage();

                        OfficialActivity o = new OfficialActivity();
                        o.title = "你练口语我买单";

                        o.text = "某应用x 某外教平台 真人外教带你开口说英语";
                        o.url = "http://api.app.example/app/v2.php/Study/shareStudyNote?activity_id=" + mindNote.getActivityId() + "&activity_note_id=" + mindNote.getId();
                        if (TextUtils.isEmpty(shareImg)) {
                            shareImg = "http://203.0.113.10/app/public/uploads/share/app.png";
                        }
                        o.picture = shareImg;
                        ShareDialog mShareDialog = new ShareDialog(mContext,
                                o, false, 2);
                        mShareDialog.show();
                    }
                });
            }
        }

        return view;
    }

    /**
     * Folded comments are merged into the main list before the note is pushed to the application
     * transporter, so the detail page receives every loaded comment. The detail page starts for a
     * result with the community request code. mContext must be an Activity here, because of the
     * casts. The folded list is cleared last.
     */
    private void toDetailPage(final SpokenMindNote mindNote) {
        if (mindNote.getMoreComments() != null) {
            for (int j = 0; j < mindNote.getMoreComments().size(); j++) {
                mindNote.addComment(mindNote.getMoreComments().get(j));
            }
        }
        ((ZZApplication) ((Activity) mContext).getApplication()).getSpokenMindNoteTransporter().push(mindNote);
        Intent mIntent = new Intent(mContext, SpokenCommunityDetailActivity.class);
        mIntent.putExtra("activity_id", mindNote.getActivityId());
        ((Activity) mContext).startActivityForResult(mIntent, SpokenCommunityPagerPage.REQUEST_2_COMMUNITY_DETAIL);
        mindNote.clearMoreComment();
    }

    /*
    whether the current user is among the likers
     */
    private boolean hasLike(List<SpokenLike> likeNews) {
        // Matches by poster id against the current user; the first match ends the loop.
        for (SpokenLike like : likeNews) {
            if (like.getPoster().getId() == ZZUser.getMe().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * On success the response is parsed on a HiThread, and the local like is merged with the
     * server copy off the main thread. The chat notice to the note owner follows after a
     * one-second sleep. A false flag sends nothing, and a request error removes the like and
     * lowers the count again.
     */
    private void propActivityNote(final SpokenLike like, final String imUser, SpokenMindNote mindNote) {
        SpokenAPI.propStudyNote(mindNote.getId(), new RequestResultListener() {
            @Override
            public void requestSuccess(final String response) {
                (new HiThread() {
                    @Override
                    public void run() {
                        DataBean bean = SpokenAPI.oParse(response, "prop");
                        if (bean.mFlag) {
                            bean.json = bean.mData.toString();
                            bean.mData = new SpokenLike((JSONObject) bean.mData);
                            like.onPostSucceed((SpokenLike) bean.mData);

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // send message
                            ChatPage.sendCommentOrLikeText("zz#msg#type#like#", imUser);
                        }
                    }
                }).start();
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
     * Builds one liker avatar: the default image shows until the loader replaces it, and 0.6dp of
     * padding leaves the background visible around the image.
     */
    private View genLikeView(SpokenLike like) {
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
        imageView.setImageResource(R.drawable.avatar_default);
        int padding = Tool.dip2px(0.6f);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.loadImage(like.getPoster().getAvatarSmall(), imageView, null, true);
        return imageView;
    }

    private View genCmtView(final SpokenMindNote feed, final SpokenComment cmt) {
        View cmtView = null;
        if (cmt != null && !TextUtils.isEmpty(cmt.getPoster().getNickName())) {
            SpannableStringBuilder root = new SpannableStringBuilder();
            root.append(SpStringUtil.genClickableUserName(mContext, cmt.getPoster(), ZZApplication.getContext().getResources().getColor(R.color.theme_color)));
            if (cmt.hasAt() && cmt.getBeAtUser() != null) {
                root.append(mContext.getString(R.string.at));
                root.append(SpStringUtil.genClickableUserName(mContext, cmt.getBeAtUser(), ZZApplication.getContext().getResources().getColor(R.color.theme_color)));
            }
            root.append(": ");
            SpannableString spannableString = new SpannableString(cmt.getContent());
            spannableString.setSpan(new NoUnderLineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (cmt.getPoster().getId() != ZZUser.getMe().getId()) {
                        showPostCommentBar(feed, cmt);
                    } else {
                        showDeleteCommentDialog(feed, cmt);
                    }
                }
            }, 0, spannableString.length(), 33);
            root.append(spannableString);
            TextView textView = new TextView(mContext);
            cmtView = textView;

            textView.setTextColor(mContext.getResources().getColor(R.color.calendar_day_color));
            textView.setTextSize(14);
            textView.setPadding(0, 0, 0, Tool.dip2px(5f));
            // Smiley replacement runs on the whole assembled text, and LinkMovementMethod is what
            // lets the name and content spans receive taps.
            textView.setText(SmileyParser.replace(root, textView.getTextSize()));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return cmtView;
    }

    /**
     * A bar left open from another row is re-targeted here: new attached data replaces the old and
     * the input is cleared. Replies show a hint built from the replied poster's nickname;
     * top-level comments get an empty hint.
     */
    protected void showPostCommentBar(SpokenMindNote feed, SpokenComment beCommentedCmt) {
        CmtDataBean bean = new CmtDataBean();
        bean.mFeed = feed;
        bean.mBeCmtedCmt = beCommentedCmt;
        mPostCommentBar.setAttachedData(bean);
        mPostCommentBar.clearInput();
        if (beCommentedCmt != null) {
            mPostCommentBar.setInputHint(String.format(mContext.getString(R.string.reply_hint_fmt), beCommentedCmt.getPoster().getNickName()));
        } else {
            mPostCommentBar.setInputHint("");
        }
        mPostCommentBar.show();
    }

    /**
     * The prompt quotes at most the first 15 characters of the comment, followed by the ellipsis
     * string.
     */
    private void showDeleteCommentDialog(final SpokenMindNote feed, final SpokenComment comment) {
        String cmt = comment.getContent();
        if (cmt.length() > 15) {
            cmt = cmt.substring(0, 15) + mContext.getString(R.string.ellipsis);
        }

        TextViewDialog dialog = new TextViewDialog(mContext);

        dialog.setContentText(String.format(mContext.getString(R.string.delete_comment_ask_fmt), cmt)).
                setTitleText(R.string.delete_comment).setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {

            @Override
            public void onClick() {
                // The row is redrawn before the server call, whose result is ignored.
                removeComment(feed, comment);
                deleteActivityComment(comment);
            }
        });
        dialog.show();
    }

    // The comment is removed from whichever list holds it, main or folded, and the count drops
    // once.
    private void removeComment(SpokenMindNote feed, SpokenComment comment) {
        // contains relies on SpokenComment equality; a comment not in the main list is taken to be
        // in the folded list.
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
    private void deleteActivityComment(SpokenComment comment) {
        SpokenAPI.deleteStudyComment(comment.getId(), new RequestResultListener() {
            @Override
            public void requestSuccess(String response) {
            }

            @Override
            public void requestError(VolleyError error) {
            }
        }, TAG);
    }

    /**
     * Stores the host's callback; a later call replaces an earlier one.
     */
    public void setOnDeleteNoteListener(OnDeleteNoteListener listener) {
        mOnDeleteNoteListener = listener;
    }

    /**
     * Host callbacks: one takes a note id, the other an activity id.
     */
    public interface OnDeleteNoteListener {
        public void onExitDetailPage(long noteId);

        public void showAddImgNoteBtn(long activityId);
    }

    /**
     * View references for one inflated row, stored as that row's tag so recycled rows skip the
     * lookups.
     */
    private static class ViewHolder {
        public ImageView mAvatar;
        public TextView mNickName;
        private TextView mComeFrom;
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
        public View mContentBg;
        public View mCommentBg;
        public ImageView mAvatar_auth_v;
        public TextView mCheckAllComments;
        public View mMoreLikeAvatar;
        public View mLikeCommentDivider;
    }

    /**
     * The data attached to the shared post bar; a null mBeCmtedCmt means the comment is posted on
     * mFeed itself rather than as a reply.
     */
    private static class CmtDataBean {
        public SpokenComment mBeCmtedCmt;
        public SpokenMindNote mFeed;
    }
}
