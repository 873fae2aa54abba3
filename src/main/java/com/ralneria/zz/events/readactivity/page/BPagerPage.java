/*
 * Provides a pager page whose tab bar and ViewPager come from its own layout instead of the base
 * class layout. createView inflates the layout and assigns the inherited mCheckTabs and mViewPager
 * fields, which PagerPage then works with; addPages adds no pages here.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.widget.view.ZZViewPager;

public class BPagerPage extends PagerPage{

    public LinearLayout mView;

    public BPagerPage(Context context) {
        super(context);
    }

    @Override
    public void addPages() {

    }

    @Override
    public BaseTemplate createTemplate() {
        return null;
    }

    @Override
    public View createView() {
        mView = (LinearLayout) inflateView(R.layout.page_pager_b, null);
        // These inherited fields must be set before the view is returned, so the base class finds
        // its tabs and pager in this layout.
        mCheckTabs = (RelativeLayout) mView.findViewById(R.id.pager_tabs);
        mViewPager = (ZZViewPager) mView.findViewById(R.id.view_pager);

        return mView;
    }
}
