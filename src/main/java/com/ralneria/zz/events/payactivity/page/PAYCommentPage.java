/*
 * Builds a page where the user writes a comment with emoticons and can turn on syncing to Sina
 * Weibo, then hands the result back to the calling activity. analyzeIntent reads the hint,
 * createTemplate builds the title banner that initView and initOthers later use, createView
 * inflates the layout, initView binds views and prefills the text, and initOthers wires every
 * listener. The send button, back handling and onActivityResult all end in setResult plus finish,
 * with a CheckInParams under the "check_in_params" extra. Weibo authorization results return
 * through handleMessage, which resets the sync toggle when authorization fails or is cancelled.
 */
package com.ralneria.zz.events.payactivity.page;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.events.fightingactivity.activity.ACTRecordActivity;
import com.ralneria.zz.events.payactivity.template.PayTitleBannerTemplate;
import com.ralneria.zz.fragment.checkin.RecordPullLayout;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.widget.view.KeyboardListenRelativeLayout;

import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

public class PAYCommentPage extends BasePage implements View.OnClickListener{
    public static final String EXTRA_MIND_NOTE = "extra_mind_note";
    public static final String EXTRA_HABIT_CHECKIN_ID = "extra_habit_checkin_id";
    public static final String EXTRA_HABIT_STRING = "extra_habit_string";
    public static final String EXTRA_EDIT_HINT = "extra_edit_hint";
    /**
     * Result codes set on the hosting activity: COMMENT_RESULT_CODE_ADD_NOTE_SUCC after a normal
     * send, RECORD_RESULT_CODE_ADD_NOTE_SUCC when a result from a started activity is passed on,
     * and RECORD_RESULT_CODE_ADD_NOTE_FAILED when the page is left without sending.
     */
    public static final int COMMENT_REQUEST_CODE = 0x8010;
    public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0x8008;
    public static final int COMMENT_RESULT_CODE_ADD_NOTE_SUCC = 0x8011;
    public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0x8009;


    /**
     * Sent from the share listener's error and cancel callbacks, so the toggle is reset in
     * handleMessage rather than inside those callbacks.
     */
    public static final int MSG_PLATVALID_FAIL = 0x8006;

    private static final int MSG_RECORED_NOTE_SUCC = 0x8001;
    private static final int MSG_RECORED_NOTE_CANCEL = 0x8002;

    /**
     * The checked and normal images form a single toggle; exactly one of them is meant to be
     * visible, and the checked one being shown is what marks the note for Weibo sync.
     */
    private ImageView btn_sync_weibo_checked;
    private ImageView btn_sync_weibo_normal;

    private EditText mAddNoteView;
    private PayTitleBannerTemplate bannerTemplate;
    private ViewPagerExpression expressionContainer;

    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;

    private String mEditHint;
    private InputMethodManager mInputManager;

    private RecordPullLayout mPulllayout;
    private LoadingDialog mLoadingDialog;

    private RelativeLayout mllEmotions;
    private ACTRecordActivity mParent;
    /**
     * Only this constructor stores the hosting activity; with the single-argument constructor
     * mParent stays null.
     */
    public PAYCommentPage(Context context, ACTRecordActivity parena) {
        super(context);
        mParent = parena;
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();

        // May be null; initView applies it as the hint only when it is non-empty.
        mEditHint = getIntent().getStringExtra(EXTRA_EDIT_HINT);
    }

    public PAYCommentPage(Context context) {
        super(context);
    }

