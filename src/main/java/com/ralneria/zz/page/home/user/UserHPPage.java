/*
 * Shows a user's profile page: a header with avatar, badge, signature and habit, following and
 * follower counts, above a list of habit cards that each show up to three notes. The user comes
 * from the intent, or is the logged-in user when the intent has none, so analyzeIntent must run
 * before createListView calls refreshUserInfo. Habit data comes from a local page cache (own
 * profile only) and then from the network. Both paths go through setPageData, which calls
 * refreshListView to sort the list, toggle the empty view and redraw the header. On the own
 * profile the signature and avatar can be edited and uploaded; on another user's profile a chat
 * button slides out of view as the list scrolls.
 */
package com.ralneria.zz.page.home.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.activity.FriendsActivity;
import com.ralneria.zz.activity.MindDetailActivity;
import com.ralneria.zz.activity.PhotoEditorActivity;
import com.ralneria.zz.activity.PhotoUserEditorActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.chat.ChatActivity;
import com.ralneria.zz.db.option.PageJsonOption;
import com.ralneria.zz.entity.HabitPreview;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.entity.mindnote.MindNote;
import com.ralneria.zz.globaldao.MyHabitsPreviewDao;
import com.ralneria.zz.localstore.MyInfoStore;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.AsyncLoadListViewPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseDialog;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.EditTextDialog;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.PumpListener;
import com.ralneria.zz.page.PhotoEditorPage;
import com.ralneria.zz.page.PhotoUserEditorPage;
import com.ralneria.zz.page.home.mindfeeds.MindDetailPage;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Suppresses API-level lint warnings for the whole class.
 */
@SuppressLint("NewApi")
public class UserHPPage extends AsyncLoadListViewPage {

	/**
	 * Put by toFriendsPage into the intent that opens the friends screen, carrying the shown
	 * user's id.
	 */
	public static final String EXTRA_USER_ID = "extra_user_id";
	/**
	 * Read in analyzeIntent and parsed with ZZUser.fromString; without it the page shows the
	 * logged-in user.
	 */
	public static final String EXTRA_USER_STRING = "extra_user_string";
	private static final String TAG = UserHPPage.class.getSimpleName();
	/**
	 * Sent by the updateSignInfo callback and handled in handleMessage, so the header redraw and
	 * toast run on the page's message thread.
	 */
	private static final int MSG_SAVE_PROFILE_OK = 1;
	private static final int MSG_SAVE_PROFILE_FAILED = 2;
	/**
	 * Loaded once per class from the application context; the static block below gives both icons
	 * the same square bounds.
	 */
	private static final Drawable IC_MALE = ZZApplication.getContext().getResources().getDrawable(R.drawable.ic_gender_male_small);
	private static final Drawable IC_FEMALE = ZZApplication.getContext().getResources().getDrawable(R.drawable.ic_gender_female_small);

	static {
		// Each edge is 13dp converted to pixels by Tool.dip2px.
		int icSize = 13;
		IC_MALE.setBounds(0, 0, Tool.dip2px(icSize), Tool.dip2px(icSize));
		IC_FEMALE.setBounds(0, 0, Tool.dip2px(icSize), Tool.dip2px(icSize));
	}

	/**
	 * One rounded-corner background per note slot, built in initOthers from three note drawables;
	 * its length must match that array.
	 */
	private Drawable[] srcDrawables = new Drawable[3];
	/**
	 * Resting y of the chat button, taken at its first layout. The slide handlers ignore gestures
	 * while it is still 0.
	 */
	private float top_y;
	// View
	// //////////////////////////////////////////////////////////////////////////////////////////
	private View mHeaderView;
	/**
	 * Header view shown when there are no habits; created lazily in addListViewHeader and removed
	 * and nulled by hideUserEmptyView once data exists.
	 */
	private View mEmptyView;
	private ImageView mAvatar_auth_v;
	private View mAvatarView;
	private TextView mSignatureView;
	private TextView mHabbitsCountView;
	private TextView mFollowingCountView;
	private TextView mFollowerCountView;
	private View mHabbitsBtn;
	private View mFollowingBtn;
	private View mFollowerBtn;
	private RadioGroup mRgUh;
	private View mDivider;

	// Data
	// ////////////////////////////////////////////////////////////////////////////////////////
	private ZZUser mCurrentUser;
	/**
	 * Habit previews of the shown user. Null until the first load, sorted in place by
	 * refreshListView, and read directly by MyAdapter.
	 */
	private List<HabitPreview> mData;
	/**
	 * Edited avatar file returned by the photo editor; deleted and cleared after a successful
	 * upload.
	 */
	private File mNewAvatar;

	// out of view
	// //////////////////////////////////////////////////////////////////////////////////////
	private String mNewSignature;
	/**
	 * Shared by the signature and avatar uploads; created once in the constructor and reused.
	 */
	private LoadingDialog mLoadingDialog;
	/**
	 * Notified by setPageData each time a non-empty habit list is applied.
	 */
	private OnLDataRefreshListener mOnLDataRefreshListener;
	/**
	 * Floating chat button, created only when another user's profile is shown.
	 */
	private View mChatView;

