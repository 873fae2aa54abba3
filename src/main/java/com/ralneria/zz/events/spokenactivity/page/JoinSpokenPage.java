/*
 * Shows one speaking challenge's home page in a WebView, with a title bar and a bottom button
 * whose label and target screen depend on the activity status and join status. The activity id
 * comes from the launching Intent; loadDataFromNet, parseData and onDataLoadOKFromNet override the
 * base page's load steps to fetch the study info for that id, parse it with
 * SpokenAPI.parseStudyInfo and apply the SpokenInfo. onResume repeats the same request behind a
 * loading dialog to refresh actStatus, joinStatus and the bottom bar. The click handlers share
 * actStatus, joinStatus, activityId and shareImage and read them at click time.
 */
package com.ralneria.zz.events.spokenactivity.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.spokenactivity.activity.SpokenBeforeActivity;
import com.ralneria.zz.events.spokenactivity.activity.SpokenCommunityActivity;
import com.ralneria.zz.events.spokenactivity.api.SpokenAPI;
import com.ralneria.zz.events.spokenactivity.entity.SpokenInfo;
import com.ralneria.zz.localstore.PayStatusStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.AsyncLoadPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;

public class JoinSpokenPage extends AsyncLoadPage implements View.OnClickListener {
    /**
     * Passed as the request tag with each SpokenAPI call.
     */
    private final String TAG = "JoinReadPage";

    /**
     * The id may arrive as an int or a string extra under this key; analyzeIntent accepts both.
     */
    public static final String ACTIVITY_ID = "activity_id";
    public static final String EXTRA_FROM_OUT_READ = "extra_from_out_read";
    private WebView webView;
    private int activityId;//挑战Id
    private LinearLayout bottomBar;//底部栏
    private TextView visitorTv;
    private ProgressBar progressBar;
    /**
     * Values the branches below handle: 0 not started, 1 in progress, 2 review.
     */
    private int actStatus;//活动状态
    private int joinStatus;//用户加入状态
    private LoadingDialog mLoadingDialog;
    private boolean ifFromOutRead;
    private String shareImage;

