/*
 * Hosts a two-tab pager with the private-message list at index 0 and the notification list at
 * index 1, under a banner whose tabs, sliding line and red dots it keeps in step with the pages.
 * New chat messages arrive through a priority-3 receiver registered in the constructor, which
 * consumes the broadcast and calls notiMsgRefresh. That method updates dots and lists here when
 * the home pager reports page 2, and otherwise asks the home listener to show its own dot. The
 * unread notification count lives in the shared NotiMsgData singleton, which tab switches, the
 * no-unread callback and the delayed MSG_NO_UNREAD message reset. The receiver is unregistered in
 * onDestroy.
 */
package com.ralneria.zz.page.home.semsg;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.View;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.ChatFollowingActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.chat.ZZChatManager;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.localstore.PushNotiStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.home.HomePagerPage;
import com.ralneria.zz.receiver.MsgNotiBaseReceiver;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TabBannerTemplate;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.umeng.message.UmengRegistrar;

/**
 * 地步主界面页面
 */
public class NotificationPagerPage extends PagerPage {

    /**
     * Used as the Volley request tag for the device-token post.
     */
    private static final String TAG = NotificationPagerPage.class.getSimpleName();

    public final static  String EXTRA_IS_PUSH_NOTI = "extra_is_push_noti";

    private TabBannerTemplate mTabBannerTemplate;
    private NotificationPage mNotificationPage; // 地步消息页面
    private SeMsgListPage msgListPage;
    public static final int REQUEST_CODE_OPEN = 21;
    /**
     * Set as the activity result in the constructor, so the caller receives it unless a later
     * setResult replaces it.
     */
    public static final int RESULT_CODE_BACK = 22;

    /**
     * Message code posted with a 1000 ms delay by notiMsgRefresh while the notification tab is
     * showing.
     */
    public static final int MSG_NO_UNREAD = 0;

    /**
     * Assigned in analyzeIntent; initOthers, the page listener and notiMsgRefresh read it without
     * null checks.
     */
    private NotiMsgData notiMsgData;

