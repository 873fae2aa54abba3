/*
 * Main screen hosting HomePagerPage; it registers itself with ZZActivityManager when created and
 * removes its entry again on back or destroy. A started screen that returns RESULT_FINISH closes
 * it, and the back key must be pressed twice within two seconds to exit.
 */
package com.ralneria.zz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ralneria.zz.page.home.HomePagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * HomeActivity
 *
 */
public class HomeActivity extends BaseActivity {

    /**
     * Result code that makes this screen finish in onActivityResult before the superclass sees the
     * result.
     */
    public static final int RESULT_FINISH = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZZActivityManager.getInstance().finishAddActivity();
        ZZActivityManager.getInstance().addActivity(this);
    }

    @Override
    public BasePage initPage() {
        return new HomePagerPage(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ZZActivityManager.getInstance().remove("activity.HomeActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZZActivityManager.getInstance().remove("activity.HomeActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( resultCode == RESULT_FINISH ){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: toast at 10000 ms, next press at 11500 gives 1500, not over 2000, so finish
            // runs; a press at 12500 would show the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
