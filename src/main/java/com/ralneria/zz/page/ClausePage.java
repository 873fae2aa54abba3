/*
 * Shows a clause text under a title banner. It opens the asset file whose name comes from the
 * secret_name string resource, reads it into a String with ZZTool, and renders it as HTML in a
 * TextView. If reading fails, the trace is printed and the TextView keeps its layout content.
 */
package com.ralneria.zz.page;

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

public class ClausePage extends BasePage {
    private TextView mClauseTextView;
    /**
     * Stream opened on the asset during initView and used only there.
     */
    private InputStream mInputStream;

    public ClausePage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_clause, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getContext(), getString(R.string.secret));
    }

    @Override
    protected void initView() {
        super.initView();
        mClauseTextView = (TextView) findViewById(R.id.tv_clause);
        try {
            mInputStream = getContext().getAssets().open(getString(R.string.secret_name));
            String text = ZZTool.inputStream2String(mInputStream);
            // Html.fromHtml parses the file's HTML markup into styled text, so the asset is
            // expected to contain HTML.
            mClauseTextView.setText(Html.fromHtml(text));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
