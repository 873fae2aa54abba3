/*
 * Hosts a WebView page whose behaviour is chosen by an integer tag from the launching intent
 * (mTO), which also picks the white or green title bar. The WebView runs JavaScript with DOM
 * storage and no HTTP cache, and exposes a bridge named "control". Through that bridge,
 * toastMessage hands a JSON message to switchTypeDo, which can start a payment, open a user home
 * page, show a share dialog or jump back in history. When onCreate or onNewIntent sees a
 * pay-success tag, bangCallback reports the order to the server and loads the URL it returns. mTO
 * is shared state: resetFromTag, the back key and the title logic all read or rewrite it.
 */
package com.ralneria.zz.mine.setting.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.UserHPActivity;
import com.ralneria.zz.activity.ZZActivityManager;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.helpactivity.api.BangAPI;
import com.ralneria.zz.events.payactivity.entity.Wares;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.localstore.PayStatusStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.pay.activity.PayChoiceActivity;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Html5Activity}
 * <p/>
 * Html5页面, 显示群邦及阅读相关网页
 */
public class Html5Activity extends FragmentActivity {

    /**
     * Used as the request tag for the UserAPI and BangAPI calls made here.
     */
    private static final String TAG = Html5Activity.class.getSimpleName();

    //web view
    private WebView mWebView;

    //layout
    private LinearLayout mLayout;
    /**
     * Only one of the two banners is visible, chosen in initView by mTitleBarColor; the back
     * listener is still attached to the white banner's arrow in every case.
     */
    private RelativeLayout mGreenBanner;
    private RelativeLayout mWhiteBanner;
    private ProgressBar mProgressBar;
    /**
     * Shown while startUserHPPage waits for the user-info request.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Created by a share message (msg_type 6); onResume dismisses it if it is still showing when
     * the activity comes back.
     */
    private ShareDialog mShareDialog;

    //banner  white
    private ImageView mWhiteIvBack;
    private TextView mWhiteTvTitle;
    private TextView mWhiteTvBack;
    /**
     * Looked up and made visible only in setBangTitlebar, so it stays null on pages that are not
     * bang pages.
     */
    private ImageView mIvClose;

    //banner  green
    private TextView mGreenTvTitle;

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    /**
     * EXTRA_FROM and EXTRA_TO share the key "to_where", so both names read and write the same
     * extra.
     */
    public static final String EXTRA_FROM = "to_where";
    public static final String EXTRA_TO = "to_where";
    /**
     * Expected to be COLOR_WHITE or COLOR_GREEN; any other value leaves both banners as the layout
     * declares them.
     */
    public static final String EXTRA_TITLE_BAR_COLOR = "extra_title_bar_color";

    /**
     * Starts as the intent URL; bangPaySuccess replaces it with the success or failure URL the
     * server returns.
     */
    private String mUrl;
    /**
     * Fallback title, used by setBangTitle when a URL has no url_title query parameter.
     */
    private String mTitle;

    public static final int COLOR_WHITE = 0;
    public static final int COLOR_GREEN = 1;
    //去向标记
    private int mTitleBarColor;
    /**
     * Drives the title bar, bridge dispatch and back handling; resetFromTag turns tag 6 into 3,
     * and onNewIntent overwrites it.
     */
    private int mTO;
    /**
     * Read from the same "to_where" extra as mTO, but it defaults to TO_READ_NO instead of 0;
     * onCreate only compares it with TO_READ_RES.
     */
    private int mIsRead;

    //群邦围观无返回(3)  群邦围观(可返回)(4)  群邦报名费支付成功(5)
    //群邦购买服务费支付成功(6)  群邦打赏支付成功(7)
    //阅读(8)  阅读获取url(9)  无需获取url(10)  阅读支付成功(11)
    public static final int TO_BANG = 3;
    /**
     * The only tag that keeps the back arrow next to the close icon (see isBangWithBack).
     */
    public static final int TO_BANG_FAIR = 4;
    public static final int TO_BANG_SECURITY_DEPOSIT_PAY_SUCCESS = 5;
    public static final int TO_BANG_PURCHASING_SERVICES_PAY_SUCCESS = 6;
    public static final int TO_BANG_REWARD_PAY_SUCCESS = 7;
    /**
     * With this tag, bridge messages are parsed as read purchases and lead to PayChoiceActivity.
     */
    public static final int TO_READ_ACTIVITY = 8;
    public static final int TO_READ_RES = 9;
    public static final int TO_READ_NO = 10;
    /**
     * bangCallback answers this tag by loading a fixed honor page and clearing the title, without
     * any server call.
     */
    public static final int TO_BANG_READ_PAY_SUCCESS = 11;

