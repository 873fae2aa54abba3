/*
 * Shows a single note in a list that neither refreshes nor pages, taking the note from a
 * transporter held by the application instead of from a request. loadDataFromNet pops the note,
 * wraps it in a one-item list and passes it straight to onDataLoadOKFromNet, which gives it to the
 * ACTMindNoteAdapter through setPageData. When the page was opened from a notification, a separate
 * share-info request runs alongside and later fills in the adapter's activity and university
 * names.
 */
package com.ralneria.zz.events.fightingactivity.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.fightingactivity.entity.ACTMindNote;
import com.ralneria.zz.events.fightingactivity.entity.ACTShare;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.ACTMindNoteAdapter;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ACTCmtyDetailPage extends AsyncLoadBetterListViewPage {
    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notifition";
    private static final String TAG = ACTCmtyDetailPage.class.getSimpleName();
    private BetterListView mListView;
    private boolean isFromNotifition;
    private Context mContext;

    public ACTCmtyDetailPage(Context context) {
        super(context, false);
        this.mContext = context;
    }

    @Override
    public void analyzeIntent() {
        isFromNotifition = getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
    }

    @Override
    protected void initView() {
        super.initView();
        getListView().setDivider(null);
        setListViewRefreshable(false);
        setLoadMoreEnable(false);
    }

    @Override
    public DataBean parseData(String json) {
        return ACTAPI.parseActivityNoteDetail(json);
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();

        // A successful bean is built locally; no request is made for the note itself.
        DataBean bean = new DataBean(true, "");
        // The context must be an Activity for this cast. The popped note can be null; the list
        // then holds one null entry, which still has size 1 and reaches the adapter.
        ACTMindNote actMindNote = ((ZZApplication) ((Activity) mContext).getApplication()).getActMindNoteTransporter().pop();
        List<ACTMindNote> curData = new ArrayList<ACTMindNote>();
        curData.add(actMindNote);
        bean.mData = curData;
        getLoadingBar().setVisibility(View.GONE);

        // The share lookup runs only for notification entries that have a note. It completes
        // later, updating the adapter only when status is 0, and request errors are ignored.
        if (isFromNotifition && actMindNote != null) {
            //来自消息进入页面
            ACTAPI.getShareInfo(actMindNote.getActivityId(), actMindNote.getUser().getId(), new RequestResultListener() {
                @Override
                public void requestSuccess(String json) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        // "data" is parsed before status is checked, so a reply without a data
                        // object throws JSONException, which is only printed.
                        ACTShare share = new ACTShare(jo.getJSONObject("data"));
                        int status = jo.getInt("status");
                        boolean isSuccessful = status == 0;
                        if (isSuccessful) {
                            //设置actname,universityname
                            ((ACTMindNoteAdapter) getListAdapter()).setActivityName(share.getActivityName());
                            ((ACTMindNoteAdapter) getListAdapter()).setUniversityName(share.getUniversityName());

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void requestError(VolleyError e) {

                }
            }, TAG);
        }

        // Called directly, so the note is shown at once without waiting for the share request.
        onDataLoadOKFromNet(bean);


    }

    @Override
    public void onDataLoadOKFromNet(DataBean bean) {
        super.onDataLoadOKFromNet(bean);

        if (bean.mData != null) {
            setPageData((List) bean.mData, true);
        }
    }

    private void setPageData(List<ACTMindNote> data, boolean clearOldData) {
        if (data != null && data.size() > 0) {

            List<ACTMindNote> curData = ((ACTMindNoteAdapter) getListAdapter()).getData();
            // The adapter's data is replaced when it is empty or clearOldData is true, and
            // appended to otherwise; load-more ends up disabled on both branches.
            if (curData == null || curData.size() == 0 || clearOldData)
                ((ACTMindNoteAdapter) getListAdapter()).setData(data);
            else
                curData.addAll(data);
            setLoadMoreEnable(false);
        } else {
            setLoadMoreEnable(false);
        }
        refreshListView();

    }

    @Override
    public View createView() {
        mListView = createListView();
        // The spacer header is added here because the page builds its own list view rather than
        // using the base createView.
        addListViewHeader();
        return mListView;
    }

    @Override
    public void addListViewHeader() {
        // A transparent spacer 10dp tall, added as a list header so the note sits below the title.
        View mHeaderView = new View(getContext());
        mHeaderView.setBackgroundColor(getColor(R.color.transparent));
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(10)));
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
        return new ACTMindNoteAdapter(getContext(), true, false, TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), getString(R.string.detail));
    }
}
