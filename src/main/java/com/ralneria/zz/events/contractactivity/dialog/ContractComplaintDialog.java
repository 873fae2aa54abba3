/*
 * Shows a report form where the user either picks one of two preset reasons or types their own,
 * then submits it for a mind note through ContractAPI.reportMindNote. The preset choice lives in
 * mSelect, and the two reason views and the text field keep it in sync by restyling each other.
 * The reported user, note and pact IDs come from the setters, which must be called before the user
 * presses the confirm view, or zeros are sent.
 */
package com.ralneria.zz.events.contractactivity.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;

public class ContractComplaintDialog extends BaseDialog {

    /**
     * Which preset reason is highlighted: 0 none, 1 reason1, 2 reason2. It is sent unchanged as
     * the report's reason code.
     */
    private int mSelect = 0;
    private long mMindId = 0;
    private int mPactId = 0;
    private long mReportedId = 0;

    public ContractComplaintDialog(Context context) {
        super(context);
        // Hides the base dialog's title, bottom buttons and divider, leaving the inflated layout's
        // i_know view as the submit control.
        findViewById(R.id.bottom_btns).setVisibility(View.GONE);
        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.btn_horizontal_divider).setVisibility(View.GONE);
    }

    @Override
    public View createContainerView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_contract_complaint, null);
        final EditText editText = (EditText) v.findViewById(R.id.complaint_content);
        final TextView reasonOne = (TextView) v.findViewById(R.id.reason1);
        final TextView reasonTwo = (TextView) v.findViewById(R.id.reason2);
        reasonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the previously selected reason needs restoring to the unselected stroke
                // style; when mSelect is 0 neither is highlighted, so nothing is reset.
                if (mSelect == 1) {
                    reasonOne.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_corner_2_d2_stroke));
                    reasonOne.setTextColor(getContext().getResources().getColor(R.color.D3));
                }
                reasonTwo.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_corner_2_z1));
                reasonTwo.setTextColor(getContext().getResources().getColor(R.color.white));
                mSelect = 2;
            }
        });
        reasonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelect == 2) {
                    reasonTwo.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_corner_2_d2_stroke));
                    reasonTwo.setTextColor(getContext().getResources().getColor(R.color.D3));
                }
                reasonOne.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_corner_2_z1));
                reasonOne.setTextColor(getContext().getResources().getColor(R.color.white));
                mSelect = 1;
            }
        });

        final TextView sureText = (TextView) v.findViewById(R.id.i_know);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text clears both highlights and resets mSelect to 0, so typing
                // replaces a preset choice. Picking a reason afterwards sets it again while the
                // text stays, and both are sent. Deleting all text does not bring back an earlier
                // selection.
                if (s.toString().length() > 0) {
                    reasonTwo.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_corner_2_d2_stroke));
                    reasonTwo.setTextColor(getContext().getResources().getColor(R.color.D3));
                    reasonOne.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_corner_2_d2_stroke));
                    reasonOne.setTextColor(getContext().getResources().getColor(R.color.D3));
                    mSelect = 0;
                }
            }
        });

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits when a reason is selected or text is present. For example, mSelect 0
                // with empty text shows the prompt toast and sends nothing.
                if (mSelect != 0 || !TextUtils.isEmpty(editText.getText().toString())) {
                    // The loading dialog stays up until one of the two callbacks dismisses it.
                    final LoadingDialog dialog = new LoadingDialog(getContext());
                    dialog.show();

                    ContractAPI.reportMindNote(mReportedId, mMindId, mSelect, mPactId, editText.getText().toString(), new RequestResultListener() {

                        @Override
                        public void requestSuccess(String result) {
                            // The parsed mFlag picks the success or failure toast. Both callbacks
                            // then close the loading dialog and this dialog, so after a failure
                            // the user has to open the form again.
                            if (ContractAPI.parseReportMindNote(result).mFlag) {
                                Toast.makeText(getContext(), "举报成功，我们将尽快核实违规原因并处理", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getContext(), "举报失败，请重试", Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();
                            dismiss();
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            Toast.makeText(getContext(), "举报失败，请重试", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            dismiss();
                        }
                    }, "ContractComplaintDialog");
                } else {
                    Toast.makeText(getContext(), "请选择或输入举报原因", Toast.LENGTH_LONG).show();
                }
            }
        });
        return v;
    }

    /**
     * The values from these setters are read only when the report is submitted, so they can be set
     * any time before that.
     */
    public void setMindId(long id) {
        this.mMindId = id;
    }

    public void setPactId(int id) {
        this.mPactId = id;
    }

    public void setReportedId(long id) {
        this.mReportedId = id;
    }
}
