/*
 * Shows a paged list of mind-note feeds for one pact, with a ContractPlayingHeader above the list
 * that holds statistics, a loading indicator and empty-state text. A refresh resets the page
 * counter and requests the first page. The first load and load-more requests use the current
 * counter. Every successful result goes through setPageData, which replaces or appends adapter
 * data, advances the counter and turns load-more on or off. The header's "all" click is passed to
 * an optional listener, and scroll helpers measure and move the list relative to the header's task
 * layout.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.db.option.PageJsonOption;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.events.contractactivity.adapter.ContractMindFeedAdapter;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractGroupStatis;
import com.ralneria.zz.events.contractactivity.header.ContractPlayingHeader;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class ContractPlayingAllPage extends AsyncLoadBetterListViewPage {
    private final static String TAG = "ReadCommunityHotPage";
    /**
     * The index of the next page to request. It is set to 0 by refresh and increased by
     * setPageData for each non-empty result.
     */
    private int mPage = 0;
    private int mPactId;
    private ContractPlayingPagerPage.OnDataChangeListener onDataChangeListener;
    private ContractPlayingHeader headerView;

    public ContractPlayingAllPage(Context context, int pactId) {
        super(context, true);
        mPactId = pactId;
    }

    public void setOnDataChangeListener(ContractPlayingPagerPage.OnDataChangeListener listener) {
        onDataChangeListener = listener;
    }

    public void setOnSlidingListener(BaseListView.OnSlidingListener onSlidingListener) {
        getListView().setOnSlidingListener(onSlidingListener, false);
    }

    @Override
    public void addListViewHeader() {
        super.addListViewHeader();
        headerView = new ContractPlayingHeader(getContext());
        getListView().addHeaderView(headerView);
        // The header starts with its loading indicator showing. setPageData or a load error hides
        // it.
        headerView.setSelectPage(1);
        headerView.setLoadingVisibility(View.VISIBLE);
    }

    public void updateHeader(ContractGroupStatis statis) {
        headerView.updateHeader(statis);
        headerView.setSelectPage(1);
        getListView().setVisibility(View.VISIBLE);
    }

    public void moveToTop() {
        getListView().smoothScrollToPosition(0,0);
    }

    /**
     * Compares the screen y of the header's task layout with childPosition. It returns 0 when the
     * layout is at or below that point, otherwise the gap. For example, a layout at y=300 with
     * childPosition 500 gives 200.
     */
    public int getScrollY(int childPosition) {
        int[] location = new int[2];
        headerView.getTaskLayout().getLocationOnScreen(location);
        if (location[1] - childPosition >= 0)
            return 0;
        return Math.abs(location[1] - childPosition);
    }

    public void setScrollY(int y) {
        // Scrolls by y pixels over 100 ms.
        getListView().smoothScrollBy(y,100);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        getListView().setDivider(null);
        headerView.setOnAllClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored when no listener has been set.
                if (onDataChangeListener != null) onDataChangeListener.onChangePage(0);
            }
        });
        // The base loading bar is hidden because the header shows its own loading indicator.
        getLoadingBar().setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
        ((ContractMindFeedAdapter) getListAdapter()).setPactId(mPactId);
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new ContractMindFeedAdapter(getContext(), false, true, TAG);
    }

    @Override
    public DataBean parseData(String json) {
        return MindNoteAPI.parseMindNoteDetails(json);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        // The counter is reset before the request, so a refresh always asks for page 0.
        mPage = 0;
        ContractAPI.getAllMindNotes(mPage, ZZUser.getMe().getId(), mPactId, mRefreshResultListener, TAG);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean bean) {
        super.onDataRefreshOKFromNet(bean);
        if (bean != null && bean.mFlag && ZZUser.getMe().getId() == ZZUser.getMe().getId()) {
            // The raw JSON is saved through PageJsonOption before the list is replaced. A missing
            // bean or a false flag only redraws the current list.
            PageJsonOption.getInstance().save(bean.json, 4);
            setPageData((List<MindFeed>) bean.mData, false);
        } else {
            refreshListView();
        }
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        ContractAPI.getAllMindNotes(mPage, ZZUser.getMe().getId(), mPactId
                , new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                getLoadingBar().setVisibility(View.GONE);
                DataBean bean = parseData(json);
                onDataLoadOKFromNet(bean);
            }

            @Override
            public void requestError(VolleyError e) {
                getLoadingBar().setVisibility(View.GONE);
                if (getListAdapter().getCount() == 0) {
                    headerView.setTvEmpty("啊哦，目前还没有记录哟╮(╯▽╰)╭");
                    headerView.setEmptyTextVisibility(View.VISIBLE);
                }
                headerView.setLoadingVisibility(View.GONE);
            }
        }, TAG);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean bean) {
        super.onDataLoadOKFromNet(bean);
        setPageData((List<MindFeed>) bean.mData, false);
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        ContractAPI.getAllMindNotes(mPage, ZZUser.getMe().getId(), mPactId
                , mLoadMoreResultListener, TAG);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean bean) {
        super.onDataLoadMoreOKFromNet(bean);
        setPageData((List<MindFeed>) bean.mData, true);
    }

    private void setPageData(List<MindFeed> result, boolean isLoadMore) {
        if (isLoadMore) {
            ((ContractMindFeedAdapter) getListAdapter()).addData(result);
        } else {
            ((ContractMindFeedAdapter) getListAdapter()).setData(result);
        }
        refreshListView();
        // Load-more stays on only after a full page of 10 or more items. For example, 10 items
        // give mPage 1 with load-more on, and 7 items still increase mPage but turn it off. A null
        // or empty result leaves mPage unchanged and turns load-more off.
        if (result != null && result.size() > 0) {
            mPage++;
            if (result.size() < 10) {
                setLoadMoreEnable(false);
            } else {
                setLoadMoreEnable(true);
            }
        } else {
            setLoadMoreEnable(false);
        }
        // The empty state depends on the adapter's total count after the update, so an empty
        // load-more page does not show it when earlier items exist.
        if (getListAdapter().getCount() == 0) {
            headerView.setTvEmpty("啊哦，目前还没有记录哟╮(╯▽╰)╭");
            headerView.setEmptyTextVisibility(View.VISIBLE);
        } else {
            headerView.setEmptyTextVisibility(View.GONE);
        }
        headerView.setLoadingVisibility(View.GONE);
    }
}
