/*
 * Lets the user write an answer to an article's question, with an emoticon panel, and posts it to
 * the server. analyzeIntent reads the article id, type and title, and initView binds the views and
 * may prefill the edit box from a serialized MindNote. initOthers wires the title-bar send and
 * cancel buttons, the emoticon grid, touch scrolling and keyboard-state handling. Sending trims
 * the text and calls QDApi.addArticleNote; a parsed reply with mFlag set finishes the host
 * activity with RECORD_RESULT_CODE_ADD_NOTE_SUCC and the returned QDMindNote, while cancel or back
 * finishes with RECORD_RESULT_CODE_ADD_NOTE_FAILED. The two weibo images act as one toggle, and
 * whichever is showing becomes the sync flag in the success result.
 */
package com.ralneria.zz.events.qaanddoonething.page;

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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.events.fightingactivity.activity.ACTRecordActivity;
import com.ralneria.zz.events.qaanddoonething.api.QDApi;
import com.ralneria.zz.events.qaanddoonething.entity.QDMindNote;
import com.ralneria.zz.events.qaanddoonething.template.QDTitleBannerTemplate;
import com.ralneria.zz.fragment.checkin.RecordPullLayout;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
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

public class QAAddAnswerPage extends BasePage implements View.OnClickListener {

    private static final String TAG = "QAAddAnswerPage";

    public static final String EXTRA_HABIT_STRING = "extra_habit_string";
    public static final String EXTRA_HABIT_CHECKIN_ID = "extra_habit_checkin_id";
    /**
     * initView reads this extra as a MindNote string to prefill the edit box.
     */
    public static final String EXTRA_MIND_NOTE = "extra_mind_note";
    /**
     * Key under which the success result carries the QDMindNote returned by the server.
     */
    public static final String EXTRA_NEW_MIND_NOTE = "new_mind_note";

    /**
     * handleMessage reacts to this by closing the loading dialog and showing a failure toast.
     */
    private static final int MSG_RECORED_NOTE_CANCEL = 0x8002;


    public static final int COMMENT_RESULT_CODE_ADD_NOTE_SUCC = 0x8011;
    /**
     * The two codes below are the result codes backToCheckInPage sets on the host activity before
     * finishing it.
     */
    public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0x8008;
    public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0x8009;

    public static final int COMMENT_REQUEST_CODE = 0x8010;


    private EditText mAddNoteView;
    private InputMethodManager mInputManager;
    private ImageView iv_emoticons_normal;
    private ViewPagerExpression expressionContainer;
    private ImageView iv_emoticons_checked;
    private ImageView iv_weibo_checked;
    private ImageView iv_weibo_normal;
    private RecordPullLayout mPulllayout;
    private ACTRecordActivity mParent;
    /**
     * handleMessage resets the weibo toggle to its unselected image on this message.
     */
    public static final int MSG_PLATVALID_FAIL = 0x8006;
    private LoadingDialog mLoadingDialog;
    private RelativeLayout mllEmotions;
    private TextViewDialog dialog;
    private TextView mTvQuestion;
    /**
     * Id, title and type come from the launching intent in analyzeIntent; id and type are sent
     * with the answer, and the title is shown above the edit box.
     */
    private long mArticleId;
    private String mArticleTitle;
    private int mArticleType;

    public QAAddAnswerPage(Context context) {
        super(context);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new QDTitleBannerTemplate(getContext());
    }


    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        Intent intent = getIntent();
        // Missing extras leave id and type at -1 and the title null.
        mArticleId = intent.getLongExtra("article_id", -1);
        mArticleType = intent.getIntExtra("article_type", -1);
        mArticleTitle = intent.getStringExtra("article_title");
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_RECORED_NOTE_CANCEL:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(getContext(), getString(R.string.hint_record_note_failed),
                        Toast.LENGTH_SHORT).show();
                break;

            case MSG_PLATVALID_FAIL:
                // The checked image becomes INVISIBLE, so the isShown() test in backToCheckInPage
                // then yields a sync value of 0.
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public View createView() {
        return inflateView(R.layout.qa_answer_layout, null);
    }

