/*
 * Shows one habit's community feed as a two-page pager holding a chosen page and a newest page,
 * built from the habit passed in the launching intent. analyzeIntent builds the shared current
 * habit, which then feeds the title template, both child pages, the share dialog and the join
 * request, so it must run before the other setup steps. The source type from the intent sets the
 * page order, the title-bar buttons and which analytics event is sent. When the user has not
 * joined the habit, a join bar is shown; a successful join updates the local habit store, may open
 * reminder setup, and finishes the activity.
 */
package com.ralneria.zz.page.community;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.activity.HabitDarenActivity;
import com.ralneria.zz.activity.habit.ReminderSetActivity;
import com.ralneria.zz.api.HabitAPI;
import com.ralneria.zz.entity.ChoiceHabit;
import com.ralneria.zz.entity.JoinHabit;
import com.ralneria.zz.entity.MyHabit;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.networks.VolleyErrorHelper;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.LoadingDialog;
import com.ralneria.zz.uiframework.widget.OnDoubleTouchListener;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.widget.view.PagerHeaderView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class CommunityPagerPage extends PagerPage implements View.OnClickListener {

	private static final String TAG = CommunityPagerPage.class.getSimpleName();

	/**
	 * Intent keys; the hot-habit and life-style strings are the two sources for the current habit,
	 * and the type key picks the layout.
	 */
	public static final String EXTRA_HABIT = "extra_habit";
	public static final String EXTRA_HOTHABIT_STRING = "extra_habit_string";
	public static final String EXTRA_QUOTATION_STRING = "extra_quotation_string";
	public static final String EXTRA_USER_STRING = "extra_user_string";
	public static final String EXTRA_LFE_STYLE_HABIT_STRING = "extra_lfe_style_habit_string";
	public static final String EXTRA_FROM_TYPE = "extra_from_type";
	public static final String EXTRA_BANNER_URL = "extra_banner_url";

	/**
	 * Source types. Chosen and banner put the chosen page first; others puts the newest page first
	 * and may show the join bar.
	 */
	public static final int TYPE_FROM_CHOSEN = 1;
	public static final int TYPE_FROM_OTHERS = 2;
	public static final int TYRE_FROM_BANNER = 0;

	/**
	 * REQUEST_CODE_OPEN starts reminder setup after a join, and RESULT_CODE_BACK is the result set
	 * when the activity closes after a join.
	 */
	public static final int REQUEST_CODE_OPEN = 5;
	public static final int RESULT_CODE_BACK	= 6;

	private JoinHabit mCurrentHabit;
	private CommunityNewestPage mNewestPage;// 最新页p
	private CommunityChosenPage mChosenPage;
	private Context mContext;
	private int mTypeFrom;
	private TextView mBtnJoinHabit;
	private View mPagerTitleView;
	private LoadingDialog mLoadingDialog;
	/**
	 * Position of the current habit in the local habit store. A value of -1 is taken to mean the
	 * user has not joined it yet.
	 */
	private int mHabitIndex;
	private String mBannerUrl;

	public CommunityPagerPage(
			Context context) {
		super(context);
		mContext = context;
		// Clears the inherited pager's enabled flag. Page changes here go through the header click
		// handlers in initOthers.
		mViewPager.enabled = false;
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		Intent intent = getIntent();
		 // Reads the raw key, which has the same value as EXTRA_FROM_TYPE. When it is absent, the
		 // type falls back to TYPE_FROM_OTHERS.
		 mTypeFrom = intent.getIntExtra
				("extra_from_type", TYPE_FROM_OTHERS);
        mBannerUrl = intent.getStringExtra(EXTRA_BANNER_URL);
		JoinHabit joinHabit;
		if (intent.hasExtra
				(EXTRA_HOTHABIT_STRING)) {
			joinHabit = JoinHabit.fromString
					(intent.getStringExtra
							(EXTRA_HOTHABIT_STRING));
		}else {
			joinHabit = new JoinHabit();
		}

		ChoiceHabit habit;
		if(intent.hasExtra(EXTRA_LFE_STYLE_HABIT_STRING)){
			 habit = ChoiceHabit.fromString
					(intent.getStringExtra
							(EXTRA_LFE_STYLE_HABIT_STRING));
		}else{
			habit = new ChoiceHabit();
		}
		// A source counts only if its name is non-empty, and mCurrentHabit is assigned only when
		// exactly one source has a name. If both or neither do, the field keeps its previous
		// value. A life-style habit has its id, name, mind count, members and icon copied into a
		// new JoinHabit.
		if(TextUtils.isEmpty(joinHabit.getName()) && !TextUtils.isEmpty(habit.getName())){
			mCurrentHabit = new JoinHabit();
			long id = habit.getId();
			String name = habit.getName();
			long mindCount = habit.getMindCount();
			long members = habit.getMembers();
			String	logoUrl  = habit.getIconUrl();
			mCurrentHabit.setId(id);
			mCurrentHabit.setName(name);
			mCurrentHabit.setMindCount(mindCount);
			mCurrentHabit.setMembers(members);
			mCurrentHabit.setLogoUrl(logoUrl);

		}else if(!TextUtils.isEmpty(joinHabit.getName()) && TextUtils.isEmpty(habit.getName())){
			mCurrentHabit = joinHabit;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

	/**
	 * Runs after the server confirms a join. The two refresh flags are cleared, presumably so
	 * other screens reload. Reminder setup opens only on the first join, and the activity always
	 * returns RESULT_CODE_BACK and closes.
	 */
	private void joinHabitOK(String habitStr) {
		if (mPagerTitleView != null) {
			mPagerTitleView.setVisibility(View.GONE);
		}

		Tool.showToast(getString(R.string.join_success));
		UserGuideStore.setHasUserRefresh(false);
		UserGuideStore.setHasHabbitRefresh(false);

		if (!UserGuideStore.getHasShowReminderSet()) {
			Intent it = new Intent(getContext(), ReminderSetActivity.class);
			it.putExtra("extra_habit_string", habitStr);
			it.putExtra
					("extra_first_enter", true);
			getActivity().startActivityForResult
					(it, REQUEST_CODE_OPEN);
		}
		getActivity().setResult(RESULT_CODE_BACK);
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Looked up again on every resume, so a join or leave made elsewhere updates the share
		// index.
		mHabitIndex = getApplication().getMyHabitsDao()
				.indexOf(mCurrentHabit.getId());
	}

	@Override
	protected void initView() {
		super.initView();
		mHabitIndex = getApplication().getMyHabitsDao()
				.indexOf(mCurrentHabit.getId());
		// Only banner and chosen sources send a view event; others sends none.
		switch (mTypeFrom) {
			case TYRE_FROM_BANNER:
				MobclickAgent.onEvent(mContext, "VIEW_OPTION_BANNER");
				break;
			case TYPE_FROM_CHOSEN:
				MobclickAgent.onEvent
						(mContext, "VIEW_OPTION_CHOSEN");
				break;
		}

		// The join bar appears only for the others source when the habit is not yet in the local
		// store. It is inserted at index 0 of the template with a height of 77 dp, and the page
		// content is laid out below it.
		if (mTypeFrom == TYPE_FROM_OTHERS) {
            if(mHabitIndex == -1){
                mPagerTitleView = inflateView(R.layout.join_habit_title,
                        null);
                mBtnJoinHabit = (TextView) mPagerTitleView
                        .findViewById(R.id.btn_join_habit);
                TextView habitName = (TextView) mPagerTitleView
                        .findViewById(R.id.habit_name);
                habitName.setText(mCurrentHabit.getName());
                TextView membersCount = (TextView) mPagerTitleView
                        .findViewById(R.id.members_count);
                membersCount.setText(mCurrentHabit.getMembers()
                        + "人在坚持");

                mBtnJoinHabit.setOnClickListener(this);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(77.0F));
                getTemplate().addView(mPagerTitleView, 0, rlp);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getParentView()
                        .getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, mPagerTitleView.getId());
            }
			((TitleBannerTemplate) getTemplate()).setRightImgIc(R.drawable.daren_bang);
            ((TitleBannerTemplate)getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), HabitDarenActivity.class);
                    intent.putExtra("extra_habit_id",mCurrentHabit.getId());
                    intent.putExtra("extra_habit_members",mCurrentHabit.getMembers());
                    getContext().startActivity(intent);
                }
            });
		} else if (mTypeFrom == TYPE_FROM_CHOSEN) {
			((TitleBannerTemplate) getTemplate()).setRightImgIc(R.drawable.more);
			((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startShareActivity();
				}
			});
		} else {
			((TitleBannerTemplate) getTemplate()).setRightImgIc(R.drawable.more);
			((TitleBannerTemplate) getTemplate()).setRightBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startShareActivity();
				}
			});

		}
		((TitleBannerTemplate) getTemplate()).setOnTouchListener(new OnDoubleTouchListener() {
			@Override
			public void OnDoubleTouch() {
				startTopRefresh();
			}
		});
	}

	/**
	 * The current store index and banner URL are copied onto the shared habit before the dialog
	 * reads it.
	 */
	private void startShareActivity() {
		mCurrentHabit.setHabitIndex(mHabitIndex);
		mCurrentHabit.setBannerUrl(mBannerUrl);
		new ShareDialog(mContext, mCurrentHabit,
				4).show();
	}

	@Override
	protected void initOthers() {
		super.initOthers();

		PagerHeaderView newestPageHeader = getNewestPageHeader();
		PagerHeaderView chooesPageHeader = getChosenPageHeader();

		newestPageHeader
				.setOnRightTextClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Switches to the chosen page's position. With chosen or banner it sits at
						// index 0; with others it sits at index 1. The highlight and header page
						// are then copied across so both headers match.
						switch (mTypeFrom) {
						case TYPE_FROM_CHOSEN:
						case TYRE_FROM_BANNER:
							setCurrentPage(0);
							break;
						case TYPE_FROM_OTHERS:
							setCurrentPage(1);
							break;
						}
						mChosenPage.setRightTextLight();
						mChosenPage.setHeaderCurrentPage(mNewestPage
								.getHeaderCurrentPage());
					}
				});

		chooesPageHeader
				.setOnLeftTextClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This mirrors the handler above for the newest page, which sits at index
						// 1 for chosen or banner and at index 0 for others.
						switch (mTypeFrom) {
						case TYPE_FROM_CHOSEN:
						case TYRE_FROM_BANNER:
							setCurrentPage(1);
							break;
						case TYPE_FROM_OTHERS:
							setCurrentPage(0);
							break;
						}
						mNewestPage.setLeftTextLight();
						mNewestPage.setHeaderCurrentPage(mChosenPage
								.getHeaderCurrentPage());
					}
				});
	}

	public void startTopRefresh(){
		// Any page that is not the newest page is treated as the chosen page.
		BasePage currentPage = getPage(getCurrentPage());

		if(currentPage instanceof CommunityNewestPage){
			((CommunityNewestPage) currentPage).startRefresh();
		}else{
			((CommunityChosenPage) currentPage).startRefresh();
		}
	}

	/**
	 * 添加子界面
	 */
	@Override
	public void addPages() {
		// Both pages get the same habit object and source type. They are created here, so the
		// header getters below work only after addPages has run.
		mNewestPage = new CommunityNewestPage(mContext,mTypeFrom, mCurrentHabit);
		mChosenPage = new CommunityChosenPage(mContext,mTypeFrom, mCurrentHabit);
		switch (mTypeFrom) {
		case TYPE_FROM_CHOSEN:
		case TYRE_FROM_BANNER:
			addPage(mChosenPage, "");
			addPage(mNewestPage, "");
			mChosenPage.setRightTextLight();
			break;
		case TYPE_FROM_OTHERS:
			addPage(mNewestPage, "");
			addPage(mChosenPage, "");
			break;
		}
		// Keeps one neighbouring page alive, which keeps both child pages in memory.
		setOffScreenPageLimit(1);

	}

	@Override
	public BaseTemplate createTemplate() {
		// The template title comes from the current habit, so analyzeIntent must already have set
		// it.
		return new TitleBannerTemplate(getContext(),mCurrentHabit.getName());
	}

	/**
	 * 获取头条界面的头条信息栏
	 * 
	 * @return
	 */
	public PagerHeaderView getNewestPageHeader() {
		return mNewestPage.getHeaderView();
	}

	/**
	 * 获取精选界面的头条信息栏
	 * 
	 * @return
	 */
	public PagerHeaderView getChosenPageHeader() {
		return mChosenPage.getHeaderView();
	}

	public interface OnShowHeaderListener {
		void showHeader();
	}

	/**
	 * Only the join button is handled. The loading dialog is created lazily and reused until a
	 * successful response clears it.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_join_habit:
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingDialog(getContext());
			}
			mLoadingDialog.show();
			joinHabit();

			MobclickAgent.onEvent(getContext(), "JOIN_HABIT");
			
			break;
		}
	}
	
	
	public void joinHabit() {
		HabitAPI.joinHabit(mCurrentHabit.getId(),
				new RequestResultListener() {
					@Override
					public void requestSuccess(String s) {
						// The response is parsed under the "habit" key. When mFlag is set, the
						// JSON in mData is replaced by a MyHabit object, which is added to the
						// local store and passed on as a string to reminder setup. Otherwise the
						// server's mInfo message is shown.
						DataBean m = HabitAPI.oParse(s, "habit");

						if (m.mFlag) {
							m.mData = new MyHabit((JSONObject) m.mData);
							MyHabit myhabit = (MyHabit) m.mData;

							if(getApplication().getMyHabitsDao().getData() == null){
                                getApplication().getMyHabitsDao().setData(null);
							}
							getApplication().getMyHabitsDao()
									.addItem(myhabit);

							joinHabitOK(myhabit.toString());
						} else {
							Tool.showToast(m.mInfo);
						}
						// After a response, the dialog is dismissed and the reference dropped, so
						// the next click creates a new dialog.
						if (mLoadingDialog != null) {
							mLoadingDialog.dismiss();
							mLoadingDialog = null;
						}
					}

					@Override
					public void requestError(VolleyError volleyError) {
						// On a network error the dialog is dismissed but kept, and the Volley
						// error message is appended to the failure toast.
						mLoadingDialog.dismiss();
						Tool.showToast("操作失败,"
								+ VolleyErrorHelper
										.getMessage(volleyError,mContext));
					}
				}, TAG);
	}

}
