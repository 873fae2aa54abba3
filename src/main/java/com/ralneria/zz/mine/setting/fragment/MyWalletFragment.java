/*
 * Shows the user's wallet balance and gates recharge and withdrawal behind account binding checks.
 * The balance comes through the base fragment's cycle of loadData, parseData and onDataLoadOk, and
 * is reloaded each time the fragment is shown again. The recharge and withdraw clicks refetch
 * account info, store it in mMyWallet and post a message. handleMessage then either opens a
 * binding dialog (phone for recharge, WeChat for withdrawal) or switches to the recharge or
 * withdrawal screen. WeChat binding authorizes through ShareSDK, then sends the returned openid to
 * the server, with the shared loading dialog shown while requests run.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.API;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.mine.api.AccountAPI;
import com.ralneria.zz.mine.entity.MyWallet;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.smslayout.RegisterPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import java.util.HashMap;

public class MyWalletFragment extends AppBaseFragment {
    private static final String TAG = "MyWalletFragment";

    /**
     * Message codes carried in msg.what to handleMessage; the two READY codes are the values
     * passed through getAccountInfo.
     */
    private static final int MSG_AUTHORIZE_FAILED = 0x1;
    private static final int MSG_AUTHORIZE_CANCELD = 0x2;
    private static final int MSG_AUTHORIZE_SUCCESS = 0x3;
    private static final int MSG_READY_RECHARGE = 0x4;
    private static final int MSG_READY_WITHDRAW = 0x5;

    @BindView(R.id.balance)
    TextView mTvBalance;
    @BindView(R.id.tv_recharge)
    Button mTvRecharge;
    @BindView(R.id.tv_withdraw)
    Button mTvWithdraw;

    @BindView(R.id.tv_problem)
    TextView mTvProblem;

    /**
     * Set only in onDataLoadOk, so the withdrawal check and the amount passed to WithdsrawFragment
     * use the balance from the last page load, not the account info fetched by the button.
     */
    private double mBalance;

    private LoadingDialog mLoadingDialog;

    /**
     * Replaced both by the page load and by each button-triggered fetch; handleMessage reads its
     * phone and WeChat bind flags.
     */
    private MyWallet mMyWallet;

    public static MyWalletFragment newInstance() {
        Bundle args = new Bundle();
        MyWalletFragment fragment = new MyWalletFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallet;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Cond.otf");
        mTvBalance.setTypeface(typeface);
        // Created here, so showLoadDialog and dismissLoadDialog do nothing before initView because
        // of their null checks.
        mLoadingDialog = new LoadingDialog(getActivity());
        setTitlebar();
    }

    private void setTitlebar(){
        ((TitleBannerTemplate) getTemplate()).setRightText("明细");
        ((TitleBannerTemplate) getTemplate()).setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(MyWalletFragment.this,WalletDetailFragment.newInstance());
            }
        });
    }

    @Override
    protected DataBean parseData(String json) {
        return AccountAPI.parseAccountInfo(json);
    }

    @Override
    protected void loadData() {
        AccountAPI.getAccountInfo(mLoadResultListener, TAG);
    }

    @Override
    protected void onDataLoadOk(DataBean bean) {
        // When the flag is false, mMyWallet, mBalance and the shown text all keep their previous
        // values.
        if (bean.mFlag) {
            mMyWallet = (MyWallet) bean.mData;
            mBalance = mMyWallet.getBalance();
            setBalance(mBalance);
        }
    }

    public void setBalance(double balance) {
        // Skips the update when the view field is null, as it is before binding and after
        // unbinding.
        if (mTvBalance != null) {
            // Always two decimals: a balance of 12.5 shows as "¥ 12.50", and 3 as "¥ 3.00".
            mTvBalance.setText(String.valueOf("¥ "+String.format("%.2f",balance)));
        }
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getActivity(), "我的钱包");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment becomes visible again, so the balance reflects changes
        // made on other screens.
        if (!hidden){
            loadData();
        }
    }

    @OnClick(R.id.tv_recharge)
    public void reCharge() {
        getAccountInfo(MSG_READY_RECHARGE);
    }

    @OnClick(R.id.tv_withdraw)
    public void withdsraw() {
        // The installed-WeChat check runs before any network request; without WeChat only a toast
        // is shown.
        PackageInfo packInfo = checkIfHasWechat();
        if (packInfo == null) {
            Tool.showToast("检测到手机未安装微信，请先安装");
        }else {
            getAccountInfo(MSG_READY_WITHDRAW);
        }
    }

    /**
     * Shows the loading dialog, fetches fresh account info and, on a true flag, posts what so
     * handleMessage picks the recharge or withdrawal branch. On a false flag no message is sent
     * and only the dialog is closed.
     */
    private void getAccountInfo(final int what) {
        showLoadDialog();
        AccountAPI.getAccountInfo(new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                DataBean bean = AccountAPI.parseAccountInfo(result);
                if (bean.mFlag) {
                    mMyWallet = (MyWallet) bean.mData;
                    // handleMessage also dismisses the dialog, so the dismiss below runs as a
                    // second, harmless call.
                    sendMessageToPage(what);
                }
                dismissLoadDialog();
            }

            @Override
            public void requestError(VolleyError e) {
                Tool.showToast("请求失败...");
                dismissLoadDialog();
            }
        }, TAG);
    }

    @OnClick(R.id.tv_problem)
    public void problem() {
        Intent intent = new Intent(getActivity(), Html5Activity.class);
        intent.putExtra("url", "http://api.wallet.example/website/Question/payQuestion.html");
        intent.putExtra("title", "常见问题");
        startActivity(intent);
    }

    /**
     * removeAccount(true) clears any stored authorization so the user must authorize again.
     * showUser(null) starts the request, whose outcome arrives in mPlatformActionListener. The
     * loading dialog is shown by the caller before this runs.
     */
    private void goLinkWechat() {
        ShareSDK.initSDK(getContext());
        Platform weixin = ShareSDK.getPlatform(getContext(), Wechat.NAME);
        weixin.removeAccount(true);
        weixin.setPlatformActionListener(mPlatformActionListener);
        weixin.SSOSetting(true);
        weixin.showUser(null);
    }


    /**
     * Callbacks for the WeChat authorization; failure and cancel go through handleMessage, while
     * success goes straight to bindSeedAccount.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onError(Platform plat, int action, Throwable t) {
            t.printStackTrace();
            sendMessageToPage(MSG_AUTHORIZE_FAILED, "授权失败");
        }

        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            // Only a result carrying an openid leads to the bind request; otherwise no request is
            // made.
            if (res.containsKey("openid")) {
                String openid = (String) res.get("openid");
                // 3: WeChat account type
                bindSeedAccount(openid, 3);
            }
        }

        @Override
        public void onCancel(Platform plat, int action) {
            sendMessageToPage(MSG_AUTHORIZE_CANCELD, "取消授权");
        }
    };

    @Override
    public void handleMessage(Message msg) {
        // Every message closes the loading dialog first, whichever request or callback posted it.
        dismissLoadDialog();
        switch (msg.what) {
            case MSG_AUTHORIZE_CANCELD:
                Tool.showToast("取消授权");
                break;
            case MSG_AUTHORIZE_FAILED:
                Tool.showToast((String) msg.obj);
                break;
            case MSG_AUTHORIZE_SUCCESS:
                Tool.showToast("授权成功");
                break;
            case MSG_READY_RECHARGE:
                // A value of 0 routes to the phone binding dialog; any other value opens the
                // recharge screen.
                if (mMyWallet.getTelBind() == 0) {
                    new TextViewDialog(getContext()).setContentText("为了安全，首次充值需要绑定你的手机号码").setTitleText("提示")
                            .hideLeftBtn().setCanceledOutside(true)
                            .setRightBtnText("去绑定").setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                        @Override
                        public void onClick() {
                            RegisterPage page = new RegisterPage();
                            page.setFrom(4);
                            page.show(getActivity());
                        }
                    }).show();
                } else {
                    switchFragment(this, RechargeFragment.newInstance());
                }
                break;
            case MSG_READY_WITHDRAW:
                // A value of 0 routes to the WeChat binding dialog, whose button starts
                // authorization with the loading dialog shown.
                if (mMyWallet.getWXBind() == 0) {
                    new TextViewDialog(getContext()).setContentText("首次提现，需要绑定你的微信账号").setTitleText("提示")
                            .hideLeftBtn().setCanceledOutside(true)
                            .setRightBtnText("去绑定").setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                        @Override
                        public void onClick() {
                            showLoadDialog();
                            goLinkWechat();
                        }
                    }).show();
                } else {
                    // A balance of 4.99 shows the toast, while 5.00 opens the withdrawal screen
                    // with that amount.
                    if (mBalance < 5) {
                        Tool.showToast("当前金额不足5元，无法提现");
                    } else {
                        switchFragment(this, WithdsrawFragment.newInstance(mBalance));
                    }
                }
                break;
        }
    }

    @Nullable
    private PackageInfo checkIfHasWechat() {
        PackageInfo packInfo = null;
        try {
            packInfo = getActivity().getPackageManager().getPackageInfo("com.tencent.mm",0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            //will return null;
        }
        return packInfo;
    }

    /**
     * Posts the openid with the account type to the server, then closes the loading dialog on both
     * success and error. A false "bind" flag is shown as a dialog saying the WeChat account is
     * already bound to another account.
     */
    public void bindSeedAccount(String openId, int seedType) {
        showLoadDialog();
        UserAPI.bindSeedAccount(openId, seedType, new RequestResultListener() {
            @Override
            public void requestSuccess(String result) {
                DataBean bean = API.oParse(result, "bind");
                if (bean.mFlag) {
                    Tool.showToast("绑定微信成功");
                } else {
                    final TextViewDialog textViewDialog = new TextViewDialog(mActivity);
                    textViewDialog.setContentText("该微信账号已绑定其他种子账号，你可联系邮箱support@wallet.example申请提现到支付宝或者银行卡。");
                    textViewDialog.setTitleText("提示");
                    textViewDialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                        @Override
                        public void onClick() {
                            textViewDialog.dismiss();
                        }
                    });
                    textViewDialog.show();
                }
                dismissLoadDialog();
            }

            @Override
            public void requestError(VolleyError e) {
                Tool.showToast("微信授权失败");
                dismissLoadDialog();
            }
        }, TAG);
    }

    public void showLoadDialog() {
        // Both null checks cover calls made before initView has created the dialog; the isShowing
        // check stops a second show.
        if (mLoadingDialog != null) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    public void dismissLoadDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onStop() {
        // Closes the loading dialog when the fragment stops, so it is not left open over another
        // screen.
        dismissLoadDialog();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pairs with initSDK in goLinkWechat, but runs on every destroy, whether or not
        // authorization was ever started.
        ShareSDK.stopSDK();
        super.onDestroy();
    }
}
