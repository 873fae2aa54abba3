/*
 * Shows a help screen with a fixed list of common questions that slides and fades in row by row,
 * plus three entry rows that each swap in another feedback screen. onViewCreated looks up the list
 * and entry views. initOthers then reads those fields to attach the row animation, the adapter and
 * the click handlers, so it must run after onViewCreated or those reads throw
 * NullPointerException. ListAdapter serves its questions from a built-in array and recycles row
 * views through a ViewHolder kept in each row's tag.
 */
package com.ralneria.zz.fragment.feedback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

public class HelpFragment extends BaseFragment {

    private ListView mHelpList;

    private View mMoreView;
    private View mBugView;
    private View mSuggestView;

    public static HelpFragment newInstance() {
        HelpFragment fragment = new HelpFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHelpList = (ListView) view.findViewById(R.id.help_list);
        mMoreView = view.findViewById(R.id.more_problem);
        mBugView = view.findViewById(R.id.bug_problem);
        mSuggestView = view.findViewById(R.id.suggest_problem);
    }

    @Override
    protected void initOthers() {
        // Both animations last 500 ms, so the set runs 500 ms per row. The translation starts each
        // row at an x offset of Tool.dip2px(200) and moves it to its laid-out position while alpha
        // rises from 0 to 1, and fillAfter keeps the end state.
        AnimationSet set = new AnimationSet(true);
        Animation animation = new TranslateAnimation(Tool.dip2px(200), 0, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);

        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);

        set.addAnimation(alphaAnimation);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set);

        // The delay is a fraction of the animation duration, so each row starts 0.2 × 500 = 100 ms
        // after the one before; the seventh row (index 6) begins at 600 ms and finishes at 1100
        // ms.
        controller.setDelay(0.2f);
        mHelpList.setLayoutAnimation(controller);

        mHelpList.setAdapter(new ListAdapter(getActivity()));

        // Each entry row replaces whatever sits in R.id.fragmentContainer with a new screen and
        // records the transaction on the back stack, so Back pops it and restores this help
        // screen; the tag passed to replace lets that screen be found by name later.
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreFragment fragment = MoreFragment.newInstance();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, fragment, "MoreFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });

        mBugView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BugRecordFragment fragment = BugRecordFragment.newInstance();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, fragment, "BugRecordFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });

        mSuggestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestRecordFragment fragment = SuggestRecordFragment.newInstance();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, fragment, "SuggestRecordFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });

    }

    @Override
    protected void initView() {
        ((ACTTitleBannerTemplate) getTemplate()).setTitle("帮助中心");
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

    /**
     * Adapter over a fixed in-memory question array; item ids come from each string's hashCode, so
     * the same text always yields the same id.
     */
    public final class ListAdapter extends BaseAdapter {

        final String[] mData = {
                "习惯名称可以更改吗？",
                "习惯不想被别人看到怎么办？",
                "在哪里看到种子的生长和历史签到的情况？",
                "已发布的习惯记录可以编辑吗？",
                "暂时无法坚持但不想小树死掉怎么办？",
                "计时器在哪里？",
                "为什么搜不到好友？",
        };

        public ListAdapter(Context context) {
        }

        public String[] getData() {
            return mData;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.length;
        }

        @Override
        public String getItem(int position) {
            return mData[position];
        }

        @Override
        public long getItemId(int position) {
            return mData[position].hashCode();
        }

        /**
         * A recycled convertView already holds its ViewHolder in its tag, so only a fresh
         * inflation pays for the findViewById lookups. The divider is set in both branches because
         * a recycled row may still carry the previous row's visibility.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ZZApplication.getContext()).inflate(R.layout.item_help_list, null);

                viewHolder = new ViewHolder();
                viewHolder.mDesc = (TextView) convertView.findViewById(R.id.list_desc);
                viewHolder.mBtnGo = convertView.findViewById(R.id.list_btn_go);
                viewHolder.mDivider = convertView.findViewById(R.id.divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String item = getItem(position);

            viewHolder.mDesc.setText(item);
            // Only the last row hides its divider; with seven questions that is position 6.
            // INVISIBLE rather than GONE keeps the divider's space, so the last row keeps the same
            // height as the others.
            if (position == getCount() - 1) {
                viewHolder.mDivider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.mDivider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView mDesc;
            public View mBtnGo;
            public View mDivider;
        }
    }
}
