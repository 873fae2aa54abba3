/*
 * Collects two answers for a bug report, how often the bug happened and which network was in use,
 * and then submits the report. Seven tappable rows share index numbers with seven highlight views:
 * 0–2 are the frequency group and 3–6 the network group. Each tap writes the chosen answer into
 * the BugRecordData passed in through the arguments. The title bar's right-hand submit text turns
 * to the active color once both groups are answered. Submitting uploads images first when a first
 * image path is set, then posts the report, and the network results are shown on the UI thread.
 */
package com.ralneria.zz.mine.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

import org.json.JSONObject;

public class BugSubmitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the report that onCreate reads back.
     */
    public static final String EXTRA_DATA = "extra_data";

    /**
     * Report being filled in: the answer taps write into it, checkAll reads it to decide whether
     * submission is allowed, and both network calls send it.
     */
    private BugRecordData mData;
    /**
     * Rows in tap order, with 0–2 the frequency answers and 3–6 the network answers; a row's
     * position is also its index into questions and mGreenView.
     */
    private List<RelativeLayout> mQuestionView = new ArrayList<>();
    /**
     * Highlight backgrounds in the same order as mQuestionView, so mGreenView.get(i) belongs to
     * row i.
     */
    private List<View> mGreenView = new ArrayList<>();
    /**
     * Index (0–2) of the last chosen frequency row; a fade that ends after another row was chosen
     * sees a different value and leaves its highlight hidden.
     */
    private int mTimes = 0;
    /**
     * Index (3–6) of the last chosen network row, used the same way as mTimes.
     */
    private int mNet = 0;
    /**
     * Answer texts saved into the report, indexed like the rows: three frequency answers followed
     * by four network types.
     */
    private String[] questions = new String[]{"1次", "2-3次", "3次以上", "2G", "3G", "4G", "Wi-Fi"};
    private LoadingDialog mLoadingDialog;

    /**
     * The intended way to create this fragment: onCreate reads the report from the arguments with
     * no null check, so a fragment built without them fails there.
     */
    public static BugSubmitFragment newInstance(BugRecordData data) {
        Bundle b = new Bundle();
        b.putParcelable(EXTRA_DATA, data);

        BugSubmitFragment fragment = new BugSubmitFragment();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mData = getArguments().getParcelable(EXTRA_DATA);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_bug_submit;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order of these rows defines the indices used everywhere else, so adding or
        // reordering rows means changing mGreenView, questions, onClick and the group bounds in
        // showClickView together.
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_01));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_02));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_03));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_04));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_05));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_06));
        mQuestionView.add((RelativeLayout) view.findViewById(R.id.bug_question_07));

        for (int i = 0; i < mQuestionView.size(); i++) {
            mQuestionView.get(i).setOnClickListener(this);
        }

        // Must stay aligned with the rows above: the first three are frequency highlights and the
        // last four network highlights.
        mGreenView.add(view.findViewById(R.id.bug_question_time_bg_01));
        mGreenView.add(view.findViewById(R.id.bug_question_time_bg_02));
        mGreenView.add(view.findViewById(R.id.bug_question_time_bg_03));
        mGreenView.add(view.findViewById(R.id.bug_question_net_bg_01));
        mGreenView.add(view.findViewById(R.id.bug_question_net_bg_02));
        mGreenView.add(view.findViewById(R.id.bug_question_net_bg_03));
        mGreenView.add(view.findViewById(R.id.bug_question_net_bg_04));

        // Shown only while images upload; showSubmitResult dismisses it on every outcome.
        mLoadingDialog = new LoadingDialog(getActivity());

    }

    @Override
    public void onClick(View v) {
        // Maps each row id to its fixed index and answer text; any other id is ignored.
        switch (v.getId()) {
            case R.id.bug_question_01:
                showClickView(0, questions[0]);
                break;
            case R.id.bug_question_02:
                showClickView(1, questions[1]);
                break;
            case R.id.bug_question_03:
                showClickView(2, questions[2]);
                break;
            case R.id.bug_question_04:
                showClickView(3, questions[3]);
                break;
            case R.id.bug_question_05:
                showClickView(4, questions[4]);
                break;
            case R.id.bug_question_06:
                showClickView(5, questions[5]);
                break;
            case R.id.bug_question_07:
                showClickView(6, questions[6]);
                break;
        }
    }

    /**
     * Makes the tapped row the only selected row in its group, where indices below 3 form the
     * frequency group and the rest the network group. The chosen row gets white text, its answer
     * saved and a 500 ms fade of its highlight from 20% to full opacity. The other rows of that
     * group lose their highlight, any running fade and their white text, and the other group is
     * left untouched.
     */
    private void showClickView(final int index, final String answer) {
        Animation alphaAnimaiton = new AlphaAnimation(0.2f, 1.0f);
        alphaAnimaiton.setDuration(500);

        if (index < 3) {
            for (int i = 0; i < 3; i++) {
                if (i == index) {
                    // The stored frequency number is the index plus one, so 0 stays free to mean
                    // unanswered; for example index 2 ("3次以上") stores 3.
                    mTimes = index;
                    //选项序号从1开始
                    mData.setmQuestionIndex01(mTimes + 1);
                    //选项内容
                    mData.setQuestion01(answer);
                    final View view = mGreenView.get(index);
                    // Tapping a row that is already highlighted starts no new fade; it only writes
                    // the same answer again.
                    if (view.getVisibility() != View.VISIBLE) {
                        ((TextView) mQuestionView.get(index).getChildAt(2)).setTextColor(getColor(R.color.white));
                        // The highlight is made visible only when the fade ends, and only if this
                        // row is still the chosen one; the submit text is then activated if the
                        // network group is answered too.
                        alphaAnimaiton.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (mTimes == index) {
                                    view.setVisibility(View.VISIBLE);
                                    if (checkAll()) {
                                        ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        view.startAnimation(alphaAnimaiton);
                    }
                } else {
                    // Cancels any fade still running on a deselected row so its highlight stays
                    // hidden.
                    mGreenView.get(i).clearAnimation();
                    mGreenView.get(i).setVisibility(View.GONE);
                    ((TextView) mQuestionView.get(i).getChildAt(2)).setTextColor(getColor(R.color.percent_24_black));
                }
            }
        } else {
            for (int i = 3; i < 7; i++) {
                if (i == index) {
                    // The stored network number is the index minus 2, giving 1–4; for example the
                    // row at index 5 ("4G") stores 3.
                    mNet = index;
                    //网络选项序号从1开始
                    mData.setmQuestionIndex02(mNet - 2);
                    //选项内容
                    mData.setQuestion02(answer);
                    final View view = mGreenView.get(index);
                    if (view.getVisibility() != View.VISIBLE) {
                        ((TextView) mQuestionView.get(index).getChildAt(2)).setTextColor(getColor(R.color.white));
                        // Same end-of-fade rule as the frequency group, checked against mNet.
                        alphaAnimaiton.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (mNet == index) {
                                    view.setVisibility(View.VISIBLE);
                                    if (checkAll()) {
                                        ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        view.startAnimation(alphaAnimaiton);
                    }
                } else {
                    mGreenView.get(i).clearAnimation();
                    mGreenView.get(i).setVisibility(View.GONE);
                    ((TextView) mQuestionView.get(i).getChildAt(2)).setTextColor(getColor(R.color.percent_24_black));
                }
            }
        }
    }

    /**
     * A stored number of 0 counts as unanswered, and the taps store 1–3 and 1–4, so this is true
     * only after one row in each group has been tapped.
     */
    private boolean checkAll() {
        if (mData.getmQuestionIndex01() != 0 && mData.getmQuestionIndex02() != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void initOthers() {

    }

    /**
     * The submit text starts in the inactive gray, and showClickView switches it to the active
     * color once checkAll passes; tapping it while incomplete shows a toast instead of submitting.
     */
    @Override
    protected void initView() {
        ((ACTTitleBannerTemplate) getTemplate()).setTitle(getString(R.string.bug_feedback));
        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops only this fragment and leaves the activity running.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        ((ACTTitleBannerTemplate) getTemplate()).setRightText("提交");
        ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.percent_24_black));
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first image path decides whether an upload happens; if it is empty, the
                // report is sent with three null image paths and no loading dialog.
                if (checkAll()) {
                    //如果有图片，先上传
                    if (!TextUtils.isEmpty(mData.getFilePath01())) {
                        mLoadingDialog.show();
                        FeedBackAPI.uploadBugImg(mData, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                showSubmitFailed();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The upload's HTTP status is not checked here; a reply that is
                                // not a JSON object, or whose image fields are not strings, throws
                                // and is reported as a failure through the catch below.
                                String result = response.body().string();
                                try {
                                    JSONObject jo = new JSONObject(result);
                                    // Uploaded image addresses by slot, left null for any key
                                    // missing from the reply; a reply with only image1, for
                                    // example, yields one path and two nulls.
                                    String[] path = new String[3];
                                    if (jo.has("image1")) {
                                        path[0] = (String) jo.get("image1");
                                    }
                                    if (jo.has("image2")) {
                                        path[1] = (String) jo.get("image2");
                                    }
                                    if (jo.has("image3")) {
                                        path[2] = (String) jo.get("image3");
                                    }

                                    // Posting waits for the upload reply so that the returned
                                    // paths can be passed along with the report.
                                    sendBug(path);

                                } catch (Exception e) {
                                    showSubmitFailed();
                                }


                            }
                        });
                    } else {
                        sendBug(new String[3]);
                    }

                } else
                    Toast.makeText(getActivity(), "信息未填写完整", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * path holds up to three uploaded image addresses, any of which may be null. Both callbacks
     * run on an OkHttp worker thread, which is why every outcome goes through showSubmitResult.
     */
    private void sendBug(String[] path) {
        FeedBackAPI.addBug(mData, path, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showSubmitFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // An error status such as 500, or an error status in the reply's envelope, means
                // the bug was not saved.
                if (!response.isSuccessful() || !FeedBackAPI.oParse(result, null).mFlag) {
                    showSubmitFailed();
                    return;
                }
                // Any other reply is treated as success, and the whole activity is finished rather
                // than popping this fragment.
                showSubmitResult("反馈成功", true);
            }
        });
    }

    private void showSubmitFailed() {
        showSubmitResult("提交失败", false);
    }

    /**
     * A reply may arrive after the fragment has left its activity; then getActivity is null and
     * the result is dropped without a toast. Otherwise the dialog is dismissed and the toast is
     * shown on the UI thread, and a success also finishes the activity.
     */
    private void showSubmitResult(final String text, final boolean submitted) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingDialog.dismiss();
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                if (submitted) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    protected BaseTemplate createTemplate() {
        // Supplies the title-banner template that initView and the tap handlers cast getTemplate()
        // to; a different template would make those casts fail.
        return new ACTTitleBannerTemplate(getActivity());
    }
}
