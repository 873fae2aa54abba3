/*
 * A public-field holder for a result: a status code, a success flag, a message, a payload and raw
 * json text. The constructors fill a chosen subset of these fields.
 */
package com.ralneria.zz.util;


public final class DataBean {

    public int mStatus;
    public boolean mFlag;
    public String mInfo;
    public Object mData;
    public String json;

    /**
     * mStatus stays 0 and json stays null in the first three constructors. Only the four-argument
     * form sets json to "".
     */
    public DataBean() {
        this.mFlag = false;
        this.mInfo = "";
        this.mData = null;
    }

    public DataBean(boolean flag, String info) {
        this.mFlag = flag;
        // A null info becomes "", so mInfo is non-null after any constructor.
        this.mInfo = (info != null) ? info : "";
        this.mData = null;
    }

    public DataBean(boolean flag, Object data) {
        this.mFlag = flag;
        this.mInfo = "";
        this.mData = data;
    }

    public DataBean(int status, boolean flag, Object data) {
        this.mStatus = status;
        this.json = "";
        this.mFlag = flag;
        this.mInfo = "";
        this.mData = data;
    }

}
