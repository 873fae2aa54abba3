/*
 * Shows the amount of a finished withdrawal and lets the user leave the withdrawal flow.
 * newInstance stores the amount in the arguments, getBundleParams reads it back into mWantMoney,
 * and initView shows it in a custom font under a "提现" banner whose left image is hidden. The
 * finish button and the back event both clear the back stack immediately.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralneria.zz.R;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;

public class WithdrawResultFragment extends AppBaseFragment {
    private static final String EXTRA_BALANCE = "extra_balance";
    private static final String EXTRA_WANT_MONEY = "extra_balance";
    @BindView(R.id.bt_withdraw_finish)
    Button mBtWithdrawFinish;
    @BindView(R.id.tv_withdraw_amount)
    TextView mTvWithdrawAmount;

    /**
     * The amount to display, read from the arguments under EXTRA_BALANCE.
     */
    private double mWantMoney;

    public static WithdrawResultFragment newInstance(double balance) {
        Bundle args = new Bundle();
        args.putDouble(EXTRA_BALANCE,balance);
        WithdrawResultFragment fragment = new WithdrawResultFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override protected void getBundleParams(Bundle argument) {
        mWantMoney = argument.getDouble(EXTRA_BALANCE);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_withdraw_result;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Cond.otf");
        mTvWithdrawAmount.setTypeface(myTypeface);
        // Shows two spaces, the yuan sign and the raw double; for example, 12.5 is shown as "
        // ¥12.5".
        mTvWithdrawAmount.setText("  "+"¥"+ String.valueOf(mWantMoney));
        setTitleBar();
    }

    /**
     * Hides the banner's left image, so the finish button and the back event are the ways out of
     * this screen.
     */
    private void setTitleBar(){
        ((TitleBannerTemplate) getTemplate()).setLeftImgVisibility(View.GONE);
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getActivity(), "提现");
    }

    @OnClick(R.id.bt_withdraw_finish)
    public void withdrawFinish() {
        clearBackStackImmediate();
    }

    /**
     * Clears the back stack and returns true, which reports the back event as handled.
     */
    @Override
    public boolean onBackEvent() {
        clearBackStackImmediate();
        return true;
    }
}
