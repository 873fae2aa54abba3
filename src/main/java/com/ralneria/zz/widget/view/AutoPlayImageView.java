/*
 * Crossfades its background through an array of drawable resources. A self-rescheduling task fades
 * the view out every three seconds, and when the fade ends it swaps to the next image and fades
 * back in. The shared index tracks the shown image: in loop mode it wraps to the start, otherwise
 * playback stops on the last image. setData and setCircle configure the view, and startTask begins
 * playback.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ralneria.zz.R;

public class AutoPlayImageView extends ImageView {
	/**索引**/
	private int index = 0;
	private MyTask myTask;
	private boolean isCircle;
	private Integer[] imgs = { R.drawable.login_1,
                                R.drawable.login_2, R.drawable.login_3, R.drawable.login_4,
			                    R.drawable.login_5, R.drawable.login_6, R.drawable.login_7,
			                    R.drawable.login_8, R.drawable.login_9};
	

	public AutoPlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AutoPlayImageView(Context context) {
		this(context, null);
	}

	public AutoPlayImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Shows the image at the current index directly, with no fade.
	 */
	private void init() {
		if (imgs != null && imgs.length > 0) {
			setBackgroundResource(imgs[index]);
		}
	}

	public AutoPlayImageView setData(Integer[] imgs) {
		this.imgs = imgs;
		if (imgs != null && imgs.length > 0) {
			init();
		}
		return this;
	}

	public AutoPlayImageView setCircle(boolean isCircle) {
		this.isCircle = isCircle;
		return this;
	}

	public class MyTask implements Runnable {
		private final static long AUTO_PLAY_TIME = 3000;

		public void run() {
			// Stops rescheduling once the last image is showing and looping is off, e.g. index 8
			// of 9 images with isCircle false ends the cycle. Otherwise it fades out and queues
			// the next run.
			if (!(index == imgs.length - 1 && !isCircle)) {
				disappearAnim();
				postDelayed(this, AUTO_PLAY_TIME);
			}
		}

		/**
		 * Clears any pending run of this same Runnable first, so repeated start calls never queue
		 * it twice.
		 */
		public void start() {
			removeCallbacks(this);
			postDelayed(this, AUTO_PLAY_TIME);
		}

		public void stop() {
			removeCallbacks(this);
		}
	}

	/**
	 * The old task's callback must be removed with that same instance before it is replaced,
	 * because removeCallbacks matches by Runnable.
	 */
	public void startTask() {
		if (myTask != null) {
			removeCallbacks(myTask);
			myTask = null;
		}
		myTask = new MyTask();
		myTask.start();
	}

	/**
	 * 淡出的方式消失
	 */
	private void disappearAnim() {
		// 透明度从1~0，参数为播放时长,毫秒
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		// An 830 ms fade out plus an 830 ms fade in take 1660 ms, which fits inside the 3000 ms
		// period, so fades never overlap.
		anim.setDuration(830);
		anim.setFillAfter(true);
		startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The index advances only after the fade-out finishes, so the image swap happens
				// while the view is transparent.
				setBackgroundResource(imgs[++index]);
				showAnim();
				// In loop mode the index is set to -1 right after the last image is shown, so the
				// next ++index lands on 0. E.g. with 9 images, index 8 is shown, index becomes -1,
				// and the next fade shows imgs[0].
				if (isCircle && index == imgs.length-1) {
					index = -1;
				}
			}
		});
	}

	/**
	 * 淡入的方式显现
	 */
	private void showAnim() {
		// 透明度从0~1，参数为播放时长,毫秒
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(830);
		anim.setFillAfter(true);
		startAnimation(anim);
	}
}
