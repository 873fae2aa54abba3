/*
 * A phone-number-and-password login screen built on FakeActivity. onCreate inflates the layout,
 * wires the click, text and focus listeners, and prefills a saved account that has no "@". The
 * login button checks both fields, shows a loading dialog and calls login, whose callback either
 * saves the token and hands the user JSON to loginSucc or reports the failure. loginSucc stores
 * the user and credentials, opens HomeActivity with a new_user flag and closes this page. The
 * country picker reports back through onResult, which updates currentId and currentCode and the
 * country labels.
 */
package com.ralneria.zz.page.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.activity.login.LoginActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.localstore.UserTokenStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.smslayout.CountryPage;
import com.ralneria.zz.smslayout.RegisterPage;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.PumpListener;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.Tool;
import com.mob.tools.FakeActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByPhonePage extends FakeActivity implements View.OnClickListener {

    /**
     * Country id given to CountryPage until the user picks a country; onResult replaces it with
     * the id the picker returns.
     */
    private static final String DEFAULT_COUNTRY_ID = "42";
    /**
     * Passed as the last argument of UserAPI.login.
     */
    private final String TAG = getClass().getSimpleName();
    private TextView countryTXT;
    private TextView countryCodeTXT;
    private EditText phoneET;
    private EditText passwordET;
    private LinearLayout delPhoneLL;
    private LinearLayout delPasLL;
    private ImageView delPhoneIV;
    private ImageView delPasIV;
    private RelativeLayout countryRLY;
    /**
     * Preselects the country when CountryPage opens; starts at DEFAULT_COUNTRY_ID.
     */
    private String currentId;
    /**
     * Only shown, as "+code", in countryCodeTXT; the login request does not send it.
     */
    private String currentCode;
    private TextView forgetTV;
    private ImageView backIV;
    private TextView loginTV;
    private View emailLoginIV;
    private View phoneView;
    private View passwordView;
    private LoadingDialog mLoadingDialog;
    private LinearLayout registerLLY;

    public void show(Context context) {
        super.show(context, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.phonelogin_page, null);
        activity.setContentView(view);
        // Registers the hosting activity with ZZActivityManager before any views are looked up.
        ZZActivityManager.getInstance().addActivity(activity);
        registerLLY = (LinearLayout) view.findViewById(R.id.register_lly);
        countryRLY = (RelativeLayout) view.findViewById(R.id.rly_country);
        forgetTV = (TextView) view.findViewById(R.id.forget_password);
        countryTXT = (TextView) view.findViewById(R.id.txt_country);
        countryCodeTXT = (TextView) view.findViewById(R.id.txt_country_code);
        delPhoneIV = (ImageView) view.findViewById(R.id.iv_delphone);
        delPasIV = (ImageView) view.findViewById(R.id.iv_delpassword);
        delPasLL = (LinearLayout) view.findViewById(R.id.ll_delpassword);
        delPhoneLL = (LinearLayout) view.findViewById(R.id.ll_delphone);
        loginTV = (TextView) view.findViewById(R.id.btn_login);
        phoneET = (EditText) view.findViewById(R.id.et_phonenum);
        passwordET = (EditText) view.findViewById(R.id.et_password);
        emailLoginIV = view.findViewById(R.id.iv_email_login);
        phoneView = view.findViewById(R.id.view_phone);
        passwordView = view.findViewById(R.id.view_password);
        backIV = (ImageView) view.findViewById(R.id.banner_iv_back);
        ((TextView) view.findViewById(R.id.banner_tv_title)).setText("手机登录");
        registerLLY.setOnClickListener(this);
        countryRLY.setOnClickListener(this);
        delPasLL.setOnClickListener(this);
        delPhoneLL.setOnClickListener(this);
        loginTV.setOnClickListener(this);
        forgetTV.setOnClickListener(this);
        backIV.setOnClickListener(this);
        // These defaults hold until onResult receives a country from the picker.
        currentId = DEFAULT_COUNTRY_ID;
        mLoadingDialog = new LoadingDialog(getContext());
        currentCode = "86";
        // The email-login view opens LoginActivity when the PumpListener touch effect finishes.
        // Without a network connection it shows a toast and stays on this page.
        emailLoginIV.setOnTouchListener(new PumpListener(0.98f, 100, null, true) {
            @Override
            public void onPumpFinish() {
                if (!Tool.isNetworkConnect()) {
                    Tool.showToast(LoginByPhonePage.this.getContext().getString(R.string.load_failed_network));
                    return;
                }

                LoginByPhonePage.this.getContext().startActivity(new Intent(LoginByPhonePage.this.getContext(), LoginActivity.class));

            }
        });


        // This watcher and the phone watcher below keep the same rule: the login button is
        // selected only while both fields hold text. Each one reads the other field's current
        // text. For example, typing a password while the phone field is empty leaves the button
        // unselected.
        passwordET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty password hides its clear icon and deselects the button, whatever the
                // phone field holds.
                if (TextUtils.isEmpty(s)) {
                    delPasIV.setVisibility(View.INVISIBLE);
                    loginTV.setSelected(false);
                } else {
                    delPasIV.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(phoneET.getText()))
                        loginTV.setSelected(false);
                    else
                        loginTV.setSelected(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    loginTV.setSelected(false);
                    delPhoneIV.setVisibility(View.INVISIBLE);
                } else {
                    delPhoneIV.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(passwordET.getText()))
                        loginTV.setSelected(false);
                    else
                        loginTV.setSelected(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Each field's underline view is selected only while that field has focus.
        passwordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordView.setSelected(true);
                } else {
                    passwordView.setSelected(false);
                }
            }
        });

        phoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneView.setSelected(true);
                } else {
                    phoneView.setSelected(false);
                }
            }
        });


        // Because the watchers are already registered, these setText calls fire them. If both
        // saved values are non-empty, the clear icons show and the login button starts selected.
        // An account containing "@" is not prefilled here.
        String account = MyInfoStore.getAccount();
        if (!TextUtils.isEmpty(account)) {
            if (!account.contains("@")) {
                phoneET.setText(account);
                passwordET.setText(MyInfoStore.getPassword());
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.banner_iv_back:
                // Closes this page only; no result is sent back.
                finish();

                break;
            case R.id.forget_password:
                // Reuses RegisterPage for password recovery, passing the typed phone and a from
                // value of 2.
                RegisterPage registerPage1 = new RegisterPage();
                registerPage1.setPhone(phoneET.getText().toString().trim());
                registerPage1.setFrom(2);
                registerPage1.show(getContext());
                break;
            case R.id.rly_country:
                CountryPage countryPage = new CountryPage();
                countryPage.setCountryId(currentId);
                // Passing this as the receiver routes the picker's answer to onResult below.
                countryPage.showForResult(getContext(), null, this);
                break;
            case R.id.ll_delphone:
                // Clearing the text also fires the phone watcher. The explicit calls also drop the
                // underline selection, even though the field may still have focus.
                phoneET.getText().clear();
                delPhoneIV.setVisibility(View.INVISIBLE);
                phoneView.setSelected(false);
                loginTV.setSelected(false);
                break;
            case R.id.ll_delpassword:
                passwordET.getText().clear();
                delPasIV.setVisibility(View.INVISIBLE);
                passwordView.setSelected(false);
                loginTV.setSelected(false);
                break;
            case R.id.btn_login:
                // The button's selected state is only visual, and clicks still arrive when it is
                // unselected, so both fields are checked again here.
                if (TextUtils.isEmpty(phoneET.getText())) {
                    Toast.makeText(getContext(), "手机号不能为空！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(passwordET.getText())) {
                    Toast.makeText(getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                final String phone = phoneET.getText().toString().trim();
                final String psw = passwordET.getText().toString().trim();
                // Shown before the request; both callbacks in login dismiss it.
                mLoadingDialog.show();

                login(phone, psw);


                break;
            case R.id.register_lly:
                RegisterPage registerPage = new RegisterPage();
                registerPage.setPhone(phoneET.getText().toString().trim());
                registerPage.show(getContext());
                break;
        }
    }

    /**
     * Logs in with phone number and password; offers registration for unknown numbers.
     */
    private void login(final String phone, final String psw) {

        // Sends the trimmed phone and password with a fixed argument of 4; the result arrives in
        // one of the two callbacks below.
        UserAPI.login(phone, psw, 4, new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                // The dialog is dismissed before parsing, so it closes even if the body is not
                // valid JSON.
                mLoadingDialog.dismiss();
                JSONObject jo = null;
                try {
                    jo = new JSONObject(result);
                    int status = jo.optInt("status");
                    String info = jo.optString("info");
                    JSONObject data = jo.optJSONObject("data");

                    // Status 0 means success: the user object sits under data.user. The MD5 of the
                    // password is saved as the token before loginSucc moves on to HomeActivity.
                    if (status == 0) {
                        JSONObject user = data.optJSONObject("user");
                        UserTokenStore.save(Tool.md5(psw));
                        loginSucc(user);
                    } else {
                        // For status 2003 the server's info text is shown. Any other non-zero
                        // status opens a dialog offering to register the same phone number.
                        if (status == 2003) {
                            Tool.showToast(info);
                        } else {
                            final TextViewDialog textViewDialog = new TextViewDialog(getContext());
                            textViewDialog.setTitleText("提示");
                            textViewDialog.setContentText("该手机号尚未注册，是否使用\n该号码去注册？");
                            textViewDialog.setLeftBtnText("去注册");
                            textViewDialog.setRightBtnText("取消");
                            // The left button opens RegisterPage prefilled with the phone that
                            // just failed to log in.
                            textViewDialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
                                @Override
                                public void onClick() {
                                    RegisterPage registerPage1 = new RegisterPage();
                                    registerPage1.setPhone(phone);
                                    registerPage1.show(LoginByPhonePage.this.getContext());
                                }
                            });
                            textViewDialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                                @Override
                                public void onClick() {
                                    textViewDialog.dismiss();
                                }
                            });
                            textViewDialog.show();
                        }

                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; the page stays open with the loading dialog
                    // already closed.
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Network or server errors become a toast with the text from VolleyErrorHelper.
                mLoadingDialog.dismiss();
                Tool.showToast(VolleyErrorHelper.getMessage(error, getContext()));
            }
        }, TAG);
    }

    /**
     * Builds a ZZUser from the user JSON, saves it both as an object and as raw JSON, then stores
     * the trimmed field values as the remembered account and password. The onCreate prefill reads
     * these back later.
     */
    private void loginSucc(JSONObject js) {
        ZZUser user = new ZZUser(js);
        ZZUser.saveMe(user);
        MyInfoStore.saveMeJson(js.toString());
        MyInfoStore.saveAccountAndPassword(phoneET.getText().toString().trim(), passwordET.getText().toString().trim());
        Intent intent    = new Intent(getContext(), HomeActivity.class);
        // When the register flag is set, it is cleared and new_user is true. Only the first login
        // after it is set reports a new user; every other login sends false.
        if (!MyInfoStore.getRegisterInfo()) {
            intent.putExtra("new_user",false);
        } else {
            MyInfoStore.saveRegisterInfo(false);
            intent.putExtra("new_user",true);
        }
        // Records a Umeng analytics event before leaving the page.
        MobclickAgent.onEvent(getContext(),"LOGIN_OLD_ALL");
        getContext().startActivity(intent);
        // Closes this page after HomeActivity starts, so going back from home does not return to
        // this login form.
        finish();
    }

    /**
     * Reads "page" before "id": only page 1 updates the country. A null map is ignored.
     * SMSSDK.getCountry returns the name at index 0 and the code at index 1. If the id returns
     * ["X", "44"], the labels become "X" and "+44". If no country is found, currentId still
     * changes but the labels and currentCode keep their old values.
     */
    @Override
    public void onResult(HashMap<String, Object> data) {
        if (data != null) {
            int page = (Integer) data.get("page");
            if (page == 1) {
                currentId = (String) data.get("id");
                String[] country = SMSSDK.getCountry(currentId);
                if (country != null) {
                    currentCode = country[1];
                    countryCodeTXT.setText("+"+currentCode);
                    countryTXT.setText(country[0]);
                }
            }
        }
    }
}
