package com.ralneria.zz.db.entity;

import org.litepal.crud.DataSupport;

/**
 * Cached JSON of one page, one row per type (see PageJsonOption).
 */
public class LpPageJson extends DataSupport {
	private long id = 0;
	private String jsonString = "";
	private int type = 0;

	public LpPageJson(String jsonString, int type) {
		this.jsonString = jsonString;
		this.type = type;
	}

	public String getJsonString() {
		return jsonString;
	}
}
