/*
 * Second feedback step: it takes the BugRecordData built by the first step from its arguments,
 * asks two single-choice questions, and sends the report. Rows 0 to 2 of mQuestionView answer the
 * first question and rows 3 to 6 the second, each paired with the highlight view at the same index
 * in mGreenView. showClickView stores the answer in mData and fades in the highlight, and the
 * submit text is highlighted once checkAll sees both answers. Submitting uploads the pictures
 * through FeedBackAPI when a first picture path exists, then passes the returned URLs to sendBug;
 * without pictures it sends at once.
 */
package com.ralneria.zz.fragment.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

import org.json.JSONObject;

public class BugSubmitFragment extends BaseFragment implements View.OnClickListener {

    public static final String EXTRA_DATA = "extra_data";

    /**
     * The data travels as a Parcelable in the arguments Bundle and is read back in onCreate.
     */
    public static BugSubmitFragment newInstance(BugRecordData data){
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_DATA, data);
        BugSubmitFragment fragment = new BugSubmitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private BugRecordData mData;
    private List<RelativeLayout> mQuestionView = new ArrayList<>();
    private List<View> mGreenView = new ArrayList<>();

    /**
     * These hold the index of the chosen row in each group (0 to 2, and 3 to 6). The animation
     * callbacks compare against them to tell whether their row is still the current choice.
     */
    private int mTimes = 0;
    private int mNet = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (BugRecordData) getArguments().getParcelable(EXTRA_DATA);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_bug_submit;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        // Order matters: each list position is the index that onClick passes to showClickView, and
        // it selects the matching highlight in mGreenView.
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_01));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_02));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_03));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_04));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_05));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_06));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_07));

        for(int i = 0 ; i < mQuestionView.size() ; i++){
            mQuestionView.get(i).setOnClickListener(this);
        }

        // Same order as mQuestionView: three time highlights, then four net highlights.
        mGreenView.add(view.findViewById(R.id.bug_question_time_bg_01));
        mGreenView.add(view.findViewById(R.id.bug_question_time_bg_02));
        mGreenView.add(view.findViewById(R.id.bug_question_time_bg_03));
        mGreenView.add(view.findViewById(R.id.bug_question_net_bg_01));
        mGreenView.add(view.findViewById(R.id.bug_question_net_bg_02));
        mGreenView.add(view.findViewById(R.id.bug_question_net_bg_03));
        mGreenView.add(view.findViewById(R.id.bug_question_net_bg_04));

    }

    @Override
    protected void initOthers() {
    }

    @Override
    protected void initView() {
        ((ACTTitleBannerTemplate)getTemplate()).setTitle(getString(R.string.bug_feedback));
        ((ACTTitleBannerTemplate)getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        ((ACTTitleBannerTemplate)getTemplate()).setRightText("提交");
        ((ACTTitleBannerTemplate)getTemplate()).setRightTextColor(getColor(R.color.percent_24_black));
        ((ACTTitleBannerTemplate)getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submit text colour is only a cue; the click repeats checkAll, so nothing is
                // sent until both questions are answered.
                if(checkAll()){
                    // An empty first path means there are no pictures, because the first step
                    // fills the paths in slot order; in that case three null URLs are sent.
                    if(TextUtils.isEmpty(mData.getFilePath01())){
                        sendBug(new String[3]);
                    }else{
                        FeedBackAPI.uploadBugImg(mData, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Tool.showLongToast("提交失败");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                // The body must be JSON with optional string fields image1 to
                                // image3, and missing keys leave null entries. A body that fails
                                // to parse, or a value that is not a string, ends in the empty
                                // catch, so no report is sent.
                                String json = response.body().string();
                                Log.e("json", "json = " + json);
                                try{
                                    JSONObject jsonObject = new JSONObject(json);
                                    String[] urls = new String[3];
                                    if(jsonObject.has("image1")){
                                        urls[0] = (String) jsonObject.get("image1");
                                    }
                                    if(jsonObject.has("image2")){
                                        urls[1] = (String) jsonObject.get("image2");
                                    }
                                    if(jsonObject.has("image3")){
                                        urls[2] = (String) jsonObject.get("image3");
                                    }

                                    sendBug(urls);
                                }catch (Exception e){

                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Maps each row to its list position, which showClickView uses as the index.
        switch (v.getId()){
            case R.id.bug_question_01:
                showClickView(0);
                break;
            case R.id.bug_question_02:
                showClickView(1);
                break;
            case R.id.bug_question_03:
                showClickView(2);
                break;
            case R.id.bug_question_04:
                showClickView(3);
                break;
            case R.id.bug_question_05:
                showClickView(4);
                break;
            case R.id.bug_question_06:
                showClickView(5);
                break;
            case R.id.bug_question_07:
                showClickView(6);
                break;
        }
    }

    private void showClickView(final int index){

        // A new fade from 0.2 to 1.0 over 500 ms is made on every tap, so each animation carries
        // its own listener.
        Animation alpha = new AlphaAnimation(0.2f, 1.0f);
        alpha.setDuration(500);

        // Indices below 3 belong to the first group; only rows in the tapped group are touched, so
        // the other answer is kept.
        if(index < 3) {
            for (int i = 0; i < 3; i++) {
                if (i == index) {
                    // Stored 1-based: index 1 gives question01 = 2.
                    mTimes = index;
                    mData.setQuestion01(mTimes + 1);

                    final View view = mGreenView.get(index);
                    // Tapping the row that is already shown skips the animation, though the answer
                    // was still written above.
                    if(view.getVisibility() != View.VISIBLE) {
                        ((TextView) mQuestionView.get(index).getChildAt(2)).setTextColor(getColor(R.color.white));

                        alpha.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // A later tap in the same group changes mTimes, so a fade that
                                // finishes for a row no longer chosen does not reveal its
                                // highlight.
                                if (mTimes == index) {
                                    view.setVisibility(View.VISIBLE);
                                    // The submit text is highlighted only from here, after the
                                    // fade ends, once both answers are set.
                                    if(checkAll()){
                                        ((ACTTitleBannerTemplate)getTemplate()).setRightTextColor(getColor(R.color.m1));
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        view.startAnimation(alpha);
                    }
                } else {
                    // The other rows in the group lose their highlight at once, with any fade
                    // stopped, and their label returns to grey.
                    mGreenView.get(i).clearAnimation();
                    mGreenView.get(i).setVisibility(View.GONE);
                    ((TextView) mQuestionView.get(i).getChildAt(2)).setTextColor(getColor(R.color.percent_24_black));
                }
            }
        }else{
            for (int i = 3; i < 7; i++) {
                if (i == index) {
                    mNet = index;
                    // Shifted so the four rows give 1 to 4: index 5 gives question02 = 3.
                    mData.setQuestion02(mNet-2);

                    final View view = mGreenView.get(index);
                    if(view.getVisibility() != View.VISIBLE){
                        ((TextView) mQuestionView.get(index).getChildAt(2)).setTextColor(getColor(R.color.white));

                        alpha.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Same guard as in the first group, checked against mNet.
                                if (mNet == index) {
                                    view.setVisibility(View.VISIBLE);
                                    if(checkAll()){
                                        ((ACTTitleBannerTemplate)getTemplate()).setRightTextColor(getColor(R.color.m1));
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        view.startAnimation(alpha);
                    }
                } else {
                    mGreenView.get(i).clearAnimation();
                    mGreenView.get(i).setVisibility(View.GONE);
                    ((TextView) mQuestionView.get(i).getChildAt(2)).setTextColor(getColor(R.color.percent_24_black));
                }
            }
        }
    }

    private boolean checkAll(){
        // Zero is the unset default from BugRecordData, so both answers must have been tapped at
        // least once.
        return (mData.getQuestion01() !=0 && mData.getQuestion02() != 0);
    }

    private void sendBug(String[] urls){
        // A failure shows a toast, while a response is only read and logged, with no change to the
        // screen.
        FeedBackAPI.addBug(mData, urls, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Tool.showLongToast("提交失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.e("json", "json = " + json);
            }
        });
    }
}
