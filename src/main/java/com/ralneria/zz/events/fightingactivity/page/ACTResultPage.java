/*
 * A result page shown after an activity. It reads the promote from the intent and clears the prize
 * store when the stored activity id differs from this one. It then loads the result through
 * ACTAPI. refreshPage shows the result image and plays a win or lose sound when the store says
 * this is the first entry. It also shows either the winner banner or the loser/visitor button,
 * coloured by university. The review buttons open the community screen. The prize button opens the
 * prize screen for a result, and its label changes once that screen has been entered.
 */
package com.ralneria.zz.events.fightingactivity.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.ACTResult;
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.events.fightingactivity.activity.ACTCommunityActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTEnjoyPrizeActivity;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.fightingactivity.entity.ACTUniversity;
import com.ralneria.zz.events.fightingactivity.localstore.EnjoyPrizeStore;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.page.AsyncLoadPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.ResMusic;
import com.ralneria.zz.util.image.loader.ImageLoader;

public class ACTResultPage extends AsyncLoadPage implements View.OnClickListener {
    private static final String TAG = ACTResultPage.class.getSimpleName();


    private TextView mTvActivityReview;
    private TextView mTvActivityReviewOfLoserOrVisitor;
    private TextView mTvGetPrize;
    private LinearLayout mWinTeamBanner;
    private HomePromote mHomePromote;
    /**
     * The activity id is copied from the promote in analyzeIntent. It is used for the network
     * request and the prize store.
     */
    private int mActivityId;
    private ImageView mActIvResult;
    private ResMusic mMusic = new ResMusic();