    //WebViewClient
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // a link to another site opens in the browser, away from this page's bridge
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // The title is set before loading so that a url_title query parameter in the followed
            // link shows at once.
            setBangTitle(url);
            view.loadUrl(url);
            // Returning true after loadUrl keeps the default handling from loading the same link a
            // second time.
            return true;
        }
    };

    //WebChromeClient
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Location is granted only when the requesting origin has the same host as the current
            // page; the last argument false means the grant is not retained.
            callback.invoke(origin, TextUtils.equals(Uri.parse(origin).getHost(), Uri.parse(mWebView.getUrl()).getHost()), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                                      boolean userGesture, Message resultMsg) {
            // The requested new window is answered with this same WebView, so pages that open a
            // window load in place; sendToTarget completes the handoff.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and reappears on the next load's first lower progress value.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                mProgressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        // Must run before initView, which reads mTitleBarColor, mTO and mTitle.
        getParams_2();

        // initView creates mWebView, so it has to come before setWebView configures it and loadUrl
        // uses it.
        initView();
        setWebView();
        loadUrl(mUrl);

        // Runs after loadUrl and may replace that page (for example with the honor page for tag
        // 11); it also touches white-banner views, which initView has already found.
        bangCallback();

        // Stores true only when the intent carried TO_READ_RES (9).
        PAYInfoStore.saveIsRead(mIsRead == TO_READ_RES );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this activity with the manager only if it is not already listed; initView does
        // the same check.
        if (ZZActivityManager.getInstance().getActivityList().contains(Html5Activity.this)) {
        } else {
            ZZActivityManager.getInstance().addActivity(this);
        }
        // A share dialog left open while another app was in front is closed when the user returns.
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The view is blanked and its history cleared before it is detached from its parent
            // and destroyed; mWebView is then nulled, which onKeyDown and goBackWebView check.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the tag is refreshed; URL, title and bar colour stay as the first intent set them,
        // and bangCallback then acts on the new tag.
        mTO = intent.getIntExtra(EXTRA_TO, 0);

        bangCallback();
    }

    /**
     * 获取传过来的参数
     */
    private void getParams_2() {
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mTO = getIntent().getIntExtra(EXTRA_TO, 0);
        mTitleBarColor = getIntent().getIntExtra(EXTRA_TITLE_BAR_COLOR, COLOR_WHITE);
        mIsRead = getIntent().getIntExtra(EXTRA_TO, TO_READ_NO);
    }

    /**
     * Tags 5, 6 and 7 report a finished bang payment to the server; tag 6 also hides the back
     * arrow, leaving the close icon as the exit. Tag 11 loads the honor page, and every other tag
     * does nothing.
     */
    private void bangCallback() {
        if (mTO == TO_BANG_SECURITY_DEPOSIT_PAY_SUCCESS) {
            bangPaySuccessCallback();
        } else if (mTO == TO_BANG_PURCHASING_SERVICES_PAY_SUCCESS) {
            mWhiteIvBack.setVisibility(View.GONE);

            bangPaySuccessCallback();
        } else if (mTO == TO_BANG_REWARD_PAY_SUCCESS) {
            bangPaySuccessCallback();
        } else if (mTO == TO_BANG_READ_PAY_SUCCESS) {
            loadUrl("http://read.app.example/index/honor");
            mWhiteTvTitle.setText("");
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The white-banner views are found whatever the colour, because the back listener below
        // and bangCallback use them on every path.
        mLayout = (LinearLayout) Html5Activity.this
                .findViewById(R.id.layout_web);
        mWhiteBanner = (RelativeLayout) findViewById(R.id.act_rl_banner);
        mGreenBanner = (RelativeLayout) findViewById(R.id.rl_banner);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWhiteIvBack = (ImageView) mWhiteBanner
                .findViewById(R.id.banner_iv_back);
        mWhiteTvTitle = (TextView) mWhiteBanner.findViewById(R.id.banner_tv_title);
        ImageView mGreenIvBack = (ImageView) mGreenBanner
                .findViewById(R.id.banner_iv_back);

        if (mTitleBarColor == COLOR_WHITE) {
            mWhiteBanner.setVisibility(View.VISIBLE);
            mGreenBanner.setVisibility(View.GONE);

            mWhiteTvBack = (TextView) mWhiteBanner
                    .findViewById(R.id.banner_tv_back);
            //对banner进行自定义
            mWhiteTvBack.setText(mTitle);
            // TO_BANG_FAIR keeps the back arrow; TO_BANG and the three pay-success tags hide it.
            // Any other tag keeps the plain back text.
            if (mTO == TO_BANG_FAIR) {
                setBangTitlebar(false);
            } else if (mTO == TO_BANG
                    || mTO == TO_BANG_SECURITY_DEPOSIT_PAY_SUCCESS
                    || mTO == TO_BANG_PURCHASING_SERVICES_PAY_SUCCESS
                    || mTO == TO_BANG_REWARD_PAY_SUCCESS) {
                setBangTitlebar(true);
            }
        } else if (mTitleBarColor == COLOR_GREEN) {
            mWhiteBanner.setVisibility(View.GONE);
            mGreenBanner.setVisibility(View.VISIBLE);
            //对banner进行自定义
            mGreenTvTitle = (TextView) mGreenBanner
                    .findViewById(R.id.banner_tv_title);
            mGreenTvTitle.setText(mTitle);
        }

        // resetFromTag runs first, so a tag-6 page becomes tag 3 and shows its arrow again before
        // history is walked or the activity closes.
        mWhiteIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFromTag();
                if (mWebView.canGoBack()) {
                    goBackWebView(null);
                } else {
                    Html5Activity.this.finish();
                }
            }
        });
        // The green bar's back arrow always closes the activity, whatever web history exists.
        mGreenIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Html5Activity.this.finish();
            }
        });

        // 初始化Webview
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The view is made in code and added to layout_web so that it fills that container.
        mWebView = new WebView(getApplicationContext());
        mWebView.setLayoutParams(params);
        //设置背景色
        mWebView.setBackgroundColor(getResources().getColor(R.color.theme_page_bg_color));
        mLayout.addView(mWebView);
        mLoadingDialog = new LoadingDialog(this);

        if (ZZActivityManager.getInstance().getActivityList().contains(Html5Activity.this)) {
        } else {
            ZZActivityManager.getInstance().addActivity(this);
        }
    }

    /**
     * Swaps the back text for a centred title, shows a close icon that finishes the activity, and
     * hides the back arrow when isHideIvBack is true.
     */
    private void setBangTitlebar(boolean isHideIvBack) {
        mIvClose = (ImageView) mWhiteBanner.findViewById(R.id.banner_iv_close);

        mIvClose.setVisibility(View.VISIBLE);

        if (isHideIvBack) {
            mWhiteIvBack.setVisibility(View.GONE);
        }

        mWhiteTvBack.setVisibility(View.GONE);
        mWhiteTvTitle.setVisibility(View.VISIBLE);
        mWhiteTvTitle.setText(mTitle);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Html5Activity.this.finish();
            }
        });
    }

    private void setWebView() {

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setSupportZoom(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every page from the network, so server-side payment status is
        // always current.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        saveData(mWebSettings);
        newWin(mWebSettings);

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        // Page scripts call control.toastMessage(json). Bridge methods run on a WebView background
        // thread, which is why the UI work in switchTypeDo and its helpers is posted with
        // runOnUiThread.
        mWebView.addJavascriptInterface(new JsInteration(), "control");

    }

    /**
     * Parses a bridge message according to mTO. For tags 3 and 4, msg_type picks the action; tag 6
     * only reacts to msg_type 5; tag 8 is a read purchase; all other tags ignore the message.
     */
    private void switchTypeDo(String message) {
        switch (mTO) {
            case TO_BANG:
            case TO_BANG_FAIR:  //web页面里面的其他类型
                try {
                    JSONObject jo = new JSONObject(message);
                    String title = jo.optString("title");
                    String body = jo.optString("body");
                    // total_fee wins over reward. For {"reward":5} the fee is 5.0; if both are
                    // null it stays 0.0 and fails the fee > 0 checks below.
                    double totalFee = 0.0;
                    if (!jo.isNull("total_fee")) {
                        totalFee = jo.optDouble("total_fee");
                    } else if (!jo.isNull("reward")) {
                        totalFee = jo.optDouble("reward");
                    }

                    String tradeNo = jo.optString("out_trade_no");
                    // optLong and optInt give 0 when a key is missing, so bang_id 0 is stored if
                    // the page omits it.
                    long userId = jo.optLong("user_id");
                    int bangId = jo.optInt("bang_id");
                    int msgType = jo.optInt("msg_type");

                    Wares wares = new Wares();

                    //wares
                    wares.setWaresPrice(totalFee);
                    wares.setOutTradeNo(tradeNo);
                    wares.setWaresDesc(body);
                    wares.setWaresDesc(body);

                    // Types 1, 3 and 4 differ only in which PayStatusStore order-number setter
                    // they use. Each stores bangId for the later pay-success callback and passes
                    // the wares to PayChoiceActivity under "extra_wares"; an empty trade number or
                    // a fee of zero or less shows an error toast instead.
                    if (msgType == 1) {    //群邦支付报名费
                        if (!TextUtils.isEmpty(tradeNo) && totalFee > 0) {
                            PayStatusStore.getPay().setBangSecurityDepositOrderNo(tradeNo);
                            PayStatusStore.getPay().setBangId(bangId);

                            Intent intent = new Intent(Html5Activity.this, PayChoiceActivity.class);
                            intent.putExtra("extra_wares", wares);
                            startActivity(intent);
                        } else {
                            Tool.showToast("请求错误，请返回重试");
                        }
                    } else if (msgType == 2) {  //用户的个人主页
                        startUserHPPage(userId);
                    } else if (msgType == 3) { //群邦购买服务费
                        if (!TextUtils.isEmpty(tradeNo) && totalFee > 0) {
                            PayStatusStore.getPay().setBangPurchasingServicesOrderNo(tradeNo);
                            PayStatusStore.getPay().setBangId(bangId);

                            Intent intent = new Intent(Html5Activity.this, PayChoiceActivity.class);
                            intent.putExtra("extra_wares", wares);
                            startActivity(intent);
                        } else {
                            Tool.showToast("请求错误，请返回重试");
                        }
                    } else if (msgType == 4) {//群邦打赏
                        if (!TextUtils.isEmpty(tradeNo) && totalFee > 0) {
                            PayStatusStore.getPay().setBangReWardOrderNo(tradeNo);
                            PayStatusStore.getPay().setBangId(bangId);

                            Intent intent = new Intent(Html5Activity.this, PayChoiceActivity.class);
                            intent.putExtra("extra_wares", wares);
                            startActivity(intent);
                        } else {
                            Tool.showToast("请求错误，请返回重试");
                        }
                    } else if (msgType == 6) {   //分享活动
                        try {
                            String content = jo.getString("content");
                            String url = jo.getString("url");
                            String picture = jo.getString("picture");
                            OfficialActivity officialActivity = new OfficialActivity();
                            officialActivity.title = title;
                            officialActivity.text = content;
                            officialActivity.url = url;
                            officialActivity.picture = picture;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mShareDialog = new ShareDialog(Html5Activity.this, officialActivity, 2);
                                    mShareDialog.show();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // resetFromTag makes the tag 3, so later messages take the bang branch above. A
            // msg_type 5 message goes back through history to the page whose URL contains
            // listBangUsersByFair.
            case TO_BANG_PURCHASING_SERVICES_PAY_SUCCESS:
                resetFromTag();

                try {
                    JSONObject jo = new JSONObject(message);
                    int msgType = jo.optInt("msg_type");

                    if (msgType == 5) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goBackWebView("listBangUsersByFair");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Unlike the bang payments, an empty trade number or a non-positive wares_price is
            // ignored silently, with no toast.
            case TO_READ_ACTIVITY:  //阅读购买
                try {
                    JSONObject jo = new JSONObject(message);
                    jo.optString("title");
                    double waresPrice =jo.optDouble("wares_price");
                    String tradeNo = jo.optString("out_trade_no");
                    String waresDesc = jo.optString("wares_desc");


                    Wares wares = new Wares();
                    //wares
                    wares.setWaresPrice(waresPrice);
                    wares.setOutTradeNo(tradeNo);
                    wares.setWaresDesc(waresDesc);
                    if (!TextUtils.isEmpty(tradeNo) && waresPrice > 0) {
                        PayStatusStore.getPay().setReadOrderNo(tradeNo);
                        Intent intent = new Intent(Html5Activity.this, PayChoiceActivity.class);
                        intent.putExtra("extra_wares", wares);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 打开用户的个人主页
     *
     * @param userId
     */
    private void startUserHPPage(long userId) {
        // The dialog is shown on the UI thread because this runs on the bridge thread. The fetched
        // user is parsed through DataBean and sent to UserHPActivity as a string, and the dialog
        // is closed on both success and error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });

        UserAPI.getUserInfo(userId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean bean = UserAPI.parseUserInfo(json);
                ZZUser user = (ZZUser) bean.mData;

                Intent intent = new Intent(Html5Activity.this, UserHPActivity.class);
                intent.putExtra("extra_user_string", user.toString());
                intent.putExtra("extra_request_back", true);
                intent.putExtra("extra_user_sync", true);
                startActivity(intent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();

                    }
                });
            }

            @Override
            public void requestError(VolleyError error) {
                dismissLoadingDialog();
            }
        }, TAG);
    }

    /**
     * With a null or empty tag this is a plain goBack; with a tag it jumps straight to the tagged
     * history entry. Without history it finishes the activity.
     */
    private void goBackWebView(String tag) {
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                if (TextUtils.isEmpty(tag)) {
                    mWebView.goBack();
                } else {
                    // goBack is asynchronous and the url changes only later: count the steps back to the tagged page
                    // in the history (at most 5) and go back once
                    WebBackForwardList history = mWebView.copyBackForwardList();
                    // Example: with current index 7 and the tag at index 4, the loop checks 7, 6
                    // and 5, stops at 4 and calls goBackOrForward(-3). If no entry within five
                    // steps matches, it still jumps back five, to index 2; the scan also stops at
                    // index 0.
                    int index = history.getCurrentIndex();
                    for (int i = 0; i < 5 && index > 0; i++) {
                        if (!history.getItemAtIndex(index).getUrl().contains(tag)) {
                            index--;
                        } else {
                            break;
                        }
                    }
                    if (index < history.getCurrentIndex()) {
                        mWebView.goBackOrForward(index - history.getCurrentIndex());
                    }
                }
                //延迟更新标题
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setBangTitle(mWebView.getUrl());
                    }
                }, 500);
            } else {
                finish();
            }
        }
    }

    /**
     * Acts only on tag 6: it becomes TO_BANG and the back arrow is shown again. The arrow change
     * is posted to the UI thread because callers include the bridge thread.
     */
    private void resetFromTag() {
        if (mTO == TO_BANG_PURCHASING_SERVICES_PAY_SUCCESS) {
            mTO = TO_BANG;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWhiteIvBack.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Sends the bangId stored when payment started, together with the trade number from
     * PAYInfoStore, to the BangAPI call matching the tag. Success goes to bangPaySuccess; an error
     * only shows a toast, so the page stays as it is.
     */
    private void bangPaySuccessCallback() {
        int bangId = PayStatusStore.getPay().getBangId();
        String outTradeNo = PAYInfoStore.getOutTradeNo();

        if (mTO == TO_BANG_SECURITY_DEPOSIT_PAY_SUCCESS) { //群邦报名费支付成功回调
            BangAPI.payDeposit(bangId, outTradeNo, new RequestResultListener() {
                @Override
                public void requestSuccess(String json) {
                    bangPaySuccess(json);
                }

                @Override
                public void requestError(VolleyError error) {
                    Tool.showToast("支付状态未修改成功，请联系工作人员进行处理");
                }
            }, TAG);
        } else if (mTO == TO_BANG_PURCHASING_SERVICES_PAY_SUCCESS) {//群邦购买服务费支付成功回调
            BangAPI.completeBangOrder(bangId, outTradeNo, new RequestResultListener() {
                @Override
                public void requestSuccess(String json) {
                    bangPaySuccess(json);
                }

                @Override
                public void requestError(VolleyError error) {
                    Tool.showToast("支付状态未修改成功，请联系工作人员进行处理");
                }
            }, TAG);
        } else if (mTO == TO_BANG_REWARD_PAY_SUCCESS) { //群邦打赏支付成功回调
            BangAPI.completeReward(bangId, outTradeNo, new RequestResultListener() {
                @Override
                public void requestSuccess(String json) {
                    bangPaySuccess(json);
                }

                @Override
                public void requestError(VolleyError error) {
                    Tool.showToast("支付状态未修改成功，请联系工作人员进行处理");
                }
            }, TAG);
        }
    }

    private void bangPaySuccess(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            JSONObject dataJo = jo.optJSONObject("data");

            if (!dataJo.isNull("success_url")) {
                String successUrl = dataJo.optString("success_url");
                mUrl = successUrl + "&&user_id=" + ZZUser.getMe().getId();
            } else if (!dataJo.isNull("fail_url")) {
                String url = dataJo.optString("fail_url");
                mUrl = url + "&&user_id=" + ZZUser.getMe().getId();
            }

            loadUrl(mUrl);

            //跳转时需要更新的title
            if (!dataJo.isNull("url_title")) {
                mTitle = dataJo.optString("url_title");
                mWhiteTvTitle.setText(mTitle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every load made in code goes through here, so the bang title follows the URL.
     */
    public void loadUrl(String url) {
        setBangTitle(url);
        mWebView.loadUrl(url);
    }

    private void newWin(WebSettings mWebSettings) {
        // window.open and target="_blank" pages load in this same view
        mWebSettings.setSupportMultipleWindows(false);
        // Scripts may open windows without a user gesture; onCreateWindow sends them into this
        // view.
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Turns on DOM storage, the web database and the application cache, with the app cache stored
     * in the app's cache directory.
     */
    private void saveData(WebSettings mWebSettings) {
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        String appCachePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);
    }

    private void setBangTitle(String url) {
        // Applies only to bang tags (3 to 7). For ".../detail?url_title=Info" the title becomes
        // "Info"; without the parameter it falls back to mTitle.
        if (!TextUtils.isEmpty(url) && (isBangWithBack() || isBangWithoutBack())) {
            //优先使用url中的url_title参数, 否则使用传入的title
            Uri uri = Uri.parse(url);
            String urlTitle = uri.getQueryParameter("url_title");
            if (!TextUtils.isEmpty(urlTitle)) {
                mWhiteTvTitle.setText(urlTitle);
            } else {
                mWhiteTvTitle.setText(mTitle);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After onDestroy the view is gone, so keys get the default handling.
        if (mWebView == null) {
            return super.onKeyDown(keyCode, event);
        }

        // With no history, back keeps its default behaviour. Otherwise bang pages without a back
        // arrow close at once and other pages walk back; resetFromTag then turns tag 6 into 3.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            if (isBangWithoutBack()) {
                finish();
            } else if (mTO == TO_BANG_PURCHASING_SERVICES_PAY_SUCCESS) {
                goBackWebView("listBangUsersByFair");
            } else {
                goBackWebView(null);
            }

            resetFromTag();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Returns null once onDestroy has run.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Both dialog helpers do nothing when the dialog is null or already in the requested state, so
     * repeated calls are harmless.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * True for tags 3, 5, 6 and 7, which show a close icon and a URL-driven title but no back
     * arrow.
     */
    public boolean isBangWithoutBack() {
        return mTO == TO_BANG
                || mTO == TO_BANG_SECURITY_DEPOSIT_PAY_SUCCESS
                || mTO == TO_BANG_PURCHASING_SERVICES_PAY_SUCCESS
                || mTO == TO_BANG_REWARD_PAY_SUCCESS;
    }

    /**
     * True only for TO_BANG_FAIR (4).
     */
    public boolean isBangWithBack() {
        return mTO == TO_BANG_FAIR;
    }

    /**
     * Its single bridge method forwards every page message to switchTypeDo, whatever the message
     * type.
     */
    public class JsInteration {

        /**
         * Only methods with this annotation can be called from page JavaScript on current Android
         * versions.
         */
        @JavascriptInterface
        public void toastMessage(String message) {
            switchTypeDo(message);
        }
    }
}
