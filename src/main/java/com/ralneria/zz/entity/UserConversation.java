/*
 * Pairs an app user with an EaseMob chat conversation so both can be handled as one item; both
 * start null until their setters are called.
 */
package com.ralneria.zz.entity;

import com.easemob.chat.EMConversation;

public class UserConversation {

    private ZZUser mUser;
    private EMConversation mConversation;

    public ZZUser getUser() {
        return mUser;
    }

    public void setUser(ZZUser mUser) {
        this.mUser = mUser;
    }

    public EMConversation getConversation() {
        return mConversation;
    }

    public void setConversation(EMConversation mConversation) {
        this.mConversation = mConversation;
    }

}
