/*
 * Form page for submitting a new "small thing" record (TYPE_TWO) or a question (TYPE_THREE), with
 * the type chosen by an intent extra. initView sets labels, hints and the title bar per type. Two
 * text watchers color the title bar's right text as active when both fields have content, and that
 * right text is wired to submit. On submit, the trimmed texts must both be non-empty; a loading
 * dialog then covers the request made through the QDApi call matching the type. Success finishes
 * the activity with RESULT_OK; failure dismisses the dialog and shows the error as a toast,
 * leaving the form filled.
 */
package com.ralneria.zz.events.qaanddoonething.page;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.qaanddoonething.api.QDApi;
import com.ralneria.zz.events.qaanddoonething.entity.QDArticle;
import com.ralneria.zz.events.qaanddoonething.template.QDTitleBannerTemplate;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.Tool;

public class QDLaunchPage extends BasePage{
    private static final String TAG = QDLaunchPage.class.getSimpleName();

    private TextView tvQuestionOne;
    private TextView tvQuestionTwo;
    private EditText etAnswerOne;
    private EditText etAnswerTwo;
    /**
     * Shown when a request starts and dismissed in both the success and error callbacks.
     */
    private LoadingDialog mLoadingDialog;

    private long mArticleId;
    private int mArticleType;

    public QDLaunchPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mArticleId = getIntent().getLongExtra("article_id", -1);
        // Defaults to TYPE_TWO when the extra is absent.
        mArticleType = getIntent().getIntExtra("article_type", QDArticle.TYPE_TWO);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.qd_launch_ask_layout, null);
    }

    @Override
    protected void initView() {
        super.initView();
        mLoadingDialog = new LoadingDialog(getContext());
        tvQuestionOne = (TextView)findViewById(R.id.tv_qd_launch_ask_0);
        tvQuestionTwo = (TextView)findViewById(R.id.tv_qd_launch_ask_1);
        etAnswerOne = (EditText)findViewById(R.id.tv_qd_launch_edit_name);
        etAnswerTwo = (EditText)findViewById(R.id.tv_qd_launch_edit_desc);

        ((QDTitleBannerTemplate)getTemplate()).setRightText("提交");

        if(mArticleType == QDArticle.TYPE_TWO){
            ((QDTitleBannerTemplate)getTemplate()).setTitle("发起小事");
            tvQuestionOne.setText("你想尝试的一件小事？");
            etAnswerOne.setHint("用一句话来概括");
            tvQuestionTwo.setText("你想尝试这件小事的缘由是什么？");
            etAnswerTwo.setHint("200字以内");
            // Only the TYPE_TWO branch installs this 200-character filter; the TYPE_THREE branch
            // sets only a hint here.
            InputFilter lengthfilter = new InputFilter.LengthFilter(200);
            etAnswerTwo.setFilters(new InputFilter[]{lengthfilter});
        }else if(mArticleType == QDArticle.TYPE_THREE){
            ((QDTitleBannerTemplate)getTemplate()).setTitle("我要提问");
            tvQuestionOne.setText("希望谁为你解答？");
            etAnswerOne.setHint("例：跑步365天的人；早起大神；......" );
            tvQuestionTwo.setText("你的问题是？");
            etAnswerTwo.setHint("问出你的心声，请控制在500字以内~");
        }


        // The two watchers mirror each other, so the submit color tracks whichever field changed
        // last.
        etAnswerOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The color check uses the untrimmed length of the field being edited and the
                // trimmed length of the other field. The submit handler trims both, so a field
                // holding only spaces can color the button as active and still be rejected.
                int descCount = etAnswerTwo.getText().toString().trim().length();
                if(descCount > 0 && s.length() >0){
                    ((QDTitleBannerTemplate)getTemplate()).getRightTv().setTextColor(getColor(R.color.m1));
                }else{
                    ((QDTitleBannerTemplate) getTemplate()).getRightTv().setTextColor(getColor(R.color.percent_24_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etAnswerTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int nameCount = etAnswerOne.getText().toString().trim().length();
                if(nameCount > 0 && s.length() >0){
                    ((QDTitleBannerTemplate)getTemplate()).getRightTv().setTextColor(getColor(R.color.m1));
                }else{
                    ((QDTitleBannerTemplate) getTemplate()).getRightTv().setTextColor(getColor(R.color.percent_24_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((QDTitleBannerTemplate)getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before the emptiness check, so whitespace-only input
                // counts as empty.
                final String textTitle = etAnswerOne.getText().toString().trim();
                String textDesc = etAnswerTwo.getText().toString().trim();
                if(!TextUtils.isEmpty(textTitle) && !TextUtils.isEmpty(textDesc)){
                    mLoadingDialog.show();
                    if (mArticleType == QDArticle.TYPE_TWO){
                        // The record call sends the first field as the title and the second as the
                        // description.
                        QDApi.addArticleRecord(ZZUser.getMe().getId(), mArticleType, textTitle, textDesc, new RequestResultListener() {
                            @Override
                            public void requestSuccess(String s) {
                                mLoadingDialog.dismiss();
                                Tool.showToast("成功提交");
                                // setResult comes before finish so the calling activity receives
                                // RESULT_OK.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }

                            @Override
                            public void requestError(VolleyError volleyError) {
                                mLoadingDialog.dismiss();
                                // The page stays open with the entered text, so the user can
                                // submit again.
                                Tool.showToast(VolleyErrorHelper.getMessage(volleyError, mContext));
                            }
                        }, TAG);
                    }else if(mArticleType == QDArticle.TYPE_THREE) {
                        // The question call passes the second field (the question) before the
                        // first (who should answer), the reverse of the record call.
                        QDApi.addArticleQuestion(ZZUser.getMe().getId(), mArticleType, textDesc, textTitle, new RequestResultListener() {
                            @Override
                            public void requestSuccess(String s) {
                                mLoadingDialog.dismiss();
                                Tool.showToast("成功提交");
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }

                            @Override
                            public void requestError(VolleyError volleyError) {
                                mLoadingDialog.dismiss();
                                Tool.showToast(VolleyErrorHelper.getMessage(volleyError, mContext));
                            }
                        }, TAG);
                    }
                }else{
                    // No request is made and no dialog is shown when either trimmed field is
                    // empty.
                    Tool.showToast("请填写完整信息");
                }
            }
        });
    }

    @Override
    public BaseTemplate createTemplate() {
        return new QDTitleBannerTemplate(getContext());
    }
}