    public ACTResultPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mHomePromote = getIntent().getParcelableExtra("activity_data");
        if (mHomePromote == null) {
            mHomePromote = new HomePromote();
        }
        mActivityId = mHomePromote.getActivityId();
        // clear last activity data of EnjoyPrizeStore   when enter a new activity
        int mActivityIdStore = EnjoyPrizeStore.getActivityId();
        // A stored id that differs means the store holds another activity's data, so it is wiped
        // before any of its flags are read.
        if (mActivityId != mActivityIdStore) {
            EnjoyPrizeStore.clear();
        }
    }

    @Override
    public DataBean parseData(String rawData) {
        return ACTAPI.parseInfoAfterActivity(rawData);
    }

    private ACTResult mActResult;

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // The reply goes to the base class's load listener and is turned into a DataBean by
        // parseData below.
        ACTAPI.getInfoAfterActivity(mActivityId, mLoadResultListener, TAG);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);
        // parseInfoAfterActivity must place an ACTResult in mData, or this cast fails.
        mActResult = (ACTResult) data.mData;
        refreshPage(mActResult);
    }

    private void refreshPage(ACTResult actResult) {
        // This store flag gates the sound only. The banners and buttons are set on every refresh.
        boolean isFirstEnterActivityResultPage = EnjoyPrizeStore
                .getIsFirstEnterActivityResultPage();
        String testImgUrl = actResult.getActActivity().getmImageUrl();
        mActIvResult.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(testImgUrl, mActIvResult, false);
        // A null user is treated as a visitor. Only users with a user record get the win or lose
        // branch.
        if (actResult.getActUser() != null) {
            int userCompetition = actResult.getActUser().getCompetition();
            int userUniversityId = actResult.getActUser().getUniversityId();
            // Competition 1 is the winning side. Any other value takes the loser branch.
            if (userCompetition == 1) {
                if (isFirstEnterActivityResultPage) {
                    mMusic.play(getContext(), R.raw.act_win, false);
                    EnjoyPrizeStore
                            .saveIsPlayMusic(false, mHomePromote.getActivityId());
                }
                mWinTeamBanner.setVisibility(View.VISIBLE);
                // University id 1 picks the left-side style and any other id the right-side style.
                // The same rule is used in the loser branch.
                if (userUniversityId == 1) {
                    mTvActivityReview.setBackgroundDrawable(getDrawable(R.drawable
                            .act_introduct_bottom_left_selector));
                } else {
                    mTvActivityReview.setBackgroundDrawable(getDrawable(R.drawable
                            .act_introduct_bottom_right_selector));
                }
            } else {
                if (isFirstEnterActivityResultPage) {
                    mMusic.play(getContext(), R.raw.act_lose, false);
                    EnjoyPrizeStore
                            .saveIsPlayMusic(false, mHomePromote.getActivityId());
                }
                mTvActivityReviewOfLoserOrVisitor.setVisibility(View.VISIBLE);
                if (userUniversityId == 1) {
                    mTvActivityReviewOfLoserOrVisitor.setBackgroundDrawable(getDrawable(R.drawable
                            .act_introduct_bottom_left_selector));
                } else {
                    mTvActivityReviewOfLoserOrVisitor.setBackgroundDrawable(getDrawable(R.drawable
                            .act_introduct_bottom_right_selector));
                }
            }
        } else {
            mTvActivityReviewOfLoserOrVisitor.setVisibility(View.VISIBLE);
            // For visitors the colour comes from the first university in the list, so the list
            // must not be empty here.
            int color = actResult.getActUniversityList().get(0).getColor();
            if (color == 1) {
                mTvActivityReviewOfLoserOrVisitor.setBackgroundDrawable(getDrawable(R.drawable
                        .act_introduct_bottom_left_selector));
            } else {
                mTvActivityReviewOfLoserOrVisitor.setBackgroundDrawable(getDrawable(R.drawable
                        .act_introduct_bottom_right_selector));
            }
        }

    }

    @Override
    public View createView() {

        return inflateView(R.layout.act_result_page_layout, null);
    }

    @Override
    protected void initView() {
        super.initView();
        mActIvResult = (ImageView) findViewById(R.id.act_iv_result);
        mWinTeamBanner = (LinearLayout) findViewById(R.id
                .win_team_bottom_banner);
        mTvActivityReview = (TextView) findViewById(R.id.tv_activity_review);
        mTvGetPrize = (TextView) findViewById(R.id.tv_get_prize);
        mTvActivityReviewOfLoserOrVisitor = (TextView) findViewById(R.id
                .tv_activity_review_of_loser_or_visitor);
        // mTvGetPrize's listener set here is replaced a few lines below, so onClick only ever
        // handles the two review buttons.
        mTvActivityReview.setOnClickListener(this);
        mTvGetPrize.setOnClickListener(this);
        mTvActivityReviewOfLoserOrVisitor.setOnClickListener(this);

        // When the prize page has been entered before, the label is switched at once rather than
        // waiting for onActivityResult.
        boolean isEnterEnjoyPrizePage = EnjoyPrizeStore.getIsEnterEnjoyPrizePage();
        if (isEnterEnjoyPrizePage) {
            mTvGetPrize.setText("我的霸王餐");
        }
        mTvGetPrize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save isEnterEnjoyPrizePage true
                EnjoyPrizeStore.save(true, mActivityId);
                // The flag is saved with the activity id before starting the page, so a later
                // analyzeIntent for the same activity keeps it.
                startEnjoyPrizePage();
            }
        });
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), getString(R.string.result_publish));
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_activity_review:

                intent = new Intent(mContext, ACTCommunityActivity.class);
                // A user whose promote shows joinActivity 0 is passed to the community screen as a
                // visitor. Both review buttons build the same intent.
                boolean isYouKe = mHomePromote.getJoinActivity() == 0;
                intent.putExtra("extra_user_is_youke", isYouKe);
                intent.putExtra("activity_data", mHomePromote);
                break;
            case R.id.tv_activity_review_of_loser_or_visitor:
                intent = new Intent(mContext, ACTCommunityActivity.class);
                boolean isYouKe2 = mHomePromote.getJoinActivity() == 0;
                intent.putExtra("extra_user_is_youke", isYouKe2);
                intent.putExtra("activity_data", mHomePromote);
                break;
        }
        mContext.startActivity(intent);
    }

    /**
     * The request code that onActivityResult matches to recognise a return from the prize page.
     */
    private static final int REQUET_ENJOY_PRIZE = 0;

    private void startEnjoyPrizePage() {
        Intent showInputKeyAcitivity = new Intent(mContext, ACTEnjoyPrizeActivity.class);
        showInputKeyAcitivity.putExtra("extra_activity_id", mHomePromote.getActivityId());
        // The request is started on the host activity, so the result arrives through that activity
        // with REQUET_ENJOY_PRIZE.
        getActivity().startActivityForResult(showInputKeyAcitivity, REQUET_ENJOY_PRIZE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the prize page changes the label. Only the request code is checked.
        if (requestCode == REQUET_ENJOY_PRIZE) {
            mTvGetPrize.setText("我的霸王餐");
        }
    }
}
