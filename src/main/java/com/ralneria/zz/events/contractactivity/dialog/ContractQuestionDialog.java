/*
 * Shows a fixed informational layout inside BaseDialog, with the base title, bottom buttons and
 * divider hidden; the i_know view dismisses it.
 */
package com.ralneria.zz.events.contractactivity.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.widget.BaseDialog;

public class ContractQuestionDialog extends BaseDialog {

    public ContractQuestionDialog(Context context) {
        super(context);
        // With the base chrome hidden, the i_know view wired below is the dialog's own close
        // control.
        findViewById(R.id.bottom_btns).setVisibility(View.GONE);
        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.btn_horizontal_divider).setVisibility(View.GONE);
    }

    @Override
    public View createContainerView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_contract_question, null);
        TextView sureText = (TextView) v.findViewById(R.id.i_know);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