    public JoinSpokenPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        // A string extra reads as 0 here, so it falls through to parsing: "15" becomes 15. With
        // neither form present, parseInt receives null and throws NumberFormatException.
        activityId = getIntent().getIntExtra(ACTIVITY_ID, 0);
        if (activityId == 0) {
            activityId = Integer.parseInt(getIntent().getStringExtra(ACTIVITY_ID));
        }
        ifFromOutRead = getIntent().getBooleanExtra(EXTRA_FROM_OUT_READ, false);

    }

    @Override
    public View createView() {
        return inflateView(R.layout.join_spoken_page, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new dialog is made on each resume and closed in both callbacks.
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.show();
        // 每次回到页面时刷新活动状态和底部栏
        SpokenAPI.checkStudyInfo(activityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                mLoadingDialog.dismiss();
                // The bar is shown before the flag check, so a failed parse still shows it with
                // its previous label.
                bottomBar.setVisibility(View.VISIBLE);
                DataBean bean = SpokenAPI.parseStudyInfo(json);
                if (bean.mFlag) {
                    SpokenInfo spokenInfo = (SpokenInfo) bean.mData;
                    actStatus = spokenInfo.getActivity_status();
                    joinStatus = spokenInfo.getJoin_activity();
                    initBottomBar();
                    if (actStatus != 0) {
                        ((ACTTitleBannerTemplate) getTemplate()).setRightText("分享");
                    } else {
                        ((ACTTitleBannerTemplate) getTemplate()).setRightTextVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                mLoadingDialog.dismiss();
            }
        }, TAG);
    }

    @Override
    public BaseTemplate createTemplate() {
        return new ACTTitleBannerTemplate(getActivity());
    }


    @Override
    protected void initView() {
        super.initView();
        setLoadingBarVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webview);
        visitorTv = (TextView) findViewById(R.id.visitor_tv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_ll);
        // Hidden until the first status response arrives.
        bottomBar.setVisibility(View.GONE);
        // Clearing the cache, including disk files, makes each page open fetch the activity page
        // again.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100; a later partial value first only makes it visible, and
                // values after that move it: 10 shows it, 40 sets 40, 100 hides it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setProgress(newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        ((ACTTitleBannerTemplate) getTemplate()).setLeftText("口语帮帮团");
        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the app running, the home screen is started and this activity finishes;
                // otherwise the package launch intent starts a new or reset task before finishing.
                if (Tool.isAppAlive(getActivity(), "com.ralneria.zz")) {
                    //如果APP已经运行，则回到首页
                    Intent intent1 = new Intent(getActivity(), HomeActivity.class);
                    getActivity().startActivity(intent1);
                    getActivity().finish();

                } else {
                    //启动APP
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.ralneria.zz");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        visitorTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Routing by actStatus: 2 and 1 open the community screen with id, status, join state and
        // the outside-entry flag; 0 opens the pre-start screen with the id only; any other value
        // does nothing.
        if (actStatus == 2) {//赛事回顾
            Intent intent = new Intent(getActivity(), SpokenCommunityActivity.class);
            intent.putExtra("activity_id", activityId);
            intent.putExtra("activity_status", actStatus);
            intent.putExtra("join_status", joinStatus);
            intent.putExtra(EXTRA_FROM_OUT_READ, ifFromOutRead);
            getActivity().startActivity(intent);
        }
        if (actStatus == 0) {//未开始
            Intent intent = new Intent(getActivity(), SpokenBeforeActivity.class);
            intent.putExtra("activity_id", activityId);
            getActivity().startActivity(intent);
        }
        if (actStatus == 1) {//进行中
            ((ACTTitleBannerTemplate) getTemplate()).setRightText("分享");

            Intent intent = new Intent(getActivity(), SpokenCommunityActivity.class);
            intent.putExtra("activity_id", activityId);
            intent.putExtra("activity_status", actStatus);
            intent.putExtra("join_status", joinStatus);
            intent.putExtra(EXTRA_FROM_OUT_READ, ifFromOutRead);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void loadDataFromNet() {
        super.loadDataFromNet();
        SpokenAPI.checkStudyInfo(this.activityId, mLoadResultListener, TAG);
    }

    @Override
    public DataBean parseData(String json) {
        return SpokenAPI.parseStudyInfo(json);
    }

    @Override
    public void onDataLoadOKFromNet(DataBean dataBean) {
        super.onDataLoadOKFromNet(dataBean);
        bottomBar.setVisibility(View.VISIBLE);
        SpokenInfo spokenInfo = (SpokenInfo) dataBean.mData;
        // The server's id replaces the one from the Intent and is copied into PayStatusStore.
        activityId = spokenInfo.getActivity_id();
        actStatus = spokenInfo.getActivity_status();
        joinStatus = spokenInfo.getJoin_activity();
        // Only this method loads the page URL; the onResume refresh does not reload it.
        webView.loadUrl(spokenInfo.getActivity_home());
        shareImage = spokenInfo.getShare_image();
        PayStatusStore.getPay().setActivityId(activityId);
        initBottomBar();
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actStatus != 0) {//活动未开始，不弹分享框
                    OfficialActivity activity = new OfficialActivity();
                    activity.title = "你练口语我买单";
                    activity.text = "打卡App x 51talk 真人外教带你开口说英语";
                    // Null and empty shareImage both fall back to the fixed default picture.
                    activity.picture = TextUtils.isEmpty(shareImage)
                            ? "http://203.0.113.59/habitapp/public/uploads/share/habitapp.png"
                            : shareImage;
                    activity.url = "http://api.habitapp.example/website/Speech/51talkIntroduce.html";
                    ShareDialog dialog = new ShareDialog(mContext, activity, 2);
                    dialog.show();
                }
            }
        });
        // With status 0 the label is not set here; onResume hides it in that case.
        if (actStatus != 0) {
            ((ACTTitleBannerTemplate) getTemplate()).setRightTextColor(Color.parseColor("#5CAD5E"));
            ((ACTTitleBannerTemplate) getTemplate()).setRightText("分享");
        }
    }

    /**
     * Review status wins over join state; otherwise joinStatus 0 gives the spectate label and any
     * other value the member label. Only the last branch sets a background, and no branch resets
     * it, so a later refresh to another label keeps the green.
     */
    private void initBottomBar() {
        if (actStatus == 2) {
            visitorTv.setText("赛事回顾");
        } else if (joinStatus == 0) {
            visitorTv.setText("我要围观");
        } else {
            visitorTv.setBackgroundColor(Color.parseColor("#1FCC7C"));
            visitorTv.setText("团员入口");
        }
    }
}
