/*
 * Shows the users who follow each other with the current user as an alphabetical list for starting
 * a chat. The list is filled first from JSON cached in UserGuideStore, then from FriendAPI, and
 * parseData stores each non-empty reply for next time. Each load drops one fixed id, passes the
 * list through MyFollowingsDao to the ChatUserAdapter, derives a pinyin sort letter per user,
 * sorts the list, and rebuilds the shared first-letter list behind the section headers. The side
 * bar jumps to a letter's section; tapping a user opens ChatActivity.
 */
package com.ralneria.zz.page.friends;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.api.FriendAPI;
import com.ralneria.zz.chat.ChatActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.globaldao.MyFollowingsDao;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.page.myfriends.PinYinUtil;
import com.ralneria.zz.page.myfriends.PinyinComparator;
import com.ralneria.zz.page.myfriends.SearchMyFriendsActivity;
import com.ralneria.zz.page.myfriends.SideBar;
import com.ralneria.zz.uiframework.page.AsyncLoadListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.ChatUserAdapter;
import com.ralneria.zz.widget.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatFollowingPage extends AsyncLoadListViewPage implements AbsListView.OnScrollListener {

	private static final String TAG = ChatFollowingPage.class.getSimpleName();
	/**
	 * Current loaded users; onDataLoadOKFromNet sorts this list in place.
	 */
	private List<ZZUser> datas;
	private TextView mTvSearch;
	private TextView mTvFriendsCount;

	private PinnedHeaderListView mListView;
	protected long mCurrentUid;
	private PinYinUtil mPinYinUtil;
	private View mViewOther;
	private SideBar mSideBar;
	private List<String> mUserNameList;
	private String[] mNames;
	private View mViewHeader;
	
	private ChatUserAdapter mAdapter;
	protected static final int REQUEST_SEARCH_CODE = 10;
	
	/**
	 * The same list object is given to the adapter when it is created, so clearing and refilling
	 * it updates the adapter's headers.
	 */
	private List<String> firstNameList = new ArrayList<String>();
	/**
	 * Obtained from the application during construction and recycled in onDestroy.
	 */
	private MyFollowingsDao mMyFollowingsDao = getApplication().getMyFollowingsDao();

	
	public ChatFollowingPage(Context context) {
		super(context, true);
	}

	@Override
	public void initSearchBar() {
		super.initSearchBar();
		View viewSearch = inflateView(R.layout.search_bar_other, null);
		mTvSearch = (TextView) viewSearch.findViewById(R.id.tv_search);
		mTvFriendsCount = (TextView) viewSearch.findViewById(R.id.tv_friends_count);
		mTvFriendsCount.setVisibility(View.VISIBLE);
		getListView().addHeaderView(viewSearch);
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		// Fixes the user id used by loadDataFromNet to request mutual follows.
		mCurrentUid = ZZUser.getMe().getId();
	}

	@Override
	public View createView() {		
		// Uses a PinnedHeaderListView from a layout, and getListView returns it, so every list
		// call on this page goes to it.
		mListView = (PinnedHeaderListView) createListView();
		return mListView;
	}
	
	public BaseListView createListView() {
		return (PinnedHeaderListView) inflateView(R.layout.page_myfriends_listview,
				null);
	};

	public BaseListView getListView() {
		return mListView;
	};
	
	@Override
	protected void initView() {
		mViewOther = inflateView(R.layout.page_chat_followpage_other, null);
		getTemplate().addView(mViewOther);
		mViewHeader = LayoutInflater.from(mContext).inflate(R.layout.listview_head, getListView(), false);
		mSideBar = (SideBar) mViewOther.findViewById(R.id.sidebar);

		// remove the divider
		getListView().setDivider(null);
		// 设置在滑动的时候
		getListView().setOnScrollListener(this);
		// 在底部添加一个空的高度
		TextView fake = new TextView(getContext());
		fake.setHeight(Tool.dip2px(8));
		getListView().addFooterView(fake);
		mPinYinUtil = PinYinUtil.getInstances();
		// Cached data is shown before super.initView. processData writes the count label and the
		// adapter, so both must already exist here.
		final String json = UserGuideStore.getMyFriends();
		if (!TextUtils.isEmpty(json)) {
			processData(json);
		}
		super.initView();
	}

	private void processData(String json) {
		// Entries that fail to parse are skipped, so the count can be smaller than the JSON array.
		DataBean bean = FriendAPI.aParse(json, "users");
		if (bean.mFlag) {
			List<ZZUser> users = new ArrayList<ZZUser>();
			JSONArray ja = (JSONArray) bean.mData;
			int l = ja.length();
			for (int i = 0; i < l; i++) {
				try {
					users.add(new ZZUser(ja.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			bean.mData = users;
			mTvFriendsCount.setText(users.size()+"个联系人");
		}
		onDataLoadOKFromNet(bean);
	}

	@Override
	protected void failedAndShowReload() {
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		pinyinComparator = new PinyinComparator();
		mTvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchMyFriendsActivity.class);
				getActivity().startActivityForResult(intent, REQUEST_SEARCH_CODE);
				getActivity().overridePendingTransition(0, 0);
			}
		});

		// 设置右方触摸监听
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// -1 means no section for that letter. Otherwise 1 is added to step past the
				// search-bar header.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if(position!=-1){
					getListView().setSelection(position + 1);
				} 
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts the single search-bar header; your own entry does not open a chat.
				ZZUser user = ((ChatUserAdapter)getListAdapter()).getItem(position-1);
				if(user!=null&&user.getId()!=ZZUser.getMe().getId()){
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("extra_friend_string", user.toString());
					getContext().startActivity(intent);
				}
			}
		});
	}
	
	private List<ZZUser> filledData(List<ZZUser> datas,
			String[] date) {

		// The names array is index-aligned with datas because both were built in the same loop.
		// Each name becomes the nickname and its first pinyin letter is uppercased: a pinyin
		// starting with "z" gives "Z", one starting with "3" gives "#". Empty pinyin leaves the
		// sort letter unset.
		for (int i = 0; i < date.length; i++) {
			ZZUser user = datas.get(i);
			user.setNickName(date[i]);
			String pinyin = PinYinUtil.getPingYin(date[i]);

			if (!TextUtils.isEmpty(pinyin)) {
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					user.setSortLetters(sortString.toUpperCase());
				} else {
					user.setSortLetters("#");
				}
			}
		}
		return datas;
	}

	private PinyinComparator pinyinComparator;

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMyFollowingsDao.recycle();
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshListView();
	}

	@Override
	public DataBean parseData(String result) {
		if (!TextUtils.isEmpty(result)) {
			// Saves the raw reply so the next visit can show it at once through processData.
			UserGuideStore.saveMyFriends(result);
		}
		return FriendAPI.parseFriendsByPage(result);
	};

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		FriendAPI.getFocusOnEachOthers(mCurrentUid, mLoadResultListener, TAG);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean result) {
		super.onDataLoadOKFromNet(result);
		datas = (List<ZZUser>) result.mData;
		// The count is shown before the fixed id is removed, so it still includes that user if
		// present.
		mTvFriendsCount.setText(datas.size()+"个联系人");
		mUserNameList = new ArrayList<String>();
		if (datas.size() == 0){
			mSideBar.setVisibility(View.INVISIBLE);
		} else {
			mSideBar.setVisibility(View.VISIBLE);
		}
		int len = datas.size();
		// After a removal, the next element shifts into index i. Decrementing i and len re-checks
		// that slot: for [a, X, b], removing X at i=1 sets i to 0, and the loop then checks b at
		// 1.
		for (int i = 0; i < len; i++) {
			// leave out the account with this fixed id
			if(datas.get(i).getId() == 676472L) {
				datas.remove(i);
				len--;
				i--;
				continue;
			}
			mUserNameList.add(datas.get(i).getNickName());
		}
		
		mMyFollowingsDao.setData(datas);
		// The adapter gets its data before the sort below.
		mAdapter.setData(mMyFollowingsDao.getData());
		refreshListView();
		
		mNames = new String[] {};
				
		mNames = mUserNameList.toArray(mNames);
		datas = filledData(datas, mNames);
		// The sort uses the sort letters that filledData has just set.
		Collections.sort(datas, pinyinComparator);
		firstNameList.clear();
		// One header letter per user, in sorted order, matching the adapter rows.
		for (int i = 0; i < mNames.length; i++) {
			firstNameList.add(datas.get(i).getSortLetters());
			
		}
		mAdapter.setFirstNameListData(firstNameList);
		((PinnedHeaderListView) getListView()).setPinnedHeaderView(mViewHeader);
	}

	@Override
	public String getEmptyText() {
		return getString(R.string.no_followings);
	}

	@Override
	public BaseAdapter createListAdapter() {
		mAdapter = new ChatUserAdapter(getContext(), firstNameList);
		return mAdapter;
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(mContext, "发起聊天");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A set guide flag forces a reload and is then cleared, so it triggers once.
		if (UserGuideStore.hasShowGoToFirend()) {
			reloadData();
			UserGuideStore.setHasShowGoToFirend(false);
		}
		if(requestCode==REQUEST_SEARCH_CODE){
			// Coming back from search, the whole page slides down from 50dp above over 500 ms, and
			// setFillAfter keeps it at its final position.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -Tool.dip2px(50), 0);
			translateAnimation.setDuration(500);
			translateAnimation.setFillAfter(true);
			mTemplate.getWholeView().startAnimation(translateAnimation);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Updates the pinned header on every scroll, based on the first visible item.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
