/*
 * Builds an expandable two-level help menu: onViewCreated inflates one top-level row per entry of
 * mProblemString, each showing the icon at the same index of mIconId, so both arrays must stay the
 * same length. The first tap on a row fills its nested second_layout with rows from mProblem1_1.
 * Later taps open or shut that list, and the row's arrow turns 90 degrees to match.
 * ExpandCollapseHelper drives the open and shut motion by animating the nested layout's height
 * parameter frame by frame. The title bar's left button pops the back stack to return to the
 * previous screen.
 */
package com.ralneria.zz.fragment.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class MoreFragment extends BaseFragment {
    private LinearLayout mProblemLayout;
    final String[] mProblemString = new String[]{
            "签到和发布心情记录",
            "添加、创建和删除",
            "习惯存档和恢复",
            "添加好友",
            "种子的生长和历史签到情况",
            "设置习惯提醒",
            "帐号资料和密码修改",
            "把种子习惯分享给好友",
            "其他问题"
    };

    final int[] mIconId = new int[]{
            R.drawable.problem_icon_01,
            R.drawable.problem_icon_02,
            R.drawable.problem_icon_03,
            R.drawable.problem_icon_04,
            R.drawable.problem_icon_05,
            R.drawable.problem_icon_06,
            R.drawable.problem_icon_07,
            R.drawable.problem_icon_08,
            R.drawable.problem_icon_09
    };

    final String[] mProblem1_1 = new String[]{
            "习惯名称可以更改吗？",
            "习惯不想被别人看到怎么办？",
            "在哪里看种子的生长和历史签到情况？",
            "已发布的心情记录可以编辑吗？",
    };

    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_more;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProblemLayout = (LinearLayout) view.findViewById(R.id.ll_problem);

        for (int i = 0; i < mProblemString.length; i++) {
            mProblemLayout.addView(createFristList(i));
        }
    }

    /**
     * Inflates one top-level row for the given index and wires its tap handler; the returned
     * layout_main view is what onViewCreated adds to mProblemLayout.
     */
    private LinearLayout createFristList(final int index) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_help_list, null, false);
        final LinearLayout second_layout = (LinearLayout) contentView.findViewById(R.id.second_layout);

        View btn_go = contentView.findViewById(R.id.list_btn_go);
        View view = contentView.findViewById(R.id.list_icon);
        view.setVisibility(View.VISIBLE);
        TextView desc = (TextView) contentView.findViewById(R.id.list_desc);
        View divider = contentView.findViewById(R.id.divider);

        divider.setVisibility(View.GONE);
        view.setBackgroundResource(mIconId[index]);
        desc.setText(mProblemString[index]);

        // The arrow is held in a final local so the anonymous click listener below can start
        // animations on it.
        final View btn = btn_go;
        contentView.findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty second_layout means this row was never opened, so its sub-rows are
                // built now rather than for all nine rows up front. Afterwards the child count
                // stays above zero, and visibility alone decides between expanding and collapsing.
                if (second_layout.getChildCount() == 0) {
                    for (int i = 0; i < mProblem1_1.length; i++) {
                        second_layout.addView(createSecondList(i));
                    }
                    second_layout.setVisibility(View.GONE);

                    // Rotates the arrow from 0 to 90 degrees about its centre over 500 ms;
                    // fillAfter true holds it at 90 while the sub-list stays open.
                    Animation animation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    btn.startAnimation(animation);
                    ExpandCollapseHelper.animateExpanding(second_layout);
                } else {
                    if (second_layout.getVisibility() == View.VISIBLE) {
                        // Turns the arrow back from 90 to 0 degrees; with fillAfter false it
                        // returns to its unrotated layout state when the animation ends, which is
                        // also 0 degrees.
                        Animation animation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(500);
                        animation.setFillAfter(false);
                        btn.startAnimation(animation);
                        ExpandCollapseHelper.animateCollapsing(second_layout);
                    } else {
                        Animation animation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(500);
                        animation.setFillAfter(true);
                        btn.startAnimation(animation);
                        ExpandCollapseHelper.animateExpanding(second_layout);
                    }
                }
            }
        });

        return (LinearLayout) contentView.findViewById(R.id.layout_main);
    }

    /**
     * Inflates one nested row from the same row layout as the top level, with its text taken from
     * mProblem1_1 at index. The index must stay below mProblem1_1.length, which is 4.
     */
    private LinearLayout createSecondList(final int index) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_help_list, null, false);
        LinearLayout layout_content = (LinearLayout) contentView.findViewById(R.id.layout_main);

        TextView desc = (TextView) contentView.findViewById(R.id.list_desc);

        View divider = contentView.findViewById(R.id.divider);
        divider.setVisibility(View.GONE);
        desc.setText(mProblem1_1[index]);
        View divier = contentView.findViewById(R.id.divider);
        divier.setVisibility(View.VISIBLE);
        layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return layout_content;
    }

    @Override
    protected void initOthers() {
    }

    @Override
    protected void initView() {
        ((ACTTitleBannerTemplate) getTemplate()).setTitle(getString(R.string.more_problem));
        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

    /**
     * Expands and collapses a view by rewriting its LayoutParams.height on every animation frame,
     * so the view must already have layout params, as any child of a parent layout does.
     */
    private static class ExpandCollapseHelper {
        /**
         * Animates the layout-height of the supplied View down to zero, then hides it.
         */
        public static void animateCollapsing(final View view) {
            // Starts from the current laid-out height and sets GONE at the end, so the next tap
            // handled in createFristList sees the list as closed and expands it.
            int origHeight = view.getHeight();

            ValueAnimator animator = createHeightAnimator(view, origHeight, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
            animator.start();
        }

        /**
         * Shows the supplied View and animates its layout-height from zero up to its measured height.
         */
        public static void animateExpanding(final View view) {
            view.setVisibility(View.VISIBLE);
            // UNSPECIFIED specs let the view report the height its content wants with no limit
            // from the parent. For example, four nested rows of 60 px give a measured height of
            // 240 px, which becomes the target of the animation.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);

            // The height animates from 0 to the measured value over ValueAnimator's default
            // duration. Afterwards layoutParams.height stays at that fixed pixel value rather than
            // returning to wrap_content.
            ValueAnimator animator = createHeightAnimator(view, 0, view.getMeasuredHeight());
            animator.start();
        }

        /**
         * This method contains boilerplate code to create a ValueAnimator object.
         *
         * @param view  View object which will be sent to the setLayoutParams() method every animator frame
         * @param start Beginning value for the layout-height property
         * @param end   Ending value for the layout-height property
         * @return The constructed ValueAnimator object
         */
        public static ValueAnimator createHeightAnimator(final View view, int start, int end) {
            ValueAnimator animator = ValueAnimator.ofInt(start, end);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // ofInt supplies Integer values, so the cast holds. setLayoutParams requests a
                    // new layout, so the parents reflow to the new height on each frame.
                    int value = (Integer) valueAnimator.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = value;
                    view.setLayoutParams(layoutParams);
                }
            });
            return animator;
        }
    }
}
