/*
 * Backs a list of PAYMindNote rows. Each row shows the poster's avatar, name and post time, the
 * service name, an optional picture and text, a strip of liker avatars, and comment lists, with
 * like and comment buttons. Likes and comments change the note in memory first and redraw the
 * list, then call PAYAPI; a failed request undoes the change. All rows share one BottomPostBar,
 * and showPostCommentBar attaches a CmtDataBean to it naming the note and the comment being
 * replied to. The bar's OK listener reads that bean back. Long-pressing note text stores it in
 * mClipBoardText and opens a one-item copy popup.
 */
package com.ralneria.zz.events.payactivity.adapter;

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
import com.ralneria.zz.activity.FeedLikersActivity;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.payactivity.api.PAYAPI;
import com.ralneria.zz.events.payactivity.entity.PAYComment;
import com.ralneria.zz.events.payactivity.entity.PAYLike;
import com.ralneria.zz.events.payactivity.entity.PAYMindNote;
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
 * getView builds rows from mData and caches each row's child views in a ViewHolder kept as the
 * row's tag; click listeners are set again on every bind because rows are recycled.
 */
public class PAYCommentDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<PAYMindNote> mData;
    /**
     * In detail mode the picture is the big image sized to its own aspect ratio; otherwise it is
     * the cropped image in a fixed-height box.
     */
    private boolean mIsDetailPage;
    /**
     * Number of 26dp liker avatars that fit across the like strip, computed once in the
     * constructor from the screen width.
     */
    private int mMaxCount4LikeGroup;
    /**
     * One bar for every row; which note and which comment a post belongs to travels in its
     * attached CmtDataBean.
     */
    private BottomPostBar mPostCommentBar;
    /**
     * Passed with every PAYAPI request made from this adapter.
     */
    private String TAG;
    /**
     * Replaced with the current note's extra-comment list on each getView call, so it only refers
     * to the row being bound.
     */
    private List<PAYComment> mCmtsMore;
    /** 文本复制用 **/
    private ClipboardManager mClipboard;
    /**
     * Built once by initPopupWindow; position 0 of its list is the copy action.
     */
    private ListPopupWindow mCopyDropWindow;
    /**
     * Written by the note text's long-click listener just before the popup opens, then read when
     * the copy item is chosen.
     */
    private String mClipBoardText;
    /**
     * When true, only the first three comments go in the main comment group, and comments posted
     * after that go to the note's extra-comment list.
     */
    private boolean mIsCommentLimited;


    /**
     * Returns the adapter's own list, so changes made through it show up on the next
     * notifyDataSetChanged.
     */
    public List<PAYMindNote> getData() {
        return mData;
    }

    /**
     * Must run after mContext is set, because both the popup and its item listener use mContext.
     */
    private void initPopupWindow() {
        mCopyDropWindow = new ListPopupWindow(mContext) {

            @Override
            public BaseAdapter createListAdapter() {
                return new BaseDropWindowAdapter(getContext(), getContext().getResources().getStringArray(
                        R.array.textview_op_copy));
            }
        };
        mCopyDropWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: {
                        // Only the two-argument constructor fills mClipboard, so with the
                        // four-argument constructor the clipboard service is fetched here on first
                        // copy.
                        if (mClipboard != null) {
                            mClipboard.setText(mClipBoardText);
                        } else {
                            mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            mClipboard.setText(mClipBoardText);
                        }
                        Tool.showToast(mContext.getString(R.string.text_copy_already));
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Gives a list-mode adapter with unlimited comments, and fetches the clipboard service at
     * once.
     */
    public PAYCommentDetailAdapter(Context context, String tag) {
        this(context, false, false, tag);
        TAG = tag;
        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * initMaxCount4LikeGroup only needs Tool, so it can run before mContext is assigned.
     * BottomPostBar and initPopupWindow both need mContext and so come after it.
     */
    public PAYCommentDetailAdapter(Context context, boolean isDetailPage, boolean isCommentLimited, String tag) {
        mIsDetailPage = isDetailPage;
        mIsCommentLimited = isCommentLimited;
        initMaxCount4LikeGroup();
        mContext = context;
        mPostCommentBar = new BottomPostBar(mContext, false);
        TAG = tag;
        mPostCommentBar.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared before the empty check, so an all-space entry leaves the
                // bar empty but still open, with a toast.
                String content = mPostCommentBar.getTextInput().trim();
                mPostCommentBar.clearInput();
                if (!TextUtils.isEmpty(content)) {
                    // The cast depends on the bar having been opened through showPostCommentBar,
                    // which always attaches a CmtDataBean.
                    CmtDataBean bean = (CmtDataBean) mPostCommentBar.getAttachedData();
                    final PAYComment beCmtedCmt = bean.mBeCmtedCmt;
                    // For a reply, the replied-to comment's poster becomes the at-user and its id
                    // the be-commented id. A top-level comment passes null and -1.
                    final PAYComment comment = PAYComment.createComment(ZZUser.getMe(), beCmtedCmt == null ? null
                            : beCmtedCmt.getPoster(), beCmtedCmt == null ? -1 : beCmtedCmt.getId(), bean.mFeed.getId(),
                            content);
                    // The choice reads the note's comment counter, not the list size. For example,
                    // a count of 2 puts the new comment in the main list, and a count of 3 sends
                    // it to the extra-comment list.
                    if (mIsCommentLimited) {
                        if (bean.mFeed.getCommentCount() < 3) {
                            bean.mFeed.addComment(comment);
                        } else {
                            bean.mFeed.addMoreComment(comment);
                        }
                    } else {
                        bean.mFeed.addComment(comment);
                    }
                    // The note is updated locally before the request is sent, so the row redraws
                    // at once with the new comment and count. A failed request takes them back.
                    bean.mFeed.commentCountPlus();
                    notifyDataSetChanged();
                    // Taken now from the note's poster; the chat notice goes here when the comment
                    // is not a reply.
                    final String imUser;
                    imUser = bean.mFeed.getUser().getIMUser();
                    // getBeCommentedId carries the -1 set above for a top-level comment.
                    PAYAPI.warsComment(bean.mFeed.getId(), content, comment.getBeCommentedId(),
                            new RequestResultListener() {
                                @Override
                                public void requestSuccess(final String json) {
                                    // The response is parsed and the local comment filled on the
                                    // main thread, where the rows read it. The chat notice is sent
                                    // on a HiThread. The one-second sleep delays the notice after
                                    // the server confirms the comment without holding up the
                                    // thread that delivered the response.
                                    DataBean bean = PAYAPI.oParse(json, "comment");
                                    // When the parsed flag is false, nothing runs, and the local
                                    // comment and count stay as they were added.
                                    if (bean.mFlag) {
                                        // The raw JSON of the comment is kept in bean.json before
                                        // mData is replaced by the parsed PAYComment.
                                        bean.json = bean.mData.toString();
                                        try {
                                            bean.mData = new PAYComment((JSONObject) bean.mData);
                                        } catch (IllegalArgumentException e) {
                                            // A reply the comment cannot be read from leaves
                                            // the local comment as it is.
                                            return;
                                        }
                                        // The server's comment is passed to the local comment
                                        // object already held in the note's list, and the rows are
                                        // then redrawn from it.
                                        comment.onPostSucceed((PAYComment) bean.mData);
                                        notifyDataSetChanged();
                                        new HiThread() {
                                            public void run() {
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                // A reply notifies the replied-to user's IM id; a
                                                // top-level comment notifies the note's poster,
                                                // captured in imUser.
                                                ChatPage.sendCommentOrLikeText("zz#msg#type#comment#", comment
                                                        .getBeAtUser() == null ? imUser : comment.getBeAtIMUserId());
                                            };
                                        }.start();
                                    }
                                }

                                @Override
                                public void requestError(VolleyError ex) {
                                    // The comment is removed from both lists because it may have
                                    // gone into either one, depending on the comment count at post
                                    // time.
                                    bean.mFeed.deleteComment(comment);
                                    bean.mFeed.deleteMoreComment(comment);
                                    bean.mFeed.commentCountMinus();
                                    notifyDataSetChanged();
                                    Tool.showToast("评论失败");
                                }
                            }, TAG);
                    // The bar closes only when the content was not empty; an empty entry leaves it
                    // open behind the toast below.
                    mPostCommentBar.dismiss();
                } else {
                    Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT).show();
                }
            }
        });
        initPopupWindow();
    }

    /**
     * Space left after 119dp of fixed content, divided by 33.2dp per avatar, with integer division
     * dropping the rest. For example, a 1080px screen where dip2px gives 357 and 100 yields
     * (1080-357)/100 = 7.
     */
    private void initMaxCount4LikeGroup() {
        mMaxCount4LikeGroup = (Tool.getScreenW() - Tool.dip2px(119)) / Tool.dip2px(33.2f);
    }

    public void setData(List<PAYMindNote> data) {
        mData = data;
    }

    /**
     * Does nothing when setData has not supplied a list, so appending needs a prior setData with a
     * non-null list.
     */
    public void addData(List<PAYMindNote> data) {
        if (mData == null || data == null)
            return;
        mData.addAll(data);
    }

    /**
     * List.addAll(int, ...) throws IndexOutOfBoundsException when position is below 0 or above the
     * current size.
     */
    public void addData(int position, List<PAYMindNote> data) {
        if (mData == null || data == null)
            return;
        mData.addAll(position, data);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null, which getView turns into an empty View.
        return mData == null ? null : position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // The id is the note's hashCode, or 0 for an empty position.
        return item == null ? 0 : item.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mVh;
        // A recycled view with no tag, such as the blank View returned for a null item, is not
        // reused, and a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_lvi_mindfeed, null);
            mVh = new ViewHolder();
            mVh.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            mVh.mAvatar_auth_v = (ImageView) convertView.findViewById(R.id.avatar_auth_v);
            mVh.mNickName = (TextView) convertView.findViewById(R.id.nickname);
            mVh.mPostTime = (TextView) convertView.findViewById(R.id.post_time);
            mVh.mContent = (TextView) convertView.findViewById(R.id.content);
            mVh.mCheckAllContent = (TextView) convertView.findViewById(R.id.check_all_content);
            mVh.mContentImage = convertView.findViewById(R.id.content_image);
            mVh.mTextServiceType = (TextView) convertView.findViewById(R.id.text_service_type);

            // In list mode the picture box height is fixed once per inflated row at screen width
            // minus 20dp.
            ViewGroup.LayoutParams params = mVh.mContentImage.getLayoutParams();
            if (!mIsDetailPage) {
                params.height = Tool.getScreenW() - Tool.dip2px(20);
            }
            mVh.mLikeBtn = convertView.findViewById(R.id.btn_like);
            mVh.mLikeIc = convertView.findViewById(R.id.ic_like);
            mVh.mCommentIc = convertView.findViewById(R.id.ic_comment);
            mVh.mCommentBtn = convertView.findViewById(R.id.btn_comment);
            mVh.mLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
            mVh.mCmtCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            mVh.mLikeGroup = (LinearLayout) convertView.findViewById(R.id.like_group);
            mVh.mCmtGroup = (LinearLayout) convertView.findViewById(R.id.comments_group);
            mVh.mCmtGroupMore = (LinearLayout) convertView.findViewById(R.id.comments_group_more);
            mVh.mContentBg = convertView.findViewById(R.id.find_text_bg);
            mVh.mCommentBg = convertView.findViewById(R.id.comment_text_bg);
            mVh.mMoreLikeAvatar = convertView.findViewById(R.id.more_like_avatar);
            mVh.mLikeCommentDivider = convertView.findViewById(R.id.like_comment_divider);
            convertView.setTag(mVh);
        } else {
            mVh = (ViewHolder) convertView.getTag();
        }
        final PAYMindNote mindNote = (PAYMindNote) getItem(position);
        // The blank View has no tag, so the check above never tries to reuse it as a row.
        if (mindNote == null) {
            convertView = new View(mContext);
        } else {
            // The default avatar is set first so a recycled row does not show the previous poster
            // while the new image loads.
            mVh.mAvatar.setImageResource(R.drawable.avatar_default);
            ImageLoader.loadImage(mindNote.getUser().getAvatarSmall(), mVh.mAvatar,
                    new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);
            // The current user's own avatar gets a null listener, which also clears any listener
            // left from a recycled row.
            mVh.mAvatar
                    .setOnClickListener(mindNote.getUser().getId() != ZZUser.getMe().getId() ? new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, UserHPActivity.class);
                            intent.putExtra("extra_user_string", mindNote.getUser().toString());
                            mContext.startActivity(intent);
                        }
                    }
                            : null);
            mVh.mNickName.setText(SpStringUtil.genClickableUserName(mContext, mindNote.getUser(), ZZApplication
                    .getContext().getResources().getColor(R.color.text_color_second)));
            // The nickname is a clickable span, and LinkMovementMethod is what delivers taps to
            // it.
            mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());
            mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(mindNote.getAddTime()));
            mVh.mTextServiceType.setText(mindNote.getServiceName());
            final List<PAYLike> likes = mindNote.getLikes();
            final List<PAYComment> cmts = mindNote.getComments();
            mCmtsMore = mindNote.getMoreComments();
            String imageUrl;
            // With no big picture URL the picture is hidden, even if a cropped URL exists.
            if (TextUtils.isEmpty(mindNote.getPicBig())) {
                mVh.mContentImage.setVisibility(View.GONE);
            } else {
                mVh.mContentImage.setVisibility(View.VISIBLE);
                if (!mIsDetailPage) {
                    mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage_src);
                    int networkType = Tool.getNetworkType();
                    // Both branches choose the cropped picture, and the big one is used only when
                    // no cropped URL exists.
                    if (networkType == 1 || networkType == 2 || networkType == -1) {
                        imageUrl = mindNote.getPicCrop();
                    } else {
                        imageUrl = mindNote.getPicCrop();
                    }
                    if (imageUrl == null) {
                        imageUrl = mindNote.getPicBig();
                    }
                    ImageLoader.loadImage(imageUrl, mVh.mContentImage, new ImageUtil.ClipRect(Tool.getScreenW(), Tool
                            .getScreenW()));
                } else {
                    // A picture is loaded only when the view has no background yet, and
                    // bg_bigimage is set first. After display, the height becomes the width
                    // (screen minus 20dp) times the background's height over width. For example, a
                    // 1020px width with a 600x800 background gives 1020*800/600 = 1360.
                    if (mVh.mContentImage.getBackground() == null) {
                        mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage);
                        ImageLoader.loadImage(mindNote.getPicBig(), mVh.mContentImage, null, false,
                                new ImageLoader.OnImageDisplayedListener() {
                                    @Override
                                    public void onImageDisplayed(View view, int from) {
                                        ViewGroup.LayoutParams params = view.getLayoutParams();
                                        Drawable bg = view.getBackground();
                                        params.height = (int) ((Tool.getScreenW() - Tool.dip2px(20)) * ((float) bg
                                                .getIntrinsicHeight() / bg.getIntrinsicWidth()));
                                    }
                                });
                    }
                }
            }
            // The "view more" label is reset on each bind, and both branches below then hide it.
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
                mVh.mContent.setText(SmileyParser.replaceMiddle(noteString, mVh.mContent.getTextSize()));
                // Returns false, so the long click is not consumed. The popup opens offset a third
                // of the screen width to the right of the text.
                mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mClipBoardText = ((TextView) v).getText().toString();
                        mCopyDropWindow.showAsDropDown(v, ZZTool.getScreenW() / 3, 0);
                        return false;
                    }
                });
            }

            boolean likeEmpty = likes == null || likes.isEmpty();
            if (likeEmpty) {
                mVh.mLikeGroup.setVisibility(View.GONE);
            } else {
                mVh.mLikeGroup.setVisibility(View.VISIBLE);
                // The strip keeps its first child and its last child, the more-likers marker, and
                // removes the avatars between them. For example, 5 children means 3 removed
                // starting at index 1.
                mVh.mLikeGroup.removeViews(1, mVh.mLikeGroup.getChildCount() - 2);
                // At most mMaxCount4LikeGroup avatars are added, each placed just before the
                // trailing marker.
                int limit = Math.min(likes.size(), mMaxCount4LikeGroup);
                for (int i = 0; i < limit; ++i) {
                    final PAYLike like = likes.get(i);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tool.dip2px(26),
                            Tool.dip2px(26));
                    params.setMargins(0, 0, Tool.dip2px(6), 0);
                    if (like != null)
                        mVh.mLikeGroup.addView(genLikeView(like), i + 1, params);
                }
                // INVISIBLE keeps the marker's space, and the marker shows only when there are
                // more likers than fit.
                if (likes.size() <= mMaxCount4LikeGroup) {
                    mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1).setVisibility(View.INVISIBLE);
                } else {
                    mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1).setVisibility(View.VISIBLE);
                }
                // The full liker list, not just the shown avatars, is pushed to the application's
                // transporter before FeedLikersActivity starts. The cast requires mContext to be
                // an Activity.
                mVh.mLikeGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<ZZUser> likers = new ArrayList<ZZUser>();
                        if (likes.size() > 0) {
                            for (PAYLike like : likes) {
                                likers.add(like.getPoster());
                            }
                        }
                        ((ZZApplication) ((Activity) mContext).getApplication()).getFeedLikersTransporter()
                                .push(likers);
                        mContext.startActivity(new Intent(mContext, FeedLikersActivity.class));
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
                    // For example, 5 comments show indices 0 to 2 here. Those past the third are
                    // not drawn in the main group.
                    if (cmts.size() > 3) {
                        List<PAYComment> subList = cmts.subList(0, 3);
                        for (PAYComment cmt : subList) {
                            View cmtView = genCmtView(mindNote, cmt);
                            if (cmtView != null)
                                mVh.mCmtGroup.addView(cmtView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    } else {
                        mindNote.setComments(cmts);
                        for (PAYComment cmt : cmts) {
                            View cmtView = genCmtView(mindNote, cmt);
                            if (cmtView != null)
                                mVh.mCmtGroup.addView(cmtView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                } else {
                    mindNote.setComments(cmts);
                    for (PAYComment cmt : cmts) {
                        View cmtView = genCmtView(mindNote, cmt);
                        if (cmtView != null)
                            mVh.mCmtGroup.addView(cmtView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }

            }
            boolean cmtsMoreEmpty = mCmtsMore == null || mCmtsMore.isEmpty();
            if (cmtsMoreEmpty) {
                mVh.mCmtGroupMore.setVisibility(View.GONE);
            } else {
                mVh.mCmtGroupMore.setVisibility(View.VISIBLE);
                mVh.mCmtGroupMore.removeAllViews();
                // Extra comments are drawn in their own group under the main one.
                for (PAYComment cmtMore : mCmtsMore) {
                    View cmtView = genCmtView(mindNote, cmtMore);
                    if (cmtView != null)
                        mVh.mCmtGroupMore.addView(cmtView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // Without the limit, the extra list is emptied after drawing, so the next bind of
                // this note shows none unless more are added.
                if (!mIsCommentLimited) {
                    mCmtsMore.clear();
                }
            }
            // The backgrounds hide only when the note has neither likes nor comments.
            mVh.mContentBg.setVisibility(cmtsEmpty && likeEmpty ? View.GONE : View.VISIBLE);
            mVh.mCommentBg.setVisibility(cmtsEmpty && likeEmpty ? View.GONE : View.VISIBLE);

            // Counts come from the note's counters, which the like and comment handlers raise and
            // lower, not from the list sizes.
            mVh.mLikeCount.setText("" + mindNote.getPropCount());
            mVh.mCmtCount.setText("" + mindNote.getCommentCount());
            // Captured at bind time. The like listener reads this value, so each toggle relies on
            // notifyDataSetChanged rebinding the row with the new state.
            final boolean hasLike = likes != null && hasLike(likes);
            // A note with id 0 gets the "no" icons and no like or comment listeners, which also
            // clears listeners left from a recycled row.
            if (mindNote.getId() == 0) {
                mVh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
                mVh.mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
                mVh.mLikeBtn.setOnClickListener(null);
                mVh.mCommentBtn.setOnClickListener(null);
            } else {
                mVh.mLikeIc.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked : R.drawable.ic_mindfeed_like);
                mVh.mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
                mVh.mLikeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unliking removes the current user's like and lowers the count before the
                        // request. On error a new like is added back and the count raised.
                        if (hasLike) {
                            mindNote.cancelLike(ZZUser.getMe().getId());
                            mindNote.propCountMinus();
                            PAYAPI.cancelWaresProp(mindNote.getId(), new RequestResultListener() {
                                @Override
                                public void requestSuccess(final String json) {

                                }

                                @Override
                                public void requestError(VolleyError ex) {
                                    mindNote.addLike(PAYLike.createLike(ZZUser.getMe(), mindNote.getId()));
                                    mindNote.propCountPlus();
                                    PAYCommentDetailAdapter.this.notifyDataSetChanged();
                                }
                            }, TAG);
                        } else {
                            // Liking adds a like and raises the count first. Success sends a chat
                            // notice to the note's poster, and an error removes the like again.
                            PAYLike like = PAYLike.createLike(ZZUser.getMe(), mindNote.getId());
                            mindNote.addLike(like);
                            mindNote.propCountPlus();
                            final String imUser = mindNote.getUser().getIMUser();
                            PAYAPI.propWaresNote(mindNote.getId(), new RequestResultListener() {
                                @Override
                                public void requestSuccess(final String json) {
                                    ChatPage.sendCommentOrLikeText("zz#msg#type#like#", imUser);
                                }

                                @Override
                                public void requestError(VolleyError ex) {
                                    mindNote.cancelLike(ZZUser.getMe().getId());
                                    mindNote.propCountMinus();
                                    PAYCommentDetailAdapter.this.notifyDataSetChanged();
                                }
                            }, TAG);
                        }
                        // Redraws right after the local change, before any response arrives.
                        notifyDataSetChanged();
                    }
                });
                mVh.mCommentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPostCommentBar(mindNote, null);
                    }
                });
                // Only notes with a non-zero id hide the divider; id-0 rows leave it as the layout
                // or a recycled row had it.
                mVh.mLikeCommentDivider.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * The bean tells the bar's OK listener which note to add to and, for a reply, which comment;
     * pass null for a top-level comment. The hint is built from reply_hint_fmt with the replied
     * poster's nickname, or emptied.
     */
    public void showPostCommentBar(PAYMindNote feed, PAYComment beCommentedCmt) {
        CmtDataBean bean = new CmtDataBean();
        bean.mFeed = feed;
        bean.mBeCmtedCmt = beCommentedCmt;
        mPostCommentBar.setAttachedData(bean);
        mPostCommentBar.clearInput();
        if (beCommentedCmt != null)
            mPostCommentBar.setInputHint(String.format(mContext.getString(R.string.reply_hint_fmt), beCommentedCmt
                    .getPoster().getNickName()));
        else
            mPostCommentBar.setInputHint("");
        mPostCommentBar.show();
    }

    /**
     * True when any like's poster has the current user's id; an empty list gives false.
     */
    private boolean hasLike(List<PAYLike> likes) {
        boolean ret = false;
        for (PAYLike like : likes) {
            if (like.getPoster().getId() == ZZUser.getMe().getId()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * The caller sets the 26dp size and right margin. The 0.6dp padding leaves a strip of the
     * background resource around the avatar image.
     */
    private View genLikeView(PAYLike like) {
        ImageView v = new ImageView(mContext);
        v.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
        v.setImageResource(R.drawable.avatar_default);
        v.setPadding(Tool.dip2px(0.6f), Tool.dip2px(0.6f), Tool.dip2px(0.6f), Tool.dip2px(0.6f));
        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.loadImage(like.getPoster().getAvatarSmall(), v, null, true);
        return v;
    }

    /**
     * Builds poster name, then an optional at-sign and at-user, then ": " and the content, with
     * both names clickable. Returns null for a null comment or an empty poster nickname, and
     * callers skip null.
     */
    private View genCmtView(final PAYMindNote feed, final PAYComment cmt) {
        TextView v = null;
        if (cmt != null && !TextUtils.isEmpty(cmt.getPoster().getNickName())) {
            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append(SpStringUtil.genClickableUserName(mContext, cmt.getPoster(), ZZApplication.getContext()
                    .getResources().getColor(R.color.theme_color)));
            if (cmt.hasAt() && cmt.getBeAtUser() != null) {
                span.append(mContext.getString(R.string.at));
                span.append(SpStringUtil.genClickableUserName(mContext, cmt.getBeAtUser(), ZZApplication.getContext()
                        .getResources().getColor(R.color.theme_color)));
            }
            span.append(": ");
            SpannableString cmtStr = new SpannableString(cmt.getContent());
            NoUnderLineClickableSpan clickSpan = new NoUnderLineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Tapping the content opens the reply bar for this comment, except on the
                    // current user's own comments.
                    if (cmt.getPoster().getId() != ZZUser.getMe().getId()) {
                        showPostCommentBar(feed, cmt);
                    }
                }
            };
            // The click span covers the whole content, from 0 to its length.
            cmtStr.setSpan(clickSpan, 0, cmtStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.append(cmtStr);
            v = new TextView(mContext);
            v.setTextColor(mContext.getResources().getColor(R.color.calendar_day_color));
            v.setTextSize(14);
            v.setPadding(0, 0, 0, Tool.dip2px(5));
            // Smileys are replaced after the spans are built, sized from the 14sp text size set
            // just above.
            v.setText(SmileyParser.replace(span, v.getTextSize()));
            // Without LinkMovementMethod the name and content spans would not receive taps.
            v.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return v;
    }

    /**
     * Holds one row's child views, stored as the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView mNickName;
        public TextView mPostTime;
        public TextView mCheckAllContent;
        public View mContentImage;
        public TextView mContent;
        public ImageView mAvatar;
        public ImageView mAvatar_auth_v;
        public TextView mLikeCount;
        public TextView mCmtCount;
        public View mLikeBtn;
        public View mLikeIc;
        public View mCommentIc;
        public View mCommentBtn;
        public LinearLayout mLikeGroup;
        public LinearLayout mCmtGroup;
        public LinearLayout mCmtGroupMore;
        public View mContentBg;
        public View mCommentBg;
        public View mMoreLikeAvatar;
        public View mLikeCommentDivider;
        public TextView mTextServiceType;
    }

    /**
     * Attached to the shared post bar; mBeCmtedCmt is null for a top-level comment.
     */
    private static class CmtDataBean {
        public PAYMindNote mFeed;
        public PAYComment mBeCmtedCmt;
    }
}
