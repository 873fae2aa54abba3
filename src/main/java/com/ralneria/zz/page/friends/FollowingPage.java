/*
 * Shows the users followed by the chosen user, paging through FriendAPI with a post-incremented
 * page counter, as the follower tab does. When the chosen user is the signed-in user, the loaded
 * users are also kept in the application's MyFollowingsDao. In that case the first page is stored
 * there and the adapter is given the DAO's list, later pages are added through the DAO, and the
 * DAO is recycled when the page is destroyed. Load-more starts disabled and is turned on only
 * after a first page of at least 10 users.
 */
package com.ralneria.zz.page.friends;

import android.content.Context;

import com.ralneria.zz.api.FriendAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.globaldao.MyFollowingsDao;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.adapter.UserAdapter;

import java.util.List;

public class FollowingPage extends FriendListPage {
    private static final String TAG = FollowingPage.class.getSimpleName();
    private int mCurrentPage = 0;
    /**
     * Taken from the application when the page object is constructed, and used only when
     * isMyFriendsPage holds.
     */
    private MyFollowingsDao mMyFollowingsDao = getApplication().getMyFollowingsDao();

    public FollowingPage(Context context) {
        super(context, 0);
        setLoadMoreEnable(false);
        setListViewRefreshable(false);
    }

    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);
    }

    private boolean isMyFriendsPage() {
        // True when the list being shown belongs to the signed-in user. That user's id is also the
        // default when the intent carries no user id.
        return mCurrentUid == ZZUser.getMe().getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the signed-in user's list fills the DAO, so only that case recycles it.
        if (isMyFriendsPage()) {
            mMyFollowingsDao.recycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshListView();
    }

    @Override
    public DataBean parseData(String res) {
        return FriendAPI.parseFriendsByPage(res);
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        FriendAPI.getFollowingsByPage(mCurrentUid, mCurrentPage ++, mLoadResultListener, TAG);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);
        List<ZZUser> users = null;
        if (data.mData != null) {
            users = (List<ZZUser>)data.mData;
        }
        // An empty or missing first page leaves paging off and the adapter's data untouched.
        if (users == null || users.size() == 0) {
            setLoadMoreEnable(false);
        } else {
            if (isMyFriendsPage()) {
                // For the user's own list the DAO holds the data, and the adapter is given what
                // the DAO returns.
                mMyFollowingsDao.setData((List<ZZUser>) data.mData);
                ((UserAdapter)getListAdapter()).setData(mMyFollowingsDao.getData());
            } else {
                ((UserAdapter)getListAdapter()).setData((List<ZZUser>) data.mData);
            }
            // Same page-size rule as the follower tab: 10 or more users turns load-more on, while
            // fewer, such as 4, turns it off.
            if (users.size() < 10) {
                setLoadMoreEnable(false);
            } else {
                setLoadMoreEnable(true);
            }
        }
        refreshListView();
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        FriendAPI.getFollowingsByPage(mCurrentUid, mCurrentPage ++, mLoadMoreResultListener, TAG);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean data) {
        super.onDataLoadMoreOKFromNet(data);
        List<ZZUser> users = null;
        if (data.mData != null) {
            users = (List<ZZUser>)data.mData;
        }
        if (users == null || users.size() == 0) {
            setLoadMoreEnable(false);
        } else {
            if (isMyFriendsPage()) {
                // For the user's own list, later pages are added to the DAO rather than to the
                // adapter directly.
                mMyFollowingsDao.addAll(users);
            } else {
                ((UserAdapter)getListAdapter()).getData().addAll(users);
            }
        }
        refreshListView();
    }

    @Override
    public String getEmptyText() {
        return "还没有关注的人";
    }
}
