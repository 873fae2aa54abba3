/*
 * Endless image carousel. ImageAdapter reports a huge page count and maps each position onto the
 * URL list by modulo, and MyTask advances one page every 4000 ms. initData chooses between looping
 * with auto-play for two or more images and a fixed single page. Touches pause auto-play until the
 * finger lifts.
 */
package com.ralneria.zz.events.payactivity.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralneria.zz.util.image.loader.ImageLoader;
import com.ralneria.zz.widget.view.ZZViewPager;

import java.util.List;

public class PAYCarouselViewPager extends ZZViewPager
{
	private MyTask myTask; // 自动轮播
	private List<String> mList;
	private boolean mDontScroll; // 只有一张图片时, 无需滚动
	private Context mContext;

	public PAYCarouselViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		setScrollPriority(true);
	}

	public PAYCarouselViewPager(Context context)
	{
		this(context, null);
	}

	/**
	 * Starting at size * 200 leaves many pages to swipe backward and lands on the first image:
	 * with 3 images the item is 600, and 600 % 3 is 0. A running task is stopped before a new one
	 * is posted, so the old task cannot keep advancing the pager.
	 */
	public void initData(List<String> list)
	{
		mList = list;
		setAdapter(new ImageAdapter());
		if (mList != null && mList.size() > 1)
		{
			setCurrentItem(mList.size() * 200);
			mDontScroll = false;
			setPagingEnabled(true);
			if (null != myTask)
			{
				myTask.stop();
				myTask = null;
			}
			myTask = new MyTask();
			myTask.start();
		}
		else
		{
			mDontScroll = true;
			setPagingEnabled(false);
			if (null != myTask)
			{
				myTask.stop();
				myTask = null;
			}
		}
	}

	/**
	 * 触摸时中止或恢复自动轮播
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		// Down, move and cancel pause auto-play; up restarts it. The event is always passed on to
		// the pager, so swiping still works.
		if (!mDontScroll && myTask != null)
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_CANCEL:
				myTask.stop();
				break;
			case MotionEvent.ACTION_UP:
				myTask.start();
				break;
			case MotionEvent.ACTION_MOVE:
				myTask.stop();
				break;
			default:
				break;

			}

		return super.onTouchEvent(event);
	}

	public void startTask()
	{
		if (null != myTask)
		{
			myTask.start();
		}
	}

	public void stopTask()
	{
		if (null != myTask)
		{
			myTask.stop();
		}
	}

	/**
	 * Posts itself through the pager's postDelayed. has_auto_play keeps start() from queueing a
	 * second copy. stop() clears the flag and removes any pending post.
	 */
	public class MyTask implements Runnable
	{
		private int AUTO_PLAY_TIME = 4000;
		private boolean has_auto_play = false; // 是否自动播放

		public void run()
		{// 让当前位置加一

			if (has_auto_play)
			{
				setCurrentItem(getCurrentItem() + 1);
				postDelayed(this, AUTO_PLAY_TIME);
			}
		}

		public void start()
		{
			if (!has_auto_play)
			{
				has_auto_play = true;
				removeCallbacks(this);
				postDelayed(this, AUTO_PLAY_TIME);
			}
		}

		public void stop()
		{
			has_auto_play = false;
			removeCallbacks(this);
		}

	}

	public class ImageAdapter extends PagerAdapter
	{

		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((ImageView) object);
		}

		@Override
		public int getCount()
		{
			// A null or empty list gives zero pages; otherwise Integer.MAX_VALUE makes the pager
			// effectively endless.
			return mList == null || mList.size() == 0 ? 0 : Integer.MAX_VALUE;
		}

		/**
		 * Builds a new ImageView for each position and loads it from the URL at position % size,
		 * stretched with FIT_XY. destroyItem removes it again.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(params);
			int size = mList.size();

			int pos = position % size;

			String picUrl = mList.get(pos);
			ImageLoader.loadImage(picUrl, imageView);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			container.addView(imageView);

			return imageView;
		}

		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
}
