/*
 * Shows a single mind note in a list with refresh and load-more turned off, then gives the list's
 * adapter an auction key. The note comes from the application's transporter, not from a request.
 * The key comes from the intent extra on a normal open, or is fetched by activity id and formatted
 * add time when the page is opened from a push notification. When the adapter reports a deletion,
 * the page returns RESULT_OK with the deleted note id and finishes.
 */
package com.ralneria.zz.events.auctionActivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.api.API;
import com.ralneria.zz.events.auctionActivity.adapter.AuctionMindNoteAdapter;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.auctionActivity.entity.AuctionMindNote;
import com.ralneria.zz.events.auctionActivity.entity.gameresult.AuctionKey;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AuctionCommunityDetailPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = "AuctionCommunityDetailPage";
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_FROM_NOTIPAGE = "from_notipage";
    private Context mContext;
    private BetterListView mListView;
    private AuctionKey key;
    private boolean isFromNotiPage;

    public AuctionCommunityDetailPage(Context context) {
        super(context, false);
        mContext = context;
    }


    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // An absent extra leaves key null, which the non-notification branch of loadDataFromNet
        // checks before handing it to the adapter.
        key = (AuctionKey) getIntent().getSerializableExtra(EXTRA_KEY);
        isFromNotiPage = getIntent().getBooleanExtra(EXTRA_FROM_NOTIPAGE, false);
    }

    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);
        setListViewRefreshable(false);
        setLoadMoreEnable(false);

        ((AuctionMindNoteAdapter) getListAdapter()).setOnDeleteNoteListener(new AuctionMindNoteAdapter.OnDeleteNoteListener() {
            @Override
            public void showAddImgNoteBtn(long deletedMindNoteId) {
            }

            // Deleting the shown note ends this page; the result carries the "delete" flag and the
            // note id so the launching screen can act on that note.
            @Override
            public void onExitDetailPage(long deletedMindNoteId) {
                Intent intent = new Intent();
                intent.putExtra("delete", true);
                intent.putExtra("deletedMindNoteId", deletedMindNoteId);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public DataBean parseData(String result) {
        return AuctionAPI.parseActivityNoteDetail(result);
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // The bean is built here with its flag set to true, so the note is shown through
        // onDataLoadOKFromNet without any request for the note itself.
        DataBean bean = new DataBean(true, "");

        // The returned note is used without a null check, so the transporter must supply a note
        // whenever this page loads.
        AuctionMindNote auctionMindNote = ((ZZApplication) ((Activity) mContext).getApplication()).getAuctionMindNoteTransporter().pop();
        // pubDate is computed once and reused as the map key in the callback, so fetched keys are
        // stored under the same formatted add time the request sends.
        final String pubDate = ZZTool.timeFmtFromSecByDivider(auctionMindNote.getAddTime());
        List<AuctionMindNote> curData = new ArrayList<>();
        curData.add(auctionMindNote);
        bean.mData = curData;

        // No asynchronous load is pending for the note, so the loading bar is hidden directly.
        getLoadingBar().setVisibility(View.GONE);
        onDataLoadOKFromNet(bean);

        // 从PushNoti跳转到这里，需要从网络载入
        if (isFromNotiPage) {
            // On success the "key" field is read as a JSON array, and each entry becomes a string.
            // The list is stored in a new AuctionKey under pubDate, which then replaces the
            // adapter's key. A failed flag or a request error leaves the note shown without keys.
            AuctionAPI.getCurKey(auctionMindNote.getActivityId(), ZZTool.timeFmtFromSecByDivider(auctionMindNote.getAddTime()), new RequestResultListener() {
                @Override
                public void requestSuccess(String result) {
                    DataBean bean = API.aParse(result, "key");
                    if (bean.mFlag) {
                        List<String> keyList = new ArrayList<String>();
                        JSONArray ja = (JSONArray) bean.mData;
                        for (int i = 0; i < ja.length(); i++) {
                            keyList.add(ja.optString(i));
                        }

                        AuctionKey key = new AuctionKey();
                        key.getListMap().put(pubDate, keyList);
                        ((AuctionMindNoteAdapter) getListAdapter()).setKey(key);
                    }
                }

                @Override
                public void requestError(VolleyError error) {

                }
            }, AuctionCommunityDetailPage.class.getSimpleName());
        } else {
            // 数据传递由intent完成
            if (key != null) {
                ((AuctionMindNoteAdapter) getListAdapter()).setKey(key);
            }
        }
    }

    @Override
    public void onDataLoadOKFromNet(DataBean bean) {
        super.onDataLoadOKFromNet(bean);
        // A null list is skipped; otherwise the list replaces the adapter data because
        // clearOldData is true.
        if (bean.mData != null) {
            setPageData((List<AuctionMindNote>) bean.mData, true);
        }
    }

    /**
     * Load-more is turned off in both branches, so this page never pages. Empty or null input
     * leaves the adapter data as it was, but the list is still refreshed.
     */
    private void setPageData(List<AuctionMindNote> data, boolean clearOldData) {
        if (data != null && data.size() > 0) {
            List<AuctionMindNote> curData = ((AuctionMindNoteAdapter) getListAdapter()).getData();
            if (curData == null || curData.size() == 0 || clearOldData) {
                ((AuctionMindNoteAdapter) getListAdapter()).setData(data);
            } else {
                curData.addAll(data);
            }
            setLoadMoreEnable(false);
        } else {
            setLoadMoreEnable(false);
        }
        refreshListView();
    }

    @Override
    public View createView() {
        mListView = createListView();
        addListViewHeader();
        return mListView;
    }

    @Override
    public void addListViewHeader() {
        // The header is a transparent 10dp spacer above the note. createView assigns mListView
        // before calling this method, and this method adds the header to that field.
        View mHeaderView = new View(getContext());
        mHeaderView.setBackgroundColor(getColor(R.color.transparent));
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(10)));
        mListView.addHeaderView(mHeaderView);
    }

    @Override
    public BetterListView createListView() {
        return (BetterListView) inflateView(R.layout.page_better_listview, null);
    }

    @Override
    public BetterListView getListView() {
        return mListView;
    }

    @Override
    public BaseAdapter createListAdapter() {
        // The adapter is tagged with this page's class name, the same tag this page passes with
        // its key request.
        return new AuctionMindNoteAdapter(getContext(), true, false, AuctionCommunityDetailPage.class.getSimpleName());
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), getString(R.string.detail));
    }
}
