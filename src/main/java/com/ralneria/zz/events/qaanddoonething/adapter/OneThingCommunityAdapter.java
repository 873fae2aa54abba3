/*
 * Binds one article's notes into a ListView with two row kinds: a header row that shows the total
 * note count, and a note row that shows the author, text, an optional picture, liker avatars,
 * comments and action buttons. Likes, comments, note deletes and comment deletes first change the
 * local note objects and refresh the list, then send the server request. For likes, comments and
 * note deletes, the failure callback undoes the local change. One bottom input bar serves every
 * row: showPostCommentBar attaches the target note and comment to it, and the bar's OK listener,
 * set in the constructor, reads them back when posting. The mCmtsMore field is reassigned to the
 * bound note's extra comment list on each note-row bind, so it refers to whichever note was drawn
 * last.
 */
package com.ralneria.zz.events.qaanddoonething.adapter;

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
import com.ralneria.zz.events.qaanddoonething.page.QDHomePage;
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
 * The adapter keeps the list passed to setData by reference, so addData and the note delete
 * handler change that same list object. Both constructors must receive an Activity as context,
 * because several click handlers cast mContext to Activity to reach the application, start
 * activities for a result or set transitions.
 */
public class OneThingCommunityAdapter extends BaseAdapter {

    /**
     * Per instance, so every adapter sends its requests with the tag it was built with.
     */
    private String TAG;

    /**
     * Notes in display order. getItemViewType reads each note's type to choose between the header
     * layout and the note layout.
     */
    private List<QDMindNote> mData;
    /**
     * Reassigned in getView to the extra comment list of the note being bound. It is cleared there
     * when comments are unlimited, and by clearMoreComments.
     */
    private List<QDComment> mCmtsMore;
    private Context mContext;
    /**
     * True on the detail screen. There the picture keeps its aspect ratio, text is not cut at 180
     * characters, and tapping the picture opens the full-size viewer instead of the detail screen.
     */
    private boolean mIsDetailPage;
    /**
     * When true, a row shows at most three comments in its main group, and new comments posted
     * after the third go to the note's extra list.
     */
    private boolean mIsCommentLimited;
    /**
     * Sent as the article id in every like, comment and delete request, and passed to the detail
     * screen.
     */
    private long mArticleId;
    /**
     * Passed through to the detail screen together with the article id.
     */
    private int mArticleType;
    /**
     * Set by setShareData. Used as the share title and passed to the detail screen as its title
     * extra.
     */
    private String mTitle;
    /**
     * Set by setShareData. Used as the share picture when the note has no small picture, and
     * passed to the detail screen.
     */
    private String mNotePic;
    /**
     * One popup serves all rows. A long press on note text stores the text in mClipBoardText
     * before showing the popup, and the popup's copy item copies that stored value.
     */
    private ListPopupWindow mCopyDropWindow;
    private String mClipBoardText;
    /**
     * Set by the four-argument constructor. The six-argument constructor leaves it null, and the
     * copy handler then fetches it on first use.
     */
    private ClipboardManager mClipboard;

    /** 评论功能 */
    private BottomPostBar mPostCommentBar;

    /** 赞group最大容纳数量 */
    private int mMaxCount4LikeGroup;

    /** 全部提交的记录数 */
    private int mAllNoteCount;

    /** 回调函数接口 */
    private OnDeleteNoteListener mOnDeleteNoteListener;
    /**
     * Public, and can also be set through setOnNoteDeleteListener. It is called with the note only
     * after the server confirms the note's deletion.
     */
    public OnNoteDeleteListener mOnNoteDeleteListener;

    /**
     * Delegates with isDetailPage false and isCommentLimited true, which is the list-page setup.
     * It then fetches the clipboard service, which the six-argument constructor does not.
     */
    public OneThingCommunityAdapter(Context context, long articleId, int articleType, String tag) {
        this(context, articleId, articleType, false, true, tag);
        TAG = tag;
        mClipboard = (ClipboardManager) context
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
    }

