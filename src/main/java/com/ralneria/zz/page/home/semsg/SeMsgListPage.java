/*
 * Shows private-message conversations, each paired with the profile of the user on the other side.
 * Users cached in PageJsonOption slot 5 and conversations loaded through ZZChatManager are
 * combined by toUserConversation into mUserConversList, which backs the adapter so rows can appear
 * before the network answers. loadDataFromNet then fetches profiles for the conversation ids. On
 * success these replace mUser, the pairs are rebuilt, the empty view is toggled and the users are
 * written back to the cache. refresh reloads conversations after a chat closes or when the adapter
 * reports bad data, and goes back to the network when new conversations have appeared.
 */
package com.ralneria.zz.page.home.semsg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.ralneria.zz.R;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.chat.ChatActivity;
import com.ralneria.zz.chat.ChatAllHistoryAdapter;
import com.ralneria.zz.chat.ZZChatManager;
import com.ralneria.zz.db.option.PageJsonOption;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.UserConversation;
import com.ralneria.zz.uiframework.page.AsyncLoadPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SeMsgListPage extends AsyncLoadPage {
	private static final String TAG = SeMsgListPage.class.getSimpleName();
	public static final int REQUEST_CHAT_OPEN = 1;
	public static final int REQUEST_ADD_OPEN = 2;
	/**
	 * Separates serialized users in the cache string: createListAdapter splits on it, and
	 * onDataLoadOKFromNet appends it after each user. split takes a regex, but this value has no
	 * special characters to escape.
	 */
	public static final String SEPRATOR = "#user#";

	/**
	 * Profiles from the cache or from the last network load, in any order; they are matched to
	 * conversations by id, not by position.
	 */
	private List<ZZUser> mUser = new ArrayList<ZZUser>();
	/**
	 * Rows shown by the adapter. It holds only conversations whose user was found, so it can be
	 * shorter than mDbConversationList.
	 */
	private List<UserConversation> mUserConversList = new ArrayList<UserConversation>();
	/**
	 * All recent conversations from the chat store, including those with no known user; used for
	 * id requests and unread counts.
	 */
	private List<EMConversation> mDbConversationList = new ArrayList<EMConversation>();
	private BaseListView mListView;
	private ChatAllHistoryAdapter mListAdapter;
	private View mEmptyView;

	public SeMsgListPage(Context context) {
		super(context);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position counts header views, so they are subtracted to get an index
				// into mUserConversList.
				int position_ = position - getListViewHeadersCount();
				// clicks on header views have no conversation behind them
				if (position_ < 0) {
					return;
				}
				ZZUser user = null;
				user = mUserConversList.get(position_).getUser();
				if (user != null && position_ >= 0) {
					// Marks the conversation read before refreshing so the row's unread state
					// redraws, then opens the chat with the user serialized as an extra; the
					// result comes back under REQUEST_CHAT_OPEN.
					mUserConversList.get(position_).getConversation().markAllMessagesAsRead();
					refreshListView();
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("extra_friend_string", user.toString());
					getActivity().startActivityForResult(intent, REQUEST_CHAT_OPEN);
				} else {
					// Without a user, the conversation is only marked read; no chat opens and the
					// list is not redrawn.
					mUserConversList.get(position_).getConversation().markAllMessagesAsRead();

				}
			}

		});
		getListView().setDivider(null);
	}

	@Override
	protected void initView() {
		super.initView();
		mListAdapter = createListAdapter();
		// When the adapter reports a data error, conversations and pairs are rebuilt through
		// refresh.
		mListAdapter.setOnNotifyDataListener(new ChatAllHistoryAdapter.OnNotifyDataListener() {

			@Override
			public void onDataError() {
				refresh();
			}
		});
		mListView.setAdapter(mListAdapter);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
	}

	public ChatAllHistoryAdapter createListAdapter() {
		// Cached users are separated by SEPRATOR, e.g. "a#user#b#user#" splits into a and b, and
		// any empty piece is skipped.
		String recentConversationsJson = PageJsonOption.getInstance().find(5);
		String[] strs = recentConversationsJson.split(SEPRATOR);
		mUser.clear();
		for (int i = 0; i < strs.length; i++) {
			if (!TextUtils.isEmpty(strs[i]))
				mUser.add(ZZUser.fromString(strs[i]));
		}
		mDbConversationList.clear();
		mDbConversationList.addAll(ZZChatManager.getInstance().loadConversationsWithRecentChat());
		mUserConversList.clear();
		// Pairs built here use cached users only, so a conversation whose user is not cached stays
		// hidden until the network load.
		mUserConversList.addAll(toUserConversation(mUser, mDbConversationList));

		ChatAllHistoryAdapter adapter = new ChatAllHistoryAdapter(getContext(), 1, mUserConversList);

		return adapter;

	}

	/**
	 * Collects the numeric ids behind each conversation's user name for the profile request. Ids
	 * equal to 0 are left out, and null or empty input gives an empty list.
	 */
	private List<Long> getUserIds(List<EMConversation> conversationList) {
		List<Long> ids = new ArrayList<Long>();
		if (conversationList != null && conversationList.size() > 0) {
			for (EMConversation cv : conversationList) {
				long id = converNameToId(cv.getUserName());
				if (id != 0L) {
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
	 * Strips every "zz" and "1932ad" from the chat user name and parses what remains as a decimal
	 * long; if anything else remains, Long.valueOf throws NumberFormatException.
	 */
	private Long converNameToId(String unameString) {
		return Long.valueOf(unameString.replaceAll("zz", "")
				.replaceAll("1932ad", ""));
	}

	@Override
	public DataBean parseData(String response) {
		// The response's "users" array becomes a list of ZZUser only when parsing succeeded and
		// the flag is set; otherwise the bean is returned unchanged.
		DataBean mDataBean = UserAPI.aParse(response, "users");
		if (mDataBean != null && mDataBean.mFlag) {
			mDataBean.mData = UserAPI.parseUsers((JSONArray) mDataBean.mData);
		}
		return mDataBean;
	}

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		// Requests profiles for the conversations last loaded, so mDbConversationList must already
		// be filled, as createListAdapter does.
		UserAPI.getUserInfoById(getUserIds(mDbConversationList), mLoadResultListener, TAG);

	}

	@Override
	public void onDataLoadOKFromNet(DataBean resultBean) {
		super.onDataLoadOKFromNet(resultBean);
		@SuppressWarnings("unchecked")
		List<ZZUser> userList = (List<ZZUser>) resultBean.mData;
		// An empty or missing result keeps the cached users and the current pairs.
		if (userList != null && userList.size() > 0) {
			mUser.clear();
			mUser.addAll(userList);
			mUserConversList.clear();
			mUserConversList.addAll(toUserConversation(mUser, mDbConversationList));
		}
		if (mUserConversList.size() > 0) {
			hideUserEmptyView();
		} else {
			showUserEmptyView(this.getString(R.string.empty_no_message));
		}
		refreshListView();
		// Writes users back to the cache with a separator after each one, the format
		// createListAdapter splits; with no users, an empty string is saved.
		String toSave = "";
		for (int i = 0; i < mUser.size(); i++) {
			toSave += mUser.get(i).toString() + SEPRATOR;
		}
		PageJsonOption.getInstance().save(toSave, 5);
		MobclickAgent.onEvent(getContext(), "VIEW_SEMSG");

	}

	public int getUnReadMsgCount() {

		int unReadMsgCnt = 0;
		// Sums unread counts over every loaded conversation, including those not shown because no
		// user matched.
		int size = mDbConversationList.size();

		for (int i = 0; i < size; i++) {
			unReadMsgCnt = unReadMsgCnt + mDbConversationList.get(i).getUnreadMsgCount();

		}

		return unReadMsgCnt;

	}

	private void showUserEmptyView(String message) {
		// The view is built and added to the container only once; later calls just make it visible
		// until hideUserEmptyView removes it.
		if (mEmptyView == null) {
			mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null);
			mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageView mImgIcon = (ImageView) mEmptyView.findViewById(R.id.img_empty_icon);
			TextView mDescribeText = (TextView) mEmptyView.findViewById(R.id.tv_empty_describe);
			TextView mTitleText = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
			mImgIcon.setVisibility(View.GONE);
			mEmptyView.setPadding(0, Tool.dip2px(180), 0, Tool.dip2px(50));
			mTitleText.setText("\u5c1a\u65e0\u4efb\u4f55\u79c1\u4fe1");
			mTitleText.setVisibility(View.VISIBLE);
			mDescribeText.setText(message);
			mDescribeText.setTextSize(12.2f);
			mEmptyView.setClickable(false);
			((ViewGroup) getContainerView()).addView(mEmptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mEmptyView.setVisibility(View.VISIBLE);
	}

	private void hideUserEmptyView() {
		if (mEmptyView != null) {
			// Removing the view and clearing the reference makes the next show inflate and add a
			// new view.
			mEmptyView.setVisibility(View.GONE);
			((ViewGroup) getContainerView()).removeView(mEmptyView);
			mEmptyView = null;
		}
	}

	@Override
	protected void failedAndShowReload() {
		// When rows are already shown, a failed load keeps the list visible and only hides the
		// loading bar instead of showing the reload screen.
		if (mUserConversList.size() <= 0) {
			super.failedAndShowReload();
		} else {
			setLoadingBarVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public BaseTemplate createTemplate() {
		return new BaseTemplate(getContext());
	}

	/***
	 * get the list view of the page
	 * 
	 * @return
	 */
	public BaseListView getListView() {
		return mListView;
	}

	/***
	 * return the header view count of the list
	 * 
	 * @return
	 */
	public int getListViewHeadersCount() {
		return mListView.getHeaderViewsCount();
	}

	/***
	 * create a content view of the page
	 * 
	 * @return
	 */
	@Override
	public View createView() {
		mListView = createListView();
		// Stays hidden until refreshListView or failedAndShowReload makes it visible.
		mListView.setVisibility(View.GONE);
		return mListView;
	}

	/***
	 * show the list view and refresh its data
	 */
	public void refreshListView() {
		if (mListView != null && mListView.getVisibility() != View.VISIBLE) {
			mListView.setVisibility(View.VISIBLE);
		}
		mListAdapter.notifyDataSetChanged();
	}

	/***
	 * create list view ,you can override this to custom
	 * 
	 * @return
	 */
	public BaseListView createListView() {
		BaseListView l = (BaseListView) inflateView(R.layout.page_listview, null);

		return l;

	}

	/**
	 * Conversation count at the last refresh. It starts at 0, so the first refresh that finds any
	 * conversation reloads from the network.
	 */
	private int currentConverSize = 0;

	public void refresh() {
		mDbConversationList.clear();
		mDbConversationList.addAll(ZZChatManager.getInstance().loadConversationsWithRecentChat());
		mUserConversList.clear();
		mUserConversList.addAll(toUserConversation(mUser, mDbConversationList));
		// Example: 3 conversations last time and 4 now gives 3 < 4, so users are fetched again for
		// the new one. Otherwise the empty view follows whether any pair exists.
		if (currentConverSize < mDbConversationList.size()) {
			reloadData();
		} else if (mUserConversList.size() == 0) {
			showUserEmptyView(this.getString(R.string.empty_no_message));
		} else {
			hideUserEmptyView();
		}
		mListAdapter.notifyDataSetInvalidated();
		currentConverSize = mDbConversationList.size();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Before the page has been initialized, the lists are rebuilt and the adapter is notified
		// without touching the empty view or the network.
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

	/**
	 * Pairs each conversation with the user whose id matches its name: the user at the same index
	 * is tried first, then the whole list is searched. Conversations with no matching user are
	 * dropped, and null input yields an empty list. Example: conversations for ids 7 and 9 with
	 * users [9, 7] have no index match, so each search finds the other position and both pairs are
	 * kept.
	 */
	public List<UserConversation> toUserConversation(List<ZZUser> user, List<EMConversation> conversation) {
		List<UserConversation> toUserConversation = new ArrayList<UserConversation>();
		if (user != null && conversation != null) {
			for (int i = 0; i < conversation.size(); i++) {
				UserConversation mUserConversation = new UserConversation();
				mUserConversation.setConversation(conversation.get(i));
				ZZUser tempUser = null;
				if (user.size() > i) {
					tempUser = user.get(i);
				}
				Long id = converNameToId(conversation.get(i).getUserName());
				if (tempUser != null && tempUser.getId() == id.longValue()) {
					mUserConversation.setUser(tempUser);
					toUserConversation.add(mUserConversation);
					continue;
				} else {
					for (int j = 0; j < user.size(); j++) {
						if (user.get(j).getId() == id.longValue()) {
							tempUser = user.get(j);
							break;
						}
					}
					// tempUser may still hold the mismatched same-index user, so the id is checked
					// again before adding.
					if (tempUser != null && tempUser.getId() == id.longValue()) {
						mUserConversation.setUser(tempUser);
						toUserConversation.add(mUserConversation);
					}
				}
			}
		}
		return toUserConversation;

	}

}
