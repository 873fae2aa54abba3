/*
 * Drives a footer bar for a contract screen: updateFooter picks one of three layouts from a
 * ContractCountDown, and for two of them starts a once-a-second countdown. A Timer thread posts
 * message 6001 to the view's Handler, which lowers mCurrentDown, rewrites the countdown text and,
 * at zero, swaps in the check button or the done state. For types 2 and 3 a server call reports
 * whether today is already checked in or on leave and adjusts the views. The footer can also slide
 * down and back up by its own height when topY is set. onClick uses mActivity, which only the
 * Activity constructor sets.
 */
package com.ralneria.zz.events.contractactivity.footer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.events.contractactivity.activity.ContractLeaveActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractRecordActivity;
import com.ralneria.zz.events.contractactivity.api.ContractAPI;
import com.ralneria.zz.events.contractactivity.entity.ContractCountDown;
import com.ralneria.zz.events.contractactivity.page.ContractRecordPage;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.Tool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractPlayingFooter extends RelativeLayout {
    @BindView(R.id.open_count)
    TextView openCount;
    @BindView(R.id.check_down)
    TextView checkDown;
    @BindView(R.id.check_had)
    TextView checkHad;

    @BindView(R.id.record_btn)
    TextView recordBtn;
    @BindView(R.id.leave_btn)
    TextView leaveBtn;

    @BindView(R.id.check_btn)
    LinearLayout checkBtn;

    /**
     * One animator serves both directions; its start and end values and interpolator are reset
     * before each start.
     */
    private ObjectAnimator translationDown;
    /**
     * Stays 0 until setTopY is called, and every slide method does nothing while it is 0.
     */
    private int topY = 0;
    private int height = 0;

    /**
     * Seconds left in the running countdown, lowered by one on each handler tick.
     */
    private int mCurrentDown = 0;
    /**
     * The ContractCountDown type last given to updateFooter; the tick handler uses it to pick
     * which TextView shows the countdown.
     */
    private int mCurrentType = 0;
    private int mPactId = 0;

    /**
     * Set when the server reports today's check-in during a type 2 countdown, so the end of the
     * countdown shows the done state instead of the check button.
     */
    private boolean mIsCheck = false;
    private Activity mActivity;
    private enum AnimationStatus {
        UP, DOWN
    }

    private AnimationStatus status = AnimationStatus.UP;

    /**
     * mActivity is assigned after delegation, so it is only non-null for footers built through
     * this constructor.
     */
    public ContractPlayingFooter(Activity activity) {
        this(activity, null);
        mActivity = activity;
    }

    public ContractPlayingFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 定义Handler对象
    final Handler handler = new Handler(){
        //当有消息发送出来的时候就执行Handler的这个方法
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the view, so the TextViews can be changed here
            // although ticks come from the Timer thread.
            switch(msg.what){
                case 6001:
                    mCurrentDown--;
                    // At zero the task is cancelled so no more ticks arrive; the Timer itself
                    // keeps running for later countdowns.
                    if(mCurrentDown <= 0){
                        if(task != null){
                            task.cancel();
                        }
                        if(mIsCheck){
                            setSendingOK();
                        }else {
                            // A footer already switched to the leave text keeps it instead of
                            // showing the check button.
                            if(openCount.getText().toString().contains("已请假"))
                                return;
                            openCount.setVisibility(GONE);
                            checkDown.setVisibility(GONE);
                            checkBtn.setVisibility(VISIBLE);
                        }
                    }else {
                        if(mCurrentType == 1){
                            // Keeps the label before the full-width colon and replaces the time
                            // after it. For type 1 the ASCII colon in 24:00 is not that separator,
                            // so the whole first line and the label survive.
                            String type = openCount.getText().toString().trim().split("：")[0];
                            openCount.setText(type + "：" + formatCountDown(mCurrentDown));
                        }else {
                            String type = checkDown.getText().toString().trim().split("：")[0];
                            checkDown.setText(type + "：" + formatCountDown(mCurrentDown));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Shared by every startTimer call; onDetachedFromWindow cancels it and sets it to null, and it
     * is rebuilt on demand.
     */
    Timer timer = new Timer();
    /**
     * Holds the current tick task so a new countdown or the end of one can cancel it.
     */
    TimerTask task = null;

    /**
     * Field initializers, including handler and timer, run after super returns and before
     * initView.
     */
    public ContractPlayingFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        View view = inflate(getContext(), R.layout.footer_contract_playing, this);
        // Binding through the generated ViewBinder fills the @BindView fields and hooks the two
        // buttons to onClick.
        ButterKnife.bind(this, view);

        height = Tool.dip2px(60);

        // topY is still 0 here, so these values are placeholders; each slide method sets real
        // values before starting.
        translationDown = ObjectAnimator.ofFloat(this, "y", topY, topY + height);
        translationDown.setInterpolator(new AccelerateInterpolator());
        translationDown.setDuration(400);
        translationDown.setRepeatCount(0);
    }

    /**
     * Type 1 shows a countdown to the contract starting, type 2 a countdown to check-in plus a
     * server query, and type 3 only the server query; any other type leaves the views unchanged.
     */
    public void updateFooter(ContractCountDown countDown) {
        Log.e("todayIsCheckin", "countDown = " + countDown.getType());
        mCurrentType = countDown.getType();
        switch (mCurrentType){
            case 1:
                openCount.setVisibility(VISIBLE);
                checkDown.setVisibility(GONE);
                checkBtn.setVisibility(GONE);
                // The seconds arrive as a string, and Integer.parseInt throws
                // NumberFormatException if it is not a plain integer.
                mCurrentDown = Integer.parseInt(countDown.getSecs());
                openCount.setText("本契约将于今晚24:00生效\n倒计时：" + formatCountDown(mCurrentDown));
                openCount.setBackgroundColor(getContext().getResources().getColor(R.color.pact_record));
                startTimer();
                break;
            case 2:
                openCount.setVisibility(GONE);
                checkDown.setVisibility(VISIBLE);
                checkBtn.setVisibility(GONE);
                mCurrentDown = Integer.parseInt(countDown.getSecs());
                checkDown.setText("打卡倒计时：" + formatCountDown(mCurrentDown));
                startTimer();

                // The reply is only used on success; failures are ignored and the countdown keeps
                // running. The tag string labels the request.
                ContractAPI.todayIsCheckin(mPactId, new RequestResultListener() {
                    @Override
                    public void requestSuccess(String result) {
                        Log.e("todayIsCheckin", "todayIs = " + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONObject todayIs = new JSONObject(object.optString("data"));
                            // A non-zero checkin only sets the flag here; the visible change waits
                            // until the countdown reaches zero.
                            if (todayIs.optInt("checkin") != 0){
                                mIsCheck = true;
                            }else {
                                // On leave, the countdown view is replaced by the leave text; the
                                // tick handler still lowers mCurrentDown but the rewritten
                                // TextView is hidden.
                                if(todayIs.optInt("vacate") != 0){
                                    openCount.setVisibility(VISIBLE);
                                    checkDown.setVisibility(GONE);
                                    checkBtn.setVisibility(GONE);
                                    openCount.setText("已请假");
                                    openCount.setTextColor(getContext().getResources().getColor(R.color.white));
                                    openCount.setBackgroundColor(getContext().getResources().getColor(R.color.pact_check));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {

                    }
                }, "ContractPlayingFooter");
                break;
            case 3:
                // No countdown is started for type 3; the layout depends only on the server reply.
                ContractAPI.todayIsCheckin(mPactId, new RequestResultListener() {
                    @Override
                    public void requestSuccess(String result) {
                        Log.e("todayIsCheckin", "todayIs = " + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONObject todayIs = new JSONObject(object.optString("data"));
                            if (todayIs.optInt("checkin") != 0){
                                setSendingOK();
                            }else {
                                openCount.setVisibility(GONE);
                                checkDown.setVisibility(GONE);
                                checkBtn.setVisibility(VISIBLE);

                                // With vacate 0 the leave button is first enabled with a plain
                                // listener, replacing the debounced one from binding. If hasvacate
                                // is also 0 it is then disabled again and its listener removed.
                                if(todayIs.optInt("vacate") == 0){
                                    leaveBtn.setClickable(true);
                                    leaveBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ContractPlayingFooter.this.onClick(v);
                                        }
                                    });
                                    leaveBtn.setBackgroundColor(getContext().getResources().getColor(R.color.pact_no_pass));
                                    recordBtn.setBackgroundColor(getContext().getResources().getColor(R.color.pact_record));
                                    if(todayIs.optInt("hasvacate") == 0){
                                        leaveBtn.setClickable(false);
                                        leaveBtn.setOnClickListener(null);
                                        leaveBtn.setBackgroundColor(getContext().getResources().getColor(R.color.pact_check));
                                    }
                                }else {
                                    openCount.setVisibility(VISIBLE);
                                    checkDown.setVisibility(GONE);
                                    checkBtn.setVisibility(GONE);
                                    openCount.setText("已请假");
                                    openCount.setTextColor(getContext().getResources().getColor(R.color.white));
                                    openCount.setBackgroundColor(getContext().getResources().getColor(R.color.pact_check));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {

                    }
                }, "ContractPlayingFooter");
                break;
            default:
                break;
        }
    }

    /**
     * Returns checkDown, now showing the sending text, so the caller can keep updating it.
     */
    public TextView setSending(){
        openCount.setVisibility(GONE);
        checkDown.setVisibility(VISIBLE);
        checkBtn.setVisibility(GONE);

        checkDown.setText("正在发送");
        return checkDown;
    }

    /**
     * Hides the countdown and buttons and shows the check-had view.
     */
    public TextView setSendingOK(){
        openCount.setVisibility(GONE);
        checkDown.setVisibility(GONE);
        checkBtn.setVisibility(GONE);

        checkHad.setVisibility(VISIBLE);
        return checkDown;
    }

    /**
     * Puts the check button back so the user can try again.
     */
    public void setSendingFail(){
        openCount.setVisibility(GONE);
        checkDown.setVisibility(GONE);
        checkBtn.setVisibility(VISIBLE);
    }

    /**
     * Hours wrap at 24, and minutes and seconds are padded to two digits. For 3725 seconds:
     * 3725/3600 = 1 hour, 3725/60 % 60 = 2 gives 02, 3725 % 60 = 5 gives 05, so the text reads
     * 1时02分05秒.
     */
    private String formatCountDown(int downSec){
        return downSec / 60 / 60 % 24 + "时"+ (downSec / 60 % 60 >= 10 ? downSec / 60 % 60 : "0" + downSec / 60 % 60) + "分" + (downSec % 60 >= 10 ? downSec % 60 : "0" + downSec % 60) + "秒";
    }

    /**
     * Cancels any earlier task so that only one tick stream lowers mCurrentDown. The Timer is
     * reused while the view stays attached. The first tick comes one second after the start.
     */
    private void startTimer(){
        if(task != null){
            task.cancel();
        }
        // The Timer may have been discarded on detach, so it is rebuilt before scheduling.
        if(timer == null){
            timer = new Timer();
        }
        task = new TimerTask() {
            public void run() {
                // The work is only posted to the handler because Timer tasks run on a background
                // thread.
                Message message = new Message();
                message.what = 6001;
                handler.sendMessage(message);
            }
        };

        timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
            // Restarts ticking only when a countdown was in progress while detached, which is when
            // task exists and seconds remain; the new task again waits one second.
            if (task != null && mCurrentDown > 0) {
                startTimer();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops ticks already queued, so no text change happens after detach.
        handler.removeMessages(6001);
    }

    /**
     * The annotation tells ButterKnife which ids to route here; a type 3 reply can also replace
     * the leave button's listener.
     */
    @OnClick({R.id.check_btn, R.id.leave_btn})
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.check_btn:
                Intent intent = new Intent(getContext(), ContractRecordActivity.class);
                // The request code lets the activity recognise the result from the record screen.
                mActivity.startActivityForResult(intent, ContractRecordPage.RECORD_REQUEST_CODE);
                mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.leave_btn:
                Intent intentLeave = new Intent(getContext(), ContractLeaveActivity.class);
                // The leave screen needs the contract id, which must have been set through
                // setPactId before the click.
                intentLeave.putExtra("pactId", mPactId);
                mActivity.startActivityForResult(intentLeave, 0);
                break;
            default:break;
        }
    }

    /**
     * Moves the footer down by its height, from topY to topY + height. It only runs while the
     * footer is up, topY is set and no slide is running, and returns whether a slide started.
     */
    public boolean onSlidingUp() {
        if (status == AnimationStatus.UP && topY != 0 && !translationDown.isStarted()) {
            translationDown.setFloatValues(topY, topY + height);
            status = AnimationStatus.DOWN;
            translationDown.setInterpolator(new AccelerateInterpolator());
            translationDown.start();
            return true;
        }
        return false;
    }

    /**
     * Reverse of onSlidingUp: moves back from topY + height to topY, with deceleration, only when
     * the footer is down.
     */
    public boolean onSlidingDown() {
        if (status == AnimationStatus.DOWN && topY != 0 && !translationDown.isStarted()) {
            translationDown.setFloatValues(topY + height, topY);
            status = AnimationStatus.UP;
            translationDown.setInterpolator(new DecelerateInterpolator());
            translationDown.start();
            return true;
        }
        return false;
    }

    public interface OnAnimationEndListener {
        public void onAnimationEnd();
    }

    /**
     * Slides down and, once that ends, calls the listener and slides back up. It ignores status,
     * but still needs topY set and no slide running, and returns true even when nothing starts.
     */
    public boolean onAnimationUpAndDown(final OnAnimationEndListener listener) {
        if (topY != 0 && !translationDown.isStarted()) {
            translationDown.setFloatValues(topY, topY + height);
            status = AnimationStatus.DOWN;
            translationDown.setInterpolator(new AccelerateInterpolator());
            translationDown.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null)
                        listener.onAnimationEnd();
                    // Status is flipped to UP as the return trip starts, so onSlidingDown will not
                    // start a second move back.
                    translationDown.setFloatValues(topY + height, topY);
                    status = AnimationStatus.UP;
                    translationDown.setInterpolator(new DecelerateInterpolator());
                    // The one-shot listener is removed before the return slide, or its end would
                    // call the listener again and start another cycle.
                    translationDown.removeAllListeners();
                    translationDown.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            translationDown.start();
        }
        return true;
    }

    public int getTopY() {
        return topY;
    }

    /**
     * Must be a non-zero y position before any slide method will animate.
     */
    public void setTopY(int topY) {
        this.topY = topY;
    }

    public int getPactId() {
        return mPactId;
    }

    public void setPactId(int pactId) {
        this.mPactId = pactId;
    }
}
