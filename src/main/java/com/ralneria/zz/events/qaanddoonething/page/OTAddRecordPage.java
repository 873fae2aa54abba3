/*
 * Drives the screen for writing one check-in record: a text note with inline emoticons, an
 * optional picture and a sync toggle. The picture comes from the photo picker callback, from the
 * gallery edit screen or from a mind note passed in the intent. It is tracked in two shared
 * fields: mImgFile is the file that gets sent, and mCropImageData holds the crop and original
 * paths. Sending, cancelling and nested result screens all end in setResult plus finish on the
 * host activity, with a CheckInParams under "check_in_params". createTemplate must set
 * bannerTemplate before initView and initOthers use it.
 */
package com.ralneria.zz.events.qaanddoonething.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.events.fightingactivity.page.ACTRecordPage;
import com.ralneria.zz.events.qaanddoonething.activity.OTAddRecordActivity;
import com.ralneria.zz.events.qaanddoonething.template.QDTitleBannerTemplate;
import com.ralneria.zz.fragment.checkin.RecordPullLayout;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.page.checkin.pic.ActivityGallery;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.FileTool;
import com.ralneria.zz.util.OutBean;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.view.KeyboardListenRelativeLayout;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

public class OTAddRecordPage extends BasePage implements View.OnClickListener {
    private static final String TAG = ACTRecordPage.class.getSimpleName();

    public static final String EXTRA_HABIT_STRING = "extra_habit_string";
    /**
     * Read as a long with default 0 and copied into the CheckInParams of every result this page
     * returns, whether success or cancel.
     */
    public static final String EXTRA_HABIT_CHECKIN_ID = "extra_habit_checkin_id";
    /**
     * Holds a serialized MindNote that MindNote.fromString parses in initView to prefill the note
     * and picture.
     */
    public static final String EXTRA_MIND_NOTE = "extra_mind_note";
    /**
     * When this int extra equals 1, removing the picture only drops the reference. Any other
     * value, including the default 0, deletes the picture file through deleteTempFile.
     */
    public static final String EXTRA_FORM_WHERE = "extra_from_where";

    /**
     * Both codes are posted through sendMessageToPage and handled in handleMessage, so finishing
     * happens on the page's message path rather than inside the click listener.
     */
    private static final int MSG_RECORED_NOTE_SUCC = 0x8001;
    private static final int MSG_RECORED_NOTE_CANCEL = 0x8002;
    public static final int MSG_PLATVALID_FAIL = 0x8006;
    /**
     * The result codes are passed to setResult: the success code with note, picture and crop data,
     * and the failed code with only the check-in id.
     */
    public static final int RECORD_REQUEST_CODE = 32775;
    public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 32776;
    public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 32777;
    /**
     * Request code for the gallery edit screen. 101 is accepted as a result code from any request
     * in onActivityResult.
     */
    private static final int KEY_EDIT_FOR_EDIT_PIC = 100;
    public static final int KEY_EDIT_FOR_EDIT_RESULT = 101;

    private QDTitleBannerTemplate bannerTemplate;

    private RecordPullLayout mPulllayout;
    private LoadingDialog mLoadingDialog;
    private ImageView mImgAdd;
    private RelativeLayout mImgLayout;
    private TextView mImgAddText;
    private EditText mAddNoteView;
    private ImageView mImgPreview;
    /**
     * Null means the record has no picture. Send needs this or a non-blank note, and back only
     * skips the confirm dialog when this is null and the note is blank.
     */
    private File mImgFile = null;
    private InputMethodManager mInputManager;   // 软键盘管理类
    private ViewPagerExpression expressionContainer;
    private ImageView iv_weibo_normal;
    private ImageView iv_weibo_checked;
    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;
    private RelativeLayout mllEmotions;
    private ImageView iv_delete_note_pic;
    private LinearLayout mLlClick2EditPic;
    /**
     * Crop and original paths of the current picture, returned under the "data" extra on success.
     * Set by the picker and by edit results, cleared by deleteNotePic.
     */
    private CropImageData mCropImageData;

    public OTAddRecordPage(Context context) {
        super(context);
    }

