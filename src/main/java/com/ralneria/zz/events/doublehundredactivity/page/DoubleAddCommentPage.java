/*
 * Shows an editor for writing a comment under a title bar whose right text sends and whose left
 * text cancels, with an emoticon panel that takes turns with the soft keyboard and a toggle for
 * syncing to Weibo. Sending a non-blank comment posts a message back to the page. Its handler puts
 * the note and sync flag into a CheckInParams and finishes the activity with a success code.
 * Cancelling finishes it with a failure code, after a confirmation dialog when text was typed. The
 * editor may be pre-filled from a serialized note in the launch intent, and a result from another
 * screen can be passed on together with an image.
 */
package com.ralneria.zz.events.doublehundredactivity.page;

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

import com.ralneria.zz.R;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.events.doublehundredactivity.template.DoubleTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.activity.ACTRecordActivity;
import com.ralneria.zz.fragment.checkin.RecordPullLayout;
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

import jp.co.cyberagent.android.gpuimage.sample.CropImageData;

public class DoubleAddCommentPage extends BasePage implements View.OnClickListener
{
    private static final String TAG = DoubleAddCommentPage.class.getSimpleName();

    public static final int COMMENT_REQUEST_CODE = 0x8010;

    public static final int COMMENT_RESULT_CODE_ADD_NOTE_SUCC = 0x8011;

    public static final String EXTRA_MIND_NOTE = "extra_mind_note";
    public static final String EXTRA_HABIT_STRING = "extra_habit_string";
    public static final String EXTRA_HABIT_CHECKIN_ID = "extra_habit_checkin_id";
    /**
     * Page messages handled in handleMessage. Within this class only MSG_RECORED_NOTE_SUCC is
     * posted, from the send button.
     */
    private static final int MSG_RECORED_NOTE_SUCC = 0x8001;
    private static final int MSG_RECORED_NOTE_CANCEL = 0x8002;
    public static final int MSG_PLATVALID_FAIL = 0x8006;

    private EditText mAddNoteView;

    private ImageView iv_emoticons_normal;// 表情
    private ImageView iv_emoticons_checked;// 表情按钮被按下
    private ImageView iv_weibo_normal;// 同步到新浪微博
    private ImageView iv_weibo_checked;// 同步到新浪微博
    private LoadingDialog mLoadingDialog;
    private InputMethodManager mInputManager;// 软键盘管理类
    private ViewPagerExpression expressionContainer;
    private TextViewDialog dialog;
    private RelativeLayout mllEmotions; // 表情控件
    private ACTRecordActivity mParent;
    private RecordPullLayout mPulllayout;

    /**
     * Result codes set on the hosting activity. The failure code comes from cancelling and the
     * success code from onActivityResult; a sent comment uses COMMENT_RESULT_CODE_ADD_NOTE_SUCC
     * instead.
     */
    public static final int RECORD_RESULT_CODE_ADD_NOTE_SUCC = 0X8008;
    public static final int RECORD_RESULT_CODE_ADD_NOTE_FAILED = 0X8009;

    public DoubleAddCommentPage(Context context)
    {
        super(context);
    }

