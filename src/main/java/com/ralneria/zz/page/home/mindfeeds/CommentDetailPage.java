/*
 * Shows one mind feed with its full comment list, plus an action bar for like, comment, tree and
 * more that is either pinned below the list or appended as a list footer. The feed comes from the
 * two-argument constructor or from analyzeIntent, and the adapter holds it as its single data
 * item. initOthers measures the bars and screen, fetches the remaining comments and checks the
 * collection state. Each delayed setListViewFooter pass runs setFooter, which compares the
 * measured list height with the free screen height and picks the flowing footer (1) or the fixed
 * bar (2). It then wires that bar's buttons to the same adapter actions, and a comment-count
 * change re-runs the choice.
 */
package com.ralneria.zz.page.home.mindfeeds;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.CollectionAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.Comment;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.ListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.CommentDetailAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Creation order matters here: createView must inflate mCommentDetailPageLayout before
 * createListView looks up the list. createListView adds the footer that createFooterView builds,
 * and that footer must exist before initFlowView searches it.
 */
public class CommentDetailPage extends ListViewPage {
    private static final String TAG = CommentDetailPage.class.getSimpleName();

    /**
     * Text of a comment to jump to; when it is non-empty, the full comment fetch is skipped and
     * setFooter scrolls to the matching comment instead.
     */
    public static final String EXTRA_COMMENT_CONTENT = "extra_comment_content";
    public static final String EXTRA_TARGET_USER_ID = "extra_target_user_id";

    public static final String EXTRA_HABIT_ID = "extra_habit_id";
    public static final String EXTRA_MIND_NOTE_ID = "extra_mind_note_id";

    // 下面动态计算
    int mTitleBarHeight;
    /**
     * Bottom bar height in pixels (41 dp), added to the list height when deciding whether the
     * content fits on screen.
     */
    private int mBottomBarHeight;
    private int mStatusBarHeight;
    /**
     * Screen height minus title bar and status bar, the space the list is measured against in
     * setFooter.
     */
    private int mRootViewHeight;
    private LinearLayout mEdittextLayout;
    /**
     * When false, setFooter only chooses a bar and never moves the list's scroll position.
     */
    private boolean mIsGps = true;
    private String mCommentContent;
    /**
     * Result of the last setFooter pass: 0 before any pass, 1 when the flowing footer bar is
     * shown, 2 when the fixed bar is shown.
     */
    private int mDisplayAll;
    private TextView mCmtCount;
    private TextView mCmtCountFlow;
    private LinearLayout mOpGroup;
    private LinearLayout mCommentDetailPageLayout;
    private BaseListView mBaseListView;
    /**
     * The feed shown as the adapter's single item; its comment list is refilled in place by
     * getAllComments.
     */
    private MindFeed mHeaderData;
    private View mHeaderView;
    /**
     * Defaults to the current user's id when the intent has no target user.
     */
    private long mTargetUserId;
    private long mHabitId;
    private long mMindNoteId;

    /**
     * Bar laid out inside the page below the list; shown only when the content is taller than the
     * free screen height.
     */
    private RelativeLayout mMindfeedPart3LayoutFixed;
    /**
     * Copy of the same bar added as a list footer; shown only when the whole list fits on screen.
     */
    private RelativeLayout mMindfeedPart3LayoutFlow;
    private TextView mTvLikeCount;
    private TextView mTvLikeCountFlow;
    private CommentDetailAdapter mAdapter;
    /**
     * Detail flag passed to MindNoteAPI.getAllComments.
     */
    public static final int COMMENT_WITH_DETAILS = 1;
    private LoadingDialog mLoadingDialog;
    private TitleBannerTemplate mTemplate;
    /**
     * Last known collection state, flipped only after an add or cancel request succeeds.
     */
    private boolean mIsCollected;

