/*
 * Holds three integer counts, the period, the successful check-ins and the vacation value, set and
 * read through plain accessors with no checks.
 */
package com.ralneria.zz.events.contractactivity.entity;

/**
 * 契约签到情况统计
 */
public class ContractCheckinStatis {

    private int period;
    private int checkinOk;
    private int vacation;

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getCheckinOk() {
        return checkinOk;
    }

    public void setCheckinOk(int checkinOk) {
        this.checkinOk = checkinOk;
    }

    public int getVacation() {
        return vacation;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
