/*
 * Displays one keyword auction and its deposit button. It reads the auction id, activity id and
 * status from the launching intent and records the ids in PayStatusStore. It then requests the
 * auction info and fills the image, banner text and countdown. The request uses the ids set in
 * analyzeIntent, so they stay zero until that method has run. When the countdown ends, the page
 * opens OfferActivity with status 1 and closes itself.
 */
package com.ralneria.zz.events.auctionActivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.act.AuctionBean;
import com.ralneria.zz.events.auctionActivity.activity.OfferActivity;
import com.ralneria.zz.events.auctionActivity.activity.PayAcitity;
import com.ralneria.zz.events.auctionActivity.api.AuctionAPI;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.CountdownView;
import com.ralneria.zz.localstore.PayStatusStore;
import com.ralneria.zz.uiframework.page.AsyncLoadPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.image.loader.ImageLoader;

public class KeywordAuctionPage extends AsyncLoadPage implements CountdownView.OnCountdownEndListener {

    public static final String EXTRA_AUCTION_ID = "auction_id";
    public static final String EXTRA_ACTIVITY_ID = "activity_id";
    public static final String EXTRA_AUCTION_STATUS = "auction_status";
    private View auctionIV;
    private CountdownView timeTV;
    private TextView bailTV;
    private TextView pointTV;
    /**
     * A status of 0 is the only value that loads the pre-auction image; onEnd forwards 1 to the
     * next screen.
     */
    private int auctionStatus = 0;
    private int activityId;
    private int auctionId;
    private AuctionBean aucation;
    /**
     * Passed to AuctionAPI as the tag for the info request.
     */
    private String TAG = getActivity().getClass().getSimpleName();
    /**
     * Holds the loaded join_auction value: 1 means the deposit is submitted, 0 means it is not.
     * With any other value, tapping the deposit button does nothing.
     */
    private int joinStatus;

    public KeywordAuctionPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        Bundle bundle = getIntent().getExtras();
        auctionId = bundle.getInt(EXTRA_AUCTION_ID);
        auctionStatus = bundle.getInt(EXTRA_AUCTION_STATUS);
        activityId = bundle.getInt(EXTRA_ACTIVITY_ID);
        // Setting the result here means the caller receives RESULT_OK when this activity finishes,
        // unless a later call changes it.
        getActivity().setResult(Activity.RESULT_OK);
        PayStatusStore.getPay().setAuctionId(auctionId);
        PayStatusStore.getPay().setActivityId(activityId);
    }

    @Override
    public View createView() {
        return this.inflateView(R.layout.keyword_auction_page, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext());
    }

    @Override
    protected void initView() {
        super.initView();
        auctionIV = findViewById(R.id.auction_iv);
        timeTV = (CountdownView) findViewById(R.id.time_tv);
        pointTV = (TextView) findViewById(R.id.top_tv);
        bailTV = (TextView) findViewById(R.id.bail_tv);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        ((ACTTitleBannerTemplate) getTemplate()).setLeftText("明日关键词竞拍");
    }

    @Override
    public DataBean parseData(String json) {
        return AuctionAPI.parseInfoAuction(json);
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        AuctionAPI.getAuctionInfo(ZZUser.getMe().getId(), activityId, auctionId, mLoadResultListener, TAG);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean totalData) {
        super.onDataLoadOKFromNet(totalData);
        aucation = (AuctionBean) totalData.mData;
        // Only status 0 shows the before image; other statuses leave the view as inflated.
        if (auctionStatus == 0) {
            String url = aucation.getAuction_before();
            ImageLoader.loadImage(url, auctionIV, true);
        }
        pointTV.setText(aucation.getBanner_quotation());
        joinStatus = aucation.getJoin_auction();
        // The remaining time is in seconds and is scaled to milliseconds for the countdown, for
        // example 90 becomes 90000.
        int remainTime = aucation.getRemain_time();
        if (remainTime > 0) {
            pointTV.setText("开拍倒计时：");
            timeTV.start(remainTime * 1000);
            timeTV.setVisibility(View.VISIBLE);
        } else {
            timeTV.setVisibility(View.GONE);
        }
        // When no time remains, the banner quotation stays in place; otherwise the countdown label
        // set above replaces it.
        if (remainTime <= 0) {
            pointTV.setText(aucation.getBanner_quotation());
        }
        if (joinStatus == 1) {
            bailTV.setText("您已提交保证金");
            bailTV.setBackgroundColor(getColor(R.color.act_record_complete));
        }
        // Once the countdown started above reaches zero, this listener calls onEnd.
        timeTV.setOnCountdownEndListener(this);
        bailTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // remainTime is captured as loaded and does not fall as the countdown runs. A
                // joined user with time left gets a toast, and an unjoined user goes to payment.
                if (joinStatus == 1 && remainTime > 0) {
                    Toast.makeText(getActivity(), "竞拍时间还不到哦，请耐心等候~", Toast.LENGTH_SHORT).show();
                } else if (joinStatus == 0) {
                    // The query takes the activity id from the intent but the auction id from the
                    // loaded bean.
                    String url = aucation.getAuction_url() + "?user_id=" + ZZUser.getMe().getId() + "&activity_id="
                            + activityId + "&auction_id=" + aucation.getId();
                    Intent intent = new Intent(getActivity(), PayAcitity.class);
                    intent.putExtra("url", url);
                    getActivity().startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onEnd(CountdownView cv) {
        // Reopens the flow in OfferActivity with status 1 and the same ids, then finishes this
        // page so that Back does not return to the expired countdown.
        Intent intent = new Intent(getActivity(), OfferActivity.class);
        intent.putExtra(EXTRA_AUCTION_STATUS, 1);
        intent.putExtra(EXTRA_AUCTION_ID, auctionId);
        intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
