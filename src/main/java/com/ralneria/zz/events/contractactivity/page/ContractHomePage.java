/*
 * Shows the pact home screen. A title banner offers a share action and back navigation, and four
 * tabs switch between habit lists inside an outer scroll view. initView wires the banner buttons
 * and fetches share content into mShare ahead of time. initOthers builds the pager adapter, links
 * the tab strip to it, turns off swiping and requests the category data. That data is pushed into
 * each tab's list adapter. The scroll offset is saved when a tab is clicked and restored when the
 * new page is selected, and back navigation can route to login or home depending on an intent
 * extra.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.login.LoginOptionActivity;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.contractactivity.adapter.ContractHabitAdapter;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractClassify;
import com.ralneria.zz.events.contractactivity.entity.ContractShare;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.localstore.CookieStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.widget.view.HeightViewPager;
import com.ralneria.zz.widget.view.observablescrollview.ObservableRecyclerView;
import com.ralneria.zz.widget.view.observablescrollview.ObservableScrollView;
import com.ralneria.zz.widget.view.smarttablayout.SmartTabLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

//契约首页
public class ContractHomePage extends BasePage {
    /**
     * Intent extra key; when it is true, back navigation opens the login or home activity before
     * finishing.
     */
    public static final String EXTRA_BACKTO_HOME = "back_to_home";
    @BindView(R.id.scroll_View)
    ObservableScrollView scrollView;
    @BindView(R.id.view_pager_tab)
    SmartTabLayout viewPagerTab;
    @BindView(R.id.view_pager)
    HeightViewPager viewPager;
    /**
     * Created in initOthers; the category callback reads it to reach each page's list adapter.
     */
    OhPagerAdapter ohPagerAdapter;
    /**
     * The outer scroll view's Y offset saved at tab click time and reapplied in onPageSelected; it
     * starts at 0.
     */
    private int mCurrentScroll = 0;
    /**
     * Stays null until the share request replies with mFlag set; startShare uses built-in title,
     * text, picture and link while it is null.
     */
    private ContractShare mShare = null;


    public ContractHomePage(Context context) {
        super(context);
    }


    @Override
    public View createView() {
        View view = inflateView(R.layout.page_contract_home, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), "种子契约");
    }


    @Override
    protected void initView() {
        super.initView();
        ((ACTTitleBannerTemplate) getTemplate()).setRightText(getString(R.string.share));
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startShare();

                    }
                }
        );

        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The left button goes through onBackPressed so that the back_to_home
                        // handling also applies here.
                        ContractHomePage.this.onBackPressed();
                    }
                }
        );
        // The share content is fetched in advance. A share tap made before the reply arrives uses
        // the default values.
        ContractAPI.getSharePactPage(new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                DataBean dataBean = ContractAPI.parseShareHabitPact(result);
                // mData is kept only when the parsed result is flagged as successful.
                if (dataBean.mFlag) {
                    mShare = (ContractShare) dataBean.mData;
                }

            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, "ContractHomePage");
    }

    private void startShare() {
        OfficialActivity activity = new OfficialActivity();
        // All four share fields test the same null check, so they all come from mShare or all from
        // the defaults.
        activity.title = (mShare == null ? "养成好习惯还能挣钱" : mShare.getTitle());
        activity.text = (mShare == null ? "加入种子契约，坚持打卡分奖金，培养好习惯，赢掉懒鬼的钱。" : mShare.getDescription());
        activity.picture = (mShare == null ? "http://203.0.113.10/app/public/uploads/share/app_share.png" : mShare.getPicurl());
        activity.url = (mShare == null ? "http://app.example" : mShare.getUrl());
        ShareDialog shareDialog = new ShareDialog(mContext, activity, 2);
        shareDialog.show();
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        ohPagerAdapter = new OhPagerAdapter();
        // The adapter must be set before setViewPager, because the tab strip builds its tabs from
        // the pager's adapter and its page titles.
        viewPager.setAdapter(ohPagerAdapter);
        viewPagerTab.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                viewPager.resetHeight(i);
                //恢复切换前scrollView的滚动位置
                scrollView.scrollVerticallyTo(mCurrentScroll);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPager.setCurrentItem(0);
        // With four pages, a limit of 4 on each side of any current index 0 to 3 keeps every page
        // instantiated. requestData needs that, since a position's list adapter exists only after
        // instantiateItem ran for it.
        viewPager.setOffscreenPageLimit(4);
        //屏蔽滑动页面的功能
        viewPager.setScrollble(false);
        // Turns off the tab strip's animation, which matches the non-animated page switch in
        // onTabClicked.
        viewPagerTab.setScrollAnimation(false);
        viewPagerTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int i) {
                //当前scrollView的滚动位置
                mCurrentScroll = scrollView.getCurrentScrollY();
                viewPager.setCurrentItem(i, false);//取消tab点击切换动画
            }
        });
        // The request is sent last, so ohPagerAdapter already exists when its callback runs.
        requestData();
    }

    private void requestData() {
        ContractAPI.getClassify(new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                DataBean dataBean = ContractAPI.parseClassify(result);
                // The cast is unchecked. The map is read by tab index, so its keys must be 0, 1, 2
                // and so on.
                HashMap<Integer, List<ContractClassify>> mClassifyMaps = (HashMap<Integer, List<ContractClassify>>) dataBean.mData;
                if (mClassifyMaps != null) {
                    //tab标题
                    String[] titles = new String[4];
                    // The bound is the smaller of the map size and the page count. A map of 6
                    // entries fills pages 0 to 3, and a map of 3 entries fills pages 0 to 2.
                    for (int i = 0; i < Math.min(mClassifyMaps.size(), ohPagerAdapter.getCount()); i++) {
                        ohPagerAdapter.getHabitAdapter(i).setData(mClassifyMaps.get(i));
                        // Registers the page view for index i with the pager, and resetHeight(0)
                        // then runs once after all pages are filled.
                        viewPager.setObjectForPosition(ohPagerAdapter.getPage(i), i);
                        if (i < 4) {
                            // Each title is the classify value of the list's first item, so every
                            // list reached here must be non-empty.
                            titles[i] = mClassifyMaps.get(i).get(0).getClassify();
                        }

                    }
                    viewPager.resetHeight(0);
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, "ContractHomePage");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This check runs after super.onBackPressed has run.
        if (this.getIntent().getBooleanExtra(EXTRA_BACKTO_HOME, false)) {
            ZZUser user = ZZUser.getMe();
            // A missing user, an invalid user or an invalid cookie sends the user to login;
            // otherwise the home activity opens.
            if (user == null || !user.isValid() || !CookieStore.isCookieValid()) {
                Intent intent = new Intent(this.getActivity(), LoginOptionActivity.class);
                this.getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(this.getActivity(), HomeActivity.class);
                this.getActivity().startActivity(intent);
            }
            // The page finishes after starting the next activity in either branch.
            this.getActivity().finish();
        } else {
            // Skips finish when the activity is already finishing.
            if (!this.getActivity().isFinishing()) {
                this.getActivity().finish();
            }
        }
    }

    /**
     * Serves a fixed set of list pages, one per entry in TITLES, so getCount is 4 unless setTITLES
     * replaces the array.
     */
    private final class OhPagerAdapter extends PagerAdapter {
        private String[] TITLES = {"热门", "健康", "运动", "学习"};
        /**
         * Pages and list adapters are held only through weak references, so a lookup returns null
         * once the referent is collected.
         */
        private SparseArrayCompat<WeakReference<View>> mHolder = new SparseArrayCompat<>(TITLES.length);
        private SparseArrayCompat<WeakReference<ContractHabitAdapter>> mAdapters = new SparseArrayCompat<WeakReference<ContractHabitAdapter>>(TITLES.length);

        public OhPagerAdapter() {
        }

        private void setTITLES(String[] titles) {
            this.TITLES = titles;
            // notifyDataSetChanged makes the pager reread getCount and the page titles after the
            // swap.
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The layout is inflated without attaching it, and the view is added to the container
            // explicitly below.
            View view = ContractHomePage.this.getActivity().getLayoutInflater().inflate(R.layout.fragment_flexiblespacewith_image_recyclerview, (ViewGroup) container, false);
            ObservableRecyclerView mRecyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(ContractHomePage.this.getActivity()));
            mRecyclerView.setHasFixedSize(false);
            ContractHabitAdapter mDataAdapter = new ContractHabitAdapter((FragmentActivity) getActivity());
            mRecyclerView.setAdapter(mDataAdapter);
            // destroyItem removes only the mHolder entry, so this adapter entry stays until its
            // weak reference clears.
            mAdapters.put(position, new WeakReference<>(mDataAdapter));//adapter数据和recyclerview
            mHolder.put(position, new WeakReference<View>(view));//前四个pageview
            ((ViewGroup) container).addView(view);
            //touch监听，在滑动事件中处理
            mRecyclerView.setTouchInterceptionViewGroup(scrollView);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // After this, getPage for that position returns null until the page is instantiated
            // again.
            mHolder.remove(position);
            ((ViewGroup) container).removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position at or past the TITLES length throws ArrayIndexOutOfBoundsException.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        public View getPage(int position) {
            // Returns null when the position was never instantiated, was destroyed or had its view
            // collected.
            WeakReference<View> weakRefItem = mHolder.get(position);//pageview
            return weakRefItem != null ? weakRefItem.get() : null;
        }

        public ContractHabitAdapter getHabitAdapter(int position) {
            // Returns null when no page was ever instantiated at this position or its adapter was
            // collected.
            WeakReference<ContractHabitAdapter> weakRefItem = mAdapters.get(position);//adapter
            return weakRefItem != null ? weakRefItem.get() : null;
        }

    }
}