    @Override
    public BaseTemplate createTemplate() {
        bannerTemplate = new PayTitleBannerTemplate(getContext());
        bannerTemplate.setRightMoreImgVisibility(View.GONE);
        bannerTemplate.setTitle("");
        return bannerTemplate;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_RECORED_NOTE_SUCC:
                // Send path: the note has already been checked as non-blank before this message is
                // posted.
                backToCheckInPage(true);
                break;
            case MSG_RECORED_NOTE_CANCEL:
                // The dialog is only dismissed if it exists and is showing, so this case is
                // harmless when no loading dialog was opened.
                if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(getContext(), getString(R.string.hint_record_note_failed), Toast.LENGTH_SHORT).show();
                break;
            case MSG_PLATVALID_FAIL:
                // Authorization failed or was cancelled, so the toggle drops back to unchecked and
                // the note will not be marked for sync.
                btn_sync_weibo_normal.setVisibility(View.VISIBLE);
                btn_sync_weibo_checked.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public View createView() {
        return  inflateView(R.layout.pay_edit_comment, null);
    }

    @Override
    public void initView() {
        // Relies on createTemplate having already run, since bannerTemplate is only assigned
        // there.
        bannerTemplate.setRightText(getString(R.string.send));
        mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 加载提示框
        mLoadingDialog = new LoadingDialog(getContext());
        mAddNoteView = (EditText) findViewById(R.id.et_add_checkin_note);

        mPulllayout = (RecordPullLayout) findViewById(R.id.pulllayout);
        expressionContainer= (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);

        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        btn_sync_weibo_normal = (ImageView) findViewById(R.id.btn_sync_weibo_normal);
        btn_sync_weibo_checked = (ImageView) findViewById(R.id.btn_sync_weibo_checked);

        mllEmotions= (RelativeLayout) findViewById(R.id.iv_emothicons);
        // A note passed in the intent is parsed and used to prefill the field; an empty extra
        // leaves the field as it was inflated.
        String mindNoteString = getIntent().getStringExtra(EXTRA_MIND_NOTE);
        if (!TextUtils.isEmpty(mindNoteString)) {

            MindNote mindNote = MindNote.fromString(mindNoteString);

            if(TextUtils.isEmpty(mindNote.getNote())){
                mAddNoteView.setText("");
            }else{
                // The size passed is the field's text size divided by 1.05, so a 21 px text size
                // gives 20 px.
                mAddNoteView.setText(SmileyParser.replace(mindNote.getNote(), mAddNoteView.getTextSize() / 1.05f));

            }
        }
        if(!TextUtils.isEmpty(mEditHint)){
            mAddNoteView.setHint(mEditHint);
        }
    }


    @Override
    public void initOthers() {
        bannerTemplate.setOnRightTextBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it also closes when the
                // empty-comment toast appears.
                setKeyboardVisibility(View.INVISIBLE);
                // Trimming is used only for the emptiness check; the text sent later comes from
                // getNote() untrimmed, so "  hi " is returned with its spaces.
                String noteTrip = getNote().trim();
                if(TextUtils.isEmpty(noteTrip)){
                    Toast.makeText(getContext(), "请添加评论", Toast.LENGTH_SHORT).show();
                    return;
                }

                sendMessageToPage(MSG_RECORED_NOTE_SUCC);

            }
        });

        bannerTemplate.setOnLeftBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        mAddNoteView.setOnClickListener(this);
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        btn_sync_weibo_normal.setOnClickListener(this);
        btn_sync_weibo_checked.setOnClickListener(this);
        mAddNoteView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent not to intercept as soon as any touch starts, so a scrollable
                // parent does not take the gesture away from the text field.
                mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int h = v.getHeight();
                        // During a drag the parent is kept out only while the field is taller than
                        // 110 dp, which is when its own text can scroll; a shorter field lets the
                        // parent scroll instead.
                        if (h > ZZTool.dip2px(110)) {
                            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false keeps the EditText's own touch handling, so cursor placement and
                // selection still work.
                return false;
            }
        });
        expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {

            @Override
            public void onGridClick(boolean isBigExpression, String expressionKey) {
                try {
                    // Insertions and deletions both act at the current cursor position, not at the
                    // end of the text.
                    int startIndex = mAddNoteView.getSelectionStart();

                    // Any key other than DELETE_EXPRESSION is inserted as an emoticon at the
                    // cursor.
                    if (expressionKey != SmileyParser.DELETE_EXPRESSION) {
                        mAddNoteView.getEditableText().insert(startIndex, SmileyParser.replace(expressionKey, mAddNoteView.getTextSize() / 1.05f));
                    } else {
                        String body = mAddNoteView.getText().toString();
                        // Nothing is deleted when the field is empty or the cursor is at position
                        // 0, which avoids deleting at index -1.
                        if (!TextUtils.isEmpty(body) && startIndex > 0) {
                            // 若删除表情则删除整个表情名称，而不是一个字符
                            String tempStr = body.substring(0, startIndex);
                            // Example with "ab[xx]" and the cursor at 6: i is 2 and j is 5, which
                            // equals 6 - 1, so "[xx]" is checked and, if it is a known key,
                            // positions 2 to 6 are deleted, leaving "ab".
                            int i = tempStr.lastIndexOf("[");
                            int j = tempStr.lastIndexOf("]");
                            // The ']' must sit right before the cursor; otherwise, or when the
                            // bracketed text is not a known key, only one character is removed.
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
                    // Any failure while editing is printed and swallowed, so a bad index leaves
                    // the text unchanged instead of crashing the page.
                    e.printStackTrace();
                }
            }
        });

        //noinspection deprecation
        findViewById(R.id.fl_bottom).getBackground().setAlpha(255);
        // The pull layout's top area is hidden as soon as the page is set up.
        mPulllayout.hideTopLayout();

        mAddNoteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once any text is typed the pull layout is made non-closable, and nothing here
                // makes it closable again after the text is cleared; only the send text colour
                // follows the current length.
                if(s.length()>0){
                    mPulllayout.setCanClose(false);
                    bannerTemplate.setRightTextColor(getColor(R.color.m1));
                }else {
                    bannerTemplate.setRightTextColor(getColor(R.color.percent_24_black));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);

        // 监听键盘的变换
        relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener(){

            @Override
            public void onKeyboardStateChanged(int state) {
              // State -3 always shows the emotion area; for any other state it stays visible only
              // while the emoticon panel is selected (checked icon showing).
              if(state == -3){
                  mllEmotions.setVisibility(View.VISIBLE);

              }else {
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
            // Tapping the text field switches from the emoticon panel back to typing by hiding the
            // panel and resetting its icon.
            case R.id.et_add_checkin_note:
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);

                break;
            case R.id.btn_sync_weibo_normal:
                // The toggle shows as checked right away, before authorization finishes;
                // sharePlatValid reverts it through MSG_PLATVALID_FAIL if authorization fails.
                btn_sync_weibo_normal.setVisibility(View.INVISIBLE);
                btn_sync_weibo_checked.setVisibility(View.VISIBLE);
                sharePlatValid(SinaWeibo.NAME);
                break;
            case R.id.btn_sync_weibo_checked:
                btn_sync_weibo_normal.setVisibility(View.VISIBLE);
                btn_sync_weibo_checked.setVisibility(View.INVISIBLE);
                // Unchecking also clears the stored Weibo-share flag, unlike checking, which sets
                // it only once the platform is already valid.
                UserGuideStore.setHasCheckinShareWeibo(false);
                break;
            case R.id.iv_emoticons_normal:
                iv_emoticons_normal.setVisibility(View.INVISIBLE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);

                setKeyboardVisibility(View.INVISIBLE);

                // The panel is shown 100 ms later through the icon's message queue instead of at
                // once, after the request to hide the keyboard.
                iv_emoticons_checked.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expressionContainer.setVisibility(View.VISIBLE);
                    }
                },100);
                break;
            case R.id.iv_emoticons_checked:
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                // Leaving the emoticon panel brings the keyboard back so typing can go on.
                setKeyboardVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void onBackPressed(){
        // A note that is blank after trimming closes the page straight away; otherwise a confirm
        // dialog appears, and only its right button leaves the page.
        super.onBackPressed();
        setKeyboardVisibility(View.INVISIBLE);
        if(!TextUtils.isEmpty(mAddNoteView.getText().toString().trim())){

            TextViewDialog quitDialog = new TextViewDialog(getContext());
            quitDialog.setContentText(getString(R.string.quit_record_hint))
                    .setTitleText("提示")
                    .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                        @Override
                        public void onClick() {
                            backToCheckInPage(false);
                        }
                    })
                    .show();
        }else {
            backToCheckInPage(false);
        }

    }


    private void setKeyboardVisibility(int visibility) {
        // SHOW_FORCED asks for the keyboard even when the field would not normally get it; hiding
        // uses the field's window token.
        if(visibility==View.VISIBLE)
            mInputManager.showSoftInput(mAddNoteView,InputMethodManager.SHOW_FORCED);
        else
            mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(),0);
    }

    private String getNote() {
        return mAddNoteView.getText().toString();
    }

    private void backToCheckInPage(boolean isRecord){
        Intent data = new Intent();
        CheckInParams checkinParams = new CheckInParams();
        // Leaving without sending still returns an empty CheckInParams, so callers can read the
        // extra without a null check.
        if(!isRecord ){
            data.putExtra("check_in_params", checkinParams);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED,data);
        }else {

            checkinParams.setNote(getNote());

            // isShown() is true only when the checked image and all its ancestors are visible, so
            // sync is reported as 1 only while the toggle is checked on a showing page.
            checkinParams.setCheckInSync(btn_sync_weibo_checked.isShown()?1:0);
            data.putExtra("check_in_params", checkinParams);
            getActivity().setResult(COMMENT_RESULT_CODE_ADD_NOTE_SUCC, data);

        }
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0x8004 is handled; result 0x8005 passes on the parameters, and any other
        // result code ends the page with the failure result.
        if (requestCode == 0x8004) {
            if (resultCode == 0x8005) {
                CheckInParams params = data.getParcelableExtra("check_in_params");
                // Missing parameters give a long toast and keep the page open instead of returning
                // a result.
                if (null == params) {
                    Toast.makeText(getContext(), "记录出现异常，请重新记录！", Toast.LENGTH_LONG).show();
                }else {

                    // The check-in id comes from this page's own intent and defaults to 0 when it
                    // was not supplied.
                    params.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0));
                    Intent intent = new Intent();
                    intent.putExtra("check_in_params", params);
                    // The image path from the parameters is used as both the crop path and the
                    // original path.
                    CropImageData cropImageData = new CropImageData();
                    cropImageData.setCropPath(params.getImgPath());
                    cropImageData.setOrgPath(params.getImgPath());

                    if (cropImageData != null) {
                        intent.putExtra("data", cropImageData);
                    }
                    getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
                    getActivity().finish();
                }

            } else {
                backToCheckInPage(false);
            }
        }
    }

    /**
     * Only an invalid, non-null platform starts authorization; an already valid one just sets the
     * stored share flag. A null platform does nothing and leaves the toggle checked.
     */
    private void sharePlatValid(String plat) {
        ShareSDK.initSDK(getContext());
        Platform platform = ShareSDK.getPlatform(getContext(), plat);
        if (null != platform && !platform.isValid()) {
            platform.SSOSetting(false);
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {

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
            // Starts the platform request whose outcome comes back through the listener set just
            // above.
            platform.showUser(null);
        } else if (null != platform && platform.isValid()) {
            UserGuideStore.setHasCheckinShareWeibo(true);
        }
    }

}
