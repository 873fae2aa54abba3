/*
 * A one-message dialog using the mdialog style and qd_dialog_layout, with one text view and one
 * button that callers fill in and wire up before showing it. It is cancelled when the user touches
 * outside it; the button gets no listener of its own, so a tap on it closes the dialog only if the
 * supplied listener does that.
 */
package com.ralneria.zz.events.qaanddoonething.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralneria.zz.R;

public class QDDialog extends Dialog {

    private final TextView tvQDDialog;
    private final Button btQDDialog;

    public QDDialog(Context context) {
        super(context, R.style.mdialog);

        setContentView(R.layout.qd_dialog_layout);

        tvQDDialog = (TextView) findViewById(R.id.tv_qd_dialog);
        btQDDialog = (Button) findViewById(R.id.bt_qd_dialog);

        setCanceledOnTouchOutside(true);
    }

    public void setOnOKBtnClickListener(View.OnClickListener listener) {
        btQDDialog.setOnClickListener(listener);
    }

    public void setOKBtnBackground(int res) {
        btQDDialog.setBackgroundResource(res);
    }

    /**
     * The value is passed to setTextColor as a packed color int, not a resource id.
     */
    public void setOKBtnTextColor(int colorRes) {

        btQDDialog.setTextColor(colorRes);

    }

    public void setOKBtnContent(String content) {
        btQDDialog.setText(content);
    }

    public void setDialogContent(String content) {
        tvQDDialog.setText(content);
    }


    /**
     * Sets the window's animation style first, then shows the dialog.
     */
    public void showWithAnimation(int animationResId) {
        Window window = this.getWindow();
        window.setWindowAnimations(animationResId);
        this.show();
    }


}
