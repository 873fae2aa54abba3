/*
 * Shows one mind note in a list page, followed by a two-column grid of earlier check-in notes for
 * the same user and habit, in one of three styles picked from the intent. The header note comes
 * either from the application's MindFeedTransporter (popped in analyzeIntent) or, in header-only
 * style, from a detail request by note id. History pages are fetched through the load-more
 * machinery of BetterListViewPage, using the oldest shown note id as a cursor. The title bar's
 * right text acts as a collect/uncollect toggle for the header note, or as a habit wake-up action
 * on the user's own list-only page. Collection and wake-up results are handed back to the caller
 * through the activity result.
 */
package com.ralneria.zz.page.home.mindfeeds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.MindDetailRefreshActivity;
import com.ralneria.zz.api.CollectionAPI;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.HabitPreview;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleWebViewActivity;
import com.ralneria.zz.events.qaanddoonething.activity.QDHomeActivity;
import com.ralneria.zz.events.qaanddoonething.entity.QDArticle;
import com.ralneria.zz.globaldao.MindFeedTransporter;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MindDetailPage extends BetterListViewPage {

    private static final String TAG = MindDetailPage.class.getSimpleName();

    /**
     * Not read anywhere in this class.
     */
    public static final int COMMENT_WITH_DETAILS = 1;

    public static final int REQUEST_CODE_OPEN = 41;
    /**
     * Result code set by wakeUpHabitOK, carrying the woken habit's id, so the caller can tell a
     * wake-up apart from a collection change, which uses RESULT_OK.
     */
    public static final int RESULT_CODE_BACK = 42;
    /**
     * Page styles. Header-list shows the header note plus history, header-only shows just the
     * fetched note with load-more off, and list-only shows just the history grid under a check-in
     * history title.
     */
    public static final int STYLE_HEADER_LIST = 0;
    public static final int STYLE_HEADER_ONLY = 1;

    public static final int STYLE_LIST_ONLY = 2;

    /**
     * Intent extra keys read in analyzeIntent. The click handler in MyAdapter writes the same
     * strings as literals, so renaming a constant here would not update it.
     */
    public static final String EXTRA_PAGE_STYLE = "extra_page_style";
    public static final String EXTRA_MIND_NOTE_ID = "extra_mind_note_id";
    public static final String EXTRA_TARGET_USER_ID = "extra_target_user_id";
    public static final String EXTRA_HABIT_ID = "extra_habit_id";
    public static final String EXTRA_HABIT_TYPE = "extra_habit_type";

    private int mPageStyle;
    /**
     * Note id used only by the header-only detail request. It is -1 when the extra is absent.
     */
    private long mMindNoTeId;
    /**
     * Whose history is loaded. It defaults to the current user, and the wake-up action is offered
     * only when it equals the current user.
     */
    private long mTargetUserId;

    private long mHabitId;

    /**
     * The single note shown at adapter position 0 when the style is not list-only. It may be null
     * when the transporter had nothing to pop.
     */
    private MindFeed mHeaderData;
    /**
     * History notes in load order. It stays null until the first page arrives, and the adapter
     * shows only an empty view while it is null.
     */
    private List<MindFeed> mListData;

    /**
     * Habit state from the intent, defaulting to 1. Only the value 3 makes initOthers offer the
     * wake-up action.
     */
    private int habitStatus;

    private LoadingDialog mLoadingDialog;
    /**
     * Collection state of the header note: 1 means collected and 0 means not. If parsing returns
     * -1, the title bar toggle is never set up.
     */
    private int isCollected;

    /**
     * Cell backgrounds for history items. configItemView picks one at random on every bind, so a
     * cell's background can change when it is scrolled back into view.
     */
    int[] backgroundId = new int[]{
            R.drawable.usr_note_bg0,
            R.drawable.usr_note_bg1,
            R.drawable.usr_note_bg2
    };

    public MindDetailPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();

        mPageStyle = getIntent().getIntExtra(EXTRA_PAGE_STYLE, STYLE_HEADER_LIST);
        mMindNoTeId = getIntent().getLongExtra(EXTRA_MIND_NOTE_ID, -1);
        mTargetUserId = getIntent().getLongExtra(EXTRA_TARGET_USER_ID, ZZUser.getMe().getId());
        mHabitId = getIntent().getLongExtra(EXTRA_HABIT_ID, 0);
        habitStatus = getIntent().getIntExtra(EXTRA_HABIT_TYPE, 1);

        mHeaderData = getApplication().getMindFeedTransporter().pop();

    }

    @Override
    protected void initView() {
        // Pull-to-refresh is switched off for every style. Header-only has nothing to page
        // through, so load-more is also off there.
        super.initView();

        mLoadingDialog = new LoadingDialog(getContext());

        setListViewRefreshable(false);
        getListView().setVisibility(View.VISIBLE);
        if (this.mPageStyle == STYLE_HEADER_ONLY) {
            setListViewLoadMoreEnable(false);
        }
        getListView().setDivider(null);

        if (mPageStyle == STYLE_LIST_ONLY) {
            ((TitleBannerTemplate) getTemplate()).setTitle(getString(R.string.checkin_history));
        }
    }

    /**
     * Asks the server whether the header note is collected (type 1) and then wires the right title
     * text as a toggle. The caller must ensure mHeaderData is non-null. On a request error nothing
     * is shown, so the toggle never appears.
     */
    private void initCollectInfo() {
        CollectionAPI.isCollected(1, mHeaderData.getMindNote().getId(), new RequestResultListener() {
            @Override
            public void requestSuccess(String responseString) {
                isCollected = CollectionAPI.parseIsCollected(responseString);

                if (isCollected != -1) {
                    if (isCollected == 1) {
                        setTemplateRightTextContent(getString(R.string.cancel_collect));
                    } else {
                        setTemplateRightTextContent(getString(R.string.collect));
                    }
                    ((TitleBannerTemplate) getTemplate()).setRightTextClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isCollected == 1) {
                                if (mHeaderData != null) {
                                    CollectionAPI.cancelCollection(1, mHeaderData.getMindNote().getId(), new RequestResultListener() {
                                        @Override
                                        public void requestSuccess(String responseString) {
                                            isCollected = 0;
                                            Tool.showToast("取消收藏成功");
                                            setTemplateRightTextContent(getString(R.string.collect));
                                            setBackData();
                                        }

                                        @Override
                                        public void requestError(VolleyError error) {
                                            Tool.showToast("操作失败");
                                        }
                                    }, TAG);
                                }
                            } else {
                                if (mHeaderData != null) {
                                    CollectionAPI.addCollection(1, mHeaderData.getMindNote().getId(), new RequestResultListener() {
                                        @Override
                                        public void requestSuccess(String responseString) {
                                            isCollected = 1;
                                            setTemplateRightTextContent(getString(R.string.cancel_collect));
                                            Tool.showToast("收藏成功");
                                            setBackData();
                                        }

                                        @Override
                                        public void requestError(VolleyError error) {
                                            Tool.showToast("操作失败");
                                        }
                                    }, TAG);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, TAG);
    }

    /**
     * Reports the header note id and its new collect status as RESULT_OK data. Each toggle
     * overwrites the previous result, so only the last state reaches the caller.
     */
    private void setBackData(){
        Intent data = new Intent();
        data.putExtra("extra_unique_id", mHeaderData.getMindNote().getId());
        data.putExtra("extra_collect_status", isCollected);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        // In header-only style the header comes from the network. mHeaderData is assigned before
        // initCollectInfo runs because that call dereferences it. An empty or null result leaves
        // the page without a collect toggle.
        if (mPageStyle == STYLE_HEADER_ONLY) {
            MindNoteAPI.getMindNoteDetails(mMindNoTeId, new RequestResultListener() {

                @Override
                public void requestSuccess(String responseString) {
                    DataBean dataBean = MindNoteAPI.parseMindNoteDetails(responseString);
                    List<MindFeed> data = (List<MindFeed>) dataBean.mData;
                    ((MyAdapter) getListAdapter()).setData(data);
                    refreshListView();

                    if (data != null && !data.isEmpty()) {
                        mHeaderData = data.get(0);
                        initCollectInfo();
                    }
                }

                @Override
                public void requestError(VolleyError error) {

                }
            }, TAG);
        } else if (mPageStyle == STYLE_HEADER_LIST) {
            if (mHeaderData != null) {
                initCollectInfo();
            }
        } else if (mTargetUserId == ZZUser.getMe().getId()) {

            if (habitStatus == 3) {
                setTemplateRightTextContent(getString(R.string.habit_wakeup));
                ((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextViewDialog textViewDialog = new TextViewDialog(getContext());
                        textViewDialog.setContentText(getString(R.string.wake_habit_fmt)).setTitleText(getString(R.string.habit_wakeup)).setRightBtnText("恢复").setRightBtnClickListener(
                                new BaseDialog.OnBtnClickListener() {
                                    @Override
                                    public void onClick() {
                                        // The wake-up request runs only after the user confirms in
                                        // the dialog, not on the first tap.
                                        wakeUpHabbit(mHabitId);
                                    }
                                }
                        ).show();
                    }
                });
            }

        }

        // Header-list and list-only styles load the first history page automatically. The start is
        // posted to the list view's queue so it runs after the current setup has finished.
        if (mPageStyle != STYLE_HEADER_ONLY) {
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    ((BetterListView) getListView()).loadingMoreStart();
                }
            });
        }
    }

    private void setTemplateRightTextContent(String content) {
        ((TitleBannerTemplate) getTemplate()).setRightText(content);
    }

    /**
     * Sends the wake-up request and shows the loading dialog right after queuing it. Both
     * callbacks dismiss the dialog. Only a response whose flag is set reaches wakeUpHabitOK, with
     * the first parsed habit.
     */
    private void wakeUpHabbit(long id) {
        HabitAPI.wakeUpHabit(id, new RequestResultListener() {
            @Override
            public void requestSuccess(String responseString) {
                DataBean dataBean = HabitAPI.parseMyHabits(responseString);

                if (dataBean.mFlag) {
                    List<MyHabit> datas = (List<MyHabit>) dataBean.mData;
                    wakeUpHabitOK(datas.get(0));
                }

                mLoadingDialog.dismiss();
            }

            @Override
            public void requestError(VolleyError error) {
                mLoadingDialog.dismiss();
                Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
            }
        }, TAG);

        mLoadingDialog.show();
    }

    /**
     * wake up habit succ
     */
    private void wakeUpHabitOK(MyHabit habit) {
        // Marks the habit as status 2 and stores it locally, adding it as a new item when replace
        // reports -1. It then clears both refresh flags in UserGuideStore.
        habit.setStatus(2);

        if (getApplication().getMyHabitsDao().replace(habit) == -1) {
            getApplication().getMyHabitsDao().addItem(habit);
        }

        UserGuideStore.setHasHabbitRefresh(false);
        UserGuideStore.setHasUserRefresh(false);

        Intent data = new Intent();
        data.putExtra("extra_habit_id", habit.getId());
        getActivity().setResult(MindDetailPage.RESULT_CODE_BACK, data);

        // Clearing the right text hides the wake-up action so it cannot be triggered twice.
        setTemplateRightTextContent("");

        // Habit previews are patched in place by id, so any screen reading this list sees the new
        // status without a reload.
        List<HabitPreview> previewDao = getApplication().getMyHabitsPreviewDao().getData();

        if (previewDao != null) {
            for (int i = 0; i < previewDao.size(); i++) {
                if (previewDao.get(i).getId() == habit.getId()) {
                    previewDao.get(i).setStatus(2);
                }
            }
        }

        Tool.showToast("习惯「" + habit.getName() + "」" + getString(R.string.habit_wakeup_succ));
    }

    @Override
    public BaseListView createListView() {
        ListView listView = super.createListView();

        // A 10dp transparent spacer above the first row. As a ListView header it is outside the
        // adapter, so adapter positions in MyAdapter are unaffected.
        View mHeaderView = new View(getContext());
        mHeaderView.setBackgroundColor(getColor(R.color.transparent));
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(10)));

        listView.addHeaderView(mHeaderView);
        return (BaseListView) listView;
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();

        // Cursor for the next page: one below the oldest shown history note, else one below the
        // header note, else -1. For example, if the last loaded note has id 500, the request
        // passes 499.
        long lastID = -1;

        if (mListData != null && !mListData.isEmpty()) {
            lastID = mListData.get(mListData.size() - 1).getMindNote().getId() - 1;
        } else {
            if (mHeaderData != null) {
                lastID = mHeaderData.getMindNote().getId() - 1;
            }
        }

        MindNoteAPI.getFeedsByUserAndHabit(lastID, mTargetUserId, mHabitId, mLoadMoreResultListener, TAG);
    }

    @Override
    public DataBean parseData(String responseString) {
        // Load-more pages use the same parser as the single-note detail request, so both yield a
        // DataBean whose data is a List of MindFeed.
        return MindNoteAPI.parseMindNoteDetails(responseString);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean dataBean) {
        super.onDataLoadMoreOKFromNet(dataBean);

        if (mListData == null) {
            mListData = new ArrayList<MindFeed>();
        }

        // Appended data is reached by MyAdapter through mListData, not through setData. Only a
        // notify is needed to show it.
        mListData.addAll((List<MindFeed>) dataBean.mData);
        ((MyAdapter) getListAdapter()).notifyDataSetChanged();

        // A page shorter than 10 items is taken as the last one, so load-more is switched off. For
        // example, 7 items arriving ends paging.
        if (((List<MindFeed>) dataBean.mData).size() < 10) {
            setListViewLoadMoreEnable(false);
        }

        // The empty view is skipped in header-list style because the header note still fills the
        // page.
        if (mPageStyle != STYLE_HEADER_LIST && (mListData == null || mListData.size() == 0)) {
            showEmptyView();
        }
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.no_record_history);
    }


    @Override
    public BaseAdapter createListAdapter() {
        // Passes true for detail-page mode and false for comment-count limiting to the base
        // adapter. In every style except list-only, the popped header note becomes the adapter's
        // only base item.
        MyAdapter adapter = new MyAdapter(getContext(), true, false);

        if (mPageStyle != STYLE_LIST_ONLY && mHeaderData != null) {
            List<MindFeed> data = new ArrayList<MindFeed>();
            data.add(mHeaderData);
            adapter.setData(data);
        }

        return adapter;
    }

    @Override
    public BaseTemplate createTemplate() {
        TitleBannerTemplate template = new TitleBannerTemplate(getContext(), getString(R.string.detail));
        template.setRightTextColor(getColor(R.color.white));
        return template;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MyAdapter) getListAdapter()).notifyDataSetChanged();

    }

    /**
     * Lays out up to three kinds of rows: the base adapter's header note, a "check-in history"
     * title row, and rows of two history cells each. Positions map onto mListData by subtracting
     * the rows above.
     */
    private final class MyAdapter extends BadMindFeedAdapter {

        private static final int TYPE_HEADER = 0;

        private static final int TYPE_HISTORY_HEADER = 1;
        private static final int TYPE_LIST = 2;

        public MyAdapter(Context context, boolean mIsDetailPage, boolean mIsCommentCountLimited) {
            super(context, mIsDetailPage, mIsCommentCountLimited, true, TAG);
        }

        @Override
        public int getCount() {
            int listCount = mListData == null ? 0 : mListData.size();
            // list items are shown two per row
            return (super.getCount() + (listCount != 0 && mPageStyle != STYLE_LIST_ONLY ? 1 : 0) + (listCount + 1) / 2);

        }

        @Override
        public int getItemViewType(int position) {
            if (mPageStyle != STYLE_LIST_ONLY) {
                // Position 1 falls through to TYPE_LIST when there is no history yet. With no
                // header note, getCount adds no history rows until data arrives.
                if (position == 0) {
                    return TYPE_HEADER;
                } else if (position == 1) {
                    if (mListData != null && mListData.size() > 0) {
                        return TYPE_HISTORY_HEADER;
                    }
                }
            }

            return TYPE_LIST;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;

            if (getItemViewType(position) == TYPE_HEADER) {
                v = super.getView(position, convertView, parent);
            } else if (getItemViewType(position) == TYPE_HISTORY_HEADER) {

                // The title row is built fresh on every call and never reuses convertView. It is a
                // white centred label above a 7dp strip in the page background colour.
                LinearLayout wholeLL = new LinearLayout(getContext());
                wholeLL.setOrientation(LinearLayout.VERTICAL);
                v = wholeLL;

                TextView text = new TextView(getContext());
                text.setBackgroundColor(Color.WHITE);
                text.setPadding(0, Tool.dip2px(10), 0, Tool.dip2px(10));
                text.setTextColor(getColor(R.color.common_second_text));
                text.setTextSize(14);
                text.setGravity(Gravity.CENTER);
                text.setText(R.string.checkin_history);
                wholeLL.addView(text);

                View view1 = new View(getContext());
                view1.setBackgroundColor(getColor(R.color.theme_page_bg_color));
                wholeLL.setPadding(Tool.dip2px(10), 0, Tool.dip2px(10), 0);
                wholeLL.addView(view1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(7)));

                wholeLL.setBackgroundColor(getColor(R.color.theme_page_bg_color));

            } else {
                if (mListData == null) {
                    v = new View(getContext());
                } else {
                    // Counts the rows above the grid: one for the header note and one for the
                    // title row, neither counted in list-only style. In the 5-item example,
                    // position 4 gives row 2, so cells use items 4 and 5; item 5 does not exist,
                    // so the right cell is hidden.
                    int listIndex = 0;

                    if (mPageStyle != STYLE_LIST_ONLY && mHeaderData != null) {
                        listIndex++;
                    }
                    if (mPageStyle != STYLE_LIST_ONLY && !mListData.isEmpty()) {
                        listIndex++;
                    }

                    listIndex = position - listIndex;
                    MindFeed m1 = mListData.get(listIndex * 2);

                    MindFeed m2 = null;
                    if (mListData.size() > listIndex * 2 + 1) {
                        m2 = mListData.get(listIndex * 2 + 1);
                    }

                    ViewHolder vh1 = null;
                    ViewHolder vh2 = null;

                    // A recycled view may be a header or title row, which lacks item_left, so only
                    // a history-row layout is reused. Otherwise a new one is inflated and its
                    // holders attached.
                    if (convertView == null || convertView.findViewById(R.id.item_left) == null) {
                        convertView = inflateView(R.layout.lvi_mindnote_history, null);

                        View itemLL1 = convertView.findViewById(R.id.item_left);
                        View itemLL2 = convertView.findViewById(R.id.item_right);

                        vh1 = new ViewHolder();
                        vh2 = new ViewHolder();
                        cacheViewHolder(vh1, itemLL1);
                        cacheViewHolder(vh2, itemLL2);

                        itemLL1.setTag(vh1);
                        itemLL2.setTag(vh2);

                    } else {
                        vh1 = (ViewHolder) convertView.findViewById(R.id.item_left).getTag();
                        vh2 = (ViewHolder) convertView.findViewById(R.id.item_right).getTag();
                    }

                    configItemView(vh1, m1, listIndex * 2);
                    configItemView(vh2, m2, listIndex * 2 + 1);
                    v = convertView;
                }
            }

            return v;
        }

        /**
         * Looks up a cell's child views once and keeps them on the holder, so later binds skip
         * findViewById.
         */
        private void cacheViewHolder(ViewHolder vh, View item) {
            vh.mWholeView = item;
            vh.mContentImage = ((TextView) item.findViewById(R.id.content_image));
            vh.mDayCount = ((TextView) item.findViewById(R.id.day_count));
            vh.mLikeCount = ((TextView) item.findViewById(R.id.like_count));
            vh.mCommentCount = ((TextView) item.findViewById(R.id.comment_count));
            vh.mContentlayout = item.findViewById(R.id.content_ll);
        }

        /**
         * Binds one grid cell. A null note, which happens only for the right cell of an odd-length
         * last row, keeps the cell's space but makes it invisible.
         */
        private void configItemView(ViewHolder vh, final MindFeed m, final int index) {
            if (m == null) {
                vh.mWholeView.setVisibility(View.INVISIBLE);
            } else {
                vh.mWholeView.setVisibility(View.VISIBLE);

                Random r = new Random();
                int i = r.nextInt(3);
                vh.mContentlayout.setBackgroundResource(backgroundId[i]);

                // The text is cleared first so a recycled cell showing an image note does not keep
                // the previous note's text.
                vh.mContentImage.setText("");

                if (TextUtils.isEmpty(m.getMindNote().getPicBig())) {
                    try {

                        // Notes without a big picture show their text with smileys, scaled to the
                        // text size divided by 1.15. A null note shows as empty text, and any
                        // parsing exception is only logged.
                        vh.mContentImage.setText(SmileyParser.replace(m.getMindNote().getNote() == null ? "" : m.getMindNote().getNote(), vh.mContentImage.getTextSize() / 1.15f));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // Notes with a picture load the small image into the content layout, clipped
                    // to half the screen width minus 35dp and 140dp high.
                    ImageLoader.loadImage(m.getMindNote().getPicSmall(), vh.mContentlayout, new ImageUtil.ClipRect(Tool.getScreenW() / 2 - Tool.dip2px(35), Tool.dip2px(140)), false);

                }

                vh.mDayCount.setText(m.getCheckinTimes() + "");
                vh.mLikeCount.setText(m.getMindNote().getPropCount() + "");
                vh.mCommentCount.setText(m.getMindNote().getCommentCount() + "");

                vh.mWholeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int seedType = m.getMindNote().getSeedType();

                        // Seed type TWO opens the web view by note id, and TYPE_THREE opens the QD
                        // article built from the note's article id and type. Every other type
                        // opens the refresh detail page.
                        if (seedType == MindNote.TYPE_TWO) {
                            long mindnoteId = m.getMindNote().getId();
                            Intent intent = new Intent(mContext, DoubleWebViewActivity.class);
                            intent.putExtra("mind_note_id", mindnoteId);
                            mContext.startActivity(intent);
                        } else if (seedType == MindNote.TYPE_THREE) {

                            long articleId = m.getMindNote().getArticleId();
                            int articleType = m.getMindNote().getArticleType();
                            QDArticle article = new QDArticle(articleId, articleType);
                            Intent intent = new Intent(mContext, QDHomeActivity.class);
                            intent.putExtra("article", article);
                            mContext.startActivity(intent);
                        } else {
                            MindFeedTransporter tran = ((ZZApplication) ((Activity) getContext()).getApplication()).getMindFeedTransporter();

                            // The whole history list is pushed from last to first. The opened page
                            // receives the tapped item's index and the list size, along with the
                            // publisher and habit ids.
                            for (int i = mListData.size() - 1; i >= 0; i--) {
                                tran.push(mListData.get(i));
                            }

                            Intent intent = new Intent(getContext(), MindDetailRefreshActivity.class);
                            intent.putExtra("extra_data_index", index);
                            intent.putExtra("extra_data_size", mListData.size());

                            // STYLE_HEADER_ONLY makes the opened page fetch a single note's
                            // details.
                            intent.putExtra("extra_page_style", MindDetailRefreshViewPage.STYLE_HEADER_ONLY);
                            intent.putExtra("extra_target_user_id", m.getPublisher().getId());
                            intent.putExtra("extra_habit_id", m.getHabit().getId());
                            getContext().startActivity(intent);

                        }
                    }
                });
            }
        }

        /**
         * Holds one cell's views. mContentImage is a TextView that shows the note text, while
         * images are loaded into mContentlayout.
         */
        private final class ViewHolder {
            public View mWholeView;

            public TextView mContentImage;
            public TextView mDayCount;
            public TextView mLikeCount;
            public TextView mCommentCount;
            public View mContentlayout;

        }
    }
}
