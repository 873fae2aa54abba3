/*
 * Extends Habit with an icon URL field and a tab-separated string form. fromString expects six
 * fields in order: id, name, members, description, create time and creating user id.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class HotHabit extends Habit implements Serializable {
	public String mIconUrl;

	public HotHabit(JSONObject jo) {
		super(jo);
	}

	private HotHabit() {
		super();
	}

	@Override
	public String toString() {
		Object tokens[] = new Object[1];
		tokens[0] = super.toString();
		return TextUtils.join("\t\t", tokens);
	}

	/**
	 * Any missing or non-numeric token makes it return null rather than a partly filled object.
	 */
	public static HotHabit fromString(String s) {
		HotHabit jh = null;
		try {
			String tokens[] = TextUtils.split(s, "\t\t");
			jh = new HotHabit();
			jh.mId = Long.parseLong(tokens[0]);
			jh.mName = tokens[1];
			jh.mMembers = Integer.parseInt(tokens[2]);
			jh.mDescription = tokens[3];
			jh.mCreateTime = Long.parseLong(tokens[4]);
			jh.mCreatingUserId = Long.parseLong(tokens[5]);
		} catch (Exception e) {
			e.printStackTrace();
			jh = null;
		}
		return jh;
	}
}
