/*
 * Lists an article's comments, loads them from DoubleAPI in pages keyed by an id cursor, and shows
 * them through DoubleMindNoteAdapter. A "write comment" bar sits over the bottom of the list; it
 * slides off when the list scrolls up and back when it scrolls down. Tapping the bar starts
 * DoubleAddCommentActivity for a result. The returned text is posted by addArticleNote, and the
 * created note is merged at the top by addNewData. Paging state lives in mCommentNextId, which
 * each non-empty result sets and loadMoreDataFromNet sends. analyzeIntent supplies the article id,
 * type and parent note id used by both the list request and the post.
 */
package com.ralneria.zz.zzteamactivity.doublehundredactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.zzteamactivity.doublehundredactivity.activity.DoubleAddCommentActivity;
import com.ralneria.zz.zzteamactivity.doublehundredactivity.adapter.DoubleMindNoteAdapter;
import com.ralneria.zz.zzteamactivity.doublehundredactivity.api.DoubleAPI;
import com.ralneria.zz.zzteamactivity.doublehundredactivity.entity.DoubleMindNote;
import com.ralneria.zz.zzteamactivity.doublehundredactivity.template.DoubleTitleBannerTemplate;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 全部评论界面
 * <p>
 */
public class DoubleCommunityPage extends AsyncLoadBetterListViewPage {

    /**
     * Sent with every DoubleAPI call and handed to the adapter as its tag.
     */
    private static final String TAG = "DoubleCommunityPage";

    private long mArticleId;
    private int mArticleType;
    private long mMindNoteId;
    private RelativeLayout mBottomLayout;
    /**
     * Resting top of the bottom bar in pixels, captured after its first layout. It stays 0 until
     * then, and both slide handlers do nothing while it is 0.
     */
    private float mTopY;

    /**
     * Matched in onActivityResult to recognise the return from DoubleAddCommentActivity.
     */
    private static final int REQUEST_COMMENT_NOTE = 1;

    /**
     * Tracks where the bar is: UP means resting and visible, DOWM means slid below the screen.
     */
    private enum AnimationStatus {
        UP, DOWM
    }

    private AnimationStatus status = AnimationStatus.UP;

    public DoubleCommunityPage(Context context, boolean isActivityPage) {
        super(context, isActivityPage);
    }

