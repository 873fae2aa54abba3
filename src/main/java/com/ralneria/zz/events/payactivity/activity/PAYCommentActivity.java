/*
 * Hosts a PAYCommentPage and sends back presses to that page instead of the activity's default
 * handling, which would finish it.
 */
package com.ralneria.zz.events.payactivity.activity;

import com.ralneria.zz.events.payactivity.page.PAYCommentPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class PAYCommentActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new PAYCommentPage(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only if the page itself closes
        // it.
        getBasePage().onBackPressed();
    }
}
