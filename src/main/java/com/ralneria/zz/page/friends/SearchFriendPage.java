/*
 * Searches users by name, or by id when the key has the marked form, and lists the results. Typing
 * stores the text as the pending query and shows a status bar that offers to search for it. A tap
 * on that bar, or the keyboard's action button, starts the search, which sends one UserAPI request
 * and always ends in onSearchDone. onSearchDone either fills the UserAdapter or shows a no-result
 * text. Tapping a result opens that user's profile for a result, and a user sent back is written
 * into the list.
 */
package com.ralneria.zz.page.friends;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.page.myfriends.ClearEditText;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.SearchBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.UserAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendPage extends AsyncLoadBetterListViewPage {

    /**
     * The last query stored by setSearchText. It starts empty, so the first non-empty text always
     * counts as a new query.
     */
    private String mSearchString = "";
    private final static String TAG = SearchFriendPage.class.getSimpleName();

    private SearchBannerTemplate mSearchBannerTemplate;
    private ClearEditText mSearchEditText;

    /**
     * mStatusBar holds the click-to-search prompt and the searching hint, and the list view is
     * laid out below it.
     */
    private View mClickToSearch, mStatusBar;
    private TextView mSearchText, mSearchingHint;

    private InputMethodManager mInputManager;

    // A key of the form "zz<uid>1932ad" looks up a user by id instead of by name
    public void searchUsers(String searchKey) {
        // Both markers may appear anywhere in the key, and every occurrence is removed. What
        // remains goes to Long.valueOf; anything else ends the search with no result.
        if(searchKey.contains("zz") && searchKey.contains("1932ad")){
            String uid = searchKey.replace("zz", "").replace("1932ad", "");
            // A key made only of the markers leaves an empty id. Then no request is sent and the
            // search ends with no result.
            if(!TextUtils.isEmpty(uid)){
                Long userId;
                try {
                    userId = Long.valueOf(uid);
                } catch (NumberFormatException e) {
                    onSearchDone(null);
                    return;
                }
                getUserInfoToUser(userId);
            }else{
                onSearchDone(null);
            }
        }else{
            searchUser(searchKey);
        }

    }

    /**
     * Name search. Each element of the users array becomes a ZZUser, and any element that fails to
     * parse is skipped. If the response itself fails to parse, an empty list reaches onSearchDone
     * and the no-result text is shown.
     */
    private void searchUser(String nickname) {
        UserAPI.searchUsers(nickname, new RequestResultListener() {
            @Override
            public void requestSuccess(String res) {
                List<ZZUser> _users = new ArrayList<>();
                DataBean data = UserAPI.aParse(res, "users");
                if (data.mFlag) {
                    JSONArray users = (JSONArray) data.mData;
                    int len = users.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            _users.add(new ZZUser(users.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    data.mData = _users;
                }
                onSearchDone(_users);
            }

            @Override
            public void requestError(VolleyError error) {
                // A network error is reported to onSearchDone as no result, and the error message
                // is also shown as a toast.
                onSearchDone(null);
                Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
            }
        }, TAG);
    }


    /**
     * Id search. A successful parse yields a one-user list, while a failed parse passes an empty
     * list, which onSearchDone treats as no result.
     */
    private void getUserInfoToUser(long uid) {
        UserAPI.getUserInfoToUser(uid, new RequestResultListener() {
            @Override
            public void requestSuccess(String res) {
                DataBean data = UserAPI.oParse(res, "user");
                List<ZZUser> user = new ArrayList<>();
                if (data.mFlag) {
                    ZZUser _user = new ZZUser((JSONObject) data.mData);
                    data.mData = _user;
                    user.add(_user);
                }
                onSearchDone(user);
            }

            @Override
            public void requestError(VolleyError error) {
                onSearchDone(null);
                Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
            }
        }, TAG);
    }

    public SearchFriendPage(Context context){
        super(context, false);
    }

    @Override
    protected void initView() {
        super.initView();
        // Keyboard service used by setKeyboardVisibility.
        mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mSearchEditText = ((SearchBannerTemplate)getTemplate()).getSearchEditText();
        mSearchEditText.setHint("输入你要搜索的用户名");
        mStatusBar = inflateView(R.layout.header_click_to_search, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the status bar first among the template's children. The BELOW rule on the
        // list's layout params then places the list under that bar.
        getTemplate().addView(mStatusBar, 0, params);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) getListView().getLayoutParams();
        params2.addRule(RelativeLayout.BELOW, mStatusBar.getId());
        mClickToSearch = mStatusBar.findViewById(R.id.click_to_search);
        mSearchText = (TextView) mStatusBar.findViewById(R.id.recommended_title);
        mSearchingHint = (TextView) mStatusBar.findViewById(R.id.searching_hint);
        mSearchText.setText("搜索“ ”相关用户");
        // Stays hidden until text is typed.
        mStatusBar.setVisibility(View.GONE);
        mClickToSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(mSearchString)){
                    setSearchText(mSearchString, true);
                    mClickToSearch.setVisibility(View.GONE);
                    mSearchingHint.setVisibility(View.VISIBLE);
                    setKeyboardVisibility(View.GONE);
                }
            }
        });
        mSearchEditText.setFocusable(true);
        mSearchEditText.setFocusableInTouchMode(true);
        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean bConsumed = false;
                switch(event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // A tap at the right edge hits the clear icon
                        int curX = (int)event.getX();
                        if(curX > v.getWidth() - Tool.dip2px(38)) {
                            // Setting empty text fires onTextChanged with empty text, which hides
                            // the status bar.
                            mSearchEditText.setText("");
                            bConsumed = true;
                        }
                        break;
                }

                return bConsumed;
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Any edit hides the loading bar. Non-empty text becomes the pending query without
                // starting a search, and emptied text hides the status bar.
                setLoadingBarVisibility(View.GONE);
                if(!TextUtils.isEmpty(arg0)) {
                    setSearchText(arg0.toString(), false);
                } else {
                    mStatusBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // The list has no pull-to-refresh and no paging, because each search replaces its
        // contents.
        setListViewRefreshable(false);
        setLoadMoreEnable(false);
        setLoadingBarVisibility(View.GONE);
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Touching the list hides the keyboard. Returning false lets the list still scroll
                // and receive item taps.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    setKeyboardVisibility(View.GONE);
                }
                return false;
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = v.getText().toString().trim();
                // The keyboard action searches at once with the trimmed text. Empty text is
                // ignored, and text already stored as the query by typing is searched directly.
                if(mSearchString != null && !TextUtils.isEmpty(text)) {
                    if(mSearchString.equals(text)) {
                        onSearchStart(text);
                        mClickToSearch.setVisibility(View.GONE);
                        mSearchingHint.setVisibility(View.VISIBLE);
                    } else {
                        setSearchText(text, true);
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Subtracting the header rows from the position gives the index into the adapter's
                // data.
                ZZUser user = ((UserAdapter)getListAdapter())
                        .getData().get(arg2 - getListViewHeadersCount());
                if (user.getId() != ZZUser.getMe().getId()) {
                    String userStr = user.toString();
                    Intent intent = new Intent(getContext(), UserHPActivity.class);
                    intent.putExtra(FriendListPage.EXTRA_USER_STRING, userStr);
                    intent.putExtra("extra_user_sync", false);
                    getActivity().startActivityForResult(intent, FriendListPage.REQUEST_CODE_OPEN);
                }
                // The analytics event is sent on every tap, including a tap on yourself.
                MobclickAgent.onEvent(getContext(), "CLICK_RECOMMENDED_FRIENDS");
            }
        });
        mClickToSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(mSearchString)){
                    // Searches the stored query directly, because setSearchText would skip it as
                    // equal to mSearchString.
                    onSearchStart(mSearchString);
                    mClickToSearch.setVisibility(View.GONE);
                    mSearchingHint.setVisibility(View.VISIBLE);
                    setKeyboardVisibility(View.GONE);
                }
            }
        });
        getListView().setDivider(null);
    }

    @Override
    public BaseTemplate createTemplate() {
        mSearchBannerTemplate = new SearchBannerTemplate(getContext());
        mSearchBannerTemplate.setRightText(getString(R.string.cancel));
        mSearchBannerTemplate.hideLeftWithoutAnimation();
        // Cancel hides the keyboard and closes the activity, and overridePendingTransition(0, 0)
        // drops the exit animation.
        mSearchBannerTemplate.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setKeyboardVisibility(View.GONE);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }
        });
        return mSearchBannerTemplate;
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new UserAdapter(getContext(), true, TAG);
    }

    private void onSearchStart(String str) {
        searchUsers(str);
    }

    /**
     * With at least one user, the list is shown and its data is replaced by the results. A null
     * list (after an error) and an empty list both hide the progress bar and show the no-result
     * load text. In every case paging stays off and one analytics event is sent per search.
     */
    private void onSearchDone(List<ZZUser> users) {
        if (users != null && users.size() > 0) {
            mStatusBar.setVisibility(View.GONE);
            if(getListView().getVisibility() != View.VISIBLE){
                getListView().setVisibility(View.VISIBLE);
            }
            ((UserAdapter)getListAdapter()).setData(users);
        } else {
            mStatusBar.setVisibility(View.GONE);
            this.setProgressBarVisibility(View.GONE);
            this.setLoadText("无搜索结果");
        }
        setLoadMoreEnable(false);
        // Makes the list redraw from the adapter's current data.
        this.getListAdapter().notifyDataSetInvalidated();
        MobclickAgent.onEvent(getContext(), "SEARCH_FRIENDS");
    }

    /**
     * A new non-empty query hides the list and shows the status bar with a prompt naming the
     * query, and bExtSearch also starts the search at once. Repeating the stored query changes
     * nothing: typing "ann" twice in a row leaves the shown results as they are. Empty input only
     * makes the list invisible.
     */
    public void setSearchText(String str, boolean bExtSearch) {
        if(!TextUtils.isEmpty(str)) {
            if(!mSearchString.equals(str)) {
                mSearchString = str;
                getListView().setVisibility(View.GONE);
                mStatusBar.setVisibility(View.VISIBLE);
                mClickToSearch.setVisibility(View.VISIBLE);
                mSearchingHint.setVisibility(View.GONE);
                mSearchText.setText("搜索\"" + str + "\"相关用户");
                if(bExtSearch) {
                    onSearchStart(str);
                }
            }
        } else {
            this.setListViewVisibility(View.INVISIBLE);
        }
    }

    /**
     * View.VISIBLE forces the keyboard open, and any other value, such as GONE or INVISIBLE, hides
     * it.
     */
    private void setKeyboardVisibility(int visibility) {
        if(visibility == View.VISIBLE){
            mInputManager.showSoftInput(mSearchEditText, InputMethodManager.SHOW_FORCED);
        }else{
            mInputManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the same result contract as FriendListPage: a profile closed with RESULT_CODE_BACK
        // sends back the user string, and the matching list entry is updated.
        if (requestCode == FriendListPage.REQUEST_CODE_OPEN && resultCode == FriendListPage.RESULT_CODE_BACK) {
            ZZUser user = ZZUser.fromString(data.getStringExtra(FriendListPage.EXTRA_USER_STRING));
            ((UserAdapter) getListAdapter()).updateData(user);
        }
    }
}
