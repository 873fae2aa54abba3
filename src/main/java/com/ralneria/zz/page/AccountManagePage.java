/*
 * Shows and edits the signed-in user's profile in one of two modes, chosen from the launching
 * intent. Register mode offers only an avatar picker, a nickname field, a gender picker and a
 * completion action. Manage mode offers avatar, nickname, gender, birthday and signature rows plus
 * a password-change entry. Edits are staged in the mNew* fields, which start from the user
 * snapshot taken when the page is built; every upload through editInfo sends all of them together,
 * and its callbacks end in saveProfileOk or saveProfileFailed, which close the dialogs and report
 * the result.
 */
package com.ralneria.zz.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.AccountManageActivity;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.ModifyPswActivity;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BeautifulDatePicker;
import com.ralneria.zz.uiframework.widget.EditTextDialog;
import com.ralneria.zz.uiframework.widget.ListViewDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.OldDatePicker;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.OutBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.io.File;

import org.json.JSONObject;

public class AccountManagePage extends BasePage implements View.OnClickListener {

    /**
     * Used as the request tag passed to UserAPI.editInfo.
     */
    private static final String TAG = AccountManagePage.class.getSimpleName();

    /**
     * Intent extra key read in analyzeIntent; also put on the intent that opens the password
     * screen.
     */
    public static final String KEY_FROM = "from";
    public static final int FROM_REGISTER = 0;
    public static final int FROM_MANAGE = 1;

    private TextView mRightTv;
    // top title
    private TitleBannerTemplate mTemplate;
    /**
     * Snapshot of the current user taken when the page is constructed; the staged fields below are
     * seeded from it and it is not re-read after a save.
     */
    private ZZUser me = ZZUser.getMe();
    private View mAvatarBar;
    private View mAvatarView;
    private ImageView mAvatar_auth_v;

    /**
     * Local photo file waiting to be uploaded; null means the next editInfo call sends no new
     * avatar. It is cleared after a successful upload so later saves do not resend it.
     */
    private File mNewAvatar = null;

    private View mNickNameBar;
    private TextView mNickNameView;
    private TextView mNickNameEdit;
    /**
     * Staged nickname; each save sends it even when only another field changed, so it must always
     * hold a value worth keeping.
     */
    private String mNewNickname = me.getNickName();

    private View mGenderBar;
    private TextView mGenderView;

    /**
     * Staged gender code; the gender dialogs map list item 0 to 1 and item 1 to 0.
     */
    private int mNewGender = me.getGender();

    private View mBirthdayBar;
    private TextView mBirthdayView;

    private View mSignatureBar;
    private TextView mSignatureView;

    private View mLogoutBtn;
    private View mLlModifyPsw;

    private View mModifyPswView;
    /**
     * Staged signature and birthday, seeded from the snapshot so that saves triggered by other
     * rows resend the unchanged values.
     */
    private String mNewSignature = me.getSignature();
    private long mNewBirthday = me.getBirthday();

    private TextView mErrorText;
    private LinearLayout mAddPicBar;
    private ImageView mIvAddPic;
    private EditText mEtPerfectName;

    private TextView mTvPerfectGender;
    /**
     * True only when the intent carried KEY_FROM equal to FROM_REGISTER; it switches both the
     * layout in initOthers and the save and result paths.
     */
    private boolean mFromRegister;

    /**
     * Created during field initialisation, which Java runs after the BasePage constructor returns,
     * so getContext() here sees whatever that constructor set up.
     */
    private LoadingDialog mLoadingDialog = new LoadingDialog(getContext());

