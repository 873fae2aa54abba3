/*
 * Runs the wallet screen, which starts with MyWalletFragment. It can also charge the wallet: when
 * the launching or re-delivered intent sets the update flag, it calls AccountAPI.deposit with the
 * stored out-trade number and the pay channel extra. On success it shows a confirmation dialog and
 * a toast, then clears the fragment back stack a moment later. onResume can also replace the main
 * fragment with the detail fragment when the switch extra names WalletDetailFragment.
 */
package com.ralneria.zz.mine.setting.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ralneria.zz.base.activity.AppBaseActivity;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.mine.api.AccountAPI;
import com.ralneria.zz.mine.setting.fragment.MyWalletFragment;
import com.ralneria.zz.mine.setting.fragment.WalletDetailFragment;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.Tool;

public class WalletActivity extends AppBaseActivity {

    private static final String TAG = "WalletActivity";

    public static final String EXTRA_SWITCH_FRAGMENT = "fragment";
    public static final String EXTRA_CLEAR_STACK = "extra_clear_stack";
    public static final String EXTRA_UPDATE_WALLET = "extra_update_wallet";
    public static final String EXTRA_PAY_CHANNEL = "pay_channel";
    private boolean mIsClearStack;
    private boolean mUpdateWallet;
    /**
     * Pay channel passed to deposit; it is 0 when the intent carries no pay channel extra.
     */
    private int mPayType;

    @Override
    protected void analyzeIntent() {
        // Missing extras default to false and 0, so a plain launch never triggers a deposit.
        mIsClearStack = getIntent().getBooleanExtra(EXTRA_CLEAR_STACK,false);
        mUpdateWallet = getIntent().getBooleanExtra(EXTRA_UPDATE_WALLET,false);
        mPayType = getIntent().getIntExtra(EXTRA_PAY_CHANNEL,0);
        if(mUpdateWallet){
            deposit();
        }
    }

    // 充值
    private void deposit() {
        // The trade number is read from PAYInfoStore at call time, not taken from the intent. Only
        // the pay channel comes from the extras.
        AccountAPI.deposit(PAYInfoStore.getOutTradeNo(),mPayType,new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                showSuccessDialog();
                // The back-stack pop is posted 60 ms later rather than run inline, so the dialog
                // and toast are issued before the stack changes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearBackStack();
                    }
                },60);

                Tool.showToast("种子账户充值成功");
            }

            @Override
            public void requestError(VolleyError error) {
                Tool.showToast("种子账户充值失败");
            }
        },TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getIntent() returns the latest intent, because onNewIntent calls setIntent. The switch
        // extra is removed once read, so the detail switch runs once per intent.
        String switchToDetail = getIntent().getStringExtra(EXTRA_SWITCH_FRAGMENT);
        getIntent().removeExtra(EXTRA_SWITCH_FRAGMENT);
        if (!TextUtils.isEmpty(switchToDetail)) {
            if (switchToDetail.equals(WalletDetailFragment.class.getSimpleName())) {
                //切换到detailFragment
                MyWalletFragment fragment = (MyWalletFragment) getSupportFragmentManager().findFragmentByTag(MyWalletFragment.class.getSimpleName());
                switchFragment(fragment, WalletDetailFragment.newInstance());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads getIntent(), so the new intent must be stored here; otherwise a
        // re-delivered switch request would be lost.
        setIntent(intent);
        // Each new intent resets all three values, so an intent without the update flag does not
        // repeat an earlier deposit.
        mIsClearStack = intent.getBooleanExtra(EXTRA_CLEAR_STACK,false);
        mUpdateWallet = intent.getBooleanExtra(EXTRA_UPDATE_WALLET,false);
        mPayType = intent.getIntExtra(EXTRA_PAY_CHANNEL,0);
        if(mUpdateWallet){
            deposit();
        }
    }

    @Override
    protected AppBaseFragment createFragment() {
        return MyWalletFragment.newInstance();
    }

    private void clearBackStack(){
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry at once, which
        // removes any fragment pushed on top, such as the detail page.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showSuccessDialog(){
        // The dialog is final so that its own button listener can dismiss it.
        final TextViewDialog dialog = new TextViewDialog(this);
        dialog.setContentText("充值成功")
                .setTitleText("提示")
                .hideLeftBtn()
                .setCanceledOutside(true)
                .setRightBtnText("确定")
                .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
