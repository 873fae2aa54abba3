/*
 * Activity whose only job is to supply a QAAddAnswerPage as its page through initPage for the base
 * activity to host.
 */
package com.ralneria.zz.events.qaanddoonething.activity;

import com.ralneria.zz.events.qaanddoonething.page.QAAddAnswerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class QAAddAnswerActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new QAAddAnswerPage(this);
    }
}
