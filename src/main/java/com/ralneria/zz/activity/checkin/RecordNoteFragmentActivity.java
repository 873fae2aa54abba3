/*
 * Photo-capable fragment activity that hosts a RecordNotePage2, passing itself as both constructor
 * arguments.
 */
package com.ralneria.zz.activity.checkin;

import com.ralneria.zz.habit.page.RecordNotePage2;
import com.ralneria.zz.uiframework.activity.TakePhotoFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class RecordNoteFragmentActivity extends TakePhotoFragmentActivity {


    @Override
    public BasePage initPage() {
        return new RecordNotePage2(this, this);
    }

    @Override
    public void onBackPressed() {
        // Back is left to the page, so the activity closes only if the page does so.
        getBasePage().onBackPressed();
    }
}
