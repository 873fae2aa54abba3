/*
 * Hosts two child list pages in a pager under a title banner, loads the activity's info from the
 * server and keeps a bottom footer button in step with it. addPages creates both children and
 * starts getActivityInfo; a parsed success posts MSG_GET_ACTIVITY_INFO_SUCC, and handleMessage
 * then refreshes both headers and decides the footer's text, background, clickability and
 * visibility. The footer slides down and back up through the single shared animator
 * translationDown, gated by status, top_y and isSending. analyzeIntent must run before
 * createTemplate and getActivityInfo because both read mHomePromote, and initOthers must create
 * the footer before handleMessage touches it.
 */
package com.ralneria.zz.events.fightingactivity.page;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTRecordActivity;
import com.ralneria.zz.events.fightingactivity.activity.ACTUserDetailActivity;
import com.ralneria.zz.events.fightingactivity.api.ACTAPI;
import com.ralneria.zz.events.fightingactivity.entity.ACTUniversity;
import com.ralneria.zz.events.fightingactivity.entity.ACTUserActivityInfo;
import com.ralneria.zz.events.fightingactivity.localstore.EnjoyPrizeStore;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.fightingactivity.widget.ACTMindNoteAdapter;
import com.ralneria.zz.events.fightingactivity.widget.JumpingBeans;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.uiframework.widget.TextViewDialog;
import com.ralneria.zz.util.Timestamp;
import com.ralneria.zz.util.Tool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class ACTCommunityPagerPage extends PagerPage {

	/**
	 * Added first, so it is pager index 0; its color type picks the footer background and only its
	 * send callbacks drive the footer text.
	 */
	private ACTCommunityNewPage mNewPage;
	private ACTCommunityHotPage mHotPage;
	/**
	 * Never null once analyzeIntent has run, since an empty instance replaces a missing extra.
	 */
	private HomePromote mHomePromote;
	/**
	 * Stays null until the first response whose parse succeeds; later failed requests leave the
	 * previous value in place, so the click handlers test it for null.
	 */
	private ACTUserActivityInfo mActivityInfo;
	public static final int MSG_GET_ACTIVITY_INFO_SUCC = 1;
	public static final String EXTRA_USER_IS_YOUKE = "extra_user_is_youke";
	/**
	 * When true the footer is never attached to the container and is kept GONE.
	 */
	private boolean mIsYouKe;
	private View mFooterView;
	private TextView mFooterText;
	private static final String TAG = ACTCommunityPagerPage.class.getSimpleName();
	/**
	 * The footer's top in its container, read once on first layout; it is 0 until then, and every
	 * slide is skipped while it is 0.
	 */
	private int top_y = 0;
	/**
	 * True between the start and end send callbacks of the first page; the scroll-driven slides
	 * are suppressed meanwhile.
	 */
	private boolean isSending = false;
	
	/**
	 * Values passed to onSendData; they are compared only there, so END sharing the value 1 with
	 * MSG_GET_ACTIVITY_INFO_SUCC does not clash. Any value other than START or END takes the
	 * failure branch.
	 */
	public static final int MSG_SEND_STATUS_START = 0;
	public static final int MSG_SEND_STATUS_END = 1;
	public static final int MSG_SEND_STATUS_FAIL = 2;
	private JumpingBeans jumpingBeans;
	/**
	 * One animator for every footer slide; its values and interpolator are rewritten before each
	 * start, and isStarted checks keep two slides from overlapping.
	 */
	private ObjectAnimator translationDown;
	private enum AnimationStatus{
		UP,DOWM
	}
	/**
	 * UP means the footer rests at top_y, DOWM means it was last sent 56 dp lower; the checks on
	 * it make the same request twice in a row do nothing.
	 */
	private AnimationStatus status = AnimationStatus.UP;
	 
	
	public ACTCommunityPagerPage(Context context) {
		super(context);
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		mHomePromote = (HomePromote) getIntent().getParcelableExtra("activity_data");
		if (mHomePromote == null) {
			mHomePromote = new HomePromote();			
		}
		mIsYouKe = getIntent().getBooleanExtra(EXTRA_USER_IS_YOUKE, false);
	}
	
	
	/**
	 * Fires an asynchronous request tagged with TAG. Only a parse with mFlag set posts the refresh
	 * message and may show the daily dialog; errors are ignored.
	 */
	public void getActivityInfo(){
		ACTAPI.getActivityInfo(mHomePromote.getActivityId(), new RequestResultListener() {
			@Override
			public void requestSuccess(String resultString) {
				mActivityInfo = ACTAPI.parseActivityInfo(resultString);
				if (mActivityInfo.mFlag) {
					sendMessageToPage(MSG_GET_ACTIVITY_INFO_SUCC);
					
					// The stored time is in milliseconds and is divided by 1000 before the day
					// check, so the dialog can appear at most once per calendar day.
					long time = EnjoyPrizeStore.getActivityTime();
					if (!Timestamp.isToDay(time/1000)) {
						if(mHomePromote.getActivityStatus() == 1 && mHomePromote.getJoinActivity() == 1){
							// The day is recorded before the user and expiry checks, so a day
							// where the dialog is then skipped still counts as shown.
							EnjoyPrizeStore.saveActivityTime(System.currentTimeMillis());
							if (mActivityInfo.getActUser() != null && mActivityInfo.getActUser().getIsExpire() == 0) {
								TextViewDialog dialog = new TextViewDialog(getContext());
								dialog.setContentText(mActivityInfo.getActActivity().getActivityDesc());
								dialog.setTitleText("今日任务");
								dialog.hideLeftBtn();
								dialog.setRightBtnText("我知道啦");
								dialog.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
									
									@Override
									public void onClick() {
										
									}
								});
								dialog.showWithAnimation(R.style.dialogWindowAnimTranslate);
							}
						}
						
					}
					
				}
			}
			
			@Override
			public void requestError(VolleyError error) {
			}
		}, TAG);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// Example: a signed-in user, activity status 1, not expired, isPublish 0 gives a visible,
		// clickable footer with the record text; isPublish 1 gives the finished text on a fixed
		// color and no clicks.
		if (msg.what == MSG_GET_ACTIVITY_INFO_SUCC) {
			mNewPage.updateHeader(mActivityInfo);
			mHotPage.updateHeader(mActivityInfo);
			
			if (mIsYouKe) {
				mFooterView.setVisibility(View.GONE);
				// For these users the banner's user image shows only when user info exists and
				// joinActivity is nonzero.
				if (mActivityInfo.getActUser() != null && mHomePromote.getJoinActivity() != 0) {
					((ACTTitleBannerTemplate) getTemplate()).setRightUserImgVisibility(View.VISIBLE);
				} else {
					((ACTTitleBannerTemplate) getTemplate()).setRightUserImgVisibility(View.GONE);
				}
			} else {
				if (mHomePromote.getActivityStatus() != 1) {
					mFooterView.setVisibility(View.GONE);
				} else {
					// Any expiry value other than 1 counts as active here, whereas the daily
					// dialog above requires exactly 0.
					if (mActivityInfo.getActUser() != null && mActivityInfo.getActUser().getIsExpire() != 1) {
						mFooterView.setVisibility(View.VISIBLE);
						if (mActivityInfo.getActUser().getIsPublish() == 0) {
							mFooterText.setText(getString(R.string.act_to_record));
							mFooterView.setClickable(true);
							mFooterView.setBackgroundResource(mNewPage.getColorType() == 1 ? R.drawable.act_introduct_bottom_left_selector : R.drawable.act_introduct_bottom_right_selector);
						} else {
							mFooterText.setText(getString(R.string.act_finish_record));
							mFooterView.setBackgroundResource(R.color.act_record_complete);
							mFooterView.setClickable(false);
						}
					} else {
						mFooterView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		if (mIsYouKe) {
			((ACTTitleBannerTemplate) getTemplate()).setRightUserImgVisibility(View.GONE);
		} else {
			((ACTTitleBannerTemplate) getTemplate()).setOnRightUserBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Does nothing until info has loaded. The university name is the first entry
					// when its id matches the user's, else the second; the catch lets a missing
					// user or a short list leave the fields unchanged and still open the screen.
					if (mActivityInfo != null) {
						try {
							mHomePromote.setActivityHome(mActivityInfo.getActActivity().getActivityTitle());
							if (mActivityInfo.getActUser().getUniversityId() == mActivityInfo.getActUniversities().get(0).getId()) {
								mHomePromote.setUniversityName(mActivityInfo.getActUniversities().get(0).getUniversityName());
							} else {
								mHomePromote.setUniversityName(mActivityInfo.getActUniversities().get(1).getUniversityName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						Intent intent = new Intent(getContext(), ACTUserDetailActivity.class);
						intent.putExtra("activity_data", mHomePromote);
						intent.putExtra("activity_color", mNewPage.getColorType());
						
						// Request code 1 is the one onActivityResult checks for the delete flag.
						getActivity().startActivityForResult(intent, 1);
					}
				}
			});
		}
		((ACTTitleBannerTemplate) getTemplate()).setOnRightMoreBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OfficialActivity activity = new OfficialActivity();
				activity.title = mHomePromote.getUrlTitle();
				// The score text is used only when exactly two universities are present; otherwise
				// a fixed slogan is shared.
				List<ACTUniversity> list = mActivityInfo != null ? mActivityInfo.getActUniversities() : null;
				if (list != null && list.size() == 2) {
					activity.text = "目前比分:" + list.get(0).getUniversityName() + list.get(0).getMindCount() + "vs" + list.get(1).getUniversityName() + list.get(1).getMindCount();
				} else {
					activity.text ="种子习惯，精彩活动，不容错过";
				}				
				// Page 0 shares the latest-notes path and any other page the hot-notes path, both
				// keyed by the activity id.
				activity.url = "http://api.app.example/v2.php" + (getCurrentPage() == 0? "/Activity/shareLastNotes?activity_id=" : "/Activity/shareHotNotes?activity_id=") + mHomePromote.getActivityId();
				activity.picture = mHomePromote.getActivityPic(); 
				ShareDialog mShareDialog = new ShareDialog(getContext(), activity, ShareDialog.SHARE_TYPE_SHARE_ACTIVITY);
				mShareDialog.show();
			}
		});
	}
	
	@Override
	protected void initOthers() {
		super.initOthers();
		// Inflated without a parent; it is attached to the container only for non-YouKe users.
		mFooterView = inflateView(R.layout.act_footer_community_pager, null);
		mFooterText = (TextView) mFooterView.findViewById(R.id.footer_tv_record);
		
		// top_y is still 0 here, which is why every start later resets the float values.
		translationDown = ObjectAnimator.ofFloat(mFooterView, "y", top_y,top_y+Tool.dip2px(56));
		translationDown.setInterpolator(new AccelerateInterpolator());
		translationDown.setDuration(400);
		translationDown.setRepeatCount(0);
		
		if (!mIsYouKe) {
			// Pinned to the bottom with a height of 56 dp, the same distance each slide moves it,
			// so a slide down shifts it by exactly its own height.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(56));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mFooterView.setLayoutParams(params);
			((ViewGroup)getContainerView()).addView(mFooterView);
			mFooterView.bringToFront();
			mFooterView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Re-checks isPublish because handleMessage may have changed it since the
					// touch listener ran.
					if (mActivityInfo.getActUser() != null && mActivityInfo.getActUser().getIsPublish() == 0) {
						startRecordActivity();
					}
				}
			});
			
			mFooterView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch, so clicks are blocked when there is no
					// user or the note is already published.
					return mActivityInfo.getActUser() == null || mActivityInfo.getActUser().getIsPublish() != 0;
				}
			});
			// Runs once: it records the laid-out top, unregisters itself, then hides the footer
			// until handleMessage shows it.
			mFooterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					top_y = mFooterView.getTop();
					mFooterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mFooterView.setVisibility(View.GONE);
				}
			});
			// INVISIBLE rather than GONE so the footer still takes part in layout and gets a top
			// position for the listener above to read.
			mFooterView.setVisibility(View.INVISIBLE);
		} else {
			mFooterView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void addPages() {
		mNewPage = new ACTCommunityNewPage(getContext());
		mHotPage = new ACTCommunityHotPage(getContext());
		
		addPage(mNewPage, "");
		addPage(mHotPage, "");
		
		// A limit of 2 keeps both children alive while switching.
		setOffScreenPageLimit(2);
		setOnViewPagerPaddingEnable(false);
		//初始化
		getActivityInfo();
		
		mNewPage.setOnDataChangeListener(new OnDataChangeListener() {
			
			@Override
			public void onSendData(int sendStatus) {
				// Start shows sending text with jumping dots; end stops the dots, clears isSending
				// and runs the slide with isAdd true, which marks the note published; any other
				// status restores the record text.
				if (sendStatus == MSG_SEND_STATUS_START) {
					mFooterText.setText("正在发送");
					jumpingBeans = JumpingBeans.with(mFooterText).appendJumpingDots().build();
					isSending = true;
				} else if (sendStatus == MSG_SEND_STATUS_END) {
					jumpingBeans.stopJumping();
					isSending = false;
					animationUpAndDown(true);

				} else {
					mFooterText.setText(getString(R.string.act_to_record));
				}
			}
			
			@Override
			public void onRefreshData() {
				getActivityInfo();
			}

			@Override
			public void onChangePage(final int page) {
				// The other page is given the current scroll position first, then the switch is
				// delayed 120 ms and the source page is scrolled back to top.
				mHotPage.setScrollY(mNewPage.getScrollY(mNewPage.getChildPosition()));
				mViewPager.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						setCurrentPage(page);
						mViewPager.removeCallbacks(this);
						mNewPage.moveToTop();
					}
				}, 120);
			}

		});
		
		
		mHotPage.setOnDataChangeListener(new OnDataChangeListener() {
			
			@Override
			public void onSendData(int sendStatus) {
				
			}
			
			@Override
			public void onRefreshData() {
				getActivityInfo();
			}
			
			@Override
			public void onChangePage(final int page) {
				mNewPage.setScrollY(mHotPage.getScrollY(mNewPage.getChildPosition()));
				mViewPager.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						setCurrentPage(page);
						mViewPager.removeCallbacks(this);
						mHotPage.moveToTop();
					}
				}, 120);
			}
		});
		
		
		// Scrolling up slides the footer down and scrolling down brings it back; both pages share
		// status, so the footer's position stays consistent across them.
		mNewPage.setOnSlidingListener(new BaseListView.OnSlidingListener() {
			
			@Override
			public void onSlidingUp() {
				if (!isSending && mFooterView.getVisibility() == View.VISIBLE && status == AnimationStatus.UP && top_y != 0 && !translationDown.isStarted()) {
					translationDown.setFloatValues(top_y,top_y+Tool.dip2px(56));
					status = AnimationStatus.DOWM;
					translationDown.setInterpolator(new AccelerateInterpolator());
					translationDown.start();
				}
			}
			
			@Override
			public void onSlidingDown() {
				if (!isSending && mFooterView.getVisibility() == View.VISIBLE && status == AnimationStatus.DOWM  && top_y != 0 && !translationDown.isStarted()) {
					translationDown.setFloatValues(top_y+Tool.dip2px(56), top_y);
					status = AnimationStatus.UP;
					translationDown.setInterpolator(new DecelerateInterpolator());
					translationDown.start();
				}
			}
		});
		
		mHotPage.setOnSlidingListener(new BaseListView.OnSlidingListener() {
			@Override
			public void onSlidingUp() {
				if (!isSending && mFooterView.getVisibility() == View.VISIBLE && status==AnimationStatus.UP  && top_y != 0 && !translationDown.isStarted()) {
					translationDown.setFloatValues(top_y,top_y+Tool.dip2px(56));
					status = AnimationStatus.DOWM;
					translationDown.setInterpolator(new AccelerateInterpolator());
					translationDown.start();
				}
			}
			
			@Override
			public void onSlidingDown() {
				if (!isSending && mFooterView.getVisibility() == View.VISIBLE && status==AnimationStatus.DOWM  && top_y != 0 && !translationDown.isStarted()) {
					translationDown.setFloatValues(top_y+Tool.dip2px(56), top_y);
					status = AnimationStatus.UP;
					translationDown.setInterpolator(new DecelerateInterpolator());
					translationDown.start();
				}
			}
		});
		
		
		// A deleted note runs the slide with isAdd false, marking the note unpublished and
		// lowering the counts.
		mNewPage.setOnDeleteNoteListener(new ACTMindNoteAdapter.OnDeleteNoteListener() {
			@Override
			public void showAddImgNoteBtn() {
				animationUpAndDown(false);
			}
		});
		
		mHotPage.setOnDeleteNoteListener(new ACTMindNoteAdapter.OnDeleteNoteListener() {
			@Override
			public void showAddImgNoteBtn() {
				animationUpAndDown(false);
			}
		});
	}
	
	
	/**
	 * Slides the footer down, updates local state at the end of that slide, posts the refresh
	 * message and slides back up. It acts only from UP with top_y known and no slide running;
	 * otherwise nothing changes, including the counts. Example: isAdd true with isPublish 0 ends
	 * with isPublish 1 and the footer redrawn as finished.
	 */
	private void animationUpAndDown(final boolean isAdd){
		if(status == AnimationStatus.UP && top_y != 0 && !translationDown.isStarted()){
			translationDown.setFloatValues(top_y,top_y+Tool.dip2px(56));
			status = AnimationStatus.DOWM;
			translationDown.setInterpolator(new AccelerateInterpolator());
			translationDown.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {						
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {						
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					if(mActivityInfo.getActUser() != null){
						ACTUniversity university = getUserUniversity();
						if (isAdd) {
							mActivityInfo.getActUser().setIsPublish(1);
							if (university != null) {
								university.addMindAndToday();
							}
						} else {
							mActivityInfo.getActUser().setIsPublish(0);
							if (university != null) {
								university.minusMindAndToday();
							}
						}
						
						sendMessageToPage(MSG_GET_ACTIVITY_INFO_SUCC);
						
						translationDown.setFloatValues(top_y+Tool.dip2px(56), top_y);
						status = AnimationStatus.UP;
						translationDown.setInterpolator(new DecelerateInterpolator());
						// Removing the listener before the return slide keeps its end from running
						// this update again.
						translationDown.removeAllListeners();
						translationDown.start();
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {						
				}
			});
			translationDown.start();
		}
	}

	/**
	 * Returns null for a null or empty list; the index is 0 on an id match with the first entry,
	 * else 1. Example: ids [5, 9] with user 9 give the second entry; ids [5] with user 9 give
	 * index 1, which is out of range, so null.
	 */
	private ACTUniversity getUserUniversity() {
		List<ACTUniversity> list = mActivityInfo.getActUniversities();
		if (list == null || list.isEmpty()) {
			return null;
		}
		int index = mActivityInfo.getActUser().getUniversityId() == list.get(0).getId() ? 0 : 1;
		return index < list.size() ? list.get(index) : null;
	}

	@Override
	public BaseTemplate createTemplate() {
		// The title comes from mHomePromote, so analyzeIntent must already have filled it.
		return new ACTTitleBannerTemplate(getContext(), mHomePromote.getUrlTitle());
	}
	
	protected void startRecordActivity(){
		Intent recordIntent = new Intent(getContext(), ACTRecordActivity.class);
		// The result for this request code is left to the superclass here; only code 1 is handled
		// below.
		getActivity().startActivityForResult(recordIntent, ACTRecordPage.RECORD_REQUEST_CODE);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the user-detail screen; a true "delete" extra takes the same path as deleting
		// a note in a list.
		if (requestCode == 1 && data != null) {
			boolean isDelete = data.getBooleanExtra("delete", false);
			if (isDelete) {
				animationUpAndDown(false);
			}
		}
		
	}
	
	
	/**
	 * Callbacks the child pages use: onSendData with the send status codes, onRefreshData to
	 * refetch the info, onChangePage to switch the pager to another index.
	 */
	public interface OnDataChangeListener{
		public void onSendData(int sendStatus);
		public void onRefreshData();
		public void onChangePage(int page);
	}
	
}
