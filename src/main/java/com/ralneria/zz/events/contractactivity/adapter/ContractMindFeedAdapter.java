/*
 * Binds a list of MindFeed entries into rows for the contract activity. Each row shows the
 * publisher, the note text and picture, a review-status label, liker avatars, comments, and
 * buttons to like, comment, report and share or delete. getView reuses rows through a ViewHolder
 * and rebuilds the like and comment groups on every bind. Taps open detail, web, photo or likers
 * screens, chosen by page mode and the note's seed type. Likes, comments and deletes change the
 * in-memory feed and redraw first, then send a ContractAPI request; every one except comment
 * deletion is undone when the request fails. One comment bar and one copy popup serve all rows,
 * and the feed they act on travels in fields set just before they are shown.
 */
package com.ralneria.zz.events.contractactivity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.dialog.ContractComplaintDialog;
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
 * getCount returns 0 and addData does nothing while no list has been given, so the owner must call
 * setData before the list can show rows.
 */
public class ContractMindFeedAdapter extends BaseAdapter {

    /**
     * Passed as the last argument of every ContractAPI call in this class.
     */
    private String TAG;

    /**
     * Height-to-width ratio of the clip rect used when list mode loads a feed picture; with 1.0
     * and a 1080 px wide screen the rect is 1080 by 1080.
     */
    private static final float SCALE_CONTENT_IMAGE = 1.0F;

    /**
     * Held by reference: setData stores the caller's list, and addData, feed deletion and the
     * delete error path all change that same list in place.
     */
    private List<MindFeed> mData;

    /**
     * Set each time a row's more button is tapped; the delete confirmation reads it later, so it
     * must still name the intended feed when the user confirms.
     */
    private MindFeed mPopupWindowAttachedFeed;
    private OnDeleteNoteListener mOnDeleteNoteListener;

    private Context mContext;
    /**
     * Detail mode shows full text and the picture at its own aspect, and the picture opens the
     * photo viewer; list mode cuts text at 180 chars, squares the picture and opens detail
     * screens.
     */
    private boolean mIsDetailPage;
    /**
     * When true a row keeps at most 3 comments in its main group and new comments beyond the third
     * go to the feed's more-comments list; when false the cap is 10.
     */
    private boolean mIsCommentLimited;

    /**
     * One input bar for all rows; showPostCommentBar attaches a CmtDataBean naming the target feed
     * and replied comment before showing it, and the OK handler reads it back.
     */
    private BottomPostBar mPostCommentBar;

    /**
     * Reassigned in getView to the more-comments list of the feed bound last, so clearMoreComments
     * clears that feed's list and needs at least one row bound first.
     */
    private List<Comment> mCmtsMore;
    /**
     * Fetched from the system on the first copy and kept for later copies.
     */
    private ClipboardManager mClipboard;
    /**
     * Set by a long press on a row's text just before the copy popup opens, and read when the copy
     * item is picked.
     */
    private String mClipBoardText;
    private ListPopupWindow mCopyDropWindow;
    /**
     * Cap on liker avatars per row, computed once from the screen width.
     */
    private int mMaxCount4LikeGroup;

    private static final int REQUEST_CODE_SHARE_MIND_FEED = 110;

    /**
     * Values for setFromWhere; only the list-mode detail click reads them, logging VIEW_OPTION_HOT
     * for WHERE_HOT and VIEW_OPTION_OTHERS for OTHER, SAMLL, FRIEND and NEWS, and nothing for the
     * others.
     */
    public static final int WHERE_OTHER = 0;
    public static final int WHERE_SAMLL= 1;
    public static final int WHERE_BANNER = 2;
    public static final int WHERE_CHEOSEN = 3;
    public static final int WHERE_HOT = 4;
    public static final int WHERE_FRIEND = 5;
    public static final int WHERE_NEWS = 6;
    public static final int WHERE_USER = 7;

    private int mWhere = WHERE_HOT;

    /**
     * When true, getView takes 20 dp off the screen width used for picture heights.
     */
    private Boolean mShowOtherView = false;

    /**
     * One of three conditions for the share-guide animation; changed from outside through
     * setIsDown.
     */
    private boolean isDown = false;
    /**
     * When true the report button is hidden in every bound row.
     */
    private boolean isHideComplaint=false;

    /**
     * One click handler shared by all rows' extra-tag layouts; it reads the note from the view's
     * tag.
     */
    private View.OnClickListener mListener;
    /**
     * Sent with the report dialog and the feed delete request; it stays 0 until setPactId is
     * called.
     */
    private int mPactId=0;

