/*
 * Reads cash_pool, join_num and remain_time from a JSON object with opt accessors, so a missing
 * key becomes 0. The object must not be null because it is dereferenced directly. Setters let
 * callers replace each value afterwards.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class SpokenBeforeInfo implements Serializable{
	private int cash_pool;
	private int join_num;
	private long remain_time;
	public SpokenBeforeInfo (JSONObject object) {
		cash_pool = object.optInt("cash_pool");
		join_num = object.optInt("join_num");
		// remain_time is read through optLong so the full long range is kept.
		remain_time = object.optLong("remain_time");
	}
	public int getCash_pool() {
		return cash_pool;
	}
	public void setCash_pool(int cash_pool) {
		this.cash_pool = cash_pool;
	}
	public int getJoin_num() {
		return join_num;
	}
	public void setJoin_num(int join_num) {
		this.join_num = join_num;
	}
	public long getRemain_time() {
		return remain_time;
	}
	public void setRemain_time(long remain_time) {
		this.remain_time = remain_time;
	}
	
	
}
