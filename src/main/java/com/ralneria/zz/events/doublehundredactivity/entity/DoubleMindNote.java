/*
 * Holds one mind note of the activity with its author, comments and likes, built either from a
 * server JSON object or from a compact string joined with "#,#". The JSON constructor fills every
 * field it finds. toString and fromString round-trip only seven scalar fields, and toMindNote
 * builds a similar partial note from separate values. After creation, the counters and lists are
 * changed in place by the plus/minus, add, delete and cancel methods. Counters and lists are
 * updated separately, so callers must keep them matching.
 */
package com.ralneria.zz.events.doublehundredactivity.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.ZZUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoubleMindNote
{
    /**
     * JSON keys read by the constructor. A note missing any of id, add_time, prop_count or
     * comment_count stops parsing at that key.
     */
    private static final String KEY_MIND_NOTE_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MIND_NOTE = "mind_note";
    private static final String KEY_ADD_TIME = "add_time";
    private static final String KEY_PROP_COUNT = "prop_count";
    private static final String KEY_COMMENT_COUNT = "comment_count";
    private static final String KEY_ARTICLE_ID = "article_id";
    private static final String KEY_URL = "url";
    private static final String KEY_USER = "user";
    private static final String KEY_COMMENTS = "comments";
    private static final String KEY_LOAD_URL = "load_url";
    private static final String KEY_MIND_PIC_SMALL = "mind_pic_small";
    private static final String KEY_IS_PROP = "is_prop";

    private static final String KEY_SEED_TYPE = "seed_type";
    private static final String KEY_PERIODS = "periods"; //期数
    private static final String KEY_SHARE_COUNT = "share_count"; //分享次数
    private static final String KEY_SHARE_TITLE = "share_title"; // 分享标题
    private static final String KEY_TITLE = "title";
    private static final String KEY_ARTICLE_TYPE = "article_type";

    private static final String KEY_PROPS = "props";

    /**
     * Joins tokens in toString and is split on in fromString. It has no regex metacharacters, so
     * splitting matches it literally.
     */
    public static final String SEPRATOR = "#,#";

    private long mId;
    private long mUserId;
    private String mNote;
    private long mAddTime;
    private int mPropCount;
    private int mCommentCount;
    private long mArticleId;
    private String mUrl;
    private ZZUser mUser;
    /**
     * The lists start empty, but the setters can swap in any list, including null, which is why
     * the delete and cancel methods check for null.
     */
    private List<DoubleComment> mComments = new ArrayList<DoubleComment>();
    private List<DoubleComment> mMoreComments = new ArrayList<DoubleComment>();
    private List<DoubleLike> mLikes = new ArrayList<DoubleLike>();
    private int mIsProp;
    private String mLoadUrl;
    private String mMindPicSmall;

    private int mPeriods;
    private int mShareCount;
    private String mShareTitle;
    private int mSeedType;
    private int mArticleType;
    private String mTtitle;

    /**
     * Only the factory methods use this. Fields they do not set keep Java defaults, so mArticleId
     * is 0 here rather than the -1 the JSON constructor uses.
     */
    private DoubleMindNote()
    {
    }

    public DoubleMindNote(JSONObject jo)
    {
        try
        {
            // A required key that is absent throws JSONException. The catch below then leaves this
            // and every later field at its default, while earlier fields stay set.
            mId = jo.getLong(KEY_MIND_NOTE_ID);
            // user_id is optional; without it mUserId stays 0.
            if (jo.has(KEY_USER_ID))
                mUserId = jo.getLong(KEY_USER_ID);
            // isNull is true both for a missing key and for a JSON null, so either gives a null
            // note.
            if (!jo.isNull(KEY_MIND_NOTE))
                mNote = jo.getString(KEY_MIND_NOTE);
            else
                mNote = null;
            mAddTime = jo.getLong(KEY_ADD_TIME);
            mPropCount = jo.getInt(KEY_PROP_COUNT);
            mCommentCount = jo.getInt(KEY_COMMENT_COUNT);
            // -1 marks a note with no linked article, whether the key is missing or null.
            if (!jo.isNull(KEY_ARTICLE_ID))
            {
                mArticleId = jo.getLong(KEY_ARTICLE_ID);
            } else
            {
                mArticleId = -1;
            }
            if (!jo.isNull(KEY_URL))
                mUrl = jo.getString(KEY_URL);

            // has is true even when user is a JSON null; getJSONObject then throws, and the catch
            // ends parsing at this point.
            if (jo.has(KEY_USER))
                mUser = new ZZUser(jo.getJSONObject(KEY_USER));
            else
                mUser = null;

            // Comments keep server order. A bad entry throws and ends parsing, but the comments
            // added so far are kept.
            if (jo.has(KEY_COMMENTS))
            {
                JSONArray cmts = jo.getJSONArray(KEY_COMMENTS);
                int len = cmts.length();
                for (int i = 0; i < len; i++)
                {
                    DoubleComment cmt = new DoubleComment(cmts.getJSONObject(i));
                    mComments.add(cmt);
                }
            }


            // Likes come from the props array in server order; addLike later puts new ones ahead
            // of these.
            if (jo.has(KEY_PROPS))
            {
                JSONArray likes = jo.getJSONArray(KEY_PROPS);
                int len = likes.length();
                for (int i = 0; i < len; i++)
                {
                    DoubleLike like = new DoubleLike(likes.getJSONObject(i));
                    mLikes.add(like);
                }
            }

            // The remaining keys are optional and keep their defaults (0 or null) when absent.
            if (jo.has(KEY_IS_PROP))
            {
                mIsProp = jo.getInt(KEY_IS_PROP);
            }

            if (jo.has(KEY_LOAD_URL))
            {
                mLoadUrl = jo.getString(KEY_LOAD_URL);
            }

            if (jo.has(KEY_MIND_PIC_SMALL))
            {
                mMindPicSmall = jo.getString(KEY_MIND_PIC_SMALL);
            }

            if (jo.has(KEY_PERIODS))
            {
                mPeriods = jo.getInt(KEY_PERIODS);
            }
            if (jo.has(KEY_SHARE_COUNT))
            {
                mShareCount = jo.getInt(KEY_SHARE_COUNT);
            }

            if (jo.has(KEY_SHARE_TITLE))
            {
                mShareTitle = jo.getString(KEY_SHARE_TITLE);
            }
            if (jo.has(KEY_TITLE))
            {
                mTtitle = jo.getString(KEY_TITLE);
            }
            if (jo.has(KEY_ARTICLE_TYPE))
            {
                mArticleType = jo.getInt(KEY_ARTICLE_TYPE);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public String toString()
    {
        // Only these seven fields are serialized. A null note is appended as the text "null",
        // which fromString turns back into null. Example: id 5, user 7, null note, time 100, 2
        // props, 0 comments and article -1 give 5#,#7#,#null#,#100#,#2#,#0#,#-1.
        Object[] tokens = new Object[]{
                mId, mUserId, mNote,
                mAddTime, mPropCount, mCommentCount, mArticleId};
        return TextUtils.join(SEPRATOR, tokens);
    }

    public static DoubleMindNote fromString(String str)
    {
        DoubleMindNote mindNote = new DoubleMindNote();
        try
        {
            // Android's TextUtils.split returns an empty array for empty text, so tokens[0] then
            // throws and the note keeps all defaults. The note text must not contain the
            // separator, or the later tokens shift.
            String[] tokens = TextUtils.split(str, SEPRATOR);
            mindNote.mId = Long.parseLong(tokens[0]);
            mindNote.mUserId = Long.parseLong(tokens[1]);
            // Maps both an empty token and the text "null" written by toString back to a null
            // note.
            mindNote.mNote = isEmpty(tokens[2]) ? null : tokens[2];
            mindNote.mAddTime = Long.parseLong(tokens[3]);
            mindNote.mPropCount = Integer.parseInt(tokens[4]);
            mindNote.mCommentCount = Integer.parseInt(tokens[5]);
            mindNote.mArticleId = Long.parseLong(tokens[6]);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return mindNote;
    }

    /**
     * True for null, empty, or the exact text "null". For example "annull" is kept.
     */
    private static boolean isEmpty(String s)
    {
        return TextUtils.isEmpty(s) || s.equals("null");
    }


    public long getId()
    {
        return mId;
    }


    public long getUserId()
    {
        return mUserId;
    }


    public String getNote()
    {
        return mNote;
    }

    public long getAddTime()
    {
        return mAddTime;
    }

    public int getPropCount()
    {
        return mPropCount;
    }

    public String getUrl()
    {
        return mUrl;
    }

    /**
     * Counter changes have no bounds and do not touch mLikes or mComments; the list side is
     * handled by addLike, cancelLike and the comment methods.
     */
    public void propCountPlus()
    {
        mPropCount++;
    }

    public void propCountMinus()
    {
        mPropCount--;
    }

    public int getCommentCount()
    {
        return mCommentCount;
    }

    public void commentCountPlus()
    {
        mCommentCount++;
    }

    public void commentCountMinus()
    {
        mCommentCount--;
    }

    public ZZUser getUser()
    {
        return mUser;
    }

    public void setUser(ZZUser user)
    {
        this.mUser = user;
    }

    public List<DoubleComment> getComments()
    {
        return mComments;
    }

    public void setComments(List<DoubleComment> comments)
    {
        this.mComments = comments;
    }

    public List<DoubleLike> getLikes()
    {
        return mLikes;
    }

    public void setLikes(List<DoubleLike> likes)
    {
        mLikes = likes;
    }

    public List<DoubleComment> getMoreComments()
    {
        return mMoreComments;
    }

    public void setMoreComments(List<DoubleComment> mMoreComments)
    {
        this.mMoreComments = mMoreComments;
    }

    public void addMoreComment(DoubleComment comment)
    {
        mMoreComments.add(comment);
    }

    public void clearMoreComment()
    {
        mMoreComments.clear();
    }

    public void deleteComment(DoubleComment comment)
    {
        if (mComments != null)
        {
            mComments.remove(comment);
        }
    }

    public void deleteMoreComment(DoubleComment comment)
    {
        if (mMoreComments != null)
        {
            mMoreComments.remove(comment);
        }
    }

    public long getmArticleId()
    {
        return mArticleId;
    }

    public void addComment(DoubleComment comment)
    {
        mComments.add(comment);
    }

    /**
     * Removes only the first like whose poster id matches. The break right after remove stops the
     * loop before the iterator would advance over the changed list.
     */
    public void cancelLike(long posterId)
    {
        if (mLikes != null)
        {
            Iterator<DoubleLike> iterator = mLikes.iterator();
            while (iterator.hasNext())
            {
                DoubleLike like = iterator.next();
                if (like.getPosterId() == posterId)
                {
                    mLikes.remove(like);
                    break;
                }
            }
        }
    }

    /**
     * Builds a note from separately stored values, turning empty or "null" texts into null.
     * Article id, user, URL and lists keep their defaults.
     */
    public static DoubleMindNote toMindNote(long id, long userId, String mindNote,
                                            String minPicSmall, long addTime, int propCount, int commentCount)
    {
        DoubleMindNote dbmindNote = new DoubleMindNote();
        try
        {
            dbmindNote.mId = id;
            dbmindNote.mUserId = userId;
            dbmindNote.mNote = isEmpty(mindNote) ? null : mindNote;
            dbmindNote.mMindPicSmall = isEmpty(minPicSmall) ? null : minPicSmall;
            dbmindNote.mAddTime = addTime;
            dbmindNote.mPropCount = propCount;
            dbmindNote.mCommentCount = commentCount;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return dbmindNote;
    }

    public void addLike(DoubleLike like)
    {
        // Inserts at index 0, so the newest like comes first, ahead of those parsed from JSON.
        mLikes.add(0, like);
    }

    public int getIsProp()
    {
        return mIsProp;
    }

    public String getLoadUrl()
    {
        return mLoadUrl;
    }

    public String getMindPicSmall()
    {
        return mMindPicSmall;
    }

    public int getPeriods()
    {
        return mPeriods;
    }

    public int getShareCount()
    {
        return mShareCount;
    }

    public String getShareTitle()
    {
        return mShareTitle;
    }

    public String getTtitle()
    {
        return mTtitle;
    }

    public int getArticleType()
    {
        return mArticleType;
    }
}
