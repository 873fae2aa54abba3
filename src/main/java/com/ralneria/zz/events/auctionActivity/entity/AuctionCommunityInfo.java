/*
 * Pairs an auction activity with an auction user record. Both fields start null and are filled
 * only through the setters.
 */
package com.ralneria.zz.events.auctionActivity.entity;

public class AuctionCommunityInfo {
    private AuctionActivity auctionActivity;

    public AuctionActivity getAuctionActivity() {
        return auctionActivity;
    }

    public void setAuctionActivity(AuctionActivity auctionActivity) {
        this.auctionActivity = auctionActivity;
    }

    public AuctionUser getAuctionUser() {
        return auctionUser;
    }

    public void setAuctionUser(AuctionUser auctionUser) {
        this.auctionUser = auctionUser;
    }

    private AuctionUser auctionUser;
}
