/*
 * Supplies the rows of a list of MindFeed posts: getView fills a recycled row, held by ViewHolder,
 * with the author, text, picture, likes and comments of one post, and wires its like, comment,
 * tree, share and delete controls. mType picks which server API family each action calls and which
 * row controls are hidden, and TAG travels with every request. Likes, comments and deletes first
 * change the feed in memory and redraw, then send the request; the callbacks confirm the change,
 * write it to the local store through FindMindOption, or undo it. The comment bar and the more
 * button hand state to later callbacks through the bar's attached CmtDataBean and the
 * mPopupWindowAttachedFeed field.
 */
package com.ralneria.zz.semsg.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.CommentDetailActivity;
import com.ralneria.zz.activity.FeedLikersActivity;
import com.ralneria.zz.activity.PhotoEditorActivity;
import com.ralneria.zz.activity.SimpleWebViewActivity;
import com.ralneria.zz.activity.TreeActivity;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.db.option.FindMindOption;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ShareEntity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.Comment;
import com.ralneria.zz.entity.mindnote.Like;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.doublehundredactivity.api.DoubleAPI;
import com.ralneria.zz.events.payactivity.api.PAYAPI;
import com.ralneria.zz.events.qaanddoonething.widget.dialog.QDDialog;
import com.ralneria.zz.events.readactivity.activity.JoinReadActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.localstore.MindNoteStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.semsg.entity.Notification;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BaseDropWindowAdapter;
import com.ralneria.zz.uiframework.widget.ListPopupWindow;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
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
import com.ralneria.zz.widget.dialog.ShareNewDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONObject;

