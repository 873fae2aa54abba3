/*
 * Lists the signed-in user's own mind notes for one pact, page by page, under a header that shows
 * check-in statistics and pact notices. The pact id from the intent is used by every request and
 * by the adapter. A refresh resets the page counter, a plain load reuses it and a load-more
 * advances it. After each batch, setPageData decides whether more pages may be requested.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.db.option.PageJsonOption;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.events.contractactivity.adapter.ContractMindFeedAdapter;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractCheckinStatis;
import com.ralneria.zz.events.contractactivity.entity.ContractNotice;
import com.ralneria.zz.events.contractactivity.header.ContractUserHeader;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class ContractUserPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = "ContractUserPage";
    /**
     * Read from the "pactId" extra; -1 when the extra is absent.
     */
    private int mPactId;

    public ContractUserPage(Context context, boolean isAddHeader) {
        super(context, isAddHeader);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mPactId = getIntent().getIntExtra("pactId", -1);
    }

    @Override
    public void addListViewHeader() {
        super.addListViewHeader();
        // The header is created here, and the notice and check-in callbacks write to this field,
        // so those requests rely on this method having run first.
        header = new ContractUserHeader(getActivity());
        getListView().addHeaderView(header);
    }

    @Override
    protected void initView() {
        super.initView();
        ((ContractMindFeedAdapter) getListAdapter()).setHideComplaint(true);
    }

    private ContractUserHeader header;

    @Override
    protected void initOthers() {
        super.initOthers();
        // Notices and check-in statistics are requested in parallel. The list view is set visible
        // only when the check-in statistics succeed; the error callback changes nothing.
        getNotice();
        ContractAPI.getCheckinStatis(mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean result = ContractAPI.parseCheckinStatis(json);
                ContractCheckinStatis contractCheckinStatis = (ContractCheckinStatis) result.mData;
                header.updateCheckinStatis(contractCheckinStatis);
                getListView().setVisibility(View.VISIBLE);
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, "ContractHomePage");
        ((ContractMindFeedAdapter) getListAdapter()).setPactId(mPactId);
    }


    private void getNotice() {
        // Also rerun from onActivityResult. A null list is passed to the header as null rather
        // than skipped.
        ContractAPI.getNotice(mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                Log.e("getNotice", "getNotice =" + json);
                DataBean dataBean = ContractAPI.parseGetNotice(json);
                List<ContractNotice> list = (List<ContractNotice>) dataBean.mData;
                if (list != null) {
                    header.updateNotice(list);
                } else {
                    header.updateNotice(null);
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, "ContractHomePage");
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new ContractMindFeedAdapter(getContext(), false, true, "ContractUserPage");
    }

    @Override
    public DataBean parseData(String json) {
        return MindNoteAPI.parseMindNoteDetails(json);
    }

    /**
     * Next page to request, starting at 1; only load-more increments it.
     */
    private int page = 1;

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        // A refresh always starts again from the first page and answers through the shared refresh
        // listener.
        page = 1;
        ContractAPI.getUserMindNotes(page, ZZUser.getMe().getId(), mPactId, mRefreshResultListener, "ContractUserPage");
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean data) {
        super.onDataRefreshOKFromNet(data);
        if (data != null && data.mFlag && ZZUser.getMe().getId() == ZZUser.getMe().getId()) {
            // On a successful response the raw JSON is also stored through PageJsonOption before
            // the list is replaced; otherwise only the list view is redrawn with its current data.
            PageJsonOption.getInstance().save(data.json, 4);
            setPageData((List<MindFeed>) data.mData, false);
        } else {
            refreshListView();
        }
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // Uses the current page without resetting it. On error the loading bar is hidden.
        ContractAPI.getUserMindNotes(page, ZZUser.getMe().getId(), mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                getLoadingBar().setVisibility(View.GONE);
                final DataBean data = parseData(json);
                onDataLoadOKFromNet(data);
            }

            @Override
            public void requestError(VolleyError error) {
                getLoadingBar().setVisibility(View.GONE);
                refreshListView();
            }
        }, "ContractUserPage");
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);
        // A plain load replaces the list contents rather than appending to them.
        setPageData((List<MindFeed>) data.mData, false);
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        // The counter advances before the request and steps back if the request fails.
        page++;
        // requestedPage lets the error path undo only its own increment. If a later load-more has
        // already moved page on, page is left as it is: requests for 2 then 3, with 2 failing,
        // keep page at 3.
        final int requestedPage = page;
        ContractAPI.getUserMindNotes(page, ZZUser.getMe().getId(), mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                mLoadMoreResultListener.requestSuccess(json);
            }

            @Override
            public void requestError(VolleyError error) {
                if (page == requestedPage) {
                    page--;
                }
                mLoadMoreResultListener.requestError(error);
            }
        }, "ContractUserPage");
    }


    @Override
    public void onDataLoadMoreOKFromNet(DataBean data) {
        super.onDataLoadMoreOKFromNet(data);
        // Load-more results are appended after the existing rows.
        setPageData((List<MindFeed>) data.mData, true);
    }

    private void setPageData(List<MindFeed> result, boolean isLoadMore) {
        if (isLoadMore) {
            ((ContractMindFeedAdapter) getListAdapter()).addData(result);
        } else {
            ((ContractMindFeedAdapter) getListAdapter()).setData(result);
        }
        refreshListView();
        // Fewer than 10 rows is treated as the last page. For example, 7 rows disables load-more,
        // 10 keeps it on, and a null or empty result also disables it.
        if (result != null && result.size() > 0) {
            if (result.size() < 10) {
                setLoadMoreEnable(false);
            } else {
                setLoadMoreEnable(true);
            }
        } else {
            setLoadMoreEnable(false);
        }
    }

    @Override
    public BaseTemplate createTemplate() {
        // The banner title comes from the user_apply string resource.
        return new ACTTitleBannerTemplate(getContext(), getString(R.string.user_apply));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Notices are reloaded only for request code 0 returning RESULT_CODE_APPEAL_SENT (32777).
        if (requestCode == 0 && resultCode == ContractAppealPage.RESULT_CODE_APPEAL_SENT) {
            getNotice();
        }
    }
}
