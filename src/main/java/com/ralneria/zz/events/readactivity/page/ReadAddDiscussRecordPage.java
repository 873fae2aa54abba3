/*
 * Shows the day's reading question above a text editor and lets the user publish an answer to it.
 * analyzeIntent stores the activity id and question, and initView displays that question, so the
 * intent must be read first. The editor has a toggle between the soft keyboard and an emoji panel,
 * driven by two pairs of images and a keyboard-state listener. The publish button prefixes the
 * question to the text and posts it with ReadAPI.addStudyNote behind a loading dialog. On success
 * the note is saved in ReadStore and ReadCommunityActivity is opened; on back the page confirms if
 * text exists, then sets a failure result code and finishes.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.readactivity.activity.ReadCommunityActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.ReadMindNote;
import com.ralneria.zz.events.readactivity.localstore.ReadStore;
import com.ralneria.zz.fragment.checkin.RecordPullLayout;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.page.checkin.CheckInParams;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.widget.view.KeyboardListenRelativeLayout;

public class ReadAddDiscussRecordPage extends BasePage implements View.OnClickListener {

    /**
     * Result codes handed to setResult by the backToCheckInPage overloads; the failed code is what
     * the caller sees whenever the user leaves without publishing.
     */
    public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0x8008;
    public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0x8009;

    /**
     * Intent extra keys; analyzeIntent reads the first two, and ReadAnswerPage puts the same key
     * strings in literally when it opens the activity that hosts this page.
     */
    public static final String EXTRA_ACTIVITY_ID = "activity_id";
    public static final String EXTRA_TODAY_QUESTION = "today_question";
    public static final String EXTRA_NEW_MIND_NOTE = "new_mind_note";

    private InputMethodManager mInputManager;

    private EditText mAddNoteView;

    private TextView mTvQuestion;
    private ViewPagerExpression expressionContainer;   //底部切换的表情
    /**
     * One toggle drawn as two images: onClick always shows one and hides the other, and
     * iv_emoticons_checked being visible means the emoji panel is meant to be open, which
     * onKeyboardStateChanged relies on.
     */
    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;

    /**
     * Same two-image toggle pattern as the emoticon pair; onClick flips which of the two is
     * visible.
     */
    private ImageView iv_weibo_normal;
    private ImageView iv_weibo_checked;

    /**
     * Bar holding the emoji toggle; its visibility follows the keyboard state listener set in
     * initOthers.
     */
    private RelativeLayout mllEmotions;
    private LoadingDialog mLoadingDialog;

    private RecordPullLayout mPulllayout;
    /**
     * Kept in a field so onDestroy can dismiss it if it is still showing when the page goes away.
     */
    private TextViewDialog dialog;
    private int activityId;
    private String question;

    public ReadAddDiscussRecordPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Falls back to -1 when the extra is absent; that value is then sent as-is by addAnswer.
        activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
        question = getIntent().getStringExtra(EXTRA_TODAY_QUESTION);
    }

    @Override
    protected void initView() {
        super.initView();
        mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mLoadingDialog = new LoadingDialog(getContext());

        //############Add note###########################
        mAddNoteView = (EditText) findViewById(R.id.et_add_checkin_note);
        mPulllayout = (RecordPullLayout) findViewById(R.id.pulllayout);
        expressionContainer = (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);        //表情
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);

        iv_weibo_normal = (ImageView) findViewById(R.id.btn_sync_weibo_normal);
        iv_weibo_checked = (ImageView) findViewById(R.id.btn_sync_weibo_checked);

        mllEmotions = (RelativeLayout) findViewById(R.id.iv_emothicons);

        mTvQuestion = (TextView) findViewById(R.id.tv_read_question);
        mAddNoteView.setHint(" 没有限制，大胆的写你所想吧");
        // Shows the question stored by analyzeIntent, which is why that method has to run before
        // initView.
        mTvQuestion.setText(question);
    }

    @Override
    protected void initOthers() {
        super.initOthers();

        ((ACTTitleBannerTemplate) getTemplate()).setRightText("发布");
        ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(Color.parseColor("#d6d6d6"));
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNote trims, so whitespace-only input counts as empty and only the toast
                // appears.
                String note = getNote();
                if (TextUtils.isEmpty(note)) {
                    Toast.makeText(getContext(), "请添加答案...", Toast.LENGTH_SHORT).show();
                } else {
                    // Hides the keyboard before the loading dialog and request start.
                    setKeyboardVisibility(View.INVISIBLE);
                    // The question is wrapped in brackets on its own line, e.g. question "Q" and
                    // text "abc" give "【Q】\nabc".
                    note = "【" + question + "】\n" + note;
                    addAnswer(note);
                }
            }
        });
        ((ACTTitleBannerTemplate) getTemplate()).setLeftImgVisibility(View.GONE);

        mAddNoteView.setOnClickListener(this);
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        iv_weibo_normal.setOnClickListener(this);
        iv_weibo_checked.setOnClickListener(this);

        mAddNoteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Every touch first stops the parent from intercepting, so the gesture reaches the
                // editor; the cases below then decide whether to hand it back.
                mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Gesture ended, so the parent may intercept again.
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int h = view.getHeight();
                        // Threshold is 110 dp converted to pixels: a taller editor keeps the drag
                        // so its own text can scroll, a shorter one lets the parent take the drag.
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
                // Returning false lets the EditText still process the event itself (cursor
                // placement, scrolling, clicks).
                return false;
            }
        });
        expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {
            @Override
            public void onGridClick(boolean isBigExpression, String expressionName) {
                try {
                    // Insertions and deletions both act at the cursor position.
                    int startIndex = mAddNoteView.getSelectionStart();
                    // Compared by reference against the DELETE_EXPRESSION constant, not with
                    // equals.
                    if (expressionName != SmileyParser.DELETE_EXPRESSION) {
                        // The emoji span is sized from the text size divided by 1.05, e.g. 21 px
                        // text gives a 20 px emoji.
                        mAddNoteView.getEditableText().insert(startIndex,
                                SmileyParser.replace(expressionName, mAddNoteView.getTextSize() / 1.05f));
                    } else {
                        String body = mAddNoteView.getText().toString();
                        // Nothing is removed when the text is empty or the cursor is at position
                        // 0.
                        if (!TextUtils.isEmpty(body) && startIndex > 0) {
                            String tempStr = body.substring(0, startIndex);
                            int i = tempStr.lastIndexOf("[");
                            int j = tempStr.lastIndexOf("]");
                            // Removes a whole bracketed emoji when the cursor sits just after "]":
                            // for "ab[x]" with cursor 5, i is 2 and j is 4, so "[x]" is removed if
                            // SmileyParser knows it, otherwise only the one character before the
                            // cursor.
                            if (i != -1 && j == startIndex - 1) {
                                CharSequence cs = tempStr.substring(i, startIndex);
                                if (SmileyParser.containsKey(cs.toString()))
                                    mAddNoteView.getEditableText().delete(i, startIndex);
                                else
                                    mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                            } else
                                mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the edit is printed and that tap has no further effect.
                    e.printStackTrace();
                }
            }
        });
        // Forces the bottom bar background fully opaque (alpha 255).
        findViewById(R.id.fl_bottom).getBackground().setAlpha(255);

        mPulllayout.hideTopLayout();

        mAddNoteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Uses the raw length, so spaces alone already lock the pull layout and colour the
                // publish text even though getNote would see them as empty.
                if (charSequence.length() > 0) {
                    // While there is text the pull layout cannot be closed; an emptied editor
                    // allows closing again and greys the publish text.
                    mPulllayout.setCanClose(false);
                    ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                } else {
                    mPulllayout.setCanClose(true);
                    ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(Color.parseColor("#d6d6d6"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
        relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // -3: keyboard shown
                if (state == -3) {
                    mllEmotions.setVisibility(View.VISIBLE);
                } else {
                    // With the keyboard not shown, the emoji bar stays only if the emoji toggle is
                    // on, so switching from keyboard to emoji panel does not hide it.
                    if (iv_emoticons_checked.getVisibility() == View.VISIBLE) {
                        mllEmotions.setVisibility(View.VISIBLE);
                    } else {
                        mllEmotions.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    private void addAnswer(String note) {
        // Both callbacks dismiss this dialog, so it never outlives the request.
        mLoadingDialog.show();
        ReadAPI.addStudyNote(activityId, note, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                mLoadingDialog.dismiss();
                DataBean bean = ReadAPI.parseAddStudyNote(json);
                // mFlag is the success flag from ReadAPI.parseAddStudyNote; when false only a
                // retry toast is shown and the text stays.
                if (bean.mFlag) {
                    Tool.showToast("恭喜你，今日的打卡闯关成！功！");
                    ReadMindNote readMindNote = (ReadMindNote) bean.mData;
                    // The returned note, not the locally typed text, is what gets stored and
                    // passed on.
                    ReadStore.saveRecordNote(readMindNote.getNote());
                    backToCheckInPage(readMindNote, true);
                } else {
                    Tool.showToast("发布失败，请重试");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // On a network error the dialog closes and the page stays with the text intact,
                // without any message.
                mLoadingDialog.dismiss();
            }
        });
    }

    @Override
    public View createView() {
        return inflateView(R.layout.read_add_discuss_record, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), "");
    }

    private String getNote() {
        // Trimmed text, used both for the empty check on publish and by
        // backToCheckInPage(boolean).
        return mAddNoteView.getText().toString().trim();
    }

    private void setKeyboardVisibility(int visibility) {
        // VIEW is forced open; any other value, such as INVISIBLE, hides the keyboard.
        if (visibility == View.VISIBLE) {
            mInputManager.showSoftInput(mAddNoteView, InputMethodManager.SHOW_FORCED);
        } else {
            mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the editor returns to keyboard mode: the emoji toggle resets and the panel
            // is hidden.
            case R.id.et_add_checkin_note:
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                break;

            case R.id.btn_sync_weibo_normal:
                iv_weibo_normal.setVisibility(View.INVISIBLE);
                iv_weibo_checked.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_sync_weibo_checked:
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                break;

            case R.id.iv_emoticons_normal:
                iv_emoticons_normal.setVisibility(View.INVISIBLE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                // Hides the keyboard, then shows the panel 100 ms later via postDelayed rather
                // than in the same step.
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
                // Switching back from emojis hides the panel and forces the keyboard open.
                setKeyboardVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard before any confirmation dialog appears.
        setKeyboardVisibility(View.INVISIBLE);
        // Confirmation is asked only when the trimmed text is non-empty; its right button leaves,
        // otherwise the page leaves at once.
        if (!TextUtils.isEmpty(mAddNoteView.getText().toString().trim())) {
            dialog = new TextViewDialog(getContext());
            dialog.setContentText(getString(R.string.quit_record_hint))
                    .setTitleText(R.string.quit_record_sure)
                    .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {

                        @Override
                        public void onClick() {
                            backToCheckInPage(false);
                        }
                    }).show();
        } else {
            backToCheckInPage(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a dialog that exists and is still showing is dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * isRecord false returns an empty CheckInParams under the failed result code; true opens
     * ReadCommunityActivity with the new note and the add_note_succ flag. Both paths finish the
     * current activity.
     */
    private void backToCheckInPage(ReadMindNote mindNote, boolean isRecord) {
        Intent intent = new Intent();
        CheckInParams params = new CheckInParams();
        if (!isRecord) {
            intent.putExtra("check_in_params", params);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, intent);

        } else {
            intent.setClass(getActivity(), ReadCommunityActivity.class);
            intent.putExtra("new_mind_note", mindNote);
            intent.putExtra("add_note_succ", true);
            getActivity().startActivity(intent);
        }
        getActivity().finish();
    }

    /**
     * onBackPressed calls this with false, which returns an empty CheckInParams under
     * RECORD_RESULT_CODE_ADD_NOTE_FAILED before finishing.
     */
    private void backToCheckInPage(boolean isRecord) {
        Intent intent = new Intent();
        CheckInParams params = new CheckInParams();
        if (!isRecord) {
            intent.putExtra("check_in_params", params);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, intent);

        } else {
            params.setNote(getNote());
            params.setCheckInSync(iv_weibo_checked.isShown() ? 1 : 0);
            intent.putExtra("check_in_params", params);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
        }
        getActivity().finish();
    }
}
