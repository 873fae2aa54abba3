/*
 * Shows the daily challenge web page for a reading activity and acts on the message the page sends
 * back. analyzeIntent reads the activity id, and getInitUrl combines it with the current user's id
 * to build the page URL. initOthers clears the cache, sets the title bar and registers onMessage.
 * A message without a today's question ends the activity with a failure result; otherwise it opens
 * the discussion-record screen with the question, and this activity finishes.
 */
package com.ralneria.zz.events.readactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.readactivity.activity.ReadAddDiscussRecordActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.uiframework.page.WebViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日闯关页面
 */
public class ChallengePage extends WebViewPage implements WebViewPage.OnMessageListener {

    private static final String TAG = "ChallengePage";

    public static final String EXTRA_ACTIVITY_ID = "activity_id";

    private int activityId;

    public ChallengePage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();

        activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, 0);
    }

    @Override
    protected String getInitUrl() {
        // The id is appended straight after the base URL, so id 5 and user 42 give CHALLENGE_URL
        // followed by "5&user_id=42".
        return ReadAPI.CHALLENGE_URL + activityId + "&user_id=" + ZZUser.getMe().getId();
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

    @Override
    public void initOthers() {
        super.initOthers();

        // Clearing the cache, including disk files, makes every visit load a fresh challenge page.
        getView().clearCache(true);

        ((ACTTitleBannerTemplate)getTemplate()).setTitle("每日闯关");
        ((ACTTitleBannerTemplate)getTemplate()).setLeftImgVisibility(View.GONE);

        setOnMessageListener(this);
    }

    @Override
    public void onMessage(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // optString gives an empty string when the key is missing, so a missing question and a
            // blank one both take the failure branch.
            String todayQuestion = jsonObject.optString("today_question");
            if (TextUtils.isEmpty(todayQuestion)){
                Intent intent = new Intent();
                intent.putExtra("challenge_fail", true);
                // The caller receives RESULT_OK with challenge_fail set to true, so it must read
                // that extra to recognise the failure.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }else {
                // This id comes from the message and hides the field; optInt falls back to 0 when
                // the key is missing.
                int activityId = jsonObject.optInt("activity_id");
                Intent intent = new Intent(getActivity(), ReadAddDiscussRecordActivity.class);
                intent.putExtra("activity_id", activityId);
                intent.putExtra("today_question", todayQuestion);
                getActivity().startActivity(intent);
                getActivity().finish();
            }

        } catch (JSONException e) {
            // A message that is not valid JSON is only logged, and the page stays open.
            e.printStackTrace();
        }

    }
}
