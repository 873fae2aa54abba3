/*
 * Shows the header above the auction community list: a scrolling quotation banner, a background
 * image, the count of works uploaded today, the activity description and a pair of new/hot tabs.
 * initView inflates the layout into this frame and caches the child views, so every other method
 * relies on the constructor having run first. updateHeader fills the content from an
 * AuctionCommunityInfo, setSelectPage restyles the tabs, and the setters let the owner wire click
 * listeners and toggle the loading and empty-text views. getWorksNum reads the count back out of
 * whatever text updateHeader or setWorksNum last wrote.
 */
package com.ralneria.zz.events.auctionActivity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.auctionActivity.entity.AuctionCommunityInfo;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.view.FocusedTextView;

import java.util.List;

public class AuctionCommunityPagerHeaderView extends FrameLayout {

    private ImageView ivHeaderBackground;
    private LinearLayout headerTabHome;
    private FocusedTextView tvMarquee;
    private TextView tvTodayFinishCount;
    private TextView tvTaskDescribe;
    private TextView headerTvNew;
    private TextView headerTvHot;
    private View headerLineNew;
    private View headerLineHot;
    private LinearLayout auctionLayout;
    private RelativeLayout headerLoad;
    private TextView tvEmpty;
    /**
     * Original tab text colors taken from the layout, restored to whichever tab becomes selected.
     */
    private int headerTvNewColor;
    private int headerTvHotColor;

    public AuctionCommunityPagerHeaderView(Context context) {
        this(context, null);
    }

    public AuctionCommunityPagerHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuctionCommunityPagerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.auction_community_header, this, true);
        ivHeaderBackground = (ImageView) findViewById(R.id.iv_header_background);
        headerTabHome = (LinearLayout) findViewById(R.id.community_header_tab_home);
        tvMarquee = (FocusedTextView) findViewById(R.id.tv_marquee);
        tvTodayFinishCount = (TextView) findViewById(R.id.tv_today_finish_count);
        tvTaskDescribe = (TextView) findViewById(R.id.task_describe);
        headerTvNew = (TextView) findViewById(R.id.header_tv_new);
        headerTvHot = (TextView) findViewById(R.id.header_tv_hot);
        // The colors are read here, before setSelectPage can overwrite them, so the layout's own
        // styling is what a selected tab gets back.
        headerTvNewColor = headerTvNew.getCurrentTextColor();
        headerTvHotColor = headerTvHot.getCurrentTextColor();
        headerLineNew = findViewById(R.id.header_line_new);
        headerLineHot = findViewById(R.id.header_line_hot);
        auctionLayout = (LinearLayout) findViewById(R.id.ll_auction_task);
        headerLoad = (RelativeLayout) findViewById(R.id.auction_header_load);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
    }

    /**
     * Position 0 selects the new tab; every other position, negatives included, selects the hot
     * tab. The selected tab shows its underline and its original color, while the other hides its
     * underline with INVISIBLE, which keeps its space, and turns to the percent_48_black color.
     */
    public void setSelectPage(int position) {
        if (position == 0) {
            headerLineNew.setVisibility(VISIBLE);
            headerLineHot.setVisibility(INVISIBLE);
            headerTvNew.setTextColor(headerTvNewColor);
            headerTvHot.setTextColor(getContext().getResources().getColor(R.color.percent_48_black));
        } else {
            headerLineHot.setVisibility(VISIBLE);
            headerLineNew.setVisibility(INVISIBLE);
            headerTvHot.setTextColor(headerTvHotColor);
            headerTvNew.setTextColor(getContext().getResources().getColor(R.color.percent_48_black));
        }
    }

    public void setLoadingVisibility(int v) {
        headerLoad.setVisibility(v);
    }

    public LinearLayout getmActLayout() {
        return auctionLayout;
    }

    public void updateHeader(AuctionCommunityInfo mData) {
        // A null info leaves every header view as it was.
        if (mData != null) {
            List<String> quotations = mData.getAuctionActivity().getBannerQuotations();
            StringBuilder builder = new StringBuilder();
            // Each quotation is followed by four spaces, the last one included, so ["A", "B"]
            // becomes "A    B    " and the marquee keeps gaps between items. With a null or empty
            // list the whole banner row is hidden and its old text is left in place.
            if (quotations != null && quotations.size() > 0) {
                for (String contract : quotations) {
                    builder = builder.append(contract).append("    ");
                }
                headerTabHome.setVisibility(VISIBLE);
                tvMarquee.setText(builder);
            } else {
                headerTabHome.setVisibility(GONE);
            }

            ImageLoader.loadImage(mData.getAuctionActivity().getActivityImage(), ivHeaderBackground);

            // The count is appended after a full-width colon, the character getWorksNum splits on.
            tvTodayFinishCount.setText("今日已上传作品数：" + mData.getAuctionActivity().getTodayCount());
            tvTaskDescribe.setText(mData.getAuctionActivity().getActivityDesc());
        }
    }

    public void setOnHotClickListener(OnClickListener listener) {
        findViewById(R.id.ll_header_hot).setOnClickListener(listener);
    }

    public void setOnNewClickListener(OnClickListener listener) {
        findViewById(R.id.ll_header_new).setOnClickListener(listener);
    }

    public void setEmptyTextVisibility(int visibility) {
        tvEmpty.setVisibility(visibility);
    }

    public void setEmptyTextContent(String emptyContent) {
        tvEmpty.setText(emptyContent);
    }

    /**
     * Parses the text of the count view after any "：" prefix as an int. parseInt throws
     * NumberFormatException unless that part is only digits.
     */
    public int getWorksNum() {
        /**
         * 获取今日作品的数量
         */
        String text = tvTodayFinishCount.getText().toString();
        return Integer.parseInt(text.substring(text.lastIndexOf('：') + 1));
    }

    public void setOnMovableBannerClickListener(OnClickListener listener) {
        headerTabHome.setOnClickListener(listener);
    }

    /**
     * Replaces the whole count text; getWorksNum can still parse it only if it is a bare number or
     * ends in a number after the full-width colon, because a missing colon makes lastIndexOf
     * return -1 and the substring start at 0.
     */
    public void setWorksNum(String str) {
        tvTodayFinishCount.setText(str);
    }
}
