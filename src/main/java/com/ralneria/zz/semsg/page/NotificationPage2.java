/*
 * Shows a paged list of notifications, loaded through NotificationAPI, and lets the user open each
 * one. A cached first page from PageJsonOption slot 2 is shown first, with every row marked read,
 * and then a network refresh is started. The refresh merges new rows in ahead of the cached ones.
 * The inner IAdapter has no storage of its own; it reads and writes the page's mData list, which
 * every load path replaces, prepends to or appends to. Tapping a row marks it read and then opens
 * either NotiDetailActivity or the sender's home page, depending on the notification type.
 */
package com.ralneria.zz.semsg.page;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.api.NotificationAPI;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.chat.ZZChatManager;
import com.ralneria.zz.db.option.PageJsonOption;
import com.ralneria.zz.entity.NotiMsgData;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.PushNotiStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.semsg.activity.NotiDetailActivity;
import com.ralneria.zz.semsg.entity.NotiInfo;
import com.ralneria.zz.semsg.entity.Notification;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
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

public class NotificationPage2 extends AsyncLoadBetterListViewPage{

    /**
     * Set to true at the end of each completed cache load or network load.
     */
    public boolean mHasLoadFlag = false;
    /**
     * Set by loadDataFromNet. When true, onDataLoadOKFromNet saves the response JSON instead of
     * marking every row read and starting a refresh.
     */
    private boolean mIsRefresh  = false;
    /**
     * Zero-based page index. A refresh resets it to 0, and load-more pre-increments it, so the
     * first load-more after a refresh asks for page 1.
     */
    private int     mPage;
    /**
     * Backing list shared with IAdapter. It may be null before the first load, in which case
     * getCount returns 0.
     */
    private List<Notification> mData;
    private static final String TAG = "NotificationPage2";
    public NotificationPagerPage.OnNoReadNotiListener mNoReadNotiListener;
    /**
     * Request code for detail launches. onActivityResult only forwards to the base page.
     */
    private static final int REQUEST_OPEN_DETAIL = 1;

