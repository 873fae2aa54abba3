package com.ralneria.zz.events.qaanddoonething.activity;

import com.ralneria.zz.events.qaanddoonething.page.QAAddAnswerPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * Hosts a QAAddAnswerPage, which supplies all of the screen's content.
 */
public class QAAddAnswerActivity extends BaseFragmentActivity {
    @Override
    public BasePage initPage() {
        return new QAAddAnswerPage(this);
    }
}
