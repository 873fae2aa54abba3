/*
 * Hosts the voice-recording screen: the base activity calls createFragment for its content, which
 * here is a new AudioRecordFragment.
 */
package com.ralneria.zz.events.helpactivity.activity;

import com.ralneria.zz.base.activity.AppBaseActivity;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.events.helpactivity.fragment.AudioRecordFragment;

public class AudioRecordActivity extends AppBaseActivity {

    @Override
    protected AppBaseFragment createFragment() {
        return AudioRecordFragment.newInstance();
    }
}
