/*
 * Hosts ReadRecordPage2 on top of TakePhotoFragmentActivity.
 */
package com.ralneria.zz.events.readactivity.activity;

import com.ralneria.zz.events.readactivity.page.ReadRecordPage2;
import com.ralneria.zz.uiframework.activity.TakePhotoFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ReadRecordNoteActivity extends TakePhotoFragmentActivity {
    @Override
    public BasePage initPage() {
        return new ReadRecordPage2(this);
    }

    /**
     * Back goes to the page's own onBackPressed instead of the activity's, so this screen closes
     * only if the page finishes it.
     */
    @Override
    public void onBackPressed() {
        getBasePage().onBackPressed();
    }
}
