/*
 * Lists an activity's notes by the hot ordering under a header view shared in style with a sibling
 * page, and reports tab switches and refreshes through ACTCommunityPagerPage.OnDataChangeListener.
 * Load, refresh and load-more all send listActivityNotesByHot with the current mNextId cursor.
 * Refresh resets the cursor to -1, and setPageData moves it to the last note's id minus one after
 * each non-empty page. updateHeader passes universities, the promote and the user to the adapter
 * so rows can render with that context.
 */
package com.ralneria.zz.events.fightingactivity.page;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.fightingactivity.entity.ACTMindNote;
import com.ralneria.zz.events.fightingactivity.entity.ACTUserActivityInfo;
import com.ralneria.zz.events.fightingactivity.widget.ACTCommunityPagerHeaderView;
import com.ralneria.zz.events.fightingactivity.widget.ACTMindNoteAdapter;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class ACTCommunityHotPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = ACTCommunityHotPage.class.getSimpleName();
    private ACTCommunityPagerHeaderView mHeaderView;
    private HomePromote mHomePromote;
    /**
     * The paging cursor: -1 requests the first page; after each non-empty page it holds the last
     * note's id minus one, so a page ending at id 57 leaves 56.
     */
    private long mNextId = -1;

    private ACTCommunityPagerPage.OnDataChangeListener mOnDataChangeListener;

    public ACTCommunityHotPage(Context context) {
        super(context, false);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mHomePromote = getIntent().getParcelableExtra("activity_data");
        if (mHomePromote == null) {
            mHomePromote = new HomePromote();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);
        setLoadMoreEnable(false);
    }

    /**
     * Returns how far the header's activity layout sits above offset on screen, or 0 if it is at
     * or below it: a y of 300 with offset 200 gives 0, and a y of 150 gives 50.
     */
    public int getScrollY(int offset) {
        int[] location = new int[2];
        mHeaderView.getmActLayout().getLocationOnScreen(location);
        return location[1] - offset >= 0 ? 0 : Math.abs(location[1] - offset);
    }

    public void setScrollY(int y) {
        // Scrolls the list by y pixels over 100 milliseconds.
        getListView().smoothScrollBy(y, 100);
    }

    public void moveToTop() {
        getListView().smoothScrollToPosition(0, 0);
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        // A click on the header's "new" control asks the listener to switch to page 0; nothing
        // happens until a listener is set.
        mHeaderView.setOnNewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener.onChangePage(0);
                }
            }
        });


    }

    @Override
    public void addListViewHeader() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        mHeaderView = new ACTCommunityPagerHeaderView(getContext());
        mHeaderView.setLayoutParams(params);
        getListView().addHeaderView(mHeaderView);
        // The header starts on page 1 with its loading indicator shown; onDataLoadOKFromNet hides
        // it after the first load.
        mHeaderView.setSelectPage(1);
        mHeaderView.setLoadingVisibility(View.VISIBLE);

    }

    public void updateHeader(ACTUserActivityInfo info) {
        mHeaderView.updateHeader(1, info);
        mHeaderView.setSelectPage(1);
        getListView().setVisibility(View.VISIBLE);
        // The adapter is updated and redrawn only when universities are present; otherwise only
        // the header changes.
        if (info.getActUniversities() != null) {
            ((ACTMindNoteAdapter) (getListAdapter())).setUniversitys(info.getActUniversities());
            ((ACTMindNoteAdapter) (getListAdapter())).setPromote(mHomePromote);
            ((ACTMindNoteAdapter) (getListAdapter())).setActUser(info.getActUser());

            refreshListView();

        }
    }

    @Override
    public View createView() {
        View view = super.createView();
        // The header is added right after the base view is built; mHeaderView stays null until
        // then, and getScrollY, initOthers and updateHeader all dereference it.
        addListViewHeader();
        return view;
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new ACTMindNoteAdapter(getContext(), ACTMindNoteAdapter.WHERE_ACT_HOT, TAG);
    }

    public void setOnDeleteNoteListener(ACTMindNoteAdapter.OnDeleteNoteListener deleteNoteListener) {
        ((ACTMindNoteAdapter) (getListAdapter())).setOnDeleteNoteListener(deleteNoteListener);
    }

    private void doLoadSync(RequestResultListener listener) {
        ACTAPI.listActivityNotesByHot(mHomePromote.getActivityId(), mNextId, listener, TAG);
    }

    @Override
    public DataBean parseData(String json) {
        return ACTAPI.parseActivityNotesByHot(json);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();

        // The listener is told about the refresh before the cursor is reset and the request is
        // sent.
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onRefreshData();
        }

        // Resetting to -1 makes the refresh fetch the first page again, and setPageData then
        // replaces the list.
        mNextId = -1;
        doLoadSync(mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean bean) {
        super.onDataRefreshOKFromNet(bean);

        // Refresh tolerates a null bean, but the load and load-more handlers read bean.mData
        // without a check.
        if (bean != null) {
            setPageData((List) bean.mData, true);
        }
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();

        doLoadSync(mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean bean) {
        super.onDataLoadOKFromNet(bean);

        // The first load also replaces existing rows rather than appending to them.
        setPageData((List) bean.mData, true);
        mHeaderView.setLoadingVisibility(View.GONE);
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();

        doLoadSync(mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean bean) {
        super.onDataLoadMoreOKFromNet(bean);

        // Load-more passes false so the new page is appended to the adapter's current rows.
        setPageData((List) bean.mData, false);
    }

    public void setOnSlidingListener(BaseListView.OnSlidingListener onSlidingListener) {
        getListView().setOnSlidingListener(onSlidingListener, false);
    }

    public void setOnDataChangeListener(ACTCommunityPagerPage.OnDataChangeListener listener) {
        mOnDataChangeListener = listener;
    }

    private void setPageData(List<ACTMindNote> data, boolean clearOldData) {
        if (data != null && data.size() > 0) {
            // The cursor comes from the last item, so it assumes pages arrive ordered by id from
            // high to low.
            mNextId = data.get(data.size() - 1).getId() - 1;

            List<ACTMindNote> curData = ((ACTMindNoteAdapter) getListAdapter()).getData();
            if (curData == null
                    || curData.size() == 0
                    || clearOldData)
                ((ACTMindNoteAdapter) getListAdapter()).setData(data);
            else
                curData.addAll(data);

            // Load-more turns on after any non-empty page and off after an empty one, so paging
            // stops only when the server returns no notes.
            setLoadMoreEnable(true);
        } else {
            setLoadMoreEnable(false);
        }

        refreshListView();
    }

    @Override
    public BaseTemplate createTemplate() {
        // A plain template with no title banner.
        return new BaseTemplate(getContext());
    }
}