    /**
     * The context is cast to Activity in several click handlers, for the application object and
     * the transition override, so it must be an Activity.
     */
    public ContractMindFeedAdapter(Context context, boolean isDetailPage, boolean isCommentLimited,
                                   String tag) {
        super();
        mIsDetailPage = isDetailPage;
        mIsCommentLimited = isCommentLimited;
        // TAG is per instance, so each adapter's requests carry its own tag.
        TAG = tag;
        // Uses only screen metrics, so it can run before mContext is assigned.
        initMaxCount4LikeGroup();
        mContext = context;
        mPostCommentBar = new BottomPostBar(mContext, false);
        mPostCommentBar.setOkBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of spaces counts as empty and gets the
                // toast instead of a request.
                String content = mPostCommentBar.getTextInput().trim();
                // Cleared before the check, so even rejected input is discarded.
                mPostCommentBar.clearInput();
                if (!TextUtils.isEmpty(content)) {
                    // Cast back from the object showPostCommentBar attached; the bar must have
                    // been opened through that method.
                    CmtDataBean dataBean = (CmtDataBean) mPostCommentBar.getAttachedData();
                    Comment beCmtedCmt = dataBean.mBeCmtedCmt;
                    // A null replied comment means a top-level comment: no at-user and -1 as the
                    // replied id, which is what commentFeed sends as the replied id.
                    Comment comment = Comment.createComment(ZZUser.getMe(),
                            beCmtedCmt == null ? null : beCmtedCmt.getPoster(),
                            beCmtedCmt == null ? -1 : beCmtedCmt.getId(), dataBean.mFeed
                                    .getMindNote().getId(), content);
                    // The count is read before it is incremented below; e.g. with limiting on and
                    // a count of 3, the new fourth comment goes to the more-comments list instead
                    // of the main list.
                    if (mIsCommentLimited) {
                        if (dataBean.mFeed.getMindNote().getCommentCount() < 3) {
                            dataBean.mFeed.addComment(comment);
                        } else {
                            dataBean.mFeed.addMoreComment(comment);
                        }
                    } else {
                        dataBean.mFeed.addComment(comment);
                    }
                    dataBean.mFeed.getMindNote().commentCountPlus();

                    // The publisher's IM id is the notice target for top-level comments; replies
                    // use the replied user's id instead.
                    String imUser = dataBean.mFeed.getPublisher().getIMUser();
                    // Redrawn before the request so the comment shows at once; commentFeed removes
                    // it again if the request fails.
                    notifyDataSetChanged();
                    commentFeed(content, comment, imUser);
                    mPostCommentBar.dismiss();
                } else {
                    Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT).show();
                }
            }
        });

        initPopupWindow();



        // Source type 8 opens the reading activity with the note's source id and logs an event;
        // other source types and other view ids do nothing.
        mListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_extra_tag:
                        // The note is placed under this key in getView for each bound row.
                        MindNote mindNote = (MindNote) v.getTag(R.string.tag_community_extra_tag);
                        if(mindNote != null) {
                            switch (mindNote.getSourceType()) {
                                case 8:
                                    Intent intent = new Intent(mContext, JoinReadActivity.class);
                                    intent.putExtra("extra_from_checkin", true);
                                    intent.putExtra("activity_id", mindNote.getSourceId());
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
    }

    /**
     * 从哪个界面过来的，可以传WHERE_HOT等
     */
    public void setFromWhere(int where){
        mWhere = where;
    }

    /**
     * Sends the comment. On success the local copy is completed and the publisher or the
     * replied-to user is notified. On an error the local comment is withdrawn again.
     */
    private void commentFeed(String content, final Comment comment, final String imUser) {
        // The replied id is -1 for a top-level comment, as set by the OK handler.
        ContractAPI.commentFeed(comment.getMindNoteId(), comment.getBeCommentedId(), content,
                new RequestResultListener() {

                    @Override
                    public void requestSuccess(String json) {
                        final DataBean bean = MindNoteAPI.parseCommentFeed(json);
                        if (bean.mFlag) {
                            // The local comment is updated from the server on the main thread,
                            // where the rows read it. Then, off it: store it, wait about one
                            // second, and send the chat notice.
                            final Comment beanComment = (Comment) bean.mData;
                            // The parsed comment's poster is set to the current user before it is
                            // merged into the local comment the rows show.
                            beanComment.setPoster(ZZUser.getMe());
                            comment.onPostSucceed(beanComment);
                            notifyDataSetChanged();
                            new HiThread() {

                                @Override
                                public void run() {
                                    try {
                                        // Storing and waiting are each wrapped in their own catch,
                                        // so a failing store still lets the chat notice go out.
                                        FindMindOption.getInstance().addComments(beanComment,
                                                beanComment.getMindNoteId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // A reply notifies the replied-to user's IM id; a top-level
                                    // comment notifies the publisher's IM id captured when the
                                    // comment was posted.
                                    ChatPage.sendCommentOrLikeText("zz#msg#type#comment#", comment
                                            .getBeAtUser() == null ? imUser : comment
                                            .getBeAtIMUserId());

                                }

                            }.start();
                        }

                    }

                    @Override
                    public void requestError(VolleyError e) {
                        // The feed is found by note id, not by reference; only the first match is
                        // changed, and if no feed matches only the toast shows.
                        for (MindFeed feed : mData) {
                            if (feed.getMindNote().getId() == comment.getMindNoteId()) {
                                removeComment(feed, comment);
                                break;
                            }
                        }
                        Tool.showToast("评论失败");
                    }
                }, TAG);
    }

    public List<MindFeed> getData() {
        return mData;
    }

    /**
     * The popup lists the strings of R.array.textview_op_copy; only item 0 does anything, copying
     * the text saved by the last long press.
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
                if (position == 0) {
                    // The clipboard service is fetched on the first copy and the same manager is
                    // reused for later ones.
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
     * Avatars fill the width left after 119 dp, one per 33.2 dp; e.g. if dip2px gives 238 and 66
     * px at density 2, a 720 px screen fits (720 - 238) / 66 = 7, since integer division drops the
     * rest.
     */
    private void initMaxCount4LikeGroup() {
        mMaxCount4LikeGroup = (Tool.getScreenW() - Tool.dip2px(119.0F))
                / Tool.dip2px(33.2F);
    }

    /**
     * Stores the list without calling notifyDataSetChanged; the caller redraws.
     */
    public void setData(List<MindFeed> data) {
        mData = data;
    }

    /**
     * A null list on either side is ignored; nothing is redrawn here.
     */
    public void addData(List<MindFeed> data) {
        if (mData != null && data != null) {
            mData.addAll(data);
        }
    }

    /**
     * Inserts at index, shifting later feeds back; the index must lie between 0 and the current
     * size.
     */
    public void addData(int index, List<MindFeed> data) {
        if (mData != null && data != null) {
            mData.addAll(index, data);
        }

    }

    /**
     * Clears the more-comments list of the feed bound last by getView, which is the feed's own
     * list object.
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
        // Positions past the end give null, which getView turns into an empty view.
        return mData == null ? null : position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the feed's hashCode as the row id, and 0 for a missing item.
        Object item = getItem(position);
        return item == null ? 0 : item.hashCode();
    }

    /**
     * Binds in this order: header, picture, question mark, text, extra tag and review label; then,
     * unless the publisher is id 676501 with seed type other than ONE or ZERO, likes, comments,
     * share guide and buttons. Rows are recycled, so most views get a state in each branch.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        int height1=0;
        if (mShowOtherView){
            height1=Tool.dip2px(20);
        }
        final ViewHolder mVh;
        // A view without a tag is treated as new; the empty view returned for a null feed carries
        // no tag, so it is never reused as a row.
        if (view != null && view.getTag() != null) {
            mVh = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.contract_lvi_mindfeed,
                    null);
            mVh = new ViewHolder();
            mVh.mAvatar = (ImageView)view.findViewById(R.id.avatar);
            mVh.mAvatar_auth_v = (ImageView)view.findViewById(R.id.avatar_auth_v);
            mVh.mNickName = (TextView)view.findViewById(R.id.nickname);
            mVh.mPostTime = (TextView)view.findViewById(R.id.post_time);
            mVh.mContent = (TextView)view.findViewById(R.id.content);
            mVh.mCheckAllContent = (TextView)view.findViewById(R.id.check_all_content);
            mVh.mContentImage = view.findViewById(R.id.content_image);
            // In list mode the picture area is sized once, at inflation, to a height equal to the
            // screen width, less 20 dp when mShowOtherView is set.
            if (!mIsDetailPage) {
                mVh.mContentImage.getLayoutParams().height = Tool.getScreenW() - height1;
            }
            mVh.mLikeBtn = view.findViewById(R.id.btn_like);
            mVh.mLikeIc =  view.findViewById(R.id.ic_like);
            mVh.mCommentIc = view.findViewById(R.id.ic_comment);
            mVh.mTreeIc=(TextView)view.findViewById(R.id.ic_tree);
            mVh.mMoreIc = view.findViewById(R.id.ic_more);
            mVh.mCommentBtn = view.findViewById(R.id.btn_comment);
            mVh.mMoreBtn = view.findViewById(R.id.btn_more);
            mVh.mThreeBtn=view.findViewById(R.id.btn_tree);
            mVh.mLikeCount = (TextView)view.findViewById(R.id.tv_like_count);
            mVh.mCmtCount = (TextView)view.findViewById(R.id.tv_comment_count);
            mVh.mLikeGroup = (LinearLayout)view.findViewById(R.id.like_group);
            mVh.mCmtGroup = (LinearLayout)view.findViewById(R.id.comments_group);
            mVh.mCmtGroupMore = (LinearLayout)view.findViewById(R.id.comments_group_more);
            mVh.mContentBg = view.findViewById(R.id.find_text_bg);
            mVh.mCommentBg = view.findViewById(R.id.comment_text_bg);
            mVh.mCheckAllComments = (TextView)view.findViewById(R.id.check_all_comments);
            mVh.mMoreLikeAvatar = view.findViewById(R.id.more_like_avatar);
            mVh.mOpGroup = (LinearLayout)view.findViewById(R.id.op_group);
            mVh.mQuestionMark = (ImageView)view.findViewById(R.id.offical_question_mark);
            mVh.mGuideView = view.findViewById(R.id.guide_to_share);
            mVh.mTvExtraTag = (TextView)view.findViewById(R.id.tv_extra_tag);
            mVh.mLayoutExtraTag = (LinearLayout)view.findViewById(R.id.layout_extra_tag);
            mVh.mCheckStatus= (TextView)view.findViewById(R.id.check_status);
            view.setTag(mVh);
        }

        final MindFeed feed = (MindFeed) this.getItem(position);
        // A missing feed yields a plain empty view instead of a bound row.
        if (feed == null) {
            view = new View(mContext);
            return view;
        }

        // Publisher type 2 shows the badge over the avatar; any other type hides it but keeps its
        // space.
        if (feed.getPublisher().getType() == 2) {
            mVh.mAvatar_auth_v.setVisibility(View.VISIBLE);
        } else {
            mVh.mAvatar_auth_v.setVisibility(View.INVISIBLE);
        }

        final int seedType = feed.getMindNote().getSeedType();
        // For publisher id 676501, notes of seed type TWO or THREE hide the action bar, likes and
        // comment background; all other notes show them.
        if (feed.getPublisher().getId() == 676501) {
            if (seedType == MindNote.TYPE_TWO || seedType == MindNote.TYPE_THREE) {
                mVh.mOpGroup.setVisibility(View.GONE);
                mVh.mLikeGroup.setVisibility(View.GONE);
                mVh.mCommentBg.setVisibility(View.GONE);
            } else {
                mVh.mOpGroup.setVisibility(View.VISIBLE);
                mVh.mLikeGroup.setVisibility(View.VISIBLE);
                mVh.mCommentBg.setVisibility(View.VISIBLE);
            }
        } else {
            mVh.mOpGroup.setVisibility(View.VISIBLE);
            mVh.mLikeGroup.setVisibility(View.VISIBLE);
            mVh.mCommentBg.setVisibility(View.VISIBLE);
        }

        // The default avatar is set first so a recycled row does not show the previous publisher
        // while the new image loads.
        mVh.mAvatar.setImageResource(R.drawable.avatar_default);
        ImageLoader.loadImage(feed.getPublisher().getAvatarSmall(),
                mVh.mAvatar, new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);
        // The own avatar gets a null listener, which also clears any listener left by a recycled
        // row.
        mVh.mAvatar.setOnClickListener(feed.getPublisher().getId() != ZZUser.getMe().getId() ?
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserHPActivity.class);
                        intent.putExtra("extra_user_string", feed.getPublisher().toString());
                        mContext.startActivity(intent);
                    }
                } : null);
        mVh.mNickName.setText(SpStringUtil.genClickableUserName(mContext, feed.getPublisher(),
                ZZApplication.getContext().getResources().getColor(R.color.text_color_second)));
        mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());
        mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(feed.getMindNote().getAddTime()));
        List<Like> likes = feed.getLikes();
        List<Comment> cmts = feed.getComments();
        // Points the shared field at this feed's list; later rows overwrite it.
        mCmtsMore = feed.getMoreComments();
        boolean isShowAllComments;
        // True when the list is null or holds at least the note's comment count; e.g. 2 held of 5
        // counted gives false, so the see-all link shows.
        isShowAllComments = cmts != null && cmts.size() < feed.getMindNote().getCommentCount() ? false
                : true;
        View.OnClickListener toDetailPageListener = null;

        View.OnClickListener toSimpleWebViewPageListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SimpleWebViewActivity.class);
                intent.putExtra("url_webview",feed.getMindNote().getUrl());
                intent.putExtra("url_title",feed.getMindNote().getURLTitle());
                mContext.startActivity(intent);
            }
        };

        // The feed's more-comments list is emptied and the feed pushed onto the application's
        // transporter before the comment detail screen starts with publisher, habit and note ids.
        View.OnClickListener toDetailCommentListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                feed.clearMoreComment();
                ((ZZApplication) ((Activity) mContext).getApplication()).getMindFeedTransporter()
                        .push(feed);
                Intent intent = new Intent(mContext, CommentDetailActivity.class);
                intent.putExtra("extra_target_user_id", feed.getPublisher().getId());
                intent.putExtra("extra_habit_id", feed.getHabit().getId());
                intent.putExtra("extra_mind_note_id", feed.getMindNote().getId());
                mContext.startActivity(intent);
                MobclickAgent.onEvent(mContext, "VIEW_OPTION_OTHERS");
            }
        };
        // List mode: seed type TWO opens the web page with the note id, type THREE opens the
        // article home with article id, type, picture and note id, others push the feed and open
        // the note detail.
        if (!mIsDetailPage) {

            toDetailPageListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(seedType == MindNote.TYPE_TWO){
                        long mindnoteId = feed.getMindNote().getId();
                        Intent intent = new Intent(mContext, DoubleWebViewActivity.class);
                        intent.putExtra("mind_note_id", mindnoteId);
                        mContext.startActivity(intent);
                    }else if(seedType == MindNote.TYPE_THREE){
                        long articleId = feed.getMindNote().getArticleId();
                        int articleType = feed.getMindNote().getArticleType();
                        long mindnoteId = feed.getMindNote().getId();
                        QDArticle article = new QDArticle(articleId, articleType);
                        Intent intent = new Intent(mContext, QDHomeActivity.class);
                        intent.putExtra("article", article);
                        intent.putExtra("note_pic", feed.getMindNote().getPicSmall());
                        intent.putExtra("mind_note_id", mindnoteId);
                        mContext.startActivity(intent);
                    }else {
                        ((ZZApplication) ((Activity) mContext).getApplication())
                                .getMindFeedTransporter()
                                .push(feed);
                        Intent intent = new Intent(mContext, MindDetailActivity.class);
                        intent.putExtra("extra_page_style", 0);
                        intent.putExtra("extra_mind_note_id", feed.getMindNote().getId());
                        intent.putExtra("extra_target_user_id", feed.getPublisher().getId());
                        intent.putExtra("extra_habit_id", feed.getHabit().getId());
                        mContext.startActivity(intent);
                        // Logs the view event for the origin set through setFromWhere; origins not
                        // listed log nothing.
                        switch (mWhere) {
                            case WHERE_OTHER:
                            case WHERE_FRIEND:
                            case WHERE_NEWS:
                            case WHERE_SAMLL:
                                MobclickAgent.onEvent(mContext, "VIEW_OPTION_OTHERS");
                                break;
                            case WHERE_HOT:
                                MobclickAgent.onEvent(mContext, "VIEW_OPTION_HOT");
                                break;
                        }
                    }
                }
            };
        } else {
            // Detail mode: the listener opens the photo viewer only when a big picture exists;
            // otherwise it stays null, so taps on the text do nothing.
            if (!TextUtils.isEmpty(feed.getMindNote().getPicBig())) {
                toDetailPageListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent photoIntent = new Intent(mContext, PhotoEditorActivity.class);
                        photoIntent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
                        photoIntent.putExtra("extra_image_path", feed
                                .getMindNote().getPicBig());
                        mContext.startActivity(photoIntent);
                        ((Activity) mContext).overridePendingTransition(R.anim.zoom_in, 0);
                    }
                };
            }
        }
        // No big picture hides the picture area; the crop and the big url are only used when a big
        // picture url exists.
        if (TextUtils.isEmpty(feed.getMindNote().getPicBig())) {
            mVh.mContentImage.setVisibility(View.GONE);
        } else {
            mVh.mContentImage.setVisibility(View.VISIBLE);
            if (!mIsDetailPage) {
                mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage_src);
                int netType = Tool.getNetworkType();
                String imgUrl;
                if (netType == 1 || netType == 2 || netType == -1) {
                    imgUrl = feed.getMindNote().getPicCrop();
                } else {
                    imgUrl = feed.getMindNote().getPicCrop();
                }
                // Falls back to the big picture when the note has no cropped url.
                if (imgUrl == null) {
                    imgUrl = feed.getMindNote().getPicBig();
                }

                ImageLoader.loadImage(imgUrl,
                        mVh.mContentImage, new ImageUtil.ClipRect(Tool.getScreenW(),
                                (int) (Tool.getScreenW() * SCALE_CONTENT_IMAGE)));
            } else {
                // Detail mode loads only when the view has no background yet, and then sizes it in
                // the displayed callback.
                if (mVh.mContentImage.getBackground() == null) {
                    mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage);
                    final int finalHeight = height1;
                    ImageLoader.loadImage(feed.getMindNote().getPicBig(),
                            mVh.mContentImage, null, false,
                            new ImageLoader.OnImageDisplayedListener() {

                                @Override
                                public void onImageDisplayed(View view, int imageType) {
                                    android.view.ViewGroup.LayoutParams layoutParams = view
                                            .getLayoutParams();
                                    Drawable drawable = view.getBackground();
                                    layoutParams.height = (int) ((Tool.getScreenW()- finalHeight) * ((float) drawable
                                            .getIntrinsicHeight() / drawable.getIntrinsicWidth()));
                                }
                            });
                }
            }

            mVh.mContentImage.setOnClickListener(toDetailPageListener);
        }

        // The question mark shows for any non-zero seed type until the first tap stores false in
        // MindNoteStore; after that it is hidden in every row.
        if (seedType == 0 || !MindNoteStore.getZZTeamActivityFirstShow()) {
            mVh.mQuestionMark.setVisibility(View.GONE);
        } else {
            mVh.mQuestionMark.setVisibility(View.VISIBLE);
            mVh.mQuestionMark.setImageResource(R.drawable.question_mark);
            final ViewHolder holder = mVh;
            mVh.mQuestionMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                    MindNoteStore.saveZZTeamActivityFirstShow(false);
                    holder.mQuestionMark.setVisibility(View.GONE);
                }
            });
        }
        // A note with a url shows a green link to the web page above its text; a missing note text
        // hides only the text, not the link.
        if (feed.getMindNote().getUrl() != null) {
            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
            mVh.mCheckAllContent.setText("查看详情");
            mVh.mCheckAllContent.setTextColor(Color.rgb(61, 204, 121));
            mVh.mCheckAllContent.setOnClickListener(toSimpleWebViewPageListener);
            if (TextUtils.isEmpty(feed.getMindNote().getNote())) {
                mVh.mContent.setVisibility(View.GONE);
            } else {
                mVh.mContent.setVisibility(View.VISIBLE);
                String subContent = feed.getMindNote().getNote();
                // In list mode a note longer than 180 chars is cut; e.g. 200 chars becomes the
                // first 180 plus six dots, and the link then leads to the detail page instead of
                // the web page.
                if (subContent.length() > 180 && !mIsDetailPage) {
                    subContent = subContent.substring(0, 180)
                            + "......";
                    mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                    mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
                }
                mVh.mContent.setText(SmileyParser.replaceMiddle(subContent,
                        mVh.mContent.getTextSize()));
                mVh.mContent.setOnClickListener(toDetailPageListener);
                mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mClipBoardText = ((TextView) view).getText().toString();
                        // The copy popup drops down one third of the screen width to the right.
                        // Returning true consumes the long press, so the click listener does not
                        // also run when the finger lifts.
                        mCopyDropWindow.showAsDropDown(view, ZZTool.getScreenW() / 3, 0);
                        return true;
                    }
                });
            }
        } else {
            // Without a url the grey link shows only when the text was cut; an empty note hides
            // both text and link.
            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
            mVh.mCheckAllContent.setText("查看更多");
            mVh.mCheckAllContent.setTextColor(Color.rgb(173, 178, 187));
            if (TextUtils.isEmpty(feed.getMindNote().getNote())) {
                mVh.mContent.setVisibility(View.GONE);
                mVh.mCheckAllContent.setVisibility(View.GONE);
            } else {
                mVh.mContent.setVisibility(View.VISIBLE);
                String subContent = feed.getMindNote().getNote();
                if (subContent.length() > 180 && !mIsDetailPage) {
                    subContent = subContent.substring(0, 180)
                            + "......";
                    mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                    mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
                } else {
                    mVh.mCheckAllContent.setVisibility(View.GONE);
                }
                mVh.mContent.setText(SmileyParser.replaceMiddle(subContent,
                        mVh.mContent.getTextSize()));
                mVh.mContent.setOnClickListener(toDetailPageListener);
                mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mClipBoardText = ((TextView) view).getText().toString();
                        mCopyDropWindow.showAsDropDown(view, ZZTool.getScreenW() / 3, 0);
                        return true;
                    }
                });
            }
        }


        // The extra tag shows only when the note has a source name; its click is handled by
        // mListener.
        mVh.mLayoutExtraTag.setVisibility(TextUtils.isEmpty(feed.getMindNote().getSourceName()) ? View.GONE : View.VISIBLE);
        mVh.mLayoutExtraTag.setTag(R.string.tag_community_extra_tag, ((MindFeed)getItem(position)).getMindNote());
        mVh.mLayoutExtraTag.setOnClickListener(mListener);
        // Review status 2 and 1 get their own labels and colours; any other value, including 0,
        // gets the pending label.
        if(feed.getMindNote().getCheckStatus()==2){
            mVh.mCheckStatus.setText("未通过");
            mVh.mCheckStatus.setTextColor(mContext.getResources().getColor(R.color.white));
            mVh.mCheckStatus.setBackgroundColor(mContext.getResources().getColor(R.color.pact_no_pass));
        }else if(feed.getMindNote().getCheckStatus()==1){
            mVh.mCheckStatus.setText("自动通过");
            mVh.mCheckStatus.setTextColor(mContext.getResources().getColor(R.color.white));
            mVh.mCheckStatus.setBackgroundColor(mContext.getResources().getColor(R.color.pact_pass));
        }else{
            mVh.mCheckStatus.setText("待审核");
            mVh.mCheckStatus.setTextColor(mContext.getResources().getColor(R.color.white));
            mVh.mCheckStatus.setBackgroundColor(mContext.getResources().getColor(R.color.pact_check));
        }

        // Same condition as the visibility branch near the top: likes, comments and buttons are
        // bound for every publisher except 676501, whose notes need seed type ONE or ZERO.
        if ((feed.getPublisher().getId() == 676501) && (seedType == MindNote.TYPE_ONE || seedType == MindNote.TYPE_ZERO)
                || (feed.getPublisher().getId() != 676501)) {

            boolean isLikesEmpty = likes == null || likes.isEmpty();
            if (isLikesEmpty) {
                mVh.mLikeGroup.setVisibility(View.GONE);
            } else {
                mVh.mLikeGroup.setVisibility(View.VISIBLE);
                // The first and last children come from the layout and are kept; the avatars from
                // an earlier bind between them are removed, e.g. 5 children lose the 3 starting at
                // index 1.
                mVh.mLikeGroup.removeViews(1, mVh.mLikeGroup.getChildCount() - 2);
                int count = Math.min(likes.size(), mMaxCount4LikeGroup);
                for (int i=0; i < count; i++) {
                    Like like = likes.get(i);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tool.dip2px(26f),
                            Tool.dip2px(26f));
                    layoutParams.setMargins(0, 0, Tool.dip2px(6f), 0);
                    if (like != null) {
                        // Index i + 1 places each avatar after the first fixed child and before
                        // the last one; null likes are skipped.
                        mVh.mLikeGroup.addView(genLikeView(feed, like), i + 1,
                                layoutParams);
                    }
                }
                // The last fixed child shows only when there are more likes than avatars fit, e.g.
                // 9 likes with a cap of 7.
                if (likes.size() <= mMaxCount4LikeGroup) {
                    mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1).setVisibility(
                            View.INVISIBLE);
                } else {
                    mVh.mLikeGroup.getChildAt(mVh.mLikeGroup.getChildCount() - 1).setVisibility(
                            View.VISIBLE);
                }
                mVh.mLikeGroup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, FeedLikersActivity.class);
                        intent.putExtra("mind_note_id", feed.getMindNote().getId());
                        mContext.startActivity(intent);
                    }
                });
            }
            boolean isCmtsEmpty = cmts == null || cmts.isEmpty();
            if (isCmtsEmpty) {
                mVh.mCmtGroup.setVisibility(View.GONE);
            } else {
                mVh.mCmtGroup.setVisibility(View.VISIBLE);
                mVh.mCmtGroup.removeAllViews();
                // A cut writes the sublist back into the feed, so the feed keeps only the first 3
                // or 10 comments; e.g. 12 comments unlimited keep 10 and force the see-all link.
                if (mIsCommentLimited) {
                    if (cmts.size() > 3) {
                        cmts = cmts.subList(0, 3);
                        feed.setComments(cmts);
                        isShowAllComments = false;
                    }
                } else {
                    if (cmts.size() > 10) {
                        cmts = cmts.subList(0, 10);
                        feed.setComments(cmts);
                        isShowAllComments = false;
                    }

                }
                for (Comment cmt : cmts) {
                    // genCmtView returns null for a comment without a poster nickname, and such
                    // comments are left out.
                    View commentView = genCmtView(feed, cmt);
                    if (commentView != null) {
                        mVh.mCmtGroup.addView(commentView,
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
            }

            // Comments posted past the limit are drawn in a second group under the main one.
            boolean isCmtsMoreEmpty = mCmtsMore == null || mCmtsMore.isEmpty();
            if (isCmtsMoreEmpty) {
                mVh.mCmtGroupMore.setVisibility(View.GONE);
            } else {
                mVh.mCmtGroupMore.setVisibility(View.VISIBLE);
                mVh.mCmtGroupMore.removeAllViews();
                for (Comment cmtMore : mCmtsMore) {
                    View commentView = genCmtView(feed, cmtMore);
                    if (commentView != null) {
                        mVh.mCmtGroupMore.addView(commentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
                // Without the limit the more-comments list is emptied after drawing, so those
                // comments show for this one bind.
                if (!mIsCommentLimited) {
                    mCmtsMore.clear();
                }
            }
            // With more comments present the link hides when they plus 3 equal the count; e.g.
            // count 5 with 2 more hides it, count 6 with 2 more shows it.
            if (feed.getMoreComments().size() > 0) {
                if (feed.getMoreComments().size() + 3 == feed.getMindNote().getCommentCount()) {
                    mVh.mCheckAllComments.setVisibility(View.GONE);
                } else {
                    mVh.mCheckAllComments.setVisibility(View.VISIBLE);
                    mVh.mCheckAllComments.setOnClickListener(toDetailCommentListener);
                }
            } else {
                if (isShowAllComments) {
                    mVh.mCheckAllComments.setVisibility(View.GONE);
                } else {
                    mVh.mCheckAllComments.setVisibility(View.VISIBLE);
                    mVh.mCheckAllComments.setOnClickListener(toDetailCommentListener);
                }
            }

            // Both backgrounds hide only when the row has neither likes nor comments.
            mVh.mContentBg.setVisibility(isCmtsEmpty && isLikesEmpty ? View.GONE : View.VISIBLE);
            mVh.mCommentBg.setVisibility(isCmtsEmpty && isLikesEmpty ? View.GONE : View.VISIBLE);
            mVh.mLikeCount.setText(String.valueOf(feed.getMindNote().getPropCount()));
            mVh.mCmtCount.setText(String.valueOf(feed.getMindNote().getCommentCount()));
            // The share guide needs the note's guide flag, the store saying the guide has not been
            // used yet, and isDown set.
            if(feed.getMindNote().isShowGuide() && !UserGuideStore.getShowShareAnim() && isDown){
                // Made INVISIBLE first so it takes part in layout; the listener then runs on the
                // next layout pass, when its top is known.
                if (mVh.mGuideView.getVisibility() != View.VISIBLE) {
                    mVh.mGuideView.setVisibility(View.INVISIBLE);
                    mVh.mGuideView.setBackgroundResource(R.drawable.guide_to_share);
                    final ViewHolder holder = mVh;
                    mVh.mGuideView.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {
                                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(holder.mGuideView,
                                            "alpha", 0.0F, 1.0F);
                                    alphaAnimator.setInterpolator(new LinearInterpolator());
                                    alphaAnimator.setDuration(1300);
                                    alphaAnimator.addListener(new Animator.AnimatorListener() {

                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            // Only the first row keeps the guide, bobbing
                                            // endlessly between 1 dp and 10 dp above its top, 800
                                            // ms each way after a 130 ms delay; other rows hide
                                            // it.
                                            if (position == 0) {
                                                holder.mGuideView.setVisibility(View.VISIBLE);
                                                ObjectAnimator mTranslateAnimator = ObjectAnimator.ofFloat(
                                                        holder.mGuideView,
                                                        "y",
                                                        holder.mGuideView.getTop()
                                                                - Tool.dip2px(1),
                                                        holder.mGuideView.getTop()
                                                                - Tool.dip2px(1 + 9));
                                                mTranslateAnimator.setInterpolator(new LinearInterpolator());
                                                mTranslateAnimator.setDuration(800);
                                                mTranslateAnimator.setRepeatCount(-1);
                                                mTranslateAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                                mTranslateAnimator.setStartDelay(130);
                                                mTranslateAnimator.start();
                                                holder.mGuideAnimator = mTranslateAnimator;
                                            } else {
                                                holder.mGuideView.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                                    // The fade starts only for position 0; for other rows the end
                                    // callback never runs and the guide stays invisible.
                                    if (position == 0) {
                                        holder.mGuideView.setVisibility(View.VISIBLE);
                                        alphaAnimator.start();
                                    }
                                    // Removed after the first call so later layout passes do not
                                    // start the animations again.
                                    holder.mGuideView.getViewTreeObserver().
                                            removeGlobalOnLayoutListener(this);
                                }
                            });
                }
            }else{
                // Otherwise the guide is hidden and a running bob is cancelled, so a recycled row
                // does not keep animating.
                mVh.mGuideView.setVisibility(View.GONE);
                mVh.mGuideView.clearAnimation();
                if (mVh.mGuideAnimator != null) {
                    mVh.mGuideAnimator.cancel();
                    mVh.mGuideAnimator = null;
                }
            }
            // Read at bind time; every like tap ends in notifyDataSetChanged, which rebinds the
            // row, so the next tap sees the toggled value.
            boolean hasLike = hasLike(likes);
            // A note with id 0 gets greyed icons and no button actions. It returns here, before
            // the rest of the bindings, but after the extra-tag and check-status bindings above.
            if(feed.getMindNote().getId() == 0){
                mVh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
                mVh.mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
                mVh.mMoreIc.setBackgroundResource(R.drawable.ic_more_no);
                mVh.mLikeBtn.setOnClickListener(null);
                mVh.mCommentBtn.setOnClickListener(null);
                mVh.mThreeBtn.setOnClickListener(null);
                mVh.mMoreBtn.setOnClickListener(null);
                return  view;
            }

            mVh.mLikeIc.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked
                    : R.drawable.ic_mindfeed_like);
            mVh.mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
            mVh.mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);
            // Taking back or adding a like changes the feed and the count first; the request's
            // error handler reverses the change and redraws.
            mVh.mLikeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (hasLike) {
                        feed.cancelLike(ZZUser.getMe().getId());
                        feed.getMindNote().propCountMinus();
                        ContractAPI.cancelLike(feed.getMindNote().getId(),
                                new RequestResultListener() {

                                    @Override
                                    public void requestSuccess(String json) {
                                        // The stored likes of the note are removed only after the
                                        // server confirms.
                                        FindMindOption.getInstance().removeProps(
                                                feed.getMindNote().getId());
                                    }

                                    @Override
                                    public void requestError(VolleyError e) {
                                        // Puts back the like that was taken off before the request.
                                        feed.addLike(Like.createLike(ZZUser.getMe(),
                                                feed.getMindNote().getId()));
                                        feed.getMindNote().propCountPlus();
                                        notifyDataSetChanged();
                                    }
                                }, TAG);
                    } else {
                        final Like like = Like.createLike(ZZUser.getMe(), feed.getMindNote().getId());
                        feed.addLike(like);
                        feed.getMindNote().propCountPlus();
                        final String imUser = feed.getPublisher().getIMUser();
                        ContractAPI.likeFeed(like.getMindNoteId(), new RequestResultListener() {

                            @Override
                            public void requestSuccess(String json) {
                                // A true flag turns the response into a Like; a false flag leaves
                                // the local like as it is.
                                final DataBean bean = MindNoteAPI.oParse(json, "prop");
                                if (bean.mFlag) {
                                    new HiThread() {

                                        @Override
                                        public void run() {
                                            // Parsing, merging into the local like, storing and
                                            // the chat notice all run on this background thread.
                                            bean.mData = new Like((JSONObject) bean.mData);
                                            Like beanLike = (Like) bean.mData;
                                            beanLike.setPoster(ZZUser.getMe());
                                            like.onPostSucceed(beanLike);

                                            try {
                                                FindMindOption.getInstance().addProps(beanLike,
                                                        beanLike.getMindNoteId());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // Waits about one second after storing before sending
                                            // the like notice to the publisher.
                                            ChatPage.sendCommentOrLikeText("zz#msg#type#like#",
                                                    imUser);

                                        }

                                    }.start();
                                }

                            }

                            @Override
                            public void requestError(VolleyError e) {
                                feed.cancelLike(ZZUser.getMe().getId());
                                feed.getMindNote().propCountMinus();
                                notifyDataSetChanged();
                            }
                        }, TAG);
                    }
                    // Redraws at once for both branches, before the server answers.
                    notifyDataSetChanged();

                }
            });
            mVh.mCommentBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 添加评论
                    showPostCommentBar(feed, null);
                }
            });
            // Opens the report dialog for this note with the pact id and the note's user as the
            // reported id.
            mVh.mThreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContractComplaintDialog complaintDialog=new ContractComplaintDialog(mContext);
                    complaintDialog.setMindId(feed.getMindNote().getId());
                    complaintDialog.setPactId(mPactId);
                    complaintDialog.setReportedId(feed.getMindNote().getUserId());
                    complaintDialog.setCanceledOnTouchOutside(true);
                    complaintDialog.show();
                }
            });
            mVh.mThreeBtn.setVisibility(isHideComplaint?View.GONE:View.VISIBLE);
            final ViewHolder holder = mVh;
            mVh.mMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Saved so the delete flow, which runs later through the share dialog, knows
                    // which feed to remove.
                    mPopupWindowAttachedFeed = feed;

                    int checkinTime = mPopupWindowAttachedFeed.getCheckinTimes();
                    String habitName = mPopupWindowAttachedFeed.getHabit().getName();
                    long date = mPopupWindowAttachedFeed.getMindNote().getAddTime();
                    String picUrl = mPopupWindowAttachedFeed.getMindNote().getPicBig();
                    String conetent = mPopupWindowAttachedFeed.getMindNote().getNote();
                    String userName = mPopupWindowAttachedFeed.getPublisher().getNickName();
                    long userId = mPopupWindowAttachedFeed.getPublisher().getId();
                    long noteId = mPopupWindowAttachedFeed.getMindNote().getId();
                    Drawable drawable = null;

                    // The picture's drawable is taken only while the picture area is visible.
                    if (holder.mContentImage.getVisibility() == View.VISIBLE)
                        drawable = holder.mContentImage.getBackground();
                    ShareEntity entity = null;
                    if (drawable != null) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.toByteArray();
                        entity = new ShareEntity(checkinTime, habitName, date, picUrl,conetent, userName, userId, noteId);
                    } else
                        entity = new ShareEntity(checkinTime, habitName, date, picUrl, conetent,userName, userId, noteId);

                    // The button's background is cleared when the share dialog opens.
                    holder.mMoreBtn.setBackgroundDrawable(null);
                    final ShareNewDialog shareDialog =new ShareNewDialog(mContext,entity);
                    shareDialog.show();
                    shareDialog.setOnDeleteMindFeedListener(new ShareNewDialog.OnDeleteMindFeedListener() {
                        @Override
                        public void onDeleteListener() {
                            showDeleteFeedDialog(shareDialog);
                        }
                    });
                    // Opening the share dialog ends the guide for good: the store flag is set and
                    // the list redrawn, which hides the guide in every row.
                    if(feed.getMindNote().isShowGuide() && !UserGuideStore.getShowShareAnim()){
                        UserGuideStore.setShowShareAnim(true);
                        holder.mGuideView.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Confirms, then removes the feed locally before the server request; the share dialog is
     * dismissed when given.
     */
    private void showDeleteFeedDialog(final ShareNewDialog dialog) {
        TextViewDialog viewDialog = new TextViewDialog(mContext);
        viewDialog.setContentText(R.string.delete_feed_ask).setTitleText(R.string.delete_feed)
                   .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
            @Override
            public void onClick() {
                // Deletes the feed whose more button was tapped last. The field is read when the
                // confirm button is pressed. The list entry is removed before the server request
                // is made, and the listener is told only on success.
                final MindFeed deletedFeed = mPopupWindowAttachedFeed;
                // The index is taken before removal so a failed request can put the feed back in
                // place; it is -1 when the feed is no longer in the list.
                final int deletedIndex = mData.indexOf(deletedFeed);
                mData.remove(mPopupWindowAttachedFeed);
                if (dialog!= null) {
                    dialog.dismiss();
                }
                notifyDataSetChanged();
                ContractAPI.deleteFeed(mPopupWindowAttachedFeed.getMindNote().getId(),
                        mPopupWindowAttachedFeed.getMindNote().getCheckInId(),mPactId,new RequestResultListener() {
                            @Override
                            public void requestSuccess(String json) {
                                // Only on success is the listener given the check-in id, the
                                // refresh flag reset and a ContractHabitEvent posted.
                                if (mOnDeleteNoteListener != null) {
                                    mOnDeleteNoteListener.showAddImgNoteBtn(deletedFeed
                                            .getMindNote().getCheckInId());
                                }
                                UserGuideStore.setHasUserRefresh(false);
                                EventBus.getDefault().post(new ContractHabitEvent(true));
                            }

                            @Override
                            public void requestError(VolleyError e) {
                                // Puts the feed back only at an index still inside the list, e.g.
                                // index 4 in a list now of 4 adds it at the end; otherwise only
                                // the toast shows.
                                if (deletedIndex >= 0 && deletedIndex <= mData.size()) {
                                    mData.add(deletedIndex, deletedFeed);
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
     * Attaches the target feed and replied comment for the OK handler, clears old input, and shows
     * the reply hint only for a reply.
     */
    protected void showPostCommentBar(MindFeed feed, Comment beCommentedCmt) {
        CmtDataBean dataBean = new CmtDataBean();
        dataBean.mFeed = feed;
        dataBean.mBeCmtedCmt = beCommentedCmt;
        mPostCommentBar.setAttachedData(dataBean);
        mPostCommentBar.clearInput();
        if (beCommentedCmt != null) {
            // The hint format is filled with the replied comment's poster nickname.
            mPostCommentBar.setInputHint(String.format(
                    mContext.getString(R.string.reply_hint_fmt), beCommentedCmt.getPoster()
                            .getNickName()));
        } else {
            mPostCommentBar.setInputHint("");
        }
        mPostCommentBar.show();
    }

    /**
     * A null list, a null like or a like without a poster never matches. Matches by user id
     * against the current user.
     */
    private boolean hasLike(List<Like> likes) {
        if (likes == null) {
            return false;
        }
        for (Like like : likes) {
            if (like != null && like.getPoster() != null
                    && like.getPoster().getId() == ZZUser.getMe().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a framed avatar with the default image, then loads the poster's avatar, or the like's
     * own avatar url when the poster is null.
     */
    private View genLikeView(MindFeed feed, Like like) {
        ImageView imgView = new ImageView(mContext);
        imgView.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
        imgView.setImageResource(R.drawable.avatar_default);
        imgView.setPadding(Tool.dip2px(0.6F), Tool.dip2px(0.6F), Tool.dip2px(0.6F),
                Tool.dip2px(0.6F));
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (like.getPoster() != null) {
            ImageLoader.loadImage(like.getPoster().getAvatarSmall(),
                    imgView, null, true);
        } else {
            ImageLoader.loadImage(like.getAvatarSmall(), imgView, null, true);
        }

        return imgView;
    }

    /**
     * Returns null for a null comment or an empty poster nickname; callers skip null views.
     */
    private View genCmtView(final MindFeed feed, Comment cmt) {
        EditText content = null;
        if (cmt != null) {
            if (!TextUtils.isEmpty(cmt.getPoster().getNickName())) {
            } else {
                return null;
            }
        } else {
            return null;
        }

        // Builds the clickable poster name, then for an at-reply the at string and the clickable
        // replied user, then a colon and the comment text.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(SpStringUtil.genClickableUserName(mContext, cmt.getPoster(), ZZApplication
                .getContext().getResources().getColor(R.color.theme_color)));
        if (cmt.hasAt() && cmt.getBeAtUser() != null) {
            builder.append(mContext.getString(R.string.at));
            builder.append(SpStringUtil.genClickableUserName(mContext, cmt.getBeAtUser(),
                    ZZApplication
                            .getContext().getResources().getColor(R.color.theme_color)));
        }
        builder.append(": ");
        SpannableString spannableString = new SpannableString(cmt.getContent());
        // Tapping the text replies to someone else's comment and offers to delete one's own.
        spannableString.setSpan(new NoUnderLineClickableSpan() {
            @Override
            public void onClick(View view) {
                if (cmt.getPoster().getId() != ZZUser.getMe().getId()) {
                    showPostCommentBar(feed, cmt);
                } else {
                    showDeleteCommentDialog(feed, cmt);
                }
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        content = new EditText(mContext);
        content.setTextColor(mContext.getResources().getColor(R.color.calendar_day_color));
        content.setTextSize(14f);
        content.setPadding(0, 0, 0, Tool.dip2px(5f));
        content.setText(SmileyParser.replace(builder, content.getTextSize()));
        // The movement method lets the name and text spans receive taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setBackgroundDrawable(null);
        content.setCursorVisible(false);
        return content;
    }

    /**
     * Deletes locally first, then asks the server; a failed request leaves the comment removed.
     */
    private void showDeleteCommentDialog(final MindFeed feed, final Comment comment) {
        String deleteCmtHint = comment.getContent();
        // Long text is cut for the prompt; e.g. 20 chars becomes the first 15 plus the ellipsis
        // string.
        if (deleteCmtHint.length() > 15) {
            deleteCmtHint = deleteCmtHint.substring(0, 15)
                    + mContext.getString(R.string.ellipsis);
        }
        TextViewDialog dialog = new TextViewDialog(mContext);
        dialog.setContentText(String.format(mContext.getString(R.string.delete_comment_ask_fmt),
                deleteCmtHint)).setTitleText(R.string.delete_comment)
                .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        removeComment(feed, comment);
                        ContractAPI.deleteComment(comment.getId(), comment.getMindNoteId(),
                                new RequestResultListener() {

                                    @Override
                                    public void requestSuccess(String json) {
                                        // The stored copy is removed only after the server
                                        // confirms.
                                        FindMindOption.getInstance().removeComments(
                                                comment.getMindNoteId(), comment.getId());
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
    /**
     * One-button dialog with fixed text, opened from the question mark; it cannot be closed by
     * tapping outside, and its button only dismisses it.
     */
    private void showDialog(){
        final QDDialog qdDialog = new QDDialog(mContext);
        qdDialog.setCanceledOnTouchOutside(false);
        qdDialog.setOKBtnBackground(R.drawable.selector_team_dialog_btn);
        qdDialog.setDialogContent("这里是种子团队，种子背后的那些谁谁谁都在这里。为种友提供能量和答疑是我的第一任务。\n\n近期一大波以“一万种生活”为旗号栏目正在种子团队中生根发芽。一起去探索种子里的好习惯小故事 ，跟大神交流经验共享干货，与一万种生活即刻链接。\n\n种子团队已准备就绪，就等你来！");
        qdDialog.setOKBtnTextColor(Color.parseColor("#3dcc89"));
        qdDialog.setOKBtnContent("GET IT");
        qdDialog.setOnOKBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qdDialog.dismiss();
            }
        });
        qdDialog.show();
    }

    /**
     * Carries the target feed and the replied comment, null for a top-level one, from
     * showPostCommentBar to the bar's OK handler.
     */
    private static class CmtDataBean {
        public MindFeed mFeed;
        public Comment mBeCmtedCmt;
    }

    /**
     * Caches a row's views; stored as the row's tag so getView can reuse it.
     */
    private static class ViewHolder {
        public TextView mTreeIc;
        public TextView mTvExtraTag;

        public View mThreeBtn;

        public ImageView mAvatar;
        public  ImageView mAvatar_auth_v;

        public TextView mNickName;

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

        public View mContentBg; // 文字的背景

        public View mCommentBg; // 评论背景

        public TextView mCheckAllComments;

        public View mMoreLikeAvatar;

        public LinearLayout mOpGroup;

        public ImageView mQuestionMark;

        public LinearLayout mLayoutExtraTag;
        private TextView mCheckStatus;


        public View mGuideView;

        /**
         * Holds the running bob of the share guide so a later bind of this row can cancel it.
         */
        public ObjectAnimator mGuideAnimator;


    }

    public void setOnDeleteNoteListener(OnDeleteNoteListener listener) {
        mOnDeleteNoteListener = listener;
    }

    /**
     * Told the check-in id of a feed after its deletion succeeds.
     */
    public interface OnDeleteNoteListener {
        public void showAddImgNoteBtn(long checkinId);
    }

    public void setIsDown(boolean isDown){this.isDown = isDown;}
    public boolean getIsDown(){return isDown;}
    public boolean isHideComplaint() {
        return isHideComplaint;
    }
    public void setHideComplaint(boolean hideComplaint) {
        isHideComplaint = hideComplaint;
    }
    /**
     * Used by report dialogs and delete requests opened after this call.
     */
    public void setPactId(int pactId){mPactId=pactId;}

    // The comment leaves its feed, and the list is redrawn.
    private void removeComment(MindFeed feed, Comment comment) {
        // Redraws at once so the removal shows; callers send any server request themselves.
        feed.removeComment(comment);
        notifyDataSetChanged();
    }
}
