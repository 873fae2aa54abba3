/*
 * Shows a ranked list of users for one habit, loaded from the network into a DarenAdapter, with
 * the top user repeated in a header above the list. The habit id comes from the intent in
 * analyzeIntent and is used by loadDataFromNet. The header and the title banner are each shown
 * only under opposite values of the "extra_from_where" extra. Tapping another user opens their
 * homepage for a result. When that returns an updated user, the matching list entry is swapped and
 * both the list and the header are redrawn.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.checkin.CheckInHabit;
import com.ralneria.zz.uiframework.page.AsyncLoadListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.adapter.DarenAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HabitDarenPage extends AsyncLoadListViewPage {
	private static final String TAG = HabitDarenPage.class.getSimpleName();

	public static final String EXTRA_HABIT_ID = "extra_habit_id";
	public static final String EXTRA_HABIT_MEMBERS = "extra_habit_members";

	private CheckInHabit mCheckInHabit;
	private long mHabitId;
	
	/**
	 * First entry of the latest non-empty list, shown in the header; stays null until a load
	 * returns at least one user.
	 */
	ZZUser firstUser = null;
	/**
	 * Remains null when createView skipped the header, which makes refreshHeaderView a no-op.
	 */
	HeaderViewHolder headerHolder;


	public HabitDarenPage(Context context) {
		super(context, false);
	}

	@Override
	public void analyzeIntent() {
		Intent intent = getIntent();
		// A parcelled habit takes precedence over the id extra; with neither present, the id
		// defaults to 0.
		if (intent.hasExtra("check_in_habit")) {
			mCheckInHabit = intent.getParcelableExtra("check_in_habit");
			mHabitId = mCheckInHabit.getHabitId();
		} else {
			mHabitId = intent.getLongExtra(EXTRA_HABIT_ID, 0);
		}
	}


	@Override
	public BaseAdapter createListAdapter() {
		return new DarenAdapter(getContext());
	}

	@Override
	public DataBean parseData(String jsonData) {
		return HabitAPI.parseHabitDarenList(jsonData);
	}

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		HabitAPI.getHabitDarenList(mHabitId, mLoadResultListener, TAG);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onDataLoadOKFromNet(DataBean dataBean) {
		super.onDataLoadOKFromNet(dataBean);
		// The cast assumes mData holds a list of ZZUser; it is unchecked, so a different element
		// type would fail only when an item is read.
		List<ZZUser> userData = (List<ZZUser>) dataBean.mData;
		// On a null or empty result the adapter keeps its earlier data and firstUser is unchanged;
		// only the list is redrawn.
		if (userData != null && userData.size() > 0) {
			((DarenAdapter) getListAdapter()).setData(userData);
			firstUser = userData.get(0);
			refreshListView();
			refreshHeaderView();
		} else {
			refreshListView();
		}
		// Logged on every successful load, whether or not any users came back.
		MobclickAgent.onEvent(getContext(), "VIEW_DAREN");
	}

	@Override
	public View createView() {
		View v = super.createView();
		// The header is only shown when no origin extra was passed
		if (getIntent().getIntExtra("extra_from_where", -1) == -1) {
			// Adding a header shifts every item position by one, which onItemClick undoes with
			// getListViewHeadersCount.
			getListView().addHeaderView(createListHeaderView());
		}
		return v;
	}
	
	public void refreshHeaderView() {		
		
		if (firstUser != null && headerHolder != null) {
			// Resets to the default avatar first, so a previous image is not shown while the
			// asynchronous load of the new one, clipped to 48dp square, is pending.
			headerHolder.mAvatar.setImageResource(R.drawable.avatar_default);
			ImageLoader.loadImage(firstUser.getAvatarSmall(), headerHolder.mAvatar,
					new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);
			headerHolder.mNickName.setText(firstUser.getNickName());
			headerHolder.mSignature.setText("已坚持" + firstUser.getCheckinTimes() + "天");
		}
		

	}

	@Override
	public String getEmptyText() {
		return getString(R.string.empty_daren);
	}

	@Override
	public BaseTemplate createTemplate() {
		TitleBannerTemplate t = new TitleBannerTemplate(getContext(), getString(R.string.daren_board));
		// This is the inverse of the check in createView, so the banner is hidden exactly when the
		// header is present and vice versa.
		if (getIntent().getIntExtra("extra_from_where", -1) != -1) {
			t.setBannerVisibility(View.GONE);
		}
		return t;
	}

	@Override
	protected void initView() {
		super.initView();
		getListView().setDivider(null);
		
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Converts the list position to an adapter index; with one header, position 0 is
				// the header and gives -1, while position 1 maps to index 0.
				int index = position - getListViewHeadersCount();
                if (index < 0 || index >= getListAdapter().getCount()) {
                    return;
                }
                DarenAdapter adapter = (DarenAdapter) getListAdapter();
                ZZUser user = adapter.getItem(index);        
                // Taps on a missing entry or on the signed-in user's own entry do nothing.
                if (user == null || user.getId() == ZZUser.getMe().getId()){
                	return;
                }
				Intent intent = new Intent(getContext(), UserHPActivity.class);
				intent.putExtra("extra_user_string", user.toString());
				intent.putExtra("extra_user_sync", false);
				// Request code 1 is the one onActivityResult matches to take the updated user
				// back.
				getActivity().startActivityForResult(intent, 1);
				MobclickAgent.onEvent(getContext(), "CLICK_DAREN_TO_DAREN_HOMEPAGE");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1) {
			//From UserHPActivity
			if (resultCode == 2) {
				// Only result code 2 is handled; the returned intent is then expected to carry the
				// user string.
				ZZUser updated = ZZUser.fromString(data.getStringExtra("extra_user_string"));
				if (updated != null) {
					DarenAdapter adapter = (DarenAdapter) getListAdapter();
					// Rebuilds the list in order, replacing only entries whose id matches the
					// updated user and keeping nulls as they are; index 0 therefore still supplies
					// the header user.
					List<ZZUser> users = new ArrayList<ZZUser>();
					for (int i = 0; i < adapter.getCount(); i++) {
						ZZUser u = adapter.getItem(i);
						users.add(u != null && u.getId() == updated.getId() ? updated : u);
					}
					adapter.setData(users);
					if (users.size() > 0) {
						firstUser = users.get(0);
					}
					refreshListView();
					refreshHeaderView();
				}
			}
		}
	}
	
	private View createListHeaderView() {
		View view = inflateView(R.layout.header_daren, null);
		view.findViewById(R.id.daren_hd_first).setVisibility(View.GONE);
		
		headerHolder = new HeaderViewHolder();
		headerHolder.mAvatar = (ImageView) view.findViewById(R.id.daren_hd_iv_avator);
		headerHolder.mNickName = (TextView) view.findViewById(R.id.daren_hd_tv_user);
		headerHolder.mSignature = (TextView) view.findViewById(R.id.daren_hd_tv_user_signature);
		
		return view;
	}
	
	/**
	 * Fields are filled once in createListHeaderView and reused by every refreshHeaderView call.
	 */
	private class HeaderViewHolder {
		public ImageView mAvatar;
		public TextView mNickName;
		public TextView mSignature;
	}

}
