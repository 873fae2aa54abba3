/*
 * Lets the user write a leave-request note for one pact and send it with ContractAPI.askForLeave,
 * while managing the soft keyboard and an emoticon panel around the note field. analyzeIntent
 * reads the pact id. createTemplate stores the banner that initView and initOthers later
 * configure, so it must run before them. The banner's right button trims and checks the note, then
 * sends it. On success the page shows the server's message and finishes the activity. The emoticon
 * icons, the keyboard listener and the grid listener together keep the panel, the icons and the
 * keyboard in step. Back navigation asks for confirmation only when a note has been typed.
 */
package com.ralneria.zz.events.contractactivity.page;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.events.contractactivity.activity.ContractLeaveActivity;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.widget.view.KeyboardListenRelativeLayout;

public class ContractLeavePage extends BasePage implements View.OnClickListener {

    private TitleBannerTemplate bannerTemplate;
    private InputMethodManager mInputManager;
    private LoadingDialog mLoadingDialog;
    private ImageView iv_emoticons_checked;
    private ImageView iv_emoticons_normal;

    private ViewPagerExpression expressionContainer;

    private RelativeLayout mllEmotions;
    private int mPactId;
    private EditText mAddNoteView;

    public ContractLeavePage(Context context, ContractLeaveActivity activity) {
        super(context);
    }

    public static final String EXTRA_HABIT_STRING = "extra_habit_string";
    public static final String EXTRA_HABIT_CHECKIN_ID = "extra_habit_checkin_id";
    public static final String EXTRA_MIND_NOTE = "extra_mind_note";

    public static final int RECORD_REQUEST_CODE = 0x00008007;
    public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0x00008008;
    public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0x00008009;

