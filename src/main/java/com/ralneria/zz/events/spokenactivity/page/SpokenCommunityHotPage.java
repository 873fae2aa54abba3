/*
 * Shows one activity's study notes ranked as "hot", in a list below a shared community header, and
 * loads them in batches using a note-id cursor. The framework's refresh, load and load-more hooks
 * each call asyncLoad with their own result listener. Each parsed list comes back through the
 * matching OK callback into setPageData. nextId is the cursor shared by these calls: refresh
 * resets it to -1, and setPageData sets it to one below the last received note's id. Clicking the
 * header's other tab asks the pager, through onDataChangeListener, to switch to page 0.
 */
package com.ralneria.zz.events.spokenactivity.page;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralneria.zz.events.spokenactivity.adapter.SpokenMindNoteAdapter;
import com.ralneria.zz.events.spokenactivity.api.SpokenAPI;
import com.ralneria.zz.events.spokenactivity.entity.SpokenActivity;
import com.ralneria.zz.events.spokenactivity.entity.SpokenMindNote;
import com.ralneria.zz.events.spokenactivity.entity.SpokenShareMessageInfo;
import com.ralneria.zz.events.spokenactivity.widget.SpokenCommunityHeaderView;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class SpokenCommunityHotPage extends AsyncLoadBetterListViewPage {

    private static final String TAG = "ReadCommunityHotPage";
    private SpokenCommunityHeaderView headerView;
    /**
     * Paging cursor sent with every request: -1 asks for the first batch, and setPageData replaces
     * it after each non-empty batch.
     */
    private long nextId = -1;
    private int activityId;
    /**
     * Optional; the header click handler checks it for null before calling it.
     */
    private SpokenCommunityPagerPage.OnDataChangeListener onDataChangeListener;

    public SpokenCommunityHotPage(Context context, int activityId) {
        super(context, true);
        this.activityId = activityId;
    }

    public void setOnDataChangeListener(SpokenCommunityPagerPage.OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    public void setOnSlidingListener(BaseListView.OnSlidingListener onSlidingListener) {
        getListView().setOnSlidingListener(onSlidingListener, false);
    }

    /**
     * Creates the header at full width and wrap-content height, and marks tab 1 as selected.
     * initOthers, updateHeader and getScrollY all use headerView, so this must run before any of
     * them.
     */
    public void addListViewHeader() {
        super.addListViewHeader();
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = new SpokenCommunityHeaderView(getContext());
        headerView.setLayoutParams(params);
        getListView().addHeaderView(headerView);
        headerView.setSelectPage(1);
    }

    /**
     * Fills the header from the activity and selects tab 1 again after that update. It then makes
     * the list visible and passes the share info to the adapter, which is cast to
     * SpokenMindNoteAdapter.
     */
    public void updateHeader(SpokenActivity spokenActivity, SpokenShareMessageInfo shareMessageInfo) {
        headerView.updateHeader(spokenActivity);
        headerView.setSelectPage(1);
        getListView().setVisibility(View.VISIBLE);
        ((SpokenMindNoteAdapter) getListAdapter()).setShareMessageInfo(shareMessageInfo);
    }

    public void moveToTop() {
        getListView().smoothScrollToPosition(0, 0);
    }

    /**
     * Returns how far the header's activity layout has moved above the given screen y, and never a
     * negative value. Example: layout at y=300 with childPosition 500 gives 300-500=-200, so it
     * returns 200. At y=600 the difference is 100, which is not negative, so it returns 0.
     */
    public int getScrollY(int childPosition) {
        int[] location = new int[2];
        headerView.getmActLayout().getLocationOnScreen(location);

        if (location[1] - childPosition >= 0) {
            return 0;
        } else {
            return Math.abs((location[1] - childPosition));
        }
    }

    public void setScrollY(int scrollY) {
        // Scrolls the list by the given number of pixels over 100 ms.
        getListView().smoothScrollBy(scrollY, 100);
    }

    public BaseAdapter createListAdapter() {
        return new SpokenMindNoteAdapter(getContext(), TAG);
    }

    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    /**
     * Calls super first and then removes list dividers. The header's other-tab click is wired to
     * request page 0, and nothing happens when no listener is set.
     */
    protected void initOthers() {
        super.initOthers();
        getListView().setDivider(null);

        headerView.setOnNewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDataChangeListener!=null) {
                    onDataChangeListener.onChangePage(0);
                }
            }
        });

    }

    /**
     * Loader shared by refresh, load and load-more: they differ only in the listener passed, which
     * picks the OK callback that receives the result.
     */
    private void asyncLoad(long nextId, RequestResultListener requestResultListener) {
        SpokenAPI.listStudyNotesByHot(activityId, nextId, requestResultListener, TAG);
    }

    @Override
    public DataBean parseData(String jsonString) {
        return SpokenAPI.parseStudyNotes(jsonString);
    }


    @Override
    public void refreshDataFromNet() {
        // Resetting the cursor makes a refresh fetch the first batch again, whatever was paged
        // before.
        nextId = -1;
        asyncLoad(nextId, mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean dataBean) {
        List<SpokenMindNote> spokenMindNoteList = (List<SpokenMindNote>) dataBean.mData;
        setPageData(spokenMindNoteList, true);
    }


    @Override
    public void loadDataFromNet() {
        // Uses the current cursor, but its OK callback passes true, so the result replaces the
        // list instead of appending.
        asyncLoad(nextId, mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        List<SpokenMindNote> spokenMindNotes = (List<SpokenMindNote>) dataBean.mData;
        setPageData(spokenMindNotes, true);
    }

    @Override
    public void loadMoreDataFromNet() {
        asyncLoad(nextId, mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean dataBean) {
        List<SpokenMindNote> spokenMindNotes = (List<SpokenMindNote>) dataBean.mData;
        setPageData(spokenMindNotes, false);
    }


    /**
     * A non-empty batch moves the cursor and either replaces or appends the adapter's data. The
     * batch size then decides whether load-more stays enabled. A null or empty batch only disables
     * load-more and leaves the current rows in place.
     */
    private void setPageData(List<SpokenMindNote> data, boolean clearOldData) {
        if (data != null && data.size() > 0) {
            // Example: if the last note has id 57, nextId becomes 56.
            nextId = data.get(data.size() - 1).getId() - 1;

            List<SpokenMindNote> curData = ((SpokenMindNoteAdapter) getListAdapter()).getData();
            // The adapter list is replaced when asked or when it is empty. Otherwise the batch is
            // appended to the list that getData returns, and refreshListView then redraws.
            if (curData == null || curData.size() == 0||clearOldData) {
                ((SpokenMindNoteAdapter) getListAdapter()).setData(data);
            } else {
                curData.addAll(data);
            }

            // A batch of 10 or more enables load-more. A batch of 9 or fewer is taken as the last
            // one.
            if (data.size() > 9) {
                setLoadMoreEnable(true);
            } else {
                setLoadMoreEnable(false);
            }
        } else {
            setLoadMoreEnable(false);
        }

        refreshListView();
        // Counts the adapter after the update. The header's empty message shows only when no rows
        // remain, so an empty batch arriving after earlier data does not show it.
        if (getListAdapter().getCount() == 0) {
            headerView.setEmptyTextContent("啊哦，目前还没有热门哟╮(╯▽╰)╭");
            headerView.setEmptyTextVisibility(View.VISIBLE);
        } else {
            headerView.setEmptyTextVisibility(View.GONE);
        }
    }
}
