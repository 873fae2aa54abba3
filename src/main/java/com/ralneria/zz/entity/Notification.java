/*
 * Holds one notification, filled from a JSON object or from the double-tab string that toString
 * writes and fromString reads back. The JSON constructor reads id, type, message, time, sender id
 * and read flag, then lets the type pick extras: link and object id for community types, object id
 * and receiver id for mind types, and optional link, URL, description and URL title for official
 * and activity notices. Sender user and mind feed are attached only through setters.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.mindnote.MindFeed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public final class Notification implements Serializable {
    
    /**
     * Type codes matched by the constructor's switch; any other code still loads the common fields
     * but no type-specific ones.
     */
    public static final int TYPE_ZZ_OFFICIAL = 1;

    public static final int TYPE_COMMUNITY_LIKE = 2;
    public static final int TYPE_COMMUNITY_COMMENT = 3;
    public static final int TYPE_COMMUNITY_AT = 4;
    
    public static final int TYPE_NEW_FOLLOWER = 5;

    public static final int TYPE_MIND_LIKE = 6;
    public static final int TYPE_MIND_COMMENT = 7;
    public static final int TYPE_MIND_AT = 8;
    
    public static final int TYPE_ACTIVITY_NOTI = 100;
    
    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_GEN_TIME = "add_time";
    private static final String KEY_SENDER_ID = "sender_id";
    private static final String KEY_LINK = "link";
    private static final String KEY_URL = "url";
    private static final String KEY_DESC = "desc";
    private static final String KEY_HAS_READ = "has_read";
    private static final String KEY_OBJ_ID = "object_id";
    private static final String KEY_RECEIVE_ID = "receiver_id";
    private static final String KEY_COMMENT = "comment";
    private static final String KEY_URL_TITLE = "url_title";
    
    private long mId;
    private int mType;
    private String mMessage;
    private long mSenderId;
    private long mReceiveId;
    private String mLink;

    private ZZUser mSender;
    private MindFeed mMindFeed;
    
    private long mGenTime;
    /**
     * Starts at 1, so the empty constructor and empty fromString input yield a read notification;
     * getHasRead is true only for exactly 1.
     */
    private int mHasRead = 1;
    
    /**
     * Set only for community and mind types; stays 0 for the rest.
     */
    private long mObjectId;
    
    private String mComment;
    
    private String mUrl;			// 通知中的网址
    private String mDesc;			// 通知描述
    private String mURLTitle;		// url对应的网页的标题
    
    public Notification() {
    }
    
    /**
     * A missing or mistyped required key throws, is printed and ends parsing: earlier fields keep
     * their values, later ones their defaults; e.g. without "sender_id", mSenderId is 0 and
     * mHasRead stays 1.
     */
    public Notification(JSONObject jo) {
        try {
            mId = jo.getLong(KEY_ID);
            mType = jo.getInt(KEY_TYPE);
            mMessage = jo.getString(KEY_MESSAGE);
            mGenTime = jo.getLong(KEY_GEN_TIME);
            mSenderId = jo.getLong(KEY_SENDER_ID);
            mHasRead = jo.getInt(KEY_HAS_READ);
            // Comment is optional; with org.json a JSON null can come back as the text "null",
            // which getComment hides.
            if (jo.has(KEY_COMMENT))
                mComment = jo.getString(KEY_COMMENT);
            switch (mType) {
                case TYPE_COMMUNITY_AT:
                case TYPE_COMMUNITY_COMMENT:
                case TYPE_COMMUNITY_LIKE:
                    // Community types require both link and object_id, so a missing link also
                    // leaves mObjectId at 0.
                    mLink = jo.getString(KEY_LINK);
                    mObjectId = jo.getLong(KEY_OBJ_ID);
                    break;
                case TYPE_MIND_AT:
                case TYPE_MIND_COMMENT:
                case TYPE_MIND_LIKE:
                    mObjectId = jo.getLong(KEY_OBJ_ID);
                    mReceiveId = jo.getLong(KEY_RECEIVE_ID);
                    break;
                case TYPE_ZZ_OFFICIAL:
                case TYPE_ACTIVITY_NOTI:
                	// isNull is true for an absent key and for JSON null, so these optional fields
                	// never throw.
                	if (jo.isNull(KEY_LINK))
                		mLink = null;
                	else
                		mLink = jo.getString(KEY_LINK);
                	
                	if (jo.isNull(KEY_URL))
                		mUrl = null;
                	else
                		mUrl = jo.getString(KEY_URL);
                	
                	if (jo.isNull(KEY_DESC))
                		mDesc = null;
                	else
                		mDesc = jo.getString(KEY_DESC);
                	
                	if (!jo.isNull(KEY_URL_TITLE))
                		mURLTitle = jo.getString(KEY_URL_TITLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public int getType() {
        return mType;
    }

    public String getMessage() {
        return mMessage;
    }
    
    public ZZUser getSender() {
    	return mSender;
    }
    
    public long getSenderId() {
    	return mSenderId;
    }
    
    public long getReceiverId() {
    	return mReceiveId;
    }
    
    public String getLink() {
    	return mLink;
    }
    
    public void setSender(ZZUser u) {
    	mSender = u;
    }

    public void setMindFeed(MindFeed mf) {
    	mMindFeed = mf;
    }
    
    public MindFeed getMindFeed() {
    	return mMindFeed;
    }
    
    public long getGenTime() {
        return mGenTime;
    }
    
    public long getObjectId() {
        return mObjectId;
    }
    
    public void setType(int type) {
        this.mType = type;
    }
    
    public void setMessage(String message) {
        this.mMessage = message;
    }
    
    public void setLink(String link) {
        this.mLink = link;
    }

    public void setGenTime(long genTime) {
        this.mGenTime = genTime;
    }
    
    public boolean getHasRead() {
        return mHasRead == 1;
    }
    
    public void setHasRead() {
        this.mHasRead = 1;
    }
    
    public void setHasRead(int status) {
        this.mHasRead = status;
    }

    /**
     * Returns an empty string for a null comment or any comment ending in "null", e.g. "null"
     * itself.
     */
    public String getComment() {
        return mComment == null || mComment.endsWith("null") ? "" : mComment;
    }
    
    
    
    public String getUrl() {
        return mUrl;
    }

    
    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getDesc() {
        return mDesc;
    }
    
    public String getURLTitle() {
    	return mURLTitle;
    }

    private static final String SERIALIZE_SEPERATOR = "\t\t";
    /**
     * Writes id, type, message, link, read flag and object id; e.g. 5, 2, "hi", null link, 0, 9
     * becomes those six texts, with "null" for the link, joined by double tabs.
     */
    @Override
    public String toString() {
        ArrayList<Object> values = new ArrayList<Object>();
        values.add(mId);
        values.add(mType);
        values.add(mMessage);
        values.add(mLink);
        values.add(mHasRead);
        values.add(mObjectId);
        return TextUtils.join(SERIALIZE_SEPERATOR, values);
    }
    
    /**
     * Reads only the first five values, so the object id stays 0; null or empty input returns
     * defaults, and a parse error keeps what was set before it.
     */
    public static Notification fromString(String src) {
        Notification noti = new Notification();
        try {
            if (!TextUtils.isEmpty(src)) {
                String[] values = TextUtils.split(src, SERIALIZE_SEPERATOR);
                noti.mId = Long.parseLong(values[0]);
                noti.mType = Integer.parseInt(values[1]);
                noti.mMessage = values[2];
                // Turns the text "null" that toString writes for a missing link back into null.
                noti.mLink = "null".equals(values[3]) ? null : values[3];
                noti.mHasRead = Integer.parseInt(values[4]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noti;
    }
    
}
