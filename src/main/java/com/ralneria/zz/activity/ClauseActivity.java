package com.ralneria.zz.activity;

import com.ralneria.zz.page.ClausePage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * Screen whose content and behaviour come wholly from the ClausePage built here.
 */
public class ClauseActivity extends BaseFragmentActivity {
    @Override
    public BasePage initPage() {
        return new ClausePage(this);
    }
}
