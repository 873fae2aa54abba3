/*
 * Screen that supplies a ModifyPswPage to the framework base activity and adds no behaviour of its
 * own.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.ModifyPswPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * ModifyPswActivity
 *
 */
public class ModifyPswActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new ModifyPswPage(this);
    }
}
