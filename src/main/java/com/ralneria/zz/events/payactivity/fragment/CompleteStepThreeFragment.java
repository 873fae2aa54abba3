/*
 * Payment step for a Wares item: it shows the price, lets the user pick WeChat Pay, Alipay or
 * account balance, and on confirm starts the matching payment with the description, price and
 * trade number read in onCreate. selectIndex (0 WeChat, 1 Alipay, 2 balance) ties together the
 * three choice rows, their check images and the confirm handler. The WeChat path asks the server
 * for a prepay order and passes the signed fields to the WeChat SDK. Alipay is delegated to
 * AliPayHelper, and balance payment calls AccountAPI.transfer, opening PayCompleteActivity on
 * success. The back button asks for confirmation before finishing the activity.
 */
package com.ralneria.zz.events.payactivity.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.events.payactivity.entity.Wares;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.events.payactivity.template.PayTitleBannerTemplate;
import com.ralneria.zz.events.payactivity.widget.AutoTextSizeTextView;
import com.ralneria.zz.mine.api.AccountAPI;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.pay.PayHelper.AliPayHelper;
import com.ralneria.zz.pay.activity.PayCompleteActivity;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.Tool;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteStepThreeFragment extends BaseFragment {

    private ImageView imageAlipayChoice;
    private ImageView imageWechatChoice;
    private RelativeLayout payAlipayHome;
    private RelativeLayout payWechatHome;
    /**
     * Starts at 0, which is why onViewCreated marks the WeChat image as chosen. Each row's click
     * handler sets this value and redraws all three images.
     */
    private int selectIndex;

    private AutoTextSizeTextView textWaresPrice;
    private TextView textPay;
    private static final String TAG = "CompleteStepThree";
    private double waresPrice;
    private String waresDesc;


    /**
     * Used both to register the WeChat API in onCreate and as the appId of each PayReq, so the two
     * match.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    private LoadingDialog loadingDialog;

    private ImageView mImagePocketMoneyChoice;
    private RelativeLayout mPayPocketMoneyHome;

    /**
     * Taken from the Wares in onCreate and sent with the WeChat and Alipay requests. It is also
     * saved to PAYInfoStore on every confirm.
     */
    private String mOutTradeNo;

    public static final String EXTRA_WARES = "extra_wares";
    /**
     * Compared with READ_TYPE only to decide whether the Alipay path logs an analytics event.
     */
    public int wareType;
    /**
     * “读”类型的商品
     */
    public static final int READ_TYPE = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_complete_step_three;
    }

    @Override
    protected View createView() {
        TextView textView = new TextView(getActivity());
        textView.setText("服务定制第三步");
        return textView;
    }

    @Override
    protected void initOthers() {

        ((PayTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes only from the dialog's right button, so dismissing the
                // dialog keeps the user on this step.
                new TextViewDialog(getActivity())
                        .setContentText("你确认要放弃本次支付吗？")
                        .setTitleText("提示")
                        .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                            @Override
                            public void onClick() {
                                getActivity().finish();
                            }
                        }).show();
            }
        });




        ((PayTitleBannerTemplate) getTemplate()).setTitle("商品支付");



    }

    @Override
    protected void initView() {


        loadingDialog = new LoadingDialog(getActivity());

        // Uses textWaresPrice and the other views assigned in onViewCreated, so those lookups must
        // already have run when this method is called.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Cond.otf");
        textWaresPrice.setTypeface(typeface);
        textWaresPrice.setPAYText(waresPrice);

        payWechatHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guard skips redrawing when this row is already selected. Each handler sets
                // its own image to chosen and the other two to not chosen.
                if(selectIndex != 0){
                    imageWechatChoice.setBackgroundResource(R.drawable.pay_choice_choice);
                    imageAlipayChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    mImagePocketMoneyChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    selectIndex = 0;
                }

            }
        });
        payAlipayHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(selectIndex != 1){
                    imageAlipayChoice.setBackgroundResource(R.drawable.pay_choice_choice);
                    imageWechatChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    mImagePocketMoneyChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    selectIndex = 1;
                }
            }
        });

        mPayPocketMoneyHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectIndex != 2) {
                    imageAlipayChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    imageWechatChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    mImagePocketMoneyChoice.setBackgroundResource(R.drawable.pay_choice_choice);
                    selectIndex = 2;
                }
            }
        });

        textPay.setText("确认支付");

        textPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               loadingDialog.show();
                // 支付流程
                PAYInfoStore.saveOutTradeNo(mOutTradeNo);

                if(selectIndex == 0){
                    // 微信支付

                    int fee = (int) Math.round(waresPrice * 100);


                    String url = "https://api.app-server.example/app/v2.php/WxPay/unifiedOrder";


                    // Only this branch disables the button. Both callbacks below re-enable it, so
                    // a second order can't be posted while this one is pending.
                    textPay.setEnabled(false);
                    RequestParams requestParams = new RequestParams("body", waresDesc).put("total_fee", fee).put("out_trade_no", mOutTradeNo);
                    RequestManager.post(url, requestParams, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String content) {


                            try {
                                JSONObject jo = new JSONObject(content);

                                // A reply without data is treated as an error and its retmsg is
                                // shown. If retmsg is missing too, getString throws and the catch
                                // shows the exception message instead.
                                if(jo.has("data")){
                                    // 调起微信支付
                                    JSONObject jsonObject = jo.getJSONObject("data");

                                    PayReq req = new PayReq();
                                    req.appId			= APP_ID;
                                    req.partnerId		= jsonObject.getString("partnerid");
                                    req.prepayId		= jsonObject.getString("prepayid");
                                    req.nonceStr		= jsonObject.getString("noncestr");
                                    req.timeStamp		= jsonObject.getString("timestamp");
                                    // A constant package value. The other signed fields come
                                    // straight from the server's data object.
                                    req.packageValue	= "Sign=WXPay";
                                    req.sign			= jsonObject.getString("sign");

                                    api.sendReq(req);
                                }else {
                                    Log.d("PAY_GET", "返回错误" + jo.getString("retmsg"));
                                    Toast.makeText(mActivity, "返回错误" + jo.getString("retmsg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mActivity, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            // Reached after both the success and parse-error paths, so the dialog
                            // closes as soon as the request is handed to the SDK, not when the
                            // payment itself finishes.
                            loadingDialog.dismiss();
                            textPay.setEnabled(true);
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            loadingDialog.dismiss();
                            textPay.setEnabled(true);
                            Tool.showToast("支付失败");
                        }
                    }, TAG);



                }else if(selectIndex == 1){
                    // 支付宝支付
                    AliPayHelper.pay(getActivity(), waresDesc, String.valueOf(waresPrice), loadingDialog, mOutTradeNo);
                    // The loading dialog is passed to AliPayHelper and is not dismissed here. The
                    // analytics event fires only for read-type wares.
                    if (wareType == READ_TYPE) {// 阅读支付界面
                        MobclickAgent.onEvent(mActivity, "read_confirm_payment");
                    }

                }else if (selectIndex == 2) {
                    // 余额支付
                    loadingDialog.show();

                    // The dialog is already showing from the top of this handler, and the button
                    // stays enabled during the transfer.
                    AccountAPI.transfer(waresPrice, waresDesc, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // optInt yields 0 when status is missing or not a number, so such
                                // a reply takes the success branch. Any other value shows info as
                                // a toast.
                                int result_status = json.optInt("status");
                                String result_info = json.optString("info");
                                if (result_status == 0) {
                                    Intent intent = new Intent(mActivity, PayCompleteActivity.class);
                                    // The completion screen is started with extra_from_pocket set
                                    // to true.
                                    intent.putExtra("extra_from_pocket", true);
                                    mActivity.startActivity(intent);
                                }else {
                                    Tool.showToast(result_info);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Tool.showToast("异常：" + e.getMessage());
                            } finally {
                                // The finally block closes the dialog on success, on a failed
                                // status and on a parse error alike.
                                loadingDialog.dismiss();
                            }

                        }

                        @Override
                        public void requestError(VolleyError volleyError) {
                            loadingDialog.dismiss();
                            Tool.showToast("余额支付失败");
                        }
                    },TAG);
                }

            }
        });


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These views are looked up here and used later by initView. The WeChat image starts as
        // chosen to match selectIndex 0.
        textWaresPrice = (AutoTextSizeTextView) view.findViewById(R.id.text_wares_price);
        imageWechatChoice = (ImageView) view.findViewById(R.id.image_wechat_choice);
        imageWechatChoice.setBackgroundResource(R.drawable.pay_choice_choice);
        imageAlipayChoice = (ImageView) view.findViewById(R.id.image_alipay_choice);
        mImagePocketMoneyChoice = (ImageView) view.findViewById(R.id.image_pocket_money_choice);
        textPay = (TextView) view.findViewById(R.id.text_pay);
        payWechatHome = (RelativeLayout) view.findViewById(R.id.pay_wechat_home);
        payAlipayHome = (RelativeLayout) view.findViewById(R.id.pay_alipay_home);
        mPayPocketMoneyHome = (RelativeLayout) view.findViewById(R.id.pay_pocket_money_home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must hold a Wares under EXTRA_WARES, as newInstance puts it. The Wares
        // price, description, type and trade number are read into fields here.
        Wares wares = (Wares) getArguments().getSerializable(EXTRA_WARES);
        waresPrice = wares.waresPrice;
        waresDesc  = wares.waresDesc;
        wareType = wares.getWareType();
        mOutTradeNo = wares.getOutTradeNo();

        // Creates and registers the WeChat API once per fragment creation, so sendReq in the pay
        // handler has a registered instance to use.
        api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, false);
        api.registerApp(APP_ID);
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new PayTitleBannerTemplate(getActivity());
    }

    /**
     * Builds the arguments bundle that onCreate reads the Wares from.
     */
    public static CompleteStepThreeFragment newInstance(Wares wares) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_WARES, wares);
        CompleteStepThreeFragment fragment = new CompleteStepThreeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


}
