/*
 * A refreshable list page whose only content is a header comparing two universities before an
 * activity starts: names, sign-up counts, banner images and team colours. analyzeIntent reads the
 * promote bean, and both the first load and pull-to-refresh send the same request with its
 * activity id; each success hands the parsed ACTApplyInfo to refreshHeaderData. That method shows
 * the player layout when user data is present and the visitor layout when it is not, and starts
 * the matching countdown. When the countdown ends, the page marks the promote as in progress,
 * opens ACTCommunityActivity, returns a result to its caller and finishes.
 */
package com.ralneria.zz.events.fightingactivity.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.events.fightingactivity.activity.ACTCommunityActivity;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.fightingactivity.entity.ACTApplyInfo;
import com.ralneria.zz.events.fightingactivity.entity.ACTUniversity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.CountdownView;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadAndRefreshListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BetterListView;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.List;

public class ACTApplyDetailPage extends AsyncLoadAndRefreshListViewPage {

    /**
     * Put as true on the intent sent when the countdown ends, telling the community screen that
     * the activity has just begun.
     */
    public static final String EXTRA_ACTIVITY_START_NOW = "extra_activity_start_now";
    private static final String TAG = ACTApplyDetailPage.class.getSimpleName();
    private ACTApplyInfo mActApplyInfo;
    private HomePromote mHomePromote;
    private TextView mTeamText;
    private CountdownView mCountDownView;
    private TextView mTvUniversityFirstName;
    private TextView mTvUniversitySecondName;
    private TextView mTvUniversityFirstApplyCount;
    private TextView mTvUniversitySecondApplyCount;
    private BetterListView mListView;
    private View mHeaderView;
    private RelativeLayout mActApplyDetailToPlayer;
    private RelativeLayout mActApplyDetailToVisitor;
    private CountdownView mCountDownViewForVisitor;
    private RelativeLayout mActUniversityOneLayout;
    private RelativeLayout mActUniversityTwoLayout;
    private FrameLayout mActTeamFirstLayout;
    private FrameLayout mActTeamSecondLayout;

