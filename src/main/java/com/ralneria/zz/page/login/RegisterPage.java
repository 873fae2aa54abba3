/*
 * Lets a new user register with email and password from a page with a title bar. The right title
 * button validates the fields, calls register and shows a loading dialog. The response either
 * shows the server's message or goes to registerSucc, which stores the user, credentials and
 * profile JSON and then opens AccountManageActivity. Going back, from the title button or the back
 * key, returns to LoginOptionActivity and closes this activity.
 */
package com.ralneria.zz.page.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.AccountManageActivity;
import com.ralneria.zz.activity.login.LoginOptionActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.localstore.UserTokenStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RegisterPage extends BasePage {
	private final static String TAG = RegisterPage.class.getSimpleName();
	private EditText mEmailView;
	private EditText mPasswordView;
	private EditText mNicknameView;

	/**
	 * Shown when a request is sent and dismissed on each of its outcomes.
	 */
	private LoadingDialog mLoadingDialog = new LoadingDialog(getContext());

	public RegisterPage(Context context) {
		super(context);
	}

	private void register(String email, final String psw, String nickname) {
		UserAPI.register(email, psw, nickname, new RequestResultListener() {

			@Override
			public void requestSuccess(String response) {
				DataBean mDataBean = UserAPI.oParse(response, "user");
				if (mDataBean.mFlag) {
					// The token store receives Tool.md5 of the password; registerSucc then saves
					// the user.
					UserTokenStore.save(Tool.md5(psw));
					registerSucc((JSONObject) mDataBean.mData);
				} else {
					mLoadingDialog.dismiss();
					// A failed flag shows the server's info text and leaves the page open for
					// another try.
					Tool.showToast(mDataBean.mInfo);
				}
			}

			@Override
			public void requestError(VolleyError error) {
				mLoadingDialog.dismiss();
				// Network failures show a fixed prefix followed by VolleyErrorHelper's message for
				// the error.
				Tool.showToast("\u6ce8\u518c\u5931\u8d25\u3002" + VolleyErrorHelper.getMessage(error, mContext));
			}
		}, TAG);
	}

	private void registerSucc(JSONObject jo) {
		MobclickAgent.onEvent(getContext(), "LOGIN_NEW_EMAIL");
		mLoadingDialog.dismiss();
		ZZUser thisUser = new ZZUser(jo);
		ZZUser.saveMe(thisUser);
		// Account and password are read again from the fields when the response arrives, not taken
		// from the values that were sent.
		MyInfoStore.saveAccountAndPassword(mEmailView.getText().toString(), mPasswordView.getText().toString());

		MyInfoStore.saveMeJson(jo.toString());
		Intent it = new Intent(getContext(), AccountManageActivity.class);
		it.putExtra("from", 0);
		getContext().startActivity(it);
		// Finishing removes the registration page, so going back does not return to it.
		getActivity().finish();

	}

	@Override
	protected void initView() {
		super.initView();
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		mNicknameView = (EditText) findViewById(R.id.nickname);
		// The nickname field is hidden, yet its text is still read and sent with the request.
		mNicknameView.setVisibility(View.GONE);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		((TitleBannerTemplate) getTemplate()).setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		((TitleBannerTemplate) getTemplate()).setRightText(getString(R.string.register));
		((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mEmail = mEmailView.getText().toString();
				String mPassword = mPasswordView.getText().toString();
				String mNickName = mNicknameView.getText().toString();

				// Checks run in order and only the first failure is shown: empty email, empty
				// password, invalid email, then a password under 6 characters. For example, with
				// both fields empty only the email message appears.
				if (TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword)) {
					if (TextUtils.isEmpty(mEmail)) {
						Tool.showToast(getString(R.string.email_not_input));
					} else if (TextUtils.isEmpty(mPassword)) {
						Tool.showToast(getString(R.string.password_not_input));
					}
				} else {
					if (!Tool.validEmail(mEmail)) {
						Tool.showToast(getString(R.string.error_email_invalide));
					} else if (mPassword.length() < 6) {
						Tool.showToast(getString(R.string.error_password_length));
					} else {
						register(mEmail, mPassword, mNickName);
						mLoadingDialog.show();
					}
				}
			}
		});
	}

	@Override
	public View createView() {
		return inflateView(R.layout.page_register, null);
	}

	@Override
	public BaseTemplate createTemplate() {
		return new TitleBannerTemplate(getContext(), getString(R.string.register_now));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// back runs after the default handling, so the login options page opens and this activity
		// finishes.
		back();
	}

	private void back() {
		getContext().startActivity(new Intent(getContext(), LoginOptionActivity.class));
		getActivity().finish();
		// Passing 0 for both animations switches screens without a transition.
		getActivity().overridePendingTransition(0, 0);
	}
}
