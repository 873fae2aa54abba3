/*
 * Holder that pairs one auction user record with a list of mind notes. Both stay null until set,
 * and the setter stores the list reference as passed.
 */
package com.ralneria.zz.events.auctionActivity.entity;

import java.util.List;

public class AuctionUserDeatilInfo {
    private AuctionUser auctionUser;
    private List<AuctionMindNote> auctionMindNoteList;

    public List<AuctionMindNote> getAuctionMindNoteList() {
        return auctionMindNoteList;
    }

    public void setAuctionMindNoteList(List<AuctionMindNote> auctionMindNoteList) {
        this.auctionMindNoteList = auctionMindNoteList;
    }

    public AuctionUser getAuctionUser() {
        return auctionUser;
    }

    public void setAuctionUser(AuctionUser auctionUser) {
        this.auctionUser = auctionUser;
    }
}
