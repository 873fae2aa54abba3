/*
 * Shows a list of banners as a pseudo-infinite, auto-advancing image carousel and opens a
 * different screen depending on the tapped banner's type. initData stores the list and installs
 * ImageAdapter. When there are two or more banners it also jumps to a page in the middle and
 * starts a MyTask, which reposts itself on this view every AUTO_PLAY_TIME ms to advance one page.
 * Touch events pause the task on down, move or cancel and resume it on up, and startTask/stopTask
 * let the host do the same. ImageAdapter and OnImgClickListener both map a page index to a banner
 * with index % list size, so mList is state shared by all three inner classes.
 */
package com.ralneria.zz.widget.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralneria.zz.activity.SimpleWebViewActivity;
import com.ralneria.zz.activity.community.CommunityActivity;
import com.ralneria.zz.entity.Banner;
import com.ralneria.zz.entity.ChoiceHabit;
import com.ralneria.zz.entity.Quotation;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.events.auctionActivity.activity.AuctionApplyActivity;
import com.ralneria.zz.events.contractactivity.activity.ContractHomeActivity;
import com.ralneria.zz.events.doublehundredactivity.activity.DoubleWebViewActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTIntroductionActivity;
import com.ralneria.zz.events.payactivity.activity.PAYCommunityActivity;
import com.ralneria.zz.events.readactivity.activity.JoinReadActivity;
import com.ralneria.zz.events.spokenactivity.activity.JoinSpokenActivity;
import com.ralneria.zz.mine.setting.activity.Html5Activity;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 轮播图的viewPager，主要是给它加了个自动轮播功能
 */
public class CarouselViewPager extends ZZViewPager {

	/**
	 * Single auto-play runnable; it is replaced on each multi-banner initData so that only one
	 * timer posts at a time.
	 */
	private MyTask myTask;
	/**
	 * True for a null, empty or single-item list; onTouchEvent then leaves the task alone.
	 */
	private boolean mDontScroll;
	private List<Banner> mList;
	private Context mContext;

