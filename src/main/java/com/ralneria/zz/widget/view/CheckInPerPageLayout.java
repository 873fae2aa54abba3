/*
 * A single check-in page: a RelativeLayout that inflates the shared check-in layout into itself
 * and exposes setters for its date, icon, rings and record button. Each of the three set...UI
 * methods picks one check-in state and tags the views with the check-in time, so a single click
 * listener can tell which day was tapped. mRotationAnim is the shared state. startCheckIn creates
 * the green ring's spin, attaching restarts it, detaching cancels it, and hiding the green ring
 * drops it.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.zz.R;
import com.ralneria.zz.event.ControlIfCanPullEvent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import org.greenrobot.eventbus.EventBus;

public class CheckInPerPageLayout extends RelativeLayout {

    private TextView mTvCheckInDate;
    private ImageView mImageCheckIn;
    private Button mBtCheckInRecord;
    private ImageView mImageGreenRing, mImageGrayRing;
    private ObjectAnimator mRotationAnim;

    public CheckInPerPageLayout(Context context) {
        this(context, null);
    }

    public CheckInPerPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckInPerPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view, so the findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.vpi_checkin, this, true);
        mTvCheckInDate = (TextView)findViewById(R.id.tv_checkin_date);
        mImageCheckIn = (ImageView)findViewById(R.id.image_check_in);
        mImageGreenRing = (ImageView)findViewById(R.id.image_green_ring);
        mImageGrayRing = (ImageView)findViewById(R.id.image_gray_ring);
        mBtCheckInRecord = (Button)findViewById(R.id.tv_checkin_record);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRotationAnim != null) {
            // start() runs the spin again from 0 degrees after the page is attached again.
            mRotationAnim.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRotationAnim != null) {
            // Cancels the infinite animator so it does not keep running while the page is
            // detached; the field is kept so the next attach can restart it.
            mRotationAnim.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setCheckInDate(String date) {
        mTvCheckInDate.setText(date);
    }

    public void setCheckInImageBitmap(int bitmapID) {
        mImageCheckIn.setImageResource(bitmapID);
    }

    public void setGreenRingImageBitmap(int bitmapID) {
        mImageGreenRing.setImageResource(bitmapID);
    }

    public void setGreenRingImageVisibility(int visibility) {
        mImageGreenRing.setVisibility(visibility);
        // Hiding the ring ends the check-in spin, so attaching again does not restart it.
        if (visibility != VISIBLE && mRotationAnim != null) {
            mRotationAnim.cancel();
            mRotationAnim = null;
        }
    }

    public void setGrayRingImageBitmap(int bitmapID) {
        mImageGrayRing.setImageResource(bitmapID);
    }

    public void setGrayRingImageVisibility(int visibility) {
        mImageGrayRing.setVisibility(visibility);
    }

    public void setRecordVisibility(int visibility) {
        mBtCheckInRecord.setVisibility(visibility);
    }

    public void setNotCheckInUI(int checkInTime) {
        mImageCheckIn.setImageResource(R.drawable.check_out);
        mBtCheckInRecord.setVisibility(GONE);
        // The tag carries the check-in time to the listener set by setNotCheckInListener.
        mImageCheckIn.setTag(checkInTime);
    }

    public void setNotCheckInListener(OnClickListener listener) {
        mImageCheckIn.setOnClickListener(listener);
    }

    public void setCheckInWithoutContentUI(int checkInTime) {
        mImageCheckIn.setImageResource(R.drawable.check_in);
        mBtCheckInRecord.setVisibility(VISIBLE);
        mImageCheckIn.setTag(checkInTime);
        // Both views carry the time because setCheckInWithoutContentListener gives them the same
        // listener.
        mBtCheckInRecord.setTag(checkInTime);
    }

    public void setCheckInWithoutContentListener(OnClickListener listener) {
        mImageCheckIn.setOnClickListener(listener);
        mBtCheckInRecord.setOnClickListener(listener);
    }

    public void setOnCheckInWithContentUI(int checkInTime) {
        mImageCheckIn.setImageResource(R.drawable.check_in);
        // GONE also frees the record button's layout space, unlike INVISIBLE.
        mBtCheckInRecord.setVisibility(GONE);
        mImageCheckIn.setTag(checkInTime);
    }

    public Button getBtCheckInRecord() {
        return mBtCheckInRecord;
    }

    public void setOnCheckInWithContentListener(OnClickListener listener) {
        mImageCheckIn.setOnClickListener(listener);
    }

    public void startCheckIn() {
        // 禁用下拉刷新
        EventBus.getDefault().post(new ControlIfCanPullEvent(false));
        // Passing VISIBLE does not cancel mRotationAnim, so the old animator is still handled
        // below.
        setGreenRingImageVisibility(VISIBLE);
        if (mRotationAnim != null) {
            // Cancelling the old animator first keeps two animators from driving the same rotation
            // property at once.
            mRotationAnim.cancel();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mImageGreenRing, "rotation", 0f, 360f);
        objectAnimator.setDuration(1000);
        // Linear and infinite, one turn per second, until the ring is hidden; a detach pauses it
        // until the page is attached again.
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
        mRotationAnim = objectAnimator;
    }

    /**
     * Fades the green ring from alpha 1 to 0 over 500 ms and reports the end of the fade to the
     * caller's listener. The rotation is not stopped here: it keeps turning until the ring is
     * hidden through setGreenRingImageVisibility or the page is detached.
     */
    public void endCheckInWithSucc(Animator.AnimatorListener listener) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mImageGreenRing, "alpha", 1f, 0f);
        alphaAnim.setDuration(500);
        alphaAnim.start();
        alphaAnim.addListener(listener);
    }
}
