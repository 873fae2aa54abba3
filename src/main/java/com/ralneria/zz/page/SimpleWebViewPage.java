/*
 * Shows a web page whose URL, banner title and image come from intent extras, inside a
 * title-banner template. The left banner button and the back key both finish the page and then
 * either start home or login, when EXTRA_BACKTO_HOME is set, or reopen the app's router when this
 * page was the app's only screen. Messages from the page, as JSON, open a share dialog. The screen
 * stays on while the page is resumed.
 */
package com.ralneria.zz.page;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.activity.RouterActivity;
import com.ralneria.zz.activity.login.LoginOptionActivity;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.localstore.CookieStore;
import com.ralneria.zz.uiframework.page.WebViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.ShareDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleWebViewPage extends WebViewPage {
    public static final String EXTRA_URL_WEBVIEW = "url_webview";
    public static final String EXTRA_URL_IMAGE = "url_image";
    public static final String EXTRA_URL_TITLE = "url_title";
    public static final String EXTRA_BACKTO_HOME = "back_to_home";

    /**
     * All three are read from the intent in analyzeIntent; any of them is null if its extra is
     * absent.
     */
    protected String mBannerTitle;
    protected String mUrl;
    protected String mBannerUrl;
    private ShareDialog mShareDialog;

    public SimpleWebViewPage(Context container) {
        super(container);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mUrl = getIntent().getStringExtra(EXTRA_URL_WEBVIEW);
        mBannerTitle = getIntent().getStringExtra(EXTRA_URL_TITLE);
        mBannerUrl = getIntent().getStringExtra(EXTRA_URL_IMAGE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen awake only between onResume and onPause, where the flag is cleared.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A share dialog left open when the user switched away is dismissed on return.
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
        if (getView() != null) {
            getView().onResume();
        }
    }

    @Override
    public void onPause() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    public void initOthers() {
        super.initOthers();
        ((ACTTitleBannerTemplate) getTemplate()).setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished before the next screen starts, so the next screen
                // replaces this page rather than stacking on top of it.
                getActivity().finish();
                if (getIntent().getBooleanExtra(EXTRA_BACKTO_HOME, false)) {
                    ZZUser me = ZZUser.getMe();
                    // Home is opened only for a valid current user with a valid cookie; otherwise
                    // the login options screen opens.
                    if (me != null && me.isValid() && CookieStore.isCookieValid()) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginOptionActivity.class);
                        getActivity().startActivity(intent);
                    }
                }else{
                    back2MainOrOldPage();
                }
            }
        });

        ((ACTTitleBannerTemplate) getTemplate()).setOnRightMoreBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfficialActivity officialActivity = new OfficialActivity();
                officialActivity.title = mBannerTitle;
                officialActivity.url = mUrl;
                officialActivity.picture = mBannerUrl;
                ShareDialog mShareDialog = new ShareDialog(getContext(), officialActivity, 2);
                mShareDialog.show();
            }
        });

        ((ACTTitleBannerTemplate) getTemplate()).setRightMoreImgVisibility(View.GONE);

        setOnMessageListener(new OnMessageListener() {
            @Override
            public void onMessage(String message) {
                try {
                    // The message must be a JSON object with string fields title, content, url and
                    // picture; getString throws if any is missing, and then no dialog is shown.
                    JSONObject json = new JSONObject(message);
                    String title = json.getString("title");
                    String content = json.getString("content");
                    String url = json.getString("url");
                    String picture = json.getString("picture");

                    OfficialActivity officialActivity = new OfficialActivity();
                    officialActivity.title = title;
                    officialActivity.text = content;
                    officialActivity.url = url;
                    officialActivity.picture = picture;
                    // Stored in the field so that onResume can dismiss it.
                    mShareDialog = new ShareDialog(mContext,officialActivity,2);
                    mShareDialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected String getInitUrl() {
        // The starting URL is whatever EXTRA_URL_WEBVIEW held, and it is null when that extra is
        // absent.
        return mUrl;
    }

    @Override
    public BaseTemplate createTemplate() {
        // The banner title is read from the intent in analyzeIntent.
        return new ACTTitleBannerTemplate(getContext(), mBannerTitle);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then the same home-or-login or router routing
        // as the left banner button.
        super.onBackPressed();
        if (getIntent().getBooleanExtra(EXTRA_BACKTO_HOME, false)) {
            ZZUser me = ZZUser.getMe();
            if (me != null && me.isValid() && CookieStore.isCookieValid()) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), LoginOptionActivity.class);
                getActivity().startActivity(intent);
            }
        }else{
            back2MainOrOldPage();
        }
    }

    public void back2MainOrOldPage(){
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 20 running tasks. The loop keeps the last task whose top activity
        // belongs to this package, along with that activity's short class name.
        List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(20);
        String topActivityName = "";
        RunningTaskInfo zzTaskInfo = null;
        for (int i = 0;i< runningTaskInfos.size(); i++){
            RunningTaskInfo runningTaskInfoTmp = runningTaskInfos.get(i);
            ComponentName cn = runningTaskInfoTmp.topActivity;
            if (cn.getPackageName().equals("com.ralneria.zz")){
                zzTaskInfo = runningTaskInfoTmp;
                topActivityName = cn.getShortClassName();
            }
        }
        int activitiesNumOfTask = zzTaskInfo == null ? 0 : zzTaskInfo.numActivities;
        // Opens the router through a launcher-style intent when no task of the app is running, or
        // when the app's task holds one activity and that activity is SimpleWebViewActivity; for
        // example, a page opened alone from outside the app leads back into the app rather than
        // out of it.
        if (zzTaskInfo == null || (activitiesNumOfTask == 1 && topActivityName.equals(".activity.SimpleWebViewActivity"))) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.ralneria.zz", RouterActivity.class.getName());
            intent.setComponent(cn);
            mContext.startActivity(intent);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks back through the web history; the activity finishes only when there
            // is no earlier page.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                getActivity().finish();
            }
            // Returns true to consume the back key; any other key returns false so other handlers
            // can process it.
            return true;
        }

        return false;
    }
}
