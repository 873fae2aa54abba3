/*
 * Shows a help center: a fixed list of common questions, each opening its help page in a web view
 * activity, plus three entries that open other feedback pages. onViewCreated only binds the views.
 * initOthers then animates the list in, attaches ListAdapter and wires the three entries. Each
 * entry replaces the contents of the activity's fragmentContainer with a new page and adds that
 * change to the back stack so Back returns here. The inner adapter keeps questions and page
 * addresses in two parallel arrays.
 */
package com.ralneria.zz.mine.feedback;

import android.content.Context;
import android.content.Intent;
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
import com.ralneria.zz.activity.SimpleWebViewActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

public class HelpFragment extends BaseFragment {

    /**
     * These stay null until onViewCreated runs, and initOthers uses them without checks.
     */
    private ListView mHelpList;
    private View mMoreView;
    private View mBugView;
    private View mSuggestView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHelpList = (ListView) view.findViewById(R.id.help_list);
        mMoreView = view.findViewById(R.id.more_problem);
        mBugView = view.findViewById(R.id.bug_problem);
        mSuggestView = view.findViewById(R.id.suggest_problem);
    }

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help;
    }

    @Override
    protected void initOthers() {
        // Passing true makes the fade and the slide share one interpolator.
        AnimationSet animationSet = new AnimationSet(true);

        // Each row starts 200 dp to the right, converted to pixels, and slides into place while
        // fading in over 500 ms.
        Animation translateAnimation = new TranslateAnimation(Tool.dip2px(200), 0, 0, 0);
        translateAnimation.setDuration(500);
        // fillAfter keeps each row at its end state once the animation is over.
        translateAnimation.setFillAfter(true);

        Animation alphaAnimaiton = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimaiton.setDuration(500);
        alphaAnimaiton.setFillAfter(true);

        animationSet.addAnimation(alphaAnimaiton);
        animationSet.addAnimation(translateAnimation);

        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet);
        // The delay is a fraction of the 500 ms duration, so each row starts 100 ms after the one
        // above it and the eighth row begins 700 ms in.
        layoutAnimationController.setDelay(0.2f);

        mHelpList.setLayoutAnimation(layoutAnimationController);

        mHelpList.setAdapter(new ListAdapter(getActivity()));

        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreFragment fragment = MoreFragment.newInstance();
                // The first two animations play going forward, with the new page sliding in from
                // the right and this one out to the left; the last two play when Back pops the
                // transaction, which addToBackStack makes possible.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right)
                        .replace(R.id.fragmentContainer, fragment, "MoreFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });

        mBugView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same transaction as for the more-questions entry, with a different page and tag.
                BugRecordFragment fragment = BugRecordFragment.newInstance();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right)
                        .replace(R.id.fragmentContainer, fragment, "BugRecordFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });

        mSuggestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same transaction again, opening the suggestion records page.
                SuggestRecordFragment fragment = SuggestRecordFragment.newInstance();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right)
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
     * Adapter over the built-in questions: row i shows mData[i] and opens mUrl[i], so both arrays
     * must keep the same length and order.
     */
    public final class ListAdapter extends BaseAdapter {

        final String[] mData = new String[]{
                "设置的闹钟提醒为什么不响？",
                "如何签到/取消签到？",
                "如何对习惯进行排序？",
                "在哪里看种子的生长状况？",
                "plank 计时器在哪里？",
                "什么是习惯存档？",
                "错过打卡时间怎样补签？",
                "忘记账号怎么办？"
        };

        final String[] mUrl = new String[]{
                "http://help.example/?p=75",
                "http://help.example/?p=98",
                "http://help.example/?p=14",
                "http://help.example/?p=16",
                "http://help.example/?p=18",
                "http://help.example/?p=20",
                "http://help.example/?p=22",
                "http://help.example/?p=24"
        };

        public ListAdapter(Context ctx) {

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
            // Ids come from the question text's hash rather than from the position.
            return mData[position].hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its child views are cached in a
            // ViewHolder kept as the tag, and a recycled row reuses that holder.
            ViewHolder vh = null;
            if (convertView == null) {
                // Inflated with the application context and no parent, so layout parameters on the
                // item's root are not applied from the list.
                convertView = LayoutInflater.from(ZZApplication.getContext()).inflate(R.layout.item_help_list, null);
                vh = new ViewHolder();

                vh.mLayout = convertView.findViewById(R.id.layout_content);

                vh.mDesc = (TextView) convertView.findViewById(R.id.list_desc);
                vh.mBtnGo = convertView.findViewById(R.id.list_btn_go);
                vh.mDivider = convertView.findViewById(R.id.divider);
                convertView.setTag(vh);

            } else {
                vh = (ViewHolder) convertView.getTag();

            }

            String str = getItem(position);
            vh.mDesc.setText(str);

            // Only the last row (position 7 of the eight questions) hides its divider, and
            // INVISIBLE keeps the divider's space so the row height stays the same.
            if (position == getCount() - 1)
                vh.mDivider.setVisibility(View.INVISIBLE);
            else
                vh.mDivider.setVisibility(View.VISIBLE);

            // The listener is set on every bind so that a recycled row opens the address for its
            // current position, not the one it was first created for.
            vh.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
                    intent.putExtra("url_webview", mUrl[position]);
                    intent.putExtra("url_title", "问题详情");
                    getActivity().startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            public View mLayout;
            public TextView mDesc;
            public View mBtnGo;
            public View mDivider;
        }
    }

}
