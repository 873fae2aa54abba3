/*
 * Shows the one note that a notification points to, in a list with refresh and load-more turned
 * off. The notification arrives as a parcelable argument. getBundleParams reads its ids and add
 * time and folds its like/comment/at type into one grouped type, closing the screen when the info
 * or that type is missing. createListAdapter and loadData both read that grouped type: loadData
 * picks the endpoint, parseData turns every response into mind feeds, and onDataLoadOk either
 * fills the adapter at once or, for read and auction notes, first makes a second request for share
 * details.
 */
package com.ralneria.zz.semsg.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.API;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.base.fragment.AppBaseListFragment;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.entity.gameresult.AuctionKey;
import com.ralneria.zz.events.doublehundredactivity.api.DoubleAPI;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.payactivity.api.PAYAPI;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.semsg.adapter.MindAdapter;
import com.ralneria.zz.semsg.entity.NotiInfo;
import com.ralneria.zz.semsg.entity.Notification;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.ZZTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotiDetailFragment extends AppBaseListFragment {

    public static final String EXTRA_NOTI_INFO = "extra_noti_info";
    private static final String TAG = "NotiDetailFragment";

    /**
     * Grouped type from getType: one of the six grouped Notification types, or -1. It selects the
     * adapter mode, the endpoint and whether a share lookup runs.
     */
    private int mType;
    /**
     * Add time of the notification, formatted by ZZTool both for the auction key request and for
     * matching the returned keys in combineKey.
     */
    private long mAddTime;

    private NotiInfo mNotiInfo;
    /**
     * The notification's own id, sent as the note id to every endpoint.
     */
    private long mMindNoteId;
    /**
     * Only the team endpoint uses it.
     */
    private int mArticleId;

    /**
     * Puts the info in the arguments so getBundleParams can read it back under EXTRA_NOTI_INFO.
     */
    public static NotiDetailFragment newInstance(NotiInfo notiInfo) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_NOTI_INFO, notiInfo);
        NotiDetailFragment notiDetailFrag = new NotiDetailFragment();
        notiDetailFrag.setArguments(args);
        return notiDetailFrag;
    }

    @Override
    protected void getBundleParams(Bundle arguments) {
        mNotiInfo = arguments.getParcelable(EXTRA_NOTI_INFO);
        // With no info there is nothing to load, so the screen pops itself off the back stack at
        // once.
        if (mNotiInfo == null){
            getFragmentManager().popBackStackImmediate();
            return;
        }
        mArticleId = mNotiInfo.getArticleId();
        mMindNoteId = mNotiInfo.getId();
        mAddTime = mNotiInfo.getAddTime();
        mType = getType(mNotiInfo.getType());
        // A -1 type matches no case in loadData, so the screen is closed instead of loading
        // nothing.
        if (mType == -1){
            getFragmentManager().popBackStackImmediate();
        }
    }

    // Maps a notification type to the detail type used by the adapter and loader; -1 if unsupported
    private int getType(int notiType){
        // Any value not listed in the cases below keeps -1.
        int type = -1;
        switch (notiType){
            case Notification.TYPE_AUCTION_LIKE :
            case Notification.TYPE_AUCTION_COMMENT :
            case Notification.TYPE_AUCTION_AT :
                type = Notification.TYPE_AUCTION;
                break;

            case Notification.TYPE_MIND_LIKE :
            case Notification.TYPE_MIND_COMMENT :
            case Notification.TYPE_MIND_AT :
                type = Notification.TYPE_MIND;
                break;

            case Notification.TYPE_READ_LIKE :
            case Notification.TYPE_READ_COMMENT :
            case Notification.TYPE_READ_AT :
                type = Notification.TYPE_READ;
                break;

            case Notification.TYPE_FIGHT_LIKE :
            case Notification.TYPE_FIGHT_COMMENT :
            case Notification.TYPE_FIGHT_AT :
                type = Notification.TYPE_FIGHT;
                break;

            case Notification.TYPE_HELP_LIKE :
            case Notification.TYPE_HELP_COMMENT :
            case Notification.TYPE_HELP_AT :
                type = Notification.TYPE_HELP;
                break;

            case Notification.TYPE_TEAM_COMMENT_PROP :
            case Notification.TYPE_TEAM_COMMENT_COMMENT :
            case Notification.TYPE_TEAM_COMMENT_AT :
                type = Notification.TYPE_TEAM;
                break;

        }
        return type;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        // The detail comes from a single loadData call, so pull-to-refresh and paging are both
        // switched off.
        setRefreshable(false);
        setLoadMoreEnable(false);
    }

    @Override
    protected BaseAdapter createListAdapter() {
        // The adapter is built with the grouped type, so it depends on getBundleParams having
        // already set mType.
        return new MindAdapter(getContext(), mType, TAG);
    }

    @Override
    protected DataBean parseData(String data) {
        // Every endpoint's response goes through the same mind-note detail parser, whatever mType
        // is.
        return MindNoteAPI.parseMindNoteDetailsNew(data);
    }

    @Override
    protected void loadData() {
        // Each grouped type calls a different API with the shared load listener. TYPE_TEAM also
        // needs the article id.
        switch (mType){
            case Notification.TYPE_AUCTION :
                AuctionAPI.getAuctionNote(mMindNoteId, mLoadResultListener, TAG);
                break;
            case Notification.TYPE_MIND :
                MindNoteAPI.getMindNote(mMindNoteId, mLoadResultListener, TAG);
                break;
            case Notification.TYPE_READ :
                ReadAPI.getStudyNote(mMindNoteId, mLoadResultListener, TAG);
                break;
            case Notification.TYPE_FIGHT :
                ACTAPI.getActivityNoteDetail(mMindNoteId, mLoadResultListener, TAG);
                break;
            case Notification.TYPE_HELP :
                PAYAPI.getWaresNote(mMindNoteId, mLoadResultListener, TAG);
                break;
            case Notification.TYPE_TEAM :
                DoubleAPI.getArticleMindNote(mArticleId, mMindNoteId, mLoadResultListener, TAG);
                break;
        }
    }

    @Override
    protected void onDataLoadOk(DataBean d) {
        super.onDataLoadOk(d);
        // Expects at least one feed. The first feed's note supplies the activity id for the share
        // lookup.
        List<MindFeed> mindNotes = (List<MindFeed>) d.mData;
        MindFeed feed = mindNotes.get(0);
        // Read and auction notes fill the adapter only after a second request succeeds. If that
        // request errors or its flag is false, the list stays unfilled.
        if (mType == Notification.TYPE_READ){
            getReadShareDetail(feed.getMindNote().getActivityId(), mindNotes);
        }else if (mType == Notification.TYPE_AUCTION){
            getAuctionShareDetail(feed.getMindNote().getActivityId(), mindNotes);
        }else{
            // Other types show the notes with no share title or image.
            MindAdapter adapter = (MindAdapter) getListAdapter();
            adapter.setData(mindNotes);
            refreshListView();
        }
    }

    private void getAuctionShareDetail(int activityId, final List<MindFeed> mindNotes){
        // The formatted add time is sent as the date, and the same string later keys the map that
        // combineKey searches.
        AuctionAPI.getCurKey(activityId, ZZTool.timeFmtFromSecByDivider(mAddTime), new RequestResultListener() {
            @Override
            public void requestSuccess(String resultMsg) {
                // aParse pulls the "key" field, and mData is then read as a JSONArray of words.
                DataBean d = API.aParse(resultMsg, "key");
                if (d.mFlag){
                    List<String> keyList = new ArrayList<>();
                    JSONArray ja = (JSONArray) d.mData;
                    // optString keeps one entry per array slot, even for values that are not
                    // strings.
                    for (int i = 0 ; i < ja.length() ; i++){
                        keyList.add(ja.optString(i));
                    }

                    AuctionKey auctionKey = new AuctionKey();
                    String pubDate = ZZTool.timeFmtFromSecByDivider(mAddTime);
                    // The map holds only this one date, so combineKey matches it on its first
                    // pass.
                    auctionKey.getListMap().put(pubDate, keyList);

                    String shareTitle = combineKey(auctionKey);

                    MindAdapter adapter = (MindAdapter) getListAdapter();
                    // Auction shares carry only the built title and no image.
                    adapter.setData(mindNotes, shareTitle, "");
                    refreshListView();
                }
            }

            @Override
            public void requestError(VolleyError error) {
            }
        }, TAG);
    }

    /**
     * Finds the entry whose date equals the formatted add time. It joins that entry's words inside
     * full-width brackets after a fixed prefix and appends a fixed question. For example, keys [a,
     * b, c] give 用【a,b,c】 followed by that sentence. When no date matches, the result is empty.
     */
    private String combineKey(AuctionKey keyString){
        StringBuilder sb = new StringBuilder();
        Map<String, List<String>> listMap = keyString.getListMap();
        Iterator<Map.Entry<String, List<String>>> iter = listMap.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry<String, List<String>> entry = iter.next();
            String date = entry.getKey();
            List<String> keyList = entry.getValue();

            if (ZZTool.timeFmtFromSecByDivider(mAddTime).equals(date)){
                sb.append("用【");
                for (int i = 0 ; i < keyList.size() ; i++){
                    sb.append(keyList.get(i));
                    // Adds a comma between words only, never after the last one.
                    if (i != keyList.size() - 1){
                        sb.append(",");
                    }
                }
                sb.append("】");
                sb.append("三个词可以画出脑洞多大的作品？");
                // Only the first matching date is used.
                break;
            }
        }
        return sb.toString();
    }

    public void getReadShareDetail(int activityId, final List<MindFeed> mindNotes){
        ReadAPI.getShareContent( activityId, new RequestResultListener(){
            @Override
            public void requestSuccess(String d) {
                try {
                    // A malformed response, or one without its data or activity object, reaches the
                    // catch below.
                    JSONObject jo = new JSONObject(d);
                    JSONObject data = jo.getJSONObject("data");
                    JSONObject activityJo = data.getJSONObject("activity");

                    // optString lets a missing title or image through, while the data and activity
                    // objects above are required.
                    String shareTitle = activityJo.optString("book_title");
                    String shareImage = activityJo.optString("share_image");

                    MindAdapter adapter = (MindAdapter) getListAdapter();
                    adapter.setData(mindNotes, shareTitle, shareImage);
                    refreshListView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {

            }
        }, TAG);
    }

    @Override
    protected BaseTemplate createTemplate() {
        // Title bar labelled with the detail string resource.
        return new TitleBannerTemplate(getActivity(), getString(R.string.detail));
    }
}
