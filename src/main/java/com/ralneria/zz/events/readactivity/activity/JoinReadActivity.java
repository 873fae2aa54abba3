/*
 * Hosts the ReadFirstPagerPage and, on creation, starts pre-loading the Tencent X5 web engine
 * outside onCreate's own code path. The back key's behaviour depends on the EXTRA_FROM_CHECKIN
 * flag read in onCreate: when it is set, back works as normal; otherwise the activity opens the
 * home screen or relaunches the app, then finishes.
 */
package com.ralneria.zz.events.readactivity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralneria.zz.activity.HomeActivity;
import com.ralneria.zz.events.readactivity.page.ReadFirstPagerPage;
import com.ralneria.zz.uiframework.activity.BaseActivity;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.tencent_x5.FirstLoadingX5Service;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.WebView;

public class JoinReadActivity extends BaseActivity {

    /**
     * 来自签到按钮，为true否则为false
     */
    public static final String EXTRA_FROM_CHECKIN = "extra_from_checkin";

    /**
     * False when the launching intent does not carry the extra.
     */
    private boolean mIsFromCheckIn;

    /**
     * Callback for QbSdk.preInit; once the X5 view layer reports that it has finished
     * initialising, it builds a WebView with this activity as context.
     */
    private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished() {
            WebView webView = new WebView(JoinReadActivity.this);
        }

        @Override
        public void onCoreInitFinished() {
        }
    };

    @Override
    public BasePage initPage() {
        return new ReadFirstPagerPage(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsFromCheckIn = getIntent().getBooleanExtra(EXTRA_FROM_CHECKIN, false);
        initX5();
    }

    @Override
    public void onBackPressed() {
        // Not opened from check-in: replace this screen with HomeActivity when Tool.isAppAlive
        // reports the app running, otherwise start the package's launch intent in a new task,
        // resetting that task if needed.
        if (!mIsFromCheckIn) {
            if (Tool.isAppAlive(this, "com.ralneria.zz")) {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.ralneria.zz");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The download check, the core pre-init and the service start run in this order inside a
     * HiThread instead of directly in onCreate.
     */
    private void initX5() {
        new HiThread() {
            @Override
            public void run() {
                TbsDownloader.needDownload(JoinReadActivity.this, false);
                preinitX5WebCore();
                preinitX5WithService();
            }
        }.start();
    }

    private void preinitX5WithService() {
        // 启动服务
        Intent intent = new Intent(JoinReadActivity.this,
                FirstLoadingX5Service.class);
        startService(intent);
    }

    private void preinitX5WebCore() {
        // Pre-initialisation is skipped when the X5 core is already set up, so repeat visits do
        // not start it again.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(JoinReadActivity.this, myCallback);
        }
    }


}
