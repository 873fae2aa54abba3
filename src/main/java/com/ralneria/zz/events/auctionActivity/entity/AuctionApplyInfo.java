/*
 * Mutable holder that groups a countdown, a list of provinces and the auction user. It does no
 * parsing of its own, so each field stays null until its setter is called.
 */
package com.ralneria.zz.events.auctionActivity.entity;

import java.util.List;

public class AuctionApplyInfo {

    private Countdown mCountdown;
    private List<Province> mList;
    private AuctionUser mUser;

    public Countdown getCountdown() {
        return mCountdown;
    }

    public void setCountdown(Countdown countdown) {
        mCountdown = countdown;
    }

    public List<Province> getList() {
        return mList;
    }

    public void setList(List<Province> list) {
        mList = list;
    }

    public AuctionUser getUser() {
        return mUser;
    }

    public void setUser(AuctionUser user) {
        mUser = user;
    }
}
