/*
 * Holds the descriptive details of a contract: a habit ID, the period and vacation counts, a money
 * amount kept as text, check-in start and close values kept as strings, and several introductory
 * and rule texts. It has only getters and setters. Nothing here validates or converts a value, so
 * whoever fills the object decides the format of each string.
 */
package com.ralneria.zz.events.contractactivity.entity;

public class ContractDetail {

    private int habitId;
    private int period;
    private int vacation;
    /**
     * The amount stays a String, so any numeric formatting or arithmetic happens where it is used.
     */
    private String money;
    private String taskIntro;
    private String requirement;
    /**
     * The check-in start and close values are stored exactly as given; no time parsing happens in
     * this class.
     */
    private String checkinStart;
    private String checkinClose;
    /**
     * The intro fields are independent free-text values, and each is set and read on its own.
     */
    private String vacateIntro;
    private String checkIntro;
    private String stateIntro;
    private String feeIntro;
    private String otherIntro;

    public int getHabitId() {
        return habitId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getVacation() {
        return vacation;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTaskIntro() {
        return taskIntro;
    }

    public void setTaskIntro(String taskIntro) {
        this.taskIntro = taskIntro;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public String getCheckinStart() {
        return checkinStart;
    }

    public void setCheckinStart(String checkinStart) {
        this.checkinStart = checkinStart;
    }

    public String getCheckinClose() {
        return checkinClose;
    }

    public void setCheckinClose(String checkinClose) {
        this.checkinClose = checkinClose;
    }

    public String getVacateIntro() {
        return vacateIntro;
    }

    public void setVacateIntro(String vacateIntro) {
        this.vacateIntro = vacateIntro;
    }

    public String getCheckIntro() {
        return checkIntro;
    }

    public void setCheckIntro(String checkIntro) {
        this.checkIntro = checkIntro;
    }

    public String getStateIntro() {
        return stateIntro;
    }

    public void setStateIntro(String stateIntro) {
        this.stateIntro = stateIntro;
    }

    public String getFeeIntro() {
        return feeIntro;
    }

    public void setFeeIntro(String feeIntro) {
        this.feeIntro = feeIntro;
    }

    public String getOtherIntro() {
        return otherIntro;
    }

    public void setOtherIntro(String otherIntro) {
        this.otherIntro = otherIntro;
    }
}
