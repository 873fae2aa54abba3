/*
 * Takes a withdrawal amount from the user, checks it against fixed limits and against the balance
 * passed in, and submits it through AccountAPI. newInstance puts the balance in the arguments, and
 * getBundleParams reads it into mPrice. initView creates the loading dialog, shows the balance,
 * focuses the amount field with a cash input filter, and sets up the banner. goWithdrawals
 * validates the input, shows the loading dialog and sends the request. A zero status moves on to
 * WithdrawResultFragment with the requested amount, and any other status shows a dialog with the
 * server's info text.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.mine.api.AccountAPI;
import com.ralneria.zz.mine.CashInputFilter;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextRemindDialog;
import com.ralneria.zz.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdsrawFragment extends AppBaseFragment {

    private static final String TAG = WithdsrawFragment.class.getSimpleName();
    private static final String EXTRA_PRICE = "extra_price";
    /**
     * Message codes handled by handleMessage; each one shows a toast after the loading dialog has
     * been dismissed.
     */
    private final static int MSG_AUTHORIZE_FAILED = 1;
    private final static int MSG_AUTHORIZE_CANCELD = 2;
    private final static int MSG_AUTHORIZE_SUCCESS = 3;
    @BindView(R.id.tv_account_banlance)
    TextView mTvAccountBanlance;
    @BindView(R.id.et_money)
    EditText mEtMoney;
    @BindView(R.id.bt_application_withdrawals)
    Button mBtApplicationWithdrawals;
    @BindView(R.id.tv_money_logo)
    TextView mTvMoneyLogo;


    /**
     * The account balance from the arguments. It is the upper limit for a withdrawal and the
     * number formatted into the balance text.
     */
    private double mPrice;
    /**
     * Created in initView. Show and dismiss check for null, so calls made before initView do
     * nothing.
     */
    private LoadingDialog mLoadingDialog;

    public static WithdsrawFragment newInstance(double price) {

        Bundle args = new Bundle();
        args.putDouble(EXTRA_PRICE, price);
        WithdsrawFragment fragment = new WithdsrawFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleParams(Bundle bundle) {
        mPrice = bundle.getDouble(EXTRA_PRICE);
    }


    @Override
    protected void initView(View view) {
        mLoadingDialog = new LoadingDialog(getActivity());


        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Cond.otf");
        mTvMoneyLogo.setTypeface(myTypeface);
        setBalance();
        setEditMoney();
        setkeyBoardStatus();
        setTitleBar();

    }

    private void setTitleBar(){
        ((TitleBannerTemplate) getTemplate()).setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backSwitchFragment(WithdsrawFragment.this,MyWalletFragment.class.getSimpleName());
            }
        });
    }

    private void setEditMoney() {
        // Focus is requested in a posted runnable so that it runs after the view is attached; the
        // null check skips it if the field has been cleared by then.
        mEtMoney.post(new Runnable() {
            @Override
            public void run() {
                if (null != mEtMoney) {
                    mEtMoney.requestFocus();
                }
            }
        });
        // Replaces any filters already on the field with CashInputFilter alone.
        InputFilter[] filters = {new CashInputFilter()};
        mEtMoney.setFilters(filters);
    }

    private void setBalance() {
        // The string resource supplies the format pattern, and mPrice fills it.
        String accountBalance=String.format(getString(R.string.account_banlance),mPrice);
        mTvAccountBanlance.setText(accountBalance);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_withdsraw;
    }


    @Override
    protected BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getActivity(), "提现");
    }


    @OnClick(R.id.bt_application_withdrawals)
    public void goWithdrawals() {
        // The checks run in order: network, empty input, the 5 to 500 range, then the balance. The
        // first one that fails shows a toast, and nothing is sent.
        if (!Tool.isNetworkConnect()) {
            Tool.showToast(getString(R.string.load_failed_network));
            return;
        }
        String wantMoney = mEtMoney.getText().toString().trim();
        if (TextUtils.isEmpty(wantMoney)) {
            Tool.showToast("请输入提现金额...");
            return;
        }
        // The parsed double is used for the checks and for the result screen, while the trimmed
        // text itself is what is sent to the server.
        final double wantMoneyD = Double.parseDouble(wantMoney);
        // Both bounds are inclusive: 5 and 500 pass, while 4.99 and 500.01 are rejected.
        if(wantMoneyD < 5 || wantMoneyD > 500){
            Tool.showToast("有效提现金额为5到500元");
            return;
        }
        // With a balance of 20, an input of 30 passes the range check but is rejected here.
        if(wantMoneyD>mPrice){
            Tool.showToast("提现金额不能超过账户余额");
            return;
        }



        showLoadDialog();
        AccountAPI.withdrawCash(wantMoney, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    String info = jo.optString("info");
                    int status = jo.optInt("status");
                    if (status == 0) {//提现成功
                        // The result screen receives the requested amount, not the balance.
                        switchFragment(WithdsrawFragment.this, WithdrawResultFragment.newInstance(wantMoneyD));
                    } else {
                        showRemindDialog("提现申请失败", info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissLoadDialog();
            }

            @Override
            public void requestError(VolleyError volleyError) {
                // A network error only closes the loading dialog and shows no message.
                dismissLoadDialog();
            }

        }, TAG);



    }

    private void showRemindDialog(String title, String descript) {
        final TextRemindDialog dialog = new TextRemindDialog(getActivity());
        dialog.setTitle(title).setDescript(descript).show();
        dialog.setBtnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming the failure dialog closes it and pops the back stack at once, which
                // leaves this form.
                getManager().popBackStackImmediate();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        dismissLoadDialog();
        switch (msg.what) {
            case MSG_AUTHORIZE_FAILED:
                Tool.showToast((String) msg.obj);
                break;
            case MSG_AUTHORIZE_CANCELD:
                Tool.showToast("取消授权");
                break;
            case MSG_AUTHORIZE_SUCCESS:
                Tool.showToast("授权成功");
                break;
            default:
                break;


        }
    }
    public void showLoadDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is hidden, the keyboard attached to the amount field's window is
        // closed.
        if (hidden) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtMoney.getWindowToken(), 0);//隐藏键盘
        }
    }

    private void setkeyBoardStatus() {
        InputMethodManager inputMethodManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's current state rather than forcing it on;
        // HIDE_NOT_ALWAYS lets a later ordinary hide request close it.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        // ShareSDK is stopped before the base class's onDestroy runs.
        ShareSDK.stopSDK();
        super.onDestroy();
    }
}
