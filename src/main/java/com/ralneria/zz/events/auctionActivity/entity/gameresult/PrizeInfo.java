/*
 * Reads a prize description, a wait flag and an activity id from JSON.
 */
package com.ralneria.zz.events.auctionActivity.entity.gameresult;

import org.json.JSONObject;

public class PrizeInfo {
	private static final String KEY_ACTIVITY_ID="id";
	private static final String KEY_IS_WAIT="is_wait";
	private static final String KEY_PRIZE_DESC="prize_desc";
	private int isWait;
	private String prizeDesc;
	private int activityId;

	public PrizeInfo(JSONObject jo) {
		// The opt methods never throw for missing keys. Absent numbers become 0 and an absent
		// description becomes an empty string, so there is no try block.
		isWait=jo.optInt(KEY_IS_WAIT);
		prizeDesc=jo.optString(KEY_PRIZE_DESC);
		activityId=jo.optInt(KEY_ACTIVITY_ID);
	}

	public int getIsWait() {
		return isWait;
	}

	public String getPrizeDesc() {
		return prizeDesc;
	}

	public void setPrizeDesc(String prizeDesc) {
		this.prizeDesc = prizeDesc;
	}

	public int getActivityId() {
		return activityId;
	}
}
