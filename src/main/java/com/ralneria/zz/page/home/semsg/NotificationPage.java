/*
 * Shows the signed-in user's notifications as a pull-to-refresh, paged list, one row per
 * notification. Cached JSON in PageJsonOption slot 2 is shown first. A network load of page 0 then
 * replaces it, and each load-more asks for the next page. Every path writes the shared mData list,
 * which MyAdapter reads to build rows. Each row's look and tap target are picked by the
 * notification type. The listener must be set through setOnNoReadNotiListener before a cache or
 * first network load completes, because both callbacks call it directly.
 */
package com.ralneria.zz.page.home.semsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.MindDetailByIdActivity;
import com.ralneria.zz.activity.SimpleWebViewActivity;
import com.ralneria.zz.api.NotificationAPI;
import com.ralneria.zz.chat.ZZChatManager;
import com.ralneria.zz.db.option.PageJsonOption;
import com.ralneria.zz.entity.Notification;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.Comment;
import com.ralneria.zz.entity.mindnote.Like;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.events.fightingactivity.activity.ACTCmtyDetailActivity;
import com.ralneria.zz.events.fightingactivity.entity.ACTComment;
import com.ralneria.zz.events.fightingactivity.entity.ACTLike;
import com.ralneria.zz.events.fightingactivity.entity.ACTMindNote;
import com.ralneria.zz.localstore.PushNotiStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.home.mindfeeds.CommentDetailActivity;
import com.ralneria.zz.page.home.user.UserHPActivity;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NotificationPage extends AsyncLoadBetterListViewPage {

	private static final String TAG = NotificationPage.class.getSimpleName();
	/**
	 * Backing list for MyAdapter, shared by the cache, load, refresh and load-more callbacks. It
	 * stays null until one of them supplies data, and getCount reports 0 while it is null.
	 */
	private List<Notification> mData;
	/**
	 * Index of the last page requested from NotificationAPI. Load and refresh reset it to 0, and
	 * each load-more pre-increments it, so the requests go 0, 1, 2 and so on.
	 */
	private int mHistoryPage = 0;
	private static final int MSG_SHOW_LOADINIG = 0x1003; // 显示加载中进度条
	private static final int MSG_HIDE_LOADINIG = 0x2003; // 隐藏加载中进度条
	public NotificationPagerPage.OnNoReadNotiListener mNoReadNotiListener;
	/**
	 * Set to true once a cache or first network load has finished and the no-read listener has
	 * been told.
	 */
	public boolean mHasLoadFlag = false;
	/**
	 * Set by loadDataFromNet. While true, onDataLoadOKFromNet stores the returned JSON in the
	 * cache instead of marking items read and starting a refresh.
	 */
	private boolean mIsRefresh = false;
	
	public NotificationPage(Context context) {
		super(context, false);
	}
	
	public NotificationPage(Context context, boolean newUser) {
		super(context, false);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_LOADINIG:
			setLoadingBarVisibility(View.VISIBLE);
			break;
		case MSG_HIDE_LOADINIG:
			setLoadingBarVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		// Turns on pull-to-refresh and drops the list dividers, so rows supply their own
		// backgrounds.
		setListViewRefreshable(true);
		getListView().setDivider(null);
	}

	/**
	 * Merges a refreshed first page into mData, drops type 101 entries, then shows or hides the
	 * empty view.
	 */
	private void refreshMorePageData(List<Notification> result, boolean isLoadMore) {
		if (isLoadMore) {
			((MyAdapter) getListAdapter()).addData(result);
		} else {
			if (result != null) {
				// Finds where the newest item already shown appears in the new page. Example: the
				// first id in mData is 50 and the result ids are 53, 52, 51, 50, 49. Then index is
				// 3, and only 53, 52 and 51 are put at the top.
				int index = -1;
				int size = result.size();
				if (mData != null && mData.size() > 0) {
					long latested = mData.get(0).getId();
					for (int i = 0; i < size; i++) {
						if (result.get(i).getId() == latested) {
							index = i;
							break;
						}
					}
				}
				// An index of 0 means nothing new arrived, and -1 means the old head was not found
				// or mData was empty. In both cases the whole result becomes mData through
				// setData, which assigns the list itself.
				if (index > 0) {
					List<Notification> subData = result.subList(0, index);
					((MyAdapter) getListAdapter()).addDataByIndex(subData, 0);
				} else {
					((MyAdapter) getListAdapter()).setData(result);
				}
			}
		}
		// 移除类型为 101 的通知
		if (mData != null && mData.size() > 0)
		{
			// Removing by index shifts the later items left, so len and i step back to recheck the
			// same slot. Example: with types 101, 101 and 5, both 101 entries are removed at index
			// 0 and the type 5 item stays.
			int len = mData.size();
			for (int i = 0; i < len; i++)
			{
				Notification tempNoti = mData.get(i);
				if (tempNoti.getType() == 101)
				{
					mData.remove(i);
					len--;
					i--;
				}
			}
		}
		refreshListView();
		
		// The empty view is rebuilt after every merge, because removing type 101 entries can leave
		// nothing to show.
		if (mData == null || mData.size() == 0) {
			initEmptyView(Tool.dip2px(180), R.drawable.empty_nomessage, getString(R.string.empty_no_noti),0);
			String title = "没有收到通知";
			getEmptyView().setTitleText(title);
			getEmptyView().setDescribeTextSize(12.2f);
			getEmptyView().setImageIconVisibility(View.GONE);
			getEmptyView().setBackgroundColor(getColor(R.color.transparent));
			getEmptyView().setLayoutBackgroundColor(getColor(R.color.transparent));
		} else {
			hideEmptyView();
		}
	}

	private void doLoadSync(int page, RequestResultListener listener) {
		// Starts an asynchronous fetch of the given page. The listener passed in decides which
		// on...OK callback receives the parsed DataBean.
		NotificationAPI.getNoticeNew(page, listener, TAG);
	}

	@Override
	public DataBean parseData(String json) {
		// Every network result is parsed the same way as the cached JSON, so both yield a DataBean
		// whose mData is a list of Notification.
		return NotificationAPI.parseNotisWithFeeds(json);
	}

	@Override
	public void refreshDataFromNet() {
		super.refreshDataFromNet();
		mHistoryPage = 0;
		doLoadSync(mHistoryPage, mRefreshResultListener);
	}
	
	@Override
	public void onDataRefreshOKFromNet(final DataBean result) {
		// When the refresh returns data it is merged and its raw JSON is cached. The unread
		// notification count is reset even when the result is null.
		super.onDataRefreshOKFromNet(result);
		if (result != null) {
			List<Notification> data = result == null ? null : (List<Notification>) result.mData;
			refreshMorePageData(data, false);
			PageJsonOption.getInstance().save(result.json, 2);
		}
		NotiMsgData.getInstance().resetNotiCount();
	}
	
	@Override
	protected void loadDataFromCache() {
		// Reads the notifications JSON cached in slot 2. When it is missing or empty, nothing is
		// delivered from the cache.
		super.loadDataFromCache();
		String json = PageJsonOption.getInstance().find(2);
		if (!TextUtils.isEmpty(json)) {
			// Clears the inherited isExecuteLoadData flag before the cached data is delivered.
			isExecuteLoadData = false;
			DataBean result = NotificationAPI.parseNotisWithFeeds(json);
			onDataLoadOKFromCache(result.mData);
		}
	}

	@Override
	protected void onDataLoadOKFromCache(Object data) {
		super.onDataLoadOKFromCache(data);
		getLoadingBar().setVisibility(View.GONE);
		releaseOnReloadListener();
		// A null payload only disables load-more. The list is still redrawn, and the chat clean-up
		// and listener call below still run.
		if (data != null) {
			List<Notification> result = (List<Notification>) data;
			if (result != null && result.size() >= 0) {
				// The cached items are copied into a new list, so later removals do not touch the
				// parsed result.
				mData = new ArrayList<Notification>();
				mData.addAll(result);
			}
			if (mData == null || mData.size() == 0) {
				initEmptyView(Tool.dip2px(180), R.drawable.empty_nomessage, getString(R.string.empty_no_noti),0);
				String title = "没有收到通知?";
				getEmptyView().setTitleText(title);
				getEmptyView().setDescribeTextSize(12.2f);
				getEmptyView().setImageIconVisibility(View.GONE);
				getEmptyView().setBackgroundColor(getColor(R.color.transparent));
				getEmptyView().setLayoutBackgroundColor(getColor(R.color.transparent));
			} else {
				hideEmptyView();
			}

			// With fewer than ten cached items, load-more stays off.
			if (mData != null && mData.size() >= 10) {
				setLoadMoreEnable(true);
			} else {
				setLoadMoreEnable(false);
			}
			
			// Cached items are treated as already seen, so every row uses the default background
			// rather than the yellow unread one.
			for (int i = 0; i < mData.size(); i++) {
				Notification tempNoti = mData.get(i);
				tempNoti.setHasRead();
			}
			
			// Starts a refresh so that newer items from the network replace or extend the cached
			// ones.
			startRefresh();
			
		} else {
			setLoadMoreEnable(false);
		}
		refreshListView();

		// The chat manager's notification clearing runs on a separate HiThread, and any exception
		// is only printed so the page is not affected.
		new HiThread() {
			@Override
			public void run() {
				try {
					ZZChatManager.getInstance().clearAllNotificationWithConversations();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		mHasLoadFlag = true;
		mNoReadNotiListener.onNoReadNoti();
	}
	
	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		mHistoryPage = 0;
		setLoadMoreEnable(true);
		sendMessageToPage(MSG_SHOW_LOADINIG);
		mIsRefresh = true;
		doLoadSync(mHistoryPage, mLoadResultListener);
	}
	
	@Override
	public void onDataLoadOKFromNet(DataBean result) {
		super.onDataLoadOKFromNet(result);
		if (result.mData != null) {
			List<Notification> data = (List<Notification>) result.mData;
			// A non-null list always has size of at least 0, so any list returned replaces mData
			// with a fresh copy.
			if (data != null && data.size() >= 0) {
				mData = new ArrayList<Notification>();
				mData.addAll(data);
			}
			if (mData == null || mData.size() == 0) {
				initEmptyView(Tool.dip2px(180), R.drawable.empty_nomessage, getString(R.string.empty_no_noti),0);
				String title = "没有收到通知?";
				getEmptyView().setTitleText(title);
				getEmptyView().setDescribeTextSize(12.2f);
				getEmptyView().setImageIconVisibility(View.GONE);
				getEmptyView().setBackgroundColor(getColor(R.color.transparent));
				getEmptyView().setLayoutBackgroundColor(getColor(R.color.transparent));
			} else {
				hideEmptyView();
			}

			if (mData != null && mData.size() >= 10) {
				setLoadMoreEnable(true);
			} else {
				setLoadMoreEnable(false);
			}

			// Once loadDataFromNet has set mIsRefresh, this branch caches the raw JSON for the
			// next cold start. Otherwise every item is marked read and a refresh is started, as on
			// the cache path.
			if (!mIsRefresh) {
				for (int i = 0; i < mData.size(); i++) {
					Notification tempNoti = mData.get(i);
					tempNoti.setHasRead();
				}
				startRefresh();
			}
			else {
				PageJsonOption.getInstance().save(result.json, 2);
			}
		} else {
			setLoadMoreEnable(false);
		}

		refreshListView();

		new HiThread() {
			@Override
			public void run() {
				try {
					ZZChatManager.getInstance().clearAllNotificationWithConversations();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		mHasLoadFlag = true;
		mNoReadNotiListener.onNoReadNoti();
		
		// Records an analytics event for opening the notification list, then clears the stored
		// push notifications.
		MobclickAgent.onEvent(getContext(), "VIEW_NOTIFICATION");
		
		PushNotiStore.clear();
	}
	
	@Override
	public void loadMoreDataFromNet() {
		super.loadMoreDataFromNet();
		// Pre-increment, so the first load-more after a load or refresh asks for page 1.
		doLoadSync(++mHistoryPage, mLoadMoreResultListener);
	}
	
	@Override
	public void onDataLoadMoreOKFromNet(DataBean result) {
		super.onDataLoadMoreOKFromNet(result);
		if (result.mData != null) {
			List<Notification> data = (List<Notification>) result.mData;
			// Items are only appended when mData already exists. Load-more stays on as long as a
			// page returns at least one item, and an empty or null page turns it off.
			if (mData != null && data != null && data.size() > 0) {
				mData.addAll(data);
			}

			if (mData != null && data != null && data.size() > 0) {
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
	public BaseAdapter createListAdapter() {
		return new MyAdapter();
	}

	@Override
	public BaseTemplate createTemplate() {
		return new BaseTemplate(getContext());
	}
	
	public ACTMindNote mindFeedToACTMindNote(MindFeed feed)
	{
		ACTMindNote mindNote = ACTMindNote.toMindNote(feed.getMindNote().getId(),
				feed.getPublisher().getId(), feed.getMindNote().getNote(),
				feed.getMindNote().getPicSmall(), feed.getMindNote().getPicBig(),
				feed.getMindNote().getPicCrop(), feed.getMindNote().getAddTime(),
				feed.getMindNote().getPropCount(), feed.getMindNote().getCommentCount(),
				feed.getMindNote().getActivityId(), feed.getMindNote().getUniversityId());
		List<Comment> mComments = feed.getComments();
		List<Like> mLikes = feed.getLikes();
		List<ACTComment> mACTComments = new ArrayList<ACTComment>();
		List<ACTLike> mACTLikes = new ArrayList<ACTLike>();
		if (mComments != null) {
			for (int i = 0; i < mComments.size(); i++) {
				ACTComment comment = new ACTComment(mComments.get(i).toString());
				mACTComments.add(comment);
			}
			mindNote.setComments(mACTComments);
		}
		if (mLikes != null) {
			for (int i = 0; i < mLikes.size(); i++) {
				ACTLike like = new ACTLike(mLikes.get(i).toString());
				mACTLikes.add(like);
			}
			mindNote.setLikes(mACTLikes);
		}
		mindNote.setUser(feed.getPublisher());
		return mindNote;
	}
	
	public Comment findCmt(Notification noti, List<Comment> cmts, boolean isCmtAt) {
		// Returns the first comment whose post time equals the notification's generation time, or
		// null when there is no match or no list. The isCmtAt argument does not affect the search.
		if (cmts != null) {
			for (Comment comment : cmts) {
				if (noti.getGenTime() == comment.getPostTime())
					return comment;
			}
		}
		return null;
	}

	public  void setOnNoReadNotiListener(NotificationPagerPage.OnNoReadNotiListener noReadNotiListener) {
		mNoReadNotiListener = noReadNotiListener;
	}
	
	
	/**
	 * Adapter over the page's mData field, so any change to mData shows on the next
	 * refreshListView.
	 */
	private final class MyAdapter extends BaseAdapter {

		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		public Notification getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			// Item ids come from the Notification's hashCode, not from its server id.
			return mData.get(position).hashCode();
		}

		public View getView(final int item, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			// The placeholder Views returned for rows that are not shown carry no tag. When one of
			// them is recycled, a full row is inflated again instead of being cast to a
			// ViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				vh = new ViewHolder();
				convertView = inflateView(R.layout.lvi_notification, null);
				vh.mNotiItem = (LinearLayout) convertView.findViewById(R.id.noti_item);
				vh.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
				vh.mAvatar_auth_v = (ImageView) convertView.findViewById(R.id.avatar_auth_v);
				vh.mGenTime = (TextView) convertView.findViewById(R.id.gen_time);
				vh.mMessage = (TextView) convertView.findViewById(R.id.message);
				vh.mCmt = (TextView) convertView.findViewById(R.id.noti_cmt);
				vh.mMindText = (TextView) convertView.findViewById(R.id.noti_from_content);
				vh.mFromAvatar = (ImageView) convertView.findViewById(R.id.noti_from_avatar);
				vh.right_avatar_auth_v = (ImageView) convertView.findViewById(R.id.right_avatar_auth_v);
				vh.mMindImg = (ImageView) convertView.findViewById(R.id.noti_from_pic);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Notification noti = getItem(item);

			// Recycled rows may still show an earlier avatar or picture, so both are reset before
			// any branch runs. Types 0, 1 and 101, and type 100 without a URL, become empty,
			// untagged rows below.
			vh.mAvatar.setImageResource(R.drawable.avatar_default);
			vh.mMindImg.setImageDrawable(null);
			// Type 100 with a URL is drawn as an announcement row: sender avatar, picture from
			// getLink, a fixed name and phrase, and the description in the comment line. Tapping
			// it opens the URL in SimpleWebViewActivity.
			if ((noti.getType() == 100) && (!TextUtils.isEmpty(noti.getUrl())))
			{
				if (noti.getSender() != null)
				{
					String avaterUrl = noti.getSender().getAvatarSmall();
					if (!TextUtils.isEmpty(avaterUrl))
					{
						ImageUtil.ClipRect clipRect = new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48));
						ImageLoader.loadImage(avaterUrl, vh.mAvatar, clipRect,true);
					}
					
					vh.mAvatar_auth_v.setVisibility(View.VISIBLE);
					vh.mMindText.setVisibility(View.GONE);
					vh.mCmt.setVisibility(View.GONE);
					vh.mFromAvatar.setVisibility(View.GONE);
					vh.mMindImg.setVisibility(View.VISIBLE);
					ImageLoader.loadImage(noti.getLink(), vh.mMindImg);
					vh.mMessage.setTextColor(Color.rgb(82, 88, 99));
					
					String activityName = "种子团队";
					String mMsg = "<font color=#575b66>" + activityName + "</font>" + "<font color=#adb2bb>&nbsp;" + "发布了新活动" + "</font>";
					Spanned sMsg = Html.fromHtml(mMsg);
					vh.mMessage.setText(sMsg);
					
					vh.mCmt.setVisibility(View.VISIBLE);
					vh.mCmt.setText(noti.getDesc());
					vh.mGenTime.setText(ZZTool.timeDateFmt(noti.getGenTime()));
					vh.mNotiItem.setBackgroundResource(noti.getHasRead() ? R.drawable.bg_lvi_default : R.drawable.bg_lvi_yellow_default);
					vh.mAvatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), UserHPActivity.class);
							intent.putExtra("extra_user_string", noti.getSender().toString());
							getContext().startActivity(intent);
						}
					});
					
					vh.mNotiItem.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent();
							// The item is marked read and the list redrawn before the web page
							// opens, so the yellow unread background is gone on return.
							noti.setHasRead();
							refreshListView();
							intent = new Intent(getActivity(), SimpleWebViewActivity.class);
							intent.putExtra("url_webview", noti.getUrl());
							intent.putExtra("url_title", noti.getURLTitle());
							getActivity().startActivity(intent);
						}
					});
					
				}
				else
				{
					// A type 100 notification with no sender gets an empty placeholder View in
					// place of the inflated row.
					convertView = new View(getActivity());
				}
			}
			
			else if (((noti.getType() != 1) && (noti.getType() != 0) && (noti.getType() != 100) && (noti.getType() != 101)))
			{
				// All other types need a sender. Without one the row becomes a placeholder, since
				// the avatar, nickname and message below are read from it.
				if((vh != null) && (vh.mGenTime != null) && (noti.getSender() != null)){
					vh.mGenTime.setText(ZZTool.timeDateFmt(noti.getGenTime()));
					vh.mMessage.setText(noti.getMessage());
					vh.mFromAvatar.setImageResource(R.drawable.avatar_default);
					vh.mFromAvatar.setVisibility(View.GONE);
					if (noti.getSender() != null && noti.getSender().getType() == 2) {
						vh.mAvatar_auth_v.setVisibility(View.VISIBLE);
					}else {
						vh.mAvatar_auth_v.setVisibility(View.INVISIBLE);
					}
					String avaterUrl = noti.getSender().getAvatarSmall();
					if(!TextUtils.isEmpty(avaterUrl)) {
						ImageUtil.ClipRect clipRect = new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48));
						ImageLoader.loadImage(noti.getSender().getAvatarSmall(), vh.mAvatar, clipRect, true);
					}
					// The nickname is shown in a dark color, followed by the message with every
					// copy of the nickname removed, in a lighter color. Example: nickname Ann and
					// message "Ann liked your note" give Ann, then a non-breaking space and "
					// liked your note".
					String mMsg = "<font color=#575b66>" + noti.getSender().getNickName() + "</font>"
								+ "<font color=#adb2bb>&nbsp;" 
							+ noti.getMessage().replace(noti.getSender().getNickName(), "") + "</font>";
					Spanned sMsg = Html.fromHtml(mMsg);
					vh.mMessage.setText(sMsg);
					vh.mNotiItem.setBackgroundResource(noti.getHasRead() ? R.drawable.bg_lvi_default : R.drawable.bg_lvi_yellow_default);
					
					// The avatar gets no tap action when the sender is the current user. Otherwise
					// tapping it opens that sender's home page.
					if((noti.getType() == 1) || (noti.getSenderId() == ZZUser.getMe().getId())) {
						vh.mAvatar.setOnClickListener(null);
					}else {
						vh.mAvatar.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(NotificationPage.this.getContext(), UserHPActivity.class);
								intent.putExtra("extra_user_string", getItem(item).getSender().toString());
								NotificationPage.this.getContext().startActivity(intent);
							}
						});
					}

					final MindFeed feed = noti.getMindFeed();
					switch (noti.getType()) {
					case 1:
					// For this type the right-hand slot shows the current user's own avatar, with
					// the badge visible when that user's type is 2, instead of a comment or note
					// preview.
					case 5:
						vh.mFromAvatar.setVisibility(View.VISIBLE);
						vh.mMindText.setVisibility(View.GONE);
						vh.mMindImg.setVisibility(View.GONE);
						vh.mCmt.setVisibility(View.GONE);
						ImageUtil.ClipRect clipRect1 = new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48));
						ImageLoader.loadImage(ZZUser.getMe().getAvatarSmall(), vh.mFromAvatar, clipRect1,true);
						
						if (ZZUser.getMe().getType() == 2) {
							vh.right_avatar_auth_v.setVisibility(View.VISIBLE);
						}else {
							vh.right_avatar_auth_v.setVisibility(View.INVISIBLE);
						}
						
						break;
					case 2:
					case 3:
					case 4:
					case 6:
					case 7:
					case 8:
						// Comment text comes from the notification itself when present. Otherwise
						// it is looked up in the feed by timestamp through findCmt. A matching
						// comment with blank content, or a missing feed, shows the deleted-comment
						// string, and a feed with no matching comment hides the line.
						if (!TextUtils.isEmpty(noti.getComment())) {
							vh.mCmt.setVisibility(View.VISIBLE);
							// Emoticons are sized from the note text size divided by 1.1, so they
							// render slightly smaller than that text.
							vh.mCmt.setText(SmileyParser.replace(noti.getComment(), vh.mMindText.getTextSize() / 1.1f));
						} else if (feed != null) {
							boolean isCmtAt = noti.getType() == 8 || noti.getType() == 4;
							Comment cmt = findCmt(noti, feed.getComments(), isCmtAt);
							if (cmt != null) {
								vh.mCmt.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(cmt.getContent().trim())) 
								{
									vh.mCmt.setText(SmileyParser.replace(cmt.getContent(), vh.mMindText.getTextSize() / 1.1f));
								}
								else
								{
									vh.mCmt.setText(getString(R.string.cmt_had_delete));
								}
							} else {
								vh.mCmt.setVisibility(View.GONE);
							}
						} else {
							vh.mCmt.setVisibility(View.VISIBLE);
							vh.mCmt.setText(getString(R.string.cmt_had_delete));
						}

						if (feed != null)
						{
							// The preview shows the note's small picture when it has one, else the
							// note text. With neither, the text view keeps whatever visibility it
							// had.
							if (feed.getMindNote().getPicSmall() != null) {
								vh.mMindText.setVisibility(View.GONE);
								vh.mMindImg.setVisibility(View.VISIBLE);
								ImageLoader.loadImage(noti.getMindFeed().getMindNote().getPicSmall(), vh.mMindImg);
							} else {
								vh.mMindImg.setVisibility(View.GONE);
								if (feed.getMindNote().getNote() != null)
								{
									vh.mMindText.setVisibility(View.VISIBLE);
									vh.mMindText.setText(SmileyParser.replace(feed.getMindNote().getNote(), vh.mMindText.getTextSize() / 1.1f));
								}
							}
						}
						else
						{
							vh.mMindText.setVisibility(View.GONE);
							vh.mMindImg.setVisibility(View.GONE);
						}
					}
					vh.mNotiItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Marks the tapped item read and redraws the list before choosing
							// where to go from its type.
							getItem(item).setHasRead();
							refreshListView();
							switch (getItem(item).getType()) 
							{

							case 5:
							{
								Intent intent3 = new Intent(getContext(), UserHPActivity.class);
								intent3.putExtra("extra_user_string", getItem(item).getSender().toString());
								getContext().startActivity(intent3);
							}
							break;

							case 2:
							case 3:
							case 4:
							{
								Intent intent4 = new Intent(mContext, ACTCmtyDetailActivity.class);
								// The note is passed through the application's transporter, not
								// the intent. When the notification has no mind feed, only a log
								// line is written and nothing opens.
								if (getItem(item).getMindFeed() == null) {
									Log.i("noti","mindfeed is null");
									break;
								}
								intent4.putExtra("extra_from_notifition", true);
								((ZZApplication) ((Activity) mContext).getApplication())
										.getActMindNoteTransporter().push(
												mindFeedToACTMindNote(getItem(item)
														.getMindFeed()));
								getContext().startActivity(intent4);
							}
							break;

							case 7:
							case 8:
							{
								// Hands the feed to the application's mind-feed transporter, then
								// opens the comment detail with the publisher id, object id and
								// comment text as extras. Nothing happens when the feed is null.
								if (feed != null) {
									((ZZApplication) ((Activity) getContext()).getApplication()).getMindFeedTransporter().push(feed);
									Intent detailIntent = new Intent(getContext(),CommentDetailActivity.class);
									detailIntent.putExtra("extra_target_user_id", feed.getPublisher().getId());
									detailIntent.putExtra("extra_habit_id", getItem(item).getObjectId());
									detailIntent.putExtra("extra_comment_content", noti.getComment());
									getContext().startActivity(detailIntent);
								}
							}
							break;

							case 6:
							{
								// Opens the note detail by object id alone, so this type needs no
								// feed.
								Intent intent = new Intent(getContext(), MindDetailByIdActivity.class);
								intent.putExtra("extra_habit_id", getItem(item).getObjectId());
								getContext().startActivity(intent);
							}
							break;

							default:
								break;
							}
						}
					});
					
				} else {
					convertView = new View(getContext());
				}
			}
			else
			{
				convertView = new View(getContext());
			}

			return convertView;
		}

		public void addData(List<Notification> newData) {
			// Appends only when mData already exists, and nothing happens when either list is
			// null.
			if (mData != null && newData != null) {
				mData.addAll(newData);
			}
		}

		public void addDataByIndex(List<Notification> newData, int index) {
			// Inserts the new items at the given position and moves the existing ones down.
			// refreshMorePageData uses position 0 to put newer items first.
			if (mData != null && newData != null) {
				mData.addAll(index, newData);
			}
		}

		public void setData(List<Notification> newData) {
			// Assigns the caller's list directly, so later changes to mData, such as removing type
			// 101 entries, also change that list.
			mData = newData;
		}

		/**
		 * Keeps the row's child views found once at inflation, so recycled rows skip the
		 * findViewById lookups.
		 */
		private class ViewHolder {
			public ImageView mAvatar;
			public ImageView mAvatar_auth_v;
			public TextView mGenTime;
			public TextView mMessage;
			public TextView mCmt;
			public TextView mMindText;
			public ImageView mFromAvatar;
			public ImageView right_avatar_auth_v;
			public ImageView mMindImg;
			public LinearLayout mNotiItem;
		}
	}
}
