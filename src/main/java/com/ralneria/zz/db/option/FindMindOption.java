/*
 * Caches community feed pages in three LitePal tables, hottest, friends and newest, chosen by the
 * DATA_ constants. save turns MindFeed lists into rows tagged with their list position, find pages
 * back through them and rebuilds MindFeed objects, and the clear methods drop a whole table or the
 * rows saved before a cutoff. The like and comment methods update the same note in all three
 * tables, so the cached copies agree. Every public method is synchronized on the one shared
 * instance, so reads and writes do not interleave.
 */
package com.ralneria.zz.db.option;

import com.ralneria.zz.db.entity.LpCommunityFriends;
import com.ralneria.zz.db.entity.LpCommunityHottest;
import com.ralneria.zz.db.entity.LpCommunityNewest;
import com.ralneria.zz.entity.mindnote.Comment;
import com.ralneria.zz.entity.mindnote.Like;
import com.ralneria.zz.entity.mindnote.MindFeed;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 大区数据操作类
 */
public class FindMindOption {

	private static FindMindOption mindOption = null;
	
	/**
	 * Type codes pick the table in save, find, clearByType and clearByTime; a value outside these
	 * matches no switch case, so no table is touched.
	 */
	public static final int DATA_HOTTEST = 0;
	public static final int DATA_FRIENDS = 1;
	public static final int DATA_NEWEST = 2;
	
	public static FindMindOption getInstance(){
		if(mindOption == null){
			mindOption = new FindMindOption();
		}
		return mindOption;
	}
	
	private FindMindOption() {
	}
	
	/**
	 * Returns false only for a null or empty list; any other list gives true, even for an unknown
	 * type. Each row is built with its index i in the list.
	 */
	public synchronized boolean save(List<MindFeed> mindFeeds,int type){
		boolean result = false;
		if(mindFeeds != null && mindFeeds.size() > 0){
			switch(type){
				case DATA_HOTTEST:
			        List<LpCommunityHottest> hottests = new ArrayList<LpCommunityHottest>();
			        // The hottest table is emptied on every pass, and all deletes happen before
			        // saveAll, so afterwards the table holds only this batch.
			        for(int i=0;i<mindFeeds.size();i++){
			        	//新的拉下来，我们就把老的删掉
				        DataSupport.deleteAll(LpCommunityHottest.class);
			            LpCommunityHottest hottest = new LpCommunityHottest(mindFeeds.get(i),i);
			            hottests.add(hottest);
			        }
			        // The batch is written with one saveAll call after the deletes have run.
			        if(hottests != null && hottests.size()>0){
			            DataSupport.saveAll(hottests);
			        }
					break;
				case DATA_FRIENDS:
			        List<LpCommunityFriends> friends = new ArrayList<LpCommunityFriends>();
			        // Friends and newest delete only the row with the same note id, so other
			        // cached notes stay and a refetched note replaces its old row instead of being
			        // duplicated.
			        for(int i=0;i<mindFeeds.size();i++){
			        	//新的拉下来，我们就把老的删掉
				        DataSupport.deleteAll(LpCommunityFriends.class, "mid = ?",String.valueOf(mindFeeds.get(i).getMindNote().getId()));
			            LpCommunityFriends friend = new LpCommunityFriends(mindFeeds.get(i),i);
			            friends.add(friend);
			        }
			        if(friends != null && friends.size()>0){
			            DataSupport.saveAll(friends);
			        }
					break;
				case DATA_NEWEST:
			        List<LpCommunityNewest> newests = new ArrayList<LpCommunityNewest>();
			        for(int i=0;i<mindFeeds.size();i++){
			        	//新的拉下来，我们就把老的删掉
				        DataSupport.deleteAll(LpCommunityNewest.class, "mid = ?",String.valueOf(mindFeeds.get(i).getMindNote().getId()));
			            LpCommunityNewest newest = new LpCommunityNewest(mindFeeds.get(i),i);
			            newests.add(newest);
			        }
			        if(newests != null && newests.size()>0){
			        	DataSupport.saveAll(newests);
			        }
					break;
			}
			result = true;
		}
		return result;
	}
	
