/*
 * Carries a load URL, a question and a story id, filled either through setters after the
 * no-argument constructor or from a JSON object.
 */
package com.ralneria.zz.events.readactivity.entity;

import org.json.JSONObject;

public class ReadStoreInfo {
    private static final String KEY_LOAD_URL = "load_url";
    private static final String KEY_QUESTION = "question";
    private static final String KEY_STORY_ID = "story_id";

    private String mLoadUrl;
    
    private String mQuestion;
    
    private int mStoryId;


    public ReadStoreInfo() {

    }

    /**
     * Missing keys give empty strings and an id of 0, while the no-argument constructor leaves the
     * strings null; jo must not be null.
     */
    public ReadStoreInfo(JSONObject jo) {
        mLoadUrl = jo.optString(KEY_LOAD_URL);
        mQuestion = jo.optString(KEY_QUESTION);
        mStoryId = jo.optInt(KEY_STORY_ID);
    }



    public String getLoadUrl() {
        return mLoadUrl;
    }

    public void setLoadUrl(String mLoadUrl) {
        this.mLoadUrl = mLoadUrl;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String mQuestion) {
        this.mQuestion = mQuestion;
    }

    public int getStoryId() {
        return mStoryId;
    }

    public void setStoryId(int mStoryId) {
        this.mStoryId = mStoryId;
    }
}
