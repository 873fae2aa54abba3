/*
 * Holds a habit's id, tag, name and logo URL, built from JSON or directly from values, and passes
 * between Android components as a Parcelable. Only id, tag and name are written to and read from a
 * parcel, so a parcelled copy has a null logo URL.
 */
package com.ralneria.zz.events.readactivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ReadMyHabit implements Parcelable {
    private static final String KEY_ID = "id";
    private static final String KEY_LOGO_URL = "logo_url";
    private static final String KEY_NAME = "name";
    private static final String KEY_TAG = "tag";

    private long id;
    private int tag;
    private String logoUrl;
    private String name;

    public ReadMyHabit(JSONObject jsonObject) {
        id = jsonObject.optLong(KEY_ID);
        logoUrl = jsonObject.optString(KEY_LOGO_URL);
        name = jsonObject.optString(KEY_NAME);
        tag = jsonObject.optInt(KEY_TAG);
    }

    /**
     * Stores the given note as the name; the logo URL stays null.
     */
    public ReadMyHabit(long id, int tag, String note) {
        this.id = id;
        this.tag = tag;
        this.name = note;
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

    public static final Parcelable.Creator<ReadMyHabit> CREATOR = new Parcelable.Creator<ReadMyHabit>() {
        @Override
        public ReadMyHabit createFromParcel(Parcel source) {
            return new ReadMyHabit(source);
        }

        @Override
        public ReadMyHabit[] newArray(int size) {
            return new ReadMyHabit[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes: a long, an int, then a string. Changing
     * one order without the other would misread the fields.
     */
    protected ReadMyHabit(Parcel in) {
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
        dest.writeLong(id);
        dest.writeInt(tag);
        dest.writeString(name);
    }
}
