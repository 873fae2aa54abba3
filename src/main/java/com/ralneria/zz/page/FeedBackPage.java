/*
 * Collects feedback text and optional contact details and sends them through FeedBackAPI using a
 * Volley-style result listener. The banner's right button checks that the content is not empty,
 * shows a loading dialog and starts the request. The two callbacks dismiss the dialog and report
 * the outcome. On a parsed success flag, the hosting activity is finished.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.FeedBackAPI;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

public class FeedBackPage extends BasePage {
    /**
     * Simple class name, also passed to sendFeedBack as the request tag.
     */
    private static final String TAG = FeedBackPage.class.getSimpleName();
    /**
     * Shown by the send button before the request and dismissed in both callbacks.
     */
    private LoadingDialog mLoadingDialog = new LoadingDialog(getContext());
    private EditText mContentEditText;
    private EditText mContactEditText;
    private View setProbleView;

    /**
     * Reads both fields at send time. The contact may be empty, because only the content is
     * checked before this is called.
     */
    private void sendFeedBack() {
        String content = mContentEditText.getText().toString();
        String contact = mContactEditText.getText().toString();
        FeedBackAPI.sendFeedBack(content, contact, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                // Turns the response JSON into a DataBean; mFlag says whether the server accepted
                // the feedback.
                DataBean bean = FeedBackAPI.parse(json, null, null);
                if (bean.mFlag) {
                    Tool.showToast(getString(R.string.feed_back_send_ok));
                    // Closes the whole hosting activity after a successful send.
                    getActivity().finish();
                } else {
                    Tool.showToast(getString(R.string.feed_back_send_fail));
                }
                mLoadingDialog.dismiss();
            }

            @Override
            public void requestError(VolleyError e) {
                mLoadingDialog.dismiss();
                // The toast combines a fixed failure prefix with VolleyErrorHelper's message for
                // the error.
                Tool.showToast("操作失败," + VolleyErrorHelper.getMessage(e, mContext));
            }
        }, TAG);
    }

    public FeedBackPage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_feedback, null);
    }

    @Override
    protected void initView() {
        super.initView();
        mContentEditText = (EditText) findViewById(R.id.et_feed_back_content);
        // Focuses the content field when the page is built.
        mContentEditText.requestFocus();
        mContactEditText = (EditText) findViewById(R.id.et_feed_back_contact);
        setProbleView = (LinearLayout)findViewById(R.id.setting_ll_problem);


    }

    @Override
    protected void initOthers() {
        super.initOthers();
        ((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exact empty string blocks sending; whitespace-only content passes this check.
                if (mContentEditText.getText().toString().equals("")) {
                    Tool.showToast(getString(R.string.feed_back_empty));
                    mContentEditText.requestFocus();
                } else {
                    // The dialog is shown before the request and is dismissed only in the two
                    // callbacks.
                    mLoadingDialog.show();
                    sendFeedBack();
                }
            }
        });

        ((TitleBannerTemplate) getTemplate()).setRightText(getString(R.string.sendtext));

    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getContext(), getString(R.string.feedback));
    }
}
