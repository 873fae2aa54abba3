package com.ralneria.zz.semsg.page;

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
import com.ralneria.zz.entity.NotiMsgData;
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
 * Two-tab pager whose tab order comes from addPages: tab 0 is the private message list and tab 1
 * is notifications. Red dots in the banner mark pending items.
 */
public class NotificationPagerPage extends PagerPage {

    private static final String TAG = NotificationPagerPage.class.getSimpleName();

    private NotificationPage2 mNotificationPage;

    private TabBannerTemplate mTabBannerTemplate;
    private NewMessageBroadcastReceiver receiver;
    private SeMsgListPage msgListPage;
    private NotiMsgData notiMsgData;

    /**
     * Sent with a 1000 ms delay from notiMsgRefresh. handleMessage then clears the red dot, the
     * in-memory count and the stored push notifications together.
     */
    public static final int MSG_NO_UNREAD = 0;
    public static final int REQUEST_CODE_OPEN = 21;
    public static final int RESULT_CODE_BACK = 22;

    public HomePagerPage.OnCurrentPageListener onCurrentPageListener;
    public HomePagerPage.OnNewMsgReceivedListener onNewMsgReceivedListener;

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case MSG_NO_UNREAD:
                hideRedDot();
                // notiMsgData must be set by analyzeIntent before this message is handled.
                notiMsgData.resetNotiCount();
                PushNotiStore.clear();
                break;
        }
    }

    @Override
    public void analyzeIntent()
    {
        super.analyzeIntent();
        // Later handlers dereference notiMsgData, so this must have run before them.
        notiMsgData = NotiMsgData.getInstance();
    }

    public NotificationPagerPage(Context context) {
        super(context);
        // With only two tabs, a limit of 1 keeps both pages alive while either is shown.
        setOffScreenPageLimit(1);
        setCurrentPage(0);
        // Presets the result so the caller receives RESULT_CODE_BACK unless it is overwritten
        // later.
        getActivity().setResult(RESULT_CODE_BACK);
        long myId = ZZUser.getMe().getId();
        // The device token is posted only when the current user differs from the stored id. The id
        // is saved only on mFlag true with status 0, so any failure causes a retry on the next
        // construction.
        if (myId != MyInfoStore.getMeId()) {
            String device_no = UmengRegistrar.getRegistrationId(getActivity());
            UserAPI.postDeviceToken(device_no, new RequestResultListener() {
                @Override
                public void requestSuccess(String json) {
                    DataBean bean = UserAPI.aParse(json);
                    if (bean.mFlag) {
                        if (bean.mStatus == 0) {
                            MyInfoStore.saveMeId(ZZUser.getMe().getId());
                        }
                    }
                }

                // Errors are ignored. No id is saved, which leaves the retry condition in place.
                @Override
                public void requestError(VolleyError error) {
                }
            }, TAG);
        }

        // 注册一个广播接收者，用于接收新消息，特殊处理
        receiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        // Priority 3, together with abortBroadcast in the receiver, lets this page consume the
        // ordered new-message broadcast before lower-priority receivers.
        intentFilter.setPriority(3);
        getActivity().registerReceiver(receiver, intentFilter);
        //设置属性
        EMChat.getInstance().setAppInited();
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
        // On startup, a pending notification count shows the dot while the message tab is current.
        if (getCurrentPage() == 0 && !notiMsgData.isNotiEmpty()) {
            showActionBarNotiRedDot();
        }

        setOnPageChangedListener(pageChangedListener);

        mTabBannerTemplate.setOnMiddleTabClickListener(new TabBannerTemplate.OnMiddleTabClickListener() {
            @Override
            public void onCheckedMiddleTab(int position) {
                setCurrentPage(position);
                // Offset 0 snaps the indicator line onto the clicked tab; 2 is the tab count.
                mTabBannerTemplate.paddingMagicLine(position, 0, 2);
            }
        });
        mTabBannerTemplate.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is matched in onActivityResult to re-apply the current page.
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

    public void notiMsgStartRefresh() {
        ((BetterListView) mNotificationPage.getListView()).startRefresh();
        mTabBannerTemplate.removeActionBarNotiRedDot();
    }

    /**
     * When isLoadMsg is true, unread conversations are reloaded only while connected. A failure is
     * logged and the refresh continues with what is already loaded.
     */
    public void notiMsgRefresh(boolean isLoadMsg) {
        if (isLoadMsg && EMChatManager.getInstance().isConnected()) {
            try {
                ZZChatManager.getInstance().loadConversationsUnRead();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Home page index 2 means this page is visible. Otherwise the home pager shows the dot.
        // Both listeners must be set before any broadcast arrives.
        if (onCurrentPageListener.getHomeCurrentPage() == 2) {
            // 私信界面在前台
            if (EMChatManager.getInstance().getUnreadMsgsCount() > 0 && getCurrentPage() == 1) {
                showActionBarMsgRedDot();
            }
            msgListPage.refresh();
            if (!notiMsgData.isNotiEmpty()) {
                // On the notification tab the list is refreshed and the count is cleared one
                // second later through MSG_NO_UNREAD.
                if (getCurrentPage() == 1) {
                    showActionBarNotiRedDot();
                    ((BetterListView) mNotificationPage.getListView()).startRefresh();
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
        mNotificationPage = new NotificationPage2(getContext(), false);
        addPage(msgListPage, null);
        addPage(mNotificationPage, null);
    }

    public void showActionBarNotiRedDot() {
        // Same offsets as showActionBarMsgRedDot; only the last argument differs (1 here, 0
        // there).
        mTabBannerTemplate.showActionBarRedDot(-Tool.dip2px(16), Tool.dip2px(12), 0, 0, 1);
    }

    public void showActionBarMsgRedDot() {
        mTabBannerTemplate.showActionBarRedDot(-Tool.dip2px(16), Tool.dip2px(12), 0, 0, 0);
    }


    /**
     * Uses the same removal call that page switches use before re-showing a dot.
     */
    public void hideRedDot() {
        mTabBannerTemplate.removeActionBarNotiRedDot();
    }

    @Override
    public BaseTemplate createTemplate() {
        String title = "";
        // Label order must match addPages: 私信 is index 0 and 通知 is index 1. initMagicLine(0, 2)
        // starts on tab 0 of 2.
        String[] labels = new String[] { "私信", "通知" };
        mTabBannerTemplate = new TabBannerTemplate(getContext(), title, labels);
        mTabBannerTemplate.initMagicLine(0, 2);
        mTabBannerTemplate.setLeftImgVisibility(View.GONE);
        return mTabBannerTemplate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            setCurrentPage(getCurrentPage());
        }
    }

    private PagerPage.OnPageChangedListener pageChangedListener = new PagerPage.OnPageChangedListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Passing the pixel offset lets the indicator line follow the drag.
            mTabBannerTemplate.paddingMagicLine(position, positionOffsetPixels, 2);
        }

        @Override
        public void onPageSelected(int position) {
            mTabBannerTemplate.setMiddleTabChecked(position);
            if (position == 0) {    // 私信界面
                // The dot is cleared and then re-shown if notifications are still pending, so on
                // this tab it marks the notification tab.
                mTabBannerTemplate.removeActionBarNotiRedDot();
                if (!notiMsgData.isNotiEmpty()) {
                    showActionBarNotiRedDot();
                }
            }
            if (position == 1) {    // 通知界面
                mTabBannerTemplate.removeActionBarNotiRedDot();
                // The list is refreshed only if the notification page has already loaded once. The
                // count is reset either way below.
                if (notiMsgData.getNotiCount() > 0 && mNotificationPage.mHasLoadFlag) {
                    ((BetterListView) mNotificationPage.getListView()).startRefresh();
                    notiMsgData.resetNotiCount();
                }
                // While notifications are viewed, a dot marks unread private messages.
                if (msgListPage.getUnReadMsgCount() > 0) {
                    showActionBarMsgRedDot();
                }
                notiMsgData.resetNotiCount();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Called by the notification page when no unread notifications remain; here it resets the
     * count.
     */
    public interface OnNoReadNotiListener {
        public void onNoReadNoti();
    }

    public void setOnCurrentPageListener(HomePagerPage.OnCurrentPageListener listener) {
        this.onCurrentPageListener = listener;
    }

    public void setOnNewMsgReceivedListener(HomePagerPage.OnNewMsgReceivedListener listener) {
        this.onNewMsgReceivedListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; catching it lets destroy
        // complete.
        try {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class NewMessageBroadcastReceiver extends MsgNotiBaseReceiver {

        @Override
        public void onMsgReceive(Context context, Intent intent) {
            // Stops the ordered broadcast from reaching lower-priority receivers. false skips
            // reloading conversations.
            abortBroadcast();
            notiMsgRefresh(false);
        }
    }
}
