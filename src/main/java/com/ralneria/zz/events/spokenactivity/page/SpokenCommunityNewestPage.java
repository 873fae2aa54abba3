/*
 * Shows one activity's study notes ordered by time, under the same community header with tab 0
 * selected. It uses the same cursor paging as the hot list: refresh resets mNextId to -1, and
 * setPageData sets it to one below the last note's id. After the header's first layout, the
 * on-screen y of the header's activity layout is saved in mChildPosition, which getChildPosition
 * returns. When built with a parent pager, it registers with that pager so a newly added note is
 * inserted at the top. A successful refresh calls mOnRefreshHeaderDataListener before the new data
 * is applied.
 */
package com.ralneria.zz.events.spokenactivity.page;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;

import java.util.ArrayList;
import java.util.List;

public class SpokenCommunityNewestPage extends AsyncLoadBetterListViewPage {

    private static final String TAG = "ReadCommunityNewestPage";
    private SpokenCommunityPagerPage.OnDataChangeListener onDataChangeListener;
    private SpokenCommunityPagerPage parentPagerPage;
    private SpokenCommunityHeaderView headerView;
    private int activityId;
    /**
     * Paging cursor: -1 requests the first batch.
     */
    private long mNextId = -1;
    /**
     * Screen y captured once by the global layout listener. It stays 0 until that listener has
     * run.
     */
    private int mChildPosition;
    /**
     * Called on each successful refresh, before the refreshed notes are shown.
     */
    public interface OnRefreshHeaderDataListener {
        void onRefreshHeaderData();
    }

    public OnRefreshHeaderDataListener mOnRefreshHeaderDataListener;

    public void setOnRefreshHeaderDataListener(OnRefreshHeaderDataListener l) {
        this.mOnRefreshHeaderDataListener = l;
    }

    public SpokenCommunityNewestPage(Context context, int activityId) {
        super(context, true);
        this.activityId = activityId;
    }

    /**
     * The parent is cast to SpokenCommunityPagerPage, so passing any other PagerPage throws
     * ClassCastException. The two-argument constructor leaves parentPagerPage null, and initOthers
     * then skips the note-added hook.
     */
    public SpokenCommunityNewestPage(Context context, int activityId, PagerPage parentPagerPage) {
        super(context, true);
        this.activityId = activityId;
        this.parentPagerPage = (SpokenCommunityPagerPage) parentPagerPage;
    }

    public void setOnDataChangeListener(SpokenCommunityPagerPage.OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    public void setOnSlidingListener(BaseListView.OnSlidingListener onSlidingListener) {
        getListView().setOnSlidingListener(onSlidingListener, false);
    }

    @Override
    public void addListViewHeader() {
        // Builds the header with tab 0 selected and its loading view hidden, and schedules a
        // one-time capture of the header's screen position.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = new SpokenCommunityHeaderView(getContext());
        headerView.setLayoutParams(params);
        getListView().addHeaderView(headerView);
        headerView.setSelectPage(0);

        ViewTreeObserver vto = headerView.getViewTreeObserver();
        // Screen coordinates are only meaningful after layout. The listener therefore reads them
        // on the first layout pass and then removes itself so later passes do not overwrite the
        // value. If an exception is thrown before the removal, it is printed and the listener
        // stays registered, so the read is tried again on the next layout.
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
        headerView.setLoadingVisibility(View.GONE);
    }

    public void updateHeader(SpokenActivity spokenActivity, SpokenShareMessageInfo shareMessageInfo) {
        headerView.updateHeader(spokenActivity);
        headerView.setSelectPage(0);
        getListView().setVisibility(View.VISIBLE);
        ((SpokenMindNoteAdapter) getListAdapter()).setShareMessageInfo(shareMessageInfo);
    }

    public int getChildPosition() {
        return mChildPosition;
    }

    public void moveToTop() {
        getListView().smoothScrollToPosition(0, 0);
    }

    /**
     * Same calculation as in the hot list. Example: layout at y=250 and childPosition 400 returns
     * 150, while layout at y=450 returns 0.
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

    @Override
    protected void initOthers() {
        super.initOthers();
        getListView().setDivider(null);

        // The header's other tab asks the pager for page 1.
        headerView.setOnHotClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDataChangeListener != null) {
                    onDataChangeListener.onChangePage(1);
                }
            }
        });

        // Without a parent pager there is nothing to register, so only the tab click is wired.
        if (parentPagerPage == null) {
            return;
        }
        // A newly added note is wrapped in a one-item list and inserted at adapter position 0,
        // then the list is redrawn. onSendData is called when a listener is set. mNextId is not
        // changed, so paging continues from the last loaded batch.
        parentPagerPage.setOnAddNoteSuccessListener(new SpokenCommunityPagerPage.OnAddNoteSuccessListener() {
            @Override
            public void onAddNoteSuccess(SpokenMindNote spokenMindNote) {
                List<SpokenMindNote> spokenMindNoteList = new ArrayList<SpokenMindNote>();
                spokenMindNoteList.add(spokenMindNote);
                ((SpokenMindNoteAdapter) getListAdapter()).addData(0, spokenMindNoteList);
                refreshListView();
                if (onDataChangeListener != null) {
                    onDataChangeListener.onSendData();
                }
            }
        });
    }

    private void asyncLoad(long nextId, RequestResultListener requestResultListener) {
        SpokenAPI.listStudyNotesByTime(activityId, nextId, requestResultListener, TAG);
    }

    @Override
    public DataBean parseData(String jsonString) {
        return SpokenAPI.parseStudyNotes(jsonString);
    }


    @Override
    public void refreshDataFromNet() {
        mNextId = -1;
        asyncLoad(mNextId, mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean dataBean) {
        // The header listener runs before setPageData, so header data is requested even when the
        // refreshed list is empty.
        if (mOnRefreshHeaderDataListener != null) {
            mOnRefreshHeaderDataListener.onRefreshHeaderData();
        }
        List<SpokenMindNote> spokenMindNoteList = (List<SpokenMindNote>) dataBean.mData;
        setPageData(spokenMindNoteList, true);
    }


    @Override
    public void loadDataFromNet() {
        asyncLoad(mNextId, mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        List<SpokenMindNote> spokenMindNotes = (List<SpokenMindNote>) dataBean.mData;
        setPageData(spokenMindNotes, true);
    }

    @Override
    public void loadMoreDataFromNet() {
        asyncLoad(mNextId, mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean dataBean) {
        List<SpokenMindNote> spokenMindNotes = (List<SpokenMindNote>) dataBean.mData;
        setPageData(spokenMindNotes, false);
    }

    /**
     * Same cursor, replace-or-append and batch-size rules as the hot list: more than 9 notes
     * enables load-more, and null or empty disables it. This version has no empty-state message.
     */
    private void setPageData(List<SpokenMindNote> data, boolean clearOldData) {
        if (data != null && data.size() > 0) {
            mNextId = data.get(data.size() - 1).getId() - 1;

            List<SpokenMindNote> curData = ((SpokenMindNoteAdapter) getListAdapter()).getData();
            if (curData == null || curData.size() == 0 || clearOldData) {
                ((SpokenMindNoteAdapter) getListAdapter()).setData(data);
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
    }

    public BaseAdapter createListAdapter() {
        return new SpokenMindNoteAdapter(getContext(), TAG);
    }

    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

}