    private static final int MSG_RECORED_NOTE_CANCEL = 0x00008002;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_RECORED_NOTE_CANCEL:
                // Guarded so the message does nothing harmful if it arrives before initView has
                // created the dialog, or after the dialog has already been dismissed.
                if (null != mLoadingDialog && mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();
                Toast.makeText(getContext(), getString(R.string.hint_record_note_failed), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // If there is no "pactId" extra this is 0, and that 0 is what askForLeave later sends.
        mPactId = getIntent().getIntExtra("pactId", 0);
    }


    @Override
    public View createView() {
        return inflateView(R.layout.page_contract_leave, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        bannerTemplate = new TitleBannerTemplate(getContext(), "请假");
        return bannerTemplate;
    }

    @Override
    public void initView() {
        bannerTemplate.setRightText("发送");
        mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mLoadingDialog = new LoadingDialog(getContext());
        mAddNoteView = (EditText) findViewById(R.id.et_add_checkin_note);
        expressionContainer = (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);

        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        mllEmotions = (RelativeLayout) findViewById(R.id.iv_emothicons);
    }

    @Override
    public void initOthers() {
        bannerTemplate.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it closes even when the empty-note
                // toast stops the send.
                setKeyboardVisibility(View.INVISIBLE);
                // Trimming makes whitespace-only input count as empty, and the trimmed text is
                // what gets sent.
                String note = getNote().trim();
                if (TextUtils.isEmpty(note)) {
                    Toast.makeText(getContext(), "请填写请假说明", Toast.LENGTH_LONG).show();
                } else {
                    ContractAPI.askForLeave(mPactId, note,new RequestResultListener() {
                        @Override
                        public void requestSuccess(String json) {
                            DataBean bean = ContractAPI.parseAskForLeave(json);
                            // Only mFlag decides the outcome. On success the server's mInfo is
                            // shown and the page closes. A false flag and a network error show the
                            // same generic failure toast and keep the typed note.
                            if (bean.mFlag) {
                                Toast.makeText(getContext(), bean.mInfo, Toast.LENGTH_LONG).show();
                                getActivity().finish();
                            }else{
                                Toast.makeText(getContext(), "请假失败", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void requestError(VolleyError e) {
                            Toast.makeText(getContext(), "请假失败", Toast.LENGTH_LONG).show();
                        }
                    }, "ContractLeavePage");
                }
            }
        });
        bannerTemplate.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mAddNoteView.setOnClickListener(this);
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        mAddNoteView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Stops the enclosing scroll container from taking the gesture, so the text field
                // can scroll its own content. Returning false below still lets the EditText handle
                // the touch normally.
                mAddNoteView.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mAddNoteView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // During a drag the parent stays blocked only while the field is taller
                        // than 110 dp (converted by ZZTool.dip2px). A shorter field hands the drag
                        // back to the parent.
                        if (view.getHeight() > ZZTool.dip2px(110))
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

        expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {
            @Override
            public void onGridClick(boolean isBigExpression, String expressionName) {
                try {
                    // Both insertion and deletion work relative to the selection start. Any
                    // exception from the edit is caught and printed below, so a bad index only
                    // loses that one tap.
                    int startIndex = mAddNoteView.getSelectionStart();
                    if (!expressionName.equals(SmileyParser.DELETE_EXPRESSION)) {
                        // The expression's image is sized from the field's text size divided by
                        // 1.05. For example, a 42 px text size gives 40 px.
                        mAddNoteView.getEditableText().insert(startIndex, SmileyParser.replace(expressionName, mAddNoteView.getTextSize() / 1.05F));
                    } else {
                        String body = mAddNoteView.getText().toString();
                        // There is nothing to delete when the field is empty or the cursor is at
                        // position 0.
                        if (!TextUtils.isEmpty(body) && startIndex > 0) {
                            String tempStr = body.substring(0, startIndex);
                            int i = tempStr.lastIndexOf("[");
                            int j = tempStr.lastIndexOf("]");
                            // A whole token is removed only when the character just before the
                            // cursor is ']' and a '[' exists earlier. For example, with "hi[ab]"
                            // and the cursor at 6, i=2 and j=5, so "[ab]" is looked up. If it is a
                            // SmileyParser key, delete(2,6) leaves "hi". Because lastIndexOf is
                            // used, "[a[b]" checks only "[b]". In every other case a single
                            // character is removed.
                            if (i != -1 && j == startIndex - 1) {
                                CharSequence cs = tempStr.substring(i, startIndex);
                                if (SmileyParser.containsKey(cs.toString()))
                                    mAddNoteView.getEditableText().delete(i, startIndex);
                                else
                                    mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                            } else {
                                mAddNoteView.getEditableText().delete(startIndex - 1, startIndex);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
        relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // State -3 always shows the emoticon bar. Any other state shows it only while the
                // checked icon is visible, which is while the panel is open.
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
            // Tapping the field closes the panel and restores the unselected icon, so the panel
            // and the keyboard are not both left open.
            case R.id.et_add_checkin_note:
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                break;
            case R.id.iv_emoticons_normal:
                iv_emoticons_normal.setVisibility(View.INVISIBLE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                setKeyboardVisibility(View.INVISIBLE);
                // The panel becomes visible 100 ms after the keyboard-hide request, not in the
                // same step.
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
                // Closing the panel from the checked icon brings the keyboard back for typing.
                setKeyboardVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first. After it, the keyboard is hidden and this page decides
        // whether to finish.
        super.onBackPressed();
        setKeyboardVisibility(View.INVISIBLE);
        // A note with non-whitespace text asks for confirmation, and only the dialog's right
        // button finishes the activity. An empty or whitespace-only note finishes at once.
        if (!TextUtils.isEmpty(mAddNoteView.getText().toString().trim())) {
            new TextViewDialog(getContext())
                    .setContentText(getString(R.string.quit_record_hint))
                    .setTitleText("提示")
                    .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                        @Override
                        public void onClick() {
                            getActivity().finish();
                        }
                    })
                    .show();
        } else {
            getActivity().finish();
        }
    }

    private void setKeyboardVisibility(int flag) {
        // 2 is InputMethodManager.SHOW_FORCED. Any flag other than VISIBLE, including GONE, hides
        // the keyboard using the note field's window token.
        if (flag == View.VISIBLE)
            mInputManager.showSoftInput(mAddNoteView, 2);
        else
            mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0);
    }


    private String getNote() {
        // Returns the raw, untrimmed text. The send handler does the trimming.
        return mAddNoteView.getText().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
