/*
 * Screen whose content is a PicOrTakeImagePage2, supplied to the framework base activity through
 * initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.checkin.pic.PicOrTakeImagePage2;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * PickOrTakeImageActivity
 *
 */
public class PickOrTakeImageActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new PicOrTakeImagePage2(this);
    }
}
