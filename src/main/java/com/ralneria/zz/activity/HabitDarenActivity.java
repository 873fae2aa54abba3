/*
 * Screen whose only content is a HabitDarenPage, created in initPage with this activity as its
 * context.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.HabitDarenPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 栖息地随机达人
 *
 */
public class HabitDarenActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new HabitDarenPage(this);
    }
}
