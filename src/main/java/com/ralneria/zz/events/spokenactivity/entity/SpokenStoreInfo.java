/*
 * Plain holder for a story's load URL, question text and story id, filled either from a JSON
 * object or through the no-argument constructor and setters; unlike its neighbours it is not
 * Parcelable.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import org.json.JSONObject;

public class SpokenStoreInfo {
    private static final String KEY_LOAD_URL = "load_url";
    private static final String KEY_QUESTION = "question";
    private static final String KEY_STORY_ID = "story_id";
    private String mLoadUrl;
    private String mQuestion;
    private int mStoryId;

    public SpokenStoreInfo() {
    }

    /**
     * Missing keys leave empty strings for URL and question and 0 for the story id.
     */
    public SpokenStoreInfo(JSONObject jo) {
        this.mLoadUrl = jo.optString(KEY_LOAD_URL);
        this.mQuestion = jo.optString(KEY_QUESTION);
        this.mStoryId = jo.optInt(KEY_STORY_ID);
    }

    public String getLoadUrl() {
        return mLoadUrl;
    }

    public void setLoadUrl(String loadUrl) {
        mLoadUrl = loadUrl;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String question) {
        mQuestion = question;
    }

    public int getStoryId() {
        return mStoryId;
    }

    public void setStoryId(int storyId) {
        mStoryId = storyId;
    }
}
