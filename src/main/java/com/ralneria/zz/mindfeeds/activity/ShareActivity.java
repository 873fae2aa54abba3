/*
 * Hosts the share screen: pulls a share entity and raw image bytes out of the launching intent and
 * passes both to a new share fragment.
 */
package com.ralneria.zz.mindfeeds.activity;

import com.ralneria.zz.base.activity.AppBaseActivity;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.entity.ShareEntity;
import com.ralneria.zz.mindfeeds.fragment.ShareMindNoteFragment;

public class ShareActivity extends AppBaseActivity {

    private ShareEntity mEntity;
    private byte[] imageByte;

    @Override
    protected void analyzeIntent() {
        mEntity = getIntent().getParcelableExtra("extra_share_entity");
        imageByte = getIntent().getByteArrayExtra("extra_share_image");
    }

    @Override
    protected AppBaseFragment createFragment() {
        // Either argument is null when its intent extra was absent.
        return ShareMindNoteFragment.newInstance(mEntity,imageByte);
    }
}
