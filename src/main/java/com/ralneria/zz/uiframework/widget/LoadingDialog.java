/*
 * Loading dialog with no title, a themed background and the loading layout, whose text line is
 * hidden. It cannot be closed by touching outside it.
 */
package com.ralneria.zz.uiframework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ralneria.zz.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_loading_dialog);
        setContentView(R.layout.dialog_loading);
        findViewById(R.id.loading_text).setVisibility(View.GONE);
        setCanceledOnTouchOutside(false);
    }
}
