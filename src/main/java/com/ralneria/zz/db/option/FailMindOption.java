/*
 * Stores, lists and deletes LpFailNotes rows through LitePal, matched by user together with either
 * a habit id or a check-in id. One lazily created instance is shared, and its methods are
 * synchronized, so calls on it run one at a time.
 */
package com.ralneria.zz.db.option;

import com.ralneria.zz.db.entity.LpFailNotes;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 裂变区数据操作类
 */
public class FailMindOption {


    /**
     * Made on the first getInstance call; the private constructor stops other code from making
     * more.
     */
    private static FailMindOption mindOption  = null;

    public static FailMindOption getInstance(){
        if(mindOption == null){
            mindOption = new FailMindOption();
        }
        return mindOption;
    }

    private FailMindOption() {
    }

    /**
     * Always returns true; a null note is skipped and nothing is written.
     */
    public synchronized boolean save(LpFailNotes failNotes){
        if(failNotes!=null){
            failNotes.save();
        }
        return true;
    }


    /**
     * Both ids are passed as strings into one where clause, so only rows matching the user and the
     * habit together are returned.
     */
    public synchronized List<LpFailNotes> find(long userId,long habitId){


        List<LpFailNotes> failNotesList = new ArrayList<LpFailNotes>();
        long allT = DataSupport.count(LpFailNotes.class);
        failNotesList = DataSupport.where("userId=? and habitId=?",String.valueOf(userId),String.valueOf(habitId)).find(LpFailNotes.class);

        return failNotesList;
    }

      //从数据库删除这种裂变笔记
    public synchronized boolean clearByCheck(long userId,long checkInId){

        DataSupport.deleteAll(LpFailNotes.class,"userId=? and checkInId=?", String.valueOf(userId), String.valueOf(checkInId));
        return true;
    }

    /**
     * Removes notes for the habit for every user, unlike clearByCheck, which is limited to one
     * user.
     */
    public synchronized boolean delete(long habitId){
        DataSupport.deleteAll(LpFailNotes.class,"habitId=?",String.valueOf(habitId));
        return true;
    }



}
