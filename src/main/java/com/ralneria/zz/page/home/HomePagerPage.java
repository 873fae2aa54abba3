/*
 * Shows four home pages kept in step with a bottom radio group in both directions: checking a tab
 * selects the page at its index, and selecting a page checks its tab. The order in addPages must
 * match the mTabs array built in initView, since both listeners index into it. The notifications
 * page can ask which home page is current and can request a red dot on the message tab. The dot is
 * cleared whenever page 2 is selected.
 */
package com.ralneria.zz.page.home;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.page.home.mindfeeds.MindFeedsPage;
import com.ralneria.zz.page.home.semsg.NotificationPagerPage;
import com.ralneria.zz.page.home.user.UserHPPagerPage;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;

/**
 * 首页：底部四个标签，习惯 / 发现 / 消息 / 我
 */
public class HomePagerPage extends PagerPage {

    /** 标签顺序与 addPages() 一致，消息页为 2 */
    private RadioButton[] mTabs;

    public HomePagerPage(HomeActivity activity) {
        super(activity);
    }

    @Override
    public void addPages() {
        // The order added fixes the page indices, 0 to 3, used by mTabs and by the check for page
        // 2.
        addPage(new MyHabitPage(getContext()), null);
        addPage(new MindFeedsPage(getContext()), null);
        NotificationPagerPage notificationPagerPage = new NotificationPagerPage(getContext());
        notificationPagerPage.setOnCurrentPageListener(new OnCurrentPageListener() {
            @Override
            public int getHomeCurrentPage() {
                // Lets the notifications page compare the home pager's current index with its own.
                return getCurrentPage();
            }
        });
        // 不在消息页时收到新消息，在底部“消息”标签上显示红点
        notificationPagerPage.setOnNewMsgReceivedListener(new OnNewMsgReceivedListener() {
            @Override
            public void showRedDot() {
                // The dot goes in the right-hand compound drawable slot of the message tab.
                setMsgRedDot(getDrawable(R.drawable.small_red_dot));
            }
        });
        addPage(notificationPagerPage, null);
        addPage(new UserHPPagerPage(getContext()), null);
    }

    @Override
    protected void initView() {
        super.initView();
        setOnViewPagerPaddingEnable(false);
        mTabs = new RadioButton[]{mRbHabit, mRbFind, mRbMessage, mRbMy};
        mRgHome.setVisibility(View.VISIBLE);
        // Shows the tab that matches whatever page the pager starts on.
        mTabs[getCurrentPage()].setChecked(true);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        mRgHome.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id to its index in mTabs. An id that is not in mTabs
                // changes nothing.
                for (int i = 0; i < mTabs.length; i++) {
                    if (mTabs[i].getId() == checkedId) {
                        setCurrentPage(i);
                    }
                }
            }
        });
        setOnPageChangedListener(mPageChangedListener);
    }

    private OnPageChangedListener mPageChangedListener = new OnPageChangedListener() {
        @Override
        public void onPageSelected(int position) {
            // Checking the tab fires the radio group listener, which asks for the same page again.
            mTabs[position].setChecked(true);
            if (position == 2) {
                setMsgRedDot(null);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void setMsgRedDot(Drawable dot) {
        // Keeps the left, top and bottom drawables and replaces only the right one. A null
        // argument removes the dot.
        Drawable[] d = mRbMessage.getCompoundDrawables();
        mRbMessage.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], dot, d[3]);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    public interface OnCurrentPageListener {
        int getHomeCurrentPage();
    }

    public interface OnNewMsgReceivedListener {
        void showRedDot();
    }
}
