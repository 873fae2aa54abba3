/*
 * Screen where the user enters an amount to top up. On confirm it checks the network and the
 * amount, then asks the server for a pre-deposit order through AccountAPI. It saves the returned
 * order number and offers a choice between Alipay and WeChat. The WeChat choice posts the order to
 * a unified-order endpoint and turns the reply into a PayReq, sent through the IWXAPI registered
 * in initOthers. The Alipay choice hands off to AliPayHelper. One LoadingDialog is shown around
 * each request and is dismissed when a response arrives or when the fragment pauses.
 */
package com.ralneria.zz.mine.setting.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.base.fragment.AppBaseFragment;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.localstore.PayStatusStore;
import com.ralneria.zz.mine.api.AccountAPI;
import com.ralneria.zz.mine.entity.RechargeInfo;
import com.ralneria.zz.mine.setting.RechargeInputFilter;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.pay.PayHelper.AliPayHelper;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.ListViewDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends AppBaseFragment {
    private static final String TAG = "RechargeFragment";
    /**
     * These fields are package-private so the ViewBinder in this package can assign and clear
     * them.
     */
    @BindView(R.id.et_money) EditText mEtMoney;
    @BindView(R.id.bt_determine) Button mBtDetermine;
    @BindView(R.id.tv_money_logo) TextView mTvMoneyLogo; //￥

    /**
     * Passed unchanged as the second argument of AccountAPI.preDeposit.
     */
    private static final int FLAG_ITS_OVER = 170;
    private LoadingDialog mLoadingDialog;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Stays null until initOthers runs. The WeChat branch of showRechargeDialog calls sendReq on
     * it.
     */
    private IWXAPI api;

    public static RechargeFragment newInstance() {
        Bundle args = new Bundle();
        RechargeFragment pwFragment = new RechargeFragment();
        pwFragment.setArguments(args);

        return pwFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recharge;
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new TitleBannerTemplate(getActivity(), "充值");
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);

        // Created here so that showLoadDialog and dismissLoadDialog, which skip a null dialog,
        // take effect from now on.
        mLoadingDialog = new LoadingDialog(getActivity());

        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Cond.otf");
        mTvMoneyLogo.setTypeface(typeFace);

        setEditMoney();
        // The 333 ms delay lets the focus request posted by setEditMoney run before the keyboard
        // is toggled.
        mEtMoney.postDelayed(new Runnable() {
            @Override
            public void run() {
                setkeyBoardStatus();
            }
        },333);

        setTitleBar();
    }

    private void setTitleBar() {
        ((TitleBannerTemplate)getTemplate()).setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button returns to MyWalletFragment by its simple class name.
                // The hardware back key (see onBackEvent) pops the current fragment instead.
                backSwitchFragment(RechargeFragment.this, MyWalletFragment.class.getSimpleName());
            }
        });
    }

    @Override
    public void initOthers() {
        super.initOthers();

        api = WXAPIFactory.createWXAPI(getActivity(),APP_ID,false);
        // Registers the same id that the WeChat branch later puts into PayReq.appId.
        api.registerApp(APP_ID);
    }

    private void setEditMoney(){
        mEtMoney.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the runnable runs on a later pass of the message loop.
                if (null != mEtMoney){
                    mEtMoney.requestFocus();
                }
            }
        });

        // setFilters replaces the whole filter array, so RechargeInputFilter becomes the field's
        // only filter.
        InputFilter[] filters = {new RechargeInputFilter()};
        mEtMoney.setFilters(filters);
    }

    @OnClick(R.id.bt_determine)
    public void determine(){
        // The checks run in order: network, empty text, then an amount that is not positive. Each
        // failing check shows a toast and returns before the loading dialog appears.
        if (!Tool.isNetworkConnect()) {
            Tool.showToast(getString(R.string.load_failed_network));
            return;
        }
        String rechargeMoney = mEtMoney.getText().toString().trim();
        if (TextUtils.isEmpty(rechargeMoney)) {
            Tool.showToast("请输入充值金额...");
            return;
        }
        // For example, " 50.5 " trims to "50.5" and parses to 50.5. "0" parses to 0.0 and is
        // rejected below.
        double rechargeMoneyD = Double.parseDouble(rechargeMoney);
        if (rechargeMoneyD <= 0){
            Tool.showToast("请输入正确金额...");
            return;
        }
        // The dialog stays up until one of the preDeposit callbacks dismisses it.
        showLoadDialog();
        goPreRecharge(rechargeMoneyD);
    }

    private void goPreRecharge(double money){
        AccountAPI.preDeposit(money, FLAG_ITS_OVER, new RequestResultListener() {
            @Override
            public void requestSuccess(String content) {
                DataBean dataBean = AccountAPI.parsePreDeposit(content);
                // When mFlag is set, mData is cast to RechargeInfo, and its order number is saved
                // to PayStatusStore before the payment choice appears.
                if (dataBean.mFlag) {
                    RechargeInfo rechargeInfo = (RechargeInfo)dataBean.mData;
                    PayStatusStore.getPay().setRechargeOrderNo(rechargeInfo.getOutTradeNo());  //订单号
                    showRechargeDialog(rechargeInfo);
                }else{
                    Tool.showToast("请求错误...");
                }
                // Runs after both branches of the flag check, so the dialog closes whether or not
                // the order came back.
                dismissLoadDialog();
            }

            @Override
            public void requestError(VolleyError error) {
                Tool.showToast("请求错误...");
                dismissLoadDialog();
            }
        },TAG);
    }

    private void showRechargeDialog(final RechargeInfo rechargeInfo){
        new ListViewDialog(getActivity(),
                new int[]{R.drawable.pay_alipay,R.drawable.pay_wechatpay},
                new String[]{"支付宝","微信"},
                1,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showLoadDialog();
                        double waresPrice = rechargeInfo.getWaresPrice();
                        String waresDesc = rechargeInfo.getWaresDesc();
                        String outTradeNo = rechargeInfo.getOutTradeNo();
                        // Saves the order number to PAYInfoStore as well. Once a choice is made,
                        // both stores hold the same number.
                        PAYInfoStore.saveOutTradeNo(outTradeNo);

                        // Position 2 takes the WeChat path and position 1 takes the Alipay path.
                        // Only these two positions start a payment.
                        if (position == 2){
                            // Rounding instead of truncating keeps float error from losing a cent.
                            // For example, 0.29 * 100 is 28.999999999999996, which a plain cast
                            // would make 28 but round makes 29. Likewise 12.34 gives 1234.
                            int totalFee = (int) Math.round(waresPrice*100);  // 这里的单位是分
                            String url = "https://api.payments.example/app/v2.php/WxPay/unifiedOrder";
                            RequestParams requestParams = new RequestParams("body",waresDesc);
                            requestParams.put("total_fee",totalFee);
                            requestParams.put("out_trade_no",outTradeNo);
                            RequestManager.post(url, requestParams, new RequestResultListener() {
                                @Override
                                public void requestSuccess(String content) {
                                    try {
                                        JSONObject json = new JSONObject(content);
                                        // A reply with "data" must hold the partnerid, prepayid,
                                        // noncestr, timestamp and sign strings. If any key is
                                        // missing, getString throws a JSONException, which the
                                        // catch below reports with a toast. packageValue is always
                                        // the fixed "Sign=WXPay".
                                        if (json.has("data")) {
                                            JSONObject payParamObj = json.getJSONObject("data");
                                            PayReq request = new PayReq();
                                            request.appId = APP_ID;
                                            request.partnerId = payParamObj.getString("partnerid");
                                            request.prepayId = payParamObj.getString("prepayid");
                                            request.nonceStr = payParamObj.getString("noncestr");
                                            request.timeStamp = payParamObj.getString("timestamp");
                                            request.packageValue = "Sign=WXPay";
                                            request.sign = payParamObj.getString("sign");
                                            api.sendReq(request);
                                        }else{
                                            // Without "data", the code reads retmsg. If retmsg is
                                            // also missing, getString throws and control goes to
                                            // the catch.
                                            Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
                                            Toast.makeText(getActivity(), "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                    // Reached after the request is sent, after the retmsg toast,
                                    // and after the catch, so the dialog closes on each of these
                                    // paths.
                                    dismissLoadDialog();
                                }

                                @Override
                                public void requestError(VolleyError error) {
                                    dismissLoadDialog();
                                    Tool.showToast("支付失败");
                                }
                            },TAG);
                        }else if (position == 1){
                            // The price goes in as String.valueOf of the double, so 12.5 becomes
                            // "12.5". The loading dialog is passed along instead of being
                            // dismissed here.
                            AliPayHelper.pay(getActivity(),waresDesc,String.valueOf(waresPrice),mLoadingDialog,outTradeNo);
                        }
                    }
                }).show();
    }

    public void showLoadDialog() {
        if (mLoadingDialog != null) mLoadingDialog.show();
    }

    public void dismissLoadDialog() {
        if (mLoadingDialog != null) mLoadingDialog.dismiss();
    }

    @Override
    public boolean onBackEvent() {
        // Returning true reports the back event as handled after this fragment is popped.
        popCurrentFragment();

        return true;
    }

    @Override
    public void onPause() {
        // The dialog is dismissed before super.onPause, so it does not stay up over a fragment
        // that is no longer resumed.
        dismissLoadDialog();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The keyboard is hidden only when the fragment becomes hidden, using the window token of
        // mEtMoney.
        if (hidden){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtMoney.getWindowToken(), 0); //隐藏键盘
        }
    }

    private void setkeyBoardStatus(){
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown. With
        // HIDE_NOT_ALWAYS, a keyboard that was forced open is not hidden.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
