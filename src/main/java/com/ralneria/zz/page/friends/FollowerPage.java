/*
 * Shows the followers of the user whose id the base page read from the intent, fetching them one
 * page at a time from FriendAPI. The first request and every load-more request each pass the
 * post-incremented mCurrentPage, so they ask for pages 0, 1, 2 and so on. Each response is parsed
 * by parseData and handed to the matching OK callback, which either replaces the adapter's list or
 * appends to it.
 */
package com.ralneria.zz.page.friends;

import android.content.Context;

import com.ralneria.zz.R;
import com.ralneria.zz.api.FriendAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.adapter.UserAdapter;

import java.util.List;

public class FollowerPage extends FriendListPage {
    private static final String TAG = FollowerPage.class.getSimpleName();
    /**
     * Index of the next page to request. Each request reads it and then increments it.
     */
    private int mCurrentPage = 0;
    public FollowerPage(Context context) {
        super(context, 1);
        // Load-more is on from the start, so a first page that arrives with no data leaves paging
        // available.
        setLoadMoreEnable(true);
        setListViewRefreshable(false);
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        FriendAPI.getFansByPage(mCurrentUid, mCurrentPage ++, mLoadResultListener, TAG);
    }

    @Override
    public DataBean parseData(String res) {
        return FriendAPI.parseFriendsByPage(res);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);
        List<ZZUser> users = null;
        if (data.mData != null) {
            users = (List<ZZUser>)data.mData;
        }
        if (users == null) {
            setLoadMoreEnable(true);
        } else {
            ((UserAdapter)getListAdapter()).setData((List<ZZUser>)data.mData);
            // A page of fewer than 10 users is taken as the last one. For example, 7 users turns
            // load-more off, while exactly 10 leaves it on.
            if (users.size() < 10) {
                setLoadMoreEnable(false);
            }
        }
        refreshListView();
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.no_fans);
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        FriendAPI.getFansByPage(mCurrentUid, mCurrentPage ++, mLoadMoreResultListener, TAG);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean data) {
        super.onDataLoadMoreOKFromNet(data);
        List<ZZUser> users = null;
        if (data.mData != null) {
            users = (List<ZZUser>)data.mData;
        }
        // An empty or missing page ends paging. Otherwise the new users are appended after the
        // ones already shown.
        if (users == null || users.size() == 0) {
            setLoadMoreEnable(false);
        } else {
            ((UserAdapter)getListAdapter()).getData().addAll(users);
        }
        refreshListView();
    }
}
