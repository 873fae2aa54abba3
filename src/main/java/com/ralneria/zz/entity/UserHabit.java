/*
 * Extends Habit with a join-day count, a check-in count and a joining time, read from JSON or
 * restored from the string that toString builds. toString puts the three values after Habit's own
 * string, using the same two-tab separator. fromString reads Habit's values from positions 0 to 6
 * and these three from positions 7 to 9, so the two methods must agree on field order.
 */
package com.ralneria.zz.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserHabit extends Habit {

    private static final String KEY_JOIN_DAY_COUNT = "join_days";
    private static final String KEY_CHECKIN_COUNT = "check_in_times";
    private static final String KEY_JOINING_TIME = "joining_time";

    protected int mJoinDayCount;
    protected int mCheckInCount;
    protected long mJoiningTime;

    @Override
    public String toString() {
        return TextUtils.join("\t\t", new Object[]{super.toString(), mJoinDayCount,
                mCheckInCount, mJoiningTime});
    }

    public static UserHabit fromString(String str) {
        UserHabit uh = null;
        try {
            // Example: "5\t\tRun\t\t12\t\tdaily\t\t100\t\t7\t\tnull\t\t3\t\t2\t\t200" splits into
            // ten parts. That gives id 5, a null icon, 3 join days, 2 check-ins and joining time
            // 200.
            String[] strs = TextUtils.split(str, "\t\t");
            uh = new UserHabit();
            uh.mId = Long.parseLong(strs[0]);
            uh.mName = strs[1];
            uh.mMembers = Long.parseLong(strs[2]);
            uh.mDescription = strs[3];
            uh.mCreateTime = Long.parseLong(strs[4]);
            uh.mCreatingUserId = Long.parseLong(strs[5]);
            // toString writes a null icon url as the text "null", so that text is turned back into
            // null here.
            uh.mIconUrl = "null".equals(strs[6]) ? null : strs[6];

            uh.mJoinDayCount = Integer.parseInt(strs[7]);
            uh.mCheckInCount = Integer.parseInt(strs[8]);
            uh.mJoiningTime = Long.parseLong(strs[9]);
        } catch (Exception e) {
            // Any parse failure, such as fewer than ten parts or a non-numeric count, returns null
            // rather than a partly filled habit.
            e.printStackTrace();
            uh = null;
        }

        return uh;
    }

    protected UserHabit() {
    }

    public UserHabit(JSONObject jo) {
        super(jo);

        try {
            // Absent keys give the defaults of 1 join day, 0 check-ins and joining time 0.
            if (jo.has(KEY_JOIN_DAY_COUNT)) {
                mJoinDayCount = jo.getInt(KEY_JOIN_DAY_COUNT);
            } else {
                mJoinDayCount = 1;
            }

            if (jo.has(KEY_CHECKIN_COUNT)) {
                mCheckInCount = jo.getInt(KEY_CHECKIN_COUNT);
            } else {
                mCheckInCount = 0;
            }

            if (jo.has(KEY_JOINING_TIME)) {
                mJoiningTime = jo.getLong(KEY_JOINING_TIME);
            }
        } catch (Exception e) {
            // A failure here keeps the Habit fields already set by super(jo) and any counts read
            // before the error.
            e.printStackTrace();
        }
    }

    public int getJoinDayCount() {
        return mJoinDayCount;
    }

    public int getCheckInCount() {
        return mCheckInCount;
    }

    public void setCheckInCount(int checkInCount) {
        this.mCheckInCount = checkInCount;
    }

    public long getJoiningTime() {
        return mJoiningTime;
    }

}
