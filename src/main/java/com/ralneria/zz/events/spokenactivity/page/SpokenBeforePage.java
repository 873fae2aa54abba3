/*
 * Shows a countdown until a study activity opens, along with the number of people who joined, and
 * moves on to the community screen when the countdown ends. analyzeIntent reads the activity id,
 * loadDataFromNet fetches the pre-study info, parseData turns it into a DataBean, and
 * onDataLoadOKFromNet starts the countdown. The end callback, registered in initView, opens
 * SpokenCommunityActivity and finishes this page.
 */
package com.ralneria.zz.events.spokenactivity.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.CountdownView;
import com.ralneria.zz.events.spokenactivity.activity.SpokenCommunityActivity;
import com.ralneria.zz.events.spokenactivity.api.SpokenAPI;
import com.ralneria.zz.events.spokenactivity.entity.SpokenBeforeInfo;
import com.ralneria.zz.uiframework.page.AsyncLoadPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;

public class SpokenBeforePage extends AsyncLoadPage implements CountdownView.OnCountdownEndListener {

    private final String TAG = getClass().getSimpleName();

    public static final String ACTIVITY_ID = "activity_id";

    private int activityId;

    private CountdownView timesTV;
    private TextView userNumTV;

    public SpokenBeforePage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Defaults to 0 when the intent has no id.
        activityId = getIntent().getIntExtra(ACTIVITY_ID, 0);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.before_spoken_page, null);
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

        timesTV.setOnCountdownEndListener(this);
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        ((ACTTitleBannerTemplate) getTemplate()).setLeftText("报名详情");
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();

        // The page's shared result listener receives the response; TAG, the class's simple name,
        // is passed with the request.
        SpokenAPI.getInfoBeforeStudy(activityId, mLoadResultListener, TAG);
    }

    @Override
    public DataBean parseData(String json) {
        return SpokenAPI.parseInfoBeforeStudy(json);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean bean) {
        super.onDataLoadOKFromNet(bean);

        SpokenBeforeInfo info = (SpokenBeforeInfo) bean.mData;
        // Remaining time arrives in seconds, so 90 starts a 90000 ms countdown; the L literal
        // keeps the product in long arithmetic, which avoids int wraparound for large values.
        timesTV.start(info.getRemain_time() * 1000L);
        userNumTV.setText(info.getJoin_num() + "人");
    }

    @Override
    public void onEnd(CountdownView cv) {
        // The community screen gets the same id under the same key, plus activity_status 1;
        // finishing this page takes the countdown out of the back stack.
        Intent intent = new Intent(getActivity(), SpokenCommunityActivity.class);
        intent.putExtra(ACTIVITY_ID, activityId);
        intent.putExtra("activity_status", 1);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
