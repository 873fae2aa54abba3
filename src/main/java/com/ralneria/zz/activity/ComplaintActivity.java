package com.ralneria.zz.activity;

import com.ralneria.zz.page.ComplaintPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * Thin host; the complaint screen is built entirely by ComplaintPage.
 */
public class ComplaintActivity extends BaseFragmentActivity {

    @Override
    public BasePage initPage() {
        return new ComplaintPage(this);
    }
}
