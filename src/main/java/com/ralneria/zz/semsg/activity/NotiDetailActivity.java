/*
 * Hosts a NotiDetailFragment built from the NotiInfo parcel in the extra_noti_info intent extra;
 * the fragment gets whatever mNotiInfo holds when createFragment runs, null if the extra is
 * missing.
 */
package com.ralneria.zz.semsg.activity;

import com.ralneria.zz.base.activity.AppBaseActivity;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.semsg.entity.NotiInfo;
import com.ralneria.zz.semsg.fragment.NotiDetailFragment;

public class NotiDetailActivity extends AppBaseActivity {

    private NotiInfo mNotiInfo;

    @Override
    protected void analyzeIntent() {
        super.analyzeIntent();
        mNotiInfo = getIntent().getParcelableExtra("extra_noti_info");
    }

    @Override
    protected AppBaseFragment createFragment() {
        return NotiDetailFragment.newInstance(mNotiInfo);
    }
}
