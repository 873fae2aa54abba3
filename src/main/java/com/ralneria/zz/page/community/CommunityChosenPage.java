/*
 * Lists the feed items that MindNoteAPI.listChoiceHabit returns for one joined habit, with a pager
 * header above the list. The constructor uses typeFrom to choose the header content and the
 * adapter's source code. createView builds the list through the parent page and then attaches the
 * header. Refresh, first load and load-more each send a request with the shared cursor mNextId and
 * come back through the matching callback, which passes the results to setPageData. setPageData
 * replaces or appends the adapter data, moves the cursor below the last note id, and turns
 * load-more on only after a full batch.
 */
package com.ralneria.zz.page.community;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralneria.zz.R;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.JoinHabit;
import com.ralneria.zz.entity.Quotation;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadBetterListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.adapter.BadMindFeedAdapter;
import com.ralneria.zz.widget.view.PagerHeaderView;

import java.util.ArrayList;
import java.util.List;

public class CommunityChosenPage extends AsyncLoadBetterListViewPage {
    private static final String TAG = CommunityChosenPage.class.getSimpleName();
    private PagerHeaderView mHeaderView;
    /**
     * Paging cursor sent with every request. It is -1 at start and after each refresh, and is
     * otherwise moved from the note ids of the last batch received.
     */
    private long mNextId = -1;
    private JoinHabit mCurrentHabit;
    /**
     * Caller-chosen launch source. Values 0, 1 and 2 each pick a header setup and adapter code in
     * updateTitle, and any other value changes neither.
     */
    private int mTypeFrom;

    public CommunityChosenPage(Context context, int typeFrom, JoinHabit joinHabit) {
        super(context, false);
        mCurrentHabit = joinHabit;
        mTypeFrom = typeFrom;
        updateTitle();
    }

    /**
     * 根据不同的启动此界面的源, 去进行title设置
     */
    private void updateTitle() {
        // Traced mapping: typeFrom 0 sets adapter source 2, 1 sets 3, and 2 sets 1.
        switch (mTypeFrom){
            case 0: {
                setFromWhere(2);
                String[] qs = getIntent().getStringArrayExtra("extra_quotation_string");
                String[] us = getIntent().getStringArrayExtra("extra_user_string");
                //获取了数据，设置到headerView的轮播图
                if(qs != null && qs.length > 0 && us != null && us.length > 0 && us.length == qs.length){
                    mHeaderView.setUserViewVisibility(View.VISIBLE);
                    mHeaderView.setJoinViewVisibility(View.GONE);

                    List<Quotation> userDatas = new ArrayList<Quotation>();
                    for(int i = 0; i < qs.length; i++){
                        Quotation quotation = Quotation.fromString(qs[i]);
                        quotation.setUser(ZZUser.fromString(us[i]));
                        userDatas.add(quotation);
                    }
                    mHeaderView.setCarouselUserData(userDatas);
                }break;
            }
            case 1: {
                setFromWhere(3);
                //设置title
                mHeaderView.setJoinViewVisibility(View.VISIBLE);
                mHeaderView.setUserViewVisibility(View.GONE);
                // Case 1 reads the habit's name and mind count, so it needs a non-null joinHabit.
                mHeaderView.setHabitName(mCurrentHabit.getName());
                mHeaderView.setMembers(strFmt(R.string.total_mindcount_fmt, mCurrentHabit.getMindCount()));
                break;
            }
            case 2:
                setFromWhere(1);
                break;
            default:break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        getListView().setVisibility(View.VISIBLE);
        getListView().setDivider(null);
        // Load-more starts off and is switched on later only by setPageData, once a full batch
        // arrives.
        setLoadMoreEnable(false);

        // 设置listview 支持headerViewPager
        ((BetterListView)getListView()).setHeaderViewPager(true);
    }

    /**
     * 添加listview header view
     */
    @Override
    public void addListViewHeader(){
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // The header exists only from here on, so setLeftTextLight and setRightTextLight, which
        // call it without a null check, need this to have run first.
        mHeaderView = new PagerHeaderView(getContext());
        mHeaderView.setLayoutParams(params);
        getListView().addHeaderView(mHeaderView);
    }

    public PagerHeaderView getHeaderView(){
        return mHeaderView;
    }

    public void setRightTextLight(){
        mHeaderView.setChoice(1);
    }

    public void setLeftTextLight(){
        mHeaderView.setChoice(0);
    }

    @Override
    public View createView() {
        View view = super.createView();
        // The header is attached only after the parent has built its view.
        addListViewHeader();
        return view;
    }

    /**
     * 异步加载精选内容
     * @param callback  回调
     */
    private void doLoadSync(RequestResultListener callback){
        // Every request reads mCurrentHabit's id, so the page needs a non-null habit whatever
        // typeFrom is.
        MindNoteAPI.listChoiceHabit(mCurrentHabit.getId(), mNextId, callback, TAG);
    }

    @Override
    public DataBean parseData(String response) {
        // All three request kinds are parsed the same way, and each callback casts mData to a List
        // of MindFeed.
        return MindNoteAPI.parseMindNoteDetails(response);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        // The cursor is reset before the request, so refresh fetches from the start instead of
        // continuing after the items already shown.
        mNextId = -1;
        doLoadSync(mRefreshResultListener);
    }
    @Override
    public void onDataRefreshOKFromNet(DataBean dataBean) {
        super.onDataRefreshOKFromNet(dataBean);
        // A null result is ignored. Otherwise the adapter list is replaced, because clear is true.
        if(dataBean != null){
            setPageData(dataBean == null ? null : ((List<MindFeed>)dataBean.mData), true);
        }
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        doLoadSync(mLoadResultListener);
    }
    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        List<MindFeed> newData = (List<MindFeed>)dataBean.mData;
        if(newData != null && newData.size() > 0){
            // Example: a last item with note id 500 sets the cursor to 500 here, and setPageData
            // below then lowers it to 499.
            mNextId = newData.get(newData.size()-1).getMindNote().getId();
        }
        // An empty first load only shows the header's empty text, leaving the list data and the
        // load-more state unchanged.
        if (newData == null || newData.size() == 0) {
            mHeaderView.showEmptyText("暂无精选内容");
        } else {
            mHeaderView.hideEmptyText();
            setPageData((List<MindFeed>) dataBean.mData, false);
        }
    }

