/*
 * Keeps three integer settings in one lazily created shared instance, with defaults 10, 0 and 50
 * that setConfigInfo overwrites from a JSON object.
 */
package com.ralneria.zz;

import org.json.JSONException;
import org.json.JSONObject;

public class InitConf {
	
	private static InitConf info = null;
	private int saveTime = 10;
    private int refreshTime = 0;
    private int saveSpace = 50;
    
    private static final String CONF_SAVE_TIME = "save_time";
    private static final String CONF_SAVE_SPACE = "save_space";
    private static final String CONF_REFRESH_TIME = "refresh_time";
	
	private InitConf() {}
	
	public static InitConf getInstance(){
		if (info == null){
			info = new InitConf();
		}
		return info;
	}
	
	public void setConfigInfo(JSONObject jo){
		try {
			// Keys are read in order; a missing key stops the rest, leaving earlier fields updated
			// and later ones unchanged.
			saveTime = jo.getInt(CONF_SAVE_TIME);
			refreshTime = jo.getInt(CONF_REFRESH_TIME);
			saveSpace = jo.getInt(CONF_SAVE_SPACE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return;
	}

	public int getSaveTime() {
		return saveTime;
	}

	public int getRefreshTime() {
		return 0;
	}

	public int getSaveSpace() {
		return saveSpace;
	}
}
