/*
 * Shows a user's day counts in a list header and pages through that user's study notes for one
 * activity. The intent supplies the activity id and share info, and the list adapter is created
 * only when share info is present. Refresh, load and load-more all go through syncLoad, which
 * pre-increments the shared page counter, so refresh resets it to 0 to request page 1. Refresh and
 * load update the header and replace the notes, while load-more appends. Every success path ends
 * in setPageData, which decides whether more pages may be requested.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.readactivity.adapter.ReadMindNoteAdapter;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.ReadMindNote;
import com.ralneria.zz.events.readactivity.entity.ReadShareMessageInfo;
import com.ralneria.zz.events.readactivity.entity.ReadUser;
import com.ralneria.zz.events.readactivity.entity.ReadUserDetailInfo;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class ReadUserDetailPage extends AsyncLoadBetterListViewPage {

    /**
     * Intent key for the activity id; analyzeIntent falls back to -1 when the extra is absent.
     */
    public static final String EXTRA_ACTIVITY_ID = "activity_id";
    public static final String EXTRA_SHARE_MESSAGE_INFO = "share_message_info";
    private static final String TAG = "ReadUserDetailPage";
    private int activityId;
    private ReadShareMessageInfo shareMessageInfo;

    private TextView mJoinDay;
    private TextView mDoneDay;
    /**
     * Page most recently requested; syncLoad advances it before each request, and only
     * refreshDataFromNet resets it.
     */
    private int page;
    private TextView mTvJoinCount;
    private TextView mTvHoldCount;

    public ReadUserDetailPage(Context context, boolean ishead) {
        super(context, ishead);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // -1 when the extra is missing, and that value is passed to the request unchanged.
        activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
        shareMessageInfo = getIntent().getParcelableExtra(EXTRA_SHARE_MESSAGE_INFO);
    }

    @Override
    public void addListViewHeader() {
        super.addListViewHeader();
        // A header row inside a list needs AbsListView params: full width, with height taken from
        // the content.
        AbsListView.LayoutParams LayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        View view = this.inflateView(R.layout.act_header_user_page, null);
        mJoinDay = (TextView) view.findViewById(R.id.act_user_join_day);
        mDoneDay = (TextView) view.findViewById(R.id.act_user_done_day);
        mTvJoinCount = (TextView) view.findViewById(R.id.tv_join_count);
        mTvHoldCount = (TextView) view.findViewById(R.id.tv_hold_count);
        mDoneDay.setTextColor(getColor(R.color.z1));
        mTvJoinCount.setText("目标天数");
        mTvHoldCount.setText("成功天数");
        // The font loaded from assets is applied only to the two day-count numbers, not to their
        // labels.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/MyriadPro-Cond.otf");
        mJoinDay.setTypeface(tf);
        mDoneDay.setTypeface(tf);

        view.setLayoutParams(LayoutParams);
        getListView().addHeaderView(view);
    }

    @Override
    public BaseAdapter createListAdapter() {
        // Without share info no adapter is created, so the list has nothing to bind notes to.
        if (shareMessageInfo == null) return null;
        return new ReadMindNoteAdapter(getContext(), shareMessageInfo, TAG);
    }

    private void syncLoad(RequestResultListener resultListener) {
        // Pre-increment: after refresh sets page to 0, the first request asks for page 1, and each
        // later load-more asks for page 2, 3 and so on.
        ReadAPI.listMyStudyNotes(activityId, ++page, resultListener, TAG);
    }

    @Override
    public DataBean parseData(String jsonData) {
        return ReadAPI.parseMyStudyNotes(jsonData);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        // Reset before syncLoad so the refresh request goes out for page 1.
        page = 0;
        syncLoad(mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean dataBean) {
        super.onDataRefreshOKFromNet(dataBean);
        // mData is expected to be the ReadUserDetailInfo built by parseData; a null payload leaves
        // both the header and the list untouched.
        ReadUserDetailInfo readUserDetailInfo = (ReadUserDetailInfo) dataBean.mData;
        if (readUserDetailInfo != null) {
            updateHeader(readUserDetailInfo.getReadUser());
            // Refresh discards whatever notes the adapter held and shows only this page.
            boolean clearOldData = true;
            setPageData(readUserDetailInfo.getReadMindNoteList(), clearOldData);
        }
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // The counter is not reset here, so this request asks for the page after the last one
        // requested.
        syncLoad(mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        ReadUserDetailInfo readUserDetailInfo = (ReadUserDetailInfo) dataBean.mData;
        if (readUserDetailInfo != null) {
            updateHeader(readUserDetailInfo.getReadUser());
            // Same as refresh: the header is updated and the notes are replaced rather than
            // appended.
            boolean clearOldData = true;
            setPageData(readUserDetailInfo.getReadMindNoteList(), clearOldData);
        }
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        syncLoad(mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean dataBean) {
        super.onDataLoadMoreOKFromNet(dataBean);
        ReadUserDetailInfo readUserDetailInfo = (ReadUserDetailInfo) dataBean.mData;
        if (readUserDetailInfo != null) {
            // Load-more keeps the existing notes and appends the new page; the header is not
            // updated on this path.
            boolean clearOldData = false;
            setPageData(readUserDetailInfo.getReadMindNoteList(), clearOldData);
        }
    }

    private void updateHeader(ReadUser readUser) {
        if (readUser != null) {
            // Activity days go to the join-day view and keep times to the done-day view; a null
            // user leaves both unchanged.
            mJoinDay.setText(readUser.getActivityDays());
            mDoneDay.setText(readUser.getKeepTimes());
        }
    }

    private void setPageData(List<ReadMindNote> readMindNoteList, boolean clearOldData) {
        // A missing or empty page turns load-more off but still falls through to refreshListView.
        if (readMindNoteList == null || readMindNoteList.size() <= 0) {
            setLoadMoreEnable(false);
        } else {

            List<ReadMindNote> readMindNotes = ((ReadMindNoteAdapter) getListAdapter()).getData();
            // Replace when the adapter has nothing yet or the caller asked for a clear; otherwise
            // append in place to the adapter's own list.
            if (readMindNotes == null || readMindNotes.size() == 0 || clearOldData) {
                ((ReadMindNoteAdapter) getListAdapter()).setData(readMindNoteList);
            } else {
                readMindNotes.addAll(readMindNoteList);
            }

            // Load-more stays on only when a page brought more than 5 notes; for example, 6 notes
            // enables it and 5 disables it.
            if (readMindNoteList.size() > 5) {
                setLoadMoreEnable(true);
            } else {
                setLoadMoreEnable(false);
            }

        }
        // Runs on every path, including empty pages, so the list redraws after the data or the
        // load-more flag changes.
        refreshListView();
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), getString(R.string.user_apply));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
