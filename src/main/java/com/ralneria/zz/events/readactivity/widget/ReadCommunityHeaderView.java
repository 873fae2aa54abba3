/*
 * A header for a reading community list that holds a background image, two counters with
 * descriptions, today's task and prize pool, "new" and "hot" tabs, a loading area, an empty-state
 * text and a container for task items. The layout is inflated through the constructor chain, and
 * the active tab color is captured from that layout before any tab switch overwrites it.
 * updateHeader fills most fields from a ReadActivity. getWorksNum reads the pool figure back from
 * its text view by stripping the currency suffix.
 */
package com.ralneria.zz.events.readactivity.widget;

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
import com.ralneria.zz.events.readactivity.entity.ReadActivity;
import com.ralneria.zz.util.image.loader.ImageLoader;

public class ReadCommunityHeaderView extends FrameLayout {


    private ImageView ivHeaderBackground;
    private TextView tvRightNum;
    private TextView tvLeftNum;
    private TextView tvLeftDescribe;
    private TextView tvRightDescribe;
    private TextView tvTodayTask;
    private TextView tvTaskDescribe;
    private TextView tvTodayFinishCount;
    private TextView headerTvNew;
    private TextView headerTvHot;
    private View headerLineNew;
    private View headerLineHot;
    private LinearLayout auctionLayout;
    private RelativeLayout headerLoad;
    private TextView tvEmpty;
    /**
     * Text color of the selected tab, read from the inflated layout rather than from a color
     * resource.
     */
    private int activeTabTextColor;

    public ReadCommunityHeaderView(Context context) {
        this(context, null);
    }

    public ReadCommunityHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated once per instance.
     */
    public ReadCommunityHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's views become children of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.read_header_community_pager, this, true);
        ivHeaderBackground = (ImageView)findViewById(R.id.iv_header_background);
        tvLeftNum = (TextView) findViewById(R.id.tv_read_header_left_num);
        tvLeftDescribe = (TextView) findViewById(R.id.tv_read_header_left_describe);
        tvRightNum = (TextView) findViewById(R.id.tv_read_header_right_num);
        tvRightDescribe = (TextView) findViewById(R.id.tv_read_header_right_describe);

        tvTodayTask = (TextView)findViewById(R.id.tv_today_task);
        tvTodayFinishCount = (TextView)findViewById(R.id.tv_today_finish_count);
        tvTaskDescribe = (TextView)findViewById(R.id.task_describe);

        headerTvNew = (TextView) findViewById(R.id.header_tv_new);
        headerTvHot = (TextView) findViewById(R.id.header_tv_hot);
        headerLineNew = findViewById(R.id.header_line_new);
        headerLineHot = findViewById(R.id.header_line_hot);
        // The tab whose starting color is not the inactive gray supplies the active color: the new
        // tab's color is used if it differs from gray, otherwise the hot tab's color.
        int inactiveColor = getContext().getResources().getColor(R.color.percent_48_black);
        activeTabTextColor = headerTvNew.getCurrentTextColor() != inactiveColor
                ? headerTvNew.getCurrentTextColor() : headerTvHot.getCurrentTextColor();

        auctionLayout = (LinearLayout) findViewById(R.id.ll_auction_task);
        headerLoad= (RelativeLayout) findViewById(R.id.auction_header_load);
        tvEmpty = (TextView)findViewById(R.id.tv_empty);

    }

    /**
     * Position 0 selects the new tab and any other value selects hot. INVISIBLE keeps the hidden
     * underline's space, so the tab row does not shift.
     */
    public void setSelectPage(int position) {
        if (position == 0) {
            headerLineNew.setVisibility(VISIBLE);
            headerLineHot.setVisibility(INVISIBLE);
            headerTvNew.setTextColor(activeTabTextColor);
            headerTvHot.setTextColor(getContext().getResources().getColor(R.color.percent_48_black));
        } else {
            headerLineHot.setVisibility(VISIBLE);
            headerLineNew.setVisibility(INVISIBLE);
            headerTvHot.setTextColor(activeTabTextColor);
            headerTvNew.setTextColor(getContext().getResources().getColor(R.color.percent_48_black));
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setLoadingVisibility(int visibility){
        headerLoad.setVisibility(visibility);
    }

    /**
     * Exposes the task container so callers can add their own child views to it.
     */
    public LinearLayout getmActLayout() {
        return auctionLayout;
    }

    public void updateHeader(ReadActivity readActivity) {
        // A null activity leaves every field as it was.
        if (readActivity != null) {
            ImageLoader.loadImage(readActivity.getActivityImage(), ivHeaderBackground);
            setLeftNum(readActivity.getKeepNum());
            setRightNum(readActivity.getJoinNum());
            setLeftDescribe(readActivity.getTodayDesc());
            // The chapter is shown after a fixed prefix meaning today's reading task.
            setTodayTask("今日阅读任务：" + readActivity.getChapter());
            // The cash pool is shown with the yuan suffix, which getWorksNum strips again.
            tvTodayFinishCount.setText(readActivity.getCashPool() + "元");
            tvTaskDescribe.setText(readActivity.getActivityDesc());
        }
    }

    public void setLeftNum(String num) {
        tvLeftNum.setText(num);
    }


    public void setRightNum(String num) {
        tvRightNum.setText(num);
    }


    public void setLeftDescribe(String describe) {
        tvLeftDescribe.setText(describe);
    }

    /**
     * updateHeader does not fill this field, so callers set it directly.
     */
    public void setRightDescribe(String describe) {
        tvRightDescribe.setText(describe);
    }

    public void setTodayTask(String todayTask){
        tvTodayTask.setText(todayTask);
    }


    public void setOnHotClickListener(View.OnClickListener listener) {
        // The click target is the whole tab row, looked up again on each call.
        findViewById(R.id.ll_header_hot).setOnClickListener(listener);
    }

    public void setOnNewClickListener(View.OnClickListener listener) {
        findViewById(R.id.ll_header_new).setOnClickListener(listener);
    }

    public void setEmptyTextVisibility(int visibility){
        tvEmpty.setVisibility(visibility);
    }


    public void setEmptyTextContent(String s){
        tvEmpty.setText(s);
    }

    public int getWorksNum() {
        // Removes "元" and parses the rest, so "120元" gives 120. Text that is not a plain integer
        // after removal, such as "12.5", makes parseInt throw NumberFormatException.
        return Integer.parseInt(tvTodayFinishCount.getText().toString().replace("元", ""));
    }

    /**
     * Writes the text as given, without the yuan suffix; getWorksNum still parses it if it is a
     * plain integer.
     */
    public void setWorksNum(String worksNum) {
        tvTodayFinishCount.setText(worksNum);
    }

}
