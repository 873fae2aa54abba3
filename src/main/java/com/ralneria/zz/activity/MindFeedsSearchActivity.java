/*
 * Screen whose content is a MindFeedsPagerPage, handed from initPage to the framework base
 * activity.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.home.mindfeeds.MindFeedsPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class MindFeedsSearchActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new MindFeedsPagerPage(this);
    }
}
