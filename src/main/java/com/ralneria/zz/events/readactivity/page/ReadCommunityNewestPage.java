/*
 * Lists an activity's reading notes, fetched through ReadAPI.listStudyNotesByTime, under a
 * ReadCommunityHeaderView with tab 0 selected. Paging follows the hot page: mNextId is -1 on
 * refresh and otherwise one below the last note's id; refresh and first load replace the list and
 * load-more appends. In addition, it records the header's on-screen position once after the first
 * layout, and it notifies OnRefreshHeaderDataListener before each refreshed list is applied. When
 * built with a parent pager, notes added through that pager are inserted at the top and onSendData
 * is fired.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralneria.zz.events.readactivity.adapter.ReadMindNoteAdapter;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.ReadActivity;
import com.ralneria.zz.events.readactivity.entity.ReadMindNote;
import com.ralneria.zz.events.readactivity.entity.ReadShareMessageInfo;
import com.ralneria.zz.events.readactivity.widget.ReadCommunityHeaderView;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;

import java.util.ArrayList;
import java.util.List;

public class ReadCommunityNewestPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = ReadCommunityNewestPage.class.getSimpleName();

    /**
     * Set only by the three-argument constructor. Without it, notes added through the parent pager
     * are not inserted at the top.
     */
    private ReadCommunityPagerPage parentPagerPage;

    private ReadCommunityHeaderView headerView;
    private ReadCommunityPagerPage.OnDataChangeListener onDataChangeListener;

    /**
     * Request cursor, with the same rule as in setPageData: -1 on refresh, then one below the id
     * of the last note received.
     */
    private long mNextId = -1;
    private int activityId;

    /**
     * Screen y of the header's activity layout, captured at the first global layout. It stays 0
     * until then. Callers read it through getChildPosition and can pass it to getScrollY.
     */
    private int mChildPosition;

    /**
     * Fired at the start of each successful refresh, before the new notes replace the list.
     */
    public OnRefreshHeaderDataListener mOnRefreshHeaderDataListener;

    public interface OnRefreshHeaderDataListener {
        void onRefreshHeaderData();
    }

    public ReadCommunityNewestPage(Context context, int activityId) {
        super(context, true);
        this.activityId = activityId;
    }

    /**
     * The cast throws ClassCastException if pagerPage is not a ReadCommunityPagerPage.
     */
    public ReadCommunityNewestPage(Context context, int activityId, PagerPage pagerPage) {
        super(context, true);
        this.activityId = activityId;
        parentPagerPage = (ReadCommunityPagerPage) pagerPage;
    }

    public void setOnDataChangeListener(ReadCommunityPagerPage.OnDataChangeListener listener) {
        onDataChangeListener = listener;
    }

    public void setOnSlidingListener(BaseListView.OnSlidingListener onSlidingListener) {
        getListView().setOnSlidingListener(onSlidingListener, false);
    }

    public void setOnRefreshHeaderDataListener(OnRefreshHeaderDataListener l) {
        mOnRefreshHeaderDataListener = l;
    }

    @Override
    public void addListViewHeader() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = new ReadCommunityHeaderView(getContext());
        headerView.setLayoutParams(params);
        getListView().addHeaderView(headerView);
        headerView.setSelectPage(0);
        // A one-shot listener: it records the position and then removes itself so later layouts do
        // not overwrite mChildPosition. If anything throws before the removal, the exception is
        // printed and the listener stays registered, so it tries again on the next layout.
        ViewTreeObserver vto = headerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    int[] location = new int[2];
                    headerView.getmActLayout().getLocationOnScreen(location);
                    mChildPosition = location[1];
                    headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Hides the header's loading indicator as soon as the header is added.
        headerView.setLoadingVisibility(View.GONE);
    }

    public void updateHeader(ReadActivity readActivity, ReadShareMessageInfo shareMessageInfo) {
        headerView.updateHeader(readActivity);
        headerView.setSelectPage(0);
        getListView().setVisibility(View.VISIBLE);
        ((ReadMindNoteAdapter) getListAdapter()).setShareMessageInfo(shareMessageInfo);
    }

    public int getChildPosition() {
        return mChildPosition;
    }

    public void moveToTop() {
        getListView().smoothScrollToPosition(0, 0);
    }

    /**
     * Same rule as the hot page. For example, with the layout at y 90 and childPosition 250,
     * 90-250 = -160, so it returns 160; once the layout is at or below 250, it returns 0.
     */
    public int getScrollY(int childPosition) {
        int[] location = new int[2];
        headerView.getmActLayout().getLocationOnScreen(location);
        return location[1] - childPosition >= 0 ? 0 : Math.abs(location[1] - childPosition);
    }

    public void setScrollY(int y) {
        getListView().smoothScrollBy(y, 100);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        getListView().setDivider(null);
        // The "hot" tab asks the listener to switch to page 1, the counterpart of the hot page's
        // switch to 0.
        headerView.setOnHotClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDataChangeListener != null) {
                    onDataChangeListener.onChangePage(1);
                }
            }
        });
        // With no parent pager, this page never receives notes added elsewhere.
        if (parentPagerPage == null) {
            return;
        }
        parentPagerPage.setOnAddNoteSuccessListener(new ReadCommunityPagerPage.OnAddNoteSuccessListener() {
            @Override
            public void onAddNoteSuccess(ReadMindNote mindNote) {
                List<ReadMindNote> readMindNoteList = new ArrayList<>();
                readMindNoteList.add(mindNote);
                ((ReadMindNoteAdapter) getListAdapter()).addData(0, readMindNoteList);
                refreshListView();
                if (onDataChangeListener != null) {
                    // Tells the listener a note was sent, after the list already shows it.
                    onDataChangeListener.onSendData();
                }
            }
        });
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new ReadMindNoteAdapter(getContext(), TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }


    private void asyncLoad(long nextId, RequestResultListener listener) {
        // Logs the activity id at error level on every request.
        Log.e("asyncLoad", "asyncLoad= " + activityId);
        ReadAPI.listStudyNotesByTime(activityId, nextId, listener, TAG);
    }

    @Override
    public DataBean parseData(String result) {
        return ReadAPI.parseStudyNotes(result);
    }

    @Override
    public void refreshDataFromNet() {
        // Resetting the cursor makes the refresh start from the first page.
        mNextId = -1;
        asyncLoad(mNextId, mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean data) {
        if (mOnRefreshHeaderDataListener != null) {
            mOnRefreshHeaderDataListener.onRefreshHeaderData();
        }
        // Passing true replaces the list, so older loaded pages are dropped on refresh.
        setPageData((List<ReadMindNote>) data.mData, true);
    }


    @Override
    public void loadDataFromNet() {
        asyncLoad(mNextId, mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        List<ReadMindNote> readMindNotes = (List<ReadMindNote>) data.mData;
        setPageData(readMindNotes, true);
    }

    @Override
    public void loadMoreDataFromNet() {
        asyncLoad(mNextId, mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean data) {
        List<ReadMindNote> readMindNotes = (List<ReadMindNote>) data.mData;
        // Only this load-more path passes false, so only here are notes appended to the existing
        // ones.
        setPageData(readMindNotes, false);
    }

    private void setPageData(List<ReadMindNote> data, boolean clearOldData) {
        if (data != null && data.size() > 0) {
            // For example, a page whose last note has id 120 makes the next request send 119.
            mNextId = data.get(data.size() - 1).getId() - 1;
            List<ReadMindNote> curData = ((ReadMindNoteAdapter) getListAdapter()).getData();
            if (curData == null || curData.size() == 0 || clearOldData) {
                ((ReadMindNoteAdapter) getListAdapter()).setData(data);
            } else {
                curData.addAll(data);
            }
            // A page of 10 or more notes enables load-more; fewer notes, or none, disables it.
            // Unlike the hot page, no empty text is shown.
            if (data.size() > 9) {
                setLoadMoreEnable(true);
            } else {
                setLoadMoreEnable(false);
            }
        } else {
            setLoadMoreEnable(false);
        }
        refreshListView();
    }
}
