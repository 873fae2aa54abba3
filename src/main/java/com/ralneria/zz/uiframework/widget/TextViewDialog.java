/*
 * A dialog that builds on BaseDialog and shows one styled block of secondary-colour text. It
 * supplies its body through createContainerView and pads the container around it. The setters
 * return this so calls can be chained.
 */
package com.ralneria.zz.uiframework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.util.Tool;

public class TextViewDialog extends BaseDialog {

    private TextView mTextView;

    public TextViewDialog(Context context) {
        super(context);
    }

    @Override
    public View createContainerView() {
        // mTextView exists only after this method has run, so setContentText and getTextView must
        // be called after that.
        mTextView = new TextView(getContext());
        int padding = Tool.dip2px(29);
        // The negative top padding pulls the text 2dp upward.
        mTextView.setPadding(0, -Tool.dip2px(2), Tool.dip2px(0), 0);
        mTextView.setTextSize(13.2f);
        // Each line's spacing is scaled by 1.4; 13.2sp text gets roughly 18.5sp per line.
        mTextView.setLineSpacing(0f, 1.4f);
        mTextView.setGravity(Gravity.TOP);
        mTextView.setTextColor(getContext().getResources().getColor(R.color.dialog_text_color_second));

        // The container gets 29dp on the left and right and 2dp at the bottom, while the text view
        // itself adds none at the sides.
        getContainer().setPadding(padding, 0, padding, Tool.dip2px(2));
        return mTextView;
    }

    public TextViewDialog setContentText(String text) {
        mTextView.setText(text);
        return this;
    }

    public TextViewDialog setContentText(int resText) {
        mTextView.setText(resText);
        return this;
    }

    public TextView getTextView() {
        return mTextView;
    }

}