    public NotificationPage2(Context context, boolean ishead) {
        super(context, ishead);
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new IAdapter();
    }

    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // 没有网络
        if(!Tool.isNetworkConnect()){
            Tool.showToast(getString(R.string.no_internet));
        }else {
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read through the ListView's own adapter, so the position is
                    // resolved by whatever adapter the list currently holds.
                    final Notification noti = (Notification) parent.getAdapter().getItem(position);
                    noti.setHasRead();
                    // Redrawing switches the row from the yellow unread background to the default
                    // one, as getView chooses.
                    refreshListView();
                    Intent intent = new Intent();
                    // Rows that have neither note text nor an image open nothing, unless they are
                    // new-follower notifications. getView shows a deleted placeholder for those
                    // same rows.
                    if (noti.getType() != Notification.TYPE_NEW_FOLLOWER
                            && TextUtils.isEmpty(noti.getMindNote())
                            && TextUtils.isEmpty(noti.getMindImage())) {
                        return;
                    }
                    switch (noti.getType()) {
                        // Auction types also pass the add time. They launch directly and return,
                        // skipping the shared launch below.
                        case Notification.TYPE_AUCTION_LIKE:
                        case Notification.TYPE_AUCTION_COMMENT:
                        case Notification.TYPE_AUCTION_AT:
                            intent.setClass(mContext, NotiDetailActivity.class);
                            intent.putExtra("extra_noti_info",
                                    new NotiInfo(noti.getType(), noti.getMindNoteId(), noti.getAddTime()));
                            getActivity().startActivityForResult(intent, REQUEST_OPEN_DETAIL);
                            return;
                        // The dialog stays up until getUserInfo gets a success or error answer.
                        case Notification.TYPE_NEW_FOLLOWER:
                            final LoadingDialog loadingDialog = new LoadingDialog(mContext);
                            loadingDialog.show();
                            getUserInfo(noti.getSenderId(), loadingDialog);
                            return;
                        // Each case below only fills the intent and breaks to the single
                        // startActivityForResult after the switch.
                        case Notification.TYPE_MIND_LIKE:
                        case Notification.TYPE_MIND_COMMENT:
                        case Notification.TYPE_MIND_AT:
                            intent.setClass(mContext, NotiDetailActivity.class);
                            intent.putExtra("extra_noti_info",
                                    new NotiInfo(noti.getType(), noti.getMindNoteId()));
                            break;
                        case Notification.TYPE_READ_LIKE:
                        case Notification.TYPE_READ_COMMENT:
                        case Notification.TYPE_READ_AT:
                            intent.setClass(mContext, NotiDetailActivity.class);
                            intent.putExtra("extra_noti_info",
                                    new NotiInfo(noti.getType(), noti.getMindNoteId()));
                            break;
                        case Notification.TYPE_FIGHT_LIKE:
                        case Notification.TYPE_FIGHT_COMMENT:
                        case Notification.TYPE_FIGHT_AT:
                            intent.setClass(mContext, NotiDetailActivity.class);
                            intent.putExtra("extra_noti_info",
                                    new NotiInfo(noti.getType(), noti.getMindNoteId()));
                            break;
                        case Notification.TYPE_HELP_LIKE:
                        case Notification.TYPE_HELP_COMMENT:
                        case Notification.TYPE_HELP_AT:
                            intent.setClass(mContext, NotiDetailActivity.class);
                            intent.putExtra("extra_noti_info",
                                    new NotiInfo(noti.getType(), noti.getMindNoteId()));
                            break;
                        // Team comment types pass the article id as well as the note id.
                        case Notification.TYPE_TEAM_COMMENT_PROP:
                        case Notification.TYPE_TEAM_COMMENT_COMMENT:
                        case Notification.TYPE_TEAM_COMMENT_AT:
                            intent.setClass(mContext, NotiDetailActivity.class);
                            intent.putExtra("extra_noti_info",
                                    new NotiInfo(noti.getType(), noti.getArticleId(), noti.getMindNoteId()));
                            break;
                        // Unlisted types do nothing on click.
                        default:
                            return;
                    }
                    getActivity().startActivityForResult(intent, REQUEST_OPEN_DETAIL);
                }
            });
        }
    }

    /**
     * Fetches a user by id and opens their home page with the user serialized through toString.
     * The dialog is dismissed when any answer arrives, before launching, and on a network error.
     */
    private void getUserInfo(long id, final LoadingDialog loadingDialog){
        UserAPI.getUserInfo(id, new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                // When mFlag is false, the dialog is still dismissed but no page opens.
                DataBean db = UserAPI.parseUserInfo(result);
                loadingDialog.dismiss();
                if (db.mFlag) {
                    ZZUser obj = (ZZUser) db.mData;
                    Intent intent = new Intent(getContext(), UserHPActivity.class);
                    intent.putExtra("extra_user_string", obj.toString());
                    intent.putExtra("extra_user_sync",true);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                loadingDialog.dismiss();
            }
        }, TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    @Override
    public DataBean parseData(String result) {
        return NotificationAPI.parseNotis(result);
    }

    /**
     * All three load paths (refresh, first load and load-more) go through here and differ only in
     * page and listener.
     */
    public void doLoadSync(int page,RequestResultListener rl) {
        NotificationAPI.getNoticeNew(page, rl, TAG);
    }

    @Override
    public void refreshDataFromNet() {
        mPage = 0;
        doLoadSync(mPage, mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean db) {
        super.onDataRefreshOKFromNet(db);
        // A null result skips merging and caching, but the unread count is reset anyway.
        if(db != null){
            refreshMorePageData((List<Notification>) db.mData);
            // Writes to slot 2, the same slot that loadDataFromCache reads.
            PageJsonOption.getInstance().save(db.json, 2);
        }
        NotiMsgData.getInstance().resetNotiCount();
    }

    @Override
    protected void loadDataFromCache() {
        String json = PageJsonOption.getInstance().find(2);
        if (!TextUtils.isEmpty(json)) {
            // The base-class flag is only cleared when cached JSON exists. With no cache, nothing
            // here changes.
            isExecuteLoadData = false;
            DataBean db = NotificationAPI.parseNotis(json);
            onDataLoadOKFromCache(db.mData);
        }
    }

    @Override
    protected void onDataLoadOKFromCache(Object data) {
        getLoadingBar().setVisibility(View.GONE);
        releaseOnReloadListener();
        if(data != null){
            List<Notification> datas = (List<Notification>) data;
            // The rows are copied into a fresh list, so later merges and removals change mData and
            // not the parsed list.
            if(datas.size() >= 0){
                mData = new ArrayList<Notification>();
                mData.addAll(datas);
            }
            setEmptyView();
            setLoadMoreEnable();
            // Cached rows are all marked read before the refresh. That way only rows merged in
            // from the network can show as unread.
            for(int i = 0; i < mData.size(); i++){
                mData.get(i).setHasRead();
            }
            // Starts the network refresh once the cached data is on screen.
            startRefresh();
        }else{
            setLoadMoreEnable(false);
        }
        refreshListView();
        // Runs on a background thread, so it does not block this callback.
        clearNotis();
        mHasLoadFlag = true;
        // The listener is called without a null check, so setOnNoReadNotiListener must be called
        // before any load completes.
        mNoReadNotiListener.onNoReadNoti();
    }

    @Override
    public void loadDataFromNet() {
        // Uses the current mPage, which is 0 unless load-more has advanced it.
        mIsRefresh = true;
        doLoadSync(mPage,mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        // data itself must be non-null. A null mData turns load-more off.
        if(data.mData != null){
            List<Notification> datas = (List<Notification>) data.mData;
            if(datas.size() >= 0){
                mData = new ArrayList<Notification>();
                mData.addAll(datas);
            }
            setEmptyView();
            setLoadMoreEnable();
            if(!mIsRefresh){
                for(int i = 0; i < mData.size(); i++){
                    mData.get(i).setHasRead();
                }
                startRefresh();
            }else{
                // Saves to slot 2 for the next cache load.
                PageJsonOption.getInstance().save(data.json, 2);
            }
        }else{
            setLoadMoreEnable(false);
        }
        refreshListView();
        clearNotis();
        mHasLoadFlag = true;
        mNoReadNotiListener.onNoReadNoti();

        // The analytics event is sent on each completed network load, whether or not rows came
        // back.
        MobclickAgent.onEvent(getContext(),"VIEW_NOTIFICATION");

        PushNotiStore.clear();
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        // Pre-increment: when mPage is 0, this requests page 1 and leaves mPage at 1 for the next
        // call.
        doLoadSync(++mPage, mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean data) {
        super.onDataLoadMoreOKFromNet(data);
        if(data.mData != null){
            List<Notification> datas = (List<Notification>) data.mData;
            // Rows are appended only when a list already exists and the page is non-empty.
            if(mData != null && datas.size() > 0){
                mData.addAll(datas);
            }
            // Unlike setLoadMoreEnable(), this keeps load-more on for any non-empty page, with no
            // 10-row threshold.
            if(mData != null && datas.size() > 0){
                setLoadMoreEnable(true);
            }else{
                setLoadMoreEnable(false);
            }
        }else{
            setLoadMoreEnable(false);
        }
        refreshListView();
    }

    /**
     * Merges a refreshed page into mData by finding the current first row's id in the result.
     * Example: mData ids [9,8,7] and result ids [11,10,9,8]. Id 9 is found at index 2, so [11,10]
     * is prepended, giving [11,10,9,8,7].
     */
    private void refreshMorePageData(List<Notification> result){
        int listIndex = -1;
        if(result != null){
            int resultSize = result.size();
            if (mData != null && mData.size() > 0) {
                long sId = mData.get(0).getId();
                for (int i = 0; i < resultSize; i++) {
                    if (result.get(i).getId() == sId) {
                        listIndex = i;
                        break;
                    }
                }
            }

            // An index of 0 (nothing new) or -1 (id not found, or mData empty) falls through to
            // replacing the data wholesale.
            if (listIndex > 0) {
                // subList is a view of result, and addAll copies its elements into mData at the
                // front.
                List<Notification> addList = result.subList(0, listIndex);

                ((IAdapter) getListAdapter()).addDataByIndex(addList, 0);
            } else {
                ((IAdapter) getListAdapter()).setData(result);
            }
        }

        // Removes every type-101 row. After each removal, size and i step back so the element that
        // shifted into slot i is not skipped. Example: [a,b,c] where a and b are type 101.
        // Removing a at i=0 makes i -1 then 0 again, so b is checked next.
        if(mData != null && mData.size() > 0){
            int size = mData.size();
            for(int i = 0 ; i < size ; i++){
                if(mData.get(i).getType() == 101){
                    mData.remove(i);
                    size--;
                    i--;
                }
            }
        }
        refreshListView();

        // Same setup as setEmptyView, except the title text has no trailing question mark.
        if(mData == null || mData.size() == 0){
            initEmptyView(Tool.dip2px(180), R.drawable.empty_nomessage, getString(R.string.empty_no_noti), 0);
            getEmptyView().setTitleText("没有收到通知");
            getEmptyView().setDescribeTextSize(12.2f);
            getEmptyView().setImageIconVisibility(View.GONE);
            getEmptyView().setBackgroundColor(getColor(R.color.transparent));
            getEmptyView().setLayoutBackgroundColor(getColor(R.color.transparent));
        }else{
            hideEmptyView();
        }
    }

    /**
     * Clears chat notifications on a separate HiThread. Any exception is printed and swallowed, so
     * a failure does not affect the page.
     */
    private void clearNotis() {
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
    }

    /**
     * Load-more is on only when there are 10 or more rows. For example, 9 rows turns it off.
     */
    private void setLoadMoreEnable(){
        if(mData != null && mData.size() >= 10){
            setLoadMoreEnable(true);
        }else{
            setLoadMoreEnable(false);
        }
    }

    private void setEmptyView(){
        if(mData == null || mData.size() == 0){
            initEmptyView(Tool.dip2px(180), R.drawable.empty_nomessage, getString(R.string.empty_no_noti), 0);
            getEmptyView().setTitleText("没有收到通知?");
            getEmptyView().setDescribeTextSize(12.2f);
            getEmptyView().setImageIconVisibility(View.GONE);
            getEmptyView().setBackgroundColor(getColor(R.color.transparent));
            getEmptyView().setLayoutBackgroundColor(getColor(R.color.transparent));
        }else{
            hideEmptyView();
        }
    }

    /**
     * Holds no data of its own. Every method reads or writes the outer page's mData.
     */
    class IAdapter extends BaseAdapter {


        public void addDataByIndex(List<Notification> list, int index) {
            // Does nothing if either list is null.
            if (mData != null && list != null) {
                mData.addAll(index, list);
            }
        }

        public void setData(List<Notification> result) {
            // Keeps the given list itself, not a copy, so later edits to mData also change that
            // list.
            mData = result;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, not the notification id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A recycled row carries its holder in its tag, which avoids repeating the view
            // lookups.
            if (convertView != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflateView(R.layout.lvi_notification,null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }

            final Notification noti = (Notification) getItem(position);

            // Unread rows get the yellow background, and read rows get the default one.
            vh.mNotiItem
                    .setBackgroundResource(noti.isRead() ? R.drawable.bg_lvi_default : R.drawable.bg_lvi_yellow_default);
            ImageLoader.loadImage(noti.getSenderAvatar(), vh.mAvatar,
                    new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);

            // A new listener is set on every bind, so a recycled row always opens the sender of
            // the notification it currently shows.
            vh.mAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final LoadingDialog loadingDialog = new LoadingDialog(mContext);
                    loadingDialog.show();
                    getUserInfo(noti.getSenderId(), loadingDialog);
                }
            });

            vh.mGenTime.setText(ZZTool.timeDateFmt(noti.getAddTime()));

            // Because rows are recycled, visibility is set in both branches so a badge does not
            // carry over from a previous row.
            if(noti.getSenderId() == 676501L){
                vh.mAvatarV.setVisibility(View.VISIBLE);
            }else{
                vh.mAvatarV.setVisibility(View.GONE);
            }

            // The sender's nickname is shown in the darker color, then the message in the lighter
            // color with every copy of the nickname removed. Example: nickname "Ann" and message
            // "Ann liked it" give "Ann", then a non-breaking space, then " liked it".
            String msg = "<font color=#575b66>" + noti.getSenderNickName() + "</font><font color=#adb2bb>"
                    + "&nbsp;" + noti.getMessage().replace(noti.getSenderNickName(), "") + "</font>";

            vh.mMessage.setText(Html.fromHtml(msg));

            // Hidden by default. Only the new-follower case shows it again.
            vh.mFromAvatar.setVisibility(View.GONE);
            switch (noti.getType()) {
                case Notification.TYPE_AUCTION_LIKE:
                case Notification.TYPE_READ_LIKE:
                case Notification.TYPE_MIND_LIKE:
                case Notification.TYPE_TEAM_COMMENT_PROP:
                case Notification.TYPE_FIGHT_LIKE:
                case Notification.TYPE_HELP_LIKE:
                    vh.mCmt.setVisibility(View.GONE);
                    resetMindNote(vh, noti);
                    break;
                case Notification.TYPE_AUCTION_COMMENT:
                case Notification.TYPE_AUCTION_AT:
                case Notification.TYPE_MIND_COMMENT:
                case Notification.TYPE_MIND_AT:
                case Notification.TYPE_READ_COMMENT:
                case Notification.TYPE_READ_AT:
                case Notification.TYPE_FIGHT_COMMENT:
                case Notification.TYPE_FIGHT_AT:
                case Notification.TYPE_HELP_COMMENT:
                case Notification.TYPE_HELP_AT:
                case Notification.TYPE_TEAM_COMMENT_COMMENT:
                case Notification.TYPE_TEAM_COMMENT_AT:
                    String comment = noti.getComment();

                    // An empty or null comment still shows the comment line, with the
                    // deleted-comment string instead of the comment.
                    if (!TextUtils.isEmpty(comment)){
                        vh.mCmt.setVisibility(View.VISIBLE);
                        // Smileys are drawn at the note text size divided by 1.1. For example,
                        // 22px text gives 20px smileys.
                        vh.mCmt.setText(SmileyParser.replace(noti.getComment(),vh.mMindText.getTextSize() / 1.1f));
                    }else{
                        vh.mCmt.setVisibility(View.VISIBLE);
                        vh.mCmt.setText(getString(R.string.cmt_had_delete));
                    }

                    resetMindNote(vh, noti);
                    break;
                // New-follower rows show the current user's avatar on the right instead of a note,
                // and hide the comment.
                case Notification.TYPE_NEW_FOLLOWER:
                    vh.mFromAvatar.setVisibility(View.VISIBLE);
                    vh.mMindText.setVisibility(View.GONE);
                    vh.mMindImg.setVisibility(View.GONE);
                    vh.mCmt.setVisibility(View.GONE);
                    ImageLoader.loadImage(ZZUser.getMe().getAvatarSmall(), vh.mFromAvatar,
                            new ImageUtil.ClipRect(Tool.dip2px(48), Tool.dip2px(48)), true);
                    if(ZZUser.getMe().getId() == 676501L){
                        vh.mRightAvatarV.setVisibility(View.VISIBLE);
                    }else{
                        vh.mRightAvatarV.setVisibility(View.GONE);
                    }
                    break;
            }
            return convertView;
        }

        /**
         * The image takes priority over text. When both are empty, the deleted placeholder text is
         * shown instead.
         */
        private void resetMindNote(ViewHolder vh, Notification noti) {
            String mindNote = noti.getMindNote();
            String mindImage = noti.getMindImage();
            if (!TextUtils.isEmpty(mindImage)) {
                vh.mMindText.setVisibility(View.GONE);
                vh.mMindImg.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(noti.getMindImage(), vh.mMindImg);
            } else if (!TextUtils.isEmpty(mindNote)) {
                vh.mMindImg.setVisibility(View.GONE);
                vh.mMindText.setVisibility(View.VISIBLE);
                vh.mMindText.setText(SmileyParser.replace(mindNote,vh.mMindText.getTextSize() / 1.1f));
            } else {
                showEmptyNote(vh, R.string.prop_had_delete);
            }
        }

        /**
         * Shows the given string resource in the note text slot and hides the image.
         */
        private void showEmptyNote(ViewHolder vh, int stringIds) {
            vh.mMindText.setVisibility(View.VISIBLE);
            vh.mMindText.setText(getString(stringIds));
            vh.mMindImg.setVisibility(View.GONE);
        }

       /**
        * Its fields are filled by ButterKnife.bind, using the row binder, when a row is first
        * inflated.
        */
       class ViewHolder{
            @BindView(R.id.noti_item)           LinearLayout mNotiItem;
            @BindView(R.id.avatar)              ImageView    mAvatar;
            @BindView(R.id.avatar_auth_v)       ImageView    mAvatarV;
            @BindView(R.id.gen_time)            TextView     mGenTime;
            @BindView(R.id.message)             TextView     mMessage;
            @BindView(R.id.noti_cmt)            TextView     mCmt;
            @BindView(R.id.noti_from_content)   TextView     mMindText;
            @BindView(R.id.noti_from_avatar)    ImageView    mFromAvatar;
            @BindView(R.id.right_avatar_auth_v) ImageView    mRightAvatarV;
            @BindView(R.id.noti_from_pic)       ImageView    mMindImg;

            public ViewHolder(View view){
                ButterKnife.bind(this, view);
            }
       }
    }


    public void setOnNoReadNotiListener(NotificationPagerPage.OnNoReadNotiListener l){
        mNoReadNotiListener = l;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
