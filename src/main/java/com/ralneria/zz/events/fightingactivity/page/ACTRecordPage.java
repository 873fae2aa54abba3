/*
 * Runs the screen where a user writes a check-in note, optionally attaches and edits a photo,
 * inserts emoticons and ticks Weibo sync, then hands the result back to the calling activity. The
 * banner built in createTemplate must exist before initView and initOthers, which set its text and
 * wire its buttons; initView also binds views and prefills from a MindNote extra. mImgFile,
 * mCropImageData and the note text are the shared state: the photo picker and the image editor set
 * them, deleteNotePic clears them, and they decide the send button colour and whether the pull
 * layout may close. Sending posts a message to the page's own handler, which packs CheckInParams
 * and crop data into the activity result and finishes. initTool hosts a plank timer fragment whose
 * result returns through RecordToolResultActivity into onActivityResult, which can also finish
 * with a record.
 */
package com.ralneria.zz.events.fightingactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.activity.checkin.RecordToolResultActivity;
import com.ralneria.zz.api.ToolAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.events.fightingactivity.activity.ACTRecordActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.fragment.checkin.PlankFragment;
import com.ralneria.zz.fragment.checkin.RecordPullLayout;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.page.checkin.ToolsResultPage;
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
import com.ralneria.zz.widget.dialog.GuideDialog;
import com.ralneria.zz.widget.dialog.GuideDialogData;
import com.ralneria.zz.widget.view.KeyboardListenRelativeLayout;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

/**
 * Every bound view's click comes through the one onClick switch keyed by view id; the banner
 * buttons, touch, text, emoticon and keyboard events get their own listeners in initOthers.
 */
public class ACTRecordPage extends BasePage implements View.OnClickListener {

    private static final String TAG = ACTRecordPage.class.getSimpleName();

    /**************
     * 页面常量
     **************/
    // message
    private static final int MSG_RECORED_NOTE_SUCC = 0x8001;
    /**
     * On this code the handler dismisses the loading dialog if it is showing and toasts a failure.
     */
    private static final int MSG_RECORED_NOTE_CANCEL = 0x8002;
    /**
     * Handled by showing the unlock dialog only the first time, then adding the pull-down guide
     * into the tool_guide container.
     */
    public static final int MSG_TOOL_UNLOCK = 0x8003;
    /**
     * Posted from the Weibo authorisation listener so the sync checkbox is reset inside
     * handleMessage rather than inside the callback.
     */
    public static final int MSG_PLATVALID_FAIL = 0x8006;

    /******************
     * 页面之间传递参数常量
     *******************/
    public static final int RECORD_REQUEST_CODE = 0x8007;
    /**
     * Result codes set on the host activity: the SUCC one carries note, picture and crop data, the
     * FAILED one only the check-in id.
     */
    public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0x8008;
    public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0x8009;

    /******************
     * intent extra key
     *******************/
    public static final String EXTRA_FORM_WHERE = "extra_from_where";
    /**
     * Read as a long with default 0; it is copied into every CheckInParams this page returns and
     * is passed to the timer API.
     */
    public static final String EXTRA_HABIT_CHECKIN_ID = "extra_habit_checkin_id";
    public static final String EXTRA_HABIT_STRING = "extra_habit_string";
    /**
     * Holds a string that MindNote.fromString parses in initView to prefill the note text and the
     * small picture.
     */
    public static final String EXTRA_MIND_NOTE = "extra_mind_note";

    private RelativeLayout mllEmotions;
    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;
    private ImageView iv_weibo_normal;
    private ImageView iv_weibo_checked;
    private ImageView iv_delete_note_pic;
    /**
     * The picture attached to the note, or null for none; it drives send validation, pull layout
     * closing and the image path in the result.
     */
    private File mImgFile = null;
    private EditText mAddNoteView;
    private ImageView mImgPreview;
    private ImageView mImgAdd;
    private TextView mImgAddText;
    private RelativeLayout mImgLayout;
    private ACTTitleBannerTemplate bannerTemplate;
    private LinearLayout mLlClick2EditPic;

    private InputMethodManager mInputManager;
    /**
     * setCanClose is true only while there is neither note text nor a picture, so content on the
     * page blocks closing the pull layout.
     */
    private RecordPullLayout mPulllayout;

