/*
 * Carries a category entry with habit and pact IDs, a user count, a habit name and a classify
 * label. It implements Parcelable so it can be put into an Intent or Bundle and rebuilt on the
 * other side through CREATOR.
 */
package com.ralneria.zz.events.contractactivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 契约分类
 */
public class ContractClassify implements Parcelable {

    private int habitId;
    private int pactId;
    private int userNum;
    private String habitName;
    private String classify;

    /**
     * No-argument constructor for filling the fields through the setters.
     */
    public ContractClassify() {

    }

    public ContractClassify(int habitId, int pactId, int userNum, String habitName, String classify) {
        this.habitId = habitId;
        this.pactId = pactId;
        this.userNum = userNum;
        this.habitName = habitName;
        this.classify = classify;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, three ints and then two
     * strings. Changing one side without the other misaligns every later field.
     */
    protected ContractClassify(Parcel in) {
        this.habitId = in.readInt();
        this.pactId = in.readInt();
        this.userNum = in.readInt();
        this.habitName = in.readString();
        this.classify = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.habitId);
        dest.writeInt(this.pactId);
        dest.writeInt(this.userNum);
        dest.writeString(this.habitName);
        dest.writeString(this.classify);
    }

    /**
     * Parcelable requires this public static CREATOR field; the framework calls it to rebuild
     * single instances and typed arrays.
     */
    public static final Creator<ContractClassify> CREATOR = new Creator<ContractClassify>() {
        @Override
        public ContractClassify createFromParcel(Parcel source) {
            return new ContractClassify(source);
        }

        @Override
        public ContractClassify[] newArray(int size) {
            return new ContractClassify[size];
        }
    };

    public int getHabitId() {
        return habitId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public int getPactId() {
        return pactId;
    }

    public void setPactId(int pactId) {
        this.pactId = pactId;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public String getHabitName() {
        return habitName;
    }

    public void setHabitName(String habitName) {
        this.habitName = habitName;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }
}
