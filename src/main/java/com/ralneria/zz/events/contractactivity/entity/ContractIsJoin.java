/*
 * Holds the pact, habit, round and group IDs of a joined contract, plus a group sequence kept as a
 * string, all through plain accessors.
 */
package com.ralneria.zz.events.contractactivity.entity;

public class ContractIsJoin {

    private int pactId;
    private int habitId;
    /**
     * Round ID is an int here but a String in ContractGroupStatis.
     */
    private int roundId;
    private int groupId;
    private String groupSeq;

    public int getPactId() {
        return pactId;
    }

    public void setPactId(int pactId) {
        this.pactId = pactId;
    }

    public int getHabitId() {
        return habitId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public int getRoundId() {
        return roundId;
    }

    public void setRoundId(int roundId) {
        this.roundId = roundId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupSeq() {
        return groupSeq;
    }

    public void setGroupSeq(String groupSeq) {
        this.groupSeq = groupSeq;
    }
}