public class MindAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, start activities and build dialogs. Several click handlers cast it to
     * Activity, so the adapter needs an Activity context for those paths.
     */
    private Context mContext;
    /**
     * Per instance, so each adapter's requests carry the tag it was built with.
     */
    private String TAG;
    /**
     * A single comment bar serves every post in the list; which post and which comment it answers
     * travel with it as attached data set in showPostCommentBar.
     */
    private BottomPostBar mPostCommentBar;
    /**
     * One listener shared by the extra-tag layout of every row; the note it acts on is read from
     * the clicked view's tag at click time, not captured per row.
     */
    private OnClickListener mListener;
    /**
     * Stored only for callers through setIsDown and getIsDown; no other code in this class reads
     * it.
     */
    private boolean isDown = false;
    /**
     * Largest number of like avatars a row shows; when a post has more likes, the trailing
     * overflow view is made visible. Computed once from the screen width in
     * initMaxCount4LikeGroup.
     */
    private int mMaxCount4LikeGroup;
    /**
     * Holds one of the Notification.TYPE_* values; it selects the API used for comments, likes and
     * deletes, and which row controls are hidden in getView.
     */
    private int mType;
    /**
     * Fetched from the system on the first copy and reused afterwards.
     */
    private ClipboardManager mClipboard;
    /**
     * Text of the content view last long-pressed; the copy menu puts this value on the clipboard.
     */
    private String mClipBoardText;
    private ListPopupWindow mCopyDropWindow;
    private OnDeleteNoteListener mOnDeleteNoteListener;
    /**
     * The post whose more button was clicked last. The share code and the delete dialog's
     * callbacks read it later, so it must be set before they run.
     */
    private MindFeed mPopupWindowAttachedFeed;
    private LoadingDialog mLoadingDialog;
    /**
     * Share card title for auction and read posts; set only by the three-argument setData, and
     * replaced by a fixed title when empty.
     */
    private String mShareTitle;
    private List<MindFeed> mData;
    /**
     * Image for the read share card; an empty value makes that card use a default picture.
     */
    private String mShareImage;

    private final static float SCALE_CONTENT_IMAGE = 1;

    /**
     * Order matters here: mContext is assigned before the comment bar, the loading dialog and the
     * copy popup are built from it.
     */
    public MindAdapter(Context context, int type, String tag) {
        TAG = tag;
        mType = type;
        initMaxCount4LikeGroup();
        mContext = context;
        mPostCommentBar = new BottomPostBar(mContext, false);
        mLoadingDialog = new LoadingDialog(mContext);
        mPostCommentBar.setOkBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed and then cleared before the empty check, so whitespace-only
                // text empties the box and shows the toast.
                String content = mPostCommentBar.getTextInput().trim();
                mPostCommentBar.clearInput();
                if (!TextUtils.isEmpty(content)) {
                    // The attached bean is set by showPostCommentBar, so this OK handler relies on
                    // the bar having been opened through that method.
                    CmtDataBean bean = (CmtDataBean) mPostCommentBar.getAttachedData();
                    Comment beCmtedCmt = bean.mBeCmtedCmt;
                    // A top-level comment has no replied-to poster and the id −1; a reply carries
                    // the poster and id of the comment it answers, plus the post's note id.
                    final Comment comment = Comment.createComment(ZZUser.getMe(),
                            beCmtedCmt == null ? null : beCmtedCmt.getPoster(),
                            beCmtedCmt == null ? -1 : beCmtedCmt.getId(), bean.mFeed.getMindNote().getId(), content);

                    // Optimistic update: the comment and count show right away. A failed request
                    // takes them back.
                    bean.mFeed.addComment(comment);
                    bean.mFeed.getMindNote().commentCountPlus();
                    final String imUser = bean.mFeed.getPublisher().getIMUser();
                    bean.mFeed.getMindNote().getArticleId();
                    // The list is redrawn before the request so the new comment and count show at
                    // once; commentFeed's callbacks later confirm or remove it.
                    notifyDataSetChanged();
                    commentFeed(content, comment, imUser, bean.mFeed);

                    mPostCommentBar.dismiss();
                } else {
                    Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT).show();
                }
            }
        });
        initPopupWindow();
        // Only the extra-tag layout id is handled; a click on any other view id falls through and
        // does nothing.
        mListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_extra_tag: {
                        // The note was put into the view's tag under this key during getView, so
                        // the handler acts on the post the row shows now even after the row was
                        // recycled.
                        MindNote note = (MindNote) v.getTag(R.string.tag_community_extra_tag);
                        if (note != null) {
                            switch (note.getSourceType()) {
                                // Source type 8 opens the reading activity with the note's source
                                // id and logs an analytics event; every other source type does
                                // nothing.
                                case 8:
                                    Intent intent8 = new Intent(mContext, JoinReadActivity.class);
                                    intent8.putExtra("extra_from_checkin", true);
                                    intent8.putExtra("activity_id",note.getSourceId());
                                    mContext.startActivity(intent8);
                                    //友盟统计
                                    MobclickAgent.onEvent(mContext, "READ_MIND_NOTE_SUFFIX");
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sends a new comment to the API matching mType. Each success goes to commentSuccess, each
     * failure removes the local comment and shows a toast; an mType with no case here sends no
     * request and leaves the local comment in place.
     */
    private void commentFeed(String content, final Comment comment, final String imUser, final MindFeed feed) {
        switch (mType) {
            case Notification.TYPE_AUCTION:
                // The auction, read and help calls take the post's note id, the text and the
                // replied-to id; the mind call below takes the note id stored on the comment
                // itself.
                AuctionAPI.auctionComment(feed.getMindNote().getId(), content, comment.getBeCommentedId(), new RequestResultListener() {
                    @Override
                    public void requestSuccess(String response) {
                        commentSuccess(response, comment, imUser);
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        removeComment(feed, comment);
                        Tool.showToast("评论失败");
                    }
                }, TAG);
                break;
            case Notification.TYPE_MIND:
                MindNoteAPI.commentFeed(comment.getMindNoteId(),
                        comment.getBeCommentedId(), content, new RequestResultListener() {
                            @Override
                            public void requestSuccess(String response) {
                                commentSuccess(response, comment, imUser);
                            }

                            @Override
                            public void requestError(VolleyError error) {
                                removeComment(feed, comment);
                                Tool.showToast("评论失败");
                            }
                        }, TAG);
                break;
            case Notification.TYPE_READ:
                ReadAPI.studyComment(feed.getMindNote().getId(), content, comment.getBeCommentedId(), new RequestResultListener() {
                    @Override
                    public void requestSuccess(String response) {
                        commentSuccess(response, comment, imUser);
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        removeComment(feed, comment);
                        Tool.showToast("评论失败");
                    }
                }, TAG);
                break;
            case Notification.TYPE_HELP:
                PAYAPI.warsComment(feed.getMindNote().getId(), content, comment.getBeCommentedId(), new RequestResultListener() {
                    @Override
                    public void requestSuccess(String response) {
                        commentSuccess(response, comment, imUser);
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        removeComment(feed, comment);
                        Tool.showToast("评论失败");
                    }
                }, TAG);
                break;
            case Notification.TYPE_TEAM:
                // The team call also needs the current user's id and the note's article id besides
                // the note and replied-to ids.
                DoubleAPI.articleCommentComment(ZZUser.getMe().getId(), feed.getMindNote().getArticleId(), feed.getMindNote().getId(), comment.getBeCommentedId(), content, new RequestResultListener() {
                    @Override
                    public void requestSuccess(String response) {
                        commentSuccess(response, comment, imUser);
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        removeComment(feed, comment);
                        Tool.showToast("评论失败");
                    }
                }, TAG);
        }
    }

    /**
     * Shared success path for every comment API. When the parsed flag is false nothing else
     * happens and the local comment stays as it was posted.
     */
    private void commentSuccess(String response, final Comment comment, final String imUser) {
        final DataBean bean = MindNoteAPI.parseCommentFeed(response);
        if (bean.mFlag) {
            final Comment beanComment = (Comment) bean.mData;
            // The server's copy is given the current user as poster before it is merged into the
            // comment already shown.
            beanComment.setPoster(ZZUser.getMe());
            // Copies the server's version into the comment object already shown in the list, on
            // the main thread where the rows read it.
            comment.onPostSucceed(beanComment);
            notifyDataSetChanged();
            // The store write, a one-second pause and the chat notice run on a separate thread; a
            // failed store write is only printed and does not stop the notice.
            new HiThread() {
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
                    // The notice goes to the replied-to user's IM id when the comment targets
                    // someone, otherwise to the publisher's IM id captured when the comment was
                    // posted.
                    ChatPage.sendCommentOrLikeText("zz#msg#type#comment#", comment.getBeAtUser() == null ? imUser : comment.getBeAtIMUserId());
                }
            }.start();
        }
    }

    /**
     * @return the data
     */
    public List<MindFeed> getData() {
        // Returns the adapter's own list, so a caller's changes to it appear on the next
        // notifyDataSetChanged.
        return mData;
    }

    /**
     * Builds the long-press menu from the textview_op_copy string array; only the item at position
     * 0 does anything, copying mClipBoardText to the clipboard and showing a toast.
     */
    private void initPopupWindow() {
        mCopyDropWindow = new ListPopupWindow(mContext) {
            @Override
            public BaseAdapter createListAdapter() {
                return new BaseDropWindowAdapter(getContext(), getContext().getResources().getStringArray(R.array.textview_op_copy));
            }
        };
        mCopyDropWindow.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    if (mClipboard != null) {
                        mClipboard.setText(mClipBoardText);
                    } else {
                        // First copy: the clipboard service is fetched and kept, so later copies
                        // take the branch above.
                        mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        mClipboard.setText(mClipBoardText);
                    }
                    Tool.showToast(mContext.getString(R.string.text_copy_already));
                }
            }
        });
    }

    private void initMaxCount4LikeGroup() {
        // The width left after 119 dp is divided by 33.2 dp per avatar slot, with integer
        // division. If dip2px gives 357 and 100 on a 1080-px screen, the limit is (1080 − 357) /
        // 100 = 7.
        mMaxCount4LikeGroup = (Tool.getScreenW() - Tool.dip2px(119)) / Tool.dip2px(33.2f);
    }

    /**
     * Replaces the list without copying it; nothing is redrawn here.
     */
    public void setData(List<MindFeed> data) {
        mData = data;
    }

    /**
     * Same as setData(list) but also keeps the share title and image used by the auction and read
     * share cards.
     */
    public void setData(List<MindFeed> data, String shareTitle, String shareImage) {
        mData = data;
        mShareTitle = shareTitle;
        mShareImage = shareImage;
    }

    public void addData(List<MindFeed> data) {
        // Appends in place only when a list is already set and the new one is not null; otherwise
        // nothing changes. mData must be a list that allows addAll.
        if (mData != null && data != null) {
            mData.addAll(data);
        }
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        // An unset list counts as empty, so the list shows no rows before setData.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        // Positions at or past the end yield null, which getView turns into a blank view.
        return mData != null && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // The id is the item's hashCode, so it is not a list position and two equal feeds get the
        // same id; a missing item gets 0.
        return item == null ? 0 : item.hashCode();
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the layout file.
     *
     * @param position    The position of the item within the adapter's data set of the item whose
     *                    view we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible
     *                    to convert this view to display the correct data, this method can create
     *                    a new view. Heterogeneous lists can specify their number of view types,
     *                    so that this View is always of the right type (see {@link #getViewTypeCount()}
     *                    and {@link #getItemViewType(int)}).
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows carry their ViewHolder in the view tag; new rows inflate lvi_mindfeed2
        // without a parent and bind a fresh holder, which is stored as the tag.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lvi_mindfeed2, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }

        final MindFeed feed = (MindFeed) getItem(position);
        if (feed == null) {
            // A missing feed gets a blank, untagged view in place of the row, and the holder found
            // above goes unused.
            convertView = new View(mContext);
        } else {

            // Publisher type 2 shows the badge; INVISIBLE instead of GONE keeps the space, so the
            // avatar area keeps the same layout either way.
            if (feed.getPublisher().getType() == 2) {
                holder.mAvatarAuthV.setVisibility(View.VISIBLE);
            } else {
                holder.mAvatarAuthV.setVisibility(View.INVISIBLE);
            }
            int type = feed.getMindNote().getSeedType();
            // For this one publisher id, seed types TWO and THREE hide the action, like and
            // comment areas; every other post shows them. The section further down repeats the
            // same test.
            if (feed.getPublisher().getId() == 676501L) {
                // The | operator evaluates both comparisons; since they are plain comparisons, the
                // result is the same as with ||.
                if (type == MindNote.TYPE_TWO | type == MindNote.TYPE_THREE) {
                    holder.mOpGroup.setVisibility(View.GONE);
                    holder.mLikeGroup.setVisibility(View.GONE);
                    holder.mCommentTextBg.setVisibility(View.GONE);
                } else {
                    holder.mOpGroup.setVisibility(View.VISIBLE);
                    holder.mLikeGroup.setVisibility(View.VISIBLE);
                    holder.mCommentTextBg.setVisibility(View.VISIBLE);
                }
            } else {
                holder.mOpGroup.setVisibility(View.VISIBLE);
                holder.mLikeGroup.setVisibility(View.VISIBLE);
                holder.mCommentTextBg.setVisibility(View.VISIBLE);
            }

            // The default avatar is set first, so a recycled row does not keep showing the
            // previous author while the new picture loads.
            holder.mAvatar.setImageResource(R.drawable.avatar_default);
            // set avatar
            ImageLoader.loadImage(feed.getPublisher().getAvatarSmall(),
                    holder.mAvatar, new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);

            // Other users' avatars fetch that user's profile and then open their page; the current
            // user's own avatar gets a null listener, which also removes one left over from a
            // recycled row.
            holder.mAvatar.setOnClickListener(feed.getPublisher().getId() != ZZUser.getMe().getId() ?
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mLoadingDialog.show();
                            getUserInfo(feed.getPublisher().getId());
                        }
                    } : null);

            // set nickname
            holder.mNickname.setText(SpStringUtil.genClickableUserName(
                    mContext, feed.getPublisher(), ZZApplication.getContext().getResources().getColor(R.color.text_color_second)));
            // LinkMovementMethod is needed for the clickable span inside the name to receive taps.
            holder.mNickname.setMovementMethod(LinkMovementMethod.getInstance());

            // set habit name
            holder.mHabitName.setText(SpStringUtil.genClickableHabitName(mContext, feed.getHabit()));
            holder.mHabitName.setMovementMethod(LinkMovementMethod.getInstance());

            // set post time
            holder.mPostTime.setText(ZZTool.timeDateFmtNoTime(feed.getMindNote().getAddTime()));


            // set check count
            holder.mCheckCount.setText(String.format(Tool.getString(R.string.daycount_fmt), feed.getCheckinTimes()));

            List<Like> likes = feed.getLikes();
            List<Comment> cmts = feed.getComments();
            // True when there is no comment list or it already holds at least the note's comment
            // count: 3 loaded with a count of 3 gives true, 3 loaded with a count of 10 gives
            // false and shows the see-all link.
            final boolean allCommentsLoaded = cmts == null || cmts.size() >= feed.getMindNote().getCommentCount();

            final OnClickListener toDetailPageListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SimpleWebViewActivity.class);
                    intent.putExtra("url_webview", feed.getMindNote().getUrl());
                    intent.putExtra("url_title", feed.getMindNote().getURLTitle());
                    mContext.startActivity(intent);
                }
            };

            final OnClickListener toDetailCommentListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Extra comments are cleared and the feed is handed over through the
                    // application's transporter before the detail page starts; the intent itself
                    // carries only the ids.
                    feed.clearMoreComment();
                    ((ZZApplication) ((Activity) mContext).getApplication()).getMindFeedTransporter().push(feed);
                    Intent intent = new Intent(mContext, CommentDetailActivity.class);
                    intent.putExtra("extra_target_user_id", feed.getPublisher().getId());
                    intent.putExtra("extra_habit_id", feed.getHabit().getId());
                    intent.putExtra("extra_mind_note_id", feed.getMindNote().getId());
                    mContext.startActivity(intent);

                    //友盟统计
                    MobclickAgent.onEvent(mContext, "VIEW_OPTION_OTHERS");
                }
            };

            // Stays null when the note has no big picture; setting a null listener later removes
            // any tap action left on a recycled view.
            OnClickListener toDetailPageListener2 = null;
            if (!TextUtils.isEmpty(feed.getMindNote().getPicBig())) {
                toDetailPageListener2 = new OnClickListener() {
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
                holder.mContentImage.setVisibility(View.GONE);
            } else {
                holder.mContentImage.setVisibility(View.VISIBLE);

                // The picture is loaded only while the view has no background; the placeholder set
                // on the next line means later binds of this same view do not start a new load.
                if (holder.mContentImage.getBackground() == null) {
                    holder.mContentImage.setBackgroundResource(R.drawable.bg_bigimage);
                    ImageLoader.loadImage(feed.getMindNote().getPicBig(), holder.mContentImage, null, false,
                            new ImageLoader.OnImageDisplayedListener() {
                                @Override
                                public void onImageDisplayed(View view, int cacheType) {
                                    // The new height keeps the picture's aspect at the screen
                                    // width minus 20 dp: with 1020 px to fill and an 800×600
                                    // drawable, 1020 × 600 / 800 = 765 px. The sizes are read from
                                    // the view's background drawable.
                                    ViewGroup.LayoutParams params = view.getLayoutParams();
                                    Drawable background = view.getBackground();
                                    params.height = (int) ((Tool.getScreenW() - Tool.dip2px(20))
                                            * ((float) background.getIntrinsicHeight() / background.getIntrinsicWidth()));
                                }
                            });
                }

                holder.mContentImage.setOnClickListener(toDetailPageListener2);
            }

            // The question mark shows only for non-zero seed types while the stored first-show
            // flag is true; a tap opens the intro dialog, stores false and hides the mark.
            if (type != 0 && MindNoteStore.getZZTeamActivityFirstShow()) {
                holder.mOfficalQuestionMark.setVisibility(View.VISIBLE);
                holder.mOfficalQuestionMark.setImageResource(R.drawable.question_mark);
                holder.mOfficalQuestionMark.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog();
                        MindNoteStore.saveZZTeamActivityFirstShow(false);
                        holder.mOfficalQuestionMark.setVisibility(View.GONE);
                    }
                });
            } else {
                holder.mOfficalQuestionMark.setVisibility(View.GONE);
            }

            holder.mCheckAllContent.setVisibility(View.VISIBLE);
            // The see-more link is reset to its text and grey color on every bind; both branches
            // below then set it to GONE.
            holder.mCheckAllContent.setText("查看更多");
            holder.mCheckAllContent.setTextColor(Color.rgb(0xad, 0xb2, 0xbb));
            if (TextUtils.isEmpty(feed.getMindNote().getNote())) {
                holder.mContent.setVisibility(View.GONE);
                holder.mCheckAllContent.setVisibility(View.GONE);
            } else {
                holder.mContent.setVisibility(View.VISIBLE);
                String content = feed.getMindNote().getNote();
                holder.mCheckAllContent.setVisibility(View.GONE);
                // Smiley codes in the note become images sized from the content view's current
                // text size.
                holder.mContent.setText(SmileyParser.replaceMiddle(content, holder.mContent.getTextSize()));
                holder.mContent.setOnClickListener(toDetailPageListener2);
                // A long press stores the text and opens the copy menu below it, shifted right by
                // a third of the screen width.
                holder.mContent.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        mClipBoardText = ((TextView) view).getText().toString();
                        mCopyDropWindow.showAsDropDown(view, ZZTool.getScreenW() / 3, 0);
                        // Returning true consumes the long click, so the click listener does not
                        // also run when the finger lifts.
                        return true;
                    }
                });
            }


            // Likes, comments and buttons are filled for every publisher except the one id tested
            // above, and for that one only with seed type ONE or ZERO; types TWO and THREE skip
            // this whole section.
            if (feed.getPublisher().getId() != 676501L | (type == MindNote.TYPE_ONE | type == MindNote.TYPE_ZERO)) {
                boolean isLikesEmpty = likes == null || likes.isEmpty();
                if (isLikesEmpty) {
                    holder.mLikeGroup.setVisibility(View.GONE);
                } else {
                    holder.mLikeGroup.setVisibility(View.VISIBLE);
                    // Keeps the first child and the last one, the overflow view toggled below, and
                    // removes the avatars from the previous bind. The layout must hold at least
                    // those two children.
                    holder.mLikeGroup.removeViews(1, holder.mLikeGroup.getChildCount() - 2);

                    // With 10 likes and a limit of 7, seven avatars are added and the overflow
                    // view is shown; with 4 likes, four are added and it is hidden.
                    int count = Math.min(likes.size(), mMaxCount4LikeGroup);
                    for (int i = 0; i < count; i++) {
                        Like like = likes.get(i);
                        LayoutParams params = new LayoutParams(Tool.dip2px(26), Tool.dip2px(26));
                        params.setMargins(0, 0, Tool.dip2px(6), 0);
                        if (like != null) {
                            // Index i + 1 places each avatar after the kept first child and before
                            // the overflow view; null likes are skipped.
                            holder.mLikeGroup.addView(genLikeView(like), i + 1, params);
                        }
                    }

                    if (likes.size() <= mMaxCount4LikeGroup) {
                        holder.mLikeGroup.getChildAt(holder.mLikeGroup.getChildCount() - 1)
                                .setVisibility(View.INVISIBLE);
                    } else {
                        holder.mLikeGroup.getChildAt(holder.mLikeGroup.getChildCount() - 1).setVisibility(
                                View.VISIBLE);
                    }

                    // Tapping anywhere on the like row opens the list of likers for this note.
                    holder.mLikeGroup.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, FeedLikersActivity.class);
                            intent.putExtra("mind_note_id", feed.getMindNote().getId());
                            mContext.startActivity(intent);
                        }
                    });
                }

                boolean isCommentsEmpty = cmts == null || cmts.isEmpty();
                if (isCommentsEmpty) {
                    holder.mCommentsGroup.setVisibility(View.GONE);
                } else {
                    holder.mCommentsGroup.setVisibility(View.VISIBLE);
                    // The comment views are rebuilt on every bind, because a recycled row still
                    // holds the comments of another post.
                    holder.mCommentsGroup.removeAllViews();
                    for (Comment cmt : cmts) {
                        // genCmtView returns null for comments it cannot show, and those are left
                        // out.
                        View item = genCmtView(feed, cmt);
                        if (item != null) {
                            holder.mCommentsGroup.addView(item, new ViewGroup.LayoutParams(
                                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        }
                    }
                }

                // When extra comments were fetched, the link hides once their number plus 3 equals
                // the note's comment count, e.g. 5 extra with a count of 8; otherwise it opens the
                // detail page.
                if (feed.getMoreComments().size() > 0) {
                    if (feed.getMoreComments().size() + 3 == feed.getMindNote().getCommentCount()) {
                        holder.mCheckAllComments.setVisibility(View.GONE);
                    } else {
                        holder.mCheckAllComments.setVisibility(View.VISIBLE);
                        holder.mCheckAllComments.setOnClickListener(toDetailCommentListener);
                    }
                } else {
                    if (allCommentsLoaded) {
                        holder.mCheckAllComments.setVisibility(View.GONE);
                    } else {
                        holder.mCheckAllComments.setVisibility(View.VISIBLE);
                        holder.mCheckAllComments.setOnClickListener(toDetailCommentListener);
                    }
                }
                // Both background areas are hidden only when the post has neither likes nor
                // comments.
                holder.mFindTextBg.setVisibility(isCommentsEmpty && isLikesEmpty ? View.GONE : View.VISIBLE);
                holder.mCommentTextBg.setVisibility(isCommentsEmpty && isLikesEmpty ? View.GONE : View.VISIBLE);

                // set like, comment count
                holder.mTvLikeCount.setText("" + feed.getMindNote().getPropCount());
                holder.mTvCommentCount.setText("" + feed.getMindNote().getCommentCount());

                // Captured at bind time; every like and unlike path redraws the list, so the next
                // bind captures the new state before the next tap.
                final boolean hasLike = hasLike(likes);

                // A note id of 0 gets greyed icons and no button listeners, and the method returns
                // here, before the mType-specific setup and the extra-tag setup.
                if (feed.getMindNote().getId() == 0) {
                    holder.mIcLike.setBackgroundResource(R.drawable.ic_like_no);
                    holder.mIcComment.setBackgroundResource(R.drawable.ic_comment_no);
                    holder.mIcTree.setBackgroundResource(R.drawable.ic_tree_no);
                    holder.mIcMore.setBackgroundResource(R.drawable.ic_more_no);
                    holder.mBtnLike.setOnClickListener(null);
                    holder.mBtnComment.setOnClickListener(null);
                    holder.mBtnTree.setOnClickListener(null);
                    holder.mBtnMore.setOnClickListener(null);
                    return convertView;
                } else {
                    holder.mIcLike.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked
                            : R.drawable.ic_mindfeed_like);
                    holder.mIcComment.setBackgroundResource(R.drawable.ic_mindfeed_comment);
                    holder.mIcTree.setBackgroundResource(R.drawable.ic_mindfeed_tree);
                    holder.mIcMore.setBackgroundResource(R.drawable.ic_mindfeed_more);

                    // Auction and read posts hide the tree button and habit details; fight posts
                    // show the tree icon as share; help posts hide more and show the service name;
                    // team posts depend on the article type.
                    if (mType == Notification.TYPE_AUCTION | mType == Notification.TYPE_READ) {
                        holder.mBtnTree.setVisibility(View.GONE);
                        holder.mInsist.setVisibility(View.GONE);
                        holder.mHabitName.setVisibility(View.GONE);
                        holder.mCheckCount.setVisibility(View.GONE);
                    } else if (mType == Notification.TYPE_FIGHT) {
                        holder.mIcTree.setBackgroundResource(R.drawable.ic_mindfeed_share);
                    } else if (mType == Notification.TYPE_HELP) {
                        holder.mBtnTree.setVisibility(View.GONE);
                        holder.mBtnMore.setVisibility(View.GONE);
                        holder.mCheckCount.setVisibility(View.GONE);
                        holder.mHabitName.setVisibility(View.GONE);
                        holder.mInsist.setText(feed.getMindNote().getServiceName());
                    } else if (mType == Notification.TYPE_TEAM) {
                        int articleType = feed.getMindNote().getArticleType();
                        // Article type 2 keeps the tree button as a share button; other team
                        // articles hide tree and more along with the habit details.
                        if (articleType == 2) {
                            holder.mInsist.setVisibility(View.GONE);
                            holder.mHabitName.setVisibility(View.GONE);
                            holder.mCheckCount.setVisibility(View.GONE);
                            holder.mBtnMore.setVisibility(View.GONE);
                            holder.mIcTree.setBackgroundResource(R.drawable.ic_mindfeed_share);//设置分享按钮
                        } else {
                            holder.mBtnTree.setVisibility(View.GONE);
                            holder.mBtnTree.setVisibility(View.GONE);
                            holder.mBtnMore.setVisibility(View.GONE);
                            holder.mInsist.setVisibility(View.GONE);
                            holder.mHabitName.setVisibility(View.GONE);
                            holder.mCheckCount.setVisibility(View.GONE);
                        }
                    }

                    holder.mBtnLike.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Toggles the like. The local feed and count change first, and a failed
                            // request takes the change back.
                            if (hasLike) {
                                // Unlike path: the current user's like and one count are removed
                                // locally first; success removes the props entry from the store,
                                // failure puts the like back through restoreLike.
                                feed.cancelLike(ZZUser.getMe().getId());
                                feed.getMindNote().propCountMinus();

                                switch (mType) {
                                    case Notification.TYPE_AUCTION:
                                        AuctionAPI.cancelAuctionProp(feed.getMindNote().getId(), new RequestResultListener() {
                                            @Override
                                            public void requestSuccess(String response) {
                                                FindMindOption.getInstance().removeProps(feed.getMindNote().getId());
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                restoreLike(feed);
                                            }
                                        }, TAG);
                                        break;
                                    case Notification.TYPE_MIND:
                                        MindNoteAPI.cancelLike(feed.getMindNote().getId(), new RequestResultListener() {
                                            @Override
                                            public void requestSuccess(String response) {
                                                FindMindOption.getInstance().removeProps(feed.getMindNote().getId());
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                restoreLike(feed);
                                            }
                                        }, TAG);
                                        break;
                                    case Notification.TYPE_READ:
                                        ReadAPI.cancelStudyProp(feed.getMindNote().getId(), new RequestResultListener() {
                                            @Override
                                            public void requestSuccess(String response) {
                                                FindMindOption.getInstance().removeProps(feed.getMindNote().getId());
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                restoreLike(feed);
                                            }
                                        }, TAG);
                                        break;
                                    case Notification.TYPE_HELP:
                                        PAYAPI.cancelWaresProp(feed.getMindNote().getId(), new RequestResultListener() {
                                            @Override
                                            public void requestSuccess(String response) {
                                                FindMindOption.getInstance().removeProps(feed.getMindNote().getId());
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                restoreLike(feed);
                                            }
                                        }, TAG);
                                        break;
                                    case Notification.TYPE_TEAM:
                                        DoubleAPI.cancelArticleCommentProp(ZZUser.getMe().getId(), feed.getMindNote().getArticleId(), feed.getMindNote().getId(), new RequestResultListener() {
                                            @Override
                                            public void requestSuccess(String response) {
                                                FindMindOption.getInstance().removeProps(feed.getMindNote().getId());
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                restoreLike(feed);
                                            }
                                        }, TAG);
                                        break;
                                }
                            } else {
                                // Like path: a local Like is added first; success merges the
                                // server's copy in propSuccess, failure removes it again through
                                // takeBackLike.
                                final Like like = Like.createLike(ZZUser.getMe(), feed.getMindNote().getId());
                                feed.addLike(like);
                                feed.getMindNote().propCountPlus();
                                final String imUser = feed.getPublisher().getIMUser();

                                switch (mType) {
                                    case Notification.TYPE_AUCTION:
                                        AuctionAPI.propAuctionNote(like.getMindNoteId(), new RequestResultListener() {
                                            @Override
                                            public void requestSuccess(String response) {
                                                propSuccess(response, like, imUser);
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                takeBackLike(feed);
                                            }
                                        }, TAG);
                                        // The auction case redraws and returns here; the other
                                        // cases reach the shared redraw after the switch, and an
                                        // mType with no case redraws and returns without a
                                        // request.
                                        notifyDataSetChanged();
                                        return;
                                    case Notification.TYPE_MIND:
                                        MindNoteAPI.likeFeed(like.getMindNoteId(), new RequestResultListener() {
                                            @Override
                                            public void requestSuccess(String response) {
                                                propSuccess(response, like, imUser);
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                takeBackLike(feed);
                                            }
                                        }, TAG);
                                        break;
                                    case Notification.TYPE_TEAM:

                                        DoubleAPI.propArticleComment(ZZUser.getMe().getId(), feed.getMindNote().getArticleId(), feed.getMindNote().getId(), new RequestResultListener() {
                                            @Override
                                            public void requestSuccess(String response) {
                                                propSuccess(response, like, imUser);
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                takeBackLike(feed);
                                            }
                                        }, TAG);
                                        break;
                                    case Notification.TYPE_READ:
                                        ReadAPI.propStudyNote(feed.getMindNote().getId(), new RequestResultListener() {
                                            @Override
                                            public void requestSuccess(String response) {
                                                propSuccess(response, like, imUser);
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                takeBackLike(feed);
                                            }
                                        }, TAG);
                                        break;
                                    case Notification.TYPE_HELP:
                                        PAYAPI.propWaresNote(feed.getMindNote().getId(), new RequestResultListener() {
                                            @Override
                                            public void requestSuccess(String response) {
                                                propSuccess(response, like, imUser);
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                takeBackLike(feed);
                                            }
                                        }, TAG);
                                        break;
                                    default:
                                        notifyDataSetChanged();
                                        return;
                                }
                            }
                            // Reached by every unlike and by the like cases that break, so the row
                            // rebinds with the new icon, count and captured like state.
                            notifyDataSetChanged();
                        }
                    });
                    holder.mBtnComment.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null replied-to comment makes the bar post a top-level comment on
                            // this post.
                            showPostCommentBar(feed, null);
                        }
                    });
                    holder.mBtnTree.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Team posts of article type 2 open a share card, mind posts open the
                            // habit tree page, and other types do nothing on tap.
                            if (mType == Notification.TYPE_TEAM) {
                                int articleType = feed.getMindNote().getArticleType();
                                if (articleType == 2) {
                                    String mNotePic = feed.getMindNote().getPicSmall();
                                    OfficialActivity officaltry = new OfficialActivity();
                                    if (!TextUtils.isEmpty(mNotePic)) {
                                        officaltry.picture = feed.getMindNote().getPicSmall();
                                    } else if (TextUtils.isEmpty(mNotePic)) {
                                        officaltry.picture = "http://203.0.113.10/app/public/uploads/share/share_app.png";
                                    } else {
                                        officaltry.picture = mNotePic;
                                    }
                                    officaltry.title = "";
                                    // The card text is the publisher's nickname followed by a
                                    // fixed phrase, and its link carries the activity id and the
                                    // note id.
                                    officaltry.text = feed.getPublisher().getNickName() + "完成了本期尝试";
                                    officaltry.url = "http://api.service.example/app/v2.php/Article/shareLittleThingNote"
                                            + "?article_id=" + feed.getMindNote().getActivityId()
                                            + "&&article_note_id=" + feed.getMindNote().getId();
                                    ShareDialog shareDialog = new ShareDialog(mContext, officaltry, 2);
                                    shareDialog.show();
                                }
                            } else if (mType == Notification.TYPE_MIND) {
                                Intent intent = new Intent(mContext, TreeActivity.class);
                                intent.putExtra("extra_user_id", feed.getPublisher().getId());
                                intent.putExtra("extra_habit_id", feed.getHabit().getId());
                                intent.putExtra("extra_checkin_times", feed.getCheckinTimes());
                                intent.putExtra("extra_habit_name", feed.getHabit().getName());
                                mContext.startActivity(intent);
                            }

                        }
                    });

                    final ViewHolder capturedHolder = holder;
                    holder.mBtnMore.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recorded before the switch so the mind share code below and the
                            // delete confirmation both use this post.
                            mPopupWindowAttachedFeed = feed;
                            switch (mType) {
                                case Notification.TYPE_AUCTION:
                                    OfficialActivity officalAuction = new OfficialActivity();
                                    // Without a title from setData, the auction card uses a fixed
                                    // title; its picture falls back to a default when the note has
                                    // no small picture.
                                    officalAuction.title = TextUtils.isEmpty(mShareTitle) ? "脑洞对抗赛" : mShareTitle;
                                    officalAuction.text = "「" + feed.getPublisher().getNickName() + "」参加了脑洞对抗赛，脑洞半径增加23.333%";
                                    officalAuction.url = "http://api.service.example/app/v2.php/Auction/shareAuctionNote" +
                                            "?activity_id=" + feed.getMindNote().getActivityId() +
                                            "&activity_note_id=" + feed.getMindNote().getId();
                                    officalAuction.picture = TextUtils.isEmpty(feed.getMindNote().getPicSmall()) ?
                                            "http://203.0.113.10/app/public/uploads/share/share_app.png" :
                                            feed.getMindNote().getPicSmall();
                                    // True when the current user is the note's publisher.
                                    officalAuction.shareIsMe = feed.getPublisher().getId() == ZZUser.getMe().getId();
                                    new ShareDialog(mContext, officalAuction, false, 2).show();
                                    break;
                                case Notification.TYPE_MIND:
                                    int checkinTimes = mPopupWindowAttachedFeed.getCheckinTimes();
                                    String habitName = mPopupWindowAttachedFeed.getHabit().getName();
                                    long checkInTime = mPopupWindowAttachedFeed.getMindNote().getAddTime();
                                    String picUrl = mPopupWindowAttachedFeed.getMindNote().getPicBig();
                                    String conetent = mPopupWindowAttachedFeed.getMindNote().getNote();
                                    String userName = mPopupWindowAttachedFeed.getPublisher().getNickName();
                                    long publisherId = mPopupWindowAttachedFeed.getPublisher().getId();
                                    long mindNoteId = mPopupWindowAttachedFeed.getMindNote().getId();
                                    Drawable d = null;
                                    // The picture drawable is read from the content view only
                                    // while that view is visible.
                                    if (capturedHolder.mContentImage.getVisibility() == View.VISIBLE) {
                                        d = capturedHolder.mContentImage.getBackground();
                                    }

                                    ShareEntity shareEntity;
                                    if (d != null) {
                                        Bitmap b = ((BitmapDrawable) d).getBitmap();
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                                        bos.toByteArray();
                                        shareEntity = new ShareEntity(checkinTimes, habitName,
                                                checkInTime, picUrl, conetent, userName, publisherId, mindNoteId);
                                    } else {
                                        shareEntity = new ShareEntity(checkinTimes, habitName,
                                                checkInTime, picUrl, conetent, userName, publisherId, mindNoteId);
                                    }

                                    // The more button's background is cleared before the share
                                    // dialog opens.
                                    capturedHolder.mBtnMore.setBackgroundDrawable(null);
                                    final ShareNewDialog shareNewDialog = new ShareNewDialog(mContext, shareEntity);
                                    shareNewDialog.show();
                                    // Choosing delete in the share dialog opens the confirm dialog
                                    // for the attached post.
                                    shareNewDialog.setOnDeleteMindFeedListener(new ShareNewDialog.OnDeleteMindFeedListener() {
                                        @Override
                                        public void onDeleteListener() {
                                            showDeleteFeedDialog(shareNewDialog, mPopupWindowAttachedFeed.getMindNote().getPactId());
                                        }
                                    });

                                    //当第一次点击更多按钮，将引导中更多按钮选中背景去掉
                                    if (feed.getMindNote().isShowGuide()) {
                                        if (!UserGuideStore.getShowShareAnim()) {
                                            UserGuideStore.setShowShareAnim(true);
                                            capturedHolder.mGuideToShare.setVisibility(View.GONE);
                                            notifyDataSetChanged();
                                        }

                                    }


                                    break;
                                case Notification.TYPE_READ:
                                    OfficialActivity officialActivity = new OfficialActivity();
                                    // The read card appends a suffix to the given title or uses a
                                    // fixed one, and its image falls back to a default when none
                                    // was given.
                                    officialActivity.title = TextUtils.isEmpty(mShareTitle) ? "读书帮帮团个人短评" : mShareTitle + "个人短评";
                                    officialActivity.text = "今日的话题，" + feed.getPublisher().getNickName() + "这样说。";
                                    officialActivity.url = "http://api.service.example/app/v2.php/Study/shareStudyNote" +
                                            "?activity_id=" + feed.getMindNote().getActivityId() +
                                            "&activity_note_id=" + feed.getMindNote().getId();
                                    officialActivity.picture = TextUtils.isEmpty(mShareImage) ? "http://203.0.113.10/app/public/uploads/share/share_app.png" : mShareImage;
                                    new ShareDialog(mContext, officialActivity, false, 2).show();

                                    //友盟统计
                                    MobclickAgent.onEvent(mContext, "READ_MIND_NOTE_SHARE");
                                    break;
                            }
                        }
                    });

                }
            }

            // The extra tag shows only when the note has a source name; the note is stored in the
            // tag under the key mListener reads.
            holder.mLayoutExtraTag.setVisibility(TextUtils.isEmpty(feed.getMindNote().getSourceName()) ? View.GONE : View.VISIBLE);
            holder.mLayoutExtraTag.setTag(R.string.tag_community_extra_tag, ((MindFeed) getItem(position)).getMindNote());
            holder.mLayoutExtraTag.setOnClickListener(mListener);
        }

        return convertView;
    }

    /**
     * Fetches the user's profile and opens their page with it as a string extra; the loading
     * dialog shown by the avatar tap is dismissed on error or when the parse succeeds.
     */
    private void getUserInfo(long userId) {

        UserAPI.getUserInfo(userId, new RequestResultListener() {
            @Override
            public void requestSuccess(String response) {
                DataBean bean = UserAPI.parseUserInfo(response);
                if (bean.mFlag) {
                    mLoadingDialog.dismiss();
                    ZZUser user = (ZZUser) bean.mData;
                    Intent intent = new Intent(mContext, UserHPActivity.class);
                    intent.putExtra("extra_user_string", user.toString());
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mLoadingDialog.dismiss();
            }
        }, TAG);
    }

    // Takes back the like added before a like request that failed.
    private void takeBackLike(MindFeed feed) {
        // Removes the current user's like and one count, then redraws.
        feed.cancelLike(ZZUser.getMe().getId());
        feed.getMindNote().propCountMinus();
        notifyDataSetChanged();
    }

    // Puts back the like removed before an unlike request that failed.
    private void restoreLike(MindFeed feed) {
        // A new Like for the current user is built and added, and the count goes back up by one.
        feed.addLike(Like.createLike(ZZUser.getMe(), feed.getMindNote().getId()));
        feed.getMindNote().propCountPlus();
        notifyDataSetChanged();
    }

    private void propSuccess(String response, final Like like, final String imUser) {
        // The response is parsed under the prop key; when the flag is false nothing is stored and
        // no notice is sent.
        final DataBean bean = MindNoteAPI.oParse(response, "prop");
        if (bean.mFlag) {
            new HiThread() {
                public void run() {
                    // On the background thread, the parsed JSON becomes a Like, gets the current
                    // user as poster and is merged into the local like shown in the list.
                    bean.mData = new Like((JSONObject) bean.mData);
                    final Like beanLike = (Like) bean.mData;
                    beanLike.setPoster(ZZUser.getMe());
                    like.onPostSucceed(beanLike);
                    try {
                        FindMindOption.getInstance().addProps(beanLike, beanLike.getMindNoteId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After the one-second pause, the like notice goes to the publisher's IM id
                    // captured when the like was tapped.
                    ChatPage.sendCommentOrLikeText("zz#msg#type#like#", imUser);
                }
            }.start();
        }
    }

    /**
     * Asks for confirmation; on the right button the attached post is deleted through the mind
     * note API, whatever mType is.
     */
    private void showDeleteFeedDialog(final ShareNewDialog dialog, final int pactId) {
        TextViewDialog confirmDialog = new TextViewDialog(mContext);
        confirmDialog.setContentText(R.string.delete_feed_ask).setTitleText(R.string.delete_feed)
                .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {


                        // Removed locally before the request, and put back at its place if the
                        // server call fails.
                        final MindFeed deletedFeed = mPopupWindowAttachedFeed;
                        // The index is taken before removal so a failed request can put the post
                        // back near its old place; -1 means the post was not in the list.
                        final int deletedIndex = mData.indexOf(deletedFeed);
                        mData.remove(mPopupWindowAttachedFeed);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        notifyDataSetChanged();
                        MindNoteAPI.deleteFeed(mPopupWindowAttachedFeed.getMindNote().getId(), new RequestResultListener() {
                            @Override
                            public void requestSuccess(String response) {
                                if (mOnDeleteNoteListener != null) {
                                    // On success the delete listener, if any, is told, and the
                                    // stored refresh flag is set to false.
                                    mOnDeleteNoteListener.showAddImgNoteBtn();
                                }
                                UserGuideStore.setHasUserRefresh(false);
                            }

                            @Override
                            public void requestError(VolleyError error) {
                                if (deletedIndex >= 0) {
                                    // The index is clamped to the current size in case the list
                                    // shrank meanwhile: index 5 in a list now holding 3 items
                                    // inserts at 3, the end.
                                    mData.add(Math.min(deletedIndex, mData.size()), deletedFeed);
                                    notifyDataSetChanged();
                                }
                                Tool.showToast("删除失败");
                            }
                        }, TAG);
                        //删除反馈按钮，友盟统计
                        MobclickAgent.onEvent(mContext, "DELETE_FEED");
                    }
                }).show();
    }

    protected void showPostCommentBar(MindFeed feed, Comment beCommentedCmt) {
        // The post and the answered comment are attached to the bar and read back by its OK
        // listener, so opening the bar always replaces the previous target.
        CmtDataBean bean = new CmtDataBean();
        bean.mFeed = feed;
        bean.mBeCmtedCmt = beCommentedCmt;

        mPostCommentBar.setAttachedData(bean);
        mPostCommentBar.clearInput();
        if (beCommentedCmt != null) {
            // A reply shows the answered poster's nickname in the hint; a new comment sets an
            // empty hint, replacing one left from an earlier reply.
            mPostCommentBar.setInputHint(String.format(
                    mContext.getString(R.string.reply_hint_fmt),
                    beCommentedCmt.getPoster().getNickName()));

        } else {
            mPostCommentBar.setInputHint("");
        }
        mPostCommentBar.show();
    }

    private boolean hasLike(List<Like> likes) {
        // A like counts as the current user's when its poster object or its poster id matches the
        // user's id; && binds tighter than ||, so a null poster still reaches the id test. The
        // list must not be null.
        for (Like like : likes) {
            if (like.getPoster() != null && like.getPoster().getId()
                    == ZZUser.getMe().getId() ||
                    like.getPosterId() == ZZUser.getMe().getId()) {
                return true;
            }
        }
        return false;
    }

    private View genLikeView(final Like like) {
        ImageView item = new ImageView(mContext);
        // Each avatar starts with the default picture and a 0.6 dp padding inside the round
        // background, then loads the liker's small avatar.
        item.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
        item.setImageResource(R.drawable.avatar_default);
        item.setPadding(Tool.dip2px(0.6f), Tool.dip2px(0.6f), Tool.dip2px(0.6f),
                Tool.dip2px(0.6f));
        item.setScaleType(ScaleType.FIT_CENTER);
        // set avatar
        ImageLoader.loadImage(like.getAvatarSmall(), item, null, true);
        return item;
    }

    private View genCmtView(final MindFeed feed, final Comment cmt) {

        // Comments without a poster nickname are dropped; the caller skips the null.
        if (cmt == null || TextUtils.isEmpty(cmt.getPoster().getNickName())) {
            return null;
        }


        // Builds "poster @target: content", with each name as a clickable link in the theme color.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(SpStringUtil.genClickableUserName(mContext, cmt.getPosterId(),
                cmt.getPoster().getNickName(),
                ZZApplication.getContext().getResources().getColor(R.color.theme_color)));

        // The @ part is added only when the comment has an at and its target user is known.
        if (cmt.hasAt() && cmt.getBeAtUser() != null) {
            builder.append(mContext.getString(R.string.at));
            builder.append(SpStringUtil.genClickableUserName(mContext, cmt.getBeAtUserId(),
                    cmt.getBeAtUser().getNickName(),
                    ZZApplication.getContext().getResources().getColor(R.color.theme_color)));
        }

        builder.append(": ");

        SpannableString ss = new SpannableString(cmt.getContent());
        // Tapping the content opens a reply to other people's comments and the delete prompt for
        // the current user's own.
        ss.setSpan(new NoUnderLineClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (cmt.getPoster().getId() != ZZUser.getMe().getId()) {
                    showPostCommentBar(feed, cmt);
                } else {
                    showDeleteCommentDialog(feed, cmt);
                }
            }
        }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(ss);
        // An EditText with no background and a hidden cursor shows the text, and
        // LinkMovementMethod lets its spans receive taps.
        EditText item = new EditText(mContext);
        item.setTextColor(mContext.getResources().getColor(R.color.calendar_day_color));
        item.setTextSize(14);
        item.setPadding(0, 0, 0, Tool.dip2px(5));
        // The text size is set first because the smileys are sized from it.
        item.setText(SmileyParser.replace(builder, item.getTextSize()));

        item.setMovementMethod(LinkMovementMethod.getInstance());
        item.setBackgroundDrawable(null);
        item.setCursorVisible(false);
        return item;
    }

    private void showDeleteCommentDialog(final MindFeed feed, final Comment comment) {
        String cmtContent = comment.getContent();
        // Long content is shortened for the prompt: a 20-character comment shows its first 15
        // characters plus the ellipsis string, while 15 or fewer show in full.
        if (cmtContent.length() > 15) {
            cmtContent = cmtContent.substring(0, 15) + mContext.getString(R.string.ellipsis);
        }
        TextViewDialog dialog = new TextViewDialog(mContext);
        dialog.setContentText(String.format(mContext.getString(R.string.delete_comment_ask_fmt), cmtContent))
                .setTitleText(R.string.delete_comment).setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
            @Override
            public void onClick() {
                // The comment is removed and the count drops regardless of the request outcome.
                removeComment(feed, comment);

                // The delete request depends on mType; success also removes the comment from the
                // store, and a failure is ignored. Help and any other type send no request.
                switch (mType) {
                    case Notification.TYPE_AUCTION:
                        AuctionAPI.deleteAuctionComment(comment.getId(), new RequestResultListener() {
                            @Override
                            public void requestSuccess(String response) {
                                FindMindOption.getInstance().removeComments(comment.getMindNoteId(), comment.getId());
                            }

                            @Override
                            public void requestError(VolleyError error) {

                            }
                        }, TAG);
                        break;
                    case Notification.TYPE_MIND:
                        MindNoteAPI.deleteComment(comment.getId(),
                                comment.getMindNoteId(), new RequestResultListener() {
                                    @Override
                                    public void requestSuccess(String response) {
                                        FindMindOption.getInstance().removeComments(comment.getMindNoteId(), comment.getId());
                                    }

                                    @Override
                                    public void requestError(VolleyError error) {

                                    }
                                }, TAG);
                        break;
                    case Notification.TYPE_READ:
                        ReadAPI.deleteStudyComment(comment.getId(), new RequestResultListener() {
                            @Override
                            public void requestSuccess(String response) {
                                FindMindOption.getInstance().removeComments(comment.getMindNoteId(), comment.getId());
                            }

                            @Override
                            public void requestError(VolleyError error) {

                            }
                        }, TAG);
                        break;
                    case Notification.TYPE_TEAM:
                        // Team deletes also need the note's article id.
                        DoubleAPI.deleteArticleComment(feed.getMindNote().getArticleId(), comment.getId(), new RequestResultListener() {
                            @Override
                            public void requestSuccess(String response) {
                                FindMindOption.getInstance().removeComments(comment.getMindNoteId(), comment.getId());
                            }

                            @Override
                            public void requestError(VolleyError error) {

                            }
                        }, TAG);
                        break;
                }
                //删除反馈评论按钮，友盟统计
                MobclickAgent.onEvent(mContext, "DELETE_FEED_COMMENT");

            }
        });
        dialog.show();
    }

    // The comment leaves its feed, and the list is redrawn.
    private void removeComment(MindFeed feed, Comment comment) {
        // Used both to undo a failed post and to delete a comment.
        feed.removeComment(comment);
        notifyDataSetChanged();
    }

    /**
     * Shows the team intro text; outside touches are ignored, so only the OK button closes it.
     */
    private void showDialog() {
        final QDDialog qdDialog = new QDDialog(mContext);
        qdDialog.setCanceledOnTouchOutside(false);
        qdDialog.setOKBtnBackground(R.drawable.selector_team_dialog_btn);
        qdDialog.setDialogContent("这里是种子团队，种子背后的那些谁谁谁都在这里。为种友提供能量和答疑是我的第一任务。\n\n近期一大波以“一万种生活”为旗号栏目正在种子团队中生根发芽。一起去探索种子里的好习惯小故事 ，跟大神交流经验共享干货，与一万种生活即刻链接。\n\n种子团队已准备就绪，就等你来！");
        qdDialog.setOKBtnTextColor(Color.parseColor("#3dcc89"));
        qdDialog.setOKBtnContent("GET IT");
        qdDialog.setOnOKBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                qdDialog.dismiss();
            }
        });
        qdDialog.show();
    }

    /**
     * Carries the post and the answered comment, null for a top-level comment, from
     * showPostCommentBar to the bar's OK listener.
     */
    private static class CmtDataBean {
        public MindFeed mFeed;
        public Comment mBeCmtedCmt;
    }

    /**
     * Holds one row's views so getView finds them once per inflated row and reuses them on
     * recycling.
     */
    static class ViewHolder {
        @BindView(R.id.avatar)
        ImageView mAvatar;
        @BindView(R.id.avatar_auth_v)
        ImageView mAvatarAuthV;
        @BindView(R.id.nickname)
        TextView mNickname;
        @BindView(R.id.insist)
        TextView mInsist;
        @BindView(R.id.habit_name)
        TextView mHabitName;
        @BindView(R.id.post_time)
        TextView mPostTime;
        @BindView(R.id.check_count)
        TextView mCheckCount;
        @BindView(R.id.content_image)
        View mContentImage;
        @BindView(R.id.content)
        TextView mContent;
        @BindView(R.id.check_all_content)
        TextView mCheckAllContent;
        @BindView(R.id.tv_extra_tag)
        TextView mTvExtraTag;
        @BindView(R.id.layout_extra_tag)
        LinearLayout mLayoutExtraTag;
        @BindView(R.id.more_like_avatar)
        View mMoreLikeAvatar;
        @BindView(R.id.like_group)
        LinearLayout mLikeGroup;
        @BindView(R.id.find_text_bg)
        RelativeLayout mFindTextBg;
        @BindView(R.id.comments_group)
        LinearLayout mCommentsGroup;
        @BindView(R.id.check_all_comments)
        TextView mCheckAllComments;
        @BindView(R.id.comments_group_more)
        LinearLayout mCommentsGroupMore;
        @BindView(R.id.comment_text_bg)
        RelativeLayout mCommentTextBg;
        @BindView(R.id.cmt_like_divider)
        View mCmtLikeDivider;
        @BindView(R.id.ic_like)
        View mIcLike;
        @BindView(R.id.tv_like_count)
        TextView mTvLikeCount;
        @BindView(R.id.btn_like)
        LinearLayout mBtnLike;
        @BindView(R.id.ic_comment)
        View mIcComment;
        @BindView(R.id.tv_comment_count)
        TextView mTvCommentCount;
        @BindView(R.id.btn_comment)
        LinearLayout mBtnComment;
        @BindView(R.id.ic_tree)
        View mIcTree;
        @BindView(R.id.btn_tree)
        LinearLayout mBtnTree;
        @BindView(R.id.ic_more)
        View mIcMore;
        @BindView(R.id.btn_more)
        LinearLayout mBtnMore;
        @BindView(R.id.op_group)
        LinearLayout mOpGroup;
        @BindView(R.id.offical_question_mark)
        ImageView mOfficalQuestionMark;
        @BindView(R.id.guide_to_share)
        View mGuideToShare;

        ViewHolder(View view) {
            // Fills the @BindView fields from the row; a missing id makes binding fail.
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Called after a post has been deleted on the server.
     */
    public interface OnDeleteNoteListener {
        void showAddImgNoteBtn();
    }

    public void setOnDeleteNoteListener(OnDeleteNoteListener onDeleteNoteListener) {
        mOnDeleteNoteListener = onDeleteNoteListener;
    }

    /**
     * Only stores the flag; getIsDown hands it back.
     */
    public void setIsDown(boolean isDown) {
        this.isDown = isDown;
    }

    public boolean getIsDown() {
        return this.isDown;
    }
}