    @Override
    public void loadMoreDataFromNet() {
        super.loadMoreDataFromNet();
        doLoadSync(mLoadMoreResultListener);
    }
    @Override
    public void onDataLoadMoreOKFromNet(DataBean dataBean) {
        super.onDataLoadMoreOKFromNet(dataBean);
        List<MindFeed> newData = (List<MindFeed>)dataBean.mData;
        if(newData != null && newData.size() > 0){
            mNextId = newData.get(newData.size()-1).getMindNote().getId();
        }
        // A null or empty batch only disables load-more and redraws the list.
        setPageData(newData, false);
    }

    @Override
    public void setEmptyViewVisibility(int status){
        super.setEmptyViewVisibility(status);
    }

    private void setPageData(List<MindFeed> data, boolean clear){
        if(data != null && data.size() > 0){
            // The next request starts one below the last note id, so a last id of 500 gives 499.
            mNextId = data.get(data.size() -1).getMindNote().getId() - 1;
            List<MindFeed> oldData = ((BadMindFeedAdapter)getListAdapter()).getData();
            // The adapter data is replaced on refresh or when the adapter holds nothing yet.
            // Otherwise the new batch is appended to the list that getData returns.
            if(oldData == null || oldData.size() == 0 || clear == true){
                ((BadMindFeedAdapter)getListAdapter()).setData(data);
            } else {
                oldData.addAll(data);
            }

            // A batch of fewer than 10 items is treated as the end: 7 items disable load-more,
            // while 10 enable it.
            if(data.size() < 10){
                setLoadMoreEnable(false);
            } else {
                setLoadMoreEnable(true);
            }
        } else {                //返回的数据为0(获取失败的时候也相当于这种情况)
            setLoadMoreEnable(false);
        }

        // Runs in both branches, so the list redraws even when nothing was added.
        refreshListView();
    }

    @Override
    public BaseAdapter createListAdapter() {
        return new BadMindFeedAdapter(getContext(), 1, true, TAG);
    }

/**
 * Casts the list adapter, so it relies on createListAdapter's BadMindFeedAdapter already existing
 * when updateTitle calls this.
 */
public void setFromWhere(int from){
    ((BadMindFeedAdapter)getListAdapter()).setFromWhere(from);
}

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    public int getHeaderCurrentPage(){
        // Reports page 0 while no header exists, and setHeaderCurrentPage does nothing in that
        // case.
        return mHeaderView == null ? 0 : mHeaderView.getCurrentPage();
    }

    public void setHeaderCurrentPage(int page){
        if(mHeaderView != null){
            mHeaderView.setCurrentPage(page);
        }
    }
}
