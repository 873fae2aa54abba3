/*
 * Shows a web page from the intent's "url" extra in a WebView with JavaScript enabled, and exposes
 * an object named "control" to that page. When the page calls toastMessage with a JSON string, the
 * out_trade_no value is stored under KEY and a payment confirmation screen opens with the raw
 * message. initView loads the page and initOthers then registers the bridge, so initOthers relies
 * on webView having already been assigned.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralneria.zz.R;
import com.ralneria.zz.events.auctionActivity.activity.PaymentConfirmActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.localstore.PayStatusStore;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPage extends BasePage {
    private static final String TAG = "UserInfoPage";
    private String url;
    private WebView webView;
    /**
     * Store key under which the order number is saved; it is public, so other code can read the
     * value by this name.
     */
    public static String KEY = "price_no";

    public UserInfoPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        url = getIntent().getStringExtra("url");

    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(this.getContext());
    }

    @Override
    public void initOthers() {
        super.initOthers();
        ((ACTTitleBannerTemplate) getTemplate()).setLeftText("个人信息");


        // Passing true clears disk-cached files as well as memory before the bridge is added.
        webView.clearCache(true);
        // Page scripts reach this object under the name "control"; only methods marked
        // @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void toastMessage(String message) {
                if (!TextUtils.isEmpty(message)) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // optString does not throw when the field is absent, so a message without
                        // it is still stored and still opens the screen.
                        String orderNo = jsonObject.optString("out_trade_no");
                        PayStatusStore.getPay().saveData(KEY, orderNo);
                        Intent i = new Intent(getActivity(), PaymentConfirmActivity.class);
                        i.putExtra("from", "read");
                        // The full JSON text is passed on unchanged, and "from" is set to "read"
                        // to mark where the payment started.
                        i.putExtra("data", message);
                        getActivity().startActivity(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


        }, "control");
    }

    @Override
    protected void initView() {
        super.initView();
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript must be enabled for the "control" bridge added in initOthers to be reachable
        // from the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }




    @Override
    public View createView() {
        return inflateView(R.layout.userinfo_page, null);
    }
}
