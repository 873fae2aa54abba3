/*
 * Shows a swipeable, pull-to-refresh pager of mind feed detail pages for one user and one habit.
 * analyzeIntent fills mListData with feeds popped from the application's MindFeedTransporter, and
 * initView then builds the pager on that list and on mIndex. Pulling to refresh asks for more
 * feeds, using the last loaded note id as a cursor, and appends them. Each time a page is
 * selected, initCollect asks whether that note is collected and wires the title banner's right
 * button to toggle it. mCurrentMindNoteId discards replies for pages no longer shown.
 */
package com.ralneria.zz.page.home.mindfeeds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.extras.viewpager.CheckInViewPager;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralneria.zz.R;
import com.ralneria.zz.api.CollectionAPI;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.globaldao.MindFeedTransporter;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.CommentDetailAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class MindDetailRefreshViewPage extends BasePage{
	public static final String EXTRA_PAGE_STYLE = "extra_page_style";
	public static final int STYLE_HEADER_ONLY = 1;
	private PullToRefreshViewPager mPullToRefreshViewPager;
	private List<MindFeed> mListData;
	private DatailPagerAdapter mAdapter;
	private long mTargetUserId;
	private long mHabitId;
	private int mIndex;
	/**
	 * Collection state of the shown note as parsed by CollectionAPI: 1 is collected, other values
	 * except -1 are not, and -1 leaves the banner button untouched.
	 */
	private int mIsCollected;
	/**
	 * Id of the note on the selected page; initCollect's callbacks compare against it so a late
	 * reply for a page already swiped away is ignored.
	 */
	private long mCurrentMindNoteId;
	public static final String EXTRA_TARGET_USER_ID = "extra_target_user_id";
	public static final String EXTRA_HABIT_ID = "extra_habit_id";
	public static final String EXTRA_DATA_SIZE = "extra_data_size";
	public static final String EXTRA_DATA_INDEX = "extra_data_index";
	/**
	 * Stays -1 until a page removes itself; once set, getItemPosition reports POSITION_NONE for
	 * every page, so the pager rebuilds all of them.
	 */
	private int deletePagePosition = -1;
	public static final int REQUEST_CODE_OPEN = 41;
	public static final int RESULT_CODE_BACK = 42;

	public MindDetailRefreshViewPage(Context context) {
		super(context);
	}
	
	/**
	 * Both failure paths still call onRefreshComplete so the pull indicator never stays spinning;
	 * only a parsed result with mFlag set reaches wakeUpHabitOK.
	 */
	public void getFeedsByUserAndHabit(long time) {
		MindNoteAPI.getFeedsByUserAndHabit(time, mTargetUserId, mHabitId, new RequestResultListener() {
			@Override
			public void requestSuccess(String response) {
				DataBean dataBean = MindNoteAPI.parseMindNoteDetails(response);
				if(dataBean.mFlag){
					List<MindFeed> listData = (List<MindFeed>) dataBean.mData;
					wakeUpHabitOK(listData);
				}else{
					mPullToRefreshViewPager.onRefreshComplete();
				}
			}
			@Override
			public void requestError(VolleyError error) {
				mPullToRefreshViewPager.onRefreshComplete();
			}
		}, TAG);
	}

	
	/**
	 * Appends rather than replaces, so pages already shown keep their positions and the new feeds
	 * appear after them.
	 */
	private void wakeUpHabitOK(List<MindFeed> listData) {
		mPullToRefreshViewPager.onRefreshComplete();
		if(mListData == null) mListData = new ArrayList<MindFeed>();
		mListData.addAll(listData);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		// Without extras the signed-in user and habit id 0 are used.
		mTargetUserId = getIntent().getLongExtra(EXTRA_TARGET_USER_ID, ZZUser.getMe().getId());
		mHabitId = getIntent().getLongExtra(EXTRA_HABIT_ID, 0);
		mIndex = getIntent().getIntExtra(EXTRA_DATA_INDEX, 0);
		// dataSize is how many feeds the caller left in the transporter; if it holds fewer, each
		// failed pop is only logged, so the list may be shorter than dataSize and mIndex may lie
		// past its end.
		int dataSize = getIntent().getIntExtra(EXTRA_DATA_SIZE, 0);
		MindFeedTransporter transporter = getApplication().getMindFeedTransporter();
		if(mListData == null) mListData = new ArrayList<MindFeed>();
		for(int i = 0; i < dataSize; i++){
			try {
				mListData.add(transporter.pop());
			} catch (EmptyStackException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		mPullToRefreshViewPager = (PullToRefreshViewPager) findViewById(R.id.pull_refresh_viewpager);
		mPullToRefreshViewPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<CheckInViewPager>() {
			@Override
			public void onRefresh(PullToRefreshBase<CheckInViewPager> refreshView) {
				// Cursor for older feeds: if the last loaded note has id 500, 499 is sent; with no
				// data loaded, -1 is sent.
				long time = -1;
				if (mListData != null && !mListData.isEmpty()) {
					time = mListData.get(mListData.size() - 1).getMindNote().getId() - 1;
				}
				getFeedsByUserAndHabit(time);
			}
		});
		ViewPager vp = mPullToRefreshViewPager.getRefreshableView();
		mAdapter = new DatailPagerAdapter(getContext());
		vp.setAdapter(mAdapter);
		// Keeps two pages on each side alive, so up to five CommentDetailPage views exist at once.
		vp.setOffscreenPageLimit(2);
		vp.setCurrentItem(mIndex);
		// The page-change listener is attached only after setCurrentItem, so the first page's
		// collection state has to be loaded here by hand.
		initCollect(mIndex);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				initCollect(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}

	private void initCollect(int index) {
		// An index past the list, such as mIndex after a short transporter pop, leaves the banner
		// as it is.
		if(index >= mListData.size()) return;
		final long mindNoteId = mListData.get(index).getMindNote().getId();
		mCurrentMindNoteId = mindNoteId;
		CollectionAPI.isCollected(1, mindNoteId, new RequestResultListener() {
			@Override
			public void requestSuccess(String response) {
				// Drop the reply if the user has since moved to another note.
				if(mindNoteId != mCurrentMindNoteId) return;
				mIsCollected = CollectionAPI.parseIsCollected(response);
				if(mIsCollected != -1){
					if(mIsCollected == 1){
						((TitleBannerTemplate) getTemplate()).setRightText(getString(R.string.cancel_collect));
					}else{
						((TitleBannerTemplate) getTemplate()).setRightText(getString(R.string.collect));
					}
					((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads mIsCollected at click time, so a second tap after a toggle
							// succeeds goes the other way; the note id is the one captured for
							// this page.
							if(mIsCollected == 1){
								CollectionAPI.cancelCollection(1, mindNoteId, new RequestResultListener() {
									@Override
									public void requestSuccess(String response) {
										// The state and button text are updated locally from this
										// success without asking the server again.
										mIsCollected = 0;
										((TitleBannerTemplate) getTemplate()).setRightText("收藏");
									}
									
									@Override
									public void requestError(VolleyError error) {
										Tool.showToast("操作失败");
									}
								}, TAG);
							}else{
								CollectionAPI.addCollection(1, mindNoteId, new RequestResultListener() {
									@Override
									public void requestSuccess(String response) {
										// Same local update as the cancel branch, in the collected
										// direction.
										mIsCollected = 1;
										((TitleBannerTemplate) getTemplate()).setRightText("取消收藏");
									}
									@Override
									public void requestError(VolleyError error) {
										Tool.showToast("操作失败");
									}
								}, TAG);
							}
						}
					});
				}
			}
			@Override
			public void requestError(VolleyError error) {
				// On error the button gets a no-op listener, replacing any earlier one that still
				// holds another page's note id.
				if(mindNoteId != mCurrentMindNoteId) return;
				((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}, TAG);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
	}

	@Override
	public View createView() {
		return inflateView(R.layout.activity_detail, null);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.detail));
		
	}
	
	/**
	 * Builds each page from a CommentDetailPage over the outer mListData and keeps the built views
	 * so revisiting a position can reuse them.
	 */
	class DatailPagerAdapter extends PagerAdapter{
		/**
		 * Views keyed by pager position; soft references let the garbage collector reclaim them,
		 * and instantiateItem rebuilds any that were cleared.
		 */
		@SuppressLint("UseSparseArrays")
		private HashMap<Integer, SoftReference<View>> mViewMap = new HashMap<Integer, SoftReference<View>>();
		
		private Context mContext;
		
		public DatailPagerAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mListData == null ? 0 : mListData.size();
		}

		public List<MindFeed> getData(){
			return mListData;
		}
		
		public Object getItem(int position){
			 // Returns null for any position at or past the end instead of throwing.
			 return mListData != null && position < mListData.size() ? mListData.get(position) : null;
		}
		
		@Override
		public int getItemPosition(Object object) {
			if(deletePagePosition != -1){
				return POSITION_NONE;
			}else{
				return POSITION_UNCHANGED;
			}
		}
		
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// Reuse the cached view for this position when it is still reachable.
			SoftReference<View> viewRef = mViewMap.get(position);
			View view = viewRef == null ? null : viewRef.get();
			if(view == null){
				CommentDetailPage page = new CommentDetailPage(mContext, mListData.get(position), false);
				page.hideTemplate();
				view = page.getWholeView();
				mViewMap.put(position, new SoftReference<View>(view));
				// The listener captures the position the page was built for; it removes that feed
				// and cache entry, then notifies, which with deletePagePosition set rebuilds every
				// page.
				page.setOnRemovePageListener(new CommentDetailAdapter.OnRemovePageListener() {
					@Override
					public void onRemovePage() {
						deletePagePosition = position;
						mListData.remove(deletePagePosition);
						mViewMap.remove(deletePagePosition);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Dropping the cache entry means the next instantiateItem for this position builds a
			// new page.
			mViewMap.remove(position);
			System.gc();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return v == obj;
		}
	}
	
	/**
	 * Tags every network request this page sends.
	 */
	private static final String TAG = MindDetailRefreshViewPage.class.getSimpleName();

	@Override
	public void onDestroy() {
		System.gc();
	}
	
}
