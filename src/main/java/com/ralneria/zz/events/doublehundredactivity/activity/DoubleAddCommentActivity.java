/*
 * Activity whose own logic is only giving BaseActivity a DoubleAddCommentPage built with this
 * activity as its host.
 */
package com.ralneria.zz.events.doublehundredactivity.activity;

import com.ralneria.zz.events.doublehundredactivity.page.DoubleAddCommentPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class DoubleAddCommentActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new DoubleAddCommentPage(this);
    }

}
