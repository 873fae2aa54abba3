/*
 * Shows a share sheet with a five-cell grid of share platforms and an optional footer action, and
 * builds a ShareSDK one-key share from the bean the caller passed. onCreate sets up the grid, then
 * bindViewAndData reads the bean (mind feed, join-habit or official activity) into fields;
 * startShare later turns those fields into the title, text, image and link, with wording chosen by
 * the share type constant. A grid tap either goes to a caller's listener or shows a loading
 * dialog, closes the sheet and shares to the platform at that position. The footer text view
 * becomes join, delete, report or collect, depending on the bean and its flags.
 */
package com.ralneria.zz.uiframework.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.ComplaintActivity;
import com.ralneria.zz.activity.habit.ReminderSetActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.entity.JoinHabit;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener {

	/**
	 * These values are compared with == in startShare and bindViewAndData; a type matching none of
	 * them leaves the share title and text null.
	 */
	public static final int SHARE_TYPE_INVITE_FRIENDS = 0;
	public static final int SHARE_TYPE_SHARE_MINDNOTES = 1;
	public static final int SHARE_TYPE_SHARE_ACTIVITY = 2;
	public static final int SHARE_TYPE_SHARE_HABIT = 4;

	private static final String TAG = ShareDialog.class.getSimpleName();
	private GridView mGridView;
	private Context mContext;
	/**
	 * Labels and icons are parallel arrays indexed by grid position, and their order must match
	 * the switch in onItemClick: 0 WeChat, 1 Moments, 2 Weibo, 3 QQ, 4 QZone.
	 */
	private String[] names = {"微信", "朋友圈", "微博", "QQ", "QQ空间"};
	private int[] icons = {R.drawable.share_wechat, R.drawable.share_wechat_moments,
			R.drawable.share_sina_weibo, R.drawable.share_qq, R.drawable.share_qq_zone};
	private int mShareDayCount;
	private String mShareHabitName;
	private String mShareImgUrl;
	private int mShareType;
	/**
	 * When set, a grid tap is passed to this listener and no share is started.
	 */
	private AdapterView.OnItemClickListener mListener;
	/**
	 * The runtime type of this bean decides which fields bindViewAndData fills; null hides the
	 * footer.
	 */
	private Object mObjBean;

	private long mHabitId;
	private String mHabitName;
	private String mHabitLogo;
	private long mHabitMembers;
	private String mBannerPicUrl;
	/**
	 * -1 marks a habit the user has not joined, which turns the footer into a join button.
	 */
	private int mHabitIndex;
	private long mMindNoteId;
	private boolean mShareIsMe;
	private String mShareUrl;
	private String mUserName;
	private String mActivityTitle;
	private String mActivityText;
	private LoadingDialog mLoadingDialog;
	private OnDialogDeleteMyFeedListener mDialogDeleteMyFeedListener;
	public OnDialogComplainFeedListener mOnDialogComplainFeedListener;
	/**
	 * Static, so one collect listener is shared by every dialog instance.
	 */
	public static OnSetCollectListener mOnSetCollectListener;
	private TextView mTvReport;
	private RelativeLayout mShareRoot;
	/**
	 * Read only for OfficialActivity beans, to decide whether addFooter runs.
	 */
	private boolean hasFooter;
	/**
	 * Footer label used only in collect mode.
	 */
	private String content;
	private boolean shareIsCollect;

	public ShareDialog(Context context, int shareType) {
		super(context, R.style.noAnimation);
		mContext = context;
		mShareType = shareType;
	}

	public ShareDialog(Context context, int shareType,
					   AdapterView.OnItemClickListener listener) {
		super(context, R.style.noAnimation);
		mContext = context;
		mShareType = shareType;
		mListener = listener;
	}

	public ShareDialog(Context context, Object objBean, int ShareType) {
		super(context, R.style.noAnimation);
		mContext = context;
		mObjBean = objBean;
		mShareType = ShareType;
	}

	public ShareDialog(Context context, Object objBean, boolean hasFooter, int ShareType) {
		super(context, R.style.noAnimation);
		mContext = context;
		mObjBean = objBean;
		this.hasFooter = hasFooter;
		mShareType = ShareType;
	}

	public ShareDialog(Context context, Object objBean, boolean hasFooter, String content, int ShareType) {
		super(context, R.style.noAnimation);
		mContext = context;
		mObjBean = objBean;
		this.hasFooter = hasFooter;
		mShareType = ShareType;
		this.content = content;
	}

    /**
     * Clears both refresh flags so the home pages reload. Opens reminder setup with the habit's
     * string form only while getHasShowReminderSet is false, then closes the sheet.
     */
    private void joinHabitOK(String habitStr) {
		Tool.showToast(getContext().getResources().getString(R.string.join_success));

		// 借用这个标记来强制刷新一下我的主页/首页
		UserGuideStore.setHasUserRefresh(false);
		UserGuideStore.setHasHabbitRefresh(false);
        if (!UserGuideStore.getHasShowReminderSet()) {
            Intent reminder = new Intent(getContext(), ReminderSetActivity.class);
            reminder.putExtra("extra_habit_string", habitStr);
            getContext().startActivity(reminder);
        }

		dismiss();
	}

	/**
	 * bindViewAndData runs later in onCreate and overwrites this for MindFeed and OfficialActivity
	 * beans; startShare also overwrites it for the habit type.
	 */
	public void setmShareUrl(String url){
		this.mShareUrl = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(mContext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initView must run before bindViewAndData, because the latter uses mTvReport and
		// mShareRoot.
		setContentView(R.layout.share);
		initView();
		bindViewAndData();
	}

	/**
	 * Replaces the dialog's own grid listener, so the share flow in onItemClick stops running.
	 * mGridView only exists after onCreate, so an earlier call throws NullPointerException.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGridView.setOnItemClickListener(listener);
	}

	private void initView() {
		mShareRoot = (RelativeLayout) findViewById(R.id.share_root);
		mTvReport = (TextView) findViewById(R.id.tv_report);
		mGridView = (GridView) findViewById(R.id.grid_view);
		// The join flow and onItemClick both use this loading dialog, so they depend on onCreate
		// having run.
		mLoadingDialog = new LoadingDialog(mContext);

		mGridView.setAdapter(new ShareAdapter());
		mGridView.setOnItemClickListener(this);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void bindViewAndData() {
		if (mObjBean instanceof MindFeed) {
			MindFeed mindFeeds = (MindFeed) mObjBean;
			mShareDayCount = mindFeeds.getCheckinTimes();
			mShareHabitName = mindFeeds.getHabit().getName();
			mShareImgUrl = mindFeeds.getMindNote().getPicSmall();
			// Compares the publisher id with the current user's id; the result picks delete or
			// report in addFooter and the poster value in analytics.
			mShareIsMe = mindFeeds.getPublisher().getId() == ZZUser.getMe().getId();
			// The detail link's query carries the publisher id, habit id, mind note id, note add
			// time and publisher register time.
			mShareUrl = "http://api.app.example/zhongzi/v2.php/Share/detail?u="
					+ mindFeeds.getPublisher().getId() + "&h="
					+ mindFeeds.getHabit().getId() + "&mi="
					+ mindFeeds.getMindNote().getId() + "&t="
					+ mindFeeds.getMindNote().getAddTime() + "&ut="
					+ mindFeeds.getPublisher().getRegisterTime();
			mMindNoteId = mindFeeds.getMindNote().getId();
			mUserName = mindFeeds.getPublisher().getNickName();
			addFooter();
		}

		if (mObjBean instanceof JoinHabit && mObjBean != null) {
			JoinHabit habit = (JoinHabit) mObjBean;
			mHabitName = habit.getName();
			mHabitMembers = habit.getMembers();

			mHabitLogo = habit.getLogoUrl();
			mHabitId = habit.getId();
			mHabitIndex = habit.getHabitIndex();
			mBannerPicUrl = habit.getBannerUrl();

			// A habit that is not joined gets a join label. Otherwise the footer is hidden and a
			// 31dp bottom padding keeps the grid spaced. The listener is attached in both cases
			// but only acts when the index is -1.
			if (mHabitIndex == -1) {
				mTvReport.setText("加入习惯");
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.join_habit_image);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mTvReport.setCompoundDrawables(drawable, null, null, null);
			} else {
				mTvReport.setVisibility(View.GONE);
				mShareRoot.setPadding(0, 0, 0, Tool.dip2px(31));
			}
			mTvReport.setOnClickListener(new mAboutHabitListener());
		}

		if (mObjBean instanceof OfficialActivity && mObjBean != null) {
			OfficialActivity activity = (OfficialActivity) mObjBean;
			mShareImgUrl = activity.picture;
			mShareUrl = activity.url;
			mActivityTitle = activity.title;
			mActivityText = activity.text;
			mShareIsMe = activity.shareIsMe;
			shareIsCollect = activity.shareIsCollect;
			// addFooter reads shareIsCollect, so it must be assigned above before this call.
			if (hasFooter){
				addFooter();
			} else {
				mTvReport.setVisibility(View.GONE);
				mShareRoot.setPadding(0, 0, 0, Tool.dip2px(31));
			}
		}
		if (mObjBean == null) {
			mShareRoot.setPadding(0, 0, 0, Tool.dip2px(31));
			mTvReport.setVisibility(View.GONE);
		}

		// Runs last, so for invites it hides the footer whatever the bean branches did.
		if (mShareType == SHARE_TYPE_INVITE_FRIENDS) {
			mTvReport.setVisibility(View.GONE);
			mShareRoot.setPadding(0, 0, 0, Tool.dip2px(31));
		}
	}

	private void addFooter(){
		// Collect mode shows the caller's content label. Otherwise the footer offers delete for
		// the user's own post and report for anyone else's.
		if (shareIsCollect){
			mTvReport.setText(content);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.join_habit_image);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTvReport.setCompoundDrawables(drawable, null, null, null);
			mTvReport.setOnClickListener(new AdoutCollectListener());
		} else {
			//判断是否是自己的：是则删除，否则举报
			if(mShareIsMe){
				mTvReport.setText("删除此条内容");
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.delete_my_feed);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mTvReport.setCompoundDrawables(drawable, null, null, null);
			} else {
				mTvReport.setText("举报此条内容");
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.report);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mTvReport.setCompoundDrawables(drawable, null, null, null);
			}
			mTvReport.setOnClickListener(new mAboutMindFeedsListener());
		}
	}

	/**
	 * getView inflates a new cell on every call and ignores convertView.
	 */
	class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = View.inflate(mContext, R.layout.item_share_gridview, null);
			ImageView iconShare = (ImageView) view.findViewById(R.id.share_icon);
			TextView nameShare = (TextView) view.findViewById(R.id.share_name);

			iconShare.setBackgroundResource(icons[position]);
			nameShare.setText(names[position]);

			return view;
		}
	}

	/**
	 * Builds title, text, image and links from the fields bindViewAndData filled, then opens
	 * ShareSDK's one-key share for a single platform with the loading dialog still showing.
	 */
	private void startShare(String platName) {

		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		String title = null;
		String text = null;

		// WeChat and Moments need the WeChat package installed. If it is missing, the loading
		// dialog is closed, a toast shows, and the method returns before sharing or logging
		// analytics.
		if (platName.equals(Wechat.NAME) || platName.equals(WechatMoments.NAME)) {
			PackageInfo packInfo = null;
			try {
				packInfo = mContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (packInfo == null) {
				mLoadingDialog.dismiss();
				Tool.showToast("未安装微信，无法分享");
				return;
			}
		}

		// Weibo text carries the link inline. For the invite, mind note and habit types, the block
		// below reassigns title and text, so on Weibo only the activity text keeps the link
		// appended here.
		if (platName.equals(SinaWeibo.NAME)) {
			// 新浪微博 话题内容 使用#括起。
			if (mShareType == SHARE_TYPE_INVITE_FRIENDS) {
				// 邀请好友
				title = "喜欢的事，更要坚持";
				text = "有群志同道合的人在【种子习惯】，与你一起养成好习惯。" + "http://app.example";
			} else if (mShareType == SHARE_TYPE_SHARE_MINDNOTES) {
				title = (mUserName == null ? "" : mUserName) + "喜欢的生活方式";
				text = " #种子习惯#" + title +  "：坚持 「" + mShareHabitName + "」第" + mShareDayCount + "天！" + mShareUrl;
			} else if (mShareType == SHARE_TYPE_SHARE_ACTIVITY) {
				// 分享官方活动告诉好友
				title = mActivityTitle;
				text = mActivityText + (TextUtils.isEmpty(mShareUrl)?"http://app.example":mShareUrl);
			} else if (mShareType == SHARE_TYPE_SHARE_HABIT) {
				if (TextUtils.isEmpty(mHabitName)) {
					title = "";
				} else {
					title = mHabitName;
				}
				text = " #种子习惯#" + title + "：" + mHabitMembers + "人喜欢的生活方式";
				if (!TextUtils.isEmpty(mBannerPicUrl)) {
					mShareImgUrl = mBannerPicUrl;
				} else {
					mShareImgUrl = mHabitLogo;
				}
				mShareUrl = "http://api.app.example/zhongzi/v2.php/MindNote/shareChoiceNotes?habit_id="
						+ mHabitId;
			}
		} else {
			// Other platforms get the activity link through setUrl, so the text stays plain.
			if (mShareType == SHARE_TYPE_SHARE_ACTIVITY) {
				// 分享官方活动告诉好友
				title = mActivityTitle;
				text = mActivityText;
			}
		}

		if (mShareType == SHARE_TYPE_INVITE_FRIENDS) {
			title = "喜欢的事，更要坚持";
			text = "有群志同道合的人在【种子习惯】，与你一起养成好习惯。";
		} else if (mShareType == SHARE_TYPE_SHARE_MINDNOTES) {
			title = (mUserName == null ? "" : mUserName) + "喜欢的生活方式";
			// Moments shows only the title, so the full sentence replaces it. For example, habit
			// Run on day 12 yields one string with the user name, Run and 12, used as both title
			// and text.
			if (platName.equals(WechatMoments.NAME)) { // 朋友圈只显示title，微信/微博显示text
				text = title + "：坚持「" + mShareHabitName + "」第" + mShareDayCount +"天";
				title = text;
			} else {
				text = "坚持「" + mShareHabitName + "」第" + mShareDayCount +"天";
			}
		} else if (mShareType == SHARE_TYPE_SHARE_HABIT) {
			if (TextUtils.isEmpty(mHabitName)) {
				title = "";
			} else {
				title = mHabitName;
			}
			if (platName.equals(WechatMoments.NAME)) { // 朋友圈只显示title，微信/微博显示text
				text = title + "：" + mHabitMembers + "人喜欢的生活方式";
				title = text;
			} else {
				text = mHabitMembers + "人喜欢的生活方式";
			}
			// With no banner, the habit share falls back to the default app image, and the habit's
			// choice-notes link replaces mShareUrl.
			if (!TextUtils.isEmpty(mBannerPicUrl)) {
				mShareImgUrl = mBannerPicUrl;
			} else {
				mShareImgUrl = "http://203.0.113.10/zhongzi/public/uploads/share/zhongzi_app.png";
			}
			mShareUrl = "http://api.app.example/zhongzi/v2.php/MindNote/shareChoiceNotes?habit_id="
					+ mHabitId;
		}

		// An empty URL falls back to the site root, and the same value is used as the title, site
		// and content URL.
		String url = TextUtils.isEmpty(mShareUrl) ? "http://app.example" : mShareUrl;

		String siteUrl = url;
		String titleUrl = url;

		// shareSDK默认使用该logo
		if (TextUtils.isEmpty(mShareImgUrl)) {
			mShareImgUrl = "http://203.0.113.10/zhongzi/public/uploads/share/zhongzi_app.png";
		}

		oks.setTitle(title);
		try {
			// Removes every space, including the one before the topic tag. When text is null, the
			// catch lets the share go on without text.
			oks.setText(text.replace(" ", ""));
		} catch (NullPointerException nl) {
			nl.printStackTrace();
		}
		oks.setTitleUrl(titleUrl);
		oks.setImageUrl(mShareImgUrl);
		oks.setUrl(url);
		oks.setSiteUrl(siteUrl);

		oks.setSilent(false);

		oks.setPlatform(platName);
		oks.setSite("种子习惯");

		// Each callback closes the loading dialog; the sheet itself was already dismissed in
		// onItemClick.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable errorCode) {
				mLoadingDialog.dismiss();
				Tool.showToast("分享内容失败");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> maps) {
				mLoadingDialog.dismiss();
				Tool.showToast("分享成功");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Tool.showToast("取消分享");
				mLoadingDialog.dismiss();
			}
		});
		oks.show(mContext);

		// Only invite and mind-note shares are logged; habit and activity shares send no event.
		if (mShareType == SHARE_TYPE_INVITE_FRIENDS) {
			MobclickAgent.onEvent(mContext, "INVITE_FRIENDS", platName);
		} else if (mShareType == SHARE_TYPE_SHARE_MINDNOTES) {
			Map<String, String> shareMindfeed = new HashMap<String, String>();
			shareMindfeed.put("plat_name", platName);
			shareMindfeed.put("poster", mShareIsMe ? "FEED_OPTION_SELF" : "FEED_OPTION_OTHERS");
			MobclickAgent.onEvent(mContext, "SHARE_FEED", shareMindfeed);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A caller-supplied listener takes over the tap entirely: the sheet closes and no share
		// starts.
		if (mListener != null) {
			dismiss();
			mListener.onItemClick(parent, view, position, id);
		} else {
			mLoadingDialog.show();
			ShareSDK.initSDK(mContext);
			// Fired when the tap happens, before ShareSDK reports any result.
			if (mOnShareSucceedListener != null) {
				mOnShareSucceedListener.onShareSucceed();
			}
			// Dismissing before startShare is fine, because the fields it reads stay set on this
			// object.
			dismiss();
			switch (position) {
				case 0:
					startShare(Wechat.NAME);
					break;
				case 1:
					startShare(WechatMoments.NAME);
					break;
				case 2:
					startShare(SinaWeibo.NAME);
					break;
				case 3:
					startShare(QQ.NAME);
					break;
				case 4:
					startShare(QZone.NAME);
					break;
				default:
					startShare(QQ.NAME);
					break;
			}
			// 关闭加载窗口
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}
				}
			}, 1000);
		}
	}

	public void setOnDialogDeleteMyFeedListener(OnDialogDeleteMyFeedListener l) {
		mDialogDeleteMyFeedListener = l;
	}

	public void setOnDialogComplainFeedListener(OnDialogComplainFeedListener l) {
		mOnDialogComplainFeedListener = l;
	}

	/**
	 * Joins the habit through HabitAPI, stores the returned habit in the app's my-habits DAO, then
	 * runs joinHabitOK.
	 */
	private class mAboutHabitListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			//未加入
			if (mHabitIndex == -1) {
				// 加入习惯
				mLoadingDialog.show();
				HabitAPI.joinHabit(mHabitId, new RequestResultListener() {
					@Override
					public void requestSuccess(String result) {
						// The response is parsed under the habit key; mFlag marks success, and
						// mInfo holds the server message shown on failure.
						DataBean data = HabitAPI.oParse(result, "habit");
						if (data.mFlag) {
							data.mData = new MyHabit((JSONObject) data.mData);
							MyHabit newHabit = (MyHabit) data.mData;
							if (getApplication().getMyHabitsDao().getData() == null) {
								getApplication().getMyHabitsDao().setData(null);
							}
							getApplication().getMyHabitsDao().addItem(newHabit);
							joinHabitOK(newHabit.toString());
						} else {
							Tool.showToast(data.mInfo);
						}
						if (mLoadingDialog != null) {
							mLoadingDialog.dismiss();
						}
					}

					@Override
					public void requestError(VolleyError error) {
						mLoadingDialog.dismiss();
						Tool.showToast("分享失败," + VolleyErrorHelper.getMessage(error, mContext));
					}
				}, TAG);
				//友盟事件统计：加入习惯
				MobclickAgent.onEvent(getContext(), "JOIN_HABIT");
			}
		}
	}

	public interface OnDialogDeleteMyFeedListener {
		public void onDeleteMyFeed();
	}

	public interface OnSetCollectListener{
		public void onSetCollect();
	}

	/**
	 * Static setter, so the last listener set applies to all dialogs.
	 */
	public static void setOnSetCollectListener(OnSetCollectListener l){
		mOnSetCollectListener = l;
	}

	public interface OnDialogComplainFeedListener {
		public void onComplainFeed();
	}

	/**
	 * An own post closes the sheet and then calls the delete callback. For others' posts a
	 * complaint callback runs with the sheet left open, or, when none is set, ComplaintActivity
	 * opens with the note id and the sheet closes.
	 */
	private class mAboutMindFeedsListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mShareIsMe) {
				dismiss();
				if (mDialogDeleteMyFeedListener != null) {
					mDialogDeleteMyFeedListener.onDeleteMyFeed();
				}
			} else {
				if (mOnDialogComplainFeedListener != null) {
					mOnDialogComplainFeedListener.onComplainFeed();
				} else {
					Intent comp = new Intent(mContext, ComplaintActivity.class);
					comp.putExtra("extra_mind_note_id", mMindNoteId);
					mContext.startActivity(comp);
					dismiss();
				}
			}
		}
	}

	/**
	 * Casts the application context, so it only works when the app's Application class is
	 * ZZApplication.
	 */
	public ZZApplication getApplication() {
		return (ZZApplication) getContext().getApplicationContext();
	}

	public OnShareSucceedListener mOnShareSucceedListener;

	public void setOnShareSucceedListener(OnShareSucceedListener l) {
		mOnShareSucceedListener = l;
	}

	public interface OnShareSucceedListener {
		public void onShareSucceed();
	}

    /**
     * Acts only in collect mode: it closes the sheet, then calls the shared static collect
     * listener if one is set.
     */
    public class AdoutCollectListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (shareIsCollect){
                dismiss();
                if (mOnSetCollectListener != null){
                    mOnSetCollectListener.onSetCollect();
                }
            }
        }
    }
}
