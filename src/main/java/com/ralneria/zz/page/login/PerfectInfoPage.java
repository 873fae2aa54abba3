/*
 * Collects a nickname, password, gender and optional avatar for the phone number passed in the
 * launching intent, registers that account, then logs straight in and opens the home screen. The
 * title's right-hand text starts saveAllUserProfile, which validates the fields and calls
 * UserAPI.phoneRegister. On a zero status it calls login with the same phone and password, and a
 * successful login goes on to loginSucc, which stores the user and starts HomeActivity. The gender
 * code, the picked avatar file and the loading dialog are fields shared by the click handlers and
 * the network callbacks.
 */
package com.ralneria.zz.page.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.activity.login.PerfectInfoActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.localstore.UserTokenStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.smslayout.RegisterPage;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.ListViewDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.OutBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInfoPage extends BasePage implements View.OnClickListener {
    /**
     * Passed as the tag of both the register and the login request.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Intent extra key read in analyzeIntent; if the launcher does not set it, phone stays null
     * and is passed to registration and login as such.
     */
    public static String PHONE_NUM = "phone";
    private ImageView headerIV;
    private EditText nikeNameET;
    private EditText passwordET;
    /**
     * Set only by a successful photo pick; it stays null when no photo was chosen and is passed to
     * phoneRegister either way.
     */
    private File headerFile;
    private String phone;
    private RelativeLayout genderRL;
    private LoadingDialog mLoadingDialog;
    private TextView mGenderView;
    private int nickNameStatus;
    /**
     * Gender code sent at registration: the first list item sets 1 and the second sets 0; as an
     * int field it starts at 0, so a user who never opens the chooser is sent the same code as the
     * second item.
     */
    private int mNewGender;

    public PerfectInfoPage(Context context) {
        super(context);

    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        phone = getIntent().getStringExtra(PHONE_NUM);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.perfectinfo_page, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getContext(), "完善资料");
    }


    protected void initView() {
        super.initView();
        // Keeps the window from resizing or panning when the soft keyboard opens over the form.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        RelativeLayout nickNameRL;


        nickNameRL = (RelativeLayout) findViewById(R.id.nickname_bar);
        ZZActivityManager.getInstance().addActivity(getActivity());
        headerIV = (ImageView) findViewById(R.id.iv_header);
        passwordET = (EditText) findViewById(R.id.et_password);
        mGenderView = (TextView) findViewById(R.id.gender);
        nikeNameET = (EditText) findViewById(R.id.nickname_edit);
        genderRL = (RelativeLayout) findViewById(R.id.gender_bar);
        nickNameRL.setOnClickListener(this);
        headerIV.setOnClickListener(this);
        genderRL.setOnClickListener(this);


        // Created once here and shared with the register and login callbacks, which dismiss it on
        // every outcome.
        mLoadingDialog = new LoadingDialog(getActivity());

    }

    @Override
    protected void initOthers() {
        super.initOthers();
        ((TitleBannerTemplate) getTemplate()).setRightText("完成");
        ((TitleBannerTemplate) getTemplate()).setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's right-hand text is the only trigger for submitting the profile.
                saveAllUserProfile();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gender_bar:
                // Position 0 shows the male string and sets code 1, position 1 shows the female
                // string and sets code 0, and any other position changes nothing.
                ListViewDialog listViewDialog = new ListViewDialog(getContext(),
                        getStringArray(R.array.gender_chooser), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            if (PerfectInfoPage.this.mGenderView.getText().equals(getString(R.string.male))) {

                            }
                            PerfectInfoPage.this.mGenderView.setText(getString(R.string.male));
                            mNewGender = 1;
                        } else if (position == 1) {
                            if (PerfectInfoPage.this.mGenderView.getText().equals(getString(R.string.female))) {

                            }
                            PerfectInfoPage.this.mGenderView.setText(getString(R.string.female));
                            mNewGender = 0;
                        }
                    }
                });
                listViewDialog.setTitleText(R.string.gender).show();
                 break;
            // Casts the host to PerfectInfoActivity to start the photo picker, naming the image
            // from the current user; the outcome arrives later in the listener below.
            case R.id.iv_header:
                ((PerfectInfoActivity) getActivity()).requestTakePhoto(getString(R.string.avatar), ZZTool.genImageName(ZZUser.getMe()), 720, 120, 1, new OutBean.OnPhotoPickerListener() {
                            @Override
                            public void onPhotoPrepared(String avatarPath) {

                                // Decodes the picked file, shows it rounded, and keeps the path as
                                // the file that registration will upload.
                                Bitmap bitmap = ImageUtil.getRoundedBitmap(BitmapFactory.decodeFile(
                                        avatarPath));
                                headerIV.setImageBitmap(bitmap);
                                headerFile = new File(avatarPath);
                            }

                            @Override
                            public void onPhotoPickFailed() {
                                Toast.makeText(getContext(), getString(R.string.hint_record_getimg_fail), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPhotoPickCancel() {

                            }
                        }
                );
                break;



            default:
                break;
        }
    }

    /**
     * Returns true only when the name contains the first keyword together with at least one of the
     * other two; a name holding only one of them passes.
     */
    private boolean isIllegalName(String str) {
        if (!str.contains("淘宝")) return false;
        if (str.contains("招聘") || str.contains("兼职"))
            return true;
        return false;
    }


    private void saveAllUserProfile() {
        String nikeName = nikeNameET.getText().toString().trim();
        final String password = passwordET.getText().toString().trim();
        // Checks run in order: the trimmed nickname must be non-empty, not flagged and at most 20
        // characters, then the trimmed password at least 6 characters; for example a 21-character
        // nickname is rejected before the password is looked at, and only the first failure's
        // toast is shown.
        if (TextUtils.isEmpty(nikeName) || isIllegalName(nikeName) || nikeName.length() > 20) {
            Toast.makeText(getContext(), "请设置正确的昵称", Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(password)||password.length()<6){
            Toast.makeText(getContext(), "请设置正确的密码", Toast.LENGTH_SHORT).show();
        }else{
            mLoadingDialog.show();
            UserAPI.phoneRegister(phone, password, nikeName, mNewGender, headerFile,
                    new RequestResultListener() {

                        @Override
                        public void requestSuccess(String result) {
                            mLoadingDialog.dismiss();
                            JSONObject jo = null;
                            try {
                                jo = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A body that is not valid JSON leaves jo null, so a generic failure
                            // toast is shown instead of reading fields.
                            if (jo == null) {
                                Tool.showToast("注册失败");
                                return;
                            }
                            int status = jo.optInt("status");
                            String info = jo.optString("info");
                            JSONObject data = jo.optJSONObject("data");
                            // Status 0 means the account was created, so it logs in with the same
                            // phone and password; any other status shows the server's info text.
                            if (status == 0) {
                                login(phone, password);
                            } else {
                                Tool.showToast(info);
                            }
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            mLoadingDialog.dismiss();
                            Tool.showToast("注册失败");
                        }
                    }, TAG);
        }

    }

    private void login(final String userName, final String password) {
        UserAPI.login(userName, password, 4,
                new RequestResultListener() {

                    @Override
                    public void requestSuccess(String result) {
                        mLoadingDialog.dismiss();
                        try {
                            JSONObject jo = new JSONObject(result);
                            int status = jo.optInt("status");
                            String info = jo.optString("info");
                            JSONObject data = jo.optJSONObject("data");
                            // Status 0 saves the MD5 of the plain password as the token and hands
                            // the data's user object to loginSucc; 2003 shows the server's info
                            // text; every other status offers a dialog whose left button opens
                            // RegisterPage and whose right button closes it.
                            if (status == 0) {
                                JSONObject user = data.optJSONObject("user");
                                UserTokenStore.save(Tool.md5(password));
                                loginSucc(user);
                            } else if(status==2003) {
                                Tool.showToast(info);
                            }else{
                                final TextViewDialog textViewDialog = new TextViewDialog(getContext());
                                textViewDialog.setTitleText("提示");
                                textViewDialog.setContentText("该手机号尚未注册，是否使用\n该号码去注册？");
                                textViewDialog.setLeftBtnText("去注册");

                                textViewDialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
                                    @Override
                                    public void onClick() {
                                        RegisterPage registerPage = new RegisterPage();
                                        registerPage.show(getContext());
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

                        } catch (JSONException e) {
                            // A body that is not valid JSON ends in the login-failure toast.
                            e.printStackTrace();
                            Tool.showToast("登录失败");
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        mLoadingDialog.dismiss();
                        // Network failures show the message VolleyErrorHelper derives from the
                        // error.
                        Tool.showToast(VolleyErrorHelper.getMessage(error, getContext()));
                    }
                }, TAG);
    }


    /**
     * Saves the parsed user as the current user along with its raw JSON, and stores the account
     * with the password re-read and trimmed from the field, which matches what was submitted
     * unless it was edited meanwhile.
     */
    private void loginSucc(JSONObject jo) {
        ZZUser me = new ZZUser(jo);
        ZZUser.saveMe(me);
        MyInfoStore.saveMeJson(jo.toString());
        MyInfoStore.saveAccountAndPassword(phone, passwordET.getText().toString().trim());
        // new_user is true only when the stored register flag is set, and that flag is cleared
        // here so later logins pass false.
        Intent it = new Intent(getContext(), HomeActivity.class);
        //新用户标志
        if (!MyInfoStore.getRegisterInfo()) {
            it.putExtra("new_user", false);
        } else {
            MyInfoStore.saveRegisterInfo(false);
            it.putExtra("new_user", true);
        }
        MobclickAgent.onEvent(getContext(),"LOGIN_OLD_ALL");
        getContext().startActivity(it);
        // Finishing this activity after starting home keeps Back on the home screen from returning
        // to this form.
        getActivity().finish();
    }



}
