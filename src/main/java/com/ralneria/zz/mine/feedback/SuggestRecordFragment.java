/*
 * Collects a free-text suggestion and hands it to the submission step. The title bar's right-hand
 * next button checks that the text field is not empty, hides the keyboard, wraps the text in a
 * BugRecordData and replaces the fragment container with a SuggestSubmitFragment on the back
 * stack. A text watcher recolours that button to show whether the field has text. initView uses
 * mEditView, so it relies on onViewCreated having assigned the field first.
 */
package com.ralneria.zz.mine.feedback;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ralneria.zz.R;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;

public class SuggestRecordFragment extends BaseFragment {

    private EditText mEditView;

    public static SuggestRecordFragment newInstance() {
        return new SuggestRecordFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_suggest_record;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEditView = (EditText) view.findViewById(R.id.suggest_add_note);
    }

    @Override
    protected void initOthers() {

    }

    @Override
    protected void initView() {
        ((ACTTitleBannerTemplate) getTemplate()).setTitle(getString(R.string.suggest_feedback));
        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        ((ACTTitleBannerTemplate) getTemplate()).setRightText("下一步");
        ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.percent_24_black));
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a short toast and stays on this screen.
                // TextUtils.isEmpty treats null and zero-length text alike.
                if (TextUtils.isEmpty(mEditView.getText())){
                    Toast.makeText(getActivity(),"信息未填写完整",Toast.LENGTH_SHORT).show();
                }else {
                    // Hides the soft keyboard through mEditView's window token before this screen
                    // is replaced.
                    setKeyboardVisibility(View.GONE);

                    BugRecordData data = new BugRecordData();
                    data.setBugString(mEditView.getText().toString());

                    SuggestSubmitFragment fragment = SuggestSubmitFragment.newInstance(data);
                    // The first pair of slide animations plays on entering and leaving, and the
                    // reverse pair plays when the back stack pops. addToBackStack(null) lets the
                    // back button return to this editor.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                    android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                            .replace(R.id.fragmentContainer, fragment, "SuggestSubmitFragment")
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The colour starts as percent_24_black in initView, switches to m1 once the text
                // has at least one character, and goes back when the field is cleared.
                if (s.length() <= 0) {
                    ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.percent_24_black));
                } else {
                    ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                }
            }
        });
    }

    /**
     * VISIBLE forces the soft keyboard open for mEditView, and any other value hides it, so the
     * GONE passed by the next button closes it.
     */
    private void setKeyboardVisibility(int visibility) {
        InputMethodManager mInputManager=(InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if(visibility == View.VISIBLE) {
            mInputManager.showSoftInput(mEditView, InputMethodManager.SHOW_FORCED);
        } else {
            mInputManager.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
        }
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }
}
