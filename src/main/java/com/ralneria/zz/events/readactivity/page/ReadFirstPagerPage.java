/*
 * Pager page with three tabs (join, bookstore, share) under a title-banner template; initView
 * hides the template's shadow and sets its left text. createView inflates the pager layout and
 * binds the inherited tab container and view pager fields. addTitle builds one centred, tappable
 * title per tab and colours the default page's title in the theme colour. Once the join page
 * reports that its data has loaded, the title of tab 2 is replaced.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.widget.view.ZZViewPager;

public class ReadFirstPagerPage extends PagerPage {
    /**
     * Size in sp; addTitle applies it with COMPLEX_UNIT_SP.
     */
    private float titleTextSize = 14;
    private int normalColor = getColor(R.color.D4);

    private int mActivityId;
    /**
     * The key differs from the "activity_id" key read by the detail page. A missing extra gives 0.
     */
    private static final String EXTRA_ACTIVITY_ID = "extra_activity_id";


    public ReadFirstPagerPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mActivityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, 0);
    }

    @Override
    public View createView() {
        mView = (LinearLayout) inflateView(R.layout.page_pager_b, null);
        mCheckTabs = (RelativeLayout) mView.findViewById(R.id.pager_tabs);
        mViewPager = (ZZViewPager) mView.findViewById(R.id.view_pager);
        return mView;
    }

    @Override
    protected void initView() {
        super.initView();
        ((ACTTitleBannerTemplate) getTemplate()).setShadowImgVisibility(View.GONE);
        ((ACTTitleBannerTemplate) getTemplate()).setLeftText("读书帮帮团第三期");
    }

    @Override
    public void addPages() {
        JoinReadPage joinReadPage = new JoinReadPage(getContext());
        addPage(joinReadPage, "参赛");
        ReadBookStorePage readBookStorePage = new ReadBookStorePage(getContext());
        addPage(readBookStorePage, "书店");
        ReadSharePage readSharePage = new ReadSharePage(getContext());
        addPage(readSharePage, "现金奖励");
        joinReadPage.setOnDataLoadFinishListener(new JoinReadPage.OnDataLoadFinishListener() {
            @Override
            public void onFinish() {
                // Changes the third title, index 2, once the join page's data has loaded.
                setTitle(2, "分享");
            }
        });
    }

    @Override
    public void addTitle(String title, String[] bottomTabs) {
        // An empty title hides the whole tab strip and adds nothing to mTitleViews.
        if (TextUtils.isEmpty(title)) {
            mTitleTab = (RelativeLayout) mView.findViewById(R.id.pager_tabs);
            mTitleTab.setVisibility(View.GONE);
        } else {
            LinearLayout titleBox = (LinearLayout) mView.findViewById(R.id.title_box);
            TextView titleView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            titleView.setLayoutParams(params);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            titleView.setTextColor(normalColor);
            titleView.setText(title);
            // The index is taken from mPages, so the page must already be in mPages when its title
            // is added. For the third page, mPages.size() is 3, giving index 2.
            final int index = mPages.size() - 1;
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setCurrentItem(index, true);
                }
            });
            // Before the add, mTitleViews.size() equals this title's position. For example, with
            // mDefaultPage 0, only the first title gets the theme colour.
            if (mTitleViews.size() == mDefaultPage) {
                titleView.setTextColor(getColor(R.color.theme_color));
            } else {
                titleView.setTextColor(normalColor);
            }
            titleBox.addView(titleView);
            mTitleViews.add(titleView);
        }
    }

    @Override
    public BaseTemplate createTemplate() {
        // The banner title is empty here; initView puts the page's text in the left text slot
        // instead.
        return new ACTTitleBannerTemplate(getContext(), "");
    }
}
