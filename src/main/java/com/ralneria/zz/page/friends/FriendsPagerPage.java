/*
 * Hosts the following and follower tabs under a title banner whose right button opens
 * AddFriendsActivity. The title names the user from EXTRA_USER_NAME when the intent gives one, and
 * otherwise reads as the signed-in user's own friends. Each tab reads EXTRA_USER_ID from the same
 * intent to choose whose lists it loads.
 */
package com.ralneria.zz.page.friends;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.AddFriendsActivity;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;

public class FriendsPagerPage extends PagerPage {
    /**
     * Tab indexes, matching the order in which addPages adds the two tabs.
     */
    public static final int
            PAGE_FOLLOWING = 0
          , PAGE_FOLLOWER  = 1;
    public static final String
            EXTRA_INIT_PAGE = "extra_init_page"
          , EXTRA_USER_ID = "extra_user_id"
          , EXTRA_USER_NAME = "extra_user_name";

    private String mCurrentUserName;

    public FriendsPagerPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // createTemplate reads this name, so the titled banner depends on this call having run
        // first. When the extra is missing, the field is null and the own-friends title is used.
        mCurrentUserName = getIntent().getStringExtra(EXTRA_USER_NAME);
    }

    public FriendsPagerPage(Context context, int whatPage) {
        super(context, whatPage);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        ((TitleBannerTemplate)getTemplate()).setRightImgIc(R.drawable.ic_banner_add_friend);
        ((TitleBannerTemplate)getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), AddFriendsActivity.class));
            }
        });
    }

    @Override
    public void addPages() {
        // Following is added first and follower second, which keeps indexes 0 and 1 in line with
        // PAGE_FOLLOWING and PAGE_FOLLOWER.
        addPage(new FollowingPage(getContext()), R.string.following);
        addPage(new FollowerPage(getContext()), R.string.follower);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getContext(),
                !TextUtils.isEmpty(mCurrentUserName) ?
                        strFmt(R.string.whose_friends_fmt, mCurrentUserName) : getString(R.string.my_friends));
    }
}
