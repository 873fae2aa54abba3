/*
 * Screen that shows AccountManagePage on top of TakePhotoActivity and adds no behaviour of its
 * own.
 */
package com.ralneria.zz.activity;

import android.os.Bundle;

import com.ralneria.zz.page.AccountManagePage;
import com.ralneria.zz.uiframework.activity.TakePhotoActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * AccountManageActivity
 */
public class AccountManageActivity extends TakePhotoActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BasePage initPage() {
        // Each call builds a fresh AccountManagePage bound to this activity.
        return new AccountManagePage(this);
    }
}
