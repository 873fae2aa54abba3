/*
 * Collects a free-text suggestion. When the title bar's right-hand text button is tapped with
 * non-empty input, it wraps the text in a BugRecordData and opens SuggestSubmitFragment with it on
 * the back stack. initView relies on onViewCreated having already assigned mEditView. A text
 * watcher keeps the right button's colour in step with whether the field is empty.
 */
package com.ralneria.zz.fragment.feedback;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ralneria.zz.R;
import com.ralneria.zz.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;

public class SuggestRecordFragment extends BaseFragment {
    private EditText mEditView;

    public static SuggestRecordFragment newInstance() {
        SuggestRecordFragment fragment = new SuggestRecordFragment();
        return fragment;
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
                // TextUtils.isEmpty is true for null or zero length, so a tap on an empty field
                // does nothing, while input of only spaces still counts as text and proceeds.
                if (!TextUtils.isEmpty(mEditView.getText())) {
                    BugRecordData data = new BugRecordData();
                    data.setBugString(mEditView.getText().toString());
                    SuggestSubmitFragment fragment = SuggestSubmitFragment.newInstance(data);
                    getActivity().getSupportFragmentManager().beginTransaction()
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
                // Uses the same emptiness test as the click handler, so the colour changes exactly
                // when the button starts or stops acting; deleting the last character returns it
                // to the dimmed colour.
                if (s.length() <= 0) {
                    ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.percent_24_black));
                } else {
                    ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(getColor(R.color.m1));
                }
            }

        });

    }

    @Override
    protected BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }
}
