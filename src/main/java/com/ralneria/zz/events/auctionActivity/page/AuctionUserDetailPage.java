/*
 * Shows the current user's auction notes as a paged list under a header with join days and upload
 * count. page holds the last page received: refresh resets it to 0, each successful response
 * increments it, and syncLoad always requests page + 1. The initial load and refresh both rewrite
 * the header and replace the list, while load-more only appends notes. A deleted note, reported
 * either by the adapter or by the detail screen's result, is removed locally, the upload count is
 * lowered, and the activity result is set with the deleted note's id.
 */
package com.ralneria.zz.events.auctionActivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.auctionActivity.adapter.AuctionMindNoteAdapter;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.entity.AuctionMindNote;
import com.ralneria.zz.events.auctionActivity.entity.AuctionUser;
import com.ralneria.zz.events.auctionActivity.entity.AuctionUserDeatilInfo;
import com.ralneria.zz.events.auctionActivity.entity.gameresult.AuctionKey;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class AuctionUserDetailPage extends
		AsyncLoadBetterListViewPage {

	private static final String TAG = "AuctionUserDetailPage";

	public static final String EXTRA_ACTIVITY_ID = "activity_id";
	public static final String EXTRA_KEY = "key";

	private int activityId;
	/**
	 * Starts at 0, so the first load without a refresh also requests page 1.
	 */
	private int page;

	private AuctionKey key;

	private TextView mJoinDay;
	private TextView mDoneDay;
	private TextView mTvJoinCount;
	private TextView mTvHoldCount;

	public AuctionUserDetailPage(Context context, boolean ishead) {
		super(context, ishead);
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
		// Handed to the adapter only after a successful initial load, not after a refresh.
		key = (AuctionKey) getIntent().getSerializableExtra(EXTRA_KEY);
	}

	@Override
	public void addListViewHeader() {
		super.addListViewHeader();
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

		View view = inflateView(R.layout.act_header_user_page, null);
		mJoinDay = (TextView) view.findViewById(R.id.act_user_join_day);
		mDoneDay = (TextView) view.findViewById(R.id.act_user_done_day);
		mTvJoinCount = (TextView) view.findViewById(R.id.tv_join_count);
		mTvHoldCount = (TextView) view.findViewById(R.id.tv_hold_count);

		mDoneDay.setTextColor(getColor(R.color.dialog_cancle_btn));
		mTvJoinCount.setText("加入天数");
		mTvHoldCount.setText("上传作品数");

		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/MyriadPro-Cond.otf");

		mJoinDay.setTypeface(tf);
		mDoneDay.setTypeface(tf);

		view.setLayoutParams(params);

		getListView().addHeaderView(view);

	}

	@Override
	public BaseAdapter createListAdapter() {
		return new AuctionMindNoteAdapter(getContext(), TAG);
	}

	private void syncLoad(RequestResultListener listener) {
		// The counter holds the last page received and advances only when a request succeeds.
		// After the reset to 0 the first request asks for page 1, and each later call asks for the
		// next page.
		AuctionAPI.listMyAuctionNotes(activityId, page + 1, listener, TAG);
	}

	@Override
	public DataBean parseData(String json) {
		return AuctionAPI.parseMyAuctionNotes(json);
	}

	@Override
	public void refreshDataFromNet() {
		super.refreshDataFromNet();
		page = 0;
		syncLoad(mRefreshResultListener);
	}

	@Override
	public void onDataRefreshOKFromNet(DataBean bean) {
		super.onDataRefreshOKFromNet(bean);
		// Incremented before the data is read, so a later load-more asks for the following page.
		page++;
		AuctionUserDeatilInfo auctionUserDeatilInfo = (AuctionUserDeatilInfo) bean.mData;

		updateHeader(auctionUserDeatilInfo.getAuctionUser());
		setPageData(auctionUserDeatilInfo.getAuctionMindNoteList(), true);

	}

	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		syncLoad(mLoadResultListener);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean bean) {
		super.onDataLoadOKFromNet(bean);
		page++;
		AuctionUserDeatilInfo auctionUserDeatilInfo = (AuctionUserDeatilInfo) bean.mData;

		// Unlike refresh, the initial load also passes the intent's key to the adapter after
		// setting its data.
		if (auctionUserDeatilInfo != null) {
			updateHeader(auctionUserDeatilInfo.getAuctionUser());
			setPageData(auctionUserDeatilInfo.getAuctionMindNoteList(), true);
			((AuctionMindNoteAdapter) getListAdapter()).setKey(key);
		}
	}

	@Override
	public void loadMoreDataFromNet() {
		super.loadMoreDataFromNet();
		syncLoad(mLoadMoreResultListener);
	}

	@Override
	public void onDataLoadMoreOKFromNet(DataBean bean) {
		super.onDataLoadMoreOKFromNet(bean);
		page++;
		AuctionUserDeatilInfo auctionUserDeatilInfo = (AuctionUserDeatilInfo) bean.mData;

		if (auctionUserDeatilInfo != null) {
			setPageData(auctionUserDeatilInfo.getAuctionMindNoteList(), false);
		}
	}

	private void updateHeader(AuctionUser user) {
		if (user != null) {

			mJoinDay.setText(user.getActivityDays() + "");
			mDoneDay.setText(user.getKeepTimes() + "");
			
			((AuctionMindNoteAdapter) getListAdapter())
			.setOnDeleteNoteListener(new AuctionMindNoteAdapter.OnDeleteNoteListener() {
				
				@Override
				public void showAddImgNoteBtn(long deletedMindNoteId) {
					// 设置当前界面的返回值
					
					setActivityResult(deletedMindNoteId);
				}
				
				@Override
				public void onExitDetailPage(long deletedMindNoteId) {
					
				}
			});
		}
	}

	private void setPageData(List<AuctionMindNote> data, boolean clearOldData) {
		if (data != null && data.size() > 0) {
			List<AuctionMindNote> curData = ((AuctionMindNoteAdapter) getListAdapter())
					.getData();

			// The adapter's list is replaced when clearOldData is set or when nothing is shown
			// yet; otherwise new notes are appended to the existing list object.
			if (curData == null || curData.size() == 0 || clearOldData) {
				((AuctionMindNoteAdapter) getListAdapter()).setData(data);
			} else {
				curData.addAll(data);
			}

			// Load-more is enabled only when this batch has more than five notes, so a batch of 6
			// enables it and a batch of 5 disables it. A null or empty batch disables it too.
			if (data.size() > 5) {
				setLoadMoreEnable(true);
			} else {
				setLoadMoreEnable(false);
			}
		} else {
			setLoadMoreEnable(false);
		}
		refreshListView();
	}

	@Override
	public BaseTemplate createTemplate() {
		return new ACTTitleBannerTemplate(getContext(),
				getString(R.string.user_apply));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the community detail screen is handled here.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == AuctionCommunityPagerPage.REQUEST_2_COMMUNITY_DETAIL) {
			if (data != null) {
				boolean isDelete = data.getBooleanExtra("delete", false);
				long deleteNoteId = data.getLongExtra("deletedMindNoteId", -1);

				if (isDelete) {
					List<AuctionMindNote> auctionMindNoteList = ((AuctionMindNoteAdapter) getListAdapter())
							.getData();

					// Searches the notes for the returned id and removes the first match. The loop
					// breaks right after the removal, and a match also updates the header count
					// and the result.
					for (int i = 0; i < auctionMindNoteList.size(); i++) {
						AuctionMindNote auctionMindNote = (AuctionMindNote) getListAdapter()
								.getItem(i);
						if (auctionMindNote != null
								&& auctionMindNote.getId() == deleteNoteId) {
							((AuctionMindNoteAdapter) getListAdapter())
									.getData().remove(auctionMindNote);
							refreshListView();
							setActivityResult(deleteNoteId);
							break;
						}
					}
				}

			}
		}
	}
	
	private void setActivityResult(long deletedMindNoteId) {
		
		Intent intent = new Intent();
		intent.putExtra("delete", true);
		intent.putExtra("deletedMindNoteId", deletedMindNoteId);
		// Each call replaces the activity result, so the id of the latest deletion is the one
		// reported back.
		getActivity().setResult(Activity.RESULT_OK, intent);
		
		// The upload count is read back from the header text set by updateHeader and lowered by
		// one, never below zero: "3" becomes "2" and "0" stays "0".
		int num = Integer.parseInt(mDoneDay.getText().toString());
		num = num > 0  ? num - 1 : 0;
		mDoneDay.setText(String.valueOf(num));
		
	}

}
