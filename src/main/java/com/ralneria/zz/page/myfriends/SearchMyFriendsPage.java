/*
 * Search screen over the locally stored friend list. The constructor loads the friends before
 * initView runs, and initView hands them to the adapter made in createListAdapter. Each keystroke
 * in the banner's search box re-filters the list by nickname substring or pinyin prefix, and
 * tapping a result other than the current user opens a chat with that friend.
 */
package com.ralneria.zz.page.myfriends;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.api.FriendAPI;
import com.ralneria.zz.chat.ChatActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.uiframework.page.ListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.SearchBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.adapter.UserAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchMyFriendsPage extends ListViewPage {
    private static final String TAG = SearchMyFriendsPage.class
            .getSimpleName();
    /**
     * Filled in the constructor, so it is ready before initView iterates it.
     */
    private List<ZZUser> mDatas;
    private SearchBannerTemplate mSearchBannerTemplate;
    private UserAdapter mAdapter;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * Holds the same list object as mDatas, because filledData returns mDatas, so sorting one
     * reorders the other.
     */
    private List<ZZUser> sourceDateList;


    public SearchMyFriendsPage(Context context) {
        super(context);
        getLocalFriends();
    }

    @Override
    protected void initView() {

        super.initView();
        List<String> usersNames = new ArrayList<String>();
        for (ZZUser user : mDatas) {
            usersNames.add(user.getNickName());
        }
        String[] usersNamesArray = {};
        // The array passed in only sets the element type; toArray allocates a correctly sized
        // array when it is empty.
        sourceDateList = filledData(usersNames.toArray(usersNamesArray));
        Collections.sort(sourceDateList, pinyinComparator);
        mAdapter.setData(mDatas);
        getListView().setAdapter(mAdapter);
        getListView().setDivider(null);
    }

    /**
     * 设置ClearEditText的TextWatcher
     */
    @Override
    protected void initOthers() {
        super.initOthers();
        mSearchBannerTemplate.getSearchEditText().addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // 当有数据输入时，刷新listview的数据项
                        filterData(s.toString());
                        // filterData always makes the list visible, so an emptied box hides it
                        // again right after.
                        if (s.length() == 0) {
                            getListView().setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                }
        );


        mSearchBannerTemplate.setRightText(getString(R.string.cancel));
        mSearchBannerTemplate.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero transition animations make the page close without its usual exit animation.
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }
        });


        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZZUser p = ((UserAdapter) (getListAdapter())).getItem(
                        position);

                // Skips null items and the current user; any other friend is passed as its string
                // form under extra_friend_string with request code 1.
                if (p != null && p.getId() != ZZUser.getMe()
                        .getId()) {
                    Intent intent = new Intent(getActivity(),
                            ChatActivity.class);
                    intent.putExtra("extra_friend_string", p.toString());
                    getActivity()
                            .startActivityForResult(intent, 1);
                }
            }
        });

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<ZZUser> filterDateList = new ArrayList<ZZUser>();

        // Empty input reuses the full source list itself rather than a copy; otherwise a fresh
        // list collects the matches.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sourceDateList;
        } else {
            filterDateList.clear();
            for (ZZUser sortModel : sourceDateList) {
                String name = sortModel.getNickName();
                // Matches when the upper-cased nickname contains the upper-cased input anywhere,
                // or when the name's pinyin starts with it; for example "li" matches "Alice"
                // because "ALICE" contains "LI" at index 1.
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1
                        || PinYinUtil.getPingYin(name).toUpperCase()
                        .startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        getListView().setVisibility(View.VISIBLE);
        mAdapter.updateListView(filterDateList);
    }

    private List<ZZUser> filledData(String[] date) {
        for (int i = 0; i < date.length; i++) {
            // 汉字转换成拼音
            String pinyin = PinYinUtil.getPingYin(date[i]);
        }
        return mDatas;
    }

    private void getLocalFriends() {
        // Parses the stored friends JSON under the users key; when the parse flag is set, the JSON
        // array is turned into ZZUser objects, and entries that fail to parse are skipped.
        DataBean dataBean = FriendAPI.aParse(UserGuideStore.getMyFriends(), "users");

        if (dataBean.mFlag) {
            List<ZZUser> users = new ArrayList<ZZUser>();
            JSONArray array = (JSONArray) dataBean.mData;
            for (int i = 0; i < array.length(); i++) {
                try {
                    users.add(new ZZUser(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            dataBean.mData = users;
        }
        mDatas = (List<ZZUser>) dataBean.mData;
        int len = mDatas.size();
        // Removes entries whose id equals the fixed value, shrinking len so the loop stays within
        // the list's new size.
        for (int i = 0; i < len; i++) {
            if (mDatas.get(i).getId() == 676472) {
                mDatas.remove(i);
                len--;
            }
        }
    }

    @Override
    public BaseAdapter createListAdapter() {
        // Kept in a field because initView and filterData feed data to this same adapter.
        mAdapter = new UserAdapter(getContext(), false, TAG);
        return mAdapter;
    }

    @Override
    public BaseTemplate createTemplate() {
        mSearchBannerTemplate = new SearchBannerTemplate(getContext());
        mSearchBannerTemplate.hideLeftWithoutAnimation();
        mSearchBannerTemplate.getSearchEditText().setHint("输入你要私信的联系人");
        // Requests focus on the search box when the template is built.
        ClearEditText et = mSearchBannerTemplate.getSearchEditText();
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();


        return mSearchBannerTemplate;
    }


    @Override
    public void onDestroy() {
        getActivity().overridePendingTransition(0, 0);
    }
}