    /**
     * startTimeOrMid is the paging anchor. A negative value asks for the first page. A positive
     * value must match exactly one cached row; if it does not, null is returned, which differs
     * from the empty list given when the anchor exists but nothing older is cached.
     */
    public synchronized List<MindFeed> find(int type,long startTimeOrMid,int size){
        List<MindFeed> mindFeeds = new ArrayList<MindFeed>();
        
        if(startTimeOrMid > 0 && !dataIsExistByTimeOrStartId(type, startTimeOrMid)){
        	mindFeeds = null;
        	return mindFeeds;
        }
        
        switch (type) {
		case DATA_HOTTEST:
	        List<LpCommunityHottest> hottests = null;
	        // The first hottest page takes size rows with no order clause.
	        if(startTimeOrMid < 0){
	        	hottests = DataSupport.limit(size).find(LpCommunityHottest.class);
	        }else{
	        	// Hottest pages page by addtime: anchor 500 with size 10 gives up to 10 rows with
	        	// addtime below 500, highest addtime first.
	        	hottests = DataSupport.where("addtime<?",String.valueOf(startTimeOrMid)).
	                    order("addtime desc").limit(size).find(LpCommunityHottest.class);
	        }
	        if(hottests != null && hottests.size()>0){
	            for(int i=0;i<hottests.size();i++){
	            	mindFeeds.add(hottests.get(i).toMindFeed());
	            }
	        }
			break;
		case DATA_FRIENDS:
	        List<LpCommunityFriends> friends = null;
	        if(startTimeOrMid < 0){
	        	friends = DataSupport.limit(size).find(LpCommunityFriends.class);
	        }else{
		        // Friends pages filter on mid below the anchor but sort by addtime descending.
		        friends = DataSupport.where("mid<?",String.valueOf(startTimeOrMid)).
		                    order("addtime desc").limit(size).find(LpCommunityFriends.class);
	        }
	        if(friends != null && friends.size()>0){
	            for(int i=0;i<friends.size();i++){
	            	mindFeeds.add(friends.get(i).toMindFeed());
	            }
	        }
			break;
		case DATA_NEWEST:
		    List<LpCommunityNewest> newests = null;
		    if(startTimeOrMid < 0){
		    	// The first newest page is the size rows with the highest mids.
		    	newests = DataSupport.order("mid desc").limit(size).find(LpCommunityNewest.class);
		    }else{
			    // Only mids in (anchor-50, anchor) qualify, and the anchor itself is left out. For
			    // example, anchor 1000 gives mids 951 to 999, at most size rows. A page can come
			    // back short even when older rows exist.
			    newests = DataSupport.where("mid<? and mid > ?",String.valueOf(startTimeOrMid),String.valueOf(startTimeOrMid-50)).
			                    order("mid desc").limit(size).find(LpCommunityNewest.class);
		    }
		    if(newests != null && newests.size()>0){
		        for(int i=0;i<newests.size();i++){
		        	mindFeeds.add(newests.get(i).toMindFeed());
		        }
		    }
			break;
		}

        return mindFeeds;
    }
    
    /**
     * Empties the whole table for the type; an unknown type deletes nothing. Always returns true.
     */
    public synchronized boolean clearByType(int type){
        switch(type){
	        case DATA_HOTTEST:
	            DataSupport.deleteAll(LpCommunityHottest.class);
	    		break;
	        case DATA_FRIENDS:
	        	DataSupport.deleteAll(LpCommunityFriends.class);
				break;
	        case DATA_NEWEST:
	        	DataSupport.deleteAll(LpCommunityNewest.class);
	    		break;
        }
        return true;
    }
    
    /**
     * @param clearTimeSecond 清除clearTimeSecond秒之前的保存数据
     */
    public synchronized boolean clearByTime(long clearTimeSecond,int type){
        List<LpCommunityHottest> hottests = null;
        List<LpCommunityFriends> friends = null;
        List<LpCommunityNewest> newests = null;
        // The cutoff is in milliseconds: clearTimeSecond 3600 at a current time of 10,000,000 ms
        // gives 6,400,000, and rows with savetime at or below that are removed.
        long timeDelete = System. currentTimeMillis()-clearTimeSecond*1000;
        switch(type){
        case DATA_HOTTEST:
        	// Matching rows are loaded and then deleted one by one; every loaded row goes, so the
        	// savetime order does not change which rows are removed.
        	hottests = DataSupport.where("savetime<=?",String.valueOf(timeDelete)).
                    order("savetime desc").find(LpCommunityHottest.class);
            if(hottests != null && hottests.size()>0){
                for(int i=0;i<hottests.size();i++){
                	hottests.get(i).delete();
                }
            }
            break;
        case DATA_FRIENDS:
        	friends = DataSupport.where("savetime<=?",String.valueOf(timeDelete)).
                    order("savetime desc").find(LpCommunityFriends.class);
            if(friends != null && friends.size()>0){
                for(int i=0;i<friends.size();i++){
                	friends.get(i).delete();
                }
            }
            break;
        case DATA_NEWEST:
        	newests = DataSupport.where("savetime<=?",String.valueOf(timeDelete)).
                    order("savetime desc").find(LpCommunityNewest.class);
            if(newests != null && newests.size()>0){
                for(int i=0;i<newests.size();i++){
                	newests.get(i).delete();
                }
            }
            break;
        }
        return true;
    }
    
    /**
     * Anchor check for find: hottest matches on addtime, the other two tables on mid. Only exactly
     * one match counts, so both zero and duplicate rows give false.
     */
    private synchronized boolean dataIsExistByTimeOrStartId(int type ,long startTimeOrMid){
        List<LpCommunityHottest> hottests = null;
        List<LpCommunityFriends> friends = null;
        List<LpCommunityNewest> newests = null;
        switch(type){
        case DATA_HOTTEST:
        	hottests = DataSupport.where("addtime=?",String.valueOf(startTimeOrMid)).
                    find(LpCommunityHottest.class);
            if(hottests != null && hottests.size() == 1){
                return true;
            }
            break;
        case DATA_FRIENDS:
        	friends = DataSupport.where("mid=?",String.valueOf(startTimeOrMid)).
                    find(LpCommunityFriends.class);
            if(friends != null && friends.size() == 1){
                return true;
            }
            break;
        case DATA_NEWEST:
        	newests = DataSupport.where("mid=?",String.valueOf(startTimeOrMid)).
                    find(LpCommunityNewest.class);
            if(newests != null && newests.size() == 1){
                return true;
            }
            break;
        }
        return false;
    }
    
