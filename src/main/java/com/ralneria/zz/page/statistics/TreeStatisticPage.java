/*
 * Tree page for the user returned by ZZUser.getMe(): the habit and check-in count come from a
 * parcelable CheckInHabit, and the page stays hidden until the tree image loads. The request reply
 * feeds getStatisticOk, which stores the TreeInfo, runs updateTree to load the image and set the
 * counter, and then logs an analytics event for the entry point given to the constructor. When the
 * image shows, getTreeOK reveals the page and picks the seed or cloud animation. A once-per-second
 * Timer message drives the counter until onDestroy cancels it.
 */
package com.ralneria.zz.page.statistics;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.TreeAPI;
import com.ralneria.zz.entity.TreeInfo;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.checkin.CheckInHabit;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.dialog.GuideDialog;
import com.ralneria.zz.widget.dialog.GuideDialogData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TreeStatisticPage extends BasePage {

    private static final String TAG = TreeStatisticPage.class.getSimpleName();

    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_HABIT_ID = "extra_habit_id";
    public static final String EXTRA_CHECKIN_TIMES = "extra_checkin_times";
    private Long mHabitId;
    private int mCheckInDays;

    /**
     * Set only by getStatisticOk; updateTree and getTreeOK both dereference it.
     */
    private TreeInfo treeInfo;

    public LinearLayout mTreeLayout;

    private ImageView mTreeView;
    private TextView mTimeView;
    private TextView mDescribeView;

    private ImageView mCloudView01;
    private ImageView mCloudView02;


    private ImageView mSeedView;

    /**
     * Working counter in seconds; updateTree assigns it before any refresh or timer start that
     * draws it.
     */
    private int timeCount = 316690;
    public static final int MSG_TIME_COUNT = 32771;
    private Timer timer = null;

    private LoadingDialog mLoadingDialog;

    /**
     * Read from the "check_in_habit" extra and supplies the habit id and hold count.
     */
    private CheckInHabit mCheckInHabit;


    /**
     * Entry-point code that selects the analytics event; the constructor always overwrites this
     * default.
     */
    private int mFromWhere = 3;


    /**
     * fromWhere values 0 to 3 each map to one analytics event in getStatisticOk, and any other
     * value logs nothing.
     */
    public TreeStatisticPage(Context context, int fromWhere) {
        super(context);
        mFromWhere = fromWhere;
        mLoadingDialog = new LoadingDialog(getContext());

    }

    private void getTree() {
        // The user id comes from ZZUser.getMe() rather than the Intent. A null parse shows
        // request_fail, and the loading dialog is dismissed after a success, a failed parse and a
        // network error alike.
        TreeAPI.getTree(ZZUser.getMe().getId(), mHabitId, mCheckInDays, new RequestResultListener() {
            @Override
            public void requestSuccess(String jsonString) {
                DataBean dataBean = TreeAPI.parseTree(jsonString);
                if (dataBean == null) {
                    Tool.showToast(getString(R.string.request_fail));
                } else {
                    getStatisticOk((TreeInfo) dataBean.mData);
                }
                mLoadingDialog.dismiss();
            }

            @Override
            public void requestError(VolleyError error) {
                mLoadingDialog.dismiss();
            }
        }, TAG);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        mCheckInHabit = getIntent().getParcelableExtra("check_in_habit");
        // Without the habit extra the page backs out through onBackPressed, leaving mHabitId null
        // and mCheckInDays 0.
        if ( mCheckInHabit == null) {
            getActivity().onBackPressed();
        } else {
             mHabitId= mCheckInHabit.getHabitId();
             mCheckInDays  = mCheckInHabit.getHoldCount();

        }
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_tree_statistic, null);
    }

    @Override
    protected void initView() {
        super.initView();
       // Stays hidden until getTreeOK makes it visible, so the empty layout is not on screen while
       // the request and image load run.
       getContainerView().setVisibility(View.INVISIBLE);

        mTreeLayout = (LinearLayout)findViewById(R.id.tree_layout);
        mDescribeView = (TextView)findViewById(R.id.tree_statistic_describe);
        mTreeView = (ImageView)findViewById(R.id.tree_statistic_tree);
        mTimeView = (TextView)findViewById(R.id.tree_statistic_time);
        mSeedView = (ImageView)findViewById(R.id.tree_statistic_seed);

        mCloudView01 = (ImageView)findViewById(R.id.tree_cloud_01);
        mCloudView02 = (ImageView)findViewById(R.id.tree_cloud_02);

        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/HelveticaNeueLTPro-UltLt.otf");
        mTimeView.setTypeface(typeFace);

        // The request goes out first, then the dialog that its callbacks close is shown.
        getTree();
        mLoadingDialog.show();

    }


    private void seedStartAnimation(){
        mSeedView.setBackgroundResource(R.drawable.tree_statistic_seed);
        // Seed bob: x fixed at 8dp, y swinging between -25dp and 8dp every 1.5 s, reversing on
        // each repeat.
        TranslateAnimation transAnimation = new TranslateAnimation(Tool.dip2px(8),Tool.dip2px(8),-Tool.dip2px(25),Tool.dip2px(8));
        transAnimation.setDuration(1500l);
        transAnimation.setRepeatCount(Animation.INFINITE);
        transAnimation.setRepeatMode(Animation.REVERSE);
        mSeedView.setAnimation(transAnimation);
        transAnimation.start();
    }

    private void cloudStartAnimation() {
        // mCloudView01's width sets the x path for both clouds, and that width is 0 before layout.
        float x_location = mCloudView01.getWidth()-Tool.dip2px(40); //云朵在屏幕外的x坐标
        float x_location_outside = Tool.getScreenW() - mCloudView01.getWidth()-Tool.dip2px(40);// 云朵遮挡完后屏幕外的x坐标
        TranslateAnimation transAnimation01 = new TranslateAnimation(x_location,x_location_outside,Tool.dip2px(15),Tool.dip2px(15)); //以云朵的右上角为X/Y轴原点,云朵开始处为0
        // Cloud one has a 6 s delay and 20.5 s passes at 15dp down; cloud two has no delay and
        // 19.5 s passes at 39dp down.
        transAnimation01.setDuration(20500l);
        transAnimation01.setStartOffset(6000);
        transAnimation01.setRepeatCount(Animation.INFINITE);
        transAnimation01.setInterpolator(new LinearInterpolator(getContext(),null)); // 匀速执行

            TranslateAnimation transAnimation02 = new TranslateAnimation(x_location,x_location_outside,Tool.dip2px(39),Tool.dip2px(39));
            transAnimation02.setDuration(19500l);
            transAnimation02.setRepeatCount(Animation.INFINITE);
            transAnimation02.setInterpolator(new LinearInterpolator(getContext(), null));

        mCloudView01.startAnimation(transAnimation01);
        mCloudView02.startAnimation(transAnimation02);

    }

    @Override
    public BaseTemplate createTemplate() {
        // A plain template, with no title banner and no right button.
        return new BaseTemplate(getContext());
    }

    @Override
    public void handleMessage(Message msg) {
        // Each MSG_TIME_COUNT adds one second and redraws; unknown codes fall to the default case.
        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_TIME_COUNT:
                timeCount++;
                refreshTimeView(timeCount);
                break;
            default:
                break;
        }
    }

    private void getStatisticOk(TreeInfo treeInfo) {
        this.treeInfo = treeInfo;
        // updateTree catches its own exceptions, so the event below is logged even when the
        // display setup fails; a failed request or null parse never reaches here.
        updateTree();

        // Reports which entry point opened the tree page
        switch(mFromWhere){

            case 0:
                MobclickAgent.onEvent(getContext(), "VIEW_TREE_FROM_OTHER");
                break;
            case 1:
                MobclickAgent.onEvent(getContext(), "VIEW_TREE_FROM_CHECK");
                break;
            case 2:
                MobclickAgent.onEvent(getContext(), "VIEW_TREE_FROM_SAMLL");
                break;
            case 3:
                MobclickAgent.onEvent(getContext(), "VIEW_TREE_FROM_FOUND");
                break;
        }
    }

    private void getTreeOK() {
        // Reached only through the image-displayed callback, and it is what makes the hidden
        // container visible.
        getContainerView().setVisibility(View.VISIBLE);

        // Grow days 1 to 199 show drifting clouds on a living tree. Day 0 or 200 and up shows no
        // clouds, and a seed only at day 0 while alive.
        if( treeInfo.getGrowDay() == 0 || treeInfo.getGrowDay() >= 200 ){
            if(treeInfo.getGrowDay() == 0 && !treeInfo.getIsDead()){
                seedStartAnimation();
            }
            mCloudView01.setVisibility(View.GONE);
            mCloudView02.setVisibility(View.GONE);
        }else{
            mSeedView.setVisibility(View.GONE);

            if(!treeInfo.getIsDead()){
                cloudStartAnimation();
            }
        }
        // The flag is written before the dialog shows, so the guide appears once; a finishing
        // activity skips it.
        if (!UserGuideStore.hasShowTreeDescribe() && !getActivity().isFinishing()) {
            UserGuideStore.setHasShowTreeDescribe();
            List<GuideDialogData> listDatas = new ArrayList<GuideDialogData>();
            listDatas.add(new GuideDialogData(R.drawable.guide_to_tree_grow, getString(R.string.tree_decribe)));
            GuideDialog dialog = new GuideDialog(getContext(), listDatas);
            dialog.showWithAnimation(R.style.dialogWindowAnimTranslate);
        }


    }

    public void refreshTimeView(int second) {
        StringBuilder builder = new StringBuilder();
        // Formats the elapsed seconds as DD:HH:MM:SS
        int days = second / (24 * 3600);
        // Two-digit fields: 7 becomes "07" through the leading 0, 42 prints as 4 then 2, and 150
        // days prints as 15 then 0, so days can exceed two digits. Example: 3661 s gives
        // "00:01:01:01".
        builder.append(new StringBuilder().append("").append(days<10?0:days/10).append(days%10).toString());
        builder.append(":");


        int hours = second / 3600 % 24;
        builder.append(new StringBuilder().append("").append(hours<10?0:hours/10).append(hours%10).toString());
        builder.append(":");

        int minutes = second / 60 % 60;
        builder.append(new StringBuilder().append("").append(minutes<10?0:minutes/10).append(minutes%10).toString());
        builder.append(":");

        int seconds = second % 60;
        builder.append(new StringBuilder().append("").append(seconds<10?0:seconds/10).append(seconds%10).toString());

        // Day counts of 100 or more get 14dp and 7dp of left padding on the day and hour labels to
        // make room for the wider text.
        if(days >= 100){
            TextView textView = (TextView) findViewById(R.id.tree_statistic_time_day);
            textView.setPadding(Tool.dip2px(14),0,0,0);
            textView = (TextView) findViewById(R.id.tree_statistic_time_hour);
            textView.setPadding(Tool.dip2px(7),0,0,0);
        }

        mTimeView.setText(builder.toString());
    }

    /**
     * Queues the image load, whose callback runs getTreeOK, then sets the note and the counter. A
     * living tree with status 1 or 2 shows the seconds elapsed since its start time: frozen at 0
     * on grow day 0, ticking otherwise. A living tree with another status uses the start time as
     * the count, frozen at status 3. A dead tree shows its last-day time, frozen.
     */
    public void updateTree() {
        try {
            ImageLoader.loadImage(treeInfo.getTreeAddress(), mTreeView, null, false, new ImageLoader.OnImageDisplayedListener() {
                @Override
                public void onImageDisplayed(View imageView, int result) {
                    getTreeOK();
                }
            }, false);
            mDescribeView.setText(treeInfo.getNote());

            if (!treeInfo.getIsDead()) {
                if (treeInfo.getStatus() == 1 || treeInfo.getStatus() == 2) {
                    Long grow_time = System.currentTimeMillis()/1000 - treeInfo.getStartTime();
                    // parseInt on the long's string form throws above Integer.MAX_VALUE, and the
                    // catch below takes over.
                    timeCount = Integer.parseInt(String.valueOf(grow_time));
                    if(treeInfo.getGrowDay() == 0){
                        timeCount = 0;
                        refreshTimeView(timeCount);
                    }else{
                        timerStart();
                    }
                } else {
                    timeCount = Integer.parseInt(String.valueOf(treeInfo.getStartTime()));
                    if (treeInfo.getStatus() == 3) {
                        refreshTimeView(timeCount);
                    } else {
                        timerStart();
                    }
                }
            } else {
                timeCount = treeInfo.getLastDayTime();
                refreshTimeView(timeCount);
            }
        } catch (Exception e) {
            // A null TreeInfo or a time that won't parse ends here, with the request_error toast
            // and the dialog closed.
            Tool.showToast(getString(R.string.request_error));
            mLoadingDialog.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Timer so it no longer posts messages after destruction.
        stop();
    }


    /**
     * Cancels any earlier Timer first. Ticks then start immediately and repeat every 1000 ms, each
     * posting MSG_TIME_COUNT to the page.
     */
    public void timerStart() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                sendMessageToPage(MSG_TIME_COUNT);
            }
        }, 0, 1000);
    }

    /**
     * Does nothing when no timer is running; otherwise it cancels the timer and clears the field,
     * so timerStart can create a fresh one.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


}
