/*
 * Holds one habit record, built either from a server JSON object or from an id, tag and name, and
 * passed between Android components as a Parcelable. The parcel carries only id, tag and name, in
 * that order, so a copy rebuilt through CREATOR has a null logoUrl whatever the source had.
 */
package com.ralneria.zz.events.spokenactivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SpokenMyHabit implements Parcelable {
    private static final String KEY_ID = "id";
    private static final String KEY_LOGO_URL = "logo_url";
    private static final String KEY_NAME = "name";
    private static final String KEY_TAG = "tag";
    private long id;
    private String logoUrl;
    private String name;
    private int tag;

    /**
     * Absent keys give 0 for id and tag and an empty string for logoUrl and name, since these opt
     * calls do not throw for missing keys.
     */
    public SpokenMyHabit(JSONObject jo)
    {
        this.id = jo.optLong(KEY_ID);
        this.logoUrl = jo.optString(KEY_LOGO_URL);
        this.name = jo.optString(KEY_NAME);
        this.tag = jo.optInt(KEY_TAG);
    }

    public SpokenMyHabit(long id,int tag,String name)
    {
        this.id = id;
        this.tag = tag;
        this.name = name;
    }
    public long getId() {
        return id;
    }
    public String getLogoUrl() {
        return logoUrl;
    }
    public String getName() {
        return name;
    }
    public int getTag() {
        return tag;
    }

    /**
     * Must read in the same order writeToParcel writes: long id, int tag, then the name string.
     */
    protected SpokenMyHabit(Parcel in) {
        this.id = in.readLong();
        this.tag = in.readInt();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.tag);
        dest.writeString(this.name);
    }



    public static final Creator<SpokenMyHabit> CREATOR = new Creator<SpokenMyHabit>() {

        @Override
        public SpokenMyHabit createFromParcel(Parcel in) {
            return new SpokenMyHabit(in);
        }

        @Override
        public SpokenMyHabit[] newArray(int size) {
            return new SpokenMyHabit[size];
        }
    };
}
