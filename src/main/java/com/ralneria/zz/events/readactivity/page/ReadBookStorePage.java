/*
 * Shows a fixed book shop page in the base class's web view and acts on messages that page sends.
 * Every message is logged as the analytics event READ_BUY_BOOK, then read as JSON for a url field.
 * startToTaobao opens that url in the app with the hard-coded package through a VIEW intent when
 * it is installed, and otherwise loads it in the same web view.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralneria.zz.R;
import com.ralneria.zz.uiframework.page.WebViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadBookStorePage extends WebViewPage {

    /**
     * Start address handed to the base class through getInitUrl.
     */
    private static final String sUrl = "http://api.bookapp.example/website/Article/bookShop.html";

    public ReadBookStorePage(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        // Replaces the web view's chrome client with one that only defers to the default progress
        // handling.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        setOnMessageListener(new OnMessageListener() {
            @Override
            public void onMessage(String msg) {
                // Logged for every message, before parsing, even when it carries no url.
                MobclickAgent.onEvent(getContext(),"READ_BUY_BOOK");
                try {
                    JSONObject jo = new JSONObject(msg);
                    String url = jo.optString("url");
                    // A missing or empty url is ignored; invalid JSON is printed and ignored.
                    if (!TextUtils.isEmpty(url)){
                        startToTaobao(url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected String getInitUrl() {
        return sUrl;
    }

    @Override
    public BaseTemplate createTemplate() {
        return new BaseTemplate(getContext());
    }

    public void startToTaobao(String url) {
        PackageInfo packInfo = null;
        try {
            // A missing package throws NameNotFoundException, leaving packInfo null and choosing
            // the web view fallback.
            packInfo = getActivity().getPackageManager().getPackageInfo("com.taobao.taobao", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Binding the VIEW intent to the package makes only that app handle the url.
            intent.setPackage("com.taobao.taobao");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            getActivity().startActivity(intent);
            Tool.showToast("正在跳转淘宝，请稍等...");
        }else{
            // Taobao not installed: open the link in the page's web view
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            });
        }
    }
}
