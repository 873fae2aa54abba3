/*
 * Lets the user pick WeChat Pay, Alipay or wallet balance for one order and starts that payment.
 * onCreate registers the activity, binds views, registers with the WeChat SDK, then reads the
 * Wares extra into price, description and order number before building the UI, since initView
 * already shows the price. The three row listeners keep mSelectIndex (0, 1, 2) in step with which
 * choice mark is lit, and the pay button branches on that index: WeChat asks a server for signed
 * prepay parameters and passes them to the SDK, Alipay is handed to AliPayHelper, and the wallet
 * calls AccountAPI.transfer. A shared LoadingDialog covers each request and is dismissed on
 * replies and in onPause.
 */
package com.ralneria.zz.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.events.payactivity.entity.Wares;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.events.payactivity.widget.AutoTextSizeTextView;
import com.ralneria.zz.mine.api.AccountAPI;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.pay.PayHelper.AliPayHelper;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付选择 页面
 */
public class PayChoiceActivity extends Activity {


    //------------------------------------------
    @BindView(R.id.banner_iv_back)
    ImageView    mBannerIvBack;
    @BindView(R.id.banner_tv_back)
    TextView     mBannerTvBack;
    @BindView(R.id.banner_btn_left)
    LinearLayout mBannerBtnLeft;
    @BindView(R.id.banner_iv_user)
    ImageView    mBannerIvUser;
    @BindView(R.id.banner_iv_more)
    ImageView    mBannerIvMore;
    @BindView(R.id.banner_tv_more)
    TextView     mBannerTvMore;
    @BindView(R.id.banner_btn_right)
    LinearLayout mBannerBtnRight;
    @BindView(R.id.banner_tv_title)
    TextView     mBannerTvTitle;
    @BindView(R.id.banner)
    RelativeLayout mBanner;
    @BindView(R.id.container)
    RelativeLayout mContainer;
    @BindView(R.id.rl_banner)
    RelativeLayout mRlBanner;
    //顶部banner引入模版结束-------------------


    @BindView(R.id.text_wares_price)
    AutoTextSizeTextView mTextWaresPrice; //商品价格(￥)
    @BindView(R.id.wares_price_home)
    LinearLayout         mWaresPriceHome;


    //微信
    @BindView(R.id.image_wechat)
    ImageView    mImageWechat;
    @BindView(R.id.image_wechat_choice)
    ImageView    mImageWechatChoice; //微信选择标志
    @BindView(R.id.pay_wechat_home)
    RelativeLayout mPayWechatHome;

    //支付宝
    @BindView(R.id.image_alipay)
    ImageView    mImageAlipay;
    @BindView(R.id.image_alipay_choice)
    ImageView    mImageAlipayChoice; //支付宝选择标志
    @BindView(R.id.pay_alipay_home)
    RelativeLayout mPayAlipayHome;

    //钱包
    @BindView(R.id.image_pocket_money)
    ImageView    mImagePocketMoney;//钱包
    @BindView(R.id.image_pocket_money_choice)
    ImageView    mImagePocketMoneyChoice;//钱包选择标志
    @BindView(R.id.pay_pocket_money_home)
    RelativeLayout mPayPocketMoneyHome;


    @BindView(R.id.text_pay)
    TextView        mTextPay;//确认支付

    public static final String EXTRA_FROM_SETTING = "extra_from_setting";


    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy; it must not be unbound
     * twice.
     */
    private Unbinder mUnbinder;


    /**
     * Intent key for a Serializable Wares; analyzeIntent requires it to be present.
     */
    public static final String EXTRA_WARES = "extra_wares";


    private static final String TAG                 = "PayChoiceActivity";
    /**
     * The same id creates the IWXAPI, registers the app and fills PayReq.appId, so all three uses
     * must agree.
     */
    private static final String APP_ID              = "YOUR_WECHAT_APP_ID";
    /**
     * Starts at 0, matching the WeChat mark lit in initView, so WeChat is the default method; 1 is
     * Alipay and 2 the wallet.
     */
    private int mSelectIndex; //标记选择

