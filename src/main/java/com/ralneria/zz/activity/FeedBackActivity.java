package com.ralneria.zz.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ralneria.zz.R;
import com.ralneria.zz.mine.feedback.HelpFragment;

/**
 * Help and feedback screen: hosts the help center; its fragments replace one another in the container.
 */
public class FeedBackActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.fragmentContainer) == null) {
            fm.beginTransaction().add(R.id.fragmentContainer, HelpFragment.newInstance(), "HelpFragment").commit();
        }
    }
}