    public ACTApplyDetailPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Falls back to an empty HomePromote when the extra is missing, so doLoadSync and the
        // countdown handler always have a promote to read.
        mHomePromote = getIntent().getParcelableExtra("activity_data");
        if (mHomePromote == null)
            mHomePromote = new HomePromote();
    }

    @Override
    public View createView() {
        mListView = createListView();
        return mListView;
    }

    @Override
    protected void initView() {
        super.initView();
        // Load-more is off because the list carries only the header; pull-to-refresh simply
        // fetches the header data again.
        mListView.setLoadMoreEnable(false);
        mListView.setRefreshable(true);
        getListView().setHeaderViewPager(true);
    }

    @Override public BetterListView getListView() {
        return mListView;
    }

    @Override public BetterListView createListView() {
        return (BetterListView) inflateView(R.layout.page_better_listview, null);
    }

    @Override
    public void addListViewHeader() {
        super.addListViewHeader();
        // Every header view is looked up here, once; refreshHeaderData writes to these fields, so
        // this must run before any data arrives.
        mHeaderView = inflateView(R.layout.act_apply_detail_page_layout, null);
        mTeamText = (TextView) mHeaderView.findViewById(R.id.act_team_text);
        mCountDownView = (CountdownView) mHeaderView.findViewById(R.id.act_time_text);
        mTvUniversityFirstName = (TextView) mHeaderView.findViewById(R.id.act_university_one_text);
        mTvUniversitySecondName = (TextView) mHeaderView.findViewById(R.id.act_university_two_text);
        mTvUniversityFirstApplyCount = (TextView) mHeaderView.findViewById(R.id.act_university_first_apply_count);
        mTvUniversitySecondApplyCount = (TextView) mHeaderView.findViewById(R.id.act_university_second_apply_count);
        mActApplyDetailToPlayer = (RelativeLayout) mHeaderView.findViewById(R.id.act_apply_detail_to_player);
        mActApplyDetailToVisitor = (RelativeLayout) mHeaderView.findViewById(R.id.act_apply_detail_to_visitor);
        mCountDownViewForVisitor = (CountdownView) mHeaderView.findViewById(R.id.act_time_text_for_visitor);
        mActUniversityOneLayout = (RelativeLayout) mHeaderView.findViewById(R.id.act_university_one_layout);
        mActUniversityTwoLayout = (RelativeLayout) mHeaderView.findViewById(R.id.act_university_two_layout);
        mActTeamFirstLayout = (FrameLayout) mHeaderView.findViewById(R.id.act_team_first_layout);
        mActTeamSecondLayout = (FrameLayout) mHeaderView.findViewById(R.id.act_team_second_layout);
        mListView.addHeaderView(mHeaderView);
    }

    private void doLoadSync(RequestResultListener listener) {
        // Load and refresh share this one request and differ only in the listener, which routes
        // the reply to onDataLoadOKFromNet or onDataRefreshOKFromNet.
        ACTAPI.getInfoBeforeActivity(mHomePromote.getActivityId(), listener, TAG);
    }

    @Override
    public DataBean parseData(String json) {
        return ACTAPI.parseInfoBeforeActivity(json);
    }

    @Override
    public void refreshDataFromNet() {
        super.refreshDataFromNet();
        doLoadSync(mRefreshResultLiatener);
    }

    @Override
    public void onDataRefreshOKFromNet(DataBean bean) {
        super.onDataRefreshOKFromNet(bean);
        // The cast expects parseInfoBeforeActivity to have put an ACTApplyInfo into mData; any
        // other type throws ClassCastException here.
        mActApplyInfo = (ACTApplyInfo) bean.mData;
        refreshHeaderData(mActApplyInfo);

    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();

        doLoadSync(mLoadResultListener);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean bean) {
        super.onDataLoadOKFromNet(bean);
        // Only the first load hides the loading bar; the refresh path leaves it as the base class
        // set it.
        setLoadingBarVisibility(View.GONE);
        mActApplyInfo = (ACTApplyInfo) bean.mData;
        refreshHeaderData(mActApplyInfo);


    }

    /**
     * Colour code 1 selects the left colour; every other value, such as 0 or 2, selects the right
     * one.
     */
    public void setTeamColor(FrameLayout layout, int color) {
        if (color == 1) {
            layout.setBackgroundColor(getColor(R.color.act_introduct_bottom_left_normal));

        } else {
            layout.setBackgroundColor(getColor(R.color.act_introduct_bottom_right_normal));
        }

    }

    /**
     * Needs at least two universities in the list, since indexes 0 and 1 are read directly; a
     * shorter list throws IndexOutOfBoundsException.
     */
    private void refreshHeaderData(ACTApplyInfo info) {

        //报名详情页 两个学校的数据
        List<ACTUniversity> actUniversityList = info.getmUniversityList();
        String horImageTeamFirst = actUniversityList.get(0).getHorImage();
        String horImageTeamSecond = actUniversityList.get(1).getHorImage();
        int team1Color = actUniversityList.get(0).getColor();
        int team2Color = actUniversityList.get(1).getColor();
        mTvUniversityFirstName.setText(actUniversityList.get(0).getUniversityName());
        // The join count is put in front of the fixed suffix, so a count of 120 is shown as
        // "120人已经成功报名".
        mTvUniversityFirstApplyCount.setText(actUniversityList.get(0).getJoinNum() + "人已经成功报名");
        ImageLoader.loadImage(horImageTeamFirst, mActUniversityOneLayout, false);
        setTeamColor(mActTeamFirstLayout, team1Color);
        mTvUniversitySecondName.setText(actUniversityList.get(1).getUniversityName());
        mTvUniversitySecondApplyCount.setText(actUniversityList.get(1).getJoinNum() + "人已经成功报名");
        ImageLoader.loadImage(horImageTeamSecond, mActUniversityTwoLayout, false);
        setTeamColor(mActTeamSecondLayout, team2Color);


        // A non-null user means the viewer has signed up, so the player layout with its team name
        // is shown; otherwise the visitor layout is shown.
        if (info.getmActUser() != null) {
            //切换布局
            mActApplyDetailToPlayer.setVisibility(View.VISIBLE);
            mActApplyDetailToVisitor.setVisibility(View.GONE);
            int myUniversityId = info.getmActUser().getUniversityId();
            // The text colour depends only on whether the id is 1, while the loop below picks the
            // name by matching ids; if no id matches, the team text keeps its previous value.
            if (myUniversityId == 1) {
                mTeamText.setTextColor(getColor(R.color.act_university_first_name_color));
            } else {
                mTeamText.setTextColor(getColor(R.color.act_university_second_name_color));
            }
            for (int i = 0; i < info.getmUniversityList().size(); i++) {
                if (actUniversityList.get(i).getId() == myUniversityId) {
                    mTeamText.setText(actUniversityList.get(i).getUniversityName());
                    break;
                }
            }

            long remainTime = info.getmActivity().getmRemainTime();
            // The remaining time is multiplied by 1000 before start, so a value of 90 is passed as
            // 90000.
            mCountDownView.start(1000L * remainTime);
            // Each refresh restarts the countdown and sets the end listener again, so only the
            // latest listener fires.
            activityStartNow(mCountDownView);

        } else {
            //切换布局
            mActApplyDetailToPlayer.setVisibility(View.GONE);
            mActApplyDetailToVisitor.setVisibility(View.VISIBLE);
            long remainTime = info.getmActivity().getmRemainTime();
            mCountDownViewForVisitor.start(1000L * remainTime);
            activityStartNow(mCountDownViewForVisitor);

        }


    }

    /**
     * 当活动开始时候
     *
     * @param countdownView
     */
    private void activityStartNow(CountdownView countdownView) {
    //当倒计时结束时,isStartNow=true
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // The visitor flag is true only when getJoinActivity returns 0, and the promote is
                // sent with its status already set to 1.
                Intent intent = new Intent(mContext, ACTCommunityActivity.class);
                intent.putExtra(EXTRA_ACTIVITY_START_NOW, true);
                //赋予活动状态 为 进行中
                mHomePromote.setActivityStatus(1);
                //是否为游客
                intent.putExtra("extra_user_is_youke", mHomePromote.getJoinActivity() == 0 ? true : false);
                //此处应该带上一个activity的bean类
                intent.putExtra("activity_data", mHomePromote);
                // The result is set on the hosting activity before it finishes, so the caller gets
                // RESULT_CODE_ONE with the same intent while the community screen starts.
                getActivity().setResult(ACTIntroductionPage.RESULT_CODE_ONE, intent);
                mContext.startActivity(intent);
                //activity需要finish
                ACTApplyDetailPage.this.getActivity().finish();
            }
        });
    }
    @Override
    public BaseTemplate createTemplate() {
        // A title banner labelled with the apply_detail string.
        return new ACTTitleBannerTemplate(getContext(), getString(R.string.apply_detail));
    }

}
