/*
 * Base habit entity holding an id, name, member count, description, creation time, creator id and
 * icon URL. It is built either from a server JSON object or from the two-tab text that toString
 * writes. ChoiceHabit extends both forms with its mind count.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Habit implements Serializable {
	public static final String SEPRATOR = "\t\t";
	
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_MEMBERS = "members";
	private static final String KEY_DESCRIPTION= "description";
	private static final String KEY_CREATE_TIME = "create_time";
	private static final String KEY_CREATING_UID = "creating_user_id";
	private static final String KEY_LOGO_URL = "logo_url";
	
	protected long mId;
	protected String mName;
	protected long mMembers;
	protected String mDescription;
	protected long mCreateTime;
	protected long mCreatingUserId;
	public String mIconUrl;
	
	/**
	 * Writes seven columns joined by SEPRATOR. A null icon URL is written as the text null, which
	 * fromString turns back into null.
	 */
	public String toString(){
		return TextUtils.join(SEPRATOR, new Object[]{
			mId, mName, mMembers, mDescription, mCreateTime, mCreatingUserId, mIconUrl	
		});
	}
	
	/**
	 * Always returns a Habit. On a short or malformed line the exception is printed and the
	 * columns parsed so far are kept; for example, a non-number in the third column keeps id and
	 * name but leaves the remaining fields unset.
	 */
	public static Habit fromString(String str){
		Habit habit = new Habit();
		try{
			String[] vect = TextUtils.split(str, SEPRATOR);
			habit.mId = Long.parseLong(vect[0]);
			habit.mName = vect[1];
			habit.mMembers = Long.parseLong(vect[2]);
			habit.mDescription = vect[3];
			habit.mCreateTime = Long.parseLong(vect[4]);
			habit.mCreatingUserId = Long.parseLong(vect[5]);
			habit.mIconUrl = "null".equals(vect[6]) ? null : vect[6];
		}catch(Exception e){
			e.printStackTrace();
		}
		return habit;
	}
	
	public Habit(){
		
	}
	
	/**
	 * id and name are required. If either fails, parsing stops, and description stays null rather
	 * than taking the empty-string default.
	 */
	public Habit(JSONObject jo){
		try{
			this.mId = jo.getLong(KEY_ID);
			this.mName = jo.getString(KEY_NAME);
			// isNull covers both a missing key and a JSON null, and the value then stays 0.
			if(!jo.isNull(KEY_MEMBERS)){
				this.mMembers = jo.getLong(KEY_MEMBERS);
			}
			if(jo.has(KEY_DESCRIPTION)){
				this.mDescription = jo.getString(KEY_DESCRIPTION);
			}else {
			    this.mDescription = "";
            }
			if(!jo.isNull(KEY_CREATE_TIME)){
				this.mCreateTime = jo.getLong(KEY_CREATE_TIME);
			}
			if(!jo.isNull(KEY_CREATING_UID)){
				// optLong gives 0 instead of throwing when the value is not a number.
				this.mCreatingUserId = jo.optLong(KEY_CREATING_UID);
			}
            if(jo.has(KEY_LOGO_URL))
                this.mIconUrl = jo.getString(KEY_LOGO_URL);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
    public long getId(){
        return this.mId;
    }
    
    public String getName(){
        return this.mName;
    }
    
    public long getMembers(){
        return this.mMembers;
    }
    
    public String getDescription(){
    	return this.mDescription;
    }
    
    public long getCreateTime() {
		return mCreateTime;
	}

	public long getCreatingUserId() {
		return mCreatingUserId;
	}

	public String getIconUrl(){
        return this.mIconUrl;
    }
    
    public void setMembers(long members){
    	this.mMembers = members;
    }
    
    public void setName(String name){
        this.mName = name;
    }

    public void setId(long id){
        this.mId = id;
    }
}
