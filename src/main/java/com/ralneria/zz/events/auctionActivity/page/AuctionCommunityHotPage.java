/*
 * Lists the hot mind notes of one auction activity under a header view that offers a switch to the
 * new-notes page, reports scroll offsets and shows an empty message. With a date set, the page
 * loads that date's hot notes once, with refresh and load-more turned off. Without a date, it
 * loads and refreshes the activity's hot list through the base page's load and refresh listeners.
 * Every result goes through setPageData, which replaces the adapter data and sets load-more and
 * the empty text. headerView exists only after addListViewHeader has run.
 */
package com.ralneria.zz.events.auctionActivity.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.ralneria.zz.events.auctionActivity.adapter.AuctionMindNoteAdapter;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.entity.AuctionCommunityInfo;
import com.ralneria.zz.events.auctionActivity.entity.AuctionMindNote;
import com.ralneria.zz.events.auctionActivity.widget.AuctionCommunityPagerHeaderView;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class AuctionCommunityHotPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = "AuctionCommunityHotPage";
    /**
     * Fixed at construction and sent with every request this page makes.
     */
    private int activityId;
    /**
     * Only stored and returned by its accessors; nothing in this class branches on it.
     */
    private boolean isFromResultPage;
    private AuctionCommunityPagerHeaderView headerView;
    private AuctionCommunityPagerPage.OnDataChangeListener mOnDataChangeListener;
    // 非空时只载入该日期的热门
    private String date;

    public boolean isFromResultPage() {
        return isFromResultPage;
    }

    public void setFromResultPage(boolean fromResultPage) {
        isFromResultPage = fromResultPage;
    }

    public String getDate() {
        return date;
    }

    /**
     * The date only affects the next call to loadDataFromNet; a page already loaded keeps its
     * current mode.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setOnDataChangeListener(AuctionCommunityPagerPage.OnDataChangeListener listener) {
        this.mOnDataChangeListener = listener;
    }

    public void setOnSlidingListener(BaseListView.OnSlidingListener onSlidingListener) {
        getListView().setOnSlidingListener(onSlidingListener, false);
    }

    public void setOnDeleteNoteListener(AuctionMindNoteAdapter.OnDeleteNoteListener deleteNoteListener) {
        ((AuctionMindNoteAdapter) getListAdapter()).setOnDeleteNoteListener(deleteNoteListener);
    }


    public AuctionCommunityHotPage(Context c, int activityId) {
        super(c, true);
        this.activityId = activityId;
    }

    public AuctionCommunityHotPage(Context c, int activityId,
                                   String date) {
        super(c, true);
        this.activityId = activityId;
        this.date = date;
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Assigning date from its own getter leaves it unchanged, so the date comes only from the
        // constructor or setDate, never from the intent.
        date = getDate();
    }

    @Override
    public void addListViewHeader() {
        super.addListViewHeader();

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = new AuctionCommunityPagerHeaderView(getContext());
        headerView.setLayoutParams(params);
        getListView().addHeaderView(headerView);
        // Index 1 is selected here and again in updateHeader, while a click on the header's
        // new-notes control asks the listener for page 0.
        headerView.setSelectPage(1);
    }


    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);
        setLoadMoreEnable(false);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // Relies on headerView having been created by addListViewHeader before initOthers runs.
        headerView.setOnNewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener.onChangePage(0);
                }
            }
        });
    }

    public void moveToTop() {
        getListView().smoothScrollToPosition(0, 0);
    }

    /**
     * Returns how far the list must scroll so that the header's activity layout reaches screen y
     * childPosition. With the layout at y 300 and childPosition 500, 300 - 500 is negative and the
     * result is 200. With the layout at y 600, the difference is not negative and the result is 0.
     */
    public int getScrollY(int childPosition) {
        int[] location = new int[2];
        headerView.getmActLayout().getLocationOnScreen(location);
        return location[1] - childPosition >= 0 ? 0 : Math.abs(location[1] - childPosition);
    }

    public void setScrollY(int y) {
        // Scrolls the list by y pixels over 100 ms.
        getListView().smoothScrollBy(y, 100);
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new AuctionMindNoteAdapter(getContext(), AuctionCommunityHotPage.class.getSimpleName());
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    private void syncLoad(RequestResultListener loadResultListener) {
        AuctionAPI.listAuctionNotesByHot(activityId, loadResultListener, AuctionCommunityHotPage.class.getSimpleName());
    }

    @Override
    public DataBean parseData(String result) {
        return AuctionAPI.parseActivityNotesByHot(result);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        // The owner is told before the request starts, so it can refresh its own data alongside
        // the list.
        if (mOnDataChangeListener != null)
            mOnDataChangeListener.onRefreshData();
        syncLoad(mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean bean) {
        super.onDataRefreshOKFromNet(bean);
        setPageData((List<AuctionMindNote>) bean.mData, true);
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        if (!TextUtils.isEmpty(date)) {
            setLoadMoreEnable(false);
            setListViewRefreshable(false);
            // In the dated mode the hot notes for that date are fetched and parsed here, instead
            // of going through the base page's load listener.
            AuctionAPI.listEveryHotNotes(date, activityId, new RequestResultListener() {
                @Override
                public void requestSuccess(String result) {
                    DataBean bean = AuctionAPI.parseActivityNotesByHot(result);
                    // If the reply is not flagged OK, the loading bar is hidden and the empty text
                    // is shown when there are no notes. A request error offers a reload.
                    if (bean.mFlag) {
                        setLoadingBarVisibility(View.GONE);
                        onDataLoadOKFromNet(bean);
                    } else {
                        setLoadingBarVisibility(View.GONE);
                        setPageData(null, true);
                    }
                }

                @Override
                public void requestError(VolleyError error) {
                    // The error goes to the base page's load listener, so the dated request uses
                    // the same error handling as the undated one.
                    mLoadResultListener.requestError(error);
                }
            }, AuctionCommunityHotPage.class.getSimpleName());
        } else {
            syncLoad(mLoadResultListener);
        }
    }

    @Override
    public void onDataLoadOKFromNet(DataBean bean) {
        super.onDataLoadOKFromNet(bean);
        List<AuctionMindNote> auctionMindNotes = (List<AuctionMindNote>) bean.mData;
        // The list is read without a null check. The header's loading indicator hides only when at
        // least one note arrived.
        if (auctionMindNotes.size() > 0) {
            headerView.setLoadingVisibility(View.GONE);
        }
        setPageData(auctionMindNotes, true);
    }

    private void setPageData(List<AuctionMindNote> data, boolean clearOldData) {
        if (data != null && data.size() > 0) {
            List<AuctionMindNote> curData = ((AuctionMindNoteAdapter) getListAdapter()).getData();
            if (curData == null || curData.size() == 0 || clearOldData) {
                ((AuctionMindNoteAdapter) getListAdapter()).setData(data);
            } else {
                curData.addAll(data);
            }
            setLoadMoreEnable(true);
            // Load-more is finally on only when more than 9 notes arrived: 10 notes enable it and
            // 9 disable it.
            if (data.size() > 9) {
                setLoadMoreEnable(true);
            } else {
                setLoadMoreEnable(false);
            }
        } else {
            setLoadMoreEnable(false);
        }

        refreshListView();
        // A null or empty reply leaves any earlier notes in the adapter, so the empty text appears
        // only when the adapter holds no notes at all.
        if (getListAdapter().getCount() == 0) {
            headerView.setEmptyTextContent("啊哦，目前还没有十佳哟╮(╯▽╰)╭");
            headerView.setEmptyTextVisibility(View.VISIBLE);
        } else {
            headerView.setEmptyTextVisibility(View.GONE);
        }
    }


    /**
     * Besides refreshing the header content, this reselects index 1 and makes the list visible.
     */
    public void updateHeader(AuctionCommunityInfo auctionCommunityInfo) {
        headerView.updateHeader(auctionCommunityInfo);
        headerView.setSelectPage(1);
        getListView().setVisibility(View.VISIBLE);

    }

    public void setOnHeaderClickListener(View.OnClickListener headerClickListener) {
        headerView.setOnMovableBannerClickListener(headerClickListener);
    }
}
