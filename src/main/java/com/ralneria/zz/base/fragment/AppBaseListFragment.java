/*
 * Base for pages that show a BetterListView with pull-to-refresh and load-more. After the base
 * class binds the views, it adds optional header and footer views and installs the subclass
 * adapter. Once the activity exists, it wires the refresh and load-more gestures to refreshData
 * and loadMoreData, or to a short failure toast when offline. Its two listeners end the matching
 * gesture and pass a parsed DataBean to onDataRefreshOk or onDataLoadMoreOk, or else show the
 * failure text.
 */
package com.ralneria.zz.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.BaseAdapter;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

public abstract class AppBaseListFragment extends AppBaseFragment {

    @BindView(R.id.mBetterListView) BetterListView mListView;

    protected BaseAdapter mListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.page_better_listview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super binds the views, so mListView is set only after this call.
        super.onViewCreated(view, savedInstanceState);
        int headerLayout = getListHeaderLayout();
        if (headerLayout != 0) {
            // A zero layout id means no header; the footer below follows the same rule.
            mListView.addHeaderView(inflateView(headerLayout));
        }
        int footerLayout = getListFooterLayout();
        if (footerLayout != 0) {
            mListView.addFooterView(inflateView(footerLayout));
        }
        mListAdapter = createListAdapter();
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // super calls initOthers() and loadData() first. The refresh and load-more listeners are
        // therefore installed only after the first load has started, and
        // initOthers(savedInstanceState) runs after both.
        super.onActivityCreated(savedInstanceState);
        initOthers(savedInstanceState);
        mListView.setOnRefreshListener(new BetterListView.OnRefreshListener() {
            @Override
            public void onStartRefreshing() {
                if (!Tool.isNetworkConnect()) {
                    // When offline, the spinner keeps running for 500 ms and is then stopped with
                    // a toast; the isRefreshing check skips both if the refresh has already ended
                    // in the meantime.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListView.isRefreshing()) {
                                mListView.completeRefreshing();
                                Tool.showToast(getString(R.string.load_failed_network));
                            }
                        }
                    }, 500);
                } else {
                    refreshData();
                }
            }
        });
        mListView.setOnLoadMoreListener(new BetterListView.OnLoadMoreListener() {
            @Override
            public void onStartLoadingMore() {
                if (!Tool.isNetworkConnect()) {
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike refresh, this stops load-more and shows the toast after 500
                            // ms without checking whether loading is still running.
                            mListView.completeLoadingMore();
                            Tool.showToast(getString(R.string.load_failed_network));
                        }
                    }, 500);
                } else {
                    loadMoreData();
                }
            }
        });
    }

    protected void initOthers(Bundle savedInstanceState) {
    }


    protected int getListHeaderLayout() {
        return 0;
    }

    protected int getListFooterLayout() {
        return 0;
    }

    protected abstract BaseAdapter createListAdapter();

    protected void loadMoreData() {
    }

    protected void refreshData() {
    }

    protected void onDataLoadMoreOk(DataBean bean) {
    }

    protected void onDataRefreshOk(DataBean bean) {
    }

    /**
     * 刷新列表
     */
    public void refreshListView() {
        // The list is made visible only when it is hidden and the loading overlay is absent or not
        // showing, so it never appears under a running initial load.
        if (mListView != null && mListView.getVisibility() != View.VISIBLE
                && (getLoadingView() == null || getLoadingView().getVisibility() != View.VISIBLE)) {
            mListView.setVisibility(View.VISIBLE);
        }
        getListAdapter().notifyDataSetChanged();

        if (getEmptyView() != null) {
            // Example: with 0 items and the overlay gone, the empty text shows; with 0 items while
            // the overlay is visible, or with 3 items, it stays hidden.
            if (getListAdapter().getCount() <= 0 && (getLoadingView() == null || getLoadingView().getVisibility() != View.VISIBLE)) {
                getEmptyView().setVisibility(View.VISIBLE);
            } else {
                getEmptyView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置是否可以加载更多
     */
    public void setLoadMoreEnable(boolean flag) {
        if (getListView() != null) {
            getListView().setLoadMoreEnable(flag);
        }
    }

    /**
     * 设置是否可以刷新
     */
    public void setRefreshable(boolean flag) {
        // Needs the bound list view, so call it only after onViewCreated.
        getListView().setRefreshable(flag);
    }

    public BetterListView getListView() {
        return mListView;
    }

    public BaseAdapter getListAdapter() {
        return mListAdapter;
    }

    public void completeRefresh() {
        if (mListView != null) {
            mListView.completeRefreshing();
        }
    }

    public void setEmptyText(String emptyText) {
        if (getEmptyView() != null) {
            getEmptyView().setText(emptyText);
        }
    }

    protected RequestResultListener mRefreshResultListener = new RequestResultListener() {
        @Override
        public void requestSuccess(String json) {
            // The refresh gesture ends before parsing, so the spinner stops whatever the outcome;
            // failLoad then only sets the failure text on the loading overlay.
            completeRefresh();
            DataBean bean = parseData(json);
            if (bean != null && bean.mFlag) {
                onDataRefreshOk(bean);
            } else {
                completeRefresh();
                failLoad();
            }
        }

        @Override
        public void requestError(VolleyError e) {
            completeRefresh();
            failLoad();
        }
    };

    protected RequestResultListener mLoadMoreResultListener = new RequestResultListener() {
        @Override
        public void requestSuccess(String json) {
            // Results that arrive after the view is unbound are ignored, because unbinding clears
            // mListView.
            if (getListView() != null) {
                mListView.completeLoadingMore();
                DataBean bean = parseData(json);
                if (bean != null && bean.mFlag) {
                    onDataLoadMoreOk(bean);
                } else {
                    mListView.completeLoadingMore();
                    failLoad();
                }
            }
        }

        @Override
        public void requestError(VolleyError e) {
            if (mListView != null) {
                mListView.completeLoadingMore();
            }
            failLoad();
        }
    };
}
