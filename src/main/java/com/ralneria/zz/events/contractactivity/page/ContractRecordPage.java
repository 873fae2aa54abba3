/*
 * Lets the user write a check-in record made of note text with inline emoticons, an optional
 * picture and an optional microblog-sync toggle, then returns it to the calling activity as a
 * result. The picture state lives in mImgFile and mCropImageData. The photo picker listener, the
 * edit flow in onActivityResult and deleteNotePic update that state, and the send and back paths
 * read it to choose between a success result, a cancel result or a confirmation dialog. Pressing
 * send posts MSG_RECORED_NOTE_SUCC to the page handler; handleMessage then calls
 * backToCheckInPage(true), which packs the note, picture path and sync flag into CheckInParams and
 * finishes the activity. The text watcher, the picker and the delete paths keep the send label
 * colour and the pull layout's closability in step with whether any content exists.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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

import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.events.contractactivity.activity.ContractRecordActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.fragment.checkin.PlankFragment;
import com.ralneria.zz.fragment.checkin.RecordPullLayout;
import com.ralneria.zz.localstore.StaticDataStore;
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

public class ContractRecordPage extends BasePage implements OnClickListener {

    /**
     * Intent extra holding a serialized MindNote; when it is non-empty, initView prefills the note
     * and the picture from it.
     */
    public static final String EXTRA_MIND_NOTE = "extra_mind_note";
    /**
     * Intent extra read as a long with default 0 and copied into every CheckInParams this page
     * returns, on success and on cancel alike.
     */
    public static final String EXTRA_HABIT_CHECKIN_ID = "extra_habit_checkin_id";
    /**
     * Intent extra read as an int with default 0; only the value 1 makes deleteNotePic keep the
     * picture file on disk.
     */
    public static final String EXTRA_FORM_WHERE = "extra_from_where";
    public static final String EXTRA_HABIT_STRING = "extra_habit_string";
    private static final String TAG = "AuctionRecordPage";
    /**
     * Handler message codes. The success code makes handleMessage finish with a success result;
     * the cancel code dismisses the loading dialog and shows a failure toast.
     */
    private static final int MSG_RECORED_NOTE_SUCC = 0x8001;
    private static final int MSG_RECORED_NOTE_CANCEL = 0x8002;
    public static final int MSG_TOOL_UNLOCK = 0x8003;
    public static final int RECORD_REQUEST_CODE = 0x8007;
    /**
     * Result codes set on the activity. Success carries the note, picture path, sync flag and crop
     * data; failure carries only the check-in id.
     */
    public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0x8008;
    public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0x8009;
    /**
     * Result code that onActivityResult accepts as an edited picture, whatever the request code
     * was.
     */
    public static final int KEY_EDIT_FOR_EDIT_RESULT = 0x0065;
    public static final int MSG_PLATVALID_FAIL = 0x8006;
    /**
     * Request code for launching the gallery editor; its RESULT_OK result is handled the same way
     * as KEY_EDIT_FOR_EDIT_RESULT.
     */
    private static final int KEY_EDIT_FOR_EDIT_PIC = 100;
    private ACTTitleBannerTemplate bannerTemplate;
    private EditText mAddNoteView;
    /**
     * The attached picture; null means none. Send, back, the text watcher, deleteNotePic and
     * onResume all branch on it.
     */
    private File mImgFile = null;
    private RelativeLayout mImgLayout;
    private ImageView mImgPreview;
    private ImageView mImgAdd;
    private TextView mImgAddText;
    private LoadingDialog mLoadingDialog;
    private RecordPullLayout mPulllayout;
    /**
     * Set only by the two-argument constructor; onBackPressed dereferences it when the banner
     * shows the timer title.
     */
    private ContractRecordActivity mParent;
    private InputMethodManager mInputManager;
    /**
     * Original and cropped paths of the attached picture. The picker and the editor fill it,
     * startEditPicActivity and the success result read it, and deleteNotePic sets it back to null.
     */
    private CropImageData mCropImageData;

    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;
    private ImageView iv_weibo_normal;
    private ImageView iv_weibo_checked;
    private ViewPagerExpression expressionContainer;
    private RelativeLayout mllEmotions;
    private ImageView iv_delete_note_pic;
    private LinearLayout mLlClick2EditPic;


    public ContractRecordPage(Context context) {
        super(context);
    }

    /**
     * Use this constructor when the back path can reach the timer branch, since the one-argument
     * form leaves mParent null.
     */
    public ContractRecordPage(Context ctx, ContractRecordActivity act) {
        super(ctx);
        mParent = act;
    }

    /**
     * Builds the banner with a cancel label on the left and the right label in the divider colour,
     * which marks send as inactive until content exists. initView later sets the right label's
     * text and depends on this banner already existing.
     */
    @Override
    public BaseTemplate createTemplate() {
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

        // Messages posted with sendMessageToPage are handled here, including the share SDK outcome
        // and the send button.
        switch (msg.what) {
            // Platform authorization failed or was cancelled, so the sync toggle flips back to
            // unchecked and backToCheckInPage will record sync as 0.
            case MSG_PLATVALID_FAIL:
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                break;

            case MSG_RECORED_NOTE_SUCC:
                // Path taken by the send button; backToCheckInPage checks again that a note or a
                // picture exists before finishing.
                backToCheckInPage(true);
                break;
            case MSG_RECORED_NOTE_CANCEL:
                // Dismisses the loading dialog only if it is showing, then reports the failure.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(getContext(), getString(R.string.hint_record_note_failed), Toast.LENGTH_SHORT).show();
                break;
            case MSG_TOOL_UNLOCK:
                // First time only, the unlock dialog is shown and the pull-down guide is added
                // once the dialog is dismissed. The flag is set right after showing, so any later
                // message adds the guide view straight away.
                if (!StaticDataStore.getHasShowUnlockTool()) {
                    List<GuideDialogData> listData = new ArrayList<GuideDialogData>();
                    listData.add(new GuideDialogData(R.drawable.plank_tool_unlock, getString(R.string.plank_dialog_unlock)));
                    GuideDialog dialog = new GuideDialog(getActivity(), listData);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The guide goes into the tool_guide container only after the dialog
                            // closes, so the two never appear at the same time.
                            RelativeLayout rl_tool_container = (RelativeLayout) findViewById(R.id.tool_guide);
                            rl_tool_container.addView(createGuideView());
                        }
                    });
                    dialog.showWithAnimation(R.style.dialogWindowAnimZoom);
                    StaticDataStore.setHasShowUnlockTool(true);
                } else {
                    RelativeLayout rl_tool_container = (RelativeLayout) findViewById(R.id.tool_guide);
                    rl_tool_container.addView(createGuideView());
                }
                break;
        }
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
    }

    @Override
    public View createView() {
        return inflateView(R.layout.act_activity_record, null);
    }

    @Override
    public void initView() {
        bannerTemplate.setRightText(getString(R.string.send));

        mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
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

        // When a MindNote is passed in, its note and small picture prefill the form; otherwise the
        // form starts empty.
        String val = getIntent().getStringExtra(EXTRA_MIND_NOTE);
        if (!TextUtils.isEmpty(val)) {
            MindNote mindNote = MindNote.fromString(val);
            if (TextUtils.isEmpty(mindNote.getNote())) {
                mAddNoteView.setText("");
            } else {
                // Emoticon codes in the note are turned into images sized at the text size divided
                // by 1.05; for example, a 42 px font gives 40 px images.
                mAddNoteView.setText(SmileyParser.replace(mindNote.getNote(), mAddNoteView.getTextSize() / 1.05f));
            }
            // A stored small-picture path becomes the attached picture shown in the preview.
            // mCropImageData stays null, so editing that picture starts from mImgFile's path.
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
        // Send hides the keyboard and rejects a note that is blank after trimming when no picture
        // is attached. Otherwise it posts the success message and logs one analytics event chosen
        // by what was attached.
        bannerTemplate.setOnRightTextBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyboardVisibility(View.INVISIBLE);
                String record = getNote();
                String recordTrim = getNote().trim();
                if (mImgFile == null && TextUtils.isEmpty(recordTrim)) {
                    Toast.makeText(getContext(), getString(R.string.hint_add_img_or_note), Toast.LENGTH_SHORT).show();
                } else {
                    sendMessageToPage(MSG_RECORED_NOTE_SUCC);
                    // The event choice uses the untrimmed note. For example, a picture with a note
                    // of three spaces passes the check above and logs the picture-and-text event.
                    if (mImgFile == null) {
                        MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_TEXT_ONLY");
                    } else if (TextUtils.isEmpty(record)) {
                        MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_ONLY");
                    } else {
                        MobclickAgent.onEvent(getContext(), "CHECKIN_TYPE_POST_PIC_AND_TEXT");
                    }
                }
            }
        });
        bannerTemplate.setOnLeftTextBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // All of these views share onClick below, which switches on the view id.
        mImgLayout.setOnClickListener(this);
        mAddNoteView.setOnClickListener(this);
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        iv_weibo_normal.setOnClickListener(this);
        iv_weibo_checked.setOnClickListener(this);
        iv_delete_note_pic.setOnClickListener(this);
        mLlClick2EditPic.setOnClickListener(this);
        // While the note is touched, the parent is kept from intercepting so the note can scroll
        // its own text. Returning false lets the EditText still handle the event as usual.
        mAddNoteView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Interception is allowed again when the gesture ends or is cancelled.
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // only keep the scroll for the note view while it is tall enough to scroll itself
                        int h = v.getHeight();
                        if (h > ZZTool.dip2px(110))
                            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
                        else
                            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;


                    case MotionEvent.ACTION_CANCEL:
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return false;
            }
        });
        // emoticon panel: insert the chosen emoticon or delete the one before the cursor
        expressionContainer
                .setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {
                    public void onGridClick(boolean default_expression, String expressionKey) {
                        try {
                            // Both insertion and deletion work at the selection start, so a chosen
                            // emoticon lands at the cursor.
                            int startIndex = mAddNoteView.getSelectionStart();
                            if (expressionKey != SmileyParser.DELETE_EXPRESSION) {
                                mAddNoteView.getEditableText().insert(startIndex,
                                        SmileyParser.replace(expressionKey, mAddNoteView.getTextSize() / 1.05f));
                            } else {
                                String body = mAddNoteView.getText()
                                        .toString();
                                if (TextUtils.isEmpty(body)) {
                                    return;
                                }
                                // A whole emoticon code is deleted when the text before the cursor
                                // ends with "]" and the span from the last "[" is a known key;
                                // otherwise one character is deleted. For example, "hi[smile]"
                                // with the cursor at 9 gives i = 2 and j = 8, so characters 2 to 9
                                // go if "[smile]" is a key. With the cursor at 0, nothing is
                                // deleted.
                                if (startIndex > 0) {
                                    String tempStr = body.substring(0, startIndex);
                                    int i = tempStr.lastIndexOf("[");
                                    int j = tempStr.lastIndexOf("]");
                                    if (i != -1 && (j == startIndex - 1)) {
                                        CharSequence cs = tempStr.substring(i, startIndex);
                                        if (SmileyParser
                                                .containsKey(cs.toString()))
                                            mAddNoteView.getEditableText()
                                                    .delete(i, startIndex);
                                        else
                                            mAddNoteView.getEditableText()
                                                    .delete(startIndex - 1,
                                                            startIndex);

                                    } else
                                        mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while editing is printed, and the tap is otherwise
                            // ignored.
                            e.printStackTrace();
                        }
                    }
                });

        findViewById(R.id.fl_bottom).getBackground().setAlpha(255);
        mPulllayout.hideTopLayout();

        // Any text hides the pull guide, stops the pull layout from closing and makes send active.
        // Clearing the text makes the layout closable and greys send again only when no picture is
        // attached.
        mAddNoteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    hideGuide();
                    mPulllayout.setCanClose(false);
                    bannerTemplate
                            .setRightTextColor(ContractRecordPage.this
                                    .getColor(R.color.text_color_black02));
                } else {
                    if (mImgFile != null) {
                        mPulllayout.setCanClose(false);
                        bannerTemplate
                                .setRightTextColor(ContractRecordPage.this
                                        .getColor(R.color.text_color_black02));
                    } else {
                        mPulllayout.setCanClose(true);
                        bannerTemplate
                                .setRightTextColor(ContractRecordPage.this.getColor(R.color.text_divider_color));
                    }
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

        KeyboardListenRelativeLayout et_search_condition_container = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
        et_search_condition_container
                .setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
                    // Keeps the emoticon toggle row visible while the keyboard is up or the
                    // emoticon panel is toggled on, and hides it otherwise.
                    public void onKeyboardStateChanged(int state) {
                        // -3: the soft keyboard is shown
                        if (state == -3) {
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
            // Tapping the note switches from the emoticon panel back to text input by resetting
            // the toggle and hiding the panel.
            case R.id.et_add_checkin_note:
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                break;
            case R.id.ll_checkin_img:
                setKeyboardVisibility(View.INVISIBLE);
                // The picture area picks a new picture when none is attached; otherwise it opens
                // the editor and also counts the tap toward the edit-hint limit.
                if (mImgFile == null) {
                    choosePic();
                } else {
                    startEditPicActivity();
                    int count = UserGuideStore.getClickForEditPicCount();
                    // The counter stops at 7. Once it reaches 7, hasShowClickForEditPic returns
                    // true and onResume keeps the edit hint hidden.
                    if(count<7){
                        count ++;
                        UserGuideStore.setShowClickForEditPic(count);
                    }
                }
                break;
            // The edit hint counts the tap first, then picks or edits the picture the same way as
            // the picture area.
            case R.id.ll_click_2_edit_pic:
                int count = UserGuideStore.getClickForEditPicCount();
                if(count<7){
                    count ++;
                    UserGuideStore.setShowClickForEditPic(count);
                }

                if(mImgFile == null){
                    choosePic();
                }else{
                    startEditPicActivity();
                }
                break;
            case R.id.iv_delete_note_pic:
                deleteNotePic();
                // After the picture is removed, send stays active only if the trimmed note still
                // has text.
                if (mAddNoteView.getText().toString().trim().length() > 0) {
                    bannerTemplate.setRightTextColor(getColor(R.color.text_color_black02));
                } else {
                    bannerTemplate.setRightTextColor(getColor(R.color.text_divider_color));
                }
                break;
            case R.id.btn_sync_weibo_normal:
                // The toggle shows as checked at once; if authorization fails or is cancelled,
                // MSG_PLATVALID_FAIL unchecks it again.
                iv_weibo_normal.setVisibility(View.INVISIBLE);
                iv_weibo_checked.setVisibility(View.VISIBLE);
                sharePlatValid(SinaWeibo.NAME);
                break;
            case R.id.btn_sync_weibo_checked:
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                // Unchecking clears the stored sync preference. The recorded sync flag follows
                // whether the checked image is shown.
                UserGuideStore.setHasCheckinShareWeibo(false);
                break;
            case R.id.iv_emoticons_normal:
                iv_emoticons_normal.setVisibility(View.INVISIBLE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                // The panel appears 100 ms after the keyboard hide request rather than in the same
                // pass.
                setKeyboardVisibility(View.INVISIBLE);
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
                // Closing the panel brings the keyboard back for the note.
                setKeyboardVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * True once the edit hint has been counted 7 times; for example, counts 0 to 6 give false and
     * 7 gives true.
     */
    public boolean hasShowClickForEditPic() {
        int count = UserGuideStore.getClickForEditPicCount();
        return count >= 7;
    }

    /**
     * Opens the gallery editor for the attached picture, passing the original path and, when the
     * crop flag is set, the cropped path as well. Without crop data it falls back to mImgFile, so
     * a picture must already be attached; both callers check this. The result comes back under
     * KEY_EDIT_FOR_EDIT_PIC.
     */
    private void startEditPicActivity() {
        Intent intent = new Intent(getActivity(), ActivityGallery.class);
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

    /**
     * Back hides the keyboard. In timer mode it closes the pull layout when the timer fragment has
     * not started. Otherwise it leaves at once with a cancel result if nothing was entered, or
     * asks for confirmation first.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        setKeyboardVisibility(View.INVISIBLE);
        // The banner title is compared with a fixed literal that marks timer mode, and the
        // fragment is looked up by the tag "PlankFragment".
        if (bannerTemplate.getBannerTitle().equals("计时器")) {
            PlankFragment fragment = (PlankFragment) mParent.getSupportFragmentManager().findFragmentByTag("PlankFragment");
            if (fragment != null && !fragment.isStart()) {
                mPulllayout.setCanClose(true);
                mPulllayout.close();
            }
        } else {
            // This content test trims the note, so a note of only spaces with no picture exits
            // without asking.
            if (TextUtils.isEmpty(mAddNoteView.getText().toString().trim()) && mImgFile == null) {
                backToCheckInPage(false);
            } else {
                new TextViewDialog(getContext()).setContentText(getString(R.string.quit_record_hint))
                        .setTitleText(R.string.quit_record_sure)
                        .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                            @Override
                            public void onClick() {
                                backToCheckInPage(false);
                            }
                        }).show();
            }
        }
    }

    /**
     * Any value other than View.VISIBLE hides the keyboard; showing uses SHOW_FORCED on the note
     * field.
     */
    private void setKeyboardVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            mInputManager.showSoftInput(mAddNoteView, InputMethodManager.SHOW_FORCED);
        } else {
            mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0);
        }
    }

    /**
     * Asks the host activity, which must be a ContractRecordActivity, to supply a photo named by
     * the current time in milliseconds plus ".jpg", passing the screen width and 80. The outcome
     * arrives at onPhotoPickerListener.
     */
    protected void choosePic() {
        ((ContractRecordActivity) getActivity()).requestTakePhotoNew(System.currentTimeMillis() + ".jpg",
                Tool.getScreenW(), 80, onPhotoPickerListener);
    }

    /**
     * Receives the picker's outcome. A prepared photo becomes the attached picture, a failure
     * restores the empty picture slot with mImgFile null, and a cancel changes nothing.
     */
    public final OutBean.OnPhotoPickerListener onPhotoPickerListener = new OutBean.OnPhotoPickerListener() {
        @Override
        public void onPhotoPrepared(String imagePath) {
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
                bannerTemplate
                        .setRightTextColor(ContractRecordPage.this.getColor(R.color.text_color_black02));
            } else {
                if (mImgAddText.getText().toString().length() > 0) {
                    mPulllayout.setCanClose(false);
                    bannerTemplate
                            .setRightTextColor(ContractRecordPage.this
                                    .getColor(R.color.text_color_black02));
                } else {
                    mPulllayout.setCanClose(true);
                    bannerTemplate
                            .setRightTextColor(ContractRecordPage.this.getColor(R.color.text_divider_color));
                }
            }
            // A freshly picked photo is marked as cropped, with both paths set to the same file,
            // so deleteNotePic later removes that file through its crop branch.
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
            mImgFile = null;
        }

        @Override
        public void onPhotoPickCancel() {
        }
    };

    private String getNote() {
        return mAddNoteView.getText().toString();
    }

    /**
     * Finishes the activity with a result. A cancel returns only the check-in id under
     * RECORD_RESULT_CODE_ADD_NOTE_FAILED. A record returns the note, the picture path or null, and
     * a sync flag that is 1 when the checked image is shown, under
     * RECORD_RESULT_CODE_ADD_NOTE_SUCC.
     */
    private void backToCheckInPage(boolean isRecord) {
        Intent intent = new Intent();
        CheckInParams params = new CheckInParams();
        params.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0));
        if (!isRecord) {
            intent.putExtra("check_in_params", params);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, intent);
        } else {
            // Returns before finish when there is nothing to send, so the page stays open.
            if (mImgFile == null && TextUtils.isEmpty(getNote())) {
                Tool.showToast(getString(R.string.hint_add_img_or_note));
                return;
            }
            params.setNote(getNote());
            params.setImgPath(mImgFile == null ? null : mImgFile.getAbsolutePath());
            params.setCheckInSync(iv_weibo_checked.isShown() ? 1 : 0);
            intent.putExtra("check_in_params", params);
            // The "data" extra is always present on success; when no crop data exists, an empty
            // CropImageData is sent and also kept in the field.
            if (mCropImageData != null) {
                intent.putExtra("data", mCropImageData);
            } else {
                mCropImageData = new CropImageData();
                intent.putExtra("data", mCropImageData);
            }

            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
        }
        getActivity().finish();

    }


    /**
     * The three checks are separate ifs, so a single result can pass through more than one of
     * them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo editor's delete result removes the attached picture.
        if (requestCode == PhotoEditorPage.REQUEST_CODE && resultCode == PhotoEditorPage.RESULT_CODE_DELETE) {
            deleteNotePic();
        }
        // Request 32772 with result 32773 forwards the returned CheckInParams as this page's
        // success result. The check-in id is overwritten from the intent, and both crop paths are
        // set to the returned picture path. Any other result code finishes with a cancel result,
        // and missing params show a long toast and keep the page open.
        if (requestCode == 32772) {
            if (resultCode == 32773) {
                CheckInParams params = data.getParcelableExtra("check_in_params");
                if (params != null) {
                    params.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0));
                    Intent intent = new Intent();
                    intent.putExtra("check_in_params", params);
                    CropImageData mCropImageData = new CropImageData();
                    mCropImageData.setCropPath(params.getImgPath());
                    mCropImageData.setOrgPath(params.getImgPath());
                    if (mCropImageData != null) {
                        intent.putExtra("data", mCropImageData);
                    }
                    getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(),"记录出现异常，请重新记录！",Toast.LENGTH_LONG).show();
                }
            } else {
                backToCheckInPage(false);
            }
        }
        String imgpath = null;
        // An edited picture arrives either as KEY_EDIT_FOR_EDIT_RESULT from any request or as
        // RESULT_OK for KEY_EDIT_FOR_EDIT_PIC, and in both cases data must be non-null.
        if (resultCode == ContractRecordPage.KEY_EDIT_FOR_EDIT_RESULT
                || (requestCode == KEY_EDIT_FOR_EDIT_PIC && resultCode == Activity.RESULT_OK)) {
            // 获取编辑返回的图片路径
            mCropImageData = (CropImageData) data.getParcelableExtra("data");
            if (mCropImageData != null) {
                // The cropped path becomes the attached picture, and the returned crop data
                // replaces the field, so the next edit starts from it.
                imgpath = mCropImageData.getCropPath();
                mImgAddText.setVisibility(View.GONE);
                mImgLayout.setBackgroundResource(0);
                mImgPreview.setVisibility(View.VISIBLE);
                mImgAdd.setVisibility(View.GONE);
                mImgPreview.setImageDrawable(new BitmapDrawable(getContext().getResources(), imgpath));
                mImgFile = new File(imgpath);
                ImageUtil.storeBitmap(ImageLoader.url2FilePath(imgpath), BitmapFactory.decodeFile(imgpath), false);
                iv_delete_note_pic.setVisibility(View.VISIBLE);
                hideGuide();
                if (mImgFile != null) {
                    mPulllayout.setCanClose(false);
                    bannerTemplate
                            .setRightTextColor(ContractRecordPage.this.getColor(R.color.text_color_black02));
                } else {
                    if (mImgAddText.getText().toString().length() > 0) {
                        mPulllayout.setCanClose(false);
                        bannerTemplate
                                .setRightTextColor(ContractRecordPage.this
                                        .getColor(R.color.text_color_black02));
                    } else {
                        mPulllayout.setCanClose(true);
                        bannerTemplate
                                .setRightTextColor(ContractRecordPage.this.getColor(R.color.text_divider_color));
                    }
                }
            } else {
                // Without crop data, the picture slot is reset to empty and mImgFile is cleared,
                // with a long toast.
                Toast.makeText(this.getContext(), "图片编辑失败！", Toast.LENGTH_LONG)
                        .show();
                mImgPreview.setVisibility(View.GONE);
                mImgAdd.setVisibility(View.VISIBLE);
                mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
                mImgAddText.setVisibility(View.VISIBLE);
                mImgFile = null;
                return;
            }
        }
    }

    /**
     * Clears the attached picture. It restores the empty picture slot, drops or deletes mImgFile,
     * deletes the original and cropped files when the crop flag is set, and hides the delete
     * button and the edit hint.
     */
    private void deleteNotePic() {
        mImgLayout.setBackgroundResource(R.drawable.input_title_bg);
        mImgPreview.setVisibility(View.GONE);
        mImgAddText.setVisibility(View.VISIBLE);
        mImgAdd.setVisibility(View.VISIBLE);
        // With EXTRA_FORM_WHERE equal to 1 the file stays on disk and only the reference is
        // dropped. Any other value deletes the file through
        // deleteTempFile.
        if (getIntent().getIntExtra(EXTRA_FORM_WHERE, 0) != 1) {
            deleteTempFile();
        } else {
            if (mImgFile != null) {
                mImgFile = null;
            }
        }
        // Both branches above leave mImgFile null, so closability follows the untrimmed note; any
        // text, even spaces, keeps the pull layout from closing.
        if (mImgFile != null) {
            mPulllayout.setCanClose(false);
        } else {
            if (getNote().length() > 0) {
                mPulllayout.setCanClose(false);
            } else {
                mPulllayout.setCanClose(true);
            }
        }
        // Each deleted file path is passed to FileTool.requestScanFileForAdd after removal, and
        // mCropImageData is cleared whether or not the crop flag was set.
        if (mCropImageData != null) {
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
            mCropImageData = null;
        }
        iv_delete_note_pic.setVisibility(View.GONE);
        if(mLlClick2EditPic!=null){
            mLlClick2EditPic.setVisibility(View.GONE);
        }
    }


    /**
     * Checks the named share platform. A platform that is already valid stores the sync preference
     * as true. An invalid one gets SSO turned off and a listener, and then showUser(null) is
     * called on it; error or cancel posts MSG_PLATVALID_FAIL, while completion does nothing here.
     * A null platform leaves the toggle checked with no further action.
     */
    private void sharePlatValid(String platName) {
        ShareSDK.initSDK(getContext());
        Platform p = ShareSDK.getPlatform(getContext(), platName);
        if (p != null && !p.isValid()) {
            p.SSOSetting(false);
            p.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    sendMessageToPage(MSG_PLATVALID_FAIL);
                }

                @Override
                public void onComplete(Platform platform, int i,
                                       HashMap<String, Object> stringObjectHashMap) {
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    sendMessageToPage(MSG_PLATVALID_FAIL);
                }
            });
            p.showUser(null);
        } else if (p != null && p.isValid()) {
            UserGuideStore.setHasCheckinShareWeibo(true);
        }
    }

    /**
     * Deletes the attached file if it exists and passes the camera storage folder to the media
     * scan request; mImgFile is null afterwards in every case.
     */
    private void deleteTempFile() {
        if (mImgFile != null && mImgFile.exists()) {
            mImgFile.delete();
            FileTool.requestScanFileForAdd(getContext(), ZZConf.STORAGE_PATH_CAMERA);
        }
        mImgFile = null;
    }

    /**
     * Builds the pull-down guide overlay: a full-size transparent container holding an 18 by 9 dp
     * arrow centred 86 dp above the bottom and a 15 sp prompt in the theme colour 119 dp above the
     * bottom.
     */
    public View createGuideView() {
        final RelativeLayout rl_user_guide_container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl_user_guide_container.setLayoutParams(params);

        final View tv_pulldown_guide = new View(getContext());
        tv_pulldown_guide.setBackgroundResource(R.drawable.guide_pull_down);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Tool.dip2px(18), Tool.dip2px(9));
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.setMargins(0, 0, 0, Tool.dip2px(86));
        tv_pulldown_guide.setLayoutParams(param);
        rl_user_guide_container.addView(tv_pulldown_guide);

        final TextView tv_pulldown = new TextView(getContext());
        tv_pulldown.setText("下拉启动计时器");
        tv_pulldown.setTextSize(15);
        tv_pulldown.setTextColor(getColor(R.color.theme_color));
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param1.setMargins(0, 0, 0, Tool.dip2px(119));
        tv_pulldown.setLayoutParams(param1);
        rl_user_guide_container.addView(tv_pulldown);

        // The animation starts on the first layout pass, once getTop returns a laid-out value. The
        // arrow moves from its top to 6 dp lower and back, 300 ms each way, without end, after a
        // 130 ms delay. The listener removes itself so later layouts start no more animators.
        rl_user_guide_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ObjectAnimator mObjectAnimatorLike = ObjectAnimator.ofFloat(tv_pulldown_guide, "y", new float[]{tv_pulldown_guide.getTop(), tv_pulldown_guide.getTop() + Tool.dip2px(6)});
                mObjectAnimatorLike.setInterpolator(new LinearInterpolator());
                mObjectAnimatorLike.setDuration(300);
                mObjectAnimatorLike.setRepeatCount(ObjectAnimator.INFINITE);
                mObjectAnimatorLike.setRepeatMode(ObjectAnimator.REVERSE);
                mObjectAnimatorLike.setStartDelay(130);
                mObjectAnimatorLike.start();
                rl_user_guide_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        rl_user_guide_container.setBackgroundColor(getColor(R.color.transparent));
        return rl_user_guide_container;
    }

    /**
     * Fades the guide container out over 300 ms and sets it GONE at the end. It runs only while
     * the container is shown, has children and carries no animation, so repeated keystrokes do not
     * restart the fade. Each fade that starts adds one to the stored pull tool count.
     */
    private void hideGuide() {
        final RelativeLayout rl_guide_container = (RelativeLayout) findViewById(R.id.tool_guide);
        if (rl_guide_container.isShown() && rl_guide_container.getChildCount() > 0
                && rl_guide_container.getAnimation() == null) {
            AlphaAnimation oa = new AlphaAnimation(1f, 0f);
            oa.setDuration(300);
            oa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rl_guide_container.setVisibility(View.GONE);
                }
            });
            rl_guide_container.startAnimation(oa);
            StaticDataStore.setHasShowPullToolCount(StaticDataStore.getHasShowPullToolCount() + 1);
        }
    }

    /**
     * Shows the edit hint only when a picture is attached and the hint counter is still below 7.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(hasShowClickForEditPic() || mImgFile==null){
            if(mLlClick2EditPic!=null){
                mLlClick2EditPic.setVisibility(View.GONE);
            }
        }else{
            if(mLlClick2EditPic!=null){
                mLlClick2EditPic.setVisibility(View.VISIBLE);
            }
        }
    }

}
