/*
 * Adds mind and prop counts to a ZZUser parsed from the same JSON object.
 */
package com.ralneria.zz.entity;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class HotUser extends ZZUser implements Comparator {
	private static final String KEY_PROP_COUNT = "prop_count";
	private static final String KEY_MIND_COUNT = "mind_count";

	private long mMindCount;
	private long mPropCount;

	public HotUser(JSONObject jo) {
		super(jo);

		// Both counts are read only when mind_count exists. If prop_count is then missing, the
		// caught exception leaves it at 0 while the mind count is kept.
		if (jo.has(KEY_MIND_COUNT)) {
			try {
				mMindCount = jo.getLong(KEY_MIND_COUNT);
				mPropCount = jo.getLong(KEY_PROP_COUNT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public long getmMindCount() {
		return mMindCount;
	}

	public long getmPropCount() {
		return mPropCount;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return 0;
	}

}
