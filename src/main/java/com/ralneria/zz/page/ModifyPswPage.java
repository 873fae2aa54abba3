/*
 * Lets the user set a new password in one of several flows picked by the int "from" extra, then
 * sends it to the server through UserAPI. analyzeIntent fills phone and from. initView and
 * createTemplate read from to adjust the layout and title. initOthers wires the OK button, which
 * checks the three fields and hands off to one of three request methods. Phone reset changes the
 * password by phone and then logs in again with it. Phone bind and account recharge call
 * bindAccount and then open a flow-specific activity. Any other value, 0 included, changes the
 * password by checking the old one.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.activity.login.BindAccountActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.localstore.UserTokenStore;
import com.ralneria.zz.mine.setting.activity.WalletActivity;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPswPage extends BasePage {
    /**
     * Passed as the request tag on every UserAPI call made from this page.
     */
    private static final String TAG = ModifyPswPage.class.getSimpleName();
    private EditText mOldPswView;
    private EditText mNewPswView;
    private EditText mNewPswAgainView;
    private LinearLayout topLL;
    /**
     * Holds one of the flow constants below, or 0 when the extra is absent; 0 and EMAIL_RESET both
     * take the old-password path.
     */
    private int from;
    private View mOkBtn;
    private LoadingDialog mLoadingDialog;
    /**
     * Read only by the phone reset, bind and login paths; it is null when the PHONE extra was not
     * supplied.
     */
    private String phone;

    /**
     * Intent extra key whose int value selects the flow stored in from.
     */
    public static final String FROM = "from";
    public static final int EMAIL_RESET =1;
    public static final int PHONE_RESET = 2;
    public static final int PHONE_BIND = 3;
    public static final int ACCOUNT_RECHARGE = 4;

    /**
     * Intent extra key for the phone number used by the phone-based flows.
     */
    public static final String PHONE = "phone_num";

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        phone = getIntent().getStringExtra(PHONE);
        // A missing extra defaults to 0, which falls through to the old-password flow in both the
        // validation and the dispatch.
        from = getIntent().getIntExtra(FROM, 0);
    }

    public ModifyPswPage(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        mOldPswView = (EditText) findViewById(R.id.old_psw);
        mNewPswView = (EditText) findViewById(R.id.new_psw);
        mNewPswAgainView = (EditText) findViewById(R.id.new_psw_again);
        topLL = (LinearLayout) findViewById(R.id.top_lly);

        mOkBtn = findViewById(R.id.ok);

        // Hands the hosting activity to ZZActivityManager as soon as the page's views are set up.
        ZZActivityManager.getInstance().addActivity(getActivity());
        mLoadingDialog = new LoadingDialog(getContext());

        // Only these two flows change the layout: EMAIL_RESET reveals top_lly, ACCOUNT_RECHARGE
        // reveals tv_last_step, and every other value keeps the layout defaults.
        if (from == ModifyPswPage.EMAIL_RESET){
            topLL.setVisibility(View.VISIBLE);
        } else if (from == ModifyPswPage.ACCOUNT_RECHARGE) {
            findViewById(R.id.tv_last_step).setVisibility(View.VISIBLE);
        }

        // Each password field mirrors its focus onto a separate view's selected state, so the
        // indicator under the field is highlighted only while that field is focused.
        mOldPswView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    findViewById(R.id.view_oldpwd).setSelected(true);
                }else
                    findViewById(R.id.view_oldpwd).setSelected(false);
            }
        });
        mNewPswView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    findViewById(R.id.view_newpwd).setSelected(true);
                }else
                    findViewById(R.id.view_newpwd).setSelected(false);
            }
        });
        mNewPswAgainView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    findViewById(R.id.view_agnpwd).setSelected(true);
                }else
                    findViewById(R.id.view_agnpwd).setSelected(false);
            }
        });
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPsw = mOldPswView.getText().toString();
                String newPsw = mNewPswView.getText().toString();
                String newPswAgain = mNewPswAgainView.getText().toString();

                // In the three phone-based flows the old password field is ignored. Otherwise all
                // three fields are required, so with from 0 and an empty old password the toast
                // error_password_more is shown and no request is made.
                if(from == PHONE_RESET || from == PHONE_BIND || from == ACCOUNT_RECHARGE) {

                    if (TextUtils.isEmpty(newPsw) || TextUtils.isEmpty(newPswAgain)) {
                        Tool.showToast(getString(R.string.error_password_more));
                        return;
                    }
                }else {

                    if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw) || TextUtils.isEmpty(newPswAgain)) {
                        Tool.showToast(getString(R.string.error_password_more));
                        return;
                    }
                }

                // The length is counted on the raw text, spaces included, and the limit is 6. For
                // example "abc12" (5 characters) is rejected with error_password_length.
                if (newPsw.length() < 6) {
                    Tool.showToast(getString(R.string.error_password_length));
                    return;
                }

                // The comparison is exact and case-sensitive, so "Abc123" and "abc123" count as
                // different and password_not_match is shown.
                if (!newPsw.equals(newPswAgain)) {
                    Tool.showToast(getString(R.string.password_not_match));
                    return;
                }

                // The dialog is shown before dispatch; each request path's success and error
                // callbacks are where it gets dismissed.
                mLoadingDialog.show();
                // PHONE_RESET (2) goes to modifyPhonePsw, PHONE_BIND (3) and ACCOUNT_RECHARGE (4)
                // go to bindAccount, and 0, 1 or any other value goes to modifyEmailPsw.
                if(from == PHONE_RESET){
                    modifyPhonePsw();
                }else if(from == PHONE_BIND || from == ACCOUNT_RECHARGE){
                    bindAccount();
                }else {
                    modifyEmailPsw();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the page pauses, unless the window is already set to keep
        // it hidden. The focus check avoids asking for a window token from a null view.
        if(getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if(getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager)this.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_modify_psw, null);
    }

    @Override
    public BaseTemplate createTemplate() {
       // The recharge flow uses a fixed literal title; every other flow uses the modify_psw string
       // resource.
       return new TitleBannerTemplate(getContext(), from == ModifyPswPage.ACCOUNT_RECHARGE ? "设置密码" : getString(R.string.modify_psw));
    }

    private void modifyEmailPsw() {
        // Reads the fields again at request time rather than reusing the values checked in
        // onClick. On success the activity finishes; on failure it shows the server's info, or
        // password_modify_failed when info is empty.
        UserAPI.modifyPsw(mOldPswView.getText().toString(), mNewPswView.getText().toString(), new RequestResultListener() {
            @Override
            public void requestSuccess(String response) {
                DataBean dataBean = UserAPI.oParse(response, "user");
                if (dataBean.mFlag) {
                    Tool.showToast(getString(R.string.password_modified));
                    getActivity().finish();
                } else {
                    Tool.showToast(TextUtils.isEmpty(dataBean.mInfo)? getString(R.string.password_modify_failed) : dataBean.mInfo);
                }
                // Dismissed after the toast and after finish() on success, and after the toast on
                // failure.
                mLoadingDialog.dismiss();
            }

            @Override
            public void requestError(VolleyError error) {
                mLoadingDialog.dismiss();
                Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
            }
        }, TAG);
    }

    private void modifyPhonePsw(){
        // Sends only the phone and the trimmed new password, with no old password. The same
        // trimmed text is later used for the automatic login and saved with the account.
        UserAPI.forgetPas(phone, mNewPswView.getText().toString().trim(), new RequestResultListener() {
            @Override
            public void requestSuccess(String response) {
                try {
                    // The dialog is closed before parsing, so it is already hidden while the
                    // follow-up login request runs. A JSONException is only printed, with no
                    // toast.
                    mLoadingDialog.dismiss();
                    JSONObject json = new JSONObject(response);
                    int status = json.optInt("status");
                    // Status 0 means the reset succeeded and triggers login with the same phone
                    // and password; any other status shows a fixed failure toast.
                    if (status == 0){
                        Tool.showToast("修改密码成");
                        login(phone, mNewPswView.getText().toString().trim());
                    }else{
                        Tool.showToast("修改密码失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mLoadingDialog.dismiss();
                Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
            }
        }, TAG);
    }

    private void login(String phone, final String psw) {
        // Logs in with the phone and the trimmed new password; the third argument 4 is passed
        // through unchanged.
        UserAPI.login(phone, psw, 4, new RequestResultListener() {
            @Override
            public void requestSuccess(String response) {
                mLoadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.optInt("status");
                    String info = json.optString("info");
                    final JSONObject data = json.optJSONObject("data");
                    if (status == 0) {
                        // On status 0 the user object under data is what loginSucc turns into the
                        // saved profile.
                        JSONObject user = data.optJSONObject("user");

                        //用 Tool.md5 加密密码
                        String md5String = Tool.md5(psw);
                        // The MD5 digest of the typed password, not the password itself, is what
                        // gets passed to UserTokenStore.
                        UserTokenStore.save(md5String);

                        loginSucc(user);
                    } else {
                        // A non-zero status shows the server's info text, and the page stays open.
                        Tool.showToast(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mLoadingDialog.dismiss();
                // Uses getContext() for the error message, where the other callbacks pass
                // mContext.
                Tool.showToast(VolleyErrorHelper.getMessage(error, getContext()));
            }
        }, TAG);

    }

    private void loginSucc(JSONObject user) {
        // Stores the user both as a ZZUser and as raw JSON, saves the phone with the trimmed new
        // password, then opens HomeActivity and finishes this activity.
        ZZUser me = new ZZUser(user);
        ZZUser.saveMe(me);
        MyInfoStore.saveMeJson(user.toString());
        MyInfoStore.saveAccountAndPassword(phone, mNewPswView.getText().toString().trim());
        Intent intent = new Intent(getContext(), HomeActivity.class);

        // The register flag makes new_user true only once: when it is set it is cleared and true
        // is sent; later logins send false.
        if(!MyInfoStore.getRegisterInfo()){
            intent.putExtra("new_user",false);
        }else {
            MyInfoStore.saveRegisterInfo(false);
            intent.putExtra("new_user",true);
        }
        // Records an analytics event under the key LOGIN_OLD_ALL before the home screen starts.
        MobclickAgent.onEvent(getContext(), "LOGIN_OLD_ALL");
        getContext().startActivity(intent);
        getActivity().finish();
    }

    private void bindAccount() {
        // Binds the phone to the trimmed new password, passing 4 as the third argument. The dialog
        // is dismissed after the response has been handled, whether parsing succeeded or not.
        UserAPI.bindAccount(phone, mNewPswView.getText().toString().trim(), 4,
                new RequestResultListener() {
                    @Override
                    public void requestSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.optInt("status");
                            String info = json.optString("info");
                            if (status == 0){

                                // On status 0 the server's info text is shown as is.
                                Tool.showToast(info);

                                // The recharge flow opens WalletActivity and leaves this activity
                                // open; the bind flow opens BindAccountActivity and finishes this
                                // one.
                                if(from == ACCOUNT_RECHARGE){
                                    Intent intent = new Intent(getActivity(),WalletActivity.class);
                                    getActivity().startActivity(intent);
                                }else {
                                    Intent intent = new Intent(getContext(),BindAccountActivity.class);
                                    getContext().startActivity(intent);
                                    getActivity().finish();
                                }

                            }else {
                                // A non-zero status ignores the server's info and shows a fixed
                                // message for the flow; no other flow reaches this method.
                                if(from == ACCOUNT_RECHARGE){
                                    Tool.showToast("该微信号已被其他种子账号绑定");
                                }else if(from == PHONE_BIND){
                                    Tool.showToast("该手机号已被其他种子账号绑定");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dismissLoadingDialog();
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // A network error only closes the dialog and shows no toast, unlike the
                        // other request paths.
                        dismissLoadingDialog();
                    }
                }, TAG);
    }

    /**
     * Both helpers check for null because mLoadingDialog is only created in initView.
     */
    public void showLoadingDialog(){
        if(mLoadingDialog != null){
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog(){
        if(mLoadingDialog != null){
            mLoadingDialog.dismiss();
        }
    }
}
