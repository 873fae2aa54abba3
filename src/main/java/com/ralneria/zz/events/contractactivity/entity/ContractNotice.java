/*
 * Holds one pact notice as filled through its setters. The fields that are read elsewhere are
 * exposed through matching getters. checkinId and mindnoteId are long while the other ids are int,
 * so their setters and getters use long values; type and status are plain int codes that this
 * class leaves uninterpreted.
 */
package com.ralneria.zz.events.contractactivity.entity;

/**
 * One pact notice (pact/getNotice). userId, roundId and noticeTime are stored but not read.
 */
public class ContractNotice {

    private int id;
    private int type;
    private int userId;
    private int pactId;
    private int roundId;
    private String content;
    /**
     * long, unlike the int ids, so values above Integer.MAX_VALUE fit.
     */
    private long checkinId;
    /**
     * Same width as checkinId, for the same reason.
     */
    private long mindnoteId;
    private int status;
    private String noticeTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPactId() {
        return pactId;
    }

    public void setPactId(int pactId) {
        this.pactId = pactId;
    }

    public void setRoundId(int roundId) {
        this.roundId = roundId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCheckinId() {
        return checkinId;
    }

    public void setCheckinId(long checkinId) {
        this.checkinId = checkinId;
    }

    public long getMindnoteId() {
        return mindnoteId;
    }

    public void setMindnoteId(long mindnoteId) {
        this.mindnoteId = mindnoteId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }
}