	public CarouselViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setScrollPriority(true);
	}
	public CarouselViewPager(Context context) {
		this(context, null);
	}

	public void initData(List<Banner> list) {
		mList = list;

		// The adapter is set before setCurrentItem so the pager has a count to jump into.
		setAdapter(new ImageAdapter());

		if (mList == null || mList.size() <= 1) {
			mDontScroll = true;
			setPagingEnabled(false);
		} else {
			// Example: with 3 banners the pager starts at page 600, and 600 % 3 = 0 shows the
			// first banner, leaving 600 pages to swipe back through.
			mDontScroll = false;
			setPagingEnabled(true);
			// 设置当前页为伪无限页中的一页，使前后都能滑动
			setCurrentItem((mList.size() * 200));

			// 先停止上一个task，否则会出现多个的效果
			if (myTask != null) {
				myTask.stop();
				myTask = null;
			}
			myTask = new MyTask();
			myTask.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only acts while a task exists for a multi-banner list; the event is passed to the
		// superclass in every case.
		if (!mDontScroll && myTask != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_CANCEL:
				myTask.stop();
				break;
			case MotionEvent.ACTION_UP:
				// start() does nothing if the task is already running, so a repeated UP does not
				// queue a second callback.
				myTask.start();
				break;
			case MotionEvent.ACTION_MOVE:
				// MOVE falls through to default, which only breaks.
				myTask.stop();
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void startTask() {
		// Does nothing before initData has created a task.
		if (myTask != null) {
			myTask.start();
		}
	}

	public void stopTask() {
		if (myTask != null) {
			myTask.stop();
		}
	}

	/**
	 * 无限，伪无限个imageView的adapter
	 */
	public class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Any non-empty list, even a single banner, gets Integer.MAX_VALUE pages, and
			// instantiateItem wraps each position with % size; a null or empty list gives zero
			// pages, so no page is created.
			return mList == null || mList.size() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getContext());
			// The listener receives the page position, but its onClick reads getCurrentItem()
			// instead.
			OnImgClickListener listener = new OnImgClickListener(position);
			imageView.setOnClickListener(listener);
			int actualListSize = mList.size();
			// Example: position 601 with 3 banners loads banner 601 % 3 = 1.
			String uriString = mList.get(position % actualListSize)
					.getBannerPicUrl();

			ImageLoader.loadImage(uriString, imageView);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are plain ImageViews built per position, so they are removed rather than
			// recycled.
			container.removeView((ImageView) object);
		}
	}

	// 用于自动轮播的task，每过四秒，播放下一帧
	public class MyTask implements Runnable {
		/**
		 * Delay in milliseconds, both before the first advance and between advances.
		 */
		private int AUTO_PLAY_TIME = 4000;
		/**
		 * Guards against double posting in start(), and stops run() from rescheduling after
		 * stop().
		 */
		private boolean has_auto_play;

		public MyTask() {
			has_auto_play = false;
		}

		public void start() {
			if (!has_auto_play) {
				has_auto_play = true;
				// Removing first keeps at most one pending post of this runnable.
				removeCallbacks(this);
				postDelayed(this, AUTO_PLAY_TIME);
			}
		}

		public void stop() {
			has_auto_play = false;
			removeCallbacks(this);
		}

		@Override
		public void run() {
			if (has_auto_play) {
				// Starting from size * 200, the index stays far below the Integer.MAX_VALUE page
				// count.
				setCurrentItem(getCurrentItem() + 1);
				// Reschedules itself, which keeps the loop running until stop() clears the flag.
				postDelayed(this, AUTO_PLAY_TIME);
			}
		}
	}

	/**
	 * 点击处理器
	 */
	public class OnImgClickListener implements OnClickListener {
		private int position;

		private OnImgClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int bannerType;

			// The banner comes from the page currently shown (getCurrentItem() % size), not from
			// the stored position; each case repeats this lookup.
			bannerType = mList.get(getCurrentItem() % mList.size())
					.getBannerType();
			// Types 1 to 12 each open their own screen; any other value shows a toast asking the
			// user to upgrade.
			switch (bannerType) {
			case 1:
				ChoiceHabit habit = mList
						.get(getCurrentItem() % mList.size()).getHabit();
				Intent intent = new Intent(getContext(), CommunityActivity.class);
				// The habit and quotations are passed as their toString() forms rather than as
				// objects.
				intent.putExtra("extra_lfe_style_habit_string", habit.toString());
				String imageUrl = mList.get(getCurrentItem() % mList.size())
						.getBannerPicUrl();
				intent.putExtra("extra_banner_url", imageUrl);
				
				List<Quotation> qList = mList.get(getCurrentItem() % mList.size()).getQuotations();
				// The quotation and user arrays are parallel: index i of both comes from the same
				// quotation.
				if (qList != null && qList.size() > 0) {
					String[] quotationStrings = new String[qList.size()];
					String[] userStrings = new String[qList.size()];
					for (int i = 0;i < quotationStrings.length;i++) {
						quotationStrings[i] = qList.get(i).toString();
						userStrings[i] = qList.get(i).getUser().toString();
					}
					intent.putExtra("extra_quotation_string", quotationStrings);
					intent.putExtra("extra_user_string", userStrings);
				}
				intent.putExtra("extra_from_type", 0);
				mContext.startActivity(intent);
				break;

			case 2:
				Intent intent1 = new Intent(getContext(), SimpleWebViewActivity.class);
				String url = mList.get(getCurrentItem() % mList.size()).getBannerUrl();
				intent1.putExtra("url_webview",url);
				
				String title = mList.get(getCurrentItem() % mList.size()).getBannerUrlTitle();
				// A missing title is normalised to an empty string so the extra is never null.
				title = TextUtils.isEmpty(title)?"":title;
				intent1.putExtra("url_title", title);
				
				String imageUrl1 = mList.get(getCurrentItem() % mList.size()).getBannerPicUrl();
				intent1.putExtra("url_image", imageUrl1);
				getContext().startActivity(intent1);
				break;
			case 3:
				Banner banner = mList.get(getCurrentItem() % mList.size());
				Intent intentFighting = new Intent(getContext(),
						ACTIntroductionActivity.class);
				int activityId = banner.getActivityId();
				intentFighting.putExtra("activity_id", activityId);
				getContext().startActivity(intentFighting);
				break;
			case 4:
			// Types 4 and 5 share the same handling.
			case 5:
				Banner bannerPay = mList.get(getCurrentItem() % mList.size());
				long waresId = bannerPay.getWaresId();
				Intent intentPay = new Intent(getContext(),
						PAYCommunityActivity.class);
				intentPay.putExtra("extra_share_image", bannerPay.getBannerPicUrl());
				intentPay.putExtra("extra_is_update_data", false);
				intentPay.putExtra("extra_wares_id", waresId);
				getContext().startActivity(intentPay);
				break;
			case 6:
				Banner bannerQD = mList.get(getCurrentItem() % mList.size());
				long mindNoteId = bannerQD.getMindNoteId();
				Intent intentQD = new Intent(getContext(),
						DoubleWebViewActivity.class);
				intentQD.putExtra("mind_note_id", mindNoteId);
				getContext().startActivity(intentQD);
				break;
			case 7:
				// 一起拍
				Banner bannerAuction = mList.get(getCurrentItem() % mList.size());
				String activity_home = bannerAuction.getActivityHome();
				int activity_id = bannerAuction.getActivityId();
				String activity_name = bannerAuction.getActivityName();
				int activity_status = bannerAuction.getActivityStatus();
				int join_activity = bannerAuction.getJoinActivity();
				
				Intent intentAuction = new Intent(mContext, AuctionApplyActivity.class);
				intentAuction.putExtra("activity_home", activity_home);
				// activity_id is put as a String here, while cases 3 and 8 put an int under the
				// same key.
				intentAuction.putExtra("activity_id", String.valueOf(activity_id));
				intentAuction.putExtra("activity_name", activity_name);
				intentAuction.putExtra("activity_status", activity_status);
				intentAuction.putExtra("join_activity", join_activity);
				mContext.startActivity(intentAuction);
				break;
			case 8:
				MobclickAgent.onEvent(getContext(), "READ_BANNER_CLICK");
				Banner bannerRead = mList.get(getCurrentItem() % mList.size());
				int activityIdRead = bannerRead.getActivityId();
				
				Intent intentRead = new Intent(mContext, JoinReadActivity.class);
				intentRead.putExtra("activity_id", activityIdRead);
				mContext.startActivity(intentRead);
				break;
			case 9:
				// 心灵记事入口
				Banner bannerMysterious = mList.get(getCurrentItem() % mList.size());
				Intent intentMysterious = new Intent(getContext(),
						DoubleWebViewActivity.class);
				// Same target screen and extra as type 6.
				intentMysterious.putExtra("mind_note_id", bannerMysterious.getMindNoteId());
				getContext().startActivity(intentMysterious);
				break;
			case 10:
				Banner bannerBang = mList.get(getCurrentItem() % mList.size());
				String url_bang = bannerBang.getBannerUrl();
				// Nothing opens when the banner URL is empty, but the analytics event below still
				// fires.
				if (!TextUtils.isEmpty(url_bang)) {
					Intent intent_bang = new Intent(getContext(), Html5Activity.class);
					StringBuilder sb = new StringBuilder();
					long currentTime = System.currentTimeMillis();
					// The suffix is the MD5 of the current time in milliseconds followed by the
					// Base64 form of the user's id; Base64.DEFAULT can end it with a newline.
					sb.append(Tool.md5(currentTime + ""));
					sb.append(new String(Base64.encode((ZZUser.getMe().getId()
							+ "").getBytes(), Base64.DEFAULT)));
					// URLs containing user/applogin get the suffix appended directly; others get
					// the user id appended as a user_id parameter.
					if (url_bang.contains("user/applogin")) {
						intent_bang.putExtra("url", url_bang + "" + sb.toString());
						intent_bang.putExtra("to_where", 9);
					} else {
						intent_bang.putExtra("url", url_bang + "&&user_id=" + ZZUser.getMe().getId());						intent_bang.putExtra("to_where", 10);
					}
					intent_bang.putExtra("title", bannerBang.getTitle());
					intent_bang.putExtra("to_where", 4);
					getContext().startActivity(intent_bang);
				}
				break;
			case 11:
				//Spoken活动
				MobclickAgent.onEvent(getContext(), "READ_BANNER_CLICK");
				Banner spokenBannerRead = mList.get(getCurrentItem() % mList.size());
				int spokenActivityIdRead = spokenBannerRead.getActivityId();
				
				Intent spokenIntentRead = new Intent(mContext, JoinSpokenActivity.class);
				spokenIntentRead.putExtra("activity_id", spokenActivityIdRead);
				mContext.startActivity(spokenIntentRead);
				break;
			case 12:
				//合同页面
				Intent intent_contract = new Intent(getContext(), ContractHomeActivity.class);
				getContext().startActivity(intent_contract);
				break;
			default:
				Toast.makeText(getContext(), "当前版本不支持该活动类型，请升级到最新版", Toast.LENGTH_SHORT).show();
				break;

			}

			// Logged after every tap whatever the type, including unsupported ones.
			MobclickAgent.onEvent(mContext, "VIEW_OPTION_BANNER_ALL",
					bannerType + "");
		}

	}

}
