package com.ralneria.zz.activity;

import com.ralneria.zz.page.AlarmFailExplainPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * AlarmFailExplainActivity
 *
 */
public class AlarmFailExplainActivity extends BaseFragmentActivity {

    /**
     * Adds no behavior of its own; the whole screen lives in AlarmFailExplainPage.
     */
    @Override
    public BasePage initPage() {
        return new AlarmFailExplainPage(this);
    }
}
