/*
 * Splash screen that shows a cached promotion image for up to 4.5 seconds, then opens HomeActivity
 * when a valid user and cookie exist, or LoginOptionActivity otherwise. The promotion is read as
 * JSON from FirstConfStore; with none stored, only the timed redirect runs, and if its image can't
 * be decoded the screen routes away at once. Tapping the image opens a screen picked by the
 * promotion's activity type and sets mGoWeb, which makes the later timer or back press just finish
 * instead of routing. After decoding, the image file is deleted and the promotion, marked as
 * shown, is written back.
 */
package com.ralneria.zz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralneria.zz.R;
import com.ralneria.zz.activity.login.LoginOptionActivity;
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.auctionActivity.activity.AuctionApplyActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractHomeActivity;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleWebViewActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTIntroductionActivity;
import com.ralneria.zz.events.payactivity.activity.PAYCommunityActivity;
import com.ralneria.zz.events.readactivity.activity.JoinReadActivity;
import com.ralneria.zz.localstore.CookieStore;
import com.ralneria.zz.localstore.FirstConfStore;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.util.FileTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * PromoteActivity
 *
 */
@SuppressLint("HandlerLeak")
public class PromoteActivity extends Activity {


    private static final String TAG = "PromoteActivity";
    private ImageView mImageView;
    // 延时跳转的消息
    private static final int MSG_ACTIVITY_START = 1;
    // 去的web页
    private boolean mGoWeb = false;

    /**
     * Intent extra key read here with a default of true and forwarded to some of the target
     * screens.
     */
    public static final String EXTRA_BACKTO_HOME = "back_to_home";

    /**
     * Fires once, 4500 ms after onCreate, unless this screen has routed on already. If a target
     * was already opened (mGoWeb), it only finishes; otherwise it routes to home or login.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ACTIVITY_START:
                    if (mGoWeb) {// 跳web页了
                        // The isFinishing check skips a second finish when a tap branch has
                        // already finished this screen before the timer fires.
                        if (!isFinishing())
                            finish();
                    } else
                        routerToOtherActivity();
                    break;
            }
        }
    };

    /**
     * Loads the stored promotion and wires both buttons only when its image decodes; the timed
     * redirect is posted in every case except a failed decode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);

        mImageView = (ImageView) findViewById(R.id.bg_img);
        final String json = FirstConfStore.getPromoteJson();
        if (!TextUtils.isEmpty(json)) {
            final HomePromote oldPromote = HomePromote.fromString(json);
            // decodeFile yields null when the saved file is missing or can't be read as an image.
            Bitmap bitmap = BitmapFactory.decodeFile(oldPromote.getSavePath());
            if (bitmap == null) {
                // mGoWeb is still false here, so onBackPressed routes to home or login at once;
                // returning also skips posting the timer.
                onBackPressed();
                return;
            } else {
                // The shown flag is set on the parsed object and only reaches storage through the
                // setPromoteJson call at the end of this branch.
                oldPromote.setIsShow(true);
                mImageView.setImageBitmap(bitmap);
                findViewById(R.id.bg_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Types 2, 3, 5, 6, 7, 8, 10 and 12 are handled; any other value does
                        // nothing on tap and the timer later routes as usual.
                        switch (oldPromote.getActivityType()){
                            case 2:
                                /**   type consts, webpage=2, Topic=3, AuctionHouse = 7 **/
                                mGoWeb = true;
                                MobclickAgent.onEvent(PromoteActivity.this, "VIEW_OPTION_PROMOTE");
                                Intent intent = new Intent(PromoteActivity.this, SimpleWebViewActivity.class);
                                intent.putExtra("url_webview", oldPromote.getLinkUrl());
                                String title = oldPromote.getUrlTitle();
                                if (TextUtils.isEmpty(title)) {
                                    // A null or empty URL title falls back to a fixed app title.
                                    title = "种子习惯";
                                }
                                intent.putExtra("url_title", title);
                                // Because the default is true, back-to-home is forwarded unless
                                // the launching intent explicitly set it to false.
                                if (getIntent().getBooleanExtra(EXTRA_BACKTO_HOME, true)) {
                                    intent.putExtra(EXTRA_BACKTO_HOME, true);
                                }
                                startActivity(intent);
                                // Types 2, 3 and 6 finish right after starting their target, so
                                // the pending timer later finds isFinishing true and does nothing.
                                finish();
                                break;
                            case 3:
                                /**  活动 **/
                                mGoWeb = true;
                                Intent actIntent = new Intent(PromoteActivity.this, ACTIntroductionActivity.class);
                                actIntent.putExtra("activity_data", oldPromote);
                                actIntent.putExtra("activity_id", oldPromote.getActivityId());
                                // Unlike types 2 and 6, back-to-home is always forwarded here,
                                // whatever the incoming intent says.
                                actIntent.putExtra(EXTRA_BACKTO_HOME, true);
                                startActivity(actIntent);
                                finish();
                                break;
                            case 5:
                                mGoWeb = true;
                                long waresId = oldPromote.getWaresId();
                                Intent intent1 = new Intent(PromoteActivity.this, PAYCommunityActivity.class);
                                intent1.putExtra("extra_share_image", oldPromote.getActivityPic());
                                intent1.putExtra("extra_is_update_data", false);
                                intent1.putExtra("extra_wares_id", waresId);
                                // Types 5, 7, 8, 10 and 12 don't finish here; with mGoWeb set, the
                                // pending 4500 ms message finishes this screen instead of routing.
                                PromoteActivity.this.startActivity(intent1);
                                break;
                            case 6:
                                mGoWeb = true;
                                long mindNoteId = oldPromote.getMindNoteId();
                                Intent doubleIntent = new Intent(PromoteActivity.this, DoubleWebViewActivity.class);
                                doubleIntent.putExtra("mind_note_id", mindNoteId);
                                if (getIntent().getBooleanExtra(EXTRA_BACKTO_HOME, true)) {
                                    doubleIntent.putExtra(EXTRA_BACKTO_HOME, true);
                                }
                                startActivity(doubleIntent);
                                finish();
                                break;
                            case 7:
                                /** 拍卖 **/
                                mGoWeb = true;

