/*
 * Parses one notification from JSON: ids, type, read flag, message text, an optional note excerpt
 * and image, and the sending user as a nested SendUser. The whole parse runs inside one try block.
 * If a step throws, the fields after it keep their defaults, and the object is still built. The
 * TYPE constants name numeric categories. Some values appear in more than one group, such as 2 for
 * both TYPE_READ and TYPE_AUCTION_LIKE.
 */
package com.ralneria.zz.semsg.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Notification {
    private static final String KEY_ADD_TIME = "add_time";
    private static final String KEY_COMMENT = "comment";
    private static final String KEY_HAS_READ = "has_read";
    private static final String KEY_ID = "id";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_OBJECT_ID = "object_id";
    private static final String KEY_RECEIVER_ID = "receiver_id";
    private static final String KEY_SENDER_ID = "sender_id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_SEND_USER = "send_user";
    private static final String KEY_MIND_NOTE = "mind_note";
    private static final String KEY_MIND_IMAGE = "mind_image";
    private static final String KEY_ARTICLE_ID = "article_id";

    /**
     * Values 0 to 5 form one grouping, and the per-action values below run from 2 to 20.
     */
    public static final int TYPE_AUCTION = 0;
    public static final int TYPE_READ = 2;
    public static final int TYPE_FIGHT = 3;
    public static final int TYPE_HELP = 4;
    public static final int TYPE_TEAM = 5;
    public static final int TYPE_MIND = 1;
    public static final int TYPE_AUCTION_LIKE = 2;
    public static final int TYPE_AUCTION_COMMENT = 3;
    public static final int TYPE_AUCTION_AT = 4;

    public static final int TYPE_HELP_AT = 17;
    public static final int TYPE_HELP_COMMENT = 16;
    public static final int TYPE_HELP_LIKE = 15;

    public static final int TYPE_FIGHT_AT = 14;
    public static final int TYPE_FIGHT_COMMENT = 13;
    public static final int TYPE_FIGHT_LIKE = 12;

    public static final int TYPE_NEW_FOLLOWER = 5;
    public static final int TYPE_MIND_AT = 8;// at me in mind
    public static final int TYPE_MIND_COMMENT = 7;// comment mind
    public static final int TYPE_MIND_LIKE = 6;// like mind

    public static final int TYPE_READ_AT = 11; // at me in read
    public static final int TYPE_READ_COMMENT = 10; // comment in read
    public static final int TYPE_READ_LIKE = 9; // like in read

    public static final int TYPE_TEAM_COMMENT_PROP = 18;//Team(Clan) feed's comment or prop related
    public static final int TYPE_TEAM_COMMENT_COMMENT = 19;//Team(Clan) feed's comment's comment
    public static final int TYPE_TEAM_COMMENT_AT = 20;//Team(Clan) feed's comment's at

    private long mAddTime;
    private String mComment;
    private int mHasRead;
    private long mId;
    private String mMessage;
    private long mObjectId;
    private long mReceiverId;
    private long mSenderId;
    private int mType;
    private SendUser mSendUser;
    private String mMindImage;
    private String mMindNote;
    private int mArticleId;

    public Notification(JSONObject jo) {
        // Any exception is caught, so a malformed record never stops construction. The stack trace
        // is printed, and parsing ends at the failing step.
        try {
            mAddTime = jo.optLong(KEY_ADD_TIME);
            mComment = jo.optString(KEY_COMMENT);
            // has_read is read as an int, and a missing key gives 0, which isRead reports as
            // unread.
            mHasRead = jo.optInt(KEY_HAS_READ);
            mId = jo.optLong(KEY_ID);
            mMessage = jo.optString(KEY_MESSAGE);
            mObjectId = jo.optLong(KEY_OBJECT_ID);
            mReceiverId = jo.optLong(KEY_RECEIVER_ID);
            mSenderId = jo.optLong(KEY_SENDER_ID);
            // A missing type gives 0, the same value as TYPE_AUCTION.
            mType = jo.optInt(KEY_TYPE);
            // optJSONObject yields null when send_user is absent or not an object. An empty
            // object is used then, so the sender fields read as empty strings and 0.
            JSONObject sendUser = jo.optJSONObject(KEY_SEND_USER);
            mSendUser = new SendUser(sendUser != null ? sendUser : new JSONObject());
            // These three keep null or 0 when the key is absent or JSON null, instead of being
            // converted.
            if (!jo.isNull(KEY_MIND_IMAGE))
                mMindImage = jo.optString(KEY_MIND_IMAGE);
            if (!jo.isNull(KEY_MIND_NOTE))
                mMindNote = jo.optString(KEY_MIND_NOTE);
            if (!jo.isNull(KEY_ARTICLE_ID))
                mArticleId = jo.optInt(KEY_ARTICLE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getAddTime() {
        return mAddTime;
    }

    public String getComment() {
        return mComment;
    }

    /**
     * Example: has_read 1 gives true; 0, 2 or a missing key gives false.
     */
    public boolean isRead() {
        return  mHasRead == 1;
    }

    public void setHasRead(){
        mHasRead = 1;
    }

    /**
     * Stores the value as given, so any value other than 1 makes isRead return false.
     */
    public void setHasRead(int hasRead){ mHasRead = hasRead; }

    public long getId() {
        return mId;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * The object id from the record is returned as the note id.
     */
    public long getMindNoteId() {
        return mObjectId;
    }

    public long getReceiverId() {
        return mReceiverId;
    }

    public long getSenderId() {
        return mSenderId;
    }

    public int getType() {
        return mType;
    }

    public String getMindNote() {
        return mMindNote;
    }

    public String getMindImage() {
        return mMindImage;
    }

    public SendUser getSendUser() {
        return mSendUser;
    }

    /**
     * mSendUser is null only when parsing stopped before send_user; this then throws
     * NullPointerException.
     */
    public String getSenderAvatar() {
        return getSendUser().getAvatarSmall();
    }

    /**
     * Same null rule as getSenderAvatar. With an empty or missing send_user the nickname is an
     * empty string.
     */
    public String getSenderNickName() {
        return getSendUser().getNickName();
    }

    public int getArticleId() {
        return mArticleId;
    }

    /**
     * Private inner class, so code outside Notification cannot name the type and reads the sender
     * through getSenderAvatar and getSenderNickName. Missing keys give empty strings and 0.
     */
    private class SendUser implements Serializable{

        private static final String KEY_AVATAR_SMALL = "avatar_small";
        private static final String KEY_ID = "id";
        private static final String KEY_NICK_NAME = "nickname";
        private String mAvatarSmall;
        private long mId;
        private String mNickName;

        public SendUser(JSONObject jo) {
            mAvatarSmall = jo.optString(KEY_AVATAR_SMALL);
            mId = jo.optLong(KEY_ID);
            mNickName = jo.optString(KEY_NICK_NAME);
        }

        public String getAvatarSmall() {
            return mAvatarSmall;
        }

        public long getId() {
            return mId;
        }

        public String getNickName() {
            return mNickName;
        }
    }

}
