/*
 * Shows a PayCompletePage and consumes the hardware back key, so back cannot close this screen.
 */
package com.ralneria.zz.pay.activity;

import android.view.KeyEvent;

import com.ralneria.zz.pay.page.PayCompletePage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class PayCompleteActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new PayCompletePage(this);
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the key before BaseActivity can handle it.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
