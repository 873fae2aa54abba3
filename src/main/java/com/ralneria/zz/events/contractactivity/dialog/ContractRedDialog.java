/*
 * Displays an amount in a styled popup with a title, description and money text, configured
 * through chainable setters and then shown with a window animation. The views are looked up once,
 * right after the content is set, so the setters work any time after construction.
 */
package com.ralneria.zz.events.contractactivity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneria.zz.R;

public class ContractRedDialog extends Dialog {

    private LinearLayout mLlRed;
    private TextView mTvTitle, mTvDesc, mTvMoney;

    public ContractRedDialog(Context context) {
        super(context, R.style.mdialog);
        setContentView(R.layout.dialog_contract_red);
        initView();
    }

    /**
     * Must run after setContentView, because findViewById searches the content view set there.
     */
    private void initView() {
        mLlRed = (LinearLayout) findViewById(R.id.ll_red);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvMoney = (TextView) findViewById(R.id.tv_money);
    }

    public ContractRedDialog setTitle(String title) {
        mTvTitle.setText(title);
        return this;
    }

    public ContractRedDialog setDesc(String desc) {
        mTvDesc.setText(desc);
        return this;
    }

    /**
     * Formats with String.valueOf, so 5 shows as "¥ 5.0" and 12.5 as "¥ 12.5"; use the String
     * overload for preformatted amounts. The typeface is loaded from assets on every call.
     */
    public ContractRedDialog setMoney(double money) {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MyriadPro-Cond.otf");
        mTvMoney.setTypeface(typeface);
        mTvMoney.setText("¥ " + String.valueOf(money));
        return this;
    }

    public ContractRedDialog setMoney(String money) {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MyriadPro-Cond.otf");
        mTvMoney.setTypeface(typeface);
        mTvMoney.setText("¥ " + money);
        return this;
    }

    public void showDialog() {
        getWindow().setWindowAnimations(R.style.dialogWindowAnimTranslate);
        show();
    }

    /**
     * Takes a window animation style resource in place of the fixed one that showDialog uses.
     */
    public void showWithAnimation(int resId) {
        Window window = getWindow();
        window.setWindowAnimations(resId);
        show();
    }

    /**
     * Clicks anywhere on the ll_red container go to the listener; nothing here dismisses the
     * dialog.
     */
    public ContractRedDialog setOnClickListener(View.OnClickListener listener){
        mLlRed.setOnClickListener(listener);
        return this;
    }
}
