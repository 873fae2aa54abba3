/*
 * Runs a two-part suggestion form. The first four rows answer one question and the last three
 * answer another, and each answer is stored in the parcelable BugRecordData passed in through the
 * arguments. A tap clears the other rows in the same group and fades in the tapped row's green
 * marker. The title banner's right "提交" text turns to the m1 colour once both questions are
 * answered. Pressing that text copies the free-text suggestion into the same data object and posts
 * it through FeedBackAPI with an OkHttp callback.
 */
package com.ralneria.zz.fragment.feedback;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.api.FeedBackAPI;
import com.ralneria.zz.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Listens for taps on all seven question rows, which are routed by view id in onClick.
 */
public class SuggestSubmitFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key under which newInstance stores the BugRecordData and onCreate reads it back.
     */
    public static final String EXTRA_DATA = "extra_data";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_suggest_submit;
    }

    /**
     * Holds the seven tappable rows. Their order gives the index used by onClick, showClickView
     * and mGreenView, so all three must stay aligned.
     */
    private List<RelativeLayout> mQuestionView = new ArrayList<>();

    /**
     * Holds the green selection markers, one per row at the same index as mQuestionView.
     */
    private List<View> mGreenView = new ArrayList<>();

    /**
     * Holds the last tapped index in the first group (0..3). Pending fade-in callbacks compare
     * against it.
     */
    private int mTimes = 0;
    /**
     * Holds the last tapped index in the second group (4..6). It is checked the same way as
     * mTimes.
     */
    private int mNet = 0;

    private EditText mSuggestEdit;

    /**
     * Collects the answers and the suggestion text, and is sent as the request body on submit.
     */
    private BugRecordData mData;

    /**
     * Wraps the data in a Bundle so the fragment can be recreated from its arguments.
     */
    public static SuggestSubmitFragment newInstance(BugRecordData data){
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_DATA,data);
        SuggestSubmitFragment fragment = new SuggestSubmitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the object stored by newInstance, so the fragment must be created through
        // that factory.
        mData = getArguments().getParcelable(EXTRA_DATA);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The add order here fixes the indices 0..6 that onClick passes to showClickView.
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_01));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_02));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_03));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_04));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_05));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_06));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.suggest_question_07));

        for (int i = 0;i<mQuestionView.size();i++){
            mQuestionView.get(i).setOnClickListener(this);
        }

        // Marker i here must belong to row i above.
        mGreenView.add(view.findViewById(R.id.suggest_green_01));
        mGreenView.add(view.findViewById(R.id.suggest_green_02));
        mGreenView.add(view.findViewById(R.id.suggest_green_03));
        mGreenView.add(view.findViewById(R.id.suggest_green_04));
        mGreenView.add(view.findViewById(R.id.suggest_green_05));
        mGreenView.add(view.findViewById(R.id.suggest_green_06));
        mGreenView.add(view.findViewById(R.id.suggest_green_07));

        mSuggestEdit = (EditText) view.findViewById(R.id.suggest_edit);
    }

    @Override
    public void onClick(View v) {
        // Maps each row id to its list index; other ids are ignored.
        switch (v.getId()){
            case R.id.suggest_question_01:
                showClickView(0);
                break;
            case R.id.suggest_question_02:
                showClickView(1);
                break;
            case R.id.suggest_question_03:
                showClickView(2);
                break;
            case R.id.suggest_question_04:
                showClickView(3);
                break;
            case R.id.suggest_question_05:
                showClickView(4);
                break;
            case R.id.suggest_question_06:
                showClickView(5);
                break;
            case R.id.suggest_question_07:
                showClickView(6);
                break;
            default:
                break;
        }
    }

    /**
     * Handles a tap on one row. Rows 0..3 set question 1 to index+1 (1..4), and rows 4..6 set
     * question 2 to index-3 (1..3). For example, tapping row 5 stores mNet=5 and question 2 = 2.
     * The tapped row then fades in its marker, while the rest of its group are reset.
     */
    private void showClickView(int index){
        // Builds a fresh fade from 20% to full opacity over 500 ms. Each tap gets its own
        // animation and listener.
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.2f,1);
        alphaAnimation1.setDuration(500);
        // Indices 0..3 form the first group; only these rows are reset below.
        if (index < 4){
            for (int i = 0;i<4;i++){
                if (i == index) {
                    // Records the pending choice before the animation starts, so onAnimationEnd
                    // can tell whether it is still current.
                    mTimes = index;
                    mData.setQuestion01(mTimes + 1);
                    final View view = mGreenView.get(index);
                    // Re-tapping an already visible marker skips the animation and the text
                    // recolouring, though the answer value is still stored.
                    if (view.getVisibility() != View.VISIBLE) {
                        alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Shows the marker only if no other row in this group was tapped
                                // during the 500 ms. This stops an earlier, superseded choice from
                                // appearing.
                                if (mTimes == index) {
                                    view.setVisibility(View.VISIBLE);
                                    // Both questions now have non-zero answers, so the submit text
                                    // gets the active colour.
                                    if (checkAll()) ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The marker is not VISIBLE while it fades, so it stays hidden until
                        // onAnimationEnd sets it. The row's third child, a TextView, is whitened
                        // at once.
                        view.startAnimation(alphaAnimation1);
                        ((TextView) mQuestionView.get(index).getChildAt(2)).setTextColor(getColor(R.color.white));
                    }
                }else {
                    // Stops any running fade on the other rows of this group, then hides their
                    // markers and greys their third-child text.
                    mGreenView.get(i).clearAnimation();
                    mGreenView.get(i).setVisibility(View.INVISIBLE);
                    ((TextView) mQuestionView.get(i).getChildAt(2)).setTextColor(getColor(R.color.percent_24_black));
                }
            }
        }else {
            // Indices 4..6 form the second group; rows 0..3 are left untouched.
            for (int i = 4;i<7;i++){
                if (i == index) {
                    mNet = index;
                    // Converts the row index to a 1-based answer: 4→1, 5→2, 6→3.
                    mData.setQuestion02(mNet - 3);
                    final View view = mGreenView.get(index);
                    if (view.getVisibility() != View.VISIBLE) {
                        alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Same staleness guard as the first group, keyed on mNet.
                                if (mNet == index) {
                                    view.setVisibility(View.VISIBLE);
                                    if (checkAll()) ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        view.startAnimation(alphaAnimation1);
                        ((TextView) mQuestionView.get(index).getChildAt(2)).setTextColor(getColor(R.color.white));
                    }
                }else {
                    // Resets only the rows of the second group that were not tapped.
                    mGreenView.get(i).clearAnimation();
                    mGreenView.get(i).setVisibility(View.INVISIBLE);
                    ((TextView) mQuestionView.get(i).getChildAt(2)).setTextColor(getColor(R.color.percent_24_black));
                }
            }
        }
    }

    @Override
    protected void initOthers() {

    }

    /**
     * Sets the title, makes the left button pop this fragment off the back stack, and starts the
     * submit text in the inactive grey.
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
                // Submits only when both questions have answers. The suggestion text may be empty,
                // because checkAll ignores it.
                if (checkAll()){
                    // Copies the typed suggestion into the data object just before sending, so
                    // earlier edits don't need tracking.
                    mData.setQuestion(mSuggestEdit.getText().toString());
                    // Sends the whole BugRecordData; the result arrives through the OkHttp
                    // Callback.
                    FeedBackAPI.addSuggestion(mData, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failed call shows a long toast; mData keeps its values, so the
                            // user can press submit again.
                            Tool.showLongToast("提交失败");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Reads the response body as a string and only logs it; the screen is
                            // not changed on success.
                            String json = response.body().string();
                            Log.e("json","json = "+json);
                        }
                    });

                }

            }
        });
    }

    /**
     * True only when both answers are non-zero, which is the case once a row from each group has
     * been tapped.
     */
    private boolean checkAll(){
        return mData.getQuestion01() != 0 && mData.getQuestion02() != 0;
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

}
