/*
 * Parses one saved-item entry whose collect_type chooses the payload: type 1 carries a CollectNote
 * under the note key, and types 2, 3 and 4 carry a ZZUser under the user key. The common fields,
 * type, time, image, user ids and unique id, are read first. Only JSONException is caught, and it
 * leaves every field after the failing key at its default.
 */
package com.ralneria.zz.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectContent {

    private static final String KEY_COLLECT_IMAGE = "collect_image";
    private static final String KEY_COLLECT_TYPE = "collect_type";
    private static final String KEY_ADD_TIME ="add_time";
    private static final String KEY_COLLECT_USER_ID = "collect_user_id";
    private static final String KEY_UNIQUE_ID = "unique_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NOTE = "note";
    private static final String KEY_USER = "user";

    private int collectType;
    private long addTime;
    private String collectImage;
    private long userId;
    private long collectUserId;
    private long uniqueId;

    private CollectNote collectNote;
    private ZZUser user;

    public CollectContent(JSONObject jo) {
        try {
            collectType = jo.getInt(KEY_COLLECT_TYPE);
            addTime = jo.getLong(KEY_ADD_TIME);
            // collect_image is optional; when it is missing or a JSON null, the image stays null.
            if (!jo.isNull(KEY_COLLECT_IMAGE)) {
                collectImage = jo.getString(KEY_COLLECT_IMAGE);
            }
            collectUserId = jo.getLong(KEY_COLLECT_USER_ID);
            uniqueId = jo.getLong(KEY_UNIQUE_ID);
            userId = jo.getLong(KEY_USER_ID);
            // Type 1 leaves user null and types 2 to 4 leave collectNote null; any other value
            // leaves both null. Callers must branch on getCollectType before using either getter.
            if(collectType == 1){
                collectNote = new CollectNote(jo.getJSONObject(KEY_NOTE));
            }
            else if(collectType == 2){
                user = new ZZUser(jo.getJSONObject(KEY_USER));
            }
            else if(collectType == 3){
                user = new ZZUser(jo.getJSONObject(KEY_USER));
            }
            else if(collectType == 4){
                user = new ZZUser(jo.getJSONObject(KEY_USER));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCollectType() {
        return collectType;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getCollectImage() {
        return collectImage;
    }

    public long getCollectUserId() {
        return collectUserId;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public long getUserId() {
        return userId;
    }

    public CollectNote getCollectNote() {
        return collectNote;
    }

    public ZZUser getUser() {
        return user;
    }
    
    

}
