/*
 * Shows a web page for customising the passed-in Wares and moves to step three when that page
 * reports an order through a JavaScript bridge. onCreate reads the Wares, onViewCreated binds the
 * WebView and progress bar, and initView installs the chrome client, view client and download
 * listener. initOthers may show a one-time agreement dialog, then enables JavaScript, registers
 * the "control" bridge and loads the service URL. When the page calls the bridge with order JSON,
 * price, description and trade number are written into the wares before step three replaces this
 * fragment. APK downloads are offered through a confirm dialog, and destroying this fragment
 * finishes the activity unless a configuration change is under way.
 */
package com.ralneria.zz.events.payactivity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.payactivity.entity.Wares;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.events.payactivity.template.PayTitleBannerTemplate;
import com.ralneria.zz.events.payactivity.widget.PAYAllowDialog;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.version.UpdateHelper;
import com.ralneria.zz.version.UpdateInfo;

import org.json.JSONObject;

public class CompleteStepWebFragment extends BaseFragment {

    private static final String TAG = CompleteStepOneFragment.class.getSimpleName();
    public static final String EXTRA_WARES = "extra_wares";

    private Wares wares;

    private WebView mWebView;
    private ProgressBar mProgressbar;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_complete_step_web;
    }

    @Override
    protected void initOthers() {
        //标题栏初始化
        ((PayTitleBannerTemplate)getTemplate()).setTitle("服务定制");
        //显示说明弹窗
        if(!PAYInfoStore.getAllow()){
            final PAYAllowDialog payAllowDialog = new PAYAllowDialog(getActivity());
            payAllowDialog.setAllowText(wares.getDeclareDesc());
            payAllowDialog.setOnAgreeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PAYInfoStore.saveAllow(true);
                    payAllowDialog.dismiss();
                }
            });
            payAllowDialog.setOnAbandonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payAllowDialog.dismiss();
                    getActivity().finish();//关闭结束Activity
                }
            });
            payAllowDialog.show();
        }
        //设置WebView
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposed to the page as the global "control"; only methods marked @JavascriptInterface
        // can be called from it, and such calls run on a WebView thread, not the main thread.
        mWebView.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void toastMessage(String message){
                try{
                    // Expects keys out_trade_no, total_fee and body, e.g. total_fee "9.9" becomes
                    // price 9.9; a missing key or non-numeric fee throws, is logged below, and no
                    // navigation happens.
                    JSONObject jsonObject = new JSONObject(message);
                    String outTradeNo = jsonObject.getString("out_trade_no");
                    String price = jsonObject.getString("total_fee");
                    String desc = jsonObject.getString("body");
                    //在wares添加数据
                    wares.setWaresPrice(Double.valueOf(price));
                    wares.setWaresDesc(desc);
                    wares.setOutTradeNo(outTradeNo);
                    //到第三个页面
                    CompleteStepThreeFragment stepThreeFragment = CompleteStepThreeFragment.newInstance(wares);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragmentContainer, stepThreeFragment, "CompleteStepThreeFragment")
                            .addToBackStack(null).commit();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, "control");
        //加载url
        String url = wares.getServiceUrl() + "?user_id=" + ZZUser.getMe().getId() + "&wares_id=" + wares.getWaresId();
        mWebView.loadUrl(url);

    }

    @Override
    protected void initView() {
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // Without a DownloadListener the WebView does nothing when a link points to a download.
        mWebView.setDownloadListener(new MyWebViewDownLoadListener()); //使下载功能可以使用
    }

    @Override
    protected BaseTemplate createTemplate() {
        return new PayTitleBannerTemplate(getActivity());
    }

    public static CompleteStepWebFragment newInstance(Wares wares){
        Bundle bundle =new Bundle();
        bundle.putSerializable(EXTRA_WARES, wares);
        CompleteStepWebFragment completeStepWebFragment = new CompleteStepWebFragment();
        completeStepWebFragment.setArguments(bundle);
        return completeStepWebFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wares = (Wares) getArguments().getSerializable(EXTRA_WARES);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        mWebView = (WebView)rootView.findViewById(R.id.webview);
        mProgressbar = (ProgressBar)rootView.findViewById(R.id.progressBar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving this step closes the whole activity, but a rotation or other configuration
        // change keeps it alive.
        if (!getActivity().isChangingConfigurations()) {
            getActivity().finish();
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            String fileName = "未知文件";
            // The file name is the last path segment, e.g. ".../app.apk" gives "app.apk"; any
            // query string stays attached.
            String[] fileInfo = url.split("/");
            if(fileInfo != null && fileInfo.length > 0){
                fileName = fileInfo[fileInfo.length - 1];
            }
            // Only names containing "apk" get a dialog; other downloads are ignored.
            if(fileName.contains("apk")){
                final String vName = fileName;
                final TextViewDialog textViewDialog = new TextViewDialog(getActivity());
                textViewDialog.setTitleText("下载提示");
                StringBuilder sb = new StringBuilder();
                sb.append("文件名：").append(fileName);
                textViewDialog.setContentText(sb.toString());
                textViewDialog.setLeftBtnText("取消下载");
                textViewDialog.setRightBtnText("立即下载");
                textViewDialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
                    @Override
                    public void onClick() {
                        //借用版本更新的下载功能下载apk
                        UpdateInfo updateInfo = new UpdateInfo("_" + vName.replace(".apk",""), url, "");
                        UpdateHelper.downLoadNewVersion(updateInfo, ZZApplication.getContext());
                    }
                });
                textViewDialog.show();

            }
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and is shown again when a later load reports less.
            if (newProgress == 100) {
                // 网页加载完成
                mProgressbar.setVisibility(View.GONE);
            } else {
                // 加载中
                if (mProgressbar.getVisibility() == View.GONE)
                    mProgressbar.setVisibility(View.VISIBLE);
                mProgressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