    /**
     * Uploads the edited profile; fails right away if the nickname is empty.
     */
    public void editInfo(){
        // An empty or null nickname never reaches the server; the failure path runs at once and
        // closes the loading dialog.
        if (TextUtils.isEmpty(mNewNickname)){
            saveProfileFailed(getString(R.string.user_name_is_empty));
        } else {
            // Sends every staged field in one request, so a single changed row still uploads the
            // nickname, gender, signature, avatar file and birthday together.
            UserAPI.editInfo(me.getId(), mNewNickname, mNewGender, mNewSignature, mNewAvatar, mNewBirthday, new RequestResultListener() {

                @Override
                public void requestSuccess(String response) {
                    // The response is parsed for a "user" object; mFlag tells success, mData
                    // carries the user JSON and mInfo the server message.
                    DataBean data = UserAPI.oParse(response, "user");
                    if (data.mFlag){
                        // On success the returned user replaces the stored current user, and its
                        // raw JSON is also saved to MyInfoStore so both copies match.
                        ZZUser user = new ZZUser((JSONObject) data.mData);
                        ZZUser.saveMe(user);
                        MyInfoStore.saveMeJson(data.mData.toString());
                        // The uploaded photo file is deleted and the field cleared, so the next
                        // save sends no avatar unless a new one is picked.
                        if (mNewAvatar != null && mNewAvatar.exists()){
                            mNewAvatar.delete();
                            mNewAvatar = null;
                        }

                        saveProfileOk();
                    } else {
                        saveProfileFailed(data.mInfo);
                    }
                }

                @Override
                public void requestError(VolleyError volleyError) {
                    // Network errors only show a toast and close the loading dialog;
                    // saveProfileFailed is not called, so an open nickname dialog stays as it is.
                    Tool.showToast(VolleyErrorHelper.getMessage(volleyError, mContext));
                    mLoadingDialog.dismiss();
                }
            }, TAG);
        }
    }



    /**
     * Nickname dialog from the manage-mode nickname row; it stays assigned after use, so every
     * later successful save also runs the nickname block in saveProfileOk.
     */
    private EditTextDialog mEditdialog;

