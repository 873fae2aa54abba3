/*
 * Builds a two-level help list. When the view is created, one row per help category is added to a
 * vertical container. Tapping a category row toggles a nested list of its questions, with a
 * rotating arrow and a height animation. The nested rows are built on the first tap from a pair of
 * parallel arrays chosen by the category index, and tapping a question opens a web view activity
 * at that question's address. ExpandCollapseHelper animates the nested container's layout height,
 * and the container's child count and visibility together serve as the open/closed state.
 */
package com.ralneria.zz.mine.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.SimpleWebViewActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class MoreFragment extends BaseFragment {
    private LinearLayout mProblemLayout;

    /**
     * Category titles. Position i here pairs with mIconId[i] and picks the question and address
     * arrays in the click handler, so all three must keep the same order and the same count of
     * nine.
     */
    final String[] mProblemString =
            {"签到和发布心情记录","添加、创建和删除习惯","习惯存档和恢复","添加好友","种子的生长和历史签到",
                    "设置习惯提醒","账号资料和密码修改","把种子习惯分享给好友","其他问题"};
    final int[] mIconId = {
            R.drawable.problem_icon_01, R.drawable.problem_icon_02,R.drawable.problem_icon_03,
            R.drawable.problem_icon_04, R.drawable.problem_icon_05,R.drawable.problem_icon_06,
            R.drawable.problem_icon_07, R.drawable.problem_icon_08,R.drawable.problem_icon_09};
    /**
     * Each mProblem1_n pairs element by element with mUrl_n. The loop that builds sub-rows walks
     * the question array and reads the address array with the same i, so a shorter address array
     * would throw ArrayIndexOutOfBoundsException.
     */
    final String[] mProblem1_1 =
            {"如何签到/取消签到？", "如何发布心情记录？","如何删除心情记录？"};
    final String[] mProblem1_2 =
            {"如何添加习惯？", "如何创建习惯？","如何删除习惯？","如何对习惯进行排序？"};
    final String[] mProblem1_3 =
            {"什么是习惯存档？", "如何存档习惯？","如何恢复存档的习惯？"};
    final String[] mProblem1_4 =
            {"如何搜索用户？", "如何关注用户？","搜不到好友怎么办？"};
    final String[] mProblem1_5 =
            {"在哪里看种子的生长状况？", "在哪里查看历史签到情况？"};
    final String[] mProblem1_6 =
            {"如何设置习惯提醒？", "设置的闹钟提醒为什么不响？"};
    final String[] mProblem1_7 =
            {"如何修改个人资料？", "如何修改账号密码？","忘记账号怎么办？","忘记密码怎么办？"};
    final String[] mProblem1_8 =
            {"如何将种子习惯分享给朋友？", "如何将某条心情记录分享给朋友？"};
    final String[] mProblem1_9 =
            {"如何对习惯设置私密？", "plank 计时器在哪里？","如何举报广告？","怎样参加#为盲胞读书#？"};

    final String[] mUrl_1 =
            {"http://help.example/?p=98", "http://help.example/?p=40",
                    "http://help.example/?p=42"};
    final String[] mUrl_2 =
            {"http://help.example/?p=26", "http://help.example/?p=28",
                    "http://help.example/?p=64", "http://help.example/?p=14"};
    final String[] mUrl_3 =
            {"http://help.example/?p=20", "http://help.example/?p=30",
                    "http://help.example/?p=32"};
    final String[] mUrl_4 =
            {"http://help.example/?p=34", "http://help.example/?p=36",
                    "http://help.example/?p=38"};
    final String[] mUrl_5 =
            {"http://help.example/?p=16", "http://help.example/?p=44"};
    final String[] mUrl_6 =
            {"http://help.example/?p=46", "http://help.example/?p=75"};
    final String[] mUrl_7 =
            {"http://help.example/?p=48", "http://help.example/?p=50",
                    "http://help.example/?p=24", "http://help.example/?p=52"};
    final String[] mUrl_8 =
            {"http://help.example/?p=54", "http://help.example/?p=56"};
    final  String[] mUrl_9 =
            {"http://help.example/?p=58","http://help.example/?p=18",
                    "http://help.example/?p=60","http://help.example/?p=62"};
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProblemLayout = (LinearLayout) view.findViewById(R.id.ll_problem);

        // Adds one category row per title, so the title array length decides how many rows appear,
        // and mIconId needs at least that many entries.
        for (int i = 0; i < mProblemString.length; i++) {
            mProblemLayout.addView(createFristList(i));
        }
    }

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_more;
    }

    /**
     * Inflates a list item for this category without a parent, shows its icon, hides its divider
     * and wires the toggle. It returns the inner layout_main view rather than the inflated root,
     * and that is the view the caller adds to mProblemLayout.
     */
    private LinearLayout createFristList(final int index) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_help_list, null, false);
        final LinearLayout second_layout = (LinearLayout) contentView.findViewById(R.id.second_layout);
        final View btn_go = contentView.findViewById(R.id.list_btn_go);
        final View view = contentView.findViewById(R.id.list_icon);
        view.setVisibility(View.VISIBLE);
        final TextView desc = (TextView) contentView.findViewById(R.id.list_desc);
        contentView.findViewById(R.id.divider).setVisibility(View.GONE);

        view.setBackgroundResource(mIconId[index]);
        desc.setText(mProblemString[index]);

        contentView.findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty sub-container means this category has never been opened, so its rows
                // are built now and then expanded. Later taps find children and only switch
                // between collapsing a visible list and re-expanding a hidden one.
                if (second_layout.getChildCount() == 0) {
                    // These defaults are overwritten by the switch for every index from 0 to 8,
                    // which is the full range onViewCreated produces.
                    String[] mProblem = mProblem1_1;
                    String[] mUrl = mUrl_1;
                    switch (index) {
                        case 0:
                            mProblem = mProblem1_1;
                            mUrl = mUrl_1;
                            break;
                        case 1:
                            mProblem = mProblem1_2;
                            mUrl = mUrl_2;
                            break;
                        case 2:
                            mProblem = mProblem1_3;
                            mUrl = mUrl_3;
                            break;
                        case 3:
                            mProblem = mProblem1_4;
                            mUrl = mUrl_4;
                            break;
                        case 4:
                            mProblem = mProblem1_5;
                            mUrl = mUrl_5;
                            break;
                        case 5:
                            mProblem = mProblem1_6;
                            mUrl = mUrl_6;
                            break;
                        case 6:
                            mProblem = mProblem1_7;
                            mUrl = mUrl_7;
                            break;
                        case 7:
                            mProblem = mProblem1_8;
                            mUrl = mUrl_8;
                            break;
                        case 8:
                            mProblem = mProblem1_9;
                            mUrl = mUrl_9;
                            break;
                    }
                    // For example, index 1 selects the four-question array, so four sub-rows are
                    // added, with question i bound to address i.
                    for (int i = 0; i < mProblem.length; i++) {
                        second_layout.addView(createSecondList(mProblem[i], mUrl[i]));
                    }
                    // Hidden first, so animateExpanding, which makes it visible again and measures
                    // it, starts from a collapsed state.
                    second_layout.setVisibility(View.GONE);

                    // Turns the arrow a quarter turn about its centre. fillAfter keeps it at 90
                    // degrees after the 400 ms animation ends, marking the list as open.
                    Animation animation = new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(400);
                    animation.setFillAfter(true);
                    btn_go.startAnimation(animation);
                    ExpandCollapseHelper.animateExpanding(second_layout);

                } else if (second_layout.getVisibility() == View.VISIBLE) {
                    // Rotates back from 90 to 0 degrees. With fillAfter false the transform is
                    // dropped at the end, which still leaves the arrow at its unrotated pose.
                    Animation animation = new RotateAnimation(90.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(400);
                    animation.setFillAfter(false);
                    btn_go.startAnimation(animation);

                    // The container stays VISIBLE until the collapse animation ends, so a tap
                    // during collapsing still lands in this branch.
                    ExpandCollapseHelper.animateCollapsing(second_layout);
                } else {
                    Animation animation = new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(400);
                    animation.setFillAfter(true);
                    btn_go.startAnimation(animation);
                    ExpandCollapseHelper.animateExpanding(second_layout);
                }
            }
        });
        return (LinearLayout) contentView.findViewById(R.id.layout_main);
    }

    /**
     * Builds one question row from the same item layout and returns its layout_main. The divider
     * is hidden and then shown, so question rows end with a visible divider while category rows
     * keep theirs hidden.
     */
    private LinearLayout createSecondList(String problem, final String url) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_help_list, null, false);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.layout_main);
        TextView desc = (TextView) contentView.findViewById(R.id.list_desc);
        contentView.findViewById(R.id.divider).setVisibility(View.GONE);
        desc.setText(problem);
        contentView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        contentView.findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target activity gets the address and the title through the extras keyed
                // url_webview and url_title.
                Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
                intent.putExtra("url_webview",url);
                intent.putExtra("url_title", "问题详情");
                getActivity().startActivity(intent);
            }
        });
        return layout;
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
                // Back navigation pops this fragment off the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

    /**
     * Height animations for the sub-list container. Both directions drive the view's layout params
     * height through createHeightAnimator.
     */
    private static class ExpandCollapseHelper {
        public static void animateCollapsing(final View view) {
            // Starts from the current on-screen height and ends at zero. Only at the end is the
            // view set GONE, which leaves its layout height at 0 for the next expand.
            int origHeight = view.getHeight();
            ValueAnimator animator = createHeightAnimator(view, origHeight, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
        public static void animateExpanding(final View view) {
            view.setVisibility(View.VISIBLE);
            // Unbounded specs let the container measure its full content height, whatever its
            // layout height was left at. That height becomes the target for the animation from 0.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            ValueAnimator animator = createHeightAnimator(view, 0, view.getMeasuredHeight());
            animator.start();
        }
        /**
         * Returns an animator that has not been started. On each frame it writes the current int
         * into layoutParams.height and reapplies the params so the parent lays the view out again.
         * Callers add any listeners and call start.
         */
        public static ValueAnimator createHeightAnimator(final View view, int start, int end) {
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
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
