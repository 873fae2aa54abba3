/*
 * Takes an activity join key on a custom keyboard and submits it to join the activity. A
 * TextWatcher groups the typed key into blocks of three characters. Once ten non-space characters
 * are present, it sends the key with spaces removed to ACTAPI.joinActivity. On success the shared
 * HomePromote is marked as joined, returned to the caller with RESULT_CODE_ONE, and the apply
 * detail screen opens. On failure a dialog offers a retry that clears the input.
 */
package com.ralneria.zz.fightingactivity.page;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.fightingactivity.activity.ACTApplyDetailActivity;
import com.ralneria.zz.fightingactivity.api.ACTAPI;
import com.ralneria.zz.fightingactivity.entity.ACTUserActivityInfo;
import com.ralneria.zz.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.fightingactivity.widget.CustomKeyboard;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.Tool;

public class ACTJoinKeyPage extends BasePage {
    private static final String TAG = ACTJoinKeyPage.class.getSimpleName();

    private LoadingDialog loadingDialog;
    private HomePromote mHomePromote;
    private EditText    mKeyEditText;

    /**
     * Text lengths before and after each edit; comparing them tells typing apart from deleting.
     */
    private int         beforeTextCount;
    private int         afterTextCount;
    
    /**
     * An empty server message falls back to "wrong key, please retry". Retry clears the field for
     * a fresh entry, and cancel only closes the dialog.
     */
    private void joinActivityFailed(String info){
        final TextViewDialog textViewDialog = new TextViewDialog(
                mContext);
        textViewDialog.setTitleText("提示");
        textViewDialog.setContentText(TextUtils.isEmpty(info) ? "口令错误，请重试。" : info);
        textViewDialog.setLeftBtnText("重试");
        textViewDialog.setRightBtnText("取消");
        textViewDialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {

            @Override
            public void onClick() {
                textViewDialog.dismiss();
                mKeyEditText.getText().clear();
                
            }

        });
        textViewDialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {

            @Override
            public void onClick() {
                textViewDialog.dismiss();
            }
        });
        textViewDialog.show();
    }

    private void joinActivitySucc(){
        // The same intent carries the joined promote both as the caller's result, with
        // RESULT_CODE_ONE so ACTIntroductionPage takes it, and as the extra for the apply detail
        // screen.
        mHomePromote.setJoinActivity(1);
        Intent intent  = new Intent(mContext, ACTApplyDetailActivity.class);
        intent.putExtra("activity_data", mHomePromote);
        getActivity().setResult(ACTIntroductionPage.RESULT_CODE_ONE, intent);
        mContext.startActivity(intent);
        getActivity().finish();
    }
    
    public ACTJoinKeyPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mHomePromote = getIntent().getParcelableExtra("activity_data");
        if (mHomePromote == null)
            mHomePromote = new HomePromote();

        Intent intent = new Intent();
        intent.putExtra("activity_data", mHomePromote);
        // Default result: RESULT_OK with the unchanged promote. ACTIntroductionPage ignores it
        // because it only accepts RESULT_CODE_ONE. joinActivitySucc overwrites it on success.
        getActivity().setResult(getActivity().RESULT_OK, intent);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.act_input_key_pager_layout, null);
    }

    @Override
    protected void initView() {
        super.initView();

        mKeyEditText = (EditText) findViewById(R.id.act_key_edit);
        
        loadingDialog = new LoadingDialog(mContext);

    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // The keyboard is bound to the activity's keyboardview, uses the hexkbd key layout, and
        // feeds mKeyEditText.
        final CustomKeyboard keyboard = new CustomKeyboard(getActivity(), R.id.keyboardview,
                R.xml.hexkbd);
        keyboard.registerEditText(mKeyEditText);
        mKeyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Group the key in blocks of three characters separated by spaces
                afterTextCount = s.length();
                // Typing one character that makes the length 3 or 7 appends a space and moves the
                // cursor past it, e.g. "abc" becomes "abc " with the cursor at 4. The nested call
                // from setText reports the whole new text as changed, so count is not 1 and no
                // second space is added.
                if (afterTextCount > beforeTextCount) {
                    if (count == 1) {
                        if (s.length() == 3) {
                            mKeyEditText.setText(s + " ");
                            mKeyEditText.setSelection(4);
                        } else if (s.length() == 7) {
                            mKeyEditText.setText(s + " ");
                            mKeyEditText.setSelection(8);
                        }
                    }
                } else {
                    // Deleting back to length 4 or 8 also removes the trailing space, e.g. "abc d"
                    // to "abc " becomes "abc" with the cursor at 3. The nested call then sees
                    // length 3 or 7 and stops.
                    if (count == 0) {
                        if (s.length() == 4) {
                            mKeyEditText.getText().delete(3, 4);
                            mKeyEditText.setSelection(3);
                        } else if (s.length() == 8) {
                            mKeyEditText.getText().delete(7, 8);
                            mKeyEditText.setSelection(7);
                        }
                    }
                }

                // Ten non-space characters trigger submission, e.g. "abc def ghij" is sent as
                // "abcdefghij". Each further edit that still leaves at least ten characters sends
                // another request.
                if(s.toString().trim().replaceAll(" ", "").length() >= 10){
                    String key = s.toString().replace(" ", "");
                    loadingDialog.show();
                    ACTAPI.joinActivity(mHomePromote.getActivityId(), key, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String strResp) {
                            loadingDialog.dismiss();
                            // The parsed result's mFlag decides between success and the retry
                            // dialog, which shows the server's mInfo.
                            ACTUserActivityInfo actUserActivityInfo = ACTAPI.parseJoinActivity(strResp);
                            if(actUserActivityInfo.mFlag){
                                joinActivitySucc();
                            }else{
                                joinActivityFailed(actUserActivityInfo.mInfo);

                            }
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            loadingDialog.dismiss();
                            // A network error only shows a toast, so the typed key stays in the
                            // field.
                            Tool.showToast("操作失败,"+VolleyErrorHelper.getMessage(error, mContext));
                        }
                    }, TAG);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeTextCount = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext(), getString(R.string.input_join_key));
    }

}
