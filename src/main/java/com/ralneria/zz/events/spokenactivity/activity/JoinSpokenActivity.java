/*
 * Shows a JoinSpokenPage and changes what back does. Back returns to HomeActivity or relaunches
 * the app's own entry point rather than simply closing this screen.
 */
package com.ralneria.zz.events.spokenactivity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.events.spokenactivity.page.JoinSpokenPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.util.Tool;

public class JoinSpokenActivity extends BaseActivity {

    /*
        是否是从checkin页面跳转过来
     */
    public static final String EXTRA_FROM_CHECKIN = "extra_from_checkin";
    @Override
    public BasePage initPage() {
        return new JoinSpokenPage(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // If Tool.isAppAlive reports the package as running, back opens HomeActivity. Otherwise
        // the app's launch intent is started in a new task, resetting that task if needed. Both
        // branches finish this activity, so it never stays on the stack behind the next screen.
        if (Tool.isAppAlive(this, "com.ralneria.zz")) {
            Intent j = new Intent(this, HomeActivity.class);
            startActivity(j);
            finish();
        } else {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.ralneria.zz");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(launchIntent);
            finish();
        }
    }

}
