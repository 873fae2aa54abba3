/*
 * Extends Habit with a mind count and a list of photo URLs, parsed from the same JSON object as
 * the base fields. toString appends the count to Habit's text, and fromString reads it back, so a
 * saved line keeps every base field and the count but not the photos.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoiceHabit extends Habit {

	private List<String> mMindPhotos;
	private static final String KEY_MIND_PHOTOS = "mind_photos";
	private static final String KEY_MIND_COUNT = "mind_count";
	public long mMindCount;
	
	public ChoiceHabit(JSONObject jo) {
		super(jo);
		try{
			if(jo.has(KEY_MIND_COUNT))
				mMindCount = jo.getLong(KEY_MIND_COUNT);
			// Skips entries that are empty or the literal text null. A missing or JSON-null key
			// gives an empty list rather than null.
			if(jo.has(KEY_MIND_PHOTOS) && !jo.isNull(KEY_MIND_PHOTOS)){
				mMindPhotos = new ArrayList<String>();
				JSONArray ja = jo.getJSONArray(KEY_MIND_PHOTOS);
				for(int i = 0 ; i < ja.length() ; i ++)
					if(!TextUtils.isEmpty(ja.getString(i)) && !ja.getString(i).equals("null")){
						mMindPhotos.add(ja.getString(i));
					}
			}
			else 
				this.mMindPhotos = new ArrayList<String>();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Leaves mMindPhotos null, unlike the JSON constructor.
	 */
	public ChoiceHabit(){
		
	}
	
	public String toString() {
		return TextUtils.join(SEPRATOR, new Object[] { super.toString(),
				mMindCount });
	}

	public static ChoiceHabit fromString(String str) {
		try {
			String[] vect = TextUtils.split(str, SEPRATOR);
			ChoiceHabit habit = new ChoiceHabit();
			habit.mId = Long.parseLong(vect[0]);
			habit.mName = vect[1];
			habit.mMembers = Long.parseLong(vect[2]);
			habit.mDescription = vect[3];
			habit.mCreateTime = Long.parseLong(vect[4]);
			habit.mCreatingUserId = Long.parseLong(vect[5]);
			habit.mIconUrl = "null".equals(vect[6]) ? null : vect[6];
			// The eighth column is optional, so a seven-column line from Habit.toString gives a
			// count of 0. Any parse error returns null, not a partly filled object.
			habit.mMindCount = vect.length > 7 ? Long.parseLong(vect[7]) : 0 ;
			return habit;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public long getMindCount() {
		return mMindCount;
	}

	public List<String> getMindPhotos() {
		return mMindPhotos;
	}

	public void setMindCount(long mindCount) {
		this.mMindCount = mindCount;
	}

	public void setMindPhotos(List<String> photos) {
		this.mMindPhotos = photos;
	}
}
