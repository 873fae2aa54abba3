/*
 * Final payment screen: it shows the item's price and lets the user choose WeChat Pay, selected by
 * default, or Alipay before paying. onCreate copies price, description and out-trade number from
 * the Wares argument and registers the WeChat API; onViewCreated binds the views, and initView
 * dereferences those views, so it must run after them. Tapping the pay text stores the trade
 * number, then either posts the order to the server and forwards the returned signed parameters to
 * the WeChat app, or hands the order to AliPayHelper. The title bar's back button asks for
 * confirmation before finishing the activity.
 */
package com.ralneria.zz.payactivity.fragment;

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
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.pay.PayHelper.AliPayHelper;
import com.ralneria.zz.payactivity.entity.Wares;
import com.ralneria.zz.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.payactivity.template.PayTitleBannerTemplate;
import com.ralneria.zz.payactivity.widget.AutoTextSizeTextView;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.Tool;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteStepThreeFragment extends BaseFragment {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String EXTRA_WARES = "extra_wares";
    private static final String TAG = "CompleteStepThree";
    private IWXAPI api;
    private AutoTextSizeTextView textWaresPrice;
    private double waresPrice;
    private String waresDesc;
    private RelativeLayout payWechatHome;
    private RelativeLayout payAlipayHome;
    private ImageView imageWechatChoice;
    private ImageView imageAlipayChoice;
    private TextView textPay;
    /**
     * Order number carried in from the Wares; the same value goes to the server, to local storage
     * and to Alipay, so all three refer to one order.
     */
    private String mOutTradeNo;
    // 0 = WeChat Pay, 1 = Alipay
    private int selectIndex;
    private LoadingDialog loadingDialog;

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
                // Only the right button is given a listener here; it finishes the whole activity,
                // ending the payment flow.
                new TextViewDialog(getActivity())
                        .setContentText("你确认要放弃本次支付吗？")
                        .setTitleText("提示")
                        .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                            @Override
                            public void onClick() {
                                getActivity().finish();
                            }
                        })
                        .show();
            }
        });
        ((PayTitleBannerTemplate) getTemplate()).setTitle("商品支付");
    }

    @Override
    protected void initView() {
        loadingDialog = new LoadingDialog(getActivity());
        // Loads the condensed font from the app's assets; the path must match a file shipped there
        // or font creation fails.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MyriadPro-Cond.otf");
        textWaresPrice.setTypeface(typeFace);
        textWaresPrice.setPAYText(waresPrice);
        payWechatHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips redrawing when WeChat is already selected; the two indicator
                // images are switched together with the index.
                if (selectIndex != 0) {
                    imageWechatChoice.setBackgroundResource(R.drawable.pay_choice_choice);
                    imageAlipayChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    selectIndex = 0;
                }
            }
        });
        payAlipayHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectIndex != 1) {
                    imageAlipayChoice.setBackgroundResource(R.drawable.pay_choice_choice);
                    imageWechatChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    selectIndex = 1;
                }
            }
        });
        textPay.setText("确认支付");
        textPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // Saved before the channel branch, so the number is stored whichever payment
                // method is used, and even if the request later fails.
                PAYInfoStore.saveOutTradeNo(mOutTradeNo);
                if (selectIndex == 0) {
                    // Converts the price to hundredths for total_fee; rounding matters because
                    // 0.29 * 100 is 28.999999999999996 in double arithmetic, which rounds to 29
                    // but would truncate to 28 with the cast alone.
                    int totalFee = (int) Math.round(waresPrice * 100);
                    String url = "http://api.payshop.example/api/v2.php/WxPay/unifiedOrder";
                    textPay.setEnabled(false);
                    // Request body: item description, amount in hundredths and the trade number
                    // that ties the server order to this purchase.
                    RequestParams params = new RequestParams("body", waresDesc).put("total_fee", totalFee)
                            .put("out_trade_no", mOutTradeNo);
                    RequestManager.post(url, params, new RequestResultListener() {
                        JSONObject jsonObject;
                        @Override
                        public void requestSuccess(String response) {
                            try {
                                jsonObject = new JSONObject(response);
                                // A response with a data object is treated as success; its
                                // partnerid, prepayid, noncestr, timestamp and sign are copied
                                // into the PayReq.
                                if (null != jsonObject && jsonObject.has("data")) {
                                    JSONObject payParam = jsonObject.getJSONObject("data");
                                    PayReq req = new PayReq();
                                    // Must be the same app id that was registered in onCreate.
                                    req.appId = APP_ID;
                                    req.partnerId = payParam.getString("partnerid");
                                    req.prepayId = payParam.getString("prepayid");
                                    req.nonceStr = payParam.getString("noncestr");
                                    req.timeStamp = payParam.getString("timestamp");
                                    // Fixed package value the WeChat SDK expects for app payments,
                                    // not taken from the response.
                                    req.packageValue = "Sign=WXPay";
                                    req.sign = payParam.getString("sign");
                                    // Opens the WeChat app with the signed request; the payment
                                    // outcome arrives later through the SDK, not in this callback.
                                    api.sendReq(req);
                                } else {
                                    // Without data, the server message in retmsg is shown; if
                                    // retmsg is also missing, getString throws and the catch below
                                    // shows the exception message instead.
                                    Log.d("PAY_GET", "返回错误"+jsonObject.getString("retmsg"));
                                    Toast.makeText(mActivity, "返回错误"+jsonObject.getString("retmsg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mActivity, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Runs after both the success path and the JSON-failure path, so the
                            // loading dialog is closed whether or not parsing succeeded.
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            loadingDialog.dismiss();
                            Tool.showToast("支付失败");
                        }
                    }, TAG);
                    textPay.setEnabled(true);
                } else if (selectIndex == 1) {
                    // Alipay receives the price as its decimal string, for example 1000.0 for the
                    // default, along with the loading dialog itself, which is not dismissed here.
                    AliPayHelper.pay(getActivity(), waresDesc, String.valueOf(waresPrice), loadingDialog, mOutTradeNo);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textWaresPrice = (AutoTextSizeTextView) view.findViewById(R.id.text_wares_price);
        imageWechatChoice = (ImageView) view.findViewById(R.id.image_wechat_choice);
        // Marks WeChat as chosen at start to match selectIndex's default of 0.
        imageWechatChoice.setBackgroundResource(R.drawable.pay_choice_choice);
        imageAlipayChoice = (ImageView) view.findViewById(R.id.image_alipay_choice);
        textPay = (TextView) view.findViewById(R.id.text_pay);
        payWechatHome = (RelativeLayout) view.findViewById(R.id.pay_wechat_home);
        payAlipayHome = (RelativeLayout) view.findViewById(R.id.pay_alipay_home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Wares wares = (Wares) getArguments().getSerializable(EXTRA_WARES);
        // Copies only the fields this screen needs; the Wares object itself is not kept.
        waresPrice = wares.waresPrice;
        waresDesc = wares.waresDesc;
        mOutTradeNo = wares.getOutTradeNo();
        // Creates the WeChat API for the app id and registers it before any PayReq can be sent
        // from the pay handler.
        api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, false);
        api.registerApp(APP_ID);
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new PayTitleBannerTemplate(getActivity());
    }

    public static CompleteStepThreeFragment newInstance(Wares wares) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_WARES, wares);
        CompleteStepThreeFragment fragment = new CompleteStepThreeFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
