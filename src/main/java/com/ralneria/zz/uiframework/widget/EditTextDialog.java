/*
 * Dialog whose body is a single borderless text field above a theme-coloured underline, built in
 * createContainerView and reached through the getters and setters. The window resizes for the soft
 * keyboard, and dismiss hides the keyboard before closing. Clicking the right button only calls
 * the registered listener and does not close the dialog, so callers dismiss it themselves.
 */
package com.ralneria.zz.uiframework.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;

public class EditTextDialog extends BaseDialog {
    protected EditText mEditText;

    public EditTextDialog(Context context) {
        super(context);
        // Resizing keeps the field visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightBtnClickListener != null) mRightBtnClickListener.onClick();
            }
        });
    }

    @Override
    public View createContainerView() {
        LinearLayout layout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);

        layout.setOrientation(LinearLayout.VERTICAL);

        mEditText = new EditText(getContext());
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        mEditText.setLayoutParams(lp);
        layout.addView(mEditText);

        mEditText.setTextColor(getContext().getResources().getColor(R.color.dialog_text_color_second));
        mEditText.setTextSize(13f);

        // The background is removed so the divider added below serves as the field's underline.
        mEditText.setBackgroundResource(0);
        mEditText.setGravity(Gravity.BOTTOM);
        mEditText.setLineSpacing(3f, 1f);

        int maxHeight = Tool.dip2px(180f);
        mEditText.setMaxHeight(maxHeight);
        int paddingLeft = Tool.dip2px(1f);
        // The wide right padding keeps typed text clear of the field's right edge.
        int paddingRight = Tool.dip2px(45f);
        int paddingBottom = Tool.dip2px(4f);
        mEditText.setPadding(paddingLeft, 0, paddingRight, paddingBottom);

        View divider = new View(getContext());
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(1f) + 1);

        divider.setLayoutParams(dividerParams);

        divider.setBackgroundColor(getContext().getResources().getColor(R.color.theme_color));
        layout.addView(divider);

        int containerPadding = Tool.dip2px(29f);
        getContainer().setPadding(containerPadding, Tool.dip2px(10f), containerPadding, Tool.dip2px(9f));
        return (layout);
    }

    public String getInputText() {

        return mEditText.getText().toString();
    }

    public EditText getEditText() {

        return mEditText;
    }

    public void setTextLength(int length) {
        // Replaces every existing filter with a single length limit; a later setFilters call would
        // drop this limit.
        mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
    }

    public void setTextOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mEditText.setOnEditorActionListener(listener);
    }

    public EditTextDialog setDefaultText(CharSequence msg) {
        mEditText.setText(msg);
        // Moves the cursor to the end of the new text so typing continues after it.
        Selection.setSelection(mEditText.getText(), mEditText.length());
        return this;
    }
    
    @Override
    public void dismiss(){
        Tool.hideKeyBoard(mEditText);
        super.dismiss();
    }
    
    /**
     * hint text dispaly on edittext is empty
     */
    public EditTextDialog setHint(String hint){
        mEditText.setHint(hint);
        return this;
    }
}
