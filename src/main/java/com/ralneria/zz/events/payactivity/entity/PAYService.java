/*
 * Reads a service id and name from JSON; a missing or bad id stops parsing, so the name stays
 * null.
 */
package com.ralneria.zz.events.payactivity.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PAYService {
	private static final String KEY_SERVICE_ID = "id";
	private static final String KEY_SERVICE_NAME = "service_name";
	
	public int id;
	public String serviceName;
	
	public PAYService(JSONObject jo) {
		try {
			id = jo.getInt(KEY_SERVICE_ID);
			serviceName = jo.getString(KEY_SERVICE_NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
