/*
 * Screen that hosts a ComplaintPage, created in initPage with this activity as the page's context.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.ComplaintPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ComplaintActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new ComplaintPage(this);
    }
}
