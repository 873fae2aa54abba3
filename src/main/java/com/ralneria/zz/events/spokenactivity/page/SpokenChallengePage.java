/*
 * Loads the daily challenge web page for one activity and the signed-in user, then acts on the
 * messages the page sends back. Each message is JSON. Without a today_question, the page finishes
 * with RESULT_OK and a challenge_fail flag. With a question, it opens
 * SpokenAddDiscussRecordActivity with that question and the message's activity id, then finishes.
 */
package com.ralneria.zz.events.spokenactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.spokenactivity.activity.SpokenAddDiscussRecordActivity;
import com.ralneria.zz.events.spokenactivity.api.SpokenAPI;
import com.ralneria.zz.uiframework.page.WebViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;

import org.json.JSONException;
import org.json.JSONObject;

public class SpokenChallengePage extends WebViewPage implements WebViewPage.OnMessageListener {

    public static final String EXTRA_ACTIVITY_ID = "activity_id";
    private int activityId;

    public SpokenChallengePage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Defaults to 0 when the intent has no id; it is used only to build the start URL.
        activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, 0);
    }

    @Override
    protected String getInitUrl() {
        // activityId is appended right after CHALLENGE_URL, then the signed-in user's id.
        return SpokenAPI.CHALLENGE_URL + activityId + "&user_id=" + ZZUser.getMe().getId();
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

    @Override
    public void initOthers() {
        super.initOthers();
        // clearCache(true) also removes the web view's cached disk files, so the challenge page is
        // fetched again instead of being served from cache.
        getView().clearCache(true);
        ((ACTTitleBannerTemplate) getTemplate()).setTitle("每日闯关");
        ((ACTTitleBannerTemplate) getTemplate()).setLeftImgVisibility(View.GONE);
        // Registering this page sends the web page's messages to onMessage.
        setOnMessageListener(this);
    }

    @Override
    public void onMessage(String msg) {
        try {
            JSONObject jo = new JSONObject(msg);
            // optString gives an empty string when the key is absent. So {"activity_id": 7} takes
            // the failure path, while {"today_question": "Q", "activity_id": 7} opens the record
            // page for 7 with "Q".
            String question = jo.optString("today_question");
            if (TextUtils.isEmpty(question)) {
                Intent intent = new Intent();
                intent.putExtra("challenge_fail", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // The record page gets this id from the message, not the field read from the
                // intent; optInt yields 0 if the key is absent.
                int activityId = jo.optInt("activity_id");
                Intent intent = new Intent(getActivity(), SpokenAddDiscussRecordActivity.class);
                intent.putExtra(SpokenAddDiscussRecordPage.EXTRA_ACTIVITY_ID, activityId);
                intent.putExtra(SpokenAddDiscussRecordPage.EXTRA_TODAY_QUESTION, question);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, and the page stays open.
            e.printStackTrace();
        }
    }
}