    /**
     * Set only by the two-argument constructor; initTool and the timer branch of onBackPressed use
     * its fragment manager, so those paths need that constructor.
     */
    private ACTRecordActivity mParent;

    /**
     * Holds the arrow animators started by createGuideView; they are cancelled and the list
     * cleared when the guide fades out or leaves the window.
     */
    private final List<ObjectAnimator> mGuideAnimators = new ArrayList<>();

    private ViewPagerExpression expressionContainer;

    public ACTRecordPage(Context context) {
        super(context);
    }

    public ACTRecordPage(Context context, ACTRecordActivity parent) {
        super(context);
        this.mParent = parent;
    }

    @Override
    public BaseTemplate createTemplate() {
        // The right text starts in the divider colour, which this page uses as the disabled look
        // for send until there is a note or a picture.
        bannerTemplate = new ACTTitleBannerTemplate(getContext(), getString(R.string.cancel));
        bannerTemplate.setLeftImgVisibility(View.GONE);
        bannerTemplate.setRightMoreImgVisibility(View.GONE);
        bannerTemplate.setLeftTextColor(getColor(R.color.text_color_black02));
        bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
        return bannerTemplate;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Reached from the send button; finishes the activity with the note as a success
            // result.
            case MSG_RECORED_NOTE_SUCC: {
                backToCheckInPage(true);
                break;
            }
            case MSG_RECORED_NOTE_CANCEL: {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(getContext(), getString(R.string.hint_record_note_failed), Toast.LENGTH_SHORT).show();
                break;
            }
            case MSG_TOOL_UNLOCK: {
                // The flag persists, so the unlock dialog appears once; the guide view is added
                // after that dialog is dismissed, or at once when it was shown before, and each
                // such message adds another guide view.
                if (!StaticDataStore.getHasShowUnlockTool()) {
                    List<GuideDialogData> listData = new ArrayList<>();
                    listData.add(new GuideDialogData(R.drawable.plank_tool_unlock, getString(R.string.plank_dialog_unlock)));
                    GuideDialog guideDialog = new GuideDialog(getActivity(), listData);
                    guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            RelativeLayout rootView = (RelativeLayout)findViewById(R.id.tool_guide);
                            rootView.addView(createGuideView());
                        }
                    });
                    guideDialog.showWithAnimation(R.style.dialogWindowAnimZoom);
                    // The flag is stored as soon as the dialog is shown, not when it is dismissed.
                    StaticDataStore.setHasShowUnlockTool(true);
                } else {
                    RelativeLayout rootView = (RelativeLayout)findViewById(R.id.tool_guide);
                    rootView.addView(createGuideView());
                }
                break;
            }
            case MSG_PLATVALID_FAIL: {
                // Puts the Weibo toggle back to unticked after an authorisation error or cancel.
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
    }

    @Override
    public View createView() {
        // The ids looked up in initView and initOthers all come from this inflated layout.
        return inflateView(R.layout.act_activity_record, null);
    }

    @Override
    public void initView() {
        // 发送
        bannerTemplate.setRightText(getString(R.string.send));
        // mLoadingDialog is created here so the cancel message can test and dismiss it later.
        mInputManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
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
        mllEmotions = (RelativeLayout)findViewById(R.id.iv_emothicons);
        iv_delete_note_pic = (ImageView) findViewById(R.id.iv_delete_note_pic);
        mLlClick2EditPic = (LinearLayout) findViewById(R.id.ll_click_2_edit_pic);

        String mindNoteString = getIntent().getStringExtra(EXTRA_MIND_NOTE);
        if (!TextUtils.isEmpty(mindNoteString)) {
            // A note string that is empty after parsing leaves the field empty; otherwise emoticon
            // codes are turned into images.
            MindNote mindNote = MindNote.fromString(mindNoteString);
            if (TextUtils.isEmpty(mindNote.getNote())) {
                mAddNoteView.setText("");
            } else {
                // Dividing the text size by 1.05 matches the emoticon insertion listener, so
                // prefilled and newly inserted emoticons render the same size; for example a 42px
                // text size gives 40px images.
                mAddNoteView.setText(SmileyParser.replace(mindNote.getNote(), (mAddNoteView.getTextSize()/1.05f)));
            }
            // A prefilled picture sets mImgFile but leaves mCropImageData null, so
            // startEditPicActivity then passes the file path itself to the editor.
            if (!TextUtils.isEmpty(mindNote.getPicSmall())) {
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
                // The keyboard is hidden before validating so it does not stay up over the toast
                // or the finishing activity.
                setKeyboardVisibility(View.INVISIBLE);

                String note = getNote();
                // Validation uses the trimmed note, so a note of only spaces with no picture
                // counts as empty and only shows the hint toast.
                String checkInNote = getNote().trim();
                if (mImgFile == null && TextUtils.isEmpty(checkInNote)) {
                    Toast.makeText(getContext(), getString(R.string.hint_add_img_or_note), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Success goes through the page's message queue rather than calling
                    // backToCheckInPage directly, so the analytics event below is logged before
                    // the activity finishes.
                    sendMessageToPage(MSG_RECORED_NOTE_SUCC);
                    if (mImgFile == null) {
                        // if there is no image, the CHECKIN TYPE is TEXT_ONLY
                        MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_TEXT_ONLY");
                    } else if (TextUtils.isEmpty(note)) {
                        // if there is no note, the CHECKIN TYPE is PIC_ONLY
                        MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_ONLY");
                    } else {
                        // if upper two condition CHECKIN TYPE is PIC_AND_TEXT
                        MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_AND_TEXT");
                    }
                }
            }
        });
        // 返回
        bannerTemplate.setOnLeftTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel text behaves exactly like the hardware back key.
                onBackPressed();
            }
        });
        // 选择照片
        mImgLayout.setOnClickListener(this);
        // 输入框
        mAddNoteView.setOnClickListener(this);
        // 表情按钮
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        // 同步到微博按钮
        iv_weibo_normal.setOnClickListener(this);
        iv_weibo_checked.setOnClickListener(this);
        // 删除图片
        iv_delete_note_pic.setOnClickListener(this);
        mLlClick2EditPic.setOnClickListener(this);

        // 解决当输入笔记在scrollview中滑动的时候和scrollview滑动冲突
        mAddNoteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While moving, the parent is kept from intercepting only when the note
                        // field is taller than 110dp and so can scroll itself; a shorter field
                        // lets the scroll view take the gesture.
                        int h = v.getHeight();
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
                // Returning false lets the EditText still handle the touch for caret placement and
                // its own scrolling.
                return false;
            }
        });
        // 点击表情
        expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {
            @Override
            public void onGridClick(boolean isBigExpression, String expressionName) {
                try {
                    // Emoticons are inserted at the selection start, so they go where the caret is
                    // and not at the end of the text.
                    int startIndex = mAddNoteView.getSelectionStart();
                    if (!expressionName.equals(SmileyParser.DELETE_EXPRESSION)) {
                         mAddNoteView.getEditableText().insert(startIndex, SmileyParser.replace(expressionName, (mAddNoteView.getTextSize() / 1.05f)));
                    } else {
                        // Deleting removes a whole emoticon token when the text before the caret
                        // ends in a known bracket code; for example with "hi[smile]" and the caret
                        // at 9, "[" is at 2 and "]" at 8, so if "[smile]" is a known key the range
                        // 2 to 9 is deleted, otherwise only one character.
                        String body = mAddNoteView.getText().toString();
                        // With empty text or the caret at position 0 there is nothing before the
                        // caret, so the delete key does nothing.
                        if (!TextUtils.isEmpty(body) && startIndex > 0) {
                            String tempStr = body.substring(0, startIndex);
                            int i = tempStr.lastIndexOf("[");
                            int j = tempStr.lastIndexOf("]");
                            if (i != -1 && j == startIndex - 1) {
                                CharSequence cs = tempStr.substring(i, startIndex);
                                if (SmileyParser.containsKey(cs.toString())) {
                                     mAddNoteView.getEditableText().delete(i, startIndex);
                                } else {
                                     mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                                }
                            } else {
                                 mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the editable is printed and swallowed so a bad index
                    // cannot crash the page.
                    e.printStackTrace();
                }
            }
        });

        // Forces the bottom bar background to full opacity.
        findViewById(R.id.fl_bottom).getBackground().setAlpha(255);
        mPulllayout.hideTopLayout();
        mAddNoteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text hides the pull guide, blocks closing and shows send as enabled; when
                // the text becomes empty the state depends on whether a picture is still attached.
                if (s.length() > 0) {
                    hideGuide();
                    mPulllayout.setCanClose(false);
                    bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                } else {
                    if (mImgFile != null) {
                        mPulllayout.setCanClose(false);
                        bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                    } else {
                        mPulllayout.setCanClose(true);
                        bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        KeyboardListenRelativeLayout rootView = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
        rootView.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // State -3 always shows the emoticon bar; any other state keeps it only while the
                // checked emoticon icon is visible, meaning the emoticon panel is open.
                if(state == -3) {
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

    protected void initTool() {
        // The fragment is tagged "PlankFragment" so onBackPressed can find it by the same tag and
        // ask whether the timer is running.
        FragmentManager fm = mParent.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        PlankFragment plankFragment = new PlankFragment();
        plankFragment.setOnPlankResultListener(new PlankFragment.OnPlankResultListener() {
            @Override
            public void onPlankResult(int cycleTime, final String usedTime, final String high) {
                // The result activity is started with ToolsResultPage's request code, so its
                // answer lands in the timer branch of onActivityResult.
                Intent intent = new Intent(getContext(), RecordToolResultActivity.class);
                intent.putExtra("extra_tool_time", usedTime);
                intent.putExtra("extra_tool_high", high);
                getActivity().startActivityForResult(intent, ToolsResultPage.RECORD_REQUEST_CODE);

                // 添加计时器
                long checkinId = getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0);
                final List<Object> params = new ArrayList<>();

                params.add(checkinId);
                params.add(cycleTime);
                // The timer is reported with cycleTime divided by 100 and the current time in
                // epoch seconds; for example a cycleTime of 12345 sends 123. Both response
                // callbacks are empty, so the outcome does not change this page.
                ToolAPI.addTimer(ZZUser.getMe().getId(), checkinId, cycleTime / 100, System.currentTimeMillis() / 1000, new RequestResultListener() {
                    @Override
                    public void requestSuccess(String json) {

                    }

                    @Override
                    public void requestError(VolleyError error) {

                    }
                }, TAG);
            }
        });
        transaction.replace(R.id.fragment_content, plankFragment, "PlankFragment");
        transaction.commit();
        // Once the timer is shown the pull layout may close again, whatever the note holds.
        mPulllayout.setCanClose(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_add_checkin_note: {
                // Tapping the note closes the emoticon panel and resets both icons so the keyboard
                // and panel are not shown together.
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                break;
            }
            // 图片预览按钮
            case R.id.ll_checkin_img: {
                setKeyboardVisibility(View.INVISIBLE);
                // With no picture this opens the picker; with one it opens the editor and counts
                // the click toward the edit hint, which stops counting at 7, the threshold used by
                // hasShowClickForEditPic.
                if (mImgFile == null) {
                    choosePic();
                } else {
                    startEditPicActivity();
                    int count = UserGuideStore.getClickForEditPicCount();
                    if (count < 7) {
                        UserGuideStore.setShowClickForEditPic(++count);
                    }
                }
                break;
            }
            case R.id.ll_click_2_edit_pic: {
                // Here the click is counted before the picker or editor opens, and it is counted
                // even when no picture is attached yet.
                int count = UserGuideStore.getClickForEditPicCount();
                if (count < 7) {
                    UserGuideStore.setShowClickForEditPic(++count);
                }
                if (mImgFile == null) {
                    choosePic();
                } else {
                    startEditPicActivity();
                }
                break;
            }
            // 删除照片
            case R.id.iv_delete_note_pic: {
                deleteNotePic();
                // After the picture is removed, the send colour follows only whether the trimmed
                // note has text.
                if (mAddNoteView.getText().toString().trim().length() > 0) {
                    bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                } else {
                    bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
                }
                break;
            }
            case R.id.btn_sync_weibo_normal: {
                // The box is ticked before authorisation finishes; an error or cancel later
                // unticks it through MSG_PLATVALID_FAIL.
                iv_weibo_normal.setVisibility(View.INVISIBLE);
                iv_weibo_checked.setVisibility(View.VISIBLE);
                sharePlatValid(SinaWeibo.NAME);
                break;
            }
            case R.id.btn_sync_weibo_checked: {
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                // Unticking also clears the stored Weibo share flag.
                UserGuideStore.setHasCheckinShareWeibo(false);
                break;
            }
            // 表情模块
            case R.id.iv_emoticons_normal: {
                // 设置表情图标隐藏
                iv_emoticons_normal.setVisibility(View.INVISIBLE);
                // 设置键盘图标显示
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                // 隐藏键盘
                setKeyboardVisibility(View.INVISIBLE);
                // 延迟100ms显示布局，避免先出现键盘，然后出现表情
                iv_emoticons_checked.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expressionContainer.setVisibility(View.VISIBLE);
                    }
                }, 100);
                break;
            }
            case R.id.iv_emoticons_checked: {
                // 设置表情图标显示
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                // 设置键盘图标隐藏
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                // 设置表情布局隐藏
                expressionContainer.setVisibility(View.GONE);
                // 显示键盘
                setKeyboardVisibility(View.VISIBLE);
                break;
            }
        }

    }

    /**
     * KEY_EDIT_FOR_EDIT_PIC is the request code for the editor; KEY_EDIT_FOR_EDIT_RESULT is
     * accepted as an edit result in onActivityResult whatever the request code.
     */
    private static final int KEY_EDIT_FOR_EDIT_PIC = 100;
    public static final int KEY_EDIT_FOR_EDIT_RESULT = 101;

    /**
     * Original and cropped paths of the current picture: the picker sets both to the same path
     * with crop true, the editor replaces it, deleteNotePic clears it, and it is returned as the
     * "data" extra.
     */
    private CropImageData mCropImageData;

    private LoadingDialog mLoadingDialog;

    public boolean hasShowClickForEditPic() {
        int clickForEditPic = UserGuideStore.getClickForEditPicCount();
        // Seven counted clicks on the picture or the edit hint mark the hint as learned, and
        // onResume then keeps it hidden.
        return clickForEditPic >= 7;
    }

    private void startEditPicActivity() {
        Intent intent = new Intent(getActivity(), ActivityGallery.class);
        // The cropped path goes in only when the crop flag is set, while the original path is
        // always given; without crop data the editor starts from mImgFile, so callers open it only
        // when mImgFile is non-null.
        if (mCropImageData != null) {
            if (mCropImageData.isCrop()) {
                intent.putExtra("intput_samll_path", mCropImageData.getCropPath());
            }
            intent.putExtra("intput_path", mCropImageData.getOrgPath());
        } else {
            intent.putExtra("intput_path", mImgFile.getAbsolutePath());
        }
        getActivity().startActivityForResult(intent, KEY_EDIT_FOR_EDIT_PIC);
        getActivity().overridePendingTransition(R.anim.zoom_in_delay, R.anim.no_anim);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setKeyboardVisibility(View.INVISIBLE);
        // Timer mode is detected from the banner title; back then only closes the pull layout, and
        // only when the plank fragment exists and its timer has not started.
        if (bannerTemplate.getBannerTitle().equals("计时器")) {
            PlankFragment fragment = (PlankFragment) mParent.getSupportFragmentManager().findFragmentByTag("PlankFragment");
            if (fragment != null && !fragment.isStart()) {
                mPulllayout.setCanClose(true);
                mPulllayout.close();
            }

        } else {
            // With an empty trimmed note and no picture the page leaves with a cancel result at
            // once; otherwise a confirm dialog appears and only its right button leaves.
            if (TextUtils.isEmpty(mAddNoteView.getText().toString().trim()) && mImgFile == null) {
                backToCheckInPage(false);
            } else {
                TextViewDialog dialog = new TextViewDialog(getContext());
                dialog.setContentText(getString(R.string.quit_record_hint))
                        .setTitleText(R.string.quit_record_sure)
                        .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                            @Override
                            public void onClick() {
                                backToCheckInPage(false);
                            }
                        })
                        .show();
            }
        }
    }

    private void setKeyboardVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // SHOW_FORCED opens the keyboard even when the field was not focused by a touch, as
            // the emoticon toggle needs.
            mInputManager.showSoftInput(mAddNoteView, InputMethodManager.SHOW_FORCED);
        } else {
            mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0);
        }
    }

    protected void choosePic() {
        ((ACTRecordActivity) getActivity()).requestTakePhotoNew(System.currentTimeMillis() + ".jpg",
                Tool.getScreenW(), 80, onPhotoPickerListener);
    }

    /**
     * Callbacks from the photo picker: a prepared photo becomes the note picture, a failure resets
     * the picture area, and a cancel keeps whatever picture was there before.
     */
    public final OutBean.OnPhotoPickerListener onPhotoPickerListener = new OutBean.OnPhotoPickerListener() {
        @Override
        public void onPhotoPickCancel() {

        }

        @Override
        public void onPhotoPrepared(String imagePath) {
            // The preview setup matches the prefill in initView and the editor result branch, so
            // all three leave the picture area looking the same.
            mImgAddText.setVisibility(View.GONE);
            mImgLayout.setBackgroundResource(0);
            mImgPreview.setVisibility(View.VISIBLE);
            mImgAdd.setVisibility(View.GONE);
            mImgPreview.setImageDrawable(new BitmapDrawable(getContext().getResources(), imagePath));
            mImgFile = new File(imagePath);
            // The decoded bitmap is also stored under the file path that ImageLoader maps this
            // image path to.
            ImageUtil.storeBitmap(ImageLoader.url2FilePath(imagePath), BitmapFactory.decodeFile(imagePath), false);
            iv_delete_note_pic.setVisibility(View.VISIBLE);
            hideGuide();
            if (mImgFile != null) {
                mPulllayout.setCanClose(false);
                bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
            } else {
                if (mImgAddText.getText().toString().length() > 0) {
                    mPulllayout.setCanClose(false);
                    bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                } else {
                    mPulllayout.setCanClose(true);
                    bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
                }
            }

            // Both paths equal the picked file and crop is true, so deleteNotePic later deletes
            // that file from disk.
            mCropImageData = new CropImageData();
            mCropImageData.setCrop(true);
            mCropImageData.setCropPath(imagePath);
            mCropImageData.setOrgPath(imagePath);

        }

        @Override
        public void onPhotoPickFailed() {
            Toast.makeText(getContext(), getString(R.string.hint_record_getimg_fail), Toast.LENGTH_SHORT).show();
            mImgPreview.setVisibility(View.GONE);
            mImgAdd.setVisibility(View.VISIBLE);
            mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
            mImgAddText.setVisibility(View.VISIBLE);
            // Only mImgFile is cleared here; mCropImageData from an earlier picture is left as it
            // was.
            mImgFile = null;
        }
    };

    private String getNote() {
        return mAddNoteView.getText().toString();
    }

    /**
     * A cancel result carries only the check-in id; a record result adds the untrimmed note, the
     * picture path or null, and sync 1 only while the ticked Weibo icon is actually shown.
     */
    private void backToCheckInPage(boolean isRecord) {
        Intent intent = new Intent();
        CheckInParams checkInParams = new CheckInParams();
        checkInParams.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0));
        if (!isRecord) {
            intent.putExtra("check_in_params", checkInParams);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, intent);
        } else {
            checkInParams.setNote(getNote());
            checkInParams.setImgPath(mImgFile == null ? null : mImgFile.getAbsolutePath());
            checkInParams.setCheckInSync(iv_weibo_checked.isShown() ? 1 : 0);
            intent.putExtra("check_in_params", checkInParams);
            // An empty CropImageData is sent when there is none, so the "data" extra is present in
            // every success result.
            if (mCropImageData != null) {
                intent.putExtra("data", mCropImageData);
            } else {
                mCropImageData = new CropImageData();
                intent.putExtra("data", mCropImageData);
            }
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
        }
        // Both outcomes finish the host activity, so nothing on this page runs after this call.
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MSG_RECORED_NOTE_SUCC && resultCode == MSG_RECORED_NOTE_CANCEL) {
            deleteNotePic();
        }
        // 计时器结果
        if (requestCode == ToolsResultPage.RECORD_REQUEST_CODE) {
            if (resultCode == ToolsResultPage.RECORD_RESULT_CODE_ADD_NOTE_SUCC) {
                CheckInParams checkInParams = (CheckInParams) data.getParcelableExtra("check_in_params");
                if (checkInParams != null) {
                    checkInParams.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0));
                    Intent intent = new Intent();
                    intent.putExtra("check_in_params", checkInParams);
                    CropImageData cropImageData = new CropImageData();
                    cropImageData.setCropPath(checkInParams.getImgPath());
                    cropImageData.setOrgPath(checkInParams.getImgPath());
                    intent.putExtra("data", cropImageData);
                    getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), "记录出现异常，请重新记录！", Toast.LENGTH_LONG).show();
                }
            } else {
                backToCheckInPage(false);
            }
        }
        // 编辑图片
        if (resultCode == KEY_EDIT_FOR_EDIT_RESULT || (requestCode == KEY_EDIT_FOR_EDIT_PIC && resultCode == Activity.RESULT_OK)) {
            mCropImageData = (CropImageData) data.getParcelableExtra("data");
            if (mCropImageData != null) {
                // The preview and mImgFile switch to the cropped path returned by the editor, and
                // the send state is refreshed as after picking.
                String imagePath = mCropImageData.getCropPath();
                mImgAddText.setVisibility(View.GONE);
                mImgLayout.setBackgroundResource(0);
                mImgPreview.setVisibility(View.VISIBLE);
                mImgAdd.setVisibility(View.GONE);
                mImgPreview.setImageDrawable(new BitmapDrawable(getContext().getResources(), imagePath));
                mImgFile = new File(imagePath);
                ImageUtil.storeBitmap(ImageLoader.url2FilePath(imagePath), BitmapFactory.decodeFile(imagePath), false);
                iv_delete_note_pic.setVisibility(View.VISIBLE);
                hideGuide();
                if (mImgFile != null) {
                    mPulllayout.setCanClose(false);
                    bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                } else {
                    if (mImgAddText.getText().toString().length() > 0) {
                        mPulllayout.setCanClose(false);
                        bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                    } else {
                        mPulllayout.setCanClose(true);
                        bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
                    }
                }
            } else {
                // A result without crop data resets the picture area to empty and clears mImgFile.
                Toast.makeText(getContext(), "图片编辑失败！", Toast.LENGTH_LONG).show();
                mImgPreview.setVisibility(View.GONE);
                mImgAdd.setVisibility(View.VISIBLE);
                mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
                mImgAddText.setVisibility(View.VISIBLE);
                mImgFile = null;
            }
        }
    }

    /**
     * 删除图片
     */
    private void deleteNotePic() {
        // The preview is reset first; the file itself is deleted from disk unless the from-where
        // extra is 1, in which case only the reference is dropped.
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
        // Closing is allowed only when there is neither a picture nor any note text, including
        // spaces.
        if (mImgFile != null) {
            mPulllayout.setCanClose(false);
        } else {
            if (mAddNoteView.getText().toString().length() > 0) {
                mPulllayout.setCanClose(false);
            } else {
                mPulllayout.setCanClose(true);
            }
        }
        if (mCropImageData != null) {
            // Only crop data made with the crop flag deletes files, and both paths are removed and
            // rescanned; for a picked photo the two paths are the same, so the second check finds
            // the file already gone.
            if (mCropImageData.isCrop()) {
                String orgPath = mCropImageData.getOrgPath();
                if (!TextUtils.isEmpty(orgPath)) {
                    File file = new File(orgPath);
                    if (file.exists()) {
                        file.delete();
                        FileTool.requestScanFileForAdd(getContext(), orgPath);
                    }
                }
                String cropPath = mCropImageData.getCropPath();
                if (!TextUtils.isEmpty(cropPath)) {
                    File file = new File(cropPath);
                    if (file.exists()) {
                        file.delete();
                        FileTool.requestScanFileForAdd(getContext(), cropPath);
                    }
                }
            }
            // Cleared so startEditPicActivity and backToCheckInPage no longer see the removed
            // picture.
            mCropImageData = null;
        }
        iv_delete_note_pic.setVisibility(View.GONE);
        if (mLlClick2EditPic != null) {
            mLlClick2EditPic.setVisibility(View.GONE);
        }
    }

    private void sharePlatValid(String name) {
        // The SDK is initialised on every call before the platform is looked up by name.
        ShareSDK.initSDK(getContext());
        Platform plat = ShareSDK.getPlatform(getContext(), name);
        // If the account is not yet authorised, Weibo login starts without SSO. An error or cancel
        // unticks the box through the page's message queue, and a completed login stores the share
        // flag. An already valid account stores the share flag at once. A null platform leaves the
        // box ticked without storing anything.
        if (plat != null && !plat.isValid()) {
            plat.SSOSetting(false);
            plat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    UserGuideStore.setHasCheckinShareWeibo(true);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    sendMessageToPage(MSG_PLATVALID_FAIL);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    sendMessageToPage(MSG_PLATVALID_FAIL);
                }
            });
            plat.showUser(null);
        } else if (plat != null && plat.isValid()) {
            UserGuideStore.setHasCheckinShareWeibo(true);
        }
    }

    /**
     * 删除临时文件
     */
    private void deleteTempFile() {
        // Nothing happens if there is no picture or its file is already missing; otherwise the
        // media scan targets the camera storage folder rather than the deleted file's path.
        if (mImgFile != null && mImgFile.exists()) {
            mImgFile.delete();
            mImgFile = null;
            FileTool.requestScanFileForAdd(getContext(), ZZConf.STORAGE_PATH_CAMERA);
        }
    }

    public View createGuideView() {
        // Builds a full-size transparent overlay holding an 18x9dp arrow 86dp above the bottom and
        // a hint text 119dp above the bottom, both centred.
        final RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Leaving the window cancels the arrow animation so it does not keep running for a
                // removed view.
                cancelGuideAnimators();
            }
        });

        final View guideArrow = new View(getContext());
        guideArrow.setBackgroundResource(R.drawable.guide_pull_down);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Tool.dip2px(18), Tool.dip2px(9));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, 0, 0, Tool.dip2px(86));
        guideArrow.setLayoutParams(layoutParams);
        layout.addView(guideArrow);

        final TextView textView = new TextView(getContext());
        textView.setText("下拉启动计时器");
        textView.setTextSize(15);
        textView.setTextColor(getColor(R.color.theme_color));
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textViewParams.setMargins(0, 0, 0, Tool.dip2px(119));
        textView.setLayoutParams(textViewParams);
        layout.addView(textView);

        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs on the first layout pass, because getTop() is still 0 before layout.
                // The listener removes itself, so the arrow animator starts once and bobs 6dp down
                // and back every 300ms until the guide fades out or leaves the window.
                ObjectAnimator translationDown = ObjectAnimator.ofFloat(
                        guideArrow, "y", guideArrow.getTop(), guideArrow.getTop() + Tool.dip2px(6));
                translationDown.setInterpolator(new LinearInterpolator());
                translationDown.setDuration(300);
                translationDown.setRepeatCount(ObjectAnimator.INFINITE);
                translationDown.setRepeatMode(ObjectAnimator.REVERSE);
                translationDown.setStartDelay(130);
                translationDown.start();
                mGuideAnimators.add(translationDown);

                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        layout.setBackgroundColor(getColor(R.color.transparent));
        return layout;
    }

    private void hideGuide() {
        final RelativeLayout layout = (RelativeLayout)findViewById(R.id.tool_guide);
        // Acts only while the guide container is visible and holds a guide; the 300ms fade ends by
        // hiding it and stopping the arrow, and each fade that starts adds one to the stored
        // pull-guide count.
        if (layout.isShown() && layout.getChildCount() > 0) {
            AlphaAnimation alphaOut = new AlphaAnimation(1, 0);
            alphaOut.setDuration(300);
            alphaOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layout.setVisibility(View.GONE);
                    cancelGuideAnimators();
                }
            });
            layout.startAnimation(alphaOut);
            StaticDataStore.setHasShowPullToolCount(StaticDataStore.getHasShowPullToolCount()+1);
        }
    }

    private void cancelGuideAnimators() {
        // Cancelling and then clearing makes a second call, from the fade end and later from
        // detaching, do nothing.
        for (ObjectAnimator animator : mGuideAnimators) {
            animator.cancel();
        }
        mGuideAnimators.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The edit hint shows only while a picture is attached and the user has made fewer than 7
        // counted clicks; otherwise it is hidden.
        if (!hasShowClickForEditPic() && mImgFile != null) {
            if (mLlClick2EditPic != null) {
                mLlClick2EditPic.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLlClick2EditPic != null) {
                mLlClick2EditPic.setVisibility(View.GONE);
            }
        }
    }
}
