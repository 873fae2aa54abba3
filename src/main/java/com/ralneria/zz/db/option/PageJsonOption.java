/*
 * Keeps one cached JSON string per page type in the LitePal LpPageJson table, using a single
 * shared instance whose methods are synchronized.
 */
package com.ralneria.zz.db.option;

import com.ralneria.zz.db.entity.LpPageJson;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 页面JSON数据操作类
 */
public class PageJsonOption {

	private static PageJsonOption mindOption = null;

	/**
	 * Page type codes, stored as the type column value.
	 */
	public static final int PAGE_HABITPREVIEW = 1;
	public static final int PAGE_NOTIFICATION = 2;
	public static final int PAGE_HOTCHOICE = 3;
	public static final int PAGE_USERPREVIEW = 4;
    public static final int PAGE_CHATUSERS = 5;
	
	public static PageJsonOption getInstance() {
		if (mindOption == null) {
			mindOption = new PageJsonOption();
		}
		return mindOption;
	}

	private PageJsonOption() {
	}
	
	/**
	 * Any row for the type is deleted before the new one is saved, so after save the type holds
	 * only this JSON string. Always returns true.
	 */
	public synchronized boolean save(String json, int type) {
		DataSupport.deleteAll(LpPageJson.class,"type=?", String.valueOf(type));
		LpPageJson data = new LpPageJson(json, type);
		data.save();
		return true;
	}

	/**
	 * Returns the first matching row's JSON, or an empty string when the type has no row.
	 */
	public synchronized String find(int type) {
		List<LpPageJson> datas = DataSupport.where("type=?",
				String.valueOf(type)).find(LpPageJson.class);
		if (datas != null && datas.size() != 0) {
			return datas.get(0).getJsonString();
		} else {
			return "";
		}
	}

	public synchronized boolean delete(int type) {
		DataSupport.deleteAll(LpPageJson.class, "type=?", String.valueOf(type));
		return true;
	}

	public synchronized void deleteAll() {
		DataSupport.deleteAll(LpPageJson.class);
	}
}
