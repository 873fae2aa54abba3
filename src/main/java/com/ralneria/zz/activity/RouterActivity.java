/*
 * Launch screen that does start-up setup and then sends the user to exactly one next screen.
 * onCreate clears local database data once and starts push and analytics. For a signed-in user
 * with a valid cookie, it also refreshes the cached home promotion when none is stored or its time
 * window is not current. After 800 ms the posted runnable calls routerToOtherActivity, which reads
 * the same cached promotion from FirstConfStore to choose PromoteActivity, HomeActivity or
 * LoginOptionActivity. The promotion download runs on its own thread, so routing sees it only if
 * it was saved before the delay ran out.
 */
package com.ralneria.zz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.activity.login.LoginOptionActivity;
import com.ralneria.zz.api.ChoiceNoteAPI;
import com.ralneria.zz.db.ZZSQLiteOpenHelper;
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.CookieStore;
import com.ralneria.zz.localstore.FirstConfStore;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class RouterActivity extends Activity {
    public ZZUser me;
    private static final String TAG = "RouterActivity";
    /**
     * Static, so the push agent set up here stays reachable from other classes after this activity
     * finishes.
     */
    public static PushAgent mPushAgent;
    private final Handler mRouterHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化数据库
        if (!MyInfoStore.isClearDbData()) {
            ZZSQLiteOpenHelper.getInstance().clearAllDbData(true);
            MyInfoStore.saveClearDbData(true);
        }
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPushAgent.onAppStart();
        MobclickAgent.updateOnlineConfig(getBaseContext());

        me = ZZUser.getMe();
        if (me != null && me.isValid() && CookieStore.isCookieValid()) {
            String json = FirstConfStore.getPromoteJson();
            if (!TextUtils.isEmpty(json)) {
                HomePromote oldPromote = HomePromote.fromString(json);
                long currentTime = System.currentTimeMillis() / 1000;
                // Times are in seconds, and the cache counts as current only when begin < now <
                // end. For example, with begin 1000 and end 2000, now 1500 keeps it, while now
                // 2000 fetches again.
                if (!(oldPromote.getBeginTime() < currentTime && oldPromote.getEndTime() > currentTime)) {
                    requestPromote();
                } else if (!oldPromote.getIsShow()) {
                    System.out.println("显示推广");
                }
            } else {
                requestPromote();
            }
        }
        
        // Routing runs after 800 ms whether or not the promotion request has finished.
        mRouterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                routerToOtherActivity();
            }
        }, 800);
        if ("http://api.zz.example/v2.php".contains("staging")) {
            Tool.showLongToast("测试环境");
        }

    }

    private void requestPromote() {
        ChoiceNoteAPI.choiceActivity(new RequestResultListener() {

            @Override
            public void requestError(VolleyError volleyError) {

            }

            @Override
            public void requestSuccess(String json) {
                // Only a flagged result is cached; on an unflagged result or an error callback the
                // stored JSON stays as it was.
                DataBean bean = ChoiceNoteAPI.parseActivity(json);
                if (bean.mFlag) {
                    HomePromote mPromote = (HomePromote) bean.mData;
                    // 下载图片并保存json
                    List<Object> mParams = new ArrayList<Object>();
                    // The promotion is passed in its string form, and the thread rebuilds its own
                    // HomePromote from it.
                    mParams.add(0, mPromote.toString());
                    HiThread thread = new HiThread() {
                        @Override
                        public void run() {
                            List<Object> params = getParams();
                            HomePromote mPromoteTask = HomePromote.fromString((String) params.get(0));
                            try {
                                // With no picture URL, the JSON is stored without a save path, so
                                // routing will not open PromoteActivity for it.
                                if (!TextUtils.isEmpty(mPromoteTask.getActivityPic())) {
                                    // 下载图片
                                    String path = ImageUtil.getFileFromURI(mPromoteTask.getActivityPic(), ".zz", ZZConf.STORAGE_PATH_CAMERA);
                                    mPromoteTask.setSavePath(path);
                                    mPromoteTask.setIsShow(false);
                                }
                                // Reached only after the download succeeds; an exception skips
                                // this line and leaves the old cache.
                                FirstConfStore.setPromoteJson(mPromoteTask.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start(mParams);
                }
            }
        }, null);
    }

    private void routerToOtherActivity() {
        Intent intent;
        if (me != null && me.isValid() && CookieStore.isCookieValid()) {
            // 获取首页推广json
            String json = FirstConfStore.getPromoteJson();
            if (!TextUtils.isEmpty(json)) {
                HomePromote oldPromote = HomePromote.fromString(json);
                long currentTime = System.currentTimeMillis() / 1000;
                boolean isShowPromote = false;
                if (oldPromote.getBeginTime() < currentTime && oldPromote.getEndTime() > currentTime) {
                    isShowPromote = true;
                }
                // PromoteActivity needs all four: a current time window, a saved image path,
                // isShow false and the image file still on disk. Any miss falls back to
                // HomeActivity.
                if (isShowPromote && !TextUtils.isEmpty(oldPromote.getSavePath()) && !oldPromote.getIsShow()) {
                    File file = new File(oldPromote.getSavePath());
                    if (file.exists()) {
                        intent = new Intent(this, PromoteActivity.class);
                    } else {
                        intent = new Intent(this, HomeActivity.class);
                    }
                } else {
                    intent = new Intent(this, HomeActivity.class);
                }
            } else {
                intent = new Intent(this, HomeActivity.class);
            }
            startActivity(intent);
        } else {
            intent = new Intent(this, LoginOptionActivity.class);
            startActivity(intent);
        }
        // Finishing the router means Back from the next screen does not return here.
        finish();
        // 切换动画：新活动的进入动画、当前活动的退出动画
        overridePendingTransition(R.anim.add_record_part_in, R.anim.add_record_part_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending routing runnable, so leaving within 800 ms does not launch another
        // screen.
        mRouterHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
