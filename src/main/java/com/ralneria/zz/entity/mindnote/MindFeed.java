/*
 * Feed entry for one mind note: its publisher, habit, the note itself, a check-in count, mutable
 * lists of comments, extra comments and likes, and a show flag. The constructor starts all three
 * lists empty. setComments and setLikes replace a list with the caller's own list object, which
 * the add and remove methods then edit in place. removeComment takes a comment out of whichever
 * list holds it and decrements the note's comment count.
 */
package com.ralneria.zz.entity.mindnote;

import com.ralneria.zz.entity.HotHabit;
import com.ralneria.zz.entity.ZZUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MindFeed implements Serializable {
    private ZZUser mPublisher;
    private HotHabit mHabit;
    private MindNote mMindNote;
    private int mCheckinTimes;
    private List<Comment> mComments;
    private List<Comment> mMoreComments;
    private List<Like> mLikes;
    /**
     * Starts false; only setShow changes it.
     */
    private boolean isShow = false;
    public MindFeed(ZZUser publisher, HotHabit habit, MindNote mindNote, int checkInTimes) {
        mPublisher = publisher;
        mHabit = habit;
        mMindNote = mindNote;
        mCheckinTimes = checkInTimes;
        mComments = new ArrayList<Comment>();
        mMoreComments = new ArrayList<Comment>();
        mLikes = new ArrayList<Like>();
    }

    public ZZUser getPublisher() {
        return mPublisher;
    }

    public HotHabit getHabit() {
        return mHabit;
    }

    public int getCheckinTimes() {
        return mCheckinTimes;
    }

    public List<Like> getLikes() {
        return mLikes;
    }

    public List<Comment> getComments() {
        return mComments;
    }

    public List<Comment> getMoreComments() {
        return mMoreComments;
    }

    public void setComments(List<Comment> cmts) {
        mComments = cmts;
    }
    
    public void setMindNote(MindNote note) {
    	mMindNote = note;
    }
    
    public void setPublisher(ZZUser user) {
    	mPublisher = user;
    }
    
    public MindNote getMindNote() {
    	return mMindNote;
    }

    /**
     * New likes go to the front, so the list reads newest first.
     */
    public void addLike(Like like) {
        mLikes.add(0, like);
    }

    public void setLikes(List<Like> likes) {
        mLikes = likes;
    }

    /**
     * Removes only the first like by that user. Breaking right after remove also stops the
     * for-each from continuing over a list that has changed.
     */
    public void cancelLike(long userId) {
        if (mLikes != null) {
            for (Like like : mLikes) {
                if (like.getPosterId() == userId) {
                    mLikes.remove(like);
                    break;
                }
            }
        }
    }

    public void deleteComment(Comment comment) {
        if (mComments != null) {
            mComments.remove(comment);
        }
    }

    public void deleteMoreComment(Comment comment) {
        if (mMoreComments != null) {
            mMoreComments.remove(comment);
        }
    }

    /**
     * Comment does not override equals, so the comment is matched by identity and must be the very
     * object stored. mComments is searched first, otherwise mMoreComments. The note's count is
     * decremented even when neither list held the comment, so mMindNote must be non-null.
     */
    public void removeComment(Comment comment) {
        if (getComments().contains(comment)) {
            deleteComment(comment);
        } else {
            deleteMoreComment(comment);
        }
        mMindNote.commentCountMinus();
    }

    public void clearComments() {
        if (mComments != null) {
            mComments.clear();
        }
    }

    /**
     * Appends to the end; addCommentOnHead below inserts at index 0 instead.
     */
    public void addComment(Comment comment) {
    	mComments.add(comment);
    }
    
    public void addCommentOnHead(Comment comment) {
    	mComments.add(0, comment);
    }

    /**
     * The extra comments form a separate list that clearComments does not touch; clearMoreComment
     * empties it.
     */
    public void addMoreComment(Comment comment) {
        mMoreComments.add(comment);
    }
    
    public void clearMoreComment() {
    	mMoreComments.clear();
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    @Override
    public String toString() {
        return "MindFeed{" +
                "mPublisher=" + mPublisher +
                ", mHabit=" + mHabit +
                ", mMindNote=" + mMindNote +
                ", mCheckinTimes=" + mCheckinTimes +
                ", mComments=" + mComments +
                ", mMoreComments=" + mMoreComments +
                ", mLikes=" + mLikes +
                ", isShow=" + isShow +
                '}';
    }
}