    @Override
    public void initView() {
        ((QDTitleBannerTemplate) getTemplate()).setRightText(getString(R.string.send));
        ((QDTitleBannerTemplate) getTemplate()).setLeftImgVisibility(View.GONE);
        ((QDTitleBannerTemplate) getTemplate()).setLeftText("取消");
        // Used only by setKeyboardVisibility, which shows or hides the keyboard for mAddNoteView.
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
        mTvQuestion = (TextView) findViewById(R.id.tv_qd_question);
        mAddNoteView.setHint("说说你的看法");

        // Relies on analyzeIntent having run before initView, since it fills mArticleTitle.
        mTvQuestion.setText(mArticleTitle);

        String listString = getIntent().getStringExtra(EXTRA_MIND_NOTE);
        // Prefilling happens only when the extra is present and non-empty.
        if (!TextUtils.isEmpty(listString)) {
            MindNote mindNote = MindNote.fromString(listString);
            // An empty note clears the box; otherwise emoticon codes are rendered as images sized
            // to the text size divided by 1.05, e.g. 42 px text gives 40 px images.
            if (TextUtils.isEmpty(mindNote.getNote()))
                mAddNoteView.setText("");
            else
                mAddNoteView.setText(SmileyParser.replace(mindNote.getNote(),mAddNoteView.getTextSize() / 1.05f));
        }
    }

    @Override
    public void initOthers() {
        ((QDTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it closes even when the answer is
                // rejected.
                setKeyboardVisibility(View.INVISIBLE);
                String noteText = getNote().trim();

                // Whitespace-only input trims to empty and gets a toast instead of a request;
                // otherwise the trimmed text is what is posted.
                if (TextUtils.isEmpty(noteText)) {
                    Toast.makeText(getContext(), "请添加答案...", Toast.LENGTH_SHORT).show();
                }
                else{
                    addAnswer(noteText);
                }
            }
        });

