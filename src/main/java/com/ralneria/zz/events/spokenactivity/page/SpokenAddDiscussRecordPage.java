/*
 * Lets the user write an answer to the day's question, which arrives in the intent, and publish it
 * as a study note for one activity. initView binds the editor, the emoticon panel and the sync
 * toggles. initOthers wires the publish button and the touch, emoticon, text and keyboard
 * listeners that keep those views in step. Publishing puts the question in front of the trimmed
 * text and posts it through SpokenAPI.addStudyNote; when the response flag is set, it opens
 * SpokenCommunityActivity with the returned note and finishes. Backing out asks for confirmation
 * when text is present, then finishes with the failed result code.
 */
package com.ralneria.zz.events.spokenactivity.page;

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
import com.ralneria.zz.events.spokenactivity.activity.SpokenCommunityActivity;
import com.ralneria.zz.events.spokenactivity.api.SpokenAPI;
import com.ralneria.zz.events.spokenactivity.entity.SpokenMindNote;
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
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.widget.view.KeyboardListenRelativeLayout;

public class SpokenAddDiscussRecordPage extends BasePage implements View.OnClickListener {

    /**
     * Result code set by backToCheckInPage when it is called with true, with parameters that hold
     * the note and the sync choice.
     */
    public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0x8008;

    /**
     * Result code set by backToCheckInPage on the path that onBackPressed takes, with empty
     * check-in parameters.
     */
    public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0x8009;

    /**
     * Extra key under which the note returned by the server is passed to SpokenCommunityActivity.
     */
    public static final String EXTRA_NEW_MIND_NOTE = "new_mind_note";

    public static final String EXTRA_ACTIVITY_ID = "activity_id";

    public static final String EXTRA_TODAY_QUESTION = "today_question";

    /**
     * Read from EXTRA_ACTIVITY_ID and sent as is with the note; it stays -1 when the intent has no
     * id.
     */
    private int activityId;

    /**
     * Today's question: it is shown above the editor and wrapped in 【】 at the front of the
     * published text.
     */
    private String question;

    /**
     * Each normal/checked pair acts as a two-state toggle: onClick shows one image of the pair and
     * hides the other, and other code reads which one is visible.
     */
    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;
    private ViewPagerExpression expressionContainer;
    private ImageView iv_weibo_normal;
    private ImageView iv_weibo_checked;
    /**
     * Bar that holds the emoticon toggle; the keyboard listener shows it while the keyboard is up
     * or while the emoticon panel is the chosen input.
     */
    private RelativeLayout mllEmotions;

    private TextView mTvQuestion;

    private InputMethodManager mInputManager;
    private LoadingDialog mLoadingDialog;

    private EditText mAddNoteView;
    private RecordPullLayout mPulllayout;

    /**
     * Quit confirmation from onBackPressed, kept in a field so onDestroy can dismiss it if it is
     * still showing.
     */
    private TextViewDialog dialog;

    public SpokenAddDiscussRecordPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();

        activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, -1);
        question = getIntent().getStringExtra(EXTRA_TODAY_QUESTION);
    }

    @Override
    protected void initView() {
        super.initView();

        // 得到输入法管理器
        mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mLoadingDialog = new LoadingDialog(getContext());
        mAddNoteView = (EditText) findViewById(R.id.et_add_checkin_note);
        mPulllayout = (RecordPullLayout) findViewById(R.id.pulllayout);

        expressionContainer = (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        iv_weibo_normal = (ImageView) findViewById(R.id.btn_sync_weibo_normal);
        iv_weibo_checked = (ImageView) findViewById(R.id.btn_sync_weibo_checked);
        mllEmotions = (RelativeLayout) findViewById(R.id.iv_emothicons);
        mTvQuestion = (TextView) findViewById(R.id.tv_read_question);

        mAddNoteView.setHint(" 没有限制，大胆的写你所想吧");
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
                // Publishing needs non-blank text: getNote trims, so input of only spaces or line
                // breaks gets the toast and sends nothing.
                String note = getNote();
                if (TextUtils.isEmpty(note)) {
                    Toast.makeText(getContext(), "请添加答案...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hides the keyboard before the loading dialog appears.
                setKeyboardVisibility(View.INVISIBLE);
                // Example: question "Q1" and typed text "my answer" are sent as "【Q1】\nmy answer";
                // the editor itself keeps only the typed text.
                note = "【" + question + "】" + "\n" + note;
                addAnswer(note);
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
            public boolean onTouch(View view, MotionEvent event) {
                // Claims every touch for the editor first, so a parent such as the pull layout
                // cannot take over the gesture at its start.
                mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Up and cancel end the gesture, so the parent may intercept again.
                    case MotionEvent.ACTION_UP:
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    // While dragging, the editor keeps the gesture only when it is taller than
                    // 110dp; at or below that height the parent may intercept, so a short editor
                    // lets the page handle the drag.
                    case MotionEvent.ACTION_MOVE:

                        int editHeight = view.getHeight();
                        if (editHeight > ZZTool.dip2px(110))
                            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
                        else
                            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves the event to the EditText's own handling, so cursor
                // placement and text scrolling still work.
                return false;
            }
        });

        expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {
            
            @Override
            public void onGridClick(boolean isBigExpression, String expressionName) {
                try {
                    // The cursor position is the point for both inserting and deleting; any
                    // exception from these edits is caught and printed below.
                    int startIndex = mAddNoteView.getSelectionStart();
                    if (expressionName != SmileyParser.DELETE_EXPRESSION) {
                        // The emoticon goes in as SmileyParser's replacement, sized to the
                        // editor's text size divided by 1.05, so a little smaller than the text.
                        mAddNoteView.getEditableText().insert(startIndex, SmileyParser.replace(expressionName, mAddNoteView.getTextSize() / 1.05f));// 插入到此时光标的位置
                    } else {
                        String body = mAddNoteView.getText().toString();
                        // Nothing is deleted when the editor is empty or the cursor is at the
                        // start.
                        if (!TextUtils.isEmpty(body) && startIndex > 0) {
                            // Delete looks only at the text before the cursor. Example: "hi[ok]"
                            // with the cursor at 6 gives i = 2 and j = 5 = 6 - 1, so "[ok]" is
                            // removed whole if SmileyParser knows that key; otherwise only "]"
                            // goes.
                            String tempStr = body.substring(0, startIndex);
                            int i = tempStr.lastIndexOf("[");// 获取最后一个"["
                            int j = tempStr.lastIndexOf("]");// 获取最后一个"]"
                            if (i != -1 && j == startIndex - 1) {// 如果是表情符号的话，则删除表情符号
                                CharSequence cs = tempStr.substring(i, startIndex);
                                if (SmileyParser.containsKey(cs.toString()))
                                    mAddNoteView.getEditableText().delete(i, startIndex);
                                else
                                    mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                            } else {
                                // 正常删除，删除一个字符
                                mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Sets the bottom bar's background to full opacity (alpha 255).
        findViewById(R.id.fl_bottom).getBackground().setAlpha(255);

        mPulllayout.hideTopLayout();

        mAddNoteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Once any text is typed, the pull layout can no longer close. It is
                    // re-enabled when the text is cleared again.
                    mPulllayout.setCanClose(false);
                    ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                } else {
                    // Cleared text brings back the grey publish colour set in initOthers; the
                    // click handler still rejects blank text on its own.
                    mPulllayout.setCanClose(true);
                    ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(Color.parseColor("#d6d6d6"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Keeps the emoticon bar in step with the keyboard: it is shown while the keyboard is up,
        // and after the keyboard closes it stays only if the emoticon panel is the chosen input.
        KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
        relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // -3: 键盘弹出
                if (state == -3) {
                    mllEmotions.setVisibility(View.VISIBLE);
                } else {
                    if (iv_emoticons_checked.getVisibility() == View.VISIBLE)
                        mllEmotions.setVisibility(View.VISIBLE);
                    else
                        mllEmotions.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The loading dialog stays up until a response arrives. On a false flag a toast asks to retry;
     * on a network error it is only dismissed. The page keeps the typed text.
     */
    private void addAnswer(String note) {
        mLoadingDialog.show();

        SpokenAPI.addStudyNote(activityId, note, new RequestResultListener() {

            @Override
            public void requestSuccess(String json) {
                mLoadingDialog.dismiss();

                // The data is cast to SpokenMindNote only when the flag is set; the failure branch
                // never reads it.
                DataBean bean = SpokenAPI.parseAddStudyNote(json);
                if (bean.mFlag) {
                    SpokenMindNote spokenNote = (SpokenMindNote) bean.mData;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SpokenCommunityActivity.class);
                    intent.putExtra(EXTRA_NEW_MIND_NOTE, spokenNote);
                    // The success flag travels under a literal key next to the note.
                    intent.putExtra("add_note_succ", true);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), "发布失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void requestError(VolleyError e) {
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
        // Trimmed editor text; an empty result means there is nothing to publish or to confirm on
        // back.
        return mAddNoteView.getText().toString().trim();
    }

    /**
     * 隐藏/显示 键盘
     * 
     * @param visibility
     */
    private void setKeyboardVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // SHOW_FORCED asks for the keyboard even though the request comes from the emoticon
            // toggle rather than from a tap on the editor.
            mInputManager.showSoftInput(mAddNoteView, InputMethodManager.SHOW_FORCED);
        } else {
            mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the editor switches back to keyboard input: the emoticon toggle returns to
            // normal and the panel closes.
            case R.id.et_add_checkin_note:
                iv_emoticons_normal.setVisibility(View.VISIBLE); // 点击键盘直接显示出来，不用先切换到不显示表情的键盘
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                break;
            // The two weibo images toggle each other; backToCheckInPage reads the checked one's
            // isShown to set the sync flag to 1 or 0.
            case R.id.btn_sync_weibo_normal:
                iv_weibo_normal.setVisibility(View.INVISIBLE);
                iv_weibo_checked.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_sync_weibo_checked:
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                break;
            // Switching to emoticons hides the keyboard, and the panel is shown 100 ms later on
            // the main thread, after the hide request, instead of at once.
            case R.id.iv_emoticons_normal:
                iv_emoticons_normal.setVisibility(View.INVISIBLE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                setKeyboardVisibility(View.INVISIBLE);
                iv_emoticons_checked.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expressionContainer.setVisibility(View.VISIBLE);
                    }
                }, 100);
                break;
            // Switching back closes the panel first and then brings up the keyboard.
            case R.id.iv_emoticons_checked:
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                setKeyboardVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden before any dialog or finish, whether or not text is present.
        setKeyboardVisibility(View.INVISIBLE);
        // With text, finishing waits for the dialog's right button; with blank text it finishes at
        // once. Both paths pass false, so the result is the failed code with empty parameters.
        if (!TextUtils.isEmpty(mAddNoteView.getText().toString().trim())) {
            dialog = new TextViewDialog(getContext());
            dialog.setContentText(getString(R.string.quit_record_hint)).setTitleText(R.string.quit_record_sure).setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                @Override
                public void onClick() {
                    backToCheckInPage(false);
                }
            }).show();
        } else
            backToCheckInPage(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the quit dialog if it is still up when the page is destroyed, so it is not
        // left attached to the closing window.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Always sets a result before finishing. With false the CheckInParams stay unset; with true
     * they carry the trimmed note, plus 1 when the checked weibo image is shown and 0 otherwise.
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
