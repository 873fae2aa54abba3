/*
 * Hosts ACTRecordPage on a TakePhotoFragmentActivity, passing this activity twice to the page's
 * constructor.
 */
package com.ralneria.zz.events.fightingactivity.activity;

import com.ralneria.zz.events.fightingactivity.page.ACTRecordPage;
import com.ralneria.zz.uiframework.activity.TakePhotoFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ACTRecordActivity extends TakePhotoFragmentActivity {

    @Override
    public BasePage initPage() {
        return new ACTRecordPage(this, this);
    }

    /**
     * Leaves the Back key entirely to the page, without calling super, so the activity closes only
     * if the page closes it.
     */
    @Override
    public void onBackPressed() {
        getBasePage().onBackPressed();
    }

}
