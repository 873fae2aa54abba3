/*
 * Lets a user request a password-reset email. The OK button checks the typed address and, if it is
 * valid, findPsw sends it through UserAPI.findPsw. A flagged success shows a toast and closes the
 * activity, a rejection shows the server's reason, and a network error shows VolleyErrorHelper's
 * message. The loading dialog shown before the request is dismissed in each case.
 */
package com.ralneria.zz.page.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

public class ForgetPasswordPage extends BasePage {
	private static final String TAG = ForgetPasswordPage.class.getSimpleName();
	private EditText mEmailText;
	private View mSureBtn;
	private LoadingDialog mLoadingDialog;

	public ForgetPasswordPage(Context context) {
		super(context);
		// The dialog is built in the constructor so that it exists before initOthers attaches the
		// click handler that shows it.
		mLoadingDialog = new LoadingDialog(getContext());
	}

	@Override
	protected void initView() {
		super.initView();
		mEmailText = (EditText)findViewById(R.id.email);
		mSureBtn = findViewById(R.id.ok);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		mSureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = mEmailText.getText().toString();
				// An empty field is ignored with no message, and only a non-empty, invalid address
				// gets the invalid-email toast.
				if (!TextUtils.isEmpty(email)) {
					if(!Tool.validEmail(email)){
						Tool.showToast(getString(R.string.error_email_invalide));
					}else{
						mLoadingDialog.show();
						findPsw();
					}
				}
			}
		});
	}

	@Override
	public View createView() {
		return inflateView(R.layout.page_forget_password, null);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.get_password_back));
	}
	
	private void findPsw() {
		UserAPI.findPsw(mEmailText.getText().toString(), new RequestResultListener() {

			@Override
			public void requestSuccess(String json) {
				// parse gets null for both extra arguments, and only its mFlag and mInfo are read
				// here.
				DataBean bean = UserAPI.parse(json, null, null);
				if (bean.mFlag) {
					Tool.showToast(getString(R.string.reset_psw_email_sent));
					// The activity is closed before the dismiss below runs.
					getActivity().finish();
				} else {
					String extra = "";
					if (!TextUtils.isEmpty(bean.mInfo)) {
						// For example, with info "quota" the toast reads the failure text followed
						// by ":quota", while an empty info adds nothing.
						extra = ":" + bean.mInfo;
					}
					Tool.showToast(getString(R.string.email_failed_to_send) + extra);
				}
				mLoadingDialog.dismiss();
			}

			@Override
			public void requestError(VolleyError e) {
				mLoadingDialog.dismiss();
				Tool.showToast("操作失败,"
						+ VolleyErrorHelper
								.getMessage(e, mContext));
			}
		}, TAG);
	}
}
