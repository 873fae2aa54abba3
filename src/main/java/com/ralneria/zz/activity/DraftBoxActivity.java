/*
 * Screen hosting a DraftBoxPage that also receives the back key.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.checkin.DraftBoxPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * DraftBoxActivity
 *
 */
public class DraftBoxActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new DraftBoxPage(this);
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed is not called, so whether the screen closes on back is left to the
        // page.
        getBasePage().onBackPressed();
    }
}