    @Override
    public BaseTemplate createTemplate()
    {
        return new DoubleTitleBannerTemplate(getContext());
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case MSG_RECORED_NOTE_SUCC:
                // Success reads the editor text and the Weibo toggle as they are when the message
                // is handled.
                backToCheckInPage(true);
                break;
            case MSG_RECORED_NOTE_CANCEL:
                // Dismisses the dialog only if it is showing, then tells the user the note failed;
                // the page stays open so the text can be sent again.
                if (mLoadingDialog != null
                        && mLoadingDialog.isShowing())
                {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(getContext(), getString(R.string.hint_record_note_failed), Toast.LENGTH_SHORT).show();
                break;
            case MSG_PLATVALID_FAIL:
                // Turns the Weibo sync toggle back off, so the next send returns sync flag 0.
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public View createView()
    {
        return inflateView(R.layout.pay_edit_comment, null);
    }

    /**
     * The template built in createTemplate is a DoubleTitleBannerTemplate, so the casts below
     * hold. The left icon is replaced by a cancel text.
     */
    @Override
    public void initView()
    {
        ((DoubleTitleBannerTemplate) getTemplate()).setRightText(getString(R.string.send));
        ((DoubleTitleBannerTemplate) getTemplate()).setLeftImgVisibility(View.GONE);
        ((DoubleTitleBannerTemplate) getTemplate()).setLeftText("取消");

        mInputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        mLoadingDialog = new LoadingDialog(getContext());
        mAddNoteView = (EditText) findViewById(R.id.et_add_checkin_note);
        mPulllayout = (RecordPullLayout) findViewById(R.id.pulllayout);
        expressionContainer = (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        iv_weibo_normal = (ImageView) findViewById(R.id.btn_sync_weibo_normal);
        iv_weibo_checked = (ImageView) findViewById(R.id.btn_sync_weibo_checked);
        mllEmotions = (RelativeLayout) findViewById(R.id.iv_emothicons);

        mAddNoteView.setHint("说说你的看法");

        // A serialized note in the intent pre-fills the editor; a missing or empty extra leaves it
        // blank.
        String mindNoteString = getIntent().getStringExtra(EXTRA_MIND_NOTE);
        if (!TextUtils.isEmpty(mindNoteString))
        {
            MindNote mindNote = MindNote.fromString(mindNoteString);
            if (TextUtils.isEmpty(mindNote.getNote()))
            {
                mAddNoteView.setText("");
            } else
            {
                // Bracketed emoticon names become images sized just under the font: a 42 px text
                // size gives 40 px.
                mAddNoteView.setText(SmileyParser.replace(
                        mindNote.getNote(), mAddNoteView.getTextSize() / 1.05f));
            }
        }
    }

    @Override
    public void initOthers()
    {
        ((DoubleTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden before the check, so it is gone whether the send goes
                // ahead or the toast appears.
                setKeyboardVisibility(View.INVISIBLE);

                // Trimming only decides emptiness. A text of spaces shows the toast, while
                // backToCheckInPage later returns the untrimmed text.
                String mNote = getNote().trim();
                if (TextUtils.isEmpty(mNote))
                {
                    Toast.makeText(getContext(), "请添加评论", Toast.LENGTH_SHORT).show();
                } else
                {
                    // Sending goes through the page message queue; handleMessage then calls
                    // backToCheckInPage(true).
                    sendMessageToPage(MSG_RECORED_NOTE_SUCC);
                }
            }
        });

        ((DoubleTitleBannerTemplate) getTemplate()).setOnLeftTextBtnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        mAddNoteView.setOnClickListener(this);
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
		/* 同步到微博 */
        iv_weibo_normal.setOnClickListener(this);
		/* 同步到微博选中 */
        iv_weibo_checked.setOnClickListener(this);


		/* 输入框滑动与scollow滑动的处理 */
        mAddNoteView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Each touch first claims the gesture from the parent so the editor can scroll its
                // own text; later events decide whether to hand it back.
                mAddNoteView.getParent()
                        .requestDisallowInterceptTouchEvent(true);
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        mAddNoteView.getParent()
                                .requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Above 110 dp the editor is tall enough to scroll its own lines and keeps
                        // the drag. A shorter one releases it so the surrounding layout can scroll
                        // or pull.
                        int h = v.getHeight();
                        if (h > ZZTool.dip2px(110f))
                        {
                            mAddNoteView.getParent()
                                    .requestDisallowInterceptTouchEvent(true);
                        } else
                        {
                            mAddNoteView.getParent()
                                    .requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // There is no break here, so cancel falls into default, which only breaks.
                        mAddNoteView.getParent()
                                .requestDisallowInterceptTouchEvent(false);
                    default:
                        break;
                }

                // Returning false lets the EditText still handle the touch for focus, cursor and
                // scrolling.
                return false;
            }
        });
        expressionContainer
                .setOnGridClickListener(new ViewPagerExpression.OnGridClickListener()
                {
                    @Override
                    public void onGridClick(boolean isBigExpression,
                                            String expressionName)
                    {
                        try
                        {
                            // Edits happen at the selection start. If the cursor is out of range,
                            // insert or delete throws, and the catch below drops that click.
                            int iCursorStart = mAddNoteView
                                    .getSelectionStart();
                            if (expressionName != SmileyParser.DELETE_EXPRESSION)
                            {
                                mAddNoteView
                                        .getEditableText()
                                        .insert(iCursorStart,
                                                SmileyParser
                                                        .replace(expressionName,
                                                                mAddNoteView
                                                                        .getTextSize()
                                                                        / 1.05f));
                            } else
                            { // delete
                                String body = mAddNoteView.getText()
                                        .toString();
                                if (!TextUtils.isEmpty(body))
                                {
                                    // At the start of the text there is nothing before the cursor,
                                    // so delete does nothing.
                                    if (iCursorStart > 0)
                                    {
                                        String tempStr = body
                                                .substring(0, iCursorStart);
                                        int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                        int j = tempStr.lastIndexOf("]");
                                        // A whole emoticon is removed only when the character just
                                        // before the cursor is ']' and a '[' lies earlier.
                                        // Example: in "ab[xy]" with the cursor at 6, i is 2 and j
                                        // is 5. "[xy]" is deleted in one step if SmileyParser
                                        // knows it; otherwise only the ']' is removed.
                                        if (i != -1 && j == iCursorStart - 1)
                                        {
                                            CharSequence cs = tempStr
                                                    .substring(i,
                                                            iCursorStart);
                                            if (SmileyParser
                                                    .containsKey(cs.toString()))
                                                mAddNoteView
                                                        .getEditableText()
                                                        .delete(i,
                                                                iCursorStart);
                                            else
                                                mAddNoteView
                                                        .getEditableText()
                                                        .delete(iCursorStart - 1,
                                                                iCursorStart);
                                        } else
                                        {
                                            // Any other case removes the single character before
                                            // the cursor.
                                            mAddNoteView
                                                    .getEditableText()
                                                    .delete(iCursorStart - 1,
                                                            iCursorStart);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

        // Forces the bottom bar background fully opaque (alpha 255 of 255).
        findViewById(R.id.fl_bottom).getBackground().setAlpha(255);
        mPulllayout.hideTopLayout();


        mAddNoteView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Once any text is typed, the pull layout can no longer close, and clearing the
                // text later does not enable it again. The send text is coloured only while there
                // is text.
                if (s.length() > 0)
                {
                    mPulllayout.setCanClose(false);
                    ((DoubleTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                } else
                {
                    ((DoubleTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.text_color_black02));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        KeyboardListenRelativeLayout rl = (KeyboardListenRelativeLayout) findViewById(R.id.ll_keyboard);
        rl.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener()
        {
            @Override
            public void onKeyboardStateChanged(int state)
            {
                // State -3 from the keyboard listener always shows the emoticon bar. For other
                // states the bar stays only while the emoticon toggle is selected.
                if (state == -3)
                {
                    mllEmotions.setVisibility(View.VISIBLE);
                } else if (iv_emoticons_checked.getVisibility() == View.VISIBLE)
                {
                    mllEmotions.setVisibility(View.VISIBLE);
                } else
                {
                    mllEmotions.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Tapping the editor returns to text input: the emoticon toggle goes off and the panel
            // is hidden.
            case R.id.et_add_checkin_note:
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                break;

            case R.id.iv_emoticons_normal:
                iv_emoticons_normal.setVisibility(View.INVISIBLE);
                iv_emoticons_checked.setVisibility(View.VISIBLE);
                // The keyboard is asked to hide first, and the panel is shown 100 ms later, so the
                // panel appears only after the hide request.
                setKeyboardVisibility(View.INVISIBLE);
                iv_emoticons_checked.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        expressionContainer.setVisibility(View.VISIBLE);
                    }
                }, 100);

                break;
            case R.id.iv_emoticons_checked:
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
                // Switching back hides the panel and forces the keyboard up for the editor.
                setKeyboardVisibility(View.VISIBLE);

                break;
            // The Weibo state lives only in which of the two icons is visible; backToCheckInPage
            // reads it through isShown.
            case R.id.btn_sync_weibo_normal:
                iv_weibo_normal.setVisibility(View.INVISIBLE);
                iv_weibo_checked.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_sync_weibo_checked:
                iv_weibo_normal.setVisibility(View.VISIBLE);
                iv_weibo_checked.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }


    }

    @Override
    public void onBackPressed()
    {
        // The base handling runs first. Then the keyboard is hidden, and with non-blank text the
        // user must confirm before the page returns a failure.
        super.onBackPressed();

        setKeyboardVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(mAddNoteView.getText().toString().trim()))
        {
            // Kept in a field so onDestroy can dismiss it if the page goes away while it is open.
            dialog = new TextViewDialog(getContext());
            dialog.setContentText(getString(R.string.quit_record_hint))
                    .setTitleText(R.string.quit_record_sure)
                    .setRightBtnClickListener(new BaseDialog.OnBtnClickListener()
                    {

                        @Override
                        public void onClick()
                        {
                            backToCheckInPage(false);
                        }
                    }).show();
        } else
        {
            backToCheckInPage(false);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    private void setKeyboardVisibility(int visibility)
    {
        // Any value other than VISIBLE hides the keyboard, so GONE and INVISIBLE act the same.
        if (visibility == View.VISIBLE)
        {
            mInputManager.showSoftInput(mAddNoteView,
                    InputMethodManager.SHOW_FORCED);
        } else
        {
            mInputManager.hideSoftInputFromWindow(mAddNoteView.getWindowToken(), 0);
        }
    }


    private String getNote()
    {
        return mAddNoteView.getText().toString();
    }

    private void backToCheckInPage(boolean recordSucc)
    {
        Intent i = new Intent();
        CheckInParams params = new CheckInParams();
        // Failure returns an empty CheckInParams. Success fills in the note and a sync flag, which
        // is 1 only while the checked Weibo icon is shown. isShown also needs every ancestor to be
        // visible.
        if (!recordSucc)
        {
            i.putExtra("check_in_params", params);
            getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_FAILED, i);
        } else
        {
            params.setNote(getNote());
            params.setCheckInSync(iv_weibo_checked.isShown() ? 1 : 0);
            i.putExtra("check_in_params", params);
            getActivity().setResult(COMMENT_RESULT_CODE_ADD_NOTE_SUCC, i);
        }
        // Both paths finish the activity, so the page never stays open after setting a result.
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data)
    {
        // Only this request code is handled; results for other requests are ignored.
        if (requestCode == 32772)
        {
            // Any result code other than this one returns a failure to the caller.
            if (resultCode == 32773)
            {
                CheckInParams params = data.getParcelableExtra("check_in_params");
                if (params != null)
                {
                    // The check-in id comes from the launch intent, or 0 when the extra is absent.
                    params.setCheckInId(getIntent().getLongExtra(EXTRA_HABIT_CHECKIN_ID, 0));

                    Intent i = new Intent();
                    i.putExtra("check_in_params", params);
                    // The crop path and the original path are both set to the image path from the
                    // params.
                    CropImageData cropImageData = new CropImageData();
                    cropImageData.setCropPath(params.getImgPath());
                    cropImageData.setOrgPath(params.getImgPath());
                    if (cropImageData != null)
                    {
                        i.putExtra("data", cropImageData);
                    }

                    // Passed on with the record success code, not the comment success code used by
                    // the send button.
                    getActivity().setResult(RECORD_RESULT_CODE_ADD_NOTE_SUCC, i);
                    getActivity().finish();
                } else
                {
                    // Missing params keep the page open and only show the error.
                    Toast.makeText(getContext(), "记录出现异常，请重新记录！", Toast.LENGTH_LONG).show();
                }

            } else
            {
                backToCheckInPage(false);
            }
        }
    }

}
