/*
 * Shows a list of recommended users and, when search text is given, replaces it with user search
 * results. Recommended users come through the base page's network load (loadDataFromNet, then
 * parseData, then onDataLoadOKFromNet) into mRecommendedResult, which ValuableUserAdapter reads
 * directly. A search runs setSearchText, then onSearchStart, then searchUsers, then either an id
 * lookup or a nickname search, and every path ends in onSearchDone. onSearchDone switches between
 * the recommended list and the result list and notifies onSearchListener. Tapping a user in either
 * list opens UserHPActivity for anyone but the current user, and a matching result updates that
 * user in the search adapter.
 */
package com.ralneria.zz.page.home.mindfeeds;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.HotUser;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.adapter.UserAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MindFeedsSearchUserPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = MindFeedsSearchUserPage.class
            .getSimpleName();

    /**
     * mStatusBar is the header layout inserted above the base list in initView; it holds the
     * recommended-user list and the searching hint. mHotUserHeader is the title row added as that
     * list's first header.
     */
    private View mStatusBar, mHotUserHeader;
    private BaseListView mUserListView;

    private View mClickToSearch;
    private TextView mSearchingHint;

    /**
     * Stays null until a recommended-user load succeeds; ValuableUserAdapter then reports a count
     * of 0.
     */
    private List<HotUser> mRecommendedResult;

    /**
     * Set through setOnSearchListener; it is asked to hide the keyboard and is told when a search
     * starts and when it is done.
     */
    private MindFeedsPagerPage.OnSearchListener onSearchListener;

    /**
     * 点击用户item项，执行的操作是跳转到HP页面
     */
    public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        // The non-selectable hot-user header takes position 0, so data index is position - 1; for
        // example, position 1 is the first recommended user. The user page is started 50 ms later
        // through a Handler on the current thread, after the keyboard has been hidden.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            onSearchListener.onHideKeyBoard();
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) mUserListView
                    .getAdapter();
            ValuableUserAdapter habitAdapter = (ValuableUserAdapter) adapter
                    .getWrappedAdapter();
            HotUser user = habitAdapter.getData().get(position - 1);
            // Tapping the current user opens nothing, but the analytics event below is still
            // logged.
            if (user.getId() != HotUser.getMe().getId()) {
                String userStr = user.toString();
                final Intent intent = new Intent(getContext(),
                        UserHPActivity.class);
                intent.putExtra("extra_user_string", userStr);
                intent.putExtra("extra_user_sync", false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().startActivityForResult(intent, 1);
                    }
                }, 50L);
            }

            MobclickAgent.onEvent(getContext(), "CLICK_RECOMMENDED_FRIENDS");
        }

    };

    public MindFeedsSearchUserPage(Context context) {
        super(context, false);
    }

    /**
     * Keywords containing both markers are treated as an id lookup: every occurrence of each
     * marker is removed and the rest is parsed as a Long. For example, "zz1932ad42" becomes "42"
     * and id 42 is looked up, while "zzabc1932ad" becomes "abc", which fails to parse and ends the
     * search empty. Any other keyword is searched as a nickname.
     */
    public void searchUsers(final String keyWords) {
        // 通过id搜索用户
        if (keyWords.contains("zz") && keyWords.contains("1932ad")) {
            String tempKeyWords = keyWords.replace("zz", "").replace("1932ad",
                    "");
            // If nothing remains after stripping, no request is sent and the search ends with no
            // result.
            if (!TextUtils.isEmpty(tempKeyWords)) {
                Long id;
                try {
                    id = Long.valueOf(tempKeyWords);
                } catch (NumberFormatException e) {
                    onSearchDone(null);
                    return;
                }
                getUserInfoToUser(id);
            } else {
                onSearchDone(null);
            }
        } else {
            searchUser(keyWords);
        }
    }

    /**
     * On success, each object in the "users" array becomes a ZZUser, and entries that throw
     * JSONException are skipped. If the parse flag is false, an empty list is passed on, which
     * onSearchDone treats the same as no result. A network error passes null.
     */
    private void searchUser(final String nickName) {
        RequestResultListener resultListener = new RequestResultListener() {

            @Override
            public void requestSuccess(String json) {
                List<ZZUser> users = new ArrayList<ZZUser>();
                DataBean dataBean = UserAPI.aParse(json, "users");
                if (dataBean.mFlag) {
                    JSONArray array = (JSONArray) dataBean.mData;
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            users.add(new ZZUser(array.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    dataBean.mData = users;
                }

                onSearchDone(users);

            }

            @Override
            public void requestError(VolleyError e) {
                onSearchDone(null);
            }
        };

        UserAPI.searchUsers(nickName, resultListener, TAG);
    }

    /**
     * A successful lookup yields a one-element list built from the "user" object. A failed lookup
     * ends the search empty and also shows a toast with the message from VolleyErrorHelper.
     */
    private void getUserInfoToUser(long uid) {
        RequestResultListener resultListener = new RequestResultListener() {

            @Override
            public void requestSuccess(String json) {
                DataBean dataBean = UserAPI.oParse(json, "user");
                List<ZZUser> users = new ArrayList<ZZUser>();
                if (dataBean.mFlag) {
                    ZZUser allUser = new ZZUser((JSONObject) dataBean.mData);
                    dataBean.mData = allUser;
                    users.add(allUser);
                }
                onSearchDone(users);
            }

            @Override
            public void requestError(VolleyError e) {
                onSearchDone(null);
                Tool.showToast(VolleyErrorHelper.getMessage(e,
                        mContext));
            }
        };

        UserAPI.getUserInfoToUser(uid, resultListener, TAG);
    }

    /**
     * Inserts the header layout at index 0 of the template and anchors the base list below it with
     * a RelativeLayout.BELOW rule, so the header needs an id set in its layout. The
     * click-to-search view and the searching hint start hidden.
     */
    @Override
    protected void initView() {
        super.initView();
        mStatusBar = inflateView(R.layout.header_click_to_search, null);
        RelativeLayout.LayoutParams relativeParamsC = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        getTemplate().addView(mStatusBar, 0, relativeParamsC);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) getListView()
                .getLayoutParams();
        relativeParams.addRule(RelativeLayout.BELOW, mStatusBar.getId());

        mUserListView = (BaseListView) mStatusBar
                .findViewById(R.id.valuable_habit_or_user_list);
        mClickToSearch = mStatusBar.findViewById(R.id.click_to_search);
        mClickToSearch.setVisibility(View.GONE);
        mSearchingHint = (TextView) mStatusBar
                .findViewById(R.id.searching_hint);
        mSearchingHint.setVisibility(View.GONE);

        setProgressBarVisibility(View.GONE);
        // The page starts with pull-to-refresh off and load-more on; searches turn load-more off
        // again.
        setListViewRefreshable(false);
        setLoadMoreEnable(true);

        mHotUserHeader = inflateView(R.layout.header_hot, null);
        ((TextView) mHotUserHeader.findViewById(R.id.txt_header_hot))
                .setText(R.string.hot_user);
        // Adding the header with isSelectable false is what shifts item positions by one in
        // mOnItemClickListener.
        mUserListView.addHeaderView(mHotUserHeader, null, false);

        mUserListView.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * The base list holds search results; its data index is the position minus however many list
     * headers there are. Unlike the recommended-list handler, this one starts the user page
     * immediately.
     */
    @Override
    protected void initOthers() {
        super.initOthers();
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ZZUser user = ((UserAdapter) getListAdapter()).getData().get(
                        position - getListViewHeadersCount());
                if (user.getId() != ZZUser.getMe().getId()) {
                    String userStr = user.toString();
                    Intent intent = new Intent(getContext(), UserHPActivity.class);
                    intent.putExtra("extra_user_string", userStr);
                    intent.putExtra("extra_user_sync", false);
                    getActivity().startActivityForResult(intent, 1);
                }

                MobclickAgent.onEvent(getContext(), "CLICK_RECOMMENDED_FRIENDS");
            }
        });
        // Hides the keyboard on each touch-down and returns false, so the list still scrolls and
        // receives clicks normally.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 在屏幕上按下
                        if (onSearchListener != null) {
                            onSearchListener.onHideKeyBoard();
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 获取用户列表
     */
    public BaseListView getmUserListView() {
        return mUserListView;
    }

    /**
     * 执行搜索操作
     */
    private void onSearchStart(String keyword) {
        setLoadingBarVisibility(View.INVISIBLE);

        setLoadMoreEnable(false);
        getListView().setVisibility(View.GONE);

        if (onSearchListener != null) {
            onSearchListener.onSearchStart();
        }

        mSearchingHint.setVisibility(View.VISIBLE);

        searchUsers(keyword);
    }

    /**
     * 搜索结束
     */
    private void onSearchDone(List<ZZUser> result) {
        mSearchingHint.setVisibility(View.GONE);
        if (result == null || result.size() <= 0) {
            mUserListView.setVisibility(View.VISIBLE);
            setProgressBarVisibility(View.GONE);
        } else {
            mUserListView.setVisibility(View.GONE);
            if (getListView().getVisibility() != View.VISIBLE) {
                getListView().setVisibility(View.VISIBLE);
            }
            ((UserAdapter) getListAdapter()).setData(result);
            getListAdapter().notifyDataSetChanged();
        }

        setLoadMoreEnable(false);

        if (onSearchListener != null) {
            onSearchListener.onSearchDone();
        }

        MobclickAgent.onEvent(getContext(), "SEARCH_FRIENDS");
    }

    @Override
    public BaseAdapter createListAdapter() {
        // The search-result adapter; onActivityResult and the result click handler both cast the
        // list adapter to UserAdapter.
        return new UserAdapter(mContext, true, TAG);
    }

    @Override
    public DataBean parseData(String json) {
        return UserAPI.parseMindFeedsRecommendFriend(json);
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();

        // Requests recommended users with the base class's load listener, whose response goes
        // through parseData and then onDataLoadOKFromNet.
        UserAPI.getRecommendFriend(mLoadResultListener, TAG);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);
        // This relies on parseMindFeedsRecommendFriend putting a List<HotUser> in mData.
        mRecommendedResult = (List<HotUser>) data.mData;

        // A new adapter is set on each successful load; it reads mRecommendedResult at draw time.
        mUserListView.setAdapter(new ValuableUserAdapter());

        setLoadingBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onDataLoadFailedFromNet() {
        super.onDataLoadFailedFromNet();

        setLoadingBarVisibility(View.GONE);
    }

    @Override
    public BaseTemplate createTemplate() {
        BaseTemplate template = new BaseTemplate(mContext);

        return template;
    }

    public void setOnSearchListener(MindFeedsPagerPage.OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public int getListVisibility() {
        return getListView().getVisibility();
    }

    /**
     * Null or empty text runs no search and makes the base list INVISIBLE instead.
     */
    public void setSearchText(String searchText) {
        if (!TextUtils.isEmpty(searchText)) {
            onSearchStart(searchText);
        } else {
            setListViewVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置热门用户列表是否显示
     */
    public void setValueUserListViewVisibility(int valueUserListViewVisibility) {
        if (valueUserListViewVisibility == View.VISIBLE) {
            mUserListView.setVisibility(View.VISIBLE);
        } else {
            mUserListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the starts made by both click handlers. Result code 2 carries the
        // changed user as a string, which is parsed and passed to the search adapter's updateData.
        if ((requestCode == 1)
                && (resultCode == 2)) {
            String userStr = data
                    .getStringExtra("extra_user_string");
            ZZUser aUser = ZZUser.fromString(userStr);
            ((UserAdapter) getListAdapter()).updateData(aUser);
        }
    }

    // ListAdapter for recommended users
    public class ValuableUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecommendedResult == null ? 0 : mRecommendedResult.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecommendedResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<HotUser> getData() {
            return mRecommendedResult;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a tag is inflated again rather than reused.
            if (convertView == null
                    || (convertView != null && convertView.getTag() == null)) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext,
                        R.layout.valuable_habit_or_user_list_item,
                        null);
                holder.userAvater = (ImageView) convertView
                        .findViewById(R.id.iv_logo);
                holder.userName = (TextView) convertView
                        .findViewById(R.id.text_name);
                holder.userRecord = (TextView) convertView
                        .findViewById(R.id.text_record);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A single item gets the rounded background, the last item gets the "last" selector,
            // and every other item gets the "center" selector. For example, with 3 items,
            // positions 0 and 1 are center and position 2 is last.
            if (getCount() != 0) {
                if (getCount() == 1) {
                    convertView.setBackgroundResource(R.drawable.bg_roundcorner_bg_white_3);
                } else {
                    if (position == getCount() - 1) {
                        convertView
                                .setBackgroundResource(R.drawable.selector_search_habit_user_hot_last);
                    } else {
                        convertView
                                .setBackgroundResource(R.drawable.selector_search_habit_user_hot_center_item);
                    }
                }
            }
            HotUser hotUser = (HotUser) getItem(position);

            // The avatar is loaded clipped to a 40 dp by 40 dp rectangle.
            ImageLoader.loadImage(hotUser.getAvatarSmall(), holder.userAvater,
                    new ImageUtil.ClipRect(Tool.dip2px(40), Tool.dip2px(40)),
                    true);
            holder.userName.setText(hotUser.getNickName());
            // Shows the record count and the like count, with their Chinese unit words.
            holder.userRecord.setText(hotUser.getmMindCount() + "条记录  "
                    + hotUser.getmPropCount() + "个赞");
            return convertView;
        }
    }

    /**
     * Caches the three child views of a recommended-user row and is stored as the row's tag.
     */
    public class ViewHolder {
        ImageView userAvater;
        TextView userName;
        TextView userRecord;
    }
}
