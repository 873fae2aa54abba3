package com.ralneria.zz.events.payactivity.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ralneria.zz.R;
import com.ralneria.zz.events.payactivity.entity.Wares;
import com.ralneria.zz.events.payactivity.fragment.CompleteStepWebFragment;

public class PayBuyAndPayActivity extends FragmentActivity{

    public static final String EXTRA_WARES = "extra_wares";
    public static final String TAG = "PayBuyAndPayActivity";
    public static PayBuyAndPayActivity payBuyAndPayActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // Static reference to the latest instance; every creation overwrites it and onDestroy
        // clears it while it still points to this instance.
        payBuyAndPayActivity = this;

        Wares wares = (Wares) getIntent().getSerializableExtra(EXTRA_WARES);

        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragmentContainer);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty.
        if(f == null){
            f = CompleteStepWebFragment.newInstance(wares);
            // Not on the back stack, so the first back press closes the activity together with
            // the fragment.
            fm.beginTransaction().add(R.id.fragmentContainer, f, "CompleteStepWebFragment").commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payBuyAndPayActivity == this) {
            payBuyAndPayActivity = null;
        }
    }
}
