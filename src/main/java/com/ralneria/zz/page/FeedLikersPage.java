/*
 * Lists the users who liked a mind note. If the launching intent carries a note id, the likers are
 * fetched with MindNoteAPI.getPropsList and parsed by parseData. Without an id, initView takes a
 * ready list from the application's feed likers transporter and shows it at once. Tapping anyone
 * other than the current user opens their home page, and an updated user returned from it is
 * merged into the adapter.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.uiframework.page.AsyncLoadListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.adapter.UserAdapter;

import java.util.List;

public class FeedLikersPage extends AsyncLoadListViewPage {
	private static final String TAG = FeedLikersPage.class.getSimpleName();
	public static final String EXTRA_MIND_NOTE_ID = "mind_note_id";

	/**
	 * 0 means no id was supplied, which switches the page to the transporter path.
	 */
	private long mMindNoteId;

	public FeedLikersPage(Context context) {
		super(context, false);
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		mMindNoteId = getIntent().getLongExtra(EXTRA_MIND_NOTE_ID, 0l);
	}

	@Override
	public DataBean parseData(String json) {
		return HabitAPI.parseHabitDarenList(json);
	}

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		// Nothing is requested when the id is 0.
		if (mMindNoteId != 0) {
			MindNoteAPI.getPropsList(mMindNoteId, mLoadResultListener, TAG);
		}
	}

	@Override
	public void onDataLoadOKFromNet(DataBean bean) {
		super.onDataLoadOKFromNet(bean);
		if (mMindNoteId != 0) {
			List<ZZUser> userData = (List<ZZUser>) bean.mData;
			// An empty or null result leaves the adapter unchanged but still redraws the list.
			if (userData != null && userData.size() > 0) {
				((UserAdapter) getListAdapter()).setData(userData);
				refreshListView();
			} else {
				refreshListView();
			}
		}
	}

	@Override
	public BaseAdapter createListAdapter() {
		return new UserAdapter(getContext(), true, TAG);
	}

	@Override
	protected void initView() {
		super.initView();

		getListView().setDivider(null);

		// Relies on analyzeIntent having set mMindNoteId before this runs; the popped list is
		// shown at once with the loading bar hidden.
		if (mMindNoteId == 0) {
			((UserAdapter) getListAdapter()).setData(getApplication().getFeedLikersTransporter().pop());
			setLoadingBarVisibility(View.INVISIBLE);
			getListView().setVisibility(View.VISIBLE);
			refreshListView();
		}
	}

	@Override
	protected void initOthers() {
		super.initOthers();

		// 监听
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header views are subtracted to turn the list position into an adapter index.
				ZZUser user = ((UserAdapter) getListAdapter()).getItem(position - getListView().getHeaderViewsCount());
				if (user.getId() != ZZUser.getMe().getId()) {
					Intent intent = new Intent(getContext(), UserHPActivity.class);
					intent.putExtra("extra_user_string", user.toString());
					intent.putExtra("extra_user_sync", false);
					// Request code 1 matches the check in onActivityResult.
					getActivity().startActivityForResult(intent, 1);
				}
			}
		});

	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.likers_list));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 for request 1 is handled; it carries the updated user string under
		// extra_user_string, which is rebuilt and passed to updateData.
		if (requestCode == 1 && resultCode == 2) {
			String userString = data.getStringExtra("extra_user_string");
			ZZUser user = ZZUser.fromString(userString);
			((UserAdapter) getListAdapter()).updateData(user);
		}

	}

}
