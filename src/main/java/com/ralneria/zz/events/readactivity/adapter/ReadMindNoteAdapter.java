/*
 * Shows a list of reading-activity notes, one row per note, with the author, post time, text, an
 * optional image, liker avatars, comments, and like, comment and share buttons. getView binds each
 * note into a recycled row through a ViewHolder and attaches the click handlers. Likes, comment
 * posts and comment deletes change the note in memory first, redraw with notifyDataSetChanged, and
 * then call ReadAPI; the like and post failure callbacks undo the change. A single BottomPostBar
 * serves every row: showPostCommentBar attaches a CmtDataBean naming the target note and reply,
 * and the bar's OK listener reads it back. The detail-page, image-viewer and share paths cast or
 * use mContext as an Activity, so the adapter needs an Activity context.
 */
package com.ralneria.zz.events.readactivity.adapter;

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
import com.ralneria.zz.events.readactivity.activity.ReadCommunityDetailActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.ReadComment;
import com.ralneria.zz.events.readactivity.entity.ReadLike;
import com.ralneria.zz.events.readactivity.entity.ReadMindNote;
import com.ralneria.zz.events.readactivity.entity.ReadShareMessageInfo;
import com.ralneria.zz.events.readactivity.page.ReadCommunityPagerPage;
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
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class ReadMindNoteAdapter extends BaseAdapter {

    /**
     * Pairs the note that receives a new comment with the comment being replied to. A null
     * mBeCmtedCmt means a top-level comment on the note.
     */
    private static class CmtDataBean {

        public ReadMindNote mFeed;

        public ReadComment mBeCmtedCmt;

    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; it is stored as the row
     * view's tag.
     */
    private static class ViewHolder {

        public ImageView mAvatar;

        public TextView mNickName;

        private TextView mComeFrom;

        public ImageView mAvatar_auth_v;

        public TextView mPostTime;

        public TextView mContent;

        public TextView mCheckAllContent;

        public View mContentImage;

        public View mLikeBtn;

        public View mCommentBtn;

        public View mMoreBtn;

        public TextView mLikeCount;

        public TextView mCmtCount;

        public LinearLayout mLikeGroup;

        public LinearLayout mCmtGroup;

        public LinearLayout mCmtGroupMore;

        public View mContentBg;

        public View mCommentBg;

        public TextView mCheckAllComments;

        public View mLikeIc;

        public View mCommentIc;

        public View mMoreIc;

        public View mMoreLikeAvatar;

        public View mLikeCommentDivider;
    }

    /**
     * Passed as the request tag on every ReadAPI call this adapter makes.
     */
    private String TAG;

    /**
     * True on the detail screen. There the image keeps its own aspect ratio, the text is never
     * cut, and tapping the image opens a full-size viewer instead of the detail page.
     */
    private boolean mIsDetailPage;

    /**
     * When true, the main comment group shows at most three comments, and new comments past the
     * third go to the note's folded list.
     */
    private boolean mIsCommentLimited;

    /**
     * How many liker avatars fit on one line; computed once in the constructor from the screen
     * width.
     */
    private int mMaxCount4LikeGroup;

    private Context mContext;

    private List<ReadMindNote> mData;

    /**
     * Holds whatever getMoreComments returned for the row bound most recently; each getView call
     * overwrites it.
     */
    private List<ReadComment> mCmtsMore;

    /**
     * One input bar shared by all rows; its attached CmtDataBean decides which note the typed text
     * goes to.
     */
    private BottomPostBar mPostCommentBar;

    private ListPopupWindow mCopyDropWindow;

    private ClipboardManager mClipboard;

    /**
     * Text captured by the long-press on a note, copied when the popup's first item is chosen.
     */
    private String mClipBoardText;

    private ReadShareMessageInfo mShareMessageInfo;

    private OnDeleteNoteListener mOnDeleteNoteListener;

    /**
     * Callbacks keyed by a note id; an implementation is registered with setOnDeleteNoteListener.
     */
    public interface OnDeleteNoteListener {

        void showAddImgNoteBtn(long findId);

        void onExitDetailPage(long findId);

    }

    /**
     * List-mode constructor: not a detail page, comments limited to three. The share button reads
     * mShareMessageInfo, so it must come from here or from setShareMessageInfo before a share is
     * tapped.
     */
    public ReadMindNoteAdapter(Context context, ReadShareMessageInfo msgInfo, String tag) {
        this(context, false, true, tag);
        TAG = tag;
        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        mShareMessageInfo = msgInfo;
    }

    /**
     * Same list-mode defaults, without share info.
     */
    public ReadMindNoteAdapter(Context context, String tag) {
        this(context, false, true, tag);
        TAG = tag;
        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Every other constructor ends up here. The clipboard is only fetched by the other two; the
     * copy handler fetches it lazily when it is null.
     */
    public ReadMindNoteAdapter(Context context, boolean isDetailPage, boolean isCommentLimited,
                               String tag) {
        mIsDetailPage = isDetailPage;
        mIsCommentLimited = isCommentLimited;
        initMaxCount4LikeGroup();
        mContext = context;
        // Created after mContext is assigned because it is built from it.
        mPostCommentBar = new BottomPostBar(mContext, false);
        TAG = tag;

        mPostCommentBar.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared before the empty check, so rejected text is discarded as
                // well.
                String txt = mPostCommentBar.getTextInput().trim();
                mPostCommentBar.clearInput();

                if (TextUtils.isEmpty(txt)) {
                    Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Attached by showPostCommentBar, which is the only shown place that opens the
                // bar.
                final CmtDataBean bean = (CmtDataBean) mPostCommentBar.getAttachedData();
                ReadComment beCmtedCmt = bean.mBeCmtedCmt;
                // For a reply, the replied comment's poster and id are passed; for a top-level
                // comment, null and -1L.
                final ReadComment cmt = ReadComment.createComment(
                        ZZUser.getMe(),
                        beCmtedCmt == null ? null : beCmtedCmt.getPoster(),
                        beCmtedCmt == null ? -1L : beCmtedCmt.getId(),
                        bean.mFeed.getId(), txt
                );

                // Placement uses the count before it is raised. For example, a count of 2 puts the
                // new comment in the main list as the third, while a count of 3 sends it to the
                // folded list. Without the limit it always joins the main list.
                if (mIsCommentLimited) {
                    if (bean.mFeed.getCommentCount() < 3) {
                        bean.mFeed.addComment(cmt);
                    } else {
                        bean.mFeed.addMoreComment(cmt);
                    }
                } else {
                    bean.mFeed.addComment(cmt);
                }

                // The local note is updated and redrawn before the request is sent. requestError
                // removes the local comment and lowers the count again when the post fails.
                bean.mFeed.commentCountPlus();
                notifyDataSetChanged();

                // Captured now because the chat notice is sent after the request returns.
                final String imUser = bean.mFeed.getUser().getIMUser();
                // getBeCommentedId is -1 for a top-level comment, as set by createComment above.
                ReadAPI.studyComment(bean.mFeed.getId(), txt, cmt.getBeCommentedId(),
                        new RequestResultListener() {

                            @Override
                            public void requestSuccess(final String json) {
                                // onPostSucceed fills the optimistic comment from the server's
                                // copy on the main thread, where the rows read it. The
                                // notification runs on a worker thread.
                                DataBean bean = ReadAPI.oParse(json, "comment");
                                // When the parsed flag is false nothing further happens and the
                                // local comment stays as posted.
                                if (bean.mFlag) {
                                    bean.json = bean.mData.toString();
                                    // mData is swapped from the raw JSON object to a ReadComment,
                                    // after its text is kept in json.
                                    bean.mData = new ReadComment((JSONObject) bean.mData);
                                    cmt.onPostSucceed((ReadComment) bean.mData);
                                    notifyDataSetChanged();
                                    // A one-second pause comes before the chat notice. The notice
                                    // goes to the note's author, or to the replied user's IM id
                                    // when the comment names one.
                                    new HiThread() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            ChatPage.sendCommentOrLikeText("zz#msg#type#comment#",
                                                    cmt.getBeAtUser() == null ? imUser
                                                            : cmt.getBeAtIMUserId());
                                        }
                                    }.start();
                                }
                            }

                            @Override
                            public void requestError(VolleyError error) {
                                // removeComment undoes both the list insertion and the count
                                // increase, and redraws.
                                removeComment(bean.mFeed, cmt);
                                Tool.showToast("评论失败");
                            }
                        }, TAG);

                // The bar closes as soon as the request is queued; it does not wait for the
                // server.
                mPostCommentBar.dismiss();
            }
        });

        // Runs last because the popup is built with mContext.
        initPopupWindow();
    }

    /**
     * Integer division floors the result. If the screen is 1080 px and dip2px returns 357 and 100,
     * then (1080 − 357) / 100 gives 7 avatars.
     */
    private void initMaxCount4LikeGroup() {
        float likeMarginLeft = 119.0f;
        float likeW = 33.2f;
        mMaxCount4LikeGroup =
                (Tool.getScreenW() -
                        Tool.dip2px(likeMarginLeft)) / Tool.dip2px(likeW);
    }

    private void initPopupWindow()
    {
        // The anonymous subclass supplies the menu entries from the textview_op_copy string array.
        mCopyDropWindow = new ListPopupWindow(mContext) {
            @Override
            public BaseAdapter createListAdapter() {
                return new BaseDropWindowAdapter(getContext(),getContext().getResources().getStringArray(R.array.textview_op_copy));
            }
        };
        mCopyDropWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first entry acts; any other position does nothing.
                if (position == 0) {
                    if (mClipboard != null) {
                        mClipboard.setText(mClipBoardText);
                    } else {
                        mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        mClipboard.setText(mClipBoardText);
                    }
                    Tool.showToast(mContext.getString(R.string.text_copy_already));
                }
            }
        });
    }

    /**
     * Returns the adapter's own list reference, so changes to it show on the next redraw.
     */
    public List<ReadMindNote> getData() {
        return mData;
    }

    /**
     * Stores the reference without notifying; the caller must call notifyDataSetChanged.
     */
    public void setData(List<ReadMindNote> data) {
        mData = data;
    }

    /**
     * Appends to the stored list in place. Nothing happens until setData has given a non-null
     * list, and no redraw is triggered.
     */
    public void addData(List<ReadMindNote> data) {
        if (mData == null || data == null) {
            return;
        }

        mData.addAll(data);
    }

    /**
     * pos must lie in 0..size, or List.addAll throws IndexOutOfBoundsException.
     */
    public void addData(int pos, List<ReadMindNote> data) {
        if (mData == null || data == null) {
            return;
        }

        mData.addAll(pos, data);
    }

    public void setShareMessageInfo(ReadShareMessageInfo info) {
        mShareMessageInfo = info;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns null when pos is at or past the end; a negative pos reaches List.get and throws.
        return (mData != null && pos < mData.size()) ? mData.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        Object itm = getItem(pos);
        // Uses the note's hashCode as the id, or 0 when there is no item.
        return itm == null ? 0L : itm.hashCode();
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        // This 20 dp margin is taken off the screen width for both image sizes below.
        final int padding = Tool.dip2px(20.0f);
        ViewHolder vh;
        // A view is reused only if it carries a ViewHolder tag. The placeholder returned for a
        // null item has no tag, so it is never rebound as a row.
        if (convertView != null && convertView.getTag() != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.auction_lvi_mindfeed, null);

            vh = new ViewHolder();
            vh.mAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.mNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
            vh.mComeFrom = (TextView) convertView.findViewById(R.id.tv_from);
            vh.mPostTime = (TextView) convertView.findViewById(R.id.tv_post_time);
            vh.mContent = (TextView) convertView.findViewById(R.id.content);
            vh.mCheckAllContent = (TextView) convertView.findViewById(R.id.check_all_content);
            vh.mContentImage = convertView.findViewById(R.id.content_image);
            ViewGroup.LayoutParams lp = vh.mContentImage.getLayoutParams();
            // In list mode the image box is set once per inflated row to a fixed height of screen
            // width minus padding; mIsDetailPage never changes for an adapter.
            if (!mIsDetailPage) {
                lp.height = Tool.getScreenW() - padding;
            }
            vh.mLikeBtn = convertView.findViewById(R.id.btn_like);
            vh.mLikeIc = convertView.findViewById(R.id.ic_like);
            vh.mCommentIc = convertView.findViewById(R.id.ic_comment);
            vh.mMoreIc = convertView.findViewById(R.id.ic_more);
            vh.mCommentBtn = convertView.findViewById(R.id.btn_comment);
            vh.mMoreBtn = convertView.findViewById(R.id.btn_more);
            vh.mLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
            vh.mCmtCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            vh.mLikeGroup = (LinearLayout) convertView.findViewById(R.id.like_group);
            vh.mCmtGroup = (LinearLayout) convertView.findViewById(R.id.comments_group);
            vh.mCmtGroupMore = (LinearLayout) convertView.findViewById(R.id.comments_group_more);
            vh.mContentBg = convertView.findViewById(R.id.find_text_bg);
            vh.mCommentBg = convertView.findViewById(R.id.comment_text_bg);
            vh.mCheckAllComments = (TextView) convertView.findViewById(R.id.check_all_comments);
            vh.mMoreLikeAvatar = convertView.findViewById(R.id.more_like_avatar);
            vh.mLikeCommentDivider = convertView.findViewById(R.id.like_comment_divider);
            convertView.setTag(vh);
        }

        final ReadMindNote mindNote = (ReadMindNote) getItem(pos);
        if (mindNote == null) {
            // A missing item gets an empty View rather than a row.
            return new View(mContext);
        }

        vh.mComeFrom.setVisibility(View.GONE);

        // Reset before the async load so a recycled row does not briefly show the previous
        // author's avatar.
        vh.mAvatar.setImageResource(R.drawable.avatar_default);

        ImageLoader.loadImage(mindNote.getUser().getAvatarSmall(), vh.mAvatar,
                new ImageUtil.ClipRect(Tool.dip2px(48.0f), Tool.dip2px(48.0f)), true);
        // The user's own avatar gets a null listener, which also clears a listener left from
        // recycling.
        vh.mAvatar.setOnClickListener(mindNote.getUser().getId() != ZZUser.getMe().getId() ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserHPActivity.class);
                intent.putExtra("extra_user_string", mindNote.getUser().toString());
                mContext.startActivity(intent);
            }
        } : null);

        vh.mNickName.setText(SpStringUtil.genClickableUserName(mContext,
                mindNote.getUser(),
                ZZApplication.getContext().getResources().getColor(R.color.text_color_second)));
        // LinkMovementMethod lets the clickable span in the name receive taps.
        vh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());

        vh.mPostTime.setText(ZZTool.timeDateFmtNoTime(mindNote.getAddTime()));
        final List<ReadLike> likes = mindNote.getLikes();
        List<ReadComment> cmts = mindNote.getComments();
        mCmtsMore = mindNote.getMoreComments();
        // True when there is no comment list or it already holds the full count. For example, 3
        // loaded with a count of 5 gives false, which later shows the "see all" link.
        boolean allCmtsLoaded = cmts == null || cmts.size() >= mindNote.getCommentCount();

        // This listener always opens the detail page, even when the adapter is on the detail
        // screen.
        View.OnClickListener toDetailCommentListener = null;
        View.OnClickListener toDetailPageListener = null;
        toDetailCommentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetailPage(mindNote);
            }
        };

        // List mode opens the detail page. On the detail page a note with an image opens the image
        // viewer instead. A detail-page note without an image leaves the listener null, so the
        // text and image taps do nothing.
        if (!mIsDetailPage) {
            toDetailPageListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toDetailPage(mindNote);
                }
            };
        } else if (!TextUtils.isEmpty(mindNote.getPicBig())) {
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

        if (TextUtils.isEmpty(mindNote.getPicBig())) {
            vh.mContentImage.setVisibility(View.GONE);
        } else {
            vh.mContentImage.setVisibility(View.VISIBLE);

            if (!mIsDetailPage) { // 不在详情页
                vh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage_src);
                int connType = Tool.getNetworkType();
                String image_path = (connType != 1 && connType != 2 && connType != -1) ? mindNote.getPicCrop() : mindNote.getPicCrop();
                // Falls back to the large picture when there is no crop URL.
                if (TextUtils.isEmpty(image_path)) image_path = mindNote.getPicBig();
                ImageLoader.loadImage(image_path, vh.mContentImage, new ImageUtil.ClipRect(Tool.getScreenW(), Tool.getScreenW()));
            } else { //在详情页
                // The load runs only while the view has no background. Setting bg_bigimage here
                // means later binds of the same view skip it.
                if (vh.mContentImage.getBackground() == null) {
                    vh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage);
                    ImageLoader.loadImage(mindNote.getPicBig(),
                            vh.mContentImage, null, false,
                            new ImageLoader.OnImageDisplayedListener() {
                                @Override
                                public void onImageDisplayed(View view, int cacheType) {
                                    // Height follows the loaded image's aspect ratio. For example,
                                    // an 800×600 image with a 1080 px screen and 60 px padding
                                    // gives 1020 × 0.75 = 765 px.
                                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                                    Drawable d = view.getBackground();
                                    lp.height = (int) ((Tool.getScreenW() - padding) *
                                            ((float) d.getIntrinsicHeight() /
                                                    d.getIntrinsicWidth()));
                                }
                            }
                    );
                }
            }
            // Set on every bind, even to null, so a recycled row never keeps another note's
            // handler.
            vh.mContentImage.setOnClickListener(toDetailPageListener);
        }

        // Visibility, text and colour are reset on every bind because recycled rows keep the last
        // note's state.
        vh.mCheckAllContent.setVisibility(View.VISIBLE);
        vh.mCheckAllContent.setText("查看更多");
        vh.mCheckAllContent.setTextColor(Color.rgb(173, 178, 187));
        if (TextUtils.isEmpty(mindNote.getNote())) {
            vh.mContent.setVisibility(View.GONE);
            vh.mCheckAllContent.setVisibility(View.GONE);
        } else {
            vh.mContent.setVisibility(View.VISIBLE);

            String content = mindNote.getNote();
            // Only in list mode: a 250-character note becomes its first 180 characters plus six
            // dots, with the "more" link shown.
            if (content.length() > 180 && !mIsDetailPage) {
                content = content.substring(0, 180) + "......";
                vh.mCheckAllContent.setVisibility(View.VISIBLE);
                vh.mCheckAllContent.setOnClickListener(toDetailPageListener);
            } else {
                vh.mCheckAllContent.setVisibility(View.GONE);
            }

            vh.mContent.setText(SmileyParser.replaceMiddle(content, vh.mContent.getTextSize()));
            vh.mContent.setOnClickListener(toDetailPageListener);

            vh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mClipBoardText = ((TextView) v).getText().toString();
                    // The copy popup opens below the text, shifted right by a third of the screen
                    // width.
                    mCopyDropWindow.showAsDropDown(v, ZZTool.getScreenW() / 3, 0);
                    // Returning true consumes the long click, so the click does not also fire.
                    return true;
                }
            });
        }

        boolean likeEmpty = likes == null || likes.isEmpty();
        if (likeEmpty) {
            vh.mLikeGroup.setVisibility(View.GONE);
        } else {
            vh.mLikeGroup.setVisibility(View.VISIBLE);
            // Keeps the first and last child and removes the avatars from the previous bind. For
            // example, 5 children lose indexes 1 to 3. The layout must already hold at least those
            // two children.
            vh.mLikeGroup.removeViews(1, vh.mLikeGroup.getChildCount() - 2);
            // 最大头像数量
            int max = mMaxCount4LikeGroup;
            ReadLike like = null;
            // Avatars are inserted at index i + 1, which keeps the last child at the end.
            for (int i = 0; i < Math.min(likes.size(), max); i++) {
                like = likes.get(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tool.dip2px(26.0f), Tool.dip2px(26.0f));
                params.setMargins(0, 0, Tool.dip2px(6.0f), 0);

                if (like != null) {
                    vh.mLikeGroup.addView(genLikeView(like), i + 1, params);
                }
            }

            // The last child shows only when some likes did not fit. For example, with a max of 7,
            // 9 likes show it and 7 hide it.
            if (likes.size() <= max) {
                vh.mLikeGroup.getChildAt(vh.mLikeGroup.getChildCount() - 1).setVisibility(View.INVISIBLE);
            } else {
                vh.mLikeGroup.getChildAt(vh.mLikeGroup.getChildCount() - 1).setVisibility(View.VISIBLE);
            }

            vh.mLikeGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AuctionFeedLikersActivity.class);
                    intent.putExtra("mind_note_id", mindNote.getId());
                    mContext.startActivity(intent);
                }
            });
        }

        // subList is a view of the first three comments. allCmtsLoaded is forced false so the "see
        // all" link can appear.
        if (mIsCommentLimited && cmts != null && cmts.size() > 3) {
            cmts = cmts.subList(0, 3);
            allCmtsLoaded = false;
        } else if (cmts != null && !cmts.isEmpty()) {
            mindNote.setComments(cmts);
        }

        boolean cmtEmpty = cmts == null || cmts.isEmpty();
        if (cmtEmpty) {
            vh.mCmtGroup.setVisibility(View.GONE);
        } else {
            vh.mCmtGroup.setVisibility(View.VISIBLE);
            // Emptied before refilling because a recycled row still holds the previous note's
            // comment views.
            vh.mCmtGroup.removeAllViews();

            for (ReadComment cmt : cmts) {
                View v = genCmtView(mindNote, cmt);
                if (v != null) {
                    vh.mCmtGroup.addView(v, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                }
            }
        }

        // Folded comments get their own group below the main comments.
        boolean moreEmpty = mCmtsMore == null || mCmtsMore.isEmpty();
        if (moreEmpty) {
            vh.mCmtGroupMore.setVisibility(View.GONE);
        } else {
            vh.mCmtGroupMore.setVisibility(View.VISIBLE);
            vh.mCmtGroupMore.removeAllViews();

            for (ReadComment cmtMore : mCmtsMore) {
                View v = genCmtView(mindNote, cmtMore);
                if (v != null) {
                    vh.mCmtGroupMore.addView(v, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                }
            }

            // Outside limited mode the folded list is emptied once its views are built.
            if (!mIsCommentLimited) {
                mCmtsMore.clear();
            }
        }

        // getMoreComments must not be null here. When extra comments exist, the link hides only
        // when three main comments plus the extras reach the total. For example, a count of 7 with
        // 4 extras hides it.
        if (mindNote.getMoreComments().size() > 0) {
            if ((mindNote.getMoreComments().size() + 3) == mindNote.getCommentCount()) {
                vh.mCheckAllComments.setVisibility(View.GONE);
            } else {
                vh.mCheckAllComments.setVisibility(View.VISIBLE);
                vh.mCheckAllComments.setOnClickListener(toDetailCommentListener);
            }
        } else {
            // With no folded comments, the link depends only on whether every comment is already
            // in the main list.
            if (allCmtsLoaded) {
                vh.mCheckAllComments.setVisibility(View.GONE);
            } else {
                vh.mCheckAllComments.setVisibility(View.VISIBLE);
                vh.mCheckAllComments.setOnClickListener(toDetailCommentListener);
            }
        }

        // Both backgrounds hide only when the note has neither likes nor comments.
        vh.mContentBg.setVisibility(cmtEmpty && likeEmpty ? View.GONE : View.VISIBLE);
        vh.mCommentBg.setVisibility(cmtEmpty && likeEmpty ? View.GONE : View.VISIBLE);

        // The count is concatenated into a String because setText(int) would treat a number as a
        // resource id.
        vh.mLikeCount.setText("" + mindNote.getPropCount());
        vh.mCmtCount.setText("" + mindNote.getCommentCount());

        // A snapshot taken at bind time. The like handler reads it, and the notifyDataSetChanged
        // after each tap rebinds the row to refresh it.
        final boolean hasLike = hasLike(likes);
        if (mindNote.getId() == 0L) {
            // id为0时不可点赞、评论和分享
            vh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
            vh.mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
            vh.mMoreIc.setBackgroundResource(R.drawable.ic_more_no);
            vh.mLikeBtn.setOnClickListener(null);
            vh.mCommentBtn.setOnClickListener(null);
            vh.mMoreBtn.setOnClickListener(null);
        } else {
            vh.mLikeIc.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked
                    : R.drawable.ic_mindfeed_like);
            vh.mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
            vh.mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);
            vh.mLikeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasLike) // 已点赞
                    {
                        // The like is undone locally before the request. A failed request
                        // restores the like and the count.
                        mindNote.cancelLike(ZZUser.getMe().getId());
                        mindNote.propCountMinus();

                        // Nothing needs doing on success because the local state already matches.
                        ReadAPI.cancelStudyProp(mindNote.getId(), new RequestResultListener() {

                            @Override
                            public void requestSuccess(String result) {
                            }

                            @Override
                            public void requestError(VolleyError error) {
                                // On failure a fresh like is re-added and the count restored, then
                                // the row is redrawn.
                                mindNote.addLike(ReadLike.createLike(ZZUser.getMe(), mindNote.getId()));
                                mindNote.propCountPlus();
                                notifyDataSetChanged();
                            }
                        }, TAG);
                    } else // 未点赞
                    {
                        // A placeholder like is shown at once; propActivityNote fills it from the
                        // server's reply.
                        ReadLike like = ReadLike.createLike(ZZUser.getMe(), mindNote.getId());
                        mindNote.addLike(like);
                        mindNote.propCountPlus();

                        String imUser = mindNote.getUser().getIMUser();
                        propActivityNote(like, imUser, mindNote);
                    }

                    // Redraws after either branch so the icon and count change immediately.
                    ReadMindNoteAdapter.this.notifyDataSetChanged();
                }
            });
            vh.mCommentBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPostCommentBar(mindNote, null);
                }
            });
            // Reset on every bind: the share button is shown and the divider hidden.
            vh.mMoreBtn.setVisibility(View.VISIBLE);
            vh.mLikeCommentDivider.setVisibility(View.GONE);
            vh.mMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Read when the button is tapped, so mShareMessageInfo must already be set.
                    String bookTitle = mShareMessageInfo.getShareBookTitle();
                    String shareImage = mShareMessageInfo.getShareImage();

                    OfficialActivity entity = new OfficialActivity();
                    // The title falls back to fixed text when there is no book title.
                    entity.title = (TextUtils.isEmpty(bookTitle) ? "读书帮帮团个人短评" : bookTitle + "个人短评");
                    entity.text = "今日的话题，" + mindNote.getUser().getNickName() + "这样说……";
                    // The share URL carries the note's activity id and note id as query
                    // parameters.
                    entity.url = "http://api.readapp.example/v2.php/Study/shareStudyNote?activity_id=" + mindNote.getActivityId() + "&activity_note_id=" + mindNote.getId();
                    // The picture falls back to a fixed image when no share image is set.
                    entity.picture = (TextUtils.isEmpty(shareImage) ? "http://203.0.113.10/public/uploads/share/app.png" : shareImage);

                    ShareDialog mShareDialog = new ShareDialog(mContext, entity, false, 2);
                    mShareDialog.show();

                    // Records a share event with the analytics library.
                    MobclickAgent.onEvent(mContext, "READ_MIND_NOTE_SHARE");

                }
            });
        }

        return convertView;
    }

    /**
     * Appends the folded comments to the main list, then pushes the note onto the application's
     * transporter. It starts the detail activity for a result, passing the activity id, and
     * finally clears the folded list. The context must be an Activity because both getApplication
     * and startActivityForResult are reached through the cast.
     */
    private void toDetailPage(ReadMindNote mindNote) {
        if (mindNote.getMoreComments() != null) {
            for (int i = 0; i < mindNote.getMoreComments().size(); i++) {
                mindNote.addComment(mindNote.getMoreComments().get(i));
            }
        }

        ((ZZApplication) ((Activity) mContext).getApplication()).getReadMindNoteTransporter().push(mindNote);

        Intent intent = new Intent(mContext, ReadCommunityDetailActivity.class);

        intent.putExtra("activity_id", mindNote.getActivityId());

        ((Activity) mContext).startActivityForResult(intent, ReadCommunityPagerPage.REQUEST_2_COMMUNITY_DETAIL);

        mindNote.clearMoreComment();
    }

    /**
     * Returns true once any like's poster id equals the current user's id. A null list gives
     * false.
     */
    private boolean hasLike(List<ReadLike> likes) {
        boolean hasLike = false;
        if (likes == null) {
            return hasLike;
        }
        for (ReadLike like : likes) {
            if (like.getPoster().getId() == ZZUser.getMe().getId()) {
                hasLike = true;
                break;
            }
        }

        return hasLike;
    }

    /**
     * Sends the like to the server. On success, parsing and onPostSucceed run on a HiThread,
     * followed by a one-second pause and the chat notice. On failure the like and count are undone
     * and the list redrawn.
     */
    private void propActivityNote(final ReadLike like, final String imUser, ReadMindNote mindNote)
    {
        ReadAPI.propStudyNote(mindNote.getId(), new RequestResultListener() {

            @Override
            public void requestSuccess(final String json) {
                new HiThread() {

                    @Override
                    public void run() {
                        // Unlike the comment path, the parse runs off the main thread and no
                        // redraw follows it.
                        DataBean bean = ReadAPI.oParse(json, "prop");

                        if (bean.mFlag) {
                            bean.json = bean.mData.toString();
                            bean.mData = new ReadLike((JSONObject) bean.mData);
                            like.onPostSucceed((ReadLike) bean.mData);

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The like notice always goes to the note's author.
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
     * Builds a small avatar image for the like row. It shows the default avatar until the poster's
     * small avatar loads, and the 0.6 dp padding lets the bg_avatar_in_mindfeed background show at
     * the edge.
     */
    private View genLikeView(ReadLike like) {
        ImageView IV = new ImageView(mContext);
        IV.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
        IV.setImageResource(R.drawable.avatar_default);
        IV.setPadding(Tool.dip2px(0.6f), Tool.dip2px(0.6f), Tool.dip2px(0.6f), Tool.dip2px(0.6f));
        IV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.loadImage(like.getPoster().getAvatarSmall(), IV, null, true);
        return IV;
    }

    private View genCmtView(final ReadMindNote feed, final ReadComment cmt) {
        if (cmt == null || TextUtils.isEmpty(cmt.getPoster().getNickName())) {
            return null;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(SpStringUtil.genClickableUserName(mContext, cmt.getPoster(),
                ZZApplication.getContext().getResources().getColor(R.color.theme_color)));
        if (cmt.hasAt() && cmt.getBeAtUser() != null) {
            ssb.append(mContext.getString(R.string.at));
            ssb.append(SpStringUtil.genClickableUserName(mContext, cmt.getBeAtUser(),
                    ZZApplication.getContext().getResources().getColor(R.color.theme_color)));
        }
        ssb.append(": ");

        // The span covers the whole text. A tap on someone else's comment opens the reply bar, and
        // a tap on your own offers to delete it.
        SpannableString txt = new SpannableString(cmt.getContent());
        txt.setSpan(new NoUnderLineClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (cmt.getPoster().getId() != ZZUser.getMe().getId()) {
                    showPostCommentBar(feed, cmt);
                } else {
                    showDeleteCommentDialog(feed, cmt);
                }
            }
        }, 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(txt);

        TextView tv = new TextView(mContext);
        tv.setTextColor(mContext.getResources().getColor(R.color.calendar_day_color));
        tv.setTextSize(14.0f);
        tv.setPadding(0, 0, 0, Tool.dip2px(5.0f));
        tv.setText(SmileyParser.replace(ssb, tv.getTextSize()));
        // Needed so taps reach the clickable spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        return tv;
    }

    /**
     * Attaches the target note and optional replied comment to the shared bar, clears old input
     * and sets the hint, then shows the bar. The hint names the replied user's nickname, or is
     * empty for a top-level comment.
     */
    protected void showPostCommentBar(ReadMindNote feed, ReadComment beCommentedCmt) {
        CmtDataBean bean = new CmtDataBean();
        bean.mFeed = feed;
        bean.mBeCmtedCmt = beCommentedCmt;
        mPostCommentBar.setAttachedData(bean);

        mPostCommentBar.clearInput();
        if (beCommentedCmt != null) {
            mPostCommentBar.setInputHint(String.format(mContext.getString(
                    R.string.reply_hint_fmt), beCommentedCmt.getPoster().getNickName()));
        } else {
            mPostCommentBar.setInputHint("");
        }
        mPostCommentBar.show();
    }

    /**
     * Asks for confirmation before deleting your own comment. The preview keeps 15 characters, so
     * a 20-character comment shows its first 15 plus an ellipsis.
     */
    private void showDeleteCommentDialog(final ReadMindNote feed, final ReadComment comment) {
        // 弹出删除评论的对话框，确认是否删除
        String content = comment.getContent();
        int max = 15;
        if (content.length() > max) {
            content = content.substring(0, 15) + mContext.getString(R.string.ellipsis);
        }

        TextViewDialog dialog = new TextViewDialog(mContext);
        dialog.setContentText(String.format(
                mContext.getString(R.string.delete_comment_ask_fmt), content)).setTitleText(
                R.string.delete_comment).setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
            @Override
            public void onClick() {
                // The local removal and redraw happen before the server request.
                removeComment(feed, comment);
                // The server delete follows the local removal.
                deleteActivityComment(comment);
            }
        });
        dialog.show();
    }

    // The comment is removed from whichever list holds it, main or folded, and the count drops
    // once.
    private void removeComment(ReadMindNote feed, ReadComment comment) {
        // contains uses ReadComment's equals. When the comment is not found in the main list, the
        // folded list is tried instead.
        if (feed.getComments() != null && feed.getComments().contains(comment)) {
            feed.deleteComment(comment);
        } else {
            feed.deleteMoreComment(comment);
        }
        feed.commentCountMinus();
        notifyDataSetChanged();
    }

    /**
     * Both callbacks are empty, so the local removal stays as it is whatever the server answers.
     */
    private void deleteActivityComment(ReadComment comment)
    {
        ReadAPI.deleteStudyComment(comment.getId(), new RequestResultListener() {

            @Override
            public void requestSuccess(String result) {
            }

            @Override
            public void requestError(VolleyError error) {
            }
        }, TAG);
    }

    /**
     * Stores the listener; a later call replaces it.
     */
    public void setOnDeleteNoteListener(OnDeleteNoteListener listener) {
        mOnDeleteNoteListener = listener;
    }

}
