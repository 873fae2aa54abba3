/*
 * Screen whose only content is a CommentDetailPage, handed to the framework base activity from
 * initPage.
 */
package com.ralneria.zz.activity;

import com.ralneria.zz.page.home.mindfeeds.CommentDetailPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;

public class CommentDetailActivity extends BaseActivity {
    @Override
    public BasePage initPage() {
        return new CommentDetailPage(this);
    }
}