    /**
     * Leaves mHeaderData unset; analyzeIntent fills it from the transporter and intent.
     */
    public CommentDetailPage(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Builds the adapter right away around the given feed and schedules a first footer measurement
     * 100 ms later, after the list has had time to lay out.
     */
    public CommentDetailPage(Context context, MindFeed mindFeed) {
        super(context);
        mContext = context;
        mHeaderData = mindFeed;
        createListAdapter();
        getListView().setDivider(null);
        getListView().setAdapter(mAdapter);
        init();

        setListViewFooter(100);

        // Replying to the feed itself turns off transcript mode, so new rows do not pull the list
        // to the bottom while typing.
        mAdapter.setOnNowReplyMindListener(new CommentDetailAdapter.OnNowReplyMindListener() {
            @Override
            public void onNowReplyMind() {
                mBaseListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            }
        });

        mAdapter.setOnNowReplyOthersListener(new CommentDetailAdapter.OnNowReplyOthersListener() {

            @Override
            public void onReplyOthers(final int position) {
                // Waits 200 ms so the visible display frame reflects the input area before the
                // target row is positioned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Rect r = new Rect();
                        mEdittextLayout.getWindowVisibleDisplayFrame(r);
                        // Places the replied-to row just above the input area. For example, a
                        // visible bottom of 1200, an input height of 100 and a title bar of 150
                        // give 1200 - 100 - 150 - 100 = 850 px from the top.
                        mBaseListView.setSelectionFromTop(position, r.bottom - mEdittextLayout.getHeight()
                                - mTitleBarHeight - mEdittextLayout.getHeight());
                        mBaseListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    }
                }, 200);
            }
        });

    }

    /**
     * Runs the two-argument constructor first; its footer pass is only posted to the handler, so
     * by the time it runs, mIsGps already holds this value.
     */
    public CommentDetailPage(Context context, MindFeed mindFeed, boolean isGps) {
        this(context, mindFeed);
        mContext = context;
        mIsGps = isGps;
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mCommentContent = getIntent().getStringExtra(EXTRA_COMMENT_CONTENT);
        mHeaderData = getApplication().getMindFeedTransporter().pop();
        mTargetUserId = getIntent().getLongExtra(EXTRA_TARGET_USER_ID, ZZUser.getMe().getId());
        mHabitId = getIntent().getLongExtra(EXTRA_HABIT_ID, 0);
        mMindNoteId = getIntent().getLongExtra(EXTRA_MIND_NOTE_ID, -1);
    }

    @Override
    public View createView() {
        // The root layout must exist before createListView, which finds the list inside it.
        mCommentDetailPageLayout = (LinearLayout) View.inflate(getContext(), R.layout.comment_detail_page, null);
        createListView();
        return mCommentDetailPageLayout;
    }

    @Override
    public ListView createListView() {
        mBaseListView = (BaseListView) mCommentDetailPageLayout.findViewById(R.id.baseListView);
        ListView mFlListView = mBaseListView;
        // Adding the footer here builds mMindfeedPart3LayoutFlow, which initFlowView needs in
        // initView.
        mFlListView.addFooterView(createFooterView());
        return mFlListView;
    }

    @Override
    public ListView getListView() {
        return mBaseListView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLoadingDialog = new LoadingDialog(getContext());
        getListView().setVisibility(View.VISIBLE);
        getListView().setDivider(null);

        mMindfeedPart3LayoutFixed = (RelativeLayout) mCommentDetailPageLayout.findViewById(R.id.mindfeed_part3);
        initFixedView();
        initFlowView();
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // The title bar is taken as 50 dp and the bottom bar as 41 dp. These values feed
        // getRootViewHeight and every setFooter decision.
        mTitleBarHeight = Tool.dip2px(50);
        mBottomBarHeight = Tool.dip2px(41);
        mStatusBarHeight = getStatusBarHeight();
        // Must follow the two lines above, because getRootViewHeight subtracts mTitleBarHeight and
        // mStatusBarHeight.
        mRootViewHeight = getRootViewHeight();
        // Input area owned by the adapter; the reply-to-others runnable reads its height and
        // visible frame.
        mEdittextLayout = mAdapter.getEdittextLayout();

        mAdapter.setOnNowReplyMindListener(new CommentDetailAdapter.OnNowReplyMindListener() {
            @Override
            public void onNowReplyMind() {
                mBaseListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            }
        });

        mAdapter.setOnNowReplyOthersListener(new CommentDetailAdapter.OnNowReplyOthersListener() {

            @Override
            public void onReplyOthers(final int position) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Rect r = new Rect();
                        mEdittextLayout.getWindowVisibleDisplayFrame(r);

                        mBaseListView.setSelectionFromTop(position, r.bottom - mEdittextLayout.getHeight()
                                - mTitleBarHeight - mEdittextLayout.getHeight());
                        mBaseListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    }
                }, 200);
            }
        });

        // Loaded images change row heights, so the bar choice is measured again 30 ms after the
        // adapter reports that they finished.
        mAdapter.setOnImageLoadFinishListener(new CommentDetailAdapter.OnImageLoadFinishListener() {
            @Override
            public void onImageLoadFinished() {
                setListViewFooter(30);
            }
        });

        // 获取所有评论
        if (TextUtils.isEmpty(mCommentContent) && mHeaderData != null) {
            // Fetches the rest of the comments only when no target comment text was passed and a
            // feed exists.
            long mindNoteId = mHeaderData.getMindNote().getId();
            long nextId = -1;
            List<Comment> cmts = mHeaderData.getComments();
            if (cmts != null && !cmts.isEmpty()) {
                // The next id is one past the larger of the first and last comment ids. Ids 40..52
                // give 53, and a list running 60..45 gives 61. A null or empty list keeps -1.
                long maxId = cmts.get(0).getId();
                Comment lastCmt = cmts.get(cmts.size() - 1);
                if (lastCmt.getId() > maxId) {
                    maxId = lastCmt.getId();
                }
                nextId = maxId + 1;
            }
            // Asks for the comments not yet held: a comment count of 25 with 3 loaded requests 22.
            int num = mHeaderData.getMindNote().getCommentCount() - (cmts == null ? 0 : cmts.size());
            getAllComments(mindNoteId, nextId, num, cmts);
        } else {
            // Nothing to fetch, so the bar choice is measured after 200 ms.
            setListViewFooter(200);
        }

        // 初始化收藏信息
        if (mHeaderData != null) {
            initCollectInfo();
        }
    }

    /**
     * Asks whether the note is collected, using type 1. A parse result of -1 leaves the right
     * button with neither text nor listener. Otherwise the button shows collect or cancel collect
     * and gets a listener, which sends add or cancel based on mIsCollected. The flag and text
     * change only when that request succeeds, and a failure shows a toast.
     */
    private void initCollectInfo() {
        CollectionAPI.isCollected(1, mHeaderData.getMindNote().getId(), new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                int isCollected = CollectionAPI.parseIsCollected(json);
                if (isCollected != -1) {
                    if (isCollected == 1) {
                        mIsCollected = true;
                        setTemplateRightTextContent(getString(R.string.cancel_collect));
                    } else {
                        mIsCollected = false;
                        setTemplateRightTextContent(getString(R.string.collect));
                    }
                    ((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (mIsCollected) {
                                if (mHeaderData != null) {
                                    CollectionAPI.cancelCollection(1, mHeaderData.getMindNote().getId(),
                                            new RequestResultListener() {
                                                @Override
                                                public void requestSuccess(String json) {
                                                    mIsCollected = false;
                                                    setTemplateRightTextContent(getString(R.string.collect));
                                                }

                                                @Override
                                                public void requestError(VolleyError e) {
                                                    Tool.showToast("操作失败");
                                                }
                                            }, TAG);
                                }
                            } else {
                                if (mHeaderData != null) {
                                    CollectionAPI.addCollection(1, mHeaderData.getMindNote().getId(),
                                            new RequestResultListener() {
                                                @Override
                                                public void requestSuccess(String json) {
                                                    mIsCollected = true;
                                                    setTemplateRightTextContent(getString(R.string.cancel_collect));
                                                }

                                                @Override
                                                public void requestError(VolleyError e) {
                                                    Tool.showToast("操作失败");
                                                }
                                            }, TAG);
                                }
                            }
                        }
                    });
                }
            }

            // A failed lookup is ignored, so the right button stays without a collect listener.
            @Override
            public void requestError(VolleyError e) {

            }
        }, TAG);
    }

    /**
     * Relies on createTemplate having produced a TitleBannerTemplate.
     */
    private void setTemplateRightTextContent(String text) {
        ((TitleBannerTemplate) getTemplate()).setRightText(text);
    }

    @Override
    public View createFooterView() {
        mMindfeedPart3LayoutFlow = (RelativeLayout) View.inflate(getContext(), R.layout.mindfeed_part3, null);
        TextView textView = new TextView(getContext());
        textView.setBackgroundColor(getColor(R.color.theme_page_bg_color));
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(10)));
        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(mMindfeedPart3LayoutFlow);
        layout.addView(textView);
        return layout;
    }

    @Override
    public BaseAdapter createListAdapter() {
        mAdapter = new CommentDetailAdapter(getContext(), mCommentContent, TAG);
        List<MindFeed> data = new ArrayList<MindFeed>();
        data.add(mHeaderData);
        mAdapter.setData(data);
        return mAdapter;
    }

    /**
     * Has no effect until the adapter exists.
     */
    public void setOnRemovePageListener(CommentDetailAdapter.OnRemovePageListener listener) {
        if (mAdapter != null) {
            mAdapter.setOnRemovePageListener(listener);
        }
    }

    /**
     * 获取所有评论, 用获取的结果替换 cmts 的内容
     */
    public void getAllComments(final long mindNoteId, final long nextId, final int num, final List<Comment> cmts) {
        // On success the comments are copied into the feed's own list object, so the adapter's
        // data changes without being replaced. Only when cmts is null is the new list set on the
        // feed. The adapter is refreshed only when the parsed flag is true, followed by a bar
        // measurement 30 ms later. JSON errors are printed and request errors ignored.
        MindNoteAPI.getAllComments(mindNoteId, nextId, num, COMMENT_WITH_DETAILS, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    DataBean bean = MindNoteAPI.parseAllComments(json);
                    if (bean.mFlag) {
                        List<Comment> newCmts = (List<Comment>) bean.mData;
                        if (newCmts != null && cmts != null) {
                            cmts.clear();
                            cmts.addAll(newCmts);
                        } else if (newCmts != null && mHeaderData != null) {
                            mHeaderData.setComments(newCmts);
                        }
                        mAdapter.notifyDataSetChanged();
                        setListViewFooter(30);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {

            }
        }, TAG);
    }

    /**
     * Posts one measurement pass after time milliseconds. Result 2 wires the fixed bar and 1 the
     * flowing bar. Any exception is printed and leaves mDisplayAll at its previous value.
     */
    private void setListViewFooter(int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mDisplayAll = setFooter(mIsGps);
                    if (mDisplayAll == 2) {
                        setFixedView();
                    } else if (mDisplayAll == 1) {
                        setFlowView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, time);
    }

    /**
     * Reads the platform's status_bar_height dimension from the system resources, independent of
     * this page's context.
     */
    public static int getStatusBarHeight() {
        return Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
    }

    @Override
    public BaseTemplate createTemplate() {
        // Kept in mTemplate so hideTemplate can hide the title later.
        mTemplate = new TitleBannerTemplate(getContext(), getString(R.string.comments));
        return mTemplate;
    }

    public void hideTemplate() {
        if (mTemplate != null) {
            mTemplate.hideTitleTemplate();
        }
    }

    /**
     * Returns the page's inflated layout, not the window's root view.
     */
    public View getRootView() {
        return mCommentDetailPageLayout;
    }

    private View mLikeIc;
    private View mTreeIc;
    private View mMoreIc;
    private LinearLayout mLikeBtn;
    private View mCommentIc;
    private LinearLayout mCommentBtn;
    private LinearLayout mThreeBtn;
    private LinearLayout mMoreBtn;

    /**
     * Both bars come from the same layout, so they share view ids; searching
     * mMindfeedPart3LayoutFixed here keeps these fields on the pinned copy.
     */
    private void initFixedView() {
        mLikeIc = mMindfeedPart3LayoutFixed.findViewById(R.id.ic_like);
        mTvLikeCount = (TextView) mMindfeedPart3LayoutFixed.findViewById(R.id.tv_like_count);
        mTreeIc = mMindfeedPart3LayoutFixed.findViewById(R.id.ic_tree);
        mMoreIc = mMindfeedPart3LayoutFixed.findViewById(R.id.ic_more);
        mLikeBtn = (LinearLayout) mMindfeedPart3LayoutFixed.findViewById(R.id.btn_like);
        mCommentIc = mMindfeedPart3LayoutFixed.findViewById(R.id.ic_comment);
        mCommentBtn = (LinearLayout) mMindfeedPart3LayoutFixed.findViewById(R.id.btn_comment);
        mThreeBtn = (LinearLayout) mMindfeedPart3LayoutFixed.findViewById(R.id.btn_tree);
        mMoreBtn = (LinearLayout) mMindfeedPart3LayoutFixed.findViewById(R.id.btn_more);
        mCmtCount = (TextView) mMindfeedPart3LayoutFixed.findViewById(R.id.tv_comment_count);
    }

    private View mLikeIcFlow;
    private View mTreeIcFlow;
    private View mMoreIcFlow;
    private LinearLayout mLikeBtnFlow;
    private View mCommentIcFlow;
    private LinearLayout mCommentBtnFlow;
    private LinearLayout mThreeBtnFlow;
    private LinearLayout mMoreBtnFlow;

    private void initFlowView() {
        mOpGroup = (LinearLayout) mMindfeedPart3LayoutFlow.findViewById(R.id.op_group);
        mLikeIcFlow = mMindfeedPart3LayoutFlow.findViewById(R.id.ic_like);
        mTvLikeCountFlow = (TextView) mMindfeedPart3LayoutFlow.findViewById(R.id.tv_like_count);
        mTreeIcFlow = mMindfeedPart3LayoutFlow.findViewById(R.id.ic_tree);
        mMoreIcFlow = mMindfeedPart3LayoutFlow.findViewById(R.id.ic_more);
        mLikeBtnFlow = (LinearLayout) mMindfeedPart3LayoutFlow.findViewById(R.id.btn_like);
        mCommentIcFlow = mMindfeedPart3LayoutFlow.findViewById(R.id.ic_comment);
        mCommentBtnFlow = (LinearLayout) mMindfeedPart3LayoutFlow.findViewById(R.id.btn_comment);
        mThreeBtnFlow = (LinearLayout) mMindfeedPart3LayoutFlow.findViewById(R.id.btn_tree);
        mMoreBtnFlow = (LinearLayout) mMindfeedPart3LayoutFlow.findViewById(R.id.btn_more);
        mCmtCountFlow = (TextView) mMindfeedPart3LayoutFlow.findViewById(R.id.tv_comment_count);

    }

    /**
     * A mind note id of 0 greys every icon and removes the click listeners. Otherwise the like
     * icon follows adapter.hasLike on the feed's likes. The like count is refreshed in both cases.
     */
    private void setlike() {

        if (mAdapter.getFeed() != null && mAdapter.getFeed().getMindNote().getId() == 0) {
            mLikeIc.setBackgroundResource(R.drawable.ic_like_no);
            mCommentIc.setBackgroundResource(R.drawable.ic_comment_no);
            mTreeIc.setBackgroundResource(R.drawable.ic_tree_no);
            mMoreIc.setBackgroundResource(R.drawable.ic_more_no);
            mLikeBtn.setOnClickListener(null);
            mCommentBtn.setOnClickListener(null);
            mThreeBtn.setOnClickListener(null);
            mMoreBtn.setOnClickListener(null);
        } else {
            mLikeIc
                .setBackgroundResource(mAdapter.hasLike(mAdapter.getFeed().getLikes())
                        ? R.drawable.ic_mindfeed_liked
                        : R.drawable.ic_mindfeed_like);
            mCommentIc.setBackgroundResource(R.drawable.ic_mindfeed_comment);
            mTreeIc.setBackgroundResource(R.drawable.ic_mindfeed_tree);
            mMoreIc.setBackgroundResource(R.drawable.ic_mindfeed_more);
        }
        mTvLikeCount.setText(String.valueOf(mAdapter.getPropCount()));
    }

    /**
     * Same as setlike, but for the flowing bar's views.
     */
    private void setlikeFlow() {

        if (mAdapter.getFeed() != null && mAdapter.getFeed().getMindNote().getId() == 0) {
            mLikeIcFlow.setBackgroundResource(R.drawable.ic_like_no);
            mCommentIcFlow.setBackgroundResource(R.drawable.ic_comment_no);
            mTreeIcFlow.setBackgroundResource(R.drawable.ic_tree_no);
            mMoreIcFlow.setBackgroundResource(R.drawable.ic_more_no);
            mLikeBtnFlow.setOnClickListener(null);
            mCommentBtnFlow.setOnClickListener(null);
            mThreeBtnFlow.setOnClickListener(null);
            mMoreBtnFlow.setOnClickListener(null);
        } else {
            mLikeIcFlow
                .setBackgroundResource(mAdapter.hasLike(mAdapter.getFeed().getLikes())
                        ? R.drawable.ic_mindfeed_liked
                        : R.drawable.ic_mindfeed_like);
            mCommentIcFlow.setBackgroundResource(R.drawable.ic_mindfeed_comment);
            mTreeIcFlow.setBackgroundResource(R.drawable.ic_mindfeed_tree);
            mMoreIcFlow.setBackgroundResource(R.drawable.ic_mindfeed_more);
        }
        mTvLikeCountFlow.setText(String.valueOf(mAdapter.getPropCount()));
    }

    /**
     * Shows the mind note's comment count as plain text.
     */
    private void setCmtCount(TextView tv) {
        tv.setText("" + mAdapter.getFeed().getMindNote().getCommentCount());

    }

    /**
     * Uses the default display's pixel height. For example, 1920 px with a 150 px title bar and a
     * 75 px status bar gives 1695.
     */
    private int getRootViewHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int result = 0, rootHight;
        rootHight = dm.heightPixels;
        result = rootHight - mTitleBarHeight - mStatusBarHeight;
        return result;
    }

    /**
     * Takes the first measured height as the mind note row and the last as the whole list. Content
     * "fits" when bottom bar plus list height is under mRootViewHeight. With a root height of 1695
     * and a bar of 123, a list of 1400 gives 1523 < 1695 and returns 1, and a list of 1700 returns
     * 2.
     */
    private int setFooter(boolean isGps) {
        int result = 0;
        List<Integer> totalHeightofListView = Tool.getTotalHeightofListView(mBaseListView);
        int mindNoteHeight = totalHeightofListView.get(0);
        int listviewHeight = totalHeightofListView.get(totalHeightofListView.size() - 1);
        int commentsHeight = listviewHeight - mindNoteHeight;
        if (mBottomBarHeight + listviewHeight < mRootViewHeight) {
            if (mMindfeedPart3LayoutFixed.getVisibility() == View.VISIBLE) {
                mMindfeedPart3LayoutFixed.setVisibility(View.GONE);
            }
            mMindfeedPart3LayoutFlow.setVisibility(View.VISIBLE);
            // When switching from the fixed bar, the flowing bar is wired here. This matters on
            // the count-change path, which calls setFooter directly rather than through
            // setListViewFooter.
            if (mDisplayAll == 2) {
                setFlowView();
            }

            result = 1;
        } else {
            mMindfeedPart3LayoutFlow.setVisibility(View.GONE);
            mMindfeedPart3LayoutFixed.setVisibility(View.VISIBLE);
            if (mDisplayAll == 1) {
                setFixedView();
            }
            // Scroll positioning happens only on passes with isGps true; the count-change
            // callbacks pass false.
            if (isGps) {
                if (TextUtils.isEmpty(mCommentContent)) {
                    // Comments shorter than the free space keep the bottom in view through
                    // transcript mode. Otherwise, 50 ms later, position 1, the first comment after
                    // the mind note row, is moved to the top.
                    if (commentsHeight < mRootViewHeight - mBottomBarHeight) {
                        mBaseListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBaseListView.setSelection(1);
                                mBaseListView.setSelected(true);
                            }
                        }, 50);
                    }
                } else {
                    // Comment i sits at list position i + 1 because position 0 is the mind note.
                    // Each match moves its row so its bottom meets the list's bottom, and later
                    // matches override earlier ones. A 1500 px list and a 200 px row put the row's
                    // top at 1300.
                    final List<Comment> comments = mHeaderData.getComments();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < comments.size(); i++) {
                                if (comments.get(i).getContent().contains(mCommentContent)) {
                                    int height = Tool.getItemHeight(mBaseListView, i + 1);
                                    mBaseListView.setSelectionFromTop(i + 1, mBaseListView.getHeight() - height);
                                }
                            }
                        }
                    }, 200);
                }
            }

            result = 2;
        }

        return result;
    }

    /**
     * Wires the pinned bar with ordinary click listeners. A comment-count change hides the flowing
     * bar and reruns the choice without scrolling.
     */
    private void setFixedView() {
        setlike();
        mTvLikeCount.setText(String.valueOf(mAdapter.getPropCount()));
        setCmtCount(mCmtCount);

        mLikeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setProp();
                setlike();
            }
        });

        mCommentBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdapter.setCmt();
            }
        });

        mThreeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdapter.setTree();
            }
        });

        mMoreBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdapter.setMore(v);
            }
        });

        mAdapter.setOnCmtCountChangedListener(new CommentDetailAdapter.OnCmtCountChangedListener() {
            @Override
            public void onCmtCountChanged() {
                setCmtCount(mCmtCount);
                mMindfeedPart3LayoutFlow.setVisibility(View.GONE);
                mDisplayAll = setFooter(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        getListView().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mOpGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mOpGroup.setFocusable(false);
        for (int i = 0; i < mOpGroup.getChildCount(); i++) {
            View v = mOpGroup.getChildAt(i);
            v.setFocusable(false);
        }
    }

    /**
     * The flowing bar lives inside a list footer and is wired with OnBtnTouchListener rather than
     * click listeners. Its count-change callback reapplies the focus settings from onResume before
     * measuring again.
     */
    private void setFlowView() {
        setlikeFlow();
        mTvLikeCountFlow.setText(String.valueOf(mAdapter.getPropCount()));
        setCmtCount(mCmtCountFlow);

        mLikeBtnFlow.setOnTouchListener(new OnBtnTouchListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setProp();
                setlikeFlow();
            }
        });

        mCommentBtnFlow.setOnTouchListener(new OnBtnTouchListener() {

            @Override
            public void onClick(View v) {
                mAdapter.setCmt();
            }
        });

        mThreeBtnFlow.setOnTouchListener(new OnBtnTouchListener() {

            @Override
            public void onClick(View v) {
                mAdapter.setTree();
            }
        });

        mMoreBtnFlow.setOnTouchListener(new OnBtnTouchListener() {

            @Override
            public void onClick(View v) {
                mAdapter.setMore(v);
            }
        });

        mAdapter.setOnCmtCountChangedListener(new CommentDetailAdapter.OnCmtCountChangedListener() {
            @Override
            public void onCmtCountChanged() {
                setCmtCount(mCmtCountFlow);
                getListView().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mOpGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mOpGroup.setFocusable(false);
                for (int i = 0; i < mOpGroup.getChildCount(); i++) {
                    View v = mOpGroup.getChildAt(i);
                    v.setFocusable(false);
                }
                mDisplayAll = setFooter(false);
            }
        });
    }

    /**
     * Builds a click from raw touches. Down highlights the view light gray and records its size,
     * and a move outside the strict bounds (0, width) × (0, height) cancels the press for good. Up
     * fires onClick only if the press was never cancelled, and up or cancel restores white. Every
     * event is consumed, because onTouch returns true. With a width of 200, a move to x = 250
     * cancels even if the finger comes back.
     */
    public abstract class OnBtnTouchListener implements OnTouchListener {

        boolean isInside = false;
        int width = 0;
        int height = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isInside = true;
                width = v.getWidth();
                height = v.getHeight();
                v.setBackgroundColor(CommentDetailPage.this.getColor(R.color.light_gray));
                break;
            case MotionEvent.ACTION_MOVE:
                float x1 = event.getX();
                float y1 = event.getY();
                if (!(x1 > 0 && x1 < width && y1 > 0 && y1 < height)) {
                    isInside = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isInside) {
                    onClick(v);
                }
                isInside = false;
                v.setBackgroundColor(CommentDetailPage.this.getColor(R.color.white));
                break;
            case MotionEvent.ACTION_CANCEL:
                isInside = false;
                v.setBackgroundColor(CommentDetailPage.this.getColor(R.color.white));
                break;

            }
            return true;
        }

        public abstract void onClick(View v);
    }

    @Override
    public void onDestroy() {
        // Requests a garbage collection after the base class has torn the page down.
        super.onDestroy();
        System.gc();
    }
}
