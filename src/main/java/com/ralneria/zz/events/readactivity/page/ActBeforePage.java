/*
 * Shows the countdown, join count and cash pool for a reading activity that has not started yet,
 * then moves to the community screen once the countdown finishes. The framework reads the activity
 * id from the intent in analyzeIntent, and loadDataFromNet uses it to request the data. parseData
 * turns the raw response into a StudyBeforeInfo, and onDataLoadOKFromNet fills the views that
 * initView bound. When the CountdownView reaches zero it calls onEnd, which opens
 * ReadCommunityActivity with the same id and closes this activity.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.CountdownView;
import com.ralneria.zz.events.readactivity.activity.ReadCommunityActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.StudyBeforeInfo;
import com.ralneria.zz.uiframework.page.AsyncLoadPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;

/**
 * 活动未开始
 */
public class ActBeforePage extends AsyncLoadPage implements CountdownView.OnCountdownEndListener{

    private final String TAG = getClass().getSimpleName();
    private CountdownView timesTV;
    private TextView userNumTV;
    private TextView moneyTV;
    public static final String ACTIVITY_ID = "activity_id";

    private int activityId;


    public ActBeforePage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();

        // A missing extra leaves the id at 0, and that 0 is still sent in the request and passed
        // on in onEnd.
        activityId = getIntent().getIntExtra(ACTIVITY_ID, 0);

    }

    @Override
    public View createView() {
        return inflateView(R.layout.act_before_page, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

    @Override
    protected void initView() {
        super.initView();

        timesTV = (CountdownView) findViewById(R.id.times_tv);
        userNumTV = (TextView) findViewById(R.id.userNum_tv);
        moneyTV = (TextView) findViewById(R.id.money_tv);

        // Without this listener the countdown would end silently and the page would never move on
        // to the community screen.
        timesTV.setOnCountdownEndListener(this);
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        ((ACTTitleBannerTemplate)getTemplate()).setLeftText("报名详情");
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();

        // TAG goes along with the request, and results come back through mLoadResultListener to
        // parseData and onDataLoadOKFromNet.
        ReadAPI.getInfoBeforeStudy(activityId, mLoadResultListener, TAG);
    }

    @Override
    public DataBean parseData(String rawData) {
        return ReadAPI.parseInfoBeforeStudy(rawData);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);

        StudyBeforeInfo beforeInfo = (StudyBeforeInfo) dataBean.mData;

        // The remaining time is multiplied by 1000 before start, so a value of 90 becomes 90000;
        // the long literal makes the product use long arithmetic and avoids int overflow.
        timesTV.start(beforeInfo.getRemain_time() * 1000L);
        userNumTV.setText(beforeInfo.getJoin_num() + "人");
        moneyTV.setText(beforeInfo.getCash_pool() + "元");
    }

    @Override
    public void onEnd(CountdownView cv) {
        // The same activity id goes to the community screen along with 1 under "activity_status".
        // Calling finish afterwards keeps this page off the back stack.
        Intent intent = new Intent(getActivity(), ReadCommunityActivity.class);
        intent.putExtra(ACTIVITY_ID, activityId);
        intent.putExtra("activity_status", 1);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
