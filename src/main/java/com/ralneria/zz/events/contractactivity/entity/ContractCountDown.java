package com.ralneria.zz.events.contractactivity.entity;

/**
 * Countdown of a running pact (pact/getCountdown): its type and the seconds left as text.
 */
public class ContractCountDown {

    private int type;
    private String secs;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSecs() {
        return secs;
    }

    public void setSecs(String secs) {
        this.secs = secs;
    }
}
