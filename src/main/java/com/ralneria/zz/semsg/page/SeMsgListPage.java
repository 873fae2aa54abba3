package com.ralneria.zz.semsg.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.ralneria.zz.R;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.chat.ChatActivity;
import com.ralneria.zz.chat.ChatAllHistoryAdapter;
import com.ralneria.zz.chat.ZZChatManager;
import com.ralneria.zz.db.option.PageJsonOption;
import com.ralneria.zz.entity.UserConversation;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.uiframework.page.AsyncLoadPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.BeautifulListViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Conversation list that pairs chat conversations with user profiles. The profiles are cached in
 * PageJsonOption slot 5 as toString forms joined by SEPRATOR.
 */
public class SeMsgListPage extends AsyncLoadPage {

    public static final String TAG = SeMsgListPage.class.getSimpleName();
    private static final int UPDATEPAGE = 1;
    public static final int REQUEST_CHAT_OPEN = 1;
    public static final int REQUEST_ADD_OPEN = 2;
    /**
     * Joins serialized users in the cache, so a user string must not contain it.
     */
    public static final String SEPRATOR = "#user#";
    private long blackUserId;

    private BaseListView mListView;
    private ChatAllHistoryAdapter mListAdapter;
    private View mEmptyView;

    /**
     * Conversation count at the last refresh; growth beyond it triggers a network reload.
     */
    private int currentConverSize = 0;
    private List<ZZUser> mUser = new ArrayList<ZZUser>();
    private List<UserConversation> mUserConversList = new ArrayList<UserConversation>();
    private List<EMConversation> mDbConversationList = new ArrayList<EMConversation>();

    /**
     * Static, so it is shared by all instances. It is set to 1 when a chat returns with data so
     * the next onResume skips the network load; onPause resets it to 0.
     */
    private static int PAGESTATUS = 0;

    /**
     * Sums unread counts over the conversations from the last load, not a live query.
     */
    public int getUnReadMsgCount() {
        int count = 0;
        for (int i = 0; i < mDbConversationList.size(); i++) {
            count += mDbConversationList.get(i).getUnreadMsgCount();
        }
        return count;
    }

