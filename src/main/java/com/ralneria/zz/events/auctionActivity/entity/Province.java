/*
 * Parses a province entry from JSON into an id, a name and an optional join count, and prints it
 * as id and name.
 */
package com.ralneria.zz.events.auctionActivity.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Province {
	private static final String KEY_PROVINCE_NAME="province_name";
	private static final String KEY_JOIN_NUM="join_num";
	private static final String KEY_PROVINCE_ID="id";
	private int id;
	private String name;
	private int joinNum;
	public Province(JSONObject jo){
		
		try {
			// getInt and getString throw when a key is absent. The catch then leaves the remaining
			// fields at their defaults, for example a null name when the id parses but
			// province_name is missing.
			id=jo.getInt(KEY_PROVINCE_ID);
			name=jo.getString(KEY_PROVINCE_NAME);
			// Checking has first lets join_num be optional. An entry without it keeps joinNum at
			// 0.
			if(jo.has(KEY_JOIN_NUM))
				joinNum=jo.getInt(KEY_JOIN_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getJoinNum(){
		return joinNum;
	}
	@Override
	public String toString(){
		return "[id="+id+"],[name = "+name+"]";
	}
}
