/*
 * Hosts the auction introduction fragment in one container and decides where the back button goes.
 * onCreate adds the fragment under a tag, and onBackPressed finds it by that same tag, so the two
 * strings must match. While the fragment is visible and was not opened from the collect path, back
 * leaves for the home screen or relaunches the app instead of the default behaviour.
 */
package com.ralneria.zz.events.auctionActivity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.events.auctionActivity.fragment.AuctionIntroductionFragment;
import com.ralneria.zz.util.Tool;

public class AuctionApplyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentById(R.id.fragmentContainer);
            if (f == null) {
                f = AuctionIntroductionFragment.newInstance();
                fm.beginTransaction().add(R.id.fragmentContainer, f, "AuctionIntroductionFragment").commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        AuctionIntroductionFragment aif = (AuctionIntroductionFragment) getSupportFragmentManager().findFragmentByTag
                ("AuctionIntroductionFragment");
        if (aif != null && aif.isVisible()) {
            boolean isFromCollect = aif.isFromCollect();
            if (isFromCollect) {
                super.onBackPressed();
            } else {
                // When Tool.isAppAlive reports the package alive, open HomeActivity directly;
                // otherwise start the package's launch intent in a new or reset task.
                if(Tool.isAppAlive(this, "com.ralneria.zz")){
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent launchIntent=getPackageManager().getLaunchIntentForPackage("com.ralneria.zz");
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(launchIntent);
                    finish();
                }
            }
        } else {
            super.onBackPressed();
        }
    }
}
