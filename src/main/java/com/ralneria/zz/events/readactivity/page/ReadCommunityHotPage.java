/*
 * Lists an activity's reading notes, fetched through ReadAPI.listStudyNotesByHot, under a
 * ReadCommunityHeaderView with tab 1 selected. Refresh and first load replace the list, and
 * load-more appends to it. nextId acts as a cursor between requests: it is -1 on refresh and
 * otherwise one below the id of the last note received. Tapping the header's "new" tab asks the
 * listener to switch to page 0. getScrollY and setScrollY let a parent match this list's scroll to
 * the header position.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.view.View;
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
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class ReadCommunityHotPage extends AsyncLoadBetterListViewPage {

    private static final String TAG = ReadCommunityHotPage.class.getSimpleName();

    private ReadCommunityHeaderView headerView;
    private ReadCommunityPagerPage.OnDataChangeListener onDataChangeListener;

    /**
     * Request cursor. -1 means start from the beginning; otherwise it is set by setPageData from
     * the last note of each page.
     */
    private long nextId = -1;
    private int activityId;

    public ReadCommunityHotPage(Context context, int activityId) {
        super(context, true);
        this.activityId = activityId;
    }

    public void setOnDataChangeListener(ReadCommunityPagerPage.OnDataChangeListener listener) {
        onDataChangeListener = listener;
    }

    public void setOnSlidingListener(BaseListView.OnSlidingListener onSlidingListener) {
        getListView().setOnSlidingListener(onSlidingListener, false);
    }

    @Override
    public void addListViewHeader() {
        super.addListViewHeader();
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = new ReadCommunityHeaderView(getContext());
        headerView.setLayoutParams(params);
        getListView().addHeaderView(headerView);
        // Marks tab 1 as selected in the shared header. updateHeader applies it again after the
        // header content changes.
        headerView.setSelectPage(1);
    }

    /**
     * Needs headerView, so it may only be called after addListViewHeader. It also makes the list
     * visible and passes the share info to the adapter for its rows.
     */
    public void updateHeader(ReadActivity readActivity, ReadShareMessageInfo shareMessageInfo) {
        headerView.updateHeader(readActivity);
        headerView.setSelectPage(1);
        getListView().setVisibility(View.VISIBLE);
        ((ReadMindNoteAdapter) getListAdapter()).setShareMessageInfo(shareMessageInfo);
    }

    public void moveToTop() {
        getListView().smoothScrollToPosition(0, 0);
    }

    /**
     * Returns how far the header's activity layout sits above childPosition on screen, or 0 when
     * it is at or below it. For example, with y 120 and childPosition 300, 120-300 = -180, so it
     * returns 180; with y 350 it returns 0.
     */
    public int getScrollY(int childPosition) {
        int[] location = new int[2];
        headerView.getmActLayout().getLocationOnScreen(location);
        return location[1] - childPosition >= 0 ? 0 : Math.abs(location[1] - childPosition);
    }

    public void setScrollY(int y) {
        // Smoothly scrolls the list by y pixels over 100 ms.
        getListView().smoothScrollBy(y, 100);
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new ReadMindNoteAdapter(getContext(), TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        getListView().setDivider(null);
        // headerView is created in addListViewHeader, so this line depends on the header having
        // been added before initOthers.
        headerView.setOnNewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDataChangeListener != null) {
                    onDataChangeListener.onChangePage(0);
                }
            }
        });

    }

    private void asyncLoad(long nextId, RequestResultListener listener) {
        ReadAPI.listStudyNotesByHot(activityId, nextId, listener, TAG);
    }

    @Override
    public DataBean parseData(String result) {
        return ReadAPI.parseStudyNotes(result);
    }

    @Override
    public void refreshDataFromNet() {
        // Resetting the cursor makes the refresh fetch the first page again.
        nextId = -1;
        asyncLoad(nextId, mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean data) {
        setPageData((List<ReadMindNote>) data.mData, true);
    }


    @Override
    public void loadDataFromNet() {
        // Uses the current cursor, but onDataLoadOKFromNet replaces the list with the result.
        asyncLoad(nextId, mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        List<ReadMindNote> readMindNotes = (List<ReadMindNote>) data.mData;
        setPageData(readMindNotes, true);
    }

    @Override
    public void loadMoreDataFromNet() {
        asyncLoad(nextId, mLoadMoreResultListener);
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
            // The cursor moves even when the list is replaced. For example, a last note with id 58
            // makes the next request use 57.
            nextId = data.get(data.size() - 1).getId() - 1;
            List<ReadMindNote> curData = ((ReadMindNoteAdapter) getListAdapter()).getData();
            if (curData == null || curData.size() == 0 || clearOldData) {
                ((ReadMindNoteAdapter) getListAdapter()).setData(data);
            } else {
                curData.addAll(data);
            }
            if (data.size() > 9) {
                setLoadMoreEnable(true);
            } else {
                setLoadMoreEnable(false);
            }
        } else {
            setLoadMoreEnable(false);
        }
        refreshListView();
        // Checks the adapter after refresh, so an empty load-more leaves the earlier notes and
        // keeps the empty text hidden. The text shows only when no note is listed at all.
        if (getListAdapter().getCount() == 0) {
            headerView.setEmptyTextContent("啊哦，目前还没有热门哟╮(╯▽╰)╭");
            headerView.setEmptyTextVisibility(View.VISIBLE);
        } else {
            headerView.setEmptyTextVisibility(View.GONE);
        }
    }
}