    public SeMsgListPage(Context context) {
        super(context);
        // 设置item点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Subtracts header rows to turn a list position into a data index.
                position = position - getListViewHeadersCount();
                if (position < 0) {
                    return;
                }

                ZZUser user = mUserConversList.get(position).getUser();
                if (user != null && position >= 0) {
                    mUserConversList.get(position).getConversation().markAllMessagesAsRead();
                    refreshListView();
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("extra_friend_string", user.toString());
                    getActivity().startActivityForResult(intent, REQUEST_CHAT_OPEN);
                } else {
                    mUserConversList.get(position).getConversation().markAllMessagesAsRead();
                }

            }
        });
        // 设置没有divider
        getListView().setDivider(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PAGESTATUS != 1) {
            loadDataFromNet();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mListAdapter = createListAdapter();
        mListAdapter.setOnNotifyDataListener(new ChatAllHistoryAdapter.OnNotifyDataListener() {
            @Override
            public void onDataError() {
                refresh();
            }
        });
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 长按的会话位置，不是对话框里的选项位置
                final int itemPosition = i - getListViewHeadersCount();
                BeautifulListViewDialog mLongClickDialog = new BeautifulListViewDialog(
                        getActivity(), getStringArray(R.array.item_delete), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The list may have changed while the dialog was open, so the saved index
                        // is checked again.
                        if (itemPosition < 0 || itemPosition >= mUserConversList.size()) {
                            return;
                        }
                        UserConversation userConversation = mUserConversList.get(itemPosition);
                        EMChatManager.getInstance().deleteConversation(
                                userConversation.getConversation().getUserName(),false);

                        mUserConversList.remove(itemPosition);
                        mDbConversationList.remove(userConversation.getConversation());
                        if (mUserConversList.size() == 0) {
                            showUserEmptyView(getString(R.string.empty_no_message));
                        }
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                int[] resId = new int[1];
                resId[0] = R.drawable.ic_dialog_item_delete;//放你的每一项图标
                mLongClickDialog.setIcons(resId);
                mLongClickDialog.setCanceledOnTouchOutside(true);
                mLongClickDialog.show();
                return true;
            }
        });
    }

    public ChatAllHistoryAdapter createListAdapter() {
        // Split drops trailing empty pieces: "A#user#B#user#" gives ["A","B"]. An empty cache
        // gives [""], which is skipped.
        String string = PageJsonOption.getInstance().find(5);
        String strArray[] = string.split(SEPRATOR);
        ZZUser u;
        mUser.clear();
        for (int i = 0; i < strArray.length; i++) {
            if (!TextUtils.isEmpty(strArray[i])) {
                u = ZZUser.fromString(strArray[i]);
                mUser.add(u);
            }
        }
        if (mUser.size() > 0) {
            for (int j = 0; j < mUser.size(); j++) {
                u = mUser.get(j);
                // blackUserId 0 means no user is filtered. Otherwise the user removed after a chat
                // returned is kept out of the list.
                if (this.blackUserId != 0 && u.getId() == blackUserId) {
                    mUser.remove(u);
                }
            }
        }
        mDbConversationList.clear();
        mDbConversationList.addAll(ZZChatManager.getInstance().loadConversationsWithRecentChat());
        mUserConversList.clear();
        mUserConversList.addAll(toUserConversation(mUser, mDbConversationList));

        // The adapter wraps mUserConversList itself, so later clear/addAll on it show up after
        // notify.
        return new ChatAllHistoryAdapter(getContext(), 1, mUserConversList);
    }

    /**
     * Ids follow conversation order. An id of 0 is skipped.
     */
    private List<Long> getUserIds(List<EMConversation> conversationList) {
        List<Long> ids = new ArrayList<Long>();
        if (conversationList != null && conversationList.size() > 0) {
            Long id = null;
            for (EMConversation conver : conversationList) {
                id = converNameToId(conver.getUserName());
                if (id != 0l) {
                    try {
                        ids.add(id);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Strips the literals "zz" and "1932ad" and parses the rest, e.g. "zz42" gives 42. A
     * non-numeric remainder throws NumberFormatException.
     */
    private Long converNameToId(String name) {
        return Long.valueOf(name.replaceAll("zz", "").replaceAll("1932ad", ""));
    }

    @Override
    public DataBean parseData(String data) {
        DataBean bean = UserAPI.aParse(data, "users");
        if (bean != null && bean.mFlag) {
            bean.mData = UserAPI.parseUsers((JSONArray)bean.mData);
        }
        return bean;
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // Uses mDbConversationList as it stands, so ids come only from conversations already
        // loaded.
        UserAPI.getUserInfoById(getUserIds(mDbConversationList), mLoadResultListener, TAG);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean bean) {
        super.onDataLoadOKFromNet(bean);
        // Users are replaced wholesale. An empty or null response clears the list and shows the
        // empty view.
        List<ZZUser> users = (List<ZZUser>) bean.mData;
        mUser.clear();
        mUserConversList.clear();
        if (users != null && users.size() > 0) {
            mUser.addAll(users);
            mUserConversList.addAll(toUserConversation(mUser, mDbConversationList));
        }
        if (mUserConversList.size() > 0) {
            hideUserEmptyView();
        } else {
            // 显示空页面
            showUserEmptyView(getString(R.string.empty_no_message));
        }
        // 刷新数据
        refreshListView();
        ZZUser user;
        String userString = "";
        // Writes users back with a trailing separator, e.g. two users give "A#user#B#user#", which
        // createListAdapter splits back into two.
        for (int i = 0; i < mUser.size(); i++) {
            user = mUser.get(i);
            userString += user.toString() + SEPRATOR;
        }
        // 更新数据库
        PageJsonOption.getInstance().save(userString, 5);
    }

    private void showUserEmptyView(String desc)
    {
        // Inflated lazily and added to the container once. hideUserEmptyView removes it and nulls
        // it, so the next show inflates it again.
        if (mEmptyView == null) {
            mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null);
            mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView mImgIcon = (ImageView) mEmptyView.findViewById(R.id.img_empty_icon);
            TextView mDescribeText = (TextView) mEmptyView.findViewById(R.id.tv_empty_describe);
            TextView mTitleText = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);

            mImgIcon.setVisibility(View.GONE);
            mEmptyView.setPadding(0, Tool.dip2px(180), 0, Tool.dip2px(50));
            mTitleText.setText("尚无任何私信");
            mTitleText.setVisibility(View.VISIBLE);

            mDescribeText.setText(desc);
            mDescribeText.setTextSize(12.2f);
            mEmptyView.setClickable(false);
            ((ViewGroup) getContainerView()).addView(mEmptyView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideUserEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
            ((ViewGroup) getContainerView()).removeView(mEmptyView);
            mEmptyView = null;
        }
    }

    @Override
    protected void failedAndShowReload() {
        // The reload UI appears only when there is nothing to show; otherwise the existing list
        // stays visible.
        if (mUserConversList.size() <= 0) {
            super.failedAndShowReload();
        } else {
            setLoadingBarVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BaseTemplate createTemplate()
    {
        return new BaseTemplate(getContext());
    }

    public BaseListView getListView() {
        return this.mListView;
    }

    public int getListViewHeadersCount() {
        return mListView.getHeaderViewsCount();
    }

    @Override
    public View createView() {
        mListView = createListView();
        // Stays hidden until refreshListView or loaded data makes it visible.
        mListView.setVisibility(View.GONE);
        return mListView;
    }

    public void refreshListView() {
        if (mListView != null && mListView.getVisibility() != View.VISIBLE) {
            this.mListView.setVisibility(View.VISIBLE);
        }
        this.mListAdapter.notifyDataSetChanged();
    }

    public BaseListView createListView() {
        return (BaseListView) inflateView(R.layout.page_listview, null);
    }

    public void refresh() {
        mDbConversationList.clear();
        mDbConversationList.addAll(ZZChatManager.getInstance().loadConversationsWithRecentChat());
        mUserConversList.clear();
        mUserConversList.addAll(toUserConversation(mUser, mDbConversationList));
        // The empty view is decided from mUserConversList after it is rebuilt above.
        if (currentConverSize < mDbConversationList.size()) {
            // 更新请求，否则如果是删除是不需要更新的
            reloadData();
        } else if (mUserConversList.size() == 0){
            showUserEmptyView(getString(R.string.empty_no_message));
        } else {
            hideUserEmptyView();
        }
        mListAdapter.notifyDataSetInvalidated();
        // Recorded for the comparison on the next refresh.
        currentConverSize = mDbConversationList.size();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHAT_OPEN) {
            if (data != null) {
                // A chat that returns data carries the "userId" extra (default 0). That user is
                // dropped here and filtered through blackUserId when the cache is next read.
                PAGESTATUS = 1;
                long userId = data.getLongExtra("userId", 0);
                UserConversation uc;
                ZZUser user;
                for (int i = 0; i < mUserConversList.size(); i++) {
                    uc = mUserConversList.get(i);
                    if (uc.getUser().getId() == userId) {
                        this.blackUserId = userId;
                        mUserConversList.remove(uc);
                        for (int j = 0; j < mUser.size(); j++) {
                            user = mUser.get(j);
                            if (user.getId() == userId) {
                                mUser.remove(user);
                                refresh();
                            }
                        }
                    }
                }
            }
        } else {
            // Before init, only the lists are rebuilt, without refresh's network reload or empty
            // view handling.
            if (inited()) {
                refresh();
            } else {
                mDbConversationList.clear();
                mDbConversationList.addAll(ZZChatManager.getInstance().loadConversationsWithRecentChat());
                mUserConversList.clear();
                mUserConversList.addAll(toUserConversation(mUser, mDbConversationList));
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pairs each conversation with the user whose id matches; conversations without a user are
     * dropped. Output follows conversation order. Users [7,9] with conversations [zz7, zz9] match
     * by index; with [zz9] alone, index 0 holds 7, so the search finds 9.
     */
    public List<UserConversation> toUserConversation(List<ZZUser> user, List<EMConversation> conversations) {
        List<UserConversation> userConversations = new ArrayList<UserConversation>();
        if (user != null && conversations != null) {
            UserConversation conversation;
            ZZUser userTemp;
            Long userId;
            for (int i = 0; i < conversations.size(); i++) {
                conversation = new UserConversation();
                conversation.setConversation(conversations.get(i));
                userTemp = null;
                if (user.size() > i) {
                    userTemp = user.get(i); // 优化，有些用户应该是顺序保持不变的
                }
                userId = converNameToId(conversations.get(i).getUserName());
                if (userTemp == null || userTemp.getId() != userId) {
                    // 用户顺序变更，不是常见的case
                    for (int j = 0; j < user.size(); j++) {
                        if (user.get(j).getId() == userId) {
                            userTemp = user.get(j);
                            break;
                        }
                    }
                    if (userTemp != null && userTemp.getId() == userId) {
                        // 用户还存在
                        conversation.setUser(userTemp);
                        userConversations.add(conversation);
                    }
                } else {
                    conversation.setUser(userTemp);
                    userConversations.add(conversation);
                }
            }
        }
        return userConversations;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the status so the next resume loads from the network.
        PAGESTATUS = 0;
    }

}
