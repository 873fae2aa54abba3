/*
 * Shows the newest feeds, using a local database (type 2) as a cache. On entry, up to 10 cached
 * feeds are shown and a refresh is started, and network load and refresh then replace the list.
 * Load-more appends using a cursor taken from the last item shown. Network results are saved on a
 * background HiThread, and rows older than the configured save time are cleared on another.
 * Handler messages toggle the loading bar.
 */
package com.ralneria.zz.page.home.mindfeeds;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralneria.zz.InitConf;
import com.ralneria.zz.R;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.db.option.FindMindOption;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewestPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = NewestPage.class.getSimpleName();

    /**
     * Paging cursor. -1 and 0 request the first page; otherwise these hold the last shown feed's
     * id minus one and its add time.
     */
    private long mNewestNextId = -1;
    private long mNextTime = 0L; // 下次获取数据的时间点
    /**
     * Message codes handled in handleMessage to show or hide the loading bar.
     */
    private static final int MSG_SHOW_LOADING = 0x1003;
    private static final int MSG_HIDE_LOADING = 0x2003;

    private boolean mIsRefresh = false;

    /**
     * 按时间清理数据库异步任务
     */
    HiThread clearThread = new HiThread() {
        @Override
        public void run() {
            int type = (int) getParams().get(0); // Type
            try {
                Thread.sleep(80);
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
            FindMindOption.getInstance()
                    .clearByTime(InitConf.getInstance().getSaveTime() * 60,
                            type);
        }
    };

    /**
     * 保存到数据库异步任务
     */
    HiThread saveToDbThread = new HiThread() {
        @Override
        public void run() {
            List<Object> params = getParams();
            int type = (int) params.get(0); // Type
            DataBean data = (DataBean) params.get(1); // result
            boolean isClear = (boolean) params.get(2); // clear
            try {
                Thread.sleep(70);
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
            try {
                if (null != data) {
                    FindMindOption.getInstance().save((List<MindFeed>) data.mData,
                            type);
                }
                if (isClear) {
                    clearDbDataByTimeSecond(type);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    };

    public NewestPage(Context context) {
        super(context, false);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_SHOW_LOADING:
                setLoadingBarVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_LOADING:
                setLoadingBarVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws rows on resume only when the adapter already holds feeds.
     */
    @Override
    public void onResume() {
        super.onResume();
        List<MindFeed> mindFeeds = ((BadMindFeedAdapter) getListAdapter())
                .getData();
        if (mindFeeds != null && mindFeeds.size() > 0)
            getListAdapter().notifyDataSetChanged();
    }

    /**
     * Stops any clear that is running before starting one for the given type. It is synchronized
     * because it is called both from the UI paths and from saveToDbThread.
     */
    private synchronized void clearDbDataByTimeSecond(int type) {
        try {
            List<Object> args = new ArrayList<Object>();
            args.add(type);
            if (null != clearThread) {
                clearThread.stop();
                clearThread.start(args);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new BadMindFeedAdapter(getContext(),
                6, true, TAG);
    }

    /**
     * Adds a transparent 10 dp header view, so this list always has one header above the feeds.
     */
    @Override
    public BaseListView createListView() {
        BaseListView listView = super.createListView();
        View view = new View(getContext());
        view.setBackgroundColor(getColor(R.color.transparent));
        view.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                Tool.dip2px(10)));
        listView.addHeaderView(view);
        return listView;
    }

    private void doLoadDataAsync(long next, long nextTime,
                                 RequestResultListener listener) {
        MindNoteAPI.getNewestFeeds(next, nextTime, listener, TAG);
    }

    @Override
    public DataBean parseData(String json) {
        return MindNoteAPI.parseMindNoteDetails(json);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();

        // -1 and 0 ask for the newest page, regardless of the current cursor.
        doLoadDataAsync(-1L, 0L, mRefreshResultListener);
    }

    /**
     * Replaces the list, saves without the clear flag, and then schedules a clear directly.
     */
    @Override
    public void onDataRefreshOKFromNet(DataBean data) {
        super.onDataRefreshOKFromNet(data);
        if (data != null) {
            List<MindFeed> mindNoteDetails = data == null ? null
                    : (List<MindFeed>) data.mData;
            setPageData(mindNoteDetails, false);
            saveToDB(2, data, false);
            clearDbDataByTimeSecond(2);
        }
    }

    /**
     * Reads up to 10 cached type-2 feeds from mNewestNextId (-1 on first entry). Only a non-empty
     * cache resets isExecuteLoadData and shows it; an empty cache leaves the base flow unchanged.
     */
    @Override
    protected void loadDataFromCache() {
        super.loadDataFromCache();
        List<MindFeed> cacheData = FindMindOption.getInstance().find(
                2, mNewestNextId, 10);
        if (cacheData != null && cacheData.size() > 0) {
            clearDbDataByTimeSecond(2);
            // 缓存加载进来的时候，置空网络数据加载标示
            isExecuteLoadData = false;
            onDataLoadOKFromCache(cacheData);
        }
    }

    /**
     * Shows the cached feeds at once, then startRefresh fetches fresh data, which replaces them in
     * onDataRefreshOKFromNet.
     */
    @Override
    protected void onDataLoadOKFromCache(Object cache) {
        getLoadingBar().setVisibility(View.GONE);
        releaseOnReloadListener();

        setPageData((List<MindFeed>) cache, false);
        startRefresh();

        MobclickAgent.onEvent(getContext(), "VIEW_FEEDS_PAGE");
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();

        doLoadDataAsync(-1L, 0L, mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);
        setPageData((List<MindFeed>) data.mData, false);

        MobclickAgent.onEvent(getContext(), "VIEW_FEEDS_PAGE");
        // Saves with the clear flag set, so the clear runs after the save on the worker thread.
        saveToDB(2, data, true);
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();

        // Passes the cursor left by the last setPageData call.
        doLoadDataAsync(mNewestNextId, mNextTime, mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean data) {
        super.onDataLoadMoreOKFromNet(data);
        setPageData((List<MindFeed>) data.mData, true);
    }

    /**
     * The cursor comes from the last item. For example, if the last feed has id 500 and add time
     * T, the next request uses 499 and T. A null or empty page turns load-more off, so paging
     * stops there.
     */
    private void setPageData(List<MindFeed> data, boolean isLoadmore) {
        if (isLoadmore) {
            ((BadMindFeedAdapter) getListAdapter()).addData(data);
        } else {
            ((BadMindFeedAdapter) getListAdapter()).setData(data);
        }

        refreshListView();

        // 重置nextIndex为默认值
        if (data != null && data.size() > 0) {
            resetNextIndexes();
            mNewestNextId = data.get(data.size() - 1).getMindNote().getId() - 1;
            mNextTime = data.get(data.size() - 1).getMindNote().getAddTime();
            setLoadMoreEnable(true);
        } else {
            setLoadMoreEnable(false);
        }
    }

    private void resetNextIndexes() {
        mNewestNextId = -1;
        mNextTime = 0L;
    }

    @Override
    protected void initView() {
        super.initView();
        ((BetterListView) getListView()).setHeaderDividerEnable(true);
    }

    /**
     * 此处做保存到数据库的操作，耗时操作
     */
    public synchronized void saveToDB(int type, DataBean data,
                                      boolean isClear) {
        try {
            List<Object> args = new ArrayList<Object>();
            args.add(type);
            args.add(data);
            args.add(isClear);
            saveToDbThread.start(args);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(mContext);
    }
}
