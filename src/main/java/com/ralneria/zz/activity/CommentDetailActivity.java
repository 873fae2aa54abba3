package com.ralneria.zz.activity;

import com.ralneria.zz.page.home.mindfeeds.CommentDetailPage;
import com.ralneria.zz.uiframework.activity.BaseFragmentActivity;
import com.ralneria.zz.uiframework.page.BasePage;

/**
 * Thin host; the comment detail screen is built entirely by CommentDetailPage.
 */
public class CommentDetailActivity extends BaseFragmentActivity {
    @Override
    public BasePage initPage() {
        return new CommentDetailPage(this);
    }
}
