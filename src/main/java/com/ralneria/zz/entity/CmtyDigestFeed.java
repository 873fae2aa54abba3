/*
 * Parses one community digest entry from JSON into ids, post time, text, like and comment counts
 * and a link. The poster's user object is not read from the JSON: it must be attached afterwards
 * with setPoster, and getPoster returns null until then.
 */
package com.ralneria.zz.entity;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;

import org.json.JSONObject;

public final class CmtyDigestFeed {

	private final static String KEY_DIGEST_TEXT = "text_content";
	private final static String KEY_ID = "id";
	private final static String KEY_POSTER_ID = "user_id";
	private final static String KEY_HABIT_ID = "habit_id";
    private final static String KEY_LINK = "link";
	private final static String KEY_POST_TIME = "issue_time";
	private final static String KEY_COMMENT_COUNT = "comments_num";
	private final static String KEY_LIKE_COUNT = "props_num";

    private long mId;
    private long mPosterId;
    private long mHabitId;
    private long mPostTime;
    private String mDigestText;
    private int mLikeCount;
    private int mCommentCount;
    private String mLink;
    private ZZUser mPoster;
    
    public CmtyDigestFeed(JSONObject jo){
        // Fields are read in this order and a failure is only printed. For example, a missing
        // habit_id keeps the id but leaves the poster id, time, text, counts and link at 0 or
        // null.
        try{
            this.mId = jo.getLong(KEY_ID);
            this.mHabitId = jo.getLong(KEY_HABIT_ID);
            this.mPosterId = jo.getLong(KEY_POSTER_ID);
            this.mPostTime = jo.getLong(KEY_POST_TIME);
            // Appends the string resource R.string.ellipsis, fetched through Tool, to the digest
            // text, so the stored text always ends with that resource text.
            this.mDigestText = jo.getString(KEY_DIGEST_TEXT) +Tool.getString(R.string.ellipsis);
            this.mLikeCount = jo.getInt(KEY_LIKE_COUNT);
            this.mCommentCount = jo.getInt(KEY_COMMENT_COUNT);
            this.mLink = jo.getString(KEY_LINK);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public String getLink() {
		return mLink;
	}

	public long getId(){
    	return this.mId;
    }
    
	public ZZUser getPoster(){
		return this.mPoster;
	}
	
	public void setPoster(ZZUser poster){
		this.mPoster = poster;
	}
	
    public long getPosterId(){
        return this.mPosterId;
    }
    
    public long getHabitId(){
    	return this.mHabitId;
    }
    
    public long getPostTime() {
		return mPostTime;
	}

	public String getDigestText() {
		return mDigestText;
	}
    
    public int getLikeCount() {
        return mLikeCount;
    }
    
    public int getCommentCount() {
        return mCommentCount;
    }
    

}
