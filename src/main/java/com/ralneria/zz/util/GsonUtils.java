/*
 * Converts JSON text into objects with Gson. Single objects go straight through Gson. Array text
 * is split with org.json into element objects, and each element is then converted one at a time.
 * Every method returns null for null or empty input instead of an empty list.
 */
package com.ralneria.zz.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GsonUtils {

    /**
     * Returns null when json is null or empty, or when classOfT is null. Gson parse errors are not
     * caught here.
     */
    public static <T> T getObject(String json, Class<T> classOfT) {
        T entity = null;
        if (!TextUtils.isEmpty(json) && classOfT != null) {
            Gson gson = new Gson();
            entity = gson.fromJson(json, classOfT);
        }
        return entity;

    }

    /**
     * Serialises the array back to text and reuses the String overload, so the same rules apply.
     */
    public static <T> List<T> getList(JSONArray jsonArray, Class<T> classOfT) {
        List<T> list = null;
        if (jsonArray != null && classOfT != null) {
            list = getList(jsonArray.toString(), classOfT);
        }
        return list;
    }

    public static <T> List<T> getList(String json, Class<T> classOfT) {
        List<T> list = null;
        if (!TextUtils.isEmpty(json) && classOfT != null) {
            // Only the first and last characters are checked, so text with leading or trailing
            // whitespace is rejected. The ClassFormatError thrown is an Error, not an exception.
            if (!json.startsWith("[") || !json.endsWith("]")) {
                throw new ClassFormatError("json must be a string jsonarray");
            }
            list = new ArrayList<T>();
            Gson gson = new Gson();

            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is written back to text and converted through getObject, so the
                    // list keeps the array's order and length.
                    T t = getObject(jsonArray.optJSONObject(i).toString(), classOfT);
                    list.add(t);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException discards any elements already converted and returns null.
                list = null;
            }
        }
        return list;
    }

    /**
     * Parses a JSON array of objects into generic maps with Gson; by Gson's default for Object,
     * JSON numbers arrive as Double. Array text is checked the same way as in getList.
     */
    public static List<Map<String, Object>> getListMap(String json) {
        List<Map<String, Object>> list = null;
        if (!TextUtils.isEmpty(json)) {
            if (!json.startsWith("[") || !json.endsWith("]")) {
                throw new ClassFormatError("json must be a string jsonarray");
            }
            list = new ArrayList<Map<String, Object>>();
            Gson gson = new Gson();
            Type type = new TypeToken<List<Map<String, Object>>>() {
            }.getType();
            list = gson.fromJson(json, type);
        }
        return list;
    }
}
