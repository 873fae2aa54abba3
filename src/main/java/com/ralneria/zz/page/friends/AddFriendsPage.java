/*
 * Shows an "add friends" page: a header with a search entry and a row of platform buttons for
 * inviting friends, above a list of recommended users fetched from UserAPI. The first load asks
 * for recommendations with no ids; each load-more sends the ids of every user already listed, and
 * the reply is appended to the adapter. Tapping a platform button shows a loading dialog and
 * builds a OnekeyShare invite for that platform. The dialog is dismissed through
 * MSG_SHARE_SHARING, posted when the page pauses or when WeChat is missing. A user page opened
 * from the list can return a changed relation, which is merged back into the adapter.
 */
package com.ralneria.zz.page.friends;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.SearchFriendsActivity;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.WorthAttentionUser;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.adapter.ValuableUserAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddFriendsPage extends AsyncLoadBetterListViewPage {
	private static final String TAG = AddFriendsPage.class.getSimpleName();
	/**
	 * A reply shorter than this count turns load-more off; any non-empty reply keeps it on.
	 */
	private static int DEFAULT_PAGE_SIZE = 1;
	/**
	 * Last first-page result; failedAndShowReload checks it for null to decide whether a list is
	 * already on screen.
	 */
	private List<WorthAttentionUser> mRecommendedResult;//received data
	
	public static final int SHARE_TYPE_INVITE_FRIENDS = 0;
	
	/**
	 * Selects the invite texts in startShare; only SHARE_TYPE_INVITE_FRIENDS is ever assigned.
	 */
	private int mShareType;
	private static final String mSiteUrl = "http://habits.example";
	/**
	 * Never assigned here, so startShare always falls back to mSiteUrl.
	 */
	private String mShareUrl;
	/**
	 * Filled with a default image URL on the first share and kept for later shares.
	 */
	private String mShareImgUrl;
	private LoadingDialog mLoadingDialog;
	
	public AddFriendsPage(Context context) {
		super(context, true);
		mLoadingDialog = new LoadingDialog(context);
	}

	@Override
	protected void initView() {
		super.initView();
		// Pull-to-refresh and load-more start off; onDataLoadOKFromNet turns load-more on once
		// data arrives.
		setListViewRefreshable(false);
		setLoadMoreEnable(false);
		getListView().setVisibility(View.VISIBLE);
	}
		
	@Override
	public void addListViewHeader() {
		super.addListViewHeader();
		View viewAdd = inflateView(R.layout.header_addfriends, null);
		((TextView)viewAdd.findViewById(R.id.tv_hint)).setText(R.string.input_username);
		((TextView)viewAdd.findViewById(R.id.tv_friends_count)).setVisibility(View.GONE);
		RadioGroup mRgAddFriends = (RadioGroup)viewAdd.findViewById(R.id.rg_addfriends);
		TextView mTvSearch = (TextView) viewAdd.findViewById(R.id.tv_search);
		mTvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchFriendsActivity.class);
				getActivity().startActivity(intent);
			}
		});
		mRgAddFriends.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A failing show() is only printed, so the share still starts.
				try {
					mLoadingDialog.show();
				} catch(Exception e) {
					e.printStackTrace();
				}
				// The share SDK is initialised on every selection, before startShare builds the
				// OnekeyShare.
				ShareSDK.initSDK(getContext());
				mShareType = SHARE_TYPE_INVITE_FRIENDS;
				switch (checkedId) {
					case R.id.rb_weixin:
						startShare(Wechat.NAME);
						break;
					case R.id.rb_findscircle:
						startShare(WechatMoments.NAME);
						break;
					case R.id.rb_weibo:
						startShare(SinaWeibo.NAME);
						break;
					case R.id.rb_qq:
						startShare(QQ.NAME);
						break;
					case R.id.rb_qqzone:
						startShare(QZone.NAME);
						break;
				}
				// Moves the check off the chosen button, so picking the same platform again counts
				// as a new change.
				group.check(0);
			}
		});
		getListView().addHeaderView(viewAdd);
	}
	
	@Override
	protected void initOthers() {
		super.initOthers();
		
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// List positions include header views, so the header count is subtracted to get
				// the adapter index; with one header, position 3 reads item 2.
				WorthAttentionUser worthAttentionUser = ((ValuableUserAdapter)getListAdapter()).getData().get(position-getListViewHeadersCount());
				// Tapping your own entry opens no user page, but the click event is still logged.
				if(worthAttentionUser.getId()!=ZZUser.getMe().getId()){
					String strUser = worthAttentionUser.toString();

					Intent intent = new Intent(getContext(), UserHPActivity.class);
					intent.putExtra("extra_user_string", strUser);
					intent.putExtra("extra_user_sync", false);
					// Request code 1 pairs with the requestCode check in onActivityResult.
					getActivity().startActivityForResult(intent, 1);
				}
				MobclickAgent.onEvent(getContext(), "CLICK_RECOMMENDED_FRIENDS");
			}
		});
		
		((TitleBannerTemplate)getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShareDialog dlg = new ShareDialog(mContext, 0);
				dlg.show();
			}
		});

		// remove the divider
		getListView().setDivider(null);
	}
	
	private List<Long> mUserIdList;
	/**
	 * A null id list asks for a fresh page; a non-null list carries the users already shown.
	 */
	public void doLoadSync(List<Long> usersIds, RequestResultListener listener) {
		UserAPI.getValuableUser(usersIds, listener, TAG);
	}
	
	@Override
	public DataBean parseData(String result) {
		return UserAPI.parseValuableUser(result);
	};
	
	@Override
	public void loadDataFromNet() {
		super.loadDataFromNet();
		doLoadSync(null, mLoadResultListener);
	}
	
	@Override
	public void onDataLoadOKFromNet(DataBean result) {
		super.onDataLoadOKFromNet(result);

		// An empty or null result leaves the adapter's old data in place and only disables
		// load-more.
		mRecommendedResult = (List<WorthAttentionUser>) result.mData;

		if (mRecommendedResult == null || mRecommendedResult.size() <= 0) {
			setLoadMoreEnable(false);
		} else {
			ValuableUserAdapter adapter = (ValuableUserAdapter)getListAdapter();
			adapter.setData(mRecommendedResult);
			if(mRecommendedResult.size()<DEFAULT_PAGE_SIZE){
				setLoadMoreEnable(false);
			} else {
				setLoadMoreEnable(true);
			}
		}
		refreshListView();
		// Rebuilt from scratch so the next load-more sends exactly the ids of this first page.
		mUserIdList = new ArrayList<Long>();
		for (int i = 0; mRecommendedResult != null && i < mRecommendedResult.size(); i++) {
			mUserIdList.add(mRecommendedResult.get(i).getId());
		}
	}
	
	@Override
	public void loadMoreDataFromNet() {
		super.loadMoreDataFromNet();
		doLoadSync(mUserIdList, mLoadMoreResultListener);
	}

	@Override
	public void onDataLoadMoreOKFromNet(DataBean result) {
		super.onDataLoadMoreOKFromNet(result);

		// Appended to the adapter's own list, and the ids are added to mUserIdList so the next
		// request covers them too.
		List<WorthAttentionUser> d = (List<WorthAttentionUser>) result.mData;
		if (d != null) {
			ValuableUserAdapter adapter = (ValuableUserAdapter)getListAdapter();
			adapter.getData().addAll(d);
			refreshListView();
			for(WorthAttentionUser user : d) {
				mUserIdList.add(user.getId());
			}
		} 
		
		// A null or short reply ends paging, and so does a failure in onDataLoadMoreFailedFromNet.
		if (d == null || d.size() < DEFAULT_PAGE_SIZE) {
			setLoadMoreEnable(false);
		}
	}
	
	@Override
	public void onDataLoadMoreFailedFromNet() {
		super.onDataLoadMoreFailedFromNet();
		setLoadMoreEnable(false);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what) {
		// Closes the loading dialog opened when a platform was chosen; IllegalArgumentException
		// from dismiss is caught and printed.
		case MSG_SHARE_SHARING:
			try {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.add_friends));
	}

	@Override
	public String getEmptyText() {
		return getString(R.string.no_matching_users);
	}
	
	@Override
	public BaseAdapter createListAdapter() {
		return new ValuableUserAdapter(getContext(), TAG);
	}
	
	@Override
	protected void failedAndShowReload() {
		// If a first page was already loaded, the list is redrawn and stays visible instead of the
		// reload view.
		if(mRecommendedResult != null) {
			refreshListView();
		} else {		
			super.failedAndShowReload();
		}
		getListView().setVisibility(View.VISIBLE);
	}
	
	private void startShare(String platName) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		String siteTxt = null;
		String titleTxt = null;
	
		// 如果平台是微信朋友或者微信朋友圈，先验证是否安装了微信，否则把loading去掉，发个"未安装微信"给用户
		if(platName.equals(Wechat.NAME) 
				|| platName.equals(WechatMoments.NAME)){
			
			PackageInfo packInfo = null;
			try{
				// Android throws NameNotFoundException when the package is absent; packInfo then
				// stays null.
				packInfo  = mContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if(packInfo == null) {	//没有安装微信
				mLoadingDialog.dismiss();
				Tool.showToast("未安装微信，无法分享");
				// The dialog is already dismissed here; the message runs handleMessage's dismiss
				// path too, which checks isShowing first.
				sendMessageToPage(MSG_SHARE_SHARING);
				return;
			}
		}
		
		//消息文字的内容
		if (platName.equals(SinaWeibo.NAME)) {
			// For Weibo the site URL goes inside the text; the other platforms get the link only
			// through the URL setters.
			if (mShareType == SHARE_TYPE_INVITE_FRIENDS) {
				siteTxt = "喜欢的事，更要坚持";	
				titleTxt = "有群志同道合的人在【种子习惯】，与你一起养成好习惯。"+mSiteUrl;
			}
		} else {
			if (mShareType == SHARE_TYPE_INVITE_FRIENDS) {
				if(platName.equals(WechatMoments.NAME))
					siteTxt = "喜欢的事，更要坚持——种子习惯";
				else if(platName.equals(QZone.NAME))
					siteTxt = "喜欢的事，更要坚持";
				else
					siteTxt = "喜欢的事，更要坚持";
				titleTxt = "有群志同道合的人在【种子习惯】，与你一起养成好习惯。";
			}
		}
		
		String siteUrl;
		// Uses mShareUrl when it is set, otherwise mSiteUrl, for the title URL, link and site URL
		// alike.
		if (TextUtils.isEmpty(mShareUrl))
			siteUrl = mSiteUrl;
		else
			siteUrl = mShareUrl;
		if (TextUtils.isEmpty(mShareImgUrl))
			mShareImgUrl = "http://203.0.113.10/app/public/uploads/share/app_share.png";

		oks.setTitle(siteTxt);
		// All spaces are removed from the message text before it is handed to the share UI.
		oks.setText(titleTxt.replace(" ", ""));
		oks.setTitleUrl(siteUrl);
		oks.setImageUrl(mShareImgUrl);
		oks.setUrl(siteUrl);
		oks.setSite(siteTxt);
		oks.setSiteUrl(siteUrl);
		oks.setSilent(false);
		// Binds the share to the chosen platform.
		if (platName != null) {
			oks.setPlatform(platName);
		}
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> arg2) {
				// 分享成功的回调
			}						
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// 分享失败的回调
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// 分享取消的回调
			}
		});
		// 启动分享GUI
		oks.show(getContext());
		// The chosen platform name is sent as the analytics label.
		if (mShareType == SHARE_TYPE_INVITE_FRIENDS) {
			MobclickAgent.onEvent(getContext(), "INVITE_FRIENDS", platName);
		}
	}
	
	public static final int MSG_SHARE_SHARING = 0x9003;
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the page, for example when the share UI opens, dismisses the loading dialog
		// after 2000 ms.
		sendMessageToPageDelay(MSG_SHARE_SHARING, 2000);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 marks a changed user. Only the id and relation are copied into a new
		// WorthAttentionUser, which the adapter uses to update its matching entry.
		if(requestCode==1&&resultCode==2){
			String chengedUserString = data.getStringExtra("extra_user_string");
			ZZUser changedUser = ZZUser.fromString(chengedUserString);
			WorthAttentionUser user = new WorthAttentionUser();
			user.setmRelationWithMe(changedUser.getRelationWithMe());
			user.setmId(changedUser.getId());
			ValuableUserAdapter adapter = (ValuableUserAdapter)getListAdapter();
			adapter.updateData(user);
		}
	}
}