                                String activityHome = oldPromote.getActivityHome();
                                int activityId = oldPromote.getActivityId();
                                String activityName = oldPromote.getActivityName();
                                int activityStatus = oldPromote.getActivityStatus();
                                int joinActivity = oldPromote.getJoinActivity();

                                Intent intent7 = new Intent(PromoteActivity.this, AuctionApplyActivity.class);
                                // The id is sent as a string here (15 becomes "15"), while type 8
                                // sends the int itself.
                                intent7.putExtra("activity_id",activityId+"");
                                intent7.putExtra("activity_home",activityHome);
                                intent7.putExtra("activity_name",activityName);
                                intent7.putExtra("activity_status",activityStatus);
                                intent7.putExtra("join_activity",joinActivity);
                                PromoteActivity.this.startActivity(intent7);

                                break;
                            case 8:
                                /** 阅读 **/
                                mGoWeb = true;
                                int readActivityId = oldPromote.getActivityId();
                                Intent intent8 = new Intent(PromoteActivity.this, JoinReadActivity.class);
                                intent8.putExtra("activity_id", readActivityId);
                                PromoteActivity.this.startActivity(intent8);
                                MobclickAgent.onEvent(PromoteActivity.this, "READ_PROMOTE");

                                break;

                            case 10:
                                mGoWeb = true;

                                Intent intent10 = new Intent(PromoteActivity.this, Html5Activity.class);
                                // The user id follows a literal "&&user_id=", so for id 42 the URL
                                // ends in "&&user_id=42".
                                intent10.putExtra("url", oldPromote.getLinkUrl() + "&&user_id=" + ZZUser.getMe().getId());
                                intent10.putExtra("title", oldPromote.getUrlTitle());
                                intent10.putExtra("to_where", Html5Activity.TO_BANG_FAIR);
                                PromoteActivity.this.startActivity(intent10);

                                break;
                            case 12:
                                mGoWeb = true;

                                Intent intentContract = new Intent(PromoteActivity.this, ContractHomeActivity.class);
                                intentContract.putExtra(EXTRA_BACKTO_HOME, true);
                                PromoteActivity.this.startActivity(intentContract);

                                break;
                        }
                    }
                });

                // Closing routes at once; routerToOtherActivity removes the pending timer message
                // so no second home or login screen opens.
                findViewById(R.id.bg_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        routerToOtherActivity();
                    }
                });

                // 先删除当前的图片文件
                File file = new File(oldPromote.getSavePath());
                try {
                    // The bitmap is already in memory, so deleting the file leaves the displayed
                    // image intact; any exception is only printed.
                    if (file.exists()) {
                        file.delete();
                        FileTool.requestScanFileForAdd(this, oldPromote.getSavePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 开屏需要将是否展示完成的标志位信息同步到缓存中
                FirstConfStore.setPromoteJson(oldPromote.toString());
            }
        }
        // 显示4.5秒后，自动跳到首页
        Message msg = new Message();
        msg.what = MSG_ACTIVITY_START;
        // Posted last in onCreate; routerToOtherActivity cancels it, while tap branches leave it
        // pending so it finishes this screen later.
        handler.sendMessageDelayed(msg, 4500);
    }

    /**
     * Same decision as the timer handler: after a tap target opened it only finishes, otherwise it
     * routes to home or login; onCreate also calls it on a failed decode.
     */
    @Override
    public void onBackPressed() {
        if (mGoWeb) {// 跳web页了
            if (!isFinishing())
                finish();
        } else
            routerToOtherActivity();
    }

    private void routerToOtherActivity() {
        // Cancels the timed redirect so an early close tap or back press doesn't start the next
        // screen twice.
        handler.removeMessages(MSG_ACTIVITY_START);
        Intent intent;
        ZZUser me = ZZUser.getMe();
        // HomeActivity needs a non-null user that passes isValid plus a valid cookie; failing any
        // of the three leads to login.
        if (me != null && me.isValid() && CookieStore.isCookieValid()) {
            intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(this, LoginOptionActivity.class);
            startActivity(intent);
        }

        finish();

        // Called right after finish so the given animations apply to this switch of screens.
        overridePendingTransition(R.anim.add_record_part_in, R.anim.add_record_part_out);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the MobclickAgent.onResume call below so analytics sessions track this
        // screen's pause and resume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }
}
