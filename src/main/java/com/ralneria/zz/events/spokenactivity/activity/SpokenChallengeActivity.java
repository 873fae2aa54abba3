/*
 * Shows a SpokenChallengePage and blocks the hardware back key, so the user must leave through the
 * page itself.
 */
package com.ralneria.zz.events.spokenactivity.activity;

import android.view.KeyEvent;

import com.ralneria.zz.events.spokenactivity.page.SpokenChallengePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class SpokenChallengeActivity extends BaseActivity {

    @Override
    public BasePage initPage() {
        return new SpokenChallengePage(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming the back key stops the default finish; other key codes fall through to
            // super.onKeyDown.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
