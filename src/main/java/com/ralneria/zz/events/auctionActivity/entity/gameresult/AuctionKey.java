/*
 * Converts a JSON object whose values are arrays into a sorted map from each key to the string
 * form of that array's elements. The map can also be created empty or replaced through the setter.
 */
package com.ralneria.zz.events.auctionActivity.entity.gameresult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuctionKey implements Serializable {
	private SortedMap<String, List<String>> listMap;


	public AuctionKey() {
		// A TreeMap keeps keys in natural String order, so "10" sorts before "9".
		listMap = new TreeMap<String, List<String>>();
	}

	public AuctionKey(JSONObject jo) {
		listMap = new TreeMap<String, List<String>>();
		try {

			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				List<String> valueList = new ArrayList<String>();
				// If a value is not a JSONArray, the cast throws. If opt returns null, ja.length()
				// throws. Either way the catch below stops the loop, and the map keeps only the
				// keys put before the failure.
				JSONArray ja = (JSONArray) jo.opt(key);
				for (int i = 0; i < ja.length(); i++) {
					String value = ja.optString(i);
					valueList.add(value);
				}
				listMap.put(key, valueList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * Returns the live map, so callers that change it change this object.
	 */
	public Map<String, List<String>> getListMap() {
		return listMap;
	}

	public void setListMap(SortedMap<String, List<String>> listMap) {
		this.listMap = listMap;
	}

}
