/*
 * Serves as a list header that inflates its own layout and offers setters for a user section, a
 * join section with a name, a member count and a join button, a pair of tab labels, an empty-state
 * text and a quotation carousel. Callers drive it only through these setters, and the carousel's
 * data and current page are handed straight to CarouselUserSay.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.Quotation;

import java.util.List;

public class PagerHeaderView extends LinearLayout {
    private TextView mTvNewest;
    private TextView mTvChosen;
    private TextView mTvNoChosen;
    private View mUserView, mJoinHabitView;
    private CarouselUserSay mUserSay;
    private TextView mHabitName;
    private TextView mMembers;
    private TextView mJoinBtn;

    public PagerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerHeaderView(Context context) {
        this(context, null);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.header_community_group, this, true);
        mTvNewest = (TextView) findViewById(R.id.tv_newest);
        mTvChosen = (TextView) findViewById(R.id.tv_chosen);
        mTvNoChosen = (TextView) findViewById(R.id.text_no_chosen);
        mUserView = findViewById(R.id.user_title);
        mUserSay = (CarouselUserSay) findViewById(R.id.user_carousel_say);
        mJoinHabitView = findViewById(R.id.join_habit_title);
        mHabitName = (TextView) findViewById(R.id.habit_name);
        mMembers = (TextView) findViewById(R.id.members_count);
        mJoinBtn = (TextView) findViewById(R.id.btn_join_habit);
        // The join button starts hidden, and setJoinBtnVisibility is the only way to show it.
        mJoinBtn.setVisibility(View.GONE);
    }

    /**
     * The visibility argument is passed unchanged to the section view, so it takes View.VISIBLE,
     * INVISIBLE or GONE.
     */
    public void setUserViewVisibility(int visibility) {
        mUserView.setVisibility(visibility);
    }

    public void setJoinViewVisibility(int visibility) {
        mJoinHabitView.setVisibility(visibility);
    }

    public void setHabitName(String habitName) {
        mHabitName.setText(habitName);
    }

    public void setMembers(String members) {
        mMembers.setText(members);
    }

    public void setJoinBtnVisibility(int visibility) {
        mJoinBtn.setVisibility(visibility);
    }

    public void setCarouselUserData(List<Quotation> list) {
        mUserSay.setData(list);
    }

    /**
     * Index 0 colours the left label green (61, 204, 121) and greys the right one; any other
     * value, negative ones included, highlights the right label.
     */
    public void setChoice(int choiceIndex) {
        if (choiceIndex == 0) {
            mTvNewest.setTextColor(Color.rgb(61, 204, 121));
            mTvChosen.setTextColor(Color.rgb(198, 201, 204));
        } else {
            mTvChosen.setTextColor(Color.rgb(61, 204, 121));
            mTvNewest.setTextColor(Color.rgb(198, 201, 204));
        }
    }

    /**
     * Left means the tv_newest label and right means tv_chosen, matching setChoice index 0 and any
     * other index.
     */
    public void setOnLeftTextClickListener(OnClickListener l) {
        if (mTvNewest != null)
            mTvNewest.setOnClickListener(l);
    }

    public void setOnRightTextClickListener(OnClickListener l) {
        if (mTvChosen != null)
            mTvChosen.setOnClickListener(l);
    }

    public void showEmptyText() {
        if (mTvNoChosen != null)
            mTvNoChosen.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the empty-state text and replaces its content; the version without an argument shows
     * whatever text it already has.
     */
    public void showEmptyText(String text) {
        if (mTvNoChosen != null) {
            mTvNoChosen.setVisibility(View.VISIBLE);
            mTvNoChosen.setText(text);
        }
    }

    public void hideEmptyText() {
        if (mTvNoChosen != null)
            mTvNoChosen.setVisibility(View.GONE);
    }

    /**
     * The page index lives only in the carousel; this view keeps no copy, and the valid range of
     * index is whatever CarouselUserSay accepts.
     */
    public int getCurrentPage() {
        return mUserSay.getCurrentPage();
    }

    public void setCurrentPage(int index) {
        mUserSay.setCurrentPage(index);
    }

}
