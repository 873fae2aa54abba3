/*
 * Shows a feedback form with seven answer rows in two groups, rows 0 to 3 and rows 4 to 6, plus a
 * free-text field, and submits it through the title banner's right-hand text button. Tapping a row
 * routes through onClick to showClickView, which writes a 1-based choice and its answer text into
 * the shared BugRecordData and fades in that row's marker while hiding the others in its group.
 * Both groups must be answered before checkAll lets the submit run. The submit sends the record
 * with FeedBackAPI.addSuggestion, shows a loading dialog, and reports the result on the UI thread.
 */
package com.ralneria.zz.mine.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneria.zz.R;
import com.ralneria.zz.api.FeedBackAPI;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SuggestSubmitFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the record and onCreate reads it back.
     */
    public static final  String   EXTRA_DATA = "extra_data";
    private              EditText mSuggestEdit;
    private LoadingDialog mLoadingDialog;
    /**
     * Row containers kept in the same order as mGreenView and questions, so one index addresses a
     * row, its marker and its answer text.
     */
    private List<RelativeLayout> mQuestionView = new ArrayList<>();
    private List<View>         mGreenView     = new ArrayList<>();
    /**
     * Index, 0 to 3, of the latest pick in the first group; animation callbacks compare against it
     * to ignore taps that were superseded.
     */
    private int                mTimes         = 0;
    /**
     * Index, 4 to 6, of the latest pick in the second group; it plays the same role as mTimes.
     */
    private int                mNet           = 0;

    /**
     * Answer texts by row position: the first four belong to the first group, the last three to
     * the second.
     */
    private String[] questions = {
            "7天以下",
            "7-21天",
            "21-100天",
            "100天以上",
            "很有必要",
            "无所谓",
            "完全没必要"
    };
    private BugRecordData mData;

    public static SuggestSubmitFragment newInstance(BugRecordData data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_DATA, data);
        SuggestSubmitFragment fragment = new SuggestSubmitFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment being built through newInstance, which is what sets these
        // arguments.
        mData = getArguments().getParcelable(EXTRA_DATA);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_suggest_submit;
    }

    @Override
    protected void initOthers() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adding rows 01 to 07 in order gives them list indices 0 to 6, which onClick and
        // showClickView depend on.
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_01));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_02));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_03));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_04));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_05));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_06));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_07));
        for (int index = 0; index < mQuestionView.size(); index++) {
            mQuestionView.get(index).setOnClickListener(this);
        }

        mGreenView.add(view.findViewById(R.id.suggest_green_01));
        mGreenView.add(view.findViewById(R.id.suggest_green_02));
        mGreenView.add(view.findViewById(R.id.suggest_green_03));
        mGreenView.add(view.findViewById(R.id.suggest_green_04));
        mGreenView.add(view.findViewById(R.id.suggest_green_05));
        mGreenView.add(view.findViewById(R.id.suggest_green_06));
        mGreenView.add(view.findViewById(R.id.suggest_green_07));

        mSuggestEdit = (EditText) view.findViewById(R.id.suggest_edit);

        // One dialog per created view; the submit handler shows it, and both network callbacks
        // dismiss it.
        mLoadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to its list index and the answer text at that same position.
        switch (v.getId()) {
            case R.id.suggest_question_01:
                showClickView(0, questions[0]);
                break;
            case R.id.suggest_question_02:
                showClickView(1, questions[1]);
                break;
            case R.id.suggest_question_03:
                showClickView(2, questions[2]);
                break;
            case R.id.suggest_question_04:
                showClickView(3, questions[3]);
                break;
            case R.id.suggest_question_05:
                showClickView(4, questions[4]);
                break;
            case R.id.suggest_question_06:
                showClickView(5, questions[5]);
                break;
            case R.id.suggest_question_07:
                showClickView(6, questions[6]);
                break;
            default:
                break;
        }
    }

    /**
     * Selects one row within its group, records it in mData and updates the markers and text
     * colours of that group's rows. For example, index 2 stores 3 as the first answer, and index 5
     * stores 5 - 3 = 2 as the second.
     */
    private void showClickView(final int index, final String answer) {

        // A fresh animation on each call, so its listener captures only this tap's index and view;
        // it fades from 0.2 to full opacity over 500 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1f);
        alphaAnimation.setDuration(500);

        // Indices below 4 belong to the first group; the rest belong to the second.
        if(index < 4) {
            for(int i = 0; i < 4; i++) {
                if(i == index) {
                    mTimes = index;
                    // Stored as 1 to 4 so that 0 can stay the unanswered value that checkAll
                    // tests.
                    mData.setmQuestionIndex01(mTimes + 1);
                    mData.setQuestion01(answer);
                    final View view = mGreenView.get(index);
                    // Tapping the row that is already shown stores the same values again but does
                    // not restart the fade.
                    if(view.getVisibility() != View.VISIBLE) {
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // If another row in this group was tapped before the 500 ms ended,
                                // mTimes has moved on, and this marker stays hidden.
                                if(mTimes == index) {
                                    view.setVisibility(View.VISIBLE);
                                    // Once both groups are answered, the submit text gets the m1
                                    // colour instead of the dimmed one set in initView.
                                    if(checkAll()) {
                                        ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor
                                                (R.color
                                                        .m1));
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The third child of each row is cast to the TextView that shows its
                        // label.
                        view.startAnimation(alphaAnimation);
                        ((TextView) mQuestionView.get(index).getChildAt(2)).setTextColor(getColor(R.color.white));
                    }
                } else {
                    // Other rows in the group lose any running fade and their marker, and their
                    // label returns to the dimmed colour.
                    mGreenView.get(i).clearAnimation();
                    mGreenView.get(i).setVisibility(View.INVISIBLE);
                    ((TextView) mQuestionView.get(i).getChildAt(2)).setTextColor(getColor(R.color.percent_24_black));
                }
            }

        } else {
            for(int i = 4; i < 7; i++) {
                if(i == index) {
                    mNet = index;
                    // Maps indices 4 to 6 to 1 to 3, keeping 0 free to mean unanswered.
                    mData.setmQuestionIndex02(mNet - 3);
                    mData.setQuestion02(answer);
                    final View view = mGreenView.get(index);
                    if(view.getVisibility() != View.VISIBLE) {
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Same stale-tap guard as the first group, compared against mNet.
                                if(mNet == index) {
                                    view.setVisibility(View.VISIBLE);
                                    if(checkAll()) {
                                        ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor
                                                (R.color
                                                        .m1));
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        view.startAnimation(alphaAnimation);
                        ((TextView) mQuestionView.get(index).getChildAt(2)).setTextColor(getColor(R.color.white));
                    }


                } else {
                    mGreenView.get(i).clearAnimation();
                    mGreenView.get(i).setVisibility(View.INVISIBLE);
                    ((TextView) mQuestionView.get(i).getChildAt(2)).setTextColor(getColor(R.color.percent_24_black));
                }
            }

        }
    }

    /**
     * Sets up the banner: the back button pops this fragment, and the submit text starts dimmed
     * until checkAll passes.
     */
    @Override
    protected void initView() {
        ((ACTTitleBannerTemplate) getTemplate()).setTitle(getString(R.string.suggest_feedback));
        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        ((ACTTitleBannerTemplate) getTemplate()).setRightText("提交");
        ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.percent_24_black));
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when both groups have a pick; the free text is taken as is,
                // including when it is empty.
                if(checkAll()) {
                    // 发送请求
                    mData.setQuestion(mSuggestEdit.getText().toString());
                    mLoadingDialog.show();
                    // mData already holds both choices from showClickView, and the text was copied
                    // into it just above.
                    FeedBackAPI.addSuggestion(mData, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // OkHttp callbacks run off the main thread, so dialog and toast work
                            // is posted back to the UI thread. A fragment already left has no activity.
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingDialog.dismiss();
                                    Toast.makeText(activity, "提交失败", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Reading the body fully consumes and closes it; an error status in
                            // its envelope means the suggestion was not saved.
                            String result = response.body().string();
                            // The submit counts as a success only when the HTTP status is
                            // successful and the parsed envelope's mFlag is true.
                            final boolean success = response.isSuccessful() && FeedBackAPI.oParse(result, null).mFlag;
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingDialog.dismiss();
                                    if (!success) {
                                        Toast.makeText(activity, "提交失败", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Toast.makeText(activity, "谢谢你的建议", Toast.LENGTH_LONG).show();
                                    // On success the whole host activity finishes, unlike the back
                                    // button, which only pops this fragment.
                                    activity.finish();
                                }
                            });
                        }
                    });
                } else {
                    // Shown when either group is still unanswered.
                    Toast.makeText(getActivity(), "信息未填写完整", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A group counts as answered once its stored index is non-zero; showClickView only ever writes
     * 1 to 4 for the first group and 1 to 3 for the second.
     */
    private boolean checkAll() {
        return  (mData.getmQuestionIndex01() != 0) && (mData.getmQuestionIndex02() != 0);
    }

    @Override
    protected BaseTemplate createTemplate() {
        // initView and the animation callbacks cast getTemplate to ACTTitleBannerTemplate, and
        // this is where that type is supplied.
        return new ACTTitleBannerTemplate(getActivity());
    }
}