    private String mWaresDesc;//商品描述
    /**
     * Held in yuan as a double; it is converted to integer fen only for the WeChat request.
     */
    private double mWaresPrice;//商品总金额
    private String mOutTradeNo;//订单号
    private IWXAPI    api;

    private Wares         mWares;
    private LoadingDialog mLoadingDialog;//dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_choice);
        ZZActivityManager.getInstance().addActivity(this);
        // Binding must come before initView, initTemplate, initOthers and the wallet check below,
        // which all use the bound fields.
        mUnbinder = ButterKnife.bind(this);

        //一开始便注册到微信
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);

        // Must run before initView, because initView formats mWaresPrice into the price text.
        analyzeIntent(); //解析意图
        initView(); //初始化界面
        initTemplate(); //初始化模版
        initOthers(); //初始化其他

        // When PAYInfoStore.getIsRead() is true the wallet row is hidden, so it cannot be chosen.
        if (PAYInfoStore.getIsRead()){//屏蔽钱包支付功能
            mPayPocketMoneyHome.setVisibility(View.GONE);
        }
    }


    /**
     * 解析意图
     */
    protected void analyzeIntent() {

        // Without the extra, mWares is null and the next line throws NullPointerException, so
        // callers must always put a Wares under EXTRA_WARES.
        mWares = (Wares) getIntent().getSerializableExtra(EXTRA_WARES); //读取传递过来的商品信息
        mWaresPrice = mWares.getWaresPrice();
        mWaresDesc = mWares.getWaresDesc();
        mOutTradeNo = mWares.getOutTradeNo();
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);

        // Loaded from the APK assets on each creation; createFromAsset throws if the font file is
        // missing.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/MyriadPro-Cond.otf");
        mTextWaresPrice.setTypeface(typeface);
        mTextWaresPrice.setPAYText(mWaresPrice);//显示价格

        mPayWechatHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row listener repaints all three marks, so exactly one shows as chosen
                // whatever the previous index was; a click on the row already chosen does nothing.
                if (mSelectIndex != 0) {
                    mImageWechatChoice.setBackgroundResource(R.drawable.pay_choice_choice);
                    mImageAlipayChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    mImagePocketMoneyChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    mSelectIndex = 0;
                }
            }
        });
        mPayAlipayHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectIndex != 1) {
                    mImageAlipayChoice.setBackgroundResource(R.drawable.pay_choice_choice);
                    mImageWechatChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    mImagePocketMoneyChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    mSelectIndex = 1;
                }
            }
        });
        mPayPocketMoneyHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectIndex != 2) {
                    mImageAlipayChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    mImageWechatChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    mImagePocketMoneyChoice.setBackgroundResource(R.drawable.pay_choice_choice);
                    mSelectIndex = 2;
                }
            }
        });
        // Lights WeChat at start to match the default index 0; the other marks keep their layout
        // background.
        mImageWechatChoice.setBackgroundResource(R.drawable.pay_choice_choice);
        mTextPay.setText("确认支付");
    }


    private void initTemplate() {
        mBannerIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before leaving; only the right button's listener calls finish.
                new TextViewDialog(PayChoiceActivity.this)
                        .setContentText("你确认要放弃本次支付吗？")
                        .setTitleText("提示")
                        .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        })
                        .show();
            }
        });

        mBannerTvTitle.setText("支付中心");
    }

    private void initOthers() {
        mTextPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                //保存未来使用的订单号
                PAYInfoStore.saveOutTradeNo(mOutTradeNo);

                //微信
                if (mSelectIndex == 0) {
                    // Converts yuan to integer fen, rounding instead of truncating to absorb
                    // binary error: 0.29 * 100 evaluates to 28.999999999999996, which rounds to 29
                    // where a plain cast would give 28.
                    int waresPrice = (int) Math.round(mWaresPrice * 100); //单位为分的整型
                    String getOrderUrl = "https://api.example/pay/appunifiedorder";
                    mTextPay.setEnabled(false);
                    RequestParams params = new RequestParams("body", mWaresDesc).put("total_fee",
                            waresPrice)
                            .put("out_trade_no", mOutTradeNo);

                    // The post is asynchronous and tagged with TAG; the callbacks below run when
                    // the server replies.
                    RequestManager.post(getOrderUrl, params, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String content) {
                            try {
                                JSONObject json = new JSONObject(content);

                                // A reply with "data" carries the prepay fields for the SDK;
                                // otherwise its "retmsg" is shown, and if that key is also absent
                                // getString throws and the catch below shows the exception message
                                // instead.
                                if (json.has("data")) {
                                    JSONObject payParamObj = json.getJSONObject("data");
                                    PayReq req = new PayReq();
                                    req.appId = APP_ID;
                                    req.partnerId = payParamObj.getString("partnerid");
                                    req.prepayId = payParamObj.getString("prepayid");
                                    req.nonceStr = payParamObj.getString("noncestr");
                                    req.timeStamp = payParamObj.getString("timestamp");
                                    // Fixed package value for WeChat app payment; every other
                                    // field is copied unchanged from the server reply.
                                    req.packageValue = "Sign=WXPay";
                                    req.sign = payParamObj.getString("sign");
                                    // sendReq only launches WeChat with the request; this callback
                                    // does not see the payment outcome.
                                    api.sendReq(req);
                                } else {
                                    Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                                    Toast.makeText(PayChoiceActivity.this, "返回错误" + json.getString("retmsg"),
                                            Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(PayChoiceActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            // Reached after both the success path and the caught exception, so the
                            // dialog closes for any reply, parsable or not.
                            dismissLoadingDialog();
                        }

                        @Override
                        public void requestError(VolleyError e) {
                            dismissLoadingDialog();
                            Tool.showToast("支付失败");
                        }
                    }, TAG);
                    mTextPay.setEnabled(true);
                    //支付宝
                } else if (mSelectIndex == 1) {
                    // The price goes to Alipay as String.valueOf of the double, e.g. 12.5 becomes
                    // "12.5", and the shared loading dialog is handed over along with the order
                    // number.
                    AliPayHelper.pay(PayChoiceActivity.this, mWaresDesc, String.valueOf(mWaresPrice), mLoadingDialog,
                            mOutTradeNo);
                    //钱包
                } else if (mSelectIndex == 2) {
                    showLoadingDialog();
                    AccountAPI.transfer(mWaresPrice, mWaresDesc, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String json) {
                            try {
                                JSONObject jo = new JSONObject(json);
                                // optInt gives 0 when "status" is missing or not a number, so such
                                // a reply also takes the success path; only a non-zero status
                                // shows the server's info text.
                                int status = jo.optInt("status");
                                String info = jo.optString("info");
                                if (status == 0) { //代表成功
                                    // A successful wallet transfer opens WXPayEntryActivity with
                                    // is_from_pocket set to true.
                                    Intent intent = new Intent(PayChoiceActivity.this, WXPayEntryActivity.class);
                                    intent.putExtra("is_from_pocket", true);
                                    startActivity(intent);
                                } else {
                                    Tool.showToast(info);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block closes the dialog even when the reply is not
                                // valid JSON, in which case no message is shown.
                                dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void requestError(VolleyError e) {
                            dismissLoadingDialog();
                            Tool.showToast("余额支付失败");
                        }
                    },TAG);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy so the bound view fields are nulled while the activity is
        // still intact; the unbinder throws if called a second time.
        mUnbinder.unbind();
        super.onDestroy();
    }

    /**
     * Skips null and an already showing dialog, so two calls in a row, as the wallet branch makes,
     * still show one dialog.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog is absent or already hidden, so the reply paths and onPause can
     * all call it freely.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // Hides the dialog whenever the activity is paused, e.g. while the WeChat or Alipay app is
        // in front, so it is not still showing on return.
        dismissLoadingDialog();
        super.onPause();
    }
}