    /**
     * The same note can be cached in more than one list, so the like is applied to every copy of
     * note mId in all three tables, with true passed through to addLike. Always returns true.
     */
    public synchronized boolean addProps(Like like,long mId){
        List<LpCommunityHottest> hottests = DataSupport.where("mid=?",String.valueOf(mId)).
                find(LpCommunityHottest.class);
        if(hottests != null && hottests.size()>0){
        	for(int i=0;i<hottests.size();i++){
        		hottests.get(i).addLike(like, true);;
        	}
        }
        
        List<LpCommunityFriends> friends = DataSupport.where("mid=?",String.valueOf(mId)).
                find(LpCommunityFriends.class);
        if(friends != null && friends.size()>0){
        	for(int i=0;i<friends.size();i++){
        		friends.get(i).addLike(like, true);
        	}
        }
        
        List<LpCommunityNewest> newests = DataSupport.where("mid=?",String.valueOf(mId)).find(LpCommunityNewest.class);
        if(newests != null && newests.size()>0){
        	for(int i=0;i<newests.size();i++){
        		newests.get(i).addLike(like, true);
        	}
        }
        
        return true;
    }
    
    /**
     * Mirrors addProps and calls removeLike on each cached copy; no Like is passed, so the entity
     * decides which like is removed.
     */
    public synchronized boolean removeProps(long mId){
        List<LpCommunityHottest> hottests = DataSupport.where("mid=?",String.valueOf(mId)).
                find(LpCommunityHottest.class);
        if(hottests != null && hottests.size()>0){
        	for(int i=0;i<hottests.size();i++){
        		hottests.get(i).removeLike(true);;
        	}
        }
        
        List<LpCommunityFriends> friends = DataSupport.where("mid=?",String.valueOf(mId)).
                find(LpCommunityFriends.class);
        if(friends != null && friends.size()>0){
        	for(int i=0;i<friends.size();i++){
        		friends.get(i).removeLike(true);
        	}
        }
        
        List<LpCommunityNewest> newests = DataSupport.where("mid=?",String.valueOf(mId)).find(LpCommunityNewest.class);
        if(newests != null && newests.size()>0){
        	for(int i=0;i<newests.size();i++){
        		newests.get(i).removeLike(true);
        	}
        }
        
        return true;
    }
    
    /**
     * Same fan-out as addProps: the comment is added to each cached copy of note mId in all three
     * tables.
     */
    public synchronized boolean addComments(Comment comment,long mId){
        List<LpCommunityHottest> hottests = DataSupport.where("mid=?",String.valueOf(mId)).
                find(LpCommunityHottest.class);
        if(hottests != null && hottests.size()>0){
        	for(int i=0;i<hottests.size();i++){
        		hottests.get(i).addComment(comment, true);;
        	}
        }
        
        List<LpCommunityFriends> friends = DataSupport.where("mid=?",String.valueOf(mId)).
                find(LpCommunityFriends.class);
        if(friends != null && friends.size()>0){
        	for(int i=0;i<friends.size();i++){
        		friends.get(i).addComment(comment, true);
        	}
        }
        
        List<LpCommunityNewest> newests = DataSupport.where("mid=?",String.valueOf(mId)).find(LpCommunityNewest.class);
        if(newests != null && newests.size()>0){
        	for(int i=0;i<newests.size();i++){
        		newests.get(i).addComment(comment, true);
        	}
        }
        
        return true;
    }
    
    /**
     * Removes comment commentId from each cached copy of note mId; returns true whether or not any
     * copy was found.
     */
    public synchronized boolean removeComments(long mId,long commentId){

    	
        List<LpCommunityHottest> hottests = DataSupport.where("mid=?",String.valueOf(mId)).
                find(LpCommunityHottest.class);
        if(hottests != null && hottests.size()>0){
        	for(int i=0;i<hottests.size();i++){
        		hottests.get(i).removeComment(commentId,true);;
        	}
        }
        
        List<LpCommunityFriends> friends = DataSupport.where("mid=?",String.valueOf(mId)).
                find(LpCommunityFriends.class);
        if(friends != null && friends.size()>0){
        	for(int i=0;i<friends.size();i++){
        		friends.get(i).removeComment(commentId,true);
        	}
        }
        
        List<LpCommunityNewest> newests = DataSupport.where("mid=?",String.valueOf(mId)).find(LpCommunityNewest.class);
        if(newests != null && newests.size()>0){
        	for(int i=0;i<newests.size();i++){
        		newests.get(i).removeComment(commentId,true);
        	}
        }
        
        return true;
    }
}
