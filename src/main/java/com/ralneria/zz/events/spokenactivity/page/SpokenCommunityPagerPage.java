/*
 * Hosts two community list pages, newest and hot, for one activity id, plus a title bar and a
 * bottom challenge button whose look and behaviour come from header data fetched over the network.
 * analyzeIntent reads the ids from the launch intent. initOthers builds the footer, records its
 * resting top on first layout and hides it. addPages then creates both pages, wires their
 * callbacks and requests the header data. On a successful reply, getHeaderData updates the
 * statuses, the title bar, both page headers and the footer. One animator, with the shared status,
 * top_y and isSending fields, moves the footer for scroll gestures and for a sent note.
 * setBottomTabStatus touches the footer, so header data must not arrive before initOthers has run.
 */
package com.ralneria.zz.events.spokenactivity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.ralneria.zz.entity.OfficialActivity;
import com.ralneria.zz.events.fightingactivity.template.ACTTitleBannerTemplate;
import com.ralneria.zz.events.spokenactivity.activity.SpokenChallengeActivity;
import com.ralneria.zz.events.spokenactivity.activity.SpokenUserDetailActivity;
import com.ralneria.zz.events.spokenactivity.api.SpokenAPI;
import com.ralneria.zz.events.spokenactivity.entity.SpokenActivity;
import com.ralneria.zz.events.spokenactivity.entity.SpokenCommunityInfo;
import com.ralneria.zz.events.spokenactivity.entity.SpokenMindNote;
import com.ralneria.zz.events.spokenactivity.entity.SpokenShareMessageInfo;
import com.ralneria.zz.events.spokenactivity.entity.SpokenUser;
import com.ralneria.zz.events.spokenactivity.localstore.ReadStore;
import com.ralneria.zz.events.spokenactivity.widget.SpokenAllowDialog;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.uiframework.page.PagerPage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.widget.BaseListView;
import com.ralneria.zz.uiframework.widget.ShareDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.Tool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class SpokenCommunityPagerPage extends PagerPage {


    /**
     * Intent extra keys: the first three are read with defaults in analyzeIntent, and
     * EXTRA_CHALLENGE_FAIL is read from the challenge result in onActivityResult.
     */
    public static final String EXTRA_ACTIVITY_ID = "activity_id";//活动id
    public static final String EXTRA_ACTIVITY_STATUS = "activity_status";//活动进行状态
    public static final String EXTRA_JOIN_ACTIVITY = "join_status";//是否参与活动
    public static final String EXTRA_CHALLENGE_FAIL = "challenge_fail";//挑战是否失败
    public static final String EXTRA_ADD_NOT_SUCC = "add_note_succ";//录制是否成功

    /**
     * Request codes checked in onActivityResult: a RESULT_OK return for this code refreshes both
     * lists, and REQUEST_2_CHALLENGE is the code used when the footer dialog launches the
     * challenge.
     */
    public static final int REQUEST_2_COMMUNITY_DETAIL = 0;
    private static final int REQUEST_2_CHALLENGE = 2;

    private static final String TAG = "ReadCommunityPagerPage";
    /**
     * Per the comment in getHeaderData, activityStatus is 0 for not started, 1 for in progress and
     * 2 for ended; joinStatus 1 means joined. Both start from the intent and are overwritten by
     * each successful header fetch.
     */
    private int activityId;
    private int activityStatus;
    private int joinStatus;
    private SpokenCommunityNewestPage newestPage;
    private SpokenCommunityHotPage hotPage;
    private TextView mFooterText;
    private View mFooterView;
    /**
     * A single animator on the footer's y property, used for both directions. Every start first
     * resets its values and interpolator, so its last direction does not carry over.
     */
    private ObjectAnimator translationDown;
    private SpokenCommunityInfo mSpokenCommunityInfo;
    /**
     * The footer's resting top in parent pixels, recorded once after layout. It stays 0 until
     * then, and every animation path checks top_y != 0, so nothing moves before the real position
     * is known.
     */
    private int top_y = 0;

    /**
     * Which position the footer is in, or was last sent to: UP is resting at top_y, DOWM is pushed
     * 56dp lower and so off the bottom edge.
     */
    private enum AnimationStatus {
        UP, DOWM
    }

    private AnimationStatus status = AnimationStatus.UP;
    /**
     * isChallengeFail holds the last challenge result. While isSending is true the sliding
     * handlers ignore gestures; onSendData clears it.
     */
    private boolean isChallengeFail;
    private boolean isAddNoteSucc = true;
    private boolean isSending;

    public SpokenCommunityPagerPage(Context context) {
        super(context);
    }

    @Override
    public void analyzeIntent() {
        super.analyzeIntent();
        activityId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, 0);
        // Defaults when the extras are absent: status 2 (ended) and join -1, which is neither 0
        // nor 1.
        activityStatus = getIntent().getIntExtra(EXTRA_ACTIVITY_STATUS, 2);
        joinStatus = getIntent().getIntExtra(EXTRA_JOIN_ACTIVITY, -1);

        // A note passed in the launch intent is handed to the add-note listener. The listener
        // field is null until setOnAddNoteSuccessListener runs, so this only fires if a listener
        // was registered earlier.
        SpokenMindNote spokenMindNote = (SpokenMindNote) getIntent().getSerializableExtra("new_mind_note");
        if (spokenMindNote != null && mOnAddNoteSuccessListener != null) {
            mOnAddNoteSuccessListener.onAddNoteSuccess(spokenMindNote);
        }
        isAddNoteSucc = false;
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        //初始化底部btn
        mFooterView = inflateView(R.layout.act_footer_community_pager, null);
        mFooterText = (TextView) mFooterView.findViewById(R.id.footer_tv_record);
        // Animates y from top_y down by 56dp, the footer's own height, which slides it off screen.
        // top_y is still 0 here; the real values are set before each start.
        translationDown = ObjectAnimator.ofFloat(mFooterView, "y", top_y, top_y + Tool.dip2px(56f));
        translationDown.setInterpolator(new AccelerateInterpolator());
        translationDown.setDuration(400);
        translationDown.setRepeatCount(0);
        // The footer is 56dp tall, full width and pinned to the bottom centre of the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(56f));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mFooterView.setLayoutParams(params);
        ((ViewGroup) getContainerView()).addView(mFooterView);
        // Draws the footer above the pager that shares the container.
        mFooterView.bringToFront();
        // One-shot layout listener: it reads the laid-out top before hiding the view, then
        // unregisters itself. The footer stays GONE until setBottomTabStatus decides from header
        // data.
        mFooterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                top_y = mFooterView.getTop();
                mFooterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mFooterView.setVisibility(View.GONE);
            }
        });
        // Run now from the intent's joinStatus, and again after header data arrives, because the
        // server value may differ.
        resetTemplateMoreTv();//判断加入还是退出活动，展示右侧的用户信息
    }

    /**
     * 为参加了活动，展示右侧的用户信息
     */
    private void resetTemplateMoreTv() {
        // Only joinStatus 1 wires the user button; any other value hides it. This listener passes
        // an empty share string, and initTemplate later replaces it with one that passes the real
        // share info.
        if (joinStatus == 1) {
            ((ACTTitleBannerTemplate) getTemplate()).setOnRightUserBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SpokenUserDetailActivity.class);
                    intent.putExtra("activity_id", activityId);
                    intent.putExtra("share_message_info", "");
                    getActivity().startActivity(intent);
                }
            });
        } else {
            ((ACTTitleBannerTemplate) getTemplate()).setRightUserImgVisibility(View.GONE);
        }
    }

    @Override
    public void addPages() {
        // Only the newest page gets a reference to this pager; the hot page is built from the
        // context and id alone.
        newestPage = new SpokenCommunityNewestPage(mContext, activityId, this);
        hotPage = new SpokenCommunityHotPage(mContext, activityId);
        addPage(newestPage, "");
        addPage(hotPage, "");
        // A limit of 2 keeps both pages alive, so header updates and scroll syncing reach the page
        // that is not shown.
        setOffScreenPageLimit(2);
        setOnViewPagerPaddingEnable(false);
        // Header data is requested only after both pages exist, because the success path calls
        // updateHeader on each.
        getHeaderData();
        newestPage.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onRefreshData() {

            }

            @Override
            public void onSendData() {
                isSending = false;
                animationUpAndDown(true);
            }

            @Override
            public void onChangePage(int page) {
                hotPage.setScrollY(newestPage.getScrollY(newestPage.getChildPosition()));
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentPage(page);
                        mViewPager.removeCallbacks(this);
                        newestPage.moveToTop();
                    }
                }, 120);
            }
        });
        hotPage.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onRefreshData() {

            }

            @Override
            public void onSendData() {

            }

            @Override
            public void onChangePage(int page) {
                newestPage.setScrollY(hotPage.getScrollY(newestPage.getChildPosition()));
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentPage(page);
                        mViewPager.removeCallbacks(this);
                        hotPage.moveToTop();
                    }
                }, 120);
            }
        });
        // Scrolling up slides the footer down out of view, and scrolling down brings it back. Each
        // handler acts only when nothing is sending, the footer is visible, it sits in the
        // opposite state, top_y is known and the animator is idle. Example: top_y 1800 and
        // dip2px(56f) returning 168 gives y 1800 to 1968 on the way down and 1968 to 1800 on the
        // way back.
        newestPage.setOnSlidingListener(new BaseListView.OnSlidingListener() {
            @Override
            public void onSlidingUp() {
                if (!isSending && mFooterView.getVisibility() == View.VISIBLE && status == AnimationStatus.UP && top_y != 0 && !translationDown.isStarted()) {
                    translationDown.setFloatValues(top_y, top_y + Tool.dip2px(56f));
                    status = AnimationStatus.DOWM;
                    translationDown.setInterpolator(new AccelerateInterpolator());
                    translationDown.start();
                }
            }

            @Override
            public void onSlidingDown() {
                if (!isSending && mFooterView.getVisibility() == View.VISIBLE && status == AnimationStatus.DOWM && top_y != 0 && !translationDown.isStarted()) {
                    translationDown.setFloatValues(top_y + Tool.dip2px(56f), top_y);
                    status = AnimationStatus.UP;
                    translationDown.setInterpolator(new DecelerateInterpolator());
                    translationDown.start();
                }
            }
        });
        // Same gestures on the hot list. Because both lists share status and the animator, the
        // footer stays consistent whichever list scrolls.
        hotPage.setOnSlidingListener(new BaseListView.OnSlidingListener() {
            @Override
            public void onSlidingUp() {
                if (!isSending && mFooterView.getVisibility() == View.VISIBLE && status == AnimationStatus.UP && top_y != 0 && !translationDown.isStarted()) {
                    translationDown.setFloatValues(top_y, top_y + Tool.dip2px(56f));
                    status = AnimationStatus.DOWM;
                    translationDown.setInterpolator(new AccelerateInterpolator());
                    translationDown.start();
                }
            }

            @Override
            public void onSlidingDown() {
                if (!isSending && mFooterView.getVisibility() == View.VISIBLE && status == AnimationStatus.DOWM && top_y != 0 && !translationDown.isStarted()) {
                    translationDown.setFloatValues(top_y + Tool.dip2px(56f), top_y);
                    status = AnimationStatus.UP;
                    translationDown.setInterpolator(new DecelerateInterpolator());
                    translationDown.start();
                }
            }
        });
        // Lets the newest page ask for a header refetch, which also reruns the title bar and
        // footer logic.
        newestPage.setOnRefreshHeaderDataListener(new SpokenCommunityNewestPage.OnRefreshHeaderDataListener() {
            @Override
            public void onRefreshHeaderData() {
                getHeaderData();
            }
        });
    }

    /**
     * Add-note callback, assigned through setOnAddNoteSuccessListener and fired by analyzeIntent
     * and onNewIntent.
     */
    public OnAddNoteSuccessListener mOnAddNoteSuccessListener;

    /**
     * 获取顶部的数据并刷新界面
     */
    private void getHeaderData() {
        // On an error, or on a reply whose flag is false, nothing changes, so a footer still
        // hidden from first layout stays hidden. The statuses are updated first because
        // resetTemplateMoreTv, initTemplate and setBottomTabStatus all read joinStatus and
        // activityStatus.
        SpokenAPI.getInfoBetweenStudy(activityId, new RequestResultListener() {
            @Override
            public void requestSuccess(String json) {
                DataBean result = SpokenAPI.parseInfoBetweenStudy(json);
                if (result.mFlag) {
                    mSpokenCommunityInfo = (SpokenCommunityInfo) result.mData;
                    SpokenActivity spokenActivity = mSpokenCommunityInfo.getSpokenActivity();
                    SpokenUser spokenUser = mSpokenCommunityInfo.getSpokenUser();
                    activityStatus = mSpokenCommunityInfo.getSpokenActivity().getActivityStatus();//0:未开始 1 进行中 2结束
                    joinStatus = mSpokenCommunityInfo.getSpokenActivity().getJoinActivity();//是否参与
                    int sourceType = spokenActivity.getSourceType();
                    // The activity's source type is handed to ReadStore.
                    ReadStore.saveSourceType(sourceType);
                    String shareBookTitle = spokenActivity.getBookTitle();
                    String shareImage = spokenActivity.getShareImage();
                    SpokenShareMessageInfo shareMessageInfo = new SpokenShareMessageInfo(shareImage, shareBookTitle);
                    shareMessageInfo.setShareBookTitle(shareBookTitle);
                    shareMessageInfo.setShareImage(shareImage);
                    resetTemplateMoreTv();//判断是否加入活动，展示右侧的用户信息
                    initTemplate(spokenActivity, spokenUser, shareMessageInfo);
                    refreshHeader(spokenActivity, shareMessageInfo);
                    setBottomTabStatus(spokenUser);
                }
            }

            @Override
            public void requestError(VolleyError error) {
            }
        }, "ReadCommunityPagerPage");
    }

    /**
     * 设置header
     */
    private void initTemplate(SpokenActivity spokenActivity, SpokenUser spokenUser, SpokenShareMessageInfo shareMessageInfo) {
        ((ACTTitleBannerTemplate) getTemplate()).setLeftText(spokenActivity.getActivityName());
        // Runs after resetTemplateMoreTv in the same callback, so for a joined user this listener,
        // carrying the real share info, replaces the earlier one.
        if (joinStatus == 1) {
            ((ACTTitleBannerTemplate) getTemplate()).setOnRightUserBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SpokenUserDetailActivity.class);
                    intent.putExtra("activity_id", activityId);
                    intent.putExtra("share_message_info", shareMessageInfo);
                    getActivity().startActivity(intent);
                }
            });
        } else {
            ((ACTTitleBannerTemplate) getTemplate()).setRightUserImgVisibility(View.GONE);
        }
        ((ACTTitleBannerTemplate) getTemplate()).setRightMoreImgVisibility(View.VISIBLE);
        ((ACTTitleBannerTemplate) getTemplate()).setOnRightMoreBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share payload is built fresh on each tap. The picture falls back to a fixed
                // default image when the activity's share image is empty, and the page URL carries
                // the activity id.
                OfficialActivity shareOfficialActivity = new OfficialActivity();
                shareOfficialActivity.title = "\u4f60\u7ec3\u53e3\u8bed\u6211\u4e70\u5355";
                shareOfficialActivity.text = "\u79cd\u5b50\u4e60\u60efx 51talk \u771f\u4eba\u5916\u6559\u5e26\u4f60\u5f00\u53e3\u8bf4\u82f1\u8bed";
                shareOfficialActivity.picture = TextUtils.isEmpty(spokenActivity.getShareImage()) ? "http://203.0.113.10/app/public/uploads/share/app.png" : spokenActivity.getShareImage();
                shareOfficialActivity.url = "http://api.example/app/v2.php/Speech/shareLastNotes?activity_id=" + activityId;
                ShareDialog shareDialog = new ShareDialog(getContext(), shareOfficialActivity, 2);
                shareDialog.show();
            }
        });
    }

    /**
     * 同步刷新两个page的header
     */
    private void refreshHeader(SpokenActivity spokenActivity, SpokenShareMessageInfo shareMessageInfo) {
        // Both pages get the same header data so the tabs show the same summary.
        newestPage.updateHeader(spokenActivity, shareMessageInfo);
        hotPage.updateHeader(spokenActivity, shareMessageInfo);
    }

    /**
     * 设置底部标签状态
     */
    private void setBottomTabStatus(final SpokenUser spokenUser) {
        // Decision table. Not joined (0) or not started (0) hides the footer. Ended (2) shows it
        // grey and unclickable only for user status 1 or 2. Any other activity status is treated
        // as in progress: user status 2 is grey, user status 1 with isPublish 0 is green and
        // clickable, user status 1 already published is grey. Anything else hides it. A joinStatus
        // of -1 takes the joined branch.
        if (joinStatus == 0) {//没参加活动
            mFooterView.setVisibility(View.GONE);
        } else {//参加活动
            if (activityStatus == 0) {//未开始
                mFooterView.setVisibility(View.GONE);
            } else if (activityStatus == 2) {//已结束
                mFooterView.setVisibility(View.VISIBLE);
                if (spokenUser != null) {
                    //根据当前闯关状态来判断
                    if (spokenUser.getStatus() == 1) {//成功
                        mFooterView.setBackgroundColor(getColor(R.color.act_record_complete));
                        mFooterText.setText("\u6311\u6218\u6210\u529f");
                        mFooterView.setClickable(false);
                    } else if (spokenUser.getStatus() == 2) {//失败
                        mFooterView.setBackgroundColor(getColor(R.color.act_record_complete));
                        mFooterText.setText("\u6311\u6218\u5931\u8d25");
                        mFooterView.setClickable(false);
                    } else {
                        mFooterView.setVisibility(View.GONE);
                    }
                } else {
                    mFooterView.setVisibility(View.GONE);
                }
            } else {//活动进行中
                mFooterView.setVisibility(View.VISIBLE);
                // Example: join 1, activity 1, user status 1 and isPublish 0 reach the green,
                // clickable start state.
                if (spokenUser != null) {
                    //根据当前闯关状态来判断
                    if (spokenUser.getStatus() == 2) {//失败
                        mFooterView.setBackgroundColor(getColor(R.color.act_record_complete));
                        mFooterText.setText("\u95ef\u5173\u5931\u8d25");
                        mFooterView.setClickable(false);
                    } else if (spokenUser.getStatus() == 1) {
                        //是否可以闯关
                        if (spokenUser.getIsPublish() == 0) { //今日还未闯关
                            mFooterView.setBackgroundColor(Color.parseColor("#1FCC7C"));
                            mFooterText.setText("\u5f00\u59cb\u95ef\u5173");
                            mFooterView.setClickable(true);
                        } else {
                            //否则底部灰色不可点击
                            mFooterView.setBackgroundColor(getColor(R.color.act_record_complete));
                            mFooterText.setText("\u5df2\u5b8c\u6210\u4eca\u65e5\u95ef\u5173");
                            mFooterView.setClickable(false);
                        }
                    } else {
                        mFooterView.setVisibility(View.GONE);
                    }
                } else {
                    mFooterView.setVisibility(View.GONE);
                }
            }
        }
        //开始闯关挑战界面
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The touch listener already filters taps; this check uses the same spokenUser
                // captured when the footer state was last set.
                if (spokenUser != null && activityStatus == 1 && spokenUser.getStatus() == 1 && spokenUser.getIsPublish() == 0) {
                    // Agreeing starts the challenge for a result and then dismisses the dialog,
                    // and the result comes back through onActivityResult. Abandoning only
                    // dismisses it.
                    final SpokenAllowDialog dialog = new SpokenAllowDialog(getActivity());
                    dialog.setOnAgreeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SpokenChallengeActivity.class);
                            intent.putExtra("activity_id", activityId);
                            getActivity().startActivityForResult(intent, REQUEST_2_CHALLENGE);
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnAbandonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setAllowText(setWarn());
                    dialog.setTtitle("闯关声明");
                    dialog.setOkBtnBackgroundAndText(R.drawable.bg_roundcorner_bg_green_3, "去闯关", getColor(R.color.white));
                    dialog.setNoBtnBackgroundAndText(R.drawable.bg_roundcorner_read_dialog_button02, "再练习一会儿", getColor(R.color.m1));
                    dialog.show();
                }
            }
        });
        mFooterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so no click is generated. Only the green
                // start state returns false and lets normal click handling run.
                if (spokenUser == null || spokenUser.getIsPublish() != 0 || spokenUser.getStatus() != 1 || activityStatus != 1) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 重写父类的方法设置模板
     */
    @Override
    public BaseTemplate createTemplate() {
        // Starts with an empty title; setLeftText fills in the activity name once header data
        // arrives.
        return new ACTTitleBannerTemplate(getContext(), "");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A note delivered to an already running page is forwarded to the listener, using the key
        // from SpokenAddDiscussRecordPage.
        SpokenMindNote mindNote = (SpokenMindNote) intent.getSerializableExtra(SpokenAddDiscussRecordPage.EXTRA_NEW_MIND_NOTE);
        if (mindNote != null && mOnAddNoteSuccessListener != null) {
            mOnAddNoteSuccessListener.onAddNoteSuccess(mindNote);
        }
    }

    public void setOnAddNoteSuccessListener(OnAddNoteSuccessListener listener) {
        mOnAddNoteSuccessListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Header data is refetched for every result, whatever the code. The request is
        // asynchronous, so the local changes below show first, and a successful reply later reruns
        // setBottomTabStatus, which replaces the footer listeners again.
        getHeaderData();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_2_CHALLENGE://从挑战界面返回
                    isChallengeFail = data.getBooleanExtra(EXTRA_CHALLENGE_FAIL, false);
                    // A failed challenge immediately greys the footer and installs a listener that
                    // consumes every touch.
                    if (isChallengeFail) {
                        mFooterView.setBackgroundColor(getColor(R.color.act_record_complete));
                        mFooterText.setText("\u95ef\u5173\u5931\u8d25");
                        mFooterView.setClickable(false);
                        mFooterView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    }
                    break;
                case REQUEST_2_COMMUNITY_DETAIL://从详情界面返回
                    newestPage.refreshListView();
                    hotPage.refreshListView();
                    break;
            }
        }
    }

    /**
     * Slides the footer down. When that ends, it sets isPublish (1 for an add, 0 otherwise),
     * raises the keep count by one on both branches and reruns setBottomTabStatus. For an add the
     * footer then reads as done for today, and the footer slides back up. Example: a keep count of
     * "6" becomes "7".
     */
    private void animationUpAndDown(final boolean isAdd) {
        // If top_y is still 0 or the animator is running, the call does nothing at all, including
        // the isPublish update.
        if (top_y != 0 && !translationDown.isStarted()) {
            translationDown.setFloatValues(top_y, top_y + Tool.dip2px(56f));
            status = AnimationStatus.DOWM;
            translationDown.setInterpolator(new AccelerateInterpolator());
            translationDown.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (mSpokenCommunityInfo.getSpokenUser() != null) {
                        if (isAdd) {
                            mSpokenCommunityInfo.getSpokenUser().setIsPublish(1);
                        } else {
                            mSpokenCommunityInfo.getSpokenUser().setIsPublish(0);
                        }
                        SpokenActivity mSpokenActivity = mSpokenCommunityInfo.getSpokenActivity();
                        int parseInt = Integer.parseInt(mSpokenActivity.getKeepNum());
                        mSpokenCommunityInfo.getSpokenActivity().setKeepNum(String.valueOf(parseInt + 1));
                        setBottomTabStatus(mSpokenCommunityInfo.getSpokenUser());
                        translationDown.setFloatValues(top_y + Tool.dip2px(56f), top_y);
                        status = AnimationStatus.UP;
                        translationDown.setInterpolator(new DecelerateInterpolator());
                        // Listeners are removed before the upward start, so ending the return trip
                        // does not run this block again.
                        translationDown.removeAllListeners();
                        translationDown.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            translationDown.start();
        }
    }

    /**
     * 闯关警告文字
     */
    public String setWarn() {
        return "1、形式: 问答场景闯关 + 课后聊一聊；\n\n" + "2、题目来源: 51talk课程ppt；\n\n"
                + "3、每日闯关机会只有一次，一旦失败则无法参与后续几天的闯关，且700元课程费不予退还。（当然，课还是照样能上的~）\n\n"
                + "4、杜绝作弊等一切影响活动正常运行的行为。别忘了，你的初心是好好练习口语。\n\n\n";
    }

    /**
     * 用来监听是否有添加SpokenNote成功了
     */
    public interface OnAddNoteSuccessListener {
        /**
         * Receives a newly added note taken from the launch intent or from a later onNewIntent.
         */
        void onAddNoteSuccess(SpokenMindNote spokenMindNote);
    }

    /**
     * Implemented twice in addPages. Only the newest page's onSendData and both pages'
     * onChangePage do any work; both onRefreshData bodies are empty.
     */
    public interface OnDataChangeListener {
        /**
         * 刷新列表数据
         */
        void onRefreshData();

        /**
         * 通知可发送数据
         */
        void onSendData();

        /**
         * 滑动viewPage
         */
        void onChangePage(int newPage);
    }

}
