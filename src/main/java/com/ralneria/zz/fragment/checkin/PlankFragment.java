/*
 * Plank timer screen. Pressing start plays a start sound and runs the circular progress bar.
 * Pressing complete stops it, shows a dialog with this session's time and the best time, stores
 * the best time, and resets the bar for the next round. The saved best time is loaded into the bar
 * when the view is created. Each repeat reported by the bar plays a zoom animation on a ring view.
 * A listener set by the host receives the result when the user confirms the dialog.
 */
package com.ralneria.zz.fragment.checkin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.ralneria.zz.R;
import com.ralneria.zz.localstore.StaticDataStore;
import com.ralneria.zz.util.ResMusic;
import com.ralneria.zz.widget.dialog.PlankStatisticDialog;
import com.ralneria.zz.widget.view.CircularProgressBar;

public class PlankFragment extends Fragment {

    private CircularProgressBar circularProgressBar;
    /**
     * Only used to seed the progress bar with the stored best time. Later records are read back
     * from the bar itself.
     */
    private int mHighestTime = 0;
    private Button mStartBtn;
    private Button mCompleteBtn;
    private ResMusic mStartMusic;
    public OnPlankResultListener onPlankResultListener;
    /**
     * True between a press on start and a click on complete. It is exposed through isStart and
     * setStart.
     */
    private boolean isStart = false;
    private View roundView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool_plank, container, false);
        circularProgressBar = (CircularProgressBar) view.findViewById(R.id.circularProgressBar);
        mStartBtn = (Button) view.findViewById(R.id.time_start);
        mCompleteBtn = (Button) view.findViewById(R.id.time_complete);
        roundView = view.findViewById(R.id.round_circular);
        // Acts on ACTION_DOWN, so the timer starts as soon as the finger touches, without waiting
        // for a click. The sound object is created lazily and is shared with the complete button.
        mStartBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mStartMusic == null)
                        mStartMusic = new ResMusic();

                    if (!mStartMusic.isPlaying()) {
                        mStartMusic.play(getActivity(), R.raw.plank_start, false);
                    }

                    circularProgressBar.circularStart();
                    mStartBtn.setVisibility(View.INVISIBLE);
                    mCompleteBtn.setVisibility(View.VISIBLE);
                    isStart = true;
                }
                // Returning false leaves the touch unconsumed, so the button's normal press
                // handling still runs.
                return false;
            }
        });

        // The start sound is stopped first so the ending sound can play on the same ResMusic
        // instance.
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStart = false;
                if (mStartMusic == null)
                    mStartMusic = new ResMusic();
                if (mStartMusic.isPlaying()) {
                    mStartMusic.stop();
                }
                mStartMusic.play(getActivity(), R.raw.ending, false);
                // circularComplete returns the session length, which is cast to int for the
                // listener.
                final int insistTime = (int) circularProgressBar.circularComplete();
                mCompleteBtn.setVisibility(View.INVISIBLE);
                mStartBtn.setVisibility(View.VISIBLE);
                final PlankStatisticDialog describeDialog = new PlankStatisticDialog(getActivity());
                // The time strings are read before circularReset below, so the dialog and the
                // listener get the finished session's values.
                final String time = circularProgressBar.getCurrentTimeString();
                final String highTime = circularProgressBar.getHighestTimeString();
                describeDialog.setTimeText(time);
                describeDialog.setHighestTimeText(highTime);
                describeDialog.setOnAgainClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        describeDialog.dismiss();
                    }
                });
                describeDialog.setCanceledOnTouchOutside(false);
                describeDialog.setOnEnsureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onPlankResultListener != null)
                            onPlankResultListener.onPlankResult(insistTime, time, highTime);
                    }
                });
                //保存最高纪录
                StaticDataStore.savePlankHighestTime(circularProgressBar.getHighestTime());
                // The dialog is shown after the best time is saved, so the stored record is
                // already updated when the user confirms.
                describeDialog.showWithAnimation(R.style.dialogWindowAnimZoom);

                // The bar is reset while the dialog is showing, so it is ready for another round
                // after "again" dismisses the dialog.
                circularProgressBar.circularReset();
            }
        });

        // Loaded once per view. The listener hides the ring when the zoom ends, so it only shows
        // during the animation.
        final Animation zoomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.plank_image_zoomout);

        zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                roundView.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Each repeat makes the ring visible and restarts the zoom, and onAnimationEnd hides it
        // again.
        circularProgressBar.setOnRepeatListener(new CircularProgressBar.OnRepeatListener() {
            @Override
            public void onRepeat(int repeat) {
                roundView.setVisibility(View.VISIBLE);
                roundView.startAnimation(zoomAnimation);

            }
        });

        Animation zoomBtnAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.plank_btn_zoom);
        mStartBtn.startAnimation(zoomBtnAnimation);

        // Loaded before the reset below, so the bar's first display already includes the stored
        // record.
        mHighestTime = StaticDataStore.getPlankHighestTime();
        circularProgressBar.setHighestTime(mHighestTime);

        circularProgressBar.circularReset();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen stays on only while the fragment is resumed. onPause clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Both objects may be null if no view was created or start was never pressed, which is why
     * each has a check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (circularProgressBar != null) {
            circularProgressBar.recycle();
        }
        if (mStartMusic != null) {
            mStartMusic.dispose();
        }
    }

    public void setOnPlankResultListener(OnPlankResultListener onPlankResultListener) {
        this.onPlankResultListener = onPlankResultListener;
    }

    public interface OnPlankResultListener {
        void onPlankResult(int insistTime, String time, String highestTime);
    }

    /**
     * Lets the host tell whether a timing round is running, for example before leaving the screen.
     */
    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }
}
