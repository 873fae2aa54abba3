/*
 * Shows a header row of four tappable tiles: three display a habit icon and name from a
 * ChoiceHabit list, and the fourth is a fixed entry. setData passes the list to show, which binds
 * items to tiles in order and copies them into mHabitList. onClick then reads mHabitList by tile
 * to decide what to open. The fourth tile starts LifeStyleActivity; the other three start
 * CommunityActivity with a from-type extra of 1 and the string form of their habit.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.LifeStyleActivity;
import com.ralneria.zz.activity.community.CommunityActivity;
import com.ralneria.zz.entity.ChoiceHabit;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MindFeedsHeaderSecondLayout extends LinearLayout implements
        View.OnClickListener {
    private ImageView mIvStyle0, mIvStyle1, mIvStyle2, mIvStyle3;
    private TextView mTvStyle0, mTvStyle1, mTvStyle2;
    private LinearLayout mLlStyle0, mLlStyle1, mLlStyle2, mLlStyle3;
    private List<ChoiceHabit> mList;
    /**
     * These lists hold the three data tiles' views in tile order, so habit index i is shown in the
     * views with id suffix i + 1.
     */
    private List<ImageView> mImgList;
    private List<TextView> mTvList;
    private List<ChoiceHabit> mHabitList;

    public MindFeedsHeaderSecondLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MindFeedsHeaderSecondLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.lvi_mindfeeds_header_second, this, true);
        mIvStyle0 = (ImageView) findViewById(R.id.iv_style_1);
        mIvStyle1 = (ImageView) findViewById(R.id.iv_style_2);
        mIvStyle2 = (ImageView) findViewById(R.id.iv_style_3);
        mIvStyle3 = (ImageView) findViewById(R.id.iv_style_4);

        mTvStyle0 = (TextView) findViewById(R.id.tv_style_1);
        mTvStyle1 = (TextView) findViewById(R.id.tv_style_2);
        mTvStyle2 = (TextView) findViewById(R.id.tv_style_3);

        mLlStyle0 = (LinearLayout) findViewById(R.id.ll_style_1);
        mLlStyle1 = (LinearLayout) findViewById(R.id.ll_style_2);
        mLlStyle2 = (LinearLayout) findViewById(R.id.ll_style_3);
        mLlStyle3 = (LinearLayout) findViewById(R.id.ll_style_4);

        // All four tiles share this view as their click handler, and onClick tells them apart by
        // id.
        mLlStyle0.setOnClickListener(this);
        mLlStyle1.setOnClickListener(this);
        mLlStyle2.setOnClickListener(this);
        mLlStyle3.setOnClickListener(this);

        mImgList = new ArrayList<ImageView>();
        mTvList = new ArrayList<TextView>();
        mHabitList = new ArrayList<ChoiceHabit>();
        mImgList.add(mIvStyle0);
        mImgList.add(mIvStyle1);
        mImgList.add(mIvStyle2);
        mTvList.add(mTvStyle0);
        mTvList.add(mTvStyle1);
        mTvList.add(mTvStyle2);
    }

    /**
     * A null list is ignored and the tiles keep what they show.
     */
    public void setData(List<ChoiceHabit> list) {
        if (list != null) {
            mList = list;
            show();
        }
    }

    /**
     * Binds each item to the tile at the same index and rebuilds mHabitList to match. The clear
     * only runs when the list has items, so an empty list leaves the earlier mHabitList contents
     * in place.
     */
    public void show() {
        if (mList != null && mList.size() > 0) {
            mHabitList.clear();
        }
        for (int i = 0; i < mList.size(); i++) {
            ChoiceHabit habitData = mList.get(i);
            String logoUrl = habitData.getIconUrl();
            String habitName = habitData.getName();
            mImgList.get(i).setVisibility(View.VISIBLE);
            ImageLoader.loadImage(logoUrl, mImgList.get(i), false);
            mTvList.get(i).setText(habitName);
            mHabitList.add(habitData);
        }
    }

    @Override
    public void onClick(View v) {
        // A single intent is built and started at the end; for the data tiles, the early returns
        // skip starting it.
        Intent intent = new Intent();
        if (v.getId() == R.id.ll_style_4) {
            intent.setClass(getContext(), LifeStyleActivity.class);
        } else {
            intent.setClass(getContext(), CommunityActivity.class);
            intent.putExtra("extra_from_type", 1);
            // Data tiles do nothing until show has filled mHabitList, and a tile with no habit
            // behind it does nothing.
            if (mHabitList == null || mHabitList.size() <= 0) {
                return;
            }
            // ll_style_1 maps to index 0, ll_style_2 to index 1, and the remaining data tile to
            // index 2. For example, with two habits, a tap on the third tile returns because the
            // size is below 3.
            if (v.getId() == R.id.ll_style_1) {
                if (mHabitList.get(0) == null)
                    return;
                intent.putExtra("extra_lfe_style_habit_string",
                        mHabitList.get(0).toString());
            } else if (v.getId() == R.id.ll_style_2) {
                if (mHabitList.size() < 2 || mHabitList.get(1) == null)
                    return;
                intent.putExtra("extra_lfe_style_habit_string",
                        mHabitList.get(1).toString());

            } else {
                if (mHabitList.size() < 3 || mHabitList.get(2) == null)
                    return;
                intent.putExtra("extra_lfe_style_habit_string",
                        mHabitList.get(2).toString());

            }
        }

        getContext().startActivity(intent);
    }

}