    @Override
    public BaseTemplate createTemplate() {
        bannerTemplate = new QDTitleBannerTemplate(getContext(),getString(R.string.cancel));
        bannerTemplate.setLeftImgVisibility(View.GONE);
        bannerTemplate.setRightMoreImgVisibility(View.GONE);
        bannerTemplate.setLeftTextColor(getColor(R.color.text_color_black02));
        // The right text starts in the divider color and is recolored by the text watcher as
        // content appears.
        bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
        return bannerTemplate;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // On success the page returns its data and finishes. On cancel it only hides the loading
        // dialog if showing and toasts, so the page stays open. The public fail code resets the
        // sync toggle to unchecked.
        switch (msg.what) {
            case MSG_RECORED_NOTE_SUCC:
                backToCheckInPage(true);
                break;
            case MSG_RECORED_NOTE_CANCEL:
                if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(getContext(), getString(R.string.hint_record_note_failed), Toast.LENGTH_SHORT).show();
                break;
            case MSG_PLATVALID_FAIL:
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
    }

    @Override
    public View createView() {
        return inflateView(R.layout.act_activity_record,null);
    }

    @Override
    public void initView() {
        // Turns the right banner text into the send button, whose click handler is attached in
        // initOthers.
        bannerTemplate.setRightText(getString(R.string.send));
        mInputManager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        mLoadingDialog = new LoadingDialog(getContext());

        mImgLayout = (RelativeLayout) findViewById(R.id.ll_checkin_img);
        mImgPreview = (ImageView) findViewById(R.id.view_checkin_img_preview);
        mImgAdd = (ImageView) findViewById(R.id.view_checkin_img);
        mImgAddText = (TextView) findViewById(R.id.tv_checkin_img_add);
        mAddNoteView = (EditText) findViewById(R.id.et_add_checkin_note);
        mPulllayout = (RecordPullLayout) findViewById(R.id.pulllayout);
        expressionContainer = (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        iv_weibo_normal = (ImageView) findViewById(R.id.btn_sync_weibo_normal);
        iv_weibo_checked = (ImageView) findViewById(R.id.btn_sync_weibo_checked);
        mllEmotions = (RelativeLayout) findViewById(R.id.iv_emothicons);

        iv_delete_note_pic = (ImageView) findViewById(R.id.iv_delete_note_pic);
        mLlClick2EditPic = (LinearLayout) findViewById(R.id.ll_click_2_edit_pic);

        // add data
        String mindNoteString = getIntent().getStringExtra(EXTRA_MIND_NOTE);
        // Prefill runs only when the mind note extra is non-empty. Smileys in the note are
        // rendered at text size divided by 1.05; for example, 21 px text gives 20 px images.
        if (!TextUtils.isEmpty(mindNoteString)) {
            MindNote mindNote = MindNote.fromString(mindNoteString);
            if (TextUtils.isEmpty(mindNote.getNote())) {
                mAddNoteView.setText("");
            } else {
                mAddNoteView.setText(SmileyParser.replace(mindNote.getNote(),mAddNoteView.getTextSize()/(float)1.05));
            }
            // getPicSmall is used as a local file path for both the preview and mImgFile, so
            // sending unchanged returns that same path.
            if (!TextUtils.isEmpty(mindNote.getPicSmall())){
                mImgAddText.setVisibility(View.GONE);
                mImgLayout.setBackgroundResource(0);
                mImgPreview.setVisibility(View.VISIBLE);
                mImgAdd.setVisibility(View.GONE);
                mImgPreview.setImageDrawable(new BitmapDrawable(getContext().getResources(), mindNote.getPicSmall()));
                mImgFile = new File(mindNote.getPicSmall());
            }
        }
    }

    @Override
    public void initOthers() {
        bannerTemplate.setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before validating. The check trims the note, so a note of
                // only spaces with no picture shows the hint and sends nothing.
                setKeyboardVisibility(View.INVISIBLE);
                String tempCheckIn = getNote();
                tempCheckIn = getNote();
                tempCheckIn = tempCheckIn.trim();
                if (mImgFile == null && TextUtils.isEmpty(tempCheckIn)) {
                    Toast.makeText(getContext(), getString(R.string.hint_add_img_or_note), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The note later sent by backToCheckInPage is read again untrimmed, so leading and
                // trailing spaces are kept in the result.
                sendMessageToPage(MSG_RECORED_NOTE_SUCC);
            }
        });
        bannerTemplate.setOnLeftTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mImgLayout.setOnClickListener(this);
        mAddNoteView.setOnClickListener(this);
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        iv_weibo_normal.setOnClickListener(this);
        iv_weibo_checked.setOnClickListener(this);
        iv_delete_note_pic.setOnClickListener(this);
        mLlClick2EditPic.setOnClickListener(this);
        // While the finger is down, the parent is asked not to intercept touches so the note can
        // scroll. On move it may intercept again unless the note is taller than 110 dp. Up and
        // cancel release it. Returning false keeps the EditText's own handling.
        mAddNoteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int h = view.getHeight();
                        if (h > ZZTool.dip2px(110)) {
                            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {
            @Override
            public void onGridClick(boolean isBigExpression, String keyStr) {
                try {
                    // Inserts the chosen emoticon, converted with the same 1.05 size ratio, at the
                    // selection start. The delete key instead removes text before the cursor.
                    int startIndex = mAddNoteView.getSelectionStart();
                    if (keyStr != SmileyParser.DELETE_EXPRESSION) {
                        mAddNoteView.getEditableText().insert(startIndex, SmileyParser.replace(keyStr,mAddNoteView.getTextSize()/(float)1.05));
                    } else {
                        String body = mAddNoteView.getText().toString();
                        if (!TextUtils.isEmpty(body) && startIndex > 0) {
                            String tempStr = body.substring(0, startIndex);
                            int i = tempStr.lastIndexOf("[");//取得字符串中最后一个"["
                            int j = tempStr.lastIndexOf("]");//取得字符串中最后一个"]"
                            // A whole emoticon is removed only when the text just before the
                            // cursor ends in "]" and the span from the last "[" is a known key.
                            // For example, with "hi[ab]" and the cursor at 6, i is 2 and j is 5,
                            // so "[ab]" is deleted if it is a key. Otherwise a single character is
                            // deleted.
                            if (i != -1 && j == startIndex - 1) {
                                //最后一个"["在"]"前面
                                CharSequence cs = tempStr.substring(i, startIndex);
                                if (SmileyParser.containsKey(cs.toString())) {
                                    //删除最后一个匹配表情
                                    mAddNoteView.getEditableText().delete(i, startIndex);
                                } else {
                                    //删除一个字符
                                    mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                                }
                            } else {
                                //删除一个字符
                                mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        View bottomLayout = findViewById(R.id.fl_bottom);
        Drawable d = bottomLayout.getBackground();
        // Makes the bottom bar background fully opaque.
        d.setAlpha(255);

        mPulllayout.hideTopLayout();

        // 监听文本框输入设置发送按钮颜色显示
        mAddNoteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text, or a picture when the text is empty, blocks the pull layout from
                // closing and colors send with m1. With neither, the layout may close and send
                // turns back to grey.
                if (s.length() > 0) {
                    mPulllayout.setCanClose(false);
                    bannerTemplate.setRightTextColor(getColor(R.color.m1));
                } else {
                    if(mImgFile !=null){
                        mPulllayout.setCanClose(false);
                        bannerTemplate.setRightTextColor(getColor(R.color.m1));
                    }else{
                        mPulllayout.setCanClose(true);
                        bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
        relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                // In any other keyboard state the emoticon bar stays only while the emoticon
                // picker is toggled on, so closing the keyboard to show emoticons keeps the bar
                // visible.
                if (state == -3) {// 软键盘弹起
                    mllEmotions.setVisibility(View.VISIBLE);
                } else {
                    if (iv_emoticons_checked.getVisibility() == View.VISIBLE) {
                        mllEmotions.setVisibility(View.VISIBLE);
                    } else {
                        mllEmotions.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the note switches back from the emoticon panel to typing mode.
            case R.id.et_add_checkin_note:
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                break;

            case R.id.ll_checkin_img: // 添加打卡图片
                setKeyboardVisibility(View.INVISIBLE);
                // Without a picture this opens the photo picker. With one it opens the edit screen
                // and raises the edit-hint counter, which stops counting at 7.
                if (mImgFile == null) {
                    choosePic();
                }else{
                    startEditPicActivity();
                    int show = UserGuideStore.getClickForEditPicCount();
                    if (show < 7) {
                        UserGuideStore.setShowClickForEditPic(++show);
                    }
                }
                break;

            case R.id.ll_click_2_edit_pic:
                int show = UserGuideStore.getClickForEditPicCount();
                if (show < 7) {
                    UserGuideStore.setShowClickForEditPic(++show);
                }

                if (mImgFile == null) {
                    choosePic();
                }else{
                    startEditPicActivity();
                }
                break;
            // The send color is reset here from the remaining text after the picture is removed.
            case R.id.iv_delete_note_pic: // 去除打卡图片
                deleteNotePic();
                if (mAddNoteView.getText().toString().trim().length() > 0) {
                    bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                } else {
                    bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
                }
                break;
            // Only the visibility of the checked icon matters. backToCheckInPage sends 1 when it
            // is shown and 0 otherwise. Unchecking also clears the stored share preference.
            case R.id.btn_sync_weibo_normal:
                iv_weibo_normal.setVisibility(View.INVISIBLE);
                iv_weibo_checked.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_sync_weibo_checked:
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                UserGuideStore.setHasCheckinShareWeibo(false);
                break;
            case R.id.iv_emoticons_normal:
                iv_emoticons_normal.setVisibility(View.INVISIBLE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                setKeyboardVisibility(View.INVISIBLE);
                // The panel appears 100 ms after the hide-keyboard request rather than in the same
                // step.
                iv_emoticons_checked.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expressionContainer.setVisibility(View.VISIBLE);
                    }
                }, 100);
                break;
            case R.id.iv_emoticons_checked:
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                setKeyboardVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    /**
     * True once the edit-hint counter has reached 7, after which onResume keeps the hint hidden.
     */
    public boolean hasShowClickForEditPic(){
        int show = UserGuideStore.getClickForEditPicCount();
        return show >= 7;
    }

    /**
     * Passes the original path under "intput_path" and, only for cropped data, the cropped path
     * under "intput_samll_path". These key spellings must match what the gallery reads. Without
     * crop data, the current file path is sent instead. The result returns with request code 100.
     */
    private void startEditPicActivity(){
        Intent intent = new Intent(getActivity(), ActivityGallery.class);
        if(mCropImageData != null ){
            if(mCropImageData.isCrop()){
                intent.putExtra("intput_samll_path",mCropImageData.getCropPath());
            }
            intent.putExtra("intput_path",mCropImageData.getOrgPath());
        }else{
            intent.putExtra("intput_path",mImgFile.getAbsolutePath());
        }
        getActivity().startActivityForResult(intent, KEY_EDIT_FOR_EDIT_PIC);
        getActivity().overridePendingTransition(R.anim.zoom_in_delay, R.anim.no_anim);

    }

    @Override
    public void onBackPressed() {
        // An empty note with no picture cancels at once. Otherwise a dialog asks first, and only
        // its right button cancels and finishes.
        super.onBackPressed();
        setKeyboardVisibility(View.INVISIBLE);
        if(TextUtils.isEmpty(mAddNoteView.getText().toString().trim()) && mImgFile == null){
            backToCheckInPage(false);
        }else{
            new TextViewDialog(getContext()).setContentText(
                    getString(R.string.quit_record_hint)).setTitleText(R.string.quit_record_sure).setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                @Override
                public void onClick() {
                    backToCheckInPage(false);
                }
            }).show();
        }
    }

    /**
     * 显式或者影藏软键盘
     *
     * @param visibility 软键盘
     */
    private void setKeyboardVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            mInputManager.showSoftInput(mAddNoteView, InputMethodManager.SHOW_FORCED);
        } else {
            mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0);
        }
    }

    /**
     * On success, shows the preview, records the file, stores the decoded bitmap under the key
     * from url2FilePath and shows the delete button. It then sets crop data with both paths equal
     * to the picked file and crop true, so deleteNotePic will also delete that file.
     */
    public final OutBean.OnPhotoPickerListener onPhotoPickerListener = new OutBean.OnPhotoPickerListener() {
        @Override
        public void onPhotoPrepared(String f) {
            mImgAddText.setVisibility(View.GONE);
            mImgLayout.setBackgroundResource(0);
            mImgPreview.setVisibility(View.VISIBLE);
            mImgAdd.setVisibility(View.GONE);
            mImgPreview.setImageDrawable(new BitmapDrawable(getContext().getResources(), f));
            mImgFile = new File(f);
            ImageUtil.storeBitmap(ImageLoader.url2FilePath(f), BitmapFactory.decodeFile(f), false);
            iv_delete_note_pic.setVisibility(View.VISIBLE);
            if(mImgFile !=null){
                mPulllayout.setCanClose(false);
                bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
            }else{
                if(mImgAddText.getText().toString().length()>0){
                    mPulllayout.setCanClose(false);
                    bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                }else{
                    mPulllayout.setCanClose(true);
                    bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
                }

            }
            mCropImageData = new CropImageData();
            mCropImageData.setCrop(true);
            mCropImageData.setCropPath(f);
            mCropImageData.setOrgPath(f);
        }

        @Override
        public void onPhotoPickFailed() {
            // On failure, restores the empty picture layout and clears mImgFile but leaves
            // mCropImageData as it was.
            Toast.makeText(getContext(), getString(R.string.hint_record_getimg_fail), Toast.LENGTH_SHORT).show();
            mImgPreview.setVisibility(View.GONE);
            mImgAdd.setVisibility(View.VISIBLE);
            mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
            mImgAddText.setVisibility(View.VISIBLE);
            mImgFile = null;
        }

        @Override
        public void onPhotoPickCancel() {
        }

    };

    /**
     * Names the new photo with the current milliseconds and asks for the screen width. The cast
     * requires the host activity to be OTAddRecordActivity and throws ClassCastException
     * otherwise.
     */
    protected void choosePic() {
        ((OTAddRecordActivity) getActivity()).requestTakePhotoNew((System.currentTimeMillis()) + ".jpg", Tool.getScreenW(), 80, onPhotoPickerListener);
    }

    /**
     * 获取编辑的记录
     */
    private String getNote() {
        // Returns the raw editor text, including smiley key text and surrounding spaces.
        return mAddNoteView.getText().toString();
    }

    /**
     * 跳转到打卡
     *
     * @param isRecord true for record succ, false for record cancel.
     */
    private void backToCheckInPage(boolean isRecord) {
        // The cancel path returns only the check-in id. The success path adds the note, the
        // picture path or null, and the sync flag.
        Intent intent = new Intent();
        CheckInParams params = new CheckInParams();
        params.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0));
        if (!isRecord) {
            intent.putExtra("check_in_params", params);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, intent);
        } else {
            params.setNote(getNote());
            params.setImgPath(mImgFile == null ? null : mImgFile.getAbsolutePath());
            params.setCheckInSync(iv_weibo_checked.isShown() ? 1 : 0);
            intent.putExtra("check_in_params", params);
            // The "data" extra is always present on success, with an empty CropImageData when no
            // picture was chosen, so the caller can read it without a null check.
            if(mCropImageData != null){
                intent.putExtra("data",mCropImageData);
            }else{
                mCropImageData = new CropImageData();
                intent.putExtra("data",mCropImageData);
            }
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
        }
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A delete result from the photo editor removes the picture as if the delete button were
        // pressed.
        if (requestCode == PhotoEditorPage.REQUEST_CODE && resultCode == PhotoEditorPage.RESULT_CODE_DELETE) {
            deleteNotePic();
        }

        // For this nested request, result 32773 with params forwards them as a success, with the
        // id replaced by this page's id and crop data built from the image path. Missing params
        // only toasts and keeps the page open. Any other result cancels and finishes.
        if (requestCode == 32772) {
            if (resultCode == 32773) {
                CheckInParams params = data.getParcelableExtra("check_in_params");
                if (params != null){
                    params.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0));
                    Intent intent = new Intent();
                    intent.putExtra("check_in_params", params);
                    CropImageData cropImageData = new CropImageData();

                    cropImageData.setCropPath(params.getImgPath());
                    cropImageData.setOrgPath(params.getImgPath());
                    if(cropImageData != null){
                        intent.putExtra("data",cropImageData);
                    }
                    getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
                    getActivity().finish();
                }else{
                    Toast.makeText(getContext(),"记录出现异常，请重新记录！",Toast.LENGTH_LONG).show();
                }
            } else {
                backToCheckInPage(false);
            }
        }
        // Result 101 from any request, or RESULT_OK from the gallery edit, replaces the crop data.
        // The crop path then becomes the preview and the file that gets sent, and the bitmap is
        // stored as in the picker callback.
        if(resultCode == KEY_EDIT_FOR_EDIT_RESULT || (requestCode == KEY_EDIT_FOR_EDIT_PIC && resultCode == getActivity().RESULT_OK)){
            mCropImageData = (CropImageData) data.getParcelableExtra("data");
            if(mCropImageData != null){

                String path = mCropImageData.getCropPath();
                mImgAddText.setVisibility(View.GONE);
                mImgLayout.setBackgroundResource(0);
                mImgPreview.setVisibility(View.VISIBLE);
                mImgAdd.setVisibility(View.GONE);
                mImgPreview.setImageDrawable(new BitmapDrawable(getContext().getResources(), path));
                mImgFile = new File(path);
                ImageUtil.storeBitmap(ImageLoader.url2FilePath(path), BitmapFactory.decodeFile(path), false);
                iv_delete_note_pic.setVisibility(View.VISIBLE);
                if(mImgFile !=null){
                    mPulllayout.setCanClose(false);
                    bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                }else{
                    if(mImgAddText.getText().toString().length()>0){
                        mPulllayout.setCanClose(false);
                        bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                    }else{
                        mPulllayout.setCanClose(true);
                        bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
                    }

                }
            }else{
                // With no crop data returned, the picture layout is reset and mImgFile cleared,
                // but the delete button's visibility is left unchanged.
                Toast.makeText(getContext(),"图片编辑失败！",Toast.LENGTH_LONG).show();
                mImgPreview.setVisibility(View.GONE);
                mImgAdd.setVisibility(View.VISIBLE);
                mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
                mImgAddText.setVisibility(View.VISIBLE);
                mImgFile = null;
            }
        }
    }

    /**
     * 删除记录中的图片。操作包括：重置布局及删除临时生成的文件
     */
    private void deleteNotePic() {
        // Layout is reset first. The file is then deleted or only dropped depending on
        // EXTRA_FORM_WHERE, and closability is computed from the remaining mImgFile and note text.
        mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
        mImgPreview.setVisibility(View.GONE);
        mImgAddText.setVisibility(View.VISIBLE);
        mImgAdd.setVisibility(View.VISIBLE);
        if (getIntent().getIntExtra(EXTRA_FORM_WHERE, 0) != 1) {
            deleteTempFile();
        } else {
            if (mImgFile != null && mImgFile.exists()) {
                mImgFile = null;
            }
        }
        if(mImgFile !=null){
            mPulllayout.setCanClose(false);
        }else{
            if(mAddNoteView.getText().toString().length()>0){
                mPulllayout.setCanClose(false);
            }else {
                mPulllayout.setCanClose(true);
            }
        }
        // Cropped data owns its files: both the original and the cropped path are deleted if
        // present, and a media scan is requested for each path. Uncropped data is just dropped.
        if(mCropImageData != null ){
            if(mCropImageData.isCrop()){
                String  path = mCropImageData.getOrgPath();
                if(!TextUtils.isEmpty(path)){
                    File f = new File(path);
                    if(f.exists()){
                        f.delete();
                        FileTool.requestScanFileForAdd(getContext(), path);
                    }
                }

                path = mCropImageData.getCropPath();
                if(!TextUtils.isEmpty(path)){
                    File f = new File(path);
                    if(f.exists()){
                        f.delete();
                        FileTool.requestScanFileForAdd(getContext(), path);
                    }
                }
            }
            mCropImageData = null;
        }

        // Hiding the delete button and the edit hint leaves the empty layout ready for choosePic
        // on the next tap.
        iv_delete_note_pic.setVisibility(View.GONE);
        if( mLlClick2EditPic != null){
            mLlClick2EditPic.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing when there is no file or it no longer exists. Otherwise it deletes the file,
     * clears the reference and requests a media scan of the camera directory.
     */
    private void deleteTempFile() {
        if (mImgFile != null && mImgFile.exists()) {
            mImgFile.delete();
            mImgFile = null;
            FileTool.requestScanFileForAdd(getContext(), ZZConf.STORAGE_PATH_CAMERA);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(hasShowClickForEditPic() || mImgFile == null){
            if( mLlClick2EditPic != null){
                mLlClick2EditPic.setVisibility(View.GONE);
            }
        }else{
            if( mLlClick2EditPic != null){
                mLlClick2EditPic.setVisibility(View.VISIBLE);
            }
        }
    }
}
