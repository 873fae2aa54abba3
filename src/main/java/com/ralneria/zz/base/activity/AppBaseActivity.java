/*
 * Base fragment that wraps each page's content in a template along with a loading overlay and a
 * hidden empty-text view, and runs a load, fail and retry cycle. The lifecycle order matters:
 * onCreate reads the arguments, onCreateView builds or reuses the template, onViewCreated binds
 * views and calls initView, and onActivityCreated creates the message handler, calls initOthers
 * and then calls loadData. Subclasses start their request in loadData with mLoadResultListener.
 * That result either hides the overlay and passes a parsed DataBean to onDataLoadOk, or turns the
 * overlay text into a retry button that calls loadData again.
 */
package com.ralneria.zz.base.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralneria.zz.R;
import com.ralneria.zz.base.fragment.AppBaseFragment;

public abstract class AppBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyzeIntent();
        setContentView(R.layout.activity_fragment);
        // On recreation the fragment manager restores the earlier fragment by itself, so adding
        // one here would put a second copy in the container.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    protected void analyzeIntent() {
    }


    public void addFragment() {
        FragmentManager fm = getSupportFragmentManager();
        AppBaseFragment fragment = (AppBaseFragment) fm
                .findFragmentById(R.id.fragmentContainer);

        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragmentContainer, fragment, fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    protected abstract AppBaseFragment createFragment();

    protected void switchFragment(AppBaseFragment from, AppBaseFragment to) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Queued transactions run first so that isAdded sees earlier adds; a target that is
        // already added is only shown, with no back-stack entry.
        getSupportFragmentManager().executePendingTransactions();
        if (!to.isAdded()) {
            ft.hide(from).add(R.id.fragmentContainer, to, to.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commit();
        } else {
            ft.hide(from).show(to).commit();
        }
    }

}
