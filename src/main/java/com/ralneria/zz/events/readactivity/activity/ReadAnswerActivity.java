/*
 * Hosts a ReadAnswerPage and swallows the hardware back key so it cannot close this screen; all
 * other keys go through BaseActivity's normal key handling.
 */
package com.ralneria.zz.events.readactivity.activity;

import android.view.KeyEvent;

import com.ralneria.zz.events.readactivity.page.ReadAnswerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class ReadAnswerActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new ReadAnswerPage(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // Returning true consumes the back event, so the default back handling never runs.
            case KeyEvent.KEYCODE_BACK:
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
