/*
 * Shows a tree image, its note and a running DD:HH:MM:SS counter for one habit, using the user,
 * habit, check-in count and title read from Intent extras. initView starts the TreeAPI request and
 * shows a loading dialog. A reply that parses becomes a TreeInfo, which getStatisticOk stores and
 * passes to updateTree; updateTree loads the image and sets timeCount from the tree's state. Once
 * the image is displayed, getTreeOK reveals the page and starts the seed or cloud animation. A
 * java.util.Timer posts MSG_TIME_COUNT every second, handleMessage adds one and redraws, and
 * onDestroy cancels the timer.
 */
package com.ralneria.zz.page.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.dialog.GuideDialog;
import com.ralneria.zz.widget.dialog.GuideDialogData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TreePage extends BasePage {

    private static final String TAG = TreeStatisticPage.class.getSimpleName();

    /**
     * Keys that callers put on the Intent; analyzeIntent reads them back and uses 0 for any
     * missing numeric extra.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_HABIT_ID = "extra_habit_id";
    public static final String EXTRA_HABIT_NAME = "extra_habit_name";
    public static final String EXTRA_CHECKIN_TIMES = "extra_checkin_times";
    /**
     * Filled by analyzeIntent; the three numeric values go unchanged to TreeAPI.getTree and
     * mHabitName becomes the banner title.
     */
    private Long mUserId;
    private Long mHabitId;
    private int mCheckInDays;
    private String mHabitName;

    /**
     * The last TreeInfo from the server; updateTree and getTreeOK dereference it, so they only
     * work after getStatisticOk has set it.
     */
    private TreeInfo treeInfo;

    public LinearLayout mTreeLayout;

    private ImageView mTreeView;
    private TextView mTimeView;
    private TextView mDescribeView;
    private ImageView mIvScreenShot;

    private ImageView mCloudView01;
    private ImageView mCloudView02;

    private ImageView mSeedView;

    /**
     * Seconds shown by the counter; every path in updateTree that draws it or starts the timer
     * assigns it first, and each MSG_TIME_COUNT adds one.
     */
    private int timeCount = 316690;
    public static final int MSG_TIME_COUNT = 32771;
    /**
     * Null while no counter runs; timerStart and stop keep at most one live Timer.
     */
    private Timer timer = null;

    private LoadingDialog mLoadingDialog;

    /**
     * Builds the loading dialog once, so initView and both request callbacks show and dismiss the
     * same instance.
     */
    public TreePage(Context context) {
        super(context);
        mLoadingDialog = new LoadingDialog(getContext());

    }

    /**
     * Requests the tree for the Intent's user, habit and check-in count, tagged with TAG. A null
     * parse result shows the request_fail toast; otherwise the TreeInfo goes to getStatisticOk.
     * The dialog is dismissed on every outcome, and a network error shows no message.
     */
    private void getTree() {
        TreeAPI.getTree(mUserId, mHabitId, mCheckInDays, new RequestResultListener() {
            @Override
            public void requestSuccess(String jsonString) {
                DataBean dataBean = TreeAPI.parseTree(jsonString);
                if (dataBean == null) {
                    Tool.showToast(getString(com.ralneria.zz.R.string.request_fail));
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
        Intent intent = getIntent();
        // A missing extra falls back to 0 here and is still sent to the server; a missing habit
        // name leaves mHabitName null.
        mUserId = intent.getLongExtra(EXTRA_USER_ID, 0l);
        mHabitId = intent.getLongExtra(EXTRA_HABIT_ID, 0l);
        mCheckInDays = intent.getIntExtra(EXTRA_CHECKIN_TIMES, 0);
        mHabitName = intent.getStringExtra(EXTRA_HABIT_NAME);
    }

    @Override
    public View createView() {
        return inflateView(R.layout.page_tree_statistic, null);
    }

    @Override
    protected void initView() {
        super.initView();

        mTreeLayout = (LinearLayout) findViewById(R.id.tree_layout);
        mDescribeView = (TextView) findViewById(R.id.tree_statistic_describe);
        mTreeView = (ImageView) findViewById(R.id.tree_statistic_tree);
        mTimeView = (TextView) findViewById(R.id.tree_statistic_time);
        mSeedView = (ImageView) findViewById(R.id.tree_statistic_seed);
        mCloudView01 = (ImageView) findViewById(R.id.tree_cloud_01);
        mCloudView02 = (ImageView) findViewById(R.id.tree_cloud_02);
        mIvScreenShot = (ImageView) findViewById(R.id.iv_screen_shot);

        // The typeface comes from a bundled asset font and is applied to the counter text only.
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTPro-UltLt.otf");
        mTimeView.setTypeface(typeFace);

        // Starts the request, then shows the loading dialog that the request callbacks close.
        getTree();
        mLoadingDialog.show();

    }


    @Override
    protected void initOthers() {
        // The cast holds because createTemplate returns a TitleBannerTemplate; its right button
        // reopens the description guide through showDescribe.
        super.initOthers();
        ((TitleBannerTemplate) getTemplate()).setRightImgIc(R.drawable.ic_banner_more);
        ((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescribe();
            }
        });
    }

    /**
     * Makes the seed bob: x stays at 8dp while y swings from -25dp to 8dp over 1.5 s and back,
     * repeating forever, so it travels 33dp each way.
     */
    private void seedStartAnimation(){
        mSeedView.setBackgroundResource(R.drawable.tree_statistic_seed);
        TranslateAnimation transAnimation = new TranslateAnimation(Tool.dip2px(8),Tool.dip2px(8),-Tool.dip2px(25),Tool.dip2px(8));
        transAnimation.setDuration(1500l);
        transAnimation.setRepeatCount(Animation.INFINITE);
        transAnimation.setRepeatMode(Animation.REVERSE);
        mSeedView.setAnimation(transAnimation);
        transAnimation.start();
    }

    private void cloudStartAnimation() {
        // Both clouds take their shared x path from mCloudView01's width, and getWidth returns 0
        // until that view has been laid out.
        float x_location = mCloudView01.getWidth()-Tool.dip2px(40); //云朵在屏幕外的x坐标
        float x_location_outside = Tool.getScreenW() - mCloudView01.getWidth()-Tool.dip2px(40);// 云朵遮挡完后屏幕外的x坐标
        TranslateAnimation transAnimation01 = new TranslateAnimation(x_location,x_location_outside,Tool.dip2px(15),Tool.dip2px(15)); //以云朵的右上角为X/Y轴原点,云朵开始处为0
        // Cloud one waits 6 s, then makes 20.5 s passes 15dp down; cloud two below starts at once
        // with 19.5 s passes 39dp down, so the two drift out of step.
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
        return new TitleBannerTemplate(getContext(), mHabitName);
    }

    @Override
    public void handleMessage(Message msg) {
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

    /**
     * Stores the parsed tree first, because updateTree reads treeInfo.
     */
    private void getStatisticOk(TreeInfo treeInfo) {
        this.treeInfo = treeInfo;
        updateTree();
    }

    /**
     * Runs from the image-displayed callback, so the container turns visible only after the tree
     * image is shown. Grow day 0 or 200 and up hides both clouds and bobs the seed only at day 0
     * on a living tree. Days 1 to 199 hide the seed and drift the clouds unless the tree is dead.
     */
    private void getTreeOK() {
        getContainerView().setVisibility(View.VISIBLE);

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
        // The guide appears at most once: the stored flag is set before the dialog opens, and
        // nothing is shown while the activity is finishing.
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
        // Each field prints as two digits: a value under 10 gets a leading 0, otherwise value/10
        // then value%10, so 123 days prints "123". For 90061 seconds this gives 1 day, 25 % 24 = 1
        // hour, 1501 % 60 = 1 minute and 1 second, which reads "01:01:01:01".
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

        // A three-digit day count makes the text wider, so the day and hour labels get 14dp and
        // 7dp of left padding; nothing here resets that padding once it is set.
        if(days >= 100){
            TextView textView = (TextView) findViewById(R.id.tree_statistic_time_day);
            textView.setPadding(Tool.dip2px(14),0,0,0);
            textView = (TextView) findViewById(R.id.tree_statistic_time_hour);
            textView.setPadding(Tool.dip2px(7),0,0,0);
        }

        mTimeView.setText(builder.toString());
    }

    /**
     * Loads the tree image, and getTreeOK runs once it is displayed. Then it sets the note and
     * picks a counter mode. A living tree with status 1 or 2 counts from its start time, in epoch
     * seconds, to now. Any other status uses the start time itself as the count: frozen at status
     * 3, ticking otherwise. A dead tree shows its last-day time, frozen.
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
                    // A start time 1000 s before now gives timeCount 1000; a difference beyond int
                    // range makes parseInt throw, and the catch below handles it.
                    Long grow_time = System.currentTimeMillis()/1000 - treeInfo.getStartTime();
                    timeCount = Integer.parseInt(String.valueOf(grow_time));
                    // Grow day 0 replaces the computed time with a frozen 00:00:00:00.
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
            // Any exception above, including one from a null TreeInfo, shows request_error and
            // closes the loading dialog.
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
        // Cancels the counter so the Timer thread stops posting to the destroyed page.
        stop();
    }

    /**
     * Replaces any running Timer, so repeated calls never stack counters. The first tick fires
     * with no delay, so the display shows timeCount + 1 at once and then one more each second.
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

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Draws v into a new ARGB_8888 bitmap of the given size: first its background drawable, or
     * white if it has none, then the view itself. The arguments come height first, then width.
     */
    public Bitmap getBitmapFromView(View v, int height, int width){
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =v.getBackground();
        if (bgDrawable!=null) bgDrawable.draw(canvas);
        else canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Rebuilds and shows the same one-page guide that getTreeOK shows on a first visit, without
     * reading or changing the stored flag.
     */
    protected void showDescribe() {
        List<GuideDialogData> listDatas = new ArrayList<GuideDialogData>();
        listDatas.add(new GuideDialogData(R.drawable.guide_to_tree_grow, getString(R.string.tree_decribe)));
        GuideDialog dialog = new GuideDialog(getContext(), listDatas);
        dialog.showWithAnimation(R.style.dialogWindowAnimTranslate);
    }
}
