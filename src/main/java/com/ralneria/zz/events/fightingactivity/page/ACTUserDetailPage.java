/*
 * A paged list of the user's notes for one activity, topped by a header showing the day counts.
 * The initial load and a refresh both start from page 1. setPageData advances mPage after every
 * batch, so load-more asks for the following page. Loads and refreshes also fill the header and
 * hand the user and activity names to the adapter. The adapter's delete callback sets a flag,
 * which is returned to the caller on back.
 */
package com.ralneria.zz.events.fightingactivity.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.fightingactivity.entity.ACTMindFeed;
import com.ralneria.zz.events.fightingactivity.entity.ACTMindNote;
import com.ralneria.zz.events.fightingactivity.entity.ACTUser;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.ACTMindNoteAdapter;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class ACTUserDetailPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = ACTUserDetailPage.class.getSimpleName();
    /**
     * The intent extra for the colour type. A value of 1 selects the left colour for the done-day
     * number and any other value the right colour.
     */
    public static final String EXTRA_ACTIVITY_COLOR = "activity_color";
    private int mColorType;
    /**
     * The page number the next request will ask for. It starts at 1 and is reset to 1 on refresh.
     */
    private int mPage = 1;
    private TextView mJoinDay;
    private TextView mDoneDay;
    private HomePromote mHomePromote;
    /**
     * The result code used on back, with the delete flag in the "delete" extra.
     */
    public static final int RESULT_FOR_DELETE = 1;

    public ACTUserDetailPage(Context context) {
        super(context, false);
    }

    /**
     * Set once the adapter reports a deleted note. It is never reset while the page lives.
     */
    private boolean isDelete = false;

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mHomePromote = getIntent().getParcelableExtra("activity_data");
        if (mHomePromote == null) {
            mHomePromote = new HomePromote();
        }
        // A missing extra gives 0, which selects the right-side colour.
        mColorType = getIntent().getIntExtra(EXTRA_ACTIVITY_COLOR, 0);
    }

    private void doLoadSync(RequestResultListener result) {
        // Requests the current page. setPageData moves on once a batch arrives, so after a refresh
        // asks for page 1, the next load-more asks for page 2.
        ACTAPI.listMyActivityNotes(mHomePromote.getActivityId(), mPage, result, TAG);
    }

    @Override
    public DataBean parseData(String rawData) {
        return ACTAPI.parseListMyActivityNotes(rawData);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        // The reset must come before doLoadSync, which reads mPage.
        mPage = 1;
        doLoadSync(mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean dataBean) {
        super.onDataRefreshOKFromNet(dataBean);
        // A null bean or feed leaves both the header and the list untouched.
        if (dataBean != null) {
            ACTMindFeed mindFeed = (ACTMindFeed) dataBean.mData;
            if (mindFeed != null) {
                updateHeader(mindFeed.getUser());
                setPageData(mindFeed.getListMindNotes(), true);
            }
        }
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        doLoadSync(mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);
        ACTMindFeed mindFeed = (ACTMindFeed) data.mData;
        if (mindFeed != null) {
            updateHeader(mindFeed.getUser());
            // The initial load replaces the list rows, just as a refresh does.
            setPageData(mindFeed.getListMindNotes(), true);
        }
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        doLoadSync(mLoadMoreResultListener);
    }

    @Override
    public void onDataLoadMoreOKFromNet(DataBean data) {
        super.onDataLoadMoreOKFromNet(data);
        ACTMindFeed mindFeed = (ACTMindFeed) data.mData;
        if (mindFeed != null) {
            // Load-more only appends. The header is not updated on these batches.
            setPageData(mindFeed.getListMindNotes(), false);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Paging stays off until a batch of more than five notes arrives in setPageData.
        setLoadMoreEnable(false);
        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * mPage advances even for an empty batch. For example, a refresh returning 8 notes sets the
     * rows, moves to page 2 and enables load-more. A load-more returning 3 notes appends them,
     * moves to page 3 and turns load-more off.
     */
    private void setPageData(List<ACTMindNote> data, boolean isRefresh) {
        mPage++;
        if (data != null && data.size() > 0) {
            List<ACTMindNote> oldData = ((ACTMindNoteAdapter) getListAdapter()).getData();
            // A refresh, or an adapter with no rows yet, replaces the data. Otherwise the batch is
            // added to the list returned by getData.
            if (oldData == null || oldData.size() == 0 ||isRefresh) {
                ((ACTMindNoteAdapter) getListAdapter()).setData(data);
            } else {
                oldData.addAll(data);
            }

            // More than five notes in a batch is taken to mean another page may follow. Five or
            // fewer ends paging.
            if (data.size() > 5) {
                setLoadMoreEnable(true);
            } else {
                setLoadMoreEnable(false);
            }
        } else {
            // A null or empty batch turns off paging. A refresh also clears the rows already shown.
            if (isRefresh) {
                List<ACTMindNote> oldData = ((ACTMindNoteAdapter) getListAdapter()).getData();
                if (oldData != null) {
                    oldData.clear();
                }
            }
            setLoadMoreEnable(false);
        }
        // The list is redrawn on every path, including empty batches.
        refreshListView();
    }


    @Override
    public View createView() {
        View view = super.createView();
        // The header is added after super.createView, because getListView needs the view built
        // there.
        addListViewHeader();
        return view;
    }

    @Override
    public void addListViewHeader() {
        // AbsListView layout params are used because the header lives inside a ListView.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View headerView = inflateView(R.layout.act_header_user_page, null);
        mJoinDay = (TextView) headerView.findViewById(R.id.act_user_join_day);
        mDoneDay = (TextView) headerView.findViewById(R.id.act_user_done_day);
        // The condensed asset font is loaded once and shared by both day-count views.
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/MyriadPro-Cond.otf");
        mJoinDay.setTypeface(face);
        mDoneDay.setTypeface(face);
        headerView.setLayoutParams(layoutParams);
        ListView listView = getListView();
        listView.addHeaderView(headerView);

    }

    private void updateHeader(ACTUser actUser) {
        if (actUser != null) {

            // The integer counts are turned into strings by concatenation, so setText is not
            // handed an int.
            mJoinDay.setText("" + actUser.getActivityDays());
            mDoneDay.setText("" + actUser.getKeepTimes());

            if (mColorType == 1) {
                mDoneDay.setTextColor(getColor(R.color.act_introduct_bottom_left_normal));
            } else {
                mDoneDay.setTextColor(getColor(R.color.act_introduct_bottom_right_normal));
            }

            ((ACTMindNoteAdapter) getListAdapter()).setActUser(actUser);
            ((ACTMindNoteAdapter) getListAdapter()).setActivityName(mHomePromote.getActivityName());
            ((ACTMindNoteAdapter) getListAdapter()).setUniversityName(mHomePromote.getUniversityName());
            ((ACTMindNoteAdapter) getListAdapter()).setOnDeleteNoteListener(new ACTMindNoteAdapter.OnDeleteNoteListener() {
                // The adapter calls this when a note is deleted. Only the flag is recorded here.
                @Override
                public void showAddImgNoteBtn() {
                    isDelete = true;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent data = new Intent();
        data.putExtra("delete", isDelete);
        // The result carries whether any note was deleted, so the caller can decide whether to
        // reload.
        getActivity().setResult(RESULT_FOR_DELETE, data);
        getActivity().finish();
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new ACTMindNoteAdapter(getContext(), ACTMindNoteAdapter.WHERE_ACT_USER, TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), getString(R.string.user_apply));
    }
}
