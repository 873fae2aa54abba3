/*
 * Hosts an OTAddRecordPage on the photo-taking activity base and routes the back button to the
 * page's onBackPressed, without calling the activity's default back handling.
 */
package com.ralneria.zz.events.qaanddoonething.activity;

import com.ralneria.zz.events.qaanddoonething.page.OTAddRecordPage;
import com.ralneria.zz.uiframework.activity.TakePhotoFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class OTAddRecordActivity extends TakePhotoFragmentActivity {
    @Override
    public BasePage initPage() {
        return new OTAddRecordPage(this);
    }

    @Override
    public void onBackPressed() {
        getBasePage().onBackPressed();
    }
}
