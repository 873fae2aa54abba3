/*
 * Shows a titled page whose body is an HTML asset, read in initOthers and rendered into a single
 * TextView through Html.fromHtml. Both the page title and the asset file name come from string
 * resources, and the title bar's back button pops this fragment.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.ZZTool;

import java.io.IOException;
import java.io.InputStream;

public class ClauseFragment extends BaseFragment {

    private TextView mClauseTextView;
    private InputStream mInputStream;

    @Override
    protected int getLayoutId() {
        return R.layout.page_clause;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text view is bound here and must exist before initOthers sets its text.
        mClauseTextView = (TextView) $(view,R.id.tv_clause);
    }

    @Override
    protected void initOthers() {
        ((TitleBannerTemplate) getTemplate()).setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack(); // 实现后退功能
            }
        });

        try {
            // The asset name comes from R.string.secret_name. An IOException, such as a missing
            // asset, is only logged and the text view keeps its layout text.
            mInputStream = getActivity().getAssets().open(getString(R.string.secret_name));
            String text = ZZTool.inputStream2String(mInputStream);
            // Html.fromHtml turns the asset's tags into styled spans, so the text view shows
            // formatted text rather than raw markup.
            mClauseTextView.setText(Html.fromHtml(text));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static ClauseFragment newInstance() {
        Bundle args = new Bundle();
        ClauseFragment fragment = new ClauseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getActivity(), getString(R.string.secret));
    }

    @Override
    protected void initView() {

    }
}
