/*
 * Shows a text document read from an app asset, with the asset's name taken from a string
 * resource, rendered as HTML inside a titled page. The title's left button closes the page's
 * activity.
 */
package com.ralneria.zz.page.login;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.util.ZZTool;

import java.io.IOException;
import java.io.InputStream;

public class ProtocolPage extends BasePage {
    private TextView mClauseTextView;
    private InputStream mInputStream;

    public ProtocolPage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_clause, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getActivity(), getActivity().getString(R.string.secret));
    }

    @Override
    protected void initView() {
        super.initView();
        mClauseTextView = (TextView) findViewById(R.id.tv_clause);
    }

    @Override
    protected void initOthers() {
        ((TitleBannerTemplate) getTemplate())
                .setLeftBtnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        }
                );
        // Reads the whole asset into a string and renders its HTML markup in the text view; if the
        // asset cannot be opened or read, the error is only printed and the text view stays empty.
        try {
            mInputStream = getActivity().getAssets().open(getString(R.string.secret_name));
            String clause = ZZTool.inputStream2String(mInputStream);
            mClauseTextView.setText(Html.fromHtml(clause));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
