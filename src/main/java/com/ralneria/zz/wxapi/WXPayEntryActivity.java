/*
 * Receives the result of a payment and routes the user onward according to which kind of order was
 * paid. A launch flagged for Alipay or for the pocket balance is handled directly in onCreate;
 * otherwise the WeChat SDK reports a response to onResp through handleIntent. Both paths compare
 * the stored out-trade number from PAYInfoStore against the order numbers kept by PayStatusStore,
 * in a fixed order where the first match wins. Each match then starts the matching screen or posts
 * a ContractPageEvent and finishes. onNewIntent reuses the api created in onCreate, so onCreate
 * must run first.
 */
package com.ralneria.zz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.event.ContractPageEvent;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.localstore.PayStatusStore;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.mine.setting.activity.WalletActivity;
import com.ralneria.zz.pay.activity.PayCompleteActivity;
import com.ralneria.zz.util.Tool;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Channel codes passed on in ContractPageEvent and in the pay_channel extra of
     * startWalletActivity.
     */
    private static final int CHANNEL_POCKET = 0;

    private static final int CHANNEL_WECHAT = 1;

    private static final int CHANNEL_ALIPAY = 2;

    public static final String IS_FROME_ALIPAY = "is_from_alipay";

    /**
     * Created in onCreate and reused by onNewIntent to parse later intents.
     */
    private IWXAPI api;
    /**
     * Read once from the launch intent; it also selects the channel code in startWalletActivity.
     */
    private boolean mIsAliPay;
    public static final String IS_FROME_POCKET = "is_from_pocket";
    private boolean mIsPocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsAliPay = this.getIntent().getBooleanExtra(IS_FROME_ALIPAY, false);
        mIsPocket = this.getIntent().getBooleanExtra(IS_FROME_POCKET, false);
        // Alipay results are matched here; if no stored order number equals the out-trade number,
        // no branch runs and the activity stays open.
        if (mIsAliPay) {
            if (PayStatusStore.getPay().getRechargeOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Tool.showToast("支付宝充值成功");
                startWalletActivity();
            } else if (PayStatusStore.getPay().getBangSecurityDepositOdrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Tool.showToast("支付成功");
                bangSecurityDepositPaySuccess();
            } else if (PayStatusStore.getPay().getBangPurchasingServicesOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Tool.showToast("支付成功");
                bangPurchasingServicesPaySuccess();
            } else if (PayStatusStore.getPay().getBangReWardOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Tool.showToast("评价成功");
                bangRewardPaySuccess();
            } else if (PayStatusStore.getPay().getReadOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Intent intent = new Intent(WXPayEntryActivity.this, PayCompleteActivity.class);
                intent.putExtra("extra_from_alipay", true);
                startActivity(intent);
                finish();
            } else if (PayStatusStore.getPay().getContractPay().equals(PAYInfoStore.getOutTradeNo())) {
                EventBus.getDefault().post(new ContractPageEvent(true, CHANNEL_ALIPAY));
                finish();
            }
        } else if (mIsPocket) {

            // Pocket payments are matched against the deposit, purchasing-service, reward and read
            // orders, checked in that order.
            if (PayStatusStore.getPay().getBangSecurityDepositOdrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                bangSecurityDepositPaySuccess();
                Tool.showToast("支付成功");
            } else if (PayStatusStore.getPay().getBangPurchasingServicesOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Tool.showToast("支付成功");
                bangPurchasingServicesPaySuccess();
            } else if (PayStatusStore.getPay().getBangReWardOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Tool.showToast("评价成功");
                bangRewardPaySuccess();
            } else if (PayStatusStore.getPay().getReadOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Intent intent = new Intent(WXPayEntryActivity.this, PayCompleteActivity.class);
                intent.putExtra("extra_from_pocket", true);
                startActivity(intent);
                finish();
            }
        }
        // Runs on every launch, after the flag branches; handleIntent parses the launch intent and
        // reports any WeChat response to onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    /**
     * Requests sent from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 means success; the read flag in PAYInfoStore is tested before any order
        // number, so a read payment goes to readPaySuccess even if its number also matches another
        // order.
        if (resp.errCode == 0) {
            if (PAYInfoStore.getIsRead()) {
                readPaySuccess();
            } else if (PayStatusStore.getPay().getRechargeOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Tool.showToast("微信充值成功");
                startWalletActivity();
            } else if (PayStatusStore.getPay().getBangSecurityDepositOdrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Tool.showToast("支付成功");
                bangSecurityDepositPaySuccess();
            } else if (PayStatusStore.getPay().getBangPurchasingServicesOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Tool.showToast("支付成功");
                bangPurchasingServicesPaySuccess();
            } else if (PayStatusStore.getPay().getBangReWardOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Tool.showToast("评价成功");
                bangRewardPaySuccess();
            } else if (PayStatusStore.getPay().getReadOrderNo().equals(PAYInfoStore.getOutTradeNo())) {
                Intent intent = new Intent(WXPayEntryActivity.this, PayCompleteActivity.class);
                startActivity(intent);
                finish();
            } else if (PayStatusStore.getPay().getContractPay().equals(PAYInfoStore.getOutTradeNo())) {
                EventBus.getDefault().post(new ContractPageEvent(true, CHANNEL_WECHAT));
                finish();
            }
        } else if (resp.errCode == -1) {
            Tool.showToast("支付失败，请重试");
            finish();
        } else {
            finish();
            Tool.showToast("取消支付成功");
        }
    }

    /**
     * Unwinds every tracked activity except HomeActivity before opening the web page with to_where
     * 5. An Html5Activity steps back one page in its WebView if it can and otherwise closes; one
     * whose WebView is null is left open.
     */
    private void bangSecurityDepositPaySuccess() {
        for (Activity activity : ZZActivityManager.getInstance().getActivityList()) {
            if (!(activity instanceof HomeActivity)) {
                if (activity instanceof Html5Activity) {
                    WebView webView = ((Html5Activity) activity).getWebView();
                    if (webView != null) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            activity.finish();
                        }
                    }
                } else {
                    activity.finish();
                }
            }
        }
        Intent intent = new Intent(WXPayEntryActivity.this, Html5Activity.class);
        intent.putExtra("to_where", 5);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the web page with to_where 6 and closes this activity; readPaySuccess and
     * bangRewardPaySuccess do the same with 11 and 7.
     */
    public void bangPurchasingServicesPaySuccess() {
        Intent intent = new Intent(WXPayEntryActivity.this, Html5Activity.class);
        intent.putExtra("to_where", 6);
        startActivity(intent);
        finish();
    }

    public void readPaySuccess() {
        Intent intent = new Intent(WXPayEntryActivity.this, Html5Activity.class);
        intent.putExtra("to_where", 11);
        startActivity(intent);
        finish();
    }

    private void bangRewardPaySuccess() {
        Intent intent = new Intent(WXPayEntryActivity.this, Html5Activity.class);
        intent.putExtra("to_where", 7);
        startActivity(intent);
        finish();
    }

    /**
     * Stores the new intent so getIntent returns it, then lets the existing api parse it; api is
     * set in onCreate, which runs before any new intent reaches this instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Opens the wallet with extras for clearing the stack and updating the wallet; pay_channel is
     * 2 when launched for Alipay and 1 otherwise, so a WeChat recharge reported to onResp sends 1.
     */
    private void startWalletActivity() {
        Intent intent = new Intent(this, WalletActivity.class);
        intent.putExtra("extra_clear_stack", true);
        intent.putExtra("extra_update_wallet", true);
        intent.putExtra("pay_channel", mIsAliPay ? CHANNEL_ALIPAY : CHANNEL_WECHAT);
        startActivity(intent);
        finish();
    }
}
