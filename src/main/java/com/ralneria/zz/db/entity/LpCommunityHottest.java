/*
 * Persists one feed item in its own LitePal table, with the same fields and methods as
 * LpCommunityFriends. The habit, publisher and mind note are kept as their toString forms, and
 * comments and likes are kept as strings joined with SEPRATOR. toMindFeed rebuilds a MindFeed from
 * these strings. The like and comment methods change the joined strings and, with isSave, update
 * the stored row by its LitePal id, which exists only after the row has been saved.
 */
package com.ralneria.zz.db.entity;

import android.text.TextUtils;

import com.ralneria.zz.entity.HotHabit;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.Comment;
import com.ralneria.zz.entity.mindnote.Like;
import com.ralneria.zz.entity.mindnote.MindFeed;
import com.ralneria.zz.entity.mindnote.MindNote;

import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class LpCommunityHottest extends DataSupport {
    /**
     * Written after each serialized comment or like, giving a layout such as a#dst#b#dst#. It also
     * serves as the split pattern when the lists are parsed.
     */
    public static final String SEPRATOR = "#dst#";
    private long id = 0;
    /**
     * Mind note id; being unique, it allows at most one row in this table per mind note.
     */
    @Column(unique = true, defaultValue = "0")
    private long mid = 0;
    private String habitString = "";
    private String userString="";
    private String mindNoteString = "";
    private int checkinTimes = 0;
    private long addtime = 0;
    private long savetime = 0;
    private String comments = "";
    private String likes = "";

    public LpCommunityHottest() {

    }

    /**
     * Comments from getComments and then getMoreComments are merged into one string, so toMindFeed
     * returns them all as plain comments. savetime adds addminus milliseconds to the current
     * clock: with a clock of 5000 and addminus 2, it stores 5002.
     */
    public LpCommunityHottest(MindFeed mindFeed, int addminus) {
        setMid(mindFeed.getMindNote().getId());
        setCheckinTimes(mindFeed.getCheckinTimes());
        setHabitString(mindFeed.getHabit().toString());
        setUserString(mindFeed.getPublisher().toString());
        setMindNoteString(mindFeed.getMindNote().toString());

        List<Comment> commentList = mindFeed.getComments();
        if(commentList!=null && commentList.size()>0){
            for(int j=0; j<commentList.size(); j++){
                comments += commentList.get(j).toString() + this.SEPRATOR;
            }
        }
        commentList = mindFeed.getMoreComments();
        if(commentList!=null && commentList.size()>0){
            for(int j=0; j<commentList.size(); j++){
                comments += commentList.get(j).toString() + this.SEPRATOR;
            }
        }

        List<Like> likeList = mindFeed.getLikes();
        if(likeList!=null && likeList.size()>0){
            for(int j=0; j<likeList.size(); j++){
                likes += likeList.get(j).toString() + this.SEPRATOR;
            }
        }

        setSavetime(System.currentTimeMillis()+addminus);
        setAddtime(mindFeed.getMindNote().getAddTime());
    }

    public MindFeed toMindFeed(){
        MindFeed mindFeed = new MindFeed(ZZUser.fromString(userString), HotHabit.fromString(habitString), MindNote.fromString(mindNoteString), checkinTimes);
        List<Comment> commentList = new ArrayList<Comment>();
        // Trailing empty pieces are dropped by split: x#dst#y#dst# gives [x, y]. An empty field
        // gives a single empty piece, which isEmpty filters out, so the list ends up empty.
        String[] comments_array = comments.split(this.SEPRATOR);
        for(int i=0; i<comments_array.length; i++){
            if(!TextUtils.isEmpty(comments_array[i])){
                Comment cc = new Comment(comments_array[i]);
                commentList.add(cc);
            }
        }
        mindFeed.setComments(commentList);

        List<Like> likeList = new ArrayList<Like>();
        String[] likes_array = likes.split(this.SEPRATOR);
        for(int i=0; i<likes_array.length; i++){
            if(!TextUtils.isEmpty(likes_array[i])){
                Like ll = new Like(likes_array[i]);
                likeList.add(ll);
            }
        }
        mindFeed.setLikes(likeList);
        return mindFeed;
    }

    public int getCheckinTimes() {
        return checkinTimes;
    }

    public void setCheckinTimes(int checkinTimes) {
        this.checkinTimes = checkinTimes;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHabitString() {
        return habitString;
    }

    public void setHabitString(String habitString) {
        this.habitString = habitString;
    }

    public String getUserString() {
        return userString;
    }

    public void setUserString(String userString) {
        this.userString = userString;
    }

    public String getMindNoteString() {
        return mindNoteString;
    }

    public void setMindNoteString(String mindNoteString) {
        this.mindNoteString = mindNoteString;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public long getSavetime() {
        return savetime;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    /**
     * Adds the like plus terminator to the end of the string. The database row with id getId()
     * changes only when isSave is true.
     */
    public void addLike(Like like, boolean isSave){
        this.likes += like.toString() + this.SEPRATOR;
        if(isSave){
            this.update(getId());
        }
    }

    public void addComment(Comment comment, boolean isSave){
        this.comments += comment.toString() + this.SEPRATOR;
        if(isSave){
            this.update(getId());
        }
    }

    /**
     * Keeps only likes whose poster id differs from ZZUser.getMe().getId(). The kept entries stay
     * in their original order and are re-serialized through Like's toString.
     */
    public void removeLike(boolean isSave){
        String[] likes_array = likes.split(this.SEPRATOR);
        String likes_c = "";
        for(int i=0; i<likes_array.length; i++){
            if(!TextUtils.isEmpty(likes_array[i])){
                Like ll = new Like(likes_array[i]);
                if(ll.getPosterId()!=ZZUser.getMe().getId()){
                    likes_c = likes_c + ll.toString() + this.SEPRATOR;
                }
            }
        }
        this.likes = likes_c;
        if(isSave){
            // LitePal's update ignores fields that hold their default value, and an empty string
            // is this field's default. setToDefault forces the emptied likes column to be stored.
            if(TextUtils.isEmpty(likes_c)) setToDefault("likes");
            this.update(getId());
        }
    }

    /**
     * Every comment whose id equals cId is removed. When nothing matches, the result holds the
     * same entries in the same order.
     */
    public void removeComment(long cId, boolean isSave){
        String[] comments_array = comments.split(this.SEPRATOR);
        String comments_c = "";
        for(int i=0; i<comments_array.length; i++){
            if(!TextUtils.isEmpty(comments_array[i])){
                Comment cc = new Comment(comments_array[i]);
                if(cc.getId()!=cId){
                    comments_c = comments_c + cc.toString() + this.SEPRATOR;
                }
            }
        }
        this.comments = comments_c;
        if(isSave){
            // As in removeLike, an emptied comments string is only written to the row after
            // setToDefault.
            if(TextUtils.isEmpty(comments_c)) setToDefault("comments");
            this.update(getId());
        }
    }

}
