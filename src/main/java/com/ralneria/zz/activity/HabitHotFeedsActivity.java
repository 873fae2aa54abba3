/*
 * Screen that supplies a HabitHotFeedsPage to the framework base activity and adds nothing else.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.HabitHotFeedsPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * 栖息地随机热门
 */
public class HabitHotFeedsActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new HabitHotFeedsPage(this);
    }
}
