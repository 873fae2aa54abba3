/*
 * Builds the header of the check-in screen from an inflated layout: a pull-to-refresh pager of one
 * CheckInHeaderFragment per check-in, a weekly calendar strip with animations, a privacy icon and
 * an optional banner marquee. Callers load the list with setData or addData and then call refresh
 * so the pager re-reads it. Page fragments come from the inner adapter, which also tracks the
 * pages that are alive so setCheckAndContract and deleteNoteRefresh can reach them. The calendar
 * methods turn check-in times in seconds into day strings and match them against the
 * Monday-to-Sunday dates of the current week.
 */
package com.ralneria.zz.fragment.checkin;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.extras.viewpager.CheckInViewPager;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.SimpleWebViewActivity;
import com.ralneria.zz.api.MindNoteAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.checkin.CheckIns;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleWebViewActivity;
import com.ralneria.zz.events.readactivity.activity.JoinReadActivity;
import com.ralneria.zz.habit.entity.HabitCommunityBanner;
import com.ralneria.zz.habit.fragment.CheckInFragment;
import com.ralneria.zz.habit.fragment.CheckInHeaderFragment;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.widget.view.CheckInHeaderLayout;
import com.ralneria.zz.widget.view.FocusedTextView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInHeader {

    private static final String TAG = CheckInHeader.class.getSimpleName();

    private FragmentActivity mActivity;
    private CheckInFragment mFragment;
    private LayoutInflater mInflater;
    /**
     * Pager adapter. It reads mDatas directly, so any change to that list only shows after
     * refresh.
     */
    private CheckInAdapter mAdapter;
    private final PullToRefreshViewPager mPullRefreshViewPager;
    private final RelativeLayout mAnimLayout;
    @BindView(R.id.tv_checkin_marquee)
    FocusedTextView mTvCheckinMarquee;
    @BindView(R.id.hide_banner)
    ImageView mHideBanner;
    @BindView(R.id.checkin_header_tab_home)
    LinearLayout mCheckinHeaderTabHome;
    @BindView(R.id.layout_checkin_header)
    CheckInHeaderLayout mCheckInLayout;
    @BindView(R.id.iv_privacy)
    ImageView mPrivacyView;

    public View view;
    /**
     * Backing list for the pager. Position i in the pager is element i here.
     */
    private List<CheckIns> mDatas = new ArrayList<>();
    /**
     * Last values passed to setCheckAndContract. They are kept so pages created later start with
     * the same flags.
     */
    private boolean mIsCanCheck = false;
    private boolean mIsContract = false;

    /**
     * The layout is inflated without a parent, so the caller has to attach view to its own
     * hierarchy.
     */
    public CheckInHeader(FragmentActivity activity, CheckInFragment fragment) {
        mActivity = activity;
        mFragment = fragment;
        mInflater = LayoutInflater.from(mActivity);
        view = mInflater.inflate(R.layout.fragment_check_in_header_page, null);
        ButterKnife.bind(this, view);

        // Must run after ButterKnife.bind, because mCheckInLayout is only assigned by the binding.
        mPullRefreshViewPager = mCheckInLayout.getPullToRefreshViewPager();
        mAnimLayout = mCheckInLayout.getAnimLayout();

        CheckInViewPager vp = mPullRefreshViewPager.getRefreshableView();
        // The child fragment manager of the hosting CheckInFragment owns the page fragments, so
        // they follow that fragment's lifecycle.
        FragmentManager fm = mFragment.getChildFragmentManager();
        mAdapter = new CheckInAdapter(fm);
        vp.setAdapter(mAdapter);
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener listener) {
        mPullRefreshViewPager.setOnRefreshListener(listener);
    }

    /**
     * The data source for this view.
     *
     * @param datas check-ins to show; each is marked clickable
     */
    public void setData(List<CheckIns> datas) {
        /**
         * 数据填充
         */
        for (CheckIns ins : datas) {
            ins.setIsClickable(1);
        }

        // The caller's list is stored as it is, not copied. datas must not be null, because the
        // loop above dereferences it, unlike addData, which ignores null.
        mDatas = datas;
    }

    public void addData(List<CheckIns> datas) {

        /**
         * 新数据插入
         */
        if (datas == null)
            return;

        // New items go in front, so the existing items shift right by datas.size() positions. The
        // items are not marked clickable here, unlike in setData.
        mDatas.addAll(0, datas);
    }

    /**
     * Pages that the pager has already destroyed are not touched. They are rebuilt from mDatas
     * when they come back.
     */
    public void deleteNoteRefresh(long checkInId) {
        /**
         * 删除习惯打卡后要refresh
         */
        CheckInViewPager viewPager = mPullRefreshViewPager.getRefreshableView();
        int childFragmentCount = mAdapter.mRegisteredFragments.size();
        for (int i = 0; i < childFragmentCount; i++) {
            // Only the pages the pager currently keeps alive are reached; only pages whose
            // check-in id matches get status 1.
            CheckInHeaderFragment itemFragment = mAdapter.mRegisteredFragments.valueAt(i);
            if (itemFragment.getCheckIns() != null && itemFragment.getCheckIns().getCheckInId() == checkInId) {
                itemFragment.refreshCheckInStatus(1);
            }
        }
    }

    public void setCheckAndContract(boolean isCheck, boolean contract) {
        //设置是否可以打卡，此处把所有碎片一次过滤一次
        // Pages created later get the flags in instantiateItem.
        mIsCanCheck = isCheck;
        mIsContract = contract;
        CheckInViewPager viewPager = mPullRefreshViewPager.getRefreshableView();
        int childFragmentCount = mAdapter.mRegisteredFragments.size();
        for (int i = 0; i < childFragmentCount; i++) {
            // Same walk over the live pages as deleteNoteRefresh, with no filter.
            CheckInHeaderFragment itemFragment = mAdapter.mRegisteredFragments.valueAt(i);
            // Already-live pages get the new flags here. Pages created afterwards get them in
            // instantiateItem.
            itemFragment.setCheckAndContract(isCheck, contract);
        }
    }

    public void setCalendarHoldCount(int holdCount) {
        mCheckInLayout.setHoldCount(holdCount);
    }

    public void setCalendarLayoutListener(View.OnClickListener listener) {
        mCheckInLayout.setCalendarLayoutListener(listener);
    }

    /**
     * Makes the pager re-read getCount. The adapter keeps the library's default item position
     * handling.
     */
    public void refresh() {
        /**
         * 刷新本控件
         */
        mAdapter.notifyDataSetChanged();
    }

    public void setCurrentPos(int pos) {
        mPullRefreshViewPager.setCurrentPos(pos);
    }

    public int getCurrentPos() {
        return mPullRefreshViewPager.getCurrentPos();
    }

    public void completeRefresh() {
        mPullRefreshViewPager.onRefreshComplete();
    }

    public PullToRefreshViewPager getPullRefreshViewPager() {
        return mPullRefreshViewPager;
    }

    /**
     * State-saving pager adapter whose page fragments are created from mDatas and registered by
     * position while they exist.
     */
    class CheckInAdapter extends FragmentStatePagerAdapter {

        /**
         * Position-to-fragment map of the pages that currently exist. Entries are added in
         * instantiateItem and removed in destroyItem.
         */
        private final SparseArray<CheckInHeaderFragment> mRegisteredFragments = new SparseArray<>();

        public CheckInAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Always builds a new fragment. The library only calls this when no saved or existing
         * fragment is available for the position.
         */
        @Override
        public CheckInHeaderFragment getItem(int position) {
            CheckIns checkIns = mDatas.get(position);
            return CheckInHeaderFragment.newInstance(checkIns);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        /**
         * Every page, whether new or restored, gets the shared calendar layout and the current
         * check flags before it is registered, so the loops over mRegisteredFragments see fully
         * set-up pages.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CheckInHeaderFragment c = (CheckInHeaderFragment) super.instantiateItem(container, position);
            c.setAnimLayout(mCheckInLayout);
            c.setCheckAndContract(mIsCanCheck, mIsContract);
            mRegisteredFragments.put(position, c);
            return c;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal comes before the library detaches the fragment, so a destroyed page is never
            // updated by setCheckAndContract or deleteNoteRefresh.
            mRegisteredFragments.remove(position);
            super.destroyItem(container, position, object);
        }


    }

    /**
     * Marks every day of the current week that has a checked-in entry, colours today's label, and
     * starts the layout's task over the marked day views. It returns early on an empty list, so
     * nothing is animated before data arrives.
     */
    public void startCalendarAnim() {

        if (mDatas == null || mDatas.size() == 0) {
            return;
        }
        List<CheckIns> checkedList = getCheckedDays();
        //得到打卡日期时间
        List<String> checkInTimeList = new ArrayList<>();
        // The pattern holds only the date and the weekday, so two times on the same local day
        // format to the same string whatever their hour.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd EEE");

        for (CheckIns checkIns : checkedList) {
            //秒乘以1000得到毫秒
            Date date = new Date(checkIns.getCheckInTime() * 1000);

            checkInTimeList.add(sd.format(date));
        }

        //获得当前日期对象
        Date currentDate = new Date();
        List<Date> weeks = dateToWeek(currentDate);
        //当前周日期
        List<String> dateOnWeekList = new ArrayList<>();
        for (Date date : weeks) {
            dateOnWeekList.add(sd.format(date));
        }
        List<ImageView> mImageList = new ArrayList<>();

        //找出当前一周七天中打卡日期对应的位置
        for (int i = 0; i < dateOnWeekList.size(); i++) {
            // Index i runs from 0 for Monday to 6 for Sunday, matching the order dateToWeek
            // returns, so it maps straight to the layout's day views.
            if (checkInTimeList.contains(dateOnWeekList.get(i))) {
                mImageList.add(mCheckInLayout.getImageView(i));
            }
        }
        //取出今天的日期位置，设置字体颜色
        String today = sd.format(currentDate);
        // Today is always one of the seven week days, so the loop colours exactly one label and
        // stops.
        for (int i = 0; i < dateOnWeekList.size(); i++) {
            if (dateOnWeekList.get(i).equals(today)) {
                mCheckInLayout.setTodayTextColor(mCheckInLayout.getTextView(i), mActivity.getResources().getColor(R.color.banner_color));
                break;
            }
        }
        // Receives only the day views that matched, in Monday-to-Sunday order, and possibly none.
        mCheckInLayout.startTask(mImageList);

    }

    /**
     * Plays the cancel animation on the day view of checkInTime, given in seconds, but only if
     * that day falls in the current week. Otherwise nothing happens.
     */
    public void startCancelAnim(long checkInTime) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd EEE");
        //获得当前日期对象
        Date currentDate = new Date();
        List<Date> weeks = dateToWeek(currentDate);
        //当前周日期
        List<String> dateOnWeekList = new ArrayList<>();
        for (Date date : weeks) {
            dateOnWeekList.add(sd.format(date));
        }
        //秒乘以1000得到毫秒
        Date date = new Date(checkInTime * 1000);
        String canceledDate = sd.format(date);

        for (int i = 0; i < dateOnWeekList.size(); i++) {
            if (dateOnWeekList.get(i).equals(canceledDate)) {
                mCheckInLayout.startCancelAnim(mCheckInLayout.getImageView(i));
            }
        }
    }

    /**
     * Same matching as startCancelAnim, but it plays the check-in animation on the matching day
     * view.
     */
    public void startCheckInAnim(long checkInTime) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd EEE");
        //获得当前日期对象
        Date currentDate = new Date();
        List<Date> weeks = dateToWeek(currentDate);
        //当前周日期
        List<String> dateOnWeekList = new ArrayList<>();
        for (Date date : weeks) {
            dateOnWeekList.add(sd.format(date));
        }
        //秒乘以1000得到毫秒
        Date date = new Date(checkInTime * 1000);
        String canceledDate = sd.format(date);

        for (int i = 0; i < dateOnWeekList.size(); i++) {
            if (dateOnWeekList.get(i).equals(canceledDate)) {
                mCheckInLayout.startCheckInAnim(mCheckInLayout.getImageView(i));
            }
        }
    }

    /**
     * Entries whose isCheckIn value is non-zero count as checked. The result is a new list and may
     * be empty.
     */
    @NonNull
    private List<CheckIns> getCheckedDays() {
        List<CheckIns> checkedList = new ArrayList<>();
        for (CheckIns checkIns : mDatas) {
            if (checkIns.getIsCheckIn() != 0) {
                checkedList.add(checkIns);
            }
        }
        return checkedList;
    }

    /**
     * Returns the seven dates from Monday to Sunday of mdate's week, each at mdate's time of day.
     * For a Wednesday, b is 3, so fTime is three days earlier (Sunday), and adding 1 to 7 days
     * yields Monday through the following Sunday. A Sunday gives b = 7, so the list ends on mdate
     * itself.
     */
    public List<Date> dateToWeek(Date mdate) {
        int b = mdate.getDay();
        if (b == 0) {
            b = 7;
        }
        Date fdate;
        List<Date> list = new ArrayList<>();
        // The largest product, 7 * 24 * 3600000 = 604800000, fits in an int before it is widened
        // to long.
        Long fTime = mdate.getTime() - b * 24 * 3600000;
        for (int a = 1; a <= 7; a++) {
            fdate = new Date();
            fdate.setTime(fTime + (a * 24 * 3600000));
            list.add(a - 1, fdate);
        }
        return list;
    }

    /**
     * Values outside 0 to 2 leave the icon's visibility and background as they were.
     */
    public void showPrivacyView(int privacy) {
        switch (privacy) {
            case 0:
                //公开
                mPrivacyView.setVisibility(View.GONE);
                break;
            case 1:
                mPrivacyView.setVisibility(View.VISIBLE);
                mPrivacyView.setBackgroundResource(R.drawable.open_friend);
                break;
            case 2:
                mPrivacyView.setVisibility(View.VISIBLE);
                mPrivacyView.setBackgroundResource(R.drawable.open_private);
                break;
            default:
                break;
        }
    }

    /**
     * The banner's fields are copied into finals at call time, so the click handlers use these
     * values even if the banner object changes later.
     */
    public void setBanner(final HabitCommunityBanner banner) {
        String bannerQuotation = banner.getBannerQuotation();
        final int bannerType = banner.getBannerType();
        final String bannerUrl = banner.getBannerUrl();
        final String urlTitle = banner.getUrlTitle();
        final int activityId = banner.getActivityId();
        final long mindNoteId = banner.getMindNoteId();
        final long bannerId = banner.getBannerId();
        final long habitId = banner.getHabitId();

        // With an empty quotation the tab is not made visible and the marquee gets no click
        // handler, but the hide button below is still wired.
        if (!TextUtils.isEmpty(bannerQuotation)) {
            mCheckinHeaderTabHome.setVisibility(View.VISIBLE);
            mTvCheckinMarquee.setText(bannerQuotation);
            mTvCheckinMarquee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 opens a web page with a fallback title, 8 opens the read activity, 9
                    // opens the double web view with the note id, and 10 opens an HTML5 page. Any
                    // other type only logs an analytics event.
                    switch (bannerType) {
                        case 2:
                            Intent intentH5 = new Intent(mActivity, SimpleWebViewActivity.class);
                            intentH5.putExtra("url_webview", bannerUrl);
                            intentH5.putExtra("url_title", TextUtils.isEmpty(urlTitle) ? "种子习惯" : urlTitle);
                            mActivity.startActivity(intentH5);
                            break;
                        case 8:
                            Intent intentRead = new Intent(mActivity, JoinReadActivity.class);
                            intentRead.putExtra("activity_id", activityId);
                            mActivity.startActivity(intentRead);
                            break;
                        case 9:
                            Intent intentH5Extra = new Intent(mActivity, DoubleWebViewActivity.class);
                            intentH5Extra.putExtra("mind_note_id", mindNoteId);
                            mActivity.startActivity(intentH5Extra);
                            break;
                        case 10:
                            // Type 10 does nothing when the URL is empty. Otherwise the current
                            // user's id is appended to the URL as an extra parameter.
                            if (!TextUtils.isEmpty(bannerUrl)) {
                                Intent intent = new Intent(mActivity, Html5Activity.class);
                                intent.putExtra("url", bannerUrl + "&&user_id=" + ZZUser.getMe().getId());
                                intent.putExtra("title", urlTitle);
                                intent.putExtra("to_where", 4);
                                mActivity.startActivity(intent);
                            }

                            break;
                        default:
                            MobclickAgent.onEvent(mActivity, "COMMUNITY_HEADER_MARQUEE");
                            break;
                    }
                }
            });
        }

        // Registered even when the quotation is empty, so hiding works on whatever tab state the
        // layout already has.
        mHideBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏该条banner
                MindNoteAPI.hideBanner(habitId, bannerId, new RequestResultListener() {
                    @Override
                    public void requestSuccess(String json) {
                        try {
                            JSONObject jo = new JSONObject(json);
                            int status = jo.optInt("status");
                            String info = jo.optString("info");

                            // Status 0 means the server hid the banner. The server's info text is
                            // shown, the tab is hidden, and result code 3 is set on the activity
                            // for whoever started it.
                            if (status == 0) {
                                Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
                                mCheckinHeaderTabHome.setVisibility(View.GONE);
                                mActivity.setResult(3);
                            } else {
                                Toast.makeText(mActivity, "取消失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A network failure leaves the banner visible and shows no message.
                    @Override
                    public void requestError(VolleyError e) {

                    }
                }, "CheckInHeader");
            }
        });
    }

    /**
     * Forwards to the calendar layout, which holds the statistics page.
     */
    public void refreshStatisticPage() {
        mCheckInLayout.refreshStatisticPage();
    }
}