	// 头部高度与头像初始位置，在布局完成时记录
	private int headerHeight = 0;
	/**
	 * headerHeight and mChildPosition stay 0 until the header's first real layout. getScrollY
	 * measures the avatar against mChildPosition, and the habit button scrolls by headerHeight.
	 */
	private int mChildPosition = 0;

	public UserHPPage(Context context) {
		super(context, true);
		mLoadingDialog = new LoadingDialog(getContext());

	}

	/**
	 * DOWM means the chat button has slid below its resting position; UP means it is visible.
	 */
	private enum AnimationStatus {
		UP, DOWM
	}

	// 聊天按钮当前的动画状态
	private AnimationStatus status = AnimationStatus.UP;

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		// Any extra string is parsed into a ZZUser; without one the shown user is the logged-in
		// account.
		mCurrentUser = getIntent().hasExtra(EXTRA_USER_STRING) ? ZZUser.fromString(getIntent()
				.getStringExtra(EXTRA_USER_STRING)) : ZZUser.getMe();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any upload message ends the wait, so the loading dialog closes before the message is
		// dispatched.
		mLoadingDialog.dismiss();
		switch (msg.what) {
		case MSG_SAVE_PROFILE_OK:
			if (mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			// The callback has already saved the new user as me, so refreshUserInfo picks up the
			// updated signature from ZZUser.getMe().
			refreshUserInfo();
			Tool.showToast(getString(R.string.save_user_profile_succeed));
			break;

		case MSG_SAVE_PROFILE_FAILED:
			if (mLoadingDialog != null && mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			// On failure the toast shows the server's mInfo text when one was passed.
			if (msg.obj != null)
				Tool.showToast(msg.obj.toString());
			break;
		}
	}

	/**
	 * Redraws every header field from mCurrentUser. It is called from createListView, onResume,
	 * refreshListView, handleMessage and the avatar upload callback, so it must tolerate running
	 * before any habit data exists.
	 */
	private void refreshUserInfo() {
		// Ids are compared rather than objects because mCurrentUser may be a separately parsed
		// copy of the logged-in user.
		if (ZZUser.getMe().getId() == mCurrentUser.getId()) {
			// Re-reading ZZUser.getMe() makes edits saved by the upload callbacks show up here.
			mCurrentUser = ZZUser.getMe();
			String sign = mCurrentUser.getSignature();
			if (TextUtils.isEmpty(sign)) {
				// An empty signature on the own profile shows a prompt that reads "Tap to edit
				// personal signature".
				setSignature("点击编辑个性签名");
			} else {
				setSignature(mCurrentUser.getSignature());
			}

			setOnSignatureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final EditTextDialog dialog = new EditTextDialog(getContext());
					// The dialog is pre-filled with the text currently displayed, which may be the
					// placeholder prompt.
					dialog.setDefaultText(getSignature()).setTitleText(R.string.signature)
							.setRightBtnClickListener(new BaseDialog.OnBtnClickListener() {
								@Override
								public void onClick() {

									String newSignature = dialog.getInputText();
									// An empty entry is rejected with a toast saying the signature
									// cannot be empty, and the dialog stays open.
									if (TextUtils.isEmpty(newSignature)) {
										Toast.makeText(getContext(), "签名不能为空", Toast.LENGTH_SHORT)
												.show();
										return;
									} else {
										boolean isChange = true;
										// Text equal to what is displayed sends no request; the
										// dialog is closed only by the upload callback.
										if (getSignature().equals(newSignature))
											isChange = false;
										// Stored in a field because updateSignInfo reads
										// mNewSignature rather than taking it as a parameter.
										mNewSignature = newSignature;
										if (isChange) {
											updateSignInfo(dialog);
										}
									}
								}
							}).show();
				}
			});
		} else {
			setSignature(mCurrentUser.getSignature());
		}

		// The big avatar is preferred and the small one is the fallback; the same choice is made
		// in the avatar click handler.
		String path = "";
		if (TextUtils.isEmpty(mCurrentUser.getAvatarBig())) {
			path = mCurrentUser.getAvatarSmall();
		} else {
			path = mCurrentUser.getAvatarBig();
		}
		loadAvatarImage(path);
		// The badge is always made visible. Type 2 users get the auth icon; other users get the
		// male icon for gender 1 and the female icon otherwise. The two listed ids get no new
		// image, so the view keeps whatever it showed before.
		setAvatarAuthVisibility(View.VISIBLE);

		if (mCurrentUser.getType() == 2) {
			setAvatarAuthImageResource(R.drawable.auth);
		} else if (mCurrentUser.getId() != 676501L && mCurrentUser.getId() != 676472L) {
			if (mCurrentUser.getGender() == 1) {
				setAvatarAuthImageResource(R.drawable.ic_gender_male_small);
			} else {
				setAvatarAuthImageResource(R.drawable.ic_gender_female_small);
			}
		}

		// Before any data loads the habit count shows 0; setPageData later overwrites it with the
		// real count.
		setHabitNum(mData != null ? mData.size() : 0);
		setFollowingNum(mCurrentUser.getFriendsCount());
		// Follower counts are shortened by truncating the leading digits: 9876 stays 9876, 12345
		// gives 12K, 123456 gives 123K, 1234567 gives 1M and 12345678 gives 12M. Above 99999999
		// count stays null and the view gets empty text.
		String count = null;
		int followerCount = mCurrentUser.getFansCount();
		if (followerCount < 10000) {
			count = String.valueOf(followerCount);
		} else if (followerCount >= 10000 && followerCount <= 99999) {
			count = getPartNum(followerCount, 2) + "K";
		} else if (followerCount >= 100000 && followerCount <= 999999) {
			count = getPartNum(followerCount, 3) + "K";
		} else if (followerCount >= 1000000 && followerCount <= 9999999) {
			count = getPartNum(followerCount, 1) + "M";
		} else if (followerCount >= 10000000 && followerCount <= 99999999) {
			count = getPartNum(followerCount, 2) + "M";
		}
		setFollowerNum(count);
	}

	/**
	 * Uploads mNewSignature for the logged-in user. A successful response is parsed under the user
	 * key, saved as me and cached as JSON, then MSG_SAVE_PROFILE_OK triggers the header redraw.
	 * The edit dialog is closed after any server reply, whether its flag is true or false.
	 */
	private void updateSignInfo(final EditTextDialog dialog) {
		mLoadingDialog.show();
		UserAPI.updateSignInfo(ZZUser.getMe().getId(), mNewSignature, new RequestResultListener() {

			@Override
			public void requestSuccess(String result) {
				DataBean dataBean = UserAPI.oParse(result, "user");
				if (dataBean.mFlag) {
					ZZUser user = new ZZUser((JSONObject) dataBean.mData);
					ZZUser.saveMe(user);
					MyInfoStore.saveMeJson(dataBean.mData.toString());
					sendMessageToPage(MSG_SAVE_PROFILE_OK);
				} else {
					sendMessageToPage(MSG_SAVE_PROFILE_FAILED, dataBean.mInfo);
				}
				dialog.dismiss();
			}

			@Override
			public void requestError(VolleyError error) {
				// A network error closes only the loading dialog, so the edit dialog stays open
				// with the typed text.
				mLoadingDialog.dismiss();
				Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
			}
		}, TAG);
	}

	// 获取habitlist的长度
	public int getHabitCount() {
		return mData == null ? 0 : mData.size();
	}

	/**
	 * 获取头像相对初始位置向上滚动的距离
	 */
	public int getScrollY() {
		// Returns how far the avatar has moved up from its recorded position. For example,
		// recorded at 300 and now at 180 gives 120; if it is at or below 300 the result is 0.
		int scrollY = 0;
		int[] location = new int[2];
		mAvatarView.getLocationOnScreen(location);
		if (location[1] - mChildPosition >= 0) {
			scrollY = 0;
		} else {
			scrollY = Math.abs(location[1] - mChildPosition);
		}
		return scrollY;
	}

	// 将列表滚动y的距离
	public void setScrollY(int y) {
		// A zero duration makes the scroll immediate instead of animated.
		getListView().smoothScrollBy(y, 0);
	}

	// 滚到顶部
	public void moveToTop() {
		// setSelection jumps straight to the first row, the header, without animating.
		getListView().setSelection(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawing on resume shows profile changes saved while another screen was in front.
		refreshUserInfo();
	}

	/**
	 * Returns the first digit characters of the decimal form, so (54321, 2) gives 54. The digit
	 * count must not exceed the number's length, or substring throws.
	 */
	public String getPartNum(int count, int digit) {
		return String.valueOf(count).substring(0, digit);
	}

	private void configFollowOpBtn() {
		// Only the following count is set here.
		setFollowingNum(mCurrentUser.getFriendsCount());
	}

	@Override
	public BaseListView createListView() {
		// Builds the header, adds it to the list and fills it once through refreshUserInfo, so the
		// header views exist before any setter below uses them.
		ListView view = (ListView) super.createListView();
		mHeaderView = createHeaderView();
		// 记录头部高度与头像初始位置
		ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				try {
					// The listener is removed only once the header has a non-zero height. Until
					// then every layout pass re-samples both the height and the avatar's screen y.
					headerHeight = mHeaderView.getHeight();
					int[] location = new int[2];
					mAvatarView.getLocationOnScreen(location);
					mChildPosition = location[1];
					if (headerHeight > 0) {
						mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The header becomes list position 0, which is why item clicks subtract the header count.
		view.addHeaderView(mHeaderView);
		refreshUserInfo();
		return (BaseListView) view;
	}

	/**
	 * Page 0 opens the following tab and page 1 the followers tab, matching the button wiring in
	 * initView.
	 */
	private void toFriendsPage(int page) {
		Intent intent = new Intent(getContext(), FriendsActivity.class);
		intent.putExtra("extra_init_page", page);
		intent.putExtra(EXTRA_USER_ID, mCurrentUser.getId());
		intent.putExtra("extra_user_name", mCurrentUser.getNickName());
		getContext().startActivity(intent);
	}

	@Override
	protected void initView() {
		super.initView();
		getListView().setVisibility(View.VISIBLE);
		setOnHabitBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 有数据时，列表滚动到头部下方
				// 没数据时不滚动
				if (mData != null && mData.size() > 0) {
					// 已经滚动过时先回到顶部
					if (getScrollY() > 5) {
						// If the list has scrolled more than 5px, it first jumps back to the top
						// so the next scroll by headerHeight lands just below the header. For
						// example, with a 600px header and 200px scrolled, it jumps to 0 and then
						// scrolls 600px over 400ms.
						getListView().setSelection(0);
					}
					getListView().smoothScrollBy(headerHeight, 400);
				}
			}
		});
		setOnFollowerBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toFriendsPage(1);
			}
		});
		setOnFollowingBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toFriendsPage(0);
			}
		});

		// A 4dp divider in the page background colour separates the habit cards.
		getListView().setDivider(new ColorDrawable(getColor(R.color.theme_page_bg_color)));
		getListView().setDividerHeight(Tool.dip2px(4));

		setOnAvatarClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String path = "";
				if (TextUtils.isEmpty(mCurrentUser.getAvatarBig())) {
					path = mCurrentUser.getAvatarSmall();
				} else {
					path = mCurrentUser.getAvatarBig();
				}
				if (TextUtils.isEmpty(path)) {
					Toast.makeText(getContext(), getString(R.string.view_not_img),
							Toast.LENGTH_SHORT).show();
				} else {
					// Your own avatar opens the editor, whose success result starts the upload in
					// onActivityResult. Other users' avatars open a view-only photo screen.
					if (mCurrentUser.getId() == ZZUser.getMe().getId()) {
						Intent intent = new Intent(getContext(), PhotoUserEditorActivity.class);
						intent.putExtra("extra_image_path", path);
						getActivity().startActivityForResult(intent, PhotoUserEditorPage.REQUEST_CODE);
					} else {
						Intent intent = new Intent(getContext(), PhotoEditorActivity.class);
						intent.putExtra("extra_image_type", PhotoEditorPage.TYPE_NO_EIDTOR);
						intent.putExtra("extra_image_path", path);
						getActivity().startActivityForResult(intent, PhotoEditorPage.REQUEST_CODE);
					}
					// The photo screen zooms in, and the outgoing screen has no exit animation.
					getActivity().overridePendingTransition(R.anim.zoom_in, 0);
				}
			}
		});
		// Sets the header divider to 2dp through setDividerHeight, which converts it to pixels.
		setDividerHeight(2);
	}

	@Override
	public void onInitedShow() {
		super.onInitedShow();
		// The flag is cleared by loadDataFromCache and set only after own non-empty data is
		// applied. While it is unset, the own profile forces a list refresh and a fresh load.
		if (!UserGuideStore.getHasUserRefresh()) {
			if (ZZUser.getMe().getId() == mCurrentUser.getId()) {
				refreshListView();
				reloadData();
			}
		}
	}

	@Override
	public BaseTemplate createTemplate() {
		return new BaseTemplate(getContext());
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count the header views first, so they are subtracted to get the
				// data index. Clicks on headers or footers give an index outside mData and are
				// ignored.
				int index = position - getListViewHeadersCount();
				if (mData != null && index >= 0 && index < mData.size()) {
					HabitPreview item = mData.get(index);
					if (item != null) {
						Intent intent = new Intent(getContext(), MindDetailActivity.class);
						intent.putExtra("extra_habit_id", item.getId());
						// The detail page opens in list-only style; a RESULT_CODE_BACK result is
						// handled in onActivityResult.
						intent.putExtra("extra_page_style", MindDetailPage.STYLE_LIST_ONLY);
						intent.putExtra("extra_target_user_id",
								mCurrentUser.getId());
						intent.putExtra("extra_habit_type", item.getStatus());
						getActivity().startActivityForResult(intent, MindDetailPage.REQUEST_CODE_OPEN);
						// The analytics event name tells apart viewing your own history from
						// viewing another user's.
						MobclickAgent
								.onEvent(
										getContext(),
										mCurrentUser.getId() == ZZUser.getMe().getId() ? "VIEW_MY_HISTORY_FROM_HP"
												: "VIEW_OTHERS_HISTORY_FROM_HP");
					}
				}
			}
		});

		// The own profile gets an 8dp spacer footer. Other profiles get the chat button plus a
		// 100dp footer, so the last card can scroll clear of the button.
		if (ZZUser.getMe().getId() == mCurrentUser.getId()) {
			TextView view = new TextView(getContext());
			view.setHeight(Tool.dip2px(8));
			getListView().addFooterView(view);
		} else {
			// If the container is not a ViewGroup, createChatView throws ClassCastException, which
			// is printed, and the page runs without a chat button.
			try {
				configFollowOpBtn();
				createChatView();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		// 这里是填充notes的背景
		int[] noteBackground = { R.drawable.usr_note_bg0, R.drawable.usr_note_bg1,
				R.drawable.usr_note_bg2 };
		// Each slot gets a rounded-corner copy of the matching note background, with corner
		// argument 0.
		for (int i = 0; i < srcDrawables.length; ++i)
			srcDrawables[i] = ImageUtil.clipToCornerDrawable(getContext(), noteBackground[i], true,
					0);
	}

	public void refreshSignature() {
		// The signature is refreshed only on the own profile, from the stored logged-in user.
		if (mCurrentUser.getId() == ZZUser.getMe().getId()) {
			setSignature(ZZUser.getMe().getSignature());
		}
	}

	@Override
	public BaseAdapter createListAdapter() {
		return new MyAdapter();
	}

	@Override
	protected void failedAndShowReload() {

		// If earlier data exists, from cache or a previous load, it stays on screen instead of the
		// reload UI; the list is made visible in both cases.
		if (mData != null) {
			refreshListView();
		} else {
			super.failedAndShowReload();
		}
		getListView().setVisibility(View.VISIBLE);
	}

	@Override
	public DataBean parseData(String data) {
		return HabitAPI.parseHabitListPreview(data);
	}

	@Override
	protected void loadDataFromCache() {
		super.loadDataFromCache();
		// Only the own profile has a cache. It reads slot 1 of PageJsonOption, the same slot
		// onDataLoadOKFromNet writes to.
		if (mCurrentUser.getId() == ZZUser.getMe().getId()) {
			// Clearing the flag first means onInitedShow forces a reload unless setPageData sets
			// the flag again with non-empty cached data.
			UserGuideStore.setHasUserRefresh(false);
			DataBean dataBean = null;
			String s = PageJsonOption.getInstance().find(1);
			if (!TextUtils.isEmpty(s))
				dataBean = HabitAPI.parseHabitListPreview(s);
			if (dataBean != null) {
				try {
					// If applying the cached payload throws, the exception is printed and the
					// network load is left to fill the page.
					onDataLoadOKFromCache(dataBean.mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDataLoadOKFromCache(Object res) {
		super.onDataLoadOKFromCache(res);
		setPageData(res);
	}

	@Override
	// 加载网络数据
	public void loadDataFromNet() {
		super.loadDataFromNet();
		// The result goes to the base class's mLoadResultListener, which leads to parseData and
		// then onDataLoadOKFromNet.
		HabitAPI.getHabitListPreview(mCurrentUser.getId(), 3, mLoadResultListener,
				TAG);
	}

	@Override
	public void onDataLoadOKFromNet(DataBean dataBean) {
		super.onDataLoadOKFromNet(dataBean);
		// Only successful results for the own profile are written to cache slot 1, so
		// loadDataFromCache can show them on the next visit.
		if (dataBean != null && dataBean.mFlag && ZZUser.getMe().getId() == mCurrentUser.getId()) {
			PageJsonOption.getInstance().save(dataBean.json, 1);
		}
		setPageData(dataBean.mData);
	}

	/**
	 * Null data keeps the previous mData. An empty list replaces mData but skips the count, flag,
	 * dao and listener updates. Both cases end in refreshListView, which shows the empty view and
	 * redraws the header.
	 */
	private void setPageData(Object data) {
		if (data != null) {
			// The parser must yield a List of HabitPreview; the cast is unchecked.
			mData = (List<HabitPreview>) data;
			if (mData != null && mData.size() > 0) {
				setHabitNum(mData.size());
				getLoadingBar().setVisibility(View.GONE);
				// 只有登陆本人的时候才需要存储本人
				if (ZZUser.getMe().getId() == mCurrentUser.getId()) {
					// Only the logged-in user's own list goes into the app-wide habit preview dao.
					getHabitPreviewDao().setData(mData);
					UserGuideStore.setHasUserRefresh(true);
				}
				if (mOnLDataRefreshListener != null)
					mOnLDataRefreshListener.onLDataRefresh();
			}
		}
		refreshListView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void addListViewHeader() {
		super.addListViewHeader();
		// The empty-state header is inflated and added once, then hidden; refreshListView shows it
		// when there is no data.
		if (mEmptyView == null) {
			mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null);
			ImageView mImgIcon = (ImageView) mEmptyView.findViewById(R.id.img_empty_icon);
			TextView mDescribeText = (TextView) mEmptyView.findViewById(R.id.tv_empty_describe);
			mImgIcon.setVisibility(View.GONE);
			mEmptyView.setPadding(0, Tool.dip2px(130), 0, Tool.dip2px(50));
			mImgIcon.setBackgroundResource(R.drawable.empty_nohistory);
			mDescribeText.setText(getString(R.string.empty_no_habit_history));
			mDescribeText.setTextSize(13.2f);
			mEmptyView.setClickable(false);
			getListView().addHeaderView(mEmptyView);
		}
		mEmptyView.setVisibility(View.GONE);
	}

	private void showUserEmptyView() {
		if (mEmptyView != null)
			mEmptyView.setVisibility(View.VISIBLE);
	}

	private void hideUserEmptyView() {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.GONE);
			// After removal the field is null, so a later empty state shows no empty view unless
			// addListViewHeader runs again.
			getListView().removeHeaderView(mEmptyView);
			mEmptyView = null;
		}
	}

	@Override
	public void refreshListView() {
		super.refreshListView();
		if (mData != null && mData.size() > 0) {
			hideUserEmptyView();
			// Sorts mData in place by ascending status. Collections.sort is stable, so items with
			// equal status keep their order; for example, statuses 3, 1, 2 become 1, 2, 3.
			Collections.sort(mData, new Comparator<HabitPreview>() {

				@Override
				public int compare(HabitPreview lhs, HabitPreview rhs) {
					return lhs.getStatus() < rhs.getStatus() ? -1 : (lhs.getStatus() == rhs
							.getStatus() ? 0 : 1);
				}
			});
		} else {
			showUserEmptyView();
		}
		// The header is redrawn on every refresh so the habit count follows mData.
		refreshUserInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == MindDetailPage.REQUEST_CODE_OPEN
				&& resultCode == MindDetailPage.RESULT_CODE_BACK) {
			// The habit returned from the detail page gets status 2 and a hangup time of now in
			// seconds, and the list is re-sorted. For example, a status 1 item moves after the
			// remaining status 1 items.
			long habitId = data.getLongExtra("extra_habit_id", -1L);
			for (int i = 0; i < mData.size(); i++) {
				if (mData.get(i).getId() == habitId) {
					mData.get(i).setStatus(2);
					mData.get(i).setHangupTime(System.currentTimeMillis() / 1000);
					refreshListView();
					break;
				}
			}

		}

		if (requestCode == PhotoUserEditorPage.REQUEST_CODE
				&& resultCode == PhotoUserEditorPage.RESULT_CODE_SUCC) {

			// If the editor returns no path, mNewAvatar keeps any earlier file.
			String path = data.getStringExtra("extra_image_path");
			if (!TextUtils.isEmpty(path)) {
				mNewAvatar = new File(path);
			}

			if (mNewAvatar != null && mNewAvatar.exists()) {
				UserAPI.updateAvatarInfo(ZZUser.getMe().getId(), mNewAvatar,
						new RequestResultListener() {

							@Override
							public void requestSuccess(String result) {
								DataBean dataBean = UserAPI.oParse(result, "user");
								// On success the new user is saved as me, the JSON is cached, and
								// the temporary avatar file is deleted before the header is
								// redrawn.
								if (dataBean.mFlag) {
									ZZUser user = new ZZUser((JSONObject) dataBean.mData);
									ZZUser.saveMe(user);
									MyInfoStore.saveMeJson(dataBean.mData.toString());
									if (mNewAvatar != null && mNewAvatar.exists()) {
										mNewAvatar.delete();
										mNewAvatar = null;
									}
									refreshUserInfo();
									Tool.showToast(getString(R.string.save_user_profile_succeed));
								}
								// The loading dialog closes after any server reply, whether or not
								// the flag is set.
								if (mLoadingDialog.isShowing())
									mLoadingDialog.dismiss();
							}

							@Override
							public void requestError(VolleyError error) {
								mLoadingDialog.dismiss();
								Tool.showToast(VolleyErrorHelper.getMessage(error, mContext));
							}
						}, TAG);
				// The loading dialog is shown after the request has been queued.
				mLoadingDialog.show();
			}
		}
	}

	public MyHabitsPreviewDao getHabitPreviewDao() {
		return getApplication().getMyHabitsPreviewDao();
	}

	/**
	 * Adds a 60dp chat button centred at the bottom, 20dp above the edge, in front of the
	 * container. One animator moves it 85dp down when the list slides up and back when it slides
	 * down. The status field and the isStarted check keep two slides from running at once.
	 */
	private void createChatView() {
		// 创建聊天按钮view
		mChatView = new View(getContext());
		// The button is a plain View with a background drawable; taps are handled by the touch
		// listener below.
		mChatView.setBackgroundResource(R.drawable.user_to_chat);
		// 属性
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Tool.dip2px(60),
				Tool.dip2px(60));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, 0, 0, Tool.dip2px(20));
		mChatView.setLayoutParams(params);
		((ViewGroup) getContainerView()).addView(mChatView);
		mChatView.bringToFront();// 放到最前面

		// 上抬 下落动画
		final ObjectAnimator translationDown = ObjectAnimator.ofFloat(mChatView, "y", new float[] {
				top_y, top_y + Tool.dip2px(85) });
		// The animator is built while top_y is still 0, so both slide handlers reset its values
		// before each start.
		translationDown.setInterpolator(new AccelerateInterpolator());
		translationDown.setDuration(400);
		translationDown.setRepeatCount(0);

		// Records the button's resting top once, after its first layout, then removes the
		// listener.
		mChatView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						top_y = mChatView.getTop();
						mChatView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

		// 动画
		getListView().setOnSlidingListener(new BaseListView.OnSlidingListener() {
			@Override
			public void onSlidingUp() {
				// A top_y of 0 means the first layout has not happened yet, so the slide is
				// skipped.
				if (status == AnimationStatus.UP && top_y != 0 && !translationDown.isStarted()) {
					// 下移隐藏
					translationDown.setFloatValues(top_y, top_y + Tool.dip2px(85));
					status = AnimationStatus.DOWM;
					translationDown.setInterpolator(new AccelerateInterpolator());
					translationDown.start();
				}
			}

			@Override
			public void onSlidingDown() {
				// Slides back only from the hidden state, with a decelerating curve instead of the
				// accelerating one used for hiding.
				if (status == AnimationStatus.DOWM && top_y != 0 && !translationDown.isStarted()) {
					// 上移显示
					translationDown.setFloatValues(top_y + Tool.dip2px(85), top_y);
					status = AnimationStatus.UP;
					translationDown.setInterpolator(new DecelerateInterpolator());
					translationDown.start();
				}
			}
		}, true);

		// 为view设置点击监听器
		mChatView.setOnTouchListener(new PumpListener(0.9f, 200, new OvershootInterpolator(5), true) {
			// Touch feedback presses the button to 0.9 scale over 200ms with an overshoot. When it
			// finishes, the chat screen opens with the shown user serialized as a string.
			@Override
			public void onPumpFinish() {
				Intent intent = new Intent(UserHPPage.this.getActivity(), ChatActivity.class);
				intent.putExtra("extra_friend_string", mCurrentUser.toString());
				UserHPPage.this.getContext().startActivity(intent);
			}
		});

		// A 100dp footer lets the last card scroll above the floating button.
		TextView view = new TextView(getContext());
		view.setHeight(Tool.dip2px(100));
		getListView().addFooterView(view);
	}

	/**
	 * Holds one card's views; the three note arrays are index-aligned by slot.
	 */
	private final class ViewHolder {
		public TextView[] mNotes;
		public TextView[] mDays;
		public TextView mHabitName;
		public TextView mLastTime;
		public View mNotesGroup;
		public RelativeLayout[] mLayout;
		public TextView mHabitSave;
	}

	/**
	 * Reads mData directly, so any in-place sort or status change shows on the next refresh. Item
	 * ids are the items' hash codes.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public HabitPreview getItem(int index) {
			return mData.get(index);
		}

		@Override
		public long getItemId(int index) {
			return getItem(index).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views without a holder tag are inflated fresh rather than reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflateView(R.layout.lvi_habit_gallery, null);
				holder = new ViewHolder();
				holder.mNotes = new TextView[3];
				holder.mLayout = new RelativeLayout[3];
				holder.mDays = new TextView[3];
				holder.mHabitName = (TextView) convertView.findViewById(R.id.habit_name);
				holder.mLastTime = (TextView) convertView.findViewById(R.id.last_time);
				holder.mHabitSave = (TextView) convertView.findViewById(R.id.user_habit_save);
				holder.mNotesGroup = convertView.findViewById(R.id.notes_group);

				holder.mLayout[0] = (RelativeLayout) convertView.findViewById(R.id.notelayout0);
				holder.mLayout[1] = (RelativeLayout) convertView.findViewById(R.id.notelayout1);
				holder.mLayout[2] = (RelativeLayout) convertView.findViewById(R.id.notelayout2);
				holder.mNotes[0] = (TextView) convertView.findViewById(R.id.note0);
				holder.mNotes[1] = (TextView) convertView.findViewById(R.id.note1);
				holder.mNotes[2] = (TextView) convertView.findViewById(R.id.note2);
				holder.mDays[0] = (TextView) convertView.findViewById(R.id.date0);
				holder.mDays[1] = (TextView) convertView.findViewById(R.id.date1);
				holder.mDays[2] = (TextView) convertView.findViewById(R.id.date2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HabitPreview item = getItem(position);
			holder.mHabitName.setText(item.getName());
			holder.mLastTime.setText(timeToString(item.getJoningTime(), item.getHangupTime(),
					item.getCheckinTimes()));
			// Only status 3 shows the save label.
			if (item.getStatus() == 3) {
				holder.mHabitSave.setVisibility(View.VISIBLE);
			} else {
				holder.mHabitSave.setVisibility(View.GONE);
			}

			// Without notes, the whole note group is hidden.
			List<MindNote> notes = item.getNotes();
			if (notes != null && !notes.isEmpty()) {
				holder.mNotesGroup.setVisibility(View.VISIBLE);
				// All three slots are reset first, then filled from notes by index. A note with a
				// picture loads it into the slot background and hides the text. A text note shows
				// the text with smileys and a dated line. Slots past the note count become
				// INVISIBLE and keep their space; for example, with two notes slot 2 is blank.
				for (int i = 0; i < 3; ++i) {
					holder.mLayout[i].setBackgroundColor(getColor(R.color.bg_user_habit_color));
					holder.mNotes[i].setText("");
					holder.mDays[i].setText("");
					if (notes.size() > i) {
						holder.mLayout[i].setVisibility(View.VISIBLE);
						MindNote mindNote = notes.get(i);
						if (TextUtils.isEmpty(mindNote.getPicSmall()) == false) {
							// The clip width is the screen width minus 35dp, split into three; the
							// height is 110dp.
							ImageLoader.loadImage(mindNote.getPicSmall(), holder.mLayout[i],
									new ImageUtil.ClipRect((Tool.getScreenW() - Tool.dip2px(35)) / 3, Tool.dip2px(110)),
									false, false);
							holder.mNotes[i].setText("");
							holder.mNotes[i].setVisibility(View.GONE);
							holder.mDays[i].setVisibility(View.GONE);
						} else {
							holder.mNotes[i].setBackgroundColor(getColor(R.color.bg_user_habit_color));
							holder.mDays[i].setBackgroundColor(getColor(R.color.bg_user_habit_color));
							if (!TextUtils.isEmpty(mindNote.getNote())) {
								holder.mNotes[i].setVisibility(View.VISIBLE);
								holder.mNotes[i].setText(SmileyParser.replace(mindNote.getNote(),
										holder.mNotes[i].getTextSize() / 1.15f));
								holder.mDays[i].setVisibility(View.VISIBLE);
								// The date line is wrapped in dashes, as in - date -.
								holder.mDays[i].setText("- "
										+ ZZTool.timeFmtFromSecByDot(mindNote.getAddTime()) + " -");
							} else {
								holder.mNotes[i].setText("");
								holder.mNotes[i].setVisibility(View.GONE);
								holder.mDays[i].setVisibility(View.GONE);
							}
						}
					} else {
						holder.mLayout[i].setVisibility(View.INVISIBLE);
						holder.mNotes[i].setVisibility(View.GONE);
						holder.mDays[i].setVisibility(View.GONE);
					}
				}
			} else {
				holder.mNotesGroup.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Builds start- end followed by Chinese for "persisted N days in total", with both times
		 * formatted from seconds.
		 */
		private String timeToString(long bT, long eT, int d) {
			return ZZTool.timeFmtFromSecByNull(bT) + "- " + ZZTool.timeFmtFromSecByNull(eT)
					+ " 共坚持" + d + "天";
		}
	}

	/** 个人中心header页面 **/
	protected View createHeaderView() {
		// Binds every header field. The setters below do nothing, or throw, until this has run.
		// The habit tab is checked first.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.header_userhp_page1, null);
		mAvatarView = view.findViewById(R.id.avatar);
		mAvatar_auth_v = (ImageView) view.findViewById(R.id.avatar_auth_type);
		mSignatureView = (TextView) view.findViewById(R.id.signature);
		mHabbitsCountView = (TextView) view.findViewById(R.id.uh_habbits_count);
		mFollowingCountView = (TextView) view.findViewById(R.id.following_count);
		mFollowerCountView = (TextView) view.findViewById(R.id.follower_count);
		mHabbitsBtn = view.findViewById(R.id.uh_habbits_btn);
		mFollowingBtn = view.findViewById(R.id.following_btn);
		mFollowerBtn = view.findViewById(R.id.follower_btn);
		mDivider = view.findViewById(R.id.divider);
		mRgUh = (RadioGroup) view.findViewById(R.id.rg_uh);
		mRgUh.check(R.id.rb_habit);
		return view;
	}

	/**
	 * 0 checks the habit tab; any other value checks the time tab.
	 */
	public void setCurrentChecked(int checkedId) {
		if (checkedId == 0) {
			mRgUh.check(R.id.rb_habit);
		} else {
			mRgUh.check(R.id.rb_time);
		}
	}

	public void setDividerVisibility(int visibility) {
		mDivider.setVisibility(visibility);
	}

	/**
	 * The height is in dp and converted to pixels; the divider must sit in a RelativeLayout for
	 * the cast to hold.
	 */
	public void setDividerHeight(int height) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDivider
				.getLayoutParams();
		params.height = Tool.dip2px(height);
		mDivider.setLayoutParams(params);
	}

	public void setAvatarAuthImageResource(int resId) {
		mAvatar_auth_v.setImageResource(resId);
	}

	public void loadAvatarImage(String url) {
		// The avatar is clipped to an 80dp square.
		ImageLoader.loadImage(url, mAvatarView, new ImageUtil.ClipRect(Tool.dip2px(80),
				Tool.dip2px(80)), true);
	}

	public void setFollowingNum(int num) {
		mFollowingCountView.setText(num + "");
	}

	public void setFollowerNum(int num) {
		mFollowerCountView.setText(num + "");
	}

	public void setFollowerNum(String num) {
		mFollowerCountView.setText(num);
	}

	public void setHabitNum(int num) {
		mHabbitsCountView.setText(num + "");
	}

	public void setSignature(String signature) {
		// A literal backslash-n from the server is turned into a real line break.
		mSignatureView.setText(signature.replace("\\n", "\n"));

	}

	public String getSignature() {
		// Returns empty text before the header is built.
		if (mSignatureView == null)
			return "";
		return mSignatureView.getText().toString();
	}

	public void setAvatarAuthVisibility(int visibility) {
		mAvatar_auth_v.setVisibility(visibility);
	}

	/**
	 * These listener setters are no-ops before createHeaderView has bound their views.
	 */
	public void setOnSignatureClickListener(View.OnClickListener listener) {
		if (mSignatureView != null) {
			mSignatureView.setOnClickListener(listener);
		}
	}

	public void setOnAvatarClickListener(View.OnClickListener listener) {
		if (mAvatarView != null) {
			mAvatarView.setOnClickListener(listener);
		}
	}

	public void setOnHabitBtnClickListener(View.OnClickListener listener) {
		if (mHabbitsBtn != null) {
			mHabbitsBtn.setOnClickListener(listener);
		}
	}

	public void setOnFollowerBtnClickListener(View.OnClickListener listener) {
		if (mFollowerBtn != null) {
			mFollowerBtn.setOnClickListener(listener);
		}
	}

	public void setOnFollowingBtnClickListener(View.OnClickListener listener) {
		if (mFollowingBtn != null) {
			mFollowingBtn.setOnClickListener(listener);
		}
	}

	public void setOnUhClickListener(View.OnClickListener listener) {
		if (mRgUh != null) {
			mRgUh.setOnClickListener(listener);
		}
	}

	/**
	 * Only one refresh listener is kept; a new one replaces the old.
	 */
	public void setOnLDataRefreshListener(OnLDataRefreshListener listener) {
		mOnLDataRefreshListener = listener;
	}

	/**
	 * Called by setPageData each time a non-empty habit list is applied.
	 */
	public interface OnLDataRefreshListener {

		public void onLDataRefresh();

	}
}
