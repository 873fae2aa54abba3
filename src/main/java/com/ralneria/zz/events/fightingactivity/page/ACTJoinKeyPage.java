/*
 * A join-key entry page. The user types a code on a custom keyboard, and the input is grouped as
 * three, three, then the rest, with spaces between the groups. Once ten non-space characters are
 * present, the code and the activity id are sent to the join API. On success the promote is marked
 * as joined, returned to the caller and passed on to the apply-detail screen. On failure a dialog
 * offers a retry.
 */
package com.ralneria.zz.events.fightingactivity.page;

import android.app.Activity;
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
import com.ralneria.zz.events.fightingactivity.activity.ACTApplyDetailActivity;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.fightingactivity.entity.ACTUserActivityInfo;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.CustomKeyboard;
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

    private EditText mKeyEditText;
    private HomePromote mHomePromote;
    private LoadingDialog loadingDialog;

    /**
     * The lengths before and after each edit. Comparing them tells an insertion from a deletion in
     * onTextChanged.
     */
    private int beforeTextCount;
    private int afterTextCount;

    public ACTJoinKeyPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // A default HomePromote stands in when the extra is absent, so getActivityId and the later
        // putExtra calls get a non-null object.
        mHomePromote = getIntent().getParcelableExtra("activity_data");
        if (mHomePromote == null) {
            mHomePromote = new HomePromote();
        }
        Intent data = new Intent();
        data.putExtra("activity_data", mHomePromote);
        // An OK result carrying the promote is set at once, so a caller gets it back even if the
        // user leaves without joining. joinActivitySucc later replaces this result.
        getActivity().setResult(Activity.RESULT_OK, data);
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
        // The custom keyboard is bound to the keyboard view and the key layout, and then attached
        // to the key field.
        CustomKeyboard mCustomKeyboard = new CustomKeyboard(getActivity(), R.id.keyboardview, R.xml.hexkbd);
        mCustomKeyboard.registerEditText(mKeyEditText);
        mKeyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextCount = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                afterTextCount = s.length();
                // On a one-character insertion that makes the text 3 or 7 long, a space is
                // appended and the cursor moved past it. For example, typing "c" after "ab" gives
                // "abc " with the cursor at 4. The setText call fires this watcher again with
                // count equal to the whole new length, not 1, so it does not append twice.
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
                } else if (count == 0) {
                    if (s.length() == 4) {
                        mKeyEditText.getText().delete(3, 4);
                        mKeyEditText.setSelection(3);
                    } else if (s.length() == 8) {
                        mKeyEditText.getText().delete(7, 8);
                        mKeyEditText.setSelection(7);
                    }
                }

                // Spaces are ignored when counting. For example, "abc def ghij" holds 10
                // characters and triggers the request. The key sent has its spaces stripped.
                if (s.toString().trim().replaceAll(" ", "").length() >= 10) {
                    String skey = s.toString().replace(" ", "");
                    loadingDialog.show();
                    ACTAPI.joinActivity(mHomePromote.getActivityId(), skey, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String result) {
                            loadingDialog.dismiss();
                            ACTUserActivityInfo actuInfo = ACTAPI.parseJoinActivity(result);
                            // mFlag from the parsed reply decides between success and failure. The
                            // server's mInfo text is passed on for the failure dialog.
                            if (actuInfo.mFlag) {
                                joinActivitySucc();
                            } else {
                                joinActivityFailed(actuInfo.mInfo);
                            }
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            loadingDialog.dismiss();
                            // A network error only shows a toast, with a fixed prefix and the
                            // helper's message. The typed key stays in place for another attempt.
                            Tool.showToast("操作失败," + VolleyErrorHelper.getMessage(error, mContext));
                        }
                    }, TAG);
                }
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

    /**
     * The promote is marked as joined (1) and returned under ACTIntroductionPage.RESULT_CODE_ONE,
     * which overrides the OK result from analyzeIntent. The same promote then opens the
     * apply-detail screen before this activity finishes.
     */
    private void joinActivitySucc() {
        mHomePromote.setJoinActivity(1);
        Intent intent = new Intent(mContext, ACTApplyDetailActivity.class);
        intent.putExtra("activity_data", mHomePromote);
        getActivity().setResult(ACTIntroductionPage.RESULT_CODE_ONE, intent);
        mContext.startActivity(intent);
        getActivity().finish();
    }

    private void joinActivityFailed(String msg) {

        final TextViewDialog textViewDialog = new TextViewDialog(mContext);
        textViewDialog.setTitleText("提示");
        // An empty or null server message falls back to a fixed default text.
        textViewDialog.setContentText(TextUtils.isEmpty(msg) ? "口令错误，请重试。" : msg);
        textViewDialog.setLeftBtnText("重试");
        textViewDialog.setRightBtnText("取消");
        textViewDialog.setLeftBtnClickListener(new BaseDialog.OnBtnClickListener() {
            @Override
            public void onClick() {
                textViewDialog.dismiss();
                // Retry empties the field, so the user re-enters the whole key and the grouping
                // starts again from length zero. Cancel only closes the dialog and keeps the text.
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

}
