/*
 * Shows a WebView loading the URL passed under the "url" Intent extra, and exposes a JavaScript
 * bridge named "control" to that page. When the page's script calls toastMessage with a JSON
 * string, the out_trade_no value is saved in PayStatusStore under KEY. PaymentConfirmActivity is
 * then started with the raw JSON and a "from" marker. initOthers uses webView, so it depends on
 * initView having created the view first.
 */
package com.ralneria.zz.events.spokenactivity.page;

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

public class SpokenUserInfoPage extends  BasePage {
    private static final String TAG = "UserInfoPage";
    /**
     * Store key under which the trade number from the bridge is saved.
     */
    public static String KEY = "price_no";
    private WebView webView;
    private String url;

    public SpokenUserInfoPage(Context context) {
        super(context);
    }

    public void analyzeIntent() {
        super.analyzeIntent();
        url = getIntent().getStringExtra("url");
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getContext());
    }

    @Override
    public void initOthers() {
        super.initOthers();
        ((ACTTitleBannerTemplate)(getTemplate())).setLeftText("个人信息");
        // Passing true clears the WebView's disk cache as well as its memory cache before the
        // bridge is attached.
        webView.clearCache(true);

        // Exposed to the page's JavaScript as "control"
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void toastMessage(String massage) {

                // Null or empty messages are ignored. Input that is not valid JSON is printed and
                // nothing is saved or started. If the JSON lacks out_trade_no, optString returns
                // an empty string and that empty string is saved.
                if (!TextUtils.isEmpty(massage)) {
                    try {
                        JSONObject jsonObject = new JSONObject(massage);
                        String order_no = jsonObject.optString("out_trade_no");
                        PayStatusStore.getPay().saveData(KEY, order_no);


                        // The full JSON string goes to PaymentConfirmActivity as "data", next to
                        // the "from" value "read".
                        Intent intent = new Intent(getActivity(), PaymentConfirmActivity.class);
                        intent.putExtra("from", "read");
                        intent.putExtra("data", massage);
                        getActivity().startActivity(intent);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }, "control");
    }

    protected void initView() {
        super.initView();

        webView = (WebView)findViewById(R.id.webview);
        // JavaScript must be enabled for the "control" bridge to be callable. If the Intent had no
        // "url" extra, url is null when it is loaded here.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(url);

    }

    @Override
    public View createView() {
        return inflateView(R.layout.userinfo_page,null);
    }
}
