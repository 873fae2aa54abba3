/*
 * Hosts a SpokenBeforePage and adds no behaviour beyond the page that initPage creates.
 */
package com.ralneria.zz.events.spokenactivity.activity;

import com.ralneria.zz.events.spokenactivity.page.SpokenBeforePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SpokenBeforeActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new SpokenBeforePage(this);
    }


}
