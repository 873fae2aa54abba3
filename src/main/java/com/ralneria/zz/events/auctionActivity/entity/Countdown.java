/*
 * Holds an auction countdown read from a JSON object: the remaining time, a share image and an
 * activity status. The constructor reads all three fields once, and only the remaining time can be
 * changed afterwards.
 */
package com.ralneria.zz.events.auctionActivity.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Countdown {
	private static final String KEY_REMAIN_TIME="remain_time";
	private static final String KEY_SHARE_IMAGE="share_image";
	private static final String KEY_ACTIVITY_STATUS="activity_status";
	private long remainTime;
	private String shareImage;
	private int activityStatus;

	public Countdown(JSONObject jo) {
		try {
			// getLong throws when remain_time is missing or not numeric. The catch then skips the
			// two lines below, so shareImage stays null and activityStatus stays 0, even if those
			// keys are present.
			remainTime = jo.getLong(KEY_REMAIN_TIME);
			shareImage = jo.optString(KEY_SHARE_IMAGE);
			activityStatus=jo.optInt(KEY_ACTIVITY_STATUS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(long remainTime) {
		this.remainTime = remainTime;
	}

	public String getShareImage() {
		return shareImage;
	}
	public int getActivityStatus(){
		return activityStatus;
	}
	

}