        ((QDTitleBannerTemplate) getTemplate()).setOnLeftTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel label follows the same path as the back key, including the
                // confirmation dialog when text was typed.
                onBackPressed();
            }
        });

        mAddNoteView.setOnClickListener(this);
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        iv_weibo_normal.setOnClickListener(this);
        iv_weibo_checked.setOnClickListener(this);
        // Lets the edit box scroll its own text inside a scrolling parent; returning false lets
        // the EditText still handle every event itself.
        mAddNoteView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Each event first claims the gesture from the parent; the cases below decide
                // whether to hand it back.
                mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // While moving, an edit box taller than 110 dp keeps the gesture for its
                        // own scrolling; a shorter one lets the parent intercept again.
                        int h = view.getHeight();
                        if (h > ZZTool.dip2px(110)) {
                            mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return false;
            }

        });

        // 设置表情面板的Grid点击事件
        expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {

            @Override
            public void onGridClick(boolean istrue, String emotion) {
                try {
                    // Emoticons are inserted, and deletions made, relative to the cursor position.
                    int startIndex = mAddNoteView.getSelectionStart();
                    String temStr;
                    // Compared by reference, so the delete key is recognized only when the grid
                    // passes this same constant instance.
                    if (emotion != SmileyParser.DELETE_EXPRESSION) {
                        mAddNoteView.getEditableText().insert(
                                startIndex,
                                SmileyParser.replace(emotion, mAddNoteView.getTextSize() / 1.05f)
                        );

                    } else {
                        String body = mAddNoteView.getText().toString();
                        // At the start of the text or in an empty box there is nothing to delete.
                        if (TextUtils.isEmpty(body) || startIndex <= 0) {
                            return;
                        }
                        // If the text before the cursor ends with "]" and has an earlier "[", the
                        // span from that "[" to the cursor is tested as an emoticon code. Example:
                        // in "hi[ab]" with the cursor at 6, i is 2 and j is 5, so "[ab]" is
                        // checked and, if it is a known key, characters 2 to 6 are removed in one
                        // step.
                        temStr = body.substring(0, startIndex);
                        int i = temStr.lastIndexOf("[");
                        int j = temStr.lastIndexOf("]");
                        if (i != -1 && j == startIndex - 1) {
                            // 删除整个表情
                            temStr = temStr.substring(i, startIndex);
                            if (SmileyParser.containsKey(temStr.toString())) {
                                mAddNoteView.getEditableText().delete(i, startIndex);
                            } else {
                                // 按普通方式删除一个字符
                                mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                            }
                        } else {
                            // 按普通方式删除一个字符
                            mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from editing the text is printed and dropped, leaving the text
                    // as it was at that point.
                    e.printStackTrace();
                }
            }
        });

        // Makes the bottom bar's background fully opaque.
        findViewById(R.id.fl_bottom).getBackground().setAlpha(255);
        mPulllayout.hideTopLayout();

        mAddNoteView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Once text is typed, the pull layout can no longer be closed, and clearing the
                // text does not restore that in this code. The send label is tinted by whether the
                // box has any text.
                if (s.length() > 0) {
                    mPulllayout.setCanClose(false);
                    ((QDTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                } else {
                    ((QDTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.text_color_black02));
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

        // Keeps the emoticon row in step with the keyboard's state changes.
        KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) this.findViewById(R.id.ll_keyboard);
        relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {

                // A state of -3 always shows the row; any other state shows it only while the
                // emoticon panel is open, which the checked emoticon image marks.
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

    private void addAnswer(String noteText) {
        // The loading dialog stays up until one of the two callbacks dismisses it.
        mLoadingDialog.show();
        QDApi.addArticleNote(
                ZZUser.getMe().getId(),
                mArticleId,
                mArticleType,
                noteText,
                new RequestResultListener() {
                    @Override
                    public void requestSuccess(String json) {
                        mLoadingDialog.dismiss();
                        // Only a reply whose mFlag is set closes the page with the new note;
                        // otherwise the dialog closes and the page stays open without a message.
                        DataBean dataBean = QDApi.parseAddNote(json);
                        if (dataBean.mFlag){
                            QDMindNote qdMindNote = ((QDMindNote) dataBean.mData);
                            backToCheckInPage(qdMindNote, true);
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        mLoadingDialog.dismiss();
                        // Network failures show a toast built from the VolleyError and keep the
                        // page open for another try.
                        Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_add_checkin_note:
                // Tapping the edit box closes the emoticon panel and restores the unselected
                // emoticon icon.
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                break;

            case R.id.btn_sync_weibo_normal:
                // The two weibo images swap visibility, so exactly one of them is visible after
                // each tap.
                iv_weibo_normal.setVisibility(View.INVISIBLE);
                iv_weibo_checked.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_sync_weibo_checked:
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                break;

            case R.id.iv_emoticons_normal: // 点击显示表情框
                iv_emoticons_normal.setVisibility(View.INVISIBLE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                // Opening the panel hides the keyboard first, and the panel is shown 100 ms later,
                // after that hide request has been made.
                setKeyboardVisibility(View.INVISIBLE);
                iv_emoticons_checked.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expressionContainer.setVisibility(View.VISIBLE);
                    }
                }, 100L);
                break;

            case R.id.iv_emoticons_checked: // 点击隐藏表情框
                // Closing the panel brings the keyboard back for typing.
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                setKeyboardVisibility(View.VISIBLE);
                break;




            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The parent's back handling runs first, then the keyboard is hidden before deciding how
        // to leave.
        super.onBackPressed();
        setKeyboardVisibility(View.INVISIBLE);
        // 有输入内容时先确认是否退出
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
        // Closes a confirmation dialog that is still open when the page is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }



    /**
     * View.VISIBLE forces the keyboard open for the edit box; any other value hides it using the
     * edit box's window token.
     */
    private void setKeyboardVisibility(int state) {
        if(state == View.VISIBLE)
            mInputManager.showSoftInput(mAddNoteView, InputMethodManager.SHOW_FORCED);
        else
            mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0);
    }


    private String getNote() {
        // Returns the untrimmed text, which is what backToCheckInPage stores as the note.
        return mAddNoteView.getText().toString();
    }

    /**
     * On success the result holds CheckInParams with the note text and sync flag, plus the
     * server's QDMindNote under EXTRA_NEW_MIND_NOTE; on failure it holds an empty CheckInParams.
     * Both paths finish the host activity.
     */
    private void backToCheckInPage(QDMindNote mindNote, boolean isRecord) {
        Intent intent = new Intent();
        CheckInParams checkInParams = new CheckInParams();

        if (!isRecord) {
            intent.putExtra("check_in_params", checkInParams);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, intent);
        } else {
            checkInParams.setNote(getNote());
            // isShown() is true only if the checked image and all its ancestors are visible and
            // attached, so 1 means the weibo toggle is selected.
            checkInParams.setCheckInSync(iv_weibo_checked.isShown() ? 1 : 0);
            intent.putExtra("check_in_params", checkInParams);
            intent.putExtra(EXTRA_NEW_MIND_NOTE, mindNote);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
        }
        getActivity().finish();
    }

    /**
     * Same as the overload above except that no QDMindNote is added to the result; cancel, back
     * and onActivityResult use this one.
     */
    private void backToCheckInPage(boolean isRecord) {
        Intent intent = new Intent();
        CheckInParams checkInParams = new CheckInParams();

        if (!isRecord) {
            intent.putExtra("check_in_params", checkInParams);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, intent);
        } else {
            checkInParams.setNote(getNote());
            checkInParams.setCheckInSync(iv_weibo_checked.isShown() ? 1 : 0);
            intent.putExtra("check_in_params", checkInParams);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, intent);
        }
        getActivity().finish();
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // For request code 32772 with result 32773 the returned CheckInParams is read; any
            // other result for that request finishes this page with the failure code.
            case 32772:
                if (resultCode == 32773) {
                    CheckInParams checkInParams = (CheckInParams) data
                            .getParcelableExtra("check_in_params");
                } else {
                    backToCheckInPage(false);
                }
                break;
        }
    }

}