    /**
     * Called after the server accepted the profile. Register mode moves on to HomeActivity only if
     * a gender was chosen; manage mode refreshes the avatar and nickname and shows a success
     * toast.
     */
    private void saveProfileOk(){
        if (mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        if (mFromRegister){
            // Reset before leaving register mode so the guide stored under UserGuideStore counts
            // as not yet shown.
            UserGuideStore.setHasShowGoToHabit(false);
            // Compares the shown gender text with two fixed one-character labels; the text only
            // changes once a choice is made in the perfect_gender dialog, so an untouched field
            // fails this check even though the upload already succeeded.
            if (mTvPerfectGender.getText().equals("" + '\u7537' + "") || mTvPerfectGender.getText().equals("" + '\u5973' + "")) {

                Intent intent = new Intent(getContext(), HomeActivity.class);
                // Marks the launch of HomeActivity as coming from a new registration; finishing
                // this activity keeps it out of the back stack.
                intent.putExtra("new_user", true);
                getContext().startActivity(intent);
                getActivity().finish();
            } else {
                showErrorText(getString(R.string.user_gender_is_empty), true);
            }
        } else {
            // Re-reads the stored user, since the snapshot in me is not refreshed by the save, and
            // prefers the large avatar URL, falling back to the small one.
            ZZUser user = ZZUser.getMe();
            if (!TextUtils.isEmpty(user.getAvatarBig())){
                ImageLoader.loadImage(user.getAvatarBig(), mAvatarView, new ImageUtil.ClipRect(
                        Tool.dip2px(50), Tool.dip2px(50)), true);
            } else {
                ImageLoader.loadImage(user.getAvatarSmall(), mAvatarView, new ImageUtil.ClipRect(
                        Tool.dip2px(50), Tool.dip2px(50)), true);
            }
            // Copies the staged nickname into the visible row only when it is not empty;
            // mNewNickname is already that value, so the assignment back changes nothing.
            if (mEditdialog != null) {
                String newNickname = mNewNickname;
                if (!TextUtils.isEmpty(newNickname)) {
                    mNickNameView.setText(newNickname);
                    mNewNickname = newNickname;
                }
            }
            Tool.showToast(getString(R.string.save_user_profile_succeed));
        }
        // Closes the nickname dialog after any successful save in either mode, since in manage
        // mode it stays open while the request runs.
        if (mEditdialog != null)
            mEditdialog.dismiss();
    }

    /**
     * Closes the loading dialog and shows the message in the banner in register mode. In manage
     * mode it shows inside the nickname dialog only if one was ever opened, otherwise nothing is
     * shown; an empty message falls back to a generic failure text.
     */
    private void saveProfileFailed(String info){
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing())
                mLoadingDialog.dismiss();
        }
        if (mFromRegister){
            showErrorText(info, true);

        } else {
            if (mEditdialog != null){
                if (TextUtils.isEmpty(info)){
                    mEditdialog.showErrorText(getString(R.string.save_user_profile_fail), true);
                } else {
                    mEditdialog.showErrorText(info, true);
                }
            }
        }
    }

    public AccountManagePage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_account_manage, null);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // A missing extra defaults to FROM_MANAGE, so only an explicit FROM_REGISTER value turns
        // on register mode.
        mFromRegister = getIntent().getIntExtra(KEY_FROM, FROM_MANAGE) == FROM_REGISTER;
    }

    @Override
    protected void initView() {
        super.initView();
        this.mAvatarBar = findViewById(R.id.avatar_bar);
        this.mAvatarView = findViewById(R.id.avatar);
        this.mAvatar_auth_v = (ImageView) findViewById(R.id.avatar_auth_v);
        this.mNickNameBar = findViewById(R.id.nickname_bar);
        this.mNickNameView = (TextView) findViewById(R.id.nickname);
        // The view is cast to EditText but kept in a TextView field; it is only hidden in manage
        // mode.
        this.mNickNameEdit = (EditText) findViewById(R.id.nickname_edit);
        this.mGenderBar = findViewById(R.id.gender_bar);
        this.mGenderView = (TextView) findViewById(R.id.gender);
        this.mBirthdayBar = findViewById(R.id.birthday_bar);
        this.mBirthdayView = (TextView) findViewById(R.id.birthday);
        this.mSignatureBar = findViewById(R.id.signature_bar);
        this.mSignatureView = (TextView) findViewById(R.id.signature);
        this.mLlModifyPsw = findViewById(R.id.modify_psw);
        this.mModifyPswView = findViewById(R.id.modify_psw_btn);
        this.mLogoutBtn = findViewById(R.id.logout_btn);
        this.mErrorText = (TextView) findViewById(R.id.tv_show_error);
        this.mAddPicBar = (LinearLayout) findViewById(R.id.add_pic_bar);
        this.mIvAddPic = (ImageView) findViewById(R.id.iv_add_pic);
        // Needs mTemplate to be set already by createTemplate; if it is still null this call
        // throws.
        mRightTv = mTemplate.getRightTv();
        mEtPerfectName = (EditText) findViewById(R.id.perfect_nickname);
        mTvPerfectGender = (TextView) findViewById(R.id.perfect_gender);

        //控制修改密码按钮显示
        int accountType = MyInfoStore.getLoginChannel();
        // Shows the password-change button for login channels 0 and 4 and hides it for 1 to 3; any
        // other value leaves the visibility from the layout.
        if (accountType == 0 || accountType == 4){
            mModifyPswView.setVisibility(View.VISIBLE);
        } else if (accountType == 1 || accountType == 2
                || accountType == 3){
            mModifyPswView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        this.mAvatarBar.setOnClickListener(this);
        this.mNickNameBar.setOnClickListener(this);
        this.mGenderBar.setOnClickListener(this);
        this.mBirthdayBar.setOnClickListener(this);
        this.mSignatureBar.setOnClickListener(this);
        this.mModifyPswView.setOnClickListener(this);
        this.mLogoutBtn.setOnClickListener(this);
        this.mIvAddPic.setOnClickListener(this);
        // This listener is replaced by the one set at the end of initOthers, so the title's right
        // text never reaches onClick.
        this.mRightTv.setOnClickListener(this);
        this.mTvPerfectGender.setOnClickListener(this);

        // Loads the large avatar when its URL is present, otherwise the small one, clipped to a 50
        // dp square.
        String urlPath = "";
        if (TextUtils.isEmpty(me.getAvatarBig())){
            urlPath = me.getAvatarSmall();
        } else {
            urlPath = me.getAvatarBig();
        }
        ImageLoader.loadImage(urlPath, mAvatarView, new ImageUtil.ClipRect(Tool.dip2px(50), Tool.dip2px(50)), true);
        // The badge view stays INVISIBLE rather than GONE for other user types, so the avatar
        // layout keeps its space.
        if (me.getType() == 2) {
            mAvatar_auth_v.setVisibility(View.VISIBLE);
        } else {
            mAvatar_auth_v.setVisibility(View.INVISIBLE);
        }
        mGenderView.setText(ZZTool.gender(me.getGender()));
        mBirthdayView.setText(ZZTool.birthday(me.getBirthday()));
        String signature = me.getSignature();
        // An empty signature is shown as a fixed default text, but mNewSignature keeps the empty
        // value, so a later save does not send that default.
        if (!TextUtils.isEmpty(signature)) {
            mSignatureView.setText(me.getSignature());
        } else {
            mSignatureView.setText("小坚持，大改变");
        }

        // Manage mode shows the read-only nickname, hides the logout button and shows the back
        // arrow.
        if (!mFromRegister) {
            mNickNameView.setVisibility(View.VISIBLE);
            mNickNameView.setText(me.getNickName());
            mNickNameEdit.setVisibility(View.GONE);

            mLogoutBtn.setVisibility(View.GONE);

            mTemplate.setLeftImgVisibility(View.VISIBLE);
        } else {
            mNickNameBar.setVisibility(View.GONE);
            mEtPerfectName.setVisibility(View.VISIBLE);
            mGenderBar.setVisibility(View.GONE);
            mTvPerfectGender.setVisibility(View.VISIBLE);
            ((TextView) mLogoutBtn).setText(getString(R.string.complete));
            mSignatureBar.setVisibility(View.GONE);
            mBirthdayBar.setVisibility(View.GONE);
            mAvatarBar.setVisibility(View.GONE);
            mAddPicBar.setVisibility(View.VISIBLE);
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText(R.string.complete);
            mTemplate.setLeftImgVisibility(View.GONE);
        }
        // Reads the typed nickname before saving because register mode keeps it only in the text
        // field; saveAllUserProfile then uploads in either mode.
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewNickname = mEtPerfectName.getText().toString();
                saveAllUserProfile();
            }
        });
    }

    @Override
    public BaseTemplate createTemplate() {
        // Runs before initView needs mTemplate; the title is the same string in both modes.
        mTemplate = new TitleBannerTemplate(getContext(), getString(R.string.perfect_data));
        return mTemplate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The logout button acts only as the completion button in register mode; in manage
            // mode it is hidden and the case does nothing.
            case R.id.logout_btn:
                if (mFromRegister) {
                    mNewNickname = mEtPerfectName.getText().toString();
                    saveAllUserProfile();
                }
                break;

            case R.id.perfect_gender:
                // Register-mode gender choice. The comparison uses the hidden gender row, but
                // saveUserProfile sends nothing in register mode, so the pick is only staged until
                // completion.
                new ListViewDialog(getContext(), getStringArray(R.array.gender_chooser),
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                boolean isChange = true;
                                if (arg2 == 0) {
                                    if (mGenderView.getText().equals(getString(R.string.male)))
                                        isChange = false;

                                    mTvPerfectGender.setTextColor(getColor(R.color.text_color_black02));
                                    mTvPerfectGender.setText(getString(R.string.male));
                                    // Item 0 shows the male label and stages 1; item 1 shows the
                                    // female label and stages 0; any other index leaves the staged
                                    // gender unchanged.
                                    mNewGender = 1;
                                } else if (arg2 == 1) {
                                    if (mGenderView.getText().equals(getString(R.string.female)))
                                        isChange = false;
                                    mTvPerfectGender.setTextColor(getColor(R.color.text_color_black02));
                                    mTvPerfectGender.setText(getString(R.string.female));
                                    mNewGender = 0;
                                }
                                if (isChange) {
                                    saveUserProfile(true);
                                }
                            }
                        }).setTitleText(R.string.gender).show();
                break;
            case R.id.iv_add_pic:
                ((AccountManageActivity) getActivity()).requestTakePhoto(getString(R.string.avatar), ZZTool.genImageName(me), 720, 120, 1,
                        new OutBean.OnPhotoPickerListener() {

                            @Override
                            public void onPhotoPrepared(String path) {
                                // Register mode shows the photo as a rounded bitmap in the
                                // add-picture slot and stages the file; the save call is skipped
                                // in this mode.
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                bitmap = ImageUtil.getRoundedBitmap(bitmap);
                                mIvAddPic.setImageBitmap(bitmap);
                                mNewAvatar = new File(path);
                                saveUserProfile(true);
                            }

                            @Override
                            public void onPhotoPickFailed() {
                                Toast.makeText(getContext(), getString(R.string.hint_record_getimg_fail), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPhotoPickCancel() {

                            }
                        });
                break;

            case R.id.avatar_bar:
                ((AccountManageActivity) getActivity()).requestTakePhoto(getString(R.string.avatar), ZZTool.genImageName(me), 720, 120, 1, new OutBean.OnPhotoPickerListener() {
                    @Override
                    public void onPhotoPrepared(String path) {

                        // Manage mode shows the picked file as the avatar background at once, then
                        // uploads it; on success the file is deleted and saveProfileOk reloads the
                        // server URL into the same view.
                        BitmapDrawable bmpDraw = new BitmapDrawable(getContext().getResources(), path);
                        mAvatarView.setBackgroundDrawable(bmpDraw);
                        mNewAvatar = new File(path);
                        saveUserProfile(true);
                    }

                    @Override
                    public void onPhotoPickFailed() {
                        Toast.makeText(getContext(), getString(R.string.hint_record_getimg_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPhotoPickCancel() {
                    }
                });
                break;
            case R.id.nickname_bar:
                // The nickname row is hidden in register mode, so this dialog is built only for
                // manage mode, and a new one replaces mEditdialog on each open.
                if (!mFromRegister) {
                    mEditdialog = new EditTextDialog(getContext());
                    // Limits input to 20 characters through the dialog's own setting.
                    mEditdialog.setTextLength(20);
                    mEditdialog.setTextOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                            // the nickname must not contain a line break
                            if (arg2 != null && arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                Toast.makeText(getContext(),
                                        getString(R.string.user_name_no_enter),
                                        Toast.LENGTH_SHORT).show();
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    mEditdialog.setDefaultText(mNickNameView.getText())
                            .setTitleText(R.string.nickname).setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {

                        @Override
                        public void onClick() {
                            String newNickname = mEditdialog.getInputText();
                            // A name that isIllegalName rejects is replaced with a fixed name
                            // before the checks below, so it is saved instead of the typed text.
                            if (isIllegalName(newNickname)) {
                                newNickname = "Sherry";
                            }
                            if (!TextUtils.isEmpty(newNickname)) {
                                boolean isChange = true;
                                // An unchanged name just closes the dialog without a request; a
                                // changed one is staged and saved, and the dialog stays open until
                                // saveProfileOk or remains open with an error from
                                // saveProfileFailed.
                                if (mNickNameView.getText().equals(newNickname)) {
                                    isChange = false;
                                }
                                if (isChange) {
                                    mNewNickname = newNickname;
                                    saveUserProfile(true);
                                    if (mFromRegister) {
                                        mEditdialog.dismiss();
                                    }
                                } else {
                                    mEditdialog.dismiss();
                                }

                            } else {
                                // Empty input keeps the dialog open and only shows a toast.
                                Toast.makeText(getContext(),
                                        getString(R.string.user_name_is_empty),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
                }
                break;

            case R.id.gender_bar:
                // Manage-mode gender choice: the row shows the new label at once, and a request
                // goes out only if the label differs from what was shown before.
                new ListViewDialog(getContext(), getStringArray(R.array.gender_chooser),
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                boolean isChange = true;
                                if (arg2 == 0) {
                                    if (mGenderView.getText().equals(getString(R.string.male)))
                                        isChange = false;
                                    mGenderView.setText(getString(R.string.male));
                                    mNewGender = 1;
                                } else if (arg2 == 1) {
                                    if (mGenderView.getText().equals(getString(R.string.female)))
                                        isChange = false;
                                    mGenderView.setText(getString(R.string.female));
                                    mNewGender = 0;
                                }
                                // An index other than 0 or 1 leaves isChange true, so it resends
                                // the current profile unchanged.
                                if (isChange) {
                                    saveUserProfile(true);
                                }

                            }
                        }).setTitleText(R.string.gender).show();
                break;

            case R.id.birthday_bar:
                // Screens narrower than 540, as reported by Tool.getScreenW, get the older date
                // picker; both branches work the same way.
                if (Tool.getScreenW() < 540) {
                    final OldDatePicker datePicker = new OldDatePicker(getContext());
                    // Only text split into exactly three dash-separated parts presets the picker;
                    // the month is lowered by one, so "1990-05-17" gives setTime(1990, 4, 17).
                    // Otherwise the picker keeps its own default.
                    String[] timeString = mBirthdayView.getText().toString().split("-");
                    if (timeString.length == 3) {
                        int year = Integer.valueOf(timeString[0]);
                        int month = Integer.valueOf(timeString[1]);
                        int day = Integer.valueOf(timeString[2]);
                        datePicker.setTime(year, month - 1, day);
                    }
                    datePicker.setTitleText(R.string.birthday).show();
                    datePicker.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {

                        @Override
                        public void onClick() {
                            try {
                                // Formats the picked date the same way as the displayed text, so
                                // an identical date is detected and no request is sent; the view
                                // and staged value are updated either way.
                                String birth = ZZTool.birthday(datePicker.getSelectedDate());
                                boolean isChange = true;
                                if (mBirthdayView.getText().equals(birth)) {
                                    isChange = false;
                                }
                                mBirthdayView.setText(birth);
                                mNewBirthday = datePicker.getSelectedDate();
                                if (isChange) {
                                    saveUserProfile(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    final BeautifulDatePicker picker = new BeautifulDatePicker(getContext());
                    String[] timeString = mBirthdayView.getText().toString().split("-");
                    if (timeString.length == 3) {
                        int year = Integer.valueOf(timeString[0]);
                        int month = Integer.valueOf(timeString[1]);
                        int day = Integer.valueOf(timeString[2]);
                        picker.setTime(year, month - 1, day);
                    }
                    picker.setTitleText(R.string.birthday).show();
                    picker.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {

                        @Override
                        public void onClick() {
                            try {
                                // Same steps as the older picker branch: format, compare with the
                                // shown text, stage, and save only on change.
                                String birth = ZZTool.birthday(picker.getSelectedDate());
                                boolean isChange = true;
                                if (mBirthdayView.getText().equals(birth)) {
                                    isChange = false;
                                }
                                mBirthdayView.setText(birth);
                                mNewBirthday = picker.getSelectedDate();
                                if (isChange) {
                                    saveUserProfile(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                break;

            case R.id.signature_bar:
                final EditTextDialog dialog1 = new EditTextDialog(getContext());
                // The signature dialog closes right after staging, before the save result arrives;
                // an empty input is accepted and stored as an empty signature.
                dialog1.setDefaultText(mSignatureView.getText()).setTitleText(R.string.signature).setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {

                    @Override
                    public void onClick() {
                        String sign = dialog1.getInputText();
                        boolean isChange = true;
                        if (mSignatureView.getText().equals(sign)) {
                            isChange = false;
                        }
                        mSignatureView.setText(sign);
                        mNewSignature = sign;
                        if (isChange) {
                            saveUserProfile(true);
                        }
                        dialog1.dismiss();
                    }
                }).show();

                break;
            case R.id.modify_psw_btn:
                Intent intent = new Intent(getContext(), ModifyPswActivity.class);
                // Tells the password screen it was opened from manage mode, using the same key as
                // this page's intent.
                intent.putExtra(KEY_FROM, FROM_MANAGE);
                getContext().startActivity(intent);
                break;
        }
    }


    /**
     * Returns true only when the name contains the first fixed phrase together with at least one
     * of the other two; either part alone passes.
     */
    private boolean isIllegalName(String newNickname) {
        boolean isIllegal = false;
        if (newNickname.contains("淘宝") &&
                (newNickname.contains("招聘") || newNickname.contains("兼职"))) {
            isIllegal = true;
        }
        return isIllegal;
    }

    /**
     * Completion path for register mode: always shows the loading dialog and uploads, whatever
     * mFromRegister is.
     */
    private void saveAllUserProfile() {
        mLoadingDialog.show();
        editInfo();

    }

    /**
     * Uploads only in manage mode; in register mode it returns without a request, so edits wait
     * for saveAllUserProfile.
     */
    private void saveUserProfile(boolean isShowLoading) {
        if (!mFromRegister) {
            if (isShowLoading) {
                mLoadingDialog.show();

            }
            editInfo();

        }
    }

    /**
     * With animation, the text stays INVISIBLE while the slide-in runs, becomes VISIBLE at its
     * end, and hides itself with animation 2500 ms later.
     */
    public void showErrorText(String msg, boolean withAnimation) {
        mErrorText.setText(msg);
        if (withAnimation) {
            Animation translateDown = AnimationUtils.loadAnimation(getContext(), R.anim.translate_top_in);
            mErrorText.setVisibility(View.INVISIBLE);

            translateDown.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    mErrorText.setVisibility(View.VISIBLE);
                    mErrorText.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            hideErrorText(true);
                        }
                    }, 2500);
                }
            });
            mErrorText.startAnimation(translateDown);
        } else {
            mErrorText.setVisibility(View.VISIBLE);
        }

    }

    public void hideErrorText(boolean withAnimation) {
        // The slide-out runs only if the view is currently shown; otherwise it just becomes
        // INVISIBLE, which keeps its space in the layout.
        if (withAnimation && mErrorText.isShown()) {
            Animation translateDown = AnimationUtils.loadAnimation(getContext(), R.anim.translate_top_out);
            // Kept visible while the slide-out plays and set INVISIBLE when the animation ends.
            mErrorText.setVisibility(View.VISIBLE);
            translateDown.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    mErrorText.setVisibility(View.INVISIBLE);
                }
            });
            mErrorText.startAnimation(translateDown);

        } else {
            mErrorText.setVisibility(View.INVISIBLE);

        }
    }
}
