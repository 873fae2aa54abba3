/*
 * A modal reminder dialog with a title, a description and one button that closes it by default. It
 * fills its fields from the dialog_remind layout once, in the constructor. The chainable setters
 * then write straight into those views.
 */
package com.ralneria.zz.uiframework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralneria.zz.R;


public class TextRemindDialog extends Dialog{

    private TextView mTvTitle;
    private TextView mTvDescript;
    private Button mBtnOk;

    public TextRemindDialog(Context context) {
        super(context, R.style.customDialog);
        // The window resizes when the soft keyboard appears rather than being covered by it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.dialog_remind);
        // A tap outside the dialog is ignored by default; setCanceledOutside can turn it back on.
        setCanceledOnTouchOutside(false);

        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvDescript = (TextView) findViewById(R.id.tv_descript);
        mBtnOk = (Button) findViewById(R.id.btn_right);

        // This default click handler only closes the dialog.
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public TextRemindDialog setCanceledOutside(boolean isCan) {
        setCanceledOnTouchOutside(isCan);
        return this;
    }

    /**
     * Overloads the platform setTitle for String arguments, so the text goes to the layout's own
     * title view and the call returns this for chaining.
     */
    public TextRemindDialog setTitle(String title){
        mTvTitle.setText(title);
        return this;
    }

    public TextRemindDialog setDescript(String descript){
        mTvDescript.setText(descript);
        return this;
    }

    public TextRemindDialog setBtnContent(String s){
        mBtnOk.setText(s);
        return this;
    }
    /**
     * Replaces the default dismiss handler, so the dialog stays open after the click unless the
     * new listener closes it.
     */
    public void setBtnOkClickListener(View.OnClickListener listener){
        if(mBtnOk == null)
            return;
       mBtnOk.setOnClickListener(listener);
    }
}