    /**
     * 获得Intent
     */
    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Each value defaults to -1 when missing. The article id and type feed the list request
        // and the post; mind_note_id is sent as the parent of new comments.
        mArticleId = getIntent().getLongExtra("article_id", -1);
        mArticleType = getIntent().getIntExtra("article_type", -1);
        mMindNoteId = getIntent().getLongExtra("mind_note_id", -1);
    }

    /**
     * 添加头
     */
    @Override
    public void addListViewHeader() {
        super.addListViewHeader();
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initView() {
        super.initView();
        mBottomLayout = new RelativeLayout(mContext);

        RelativeLayout.LayoutParams paramsR = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        paramsR.addRule(RelativeLayout.CENTER_IN_PARENT) ;

        LinearLayout mLinearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsL.gravity = Gravity.CENTER_VERTICAL;
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView mCommentTxt = new TextView(mContext);
        mCommentTxt.setText("写评论");
        mCommentTxt.setTextColor(Color.WHITE);
        mCommentTxt.setTextSize(16f);

        ImageView commentIcon = new ImageView(mContext);
        commentIcon.setImageDrawable(getDrawable(R.drawable.double_write_comment));
        commentIcon.setPadding(0, 0, Tool.dip2px(10), 0);

        mLinearLayout.addView(commentIcon, paramsL);
        mLinearLayout.addView(mCommentTxt, paramsL);

        mBottomLayout.addView(mLinearLayout, paramsR);

        mBottomLayout.setBackgroundColor(getColor(R.color.m2));
        // The bar is 56dp high and pinned to the bottom of the page container, on top of the list
        // that super.initView created.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(56));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((ViewGroup) this.getContainerView()).addView(mBottomLayout, params);
        // Raises the bar above its siblings, so it is drawn over the list rather than under it.
        mBottomLayout.bringToFront();

        ((DoubleTitleBannerTemplate) getTemplate()).setTitle("全部评论");
        ((DoubleTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 不可点击时拦截触摸事件
        mBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch while the bar is not clickable, so nothing
                // reaches the list beneath it. When the bar is clickable it returns false, and the
                // normal click listener set in initOthers fires.
                boolean b = !mBottomLayout.isClickable();
                return b;
            }
        });


        // 列表滑动时底部栏收起/弹出的动画
        final ObjectAnimator translationDown = ObjectAnimator.ofFloat(mBottomLayout, "y", mTopY, mTopY + Tool.dip2px(85));
        translationDown.setInterpolator(new AccelerateInterpolator());
        translationDown.setDuration(400);
        translationDown.setRepeatCount(0);
        mBottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself after the first layout, so mTopY keeps the
                        // original resting position and not a position shifted later by the
                        // animation.
                        mTopY = mBottomLayout.getTop();
                        mBottomLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

        getListView().setOnSlidingListener(
                new BaseListView.OnSlidingListener() {
                    @Override
                    public void onSlidingUp() {
                        // The bar moves only when it is up, its position is known and no animation
                        // is running. status flips before start, so repeated scroll callbacks
                        // cannot restart the slide. Example: at 3x density, 85dp is 255px, so with
                        // mTopY 1000 the bar moves from 1000 to 1255.
                        if (status == AnimationStatus.UP
                                && mTopY != 0
                                && !translationDown.isStarted()) {
                            translationDown.setFloatValues(mTopY, mTopY + Tool.dip2px(85));
                            status = AnimationStatus.DOWM;
                            translationDown.setInterpolator(new AccelerateInterpolator());
                            translationDown.start();
                        }
                    }

                    @Override
                    public void onSlidingDown() {
                        if (status == AnimationStatus.DOWM
                                && mTopY != 0
                                && !translationDown.isStarted()) {
                            // Reverses the same animator from the lowered position back to mTopY.
                            // A decelerating curve lets the bar settle softly.
                            translationDown.setFloatValues(mTopY + Tool.dip2px(85), mTopY);
                            status = AnimationStatus.UP;
                            translationDown.setInterpolator(new DecelerateInterpolator());
                            translationDown.start();
                        }
                    }
                }, false);


    }

    @Override
    protected void initOthers() {
        super.initOthers();

        mBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DoubleAddCommentActivity.class);
                // Goes through the hosting activity, so the result arrives in onActivityResult
                // below with REQUEST_COMMENT_NOTE.
                getActivity().startActivityForResult(intent, REQUEST_COMMENT_NOTE);
            }
        });
    }

    private long mCommentNextId = -1;

    /**
     * 创建listadapter
     */
    @Override
    public BaseAdapter createListAdapter() {
        return new DoubleMindNoteAdapter(mContext , mArticleId,TAG);
    }

    /**
     * 创建template模板
     */
    @Override
    public BaseTemplate createTemplate() {
        return new DoubleTitleBannerTemplate(getContext());
    }

    /**
     * 解析json为数据对象
     *
     * @param jsonData
     */
    @Override
    public DataBean parseData(String jsonData) {
        // Returns null when the JSON cannot be parsed, after printing the stack trace.
        DataBean dataBean = null;
        try {
            dataBean = DoubleAPI.parseArticleComment(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBean;
    }

    /**
     * 异步请求数据
     *
     * @param requestResultListener
     */
    private void asyncServer(long nextId, RequestResultListener requestResultListener) {
        // A nextId of -1 requests the newest page. Any other value is the cursor taken from the
        // last item already shown.
        DoubleAPI.listArticleNotesByTime(nextId, ZZUser.getMe().getId(), mArticleId, requestResultListener ,TAG);
    }

    /**
     * 从网络上刷新数据
     */
    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        // A refresh always restarts from the newest page, whatever the current cursor is.
        asyncServer(-1, mRefreshResultListener);
    }

    /**
     * 从网络上刷新完成
     *
     * @param DataBean
     */
    @Override
    public void onDataRefreshOKFromNet(DataBean DataBean) {
        super.onDataRefreshOKFromNet(DataBean);

        List<DoubleMindNote> data = (List<DoubleMindNote>) DataBean.mData;
        if (data != null && data.size() > 0) {
            // The next cursor is the last item's id minus one. Example: if the last id is 120, the
            // cursor becomes 119, and the next page is requested from 119.
            mCommentNextId = data.get(data.size() - 1).getId() - 1;
            ((DoubleMindNoteAdapter) getListAdapter()).setData(data);

            // Ten or more items count as a full page, so more may follow. Fewer than ten marks the
            // end of the list.
            if (data.size() > 9) {
                setLoadMoreEnable(true);
            } else {
                setLoadMoreEnable(false);
            }
        } else {
            // 无更多数据
            setLoadMoreEnable(false);
        }
        refreshListView();
    }

    /**
     * 从网络上加载数据
     */
    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // The first load also starts at -1. updatePage with true then replaces whatever the
        // adapter held.
        asyncServer(-1, mLoadResultListener);
    }

    /**
     * 从网络上加载完成
     *
     * @param DataBean
     */
    @Override
    public void onDataLoadOKFromNet(DataBean DataBean) {
        super.onDataLoadOKFromNet(DataBean);
        updatePage(DataBean , true);
    }

    /**
     * 从网络上加载更多
     */
    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        asyncServer(mCommentNextId, mLoadMoreResultListener);
    }

    /**
     * 从网络上加载更多完成
     *
     * @param DataBean
     */
    @Override
    public void onDataLoadMoreOKFromNet(DataBean DataBean) {
        super.onDataLoadMoreOKFromNet(DataBean);
        // A cursor of 0 or below ends paging. Example: if the last item had id 1, the cursor is 0,
        // so this result is not merged and load-more is turned off.
        if (mCommentNextId > 0) {
            updatePage(DataBean, false);
        } else {
            setLoadMoreEnable(false);
            refreshListView();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        // The result carries no data, only RESULT_OK, and the activity is finished right after.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * 装载评论数据
     *
     * @param dataBean data
     */
    public void updatePage(DataBean dataBean, boolean isOnDataRefreshOK) {
        // Unchecked cast: mData is taken as a list of DoubleMindNote without checking.
        List<DoubleMindNote> arrayList = (List) dataBean.mData;

        setPageData(arrayList, isOnDataRefreshOK);
    }

    private void setPageData(List<DoubleMindNote> data, boolean isOnDataRefreshOK) {
        if (data != null && data.size() > 0) {
            // The cursor is recomputed whenever non-empty data arrives, whether it replaces the
            // list or is appended to it.
            mCommentNextId = data.get(data.size() - 1).getId() - 1;

            List<DoubleMindNote> arrayList = ((DoubleMindNoteAdapter) getListAdapter())
                    .getData();

            // The list is replaced on a refresh or when the adapter is empty. Otherwise the new
            // page is appended to the list that getData returns, and refreshListView then redraws
            // it.
            if (arrayList == null || arrayList.size() == 0 || isOnDataRefreshOK) {
                ((DoubleMindNoteAdapter) getListAdapter()).setData(data);
            } else {
                arrayList.addAll(data);
            }

            if (data.size() > 9) {
                setLoadMoreEnable(true);
            } else {
                setLoadMoreEnable(false);
            }
        } else {
            // 无更多数据
            setLoadMoreEnable(false);
        }

        refreshListView();

        if (getListAdapter().getCount() == 0) {
            // The "no comments" view, 180dp wide, is set up only when nothing is left to show
            // after the refresh.
            initEmptyView(Tool.dip2px(180), ViewGroup.LayoutParams.MATCH_PARENT, "暂无评论", 0);
        }
    }

    /** 返回评论界面时调用 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMMENT_NOTE && data != null) {
            CheckInParams params = data.getParcelableExtra("check_in_params");
            // Only this specific result code, together with non-null check-in params, triggers the
            // upload of the returned note text.
            if (params != null && resultCode == 32785) {
                String commentNote = params.getNote();
                // 上传评论
                addArticleNote(commentNote);
            }
        }
        // Request code 16 pops the note that the detail page pushed when it closed, then redraws
        // the list.
        if (requestCode == 16) {
            ZZApplication app = (ZZApplication) ((Activity) mContext).getApplication();
            DoubleMindNote changeMindNote = app.getDoubleMindNoteTransporter().pop();
            List<DoubleMindNote> noteList = ((DoubleMindNoteAdapter) getListAdapter()).getData();
            if (noteList != null && noteList.size() > 0) {
                for (DoubleMindNote mindNote : noteList) {
                    if (mindNote.getId() == changeMindNote.getId()) {
                        break;
                    }
                }
            }
            refreshListView();
        }
    }

    /**
     * 上传评论
     */
    private void addArticleNote(String mind_note) {
        // mMindNoteId from the intent is sent as the parent note id of the new comment.
        DoubleAPI.addArticleNote(ZZUser.getMe().getId(), mArticleId, mArticleType,
                mind_note, mMindNoteId, new RequestResultListener() {
                    @Override
                    public void requestSuccess(String tips) {
                        DataBean dataBean = DoubleAPI.parseAddArticleComment(tips);
                        // A false flag means the server rejected the comment, so only a toast is
                        // shown and the list is left unchanged.
                        if (dataBean.mFlag) {
                            DoubleMindNote doubleMindNote = (DoubleMindNote) dataBean.mData;
                            addNewData(doubleMindNote);
                        } else {
                            Tool.showToast("评论失败，请重试");
                        }
                    }

                    @Override
                    public void requestError(VolleyError volleyError) {
                        Tool.showToast("错误" + volleyError.getMessage());
                    }
                } , TAG);
    }

    /**
     * 添加评论成功后更新界面
     *
     * @param mMindNote
     */
    public void addNewData(DoubleMindNote mMindNote) {
        if (mMindNote != null) {
            List<DoubleMindNote> data = ((DoubleMindNoteAdapter) getListAdapter()).getData();
            List<DoubleMindNote> newData = new ArrayList<DoubleMindNote>();
            // 倒序
            if (data != null && data.size() > 0) {
                // 取出最新的评论时间与原来的数据进行对比
                if (mMindNote.getAddTime() > data.get(0).getAddTime()) {
                    newData.add(mMindNote);
                }
                newData.addAll(data);
                // Passing true replaces the adapter data with the merged list and recomputes the
                // cursor and the load-more flag from it.
                setPageData(newData, true);
            } else {
                // 如果数据为0条，直接添加
                newData.add(mMindNote);
                setPageData(newData, true);
            }
        }
    }


}