    /**
     *
     * @param isDetailPage
     *            是否是QDCommunityDetailActivity
     */
    public OneThingCommunityAdapter(Context context, long articleId, int articleType, boolean isDetailPage,
            boolean isCommentLimited, final String tag) {
        mArticleId = articleId;
        mArticleType = articleType;
        mIsDetailPage = isDetailPage;
        mIsCommentLimited = isCommentLimited;
        // initMaxCount4LikeGroup reads no adapter field, so running it before mContext is assigned
        // does not matter.
        initMaxCount4LikeGroup();
        mContext = context;
        // One input bar for the whole list. The OK listener below is attached once and finds its
        // target note and comment through the bar's attached data, not through a captured row.
        mPostCommentBar = new BottomPostBar(mContext, false);
        TAG = tag;
        mPostCommentBar.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before the check, so text made only of spaces counts as
                // empty and leads to the toast below. The bar's input is cleared whether or not
                // the text is sent.
                String content = mPostCommentBar.getTextInput().trim();
                mPostCommentBar.clearInput();

                // 不为空的话，发出请求
                if (!TextUtils.isEmpty(content)) {

                    // The attached data is the CmtDataBean set by showPostCommentBar, so the bar
                    // must be opened through that method. A null mBeCmtedCmt means a top-level
                    // comment on the note.
                    final CmtDataBean bean = (CmtDataBean) mPostCommentBar.getAttachedData();

                    final QDComment beCmtedCmt = bean.mBeCmtedCmt;
                    // For a reply, the replied comment's poster becomes the @ target and its id
                    // becomes the replied-to id. A top-level comment passes null and -1.
                    final QDComment comment = QDComment.createComment(ZZUser.getMe(),
                            beCmtedCmt == null ? null : beCmtedCmt.getPoster(),
                                            beCmtedCmt == null ? -1 : beCmtedCmt.getId(),
                                                    bean.mFeed.getId(), content);

                    // 如果是CommunityDetailPage，就没有限制
                    if(mIsCommentLimited) {
                        // The check uses the note's total comment count, not the size of the
                        // loaded list. Example: with a count of 2 the new comment joins the main
                        // list and shows among the first three; with a count of 3 it goes to the
                        // extra list, which is drawn in the second group.
                        if (bean.mFeed.getCommentCount() < 3) {
                            bean.mFeed.addComment(comment);
                        }else {
                            bean.mFeed.addMoreComment(comment);
                        }
                    }else {
                        // Without the limit, every new comment goes to the main list, which is
                        // drawn in full.
                        bean.mFeed.addComment(comment);
                    }

                    // The count is raised on every path. commentCountMinus in the error callback
                    // reverses it, so the counter stays matched to what was added.
                    bean.mFeed.commentCountPlus();

                    // The comment is shown before the request is sent. The error callback takes
                    // the local comment and the raised count back out.
                    notifyDataSetChanged();


                    // Read before the request is sent. The success callback sends the chat notice
                    // to this user when the comment has no @ target.
                    final String imUser = bean.mFeed.getUser().getIMUser();
                    // The replied-to id comes from the local comment, so a top-level comment sends
                    // -1 and a reply sends the parent comment's id.
                    QDApi.articleComment(
                                    ZZUser.getMe().getId(),
                                    mArticleId,
                                    bean.mFeed.getId(),
                                    comment.getBeCommentedId(),
                                    content,
                                    new RequestResultListener() {
                                        @Override
                                        public void requestSuccess(final String json) {

                                            // The server copy is merged on the main thread, where
                                            // the rows read it. The one-second pause and the chat
                                            // notice run on a worker thread, so the sleep does not
                                            // hold up the UI thread. Both happen only when the
                                            // parsed result flag is set.
                                            DataBean resultBean = QDApi.oParse(json, "comment");

                                            // When the flag is set, mData holds the server's
                                            // JSONObject. Its text is kept in json before mData is
                                            // replaced with the parsed QDComment.
                                            if (resultBean.mFlag) {
                                                resultBean.json = resultBean.mData.toString();
                                                resultBean.mData = new QDComment(
                                                        (JSONObject) resultBean.mData);

                                                // The local comment already in the note's list
                                                // receives the server copy, and the refresh redraws
                                                // rows from it.
                                                comment.onPostSucceed((QDComment) resultBean.mData);
                                                notifyDataSetChanged();
                                                new HiThread() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // The notice uses a fixed marker string. For a reply
                                                        // it goes to the @ target's IM id; otherwise it goes
                                                        // to the note author's IM user captured above.
                                                        ChatPage.sendCommentOrLikeText("zz#msg#type#comment#",
                                                                        comment.getBeAtUser() == null ? imUser
                                                                                : comment.getBeAtIMUserId());
                                                    }
                                                }.start();
                                            }

                                           }

                                        @Override
                                        public void requestError(VolleyError error) {
                                            // Looks in the main list first and falls back to the
                                            // extra list, matching where the OK handler may have
                                            // placed the comment.
                                            if (bean.mFeed.getComments() != null
                                                    && bean.mFeed.getComments().contains(comment)) {
                                                bean.mFeed.deleteComment(comment);
                                            } else {
                                                bean.mFeed.deleteMoreComment(comment);
                                            }
                                            bean.mFeed.commentCountMinus();
                                            notifyDataSetChanged();
                                            Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
                                        }
                                    }, TAG);
                    // The bar is closed only after a non-empty send. With empty input it stays
                    // open and only the toast appears.
                    mPostCommentBar.dismiss();
                } else {
                    Toast.makeText(mContext, "评论不能为空字符", Toast.LENGTH_SHORT).show();
                }
            }
        });

        initPopupWindow();
    }

    public List<QDMindNote> getData() {
        return mData;
    }

    /**
     * Builds the copy popup once, from the textview_op_copy string array. Only the item at
     * position 0 triggers an action; any other position does nothing.
     */
    private void initPopupWindow() {
        mCopyDropWindow = new ListPopupWindow(mContext) {
            @Override
            public BaseAdapter createListAdapter() {
                return new BaseDropWindowAdapter(
                        getContext(),
                        getContext().getResources()
                                .getStringArray(R.array.textview_op_copy));
            }
        };

        mCopyDropWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The six-argument constructor does not set mClipboard, so this branch
                        // fetches the service on the first copy and keeps it for later copies.
                        if (mClipboard != null) {
                            mClipboard.setText(mClipBoardText);
                        } else {
                            mClipboard = (ClipboardManager) mContext
                                    .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                            mClipboard.setText(mClipBoardText);
                        }
                        Tool.showToast(mContext.getString(R.string.text_copy_already));
                        break;

                    default:
                        break;
                }
            }
        });

    }

    /**
     * 确定赞Group里面的显示字样的最大数量
     */
    private void initMaxCount4LikeGroup() {
        // Slots for liker avatars: the screen width minus a 119 dp reserve, divided by 33.2 dp per
        // avatar, with integer division. Example: if 119 dp is 357 px and 33.2 dp is 99 px, a 1080
        // px screen gives 723 / 99 = 7 slots.
        mMaxCount4LikeGroup = (Tool.getScreenW() - Tool.dip2px(119)) / Tool.dip2px(33.2f);
    }

    /**
     * Stores the caller's list itself, without copying. A null list gives zero rows in getCount.
     */
    public void setData(List<QDMindNote> data) {
        mData = data;
    }

    public void setAllNoteCount(int allNoteCount) {
        mAllNoteCount = allNoteCount;
    }

    public void setShareData(String notePic,String title) {
        this.mNotePic = notePic;
        this.mTitle = title;
    }

    /**
     * Does nothing when either list is null, so setData must provide a list before appending has
     * any effect.
     */
    public void addData(List<QDMindNote> data) {
        if (mData != null && data != null) {
            mData.addAll(data);
        }
    }

    /**
     * Inserts the new notes before index postion. An index past the current size makes List.addAll
     * throw.
     */
    public void addData(int postion, List<QDMindNote> data) {
        if (mData != null && data != null) {
            mData.addAll(postion, data);
        }
    }

    /**
     * Clears whichever list mCmtsMore refers to, which is the extra comment list of the note bound
     * last in getView.
     */
    public void clearMoreComments() {
        mCmtsMore.clear();
    }
    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView calls no other method.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for an index at or past the end.
        return mData == null ? null : (position < mData.size() ? mData.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        Object obj = getItem(position);
        // The row id is the note's hashCode, not its server id. It is 0 when no note exists at
        // that position.
        return obj == null ? 0 : obj.hashCode();
    }

    @Override
    public int getViewTypeCount() {
        // Two recycled layouts: type 1 uses the header layout, and every other type uses the note
        // layout in getView's default branch.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads mData directly, without getItem's bounds check. A null note falls back to
        // BaseAdapter's default type, which getView sends to the note branch.
        QDMindNote note = mData.get(position);
        return note != null ? note.getType() : super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QDMindNote item = (QDMindNote) getItem(position);
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            // Header row. It shows a fixed title and the count from setAllNoteCount in brackets.
            // Example: a count of 12 shows "(12)".
            case 1:
                TitleHolder holder;
                // ListView hands back recycled views of the same type, so a tagged view here holds
                // a TitleHolder. An untagged view is inflated again.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = View.inflate(mContext, R.layout.qd_home_community_title, null);
                    holder = new TitleHolder();
                    holder.tvTitle = (TextView) convertView
                            .findViewById(R.id.tv_qd_hot_title);
                    holder.tvAllCount = (TextView) convertView
                            .findViewById(R.id.tv_qd_all_count);
                    convertView.setTag(holder);
                } else {
                    holder = (TitleHolder) convertView.getTag();
                }
                holder.tvTitle.setText("全部记录");
                holder.tvAllCount.setText("(" + mAllNoteCount + ")");
                break;
            // 下面是内容
            default:
                // 20 dp of horizontal margin, subtracted from the screen width when the picture
                // height is worked out, both here and in the detail-page resize callback.
                final int padding = Tool.dip2px(20);

                final ViewHolder mVh;
                if (convertView == null || convertView.getTag() == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.ot_lvi_mindfeed,
                            null);

                    mVh = new ViewHolder();
                    mVh.mAvatar = (ImageView)convertView.findViewById(R.id.avatar);
                    mVh.mNickName = (TextView)convertView.findViewById(R.id.nickname);
                    mVh.mPostTime = (TextView)convertView.findViewById(R.id.post_time);
                    mVh.mContent = (TextView)convertView.findViewById(R.id.content);
                    mVh.mCheckAllContent = (TextView)convertView.findViewById(R.id.check_all_content);
                    mVh.mContentImage = convertView.findViewById(R.id.content_image);

                    ViewGroup.LayoutParams params = mVh.mContentImage
                           .getLayoutParams();
                    // 外层
                    if (!mIsDetailPage) {
                        // On the list page the picture box height is set once, when the row is
                        // inflated, to the screen width minus 20 dp. Example: if 20 dp is 60 px, a
                        // 1080 px screen gives 1020 px. Recycled rows keep that height.
                        params.height = Tool.getScreenW() - padding;
                    }

                    mVh.mLikeBtn = convertView.findViewById(R.id.btn_like);
                    mVh.mLikeIc = convertView.findViewById(R.id.ic_like);
                    mVh.mCommentIc = convertView.findViewById(R.id.ic_comment);
                    mVh.mTreeIc = convertView.findViewById(R.id.ic_tree);
                    mVh.mMoreIc = convertView.findViewById(R.id.ic_more);
                    mVh.mCommentBtn = convertView.findViewById(R.id.btn_comment);
                    mVh.mMoreBtn = convertView.findViewById(R.id.btn_more);
                    mVh.mThreeBtn = convertView.findViewById(R.id.btn_tree);

                    mVh.mLikeCount = (TextView)convertView.findViewById(R.id.tv_like_count);
                    mVh.mCmtCount = (TextView)convertView.findViewById(R.id.tv_comment_count);
                    mVh.mLikeGroup = (LinearLayout) convertView
                            .findViewById(R.id.like_group);
                    mVh.mCmtGroup = (LinearLayout) convertView
                            .findViewById(R.id.comments_group);
                    mVh.mCmtGroupMore = (LinearLayout)convertView
                                    .findViewById(R.id.comments_group_more);

                    mVh.mContentBg = convertView.findViewById(R.id.find_text_bg);
                    mVh.mCommentBg = convertView.findViewById(R.id.comment_text_bg);
                    mVh.mCheckAllComments = (TextView)convertView.findViewById(R.id.check_all_comments);
                    mVh.mMoreLikeAvatar = convertView.findViewById(R.id.more_like_avatar);
                    mVh.mLikeCommentDivider = convertView.findViewById(R.id.like_comment_divider);
                    mVh.mNotPassIc = convertView.findViewById(R.id.ic_not_pass);

                    convertView.setTag(mVh);
                } else {
                    mVh = (ViewHolder) convertView.getTag();
                }

                // 头像
                mVh.mAvatar.setImageResource(R.drawable.avatar_default);
                // The default image set just above stays in place until the author's small avatar
                // loads, so a recycled row does not keep showing the previous author.
                ImageLoader.loadImage(
                        item.getUser().getAvatarSmall(),
                        mVh.mAvatar,
                        new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)),
                        true);
                // The signed-in user's own avatar gets a null listener, which also removes any
                // listener left on a recycled row. Other authors' avatars open their home page,
                // with the user passed as a string extra.
                mVh.mAvatar.setOnClickListener(
                        item.getUser().getId() == ZZUser.getMe().getId() ? null
                                : new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 跳转到他人HP
                                        Intent intent = new Intent(mContext,
                                                UserHPActivity.class);
                                        intent.putExtra("extra_user_string",
                                                        item.getUser().toString());
                                        mContext.startActivity(intent);
                                    }
                                });

                // 昵称
                mVh.mNickName.setText(SpStringUtil.genClickableUserName(mContext,
                                item.getUser(),
                                ZZApplication.getContext().getResources()
                                        .getColor(R.color.text_color_second)));
                // The nickname contains a clickable span, which only responds to taps when
                // LinkMovementMethod is set on the TextView.
                mVh.mNickName.setMovementMethod(LinkMovementMethod.getInstance());

                // 时间
                mVh.mPostTime.setText(ZZTool.timeDateFmtNoTime(item.getAddTime()));

                // 内容
                final List<QDLike> likes = item.getLikes();
                List<QDComment> cmts = item.getComments();
                // Rebinding mCmtsMore here is what makes clearMoreComments and the clear near the
                // end of this method act on this row's note.
                mCmtsMore = item.getMoreComments();

                // 评论是否已全部加载，为false时显示“查看全部评论”
                boolean showCmtTv ;

                // showCmtTv is false when fewer comments are loaded than the note's count, which
                // brings up the "all comments" link later. Example: 2 loaded with a count of 5
                // gives false; a null list gives true.
                if(cmts !=null){
                        //有评论，且小于评论总数，就要跳转到详情
                    if(cmts.size() <item.getCommentCount()){
                        showCmtTv = false;
                    } else{
                        showCmtTv = true;
                    }
                } else {
                    showCmtTv = true;
                }

                // Stays null on the detail page when the note has no big picture. The text and
                // picture then get a null click listener, so tapping them does nothing.
                View.OnClickListener toDetailPageListener = null;

                // Opens the note's URL in the web view screen, passing the note's URL title as the
                // screen title.
                final View.OnClickListener toSimpleWebViewPageListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到SimpleWebViewPage
                        Intent intent = new Intent(mContext, SimpleWebViewActivity.class);
                        intent.putExtra("url_webview", item.getUrl());
                        intent.putExtra("url_title", item.getURLTitle());
                        mContext.startActivity(intent);
                    }
                };

                // Moves the extra comments into the main list so the detail screen receives them
                // all, hands the note over through the application's transporter instead of the
                // Intent, and starts the screen for a result under
                // QDHomePage.REQUEST_QD_DETAIL_PAGE. The extra list is emptied afterwards.
                View.OnClickListener toDetailCommentListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到QDCommunityDetailActivity
                        if (item.getMoreComments() != null) {
                            // Appends one by one through addComment, in the order of the extra
                            // list, so they land after the comments already in the main list.
                            for (int i = 0; i < item.getMoreComments().size(); i++) {
                                item.addComment(item.getMoreComments().get(i));
                            }
                        }
                        ((ZZApplication)((Activity)mContext).getApplication()).getQDMindNoteTransporter().push(item);
                        Intent intent = new Intent(mContext,
                                QDCommunityDetailActivity.class);
                        intent.putExtra("article_id", mArticleId);
                        intent.putExtra("article_type", mArticleType);
                        /** 为了分享的标题而传入 */
                        intent.putExtra("article_title", mTitle);
                        intent.putExtra("note_pic", mNotePic);
                        ((Activity) mContext).startActivityForResult(intent, QDHomePage.REQUEST_QD_DETAIL_PAGE);
                        //清空评论组
                        item.clearMoreComment();

                    }
                };

                // On the list page, taps on text and picture open the detail screen. On the detail
                // page, a tap on the picture opens the full-size viewer, and only when a big
                // picture exists.
                if (!mIsDetailPage) {
                    toDetailPageListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 跳转到QDCommunityDetailActivity
                            if (item.getMoreComments() != null) {
                                // Same merge as the comment listener, but here the extra list is
                                // cleared before the screen starts, and a plain startActivity is
                                // used without a result.
                                for (int i = 0; i < item.getMoreComments().size(); i++) {
                                    item.addComment(item.getMoreComments().get(i));
                                }
                            }
                            ((ZZApplication) ((Activity)mContext).getApplication()).getQDMindNoteTransporter().push(item);
                            //清空评论组
                            item.clearMoreComment();
                            Intent intent = new Intent(mContext, QDCommunityDetailActivity.class);
                            intent.putExtra("article_id", mArticleId);
                            intent.putExtra("article_type", mArticleType);
                            /** 为了分享的标题而传入 */
                            intent.putExtra("article_title", mTitle);
                            intent.putExtra("note_pic", mNotePic);
                            mContext.startActivity(intent);
                        }
                    };
                } else if (!TextUtils.isEmpty(item.getPicBig())) {
                    toDetailPageListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens PhotoEditorActivity in PhotoEditorPage.TYPE_NO_EIDTOR mode
                            // with the big picture's path, with a zoom-in transition and no exit
                            // animation.
                            Intent intent = new Intent(mContext, PhotoEditorActivity.class);
                            intent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
                            intent.putExtra("extra_image_path", item.getPicBig());
                            mContext.startActivity(intent);
                            ((Activity)mContext).overridePendingTransition(R.anim.zoom_in, 0);
                        }
                    };
                }

                // Whether the picture box shows depends only on the big picture URL. The crop URL
                // is used just as the list-page image source.
                if (TextUtils.isEmpty(item.getPicBig())) {
                    mVh.mContentImage.setVisibility(View.GONE);
                } else {
                    mVh.mContentImage.setVisibility(View.VISIBLE);
                    if (!mIsDetailPage) {
                        mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage_src);
                        int networkType = Tool.getNetworkType();
                        String url = null;

                        if (networkType == 1
                                || networkType == 2
                                || networkType == -1) {
                            url = item.getPicCrop();
                        } else {
                            url = item.getPicCrop();
                        }
                        // Falls back to the big picture when the note has no crop URL.
                        if (url == null) {
                            url = item.getPicBig();
                        }

                        ImageLoader.loadImage(url,
                                mVh.mContentImage,
                                new ImageUtil.ClipRect(Tool.getScreenW(), Tool.getScreenW()));
                    } else {
                        // Loads when the view has no background or last showed another picture,
                        // so a recycled view showing the same picture is not resized again.
                        if (mVh.mContentImage.getBackground() == null
                                || !item.getPicBig().equals(mVh.mContentImageUrl)) {
                            // Records the URL before loading, so the next bind of this view with
                            // the same picture skips reloading and resizing.
                            mVh.mContentImageUrl = item.getPicBig();
                            mVh.mContentImage.setBackgroundResource(R.drawable.bg_bigimage);
                            // 按图片比例自适应高度
                            ImageLoader.loadImage(
                                            item.getPicBig(),
                                            mVh.mContentImage,
                                            null,
                                            false,
                                            new ImageLoader.OnImageDisplayedListener(){
                                        @Override
                                        public void onImageDisplayed(View imageView, int cacheType) {
                                            // The loaded picture is read from the view's
                                            // background drawable, so this sizing depends on the
                                            // loader drawing into the background of this view.
                                            ViewGroup.LayoutParams params = imageView.getLayoutParams();

                                            Drawable bg = imageView.getBackground();

                                            // 网络获取的图片的高宽
                                            int intrinsicWidth = bg.getIntrinsicWidth();
                                            int intrinsicHeight = bg.getIntrinsicHeight();
                                            // Height over width of the picture, multiplied by the
                                            // screen width minus the 20 dp margin. Example: an 800
                                            // by 600 picture on a 1080 px screen with a 60 px
                                            // margin gives 1020 × 0.75 = 765 px.
                                            float whr = (float) (intrinsicHeight)
                                                            / (float) (intrinsicWidth);

                                            // 获取实际的两者比例再乘以外层的宽度就是图片的长度
                                            params.height = (int) ((Tool.getScreenW() - padding) * whr);
                                        }});
                        }
                    }

                    // May be null on the detail page. Setting null still replaces a listener left
                    // on a recycled view.
                    mVh.mContentImage.setOnClickListener(toDetailPageListener);
                }

                // 根据item内容是否存在进行隐藏和展示
                if (item.getUrl() != null) {
                    mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                    mVh.mCheckAllContent.setText("查看详情");
                    mVh.mCheckAllContent.setTextColor(Color.rgb(61, 204, 121));
                    mVh.mCheckAllContent.setOnClickListener(toSimpleWebViewPageListener);
                    if (TextUtils.isEmpty(item.getNote())) {
                        mVh.mContent.setVisibility(View.GONE);
                    } else {
                        mVh.mContent.setVisibility(View.VISIBLE);
                        String content = item.getNote();
                        // Example: a 200-character note on the list page shows its first 180
                        // characters followed by six dots.
                        if (content.length() > 180 && !mIsDetailPage) {
                            content = content.substring(0, 180) + "......";
                            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                            mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
                        }
                        // Smiley codes are replaced with images sized to the content text, after
                        // any cut has been applied.
                        mVh.mContent.setText(SmileyParser.replaceMiddle(content, mVh.mContent.getTextSize()));
                        mVh.mContent.setOnClickListener(toDetailPageListener);
                        mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Copies the text as displayed, so a shortened note copies its
                                // first 180 characters and the dots, not the full note.
                                mClipBoardText = ((TextView) v).getText().toString();
                                mCopyDropWindow.showAsDropDown(v, ZZTool.getScreenW() / 3,0);
                                // Returning true consumes the long press, so the view's click
                                // listener does not run when the finger lifts.
                                return true;
                            }
                        });
                    }
                } else {
                    // Without a URL the link reads "more" in grey and stays visible only when the
                    // text was cut. Empty text hides both the text and the link.
                    mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                    mVh.mCheckAllContent.setText("查看更多");
                    mVh.mCheckAllContent.setTextColor(Color.rgb(173, 178, 187));
                    if (TextUtils.isEmpty(item.getNote())) {
                        mVh.mContent.setVisibility(View.GONE);
                        mVh.mCheckAllContent.setVisibility(View.GONE);
                    } else {
                        mVh.mContent.setVisibility(View.VISIBLE);
                        String content = item.getNote();
                        // Same 180-character cut as the URL branch. Here text that is not cut
                        // hides the link, because nothing more exists to show.
                        if (content.length() > 180 && !mIsDetailPage) {
                            content = content.substring(0, 180) + "......";
                            mVh.mCheckAllContent.setVisibility(View.VISIBLE);
                            mVh.mCheckAllContent.setOnClickListener(toDetailPageListener);
                        } else {
                            mVh.mCheckAllContent.setVisibility(View.GONE);
                        }
                        mVh.mContent.setText(SmileyParser.replaceMiddle(content, mVh.mContent.getTextSize()));
                        mVh.mContent.setOnClickListener(toDetailPageListener);
                        mVh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                mClipBoardText = ((TextView) v).getText().toString();
                                mCopyDropWindow.showAsDropDown(v, ZZTool.getScreenW() / 3,0);
                                // Consumes the long press, so the text's click listener does not
                                // also run when the finger lifts.
                                return true;
                            }
                        });
                    }
                }

                // 关于赞的内容显示
                final boolean likeIsNull = likes == null || likes.isEmpty();

                if (likeIsNull) {
                    mVh.mLikeGroup.setVisibility(View.GONE);
                } else {
                    mVh.mLikeGroup.setVisibility(View.VISIBLE);
                    // 此处移除的从第2个开始不能包括默认存在“赞数量”的view
                    mVh.mLikeGroup.removeViews(1, mVh.mLikeGroup.getChildCount() - 2);
                    // Example: 10 likes with 7 slots gives 7 avatars, inserted at indexes 1 to 7,
                    // each placed just before the overflow marker.
                    int maxLen = Math.min(likes.size(), mMaxCount4LikeGroup);

                    for (int i = 0; i < maxLen; i++) {
                        QDLike like = likes.get(i);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        Tool.dip2px(26), Tool.dip2px(26));
                        params.setMargins(0, 0, Tool.dip2px(6), 0);

                        if (like != null) {
                            mVh.mLikeGroup
                                    .addView(genLikeView(like), i + 1, params);
                        }
                    }

                    //赞太多显示没装开的解决办法
                    if (likes.size() <= mMaxCount4LikeGroup) {
                        mVh.mLikeGroup
                                        .getChildAt(mVh.mLikeGroup.getChildCount() - 1)
                                        .setVisibility(View.INVISIBLE);
                    } else {
                        mVh.mLikeGroup
                                .getChildAt(mVh.mLikeGroup.getChildCount() - 1)
                                .setVisibility(View.VISIBLE);
                    }

                    // Tapping the group gathers every liker's user and hands the list to
                    // FeedLikersActivity through the application's transporter, not through the
                    // Intent.
                    mVh.mLikeGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<ZZUser> likers = new ArrayList<ZZUser>();
                            if (likes != null) {
                                for (QDLike like : likes) {
                                    likers.add(like.getPoster());
                                }
                            }
                            ((ZZApplication) ((Activity) mContext).getApplication())
                                            .getFeedLikersTransporter().push(likers);
                            mContext.startActivity(new Intent(mContext, FeedLikersActivity.class));
                        }
                    });
                }

                // Takes the loaded main list. With the limit on, it may be cut to three just
                // below, which affects only what is drawn here.
                final boolean cmtsIsNull = cmts == null || cmts.isEmpty();

                // 评论区域
                if (cmtsIsNull) {
                    mVh.mCmtGroup.setVisibility(View.GONE);
                } else {
                    mVh.mCmtGroup.setVisibility(View.VISIBLE);
                    // Old comment views from a recycled row are removed before this note's
                    // comments are added.
                    mVh.mCmtGroup.removeAllViews();

                    // 如果是主界面
                    if(mIsCommentLimited) {
                        // With the limit on, up to three loaded comments are drawn as they are.
                        // With more, only the first three are drawn and the "all comments" link is
                        // forced on. Example: 5 loaded gives 3 views and showCmtTv false.
                        if (cmts.size() <= 3) {

                            item.setComments(cmts);

                            for (QDComment cmt : cmts) {
                                View cmtView = genCmtView(item, cmt);

                                if (cmtView != null) {
                                    mVh.mCmtGroup.addView(cmtView, new ViewGroup.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                                }
                            }
                        } else {
                            // subList is a view onto the note's list used only for drawing, so the
                            // note keeps all its loaded comments.
                            cmts = cmts.subList(0, 3);
                            showCmtTv = false;
                            for (QDComment cmt : cmts) {
                                View cmtView = genCmtView(item, cmt);
                                if (cmtView != null) {
                                    mVh.mCmtGroup.addView(cmtView, new ViewGroup.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                                }
                            }
                        }
                    } else {
                        item.setComments(cmts);

                        // Without the limit every loaded comment is drawn. genCmtView returns null
                        // for comments it cannot show, and those are skipped.
                        for (QDComment cmt : cmts) {
                            View cmtView = genCmtView(item, cmt);

                            if (cmtView != null) {
                                mVh.mCmtGroup.addView(cmtView, new ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));
                            }
                        }
                    }
                }

                // 评论区域more集合
                final boolean cmtsMoreIsNull = (mCmtsMore == null) || (mCmtsMore.isEmpty());

                // An empty or null extra list hides the second comment group.
                if (cmtsMoreIsNull) {
                    mVh.mCmtGroupMore.setVisibility(View.GONE);
                } else {

                    mVh.mCmtGroupMore.setVisibility(View.VISIBLE);
                    mVh.mCmtGroupMore.removeAllViews();

                    //将更多评论加入到评论里面
                    for (QDComment cmtMore : mCmtsMore) {
                        View cmtView = genCmtView(item, cmtMore);

                        if (cmtView != null) {
                            mVh.mCmtGroupMore.addView(cmtView, new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                    //清空更多评论集合
                    if (!mIsCommentLimited) {
                        mCmtsMore.clear();
                    }
                }

                // With extra comments present, the link is hidden only when extra plus three
                // equals the total count. Example: a count of 7 with 4 extra hides the link; with
                // 3 extra it shows and opens the detail screen.
                if (item.getMoreComments() != null && item.getMoreComments().size() > 0) {
                    // 全部评论
                    if ((item.getMoreComments().size() + 3) == item.getCommentCount()) {
                        mVh.mCheckAllComments.setVisibility(View.GONE);
                    } else {
                        mVh.mCheckAllComments.setVisibility(View.VISIBLE);
                        mVh.mCheckAllComments.setOnClickListener(toDetailCommentListener);
                    }
                } else {
                    // Without extra comments, the link follows showCmtTv, which the three-comment
                    // cut above may have forced to false.
                    if (showCmtTv == true) {
                        mVh.mCheckAllComments.setVisibility(View.GONE);
                    } else {
                        mVh.mCheckAllComments.setVisibility(View.VISIBLE);
                        mVh.mCheckAllComments.setOnClickListener(toDetailCommentListener);
                    }
                }

                // 只有当有赞，或者有评论的时候才显示外层这两层灰色框框
                mVh.mContentBg.setVisibility(
                                (cmtsIsNull && likeIsNull) ? View.GONE : View.VISIBLE);
                // Both grey areas share the same rule, so they appear and disappear together.
                mVh.mCommentBg.setVisibility(
                                (cmtsIsNull && likeIsNull) ? View.GONE : View.VISIBLE);
                // Counts come from the note's own counters, not from list sizes, so they include
                // likes and comments that are not loaded.
                mVh.mLikeCount.setText(item.getPropCount() + "");
                mVh.mCmtCount.setText(item.getCommentCount() + "");

                // Worked out at bind time. The like button's listener uses this value, which stays
                // correct because every like change calls notifyDataSetChanged and the row is
                // bound again.
                final boolean hasLike = !likeIsNull && hasLike(likes);

                // id为0的记录不响应操作按钮
                if (item.getId() != 0) {
                    // Icons are set on each bind because recycled rows may carry the disabled
                    // icons from a note with id 0.
                    mVh.mLikeIc.setBackgroundResource(hasLike ? R.drawable.ic_mindfeed_liked
                                    : R.drawable.ic_mindfeed_like);
                    mVh.mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
                    mVh.mTreeIc.setBackgroundResource(R.drawable.act_ic_mindfeed_share);
                    mVh.mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);

                    mVh.mLikeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The like state and count change locally before the request, and they
                            // are restored if the request fails.
                            if (hasLike) {
                                // Unlike: the signed-in user's like and the count are removed
                                // locally before the request. The failure callback adds back a
                                // newly created like rather than the object that was removed.
                                item.cancelLike(ZZUser.getMe().getId());
                                item.propCountMinus();
                                QDApi.cancelArticleNoteProp(
                                                ZZUser.getMe().getId(),
                                                mArticleId,
                                                item.getId(),
                                                new RequestResultListener() {

                                                    @Override
                                                    public void requestSuccess(String json) {

                                                    }

                                                    @Override
                                                    public void requestError(VolleyError error) {
                                                        item.addLike(QDLike.createLike(ZZUser.getMe(), item.getId()));
                                                        item.propCountPlus();
                                                        notifyDataSetChanged();
                                                        Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
                                                    }
                                                }, TAG);
                            } else {
                                // Like: a local like is created and added before the request, and
                                // propActivityNote receives it so the server result can be applied
                                // to that same object.
                                QDLike like = QDLike.createLike(ZZUser.getMe(), item.getId());
                                item.addLike(like);
                                item.propCountPlus();

                                final String imUser = item.getUser().getIMUser();
                                propActivityNote(like, imUser, item);

                            }

                            // Runs on both branches, so the icon and the count change right away,
                            // before the server answers.
                            notifyDataSetChanged();
                        }
                    });

                    mVh.mCommentBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null comment target posts a top-level comment on this note.
                            showPostCommentBar(item, null);
                        }
                    });

                    mVh.mThreeBtn.setVisibility(View.VISIBLE);
                    mVh.mMoreBtn.setVisibility(View.VISIBLE);
                    // For notes with an id the share and more buttons show and the divider hides.
                    // None of these three calls has an else branch below, so views from a note
                    // with id 0 keep these settings.
                    mVh.mLikeCommentDivider.setVisibility(View.GONE);
                    mVh.mThreeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Share picture: the note's small picture if present, else a fixed
                            // image address when setShareData gave no picture, else the picture
                            // from setShareData.
                            OfficialActivity mainActivity = new OfficialActivity();
                            String activePic = "";
                            if (!TextUtils.isEmpty(item.getPicSmall())) {
                                activePic = item.getPicSmall();
                                mainActivity.picture = activePic;

                                //目前分享图片选取策略是item内有图片用item的，若没有就用事件主图，如果连事件图都没有，就用官网做的图
                            } else if (TextUtils.isEmpty(mNotePic)) {
                                activePic = "http://203.0.113.10/demo/public/uploads/share/demo_app.png";
                                mainActivity.picture = activePic;
                            } else {
                                activePic = mNotePic;
                                mainActivity.picture = activePic;
                            }
                            mainActivity.title = mTitle;
                            mainActivity.text = item.getUser().getNickName() + "完成了本期尝试";
                            // The share link carries the article id and this note's id as query
                            // parameters.
                            mainActivity.url = "http://api.demo.example/demo/v2.php/Article/shareLittleThingNote?article_id=" + mArticleId + "&&" + "article_note_id=" + item.getId();
                            ShareDialog shareDialog = new ShareDialog(mContext, mainActivity, 2);
                            shareDialog.show();
                        }
                    });

                    // The more icon becomes a delete icon on the signed-in user's own notes,
                    // matching the action chosen in the listener below.
                    if (item.getUser().getId() == ZZUser.getMe().getId()) {
                        mVh.mMoreIc.setBackgroundResource(R.drawable.act_ic_mindfeed_delete);
                    } else {
                        mVh.mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);
                    }

                    mVh.mMoreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Another user's note opens the complaint screen with the note id. The
                            // signed-in user's own note asks for a delete confirmation.
                            if (item.getUser().getId() != ZZUser.getMe().getId()) {
                                Intent intent = new Intent(mContext, ComplaintActivity.class);
                                intent.putExtra("extra_mind_note_id", item.getId());
                                mContext.startActivity(intent);
                            } else {
                                final TextViewDialog dialog = new TextViewDialog(mContext);
                                dialog.setContentText("确定要删除记录吗？");
                                dialog.setTitleText("删除记录");
                                dialog.setLeftBtnText("确认");
                                dialog.setRightBtnText("取消");
                                dialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
                                    @Override
                                    public void onClick() {

                                        //将该条记录去除
                                        final int deletedIndex = mData.indexOf(item);
                                        mData.remove(item);
                                        notifyDataSetChanged();

                                        // The note has already left the local list before this
                                        // request. The delete listener is told only on success,
                                        // and a failure puts the note back at its place.
                                        QDApi.deleteArticleNote(ZZUser.getMe().getId(), mArticleId,
                                                        item.getId(), new RequestResultListener() {

                                            @Override
                                            public void requestSuccess(String json) {
                                                Tool.showToast("删除成功");
                                                if (mOnNoteDeleteListener != null) {
                                                    mOnNoteDeleteListener.onDelete(item);
                                                }
                                            }

                                            @Override
                                            public void requestError(VolleyError error) {
                                                if (deletedIndex >= 0) {
                                                    // The index is clamped in case the list shrank in
                                                    // the meantime. Example: index 5 with the list now
                                                    // at size 3 puts the note back at index 3, the end.
                                                    mData.add(Math.min(deletedIndex, mData.size()), item);
                                                    notifyDataSetChanged();
                                                }
                                                Tool.showToast(VolleyErrorHelper.getMessage(error,
                                                        mContext));
                                            }
                                        }, TAG);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
                } else {
                    // id为0的记录使用不可用图标并移除点击事件
                    mVh.mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
                    // Records with id 0 get disabled icons, and all four buttons lose their
                    // listeners, because a recycled view may still carry listeners from a note
                    // with an id.
                    mVh.mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
                    mVh.mTreeIc.setBackgroundResource(R.drawable.act_ic_mindfeed_share);
                    mVh.mMoreIc.setBackgroundResource(R.drawable.ic_more_no);
                    mVh.mLikeBtn.setOnClickListener(null);
                    mVh.mCommentBtn.setOnClickListener(null);
                    mVh.mThreeBtn.setOnClickListener(null);
                    mVh.mMoreBtn.setOnClickListener(null);
                }
                break;
        }

        return convertView;
    }

    /**
     * 提交点赞
     */
    private void propActivityNote(final QDLike like, final String imUser,final QDMindNote item) {
        // Sends the like for this note. On success the server copy is applied to the local like
        // and a chat notice is sent; on failure the click handler's local changes are undone.
        QDApi.propArticleNote(
                        ZZUser.getMe().getId(),
                        mArticleId,
                        item.getId(),
                        new RequestResultListener() {
                            @Override
                            public void requestSuccess(final String json) {
                                // Parse on a worker thread, pause one second, then send the
                                // like notice to the note's author, only when the result flag is
                                // set.
                                new HiThread() {
                                    @Override
                                    public void run() {
                                        // Parsing, applying the server copy and the one-second
                                        // pause all run on the worker thread. The notice goes out
                                        // only when the parsed flag is set.
                                        DataBean bean = QDApi.oParse(json, "prop");

                                        if (bean.mFlag) {
                                            bean.json = bean.mData.toString();
                                            bean.mData = new QDLike((JSONObject) bean.mData);
                                            like.onPostSucceed((QDLike) bean.mData);
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // The like notice uses a fixed marker string and
                                            // always targets the note author's IM user captured in
                                            // the click handler.
                                            ChatPage.sendCommentOrLikeText("zz#msg#type#like#", imUser);
                                        }
                                    }
                                }.start();
                            }

                            @Override
                            public void requestError(VolleyError error) {
                                // Removes the signed-in user's like and lowers the count, undoing
                                // the click handler's changes, then refreshes.
                                item.cancelLike(ZZUser.getMe().getId());
                                item.propCountMinus();
                                notifyDataSetChanged();
                                Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
                            }
                        }, TAG);
    }

    /**
     * Must be the way the bar is opened: the OK listener casts the attached data to CmtDataBean. A
     * reply shows the replied poster's nickname in the hint; a top-level comment gets an empty
     * hint.
     */
    protected void showPostCommentBar(QDMindNote item, QDComment toCmt) {
        CmtDataBean bean = new CmtDataBean();
        bean.mFeed = item;
        bean.mBeCmtedCmt = toCmt;

        mPostCommentBar.setAttachedData(bean);
        // Clears any half-typed text that belongs to the previous target before the bar is shown
        // again.
        mPostCommentBar.clearInput();
        if (toCmt != null) {
            mPostCommentBar.setInputHint(String.format(
                    mContext.getString(R.string.reply_hint_fmt),
                    toCmt.getPoster().getNickName()));
        } else {
            mPostCommentBar.setInputHint("");
        }
        mPostCommentBar.show();
    }

    /**
     * Scans the likes for one whose poster id matches the signed-in user and stops at the first
     * match. An empty list returns false.
     */
    private boolean hasLike(List<QDLike> likes) {
        boolean hasLike = false;

        for (QDLike like : likes) {
            if (like.getPoster().getId() == ZZUser.getMe().getId()) {
                hasLike = true;
                break;
            }
        }
        return hasLike;
    }

    /**
     * Builds one liker avatar. It shows the default image until the poster's small avatar loads,
     * and the 0.6 dp padding keeps the background visible around the picture.
     */
    private View genLikeView(QDLike like) {
        ImageView view = new ImageView(mContext);
        view.setBackgroundResource(R.drawable.bg_avatar_in_mindfeed);
        view.setImageResource(R.drawable.avatar_default);
        view.setPadding(Tool.dip2px(0.6f), Tool.dip2px(0.6f), Tool.dip2px(0.6f),
                Tool.dip2px(0.6f));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageLoader.loadImage(like.getPoster().getAvatarSmall(), view, null, true);
        return view;
    }

    /**
     * 返回：TextView 类型 目的：生成显示评论的条目
     */
    private View genCmtView(final QDMindNote feed, final QDComment cmt) {

        View view = null;
        // Returns null for a null comment or for a poster with an empty nickname. Every caller
        // skips null views.
        if (cmt == null || TextUtils.isEmpty(cmt.getPoster().getNickName())) {
            return null;
        }

        {
            TextView tv;
            SpannableStringBuilder b = new SpannableStringBuilder();
            // The poster's name is a clickable span in the theme color, followed by the @ text and
            // a second name only when the comment has an @ and a known target user.
            b.append(SpStringUtil.genClickableUserName(
                            mContext,
                            cmt.getPoster(),
                            ZZApplication.getContext().getResources()
                                    .getColor(R.color.theme_color)));

            if (cmt.hasAt() && cmt.getBeAtUser() != null) {
                b.append(mContext.getString(R.string.at));
                b.append(SpStringUtil.genClickableUserName(
                                mContext,
                                cmt.getBeAtUser(),
                                ZZApplication.getContext().getResources()
                                        .getColor(R.color.theme_color)));
            }
            b.append(": ");

            SpannableString content = new SpannableString(cmt.getContent());
            // The span covers the whole comment text. Tapping it opens a reply to other users'
            // comments, or a delete prompt for the signed-in user's own.
            content.setSpan(new NoUnderLineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (cmt.getPoster().getId() != ZZUser.getMe().getId()) {
                        showPostCommentBar(feed, cmt);
                    } else {
                        showDeleteCommentDialog(feed, cmt);
                    }
                }
            }, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            b.append(content);

            tv = new TextView(mContext);
            tv.setTextColor(mContext.getResources().getColor(R.color.calendar_day_color));
            tv.setTextSize(14);
            tv.setPadding(0, 0, 0, Tool.dip2px(5));
            // Smiley codes are replaced after all spans are built, sized to this TextView's text
            // size. LinkMovementMethod makes the name and content spans respond to taps.
            tv.setText(SmileyParser.replace(b, tv.getTextSize()));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            view = tv;
        }

        return view;
    }

    /**
     * Asks before deleting one of the signed-in user's comments, quoting at most 15 characters.
     * Example: a 20-character comment shows its first 15 characters plus the ellipsis string.
     */
    private void showDeleteCommentDialog(final QDMindNote feed, final QDComment comment ) {
        String contentStr = comment.getContent();
        if (contentStr.length() > 15) {
            contentStr = contentStr.substring(0, 15) + mContext.getString(R.string.ellipsis);
        }

        TextViewDialog dialog = new TextViewDialog(mContext);
        dialog.setContentText(String.format(
                        mContext.getString(R.string.delete_comment_ask_fmt), contentStr))
                .setTitleText(R.string.delete_comment)
                .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {

                        // The same main-then-extra lookup as the comment error path, so the
                        // comment is removed from whichever list holds it.
                        if(feed.getComments().contains(comment)) {
                            feed.deleteComment(comment);
                        }else {
                            feed.deleteMoreComment(comment);
                        }

                        feed.commentCountMinus();
                        notifyDataSetChanged();

                        // The request is sent after the local removal and the lower count have
                        // already been redrawn.
                        deleteArticleComment(comment);
                    }
                });

        dialog.show();
    }

    /**
     * Sends the delete using the comment's id.
     */
    private void deleteArticleComment(final QDComment comment ) {
        QDApi.deleteArticleComment(
                        ZZUser.getMe().getId(),
                        mArticleId,
                        comment.getId(),
                        new RequestResultListener() {
                            @Override
                            public void requestSuccess(String json) {
                            }

                            @Override
                            public void requestError(VolleyError error) {
                            }
                        }, TAG);
    }

    public void setOnDeleteNoteListener(OnDeleteNoteListener onDeleteNoteListener) {
        mOnDeleteNoteListener = onDeleteNoteListener;
    }

    /**
     * Sets the same field that is public. The listener is told only after a successful server
     * delete of a note.
     */
    public void setOnNoteDeleteListener(OnNoteDeleteListener onNoteDeleteListener) {
        mOnNoteDeleteListener = onNoteDeleteListener;
    }

    /**
     * Child views of one note row, cached as the row's tag so a recycled view skips the
     * findViewById calls.
     */
    private static class ViewHolder {
        
        public ImageView mAvatar;
        public TextView mNickName;
        public TextView mPostTime;
        public TextView mContent;
        public TextView mCheckAllContent;//查看更多/查看详情
        public View mContentImage;
        /**
         * URL of the picture last loaded into mContentImage on the detail page. It lets getView
         * skip reloading when a recycled view shows the same picture.
         */
        public String mContentImageUrl;
        public View mLikeBtn;           //点赞
        public View mLikeIc;
        public View mCommentIc;
        public View mTreeIc;
        public View mMoreIc;
        public View mMoreBtn;            //更多
        public View mThreeBtn;           //分享
        public View mCommentBtn;
        public TextView mLikeCount;
        public TextView mCmtCount;
        /** 点赞头像 */
        public LinearLayout mLikeGroup;
        /** 显示的评论 */
        public LinearLayout mCmtGroup;
        /** 更多评论 */
        public LinearLayout mCmtGroupMore;
        public View mMoreLikeAvatar;
        public View mLikeCommentDivider;

        public View mContentBg;
        public View mCommentBg;

        /** 查看全部评论 */
        public TextView mCheckAllComments;

        /** 尝试记录上的审核功能标示 */
        public View mNotPassIc;
    }


    /**
     * 全部记录
     */
    private static class TitleHolder {
        // 标题
        private TextView tvTitle;
        // 当前尝试的全部记录数
        private TextView tvAllCount;
    }

    /** 点击回复时，发送数据时存放的类 */
    private static class CmtDataBean {
        /**
         * Null for a top-level comment; otherwise the comment being replied to, whose poster
         * becomes the @ target.
         */
        public QDComment mBeCmtedCmt;
        /**
         * The note that receives the new comment and whose counters the OK listener and error
         * callback change.
         */
        public QDMindNote mFeed;
    }

    public interface OnDeleteNoteListener {
        void showAddImgNoteBtn();
    }

    /**
     * onDelete receives the note after the server confirms its deletion. It is not called when the
     * request fails.
     */
    public interface OnNoteDeleteListener {
        void onDelete(QDMindNote note);
    }

}
