/*
 * Screen whose content is a PhotoEditorPage, created in initPage with this activity as its
 * context.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * PhotoEditorActivity
 *
 */
public class PhotoEditorActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new PhotoEditorPage(this);
    }
}
