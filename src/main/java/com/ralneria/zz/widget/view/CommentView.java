/*
 * Builds a comment input bar with a text field, a send button and an emoticon panel that takes
 * turns with the soft keyboard. Two icons stand for the panel state: tapping the normal icon hides
 * the keyboard and opens the panel, tapping the checked icon closes it and brings the keyboard
 * back, and tapping the text field closes the panel. Panel taps insert a smiley at the cursor or
 * delete backwards. A text watcher keeps the button color in step with whether the field has text.
 * Callers attach the send action with setOkBtnListener, read the text through getTextInput and
 * then call clearInput.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralneria.zz.R;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.util.SmileyParser;

public class CommentView extends LinearLayout {

    private EditText mInputField;
    private Button mOkBtn;
    private LinearLayout mEdittextLayout;
    private LinearLayout mBottomBar;
    /**
     * Public so the hosting screen can reach the emoticon panel directly; the constructor keeps it
     * hidden until the normal icon is tapped.
     */
    public ViewPagerExpression expressionContainer;
    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;

    private InputMethodManager mInputManager;


    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bottombar_post, this);

        // Used only by setKeyboardVisibility to show or hide the keyboard for mInputField.
        mInputManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        mBottomBar = (LinearLayout) findViewById(R.id.bottom_bar_id);
        mEdittextLayout = (LinearLayout) findViewById(R.id.edittext_layout);

        mInputField = (EditText) findViewById(R.id.text_input);
        mOkBtn = (Button) findViewById(R.id.btn_ok);
        // The button starts in the idle color; afterTextChanged below switches it to the active
        // color once the field has text.
        mOkBtn.setBackgroundColor(Color.parseColor("#e5e5e5"));

        expressionContainer = (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);

        // Initial state, which every listener below restores or swaps: normal icon shown, checked
        // icon hidden, panel gone.
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        iv_emoticons_checked.setVisibility(View.INVISIBLE);
        expressionContainer.setVisibility(View.GONE);

        iv_emoticons_normal
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setKeyboardVisibility(View.INVISIBLE);
                        iv_emoticons_normal.setVisibility(View.INVISIBLE);
                        iv_emoticons_checked.setVisibility(View.VISIBLE);

                        // The panel is only shown 100 ms after the keyboard hide request, not in
                        // the same frame as the icon swap.
                        iv_emoticons_checked.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                expressionContainer.setVisibility(View.VISIBLE);
                            }
                        }, 100);
                    }
                });

        iv_emoticons_checked
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        expressionContainer.setVisibility(View.GONE);
                        iv_emoticons_normal.setVisibility(View.VISIBLE);
                        iv_emoticons_checked.setVisibility(View.INVISIBLE);
                        // Closing the panel reverses the normal-icon handler, and the keyboard is
                        // requested only after the panel is gone.
                        setKeyboardVisibility(View.VISIBLE);
                    }
                });

        mInputField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Touching the text field only closes the panel and resets the icons; the keyboard
                // itself comes from the EditText's own focus handling.
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                expressionContainer.setVisibility(View.GONE);
            }
        });

        //设置表情响应
        expressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {

            @Override
            public void onGridClick(boolean isGif, String expressionName) {


                try {
                    // Both insert and delete work at the cursor, and getSelectionStart is taken
                    // before the text is edited.
                    int selection = mInputField.getSelectionStart();
                    // Any value other than the delete marker is treated as an emoticon name.
                    if (expressionName != SmileyParser.DELETE_EXPRESSION) {
                        // The emoticon is sized from the field's text size divided by 1.05, so 21
                        // px text gives 20, which keeps it slightly smaller than the text.
                        mInputField.getEditableText().insert(
                                selection,
                                SmileyParser.replace(expressionName,
                                        mInputField.getTextSize() / 1.05f));

                    } else {
                        // Backspace on empty text or with the cursor at position 0 does nothing.
                        String text = mInputField.getText().toString();
                        if (!TextUtils.isEmpty(text) && selection > 0) {
                            String textBeforeCursor = text.substring(0, selection);
                            int start = textBeforeCursor.lastIndexOf("[");
                            int end = textBeforeCursor.lastIndexOf("]");
                            // A bracketed token counts only when its ']' sits just before the
                            // cursor. Example: "hi[ab]" with the cursor at 6 gives start 2 and end
                            // 5, so "[ab]" is checked as one unit.
                            if (start != -1 && end == selection - 1) {
                                CharSequence cs = textBeforeCursor.substring(start,
                                        selection);
                                // A known key is removed as a whole, so positions 2 to 6 go in the
                                // example above. An unknown bracketed token loses only its last
                                // character.
                                if (SmileyParser.containsKey(cs.toString())) {
                                    mInputField.getEditableText().delete(start,
                                            selection);
                                } else {
                                    mInputField.getEditableText().delete(
                                            selection - 1, selection);
                                }
                            } else {
                                mInputField.getEditableText().delete(
                                        selection - 1, selection);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Edit failures are printed and dropped, so a bad panel tap leaves the text
                    // unchanged instead of crashing the click.
                    e.printStackTrace();
                }
            }
        });

        mInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including clearInput and smiley inserts, so the button
                // turns idle again as soon as the field is empty.
                if (mInputField.getText().toString().length() > 0)
                    mOkBtn.setBackgroundColor(Color.parseColor("#39bf71"));
                else
                    mOkBtn.setBackgroundColor(Color.parseColor("#e5e5e5"));
            }
        });

    }

    /**
     * Only View.VISIBLE shows the keyboard, and SHOW_FORCED is used for that. Any other value
     * hides it through the field's window token.
     */
    private void setKeyboardVisibility(int keyboardVisibility) {
        if (keyboardVisibility == View.VISIBLE) {
            mInputManager.showSoftInput(mInputField, InputMethodManager.SHOW_FORCED);
        } else {
            mInputManager.hideSoftInputFromWindow(mInputField.getWindowToken(), 0);
        }
    }

    public void setOkBtnListener(OnClickListener lsn){
        mOkBtn.setOnClickListener(lsn);
    }


    /**
     * Flagged only when the first keyword appears together with at least one of the other two. One
     * keyword alone passes.
     */
    private boolean isIllegalComment(String comment){
        if(comment.contains("淘宝") && (comment.contains("招聘") || comment.contains("兼职")))
            return true;
        else return false;
    }

    /**
     * A flagged comment is returned as an empty string, so callers see it the same way as a blank
     * input.
     */
    public String getTextInput(){
        final String comment = mInputField.getText().toString();
        if(isIllegalComment(comment)) return "";
        else return comment;
    }

    public void setInputHint(String hint){
        mInputField.setHint(hint);
    }

    public void clearInput(){
        mInputField.setText("");
    }

    public LinearLayout getEdittextLayout(){
        return mEdittextLayout;
    }

    /**
     * Overrides the color that the text watcher set, but only until the next text change.
     */
    public void setOkBtn(int color){
        mOkBtn.setBackgroundColor(color);
    }

}
