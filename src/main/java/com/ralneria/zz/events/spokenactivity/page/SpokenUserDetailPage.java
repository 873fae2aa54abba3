/*
 * Shows the current user's own study notes for one activity, under a header with two day counts.
 * The activity id and share info are read from the launching Intent. Paging uses a page number
 * rather than a cursor: syncLoad increments page before every request, and refresh resets it to 0
 * first. Each response is parsed into a SpokenUserDetailInfo that holds a user and a note list.
 * Refresh and load update the header and replace the list, while load-more only appends notes.
 * Every network hook calls its superclass version before doing its own work.
 */
package com.ralneria.zz.events.spokenactivity.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.spokenactivity.adapter.SpokenMindNoteAdapter;
import com.ralneria.zz.events.spokenactivity.api.SpokenAPI;
import com.ralneria.zz.events.spokenactivity.entity.SpokenMindNote;
import com.ralneria.zz.events.spokenactivity.entity.SpokenShareMessageInfo;
import com.ralneria.zz.events.spokenactivity.entity.SpokenUser;
import com.ralneria.zz.events.spokenactivity.entity.SpokenUserDetailInfo;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;

import java.util.List;

public class SpokenUserDetailPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = "ReadUserDetailPage";
    /**
     * Intent extra keys read in analyzeIntent. A missing activity id becomes -1.
     */
    public static final String EXTRA_ACTIVITY_ID = "activity_id";
    public static final String EXTRA_SHARE_MESSAGE_INFO = "share_message_info";

    private int activityId;
    private TextView mJoinDay;
    private TextView mDoneDay;
    private TextView mTvJoinCount;
    private TextView mTvHoldCount;
    /**
     * Last page number requested. It is incremented before each request rather than after a
     * response.
     */
    private int page;
    private SpokenShareMessageInfo shareMessageInfo;

    public SpokenUserDetailPage(Context context, boolean autoAddFooter) {
        super(context, autoAddFooter);
    }

    public void analyzeIntent() {
        super.analyzeIntent();
        activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
        // createListAdapter depends on this value: if the Intent has no share info parcel, no
        // adapter is created.
        shareMessageInfo = (SpokenShareMessageInfo) getIntent().getParcelableExtra(EXTRA_SHARE_MESSAGE_INFO);
    }

    /**
     * Inflates the header and sets its two caption texts. It colors the completed-days number and
     * applies a condensed font, loaded from app assets, to both number views.
     */
    public void addListViewHeader() {
        super.addListViewHeader();
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        View view = inflateView(R.layout.act_header_user_page, null);
        mJoinDay = (TextView)(view.findViewById(R.id.act_user_join_day));
        mDoneDay = (TextView) (view.findViewById(R.id.act_user_done_day));
        mTvJoinCount = (TextView)view.findViewById(R.id.tv_join_count);
        mTvHoldCount = (TextView)view.findViewById(R.id.tv_hold_count);

        mDoneDay.setTextColor(getColor(R.color.z1));
        mTvJoinCount.setText("目标天数");
        mTvHoldCount.setText("成功天数");

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/MyriadPro-Cond.otf");
        mJoinDay.setTypeface(tf);
        mDoneDay.setTypeface(tf);
        view.setLayoutParams(params);
        getListView().addHeaderView(view);
    }

    public BaseAdapter createListAdapter() {
        if(shareMessageInfo==null) {
            return null;
        }
        return new SpokenMindNoteAdapter(getContext(),shareMessageInfo, TAG);
    }

    /**
     * Example: refresh sets page to 0 and this requests page 1, and the next load-more requests
     * page 2. loadDataFromNet does not reset the counter, so it asks for the page after the last
     * one requested.
     */
    private void syncLoad(RequestResultListener requestResultListener){
        SpokenAPI.listMyStudyNotes(activityId,++page,requestResultListener,TAG);
    }


    @Override
    public DataBean parseData(String jsonString) {
        return SpokenAPI.parseMyStudyNotes(jsonString);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        page = 0;
        syncLoad(mRefreshResultListener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean dataBean) {
        super.onDataRefreshOKFromNet(dataBean);

        SpokenUserDetailInfo userDetailInfo = (SpokenUserDetailInfo) dataBean.mData;
        // A null result leaves both the header and the list unchanged.
        if(userDetailInfo!=null) {
            updateHeader(userDetailInfo.getSpokenUser());
            setPageData(userDetailInfo.getSpokenMindNoteList(),true);
        }
    }



    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        syncLoad(mLoadResultListener);
    }


    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        SpokenUserDetailInfo userDetailInfo = (SpokenUserDetailInfo) dataBean.mData;
        if(userDetailInfo!=null) {
            updateHeader(userDetailInfo.getSpokenUser());
            setPageData(userDetailInfo.getSpokenMindNoteList(), true);
        }
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        syncLoad(mLoadMoreResultListener);
    }


    @Override
    public void onDataLoadMoreOKFromNet(DataBean dataBean) {
        super.onDataLoadMoreOKFromNet(dataBean);
        SpokenUserDetailInfo userDetailInfo = (SpokenUserDetailInfo) dataBean.mData;
        if(userDetailInfo!=null) {
            setPageData(userDetailInfo.getSpokenMindNoteList(), false);
        }
    }

    /**
     * Writes the two day values into the header. A null user leaves the previous numbers on
     * screen.
     */
    private void updateHeader(SpokenUser spokenUser) {
        if (spokenUser != null) {
            mJoinDay.setText(spokenUser.getActivityDays());
            mDoneDay.setText(spokenUser.getKeepTimes());
        }
    }

    /**
     * isNew, or an empty adapter list, replaces the rows; otherwise the notes are appended to the
     * list getData returns. The load-more threshold here is 5: a page of 6 notes enables it, and a
     * page of 5 or fewer disables it.
     */
    private void setPageData(List<SpokenMindNote> data , boolean isNew) {
        if(data!=null&&data.size()>0) {
            List<SpokenMindNote> curData = ((SpokenMindNoteAdapter)getListAdapter()).getData();
            if (curData == null || curData.size() == 0||isNew) {
                ((SpokenMindNoteAdapter)getListAdapter()).setData(data);
            } else {
                curData.addAll(data);
            }

            if(data.size()>5) {
                setLoadMoreEnable(true);
            }else {
                setLoadMoreEnable(false);
            }
        }else {
            setLoadMoreEnable(false);
        }

        refreshListView();
    }



    @Override
    public BaseTemplate createTemplate() {
        // Uses the title-banner template, titled from a string resource.
        return new ACTTitleBannerTemplate(getContext(), getString(R.string.user_apply));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
