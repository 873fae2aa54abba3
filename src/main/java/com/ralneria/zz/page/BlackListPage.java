/*
 * Lists the users the current user has blocked, fetched from the server each time the page resumes
 * and shown through a UserAdapter. loadDataFromNet reads the chat SDK's local blacklist before
 * calling UserAPI.getBlackList. parseData parses the response, and onDataLoadOKFromNet applies it
 * by replacing the list contents. Tapping a row opens that user's home page for a result, and an
 * updated user that comes back is merged into the adapter.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.easemob.chat.EMContactManager;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.api.FriendAPI;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.semsg.page.SeMsgListPage;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.adapter.UserAdapter;

import java.util.ArrayList;
import java.util.List;

public class BlackListPage extends AsyncLoadBetterListViewPage {

	private static final String TAG = "BlackListPage";
	/**
	 * Request code used when opening a user's home page; onActivityResult checks it together with
	 * RESULT_CODE_BACK.
	 */
	public final static int REQUEST_CODE_OPEN = 1;
	public final static int RESULT_CODE_BACK = 2;
	public final static String EXTRA_USER_STRING = "extra_user_string";
	private SeMsgListPage page = new SeMsgListPage(getActivity());

	public BlackListPage(Context context) {
		super(context, false);
	}

	@Override
	public String getEmptyText() {
		return "被你拉黑的人会出现在这里";
	}

	@Override
	public BaseAdapter createListAdapter() {
		return new UserAdapter(getContext(), TAG, TAG);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		// Pull-to-refresh is off; the list is reloaded from onResume instead.
		setListViewRefreshable(false);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position counts list headers, so they are subtracted to get the
				// adapter index.
				ZZUser user = ((UserAdapter) getListAdapter()).getItem(position - getListViewHeadersCount());
				if (user != null) {
					// Tapping your own entry does nothing.
					if (user.getId() == ZZUser.getMe().getId()) {
						return;
					}

					Intent intent = new Intent(getContext(), UserHPActivity.class);
					intent.putExtra("extra_user_string", user.toString());
					intent.putExtra("extra_user_sync", false);
					getActivity().startActivityForResult(intent, REQUEST_CODE_OPEN);
				}
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made on a user's home page show up on return.
		loadDataFromNet();
	}

	private void asyncLoad(final RequestResultListener l) {
		UserAPI.getBlackList(l, TAG);
	}

	@Override
	public DataBean parseData(String json) {
		return UserAPI.parseRecommendFriend(json);
	}

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();

		List<String> mBlackList = EMContactManager.getInstance().getBlackListUsernames();
		List<Long> mBlackUserList = new ArrayList<Long>();
		if (mBlackList != null && mBlackList.size() > 0) {
			List<String> mTemp = new ArrayList<String>();
			// Names starting with "zz" are removed from the list. Each remaining name is parsed as
			// a decimal user id, and any name that is not a number makes Long.parseLong throw.
			for (String item : mBlackList) {
				if (item.startsWith("zz"))
					mTemp.add(item);
			}
			if (mTemp != null && mTemp.size() > 0) {
				mBlackList.removeAll(mTemp);
			}
			for (String item : mBlackList)
				mBlackUserList.add(Long.parseLong(item));
		}

		asyncLoad(mLoadResultListener);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean bean) {
		// A response with mFlag false leaves the current list untouched.
		if (bean.mFlag) {
			List<ZZUser> listData = (List<ZZUser>) bean.mData;
			// true means the adapter contents are replaced rather than appended to.
			setPageData(listData, true);
		}
	}

	private void setPageData(List<ZZUser> dataList, boolean isRefresh) {
		if (dataList != null && dataList.size() > 0) {
			List<ZZUser> contents = ((UserAdapter) getListAdapter()).getData();
			// 如果内容为空或处于刷新状态,则刷新数据
			if (contents == null || contents.size() == 0 || isRefresh) {
				((UserAdapter) getListAdapter()).setData(dataList);
			} else {
				// 如果处于加载更多的状态,则添加数据
				contents.addAll(dataList);
			}
			// Load-more is enabled only when a batch has more than 9 users: 10 users enables it
			// and 9 disables it. An empty or null batch disables it too.
			if (dataList.size() > 9) {
				setLoadMoreEnable(true);
			} else {
				setLoadMoreEnable(false);
			}
		} else {
			setLoadMoreEnable(false);
		}
		// Runs in every case, so an empty result still redraws the list.
		refreshListView();
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), "黑名单管理");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the home page opened here that carry the back code are handled; the
		// user is rebuilt from its string form and passed to updateData.
		if (requestCode == REQUEST_CODE_OPEN && resultCode == RESULT_CODE_BACK) {
			String userString = data.getStringExtra(EXTRA_USER_STRING);
			ZZUser user = ZZUser.fromString(userString);
			((UserAdapter) getListAdapter()).updateData(user);
		}

	}

}
