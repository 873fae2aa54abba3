/*
 * Shows the amount owed for a pact and lets the user pay it by WeChat, Alipay or account balance.
 * onCreate reads the pact id, amount, name and habit id from the launching intent, binds the
 * views, then wires the three selection rows, the back arrow and the pay button. The pay button
 * asks the server for an order matching mSelectIndex (0 WeChat, 1 Alipay, 2 balance). The WeChat
 * and Alipay branches hand the order to their SDKs, while the balance response is final in itself.
 * A ContractPageEvent arriving over EventBus starts joinPayOK, which polls the server until the
 * join is confirmed and then opens the success screen.
 */
package com.ralneria.zz.events.contractactivity.activity;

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
import com.ralneria.zz.event.ContractHabitEvent;
import com.ralneria.zz.event.ContractPageEvent;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.api.ContractPayAPI;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.events.payactivity.widget.AutoTextSizeTextView;
import com.ralneria.zz.localstore.PayStatusStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.pay.PayHelper.AliPayHelper;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.Tool;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractPayChoiceActivity extends Activity {

    /**
     * Declared for callers that start this activity for a result; the activity itself only ever
     * sets the result code below.
     */
    public static final int PAY_REQUEST_CODE_SUCCESS = 0x9001;
    /**
     * Set as the activity result on both success paths just before finish, so a caller can tell a
     * completed payment from a back-out, which leaves the default result.
     */
    public static final int PAY_RESULT_CODE_SUCCESS = 0x9002;
    private static final String TAG = "ContractPayChoiceActivity";
    /**
     * Created and registered in onCreate; the WeChat branch of the pay button sends its PayReq
     * through it.
     */
    private IWXAPI api;
    /**
     * Used both to register with WeChat and as the appId of the PayReq, so the two always match.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信支付
    @BindView(R.id.banner_iv_back)
    ImageView mBannerIvBack;
    @BindView(R.id.banner_tv_back)
    TextView mBannerTvBack;
    @BindView(R.id.banner_btn_left)
    LinearLayout mBannerBtnLeft;
    @BindView(R.id.banner_iv_user)
    ImageView mBannerIvUser;
    @BindView(R.id.banner_iv_more)
    ImageView mBannerIvMore;
    @BindView(R.id.banner_tv_more)
    TextView mBannerTvMore;
    @BindView(R.id.banner_btn_right)
    LinearLayout mBannerBtnRight;
    @BindView(R.id.banner_tv_title)
    TextView mBannerTvTitle;
    @BindView(R.id.banner)
    RelativeLayout mBanner;
    @BindView(R.id.container)
    RelativeLayout mContainer;
    @BindView(R.id.rl_banner)
    RelativeLayout mRlBanner;
    @BindView(R.id.text_wares_price)
    AutoTextSizeTextView mTextWaresPrice;
    @BindView(R.id.wares_price_home)
    LinearLayout mWaresPriceHome;
    @BindView(R.id.image_wechat)
    ImageView mImageWechat;
    @BindView(R.id.image_wechat_choice)
    ImageView mImageWechatChoice;
    @BindView(R.id.pay_wechat_home)
    RelativeLayout mPayWechatHome;
    @BindView(R.id.image_alipay)
    ImageView mImageAlipay;
    @BindView(R.id.image_alipay_choice)
    ImageView mImageAlipayChoice;
    @BindView(R.id.pay_alipay_home)
    RelativeLayout mPayAlipayHome;
    @BindView(R.id.image_pocket_money)
    ImageView mImagePocketMoney;
    @BindView(R.id.image_pocket_money_choice)
    ImageView mImagePocketMoneyChoice;
    @BindView(R.id.pay_pocket_money_home)
    RelativeLayout mPayPocketMoneyHome;
    @BindView(R.id.text_pay)
    TextView mTextPay;
    /**
     * Amount read from the intent and displayed only; the server orders are requested by pact id,
     * not by this value.
     */
    private Double mMoney;
    private int mPactId;
    private Unbinder mUnbinder;
    /**
     * Selected payment method: 0 WeChat, 1 Alipay, 2 balance. It starts at 0 as the int default,
     * which matches the WeChat mark set at the end of initView.
     */
    private int mSelectIndex;
    /**
     * Created in initView; the show and dismiss helpers check it for null, so calling them earlier
     * does nothing.
     */
    private LoadingDialog mLoadingDialog ;

    private String mHabitName;
    /**
     * Forwarded to the success screen only from the balance branch.
     */
    private long mHabitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_choice);
        ZZActivityManager.getInstance().addActivity(this);
        // Binding must follow setContentView so the ids exist, and must precede initView and
        // initTemplate, which use the bound fields.
        mUnbinder = ButterKnife.bind(this);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);
        // The intent is read before initView, because initView displays mMoney.
        analyzeIntent();
        initView();
        initTemplate();
        initOthers();
        // When the stored flag is true the balance row is hidden, and since only that row's click
        // sets mSelectIndex to 2, balance payment becomes unreachable.
        if (PAYInfoStore.getIsRead())
            mPayPocketMoneyHome.setVisibility(View.GONE);

    }

    /**
     * Missing extras fall back to 0, 0.0, null and 0; a pact id of 0 would be sent to the server
     * unchanged.
     */
    protected void analyzeIntent() {
        Intent intent = getIntent();
        mPactId = intent.getIntExtra("pactId", 0);
        mMoney = intent.getDoubleExtra("money", 0.0);
        mHabitName = intent.getStringExtra("name");
        mHabitId = intent.getLongExtra("habitId", 0);
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        // createFromAsset throws if the font file is missing from assets, which would abort
        // onCreate.
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/MyriadPro-Cond.otf");
        mTextWaresPrice.setTypeface(typeface);
        mTextWaresPrice.setPAYText(mMoney);

        mPayWechatHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row repaints only when it is not already selected, and it resets all three
                // marks so exactly one appears chosen.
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
            public void onClick(View view) {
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
            public void onClick(View view) {
                if (mSelectIndex != 2) {
                    mImageAlipayChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    mImageWechatChoice.setBackgroundResource(R.drawable.pay_choice_nochoice);
                    mImagePocketMoneyChoice.setBackgroundResource(R.drawable.pay_choice_choice);
                    mSelectIndex = 2;
                }
            }
        });
        // Only the WeChat mark is set here; the other two keep whatever background the layout
        // gives them until a row is clicked.
        mImageWechatChoice.setBackgroundResource(R.drawable.pay_choice_choice);
        mTextPay.setText("确认支付");
    }

    private void initTemplate() {
        mBannerIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow asks for confirmation instead of leaving at once; only the
                // right-button listener is set, and it is the one that finishes the activity.
                new TextViewDialog(ContractPayChoiceActivity.this)
                        .setContentText("你确认要放弃本次支付吗？")
                        .setTitleText("提示")
                        .setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                            @Override
                            public void onClick() {
                                ContractPayChoiceActivity.this.finish();
                            }
                        })
                        .show();
            }
        });
        mBannerTvTitle.setText("支付中心");
    }

    private void initOthers() {
        //开始支付
        mTextPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is shown for every method, and each request callback is
                // responsible for dismissing it.
                showLoadingDialog();
                if (mSelectIndex == 0) { // WeChat
                    mTextPay.setEnabled(false);
                    // The WeChat and Alipay branches both record the marker "pactPay" in the two
                    // stores before requesting an order; the balance branch does not.
                    PAYInfoStore.saveOutTradeNo("pactPay");
                    PayStatusStore.getPay().setContractPay("pactPay");
                    // The server returns a signed order whose data object supplies every PayReq
                    // field except appId, which comes from APP_ID.
                    ContractPayAPI.requestWxPayOrder(mPactId, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String content) {
                            try {
                                JSONObject json = new JSONObject(content);
                                if (json.has("data")) {
                                    JSONObject payParamObj = json.getJSONObject("data");
                                    PayReq req = new PayReq();
                                    req.appId = APP_ID;
                                    req.partnerId = payParamObj.getString("partnerid");
                                    req.prepayId = payParamObj.getString("prepayid");
                                    req.nonceStr = payParamObj.getString("noncestr");
                                    req.timeStamp = payParamObj.getString("timestamp");
                                    req.packageValue = payParamObj.getString("package");
                                    req.sign = payParamObj.getString("sign");
                                    // sendReq only hands the request to the WeChat app; this
                                    // callback never learns the payment outcome.
                                    api.sendReq(req);
                                } else {
                                    // A response without data is reported through its retmsg; if
                                    // retmsg is also missing, getString throws and the catch below
                                    // shows that message instead.
                                    Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                                    Toast.makeText(ContractPayChoiceActivity.this,
                                            "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ContractPayChoiceActivity.this, "异常：" + e.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Runs after the success path, the error path and the catch alike,
                            // since none of them returns early.
                            dismissLoadingDialog();
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            dismissLoadingDialog();
                            Tool.showToast("支付失败");
                        }
                    }, TAG);
                    mTextPay.setEnabled(true);
                } else if (mSelectIndex == 1) { // ALiPay
                    PAYInfoStore.saveOutTradeNo("pactPay");
                    PayStatusStore.getPay().setContractPay("pactPay");
                    ContractPayAPI.requestAliPayOrder(mPactId, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String content) {
                            try {
                                JSONObject json = new JSONObject(content);
                                if (json.has("data")) {
                                    JSONObject data = json.getJSONObject("data");
                                    // optString does not throw on missing keys, unlike getString
                                    // in the WeChat branch, so a partial data object still reaches
                                    // AliPayHelper.
                                    String waresDesc = data.optString("subject");
                                    String waresPrice = data.optString("total_fee");
                                    String out_trade_no = data.optString("out_trade_no");
                                    String syncUrl = data.optString("notify_url");
                                    // The loading dialog is passed to the helper as well;
                                    // waresPrice is already a String, so String.valueOf leaves it
                                    // unchanged.
                                    AliPayHelper.pay(
                                            ContractPayChoiceActivity.this,
                                            waresDesc, String.valueOf(waresPrice), mLoadingDialog, out_trade_no, syncUrl);
                                } else {
                                    Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                                    Toast.makeText(ContractPayChoiceActivity.this,
                                            "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ContractPayChoiceActivity.this, "异常：" + e.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Dismisses the dialog here too, although AliPayHelper also holds a
                            // reference to it.
                            dismissLoadingDialog();
                        }

                        @Override
                        public void requestError(VolleyError error) {
                            dismissLoadingDialog();
                            Tool.showToast("支付失败");
                        }
                    }, TAG);
                } else if (mSelectIndex == 2) {//余额支付
                    ContractPayAPI.requestBalancePay(mPactId, new RequestResultListener() {
                        @Override
                        public void requestSuccess(String content) {
                            try {
                                JSONObject json = new JSONObject(content);
                                if (json.has("data")) {
                                    // Success here means status 0 inside a response that has data.
                                    // Any other status shows the server's info text, and getString
                                    // throws into the catch if info is missing.
                                    if (json.optInt("status") == 0) {
                                        dismissLoadingDialog();
                                        Toast.makeText(ContractPayChoiceActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(ContractPayChoiceActivity.this, ContractPaySuccessActivity.class);
                                        intent.putExtra("pact", mPactId);
                                        intent.putExtra("name", mHabitName);
                                        intent.putExtra("habitId", mHabitId);
                                        startActivity(intent);
                                        // The success screen is started first and the result set
                                        // before finish, so the caller receives
                                        // PAY_RESULT_CODE_SUCCESS and the success screen sits on
                                        // top.
                                        setResult(PAY_RESULT_CODE_SUCCESS);
                                        finish();
                                    } else {
                                        Toast.makeText(ContractPayChoiceActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
                                        dismissLoadingDialog();
                                    }
                                } else {
                                    Toast.makeText(ContractPayChoiceActivity.this,
                                            "返回错误" + json.getString("info"), Toast.LENGTH_SHORT).show();
                                    dismissLoadingDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ContractPayChoiceActivity.this, "异常：" + e.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                                dismissLoadingDialog();
                            }

                        }

                        @Override
                        public void requestError(VolleyError error) {
                            dismissLoadingDialog();
                            Tool.showToast("支付失败");
                        }
                    }, TAG);
                }
            }
        });
    }

    /**
     * Runs on the posting thread. Pay types 1 and 2 both start polling and any other type is
     * ignored. Events reach this method only while it is registered, from the first onResume until
     * onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void paySuccess(ContractPageEvent event) {
        if (event.getPayType() == 1) {
            showLoadingDialog();
            joinPayOK();
        }
        else if (event.getPayType() == 2) {
            showLoadingDialog();
            joinPayOK();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard avoids registering twice, which EventBus rejects, when onResume runs again
        // after a pause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Removes every sticky event on the default bus, not only events posted for this screen.
        EventBus.getDefault().removeAllStickyEvents();
        // Runs once per activity; a second unbind on the same unbinder would throw.
        mUnbinder.unbind();
        super.onDestroy();
    }

    /**
     * Asks the server whether the pact join went through. Status 1 means not yet paid, so the
     * method reschedules itself one second later. Any other status counts as success; a missing
     * status, a parse failure or a request error stops polling with a message. The retry has no
     * limit, so polling continues for as long as the server keeps answering 1.
     */
    public void joinPayOK() {
        ContractAPI.join(mPactId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject data = new JSONObject(json);
                    if (data.has("status")) {
                        if (data.optInt("status") == 1) {//如果status为1，就通知为未支付成功
                            // postDelayed on a view runs the retry on the UI thread; for example,
                            // two answers of 1 followed by 0 mean about two seconds of polling
                            // before success.
                            mWaresPriceHome.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    joinPayOK();
                                }
                            }, 1000);
                        } else {
                            dismissLoadingDialog();
                            // Posts ContractHabitEvent(true) to the bus before launching the
                            // success screen, which receives the pact id and the name.
                            EventBus.getDefault().post(new ContractHabitEvent(true));
                            Toast.makeText(ContractPayChoiceActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ContractPayChoiceActivity.this, ContractPaySuccessActivity.class);
                            intent.putExtra("pact", mPactId);
                            intent.putExtra("name", mHabitName);
                            startActivity(intent);
                            setResult(PAY_RESULT_CODE_SUCCESS);
                            finish();
                        }
                    } else {
                        Toast.makeText(ContractPayChoiceActivity.this,
                                "支付错误", Toast.LENGTH_SHORT).show();
                        dismissLoadingDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ContractPayChoiceActivity.this, "异常：" + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    dismissLoadingDialog();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dismissLoadingDialog();
                Tool.showToast("支付失败");
            }
        }, TAG);
    }

    /**
     * The isShowing check keeps repeated calls from several callbacks from reopening a dialog that
     * is already visible.
     */
    public void showLoadingDialog(){
        if(mLoadingDialog != null && !mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }
    }

    /**
     * Safe to call more than once in a row: after the first dismiss, isShowing is false and
     * nothing happens.
     */
    public void dismissLoadingDialog(){
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Adds nothing beyond the superclass; EventBus stays registered while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
