/*
 * Caches one community feed entry (a MindFeed) as a LitePal table row. The user, habit and note
 * are flattened into strings via toString, and the comments and likes into SEPRATOR-joined
 * strings. The MindFeed constructor builds a row, and toMindFeed rebuilds a MindFeed through the
 * fromString factories and the string constructors of Comment and Like. The add and remove methods
 * edit the joined strings in place and write to the database only when their flag is true, through
 * update on the row's id.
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

@SuppressWarnings("serial")
public class LpCommunityNewest extends DataSupport {
	private long id = 0;

	/**
	 * Unique key copied from the mind note's id, so each note maps to at most one row; it defaults
	 * to 0 when unset.
	 */
	@Column(defaultValue = "0", unique = true)
	private long mid = 0;
	private String habitString = "";
	private String userString = "";
	private String mindNoteString = "";
	private int checkinTimes = 0;
	private long addtime = 0; 
	private long savetime = 0;
	/**
	 * Each entry's toString followed by SEPRATOR, e.g. "a#dst#b#dst#"; an empty string means no
	 * entries.
	 */
	private String comments = "";
	private String likes = "";
	
	/**
	 * Delimiter between serialized entries; String.split reads it as a regex, which here matches
	 * literally because it has no special characters.
	 */
	public static final String SEPRATOR = "#dst#";
	
	public LpCommunityNewest() {
		
	}

	public LpCommunityNewest(MindFeed mindfeed,int num) {
		this.setMid(mindfeed.getMindNote().getId());
		this.setCheckinTimes(mindfeed.getCheckinTimes());
		this.setHabitString(mindfeed.getHabit().toString());
		this.setUserString(mindfeed.getPublisher().toString());
		this.setMindNoteString(mindfeed.getMindNote().toString());
		// Regular comments and the "more" comments are both appended to the one comments string,
		// so toMindFeed later hands all of them to setComments.
		List<Comment> commentslist = mindfeed.getComments();
		if (commentslist!=null && commentslist.size() >0) {
			for (int i = 0; i < commentslist.size(); i++) {
				comments += commentslist.get(i).toString()+SEPRATOR;
			}
		}
		List<Comment> moreCommentsList = mindfeed.getMoreComments();
		if (moreCommentsList!=null && moreCommentsList.size() >0) {
			for (int i = 0; i < moreCommentsList.size(); i++) {
				comments += moreCommentsList.get(i).toString()+SEPRATOR;
			}
		}
		List<Like> likelist = mindfeed.getLikes();
		if (likelist!=null && likelist.size()>0) {
			for (int i = 0; i < likelist.size(); i++) {
				likes += likelist.get(i).toString()+SEPRATOR;
			}
		}
		// num offsets the save time so rows built in the same millisecond still differ, e.g. num 0
		// and 1 give T and T+1.
		this.setSavetime(System.currentTimeMillis()+num);
		this.setAddtime(mindfeed.getMindNote().getAddTime());
				
	}
	
	public MindFeed toMindFeed(){
		MindFeed mindfeed = new MindFeed(ZZUser.fromString(userString), HotHabit.fromString(habitString), MindNote.fromString(mindNoteString), checkinTimes);
		List<Comment> oldComments = new ArrayList<Comment>();
		// split drops trailing empty pieces, so "a#dst#b#dst#" gives ["a","b"]; an empty string
		// gives [""], which the isEmpty check skips.
		String[] commentsStrings = comments.split(SEPRATOR);
		for(int i=0;i<commentsStrings.length;i++){
			if (!TextUtils.isEmpty(commentsStrings[i])) {
				oldComments.add(new Comment(commentsStrings[i]));
			}
		}
		mindfeed.setComments(oldComments);
		
		List<Like> likeslist = new ArrayList<Like>();
		String[] likeStrings = likes.split(SEPRATOR);
		for(int i=0;i<likeStrings.length;i++){
			if (!TextUtils.isEmpty(likeStrings[i])) {
				likeslist.add( new Like(likeStrings[i]));
			}
		}
		mindfeed.setLikes(likeslist);  
		
		return mindfeed;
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
	 * Appends in memory only; with u true the row is also written by update(getId()), which needs
	 * the id of a row already saved.
	 */
	public void addLike(Like like,boolean u) {
		this.likes += like.toString() +SEPRATOR;
		if (u) {
			this.update(getId());	
		}
	}
	
	public void addComment(Comment comment,boolean u){
		this.comments +=comment.toString() + SEPRATOR;
		if (u) {
			this.update(getId());
		}	
	}
	
	
	/**
	 * Drops every like whose poster id equals the current user's id from ZZUser.getMe() and
	 * re-serializes the remaining likes through Like.toString.
	 */
	public void removeLike(boolean u){
		
		String likestemp = "";
		String[] likeStrings = this.likes.split(SEPRATOR);
		for(int i=0;i<likeStrings.length;i++){
			if (!TextUtils.isEmpty(likeStrings[i])) {
				Like like = new Like(likeStrings[i]);
				if(like.getPosterId() != ZZUser.getMe().getId()){
					likestemp +=  like.toString()+SEPRATOR;
				}
			}
		}
		this.likes = likestemp;
		
		if (u) {
			// When no likes remain, setToDefault marks the likes column so that update writes it
			// back to its default instead of leaving the old value.
			if (TextUtils.isEmpty(likestemp)) setToDefault("likes");
			this.update(getId());
		}	
	}
	
	/**
	 * Keeps every comment except those whose id equals commentId; when none match, the string is
	 * only rebuilt through Comment's parse and toString round trip.
	 */
	public void removeComment(long commentId, boolean u){
		String commentstemp = "";
		String[] commentsStrings = this.comments.split(SEPRATOR);
		for(int i=0;i<commentsStrings.length;i++){
			if (!TextUtils.isEmpty(commentsStrings[i])) {
				Comment comment = new Comment(commentsStrings[i]);
				if(comment.getId() != commentId){
					commentstemp += comment.toString()+SEPRATOR;
				}
			}
		}
		this.comments = commentstemp;
		if (u) {
			if (TextUtils.isEmpty(commentstemp)) setToDefault("comments");
			this.update(getId());
		}	
	}
	
	
	
}