    /**
     * Both listeners are set by the owning home pager; notiMsgRefresh calls them without null
     * checks, so they must be set before a chat broadcast arrives.
     */
    public HomePagerPage.OnCurrentPageListener onCurrentPageListener;
    public HomePagerPage.OnNewMsgReceivedListener onNewMsgReceivedListener;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_NO_UNREAD:
                // Clears every place the pending-notification state is kept: the banner dot, the
                // singleton count and the stored push data.
                hideRedDot();
                notiMsgData.resetNotiCount();
                PushNotiStore.clear();
                break;
        }
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        notiMsgData = NotiMsgData.getInstance();
    }

    public NotificationPagerPage(Context context) {
        super(context);

        // With only two pages, a limit of 1 keeps both pages alive while either is showing.
        setOffScreenPageLimit(1);
        setCurrentPage(0);
        getActivity().setResult(RESULT_CODE_BACK);
        
        // The Umeng registration ID is posted only when the current user's ID differs from the one
        // last saved, and that ID is saved only after a parsed success with status 0, so a failed
        // post is retried on the next construction.
        long me = ZZUser.getMe().getId();
        if(me != MyInfoStore.getMeId()){
        	String device_no = UmengRegistrar.getRegistrationId(getActivity());
            UserAPI.postDeviceToken(device_no, new RequestResultListener() {
                @Override
                public void requestSuccess(String json) {
                    DataBean bean = UserAPI.aParse(json);
                    if (bean.mFlag && bean.mStatus == 0) {
                        MyInfoStore.saveMeId(ZZUser.getMe().getId());
                    }
                }
                @Override
                public void requestError(VolleyError e) {
                }
            }, TAG);
        }
     // 注册一个接收消息的BroadcastReceiver
        receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		// Priority 3 lets this receiver get the ordered broadcast ahead of lower-priority
		// receivers so it can abort it.
		intentFilter.setPriority(3);
		getActivity().registerReceiver(receiver, intentFilter);

		// Called after the receiver is registered, so it is already listening once the chat SDK is
		// told the app is ready.
		EMChat.getInstance().setAppInited();
		//设置系统识别于消息的声音，震动等开关
		ZZChatManager.getInstance().setNoticeBySoundDefault();
		ZZChatManager.getInstance().setNoticedByVibrateDefault();
    }

    @Override
    protected void initView() {
        super.initView();
        mTabBannerTemplate.setLeftTextVisibility(View.GONE);
        mTabBannerTemplate.setRightImgIc(R.drawable.ic_banner_chat);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // Starting on the message tab with pending notifications puts the dot on the notification
        // tab.
        if (getCurrentPage() == 0 && !notiMsgData.isNotiEmpty()) {
            showActionBarNotiRedDot();
        }

        // 设置页面监听器
        setOnPageChangedListener(pageChangedListener);
        // 设置点击事件
        mTabBannerTemplate.setOnMiddleTabClickListener(new TabBannerTemplate.OnMiddleTabClickListener() {

            @Override
            public void onCheckedMiddleTab(int position) {
                setCurrentPage(position);
                // An offset of 0 pixels snaps the sliding line under the tapped tab.
                mTabBannerTemplate.paddingMagicLine(position, 0, 2);
            }
        });

        mTabBannerTemplate.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is the one onActivityResult checks for.
                getActivity().startActivityForResult(new Intent(getContext(), ChatFollowingActivity.class), 2);
            }
        });

        mNotificationPage.setOnNoReadNotiListener(new OnNoReadNotiListener() {
            @Override
            public void onNoReadNoti() {
                notiMsgData.resetNotiCount();
            }
        });

    }

    private PagerPage.OnPageChangedListener pageChangedListener = new PagerPage.OnPageChangedListener() {
        @Override
        public void onPageSelected(int position) {
            // Keeps the banner's tab highlight in step with swipes as well as taps.
            mTabBannerTemplate.setMiddleTabChecked(position);

            if (position == 0) {
                if (!notiMsgData.isNotiEmpty()) {
                    // The dot is removed before it is shown again so repeated selections do not
                    // stack dots.
                    mTabBannerTemplate.removeActionBarNotiRedDot();
                    showActionBarNotiRedDot();
                } else {
                    mTabBannerTemplate.removeActionBarNotiRedDot();
                }
            }

            if (position == 1) {
                mTabBannerTemplate.removeActionBarNotiRedDot();
                // The list is refreshed only after the notification page has loaded once; the
                // count is reset again below regardless, so leaving this tab always clears it.
                if (notiMsgData.getNotiCount() > 0 && mNotificationPage.mHasLoadFlag) {
                    ((BetterListView)mNotificationPage.getListView()).startRefresh();
                    notiMsgData.resetNotiCount();
                }
                if (msgListPage.getUnReadMsgCount() > 0) {
                    showActionBarMsgRedDot();
                }
                notiMsgData.resetNotiCount();
            }
        }

        @Override
        public void onPageScrolled(int position, float position0ffSet, int position0ffSetPixels) {
            // Passes the pixel offset so the line follows the finger during a swipe.
            mTabBannerTemplate.paddingMagicLine(position, position0ffSetPixels,2);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Refreshes the notification list and clears the notification dot in one call.
     */
    public void notiMsgStartRefresh() {
        ((BetterListView)mNotificationPage.getListView()).startRefresh();
        mTabBannerTemplate.removeActionBarNotiRedDot();
    }

    public void notiMsgRefresh(final boolean isLoadMsg) {
        // Conversations are reloaded only when asked and the chat connection is up; any exception
        // is printed so the dot logic below still runs.
        if (isLoadMsg && EMChatManager.getInstance().isConnected()) {
            try {
                ZZChatManager.getInstance().loadConversationsUnRead();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only when the home pager reports page 2 are this pager's dots and lists updated;
        // otherwise the home listener shows its own dot.
        if (onCurrentPageListener.getHomeCurrentPage() == 2) {

            if (EMChatManager.getInstance().getUnreadMsgsCount() > 0 && getCurrentPage() == 1) {
                // 未读私信不为0，并且在通知页面时，显示私信红点
                showActionBarMsgRedDot();
            }
            msgListPage.refresh();

            if (!notiMsgData.isNotiEmpty()) {
                if (getCurrentPage() == 1) {
                    showActionBarNotiRedDot();
                    ((BetterListView)mNotificationPage.getListView()).startRefresh();
                    // 地步推送消息到达，并且在地步页面,则关闭红点
                    sendMessageToPageDelay(MSG_NO_UNREAD, 1000);
                }
                if (getCurrentPage() == 0) {
                    showActionBarNotiRedDot();
                }
            }
        } else {
            onNewMsgReceivedListener.showRedDot();
        }

    }

    @Override
    public void addPages() {
        msgListPage = new SeMsgListPage(getContext());
        mNotificationPage = new NotificationPage(getContext());
        // Insertion order sets the indices, 0 for messages and 1 for notifications, matching the
        // tab titles given in createTemplate.
        addPage(msgListPage, null);
        addPage(mNotificationPage, null);
    }

    /**
     * Dot on tab position 1 (notifications), 12 dp high and raised 16 dp.
     */
    public void showActionBarNotiRedDot() {
        mTabBannerTemplate.showActionBarRedDot(
                -Tool.dip2px(16), // y offset
                Tool.dip2px(12), // height
                0, 0, // x offset
                1); // position
    }

    /**
     * Same dot geometry as the notification dot, on tab position 0 (messages).
     */
    public void showActionBarMsgRedDot() {
        mTabBannerTemplate.showActionBarRedDot(
                -Tool.dip2px(16), // y offset
                Tool.dip2px(12),  // height
                0, 0, // x offset
                0); // position
    }

    public void hideRedDot() {
        mTabBannerTemplate.removeActionBarNotiRedDot();
    }

    @Override
    public BaseTemplate createTemplate() {
        // Kept in a field because initView and initOthers use it, so createTemplate must run
        // before them.
        mTabBannerTemplate = new TabBannerTemplate(getContext(), "", new String[]{"私信", "通知"});
        mTabBannerTemplate.initMagicLine(0, 2);
        mTabBannerTemplate.setLeftImgVisibility(View.GONE);
        return mTabBannerTemplate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the return from ChatFollowingActivity; the current page is set again.
        if (requestCode == 2) {
            setCurrentPage(getCurrentPage());
        }
    }

    /**
     * set OnCurrentPageListener
     */
    public void setOnCurrentPageListener(HomePagerPage.OnCurrentPageListener listener) {
        this.onCurrentPageListener = listener;
    }

    /**
     * set OnNewMsgReceivedListener
     */
    public void setOnNewMsgReceivedListener(HomePagerPage.OnNewMsgReceivedListener listener) {
        this.onNewMsgReceivedListener = listener;
    }

    /**
     * 地步页面没有未读消息时回调
     */
    public interface OnNoReadNotiListener {
        void onNoReadNoti();
    }

    private class NewMessageBroadcastReceiver extends MsgNotiBaseReceiver {

        @Override
        public void onMsgReceive(Context context, Intent intent) {
            // 拦截广播
            abortBroadcast();

            // false skips reloading conversations and only updates dots and lists.
            notiMsgRefresh(false);
        }
    }
    
    private NewMessageBroadcastReceiver receiver;

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
    	// so a second destroy or a failed registration is swallowed here.
    	try {
    		getActivity().unregisterReceiver(receiver);
    		receiver = null;
		} catch (Exception e) {
		}
    }
}
