/*
 * Builds on the photo-taking activity base and returns a new AuctionRecordPage bound to this
 * activity from initPage.
 */
package com.ralneria.zz.events.auctionActivity.activity;

import com.ralneria.zz.events.auctionActivity.page.AuctionRecordPage;
import com.ralneria.zz.uiframework.activity.TakePhotoFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class AuctionRecordActivity extends TakePhotoFragmentActivity {

    @Override
    public BasePage initPage() {
        return new AuctionRecordPage(this);
    }
}
