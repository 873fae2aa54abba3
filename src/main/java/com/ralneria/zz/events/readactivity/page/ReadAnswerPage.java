/*
 * Hosts a web page for a reading activity in an X5WebView and turns what that page reports into
 * the next screen. loadDataFromNet requests the page address with ReadAPI.getLoadUrl, and
 * parseData turns the reply with ReadAPI.parseRead. onDataLoadOKFromNet then builds the full URL
 * from the user, activity, question and story ids and loads it. After each page finishes, injected
 * JavaScript hands the page body to the "control" bridge. toastMessage reads it as JSON and either
 * finishes with a challenge_fail result or opens ReadAddDiscussRecordActivity with the question.
 */
package com.ralneria.zz.events.readactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.ralneria.zz.R;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.readactivity.activity.ReadAddDiscussRecordActivity;
import com.ralneria.zz.events.readactivity.api.ReadAPI;
import com.ralneria.zz.events.readactivity.entity.ReadStoreInfo;
import com.ralneria.zz.uiframework.page.AsyncLoadPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.tencent_x5.WebViewJavaScriptFunction;
import com.ralneria.zz.util.tencent_x5.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadAnswerPage extends AsyncLoadPage {

    private static final String TAG = "ReadAnswerPage";
    private X5WebView webView;

    private ProgressBar progressBar;

    private int activityId;

    public ReadAnswerPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // Defaults to 0 when the intent has no activity_id.
        activityId = getIntent().getIntExtra("activity_id", 0);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.readanswer_page, null);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        // mLoadResultListener comes from AsyncLoadPage; TAG is passed along with the request.
        ReadAPI.getLoadUrl(activityId, mLoadResultListener, TAG);
    }

    @Override
    public DataBean parseData(String json) {
        return ReadAPI.parseRead(json);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean data) {
        super.onDataLoadOKFromNet(data);

        // When mFlag is false nothing is loaded and the web view stays blank.
        if (data.mFlag) {
            ReadStoreInfo storeInfo = (ReadStoreInfo) data.mData;
            // Example: load URL "u", user 5, activity 3, question "a b", story 7 give
            // "u?user_id=5&&activity_id=3&&question='a+b'&&story_id=7", the question URL-encoded
            // and wrapped in single quotes.
            String url = storeInfo.getLoadUrl()
                    + "?user_id=" + ZZUser.getMe().getId()
                    + "&&activity_id=" + activityId
                    + "&&question='" + encodeParam(storeInfo.getQuestion()) + "'"
                    + "&&story_id=" + storeInfo.getStoryId();

            // All settings are applied before any content loads.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setBlockNetworkImage(false);
            // 2: load without cache
            webView.getSettings().setCacheMode(2);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setAllowFileAccess(false);

            // An empty document is loaded first, then JavaScript is enabled and the real URL is
            // loaded.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            // This toast appears on every successful load, before the page has rendered.
            Tool.showToast("如果游戏无法加载，请清理软件，重新进入");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        webView = (X5WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Clears the web view cache each time the view is set up, matching the no-cache mode set
        // before loading.
        webView.clearCache(true);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        ((ACTTitleBannerTemplate) getTemplate()).setBannerVisibility(View.GONE);

        webView.setSaveEnabled(false);
        // Exposed to page scripts as window.control; onPageFinished calls its toastMessage method.
        webView.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            public void onJsFunctionCalled(String tag) {

            }

            @JavascriptInterface
            public void toastMessage(String message) {
                try {
                    // The argument is the page's body HTML, read as JSON; if it is not JSON the
                    // exception is printed and the page stays open.
                    JSONObject jo = new JSONObject(message);
                    String question = jo.optString("today_question");
                    // No today_question means the challenge failed: the caller gets RESULT_OK with
                    // challenge_fail true.
                    if (TextUtils.isEmpty(question)) {
                        Intent intent = new Intent();
                        intent.putExtra("challenge_fail",true);
                        getActivity().setResult(Activity.RESULT_OK,intent);
                        getActivity().finish();
                    } else {
                        try {
                            // drop the first and last character of the decoded question
                            char[] chs = URLDecoder.decode(question,"utf-8").toCharArray();
                            // Example: a decoded "xaby" becomes "ab"; a one-character string
                            // becomes empty.
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < chs.length; i++){
                                if (i != 0 && i != chs.length -1)
                                    sb.append(chs[i]);
                            }
                            question = sb.toString();
                            // The id comes from the page's JSON, defaulting to 0, not from the
                            // activityId field.
                            int activity_id = jo.optInt("activity_id");
                            Intent intent = new Intent(getActivity(), ReadAddDiscussRecordActivity.class);
                            intent.putExtra("activity_id", activity_id);
                            intent.putExtra("today_question", question);
                            // Opens the answer screen with the same extra key strings
                            // ReadAddDiscussRecordPage reads, then closes this one.
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }catch (UnsupportedEncodingException e){
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, "control");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Returning true keeps the web view from following any navigation started inside
                // the page.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                /**
                 * 利用wenView提供的接口完成html页面与java代码的交互。这里的control为web给定的名字，用作访问的名字。
                 * 这句js代码的意思是，给java提供的hack访问权限起了个名字，然后用这个名字访问java代码的toastMessage方法。
                 * */
                webView.loadUrl("javascript:window.control.toastMessage(document.body.innerHTML);");
                super.onPageFinished(webView, s);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // At 100 the bar hides; below it, a hidden bar is only shown on that call and the
                // value is set on the next, e.g. 10 shows it and 30 then sets 30.
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setProgress(i);
                    }
                }
                super.onProgressChanged(webView, i);
            }
        });
    }

    /**
     * String.valueOf turns null into "null" before encoding; if UTF-8 is unsupported the raw text
     * is returned unencoded.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    @Override
    public void onStop() {
        // Loads about:blank before the base onStop, replacing the page while the screen is
        // stopped.
        webView.loadUrl("about:blank");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before the base class's onDestroy runs.
        webView.destroy();
        super.onDestroy();
    }
}
