/*
 * Screen whose only content is a MindDetailByIdPage, returned from initPage to the framework base
 * activity.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.MindDetailByIdPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class MindDetailByIdActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new MindDetailByIdPage(this);
    }

}
