/*
 * Fragment-based activity that shows a ToolsResultPage and hands Back presses to that page instead
 * of closing itself.
 */
package com.ralneria.zz.activity.checkin;

import com.ralneria.zz.page.checkin.ToolsResultPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 这个页面不属于BaseActivity
 */
public class RecordToolResultActivity extends BaseFragmentActivity {

    @Override
    public BasePage initPage() {
        return new ToolsResultPage(this);
    }

    @Override
    public void onBackPressed() {
        getBasePage().onBackPressed();
    }
}
