/*
 * Signs a user in with email and password. The login tap checks the fields, sends UserAPI.login
 * with type 0 and shows the loading dialog. On success, loginSucc saves the user, the password
 * hash and the typed credentials in a started HiThread, and at once opens HomeActivity and
 * finishes. On start, the last stored account is filled in when it contains '@'. Back, from the
 * hardware key or the title bar, finishes the activity with no transition animation.
 */
package com.ralneria.zz.page.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.login.ForgetPasswordActivity;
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
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.Tool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginPage extends BasePage {
    private static final String TAG = LoginPage.class.getSimpleName();

    private EditText mEmailView;
    private EditText mPasswordView;
    private View mLoginBtn;
    private View mForgetPasswordView;

    private LoadingDialog mLoadingDialog;

    /**
     * Static, so it outlives the page. It is set to LOGIN_SUCCESS after a successful login, and
     * nothing in this class resets it.
     */
    public static int loginStatus = 0;
    public static final int LOGIN_SUCCESS = 1;

    public LoginPage(Context context) {
        super(context);
        mLoadingDialog = new LoadingDialog(getContext());
    }

    /**
     * The reply is parsed under the "user" key. Success goes to loginSucc, and a refusal shows the
     * server's info text. The dialog is dismissed on every path, including network errors, which
     * are turned into text by VolleyErrorHelper.
     */
    private void login(final String email, final String psw) {
        UserAPI.login(email, psw, 0, new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                DataBean bean = UserAPI.oParse(result, "user");
                if (bean.mFlag) {
                    JSONObject userJson = (JSONObject) bean.mData;
                    loginSucc(userJson, psw);
                } else {
                    Tool.showToast(bean.mInfo);
                }
                mLoadingDialog.dismiss();
            }

            @Override
            public void requestError(VolleyError error) {
                mLoadingDialog.dismiss();
                Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
            }
        }, TAG);
    }

    /**
     * The saving runs in the HiThread, while the intent is built and started right away on the
     * calling thread. The token store gets the MD5 of the password, and the account store gets the
     * current text of both fields.
     */
    private void loginSucc(final JSONObject userJson, final String psw) {
        new HiThread() {
            @Override
            public void run() {
                loginStatus = LOGIN_SUCCESS;
                ZZUser me = new ZZUser(userJson);
                ZZUser.saveMe(me);
                UserTokenStore.save(Tool.md5(psw));
                MyInfoStore.saveMeJson(userJson.toString());
                MyInfoStore.saveAccountAndPassword(mEmailView.getText().toString(),
                        mPasswordView.getText().toString());
                MobclickAgent.onEvent(getContext(), "LOGIN_OLD_ALL");
            }
        }.start();

        Intent intent = new Intent(getContext(), HomeActivity.class);
        // The register flag is used up: when set, it is cleared and new_user=true is passed to
        // HomeActivity.
        if(!MyInfoStore.getRegisterInfo()){
            intent.putExtra("new_user",false);
        }else {
            MyInfoStore.saveRegisterInfo(false);
            intent.putExtra("new_user",true);
        }

        getContext().startActivity(intent);
        getActivity().finish();
    }

    @Override
    protected void initView() {
        super.initView();

        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);

        mLoginBtn = findViewById(R.id.login);
        mForgetPasswordView = findViewById(R.id.forget_password);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEmailView.getText().toString();
                String password = mPasswordView.getText().toString();

                // An empty field is ignored without a message. An invalid email shows a toast, and
                // no request is sent.
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    return;
                } else if (!Tool.validEmail(email)) {
                    Tool.showToast(getString(R.string.error_email_invalide));
                    return;
                }

                // The request goes out before the dialog is shown; both request callbacks dismiss
                // it.
                login(email, password);
                mLoadingDialog.show();
            }
        });

        mForgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ForgetPasswordActivity.class);
                getContext().startActivity(intent);
            }
        });

        ((TitleBannerTemplate) getTemplate()).setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        //恢复上次登陆的账号(使用邮箱登陆)
        String account = MyInfoStore.getAccount();
        // Accounts without '@' are not filled in. When the account is used, the stored password is
        // filled in with it.
        if(!TextUtils.isEmpty(account) && account.contains("@")){
            mEmailView.setText(account);
            mPasswordView.setText(MyInfoStore.getPassword());
        }
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_login, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        // initOthers casts getTemplate() to TitleBannerTemplate to set the left-button listener,
        // so this must stay a TitleBannerTemplate.
        return new TitleBannerTemplate(getContext(), getString(R.string.login_via_email));
    }

    @Override
    public void onBackPressed() {
        // After the default handling, back() finishes the activity and passes 0, 0 to
        // overridePendingTransition, so no animation plays.
        super.onBackPressed();
        back();
    }

    private void back() {
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
    }

}
